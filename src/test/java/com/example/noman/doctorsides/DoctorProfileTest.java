/*
 * Each test logs in through AppTest and opens a profile step or the phones screen. It then drives
 * the screen with the helpers at the bottom, which act as the user's gestures, and waits for the
 * reply as a snackbar, toast or dialog. Finally it reads the backend with post to confirm what was
 * stored. The activity field is the shared state: startLoggedIn sets it, and drawer, answerPicker
 * and awaitSnackbar read it, so a test must log in first, directly or through profile or step.
 * Every wait goes through idleUntil, which runs the main looper until its condition holds.
 */
package com.example.noman.doctorsides;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.example.noman.doctorsides.FragmentDoctor.ParentFragment;
import com.example.noman.doctorsides.FragmentDoctor.SignUpAddress;
import com.example.noman.doctorsides.FragmentDoctor.SignUpExperience;
import com.example.noman.doctorsides.FragmentDoctor.SignUpLanguages;
import com.example.noman.doctorsides.FragmentDoctor.SignUpPayments;
import com.example.noman.doctorsides.FragmentDoctor.SignUpPersonalInformation;
import com.example.noman.doctorsides.FragmentDoctor.SignUpPhones;
import com.example.noman.doctorsides.FragmentDoctor.SignUpQualification;
import com.example.noman.doctorsides.FragmentDoctor.SignUpRegistration;
import com.example.noman.doctorsides.FragmentDoctor.SignUpSpeciality;
import com.freedoctorsonline.drsb.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The doctor's profile steps and phones, used as the seeded doctor does against the stand-in. */
public class DoctorProfileTest extends AppTest {

    /**
     * Starts null in each test, since JUnit makes a new instance per test method; step relies on
     * that to log in as the seeded doctor only when the test has not already logged in.
     */
    private PatientLoginMainActivity activity;

    @Test
    public void personalInformationIsShownAndThePenSketchEdited() throws Exception {
        SignUpPersonalInformation info = profile();
        assertEquals("Dr. Sara Ahmed", info.tvName.getText().toString());
        // The birth date shows in the dd MMMM, yyyy form that ParentFragment.convertDate produces,
        // with a zero-padded day and the full month name, as a yyyy-MM-dd date such as 1985-02-03
        // would read.
        assertEquals("Born on 03 February, 1985", info.tvDOB.getText().toString());
        assertEquals("Female | +923211234567", info.tvGender.getText() + " | " + info.tvPhoneNumber.getText());
        assertEquals("General physician with ten years of practice in Lahore.", info.tvPenSketch.getText().toString());

        tap(info.tvEditInfo);
        Fragment edit = activity.getSupportFragmentManager().findFragmentByTag("SignUpDemographicsEdit");
        EditText sketch = edit.getView().findViewById(R.id.etPenSketch);
        assertEquals("General physician with ten years of practice in Lahore.", sketch.getText().toString());
        sketch.setText("Family physician.");
        // Saving sends the change to the backend, and awaitSnackbar holds the checks until the
        // Updated reply has come through the main looper.
        tap(edit.getView().findViewById(R.id.tvSave));
        awaitSnackbar("Updated");
        assertEquals("Family physician. | Edit", info.tvPenSketch.getText() + " | " + info.tvEditInfo.getText());
        // Reading the record back with post confirms the change was stored, not just shown; ID 1
        // is the one these tests use for the seeded doctor.
        assertEquals("Family physician.", post("getDoctorPersonalInformation2", new JSONObject().put("doctorLoginID", 1))
                .getJSONObject("data").getString("doctorPenSketch"));

        // The same screen given the profile as its argument shows it as it is.
        SignUpPersonalInformation given = new SignUpPersonalInformation();
        Bundle arguments = new Bundle();
        arguments.putString("data", new JSONObject().put("personFirstName", "Sara").put("personAlternativeEmail", "+923211234567")
                .put("doctorPenSketch", "General physician.").toString());
        given.setArguments(arguments);
        // No loaded wait follows open, so the fields must be filled from the arguments by the end
        // of open's single looper pass, with no reply from the backend.
        open(activity, given);
        assertEquals("+923211234567 | General physician. | Edit",
                given.tvPhoneNumber.getText() + " | " + given.tvPenSketch.getText() + " | " + given.tvEditInfo.getText());
    }

    @Test
    public void addressesAreAddedEditedAndDeletedButNoMoreThanTwo() throws Exception {
        profile();
        // The address step is found in the activity's fragment manager by its tag; loaded waits
        // until its mainLayout is visible, which marks the end of its loading.
        SignUpAddress tab = (SignUpAddress) loaded(activity.getSupportFragmentManager().findFragmentByTag("SignUpAddress"));
        // Opening Edit on row 0 and then Cancel leaves the form out of edit mode, so the add that
        // follows creates a new address instead of overwriting the first.
        rowMenu(tab.recyclerViewAddress, 0, "Edit");
        tap(tab.tvCancel);
        tap(tab.tvAddMore);
        tab.spinnerAddressType.setSelection(1);
        tab.etAddressLine1.setText("House 7");
        tab.etAddressLine2.setText("Street 9");
        // Country goes first because pick waits until a field is enabled and its suggestions hold
        // the entry, so the city pick also waits out any loading that choosing the country starts.
        pick(tab.spinnerCountry, "Pakistan");
        pick(tab.spinnerCity, "Karachi");
        tap(tab.tvAdd);
        awaitSnackbar("Address Added");
        // Row 0 is the seeded address, so the added one lands at row 1; type position 1 shows as
        // Home Address.
        assertEquals("House 7 Street 9 | Karachi, Pakistan | Home Address", row(tab.recyclerViewAddress, 1));

        // With two addresses listed, the add button answers with a toast instead of opening the
        // form.
        tap(tab.tvAddMore);
        awaitToast("You cannot add more than 2 addresses");

        // Edit fills the form from row 1, so only the first line changes and the row keeps its
        // street, city and type.
        rowMenu(tab.recyclerViewAddress, 1, "Edit");
        tab.etAddressLine1.setText("House 8");
        tap(tab.tvAdd);
        awaitSnackbar("Address Updated");
        assertEquals("House 8 Street 9 | Karachi, Pakistan | Home Address", row(tab.recyclerViewAddress, 1));

        rowMenu(tab.recyclerViewAddress, 1, "Delete");
        awaitSnackbar("Address Deleted");
        assertEquals(1, tab.recyclerViewAddress.getAdapter().getItemCount());
        assertEquals(1, post("getDoctorAddress", new JSONObject().put("daID", 1)).getJSONArray("data").length());
    }

    @Test
    public void editingAnAddressKeepsItsType() throws Exception {
        profile();
        SignUpAddress tab = (SignUpAddress) loaded(activity.getSupportFragmentManager().findFragmentByTag("SignUpAddress"));
        // Saving the seeded address untouched must leave its isClinic flag at 1, so filling the
        // edit form must not reset the address type to the spinner's default.
        rowMenu(tab.recyclerViewAddress, 0, "Edit");
        tap(tab.tvAdd);
        awaitSnackbar("Address Updated");
        assertEquals(1, post("getDoctorAddress", new JSONObject().put("daID", 1)).getJSONArray("data").getJSONObject(0).getInt("isClinic"));
    }

    @Test
    public void languagesAreAddedAndDeletedButNotTwice() throws Exception {
        SignUpPersonalInformation info = profile();
        tap(info.tvNext);
        SignUpLanguages tab = (SignUpLanguages) loaded(activity.getSupportFragmentManager().findFragmentByTag("SignUpLanguages"));
        assertEquals("English", row(tab.recyclerView, 0));
        tap(tab.tvAddMore);
        // Urdu is already among the doctor's languages, so the add is refused with a toast and the
        // form stays open for the next choice without tapping tvAddMore again.
        choose(tab.spinnerLanguages, "Urdu");
        tap(tab.tvAdd);
        awaitToast("Language Already Added");

        choose(tab.spinnerLanguages, "Punjabi");
        tap(tab.tvAdd);
        awaitSnackbar("Language Added");
        assertEquals("Punjabi", row(tab.recyclerView, 2));
        rowMenu(tab.recyclerView, 2, "Delete");
        awaitSnackbar("Language Deleted");
        // The backend returns the language list under the key doctotID; it must be back to the two
        // entries English and Urdu.
        assertEquals(2, post("getLanguagesOfDoctor", new JSONObject().put("doctorID", 1)).getJSONArray("doctotID").length());
    }

    @Test
    public void qualificationsAreAddedEditedAndDeleted() throws Exception {
        // step opens the qualification screen on its own, in the seeded doctor's session, rather
        // than through the profile's steps.
        SignUpQualification screen = step(new SignUpQualification());
        rowMenu(screen.recyclerView, 0, "Edit");
        tap(screen.tvCancel);
        tap(screen.tvAddMore);
        // choose sets the spinner without waiting, so the degree list must already be filled when
        // loaded returns.
        choose(screen.spinnerDegree, "FCPS");
        screen.etInstitute.setText("CPSP");
        pick(screen.spinnerCountry, "Pakistan");
        pick(screen.spinnerCity, "Karachi");
        tap(screen.tvAdd);
        awaitSnackbar("Qualification Added");
        assertEquals("FCPS | CPSP | Karachi, Pakistan", row(screen.recyclerView, 1));

        rowMenu(screen.recyclerView, 1, "Edit");
        assertEquals("FCPS", screen.spinnerDegree.getSelectedItem());
        screen.etInstitute.setText("College of Physicians");
        tap(screen.tvAdd);
        awaitSnackbar("Qualification Updated");
        assertEquals("FCPS | College of Physicians | Karachi, Pakistan", row(screen.recyclerView, 1));

        rowMenu(screen.recyclerView, 1, "Delete");
        awaitSnackbar("Qualification Deleted");
        assertEquals(1, post("getDoctorMedicalQulification", new JSONObject().put("doctorLoginID", 1)).getJSONArray("data").length());
    }

    @Test
    public void specialitiesAreAddedAndDeleted() throws Exception {
        SignUpSpeciality screen = step(new SignUpSpeciality());
        tap(screen.tvAddMore);
        choose(screen.spinnerSpeciality, "Cardiology");
        tap(screen.tvAdd);
        awaitSnackbar("Speciality Added");
        assertEquals("General Physician | Cardiology", row(screen.recyclerView, 0) + " | " + row(screen.recyclerView, 1));

        rowMenu(screen.recyclerView, 1, "Delete");
        awaitSnackbar("Speciality Deleted");
        assertEquals(1, post("getDoctorSpeciality", new JSONObject().put("doctorLoginID", 1)).getJSONArray("data").length());
    }

    @Test
    public void experienceIsAddedEditedAndDeletedAndMayBeOngoing() throws Exception {
        SignUpExperience screen = step(new SignUpExperience());
        tap(screen.tvAddMore);
        screen.etOrganization.setText("Services Hospital");
        screen.etDesignation.setText("Resident");
        // pickDate takes a one-based month, so (2016, 1, 1) is 1 January 2016; the end date of 30
        // June 2015 falls before it, which the form must reject.
        pickDate(screen.etStartDate, 2016, 1, 1);
        pickDate(screen.etEndDate, 2015, 6, 30);
        pick(screen.spinnerCountry, "Pakistan");
        pick(screen.spinnerCity, "Lahore");
        tap(screen.tvAdd);
        // The end date check runs on the tap itself, so the error is read with no wait for a
        // reply.
        assertEquals("Invalid End Date", screen.tiEndDate.getError());

        // Ticking Ongoing clears the end date field at once; performClick without idling is enough
        // because only that synchronous effect is checked, and the saved row then reads ongoing.
        screen.chkOngoing.performClick();
        assertEquals("", screen.etEndDate.getText().toString());
        tap(screen.tvAdd);
        awaitSnackbar("Experience Added");
        assertEquals("Services Hospital | Resident | From 01 January, 2016 ongoing | Lahore, Pakistan", row(screen.recyclerView, 1));

        rowMenu(screen.recyclerView, 1, "Edit");
        screen.etDesignation.setText("Senior Resident");
        tap(screen.tvAdd);
        awaitSnackbar("Experience Updated");
        assertEquals("Services Hospital | Senior Resident | From 01 January, 2016 ongoing | Lahore, Pakistan",
                row(screen.recyclerView, 1));

        rowMenu(screen.recyclerView, 1, "Delete");
        awaitSnackbar("Experience Deleted");
        assertEquals(1, post("getDoctorExperience", new JSONObject().put("doctorLoginID", 1)).getJSONArray("data").length());
    }

    @Test
    public void registrationsNeedACertificateImageAndAreEditedAndDeleted() throws Exception {
        SignUpRegistration screen = step(new SignUpRegistration());
        rowMenu(screen.recyclerView, 0, "Edit");
        tap(screen.tvCancel);
        tap(screen.tvAddMore);
        screen.etOrganization.setText("DHA");
        screen.etRegistration.setText("R-778");
        pick(screen.spinnerCountry, "United Arab Emirates");
        tap(screen.tvAdd);
        awaitToast("Upload image of registration certificate");

        tap(screen.imUpload);
        assertEquals("Select scanned copy of registration document", latestDialogMessage());
        // The negative button starts the camera path, whose result carries a bitmap in the data
        // extra as a camera capture returns its thumbnail; the screen uploads it and reports
        // Successfully Uploaded before Add is tapped.
        answerPicker(DialogInterface.BUTTON_NEGATIVE, new Intent().putExtra("data", picture()));
        awaitToast("Successfully Uploaded");
        tap(screen.tvAdd);
        awaitSnackbar("Registration Added");
        assertEquals("DHA | R-778 | United Arab Emirates", row(screen.recyclerView, 1));
        JSONObject added = post("getDoctorRegistration", new JSONObject().put("doctorLoginID", 1)).getJSONArray("data").getJSONObject(1);
        // The stored registration's URL must serve the uploaded file, so opening it must answer
        // with status 200.
        assertEquals(200, ((HttpURLConnection) new URL(added.getString("doctorRegistrationUrl")).openConnection()).getResponseCode());

        // Editing only the number keeps the uploaded image, so the update goes through without a
        // second upload.
        rowMenu(screen.recyclerView, 1, "Edit");
        screen.etRegistration.setText("R-779");
        tap(screen.tvAdd);
        awaitSnackbar("Registration Updated");
        assertEquals("DHA | R-779 | United Arab Emirates", row(screen.recyclerView, 1));

        rowMenu(screen.recyclerView, 1, "Delete");
        awaitSnackbar("Registration Deleted");
        assertEquals(1, post("getDoctorRegistration", new JSONObject().put("doctorLoginID", 1)).getJSONArray("data").length());
    }

    @Test
    public void aNewPhotoFromTheGalleryBecomesTheProfilePicture() throws Exception {
        SignUpPersonalInformation info = profile();
        final Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture().compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        // The content resolver is given PNG bytes for the picked Uri, so when the screen opens
        // that Uri it reads a real image, as from the gallery.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(bytes));

        tap(info.ivUserProfilePhotoLayout);
        assertEquals("Select your latest image as your Profile Picture", latestDialogMessage());
        // The positive button starts the gallery path, whose result names the picked image by the
        // Uri in the intent's data.
        answerPicker(DialogInterface.BUTTON_POSITIVE, new Intent().setData(picked));
        awaitToast("Successfully Uploaded");
        idleUntil(() -> photoUrl().startsWith("http://"));
        assertEquals(200, ((HttpURLConnection) new URL(photoUrl()).openConnection()).getResponseCode());
    }

    @Test
    public void feesAndBankDetailsAreSetAndTheProfileSubmitted() throws Exception {
        // A new doctor is inserted so the fees written here leave the seeded doctor's payment as
        // it was; theHomeVisitFeeShowsOnlyForYes reads that payment as a home visit fee of 2000.
        JSONObject doctor = post("insertDoctorFree", new JSONObject().put("loginEmail", "payments.doctor@example.com")
                .put("loginPassword", "Doctor123").put("personFirstName", "Hina").put("personLastName", "Shah"));
        // activity is set before step, so step keeps this session instead of logging in the seeded
        // doctor.
        activity = startLoggedIn("payments.doctor@example.com", "Doctor123");
        SignUpPayments screen = step(new SignUpPayments());
        tap(screen.tvAdd);
        assertEquals("Enter Consulting Fee", screen.tiConsultingFee.getError());
        screen.etConsultingFee.setText("2500");
        screen.rdbYesHomeVisit.performClick();
        screen.etHomeVisits.setText("3000");
        tap(screen.tvAdd);
        awaitToast("Payment has been updated");

        tap(screen.tvAddBankInfo);
        assertEquals("Enter Bank Name", screen.tiBankName.getError());
        screen.etBankName.setText("MCB");
        screen.etBankAddress.setText("Gulberg, Lahore");
        screen.etAccountHolderName.setText("Hina Shah");
        screen.etAccountNumber.setText("998877");
        tap(screen.tvAddBankInfo);
        awaitToast("Bank account detail has been updated");
        JSONObject payment = post("getDoctorPayment", new JSONObject().put("doctorID", doctor.get("loginID"))).getJSONObject("data");
        // Choosing Yes is stored as doctorHomeVisit 1; the five values are joined so that one
        // assertion covers them.
        assertEquals("2500 1 3000 MCB 998877", payment.get("doctorConsultingFee") + " " + payment.get("doctorHomeVisit") + " "
                + payment.get("doctorHomeVisitFee") + " " + payment.get("bankName") + " " + payment.get("accountNumber"));

        tap(screen.tvNext);
        // String.valueOf turns a missing message's null into the text null, so the condition stays
        // false instead of throwing until the completion dialog appears after Next on the last
        // step.
        idleUntil(() -> String.valueOf(latestDialogMessage()).startsWith("Thank you for completing and submitting your profile."));
    }

    @Test
    public void theHomeVisitFeeShowsOnlyForYes() throws Exception {
        SignUpPayments screen = step(new SignUpPayments());
        // The seeded payment has home visits on with a fee of 2000, so the fee field starts
        // visible and filled.
        assertTrue(screen.rdbYesHomeVisit.isChecked());
        assertEquals("2000 " + View.VISIBLE, screen.etHomeVisits.getText() + " " + screen.etHomeVisits.getVisibility());
        tap(screen.rdbNoHomeVisit);
        assertEquals(View.GONE, screen.etHomeVisits.getVisibility());
    }

    @Test
    public void phonesAreAddedEditedAndDeleted() throws Exception {
        activity = startLoggedIn("doctor@example.com", "Doctor123");
        SignUpPhones screen = (SignUpPhones) loaded(drawer(R.id.navDoctorPhones));
        assertEquals("Pakistan (+92) -  | 3211234567 | Contact Time:    24 Hours | Phone Type:    Mobile",
                row(screen.recyclerViewPhones, 0));
        rowMenu(screen.recyclerViewPhones, 0, "Edit");
        tap(screen.tvCancel);
        tap(screen.tvAddMore);
        screen.spinnerCountry.setText("");
        choose(screen.spinnerPhoneType, "Office");
        choose(screen.spinnerContactTime, "Day");
        pick(screen.spinnerCountry, "United Kingdom (+44)");
        screen.etPhoneNumber.setText("2079460000");
        tap(screen.tvAdd);
        awaitSnackbar("Phone No Added");
        assertEquals("United Kingdom (+44) -  | 2079460000 | Contact Time:    Day | Phone Type:    Office",
                row(screen.recyclerViewPhones, 1));

        rowMenu(screen.recyclerViewPhones, 1, "Edit");
        screen.etPhoneNumber.setText("2079460001");
        tap(screen.tvAdd);
        awaitSnackbar("Phone No Updated");
        assertEquals("United Kingdom (+44) -  | 2079460001 | Contact Time:    Day | Phone Type:    Office",
                row(screen.recyclerViewPhones, 1));

        rowMenu(screen.recyclerViewPhones, 1, "Delete");
        awaitSnackbar("Phone No Deleted");
        assertEquals(1, post("getDoctorPhones", new JSONObject().put("phoneDoctorID", 1)).getJSONArray("data").length());
    }

    @Test
    public void anEditUpdatesItsOwnRowAtTheLimitOrAfterAnEarlierRowIsDeleted() throws Exception {
        int doctor = post("insertDoctorFree", new JSONObject().put("loginEmail", "rows.doctor@example.com")
                .put("loginPassword", "Doctor123").put("personFirstName", "Bilal").put("personLastName", "Aziz")).getInt("loginID");
        // The rows are written straight to the backend for the fresh doctor, so the lists below
        // start with five qualifications, five phones and two experiences without driving the add
        // forms.
        for (int i = 0; i < 5; i++) {
            post("insertDoctorMedicalQulification", new JSONObject().put("doctorID", doctor).put("doctorDegreeTitle", "MBBS")
                    .put("doctorDegreeInstiute", "College " + i).put("doctorDegreeCity", "Lahore").put("doctorDegreeCountry", "Pakistan"));
            post("insertDoctorPhones", new JSONObject().put("phoneDoctorID", doctor).put("phoneType", "M").put("phoneTiming", "D")
                    .put("phoneCountryCode", "Pakistan (+92)").put("phoneNumber", "300123456" + i));
        }
        for (int i = 0; i < 2; i++)
            post("insertDoctorExperience", new JSONObject().put("experienceDoctorID", doctor).put("doctorOrganization", "Hospital " + i)
                    .put("doctorDesignation", "Resident").put("doctorExperienceStartDate", "2016-01-01")
                    .put("doctorExperienceEndDate", "2017-01-01").put("doctorExperienceCity", "Lahore").put("doctorExperienceCounty", "Pakistan"));
        activity = startLoggedIn("rows.doctor@example.com", "Doctor123");

        SignUpQualification qualifications = step(new SignUpQualification());
        rowMenu(qualifications.recyclerView, 1, "Edit");
        qualifications.etInstitute.setText("CPSP");
        tap(qualifications.tvAdd);
        awaitSnackbar("Qualification Updated");

        SignUpExperience experience = step(new SignUpExperience());
        rowMenu(experience.recyclerView, 0, "Edit");
        tap(experience.tvCancel);
        tap(experience.tvAddMore);
        experience.etOrganization.setText("Services Hospital");
        experience.etDesignation.setText("Registrar");
        pickDate(experience.etStartDate, 2018, 1, 1);
        pick(experience.spinnerCountry, "Pakistan");
        pick(experience.spinnerCity, "Lahore");
        tap(experience.tvAdd);
        awaitSnackbar("Experience Added");
        // Edit is opened on row 2, the experience just added, and row 0 is deleted while the form
        // is still open. The saved edit must land on that same record, which moves from row 2 to
        // row 1 once row 0 goes, so row 1 is read.
        rowMenu(experience.recyclerView, 2, "Edit");
        rowMenu(experience.recyclerView, 0, "Delete");
        awaitSnackbar("Experience Deleted");
        experience.etOrganization.setText("Services Hospital");
        experience.etDesignation.setText("Consultant");
        pickDate(experience.etStartDate, 2018, 1, 1);
        tap(experience.tvAdd);
        awaitSnackbar("Experience Updated");
        assertEquals("Services Hospital | Consultant | From 01 January, 2018 ongoing | Lahore, Pakistan", row(experience.recyclerView, 1));

        SignUpPhones phones = (SignUpPhones) loaded(drawer(R.id.navDoctorPhones));
        rowMenu(phones.recyclerViewPhones, 1, "Edit");
        phones.etPhoneNumber.setText("3001234599");
        tap(phones.tvAdd);
        awaitSnackbar("Phone No Updated");
        // The same order as for experience: the phone opened for edit at row 2 ends at row 1 after
        // row 0 is deleted, and must carry the new type, time and number.
        rowMenu(phones.recyclerViewPhones, 2, "Edit");
        rowMenu(phones.recyclerViewPhones, 0, "Delete");
        awaitSnackbar("Phone No Deleted");
        choose(phones.spinnerPhoneType, "Home");
        choose(phones.spinnerContactTime, "Night");
        phones.etPhoneNumber.setText("3001234598");
        tap(phones.tvAdd);
        awaitSnackbar("Phone No Updated");
        assertEquals("Pakistan (+92) -  | 3001234598 | Contact Time:    Night | Phone Type:    Home", row(phones.recyclerViewPhones, 1));
    }

    @Test
    public void aLostNetworkEndsEachStepsLoadingWithTheUsualMessage() throws Exception {
        SignUpPersonalInformation info = profile();
        // Going offline only after the profile has loaded makes every later load fail; AppTest's
        // After method restores the URLs before the next test.
        goOffline();
        tap(info.tvNext);
        // loaded still waits for mainLayout to show, so a failed load must end its loading state
        // and show the layout rather than leave it hidden.
        loaded(activity.getSupportFragmentManager().findFragmentByTag("SignUpLanguages"));
        tap(info.tvBack);
        loaded(activity.getSupportFragmentManager().findFragmentByTag("SignUpAddress"));
        for (Fragment screen : new Fragment[]{new SignUpPersonalInformation(), new SignUpQualification(), new SignUpSpeciality(),
                new SignUpExperience(), new SignUpRegistration(), new SignUpPayments(), new SignUpPhones()}) {
            // Every screen shows the same message, so the previous screen's toast would satisfy
            // awaitToast at once; resetting first makes each wait see only the toast of the screen
            // just opened.
            ShadowToast.reset();
            step(screen);
            awaitToast("Check your Internet Connection");
        }
    }

    @Test
    public void aReplyWithoutDataEndsEachStepsLoadingWithTheUsualMessage() throws Exception {
        SignUpPersonalInformation info = profile();
        // Each load now gets a reply that lacks data, and it must end with the same message as a
        // lost network.
        replyWithoutData();
        tap(info.tvNext);
        loaded(activity.getSupportFragmentManager().findFragmentByTag("SignUpLanguages"));
        tap(info.tvBack);
        loaded(activity.getSupportFragmentManager().findFragmentByTag("SignUpAddress"));
        for (Fragment screen : new Fragment[]{new SignUpQualification(), new SignUpSpeciality(), new SignUpExperience(),
                new SignUpRegistration(), new SignUpPhones()}) {
            ShadowToast.reset();
            step(screen);
            awaitToast("Check your Internet Connection");
        }
    }

    @Test
    public void theProfileStepsGoForwardAndBack() throws Exception {
        SignUpPersonalInformation info = profile();
        tap(info.tvNext);
        // Back is hidden on the first step and shown once Next has moved past it.
        assertEquals(View.VISIBLE, info.tvBack.getVisibility());
        tap(info.tvBack);
        assertEquals(View.GONE, info.tvBack.getVisibility());
        tap(info.tvNext);
        tap(info.tvNext);
        // Each title is recorded before its tap, and the last one is added after the loop. Two
        // Nexts reached Qualification, four more go up to Payments, and five Backs return to
        // Personal Info, giving the ten titles expected.
        StringBuilder titles = new StringBuilder();
        for (int button : new int[]{R.id.tvNext, R.id.tvNext, R.id.tvNext, R.id.tvNext, R.id.tvBack, R.id.tvBack, R.id.tvBack,
                R.id.tvBack, R.id.tvBack}) {
            titles.append(activity.toolbarTitle.getText()).append(", ");
            // The step in the container changes with every tap, so each button is looked up on the
            // step shown now.
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            tap(shown.getView().findViewById(button));
        }
        assertEquals("Qualification, Speciality, Experience, Registration, Payments, Registration, Experience, Speciality, "
                + "Qualification, Personal Info", titles.toString() + activity.toolbarTitle.getText());
        // After all the moves the back stack holds one entry, so the steps do not pile up on it.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    // ---- how the user gets around ----

    /** Logs in as the seeded doctor and opens the profile from the drawer, once it has loaded. */
    private SignUpPersonalInformation profile() throws Exception {
        activity = startLoggedIn("doctor@example.com", "Doctor123");
        return (SignUpPersonalInformation) loaded(drawer(R.id.navDoctorProfile));
    }

    private Fragment drawer(int item) {
        ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Opens a profile step as the doctor's session of this test, once it has loaded. */
    @SuppressWarnings("unchecked")
    private <F extends Fragment> F step(F screen) throws Exception {
        if (activity == null)
            activity = startLoggedIn("doctor@example.com", "Doctor123");
        return (F) loaded(open(activity, screen));
    }

    /** Waits until the screen has shown its content. */
    private static Fragment loaded(Fragment screen) {
        // The layout is looked up once, before waiting, so the screen must be a ParentFragment
        // whose mFragView already exists.
        final View main = ((ParentFragment) screen).mFragView.findViewById(R.id.mainLayout);
        idleUntil(() -> main.getVisibility() == View.VISIBLE);
        return screen;
    }

    /** Picks an entry of a suggestion list once it is there, as tapping it in the drop-down does. */
    private static void pick(final AutoCompleteTextView field, final String entry) {
        // The position is searched again after the wait, since the condition only tells whether
        // the entry is there.
        idleUntil(() -> field.isEnabled() && field.getAdapter() != null && position(field.getAdapter(), entry) >= 0);
        int position = position(field.getAdapter(), entry);
        // setText with filtering off puts the entry in the field without opening or narrowing the
        // drop-down; the item listener is then called by hand, with a null parent and the position
        // as id.
        field.setText(entry, false);
        field.getOnItemClickListener().onItemClick(null, field, position, position);
    }

    private static void choose(Spinner spinner, String entry) {
        // There is no wait here, and an absent entry gives position -1, so the spinner must be
        // filled before choose is called.
        spinner.setSelection(position(spinner.getAdapter(), entry));
    }

    private static int position(android.widget.Adapter adapter, String entry) {
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i).toString().equals(entry))
                return i;
        return -1;
    }

    private static void pickDate(View field, int year, int month, int day) {
        tap(field);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months run from 0, so the one-based month is lowered: (2016, 1, 1) becomes
        // 2016, 0, 1, that is January.
        dialog.updateDate(year, month - 1, day);
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Taps the dialog's Gallery or Camera button and answers the picker it starts with the result. */
    private void answerPicker(int button, Intent result) {
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
        // Robolectric records the screen's startActivityForResult instead of launching anything;
        // returning RESULT_OK for that same intent lets the screen handle the result as after a
        // real pick.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF1565C0);
        return bitmap;
    }

    private static String photoUrl() throws Exception {
        return post("getDoctorPersonalInformation2", new JSONObject().put("doctorLoginID", 1))
                .getJSONObject("data").optString("personMediaURL");
    }

    /** Chooses an item of a row's menu, as tapping the row's menu icon and then the item does. */
    private static void rowMenu(RecyclerView list, int row, String item) {
        // vhImageView_1 is the row's menu icon, and tapping it opens a popup.
        tap(shown(list, row).findViewById(R.id.vhImageView_1));
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the menu's ListView or a container that holds it as its
        // first child.
        ListView menu = content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
        // Every item whose title matches is clicked; with no match nothing is clicked and only the
        // looper runs.
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString().equals(item))
                menu.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row's view once the list has drawn its latest data. */
    private static View shown(final RecyclerView list, final int row) {
        // Waiting until no layout is requested and no adapter update is pending means the holder
        // shows the latest data, not data bound before the last change.
        idleUntil(() -> !list.isLayoutRequested() && !list.hasPendingAdapterUpdates()
                && list.findViewHolderForAdapterPosition(row) != null);
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    /** What a row of the list shows: its texts in order, joined by " | ". */
    private static String row(RecyclerView list, int row) {
        View view = shown(list, row);
        StringBuilder text = new StringBuilder();
        // Rows that lack some of these ids skip them, so a language row with one text reads just
        // English, with no separator.
        for (int id : new int[]{R.id.vhTextView_0, R.id.vhTextView_1, R.id.vhTextView_2, R.id.vhTextView_3}) {
            TextView t = view.findViewById(id);
            if (t != null)
                text.append(text.length() > 0 ? " | " : "").append(t.getText());
        }
        return text.toString();
    }

    /** Waits until the newest snackbar shows this text. */
    private void awaitSnackbar(final String text) {
        idleUntil(() -> text.equals(snackbar(activity.getWindow().getDecorView())));
    }

    private static String snackbar(View view) {
        if (view.getId() == R.id.snackbar_text)
            return ((TextView) view).getText().toString();
        String newest = null;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = snackbar(((ViewGroup) view).getChildAt(i));
                // The search is depth-first and a later find replaces an earlier one, so the last
                // snackbar text in child order wins; views added later come later among their
                // parent's children, which makes it the newest.
                newest = text != null ? text : newest;
            }
        return newest;
    }
}
