/*
 * Collects either a mobile number with its dialing code or an email address, then copies
 * MobileNumber, selectedPhoneCode and Email onto the host MainActivity and opens SignUp6. Text
 * watchers keep the two inputs mutually exclusive, so at most one is filled when btn1 runs. The
 * country list comes from MainActivity.countryListData; each entry carries its dialing code in
 * parentheses, which the autocomplete's item click extracts into selectedPhoneCode. A separate
 * dialog method explains blocked or already-linked phone numbers from an account object.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.example.noman.doctorsides.ActivityDoctor.MainActivity;
import com.freedoctorsonline.drsb.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignUp3 extends ParentFragment {
    @view
    public AppCompatEditText etMobileNumber, etEmail;
    @view
    public AppCompatButton btn1;
    public boolean viewCreated = true;
    String Email = "";
    String mobileNo = "";
    /**
     * Starts as "+92" to agree with the "Pakistan (+92)" text set in CallLambdaForCountryCode. It
     * changes only when a list item is clicked; free typing in the box leaves it unchanged.
     */
    String selectedPhoneCode = "+92";

    ArrayAdapter<String> adapterSpiner;
    public JSONArray countryListData;


    @view
    public AppCompatAutoCompleteTextView spinnerCountry;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (viewCreated) {
            mFragView = inflater.inflate(R.layout.sign_up_3, container, false);
            initAnnotation(this);
            setHasOptionsMenu(true);

            spinnerCountry.removeTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Mobile number and email are mutually exclusive
            etMobileNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Any text in the mobile field empties the email field, so btn1 sees at most
                    // one of the two.
                    if (isEntered(etMobileNumber.getText().toString())) {
                        etEmail.setText("");
                    }
                }
            });


            etEmail.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (isEntered(etEmail.getText().toString())) {
                        etMobileNumber.setText("");
                    }
                }
            });


            // Uses the activity's cached list when it has entries. Otherwise it calls the
            // activity's CallLambdaForCountryCode(true), and this fragment fills no adapter at
            // this point.
            if (((MainActivity) getActivity()).countryListData != null && ((MainActivity) getActivity()).countryListData.length() > 0) {
                CallLambdaForCountryCode();
            } else {
                ((MainActivity) getActivity()).CallLambdaForCountryCode(true);
            }
        }
        return mFragView;
    }

    @onClick
    public void btn1() {


        mobileNo = etMobileNumber.getText().toString();
        Email = etEmail.getText().toString();

        if (!isEntered(mobileNo) && !isEntered(Email)) {
            showToast("Enter Mobile Number or Email");
        } else {
            if (isEntered(mobileNo)) {
                if (!isEntered(selectedPhoneCode)) {
                    showToast("Enter Country Code");
                } else
                    nextScreen();
            } else {
                // The local part and the domain may hold letters, digits, underscore, dot and
                // hyphen; matches() requires the whole string to fit, not just a part.
                String regex = "^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+";

                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(Email);

                if (!isEntered(Email)) {
                    showToast("Enter Email");
                    etEmail.requestFocus();
                }
                else {

                    if (!m.matches()) {
                        showToast("Enter Proper Email");
                        etEmail.requestFocus();
                    } else {
                        nextScreen();
                    }

                }
            }

        }

    }

    /**
     * Writes all three values even when one is empty, so the activity always holds the latest
     * choice between phone and email.
     */
    public void nextScreen() {

        ((MainActivity) getActivity()).MobileNumber = mobileNo;
        ((MainActivity) getActivity()).selectedPhoneCode = selectedPhoneCode;

        ((MainActivity) getActivity()).Email = Email;

        ((MainActivity) getActivity()).startFragment(new SignUp6(), "SignUp6");

    }

    /**
     * Builds a non-cancelable dialog from the account's isBlocked value. A value of 1 gives the
     * blocked-number text; 2 gives the already-linked text naming the account's email, or "your
     * email" when that key is missing. Any other value shows the dialog with just the Ok button.
     */
    public void oldMessage(JSONObject account) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialog.cancel();


            }
        });

        if (account.optInt("isBlocked") == 1) {
            builder.setMessage("Your phone number has been blocked due to misuse of MediLink Terms and Conditions. If you think there is an error, email at contact@medilink.example");
        } else if (account.optInt("isBlocked") == 2) {
            builder.setMessage("This number is already linked to the account registered at CareClinic. Please use " + account.optString("email", "your email") + " to login or contact at admin@medilink.example");
        }

        builder.show();
    }


    /**
     * Copies every entry of MainActivity.countryListData as a string into a new adapter and
     * attaches it to the autocomplete. It then sets the default country text and installs the item
     * listener. countryListData must be non-null here.
     */
    public void CallLambdaForCountryCode() {

                    adapterSpiner = new ArrayAdapter<>(getActivity(), R.layout.view_layout4);
                    adapterSpiner.setDropDownViewResource(R.layout.view_layout4);

                    for (int index = 0; index < ((MainActivity) getActivity()).countryListData.length(); index++) {

                        adapterSpiner.add(((MainActivity) getActivity()).countryListData.optString(index));

                    }

                    spinnerCountry.setAdapter(adapterSpiner);

                    spinnerCountry.setText("Pakistan (+92)");

                    checkAutoCompleteForCountries();
    }

    public void checkAutoCompleteForCountries(){
        spinnerCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keep only the dialing code between the parentheses
                selectedPhoneCode = adapterSpiner.getItem(position);
                // Each entry must contain "(" before ")". For example, "Pakistan (+92)" gives
                // indices 9 and 13, and substring(10, 13) is "+92".
                selectedPhoneCode = selectedPhoneCode.substring(selectedPhoneCode.indexOf("(") + 1, selectedPhoneCode.indexOf(")"));
            }
        });

        spinnerCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
    }
}
