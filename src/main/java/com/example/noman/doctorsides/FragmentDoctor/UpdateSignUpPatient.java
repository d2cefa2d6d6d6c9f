/*
 * Edits a patient's personal details. The form is pre-filled from the JSON passed as the "data"
 * argument; submit validates the names and posts "updatePatientPersonalInformation" with the
 * activity's credentials. On a "sucess" reply it updates the activity's header name, its userData
 * and the "data" entry in default SharedPreferences, then writes the same values into
 * PatientProfileFragment's userData, refreshes it and pops the back stack.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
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

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSignUpPatient extends ParentFragment {


    @view
    public AppCompatEditText etFirstName, etLastName, etDOB;
    @view
    public AppCompatRadioButton maleRd, femaleRd, marriedRd, UnmarriedRd;
    @view
    public AppCompatTextView submit;

    /**
     * Kept as a field so the reply callback copies the values exactly as they were sent.
     */
    HashMap<String, Object> lambdaData;
    /**
     * Patient JSON from the arguments; submit reads personLoginID from it, and it stays null when
     * no "data" argument was given.
     */
    JSONObject userData;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mFragView = inflater.inflate(R.layout.update_signup_patient, container, false);
        initAnnotation(UpdateSignUpPatient.this);

        // Without a "data" argument the fields keep their layout defaults.
        if (getArguments() != null && getArguments().getString("data") != null) {
            try {
                userData = new JSONObject(getArguments().getString("data"));
                Log.i("userData", userData.toString());
                setUserInfo();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        ((PatientLoginMainActivity) getActivity()).toolbarTitle.setText("Personal Info");
        return mFragView;
    }

    /**
     * optString renders a JSON null as the text "null", which is why that text is skipped for the
     * last name and date. The date keeps only the part before "T": "1990-05-01T00:00:00" becomes
     * "1990-05-01"; an empty value, "0000-00-00" or "null" leaves the field blank.
     */
    public void setUserInfo() {
        etFirstName.setText(userData.optString("personFirstName"));
        if (!userData.optString("personLastName").equals("null"))
            etLastName.setText(userData.optString("personLastName"));
        String DOB[] = userData.optString("personDOB").split("T");
        if (DOB[0].length() > 0 && !DOB[0].equals("0000-00-00") && !DOB[0].equals("null")) {
            etDOB.setText(DOB[0]);
        }

        // Codes match in either case; any other value leaves the radio buttons as the layout set
        // them.
        if (userData.optString("personGender").equals("M") || userData.optString("personGender").equals("m")) {
            maleRd.setChecked(true);
            femaleRd.setChecked(false);
        } else if (userData.optString("personGender").equals("F") || userData.optString("personGender").equals("f")) {
            maleRd.setChecked(false);
            femaleRd.setChecked(true);
        }

        if (userData.optString("personMaritalStatus").equals("S") || userData.optString("personMaritalStatus").equals("s")) {
            UnmarriedRd.setChecked(true);
        } else if (userData.optString("personMaritalStatus").equals("M") || userData.optString("personMaritalStatus").equals("m")) {
            marriedRd.setChecked(true);
        }

    }

    @onClick
    public void submit() {
        // Checks stop at the first empty name, so only one error shows per attempt.
        if (etFirstName.getText().length() < 1) {
            ((TextInputLayout) mFragView.findViewById(R.id.tiFirstName)).setError("Please Enter First Name");
            return;
        }
        if (etLastName.getText().length() < 1) {
            ((TextInputLayout) mFragView.findViewById(R.id.tiLastName)).setError("Please Enter Last Name");
            return;
        }

        lambdaData = new HashMap<>();
        lambdaData.put("personFirstName", etFirstName.getText().toString());
        lambdaData.put("personLastName", etLastName.getText().toString());
        lambdaData.put("personDOB", etDOB.getText().toString());
        // When neither button of a pair is checked, that key is left out of the request.
        if (maleRd.isChecked()) {
            lambdaData.put("personGender", "M");
        } else if (femaleRd.isChecked()) {
            lambdaData.put("personGender", "F");
        }


        if (marriedRd.isChecked()) {
            lambdaData.put("personMaritalStatus", "M");
        } else if (UnmarriedRd.isChecked()) {
            lambdaData.put("personMaritalStatus", "S");
        }
        lambdaData.put("personAlternativeEmail", "");
        // The login ID comes from the pre-filled data rather than from the form.
        lambdaData.put("loginID", userData.optString("personLoginID"));
        // Merged last, so credential keys replace any same-named form keys.
        lambdaData.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        new CallService(Services.mainUrl, "updatePatientPersonalInformation", true, Request.Method.POST, new JSONObject(lambdaData), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject reader = new JSONObject(response.toString());

                    // The token message is matched as "Invalid token", with this capitalisation
                    // only.
                    if (reader.has("description") && reader.get("description").toString().equals("Invalid token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (reader.has("Description") && reader.get("Description").toString().equals("Invalid token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }

                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                        return;
                    }

                    // A missing "Description" throws, and the outer catch ignores the reply.
                    String Description = reader.get("Description").toString();
                    if (Description.equals("sucess")) {
                        showToast("Updated Successfully");


                        ((PatientLoginMainActivity) getActivity()).tvName.setText(etFirstName.getText().toString()+" "+etLastName.getText().toString());

                        ((PatientLoginMainActivity) getActivity()).userData.put("personFirstName", etFirstName.getText().toString());
                        ((PatientLoginMainActivity) getActivity()).userData.put("personLastName", etLastName.getText().toString());
                        // The stored copy is rewritten from the activity's userData so it holds
                        // the new names.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                        editor.putString("data", ((PatientLoginMainActivity) getActivity()).userData.toString());
                        editor.apply();

                        // Only after a "sucess" reply is the profile refreshed and the screen popped
                        // with the entered values; a missing profile fragment throws here, to be
                        // caught by the outer catch.
                        try {
                            PatientProfileFragment fragment = (PatientProfileFragment) getActivity().getSupportFragmentManager().findFragmentByTag("PatientProfileFragment");
                            fragment.userData.put("personFirstName", lambdaData.get("personFirstName"));
                            fragment.userData.put("personLastName", lambdaData.get("personLastName"));
                            fragment.userData.put("personDOB", lambdaData.get("personDOB"));
                            fragment.userData.put("personGender", lambdaData.get("personGender"));
                            fragment.userData.put("personMaritalStatus", lambdaData.get("personMaritalStatus"));
                            fragment.setUserInformation();
                            getActivity().getSupportFragmentManager().popBackStack();
                        } catch (JSONException e) {
                            e.printStackTrace();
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


    /**
     * Opens the activity's date dialog for the DOB field with a calendar set one day before today.
     */
    @onClick
    public void etDOB() {

        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.DATE, -1);

        ((ParentActivity) getActivity()).showDateDialogue(etDOB, c, null);
    }

}
