/*
 * A patient's home tab that starts an audio or video call. Each button records the call type on
 * the host activity as isAudio (1 for audio, 0 for video) and then opens a Yes/No dialog. On Yes,
 * the activity is asked whether permissions are missing. If they are, its permission flags are set
 * and it checks permissions; otherwise it shows an interstitial of type 1. The view is inflated
 * only once and reused on later calls to onCreateView, and every cast assumes the host is
 * PatientLoginMainActivity.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.freedoctorsonline.drsb.R;

public class PatientTabHome3  extends ParentFragment
{
    @view
    public AppCompatImageView btnVideo, btnAudio;
    /**
     * Stays true until the first inflation; after that, onCreateView skips building the view and
     * only refreshes the toolbar.
     */
    public boolean viewCreated = true;

    @Override
    public @Nullable
    View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView (inflater, container, savedInstanceState);
        // The title and showEmergency are set outside this guard, so they are reapplied each time
        // the tab's view is requested.
        if (viewCreated)
        {
            mFragView = inflater.inflate (R.layout.patient_tab_home3, container, false);
            initAnnotation (this);
            setHasOptionsMenu (true);
            viewCreated = false;
        }
        ((PatientLoginMainActivity)getActivity ()).toolbarTitle.setText ("Home");
        ((PatientLoginMainActivity)getActivity ()).showEmergency = true ;

        return mFragView;
    }

    @onClick
    public void btnAudio() {
        ((PatientLoginMainActivity)getActivity()).isAudio = 1 ;
        // isAudio is written before the dialog opens, so the value is already set when the Yes
        // path hands control to the activity.
        confirmCall ();
    }

    @onClick
    public void btnVideo() {
        ((PatientLoginMainActivity)getActivity()).isAudio = 0 ;
        confirmCall ();
    }

    public void confirmCall ()
    {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder (getActivity (), R.style.AppCompatAlertDialogStyle);
        // A non-cancelable dialog cannot be dismissed by back or an outside touch, so the user
        // must pick Yes or No.
        aBuilder.setCancelable (false);
        aBuilder.setPositiveButton ("Yes", new DialogInterface.OnClickListener ()
                {
                    @Override
                    public void onClick (DialogInterface dialog, int which)
                    {
                        dialog.dismiss ();
                        dialog.cancel ();
                        // The five flags set in this branch match the five arguments passed here,
                        // in the same order, before checkPermissions runs.
                        if(((PatientLoginMainActivity)getActivity()).isAnyPermissionMissing(false,false,true,true,false)) {
                            ((PatientLoginMainActivity)getActivity()).isWrite = false ;
                            ((PatientLoginMainActivity)getActivity()).isRead = false ;
                            ((PatientLoginMainActivity)getActivity()).isCamera = true ;
                            ((PatientLoginMainActivity)getActivity()).isAudioPermission = true ;
                            ((PatientLoginMainActivity)getActivity()).isPhoneCall =  false;

                            ((PatientLoginMainActivity) getActivity()).checkPermissions();
                        }else {
                            ((PatientLoginMainActivity)getActivity ()).interstitialType = 1 ;
                            ((PatientLoginMainActivity)getActivity ()).showInterstitial ();
                        }
                    }
                });
        aBuilder.setNegativeButton ("No", new DialogInterface.OnClickListener ()
                {
                    @Override
                    public void onClick (DialogInterface dialog, int which)
                    {
                        dialog.dismiss ();
                        dialog.cancel ();
                    }
                });
        aBuilder.setMessage ("Are you sure you wish to proceed?");
        aBuilder.show ();
    }

}
