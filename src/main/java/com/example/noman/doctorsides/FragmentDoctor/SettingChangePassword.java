/*
 * A form for changing the account password. tvSubmit reads three fields and checks them in a fixed
 * order, showing at most one error. When all checks pass, InsertLambda posts the email, old and
 * new password, freeVersion 1 and the activity's credential map to the resetPassword2 service. The
 * reply is checked first for an invalid token, then for success. On success, last_id decides
 * whether the current password was wrong or the change went through, in which case a snackbar
 * shows, the back stack pops and the fields are cleared.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.example.noman.doctorsides.ActivityDoctor.ParentActivity;
import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.example.noman.doctorsides.Files.CallService;
import com.example.noman.doctorsides.Files.Services;
import com.example.noman.doctorsides.Files.VolleyMethods;
import com.freedoctorsonline.drsb.R;

import java.util.HashMap;

import org.json.JSONObject;

public class SettingChangePassword extends ParentFragment
{

    @view
    AppCompatEditText etPassword,etPasswordConfirm,etCurrentPassword ;
    @view
    public AppCompatTextView tvSubmit ;

    @view
    public TextInputLayout tiPassword,tiPasswordConfirm,tiCurrentPassword;
    /**
     * These hold the text from the last submit, and InsertLambda sends them, so InsertLambda must
     * run after tvSubmit has filled them.
     */
    String Password = "" , PasswordConfirm = "" , CurrentPassword = "" ;

    public boolean viewCreated =true;

    @Override
    public @Nullable
    View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView (inflater, container, savedInstanceState);
        if (viewCreated)
        {
            mFragView = inflater.inflate (R.layout.setting_change_password, container, false);
            initAnnotation (this);
            setHasOptionsMenu (true);
            // On first inflation, focus starts on the current-password field.
            tiCurrentPassword.requestFocus ();
            viewCreated = false ;
        }
        ((ParentActivity)getActivity ()).setBackIcon (true);

        ((PatientLoginMainActivity)getActivity ()).toolbarTitle.setText ("Account Setting");
        return mFragView;
    }

    @onClick
    public void tvSubmit(){
        Password = etPassword.getText().toString();
        PasswordConfirm = etPasswordConfirm.getText().toString();
        CurrentPassword = etCurrentPassword.getText().toString();

        // All three errors are cleared first, so an error from an earlier submit never remains
        // beside a new one.
        removeError (tiCurrentPassword);
        removeError (tiPassword);
        removeError (tiPasswordConfirm);

        // Checks run in order: current, new, strength, confirmation present, confirmation equal.
        // For example, current "a" with an empty new password shows "Enter Password" and stops
        // there.
        if(!isEntered (CurrentPassword))
        {
            tiCurrentPassword.setError ("Enter Current Password");
        }
        else if(!isEntered (Password))
        {
            removeError (tiCurrentPassword);
            tiPassword.setError ("Enter Password");
        }
        else if(!getPasswordStrength (Password).equals (""))
        {
            removeError (tiCurrentPassword);
            // getPasswordStrength returns "" for an acceptable password; any other string is
            // itself the message shown.
            tiPassword.setError (getPasswordStrength (Password));
        }
        else if(!isEntered (PasswordConfirm))
        {
            removeError (tiCurrentPassword);
            removeError (tiPassword);
            // An empty confirmation shows the same message as a mismatch.
            tiPasswordConfirm.setError ("Password does not match");
        }
        else if(!Password.equals (PasswordConfirm))
        {
            removeError (tiCurrentPassword);
            removeError (tiPassword);
            tiPasswordConfirm.setError ("Password does not match");
        }
        else
        {
            removeError (tiCurrentPassword);
            removeError (tiPassword);
            removeError (tiPasswordConfirm);
            InsertLambda ();
        }

    }

    public void InsertLambda()
    {

        final HashMap<String, Object> params = new HashMap<> ();

        params.put ("email", ((PatientLoginMainActivity)getActivity ()).email);
        params.put ("oldPassword", CurrentPassword);
        params.put ("password", Password);
        params.put ("freeVersion", 1);
        // The credential map is added last, so any key it shares with the four entries above
        // replaces that entry.
        params.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        new CallService (Services.mainUrl, "resetPassword2", true, Request.Method.POST, new JSONObject (params), getActivity (), new VolleyMethods ()
        {
            @Override
            public void onResponse (Object responce)
            {

                try
                {
                    JSONObject response = new JSONObject (responce.toString ());

                    // Both "description" and "Description" are checked for an invalid token. The
                    // test at 224 reads the static flag, so a token already marked expired also
                    // stops here.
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

                    // Only a Description of exactly "sucess" goes on. If the key is missing, get
                    // throws into the catch below.
                    if (response.get ("Description").toString ().equals ("sucess"))
                    {
                        // last_id is compared by its text: "0.0" means the current password did
                        // not match, and any other text counts as success.
                        if (response.get ("last_id").toString ().equals ("0.0"))
                        {
                            tiCurrentPassword.setError ("Current password does not match");
                        }
                        else
                        {
                            removeError (tiCurrentPassword);
                            ((PatientLoginMainActivity)getActivity ()).showSnackBar ("Your password was successfully changed.");
                            getActivity ().getSupportFragmentManager ().popBackStack ();
                            // The fields are cleared after popping because the view is kept and
                            // reused, so this instance shows an empty form if it is displayed
                            // again.
                            etPassword.setText ("");
                            etPasswordConfirm.setText ("");
                            etCurrentPassword.setText ("");
                            etCurrentPassword.requestFocus ();
                        }
                    }
                }
                catch (Exception e)
                {
                    // Parse errors and missing keys are only printed, and the form is left as it
                    // was.
                    e.printStackTrace ();
                }
            }

            @Override
            public void onErrorResponse (VolleyError error)
            {

            }

        });
    }

}
