/*
 * Parses the login JSON passed as the "data" extra and publishes the user's id and token in static
 * fields that screens read when they build requests. It then builds the drawer, showing either the
 * doctor or the patient menu group. A drawer pick clears the back stack and opens one screen over
 * the home tab. A back stack listener swaps the drawer button for an up arrow while anything is
 * stacked. It also gives screens shared helpers: snackbars, the expired-session dialog, permission
 * checks and requests, and the repeating reminder alarm.
 */
package com.example.noman.doctorsides.ActivityDoctor;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.noman.doctorsides.FragmentDoctor.DoctorScheduleSet;
import com.example.noman.doctorsides.FragmentDoctor.DoctorProfileReviews;
import com.example.noman.doctorsides.FragmentDoctor.MedicalProfile;
import com.example.noman.doctorsides.FragmentDoctor.PatientProfileFragment;
import com.example.noman.doctorsides.FragmentDoctor.SettingChangePassword;
import com.example.noman.doctorsides.FragmentDoctor.SettingDeactivateAccount;
import com.example.noman.doctorsides.FragmentDoctor.SettingRingTones;
import com.example.noman.doctorsides.FragmentDoctor.DoctorTab;
import com.example.noman.doctorsides.FragmentDoctor.SignUpPersonalInformation;
import com.example.noman.doctorsides.FragmentDoctor.SignUpPhones;
import com.example.noman.doctorsides.Utils.CircleTransformation;
import com.freedoctorsonline.drsb.R;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The logged-in host for doctors and patients: takes the login data, shows the home screen and
 * opens the other screens from its navigation drawer.
 */
public class PatientLoginMainActivity extends ParentActivity implements NavigationView.OnNavigationItemSelectedListener {

    /** The session's credentials (the token the backend checks), merged last into every request. */
    public static HashMap<String, String> dataForCredentialsApproval = new HashMap<>();
    /** Set by any screen whose reply says the token is no longer valid. */
    public static boolean tokenExpired;
    /** The logged-in user's login id, doctor or patient. */
    public static String doctorLoginID = "";
    public static ArrayList immediateRequestsNotifications = new ArrayList<>();

    /**
     * The parsed "data" extra. It is an empty object when the extra is missing or is not JSON, so
     * every opt lookup then gives its default.
     */
    public JSONObject userData;
    public String email = "";
    /**
     * 1 for a doctor; it decides which menu group the drawer shows.
     */
    public int isDoctor;
    /**
     * True only when isApproved in the login data is exactly 1.
     */
    public boolean isApproved;
    /**
     * Screen width in pixels, read once at creation.
     */
    public int deviceWidth;
    public AppCompatTextView toolbarTitle;
    public ImageView imageView;
    public TextView tvName;
    public boolean showEmergency;
    /**
     * These flags choose which permissions checkPermissions requests; screens set them before
     * calling it.
     */
    public boolean isWrite, isRead, isCamera, isAudioPermission, isPhoneCall;
    public int isAudio;
    public int interstitialType;
    public ArrayList consultationNotifications = new ArrayList<>();

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_login_main);
        try {
            userData = new JSONObject(getIntent().getStringExtra("data"));
        } catch (Exception e) {
            userData = new JSONObject();
        }
        // Static, so screens can put the id into requests without holding this activity; each
        // login overwrites it.
        doctorLoginID = userData.optString("personLoginID");
        isDoctor = userData.optInt("personIsDoctor");
        email = userData.optString("email");
        isApproved = userData.optInt("isApproved") == 1;
        // Cleared before the new token goes in, so nothing from a previous session is merged into
        // requests.
        tokenExpired = false;
        dataForCredentialsApproval.clear();
        dataForCredentialsApproval.put("token", userData.optString("token"));
        deviceWidth = getResources().getDisplayMetrics().widthPixels;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is shown in toolbarTitle instead, which each screen sets itself.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        drawerLayout = findViewById(R.id.drawerLayout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState draws the toggle's current state, so the toolbar shows the drawer button from
        // the start.
        drawerToggle.syncState();
        // The toggle calls this listener only while its drawer indicator is disabled, that is
        // while setBackIcon shows the up arrow, so the arrow acts as back.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Every push or pop recomputes the icon: any stacked entry shows the up arrow, and an
        // empty stack shows the drawer button.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                setBackIcon(getSupportFragmentManager().getBackStackEntryCount() > 0);
            }
        });

        NavigationView navigationView = findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(this);
        // Exactly one group is visible: doctorGroup when isDoctor is 1, and patientGroup for any
        // other value, including the 0 that missing data gives.
        navigationView.getMenu().setGroupVisible(R.id.doctorGroup, isDoctor == 1);
        navigationView.getMenu().setGroupVisible(R.id.patientGroup, isDoctor != 1);
        View header = navigationView.getHeaderView(0);
        imageView = header.findViewById(R.id.imageView);
        tvName = header.findViewById(R.id.tvName);
        tvName.setText(userData.optString("personFirstName") + " " + userData.optString("personLastName"));
        // A URL of ten characters or fewer counts as no picture, and the header keeps its default
        // image; spaces become '+' before loading.
        if (userData.optString("personMediaURL").length() > 10)
            Picasso.with(this).load(userData.optString("personMediaURL").replace(" ", "+")).transform(new CircleTransformation()).into(imageView);
        // Only on a fresh start; after recreation the fragment manager restores the screens
        // itself, and adding DoctorTab again would put a duplicate over them.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new DoctorTab(), "DoctorTab").commit();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        Fragment fragment = null;
        switch (item.getItemId()) {
            case R.id.navSchedule:
                fragment = new DoctorScheduleSet();
                break;
            case R.id.navPatientProfile:
                fragment = new PatientProfileFragment();
                break;
            case R.id.navMedicalProfile:
                fragment = new MedicalProfile();
                break;
            case R.id.navReviews:
                fragment = new DoctorProfileReviews();
                break;
            case R.id.navChangePassword:
                fragment = new SettingChangePassword();
                break;
            case R.id.navRingTones:
                fragment = new SettingRingTones();
                break;
            case R.id.navDeactivate:
                fragment = new SettingDeactivateAccount();
                break;
            case R.id.navDoctorProfile:
                fragment = new SignUpPersonalInformation();
                break;
            case R.id.navDoctorPhones:
                fragment = new SignUpPhones();
                break;
        }
        if (fragment != null) {
            // Popping everything first keeps the drawer screen directly above the home tab, so
            // back returns home rather than to an earlier drawer screen.
            clearBackStack();
            // The class's simple name becomes both the tag and the back stack name, for example
            // "DoctorScheduleSet".
            startFragment(fragment, fragment.getClass().getSimpleName());
        }
        // Returning false for an id the switch does not handle tells the NavigationView not to
        // mark that item as selected.
        return fragment != null;
    }

    @Override
    public void setBackIcon(boolean show) {
        // The indicator is turned off while the up arrow shows, so a click on the toolbar icon
        // goes to the listener set in onCreate instead of opening the drawer.
        drawerToggle.setDrawerIndicatorEnabled(!show);
        super.setBackIcon(show);
        // Hiding the up arrow clears the toolbar's icon, so the drawer button is set again.
        if (!show)
            drawerToggle.syncState();
    }

    /**
     * Same as startFragment: the screen replaces the container's content and goes on the back
     * stack under tag.
     */
    public void replaceFragment(Fragment fragment, String tag) {
        startFragment(fragment, tag);
    }

    public void clearBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry but not DoctorTab, which
        // onCreate added outside the back stack. The pop is queued, and a commit made right after
        // it runs after it.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void showSnackBar(String message) {
        // Anchored to the container, so it appears over whichever screen is shown.
        Snackbar.make(findViewById(R.id.container), message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Tells the user the session has ended, forgets the kept login and returns to the start.
     */
    public void showInvalidTokenMsg() {
        // Not cancelable: OK is the only way out, and it leads back to the login screens.
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setMessage("Your session has expired. Please log in again.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removing the kept "data" is what stops MainActivity from forwarding
                        // straight back here.
                        PreferenceManager.getDefaultSharedPreferences(PatientLoginMainActivity.this).edit()
                                .remove("data").apply();
                        startActivity(new Intent(PatientLoginMainActivity.this, MainActivity.class));
                        // finish removes this activity, so back cannot return to the expired
                        // session.
                        finish();
                    }
                }).show();
    }

    /**
     * True when any of the named permissions is not granted yet.
     */
    public boolean isAnyPermissionMissing(boolean write, boolean read, boolean camera, boolean audio, boolean phoneCall) {
        // Stops at the first permission that is not granted. With every flag false the list is
        // empty and the answer is false.
        for (String permission : permissions(write, read, camera, audio, phoneCall))
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return true;
        return false;
    }

    /**
     * Asks for the permissions named by the isWrite ... isPhoneCall flags.
     */
    public void checkPermissions() {
        // Request code 1; the platform reports the outcome to onRequestPermissionsResult with that
        // code.
        ActivityCompat.requestPermissions(this,
                permissions(isWrite, isRead, isCamera, isAudioPermission, isPhoneCall).toArray(new String[0]), 1);
    }

    /**
     * Builds the permission names in a fixed order (storage write, storage read, camera, audio
     * recording, phone calls), each only when its flag is true.
     */
    private static ArrayList<String> permissions(boolean write, boolean read, boolean camera, boolean audio, boolean phoneCall) {
        ArrayList<String> list = new ArrayList<>();
        if (write)
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (read)
            list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (camera)
            list.add(Manifest.permission.CAMERA);
        if (audio)
            list.add(Manifest.permission.RECORD_AUDIO);
        if (phoneCall)
            list.add(Manifest.permission.CALL_PHONE);
        return list;
    }

    /**
     * Stand-in for an ad service's interstitial: a plain placeholder page the user closes.
     */
    public void showInterstitial() {
        // A null listener on Close only dismisses the dialog; nothing is reported back to the
        // caller.
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle("Advertisement")
                .setMessage("Ad placeholder")
                .setPositiveButton("Close", null)
                .show();
    }

    /**
     * (Re)arms the repeating alarm that MyBroadCastReciever answers; sign-out cancels it.
     */
    public void resetBroadCast() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The component, request code 0 and flags are the same on every call, so this
        // PendingIntent matches the one from an earlier call.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(this, MyBroadCastReciever.class), 0);
        // Cancelling first drops any earlier schedule, so repeated calls leave one alarm instead
        // of several.
        alarmManager.cancel(pendingIntent);
        // ELAPSED_REALTIME does not wake the device. The first broadcast comes about fifteen
        // minutes from now and then roughly every fifteen minutes, since inexact alarms let the
        // system batch them.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()
                + AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
    }
}
