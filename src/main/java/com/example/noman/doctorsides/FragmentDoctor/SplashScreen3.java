/*
 * Shows the third splash layout, which offers two actions. One opens a tutorial video in an
 * external viewer through an ACTION_VIEW intent. The other hands a new SignUpPatient fragment to
 * the hosting MainActivity's startSignInFragment.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.noman.doctorsides.ActivityDoctor.MainActivity;
import com.freedoctorsonline.drsb.R;

public class SplashScreen3 extends ParentFragment {

    @view
    public AppCompatTextView tvSkip;
    @view
    public AppCompatTextView tvVideoTutorial;

    /**
     * Nothing here sets this to false, so every onCreateView call inflates a fresh layout and runs
     * initAnnotation again.
     */
    public boolean viewCreated = true;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        if (viewCreated == true) {
            mFragView = inflater.inflate(R.layout.splash_screen3, container, false);

            initAnnotation(this);
            setHasOptionsMenu(true);
        }

        return mFragView;
    }

    @onClick
    public void tvVideoTutorial() {

        Intent newIntent = new Intent(Intent.ACTION_VIEW);
        newIntent.setDataAndType(Uri.parse("https://www.telehealth.example/Tutorials/Patient.mp4"), "video/*");
        startActivity(newIntent);
    }

    @onClick
    public void tvSkip() {

        // The host is cast to MainActivity, so this fragment must only be attached to that
        // activity.
        SignUpPatient signUpPatient = new SignUpPatient();
        ((MainActivity) getActivity()).startSignInFragment(signUpPatient, "SignUpPatient");
    }
}
