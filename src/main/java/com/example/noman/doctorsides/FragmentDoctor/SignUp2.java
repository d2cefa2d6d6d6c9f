/*
 * Collects the first and last name, plus a salutation and middle name when MainActivity.isDoctor
 * is set, and hands them to SignUp3. The values are stored in fields of the host MainActivity, the
 * same place SignUp3 adds the contact details, so nothing passes through fragment arguments.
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
import android.widget.LinearLayout;

import com.example.noman.doctorsides.ActivityDoctor.MainActivity;
import com.freedoctorsonline.drsb.R;

import java.util.ArrayList;

public class SignUp2 extends ParentFragment {
    @view
    public TextInputLayout tiFirstName, tiLastName;
    public boolean viewCreated = true;
    @view
    public AppCompatEditText etFirstName, etMiddleName, etLastName;
    @view
    public AppCompatButton btn1;
    @view
    public AppCompatSpinner spinnerSalutation;
    /**
     * Spinner entries. Index 0 is a placeholder, so real choices start at 1.
     */
    ArrayList<String> salutation;
    @view
    public LinearLayout middleNameLayout, salutationLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // isDoctor is read only here, so the view keeps the visibility chosen when it was first
        // built.
        if (viewCreated) {
            mFragView = inflater.inflate(R.layout.sign_up_2, container, false);
            initAnnotation(this);
            setHasOptionsMenu(true);
            // Salutation and middle name are only asked of doctors
            if (((MainActivity) getActivity()).isDoctor) {
                salutationLayout.setVisibility(View.VISIBLE);
                middleNameLayout.setVisibility(View.VISIBLE);
                AddSpinnerSalutation();
            } else {
                salutationLayout.setVisibility(View.GONE);
                middleNameLayout.setVisibility(View.GONE);
            }


            viewCreated = false;
        }
        return mFragView;
    }
    /**
     * Positions 1, 2 and 3 map to the matching entries of the list in AddSpinnerSalutation; any
     * other position leaves salutationValue empty. Doctors must pick position 1 or higher before
     * the name checks run. Those checks then stop at the first empty name and move focus to it.
     */
    @onClick
    public void btn1() {

        String salutationValue = "";
        String FirstName = etFirstName.getText().toString();
        String MiddleName = etMiddleName.getText().toString();
        String LastName = etLastName.getText().toString();


        if (spinnerSalutation.getSelectedItemPosition() == 1) {
            salutationValue = "Dr.";
        } else if (spinnerSalutation.getSelectedItemPosition() == 2) {
            salutationValue = "Mr.";
        } else if (spinnerSalutation.getSelectedItemPosition() == 3) {
            salutationValue = "Ms.";
        }

        if (spinnerSalutation.getSelectedItemPosition() < 1 && ((MainActivity) getActivity()).isDoctor) {
            showToast("Select Salutation");
        } else
        if (!isEntered(FirstName)) {
            showToast("Enter First Name");
            etFirstName.requestFocus();
        } else if (!isEntered(LastName)) {
            // Clears any error left on the first-name layout once that field passes.
            removeError(tiFirstName);
            showToast("Enter Last Name");
            etLastName.requestFocus();
        } else {
            ((MainActivity) getActivity()).Salutation = salutationValue;
            ((MainActivity) getActivity()).FirstName = FirstName;
            ((MainActivity) getActivity()).MiddleName = MiddleName;
            ((MainActivity) getActivity()).LastName = LastName;
            ((MainActivity) getActivity()).startFragment(new SignUp3(), "SignUp3");
        }
    }

    /**
     * Fills the spinner with the placeholder and three titles, using separate layouts for the item
     * and its drop-down rows. It is called only for doctors, so for patients the spinner gets no
     * adapter here.
     */
    public void AddSpinnerSalutation() {

        spinnerSalutation = mFragView.findViewById(R.id.spinnerSalutation);

        salutation = new ArrayList<>();

        salutation.add("Salutation");
        salutation.add("Dr.");
        salutation.add("Mr.");
        salutation.add("Ms.");



        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.view_layout3, salutation);

        adapter.setDropDownViewResource(R.layout.view_layout4);


        spinnerSalutation.setAdapter(adapter);

    }

}
