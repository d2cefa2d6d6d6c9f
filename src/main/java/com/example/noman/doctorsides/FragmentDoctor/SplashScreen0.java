/*
 * Intro page shown when no role was passed; its skip link opens SignInTab through MainActivity's
 * startSignInFragment, so the host activity must be MainActivity.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.noman.doctorsides.ActivityDoctor.MainActivity;
import com.freedoctorsonline.drsb.R;

public class SplashScreen0 extends ParentFragment {

    /**
     * Set to true and not changed here, so the layout is inflated on each onCreateView.
     */
    public boolean viewCreated = true;
    @view
    public AppCompatTextView tvSkip;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (viewCreated) {
            mFragView = inflater.inflate(R.layout.splash_screen0, container, false);
            initAnnotation(this);
            setHasOptionsMenu(true);

        }


        return mFragView;
    }
    @onClick
    public void tvSkip(){
        SignInTab signInTab = new SignInTab();
        ((MainActivity) getActivity()).startSignInFragment(signInTab,"SignInTab");
    }
}
