/*
 * Collects the email address for sign-up. btn1 validates the typed address locally, then
 * CheckEmail posts it with the shared credential fields to the "checkEmail" service. If the reply
 * has no "data" object, the address is treated as free: it is stored in MainActivity.Email and the
 * flow moves on to SignUp6. Otherwise an "Email Already Exists" toast is shown. An "Invalid token"
 * reply sets the shared PatientLoginMainActivity.tokenExpired flag and stops handling.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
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

public class SignUp5 extends ParentFragment {


    @view
   public AppCompatButton btn1;
    @view
    public TextInputLayout tiEmail;
    @view
    public AppCompatEditText etEmail;

    /**
     * Holds the address read by btn1, so the asynchronous response in CheckEmail can copy the same
     * value to the activity.
     */
    String Email="";
    public boolean viewCreated = true;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Avoid re-creation of app view
        if (viewCreated) {

            // Inflated only on the first call; later calls return the stored view, keeping the
            // typed email.
            mFragView = inflater.inflate(R.layout.sign_up_5, container, false);

            initAnnotation(this);
            setHasOptionsMenu(true);
            viewCreated = false;

        }
        return mFragView;
    }


    @onClick
    public void btn1()
    {
        Email = etEmail.getText().toString();

        Pattern EMAIL_ADDRESS
                = Pattern.compile(
                "^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+");

        Matcher matcher = EMAIL_ADDRESS.matcher(Email);
        // The empty check runs before the pattern check, so a blank field shows "Enter Email"
        // rather than "Enter Proper Email".
        if (!isEntered(Email))
        {
            showToast("Enter Email");
            etEmail.requestFocus();
            return;
        }
        else if(!matcher.matches())
        {
            showToast("Enter Proper Email");
            etEmail.requestFocus();
            return;
        }
        else
        {
            CheckEmail();
        }

    }

    public void CheckEmail()
    {
        HashMap<String, String> map = new HashMap<>();
        map.put("email", Email);
        map.putAll(MainActivity.dataForCredentialsApproval);

        new CallService(Services.mainUrl, "checkEmail", true, Request.Method.POST, new JSONObject(map), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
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
                    // optJSONObject returns null when "data" is absent or is not a JSON object,
                    // and that null is taken to mean the email is not registered.
                    JSONObject errorCheck = jsonObject.optJSONObject("data");

                    if(errorCheck == null)
                    {
                        ((MainActivity)getActivity()).Email = Email;
                        ((MainActivity) getActivity()).startFragment(new SignUp6(), "SignUp6");
                    }
                    else
                    {
                        // The user stays on this screen to change the address.
                        showToast("Email Already Exists");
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
