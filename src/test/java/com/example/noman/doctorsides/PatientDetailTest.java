/*
 * Checks a logged-in doctor's view of a patient's records. It covers medical health reached from a
 * prescription's tab, the three full lists behind it, the prescription history reached from a
 * home-screen request, and paging of that history. Screens are opened either by tapping through
 * the app or directly through openFor, which passes the patient's login id in the arguments. The
 * shown and onlyRow helpers idle the main looper or poll until fragments and rows exist, so the
 * asserts read settled views. One test adds rows to the backend's prescriptions table and removes
 * them again in a finally block.
 */
package com.example.noman.doctorsides;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.example.noman.doctorsides.FragmentDoctor.AllergiesFragment;
import com.example.noman.doctorsides.FragmentDoctor.DoctorImmediateRequests;
import com.example.noman.doctorsides.FragmentDoctor.MedicalConditionFragment;
import com.example.noman.doctorsides.FragmentDoctor.MedicationFragment;
import com.example.noman.doctorsides.FragmentDoctor.PatientDetailMedicalHealth;
import com.example.noman.doctorsides.FragmentDoctor.ParentFragment;
import com.example.noman.doctorsides.FragmentDoctor.PatientDetailRadHistory;
import com.example.noman.doctorsides.FragmentDoctor.Tab;
import com.example.noman.doctorsides.FragmentDoctor.TabDiagnosis;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.example.noman.doctorsides.PrescriptionTest.openPrescription;
import static com.example.noman.doctorsides.PrescriptionTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The seeded doctor (id 1) looks at patient 2 (Ali Khan): medical health from a prescription, and
 * the prescription history from a home-screen request.
 */
public class PatientDetailTest extends AppTest {

    /**
     * Set at the start of each test by startLoggedIn; shown and openFor read it, so they may only
     * be used after that.
     */
    private PatientLoginMainActivity activity;

    @SuppressWarnings("unchecked")
    private <F> F shown(String tag) {
        // Pending main-looper work runs first so that a fragment transaction started by the last
        // tap has committed before the lookup; a missing tag yields null.
        shadowOf(Looper.getMainLooper()).idle();
        return (F) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The first line of the list's only row, once the list has it. */
    private static String onlyRow(final RecyclerView list) {
        // Waits for exactly one item, so a list holding none or several rows never settles here
        // instead of returning a wrong first row.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        return rowText(list, 0, "tvAddressLine1");
    }

    @Test
    public void doctorSeesPatientsMedicalHealthAndFullLists() throws Exception {
        activity = startLoggedIn("doctor@example.com", "Doctor123");
        // Opens a prescription through PrescriptionTest's helper; the returned tab's view is the
        // control tapped next to reach medical health.
        Tab tab = openPrescription(activity, 3, 2, "0.0");
        tap(tab.view);
        final PatientDetailMedicalHealth health = shown("PatientDetailMedicalHealth");
        idleUntil(() -> health.mainLayout.getVisibility() == View.VISIBLE);
        // The health screen must show the seeded patient's record, with exactly one row in each of
        // its three lists.
        assertEquals("B +", health.tvBloodGroup2.getText().toString());
        assertEquals("Asthma since childhood", health.tvMedicalHistory2.getText().toString());
        assertEquals("Appendectomy (2012)", health.tvSurgicalHistory2.getText().toString());
        assertEquals("Penicillin", onlyRow(health.recyclerViewAllergies));
        assertEquals("Salbutamol", onlyRow(health.recyclerViewMedication));
        assertEquals("Asthma", onlyRow(health.recyclerViewCondition));

        // tvView1, tvView2 and tvView3 open the full allergies, medications and conditions lists;
        // back is pressed between them so each one opens from the health screen.
        tap(health.tvView1);
        AllergiesFragment allergies = shown("AllergiesFragment");
        assertEquals("Penicillin", onlyRow(allergies.recyclerView));
        activity.onBackPressed();
        tap(health.tvView2);
        MedicationFragment medication = shown("MedicationFragment");
        assertEquals("Salbutamol", onlyRow(medication.recyclerView));
        activity.onBackPressed();
        tap(health.tvView3);
        MedicalConditionFragment conditions = shown("MedicalConditionFragment");
        assertEquals("Asthma", onlyRow(conditions.recyclerView));
    }

    /** Opens the screen for patient 2, as its caller does. */
    private <F extends ParentFragment> F openFor(F fragment) {
        // The id is stored as a string under patientLoginID, and the arguments are set before open
        // because a fragment's arguments must be in place before it is added.
        Bundle bundle = new Bundle();
        bundle.putString("patientLoginID", "2");
        fragment.setArguments(bundle);
        return open(activity, fragment);
    }

    @Test
    public void failedLoadsEndTheProgressAndSaySo() throws Exception {
        activity = startLoggedIn("doctor@example.com", "Doctor123");
        // Repeats the checks offline and with replies that lack data; toasts are reset each round,
        // so the final assert needs a toast from this round.
        for (Runnable failure : new Runnable[]{AppTest::goOffline, AppTest::replyWithoutData}) {
            failure.run();
            ShadowToast.reset();
            final PatientDetailMedicalHealth health = openFor(new PatientDetailMedicalHealth());
            // Each screen hides its own progress view; waiting for GONE shows that a failed load
            // does not leave it running.
            idleUntil(() -> health.mainLayout.getVisibility() == View.VISIBLE && health.progressBar0.getVisibility() == View.GONE);
            final AllergiesFragment allergies = openFor(new AllergiesFragment());
            idleUntil(() -> allergies.centerProgressCard.getVisibility() == View.GONE);
            final MedicationFragment medication = openFor(new MedicationFragment());
            idleUntil(() -> medication.centerProgressCard.getVisibility() == View.GONE);
            final MedicalConditionFragment conditions = openFor(new MedicalConditionFragment());
            idleUntil(() -> conditions.centerProgressCard.getVisibility() == View.GONE);
            final PatientDetailRadHistory history = openFor(new PatientDetailRadHistory());
            idleUntil(() -> history.progressBar.getVisibility() == View.GONE);
            assertEquals("Check your Internet Connection", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void historyAsksForTheNextPageAtTheListEndAgainAfterAFailure() throws Exception {
        // Seven extra submitted consultations for the same doctor and patient, with ids 70 to 76.
        List<JsonObject> added = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            JsonObject consultation = new JsonObject();
            consultation.addProperty("prescriptionID", 70 + i);
            consultation.addProperty("prescriptionDoctorID", 1);
            consultation.addProperty("prescriptionPatientID", 2);
            // Appending i gives each added row a different day, so no two rows share a start time.
            consultation.addProperty("prescriptionStartTime", "2026-12-2" + i + "T10:00:00.000Z");
            consultation.addProperty("noPrescription", 0);
            consultation.addProperty("prescriptionSubmitted", 1);
            added.add(consultation);
        }
        // The rows are added before login, so the first history load already includes them.
        backend.store().rows("prescriptions").addAll(added);
        try {
            activity = startLoggedIn("doctor@example.com", "Doctor123");
            final PatientDetailRadHistory history = openFor(new PatientDetailRadHistory());
            // The first page is awaited at 10 items; the next page is expected to bring the count
            // to 11.
            idleUntil(() -> history.recyclerView.getAdapter() != null && history.recyclerView.getAdapter().getItemCount() == 10);
            // Going offline before scrolling to the end makes the next-page request fail, after
            // which the side progress must be hidden.
            goOffline();
            history.recyclerView.scrollBy(0, 10000);
            idleUntil(() -> "Check your Internet Connection".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, history.sideProgress.getVisibility());

            // Once the backend is back, scrolling up a little and then to the end again must
            // repeat the request, so a failed page does not stop paging.
            startBackend();
            history.recyclerView.scrollBy(0, -10);
            history.recyclerView.scrollBy(0, 10000);
            idleUntil(() -> history.recyclerView.getAdapter().getItemCount() == 11);
        } finally {
            // Removing the added rows in finally keeps the shared table as seeded, even when an
            // assert above fails.
            backend.store().rows("prescriptions").removeAll(added);
        }
    }

    @Test
    public void doctorOpensPrescriptionHistoryAndPendingPrescription() throws Exception {
        activity = startLoggedIn("doctor@example.com", "Doctor123");
        final DoctorImmediateRequests requests = shown("DoctorImmediateRequests");
        // Two requests are listed; the patient's row is chosen by its name because their order is
        // not assumed.
        idleUntil(() -> requests.recyclerView.getAdapter() != null && requests.recyclerView.getAdapter().getItemCount() == 2);
        int ali = rowText(requests.recyclerView, 0, "tvAddressLine1").equals("Ali Khan") ? 0 : 1;
        tap(PrescriptionTest.row(requests.recyclerView, ali).view);

        final PatientDetailRadHistory history = shown("PatientDetailRadHistory");
        idleUntil(() -> history.recyclerView.getAdapter() != null && history.recyclerView.getAdapter().getItemCount() == 4);
        // The patient's history has four rows; the loop finds the one whose contact-time view
        // reads "Pending".
        int pending = -1;
        for (int i = 0; i < 4; i++)
            if (rowText(history.recyclerView, i, "tvContactTime").equals("Pending"))
                pending = i;
        // The pending row's first line is checked against the prescribing doctor's name before the
        // row is opened.
        assertEquals("Dr. Sara Ahmed", rowText(history.recyclerView, pending, "tvAddressLine1"));
        tap(PrescriptionTest.row(history.recyclerView, pending).view);

        final TabDiagnosis diagnosis = shown("TabDiagnosis");
        idleUntil(() -> diagnosis.recyclerView.getAdapter() != null && diagnosis.recyclerView.getAdapter().getItemCount() == 1);
        // The diagnosis tab must list that prescription's single diagnosis.
        assertEquals("Seasonal allergy", rowText(diagnosis.recyclerView, 0, "tvName"));
        // The history passes the prescription's patient on, so the FAB opens Ali Khan's medical health.
        tap(((Tab) shown("Tab")).view);
        // The blood group shown confirms that the health screen loaded for the prescription's
        // patient.
        final PatientDetailMedicalHealth health = shown("PatientDetailMedicalHealth");
        idleUntil(() -> "B +".equals(health.tvBloodGroup2.getText().toString()));
    }
}
