/*
 * Final step of a multi-screen sign-up. It checks a password, its confirmation and an optional
 * promo code, then copies the name, email and phone values held on the hosting MainActivity into
 * its own fields. It then runs a chain of POST calls through CallService: checkEmail first, then
 * either insertDoctor plus a notification call, or signUpPatientFree followed by loginFree.
 * Replies pass an invalid-token check on a static flag of PatientLoginMainActivity. Both success
 * paths store the account JSON in default SharedPreferences, open PatientLoginMainActivity with it
 * and finish the current activity.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.example.noman.doctorsides.ActivityDoctor.MainActivity;
import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.example.noman.doctorsides.Files.CallService;
import com.example.noman.doctorsides.Files.Services;
import com.example.noman.doctorsides.Files.VolleyMethods;
import com.freedoctorsonline.drsb.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignUp6 extends ParentFragment {

    @view
    public LinearLayout layout6;
    @view
    public TextInputLayout tiPassword, tiPasswordConfirm;
    @view
    public AppCompatEditText etPassword, etPasswordConfirm, etPromoCode;
    @view
    public AppCompatButton btn1;
    @view
    public AppCompatCheckBox chkTerms;
    @view
    public AppCompatTextView tvPrivacyPolicy, tvTermAndConditions;

    /**
     * Starts true so the first onCreateView inflates and binds the layout. After that, later calls
     * return the same mFragView, and text already typed into its fields is kept.
     */
    public boolean viewCreated = true;

    /**
     * Password, PasswordConfirm and promoCode are read from the form in btn1. The rest are copied
     * from MainActivity just before CheckEmail. All start as "", so the isEntered checks on Email
     * never see null before the copy.
     */
    String
            Salutation = "",
            FirstName = "",
            MiddleName = "",
            LastName = "",
            Email = "",
            Password = "",
            PasswordConfirm = "",
            MobileNumber = "",
            selectedPhoneCode = "",
            promoCode="";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Runs only on the first call. Re-inflating would create fresh views that the @view fields
        // no longer point at.
        if (viewCreated) {
            mFragView = inflater.inflate(R.layout.sign_up_6, container, false);
            initAnnotation(this);
            setHasOptionsMenu(true);
            // The cast fails with ClassCastException if the host is not a MainActivity. layout6 is
            // hidden whenever the host's isDoctor flag is set.
            if (((MainActivity) getActivity()).isDoctor)
                layout6.setVisibility(View.GONE);
            viewCreated = false;
        }

        return mFragView;
    }

    @onClick
    public void tvPrivacyPolicy() {
        // Hands the page to whatever app handles ACTION_VIEW for this URI, usually a browser.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://webclient.example/app/privacy-policy.php")));
    }

    @onClick
    public void tvTermAndConditions() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://webclient.example/app/terms-conditions.php")));
    }

    /**
     * Checks run in a fixed order: password entered, strength message empty, confirmation entered,
     * both equal, terms ticked. The first failure shows a toast, and for field errors it also
     * moves focus. For example, if the strength check passes and "Secret1!" is paired with
     * "Secret1", the user sees "Password does not match" and focus moves to the confirmation box.
     */
    @onClick
    public void btn1() {
        Password = etPassword.getText().toString();
        PasswordConfirm = etPasswordConfirm.getText().toString();
        promoCode= etPromoCode.getText().toString();

        if (isEntered(Password)) {
            // getPasswordStrength returns "" for an accepted password; any other text is the
            // reason shown in the toast further down, where it is computed a second time.
            if (getPasswordStrength(Password).equals("")) {
                if (isEntered(PasswordConfirm)) {
                    if (Password.equals(PasswordConfirm)) {
                        if (chkTerms.isChecked()) {
                            removeError(tiPassword);
                            removeError(tiPasswordConfirm);

                            // Values are read from MainActivity at click time, so they reflect
                            // whatever the earlier steps stored there at that moment.
                            Salutation = ((MainActivity) getActivity()).Salutation;
                            FirstName = ((MainActivity) getActivity()).FirstName;
                            MiddleName = ((MainActivity) getActivity()).MiddleName;
                            LastName = ((MainActivity) getActivity()).LastName;
                            Email = ((MainActivity) getActivity()).Email;
                            MobileNumber = ((MainActivity) getActivity()).MobileNumber;
                            selectedPhoneCode = ((MainActivity) getActivity()).selectedPhoneCode;
                            CheckEmail();
                        } else {
                            showToast("Please agree with Terms and Conditions");
                        }
                    } else {
                        removeError(tiPassword);
                        showToast("Password does not match");
                        etPasswordConfirm.requestFocus();
                    }
                } else {
                    removeError(tiPassword);
                    showToast("Confirm Password");
                    etPasswordConfirm.requestFocus();
                }
            } else {
                showToast(getPasswordStrength(Password));
                etPassword.requestFocus();
            }
        } else {
            showToast("Enter Password");
            etPassword.requestFocus();
        }
    }

    /**
     * Sends the email plus every entry of MainActivity.dataForCredentialsApproval. Because putAll
     * runs after put, a credential entry with the key "email" would replace the address. A reply
     * that carries a "data" object means the address is already registered.
     */
    public void CheckEmail() {
        Map<String, Object> dataForLambda = new HashMap<>();
        dataForLambda.put("email", Email);
        dataForLambda.putAll(MainActivity.dataForCredentialsApproval);
        new CallService(Services.mainUrl, "checkEmail", true, Request.Method.POST, new JSONObject(dataForLambda), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object object) {
                try {
                    JSONObject response = new JSONObject(object.toString());
                    // The token error can arrive under either key casing, so both "description"
                    // and "Description" are tested.
                    if (response.has("description")&&response.get("description").toString().equals("Invalid token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }else if(response.has("Description")&&response.get("Description").toString().equals("Invalid token")){
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    // The static flag is cleared before returning, so the next request starts
                    // clean. On expiry nothing further runs and the user must tap the button
                    // again.
                    if (PatientLoginMainActivity.tokenExpired) {
                        PatientLoginMainActivity.tokenExpired = false;
                        showToast("Your session has expired. Please try again.");
                    } else {
                        // optJSONObject gives null both when "data" is missing and when it is not
                        // an object, and both cases count as a free address. If Email is ""
                        // (phone-only sign-up), an empty address is what gets checked.
                        if (response.optJSONObject("data") == null) {
                            if (((MainActivity) getActivity()).isDoctor) {
                                InsertLambdaForDoctor();
                            } else {
                                InsertLambda();
                            }
                        } else {
                            showToast("Email Already Exists");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            // Transport errors end the chain here and nothing is shown to the user.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

    }

    /**
     * The map is final because the success callback turns this same request map into the stored
     * session record.
     */
    public void InsertLambdaForDoctor() {
        final Map<String, Object> dataForLambda = new HashMap<>();
        dataForLambda.put("personSalutatuion", Salutation);
        dataForLambda.put("personFirstName", FirstName);
        dataForLambda.put("personMiddleName", MiddleName);
        dataForLambda.put("personLastName", LastName);
        // Birth date and gender are fixed values, not taken from any form field.
        dataForLambda.put("personDOB", "2018-01-01");
        dataForLambda.put("personGender", "M");
        // Without an email the login becomes phone code plus number. For example, "+44" and
        // "7700900123" give "+447700900123".
        if (isEntered(Email)) {
            dataForLambda.put("loginEmail", Email);
        } else {
            dataForLambda.put("loginEmail", selectedPhoneCode + MobileNumber);
        }
        // The phone login string is sent as the alternative email whether or not an email was
        // entered.
        dataForLambda.put("personAlternativeEmail", selectedPhoneCode + MobileNumber);
        dataForLambda.put("loginPassword", Password);
        dataForLambda.put("promoCode",promoCode);
        // Credential entries are merged last, so they override any key above with the same name.
        dataForLambda.putAll(MainActivity.dataForCredentialsApproval);
        new CallService(Services.mainUrl, "insertDoctor", true, Request.Method.POST, new JSONObject(dataForLambda), getActivity(), new VolleyMethods() {

            @Override
            public void onResponse(Object object) {
                try {
                    JSONObject response = new JSONObject(object.toString());
                    if (response.has("description")&&response.get("description").toString().equals("Invalid token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }else if(response.has("Description")&&response.get("Description").toString().equals("Invalid token")){
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    if (PatientLoginMainActivity.tokenExpired) {
                        PatientLoginMainActivity.tokenExpired = false;
                        showToast("Your session has expired. Please try again.");
                    } else {
                        // get throws JSONException when "description" is absent, which lands in
                        // the catch below. Only a description equal to this exact literal
                        // continues.
                        if (response.get("description").equals("sucess")) {
                            showToast("Account Created Successfully");
                            String login_id = response.get("loginID").toString();

                            // The request map is reshaped into the session record. The password is
                            // dropped and the server's loginID and token are added, along with
                            // isApproved 0, personIsDoctor 1 and balance 0. "email" is set to the
                            // same value as loginEmail.
                            dataForLambda.remove("loginPassword");
                            dataForLambda.put("personLoginID", login_id);
                            dataForLambda.put("isApproved", 0);
                            dataForLambda.put("email", dataForLambda.get("loginEmail"));
                            dataForLambda.put("personIsDoctor",1);
                            dataForLambda.put("token", response.get("token").toString());
                            dataForLambda.put("balance", 0);

                            // apply() writes in the background, and the stored copy is identical
                            // to the JSON sent in the intent below.
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                            editor.putString("data", new JSONObject(dataForLambda).toString());
                            editor.putString("email", dataForLambda.get("loginEmail").toString());
                            editor.remove("password");
                            editor.putString("isAppUpdated", "");
                            editor.apply();

                            // isLogin is 1, the same value CallLambdaForData passes on the patient
                            // path.
                            Intent i = new Intent(getContext(), PatientLoginMainActivity.class);
                            i.putExtra("data", new JSONObject(dataForLambda).toString());
                            i.putExtra("isLogin", 1);
                            startActivity(i);
                            getActivity().finish();
                            // The notification request is sent after the activity hand-off. Its
                            // reply only touches the token flag and a toast.
                            SendEmailDoctor();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

    }

    /**
     * Patient sign-up sends a smaller payload: login, password, first and last name, plus
     * credentials. A "success" reply moves on to an automatic login with the same values.
     */
    public void InsertLambda() {
        Map<String, Object> dataForLambda = new HashMap<>();
        if (isEntered(Email)) {
            dataForLambda.put("loginEmail", Email);
        } else {
            dataForLambda.put("loginEmail", selectedPhoneCode + MobileNumber);
        }
        dataForLambda.put("loginPassword", Password);
        dataForLambda.put("personFirstName",FirstName);
        dataForLambda.put("personLastName",LastName);
        dataForLambda.putAll(MainActivity.dataForCredentialsApproval);
        new CallService(Services.mainUrl, "signUpPatientFree", true, Request.Method.POST, new JSONObject(dataForLambda), getActivity(), new VolleyMethods() {

            @Override
            public void onResponse(Object object) {
                try {
                    JSONObject response = new JSONObject(object.toString());
                    if (response.has("description")&&response.get("description").toString().equals("Invalid token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }else if(response.has("Description")&&response.get("Description").toString().equals("Invalid token")){
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    if (PatientLoginMainActivity.tokenExpired) {
                        PatientLoginMainActivity.tokenExpired = false;
                        showToast("Your session has expired. Please try again.");
                    } else {
                        // optString returns "" when "Description" is absent. Any reply other than
                        // "success", including one missing the key, shows the "already exists"
                        // toast.
                        if (response.optString("Description").equals("success")) {
                            CallLambdaForData();
                        } else {
                            showToast("Email or Mobile Number already exists");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

    }

    /**
     * Logs the new patient in through loginFree with the same login string and password that were
     * just registered.
     */
    private void CallLambdaForData() {
        Map<String, Object> dataForLambda = new HashMap<>();
        if (isEntered(Email)) {
            dataForLambda.put("loginEmail", Email);
        } else {
            dataForLambda.put("loginEmail", selectedPhoneCode + MobileNumber);
        }
        dataForLambda.put("loginPassword", Password);
        dataForLambda.putAll(MainActivity.dataForCredentialsApproval);
        new CallService(Services.mainUrl, "loginFree", true, Request.Method.POST, new JSONObject(dataForLambda), getActivity(), new VolleyMethods() {

            @Override
            public void onResponse(Object object) {
                try {
                    JSONObject response = new JSONObject(object.toString());
                    // This path sets the token flag but does not branch on it; it goes straight on
                    // to read the data object.
                    if (response.has("description")&&response.get("description").toString().equals("Invalid token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }else if(response.has("Description")&&response.get("Description").toString().equals("Invalid token")){
                        PatientLoginMainActivity.tokenExpired = true;
                    }

                    // When the reply has no "data" object, data is null. The next line then throws
                    // NullPointerException, which is caught below, so nothing further happens.
                    JSONObject data = response.optJSONObject("data");
                    // optInt returns 0 for missing keys. The account therefore needs
                    // personIsPatient exactly 1 and deleted anything but 1.
                    if (data.optInt("personIsPatient")==1&&data.optInt("deleted")!=1) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                        // Adds the same email-or-phone login string to the stored record that the
                        // sign-up request used.
                        if (isEntered(Email)){
                            data.put("email", Email);
                        }else{
                            data.put("email", selectedPhoneCode + MobileNumber);
                        }
                        editor.putString("data", data.toString());
                        if (isEntered(Email)) {
                            editor.putString("email", Email);
                        } else {
                            editor.putString("email", selectedPhoneCode + MobileNumber);
                        }
                        editor.remove("password");
                        editor.putString("isAppUpdated", "");
                        editor.apply();
                        // isFirstTime is added after the record was written to preferences, so
                        // only the intent copy carries it.
                        data.put("isFirstTime",1);
                        Intent i = new Intent(getContext(), PatientLoginMainActivity.class);
                        i.putExtra("data", data.toString());
                        i.putExtra("isLogin", 1);
                        startActivity(i);
                        getActivity().finish();
                        showToast("You have been successfully logged in");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    /**
     * Sends the "loginID" of the given object as "ptid" with the credential entries. optString
     * yields "" if that key is missing. Its reply only drives the token check.
     */
    public void SendEmail(JSONObject personLoginData) {
        Map<String, Object> dataForLambda = new HashMap<>();
        dataForLambda.put("ptid", personLoginData.optString("loginID"));
        dataForLambda.putAll(MainActivity.dataForCredentialsApproval);
        new CallService(Services.mainUrl, "sendemailPat", false, Request.Method.POST, new JSONObject(dataForLambda), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object object) {
                try {
                    JSONObject response = new JSONObject(object.toString());
                    if (response.has("description")&&response.get("description").toString().equals("Invalid token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }else if(response.has("Description")&&response.get("Description").toString().equals("Invalid token")){
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    if (PatientLoginMainActivity.tokenExpired) {
                        PatientLoginMainActivity.tokenExpired = false;
                        showToast("Your session has expired. Please try again.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    /**
     * Uses Email as entered, with no phone fallback, so a phone-only doctor sign-up sends "". The
     * reply only drives the token check.
     */
    public void SendEmailDoctor() {
        Map<String, Object> dataForLambda = new HashMap<>();
        dataForLambda.put("email", Email);
        dataForLambda.put("password", Password);
        dataForLambda.put("firstName", FirstName);
        dataForLambda.put("lastName", LastName);
        dataForLambda.put("salutation",Salutation);
        dataForLambda.putAll(MainActivity.dataForCredentialsApproval);
        new CallService(Services.mainUrl, "sendEmail", false, Request.Method.POST, new JSONObject(dataForLambda), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object object) {
                try {
                    JSONObject response = new JSONObject(object.toString());
                    if (response.has("description")&&response.get("description").toString().equals("Invalid token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }else if(response.has("Description")&&response.get("Description").toString().equals("Invalid token")){
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    if (PatientLoginMainActivity.tokenExpired) {
                        PatientLoginMainActivity.tokenExpired = false;
                        showToast("Your session has expired. Please try again.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }


}
