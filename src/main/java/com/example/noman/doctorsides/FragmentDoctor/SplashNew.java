/*
 * Start screen offering doctor sign-up, patient sign-up or a skip to sign-in. Both sign-up buttons
 * open the same SignUp2 fragment, first setting MainActivity's isDoctor flag to record which role
 * was chosen.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.noman.doctorsides.ActivityDoctor.MainActivity;
import com.freedoctorsonline.drsb.R;

public class SplashNew extends ParentFragment{
    @view
    public AppCompatButton btnSignUpDoctor, btnSignUpPatient;
    @view
    public AppCompatTextView tvSkip;
    /**
     * Set to true and never changed in this class, so the layout is inflated on every
     * onCreateView.
     */
    public boolean viewCreated = true;


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (viewCreated) {
            mFragView = inflater.inflate(R.layout.splash_new, container, false);
            initAnnotation(this);
            setHasOptionsMenu(true);


        }

        return mFragView;
    }

    @onClick
    public void tvSkip(){
        SignInTab signInTab = new SignInTab();
        ((MainActivity)getActivity()).startFragment(signInTab,"SignInTab");
    }
    @onClick
    public void btnSignUpPatient()
    {
        ((MainActivity)getActivity()).isDoctor=false;
        SignUp2 signUp2 = new SignUp2();
        ((MainActivity)getActivity()).startFragment(signUp2,"SignUp2");
    }
    @onClick
    public void btnSignUpDoctor()
    {
        ((MainActivity)getActivity()).isDoctor=true;
        SignUp2 signUp2=new SignUp2();
        ((MainActivity)getActivity()).startFragment(signUp2,"SignUp2");
    }



}
