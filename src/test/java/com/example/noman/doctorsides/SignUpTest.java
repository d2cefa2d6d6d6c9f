/*
 * Drives account creation through the UI in two ways. One is the doctor's and the patient's
 * one-page forms, reached from each role's onboarding page. The other is the SignUp2, SignUp3,
 * SignUp6 wizard, reached from the sign-in form's sign-up buttons. Phone verification uses the
 * code the backend store recorded for the +92 number, and changing the country after verification
 * forces a second check. Each successful sign-up is followed into PatientLoginMainActivity. The
 * stored accounts are then read back through loginFree with the shared password Secret123,
 * comparing the server's personLoginID with the app's static doctorLoginID.
 */
package com.example.noman.doctorsides;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.example.noman.doctorsides.ActivityDoctor.MainActivity;
import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.example.noman.doctorsides.FragmentDoctor.SignInFragment;
import com.example.noman.doctorsides.FragmentDoctor.SignUp2;
import com.example.noman.doctorsides.FragmentDoctor.SignUp3;
import com.example.noman.doctorsides.FragmentDoctor.SignUp6;
import com.example.noman.doctorsides.FragmentDoctor.SignUpDoctor;
import com.example.noman.doctorsides.FragmentDoctor.SignUpPatient;
import com.freedoctorsonline.drsb.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.example.noman.doctorsides.SignInTest.chooseRole;
import static com.example.noman.doctorsides.SignInTest.loggedIn;
import static com.example.noman.doctorsides.SignInTest.openSignIn;
import static com.example.noman.doctorsides.StartAppTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Sign-up: the doctor's and the patient's one-page forms and the SignUp2 -> SignUp3 -> SignUp6 wizard. */
public class SignUpTest extends AppTest {

    /**
     * The field is looked up in the fragment's own view, so the fragment must already be showing.
     */
    private static void type(Fragment screen, int id, String text) {
        ((EditText) screen.getView().findViewById(id)).setText(text);
    }

    /** Opens the role's sign-up form from its onboarding page. */
    private static Fragment openForm(MainActivity activity, boolean doctor) {
        // Taps sign-up on the role's SplashScreen; the form is then found under its class name as
        // tag.
        tap(chooseRole(activity, doctor).signUp);
        return activity.getSupportFragmentManager().findFragmentByTag(doctor ? "SignUpDoctor" : "SignUpPatient");
    }

    /** Sends a code to +92 number and enters the one the stand-in sent; "Verify Code" then checks it. */
    private static void receiveCode(Fragment form, AppCompatTextView sendCode, String number) {
        // The number is typed without its country code, so the code is read from the store under
        // "+92" plus the number, e.g. +923001112233.
        type(form, R.id.etMobileNumber, number);
        tap(sendCode);
        // The wait ends when etVerifyCode takes focus, which the test treats as the send having
        // finished.
        idleUntil(() -> form.getView().findViewById(R.id.etVerifyCode).isFocused());
        type(form, R.id.etVerifyCode, backend.store().lastCode("+92" + number));
    }

    @SuppressWarnings("unchecked")
    private static void pickCountry(AppCompatAutoCompleteTextView country, String entry) {
        country.setText(entry);
        // Setting the text does not fire a selection, so the item listener is called by hand with
        // the entry's adapter position. The parent and view arguments are null, so the listener
        // must not use them.
        country.getOnItemClickListener().onItemClick(null, null, ((ArrayAdapter<String>) country.getAdapter()).getPosition(entry), 0);
    }

    /** Another country after the check asks for a new one; back at +92 the same code verifies again. */
    private static void changeCountryThenVerifyAgain(AppCompatAutoCompleteTextView country, View verify, View signUp) {
        // Switching to +44 after a successful check must make sign-up refuse with "Please verify
        // again". Back at +92, the code still in the field must verify again.
        pickCountry(country, "United Kingdom (+44)");
        tap(signUp);
        awaitToast("Please verify again");
        pickCountry(country, "Pakistan (+92)");
        tap(verify);
        awaitToast("Code verified successfully");
    }

    private static void fillPassword(Fragment form) {
        // Secret123 is also the password storedLogin logs in with and assertNoPasswordKept
        // searches for.
        type(form, R.id.etPassword, "Secret123");
        type(form, R.id.etPasswordConfirm, "Secret123");
        tap(form.getView().findViewById(R.id.chkTerms));
    }

    private static JSONObject storedLogin(String login) throws Exception {
        // Returns the "data" object of a loginFree reply for this login and Secret123.
        return post("loginFree", new JSONObject().put("loginEmail", login).put("loginPassword", "Secret123")).getJSONObject("data");
    }

    @Test
    public void doctorSignsUpWithTheVerifiedCodeOnly() throws Exception {
        MainActivity activity = startMain();
        SignUpDoctor form = (SignUpDoctor) openForm(activity, true);
        form.spinnerSalutation.setSelection(1);
        type(form, R.id.etFirstName, "Omar");
        type(form, R.id.etLastName, "Farooq");
        // Tapping the DOB field opens a DatePickerDialog. Confirming its preset date is expected
        // to store personDOB as 2000-12-31.
        tap(form.getView().findViewById(R.id.etDOB));
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.spinnerGender.setSelection(1);
        receiveCode(form, form.tvSendCode, "3001112233");
        String code = ((EditText) form.getView().findViewById(R.id.etVerifyCode)).getText().toString();
        // The wrong code is made to differ from the real one: if the sent code is 0000 the test
        // types 1111, otherwise 0000.
        type(form, R.id.etVerifyCode, code.equals("0000") ? "1111" : "0000");
        tap(form.tvVerifyCode);
        awaitToast("Invalid verification code");
        type(form, R.id.etVerifyCode, code);
        tap(form.tvVerifyCode);
        awaitToast("Code verified successfully");
        // After a successful check, the verify control's label becomes "Code Verified".
        assertEquals("Code Verified", form.tvVerifyCode.getText().toString());
        type(form, R.id.etEmail, "omar@example.com");
        fillPassword(form);
        // The country detour happens after email and password are filled, so the sign-up tap
        // inside it meets no other error first.
        changeCountryThenVerifyAgain(form.spinnerCountry, form.tvVerifyCode, form.btnSignIn);
        tap(form.btnSignIn);

        PatientLoginMainActivity home = loggedIn(activity);
        // Doctor sign-up ends with a confirmation-email toast, while the patient form shows the
        // login toast.
        awaitToast("Check your email for confirmation");
        assertEquals(1, home.isDoctor);
        assertEquals("omar@example.com", home.email);
        JSONObject stored = storedLogin("omar@example.com");
        // The server record must carry the login ID the app keeps statically, the confirmed date,
        // and the mobile number with +92 in personAlternativeEmail.
        assertEquals(PatientLoginMainActivity.doctorLoginID, stored.getString("personLoginID"));
        assertEquals("2000-12-31", stored.getString("personDOB"));
        assertEquals("+923001112233", stored.getString("personAlternativeEmail"));
    }

    @Test
    public void patientSignsUpAndIsLoggedIn() throws Exception {
        MainActivity activity = startMain();
        SignUpPatient form = (SignUpPatient) openForm(activity, false);
        form.etFirstName.setText("Hina");
        form.etLastName.setText("Iqbal");
        receiveCode(form, form.tvSendCode, "3002223344");
        // Unlike the doctor test, the received code is verified as typed, with no wrong attempt
        // first.
        tap(form.tvVerifyCode);
        awaitToast("Code verified successfully");
        form.etEmail.setText("hina@example.com");
        fillPassword(form);
        changeCountryThenVerifyAgain(form.spinnerCountry, form.tvVerifyCode, form.btnSignIn);
        tap(form.btnSignIn);

        PatientLoginMainActivity home = loggedIn(activity);
        awaitToast("You have been successfully logged in");
        assertEquals(0, home.isDoctor);
        assertEquals("hina@example.com", home.email);
        assertEquals(1, home.userData.getInt("personIsPatient"));
        // The patient must also be found by logging in with the full +92 mobile number, and the
        // account found must have the app's login ID.
        assertEquals(PatientLoginMainActivity.doctorLoginID, storedLogin("+923002223344").getString("personLoginID"));
    }

    /** Goes through SignUp2, SignUp3 (mobile number or email) and SignUp6 as a doctor or a patient. */
    private static MainActivity wizard(boolean doctor, String mobile, String email) {
        MainActivity activity = startMain();
        SignInFragment signIn = openSignIn(activity);
        // Only the doctor path sets a salutation. SignUp3 takes either a mobile number or an
        // email, with the other left empty.
        tap(doctor ? signIn.btnSignUpDoctor : signIn.btnSignUpPatient);
        SignUp2 names = (SignUp2) activity.getSupportFragmentManager().findFragmentByTag("SignUp2");
        if (doctor)
            names.spinnerSalutation.setSelection(1);
        names.etFirstName.setText("Zara");
        names.etLastName.setText("Shah");
        tap(names.btn1);
        SignUp3 contact = (SignUp3) activity.getSupportFragmentManager().findFragmentByTag("SignUp3");
        contact.etMobileNumber.setText(mobile);
        contact.etEmail.setText(email);
        tap(contact.btn1);
        SignUp6 password = (SignUp6) activity.getSupportFragmentManager().findFragmentByTag("SignUp6");
        fillPassword(password);
        tap(password.btn1);
        return activity;
    }

    /** The kept login and the sign-in email, but no password in plain text. */
    private static void assertNoPasswordKept(PatientLoginMainActivity home) {
        // The "email" key must equal the logged-in email. There must be no "password" key, and
        // Secret123 must not appear in the kept "data" string.
        SharedPreferences kept = PreferenceManager.getDefaultSharedPreferences(home);
        assertEquals(home.email, kept.getString("email", null));
        assertFalse(kept.contains("password") || kept.getString("data", "").contains("Secret123"));
    }

    @Test
    public void wizardCreatesAPatientAccountForAMobileNumber() throws Exception {
        PatientLoginMainActivity home = loggedIn(wizard(false, "3004445566", ""));
        awaitToast("You have been successfully logged in");
        // For a mobile-only patient, the home screen's email is the number with +92 in front:
        // 3004445566 becomes +923004445566.
        assertEquals("+923004445566", home.email);
        assertNoPasswordKept(home);
        JSONObject stored = storedLogin("+923004445566");
        assertEquals(1, stored.getInt("personIsPatient"));
        assertEquals("Zara", stored.getString("personFirstName"));
    }

    @Test
    public void wizardCreatesADoctorAccountForADoctor() throws Exception {
        PatientLoginMainActivity home = loggedIn(wizard(true, "", "zara.doctor@example.com"));
        assertEquals(1, home.isDoctor);
        assertNoPasswordKept(home);
        // The email-only doctor must be stored with personIsDoctor 1.
        assertEquals(1, storedLogin("zara.doctor@example.com").getInt("personIsDoctor"));
    }

    @Test
    public void wizardCreatesADoctorAccountForAMobileNumber() throws Exception {
        PatientLoginMainActivity home = loggedIn(wizard(true, "3005556677", ""));
        assertEquals(1, home.isDoctor);
        assertEquals("+923005556677", home.email);
        // The mobile-only doctor gets the +92 number as email and personIsDoctor 1.
        assertEquals(1, storedLogin("+923005556677").getInt("personIsDoctor"));
    }

    @Test
    public void anEmailAlreadyUsedIsRefused() {
        wizard(false, "", "patient@example.com");
        awaitToast("Email Already Exists");
    }
}
