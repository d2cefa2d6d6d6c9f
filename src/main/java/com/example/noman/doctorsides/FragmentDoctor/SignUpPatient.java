/*
 * Drives patient sign-up on a single form. The user fills in names, email and password, which a
 * Facebook profile can prefill, picks a country code, and proves the mobile number with a
 * server-sent code that can also be read from an incoming SMS. Verification state lives in
 * isCodeVerified and verifiedMobileNumber, which the number and country watchers reset or restore
 * as the fields change. Submitting runs InsertData, which checks the fields in a fixed order, then
 * InsertLambda creates the account and CallLambdaForData logs in and hands the user data to
 * PatientLoginMainActivity. Every server reply first passes the same invalid-token check on the
 * shared PatientLoginMainActivity.tokenExpired flag.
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
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.example.noman.doctorsides.ActivityDoctor.MainActivity;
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

import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignUpPatient extends ParentFragment {

    @view
    public AppCompatButton btnSignIn;

    @view
    public AppCompatEditText etFirstName,etLastName,etMobileNumber,etVerifyCode,etEmail,etPassword,etPasswordConfirm;
    @view
    public TextInputLayout tiFirstName,tiLastName,tiMobileNumber,tiVerifyCode,tiEmail,tiPassword,tiPasswordConfirm,tiCountryCode;
    @view
    public AppCompatCheckBox chkTerms;
    @view
    public AppCompatAutoCompleteTextView spinnerCountry;

    @view
    public AppCompatTextView tvSendCode,tvVerifyCode,tvPrivacyPolicy,tvTermAndConditions;


    /**
     * Starts true so the first onCreateView inflates and wires the layout. It is then cleared, so
     * later calls return the same mFragView without inflating again or registering a second set of
     * listeners.
     */
    public boolean viewCreated = true;
    /**
     * Holds the country code plus number that the server last confirmed, for example
     * "+923001234567". It stays empty until the first successful verification and is never cleared
     * afterwards.
     */
    String verifiedMobileNumber="";
    public boolean isCodeVerified=false;

    /**
     * Written by InsertData and the mobile-number watcher, then read by InsertLambda and
     * CallLambdaForData. InsertData must therefore fill them before either request is built.
     */
    String FirstName="",LastName="",Email="",Password="",PasswordConfirm="",MobileNumber="";

    JSONObject LoginInfoJsonObject,userData;
    private CallbackManager mFacebookCallbackManager;
    private LoginButton mFacebookLoginButton;
    ProfileTracker profileTracker;

    public JSONArray countryListData;
    ArrayAdapter<String> adapterSpiner;

    /**
     * Defaults to "+92" to match the "Pakistan (+92)" text that CallLambdaForCountryCode puts in
     * the country field.
     */
    String selectedPhoneCode="+92";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The SMS binding sits outside the viewCreated block, so it is bound again with this
        // fragment each time the view is requested, unlike the one-time setup below.
        SmsListener.bindListener(new SmsListener.SmsReceiver() {
            @Override public void messageReceived(String messageSenderNo, String message) {
                Log.d("Text",message);

                if(message.contains("Please enter ")&&message.contains("to verify your mobile number.")) {
                    // the four-digit code follows the "Please enter " prefix
                    String verificationCode = message.substring(13, 17);
                    // For "Please enter 1234 to verify your mobile number." the characters at
                    // indexes 13 to 16 are "1234". verifyCode then submits the code directly,
                    // without the tvVerifyCode label check that a tap goes through.
                    etVerifyCode.setText(verificationCode);
                    verifyCode();
                }
            }
        });
        if (viewCreated) {
            // The SDK is initialised before the layout is inflated, because the layout holds a
            // Facebook LoginButton that needs the SDK ready.
            FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
            mFacebookCallbackManager = CallbackManager.Factory.create();
            mFragView = inflater.inflate(R.layout.sign_up_patient, container, false);
            initAnnotation(this);
            setHasOptionsMenu(true);

            // The country list is built only when MainActivity already holds a non-empty list.
            // Otherwise the country field gets no adapter and no listeners, and selectedPhoneCode
            // stays "+92".
            if(((MainActivity)getActivity()).countryListData!=null&&((MainActivity)getActivity()).countryListData.length()>0) {
                CallLambdaForCountryCode();
            }
            mFacebookLoginButton = mFragView.findViewById(R.id.fb_login_button);
            // Binding the button to this fragment sends the login result to this fragment's
            // onActivityResult, which forwards it to mFacebookCallbackManager.
            mFacebookLoginButton.setFragment(this);
            mFacebookLoginButton.setReadPermissions(Arrays.asList("email"));
            // A successful login only prefills the form through getFbProfileInfo. A cancel or an
            // error logs out at once, so no Facebook session is kept.
            mFacebookLoginButton.registerCallback(mFacebookCallbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            SignUpPatient.this.getFbProfileInfo(loginResult);
                        }

                        @Override
                        public void onCancel() {
                            LoginManager.getInstance().logOut();
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            exception.printStackTrace();
                            LoginManager.getInstance().logOut();
                        }
                    });

            profileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {

                }
            };


            etMobileNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    // This writes the shared MobileNumber field, so it always holds the number as
                    // currently typed, even before InsertData runs.
                    MobileNumber= etMobileNumber.getText().toString();
                    // Editing a verified number drops the verified state. Typing the same verified
                    // number back, under the same country code, restores it without a new server
                    // request, because verifiedMobileNumber is kept.
                    if( isCodeVerified&&verifiedMobileNumber.length()>0&&!(selectedPhoneCode+MobileNumber).equals(verifiedMobileNumber))
                    {
                        isCodeVerified=false;
                        tvVerifyCode.setText("Verify Code");
                        tvVerifyCode.setTextColor(ContextCompat.getColor(getContext(),R.color.blueColor));
                    }
                    else if(verifiedMobileNumber.length()>0&&(selectedPhoneCode+MobileNumber).equals(verifiedMobileNumber))
                    {
                        isCodeVerified=true;
                        tvVerifyCode.setText("Code Verified");
                        tvVerifyCode.setTextColor(ContextCompat.getColor(getContext(),R.color.greenColor));
                    }

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            // Cleared last, so a failure earlier in this block leaves the flag set and the next
            // call tries the whole setup again.
            viewCreated = false;
        }

        ((MainActivity)getActivity()).toolbar.setVisibility(View.VISIBLE);

        return mFragView;
    }

    @onClick
    public void tvPrivacyPolicy()
    {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.health-portal.example/privacyPolicy.php")));
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the FacebookCallback registered in onCreateView would never
        // receive the login result.
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the profile named in the fields parameter and copies first name, last name and email
     * into the form. optString yields an empty string for any field the profile does not return.
     */
    public void getFbProfileInfo(final LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {

                        // A null object, for example after a failed Graph call, throws inside the
                        // try. The logout after the catch still runs either way.
                        try {
                            if (LoginInfoJsonObject == null) {
                                LoginInfoJsonObject = new JSONObject();
                            }
                            Log.i("Facebook: ",object.toString());
                            Log.i("Facebook: ",response.toString());
                            etFirstName.setText(object.optString("first_name"));
                            etLastName.setText(object.optString("last_name"));
                            etEmail.setText(object.optString("email"));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        LoginManager.getInstance().logOut();
                    }
                });
        Bundle parameters = new Bundle();
        // Only first_name, last_name and email from this field list are used by the callback.
        parameters.putString("fields", "id,name,first_name,last_name,email,link,gender,birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }
    @onClick
    public void tvTermAndConditions()
    {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.health-portal.example/tremsConditions.html")));
    }
    @onClick
    public void tvSendCode()
    {

        // Sends only the code plus number, for example "+92" and "3001234567" become
        // "+923001234567". The verifyNumber request later uses the same joined form.
        HashMap postParam= new HashMap();

        String MobileNumber = etMobileNumber.getText().toString();
        if (!isEntered(selectedPhoneCode))
        {
            showToast("Enter Country Code");
            tiCountryCode.requestFocus();
            return;
        }
        else
        if (!isEntered(MobileNumber))
        {
            showToast("Enter Mobile Number");
            etMobileNumber.requestFocus();
            return;
        }
        else {
            postParam.put("mobileNumber", selectedPhoneCode+MobileNumber);
            new CallService(Services.mainUrl, "mobileVerification", true, Request.Method.POST, new JSONObject(postParam), getActivity(), new VolleyMethods() {
                @Override
                public void onResponse(Object jsonObject) {

                    try {
                        JSONObject tokenObj = new JSONObject(jsonObject.toString());
                        // Either spelling of the key counts. A flag already set elsewhere also
                        // triggers the session message below, and the flag is cleared there.
                        if (tokenObj.has("description") && tokenObj.get("description").toString().equals("invalid Token"))
                            PatientLoginMainActivity.tokenExpired = true;
                        else if (tokenObj.has("Description") && tokenObj.get("Description").toString().equals("invalid Token"))
                            PatientLoginMainActivity.tokenExpired = true;

                        if (PatientLoginMainActivity.tokenExpired) {
                            PatientLoginMainActivity.tokenExpired = false;
                            showToast("Your session has expired. Please try again.");
                            return;
                        }

                        // Only this exact Description value counts as success. A missing
                        // Description key makes get throw, and the catch ends the handler with no
                        // message.
                        if (tokenObj.get("Description").equals("sucess")) {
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
    }
    @onClick
    public void tvVerifyCode()
    {
        // The label works as the state. Once it reads "Code Verified", a tap does nothing until a
        // watcher resets the label to "Verify Code".
        if(tvVerifyCode.getText().toString().equals("Verify Code"))
            verifyCode();
    }
    public void verifyCode()
    {
        HashMap postParam= new HashMap();

        // The number is captured now, not read again when the response arrives.
        // verifiedMobileNumber then holds the number (with its code) that was actually verified,
        // even if the fields change in between.
        final String MobileNumber = etMobileNumber.getText().toString();
        String VerifyCode = etVerifyCode.getText().toString();

        // Only the code is checked for input here. The number and selectedPhoneCode are sent as
        // they stand.
        if (!isEntered(VerifyCode))
        {
            showToast("Enter verification code");
            etVerifyCode.requestFocus();
            return;
        }
        else {
            postParam.put("mobileNumber", selectedPhoneCode+MobileNumber);
            postParam.put("token", VerifyCode);
            // This posts to mainUrl2, unlike the send-code request, which uses mainUrl.
            new CallService(Services.mainUrl2, "verifyNumber", true, Request.Method.POST, new JSONObject(postParam), getActivity(), new VolleyMethods() {
                @Override
                public void onResponse(Object jsonObject) {

                    try {
                        JSONObject tokenObj = new JSONObject(jsonObject.toString());
                        if (tokenObj.has("description") && tokenObj.get("description").toString().equals("invalid Token"))
                            PatientLoginMainActivity.tokenExpired = true;
                        else if (tokenObj.has("Description") && tokenObj.get("Description").toString().equals("invalid Token"))
                            PatientLoginMainActivity.tokenExpired = true;

                        if (PatientLoginMainActivity.tokenExpired) {
                            PatientLoginMainActivity.tokenExpired = false;
                            showToast("Your session has expired. Please try again.");
                            return;
                        }
                        if (tokenObj.get("Description").equals("sucess")) {
                            // Both a successful Description and an exist value of "1" are needed
                            // to mark the number verified. Any other exist value clears the
                            // verified state, and a missing exist key throws into the catch.
                            if (tokenObj.get("exist").toString().equals("1")) {
                                isCodeVerified=true;
                                removeError(tiVerifyCode);
                                // This stored number, with its country code, is what the mobile-number
                                // watcher and InsertData compare against to detect an edit after
                                // verification.
                                verifiedMobileNumber=postParam.get("mobileNumber").toString();
                                tvVerifyCode.setText("Code Verified");
                                tvVerifyCode.setTextColor(ContextCompat.getColor(getContext(),R.color.greenColor));
                                etEmail.requestFocus();
                                showToast("Code verified successfully");
                            } else {
                                isCodeVerified=false;
                                tvVerifyCode.setText("Verify Code");
                                tvVerifyCode.setTextColor(ContextCompat.getColor(getContext(),R.color.blueColor));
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
    }
    @onClick
    public void btnSignIn()
    {
        InsertData();
    }
    /**
     * The checks run in a fixed order and stop at the first failure, showing a toast and moving
     * focus. Each later branch clears the errors of the fields already accepted above it.
     * InsertLambda runs only when all checks pass.
     */
    public void InsertData() {


        FirstName = etFirstName.getText().toString();
        LastName  = etLastName.getText().toString();
        MobileNumber = etMobileNumber.getText().toString();
        Email = etEmail.getText().toString();
        Password = etPassword.getText().toString();
        PasswordConfirm = etPasswordConfirm.getText().toString();
        String pattern = "^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+";
        Pattern patternEmail = Pattern.compile(pattern);
        Matcher matcher;
        matcher = patternEmail.matcher(Email);
        if (!isEntered(FirstName)) {
            showToast("Enter First Name");
            etFirstName.requestFocus();
            return;
        } else if (!isEntered(LastName)) {
            removeError(tiFirstName);
            showToast("Enter Last Name");
            etLastName.requestFocus();
            return;
        }
        else if (!isEntered(selectedPhoneCode))
        {
            removeError(tiFirstName);
            removeError(tiLastName);
            showToast("Enter Country Code");
            etLastName.requestFocus();
            return;
        }
        else if(verifiedMobileNumber.length()>0&&!(selectedPhoneCode+MobileNumber).equals(verifiedMobileNumber))
        {
            removeError(tiFirstName);
            removeError(tiLastName);
            showToast("Please verify again");
            etVerifyCode.requestFocus();
            return;
        }
        else if(!isCodeVerified)
        {
            removeError(tiFirstName);
            removeError(tiLastName);
            showToast("Invalid verification code");
            etVerifyCode.requestFocus();
            return;

        }
        else if (!isEntered(Email)) {
            removeError(tiFirstName);
            removeError(tiLastName);
            showToast("Enter Email");
            etEmail.requestFocus();
            return;
        } else if (!matcher.matches()) {
            removeError(tiFirstName);
            removeError(tiLastName);
            showToast("Enter Proper Email");
            etEmail.requestFocus();
            return;
        } else if (!isEntered(Password)) {
            removeError(tiFirstName);
            removeError(tiLastName);
            removeError(tiEmail);
            showToast("Enter Password");
            etPassword.requestFocus();
            return;
        }
        else if (!getPasswordStrength(Password).equals("")) {
            removeError(tiFirstName);
            removeError(tiLastName);
            removeError(tiEmail);
            showToast(getPasswordStrength(Password));
            etPassword.requestFocus();
            return;
        }
        else if (!isEntered(PasswordConfirm)) {
            removeError(tiFirstName);
            removeError(tiLastName);
            removeError(tiEmail);
            removeError(tiPassword);
            showToast("Confirm Password");
            etPasswordConfirm.requestFocus();
            return;
        }
        else if (!Password.equals(PasswordConfirm)) {
            removeError(tiFirstName);
            removeError(tiLastName);
            removeError(tiEmail);
            removeError(tiPassword);
            showToast("Password does not match");
            etPasswordConfirm.requestFocus();
            return;

        }
        else if (!chkTerms.isChecked()) {
            removeError(tiFirstName);
            removeError(tiLastName);
            removeError(tiEmail);
            removeError(tiPassword);
            removeError(tiPasswordConfirm);
            showToast("Please agree with the Terms and Conditions");
            return;
        }
        else {
            removeError(tiFirstName);
            removeError(tiLastName);
            removeError(tiEmail);
            removeError(tiPassword);
            removeError(tiPasswordConfirm);
            InsertLambda();
        }
    }

    /**
     * Relies on the fields InsertData has just filled. The mobile number is sent with
     * selectedPhoneCode in front, in the same form as verifiedMobileNumber.
     */
    public void InsertLambda() {
        HashMap postParam= new HashMap();
        postParam.put("loginEmail",Email);
        postParam.put("loginPassword",Password);
        postParam.put("personFirstName",FirstName);
        postParam.put("personLastName",LastName);
        postParam.put("mobileNumber",selectedPhoneCode+MobileNumber);
        new CallService(Services.mainUrl2,"SignUpPatientFree",true,Request.Method.POST,new JSONObject(postParam),getActivity(),new VolleyMethods(){

            @Override
            public void onResponse(Object jsonObject) {
                try {
                    JSONObject tokenObj = new JSONObject(jsonObject.toString());
                    if (tokenObj.has("description") && tokenObj.get("description").toString().equals("invalid Token"))
                        PatientLoginMainActivity.tokenExpired = true;
                    else if (tokenObj.has("Description") && tokenObj.get("Description").toString().equals("invalid Token"))
                        PatientLoginMainActivity.tokenExpired = true;

                    if (PatientLoginMainActivity.tokenExpired) {
                        PatientLoginMainActivity.tokenExpired = false;
                        showToast("Your session has expired. Please try again.");
                        return;
                    }
                    // The response must carry status. Without it, get throws and the catch ends
                    // the handler before the success check is reached.
                    if(tokenObj.get("status").toString().equals("-11"))
                    {
                        showToast("Email Already Exists");
                    }
                    else   if (tokenObj.optString("description").equals("success")) {
                        tokenObj.put("personFirstName", FirstName);
                        tokenObj.put("personLastName", LastName);
                        tokenObj.put("personLoginID", tokenObj.getString("loginID"));
                        tokenObj.put("email", Email);
                        tokenObj.put("isFirstTime", 1);
                        tokenObj.put("personIsPatient", 1);
                        tokenObj.put("token", tokenObj.optString("token"));
                        CallLambdaForData();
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

    //*********************************************************Login Lambda*********************************************************************************************************//
    private void CallLambdaForData() {

        HashMap postParam= new HashMap();
        postParam.put("loginEmail",Email);
        postParam.put("loginPassword",Password);

        // Logs in with the Email and Password fields just used for sign-up, on mainUrl rather than
        // mainUrl2.
        new CallService(Services.mainUrl,"login",true,Request.Method.POST,new JSONObject(postParam),getActivity(),new VolleyMethods(){

            @Override
            public void onResponse(Object jsonObject) {
                try {
                    JSONObject tokenObj = new JSONObject(jsonObject.toString());
                    if (tokenObj.has("description") && tokenObj.get("description").toString().equals("invalid Token"))
                        PatientLoginMainActivity.tokenExpired = true;
                    else if (tokenObj.has("Description") && tokenObj.get("Description").toString().equals("invalid Token"))
                        PatientLoginMainActivity.tokenExpired = true;

                    if (PatientLoginMainActivity.tokenExpired) {
                        PatientLoginMainActivity.tokenExpired = false;
                        showToast("Your session has expired. Please try again.");
                        return;
                    }
                        // A response without a data object gives null here. The optInt calls below
                        // then throw, and the catch ends the handler without a message.
                        JSONObject jsonObject1 = tokenObj.optJSONObject("data");
                        // The user goes on only with a doctor or patient flag of 1 and a deleted
                        // value other than 1. For example, {personIsPatient:1, deleted:0} passes,
                        // while {personIsPatient:1, deleted:1} does nothing.
                        if((jsonObject1.optInt("personIsDoctor")==1 || jsonObject1.optInt("personIsPatient")==1) && jsonObject1.optInt("deleted")!=1) {
                            jsonObject1.put("email",etEmail.getText().toString());
                            jsonObject1.put("isFirstTime",1);
                            // The data is passed as a JSON string with isLogin set to 1. The host
                            // activity is finished, so Back does not return to this form.
                            Intent intent = new Intent(SignUpPatient.this.getContext(), PatientLoginMainActivity.class);
                            intent.putExtra("data", jsonObject1.toString());
                            intent.putExtra("isLogin", 1);
                            SignUpPatient.this.startActivity(intent);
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
     * Call this only when MainActivity.countryListData is non-null and non-empty, as onCreateView
     * checks. Each entry is read with optString, so a non-string entry is added in its string
     * form.
     */
    public void CallLambdaForCountryCode() {
        adapterSpiner = new ArrayAdapter<>(getActivity(), R.layout.view_layout4);
        adapterSpiner.setDropDownViewResource(R.layout.view_layout4);

        // The list is read afresh from the activity on each pass. Each entry must contain "("
        // before ")" for the item click to extract a code.
        for (int i = 0  ; i < ((MainActivity)getActivity()).countryListData.length();i++)
        {
            adapterSpiner.add(((MainActivity)getActivity()).countryListData.optString(i));
        }
        spinnerCountry.setAdapter(adapterSpiner);
        // The default text is set before checkAutoCompleteForCountries adds the text watcher. If
        // the watcher were added first, this setText would clear the default "+92" code and the
        // verified state.
        spinnerCountry.setText("Pakistan (+92)");
        // The listeners are added only here, so without a country list the country field never
        // resets selectedPhoneCode or the verified state.
        checkAutoCompleteForCountries();
    }

    public void checkAutoCompleteForCountries() {
        spinnerCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // entries look like "Country (+code)"; keep only the code
                selectedPhoneCode = adapterSpiner.getItem(i);
                // For "Pakistan (+92)", "(" sits at index 9 and ")" at index 13, so substring(10,
                // 13) gives "+92".
                selectedPhoneCode = selectedPhoneCode.substring(selectedPhoneCode.indexOf("(")+1,selectedPhoneCode.indexOf(")"));

            }
        });

        spinnerCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit to the country text clears the code and drops the verified state, as
                // the number must be verified again with its new code. A code is set again only by
                // picking an entry, because the item click runs after the selected text is written
                // into the field.
                selectedPhoneCode = "";
                isCodeVerified=false;
                tvVerifyCode.setText("Verify Code");
                tvVerifyCode.setTextColor(ContextCompat.getColor(getContext(),R.color.blueColor));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

}
