/*
 * Intro host with a pager whose single page depends on a role taken from the fragment arguments.
 * The same role decides where the sign-up link goes, while the sign-in link always opens
 * SignInTab.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.noman.doctorsides.ActivityDoctor.MainActivity;
import com.example.noman.doctorsides.Adapter.TabsPagerAdapter;
import com.freedoctorsonline.drsb.R;

public class SplashScreen extends ParentFragment {
    @view
    public ViewPager viewPagerSplash;
    @view
    public AppCompatTextView signUp,signIn;
    public boolean viewCreated = true;
    /**
     * -1 until onCreateView runs; after that, 1 means the "doctor" argument, 2 means "patient",
     * and 3 means neither was set.
     */
    public int role = -1;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (viewCreated) {
            mFragView = inflater.inflate(R.layout.splash_screen, container, false);
            initAnnotation(this);
            setHasOptionsMenu(true);
            String[] menu_name = {"Tab1"};
            // A one-entry name array gives the pager one page, and getItem below supplies the
            // fragment for position 0.
            TabsPagerAdapter adapter = new TabsPagerAdapter(getChildFragmentManager(), SplashScreen.this, "", menu_name);
            viewPagerSplash.setAdapter(adapter);
            // If both booleans are true, doctor wins because it is tested first.
            if(getArguments()!=null&&getArguments().getBoolean("doctor")){
                role=1;
            }else if(getArguments()!=null&&getArguments().getBoolean("patient")){
                role=2;
            }else{
                role=3;
            }


        }
        ((MainActivity)getActivity()).toolbar.setVisibility(View.GONE);
        return mFragView;
    }
    @onClick
    public void signIn(){
        SignInTab signInTab = new SignInTab();
        ((MainActivity)getActivity()).startSignInFragment(signInTab,"SignInTab");

    }
    @onClick
    public void signUp(){
        if(role==1){
            SignUpDoctor signUpDoctor = new SignUpDoctor();
            ((MainActivity)getActivity()).startSignInFragment(signUpDoctor,"SignUpDoctor");
        }else if(role==2){
            SignUpPatient signUpPatient = new SignUpPatient();
            ((MainActivity)getActivity()).startSignInFragment(signUpPatient,"SignUpPatient");
        }else if(role==3){
            // With no role, sign-up opens SignInTab with a signUp argument of 1.
            Bundle bundle = new Bundle();
            bundle.putInt("signUp",1);
            SignInTab signInTab = new SignInTab();
            signInTab.setArguments(bundle);
            ((MainActivity)getActivity()).startSignInFragment(signInTab,"SignInTab");
        }

    }

    @Override
    public Fragment getItem(int position) {
        // Only position 0 returns a page; any other position, or a role still at -1, returns null.
        if(position==0){
            if(role==1){
                return new SplashScreen2();
            }else if(role==2){
                return new SplashScreen3();
            }else if(role==3){
                return new SplashScreen0();
            }

        }
        return null;
    }
}
