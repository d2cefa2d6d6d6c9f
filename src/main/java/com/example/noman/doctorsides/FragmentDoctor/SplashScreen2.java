/*
 * Intro page for the doctor role. It offers a tutorial video, opened in whatever external app
 * handles video, and a skip link that opens SignUpDoctor through MainActivity.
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

public class SplashScreen2 extends ParentFragment{
    public boolean viewCreated = true;
    @view
    public AppCompatTextView tvVideoTutorial,tvSkip;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (viewCreated) {
            mFragView = inflater.inflate(R.layout.splash_screen2, container, false);
            initAnnotation(this);
            setHasOptionsMenu(true);
        }
        return mFragView;
    }
    @onClick
    public void tvVideoTutorial(){
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("https://www.videohost.example/Tutorials/Intro.mp4"), "video/*");
        startActivity(intent);
    }
    @onClick
    public void tvSkip(){
        // Skipping goes straight to doctor sign-up, not to sign-in as the other intro pages do.
        SignUpDoctor signUpDoctor = new SignUpDoctor();
        ((MainActivity)getActivity()).startSignInFragment(signUpDoctor,"SignUpDoctor");
    }

}
