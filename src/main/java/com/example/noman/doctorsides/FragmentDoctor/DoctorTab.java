/*
 * Shows a two-tab home screen (Home and Prescriptions) and swaps child fragments into
 * containerDoctorHome. The Home content depends on the activity's isDoctor flag: 1 shows
 * DoctorImmediateRequests, any other value shows PatientTabHome3. setTab performs each swap and
 * records the shown tab in position; tab positions 2 and above only show a toast and go back to
 * that recorded position. A one-time layout listener picks fixed or scrollable tabs by comparing
 * their total width with the device width. An optional "ind" argument chooses the first content
 * shown.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.freedoctorsonline.drsb.R;

public class DoctorTab extends ParentFragment {

    boolean viewCreated = true;
    @view public TabLayout tabLayout;
    DoctorImmediateRequests doctorTabHome;
    PatientTabHome3 patientTabHome;
    /**
     * The tab whose content setTab last showed. It is updated only for cases 0 and 1 and is used
     * to jump back from positions 2 and above.
     */
    int position=0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        //Check if view was created before
        if (viewCreated) {

            //inflate view and initialize
            mFragView=inflater.inflate(R.layout.doctor_tab,container,false);
            initAnnotation(this);

            //include menu
            setHasOptionsMenu(true);

            // The initial content is set before the tabs are added. The first addTab selects tab 0
            // automatically, and the listener is attached after that, so no second swap happens.
            if (((PatientLoginMainActivity)getActivity()).isDoctor == 1) {
                changeTab(new DoctorImmediateRequests(), "DoctorImmediateRequests");
            } else {
                changeTab(new PatientTabHome3(), "PatientTabHome3");
            }
            tabLayout.addTab(tabLayout.newTab().setCustomView(getTabView("Home")));
            tabLayout.addTab(tabLayout.newTab().setCustomView(getTabView("Prescriptions")));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Handle tab select
                    if (tab.getPosition() < 2) {
                        setTab(tab.getPosition());
                    }else{
                        showToast("Please download Dr Sb Muft illaj Full Version");
                        setTab(position);
                        // select() runs this listener again with the recorded position, which is
                        // below 2.
                        tabLayout.getTabAt(position).select();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    // Handle tab unselect
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Handle tab reselect
                    if (tab.getPosition() < 2) {
                        setTab(tab.getPosition());
                    }else{
                        showToast("Please download Dr Sb Muft illaj Full Version");
                        setTab(position);
                        tabLayout.getTabAt(position).select();
                    }
                }
            });
            //for setting width of tab
            tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // The listener removes itself before measuring, so the tab mode is decided on
                    // the first layout pass only.
                    tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int tabLayoutWidth = 0;

                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        // The casts assume the TabLayout's first child is a LinearLayout strip
                        // that holds one LinearLayout per tab, in tab order.
                        LinearLayout tabView = (LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(i);
                        // This will ensure that padding is taken into account
                        tabLayoutWidth += tabView.getMeasuredWidth() + tabView.getPaddingLeft() + tabView.getPaddingRight();
                    }

                    if (tabLayoutWidth < ((PatientLoginMainActivity)getActivity()).deviceWidth) {
                        tabLayout.setTabMode(TabLayout.MODE_FIXED);
                        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                    } else {
                        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    }
                }
            });

            // setTab replaces the content and updates position only. The tab selected in the
            // TabLayout is not changed here.
            if (getArguments() != null) {
                if (getArguments().containsKey("ind"))
                    setTab(getArguments().getInt("ind"));
            }

            // These are assigned after the "ind" handling, so an instance that setTab(0) created
            // above is replaced here. setTab reuses doctorTabHome on the doctor path.
            doctorTabHome = new DoctorImmediateRequests();
            patientTabHome = new PatientTabHome3();

            //change Boolean to make sure create view only run once
            viewCreated = false;
        }

        // This runs on every onCreateView, including when the cached view is returned. With no tab
        // selected (-1), the title is left as it was.
        if(tabLayout.getSelectedTabPosition()==0){
            ((PatientLoginMainActivity)getActivity()).toolbarTitle.setText("Home");
        }else if(tabLayout.getSelectedTabPosition()==1){
            ((PatientLoginMainActivity)getActivity()).toolbarTitle.setText("Consultations");
        }

        return mFragView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public View getTabView(String text){

        View v= getActivity ().getLayoutInflater ().inflate(R.layout.view_layout,null);
        AppCompatTextView textView = v.findViewById (R.id.textIcon);
        textView.setText (text);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void setTab(int position) {
        switch (position){
            case 0:
                // isDoctor is read on every call, so Home follows the activity's current value.
                // The doctor path creates its fragment only when doctorTabHome is null; the
                // patient path always creates a new one.
                if(((PatientLoginMainActivity)getActivity()).isDoctor==1) {
                    if (doctorTabHome == null) {
                        doctorTabHome = new DoctorImmediateRequests();
                    }
                    changeTab(doctorTabHome, "DoctorImmediateRequests");
                    this.position = 0;
                }else{
                    patientTabHome = new PatientTabHome3();
                    changeTab(patientTabHome,"PatientTabHome3");
                    this.position=0;
                }
                break;
            case 1:
                changeTab(new DoctorTabPatient(),"DoctorTabPatient");
                this.position=1;
                break;
            // Positions 2 and 3 only show a toast. The content and the recorded position stay the
            // same.
            case 2:
                showToast("Please download Dr Sb Muft illaj Full Version");
                break;
            case 3:
                showToast("Please download Dr Sb Muft illaj Full Version");
                break;
        }
    }

    public void changeTab(AppCompatDialogFragment appCompatDialogFragment, String TAG) {
        // The replace goes through the activity's fragment manager and is committed asynchronously
        // rather than run at once.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerDoctorHome, appCompatDialogFragment, TAG).commit();
    }
}
