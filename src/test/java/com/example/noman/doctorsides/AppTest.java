package com.example.noman.doctorsides;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.example.noman.doctorsides.Files.Services;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens under Robolectric against the backend stand-in, started once on a free
 * port that Services is pointed at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() {
        // The backend is static and started once per JVM for all test classes; port 0 lets the
        // system choose a free port.
        if (backend == null)
            backend = BackendServer.start(0);
        String base = "http://localhost:" + backend.port();
        // These URLs are static and shared by every screen, so they must be set before any screen
        // sends a request.
        Services.mainUrl = base + "/api/";
        Services.mainUrl2 = base + "/api2/";
        Services.mainUrlNew = base + "/apinew/";
    }

    /** Points the app at a port where nothing listens, so its requests fail as with no network. */
    protected static void goOffline() {
        // Connections to port 1 are refused, which the app sees as having no network.
        Services.mainUrl = Services.mainUrl2 = Services.mainUrlNew = "http://localhost:1/";
    }

    /** Points the app at the stand-in outside its API, which answers every call with JSON that holds no "data". */
    protected static void replyWithoutData() {
        // Requests under /none/ are outside the API paths, so every reply comes back without
        // "data".
        Services.mainUrl = Services.mainUrl2 = Services.mainUrlNew = "http://localhost:" + backend.port() + "/none/";
    }

    @After
    public void backOnline() {
        // Puts back the URLs that goOffline or replyWithoutData changed, since they are shared by
        // later tests.
        startBackend();
    }

    /** Runs the main looper (where replies are delivered) until the condition holds. */
    protected static void idleUntil(Callable<Boolean> condition) {
        // Gives replies up to 30 seconds before the test fails.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (System.currentTimeMillis() < end) {
                // Replies are posted from other threads, so the loop runs the main looper, checks
                // the condition and sleeps to let more replies arrive.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call())
                    return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception in the condition fails the test rather than being retried.
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** Waits until the toast with this text has been shown. */
    protected static void awaitToast(final String text) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Posts one request to the stand-in, as the app would, and returns the reply. */
    protected static JSONObject post(String name, JSONObject body) throws Exception {
        // Uses the current mainUrl, so calls made after goOffline fail as well.
        HttpURLConnection connection = (HttpURLConnection) new URL(Services.mainUrl + name).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // "\\A" makes the whole body a single token; an empty body makes next() throw.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next());
        }
    }

    /** Logs in through the stand-in and opens the logged-in activity with that login, as sign-in does. */
    protected static PatientLoginMainActivity startLoggedIn(String email, String password) throws Exception {
        JSONObject data = post("loginFree", new JSONObject().put("loginEmail", email).put("loginPassword", password))
                .getJSONObject("data");
        // The email goes into the data passed to the activity along with the login reply.
        data.put("email", email);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientLoginMainActivity.class);
        intent.putExtra("data", data.toString());
        intent.putExtra("isLogin", 1);
        // setup() takes the activity through create, start and resume, and makes it visible.
        PatientLoginMainActivity activity = Robolectric.buildActivity(PatientLoginMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens a screen in the logged-in activity as the app does, and lets it draw. */
    protected static <F extends Fragment> F open(PatientLoginMainActivity activity, F fragment) {
        // The tag is the fragment's simple class name, which the tests later look up with
        // findFragmentByTag.
        activity.startFragment(fragment, fragment.getClass().getSimpleName());
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** Clicks a view the way a user taps it. */
    protected static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog shown last, or null. */
    protected static String latestDialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null)
            return null;
        // android.R.id.message is the message view of a framework alert dialog; dialogs without a
        // message return null.
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
