package com.example.noman.doctorsides.ActivityDoctor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.example.noman.doctorsides.Files.CallService;
import com.example.noman.doctorsides.Files.Services;
import com.example.noman.doctorsides.Files.VolleyMethods;
import com.example.noman.doctorsides.FragmentDoctor.SignUp3;
import com.example.noman.doctorsides.FragmentDoctor.SignUpMain;
import com.freedoctorsonline.drsb.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The start: hosts the screens a user sees before logging in, and keeps what the sign-up wizard
 * collects. A kept login goes straight to PatientLoginMainActivity.
 */
public class MainActivity extends ParentActivity {

    /** Credentials merged into the requests made before login. */
    public static HashMap<String, String> dataForCredentialsApproval = new HashMap<>();

    public Toolbar toolbar;
    public boolean isDoctor;
    public boolean isFaceBookSignUp;
    /** "Country (+code)" entries for the phone fields. */
    public JSONArray countryListData;
    /**
     * Answers the wizard's screens fill one step at a time. Each stays empty until it is entered.
     */
    public String Salutation = "", FirstName = "", MiddleName = "", LastName = "";
    public String MobileNumber = "", Email = "", selectedPhoneCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged out: a session that expired before must not stop the sign-up screens' replies.
        PatientLoginMainActivity.tokenExpired = false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A kept login ("data" in the default preferences) skips the sign-up screens. The finish
        // and return keep this activity from building its own layout underneath.
        if (preferences.contains("data")) {
            Intent intent = new Intent(this, PatientLoginMainActivity.class);
            // The stored JSON is passed on as text, and PatientLoginMainActivity parses it.
            intent.putExtra("data", preferences.getString("data", "{}"));
            intent.putExtra("isLogin", 1);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // screen that was shown, and adding SignUpMain here would replace it.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new SignUpMain(), "SignUpMain").commit();
        // false here because no screen is waiting for the list yet. Screens read countryListData
        // once it has arrived.
        CallLambdaForCountryCode(false);
    }

    public void startSignInFragment(Fragment fragment, String tag) {
        startFragment(fragment, tag);
    }

    /**
     * Loads the country codes into countryListData; with refreshScreen the sign-up screen that
     * asked for them fills its list once they are here.
     */
    public void CallLambdaForCountryCode(final boolean refreshScreen) {
        new CallService(Services.mainUrl, "getCountryCodes", false, Request.Method.POST, new JSONObject(),
                this, new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    // optJSONArray leaves countryListData null when "data" is missing or is not an
                    // array. A reply that fails to parse keeps the earlier value.
                    countryListData = new JSONObject(response.toString()).optJSONArray("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only the screen now in the container is refreshed. If the user has moved on, the
                // list simply waits in countryListData.
                Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
                if (refreshScreen && countryListData != null && shown instanceof SignUp3)
                    ((SignUp3) shown).CallLambdaForCountryCode();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}
