/*
 * Patient home tab with two actions. The view is inflated once, and each time it is shown the
 * host's toolbar title is set to "Home" and its showEmergency flag is set. The audio button opens
 * PatientTabHome3 through the host activity. The video button asks for confirmation before placing
 * a cellular call to a fixed number.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.freedoctorsonline.drsb.R;

public class PatientTabHome2 extends ParentFragment {
    /**
     * Cleared after the first inflation, so returning to this tab reuses mFragView instead of
     * inflating again.
     */
    public boolean viewCreated = true;

    @view
    public AppCompatImageView btnVideo, btnAudio;
    AlertDialog.Builder alert;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (viewCreated) {
            mFragView = inflater.inflate(R.layout.patient_tab_home, container, false);
            initAnnotation(PatientTabHome2.this);
            // Lets this fragment take part in the host's options menu callbacks.
            setHasOptionsMenu(true);
            viewCreated = false;
        }

        ((PatientLoginMainActivity) getActivity()).toolbarTitle.setText("Home");
        ((PatientLoginMainActivity) getActivity()).showEmergency = true;

        return mFragView;
    }

    @onClick
    public void btnAudio() {
        PatientTabHome3 fragment4 = new PatientTabHome3();
        ((PatientLoginMainActivity) getActivity()).startFragment(fragment4, "PatientTabHome3");
    }

    @onClick
    public void btnVideo() {
        // The number is fixed in code and goes through the confirmation dialog before any call is
        // made.
        dialMobileCall("0500000100");
    }

    public void dialMobileCall(final String phoneNumber) {
        // A non-null alert means a dialog is already open, so repeated taps show only one. Both
        // buttons reset it to null, and setCancelable(false) makes sure one of them is pressed so
        // the reset happens.
        if (alert == null) {
            alert = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
            alert.setCancelable(false);
            alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    dialog.cancel();
                    alert = null;
                    // ACTION_CALL starts the call at once instead of opening the dialer, which
                    // Android allows only with the CALL_PHONE permission granted; numbers of one
                    // character or less are ignored.
                    if (phoneNumber.length() > 1) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                        if (callIntent != null)
                            startActivity(callIntent);
                    }
                }
            });

            alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    dialog.cancel();
                    alert = null;
                }
            });
            alert.setMessage("Do you wish to proceed with cellular call for the information about home visit?");
            alert.show();
        }
    }

}
