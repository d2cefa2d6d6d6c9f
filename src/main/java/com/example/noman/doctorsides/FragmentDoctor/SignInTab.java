/*
 * Hosts the login and sign-up screens under a two-tab bar. Position 0 shows a SignInFragment and
 * position 1 a SignUp2, both in the containerPatientSignIn child container. Each tab change
 * replaces the child with a new instance and adds no back-stack entry.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.noman.doctorsides.ActivityDoctor.MainActivity;
import com.freedoctorsonline.drsb.R;

public class SignInTab extends ParentFragment {
    @view
    public TabLayout tabLayout;
    boolean viewCreated = true;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view, tabs and listener are built once and later calls reuse mFragView. The
        // arguments check after this block runs on every call.
        if (viewCreated) {
            super.onCreateView(inflater, container, savedInstanceState);
            mFragView = inflater.inflate(R.layout.sign_in_tab, container, false);
            initAnnotation(this);
            ((MainActivity) getActivity()).toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blueColor));


            changeTab(new SignInFragment(), "SignInFragment");

            // Tabs are added before the listener, so the automatic selection of the first tab does
            // not trigger a second replace of the SignInFragment loaded just above.
            tabLayout.addTab(tabLayout.newTab().setCustomView(getTabView("Log In")));
            tabLayout.addTab(tabLayout.newTab().setCustomView(getTabView("Sign Up")));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    setTab(tab.getPosition());

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    setTab(tab.getPosition());

                }
            });
        }
        // Any arguments open the "Sign Up" tab
        if (getArguments() != null)
            tabLayout.getTabAt(1).select();
        return mFragView;

    }

    public View getTabView(String name) {
        View tabView = getActivity().getLayoutInflater().inflate(R.layout.view_layout, null);
        ((AppCompatTextView) tabView.findViewById(R.id.textIcon)).setText(name);
        return tabView;
    }

    public void setTab(int index) {
        if (index == 0) {

            changeTab(new SignInFragment(), "SignInFragment");
        } else {
            changeTab(new SignUp2(), "SignUp2");
        }

    }

    /**
     * Uses the child fragment manager, so the swapped fragments live inside this fragment rather
     * than on the activity's back stack.
     */
    public void changeTab(AppCompatDialogFragment fragment, String tag) {
        getChildFragmentManager().beginTransaction().replace(R.id.containerPatientSignIn, fragment, tag)
                .commit();
    }
}
