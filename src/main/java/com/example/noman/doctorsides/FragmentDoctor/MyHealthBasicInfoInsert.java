/*
 * Shows a form for blood group, medical history and surgical history, then inserts or updates the
 * patient's medical profile on the backend. onCreateView binds the views, fills the blood-group
 * spinner and, when a JSON string is passed under "data", pre-fills the form from it; a
 * patientLoginID in that JSON switches the form to update mode. btnSubmit checks that a blood
 * group is chosen, builds the request map plus a matching JSON copy, and posts to the insert or
 * update method. On a success reply, the JSON copy is handed to the fragment tagged
 * "MedicalProfile", which redraws, and this form is popped off the back stack.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.example.noman.doctorsides.ActivityDoctor.ParentActivity;
import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.example.noman.doctorsides.Files.CallService;
import com.example.noman.doctorsides.Files.Services;
import com.example.noman.doctorsides.Files.VolleyMethods;
import com.freedoctorsonline.drsb.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHealthBasicInfoInsert extends ParentFragment {

    @view
    public AppCompatSpinner spBloodGroup;

    @view
    TextInputLayout tlMedicH, tlSurH, tlBloodGroup;

    @view
    AppCompatEditText etMedicalHistory, etSurgicalHistory;

    @view
    AppCompatButton btnSubmit;

    /**
     * Index 0 is a prompt that submit rejects; setFields matches stored values by exact string, so
     * a stored "AB+" without the space selects nothing.
     */
    String[] bloodGroupList = {"Select Blood Group", "O +", "O -", "A +", "A -", "B +", "B -", "AB +", "AB -"};

    /**
     * userData holds the profile passed in; sendUserData is rebuilt on each submit using the
     * stored key names that MedicalProfile reads.
     */
    JSONObject userData = new JSONObject(), sendUserData;

    /**
     * Chooses the update method name and sends patientID in place of loginID.
     */
    boolean update = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mFragView = inflater.inflate(R.layout.myhealth_basicinfo, container, false);
        initAnnotation(this);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                getActivity(), R.layout.view_layout3,
                bloodGroupList);

        spBloodGroup.setAdapter(dataAdapter);

        // Without arguments, userData stays empty and update stays false, so submit inserts.
        if (getArguments() != null) {

            try {
                // Malformed JSON lands in the catch, which leaves an empty userData and update
                // false, so submit inserts.
                userData = new JSONObject(getArguments().getString("data"));
                setFields();
                if (userData.has("patientLoginID")) {
                    update = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                userData = new JSONObject();
            }
        }
        ((ParentActivity) getActivity()).setBackIcon(true);

        return mFragView;
    }

    public void setFields() {
        // If no entry matches, including when the value is missing, the spinner stays on the
        // prompt at index 0.
        for (int pos = 0; pos < bloodGroupList.length; pos++) {

            if (bloodGroupList[pos].equals(userData.optString("patientBloodGroup"))) {
                spBloodGroup.setSelection(pos);
                break;
            }

        }
        etMedicalHistory.setText(userData.optString("patientMedicalHistory"));
        etSurgicalHistory.setText(userData.optString("patientSurgicalHistory"));
    }

    @onClick
    public void btnSubmit() {
        if (spBloodGroup.getSelectedItemPosition() == 0) {
            ((PatientLoginMainActivity) getActivity()).showSnackBar("Please select blood group.");
            return;
        }

        // Two copies of the same values: data uses request key names such as medicalHistory, while
        // sendUserData uses stored names such as patientMedicalHistory.
        HashMap<String, String> data = new HashMap<>();

        sendUserData = new JSONObject();

        data.put("medicalHistory", etMedicalHistory.getText().toString());
        data.put("surgicalHistory", etSurgicalHistory.getText().toString());
        data.put("bloodGroup", spBloodGroup.getSelectedItem().toString());
        try {
            sendUserData.put("patientMedicalHistory", etMedicalHistory.getText().toString());
            sendUserData.put("patientSurgicalHistory", etSurgicalHistory.getText().toString());
            sendUserData.put("patientBloodGroup", spBloodGroup.getSelectedItem().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Credentials go in after the form fields and replace any key with the same name.
        data.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        String methodName = "insertPatientMedicalProfile";
        if (update) {

            // For an update, the stored patientLoginID is sent as patientID; for an insert, the
            // logged-in loginID is sent instead.
            data.put("patientID", userData.optString("patientLoginID"));

            try {
                sendUserData.put("patientID", userData.optString("patientLoginID"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            methodName = "updatePatientMedicalProfile";

        } else {
            data.put("loginID", PatientLoginMainActivity.doctorLoginID);
        }

        new CallService(Services.mainUrl, methodName, true, Request.Method.POST, new JSONObject(data), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // Either casing of the description key marks the token expired, and the reply
                    // is then ignored after the activity shows its message.
                    if (jsonObject.has("description") && jsonObject.get("description").toString().equals("Invalid token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (jsonObject.has("Description") && jsonObject.get("Description").toString().equals("Invalid token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                        return;
                    }
                    // Only a "Description" equal to this literal counts as success; other replies
                    // leave the form open, and a reply without that key throws and is caught
                    // below.
                    if (jsonObject != null && jsonObject.get("Description").toString().equals("sucess")) {
                        try {
                            if (!update) {
                                // After an insert, the server's last_id is stored as
                                // patientLoginID in both objects, so the profile screen holds the
                                // new row's ID.
                                sendUserData.put("patientLoginID", jsonObject.get("last_id"));
                                userData.put("patientLoginID", jsonObject.get("last_id"));
                            }
                            // A fragment must be registered under the "MedicalProfile" tag; its
                            // userData is replaced and redrawn before this form is popped.
                            MedicalProfile profile = (MedicalProfile) getActivity().getSupportFragmentManager().findFragmentByTag("MedicalProfile");
                            profile.userData = sendUserData;
                            profile.setViews();
                            (((PatientLoginMainActivity) getActivity())).showSnackBar("Medical Profile Updated");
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
}
