/*
 * Robolectric tests that log in as a doctor or a patient through the inherited startLoggedIn, then
 * drive the home screen's fragments, found by tag in the support fragment manager, by setting
 * text, firing editor actions, selecting tabs and clicking dialog buttons. Results are read back
 * through each row's ViewHolder text and image maps, the shadowed notification, alarm, toast,
 * dialog and popup state, the SQLite cache and the backend's stored rows. Work that finishes later
 * is waited on by passing conditions to idleUntil, and the private helpers at the end wrap the
 * conditions that must hold before the next step can act.
 */
package com.example.noman.doctorsides;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.example.noman.doctorsides.ActivityDoctor.MainActivity;
import com.example.noman.doctorsides.ActivityDoctor.MyBroadCastReciever;
import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.example.noman.doctorsides.FragmentDoctor.DoctorImmediateRequests;
import com.example.noman.doctorsides.FragmentDoctor.DoctorTabPatient;
import com.example.noman.doctorsides.FragmentDoctor.PatientTabHome3;
import com.example.noman.doctorsides.Files.ViewHolder;
import com.example.noman.doctorsides.Models.Consultations;
import com.example.noman.doctorsides.Models.MySQLiteHelper;
import com.freedoctorsonline.drsb.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The logged-in home: its two tabs for doctors and patients, and the medicine-delivery request. */
public class HomeTabsTest extends AppTest {

    @Test
    public void doctorHomeListsImmediateRequestsFilteredByName() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Firing the receiver directly with an empty intent posts one notification; the zero count
        // checked after login shows that opening the doctor home clears it.
        new MyBroadCastReciever().onReceive(app, new Intent());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());

        PatientLoginMainActivity activity = startLoggedIn("doctor@example.com", "Doctor123");
        final DoctorImmediateRequests home = (DoctorImmediateRequests) activity.getSupportFragmentManager()
                .findFragmentByTag("DoctorImmediateRequests");
        // Waiting for two bound rows, not just a count of two, lets the text lookups below read
        // live holders.
        awaitRows(home.recyclerView, 2);
        assertTrue(home.tiMinDate.isShown());
        assertEquals("Home", activity.toolbarTitle.getText().toString());
        assertEquals("Ayesha Malik", text(home.recyclerView, 0, "tvAddressLine1"));
        assertEquals("Fee: 300 PKR", text(home.recyclerView, 0, "tvContactTime"));
        assertEquals("Free Call", text(home.recyclerView, 1, "tvContactTime"));
        assertEquals(0, shadowOf(notifications).size());
        // Login also schedules an alarm whose PendingIntent targets the same receiver; the shadow
        // keeps the saved intent, so its component class can be compared.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(MyBroadCastReciever.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm()
                .operation).getSavedIntent().getComponent().getClassName());

        // The test expects a lowercase query to match one row once the editor action runs the
        // filter.
        search(home.etName, "khan");
        awaitRows(home.recyclerView, 1);
        assertEquals("Ali Khan", text(home.recyclerView, 0, "tvAddressLine1"));
        search(home.etName, "Nobody");
        // A query with no match leaves no rows to await, so the test waits for the empty-state
        // view to become visible instead.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.tvConsultationsEmpty.isShown();
            }
        });
        assertEquals("You do not have any pending patients at this moment", home.tvConsultationsEmpty.getText().toString());
    }

    @Test
    public void doctorHomeRecoversFromALostNetworkAndShowsTheLatestFilterOnly() throws Exception {
        PatientLoginMainActivity activity = startLoggedIn("doctor@example.com", "Doctor123");
        DoctorImmediateRequests home = (DoctorImmediateRequests) activity.getSupportFragmentManager()
                .findFragmentByTag("DoctorImmediateRequests");
        awaitRows(home.recyclerView, 2);
        // With the backend cut, changing the date filter must end in the connection toast, with
        // the center progress card hidden again rather than left spinning.
        goOffline();
        home.etDate.setText("2026-12-01");
        awaitToast("Check your Internet Connection");
        assertFalse(home.centerProgressCard.isShown());
        startBackend();
        // After the backend returns, the date is changed once more and ivRemove is tapped; the
        // list must settle on the same two rows it showed before going offline.
        home.etDate.setText("2026-11-30");
        tap(home.ivRemove);
        awaitRows(home.recyclerView, 2);
    }

    @Test
    public void prescriptionsRecoverFromALostNetworkAndShowTheLatestSearchOnly() throws Exception {
        PatientLoginMainActivity activity = startLoggedIn("doctor@example.com", "Doctor123");
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        activity.getSupportFragmentManager().executePendingTransactions();
        DoctorTabPatient list = (DoctorTabPatient) activity.getSupportFragmentManager().findFragmentByTag("DoctorTabPatient");
        search(list.etName, "Ayesha");
        awaitRows(list.recyclerView, 2);
        goOffline();
        list.etDate.setText("2026-12-01");
        awaitToast("Check your Internet Connection");
        assertFalse(list.centerProgressCard.isShown());
        startBackend();
        list.etDate.setText("2026-11-29");
        tap(list.ivRemove);
        awaitRows(list.recyclerView, 2);
        assertEquals("Ayesha Malik", text(list.recyclerView, 1, "tvAddressLine1"));
    }

    @Test
    public void doctorPrescriptionsShowStatusesAndPendingOneOpensThePrescription() throws Exception {
        PatientLoginMainActivity activity = startLoggedIn("doctor@example.com", "Doctor123");
        DoctorTabPatient list = openPrescriptions(activity);
        // Without a filter the doctor sees five prescriptions; positions 0, 2 and 4 cover the
        // three statuses the adapter writes into tvContactTime.
        awaitRows(list.recyclerView, 5);
        assertEquals("Pending", text(list.recyclerView, 0, "tvContactTime"));
        assertEquals("Submitted", text(list.recyclerView, 2, "tvContactTime"));
        assertEquals("No Prescription", text(list.recyclerView, 4, "tvContactTime"));
        assertEquals("Ayesha Malik", text(list.recyclerView, 0, "tvAddressLine1"));

        // Tapping the row of a pending prescription opens a fragment tagged Tab. Its arguments
        // hold prescriptionID and prescriptionSubmitted as strings formatted from doubles (4.0,
        // 0.0) and the doctor and patient IDs as ints (1 and 3).
        tap(holder(list.recyclerView, 0).view);
        android.support.v4.app.Fragment tab = activity.getSupportFragmentManager().findFragmentByTag("Tab");
        assertNotNull(tab);
        assertEquals("4.0", tab.getArguments().getString("prescriptionID"));
        assertEquals(1, tab.getArguments().getInt("prescriptionDoctorID"));
        assertEquals(3, tab.getArguments().getInt("prescriptionPatientID"));
        assertEquals("0.0", tab.getArguments().getString("prescriptionSubmitted"));
    }

    @Test
    public void prescriptionsShowTheCacheBeforeTheReplyReplacesIt() throws Exception {
        MySQLiteHelper cache = new MySQLiteHelper(RuntimeEnvironment.getApplication());
        // A consultation stored under the doctor's email before login is what the prescriptions
        // tab can show before any reply arrives.
        cache.insertConsultations(new Consultations("", "Cached", "Person", "", "2026-10-01T10:00:00.000Z", "0.0", "1.0",
                "", "9.0", 1, 2, "doctor@example.com"));
        PatientLoginMainActivity activity = startLoggedIn("doctor@example.com", "Doctor123");
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        activity.getSupportFragmentManager().executePendingTransactions();
        DoctorTabPatient list = (DoctorTabPatient) activity.getSupportFragmentManager().findFragmentByTag("DoctorTabPatient");
        // The count is checked before any waiting, so the single cached row must be on screen as
        // soon as the tab opens.
        assertEquals(1, list.recyclerView.getAdapter().getItemCount());
        assertEquals("Cached Person", text(list.recyclerView, 0, "tvAddressLine1"));
        assertEquals("Submitted", text(list.recyclerView, 0, "tvContactTime"));

        awaitRows(list.recyclerView, 5);
        // After the reply, the cache for the same email holds exactly five rows, so the reply
        // replaces the cached row instead of being added to it.
        assertEquals(5, cache.getConsultations("doctor@example.com").size());
        assertEquals("Ayesha", cache.getConsultations("doctor@example.com").get(0).getString("personFirstName"));
    }

    @Test
    public void patientHomeConfirmsTheCallThenAsksPermissionsOrShowsThePlaceholder() throws Exception {
        PatientLoginMainActivity activity = startLoggedIn("patient@example.com", "Patient123");
        PatientTabHome3 home = (PatientTabHome3) activity.getSupportFragmentManager().findFragmentByTag("PatientTabHome3");
        // Each call button first raises a confirmation dialog, and only its positive button goes
        // on.
        tap(home.btnAudio);
        assertEquals("Are you sure you wish to proceed?", latestDialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, activity.isAudio);
        // Without granted permissions, going on requests CAMERA and RECORD_AUDIO in that order.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        // Once both are granted, the video path skips the request, sets isAudio to 0 and shows the
        // placeholder dialog instead.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        tap(home.btnVideo);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, activity.isAudio);
        assertEquals("Ad placeholder", latestDialogMessage());
    }

    @Test
    public void patientPrescriptionsAndMedicineDeliveryRequest() throws Exception {
        PatientLoginMainActivity activity = startLoggedIn("patient@example.com", "Patient123");
        DoctorTabPatient list = openPrescriptions(activity);
        awaitRows(list.recyclerView, 4);
        assertEquals("Dr. Sara Ahmed", text(list.recyclerView, 0, "tvAddressLine1"));
        assertEquals("Pending", text(list.recyclerView, 0, "tvContactTime"));
        RecyclerView.Adapter rows = list.recyclerView.getAdapter();
        // A fresh holder is bound to position 3 and then to 0 to check that each bind resets
        // ivMore: hidden for the last row, shown again for the pending first row, so a reused
        // holder keeps no stale visibility.
        ViewHolder recycled = (ViewHolder) rows.createViewHolder(list.recyclerView, 0);
        rows.bindViewHolder(recycled, 3);
        assertEquals(View.GONE, recycled.vhImageViews.get("ivMore").getVisibility());
        rows.bindViewHolder(recycled, 0);
        assertEquals(View.VISIBLE, recycled.vhImageViews.get("ivMore").getVisibility());

        // ivMore opens a popup list; clicking its first item and idling the main looper leaves the
        // delivery form as the latest dialog.
        tap(holder(list.recyclerView, 0).vhImageViews.get("ivMore"));
        ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf(menu).performItemClick(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final Dialog form = ShadowDialog.getLatestDialog();
        // Submitting with an empty address is refused with a toast before any confirmation dialog
        // appears.
        tap(form.findViewById(R.id.btnRate));
        assertEquals("Enter Address", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.etAddress)).setText("House 12, Street 4");
        // Country index 0 and city index 1 are the choices that end up in the stored request
        // checked below.
        pick((AppCompatAutoCompleteTextView) form.findViewById(R.id.spinnerCountry), 0);
        pick((AppCompatAutoCompleteTextView) form.findViewById(R.id.spinnerCity), 1);
        ((EditText) form.findViewById(R.id.etContact)).setText("03001234567");
        tap(form.findViewById(R.id.btnRate));
        assertEquals("Are you sure you want to send request?", latestDialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        awaitToast("Request Send Successfully");
        assertFalse(form.isShowing());
        List<JsonObject> stored = backend.store().rows("medicineDeliveries");
        // The last stored medicineDeliveries row is the request just sent; its prescription and
        // patient IDs are stored as ints, 3 and 2.
        JsonObject request = stored.get(stored.size() - 1);
        assertEquals("Karachi", request.get("city").getAsString());
        assertEquals("Pakistan", request.get("country").getAsString());
        assertEquals(3, request.get("prescriptionID").getAsInt());
        assertEquals(2, request.get("PatientID").getAsInt());
    }

    @Test
    public void anInvalidTokenShowsTheSessionExpiredMessage() throws Exception {
        PatientLoginMainActivity activity = startLoggedIn("patient@example.com", "Patient123");
        // Overwriting the token in the static credential map makes the next request from the
        // prescriptions tab fail, which must surface as the session-expired dialog.
        PatientLoginMainActivity.dataForCredentialsApproval.put("token", "no-longer-valid");
        openPrescriptions(activity);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Your session has expired. Please log in again.".equals(latestDialogMessage());
            }
        });
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirming the dialog starts MainActivity and finishes the current activity.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static DoctorTabPatient openPrescriptions(PatientLoginMainActivity activity) {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Idling the main looper here both commits the tab's fragment transaction and runs any
        // work the new fragment posts, so callers get a started fragment.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (DoctorTabPatient) activity.getSupportFragmentManager().findFragmentByTag("DoctorTabPatient");
    }

    private static void search(EditText name, String text) {
        // The name filter runs on the editor action, not on text changes, so both steps are needed
        // for a search.
        name.setText(text);
        name.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    /** Picks the entry of a loaded autocomplete list as the user's tap on it does. */
    private static void pick(final AppCompatAutoCompleteTextView field, int position) {
        // Entries load later, so the helper waits until the field is enabled and has an adapter
        // before it opens the drop-down.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return field.isEnabled() && field.getAdapter() != null;
            }
        });
        field.showDropDown();
        // Idling after showDropDown lets the popup appear so ShadowListPopupWindow can find it;
        // idling after the click delivers the selection to the field's listeners.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a button of the most recent AlertDialog, then idles the main looper so the listener's
     * follow-up work finishes before the caller asserts.
     */
    private static void clickDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void awaitRows(final RecyclerView list, final int count) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Requires the list to be visible, to report exactly count items and to have a
                // bound holder at position 0, so an adapter with the right count but no layout yet
                // does not pass.
                return list.isShown() && list.getAdapter() != null && list.getAdapter().getItemCount() == count
                        && list.findViewHolderForAdapterPosition(0) != null;
            }
        });
    }

    private static ViewHolder holder(RecyclerView list, int position) {
        // Uses the laid-out holder when one exists; for a position without one it creates a holder
        // of view type 0 and binds it, which lets tests read rows that are off screen.
        ViewHolder holder = (ViewHolder) list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            holder = (ViewHolder) list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, position);
        }
        return holder;
    }

    private static String text(RecyclerView list, int position, String tag) {
        // Reads the text of the view that the holder stores under the given key in vhTextViews.
        return holder(list, position).vhTextViews.get(tag).getText().toString();
    }
}
