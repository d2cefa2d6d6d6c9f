/*
 * Drives sign-in through MainActivity's screens: choosing a role on SignUpMain, opening
 * SignInFragment inside SignInTab, submitting credentials and following the started Intent into
 * PatientLoginMainActivity. The helpers chain together. chooseRole returns the SplashScreen,
 * openSignIn taps its sign-in control and takes the form from the tab's child fragment manager,
 * and loggedIn builds the activity the sign-in started. The post helper prepares accounts on the
 * server side. Several asserts read static fields of PatientLoginMainActivity, so the login state
 * they hold is shared across screens and tests.
 */
package com.example.noman.doctorsides;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatTextView;

import com.example.noman.doctorsides.ActivityDoctor.MainActivity;
import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.example.noman.doctorsides.FragmentDoctor.ForgetPasswordFragment;
import com.example.noman.doctorsides.FragmentDoctor.SignInFragment;
import com.example.noman.doctorsides.FragmentDoctor.SignInTab;
import com.example.noman.doctorsides.FragmentDoctor.SignUp2;
import com.example.noman.doctorsides.FragmentDoctor.SignUpMain;
import com.example.noman.doctorsides.FragmentDoctor.SplashScreen;
import com.freedoctorsonline.drsb.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.example.noman.doctorsides.StartAppTest.startMain;
import static com.example.noman.doctorsides.StartAppTest.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The role choice, sign-in and forgotten passwords, from the app's start. */
public class SignInTest extends AppTest {

    /**
     * Fragments are found by tag, so a renamed tag gives null and the tap or the cast fails.
     */
    static SplashScreen chooseRole(MainActivity activity, boolean doctor) {
        SignUpMain start = (SignUpMain) activity.getSupportFragmentManager().findFragmentByTag("SignUpMain");
        tap(doctor ? start.layoutDoctor : start.layoutPatient);
        return (SplashScreen) activity.getSupportFragmentManager().findFragmentByTag("SplashScreen");
    }

    /** From the start: a role, then "Log In" on its onboarding page. */
    static SignInFragment openSignIn(MainActivity activity) {
        // Always enters as a patient. The form lives in SignInTab's child fragment manager, not
        // the activity's, so it has to be looked up there.
        tap(chooseRole(activity, false).signIn);
        SignInTab tab = (SignInTab) activity.getSupportFragmentManager().findFragmentByTag("SignInTab");
        return (SignInFragment) tab.getChildFragmentManager().findFragmentByTag("SignInFragment");
    }

    /**
     * Each call starts a new MainActivity, so every sign-in begins at the role choice.
     */
    private static MainActivity signIn(String email, String password) {
        MainActivity activity = startMain();
        SignInFragment form = openSignIn(activity);
        form.etEmail.setText(email);
        form.etPassword.setText(password);
        tap(form.btnSignIn);
        return activity;
    }

    /** Waits for the activity the screen started and runs it. */
    static PatientLoginMainActivity loggedIn(MainActivity activity) {
        // The wait peeks at the next started Intent, so the wait does not consume it.
        // getNextStartedActivity then takes the Intent, and Robolectric's full setup runs the
        // activity built from it.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(PatientLoginMainActivity.class, next).setup().get();
    }

    @Test
    public void choosingARoleShowsItsOnboardingPage() {
        MainActivity activity = startMain();
        // Doctor first. Popping the back stack returns to the role choice so the patient layout
        // can be tapped on the same activity.
        chooseRole(activity, true);
        assertTrue(visibleTexts(activity.getWindow().getDecorView()).contains("For Doctors"));
        activity.getSupportFragmentManager().popBackStackImmediate();
        chooseRole(activity, false);
        assertTrue(visibleTexts(activity.getWindow().getDecorView()).contains("For Patients"));
    }

    @Test
    public void doctorAndPatientSignInLandLoggedInWithTheirData() {
        // Each row holds the email, the password, the expected doctorLoginID and the expected
        // isDoctor. The doctor expects ID "1" with flag 1, and the patient expects ID "2" with
        // flag 0.
        String[][] logins = {{"doctor@example.com", "Doctor123", "1", "1"}, {"patient@example.com", "Patient123", "2", "0"}};
        for (String[] login : logins) {
            // signed out: the kept login of the first round is gone
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
            MainActivity activity = signIn(login[0], login[1]);
            PatientLoginMainActivity home = loggedIn(activity);
            awaitToast("You have been successfully logged in");
            // The login screen must finish once the home activity has been started.
            assertTrue(activity.isFinishing());
            assertEquals(login[2], PatientLoginMainActivity.doctorLoginID);
            assertEquals(Integer.parseInt(login[3]), home.isDoctor);
            assertEquals(login[0], home.email);
            // A non-empty token must be stored under "token" in the static credentials map.
            assertFalse(PatientLoginMainActivity.dataForCredentialsApproval.get("token").isEmpty());
        }
    }

    @Test
    public void rememberMeKeepsTheEmailButNoPassword() {
        MainActivity activity = startMain();
        SignInFragment form = openSignIn(activity);
        form.etEmail.setText("patient@example.com");
        form.etPassword.setText("Patient123");
        form.rememberPassword.setChecked(true);
        tap(form.btnSignIn);
        // The test waits for MainActivity to finish before reading the preferences the login
        // wrote.
        idleUntil(() -> activity.isFinishing());
        SharedPreferences kept = PreferenceManager.getDefaultSharedPreferences(activity);
        // Remember-me must not write a "password" key.
        assertFalse(kept.contains("password"));
        // Only "data" is removed, so what remains is what remember-me kept. The new form must come
        // back with the email filled in and the box checked.
        kept.edit().remove("data").commit();
        form = openSignIn(startMain());
        assertEquals("patient@example.com", form.etEmail.getText().toString());
        assertTrue(form.rememberPassword.isChecked());
    }

    @Test
    public void wrongPasswordAndDeactivatedAccountAreRefused() throws Exception {
        signIn("patient@example.com", "Wrong123");
        // A wrong password is refused with a toast.
        awaitToast("Invalid email or password");

        // A new patient account is created, then deactivated with its own loginID and token. The
        // sign-in below therefore uses correct credentials for a deactivated account.
        JSONObject account = post("signUpPatientFree", new JSONObject().put("loginEmail", "gone@example.com")
                .put("loginPassword", "Gone1234").put("personFirstName", "Gone").put("personLastName", "Away"));
        post("deActivateUser", new JSONObject().put("loginId", account.get("loginID")).put("token", account.get("token")));
        signIn("gone@example.com", "Gone1234");
        // This refusal comes as a dialog, not a toast. The wait ends when the latest dialog has a
        // tvMsg view, and its text must be the deactivation message.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg) != null);
        assertEquals("Your account has been deactivated.",
                ((AppCompatTextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg)).getText().toString());
    }

    @Test
    public void emptyFieldsShowTheirErrors() {
        SignInFragment form = openSignIn(startMain());
        // With both fields empty, the email error must be shown.
        tap(form.btnSignIn);
        assertEquals("Enter Email or Mobile Number", form.tiEmail.getError().toString());
        form.etEmail.setText("patient@example.com");
        tap(form.btnSignIn);
        // Once the email is filled, its error must clear and the password error must appear.
        assertNull(form.tiEmail.getError());
        assertEquals("Enter Password", form.tiPassword.getError().toString());
    }

    @Test
    public void theSignUpTabStartsTheSignUp() {
        MainActivity activity = startMain();
        SignInTab tab = (SignInTab) openSignIn(activity).getParentFragment();
        // Selecting tab 1 and idling the main looper lets SignInTab swap its child fragment for
        // SignUp2.
        tab.tabLayout.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        SignUp2 names = (SignUp2) tab.getChildFragmentManager().findFragmentByTag("SignUp2");
        names.etFirstName.setText("Zara");
        names.etLastName.setText("Shah");
        tap(names.btn1);
        // The next step, SignUp3, is expected in the activity's fragment manager, not the tab's.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SignUp3"));
    }

    private static ForgetPasswordFragment openForgetPassword() {
        MainActivity activity = startMain();
        // Each call opens a new app at the sign-in form and taps its forgot-password link.
        tap(openSignIn(activity).tvForgetPassword);
        return (ForgetPasswordFragment) activity.getSupportFragmentManager().findFragmentByTag("ForgetPasswordFragment");
    }

    @Test
    public void forgotPasswordChecksTheEmailThenSendsIt() {
        ForgetPasswordFragment form = openForgetPassword();
        tap(form.tvSend);
        assertEquals("Enter Email", form.tiEmail.getError().toString());
        // An address with no domain suffix, like patient@example, must fail the format check with
        // "Enter Proper Email", not the empty-field error.
        form.etEmail.setText("patient@example");
        tap(form.tvSend);
        assertEquals("Enter Proper Email", form.tiEmail.getError().toString());
        form.etEmail.setText("patient@example.com");
        tap(form.tvSend);
        // A well-formed, registered email must end with the reset toast.
        awaitToast("Please check your email to reset your password");
    }

    @Test
    public void afterAnExpiredSessionTheStartScreensAnswerAgain() {
        // The static tokenExpired flag is set before the app starts. The forgot-password request
        // for the doctor must still succeed with it set.
        PatientLoginMainActivity.tokenExpired = true;
        ForgetPasswordFragment form = openForgetPassword();
        form.etEmail.setText("doctor@example.com");
        tap(form.tvSend);
        awaitToast("Please check your email to reset your password");
    }
}
