/*
 * Robolectric tests for three drawer settings of a logged-in account: changing the password,
 * choosing a ringtone and deactivating the account. Two tests sign up a fresh patient through the
 * backend, so their changes touch no other account; each test then logs in and opens its entry by
 * running the drawer action and idling the main looper. Results are checked on screen (field
 * errors, snackbars, dialogs, shared preferences, the alarm shadow) and, where it matters, by
 * calling the login service afterwards. A nested content provider answers media queries so the
 * ringtone list contains a known tone, and the media player shadow is given info for that tone's
 * URI.
 */
package com.example.noman.doctorsides;

import android.app.AlarmManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.noman.doctorsides.ActivityDoctor.MainActivity;
import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.example.noman.doctorsides.FragmentDoctor.SettingChangePassword;
import com.example.noman.doctorsides.FragmentDoctor.SettingDeactivateAccount;
import com.example.noman.doctorsides.FragmentDoctor.SettingRingTones;
import com.example.noman.doctorsides.FragmentDoctor.SignInFragment;
import com.freedoctorsonline.drsb.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings in the drawer: change password, ringtones, deactivate. */
public class SettingsTest extends AppTest {

    /**
     * Matches the provider row below: the internal audio base URI followed by the row ID 7.
     */
    private static final String TONE = "content://media/internal/audio/media/7";

    private PatientLoginMainActivity activity;

    /** Signs up a new patient, logs in and opens the drawer entry. */
    @SuppressWarnings("unchecked")
    private <F extends Fragment> F openSetting(String email, int item) throws Exception {
        post("signUpPatientFree", new JSONObject().put("loginEmail", email).put("loginPassword", "Secret123")
                .put("personFirstName", "Hina").put("personLastName", "Iqbal"));
        activity = startLoggedIn(email, "Secret123");
        return (F) openDrawerItem(item);
    }

    private Fragment openDrawerItem(int item) {
        ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns whatever fragment now fills the container, and the caller's cast decides its
        // type.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String snackbar() {
        // Looks for the design library's snackbar text anywhere in the window; null means no
        // snackbar is shown.
        TextView text = (TextView) activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static JSONObject login(String email, String password) throws Exception {
        return post("loginFree", new JSONObject().put("loginEmail", email).put("loginPassword", password));
    }

    private static String error(TextInputLayout layout) {
        // Returns null rather than the text "null" when there is no error, so assertNull can check
        // that an error was cleared.
        return layout.getError() == null ? null : layout.getError().toString();
    }

    private static void submit(SettingChangePassword screen, String current, String password, String confirm) {
        ((EditText) screen.getView().findViewById(R.id.etCurrentPassword)).setText(current);
        ((EditText) screen.getView().findViewById(R.id.etPassword)).setText(password);
        ((EditText) screen.getView().findViewById(R.id.etPasswordConfirm)).setText(confirm);
        tap(screen.tvSubmit);
    }

    @Test
    public void changingThePasswordChecksItThenTheNewOneLogsIn() throws Exception {
        final SettingChangePassword screen = openSetting("password.change@example.com", R.id.navChangePassword);
        assertEquals("Account Setting", activity.toolbarTitle.getText().toString());
        submit(screen, "Wrong123", "Better123", "Better123");
        // The current password is checked by the server, so this error appears only after the
        // reply and has to be waited for.
        idleUntil(() -> "Current password does not match".equals(error(screen.tiCurrentPassword)));
        submit(screen, "Secret123", "short", "short");
        // Length and confirmation are checked locally, so these errors are set as soon as the form
        // is submitted.
        assertEquals("Password must be at least 6 characters", error(screen.tiPassword));
        submit(screen, "Secret123", "Better123", "Better124");
        assertEquals("Password does not match", error(screen.tiPasswordConfirm));
        // The earlier server error on the current password must be cleared by the later submit.
        assertNull(error(screen.tiCurrentPassword));

        submit(screen, "Secret123", "Better123", "Better123");
        idleUntil(() -> "Your password was successfully changed.".equals(snackbar()));
        // On success the screen is removed, so its tag no longer finds a fragment.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SettingChangePassword"));
        // The new password must yield a non-empty token, and the old one must be refused.
        assertFalse(login("password.change@example.com", "Better123").getJSONObject("data").getString("token").isEmpty());
        assertEquals("Invalid email or password", login("password.change@example.com", "Secret123").getString("Description"));
    }

    /** The device's tones: one, "Beep", among the internal media. */
    public static class Tones extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor uses the caller's projection, and addRow needs exactly as many values as
            // there are columns, so the screen's query must ask for four columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the internal volume has a tone; any other query gets an empty cursor.
            if (uri.toString().contains("internal"))
                cursor.addRow(new Object[]{7, "Beep", "content://media/internal/audio/media", "beep"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; the write methods below are required
            // by ContentProvider and do nothing.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aChosenRingtoneAndVibrationSettingAreKept() throws Exception {
        // Must run before the screen queries media, so the list is built from the Tones provider.
        Robolectric.setupContentProvider(Tones.class, MediaStore.AUTHORITY);
        activity = startLoggedIn("patient@example.com", "Patient123");
        // Registers a 1000 ms source with no preparation delay for the tone URI, so the shadow
        // media player knows this source when it is set.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity.getApplicationContext(), Uri.parse(TONE)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        SettingRingTones screen = (SettingRingTones) openDrawerItem(R.id.navRingTones);
        assertEquals("Change Ringtone", activity.toolbarTitle.getText().toString());
        // Sound only is selected by default before any choice has been saved.
        assertTrue(screen.soundRdb.isChecked());
        ListView list = (ListView) screen.getView().findViewById(R.id.theListView);
        // The default entry comes first, followed by the provider's tone.
        assertEquals("Default Ring Tone", list.getAdapter().getItem(0));
        assertEquals("Beep", list.getAdapter().getItem(1));

        tap(screen.vibrateSoundRdb);
        // Picks the tone at position 1 rather than the default entry.
        shadowOf(list).performItemClick(1);
        tap(screen.tvOk);
        idleUntil(() -> "Ringtone selected successfully".equals(snackbar()));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The vibrate-and-sound option is stored as 2, and the tone is stored both by title and by
        // URI.
        assertEquals(2, preferences.getInt("vibrationType", 0));
        assertEquals("Beep", preferences.getString("ringTone", null));
        assertEquals(TONE, preferences.getString("ringToneUri", null));

        // Reopening the screen must restore the radio choice from the saved preferences.
        screen = (SettingRingTones) openDrawerItem(R.id.navRingTones);
        assertTrue(screen.vibrateSoundRdb.isChecked());
        tap(screen.tvOk);
        // Confirming without picking a tone leaves the saved URI unchanged.
        assertEquals(TONE, preferences.getString("ringToneUri", null));
    }

    @Test
    public void deactivatingSignsOutCancelsTheAlarmAndRefusesTheLogin() throws Exception {
        SettingDeactivateAccount screen = openSetting("deactivate.me@example.com", R.id.navDeactivate);
        // After this call an alarm is scheduled, and deactivation must cancel it.
        activity.resetBroadCast();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        assertNotNull(alarms.getNextScheduledAlarm());

        tap(screen.tvDeactivate);
        assertEquals("Are you sure you want to deactivate your account?", latestDialogMessage());
        // Confirms the dialog with its positive button.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Deactivation ends with the activity finishing, and since that can wait on a server reply
        // it is awaited.
        idleUntil(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity must be started with the fromLogin flag set.
        assertTrue(next.getBooleanExtra("fromLogin", false));
        assertNull(alarms.getNextScheduledAlarm());

        // Starts the next activity from the intent that was recorded, so its extras are kept.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        SignInFragment signIn = new SignInFragment();
        main.startFragment(signIn, "SignInFragment");
        shadowOf(Looper.getMainLooper()).idle();
        signIn.etEmail.setText("deactivate.me@example.com");
        signIn.etPassword.setText("Secret123");
        tap(signIn.btnSignIn);
        // The refusal arrives as a dialog once the server replies, and its message view appears
        // only then.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg) != null);
        assertEquals("Your account has been deactivated.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg)).getText().toString());
        // The sign-in screen stays open, which shows the deactivated account was not let in.
        assertFalse(main.isFinishing());
    }
}
