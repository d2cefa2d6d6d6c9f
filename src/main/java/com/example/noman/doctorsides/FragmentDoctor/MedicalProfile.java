/*
 * Displays the logged-in patient's medical profile: blood group and history fields from the
 * server, a tab pager of four child screens, and a bottom sheet that shows text too long for its
 * field. onCreateView builds the view once, hides the content behind a progress card, starts
 * CallLambda and wires the tabs and the bottom sheet. The response fills userData. setViews copies
 * it into the text views, and editImg later passes it to the edit screen. setLayoutVisibility
 * swaps the progress card for the content once the request ends, whether it succeeded or failed.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.example.noman.doctorsides.Adapter.TabsPagerAdapter;
import com.example.noman.doctorsides.Files.CallService;
import com.example.noman.doctorsides.Files.Services;
import com.example.noman.doctorsides.Files.VolleyMethods;
import com.freedoctorsonline.drsb.R;

import java.util.HashMap;

import org.json.JSONObject;

public class MedicalProfile extends ParentFragment {

    @view
    public CoordinatorLayout mainLayout;
    @view
    public CardView centerProgressCard;
    @view
    public AppCompatImageView editImg;
    @view
    public AppCompatTextView tvBloodGroup2, tvMedicalHistory2, tvSurgicalHistory2, bottomSheetTv,hideView;
    /**
     * Guards the one-time setup in onCreateView. The toolbar title is set outside that block, so
     * it is restored on every return to this screen.
     */
    public boolean viewCreated = true;

    @view
    public TabLayout tlUserProfileTabs;

    @view
    public ViewPager containerPersonalInfo2;

    @view
    public BottomSheetBehavior bottomSheetBehavior;

    /**
     * Set on both response paths so setLayoutVisibility only reveals content after the request
     * finishes.
     */
    boolean isLoadData = false;
    /**
     * First element of the response "data" array. It starts as an empty object so setViews and
     * editImg still work when no profile row arrives.
     */
    JSONObject userData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (viewCreated) {
            mFragView = inflater.inflate(R.layout.medical_profile, container, false);
            initAnnotation(this);
            setHasOptionsMenu(true);
            // Content stays invisible, with the progress card shown, until the request ends.
            mainLayout.setVisibility(View.INVISIBLE);
            centerProgressCard.setVisibility(View.VISIBLE);
            userData=new JSONObject();
         CallLambda();
            setupTabs();
            tlUserProfileTabs.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the width check runs once, after the first layout pass has
                    // measured the tabs.
                    tlUserProfileTabs.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    int totalTabWidth = 0;

                    //loop through tabs and combine their widths + paddings
                    for (int i = 0; i < tlUserProfileTabs.getTabCount(); i++)
                    {
                        // Treats the TabLayout's first child as the strip holding one LinearLayout
                        // per tab.
                        LinearLayout tab = (LinearLayout) ((LinearLayout) tlUserProfileTabs.getChildAt(0)).getChildAt(i);
                        totalTabWidth += tab.getMeasuredWidth() + tab.getPaddingLeft() + tab.getPaddingRight();
                    }

                    //check if we need to enable scroll mode
                    if (totalTabWidth < ((PatientLoginMainActivity) getActivity()).deviceWidth)
                    {
                        // Example: four tabs measuring 180, 200, 300 and 260 px with 24 px padding
                        // on each side total 1132 px. On a 1080 px deviceWidth that is not
                        // smaller, so scrollable mode is chosen; on 1200 px the tabs are fixed and
                        // stretched to fill.
                        tlUserProfileTabs.setTabMode(TabLayout.MODE_FIXED);
                        tlUserProfileTabs.setTabGravity(TabLayout.GRAVITY_FILL);
                    }
                    else
                    {
                        tlUserProfileTabs.setTabMode(TabLayout.MODE_SCROLLABLE);
                    }
                }
            });
            viewCreated = false;
            // setViews and hideView use bottomSheetBehavior, so it must be assigned before either
            // runs.
            bottomSheetBehavior = BottomSheetBehavior.from(mFragView.findViewById(R.id.design_bottom_sheet));
            // The sheet starts hidden, and tapping it collapses it.
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            mFragView.findViewById(R.id.design_bottom_sheet).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            });


        }
        ((PatientLoginMainActivity) getActivity()).toolbarTitle.setText("Medical Profile");
        return mFragView;
    }


    public void CallLambda() {
        HashMap<String, Object> params = new HashMap<>();
        // The id sent is the activity's static doctorLoginID. The credential entries are merged
        // after it and would replace a key of the same name.
        params.put("patientLoginID", PatientLoginMainActivity.doctorLoginID);
        params.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        final JSONObject jsonObject = new JSONObject(params);
        new CallService(Services.mainUrl, "getPatientMedicalProfile", false, Request.Method.POST, jsonObject, getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject jsonObject1 = new JSONObject(response.toString());
                    // Only the exact text "Invalid token", under either key case, marks the token
                    // expired.
                    if (jsonObject1.has("description") && jsonObject1.get("description").toString().equals("Invalid token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (jsonObject1.has("Description") && jsonObject1.get("Description").toString().equals("Invalid token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                    } else {

                        // Content is revealed before parsing. If "data" is missing, optJSONArray
                        // returns null and the next line throws, but the layout is already visible
                        // and the exception is only logged.
                        isLoadData = true;
                        setLayoutVisibility();
                        // With an empty array, userData keeps its earlier value and setViews still
                        // runs.
                        if(jsonObject1.optJSONArray("data").length()>0){
                            userData=jsonObject1.optJSONArray("data").optJSONObject(0);
                        }
                        setViews();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoadData = true;
                setLayoutVisibility();
                showToast("Check your Internet Connection");
            }
        });
    }


    public void setViews() {
        // Fields are copied only when the row has a blood group key; otherwise the texts keep what
        // the layout gave them.
        if(userData.has("patientBloodGroup")){
            tvBloodGroup2.setText(userData.optString("patientBloodGroup"));
            tvMedicalHistory2.setText(userData.optString("patientMedicalHistory"));
            tvSurgicalHistory2.setText(userData.optString("patientSurgicalHistory"));
        }

        // Measures the whole history as a single line at the view's text size. If it is wider than
        // the view, tapping the view opens the full text in the bottom sheet. Example: 850 px of
        // text in a 600 px view attaches the listener, and 400 px does not. Before layout,
        // getWidth() is 0, so any non-empty text qualifies.
        Paint paint = new Paint();
        paint.setTextSize(tvMedicalHistory2.getTextSize());

        if ((int) paint.measureText(tvMedicalHistory2.getText().toString()) > tvMedicalHistory2.getWidth()) {
            tvMedicalHistory2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetTv.setText(userData.optString("patientMedicalHistory"));
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            });
        }
        // Same width check and bottom-sheet listener for the surgical history.
        Paint paint2 = new Paint();
        paint2.setTextSize(tvSurgicalHistory2.getTextSize());

        if ((int) paint2.measureText(tvSurgicalHistory2.getText().toString()) > tvSurgicalHistory2.getWidth()) {
            tvSurgicalHistory2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetTv.setText(userData.optString("patientSurgicalHistory"));
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            });
        }

        // Clearing the text on collapse means the sheet is refilled only by the next tap on an
        // overflowing field.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (BottomSheetBehavior.STATE_COLLAPSED == newState) {
                    bottomSheetTv.setText("");
                }

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    public void setLayoutVisibility() {
        if (isLoadData) {
            centerProgressCard.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupTabs() {
        // Titles follow the same order as the getItem positions 0 to 3.
        String[] tabTitles = {"Allergies", "Medications", "Medical Conditions", "Medical Reports"};
        TabsPagerAdapter mSectionsPagerAdapter = new TabsPagerAdapter(
                getChildFragmentManager(), this, "", tabTitles);
        containerPersonalInfo2.setAdapter(mSectionsPagerAdapter);
        tlUserProfileTabs.setupWithViewPager(containerPersonalInfo2);
    }

    @Override
    public Fragment getItem(int position) {
        // Maps pager positions 0 to 3 to the four child screens; any other position returns null.
        Fragment fragment = null;
        switch (position) {
            case 0:
               fragment=new MedicalProfileAllergies();
                break;
            case 1:
                fragment=new MedicalProfileMedication();
                break;
            case 2:
                fragment =new MedicalProfileMedicalCondition();
                break;
            case 3:
                fragment=new MedicalProfileReports();
                break;
        }
        return fragment;
    }

    public void changeTab(AppCompatDialogFragment dialog, String value) {

    }

    @onClick
    public void editImg(){
        // Hands the current userData to the edit screen as a JSON string under "data". It is an
        // empty object if nothing was loaded.
        MyHealthBasicInfoInsert fragment=new MyHealthBasicInfoInsert();
        Bundle bundle=new Bundle();
        bundle.putString("data",userData.toString());
        fragment.setArguments(bundle);
        ((PatientLoginMainActivity)getActivity()).startFragment(fragment,"MyHealthBasicInfoInsert");
    }

    @onClick
    public void hideView(){
        // Collapses rather than hides the sheet. The callback set in setViews then clears its
        // text.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

}
