/*
 * Drives the phone-number verification step of sign-up: the user types a code, or an incoming SMS
 * fills it in, and the code is posted to the "verifyNumber" service together with the number held
 * in MainActivity. On success the flow moves to SignUp6 for Facebook sign-ups and to SignUp5
 * otherwise, btn2 goes back one screen, and btn3 posts the number to the "mobileVerification"
 * service. Every server reply is first checked for an "Invalid token" description, which sets the
 * shared PatientLoginMainActivity.tokenExpired flag and stops further handling. The fragment
 * relies on MainActivity already holding MobileNumber, selectedPhoneCode and
 * dataForCredentialsApproval.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.example.noman.doctorsides.ActivityDoctor.MainActivity;
import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.example.noman.doctorsides.ActivityDoctor.SmsListener;
import com.example.noman.doctorsides.Files.CallService;
import com.example.noman.doctorsides.Files.Services;
import com.example.noman.doctorsides.Files.VolleyMethods;
import com.freedoctorsonline.drsb.R;

import java.util.HashMap;

import org.json.JSONObject;

public class SignUp4 extends ParentFragment
{

    @view
    public AppCompatButton btn1,btn2,btn3;

    @view
    public AppCompatEditText etVerifyCode;
    /**
     * Stays true until the layout is inflated for the first time, then guards against inflating it
     * again.
     */
    public boolean viewCreated = true;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A new SMS callback is registered on every onCreateView call, so a code that arrives by
        // SMS is filled in and verified without a button press.
        SmsListener.bindListener(new SmsListener.SmsReceiver() {
            @Override
            public void messageReceived(final String senderNumber, final String message) {
                // OTP listener
                Log.d("Text", message);
                if (message.contains("Please enter "))
                {
                    if (message.contains("to verify your mobile number."))
                    {
                        // "Please enter " is 13 characters long, so indices 13 to 16 are the four
                        // characters right after it; for example "Please enter 1234 to verify your
                        // mobile number." yields "1234".
                        String Verification_code = message.substring(13, 17);
                        if (getActivity() != null) {
                            // The SMS is acted on only while a fragment tagged "SignUp4" is
                            // attached to the activity, so a message arriving after the user has
                            // left this screen does not write into it.
                            if (((SignUp4) getActivity().getSupportFragmentManager().findFragmentByTag("SignUp4")) != null)
                            {
                                etVerifyCode.setText(Verification_code);
                                verifyCode();
                            }
                        }
                    }
                }
            }
        });


        // Avoid re-creation of app view
        if (viewCreated) {



            // Inflation happens only on the first call; later calls return the stored mFragView,
            // so text already typed survives coming back to this screen.
            mFragView = inflater.inflate(R.layout.sign_up_4, container, false);

            initAnnotation(this);
            setHasOptionsMenu(true);
            viewCreated = false;

        }
        return mFragView;
    }


    @onClick
    public void btn1() {

        // Only an empty field is rejected here; verifyCode repeats the check through isEntered.
        if (etVerifyCode.getText().length() > 0) {
            verifyCode();

        } else {
            showToast("Enter verification code");

        }
    }

    public void verifyCode()
    {
        HashMap<String, String> map = new HashMap<>();
        // The cast assumes the host activity is MainActivity; the number parts are read from
        // fields it set earlier in the flow.
        String MobileNumber = ((MainActivity)getActivity()).MobileNumber;

        String selectedPhoneCode = ((MainActivity)getActivity()).selectedPhoneCode;

        String verification_code = etVerifyCode.getText().toString();

        if (!isEntered(verification_code)) {
            showToast("Enter verification code");
            etVerifyCode.requestFocus();

            return;
        }

        // The number is sent as the phone code followed directly by the local number, e.g. "92"
        // and "3001234567" become "923001234567".
        map.put("mobileNumber", selectedPhoneCode + MobileNumber);
        map.put("token", verification_code);
        // The shared credential fields are added last, so any key they share with the two above
        // replaces it.
        map.putAll(MainActivity.dataForCredentialsApproval);

        new CallService(Services.mainUrl, "verifyNumber", true, Request.Method.POST, new JSONObject(map), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // The server may send the key as "description" or "Description", so both
                    // spellings are checked.
                    if (jsonObject.has("description") && jsonObject.get("description").toString().equals("Invalid token")) {

                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (jsonObject.has("Description") && jsonObject.get("Description").toString().equals("Invalid token")) {

                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    if(PatientLoginMainActivity.tokenExpired)
                    {
                        ((PatientLoginMainActivity)getActivity()).showInvalidTokenMsg();
                        return;
                    }
                    // get throws when "Description" is missing; the catch below only prints the
                    // stack trace, so the screen does not change.
                    String description = jsonObject.get("Description").toString();

                    // Only the exact text "sucess" counts as success; any other description falls
                    // through with no message to the user.
                    if (description.equals("sucess")) {

                        String exist = jsonObject.get("exist").toString();

                        // An "exist" value of "1" means the code was accepted; any other value
                        // keeps the user on this screen with the field focused.
                        if (exist.equals("1")) {
                            showToast("Code verified successfully");

                            if (((MainActivity)getActivity()).isFaceBookSignUp) {
                                ((MainActivity) getActivity()).startFragment(new SignUp6(), "SignUp6");
                            } else
                                ((MainActivity) getActivity()).startFragment(new SignUp5(), "SignUp5");

                        } else {
                            showToast("Invalid verification code");
                            etVerifyCode.requestFocus();
                        }

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });


    }

    @onClick
    public void btn2()
    {
        // Pops the back stack, returning to the previous sign-up screen.
        getActivity().getSupportFragmentManager().popBackStack();
    }



    @onClick
    public void btn3()
    {
        HashMap<String, String> map = new HashMap<>();
        String MobileNumber = ((MainActivity)getActivity()).MobileNumber;

        String selectedPhoneCode = ((MainActivity)getActivity()).selectedPhoneCode;

        // The country code is checked before the mobile number, so only the first missing value is
        // reported.
        if (!isEntered(selectedPhoneCode)) {
            showToast("Enter Country Code");

            return;
        }
        if (!isEntered(MobileNumber)) {
            showToast("Enter Mobile Number");

            return;
        }
        map.put("mobileNumber", selectedPhoneCode+MobileNumber);
        map.putAll(MainActivity.dataForCredentialsApproval);

        new CallService(Services.mainUrl, "mobileVerification", true, Request.Method.POST, new JSONObject(map), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    if (jsonObject.has("description") && jsonObject.get("description").toString().equals("Invalid token")) {

                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (jsonObject.has("Description") && jsonObject.get("Description").toString().equals("Invalid token")) {

                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    // Apart from the token check, the reply to this request is not used.
                    if(PatientLoginMainActivity.tokenExpired)
                    {
                        ((PatientLoginMainActivity)getActivity()).showInvalidTokenMsg();
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });






    }

}
