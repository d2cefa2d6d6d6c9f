/*
 * A screen that deactivates the signed-in account. One button opens a confirmation dialog. Only
 * the Deactivate choice posts the static doctorLoginID and the activity's credential map to the
 * deActivateUser service. An invalid-token reply shows the activity's message. A Description of
 * exactly "success" triggers a local sign-out, which removes the stored login data, cancels the
 * pending alarm broadcast, starts MainActivity with fromLogin set and finishes the current
 * activity.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.example.noman.doctorsides.ActivityDoctor.MainActivity;
import com.example.noman.doctorsides.ActivityDoctor.MyBroadCastReciever;
import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.example.noman.doctorsides.Files.CallService;
import com.example.noman.doctorsides.Files.Services;
import com.example.noman.doctorsides.Files.VolleyMethods;
import com.freedoctorsonline.drsb.R;

import java.util.HashMap;

import org.json.JSONObject;

public class SettingDeactivateAccount extends ParentFragment
{
    @view
    public AppCompatTextView tvDeactivate ;
    /**
     * Guards one-time inflation; later calls return the same view.
     */
    public boolean viewCreated = true;

    @Override
    public @Nullable
    View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView (inflater, container, savedInstanceState);
        if (viewCreated)
        {
            mFragView = inflater.inflate (R.layout.setting_deactivate_account, container, false);
            initAnnotation (this);
            setHasOptionsMenu (true);
            viewCreated = false;
        }
        ((PatientLoginMainActivity)getActivity ()).toolbarTitle.setText ("Deactivate Account");
        return mFragView;
    }

    @onClick
    public void tvDeactivate(){
        confirmDeactivate();
    }

    public void confirmDeactivate(){
        AlertDialog.Builder aBuilder = new AlertDialog.Builder (getActivity (), R.style.AppCompatAlertDialogStyle);
        // Back and outside touches cannot close the dialog; only Deactivate or Cancel can.
        aBuilder.setCancelable (false);
        aBuilder.setPositiveButton ("Deactivate", new DialogInterface.OnClickListener ()
        {
            @Override
            public void onClick (DialogInterface dialog, int which)
            {
                dialog.dismiss ();
                dialog.cancel ();
                // The request is sent only from the positive button, after the dialog has closed.
                deactivateAccount ();
            }
        });
        aBuilder.setNegativeButton ("Cancel", new DialogInterface.OnClickListener ()
        {
            @Override
            public void onClick (DialogInterface dialog, int which)
            {
                dialog.dismiss ();
                dialog.cancel ();
            }
        });
        aBuilder.setMessage ("Are you sure you want to deactivate your account?");
        aBuilder.show ();
    }

    public void deactivateAccount()
    {
        final HashMap<String, Object> params = new HashMap<> ();
        params.put("loginId", PatientLoginMainActivity.doctorLoginID);
        // Added after loginId, so a loginId key in the credential map would replace the one set
        // above.
        params.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        new CallService (Services.mainUrl, "deActivateUser", true, Request.Method.POST, new JSONObject (params), getActivity (), new VolleyMethods ()
        {
            @Override
            public void onResponse (Object responce)
            {
                try
                {
                    JSONObject response = new JSONObject (responce.toString ());

                    // The token is checked under both key spellings. Because tokenExpired is
                    // static, a token already flagged elsewhere also ends the handler here.
                    if(response.has("description") && response.get("description").toString().equals("invalid Token"))
                    {
                        PatientLoginMainActivity.tokenExpired = true ;
                    }else if(response.has("Description") && response.get("Description").toString().equals("invalid Token"))
                    {
                        PatientLoginMainActivity.tokenExpired = true ;
                    }

                    if(PatientLoginMainActivity.tokenExpired)
                    {
                        ((PatientLoginMainActivity)getActivity()).showInvalidTokenMsg();
                        return;
                    }

                    // This compares with "success", while the password screen compares with
                    // "sucess"; each must match its own service's reply exactly. A missing key
                    // throws into the catch.
                    if (response.get ("Description").toString ().equals ("success"))
                    {
                        callOnSignOut();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace ();
                }
            }

            @Override
            public void onErrorResponse (VolleyError error)
            {

            }

        });
    }

    public void callOnSignOut()
    {
        // Only "data" and "loginStatus" are removed; other stored settings, such as the ring tone,
        // remain.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences (getActivity()).edit ();
        editor.remove ("data");
        editor.remove ("loginStatus");

        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply ();

        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getActivity(), MyBroadCastReciever.class);
        // cancel removes only an alarm whose PendingIntent matches this one, meaning request code
        // 0 and an equal intent for MyBroadCastReciever.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);
        alarmManager.cancel(pendingIntent);

        Intent intent1 = new Intent (getActivity (), MainActivity.class);
        intent1.putExtra ("fromLogin",true);
        startActivity (intent1);
        // Finishing the host means back from MainActivity does not return to the signed-in
        // screens.
        getActivity ().finish ();
    }

}
