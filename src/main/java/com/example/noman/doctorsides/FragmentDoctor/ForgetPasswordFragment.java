package com.example.noman.doctorsides.FragmentDoctor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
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

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Asks the backend to send a password reset email to the address the user enters.
 */
public class ForgetPasswordFragment extends ParentFragment {

    //Boolean to make sure the view is inflated only once
    public boolean viewCreated = true;

    //Views
    @view
    public
    AppCompatEditText etEmail;
    @view
    public
    TextInputLayout tiEmail;
    @view
    public
    AppCompatTextView tvSend;

    //Other Variables
    public String Email = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        //super method used
        super.onCreateView(inflater, container, savedInstanceState);

        //Check if view was created before
        if (viewCreated) {
            //inflate view and initialize
            mFragView = inflater.inflate(R.layout.forget_password_fragment, container, false);
            initAnnotation(this);

            //add menu in fragment
            setHasOptionsMenu(true);

            //change Boolean to make sure create view only run once
            viewCreated = false;

        }
        return mFragView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Forget Password");
    }

    @onClick
    public void tvSend() {
        Email = etEmail.getText().toString();
        Pattern pEmail = Pattern.compile("^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+");
        Matcher mEmail = pEmail.matcher(Email);
        // Emptiness is checked before the pattern, so an empty field shows "Enter Email" rather
        // than the format error.
        if (!isEntered(Email)) {
            tiEmail.setError("Enter Email");
        } else if (!mEmail.matches()) {
            // The old error is cleared before the new one is set.
            removeError(tiEmail);
            tiEmail.setError("Enter Proper Email");
        } else {
            removeError(tiEmail);
            forgetPassword();

        }
    }

    public void forgetPassword() {
        //make map to send to back-end
        HashMap<String, Object> params = new HashMap<>();
        params.put("email", Email);

        //convert map to JSONObject
        JSONObject jsonData = new JSONObject(params);

        //call service layer to connect to web service
        new CallService(Services.mainUrl, "forgetPasswordFreeApp", true, Request.Method.POST, jsonData, getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                //response will be in JSONObject
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    //check if token expired message comes from backend
                    if (jObj.has("description") && jObj.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (jObj.has("Description") && jObj.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }

                    //check the boolean and decide what to do
                    if (PatientLoginMainActivity.tokenExpired) {
                        //call a popup function to tell user about being logged out
                        ((PatientLoginMainActivity)getActivity()).showInvalidTokenMsg();
                    }else{
                        //else continue with response data handeling
                        if (jObj.get("Description").toString().equals("sucess")) {
                            showToast("Please check your email to reset your password");
                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });


    }
}
