/*
 * Robolectric tests for the doctor's two weekly schedules, each shown as an expandable list
 * grouped by weekday: one in the RaD tab and one in the clinic tab. The default time zone is set
 * to UTC before each test and put back afterwards. One test changes the zone part-way through to
 * show that slot times are formatted each time a row is built. Helpers open the screen from the
 * drawer, wait for a list to become visible, read a slot by building a fresh child view, and drive
 * a slot's popup menu to edit or delete it. Slots used for editing and deleting are created by
 * posting to the backend, and the backend's schedule is read back to check what was saved.
 */
package com.example.noman.doctorsides;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.example.noman.doctorsides.FragmentDoctor.ParentFragment;
import com.freedoctorsonline.drsb.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The doctor's RaD and clinic schedules: the lists by day, adding, editing and deleting slots.
 * The device runs in UTC here, so the times shown are the times the stand-in keeps.
 */
public class ScheduleTest extends AppTest {

    /**
     * Set by each test after logging in; every helper that looks up views or fragments reads it.
     */
    private PatientLoginMainActivity activity;
    private TimeZone zone;

    @Before
    public void utc() {
        // The default zone is JVM-wide, so the previous zone is saved here and restored after each
        // test to keep it from affecting other tests.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void listsShowTheSlotsByDay() throws Exception {
        activity = startLoggedIn("doctor@example.com", "Doctor123");
        ExpandableListView rad = openSchedule();
        ExpandableListAdapter days = rad.getExpandableListAdapter();
        // There are seven groups, one per weekday starting with Monday, and a group exists even
        // for a day with no slots.
        assertEquals(7, days.getGroupCount());
        assertEquals("Monday", text(days.getGroupView(0, false, null, rad), R.id.tvDay));
        assertEquals("04:00 AM - 08:00 AM, 01 January, 2026 - 31 December, 2027", slot(rad, 0, 0));
        assertEquals(1, days.getChildrenCount(2));
        assertEquals(0, days.getChildrenCount(4));
        // Singapore is UTC+8 now; in 1970 it was UTC+7:30.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"));
        // The same row, rebuilt after the zone change, moves by eight hours: 04:00 AM UTC now
        // reads 12:00 PM, so times are converted when the row is bound, not when the list loaded.
        assertEquals("12:00 PM - 04:00 PM, 01 January, 2026 - 31 December, 2027", slot(rad, 0, 0));
        // The clinic list is opened while the zone is still Singapore, so its 11:00 AM UTC slot
        // reads 07:00 PM.
        ExpandableListView clinic = clinicTab();
        assertEquals("07:00 PM - 10:00 PM, 01 January, 2026 - 31 December, 2027", slot(clinic, 4, 0));
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Switching back without reloading shows the UTC time again, which confirms the conversion
        // happens at bind time.
        assertEquals("11:00 AM - 02:00 PM, 01 January, 2026 - 31 December, 2027", slot(clinic, 4, 0));
        assertEquals(0, clinic.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void aLostNetworkEndsTheScheduleSpinner() throws Exception {
        activity = startLoggedIn("doctor@example.com", "Doctor123");
        goOffline();
        ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.navSchedule, 0);
        awaitToast("Check your Internet Connection");
        // isShown is false if the card or any of its ancestors is hidden, so this checks that the
        // spinner is off after the failed load.
        assertFalse(form("DoctorScheduleSet1RaD").findViewById(R.id.centerProgressCard).isShown());
    }

    @Test
    public void addsSlotsOfBothKinds() throws Exception {
        activity = startLoggedIn("doctor2@example.com", "Doctor123");
        openSchedule();
        tap(activity.findViewById(R.id.fabInsert));
        View form = form("DoctorScheduleInsert1RaD");
        // Saving an empty form stops at the first check, which is the start date.
        save();
        assertEquals("Enter Start Date", error(form, R.id.tiMinDate));
        coversThursdayToSaturday(form);
        // An end date before the start date fails on the end-date field.
        fill(form, "2030-02-10", "2030-02-01", "09:00", "17:00");
        save();
        assertEquals("Invalid End Date", error(form, R.id.tiMaxDate));
        // A month-long range enables every weekday, but with no day ticked the save is refused
        // with a toast.
        fill(form, "2030-02-10", "2030-03-10", "09:00", "17:00");
        save();
        awaitToast("Please select at least a day");
        // Ticking chk2 puts the slot in group 1, the second day of the list.
        tap(form.findViewById(R.id.chk2));
        save();
        awaitText("Schedule Added");
        awaitSlot("DoctorScheduleSet1RaD", 1, "09:00 AM - 05:00 PM, 10 February, 2030 - 10 March, 2030");

        ExpandableListView clinic = clinicTab();
        // No checkbox is ticked in this form, yet the slot must appear under group 2, so the day
        // comes from the group header whose add button was tapped.
        tap(shown(clinic, ExpandableListView.getPackedPositionForGroup(2)).findViewById(R.id.ivAdd));
        fill(form("DoctorScheduleInsert2Clinic"), "2030-04-01", "2030-04-30", "10:00", "12:00");
        save();
        awaitSlot("DoctorScheduleSet2Clinic", 2, "10:00 AM - 12:00 PM, 01 April, 2030 - 30 April, 2030");
        // The clinic list's own add button opens the clinic form, which must apply the same
        // day-enabling rule.
        tap(form("DoctorScheduleSet2Clinic").findViewById(R.id.fabInsert));
        coversThursdayToSaturday(form("DoctorScheduleInsert2Clinic"));
    }

    @Test
    public void editsASlot() throws Exception {
        activity = startLoggedIn("doctor2@example.com", "Doctor123");
        // Day 4 is Thursday, which the list shows as group 3, and isRad 0 puts the slot in the RaD
        // list.
        addThroughStandIn(4, 0);
        pick(openSchedule(), 3, 0);
        View form = form("DoctorScheduleInsert1RaD");
        // The form is prefilled in the 12-hour display format, while fill types the 24-hour format
        // that the pickers write.
        assertEquals("10:00 AM", text(form, R.id.etStartTime));
        ((TextView) form.findViewById(R.id.etEndTime)).setText("12:30");
        save();
        awaitText("Schedule Updated");
        // The backend stores the edited end time with seconds added, under the day's name.
        assertEquals("12:30:00", schedule(0).getJSONArray("thursday").getJSONObject(0).getString("endTime"));
        awaitSlot("DoctorScheduleSet1RaD", 3, "10:00 AM - 12:30 PM, 01 January, 2030 - 31 December, 2030");
    }

    @Test
    public void deletesASlot() throws Exception {
        activity = startLoggedIn("doctor2@example.com", "Doctor123");
        // Day 2 is Tuesday, shown as group 1, and isRad 1 puts the slot in the clinic tab.
        addThroughStandIn(2, 1);
        openSchedule();
        ExpandableListView clinic = clinicTab();
        // The slot must exist before it is deleted, so the zero count that follows proves the
        // delete worked.
        assertEquals(1, clinic.getExpandableListAdapter().getChildrenCount(1));
        pick(clinic, 1, 1);
        awaitText("Schedule Deleted");
        assertEquals(0, clinic.getExpandableListAdapter().getChildrenCount(1));
        // The backend copy must lose the slot as well as the list.
        assertEquals(0, schedule(1).getJSONArray("tuesday").length());
    }

    @Test
    public void backFromTheScheduleShowsTheDrawerButtonAgain() throws Exception {
        activity = startLoggedIn("doctor@example.com", "Doctor123");
        openSchedule();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Taps every image button in the toolbar; the navigation button is one of them, and
        // tapping it takes the screen off the back stack.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                tap(toolbar.getChildAt(i));
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        // With the back stack empty, the drawer's navigation icon must be shown again.
        assertNotNull(toolbar.getNavigationIcon());
    }

    /** Opens "My Schedule" from the drawer and returns the RaD list once it has loaded. */
    private ExpandableListView openSchedule() {
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.navigationView);
        drawer.getMenu().performIdentifierAction(R.id.navSchedule, 0);
        // Runs the fragment transaction, so the tagged fragment exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return loaded("DoctorScheduleSet1RaD");
    }

    private ExpandableListView clinicTab() {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        return loaded("DoctorScheduleSet2Clinic");
    }

    private ExpandableListView loaded(String tag) {
        // Looks the fragment up by tag on each call and reads the list from the root view the
        // fragment keeps.
        final ExpandableListView list = (ExpandableListView) ((ParentFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(tag)).mFragView.findViewById(R.id.expandList);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list stays hidden until its data has loaded, so its visibility marks a
                // finished load.
                return list.getVisibility() == View.VISIBLE;
            }
        });
        return list;
    }

    /** Waits until the list shows the slot as the first of the day. */
    private void awaitSlot(final String tag, final int day, final String expected) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Fetches the list by tag again on every poll, so it reads whichever fragment
                // holds the tag after a save.
                ExpandableListView list = loaded(tag);
                // Checks the count first, so child 0 is only built when the day has a slot.
                return list.getExpandableListAdapter().getChildrenCount(day) > 0 && expected.equals(slot(list, day, 0));
            }
        });
    }

    /** What a slot's row shows: start - end, from - to. */
    private static String slot(ExpandableListView list, int day, int index) {
        // Builds a fresh row with no view to reuse, so the text reflects the adapter's data and
        // the current zone, whatever the screen shows.
        View row = list.getExpandableListAdapter().getChildView(day, index, false, null, list);
        // Text views 0, 1, 2 and 7 hold the start time, end time, first date and last date, as the
        // expected strings show.
        return text(row, R.id.vhTextView_0) + " - " + text(row, R.id.vhTextView_1) + ", "
                + text(row, R.id.vhTextView_2) + " - " + text(row, R.id.vhTextView_7);
    }

    /** The view the list shows at the packed position. */
    private static View shown(ExpandableListView list, long packed) {
        // Lays the list out first, so its children match the current expansion state.
        shadowOf(Looper.getMainLooper()).idle();
        // A list's children are only its visible rows, so the flat position is offset by the first
        // visible one; a row out of view gives null.
        return list.getChildAt(list.getFlatListPosition(packed) - list.getFirstVisiblePosition());
    }

    /** Opens the day, then the menu of its slot, and picks Edit (0) or Delete (1). */
    private static void pick(ExpandableListView list, int day, int item) {
        // Clicking the group header expands the day, so its first slot row exists to be tapped.
        int group = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(day));
        list.performItemClick(shown(list, ExpandableListView.getPackedPositionForGroup(day)), group, list.getItemIdAtPosition(group));
        // The slot's image button opens a popup menu whose content is a ListView, and the item is
        // picked there by position.
        tap(shown(list, ExpandableListView.getPackedPositionForChild(day, 0)).findViewById(R.id.vhImageView_0));
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View form(String tag) {
        // mFragView is the root view the fragment keeps, used here as the form to fill or search.
        return ((ParentFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).mFragView;
    }

    /** Enters dates and times as the pickers write them. */
    private static void fill(View form, String from, String to, String start, String end) {
        ((TextView) form.findViewById(R.id.etMinDate)).setText(from);
        ((TextView) form.findViewById(R.id.etMaxDate)).setText(to);
        ((TextView) form.findViewById(R.id.etStartTime)).setText(start);
        ((TextView) form.findViewById(R.id.etEndTime)).setText(end);
    }

    /** 31 January 2030 is a Thursday: the range to 2 February enables Thursday to Saturday only. */
    private static void coversThursdayToSaturday(View form) {
        fill(form, "2030-01-31", "2030-02-02", "09:00", "17:00");
        assertTrue(form.findViewById(R.id.chk6).isEnabled());
        assertFalse(form.findViewById(R.id.chk7).isEnabled());
    }

    private void save() {
        // Saving is done through the toolbar's add menu item, not through a button in the form.
        shadowOf(activity).clickMenuItem(R.id.addMenuItem);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String error(View form, int id) {
        // String.valueOf turns a missing error into "null" instead of throwing, so a failed check
        // shows up as a plain mismatch.
        return String.valueOf(((TextInputLayout) form.findViewById(id)).getError());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits until some view of the screen (a snackbar, say) shows the text. */
    private void awaitText(final String text) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Searches the whole window, so a snackbar shown over the screen is found too.
                return shows(activity.getWindow().getDecorView(), text);
            }
        });
    }

    private static boolean shows(View view, String text) {
        // A depth-first search in which only an exact text match counts.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /** A 10:00-11:00 slot in 2030 for the logged-in doctor on the weekday (1 is Monday). */
    private static void addThroughStandIn(int day, int isRad) throws Exception {
        // Creates the slot through the backend directly, for the doctor whose ID the login stored,
        // so each UI test starts from a known row.
        post("setSceduleOfDoctor", new JSONObject().put("doctorID", PatientLoginMainActivity.doctorLoginID)
                .put("day", new JSONArray().put(day)).put("startTime", "10:00:00").put("endTime", "11:00:00")
                .put("validFrom", "2030-01-01").put("validTill", "2030-12-31").put("isRad", isRad));
    }

    private static JSONObject schedule(int isRad) throws Exception {
        // Reads back the saved schedule; the reply holds one array per weekday name.
        return post("getDoctorSchedule", new JSONObject().put("doctorID", PatientLoginMainActivity.doctorLoginID).put("isRad", isRad));
    }
}
