/*
 * Runs the sign-in form. It checks that both fields hold text, then posts the credentials together
 * with the host activity's approval data to the login service. On a usable reply it saves the
 * returned user record in default shared preferences and opens PatientLoginMainActivity. The
 * remember checkbox and the "email" preference are kept in step: the saved email is restored on
 * creation, cleared when the box is unticked, and written only after a successful login. The
 * sign-up buttons and the registration dialog set MainActivity.isDoctor before pushing SignUp2,
 * which reads that flag when it builds its view. Every getActivity() cast assumes the host is
 * MainActivity; any other host throws ClassCastException.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.example.noman.doctorsides.ActivityDoctor.MainActivity;
import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.example.noman.doctorsides.Files.CallService;
import com.example.noman.doctorsides.Files.Services;
import com.example.noman.doctorsides.Files.VolleyMethods;
import com.freedoctorsonline.drsb.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SignInFragment extends ParentFragment implements TabLayout.OnTabSelectedListener {

    @view
    public AppCompatEditText etEmail, etPassword;
    @view
    public TextInputLayout tiEmail, tiPassword;
    @view
    public AppCompatButton btnSignUpPatient;
    @view
    public AppCompatButton btnSignUpDoctor;
    @view
    public AppCompatButton btnSignIn;
    @view
    public AppCompatCheckBox rememberPassword;
    @view
    public AppCompatTextView tvForgetPassword;
    /**
     * True until the first onCreateView runs; after that the cached mFragView is returned, so
     * listeners and restored text are set up only once per instance.
     */
    public boolean viewCreated = true;
    public ArrayList<HashMap<String, Object>> listData;
    /**
     * Hold the values last read in btnSignIn; CallLambdaForData sends these rather than reading
     * the fields again.
     */
    public String Email = "";
    public String Password = "";
    @view
    public AppCompatTextView tvCreateAccount;


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        ((MainActivity)getActivity()).getSupportActionBar().setTitle("");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (viewCreated) {
            mFragView = inflater.inflate(R.layout.sign_in_fragment, container, false);
            // The @view fields are first read after this call, so it must follow the inflate.
            initAnnotation(this);
            setHasOptionsMenu(true);

            listData = new ArrayList<>();

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

            // Restore the remembered email (no password is kept)
            if (preferences.contains("email")) {
                etEmail.setText(preferences.getString("email", ""));
                rememberPassword.setChecked(true);
            }


            // Unticking forgets the stored email at once. Ticking stores nothing here; the email
            // is written only after a successful login.
            rememberPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    if (!rememberPassword.isChecked()) {
                        editor.remove("email");
                        editor.remove("password");
                    }

                    editor.apply();
                }
            });


            viewCreated = false;
        }
        return mFragView;
    }

    /**
     * Same path as btnSignUpPatient. isDoctor is set before SignUp2 is created because SignUp2
     * reads it in onCreateView to hide or show its doctor-only fields.
     */
    @onClick
    public void tvCreateAccount() {
        ((MainActivity) getActivity()).isDoctor = false;
        SignUp2 fragment = new SignUp2();
        ((MainActivity) getActivity()).startFragment(fragment, "SignUp2");
    }

    @onClick
    public void btnSignUpPatient() {

        ((MainActivity) getActivity()).isDoctor = false;
        SignUp2 fragment = new SignUp2();
        ((MainActivity) getActivity()).startFragment(fragment, "SignUp2");
    }

    /**
     * Setting isDoctor to true makes SignUp2 show the salutation spinner and the middle-name
     * field.
     */
    @onClick
    public void btnSignUpDoctor() {

        ((MainActivity) getActivity()).isDoctor = true;
        SignUp2 fragment = new SignUp2();
        ((MainActivity) getActivity()).startFragment(fragment, "SignUp2");
    }

    /**
     * Validates email first, then password, showing one error at a time. The request is sent only
     * when both pass.
     */
    @onClick
    public void btnSignIn() {
        Email = etEmail.getText().toString();
        Password = etPassword.getText().toString();


        if (!isEntered(Email)) {
            tiEmail.setError("Enter Email or Mobile Number");
        } else if (!isEntered(Password)) {
            // Clears the email error left from an earlier attempt once that field has text.
            removeError(tiEmail);
            tiPassword.setError("Enter Password");
        } else {
            removeError(tiEmail);
            removeError(tiPassword);

            CallLambdaForData();
        }
    }


    /**
     * Builds the request body from the two typed values, then copies
     * MainActivity.dataForCredentialsApproval over it. A key in that map with the same name would
     * replace loginEmail or loginPassword.
     */
    public void CallLambdaForData() {
        HashMap<String, Object> map = new HashMap<>();

        map.put("loginEmail", Email);
        map.put("loginPassword", Password);

        map.putAll(MainActivity.dataForCredentialsApproval);

        // Posts the body as JSON to the "loginFree" operation at Services.mainUrl; the reply
        // arrives through the VolleyMethods callbacks below.
        new CallService(Services.mainUrl, "loginFree", true,
                Request.Method.POST, new JSONObject(map), getActivity(), new VolleyMethods() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }

            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject responseObject = new JSONObject(response.toString());

                    // Both spellings of the key are checked. Either one set to "Invalid token"
                    // raises the static tokenExpired flag, and processing of the reply still
                    // continues.
                    if (responseObject.has("description") && responseObject.get("description").toString().equals("Invalid token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (responseObject.has("Description") && responseObject.get("Description").toString().equals("Invalid token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }

                    JSONObject userData = responseObject.optJSONObject("data");
                    // An empty data object counts as a failed login. Any exception while reading
                    // the reply is caught below and only printed, so the user sees no message in
                    // that case.
                    if (userData.length() > 0) {

                        // Only patients, or accounts without a clinic, may log in here
                        if (userData.optInt("personIsPatient") == 1 || userData.optInt("clinicId") == -1) {


                            // optInt returns 0 for a missing key. So an absent personIsPatient
                            // fails the first test above, and an absent clinicId (0, not -1) fails
                            // the second. A record with deleted equal to 1 gets the deactivation
                            // dialog instead of a login.
                            if (userData.optInt("deleted") == 1) {
                                showMessage();
                            } else {
                                // The stored record gets the typed email added and replaces any
                                // earlier "data" entry; isAppUpdated is reset to an empty string
                                // on each login.
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                                userData.put("email", etEmail.getText().toString());
                                editor.putString("data", userData.toString());
                                editor.putString("isAppUpdated", "");

                                // A password is never kept: it is removed in both branches, and
                                // the email is saved only while the box is ticked.
                                if (rememberPassword.isChecked()) {
                                    editor.putString("email", etEmail.getText().toString());
                                    editor.remove("password");
                                } else {
                                    editor.remove("email");
                                    editor.remove("password");
                                }

                                // apply() updates the in-memory preferences at once and writes to
                                // disk in the background, so the record is in place before
                                // PatientLoginMainActivity is started.
                                editor.apply();
                                Intent intent = new Intent(getContext(), PatientLoginMainActivity.class);
                                intent.putExtra("data", userData.toString());
                                // The same record also travels directly as the "data" extra, with
                                // isLogin set to 1.
                                intent.putExtra("isLogin", 1);
                                startActivity(intent);

                                // Finishing the host removes the sign-in screens, so Back from the
                                // patient screen does not return here.
                                getActivity().finish();
                                showToast("You have been successfully logged in");
                            }
                        } else {
                            showToast("Invalid email or password");
                        }

                    } else {

                        showToast("Invalid email or password");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows a dialog built from dialoge_app_old_verion with the deactivation text. Back presses
     * and outside touches are ignored, so only the OK text closes it.
     */
    public void showMessage() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        View viewInflated = getActivity().getLayoutInflater().inflate(R.layout.dialoge_app_old_verion, null);

        builder.setCancelable(false);

        final AppCompatTextView tvOk = viewInflated.findViewById(R.id.tvOK);
        AppCompatTextView tvMsg = viewInflated.findViewById(R.id.tvMsg);

        tvMsg.setText("Your account has been deactivated.");
        builder.setView(viewInflated);
        final Dialog dialog = builder.create();
        dialog.show();

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
    }

    @onClick
    public void tvForgetPassword() {
        ForgetPasswordFragment fragment = new ForgetPasswordFragment();
        ((MainActivity) getActivity()).startFragment(fragment, "ForgetPasswordFragment");

    }

    /**
     * Tab callbacks delegate to setTab. Selecting or reselecting position 0 pops the host's
     * fragment back stack; other positions do nothing.
     */
    public void onTabSelected(TabLayout.Tab tab) {
        setTab(tab.getPosition());

    }

    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        setTab(tab.getPosition());

    }

    public void setTab(int index) {

        if (index == 0) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }


    /**
     * Offers both registration paths in one dialog. The positive button sets isDoctor to false and
     * the negative sets it to true, and each then pushes SignUp2. Cancel only closes the dialog,
     * which can't be dismissed any other way.
     */
    public void selectTypeOfRegistration() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

        builder.setCancelable(false);

        builder.setPositiveButton("Register as Patient", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                dialog.cancel();
                ((MainActivity) getActivity()).isDoctor = false;
                SignUp2 fragment = new SignUp2();
                ((MainActivity) getActivity()).startFragment(fragment, "SignUp2");


            }
        });

        builder.setNegativeButton("Register as Doctor", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                dialog.cancel();
                ((MainActivity) getActivity()).isDoctor = true;
                SignUp2 fragment = new SignUp2();
                ((MainActivity) getActivity()).startFragment(fragment, "SignUp2");


            }
        });
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                dialog.cancel();

            }
        });
        builder.setMessage("Create your account");

        builder.show();
    }
}
