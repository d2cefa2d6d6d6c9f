/*
 * Runs the payment step of a doctor's sign-up: it loads the saved fee and bank details from a web
 * service, fills the form, and posts fee settings and bank details as two separate requests. A
 * third request submits the profile for verification. Each request sends the doctor ID plus the
 * shared credentials map from PatientLoginMainActivity. Each response is checked for an "invalid
 * Token" description, which sets the activity's static tokenExpired flag and stops further
 * handling. One-time setup is gated by viewCreated. AddSpinnerCurrencies must run before
 * CallLambdaForData, because the load response selects spinner positions from that list.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.example.noman.doctorsides.Files.CallService;
import com.example.noman.doctorsides.Files.Services;
import com.example.noman.doctorsides.Files.VolleyMethods;
import com.freedoctorsonline.drsb.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SignUpPayments extends ParentFragment {

    @view
    public AppCompatEditText etPercentage, etConsultingFee, etHomeVisits, etBankName, etBankAddress, etSwiftCode, etAccountHolderName, etAccountNumber;
    @view
    public AppCompatTextView tvAdd, tvAddBankInfo, tvBack, tvNext;
    @view
    public AppCompatRadioButton rdbYesText, rdbNoText, rdbYes, rdbNo, rdbYesHomeVisit, rdbNoHomeVisit;
    @view
    public AppCompatSpinner spinnerCurrency;
    @view
    public TextInputLayout tiPercentage, tiConsultingFee, tiBankName, tiBankAddress, tiSwiftCode, tiAccountHolderName, tiAccountNumber;

    /**
     * Currency labels in spinner order, so a selected position indexes straight into this list;
     * index 0 is the "Select Currency" prompt, which InsertData rejects.
     */
    ArrayList<String> currency;

    /**
     * Copied from the activity's static field once, when the view is first built. It is sent under
     * a different key per endpoint: "dcid", "doctorID" or "doctorLoginID".
     */
    String doctorLoginID = "";
    /**
     * Stays true only until the first onCreateView finishes. Later calls skip inflation and the
     * load request and return the same mFragView, so typed values survive returning to this
     * screen.
     */
    public boolean viewCreated=true;

    /**
     * Holding fields filled from the form by InsertData and InsertData2 just before each request
     * map is built.
     */
    String  doctorPecentage="",doctorConsultingFee="", doctorFeeCurrency="",doctorVisitCorporateClients="", homeVisits="", visitPrice="",bankName="",bankAddress="",swiftCode="",accountHolderName="",accountNumber="";

    /**
     * Set when the load request ends, whether it succeeds or fails; until then setLayoutVisibility
     * leaves the progress card showing.
     */
    boolean isLoadData = false;
    @view
    public LinearLayout mainLayout;
    @view
    public CardView centerProgressCard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (viewCreated){
            mFragView = inflater.inflate(R.layout.singup_payments, container, false);
            // The annotated view fields are only safe to use after this call, which is why
            // listeners and setup come after it.
            initAnnotation(this);
            setHasOptionsMenu(true);

            doctorLoginID = PatientLoginMainActivity.doctorLoginID;

            // The home-visit fee field shows exactly when "Yes" is checked.
            rdbYesHomeVisit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    etHomeVisits.setVisibility(b ? View.VISIBLE : View.GONE);
                }
            });
            // Mirrors the Yes listener, so whichever of the two callbacks fires, the fee field
            // ends up hidden once No is the checked choice.
            rdbNoHomeVisit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    etHomeVisits.setVisibility(b ? View.GONE : View.VISIBLE);
                }
            });

            // Already approved doctors get no Next button, so they cannot reach the SendEmail
            // submission from here.
            if (((PatientLoginMainActivity)getActivity()).isApproved){
                tvNext.setVisibility(View.GONE);
            }else {
                tvNext.setVisibility(View.VISIBLE);
            }



            // Order matters: the adapter must be attached before CallLambdaForData's response
            // calls setSelection, and currency must exist before InsertData reads it.
            AddSpinnerCurrencies();
            CallLambdaForData();

            viewCreated = false;
        }
        ((PatientLoginMainActivity)getActivity()).toolbarTitle.setText("Payments");
        return mFragView;
    }

    /**
     * Submits the profile for verification. A "sucess" description shows a non-cancelable dialog,
     * and its OK button opens the portal site in a browser.
     */
    public void SendEmail(){
        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("dcid", doctorLoginID);
        // Credentials are merged after "dcid", so a same-named key in the shared map would replace
        // the ID put above.
        mHashMap.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        new CallService(Services.mainUrl, "sendEmail4", true, Request.Method.POST, new JSONObject(mHashMap), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {

                try {

                    JSONObject mainObject=new JSONObject(response.toString());

                    // Both key casings are checked because either may carry the token error; the
                    // flag is static, so once set it stays set for other screens too.
                    if (mainObject.has("description") && mainObject.get("description").toString().equals("invalid Token"))
                        PatientLoginMainActivity.tokenExpired = true;
                    else if (mainObject.has("Description") && mainObject.get("Description").toString().equals("invalid Token"))
                        PatientLoginMainActivity.tokenExpired = true;

                    if (PatientLoginMainActivity.tokenExpired){
                        ((PatientLoginMainActivity)getActivity()).showInvalidTokenMsg();
                        return;
                    }

                    // get throws if "Description" is absent, and the catch below swallows it, so
                    // no dialog appears. The comparison only matches when the value is a String.
                    if(mainObject.get("Description").equals("sucess"))
                    {
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                        // With cancel disabled, only OK closes the dialog, so closing it always
                        // leads through the browser intent.
                        mBuilder.setCancelable(false);
                        mBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                                dialog.cancel();
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://www.clinic-portal.example/"));
                                startActivity(intent);
                            }
                        });
                        mBuilder.setMessage("Thank you for completing and submitting your profile. Please note that account verification may take up to three business days. Please check your email for further guidance.");
                        mBuilder.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed submission is ignored without any message to the user.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    @onClick
    public void tvNext(){
        SendEmail();
    }

    @onClick
    public void tvBack(){
        ((PatientLoginMainActivity)getActivity()).clearBackStack();
        SignUpRegistration signUpRegistration = new SignUpRegistration();
        ((PatientLoginMainActivity)getActivity()).replaceFragment(signUpRegistration, "SignUpRegistration");
    }

    /**
     * Loads the doctor's saved payment and bank data and copies it into the form. Both the success
     * path and the failure path reveal the layout.
     */
    public void CallLambdaForData() {
        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("doctorID", doctorLoginID);
        mHashMap.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        new CallService(Services.mainUrl, "getDoctorPayment", false, Request.Method.POST, new JSONObject(mHashMap), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {

                try {

                    JSONObject mainObject=new JSONObject(response.toString());

                    if (mainObject.has("description") && mainObject.get("description").toString().equals("invalid Token"))
                        PatientLoginMainActivity.tokenExpired = true;
                    else if (mainObject.has("Description") && mainObject.get("Description").toString().equals("invalid Token"))
                        PatientLoginMainActivity.tokenExpired = true;

                    if (PatientLoginMainActivity.tokenExpired){
                        ((PatientLoginMainActivity)getActivity()).showInvalidTokenMsg();
                        return;
                    }

                    // The layout is revealed once a response arrives without a token error, or
                    // once the request fails.
                    isLoadData = true;
                    setLayoutVisibility();

                    // optJSONObject gives null when "data" is missing or not an object; the form
                    // then stays empty but is still shown.
                    JSONObject dataObject=mainObject.optJSONObject("data");

                    if(dataObject != null) {

                        // optString yields "" for a missing key, so parseFloat throws and the
                        // catch skips every field filled after this line. A fee of "1500.6" shows
                        // as 1501; zero or negative shows empty.
                        Float f = Float.parseFloat(dataObject.optString("doctorConsultingFee"));
                        if (f > 0.0)
                            etConsultingFee.setText(""+Math.round(f));
                        else
                            etConsultingFee.setText("");

                        // optInt defaults to 0, so missing flags select the No buttons.
                        int mCorporateClients = dataObject.optInt("doctorVisitCorporateClients");
                        int mHomeVisits = dataObject.optInt("doctorHomeVisit");

                        if (mCorporateClients == 1)
                            rdbYes.setChecked(true);
                        else
                            rdbNo.setChecked(true);

                        if (mHomeVisits == 1){
                            rdbYesHomeVisit.setChecked(true);
                            // optDouble gives NaN for a missing fee, and Math.round(NaN) is 0, so
                            // the field then reads "0".
                            Double mHF = dataObject.optDouble("doctorHomeVisitFee");
                            etHomeVisits.setText(""+Math.round(mHF));
                        }else{
                            rdbNoHomeVisit.setChecked(true);
                        }

                        // Substring matches map the stored label to positions in
                        // AddSpinnerCurrencies, for example "Euro (€)" to 3 and "Pound (£)" to 4;
                        // anything unmatched falls back to the prompt at 0.
                        String currency = dataObject.optString("doctorFeeCurrency");

                        if (currency.contains("US Dollar ($)"))
                            spinnerCurrency.setSelection(2);
                        else if (currency.contains("PKR"))
                            spinnerCurrency.setSelection(1);
                        else if(currency.contains("Euro"))
                            spinnerCurrency.setSelection(3);
                        else if(currency.contains("Pound"))
                            spinnerCurrency.setSelection(4);
                        else
                            spinnerCurrency.setSelection(0);

                        // Currency is always PKR regardless of the stored value
                        spinnerCurrency.setSelection(1);
                        // optString returns "" for absent keys, so each missing value leaves its
                        // field empty.
                        etBankName.setText(dataObject.optString("bankName"));
                        etBankAddress.setText(dataObject.optString("bankAddress"));
                        etSwiftCode.setText(dataObject.optString("swiftCode"));
                        etAccountHolderName.setText(dataObject.optString("holderName"));
                        etAccountNumber.setText(dataObject.optString("accountNumber"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Revealing the layout on failure keeps the screen from staying on the progress
                // card indefinitely.
                isLoadData = true;
                setLayoutVisibility();
                showToast("Check your Internet Connection");
            }
        });
    }

    @onClick
    public void tvAdd(){
        InsertData();
    }

    @onClick
    public void tvAddBankInfo(){
        InsertData2();
    }

    /**
     * Copies the fee section into the holding fields, then validates: the currency first, then the
     * consulting fee. Only when both pass is InsertLambda called.
     */
    public void InsertData(){
        doctorConsultingFee = etConsultingFee.getText().toString();
        // Position 0 would store the prompt text, but the check below stops the request before it
        // is sent.
        doctorFeeCurrency = currency.get(spinnerCurrency.getSelectedItemPosition());

        // The "Yes" choice becomes the flag "1", otherwise "0"; this is what goes out as
        // doctorPecentage.
        if (rdbYesText.isChecked())
            doctorPecentage = "1";
        else
            doctorPecentage = "0";

        if (rdbYes.isChecked())
            doctorVisitCorporateClients = "1";
        else
            doctorVisitCorporateClients = "0";

        if (rdbYesHomeVisit.isChecked()){
            homeVisits = "1";
            // The home-visit price is not validated and may be sent empty even when Yes is
            // checked.
            visitPrice = etHomeVisits.getText().toString();
        }else{
            homeVisits = "0";
            visitPrice = "";
        }

        // A position below 1 means the prompt is selected; the spinner is fixed at PKR and
        // disabled, so this normally passes.
        if (spinnerCurrency.getSelectedItemPosition() < 1) {
            showToast("Select Currency");
        }else if (!isEntered(doctorConsultingFee)) {
            tiConsultingFee.setError("Enter Consulting Fee");
            etConsultingFee.requestFocus();
        } else {
            removeError(tiConsultingFee);
            InsertLambda();
        }
    }

    /**
     * Posts the fee settings gathered by InsertData. Two rate keys carry constant values rather
     * than values read from the form.
     */
    public void InsertLambda(){

        HashMap<String,String> mHashMap = new HashMap<>();
        mHashMap.put("doctorLoginID",doctorLoginID);
        mHashMap.put("doctorPecentage",doctorPecentage);
        mHashMap.put("doctorVisitCorporateClients",doctorVisitCorporateClients);
        mHashMap.put("doctorConsultingFee",doctorConsultingFee);
        mHashMap.put("doctorFeeCurrency",doctorFeeCurrency);
        mHashMap.put("corporateClientsRate","");
        mHashMap.put("homeVisits",homeVisits);
        mHashMap.put("visitPrice",visitPrice);
        mHashMap.put("corporateRate","asdf");

        // Credentials are merged last, so any shared key overrides the same key set above.
        mHashMap.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        new CallService(Services.mainUrl,"updateDoctorPayment",true,Request.Method.POST,new JSONObject(mHashMap),getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {

                try {

                    JSONObject mainObject=new JSONObject(response.toString());

                    if (mainObject.has("description") && mainObject.get("description").toString().equals("invalid Token"))
                        PatientLoginMainActivity.tokenExpired = true;
                    else if (mainObject.has("Description") && mainObject.get("Description").toString().equals("invalid Token"))
                        PatientLoginMainActivity.tokenExpired = true;

                    if (PatientLoginMainActivity.tokenExpired){
                        ((PatientLoginMainActivity)getActivity()).showInvalidTokenMsg();
                        return;
                    }

                    // On success only a toast is shown; the form keeps its values for further
                    // edits.
                    if(mainObject.get("Description").equals("sucess")) {
                        showToast("Payment has been updated");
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
     * Checks bank fields in order and flags only the first empty one, clearing errors on the
     * fields before it. For example, a filled name with an empty address clears the name error and
     * marks the address. The swift code may be empty.
     */
    public void InsertData2(){
        bankName = etBankName.getText().toString();
        bankAddress = etBankAddress.getText().toString();
        swiftCode = etSwiftCode.getText().toString();
        accountHolderName = etAccountHolderName.getText().toString();
        accountNumber = etAccountNumber.getText().toString();

        if (!isEntered(bankName)){
            tiBankName.setError("Enter Bank Name");
        }
        else if (!isEntered(bankAddress)){
            removeError(tiBankName);
            tiBankAddress.setError("Enter Bank Address");
        }
        else if (!isEntered(accountHolderName)){
            removeError(tiBankName);
            removeError(tiBankAddress);
            tiAccountHolderName.setError("Enter Account Holder Name");
        }
        else if (!isEntered(accountNumber)){
            removeError(tiBankName);
            removeError(tiBankAddress);
            removeError(tiAccountHolderName);
            tiAccountNumber.setError("Enter Account Number");
        }
        else {
            removeError(tiBankName);
            removeError(tiBankAddress);
            removeError(tiAccountHolderName);
            removeError(tiAccountNumber);
            InsertLambda2();
        }
    }

    /**
     * Posts the bank details gathered by InsertData2.
     */
    public void InsertLambda2(){

        HashMap<String,String> mHashMap = new HashMap<>();
        mHashMap.put("doctorID",doctorLoginID);
        mHashMap.put("bankName",bankName);
        mHashMap.put("bankAddress",bankAddress);
        mHashMap.put("swiftCode",swiftCode);
        mHashMap.put("holderName",accountHolderName);
        mHashMap.put("accountNumber",accountNumber);
        mHashMap.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        new CallService(Services.mainUrl,"updateDoctorAccount",true,Request.Method.POST,new JSONObject(mHashMap),getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {

                try {

                    JSONObject mainObject=new JSONObject(response.toString());

                    if (mainObject.has("description") && mainObject.get("description").toString().equals("invalid Token"))
                        PatientLoginMainActivity.tokenExpired = true;
                    else if (mainObject.has("Description") && mainObject.get("Description").toString().equals("invalid Token"))
                        PatientLoginMainActivity.tokenExpired = true;

                    if (PatientLoginMainActivity.tokenExpired){
                        ((PatientLoginMainActivity)getActivity()).showInvalidTokenMsg();
                        return;
                    }

                    if(mainObject.get("Description").equals("sucess")) {
                        showToast("Bank account detail has been updated");
                        // Only the cached copies are reset; the edit texts keep their text, and
                        // the next InsertData2 reads them again anyway.
                        bankName = "";
                        bankAddress = "";
                        swiftCode = "";
                        accountHolderName = "";
                        accountNumber = "";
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
     * Builds the currency list in a fixed order. The load response's setSelection indices depend
     * on this order.
     */
    public void AddSpinnerCurrencies() {
        currency = new ArrayList<>();
        currency.add("Select Currency");
        currency.add("PKR");
        currency.add("US Dollar ($)");
        currency.add("Euro (€)");
        currency.add("Pound (£)");

        ArrayAdapter<String> currencyAdapter = new ArrayAdapter<String>(getContext(), R.layout.view_layout3, currency);
        currencyAdapter.setDropDownViewResource(R.layout.view_layout4);
        spinnerCurrency.setAdapter(currencyAdapter);
        // The selection is pinned to PKR and the spinner is disabled, so the user cannot choose
        // another currency.
        spinnerCurrency.setSelection(1);

        spinnerCurrency.setClickable(false);
        spinnerCurrency.setEnabled(false);

    }

    /**
     * Does nothing until isLoadData is set, so calling it early cannot hide the progress card
     * before the load ends.
     */
    public void setLayoutVisibility(){

        if (isLoadData) {
            mainLayout.setVisibility(View.VISIBLE);
            centerProgressCard.setVisibility(View.GONE);
        }
    }


}
