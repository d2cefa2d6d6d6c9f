/*
 * Drives the patient's medical profile screen end to end under Robolectric. Each test opens the
 * profile from the drawer, signing up a fresh patient first when no activity exists. It then
 * switches the tab pager to one page, fills fields, taps the add, edit and delete controls, and
 * waits for snackbars or toasts. After each change it reads the stored record back with post and a
 * body built by mine, so the asserts check what the backend holds as well as what the screen
 * shows. The medical field is set by openTab and read by the tests, so openTab must run before any
 * test touches it.
 */
package com.example.noman.doctorsides;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.example.noman.doctorsides.FragmentDoctor.MedicalProfile;
import com.example.noman.doctorsides.FragmentDoctor.MedicalProfileAllergies;
import com.example.noman.doctorsides.FragmentDoctor.MedicalProfileMedicalCondition;
import com.example.noman.doctorsides.FragmentDoctor.MedicalProfileMedication;
import com.example.noman.doctorsides.FragmentDoctor.MedicalProfileReports;
import com.example.noman.doctorsides.FragmentDoctor.MyHealthBasicInfoInsert;
import com.freedoctorsonline.drsb.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The patient's medical profile: basic information and the four lists under it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MedicalProfileTest extends PatientAppTest {

    /**
     * Set by each openTab call and read by the tests afterwards; it stays null until openTab has
     * run.
     */
    private MedicalProfile medical;

    /** The medical profile (of a new patient if none is logged in), from the drawer, on the tab at position. */
    private <F> F openTab(int position) throws Exception {
        // The activity is reused when the test has already logged in, as the failure test does
        // before its loop; otherwise a new patient with a unique email is signed up, so each such
        // test starts with an empty profile.
        if (activity == null)
            loginNewPatient("Ali", "Raza");
        medical = fromDrawer(R.id.navMedicalProfile, MedicalProfile.class);
        // The wait comes before selecting the tab, so the tab layout is only touched once the
        // profile's main layout shows.
        idleUntil(() -> medical.mainLayout.getVisibility() == View.VISIBLE);
        // The tests use the positions as 0 allergies, 1 medications, 2 conditions and 3 reports;
        // the basic information lives on the profile fragment itself.
        medical.tlUserProfileTabs.getTabAt(position).select();
        // The cast is unchecked, so the caller's declared type picks the page class; a wrong
        // position surfaces as a ClassCastException at the caller's assignment, not here.
        @SuppressWarnings("unchecked")
        F tab = (F) page(medical, position);
        return tab;
    }

    @Test
    public void bloodGroupAndHistoriesAreSavedAndABloodGroupIsRequired() throws Exception {
        openTab(0);
        // The edit icon opens the basic info form, which is looked up by its tag so the test can
        // reach its spinner and text fields directly.
        tap(medical.editImg);
        MyHealthBasicInfoInsert form = (MyHealthBasicInfoInsert) activity.getSupportFragmentManager()
                .findFragmentByTag("MyHealthBasicInfoInsert");
        View submit = form.getView().findViewById(R.id.btnSubmit);
        // Submitting before any blood group is chosen must be refused with a snackbar.
        tap(submit);
        awaitSnackbar("Please select blood group.");

        // Spinner index 7 is the entry that the asserts below expect to read back as "AB +".
        form.spBloodGroup.setSelection(7);
        ((EditText) form.getView().findViewById(R.id.etMedicalHistory)).setText("Diabetes type 2");
        ((EditText) form.getView().findViewById(R.id.etSurgicalHistory)).setText("None");
        tap(submit);
        awaitSnackbar("Medical Profile Updated");
        // After saving, the profile shows again; waiting for it keeps the asserts from reading
        // labels that have not yet been refilled.
        idleUntil(() -> medical.isVisible());
        assertEquals("AB +", medical.tvBloodGroup2.getText().toString());
        assertEquals("Diabetes type 2", medical.tvMedicalHistory2.getText().toString());
        // Reads the stored profile back by login id, which also covers the surgical history that
        // the screen asserts skip.
        JSONObject saved = post("getPatientMedicalProfile", mine("patientLoginID")).getJSONArray("data").getJSONObject(0);
        assertEquals("AB +", saved.getString("patientBloodGroup"));
        assertEquals("None", saved.getString("patientSurgicalHistory"));

        // A second form, opened directly rather than through the edit icon, saves with only blood
        // group index 2 set; the profile must then come back showing "O -".
        MyHealthBasicInfoInsert blank = open(activity, new MyHealthBasicInfoInsert());
        blank.spBloodGroup.setSelection(2);
        tap(blank.getView().findViewById(R.id.btnSubmit));
        idleUntil(() -> medical.isVisible() && "O -".equals(medical.tvBloodGroup2.getText().toString()));
    }

    @Test
    public void allergiesAreAddedEditedAndDeletedIncludingOtherOnesButNotTwice() throws Exception {
        MedicalProfileAllergies allergies = openTab(0);
        // More than one spinner entry means the type list has loaded, so index 6 below exists.
        idleUntil(() -> allergies.mainLayout.getVisibility() == View.VISIBLE && allergies.etAllergyType.getCount() > 1);
        // With no type picked, the add is refused with a toast, which is read at once.
        tap(allergies.tvAdd);
        assertEquals("Select Allergy", ShadowToast.getTextOfLatestToast());

        // Index 6 is the type asserted below to read as "Dust".
        allergies.etAllergyType.setSelection(6);
        allergies.etAllergyDescription.setText("Sneezing");
        tap(allergies.tvAdd);
        awaitSnackbar("Allergy Added");
        assertEquals("Dust", row(allergies.recyclerView, 0).vhTextViews.get("tvAddressLine1").getText().toString());
        // Picking the same type again after "add more" must be rejected with a toast, so one type
        // cannot be listed twice.
        tap(allergies.tvAddMore);
        allergies.etAllergyType.setSelection(6);
        tap(allergies.tvAdd);
        awaitToast("Allergy Already Added");

        // The last spinner entry reveals the free-text other field; an empty add sets a field
        // error, and typing "Latex" then adds a second row.
        allergies.etAllergyType.setSelection(allergies.etAllergyType.getCount() - 1);
        idleUntil(() -> allergies.tilOther.getVisibility() == View.VISIBLE);
        tap(allergies.tvAdd);
        assertEquals("Enter Allergy Name", error(allergies, R.id.tilOther));
        allergies.etOther.setText("Latex");
        tap(allergies.tvAdd);
        idleUntil(() -> allergies.ListData.size() == 2);
        assertEquals("Latex", row(allergies.recyclerView, 1).vhTextViews.get("tvAddressLine1").getText().toString());

        // Edit loads the row back into the form, so the spinner must show that row's type again.
        chooseFromMenu(row(allergies.recyclerView, 0), "Edit");
        assertEquals("Dust", allergies.etAllergyType.getSelectedItem().toString());
        allergies.etAllergyDescription.setText("Sneezing and rash");
        tap(allergies.tvAdd);
        awaitSnackbar("Allergy Updated");
        // Deleting row 1 leaves only the edited row, and the stored list confirms both its name
        // and its new description.
        chooseFromMenu(row(allergies.recyclerView, 1), "Delete");
        awaitSnackbar("Allergy Deleted");
        JSONArray saved = post("getPatientAllergies", mine("patientID")).getJSONArray("data");
        assertEquals(1, saved.length());
        assertEquals("Dust", saved.getJSONObject(0).getString("paAllergyName"));
        assertEquals("Sneezing and rash", saved.getJSONObject(0).getString("paAllergyDescription"));

        // Edit followed by Delete on the last row must empty the list and show the add layout
        // again, and an add after that must still work.
        chooseFromMenu(row(allergies.recyclerView, 0), "Edit");
        chooseFromMenu(row(allergies.recyclerView, 0), "Delete");
        idleUntil(() -> allergies.ListData.isEmpty() && allergies.addLayout.getVisibility() == View.VISIBLE);
        allergies.etAllergyType.setSelection(6);
        tap(allergies.tvAdd);
        idleUntil(() -> allergies.ListData.size() == 1);
    }

    @Test
    public void medicationsAreAddedEditedAndDeletedAndMustNotEndBeforeTheyStart() throws Exception {
        MedicalProfileMedication medications = openTab(1);
        idleUntil(() -> medications.mainLayout.getVisibility() == View.VISIBLE);
        medications.etBrandName.setText("Glucophage");
        medications.etGenerics.setText("Metformin");
        medications.etStrength.setText("500");
        medications.spinnerStrengthType.setSelection(1);
        medications.spinnerDrugType.setSelection(1);
        medications.spinnerDose.setSelection(2);
        // chooseDate turns month 3 into picker index 2 (March); the end date, day 1, falls before
        // the start date, day 10, so the add is refused with a toast.
        tap(medications.etStartDate);
        chooseDate(2026, 3, 10);
        tap(medications.etEndDate);
        chooseDate(2026, 3, 1);
        tap(medications.tvAdd);
        assertEquals("Invalid End Date", ShadowToast.getTextOfLatestToast());

        // Moving the end date to a later month lets the add go through, and the row shows both
        // dates as day, month name and year.
        tap(medications.etEndDate);
        chooseDate(2026, 6, 1);
        tap(medications.tvAdd);
        awaitSnackbar("Medication Added");
        assertEquals("10 March, 2026 To 01 June, 2026",
                row(medications.recyclerView, 0).vhTextViews.get("tvReason").getText().toString());

        // Edit must refill the form with the saved brand name before the strength is changed.
        chooseFromMenu(row(medications.recyclerView, 0), "Edit");
        assertEquals("Glucophage", medications.etBrandName.getText().toString());
        medications.etStrength.setText("850");
        tap(medications.tvAdd);
        awaitSnackbar("Medication Updated");
        // The stored row must hold the new strength, the dose label "OD" for spinner index 2, and
        // the end date in year-month-day form.
        JSONObject saved = post("getPatientMedication", mine("pmPatientID")).getJSONArray("data").getJSONObject(0);
        assertEquals("850", saved.getString("pmStrength"));
        assertEquals("OD", saved.getString("pmDose"));
        assertEquals("2026-06-01", saved.getString("pmEndDate"));

        // Deleting while the row is being edited must still remove it from the store, and the form
        // must still add a row once a brand name is entered.
        chooseFromMenu(row(medications.recyclerView, 0), "Edit");
        chooseFromMenu(row(medications.recyclerView, 0), "Delete");
        awaitToast("Deleted");
        assertEquals(0, post("getPatientMedication", mine("pmPatientID")).getJSONArray("data").length());
        medications.etBrandName.setText("Panadol");
        tap(medications.tvAdd);
        idleUntil(() -> medications.ListData.size() == 1);
    }

    @Test
    public void conditionsAreAddedEditedAndDeleted() throws Exception {
        MedicalProfileMedicalCondition conditions = openTab(2);
        idleUntil(() -> conditions.mainLayout.getVisibility() == View.VISIBLE);
        // An empty add sets an error on the condition field's layout rather than showing a toast.
        tap(conditions.tvAdd);
        assertEquals("Select Condition", error(conditions, R.id.tiConditionType));

        conditions.conditionEdt.setText("Hypertension");
        conditions.etDescription.setText("Stage 1");
        tap(conditions.tvAdd);
        awaitSnackbar("Medical Condition Added");
        chooseFromMenu(row(conditions.recyclerView, 0), "Edit");
        assertEquals("Hypertension", conditions.conditionEdt.getText().toString());
        conditions.etDescription.setText("Stage 2");
        tap(conditions.tvAdd);
        awaitSnackbar("Medical Condition Updated");
        // The row's second line, held in the view keyed tvCity, must show the updated description.
        assertEquals("Stage 2", row(conditions.recyclerView, 0).vhTextViews.get("tvCity").getText().toString());
        JSONObject saved = post("getPatientConditions", mine("patientID")).getJSONArray("data").getJSONObject(0);
        assertEquals("Stage 2", saved.getString("pcConditionDescription"));

        // Delete from edit mode must clear the store and leave the form able to add a new
        // condition.
        chooseFromMenu(row(conditions.recyclerView, 0), "Edit");
        chooseFromMenu(row(conditions.recyclerView, 0), "Delete");
        awaitSnackbar("Medical Condition Deleted");
        assertEquals(0, post("getPatientConditions", mine("patientID")).getJSONArray("data").length());
        conditions.conditionEdt.setText("Asthma");
        tap(conditions.tvAdd);
        idleUntil(() -> conditions.ListData.size() == 1);
    }

    @Test
    public void aReportNeedsANameAndAnImageAndCanBeDeleted() throws Exception {
        MedicalProfileReports reports = openTab(3);
        idleUntil(() -> reports.mainLayout.getVisibility() == View.VISIBLE);
        // Validation checks the report name first, as a field error, and only then the image, as a
        // toast.
        tap(reports.tvAdd);
        assertEquals("Enter Report Name", error(reports, R.id.tiInstitute));
        reports.etInstitute.setText("Blood test");
        tap(reports.tvAdd);
        assertEquals("Please Upload Image", ShadowToast.getTextOfLatestToast());

        // Storage read and write permissions are granted before the upload tap, which then shows
        // the chooser dialog checked next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(reports.imUpload);
        assertEquals("Select scanned copy of your report", latestDialogMessage());
        // The positive button leads to the gallery, and answerGallery returns a generated PNG file
        // as the picked result.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        answerGallery();
        awaitToast("Successfully Uploaded");
        tap(reports.tvAdd);
        awaitSnackbar("Report Added");
        JSONObject saved = post("getReports", mine("patientId")).getJSONArray("data").getJSONObject(0);
        assertEquals("Blood test", saved.getString("name"));
        // The stored image value must contain the uploads path, not just the name that was
        // entered.
        assertTrue(saved.getString("image").contains("/uploads/"));
        // After "add more", a new report needs its own image: the earlier upload does not carry
        // over to it.
        tap(reports.tvAddMore);
        reports.etInstitute.setText("Urine test");
        tap(reports.tvAdd);
        assertEquals("Please Upload Image", ShadowToast.getTextOfLatestToast());

        chooseFromMenu(row(reports.recyclerView, 0), "Edit");
        chooseFromMenu(row(reports.recyclerView, 0), "Delete");
        awaitSnackbar("Report Deleted");
        assertEquals(0, post("getReports", mine("patientId")).getJSONArray("data").length());
        // The toast is reset so that the next assert cannot pass on the identical toast shown
        // earlier.
        ShadowToast.reset();
        reports.etInstitute.setText("Urine test");
        tap(reports.tvAdd);
        assertEquals("Please Upload Image", ShadowToast.getTextOfLatestToast());
        tap(reports.imUpload);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        answerGallery();
        awaitToast("Successfully Uploaded");
        tap(reports.tvAdd);
        // The last add is checked only by polling the store until exactly one report exists.
        idleUntil(() -> post("getReports", mine("patientId")).getJSONArray("data").length() == 1);
    }

    @Test
    public void withoutANetworkOrDataTheProfileAndItsListsStopLoadingAndSaySo() throws Exception {
        loginNewPatient("Ali", "Raza");
        // Runs the same checks once offline and once with replies that lack data, so both failure
        // paths are covered.
        for (Runnable failure : new Runnable[]{AppTest::goOffline, AppTest::replyWithoutData}) {
            failure.run();
            // The reset makes the final wait need a toast produced in this round.
            ShadowToast.reset();
            // openTab reuses the activity logged in above, because activity is already set.
            openTab(0);
            // Each of the four pages is selected in turn so that its load runs and fails; its main
            // layout must still become visible.
            for (int position = 0; position < 4; position++) {
                medical.tlUserProfileTabs.getTabAt(position).select();
                View tab = page(medical, position).getView();
                idleUntil(() -> tab.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE);
            }
            // Both kinds of failure must end in the same connection toast.
            awaitToast("Check your Internet Connection");
        }
    }
}
