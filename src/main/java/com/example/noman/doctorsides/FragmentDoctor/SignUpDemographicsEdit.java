/*
 * Edits a doctor's pen sketch text. On first view creation it fills the text box from a JSON
 * string in the "data" argument, or falls back to the static doctorLoginID of
 * PatientLoginMainActivity. Save POSTs the text with the login id to updatePenSketch. On success
 * it rebuilds the data of the SignUpPersonalInformation fragment found by tag, asks it to
 * redisplay and pops the back stack. The spinner builders and the date picker bind views whose
 * values the save request does not send.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpDemographicsEdit extends ParentFragment {

    @view
    public AppCompatSpinner spinnerSalutation, spinnerGender;
    @view
    public AppCompatTextView tvSave;
    @view
    AppCompatEditText etFirstName, etMiddleName, etLastName, etDOB, etPenSketch;
    @view
    public TextInputLayout tiFirstName, tiMiddleName, tiLastName, tiDOB, tiPenSketch;
    @view
    AppCompatButton btnSave;
    ArrayList<String> salutation;

    /**
     * Identifies whose sketch is updated. It comes from the argument JSON's "personLoginID" (or ""
     * if absent), otherwise from the static doctorLoginID.
     */
    public String personLoginID = "";
    public JSONObject userData = null;
    /**
     * Starts true so the layout is inflated and bound once. Later onCreateView calls return the
     * same view, keeping any edited text.
     */
    public boolean viewCreated = true;

 
    String
            PenSketch = "";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (viewCreated) {

            mFragView = inflater.inflate(R.layout.signup_demographics_edit, container, false);
            initAnnotation(this);
            setHasOptionsMenu(true);

            // Both the bundle and its "data" string must be present. Otherwise the id comes from
            // the static field and the sketch box stays empty.
            if (getArguments()!=null&&getArguments().getString("data")!=null){
                try{
                    userData=new JSONObject(getArguments().getString("data"));
                    personLoginID = userData.optString("personLoginID");
                    etPenSketch.setText(userData.optString("doctorPenSketch"));
                }catch(JSONException ex){
                    ex.printStackTrace();
                }
            }else{
                personLoginID = PatientLoginMainActivity.doctorLoginID;
            }
            viewCreated = false;
        }

        return mFragView;
    }

    /**
     * The host is cast to ParentActivity, and its date dialog writes the chosen date into etDOB.
     */
    @onClick
    public void etDOB() {
        ((ParentActivity) getActivity()).showDateDialogue(etDOB, null, null);
    }

    @onClick
    public void tvSave() {
        InsertData();
    }

    /**
     * Copies the box text into PenSketch first, because InsertLambda reads the field, not the
     * view.
     */
    public void InsertData() {

        PenSketch = etPenSketch.getText().toString();

        InsertLambda();
    }

    public void InsertLambda() {
        // Final because the success callback reuses this request map as the new data for the
        // personal-information screen.
        final Map<String, Object> dataForLambda = new HashMap<>();
        dataForLambda.put("penSketch",PenSketch);
        dataForLambda.put("doctorLoginID",personLoginID);
        // Credentials come from PatientLoginMainActivity here, not from MainActivity.
        dataForLambda.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        new CallService(Services.mainUrl, "updatePenSketch", true, Request.Method.POST, new JSONObject(dataForLambda), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object object) {
                try {
                    JSONObject response = new JSONObject(object.toString());
                    // The token check here compares against "invalid Token" under both key
                    // casings.
                    if (response.has("description")&&response.get("description").toString().equals("invalid Token")){
                        PatientLoginMainActivity.tokenExpired = true;
                    }else if(response.has("Description")&&response.get("Description").toString().equals("invalid Token")){
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    // An expired session is reported through the host's showInvalidTokenMsg; the
                    // flag is not reset in this method.
                    if (PatientLoginMainActivity.tokenExpired){
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                    } else {
                            // get throws JSONException when "Description" is missing, and the
                            // catch below absorbs it. Nothing is popped in that case.
                            if (response.get("Description").equals("sucess")) {
                                // findFragmentByTag returns null if no fragment carries that tag.
                                // The following put then throws and the screen stays open.
                                SignUpPersonalInformation signUpPersonalInformation = (SignUpPersonalInformation) getActivity().getSupportFragmentManager().findFragmentByTag("SignUpPersonalInformation");
                                dataForLambda.put("doctorPenSketch",dataForLambda.get("penSketch"));
                                // Both fields point at the same new object. It holds only
                                // penSketch, doctorLoginID, doctorPenSketch and the credential
                                // entries, so any other fields the fragment held are gone.
                                signUpPersonalInformation.personalInformation = signUpPersonalInformation.userData = new JSONObject(dataForLambda);
                                signUpPersonalInformation.personalInformation.put("doctorPenSketch",dataForLambda.get("penSketch"));
                                signUpPersonalInformation.SetData(true);

                                // Returns to the previous screen and then shows an "Updated"
                                // snackbar on the host.
                                getActivity().getSupportFragmentManager().popBackStack();
                                ((PatientLoginMainActivity)getActivity()).showSnackBar("Updated");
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
     * Position 0 holds the prompt "Salutation", so a real choice is at index 1 or higher.
     */
    public void AddSpinnerSalutation() {
        spinnerSalutation = mFragView.findViewById(R.id.spinnerSalutation);
        salutation = new ArrayList<>();
        salutation.add("Salutation");
        salutation.add("Dr.");
        salutation.add("Mr.");
        salutation.add("Ms.");
        ArrayAdapter<String> adapterSalutation = new ArrayAdapter<>(getContext(), R.layout.view_layout3, salutation);
        adapterSalutation.setDropDownViewResource(R.layout.view_layout4);
        //Finally we will bind ArrayAdapter data provider to spinner object
        spinnerSalutation.setAdapter(adapterSalutation);

    }
    /**
     * Position 0 holds the prompt "Select Gender", followed by "Male" and "Female".
     */
    public void AddSpinnerGender() {
        spinnerGender = mFragView.findViewById(R.id.spinnerGender);
        ArrayList<String> gender = new ArrayList<>();
        gender.add("Select Gender");
        gender.add("Male");
        gender.add("Female");
        ArrayAdapter<String> adapterGender = new ArrayAdapter<>(getContext(), R.layout.view_layout3, gender);
        adapterGender.setDropDownViewResource(R.layout.view_layout4);
        //Finally we will bind ArrayAdapter data provider to spinner object
        spinnerGender.setAdapter(adapterGender);

    }

    /**
     * Sets the error text to "", replacing whatever message the TextInputLayout showed.
     */
    @Override
    public void removeError(TextInputLayout ti) {
        ti.setError("");
    }
}
