/*
 * Exercises the doctor's prescription editor on prescription 4 of patient 3. A Tab fragment is
 * opened with the same arguments a pending row of the Prescriptions list passes, and one of its
 * five tabs is selected. Each tab is driven through validation, add, edit and delete, and both its
 * RecyclerView rows and the backend's list for that prescription are checked. Row menus are driven
 * by finding the popup's ListView in the newest window, and snackbars by walking the decor view
 * for snackbar_text views. Tests that seed rows through post or backend.store() remove them in
 * finally blocks, so prescription 4 and the prescriptions table stay as the other tests expect.
 */
package com.example.noman.doctorsides;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.example.noman.doctorsides.ActivityDoctor.TestDetailActivity;
import com.example.noman.doctorsides.Files.ViewHolder;
import com.example.noman.doctorsides.FragmentDoctor.DoctorTab;
import com.example.noman.doctorsides.FragmentDoctor.DoctorTabPatient;
import com.example.noman.doctorsides.FragmentDoctor.Tab;
import com.example.noman.doctorsides.FragmentDoctor.TabDiagnosis;
import com.example.noman.doctorsides.FragmentDoctor.TabDrugs;
import com.example.noman.doctorsides.FragmentDoctor.TabFollowup;
import com.example.noman.doctorsides.FragmentDoctor.TabReferrals;
import com.example.noman.doctorsides.FragmentDoctor.TabTest;
import com.freedoctorsonline.drsb.R;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The seeded doctor (id 1) writes pending prescription 4 of patient 3: the five tabs, a test's
 * detail, and finalizing a prescription from the Prescriptions list.
 */
public class PrescriptionTest extends AppTest {

    /**
     * This is set by openTab or by a test before awaitSnackbar runs, because awaitSnackbar
     * searches this activity's window.
     */
    private PatientLoginMainActivity activity;

    /** Opens the prescription as a pending row of the Prescriptions list does (DoctorTabPatient). */
    static Tab openPrescription(PatientLoginMainActivity activity, int id, int patient, String submitted) {
        Bundle bundle = new Bundle();
        // The id is passed as a string ending in ".0", so 4 becomes "4.0". In the same way, the
        // submitted flag is "0.0" for pending and "1.0" for submitted.
        bundle.putString("prescriptionID", id + ".0");
        bundle.putString("prescriptionStartTime", "2026-12-01T11:45:00.000Z");
        bundle.putInt("prescriptionDoctorID", 1);
        bundle.putInt("prescriptionPatientID", patient);
        bundle.putString("prescriptionSubmitted", submitted);
        bundle.putInt("position", 0);
        Tab tab = new Tab();
        tab.setArguments(bundle);
        // open shows the Tab in the activity and returns it, and its child tabs are then created.
        return open(activity, tab);
    }

    /** Logs the doctor in, opens prescription 4, taps the tab at this position and waits for its list. */
    @SuppressWarnings("unchecked")
    private <F extends Fragment> F openTab(int position, String tag) throws Exception {
        activity = startLoggedIn("doctor@example.com", "Doctor123");
        Tab tab = openPrescription(activity, 4, 3, "0.0");
        // Tab 0 is already selected when the Tab opens, so only later positions need a select.
        if (position > 0)
            tab.tabLayout.getTabAt(position).select();
        // Idling runs the pending fragment transaction, so the tab's fragment can be found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        final F fragment = (F) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // The progress card goes to GONE when the tab's list request ends. After that, rows and
        // the form reflect the backend.
        idleUntil(() -> fragment.getView().findViewById(R.id.centerProgressCard).getVisibility() == View.GONE);
        return fragment;
    }

    /** The row's view holder, once the list, scrolled to it, has drawn it. */
    static ViewHolder row(final RecyclerView list, final int position) {
        // A RecyclerView binds holders only for rows on screen, so without the scroll
        // findViewHolderForAdapterPosition would keep returning null for far rows.
        list.scrollToPosition(position);
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return (ViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    static String rowText(RecyclerView list, int position, String tag) {
        return row(list, position).vhTextViews.get(tag).getText().toString();
    }

    /** Opens the row's menu and picks the item, as a user does. */
    private static void chooseFromRowMenu(RecyclerView list, int position, int itemId) {
        // The ivMore icon opens a popup menu in its own window, not inside the activity's view
        // tree.
        tap(row(list, position).vhImageViews.get("ivMore"));
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // The last root name belongs to the most recently added window, which is the popup just
        // opened.
        String[] names = windows.getViewRootNames();
        ListView menu = findList(windows.getRootView(names[names.length - 1]));
        // Only the item whose id matches is clicked; if no id matches, nothing happens.
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId)
                menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
        // Idling lets the click's handler, and any request it starts, run before the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first ListView found, or null if the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null)
                    return list;
            }
        return null;
    }

    private void awaitSnackbar(final String text) {
        // Each poll collects the texts into a new list and succeeds once any snackbar on screen
        // shows the text, including an older one still visible.
        idleUntil(() -> snackbarTexts(activity.getWindow().getDecorView(), new ArrayList<String>()).contains(text));
    }

    /**
     * Every view with the snackbar_text id adds its text, so several snackbars are all collected.
     */
    private static List<String> snackbarTexts(View view, List<String> texts) {
        if (view.getId() == R.id.snackbar_text)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                snackbarTexts(((ViewGroup) view).getChildAt(i), texts);
        return texts;
    }

    /** Waits until the request sent with a progress dialog has had its reply. */
    private static void awaitReply() {
        // Requests in these tabs show a progress dialog, and this waits for the latest dialog to
        // be dismissed; use it right after an action that shows one.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** What the stand-in holds for prescription 4 under this list call. */
    private static JSONArray held(String getCall) throws Exception {
        // Each list call takes the prescription id and returns its rows under "data", in the order
        // the checks index them.
        return post(getCall, new JSONObject().put("prescriptionID", 4)).getJSONArray("data");
    }

    @Test
    public void diagnosisIsAddedEditedAndDeleted() throws Exception {
        TabDiagnosis diagnosis = openTab(0, "TabDiagnosis");
        // An empty diagnosis is refused with a field error, and nothing is sent.
        tap(diagnosis.tvAdd);
        assertEquals("Enter Diagnosis", diagnosis.tiDiagnosis.getError().toString());

        diagnosis.etDiagnosis.setText("Migraine");
        tap(diagnosis.tvAdd);
        awaitSnackbar("Diagnosis Added");
        // Edit loads the row into the form, so the next Add updates that row instead of adding a
        // new one.
        chooseFromRowMenu(diagnosis.recyclerView, 0, R.id.edit);
        diagnosis.etDiagnosis.setText("Tension headache");
        tap(diagnosis.tvAdd);
        awaitSnackbar("Diagnosis Updated");
        assertEquals("Tension headache", rowText(diagnosis.recyclerView, 0, "tvName"));
        assertEquals("Tension headache", held("getDiagnosisFree").getJSONObject(0).getString("diagnosisDescription"));

        chooseFromRowMenu(diagnosis.recyclerView, 0, R.id.delete);
        awaitSnackbar("Diagnosis Deleted");
        // Delete removes the row from the adapter as well as from the backend.
        assertEquals(0, diagnosis.recyclerView.getAdapter().getItemCount());
        assertEquals(0, held("getDiagnosisFree").length());
    }

    @Test
    public void drugIsAddedEditedAndDeleted() throws Exception {
        TabDrugs drugs = openTab(1, "TabDrugs");
        tap(drugs.tvAdd);
        assertEquals("Enter Brand Name", drugs.tiBrandName.getError().toString());

        drugs.etBrandName.setText("Brufen");
        drugs.etGenerics.setText("Ibuprofen");
        // Index 1 of type is Tablet, 1 of strength unit is mg, 5 of dose is TDS, 1 of duration
        // unit is Days and 1 of remarks is After Meal. Together they give the row texts checked
        // below.
        drugs.spinnerDrugType.setSelection(1);
        drugs.etStrength.setText("2.5");
        drugs.spinnerStrengthType.setSelection(1);
        drugs.etQuantity.setText("10");
        drugs.spinnerDose.setSelection(5);
        drugs.etDuration.setText("3");
        drugs.spinnerDurationType.setSelection(1);
        drugs.spinnerRemarks.setSelection(1);
        // Idling delivers the spinner selection callbacks before Add reads the form.
        shadowOf(Looper.getMainLooper()).idle();
        tap(drugs.tvAdd);
        awaitSnackbar("Drug Added");
        // The row joins type, strength, unit and quantity as "Tablet of 2.5 mg: 10".
        assertEquals("Tablet of 2.5 mg: 10", rowText(drugs.recyclerView, 0, "tvCity"));
        assertEquals("Dose Frequency: TDS for 3 Days", rowText(drugs.recyclerView, 0, "tvCountry"));

        chooseFromRowMenu(drugs.recyclerView, 0, R.id.edit);
        drugs.etBrandName.setText("Brufen 400");
        tap(drugs.tvAdd);
        awaitSnackbar("Drug Updated");
        JSONObject held = held("getDrugsFree").getJSONObject(0);
        assertEquals("Brufen 400", held.getString("drugBrandName"));
        assertEquals("After Meal", held.getString("drugRemarks"));
        // The strength is stored as the string "2.5", with its decimal kept.
        assertEquals("2.5", held.getString("drugStrength"));

        chooseFromRowMenu(drugs.recyclerView, 0, R.id.delete);
        awaitSnackbar("Drug Deleted");
        assertEquals(0, held("getDrugsFree").length());
    }

    @Test
    public void drugFormKeepsItsRowWhenAnotherIsDeleted() throws Exception {
        // The seeded rows' ids come from last_id, so the finally block can delete them even if the
        // test fails.
        int brufen = post("insertDrugFree", new JSONObject().put("drugPrescriptionID", 4).put("drugBrandName", "Brufen")
                .put("drugType", "Tablet").put("drugStrengthUnits", "mg").put("drugDose", "TDS").put("drugRemarks", "After Meal")).getInt("last_id");
        // The second drug has an empty type and dose, which the edit below must keep as empty
        // strings.
        int vitamin = post("insertDrugFree", new JSONObject().put("drugPrescriptionID", 4).put("drugBrandName", "Vitamin C")
                .put("drugType", "").put("drugStrengthUnits", "mg").put("drugDose", "").put("drugRemarks", "After Meal")).getInt("last_id");
        try {
            TabDrugs drugs = openTab(1, "TabDrugs");
            // The form is left editing row 1 while row 0, above it, is deleted. The form must stay
            // open and still target the row it was editing.
            chooseFromRowMenu(drugs.recyclerView, 0, R.id.edit);
            chooseFromRowMenu(drugs.recyclerView, 1, R.id.edit);
            chooseFromRowMenu(drugs.recyclerView, 0, R.id.delete);
            awaitSnackbar("Drug Deleted");
            assertEquals(View.VISIBLE, drugs.addLayout.getVisibility());

            drugs.etBrandName.setText("Vitamin D");
            tap(drugs.tvAdd);
            // "Drug Updated" confirms the save goes to the remaining row instead of inserting a
            // new one, which leaves exactly one row.
            awaitSnackbar("Drug Updated");
            JSONArray held = held("getDrugsFree");
            assertEquals(1, held.length());
            assertEquals("Vitamin D", held.getJSONObject(0).getString("drugBrandName"));
            assertEquals("", held.getJSONObject(0).getString("drugType"));
            assertEquals("", held.getJSONObject(0).getString("drugDose"));
        } finally {
            post("deleteDrugsFree", new JSONObject().put("drugID", brufen));
            post("deleteDrugsFree", new JSONObject().put("drugID", vitamin));
        }
    }

    @Test
    public void testIsAddedEditedAndDeleted() throws Exception {
        TabTest tests = openTab(2, "TabTest");
        tap(tests.tvAdd);
        // The test type is checked before the name and is reported by toast, not by a field error.
        assertEquals("Select Test Type", ShadowToast.getTextOfLatestToast());
        tests.spinnerTestType.setSelection(1);
        tap(tests.tvAdd);
        assertEquals("Enter Test Name", tests.tiName.getError().toString());

        tests.etName.setText("CBC");
        tap(tests.tvAdd);
        awaitSnackbar("Test Added");
        chooseFromRowMenu(tests.recyclerView, 0, R.id.edit);
        // Index 2 of the type spinner is Radiology. The row shows the category in the view tagged
        // tvAddressLine1.
        tests.spinnerTestType.setSelection(2);
        tests.etName.setText("Chest X-ray");
        tap(tests.tvAdd);
        awaitSnackbar("Test Updated");
        assertEquals("Radiology", rowText(tests.recyclerView, 0, "tvAddressLine1"));
        JSONObject held = held("getTestsFree").getJSONObject(0);
        assertEquals("Chest X-ray", held.getString("testName"));
        assertEquals("Radiology", held.getString("testCategory"));

        chooseFromRowMenu(tests.recyclerView, 0, R.id.delete);
        // The delete snackbar says only "Deleted".
        awaitSnackbar("Deleted");
        assertEquals(0, held("getTestsFree").length());
    }

    @Test
    public void referralIsAddedEditedAndDeleted() throws Exception {
        TabReferrals referrals = openTab(3, "TabReferrals");
        tap(referrals.tvAdd);
        assertEquals("Enter Referral", referrals.tiName.getError().toString());

        referrals.etName.setText("Dr. Usman Raza, Cardiology");
        referrals.etDescription.setText("Chest pain");
        tap(referrals.tvAdd);
        awaitSnackbar("Referral Added");
        chooseFromRowMenu(referrals.recyclerView, 0, R.id.edit);
        referrals.etDescription.setText("Chest pain on exertion");
        tap(referrals.tvAdd);
        awaitSnackbar("Referral Updated");
        // The row shows the description in the view tagged tvCity.
        assertEquals("Chest pain on exertion", rowText(referrals.recyclerView, 0, "tvCity"));
        assertEquals("Chest pain on exertion", held("getRefferellsFree").getJSONObject(0).getString("refferellDescription"));

        // After a cancelled edit, "add more" adds a new referral.
        chooseFromRowMenu(referrals.recyclerView, 0, R.id.edit);
        tap(referrals.tvCancel);
        tap(referrals.tvAddMore);
        referrals.etName.setText("Dr. Hina Aslam, Dermatology");
        tap(referrals.tvAdd);
        // No snackbar is checked here, so the test waits for the request's progress dialog
        // instead. Two stored referrals prove the form added a new one rather than updating.
        awaitReply();
        assertEquals(2, held("getRefferellsFree").length());

        // Row 1 is deleted before row 0, and each delete's reply is awaited before the next.
        chooseFromRowMenu(referrals.recyclerView, 1, R.id.delete);
        awaitReply();
        chooseFromRowMenu(referrals.recyclerView, 0, R.id.delete);
        awaitReply();
        assertEquals(0, held("getRefferellsFree").length());
    }

    @Test
    public void followUpIsAddedEditedAndDeleted() throws Exception {
        TabFollowup followUps = openTab(4, "TabFollowup");
        // Validation runs in this order: duration count as a field error, duration type as a
        // toast, then description as a field error.
        tap(followUps.tvAdd);
        assertEquals("Enter Duration", followUps.tiName.getError().toString());
        followUps.etName.setText("2");
        tap(followUps.tvAdd);
        assertEquals("Select Duration Type", ShadowToast.getTextOfLatestToast());
        followUps.spinnerDurationType.setSelection(2);
        tap(followUps.tvAdd);
        assertEquals("Enter Some Description", followUps.tiDescription.getError().toString());

        followUps.etDescription.setText("Bring the blood report");
        tap(followUps.tvAdd);
        awaitSnackbar("Followup Added");
        // Count 2 with type index 2 reads "Follow for 2 Months".
        assertEquals("Follow for 2 Months", rowText(followUps.recyclerView, 0, "tvAddressLine1"));
        chooseFromRowMenu(followUps.recyclerView, 0, R.id.edit);
        followUps.etName.setText("1");
        followUps.spinnerDurationType.setSelection(1);
        tap(followUps.tvAdd);
        awaitSnackbar("Followup Updated");
        // Count 1 with type index 1 reads in the singular, "1 Day", and is saved as follow 1 with
        // span "d".
        assertEquals("Follow for 1 Day", rowText(followUps.recyclerView, 0, "tvAddressLine1"));
        JSONObject held = held("getFollowUpsFree").getJSONObject(0);
        assertEquals(1, held.getInt("follow"));
        assertEquals("d", held.getString("followDurationSpan"));

        // After a cancelled edit, "add more" adds a new follow-up; so does the form after another
        // row was deleted during an edit.
        chooseFromRowMenu(followUps.recyclerView, 0, R.id.edit);
        tap(followUps.tvCancel);
        tap(followUps.tvAddMore);
        addFollowUp(followUps, "3", 2, "Review");
        // Row 1 (Review) is put under edit, then row 0 is deleted. The next save must add a row,
        // so two remain with Review first.
        chooseFromRowMenu(followUps.recyclerView, 1, R.id.edit);
        chooseFromRowMenu(followUps.recyclerView, 0, R.id.delete);
        awaitReply();
        addFollowUp(followUps, "1", 3, "Yearly check");
        JSONArray rows = held("getFollowUpsFree");
        assertEquals(2, rows.length());
        assertEquals("Review", rows.getJSONObject(0).getString("followDescription"));

        chooseFromRowMenu(followUps.recyclerView, 1, R.id.delete);
        awaitReply();
        chooseFromRowMenu(followUps.recyclerView, 0, R.id.delete);
        awaitReply();
        assertEquals(0, held("getFollowUpsFree").length());
    }

    private static void addFollowUp(TabFollowup followUps, String count, int type, String description) {
        followUps.etName.setText(count);
        followUps.spinnerDurationType.setSelection(type);
        followUps.etDescription.setText(description);
        // Idling delivers the spinner selection before Add, and awaitReply waits for the insert to
        // finish.
        shadowOf(Looper.getMainLooper()).idle();
        tap(followUps.tvAdd);
        awaitReply();
    }

    @Test
    public void testFormAfterAnUnknownCategoryAndADeleteAddsANewTest() throws Exception {
        // The first seeded category is one the spinner has and the second is one it lacks. Editing
        // them in that order checks that the earlier selection is not reused.
        post("insertTestFree", new JSONObject().put("prescriptionID", 4).put("testName", "Lipid profile").put("testCategory", "Pathology"));
        post("insertTestFree", new JSONObject().put("prescriptionID", 4).put("testName", "HbA1c").put("testCategory", "Biochemistry"));
        try {
            // A category the spinner lacks asks for one, rather than keeping the earlier row's.
            TabTest tests = openTab(2, "TabTest");
            chooseFromRowMenu(tests.recyclerView, 0, R.id.edit);
            chooseFromRowMenu(tests.recyclerView, 1, R.id.edit);
            tap(tests.tvAdd);
            assertEquals("Select Test Type", ShadowToast.getTextOfLatestToast());

            // Deleting a row above the one being edited leaves the form for a new test.
            chooseFromRowMenu(tests.recyclerView, 0, R.id.delete);
            awaitSnackbar("Deleted");
            tests.spinnerTestType.setSelection(1);
            tests.etName.setText("CBC");
            tap(tests.tvAdd);
            awaitSnackbar("Test Added");
            JSONArray held = held("getTestsFree");
            assertEquals("HbA1c", held.getJSONObject(0).getString("testName"));
            assertEquals("CBC", held.getJSONObject(1).getString("testName"));
        } finally {
            // Cleanup deletes every test row left on prescription 4, whichever of the steps above
            // ran.
            JSONArray held = held("getTestsFree");
            for (int i = 0; i < held.length(); i++)
                post("deleteTestFree", new JSONObject().put("testID", held.getJSONObject(i).getInt("testID")));
        }
    }

    @Test
    public void failedLoadEndsTheProgressCardAndSaysSo() throws Exception {
        activity = startLoggedIn("doctor@example.com", "Doctor123");
        // The app goes offline before the tab opens, so the tab's first list request fails.
        goOffline();
        openPrescription(activity, 4, 3, "0.0").tabLayout.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        final TabTest tests = (TabTest) activity.getSupportFragmentManager().findFragmentByTag("TabTest");
        // Even after the failed load, the main layout is shown, the progress card is hidden and a
        // toast reports the connection.
        idleUntil(() -> tests.mainLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tests.centerProgressCard.getVisibility());
        assertEquals("Check your Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void testDetailShowsTheTappedTest() throws Exception {
        int id = post("insertTestFree", new JSONObject().put("prescriptionID", 4).put("testName", "Lipid profile")
                .put("testCategory", "Pathology")).getInt("last_id");
        try {
            TabTest tests = openTab(2, "TabTest");
            // Tapping a test row starts TestDetailActivity. Its intent is taken from the shadow
            // and built here, because Robolectric does not launch it on its own.
            tap(row(tests.recyclerView, 0).view);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            TestDetailActivity detail = Robolectric.buildActivity(TestDetailActivity.class, intent).setup().get();

            assertEquals("Test Category: Pathology", ((TextView) detail.findViewById(R.id.nameTv)).getText().toString());
            assertEquals("Test Name: Lipid profile", ((TextView) detail.findViewById(R.id.testName)).getText().toString());
            // The date shown is the testDate the backend stored when the row was inserted.
            assertEquals("Date: " + held("getTestsFree").getJSONObject(0).getString("testDate"),
                    ((TextView) detail.findViewById(R.id.testDate)).getText().toString());
            assertEquals(R.drawable.document,
                    shadowOf(((ImageView) detail.findViewById(R.id.ivProfile)).getDrawable()).getCreatedFromResId());
        } finally {
            post("deleteTestFree", new JSONObject().put("testID", id));
        }
    }

    @Test
    public void finalizedPrescriptionIsSubmittedAndReadOnly() throws Exception {
        // A pending consultation of its own (the newest of the doctor's), so the seeded ones stay pending.
        JsonObject consultation = new JsonObject();
        // Id 90 with the latest start time of the doctor's prescriptions makes this row 0 of the
        // list, which the test opens and finalizes.
        consultation.addProperty("prescriptionID", 90);
        consultation.addProperty("prescriptionDoctorID", 1);
        consultation.addProperty("prescriptionPatientID", 3);
        consultation.addProperty("prescriptionStartTime", "2026-12-05T10:00:00.000Z");
        consultation.addProperty("noPrescription", 0);
        consultation.addProperty("prescriptionSubmitted", 0);
        // The row goes straight into the backend's prescriptions table, and the finally block
        // removes the same object.
        backend.store().rows("prescriptions").add(consultation);
        try {
            activity = startLoggedIn("doctor@example.com", "Doctor123");
            DoctorTab home = (DoctorTab) activity.getSupportFragmentManager().findFragmentByTag("DoctorTab");
            // Tab 1 of the doctor's home shows the Prescriptions list, whose rows show the status
            // in the view tagged tvContactTime.
            home.tabLayout.getTabAt(1).select();
            shadowOf(Looper.getMainLooper()).idle();
            final DoctorTabPatient list = (DoctorTabPatient) activity.getSupportFragmentManager().findFragmentByTag("DoctorTabPatient");
            idleUntil(() -> "Pending".equals(rowText(list.recyclerView, 0, "tvContactTime")));
            tap(row(list.recyclerView, 0).view);

            // The finalize menu item asks for confirmation, and only the positive button sends the
            // prescription.
            shadowOf(activity).clickMenuItem(R.id.finalizeMenuItem);
            assertEquals("Do you really want to send this prescription. Please note once the prescription is sent, it cannot be modified afterwards.",
                    latestDialogMessage());
            tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
            awaitToast("This prescription has been sent to patient.");
            // The list row changes from Pending to Submitted after the send.
            idleUntil(() -> "Submitted".equals(rowText(list.recyclerView, 0, "tvContactTime")));

            // Opened again as submitted: no way to add, and a second finalize is refused.
            openPrescription(activity, 90, 3, "1.0");
            TabDiagnosis diagnosis = (TabDiagnosis) activity.getSupportFragmentManager().findFragmentByTag("TabDiagnosis");
            idleUntil(() -> diagnosis.mainLayout.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, diagnosis.tvAddMore.getVisibility());
            assertEquals(View.GONE, diagnosis.addLayout.getVisibility());
            shadowOf(activity).clickMenuItem(R.id.finalizeMenuItem);
            awaitToast("Sorry, Prescription Already Submitted");
        } finally {
            backend.store().rows("prescriptions").remove(consultation);
        }
    }
}
