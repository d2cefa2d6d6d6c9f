/*
 * Entry screen where the user picks the doctor path or the patient path. Each choice creates a
 * SplashScreen, sets a single boolean argument ("doctor" or "patient") to true, and hands it to
 * the host MainActivity's startSignInFragment. The action bar title is blanked whenever the
 * options menu is prepared.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.example.noman.doctorsides.ActivityDoctor.MainActivity;
import com.freedoctorsonline.drsb.R;

public class SignUpMain extends ParentFragment {

    /**
     * Nothing in this class sets it to false, so the layout is inflated on every onCreateView.
     */
    public boolean viewCreated = true;
    @view
    public LinearLayout layoutDoctor;
    @view
    public LinearLayout layoutPatient;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (viewCreated) {

            mFragView = inflater.inflate(R.layout.splash_screen_main, container, false);

            initAnnotation(this);

            setHasOptionsMenu(true);
        }

        return mFragView;
    }

    @onClick
    public void layoutDoctor() {
        SplashScreen splashScreen = new SplashScreen();
        Bundle args = new Bundle();
        // The splash screen gets only this flag, and "patient" is left unset.
        args.putBoolean("doctor", true);
        splashScreen.setArguments(args);
        ((MainActivity) getActivity()).startSignInFragment(splashScreen, "SplashScreen");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clears the title the host shows while this screen is up.
        super.onPrepareOptionsMenu(menu);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("");
    }

    @onClick
    public void layoutPatient() {
        SplashScreen splashScreen = new SplashScreen();
        Bundle args = new Bundle();
        // The mirror of layoutDoctor: only "patient" is set to true.
        args.putBoolean("patient", true);
        splashScreen.setArguments(args);
        ((MainActivity) getActivity()).startSignInFragment(splashScreen, "SplashScreen");
    }
}
