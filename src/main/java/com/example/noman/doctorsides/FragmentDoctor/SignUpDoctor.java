/*
 * Builds and drives a doctor sign-up form. The form collects demographics, confirms a mobile
 * number through an SMS code, checks every field in a fixed order, and then posts the account to
 * the server. When an account is created, PatientLoginMainActivity is opened with the returned
 * data. Facebook login, when used, only pre-fills the name, email and gender fields and then logs
 * out again. The country picker, the mobile number watcher, verifyCode and InsertData share three
 * fields: selectedPhoneCode, verifiedMobileNumber and isCodeVerified. Together these decide
 * whether the number counts as verified at submit time. The view is inflated and wired only on the
 * first onCreateView call.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.example.noman.doctorsides.ActivityDoctor.MainActivity;
import com.example.noman.doctorsides.ActivityDoctor.ParentActivity;
import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.example.noman.doctorsides.ActivityDoctor.SmsListener;
import com.example.noman.doctorsides.Files.CallService;
import com.example.noman.doctorsides.Files.Services;
import com.example.noman.doctorsides.Files.VolleyMethods;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.freedoctorsonline.drsb.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SignUpDoctor extends ParentFragment {

    @view
    AppCompatEditText etFirstName;
    @view
    AppCompatEditText etMiddleName;
    @view
    AppCompatEditText etLastName;
    @view
    AppCompatEditText etDOB;
    @view
    AppCompatEditText etEmail;
    @view
    AppCompatEditText etMobileNumber;
    @view
    AppCompatEditText etPassword;
    @view
    AppCompatEditText etPasswordConfirm;
    /**
     * Filled either by the user or by the SMS listener. verifyCode reads it and sends its text to
     * the server as the code to check.
     */
    @view
    AppCompatEditText etVerifyCode;

    @view
    public AppCompatButton btnSave;
    @view
    public AppCompatButton btnSignIn;
    @view
    public TextInputLayout tiFirstName;
    @view
    public TextInputLayout tiLastName;
    @view
    public TextInputLayout tiDOB;
    @view
    public TextInputLayout tiEmail;
    @view
    public TextInputLayout tiPassword;
    @view
    public TextInputLayout tiPasswordConfirm;
    @view
    public TextInputLayout tiMobileNumber;
    @view
    public TextInputLayout tiVerifyCode;
    @view
    public TextInputLayout tiMiddleName;
    @view
    public AppCompatCheckBox chkTerms;
    @view
    public AppCompatTextView tvVerifyCode;
    @view
    public AppCompatTextView tvPrivacyPolicy;
    @view
    public AppCompatTextView tvTermAndConditions;
    @view
    public AppCompatTextView tvSendCode;
    @view
    public TextInputLayout tiCountryCode;
    /**
     * Created once in onCreateView. It only sees the Facebook login result because
     * onActivityResult forwards every activity result to it.
     */
    private CallbackManager mFacebookCallbackManager;
    private LoginButton mFacebookLoginButton;
    @view
    public AppCompatSpinner spinnerSalutation;
    @view
    public AppCompatAutoCompleteTextView spinnerCountry;
    /**
     * Holds the country entries shown by spinnerCountry. The item click listener reads the picked
     * entry from this adapter by position, so it must be the same adapter that is set on the
     * field.
     */
    ArrayAdapter<String> adapterSpiner;
    @view
    public AppCompatSpinner spinnerGender;

    /**
     * Order matters: InsertData maps positions 1, 2 and 3 back to the same three titles, and
     * position 0 is a placeholder that validation rejects.
     */
    ArrayList<String> salutation;
    public JSONObject userData = null;
    /**
     * Starts true so the first onCreateView inflates and wires the view, then is set to false.
     * Later calls return the already built mFragView unchanged.
     */
    public boolean viewCreated = true;
    int count = 0;
    ProfileTracker profileTracker;
    /**
     * Set true only by a successful verifyCode reply, or when the mobile watcher sees the verified
     * number typed back. It is cleared by any country field edit, by changing the number away from
     * the verified one, or by a failed verification. InsertData refuses to submit while it is
     * false.
     */
    public boolean isCodeVerified = false;
    String Salutation = "";
    String FirstName = "";
    String MiddleName = "";
    String LastName = "";
    String Gender = "";
    String Email = "";
    String MobileNumber = "";
    String Password = "";
    String PasswordConfirm = "";
    String DOB = "";
    /**
     * Country code plus number as last confirmed by the server, for example "+923001234567". It is
     * empty until the first successful verification and is assigned only in verifyCode.
     */
    String verifiedMobileNumber = "";
    /**
     * Used as is when the country picker is never touched. It is prefixed to the number in every
     * request and in every comparison with verifiedMobileNumber.
     */
    String selectedPhoneCode = "+92";
    JSONObject LoginInfoJsonObject;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The SMS listener is bound on every onCreateView call, outside the viewCreated guard, so
        // it is replaced each time the view is returned.
        super.onCreateView(inflater, container, savedInstanceState);
        // read the SMS and put the code in the EditText
        SmsListener.bindListener(new SmsListener.SmsReceiver() {
            @Override
            public void messageReceived(String sender, String message) {
                //verify msg body
                if (message.contains("Please enter ") && message.contains("to verify your mobile number.")) {
                    // the four-character code follows "Please enter "
                    String smsCode = message.substring(13, 17);
                    etVerifyCode.setText(smsCode);
                    // An auto-filled code is checked at once, without the tap on Verify Code and
                    // without that handler's check of the label text.
                    verifyCode();
                }
            }
        });
        // Inflation, annotation binding, spinner setup and listener registration run once per
        // fragment instance. Running them again would add a second set of text watchers to the
        // same views.
        if (viewCreated) {
            // The SDK is initialised before the callback manager and the login button are created
            // and used.
            FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
            mFacebookCallbackManager = CallbackManager.Factory.create();
            mFragView = inflater.inflate(R.layout.signup_demographics, container, false);
            initAnnotation(this);
            setHasOptionsMenu(true);


            AddSpinnerSalutation();
            AddSpinnerGender();

            // The country list is filled only when the host activity already holds country data.
            // Otherwise the picker stays empty, has no listeners, and selectedPhoneCode keeps its
            // default.
            if (((MainActivity) getActivity()).countryListData != null && ((MainActivity) getActivity()).countryListData.length() > 0) {
                CallLambdaForCountryCode();
            }

            mFacebookLoginButton = mFragView.findViewById(R.id.fb_login_button);
            // Ties the login button to this fragment so the login result comes back through this
            // fragment's onActivityResult.
            mFacebookLoginButton.setFragment(this);
            mFacebookLoginButton.setReadPermissions(Arrays.asList("email"));
            mFacebookLoginButton.registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // The counter is reset before the profile request is made.
                    count = 0;
                    getFbProfileInfo(loginResult);

                }

                @Override
                public void onCancel() {
                    try {
                        // Logging out after a cancel leaves no Facebook session behind, so a later
                        // tap starts a new login.
                        LoginManager.getInstance().logOut();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(FacebookException error) {

                    try {
                        error.printStackTrace();
                        LoginManager.getInstance().logOut();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            profileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {

                }
            };

            etMobileNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The field is refreshed on every keystroke, so InsertData and the comparisons
                    // below always see the current text.
                    MobileNumber = etMobileNumber.getText().toString();
                    // Changing the number away from the one last verified (with its country code)
                    // drops the verified state. Typing back exactly that number restores it with no
                    // new server call. Before any verification succeeds, verifiedMobileNumber is
                    // empty and neither branch runs.
                    if (isCodeVerified && verifiedMobileNumber.length() > 0 && !(selectedPhoneCode + MobileNumber).equals(verifiedMobileNumber)) {
                        isCodeVerified = false;
                        tvVerifyCode.setText("Verify Code");
                        tvVerifyCode.setTextColor(ContextCompat.getColor(getContext(), R.color.blueColor));
                    } else if (verifiedMobileNumber.length() > 0 && (selectedPhoneCode + MobileNumber).equals(verifiedMobileNumber)) {
                        isCodeVerified = true;
                        tvVerifyCode.setText("Code Verified");
                        tvVerifyCode.setTextColor(ContextCompat.getColor(getContext(), R.color.greenColor));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            viewCreated = false;
        }

        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        // Returns the same view object on every call after the first.
        return mFragView;
    }


    @onClick
    public void tvPrivacyPolicy() {
        // Opens the page in whatever app handles viewing that address. The same pattern is used
        // for the terms page.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.clinic-portal.example/privacyPolicy.php"));
        startActivity(intent);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The action bar title is cleared each time the menu is prepared, so a title left by
        // another screen does not stay visible here.
        super.onPrepareOptionsMenu(menu);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this call the Facebook SDK never delivers the login outcome to the callback
        // registered in onCreateView.
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Asks the Graph API for the logged-in user's profile and copies the first name, last name,
     * email and gender into the form. The request runs asynchronously, so the fields change some
     * time after the login succeeds.
     */
    public void getFbProfileInfo(LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                try {

                    if (LoginInfoJsonObject == null) {
                        LoginInfoJsonObject = new JSONObject();
                    }

                    etFirstName.setText(object.optString("first_name"));
                    etLastName.setText(object.optString("last_name"));
                    etEmail.setText(object.optString("email"));

                    // The gender text is matched case-insensitively to spinner positions 1 (Male)
                    // and 2 (Female). Any other value, or no value, leaves the current selection
                    // as it is.
                    if (object.optString("gender").equalsIgnoreCase("male")) {
                        spinnerGender.setSelection(1);
                    } else if (object.optString("gender").equalsIgnoreCase("female")) {
                        spinnerGender.setSelection(2);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This call sits outside the try, so the Facebook session is ended even when
                // filling the fields throws.
                LoginManager.getInstance().logOut();

            }
        });
        Bundle parameters = new Bundle();
        // More fields are requested than the callback reads; only first_name, last_name, email and
        // gender are copied into the form.
        parameters.putString("fields", "id,name,first_name,last_name,email,link,gender,birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @onClick
    public void tvTermAndConditions() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.clinic-portal.example/doctorTerms.html"));
        startActivity(intent);
    }


    @onClick
    public void etDOB() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.DAY_OF_MONTH, 31);
        // Calendar months count from zero, so 11 is the twelfth month. The day, month and year are
        // all overwritten, so the starting date no longer depends on today.
        calendar.set(Calendar.MONTH, 11);
        calendar.set(Calendar.YEAR, 2000);
        ((ParentActivity) getActivity()).showDateDialogue(etDOB, calendar, null);
    }

    @onClick
    public void btnSignIn() {
        // The button runs the full validation chain. Nothing is sent unless every check passes.
        InsertData();
    }

    /**
     * Copies the form into the string fields and then runs an if/else chain in which the first
     * failing check shows a toast and stops. Only when every check passes does it call
     * InsertLambda.
     */
    public void InsertData() {
        // Position 0 is the placeholder. It leaves Salutation unchanged, but the chain below then
        // stops at "Select Salutation".
        if (spinnerSalutation.getSelectedItemPosition() == 1) {
            Salutation = "Dr.";
        } else if (spinnerSalutation.getSelectedItemPosition() == 2) {
            Salutation = "Mr.";
        } else if (spinnerSalutation.getSelectedItemPosition() == 3) {
            Salutation = "Ms.";
        }

        // Same mapping as the gender spinner list: 1 becomes "M" and 2 becomes "F", while 0 is
        // rejected below.
        if (spinnerGender.getSelectedItemPosition() == 1) {
            Gender = "M";

        } else if (spinnerGender.getSelectedItemPosition() == 2) {
            Gender = "F";
        }

        FirstName = etFirstName.getText().toString();
        MiddleName = etMiddleName.getText().toString();
        LastName = etLastName.getText().toString();
        Email = etEmail.getText().toString();
        MobileNumber = etMobileNumber.getText().toString();
        Password = etPassword.getText().toString();
        PasswordConfirm = etPasswordConfirm.getText().toString();
        DOB = etDOB.getText().toString();

        Pattern pattern = Pattern.compile("^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+");
        Matcher matcher = pattern.matcher(Email);

        // The checks run in form order, so each toast points at the first problem only. Later
        // branches clear the errors of the layouts whose checks already passed.
        if (spinnerSalutation.getSelectedItemPosition() < 1) {
            showToast("Select Salutation");
        } else if (!isEntered(FirstName)) {
            showToast("Enter First Name");
            etFirstName.requestFocus();
        } else if (!isEntered(LastName)) {
            removeError(tiFirstName);
            showToast("Enter Last Name");
            etLastName.requestFocus();
        } else if (!isEntered(DOB)) {
            removeError(tiFirstName);
            removeError(tiLastName);
            showToast("Select DOB");
            etDOB.requestFocus();
        } else if (spinnerGender.getSelectedItemPosition() < 1) {
            removeError(tiFirstName);
            removeError(tiLastName);
            removeError(tiDOB);
            showToast("Select Gender");
        } else if (!isEntered(selectedPhoneCode)) {
            removeError(tiFirstName);
            removeError(tiLastName);
            removeError(tiDOB);
            showToast("Enter Country Code");
            spinnerCountry.requestFocus();
        } else if (verifiedMobileNumber.length() > 0 && !(selectedPhoneCode + MobileNumber).equals(verifiedMobileNumber)) {
            removeError(tiFirstName);
            removeError(tiLastName);
            removeError(tiDOB);
            showToast("Please verify again");
            etVerifyCode.requestFocus();
        } else if (!isCodeVerified) {
            removeError(tiFirstName);
            removeError(tiLastName);
            removeError(tiDOB);
            showToast("Invalid verification code");
            etVerifyCode.requestFocus();
        } else if (!isEntered(Email)) {
            removeError(tiFirstName);
            removeError(tiLastName);
            removeError(tiDOB);
            showToast("Enter Email");
            etEmail.requestFocus();
        } else if (!matcher.matches()) {
            removeError(tiFirstName);
            removeError(tiLastName);
            removeError(tiDOB);
            showToast("Enter proper email");
            etEmail.requestFocus();
        } else if (!isEntered(Password)) {
            removeError(tiFirstName);
            removeError(tiLastName);
            removeError(tiDOB);
            removeError(tiEmail);
            showToast("Enter Password");
            etPassword.requestFocus();
        } else if (!getPasswordStrength(Password).equals("")) {
            removeError(tiFirstName);
            removeError(tiLastName);
            removeError(tiDOB);
            removeError(tiEmail);
            showToast(getPasswordStrength(Password));
            etPassword.requestFocus();
        } else if (!isEntered(PasswordConfirm)) {
            removeError(tiFirstName);
            removeError(tiLastName);
            removeError(tiDOB);
            removeError(tiEmail);
            removeError(tiPassword);
            showToast("Confirm Password");
            etPasswordConfirm.requestFocus();
        } else if (!Password.equals(PasswordConfirm)) {
            removeError(tiFirstName);
            removeError(tiLastName);
            removeError(tiDOB);
            removeError(tiEmail);
            removeError(tiPassword);
            showToast("Password does not match");
            etPasswordConfirm.requestFocus();
        } else if (!chkTerms.isChecked()) {
            removeError(tiFirstName);
            removeError(tiLastName);
            removeError(tiDOB);
            removeError(tiEmail);
            removeError(tiPassword);
            removeError(tiPasswordConfirm);
            showToast("Please agree with the Terms and Conditions");
        } else {
            removeError(tiFirstName);
            removeError(tiLastName);
            removeError(tiDOB);
            removeError(tiEmail);
            removeError(tiPassword);
            removeError(tiPasswordConfirm);

            // The only path that sends the sign-up request.
            InsertLambda();
        }

    }


    /**
     * Sends the validated form as a JSON POST to the insertDoctorFree service. On success, the
     * same map, extended with the server's reply, is passed to PatientLoginMainActivity and this
     * activity is finished.
     */
    public void InsertLambda() {
        final HashMap hashMap = new HashMap();
        hashMap.put("personSalutatuion", Salutation);
        hashMap.put("personFirstName", FirstName);
        hashMap.put("personMiddleName", MiddleName);
        hashMap.put("personLastName", LastName);
        hashMap.put("personDOB", DOB);
        hashMap.put("personGender", Gender);
        hashMap.put("loginEmail", Email);
        // The number goes out with its country code, in the same form that was verified, under
        // this key.
        hashMap.put("personAlternativeEmail", selectedPhoneCode + MobileNumber);
        hashMap.put("loginPassword", Password);

        new CallService(Services.mainUrl, "insertDoctorFree", true, Request.Method.POST,
                new JSONObject(hashMap), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object json) {
                try {
                    JSONObject object = new JSONObject(json.toString());
                    // The token error may arrive under "description" or "Description", so both
                    // keys are tested. No one is logged in here (the host is MainActivity), so the
                    // static tokenExpired is cleared again once the user is told.
                    if(object.has("description") && object.get("description").toString().equals("invalid Token")){
                        PatientLoginMainActivity.tokenExpired=true;
                    }else if(object.has("Description") && object.get("Description").toString().equals("invalid Token")){
                        PatientLoginMainActivity.tokenExpired=true;
                    }
                    if(PatientLoginMainActivity.tokenExpired){
                        PatientLoginMainActivity.tokenExpired=false;
                        showToast("Your session has expired. Please try again.");
                        return;
                    }
                    // The status check comes first. If "status" or "description" is missing,
                    // JSONObject.get throws, the catch below logs it, and no toast is shown.
                    if (object.get("status").toString().equals("-11")) {
                        showToast("Email Already Exists");
                    } else if (object.get("description").equals("sucess")) {
                        showToast("Account Created Successfully");

                        // The request map is reused. The login ID, token, approval flag, doctor
                        // flag and balance are added to what was sent, and the result is handed on
                        // as the "data" extra.
                        String loginID = object.get("loginID").toString();
                        hashMap.put("personLoginID", loginID);
                        hashMap.put("isApproved", 0);
                        hashMap.put("email", etEmail.getText().toString());
                        hashMap.put("personIsDoctor", 1);
                        hashMap.put("token", object.get("token").toString());
                        hashMap.put("balance", 0);

                        Intent i = new Intent(getContext(), PatientLoginMainActivity.class);
                        i.putExtra("data", new JSONObject(hashMap).toString());
                        startActivity(i);
                        // The host activity is finished, so back navigation from the next screen
                        // does not return to this form.
                        getActivity().finish();

                        // This toast is requested after finish has been called on the activity.
                        showToast("Check your email for confirmation");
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

    @onClick
    public void tvSendCode() {
        // Asks the mobileVerification service to send a code to the number. An empty number stops
        // here with a toast and no request.
        final HashMap hashMap = new HashMap();

        final String mobileNumber = etMobileNumber.getText().toString();
        if (!isEntered(mobileNumber)) {
            showToast("Enter Mobile Number");
            etMobileNumber.requestFocus();
            return;
        }
        // The number always carries the current selectedPhoneCode. If the country field was edited
        // without picking an entry, that code is empty.
        hashMap.put("mobileNumber", selectedPhoneCode + mobileNumber);

        new CallService(Services.mainUrl, "mobileVerification", true, Request.Method.POST,
                new JSONObject(hashMap), getActivity(), new VolleyMethods() {


            @Override
            public void onResponse(Object json) {
                try {
                    JSONObject object = new JSONObject(json.toString());
                    if(object.has("description") && object.get("description").toString().equals("invalid Token")){
                        PatientLoginMainActivity.tokenExpired=true;
                    }else if(object.has("Description") && object.get("Description").toString().equals("invalid Token")){
                        PatientLoginMainActivity.tokenExpired=true;
                    }
                    if(PatientLoginMainActivity.tokenExpired){
                        PatientLoginMainActivity.tokenExpired=false;
                        showToast("Your session has expired. Please try again.");
                        return;
                    }
                    // A success reply only clears the number's error and moves focus to the code
                    // field. Other replies show nothing.
                    if (object.get("Description").equals("sucess")) {
                        removeError(tiMobileNumber);
                        etVerifyCode.requestFocus();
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

    @onClick
    public void tvVerifyCode() {
        // The label doubles as state. After "Code Verified" is shown, taps do nothing until the
        // number or country changes and the label reverts.
        if (tvVerifyCode.getText().toString().equals("Verify Code")) {
            verifyCode();
        }
    }

    /**
     * Sends the number with its country code, plus the typed code, to the verifyNumber service.
     * The reply's "exist" value decides between the verified and failed states that the watchers
     * and InsertData rely on.
     */
    public void verifyCode() {
        final HashMap hashMap = new HashMap();
        final String mobileNumber = etMobileNumber.getText().toString();
        String verifyCode = etVerifyCode.getText().toString();
        if (!isEntered(verifyCode)) {
            showToast("Enter verification code");
            etVerifyCode.requestFocus();
            return;
        }
        hashMap.put("mobileNumber", selectedPhoneCode + mobileNumber);
        // The typed verification code travels under the "token" key.
        hashMap.put("token", verifyCode);

        // This request goes to mainUrl2, while sending the code and inserting the account use
        // mainUrl.
        new CallService(Services.mainUrl2, "verifyNumber", true, Request.Method.POST,
                new JSONObject(hashMap), getActivity(), new VolleyMethods() {

            @Override
            public void onResponse(Object json) {
                try {
                    JSONObject object = new JSONObject(json.toString());
                    if(object.has("description") && object.get("description").toString().equals("invalid Token")){
                        PatientLoginMainActivity.tokenExpired=true;
                    }else if(object.has("Description") && object.get("Description").toString().equals("invalid Token")){
                        PatientLoginMainActivity.tokenExpired=true;
                    }
                    if(PatientLoginMainActivity.tokenExpired){
                        PatientLoginMainActivity.tokenExpired=false;
                        showToast("Your session has expired. Please try again.");
                        return;
                    }
                    if (object.get("Description").equals("sucess")) {
                        // "exist" equal to "1" means the code matched. Only then is the number,
                        // with its country code, stored as verifiedMobileNumber, which the mobile
                        // text watcher and InsertData compare against.
                        if (object.get("exist").toString().equals("1")) {
                            isCodeVerified = true;
                            removeError(tiVerifyCode);
                            // The number is the one sent in the request, not the text when the
                            // reply arrived. An edit made in between is caught by the text watcher.
                            verifiedMobileNumber = hashMap.get("mobileNumber").toString();
                            tvVerifyCode.setText("Code Verified");
                            tvVerifyCode.setTextColor(ContextCompat.getColor(getContext(), R.color.greenColor));
                            etEmail.requestFocus();
                            showToast("Code verified successfully");
                        } else {
                            // A wrong code resets the label and flag but leaves
                            // verifiedMobileNumber as it was.
                            isCodeVerified = false;
                            tvVerifyCode.setText("Verify Code");
                            tvVerifyCode.setTextColor(ContextCompat.getColor(getContext(), R.color.blueColor));
                            showToast("Invalid verification code");
                            etVerifyCode.requestFocus();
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
     * Builds the title spinner from the salutation list, with the placeholder at index 0.
     */
    public void AddSpinnerSalutation() {
        spinnerSalutation = mFragView.findViewById(R.id.spinnerSalutation);
        salutation = new ArrayList<>();
        salutation.add("Salutation");
        salutation.add("Dr.");
        salutation.add("Mr.");
        salutation.add("Ms.");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getContext(), R.layout.view_layout3, salutation);
        dataAdapter.setDropDownViewResource(R.layout.view_layout4);
        spinnerSalutation.setAdapter(dataAdapter);
    }

    /**
     * Builds the gender spinner. Index 0 is a placeholder, and indexes 1 and 2 match the Facebook
     * mapping and InsertData.
     */
    public void AddSpinnerGender() {

        spinnerGender = mFragView.findViewById(R.id.spinnerGender);
        ArrayList<String> genders = new ArrayList<>();
        genders.add("Select Gender");
        genders.add("Male");
        genders.add("Female");


        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getContext(), R.layout.view_layout3, genders);
        dataAdapter.setDropDownViewResource(R.layout.view_layout4);
        spinnerGender.setAdapter(dataAdapter);
    }

    @Override
    public void removeError(TextInputLayout ti) {
        // Clears the error text shown under the given layout.
        ti.setError("");
    }


    /**
     * Fills the country adapter with one entry per item of the activity's country list, as text.
     * It then shows a default country and attaches the picker listeners.
     */
    public void CallLambdaForCountryCode() {
        adapterSpiner = new ArrayAdapter<>(getActivity(), R.layout.view_layout4);
        adapterSpiner.setDropDownViewResource(R.layout.view_layout4);
        for (int i = 0; i < ((MainActivity) getActivity()).countryListData.length(); i++) {
            adapterSpiner.add(((MainActivity) getActivity()).countryListData.optString(i));
        }
        spinnerCountry.setAdapter(adapterSpiner);
        // The default text is set before checkAutoCompleteForCountries adds its watcher, so this
        // does not clear selectedPhoneCode, and the default code stays in effect.
        spinnerCountry.setText("Pakistan (+92)");
        // Must run after setAdapter, since the item click listener reads entries from
        // adapterSpiner.
        checkAutoCompleteForCountries();
    }

    public void checkAutoCompleteForCountries() {
        spinnerCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // entries look like "Country (+code)"; keep only the code
                selectedPhoneCode = adapterSpiner.getItem(position);
                // The code between the brackets is kept. For example, "Pakistan (+92)" gives
                // indexOf("(") + 1 = 10 and indexOf(")") = 13, so the result is "+92".
                selectedPhoneCode = selectedPhoneCode.substring(selectedPhoneCode.indexOf("(") + 1, selectedPhoneCode.indexOf(")"));
            }
        });
        spinnerCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any typing in the country field clears the phone code and drops the verified
                // state, as the number must be verified again with its new code. InsertData then
                // stops at "Enter Country Code" until a list entry is picked again, which sets the
                // code through the item click listener.
                selectedPhoneCode = "";
                isCodeVerified = false;
                tvVerifyCode.setText("Verify Code");
                tvVerifyCode.setTextColor(ContextCompat.getColor(getContext(), R.color.blueColor));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
