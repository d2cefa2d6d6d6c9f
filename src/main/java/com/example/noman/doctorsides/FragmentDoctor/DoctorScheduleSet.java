/*
 * Shows a two-tab schedule screen (RaD and Clinic) and swaps the matching list fragment into
 * containerAppointment. The first onCreateView shows the RaD list, adds both tabs and attaches the
 * tab listener; later calls return the cached mFragView. Selecting or reselecting a tab goes
 * through setTab to changeTab, which builds a new fragment each time, so the list loads its data
 * again. onResume sets the toolbar title from whichever tab is selected.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.freedoctorsonline.drsb.R;

public class DoctorScheduleSet extends ParentFragment {

    /**
     * When false, onCreateView skips inflation and tab setup and returns the view kept from the
     * first call.
     */
    public boolean viewCreated = true;
    @view
    public TabLayout tabLayout;
    public boolean statusUpdate = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        //Check if view was created before
        if (viewCreated) {

            //inflate view and initialize
            mFragView=inflater.inflate(R.layout.doctor_tab_appointment,container,false);
            // tabLayout is used just below and is never assigned anywhere else in this class.
            initAnnotation(this);

            //include menu
            setHasOptionsMenu(true);

            // The RaD list is placed before any tab exists. Adding the first tab to an empty
            // TabLayout selects it, and the listener is attached only after that, so this
            // automatic selection does not call setTab and replace the list a second time.
            changeTab(new DoctorScheduleSet1RaD(),"DoctorScheduleSet1RaD");
            tabLayout.addTab(tabLayout.newTab().setCustomView(getTabView("RaD")));
            tabLayout.addTab(tabLayout.newTab().setCustomView(getTabView("Clinic")));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Handle tab select
                    setTab(tab.getPosition());

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    // Handle tab unselect
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Handle tab reselect
                    setTab(tab.getPosition());
                }
            });

            //change Boolean to make sure create view only run once
            viewCreated = false;

        }

        //customize elements of login activity
        ((PatientLoginMainActivity)getActivity()).showEmergency=false;

        return mFragView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Position 0 gives the RaD title; any other value, including -1 when no tab is selected,
        // gives the Clinic title.
        if(tabLayout.getSelectedTabPosition()==0){
            ((PatientLoginMainActivity)getActivity()).toolbarTitle.setText("My RaD Schedule");
        }else{
            ((PatientLoginMainActivity)getActivity()).toolbarTitle.setText("My Clinic Schedule");
        }

    }

    public View getTabView(String title){

        // The view is inflated with a null parent, so the root layout parameters from view_layout2
        // are not applied until TabLayout adds the view.
        View v= getActivity ().getLayoutInflater ().inflate(R.layout.view_layout2,null);
        AppCompatTextView textView = v.findViewById (R.id.textIcon);
        textView.setText (title);
        return v;
    }

    public void setTab(int position) {
        // Only two tabs are added, so any position other than 0 or 1 changes nothing.
        switch (position){
            case 0:
                changeTab(new DoctorScheduleSet1RaD(),"DoctorScheduleSet1RaD");
                break;
            case 1:
                changeTab(new DoctorScheduleSet2Clinic(),"DoctorScheduleSet2Clinic");
                break;
        }
    }

    public void changeTab(AppCompatDialogFragment appCompatDialogFragment, String TAG) {
        // This uses the activity's fragment manager, so containerAppointment must be reachable
        // from the activity. The replace is committed asynchronously rather than run at once.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerAppointment, appCompatDialogFragment, TAG).commit();
    }

}
