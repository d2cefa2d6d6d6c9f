/*
 * Intro page with a next arrow that moves the SplashScreen host's pager forward. The arrow looks
 * up the host by its fragment tag, so it works only while a SplashScreen is registered under
 * "SplashScreen".
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.freedoctorsonline.drsb.R;

public class SplashScreen1 extends ParentFragment{
    public boolean viewCreated = true;
    @view
    public AppCompatImageView ivNext;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (viewCreated) {
            mFragView = inflater.inflate(R.layout.splash_screen1, container, false);
            initAnnotation(this);
            setHasOptionsMenu(true);
        }
        return mFragView;
    }
    @onClick
    public void ivNext(){
        // findFragmentByTag returns null when no fragment carries the tag "SplashScreen", and the
        // next line would then throw.
        SplashScreen splashScreen  = ((SplashScreen) getActivity().getSupportFragmentManager().findFragmentByTag("SplashScreen"));
        splashScreen.viewPagerSplash.setCurrentItem(1,true);
    }
}
