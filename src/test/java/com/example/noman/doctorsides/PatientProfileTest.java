/*
 * Drives the patient's profile screens through Robolectric against a backend the app reaches over
 * HTTP. Each test logs in a new patient, seeds details, addresses or phones with post requests,
 * and opens the profile from the drawer or opens a fragment directly. It then types, taps and
 * picks like a user, and checks both the views and what getPatientPersonalInformation returns.
 * Requests finish asynchronously, so most checks wait in idleUntil, which polls until its
 * condition holds. answerFailed points the shared Services.mainUrl at a local server that fails
 * every call, and the one test using it calls startBackend afterwards before submitting again.
 */
package com.example.noman.doctorsides;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.example.noman.doctorsides.Files.Services;
import com.example.noman.doctorsides.FragmentDoctor.PatientAddress;
import com.example.noman.doctorsides.FragmentDoctor.PatientPhones;
import com.example.noman.doctorsides.FragmentDoctor.PatientProfileFragment;
import com.example.noman.doctorsides.FragmentDoctor.UpdateSignUpPatient;
import com.freedoctorsonline.drsb.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The patient's own profile: details, addresses, phones and photo. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatientProfileTest extends PatientAppTest {

    @Test
    public void profileShowsDetailsAddressesAndPhones() throws Exception {
        // The names are seeded in lower case so the name check below shows that the profile
        // capitalises each part.
        loginNewPatient("sana", "iqbal");
        // mine returns a JSONObject for the logged-in patient, and the chained put calls add the
        // fields of the request to it.
        post("updatePatientPersonalInformation", mine("loginID").put("personFirstName", "sana").put("personLastName", "iqbal")
                .put("personDOB", "1992-03-04").put("personGender", "F").put("personMaritalStatus", "M"));
        post("insertPatientAddress", mine("loginID").put("patientAddressLine1", "House 7").put("patientAddressLine2", "Block B")
                .put("patientAddressCity", "Karachi").put("patientAddressCountry", "Pakistan"));
        // The timing code "N" is what the phones page later shows as "Night".
        post("insertPatientPhones", mine("loginID").put("phoneType", "M").put("phoneTiming", "N")
                .put("phoneNumber", "3331234567").put("phoneCountryCode", "Pakistan (+92)"));

        PatientProfileFragment profile = fromDrawer(R.id.navPatientProfile, PatientProfileFragment.class);
        // The profile fills its views only when its own request returns, so the test waits for a
        // non-empty name before reading any field.
        idleUntil(() -> profile.tvName.getText().length() > 0);
        assertEquals("Sana Iqbal", profile.tvName.getText().toString());
        // The seeded year-month-day string is rendered as day, full month name and year after the
        // "Born on" prefix.
        assertEquals("Born on 04 March, 1992", profile.tvDOB.getText().toString());
        // The stored codes are turned into words: gender "F" becomes Female, and marital status
        // "M" becomes Married.
        assertEquals("Female", profile.tvGender.getText().toString());
        assertEquals("Married", profile.tvMaritalStatus.getText().toString());

        // page returns the fragment at this index of the profile's pager; index 0 is the address
        // list.
        PatientAddress addresses = (PatientAddress) page(profile, 0);
        assertEquals("House 7 Block B", row(addresses.recyclerView, 0).vhTextViews.get("tvAddressLine1").getText().toString());
        // The city is followed by a comma and a space, and the country does not appear in this
        // view.
        assertEquals("Karachi, ", row(addresses.recyclerView, 0).vhTextViews.get("tvCity").getText().toString());
        // The pager is moved to its second page before page fetches the phones fragment from it.
        profile.containerPersonalInfo2.setCurrentItem(1);
        PatientPhones phones = (PatientPhones) page(profile, 1);
        assertEquals("3331234567", row(phones.recyclerView, 0).vhTextViews.get("tvPhoneNumber").getText().toString());
        assertEquals("Contact Time:    Night", row(phones.recyclerView, 0).vhTextViews.get("tvContactTime").getText().toString());
    }

    @Test
    public void editingTheDetailsSavesThemAndEmptyNamesAreRefused() throws Exception {
        loginNewPatient("Ali", "Raza");
        PatientProfileFragment profile = fromDrawer(R.id.navPatientProfile, PatientProfileFragment.class);
        // userData must be loaded before tapping edit, because the edit form is prefilled from it,
        // as the next check on the first name shows.
        idleUntil(() -> profile.userData != null);
        tap(profile.tvEditInfo);
        UpdateSignUpPatient edit = (UpdateSignUpPatient) activity.getSupportFragmentManager().findFragmentByTag("UpdateSignUpPatient");
        assertEquals("Ali", edit.etFirstName.getText().toString());

        // The first name is validated before the last name, so the test blanks one at a time and
        // restores the first before blanking the last.
        edit.etFirstName.setText("");
        tap(edit.submit);
        assertEquals("Please Enter First Name", error(edit, R.id.tiFirstName));
        edit.etFirstName.setText("Omar");
        edit.etLastName.setText("");
        tap(edit.submit);
        assertEquals("Please Enter Last Name", error(edit, R.id.tiLastName));

        edit.etLastName.setText("Farooq");
        tap(edit.etDOB);
        // Month argument 7 shows up as July in the profile and as 07 in the saved value, so
        // chooseDate counts months from 1.
        chooseDate(1991, 7, 15);
        tap(edit.maleRd);
        tap(edit.marriedRd);
        // While this server is active, every request gets a body whose Description is "failed".
        // The wait below ends when the submit's progress dialog closes.
        HttpServer failing = answerFailed();
        tap(edit.submit);
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The failing server is stopped and the normal backend is started again before the second
        // submit.
        failing.stop(0);
        startBackend();
        // After the failed save, the profile still shows the old name and the edit form stays in
        // the container.
        assertEquals("Ali Raza", profile.tvName.getText().toString());
        assertEquals(edit, activity.getSupportFragmentManager().findFragmentById(R.id.container));
        tap(edit.submit);
        awaitToast("Updated Successfully");
        // A successful save takes the user back to the profile, which must be visible before its
        // refreshed fields are read.
        idleUntil(() -> profile.isVisible());
        assertEquals("Omar Farooq", profile.tvName.getText().toString());
        assertEquals("Born on 15 July, 1991", profile.tvDOB.getText().toString());
        // The activity's own name view is refreshed along with the profile.
        assertEquals("Omar Farooq", activity.tvName.getText().toString());
        // Reads use the key patientLoginID, while the seeding inserts above use loginID.
        JSONObject saved = post("getPatientPersonalInformation", mine("patientLoginID")).getJSONObject("data");
        assertEquals("Farooq", saved.getString("personLastName"));
        assertEquals("1991-07-15", saved.getString("personDOB"));
        assertEquals("M", saved.getString("personGender"));
        assertEquals("M", saved.getString("personMaritalStatus"));
    }

    @Test
    public void addressesAreAddedEditedAndDeletedUpToTwo() throws Exception {
        loginNewPatient("Ali", "Raza");
        // One address is seeded, so a single add through the form reaches the limit of two.
        post("insertPatientAddress", mine("loginID").put("patientAddressLine1", "House 1").put("patientAddressLine2", "")
                .put("patientAddressCity", "Lahore").put("patientAddressCountry", "Pakistan"));
        PatientProfileFragment profile = fromDrawer(R.id.navPatientProfile, PatientProfileFragment.class);
        idleUntil(() -> profile.userData != null);
        tap(profile.imAddress);
        PatientAddress addresses = (PatientAddress) activity.getSupportFragmentManager().findFragmentByTag("PatientAddress");
        // mainLayout becomes visible only after the address list has loaded.
        idleUntil(() -> addresses.mainLayout.getVisibility() == View.VISIBLE);

        tap(addresses.tvAddMore);
        addresses.etAddressLine1.setText("Flat 9");
        // The country is picked before the city because the city choices depend on the chosen
        // country.
        pick(addresses.spinnerCountry, "United Arab Emirates");
        pick(addresses.spinnerCity, "Dubai");
        tap(addresses.tvAdd);
        idleUntil(() -> addresses.ListData.size() == 2);
        assertEquals("Flat 9 ", row(addresses.recyclerView, 1).vhTextViews.get("tvAddressLine1").getText().toString());
        // Adding an address also updates the profile's addressArray, not just the list on this
        // page.
        assertEquals(2, profile.addressArray.length());

        tap(addresses.tvAddMore);
        // With two addresses stored, "add more" shows a toast and no form.
        assertEquals("You can not add more than 2 addresses", ShadowToast.getTextOfLatestToast());

        // Edit fills the form from the chosen row, including the city spinner.
        chooseFromMenu(row(addresses.recyclerView, 1), "Edit");
        assertEquals("Dubai", addresses.spinnerCity.getText().toString());
        addresses.etAddressLine1.setText("Flat 10");
        tap(addresses.tvAdd);
        // The edit replaces the row at index 1 in place instead of adding a third address.
        idleUntil(() -> addresses.ListData.get(1).optString("patientAddressLine1").equals("Flat 10"));
        JSONArray saved = post("getPatientPersonalInformation", mine("patientLoginID")).getJSONArray("addresses");
        assertEquals("Flat 10", saved.getJSONObject(1).getString("patientAddressLine1"));
        assertEquals("Dubai", saved.getJSONObject(1).getString("patientAddressCity"));

        // Deleting row 0 moves the edited address to index 0, both in the list and in the backend.
        chooseFromMenu(row(addresses.recyclerView, 0), "Delete");
        awaitSnackbar("Address Deleted");
        assertEquals(1, addresses.ListData.size());
        saved = post("getPatientPersonalInformation", mine("patientLoginID")).getJSONArray("addresses");
        assertEquals(1, saved.length());
        assertEquals("Flat 10", saved.getJSONObject(0).getString("patientAddressLine1"));

        // The row being edited is deleted next. The form then saves as a new address, so the list
        // grows back to one.
        chooseFromMenu(row(addresses.recyclerView, 0), "Edit");
        chooseFromMenu(row(addresses.recyclerView, 0), "Delete");
        idleUntil(() -> addresses.ListData.isEmpty());
        addresses.etAddressLine1.setText("House 3");
        pick(addresses.spinnerCountry, "Pakistan");
        pick(addresses.spinnerCity, "Lahore");
        tap(addresses.tvAdd);
        idleUntil(() -> addresses.ListData.size() == 1);
    }

    @Test
    public void phonesAreAddedEditedAndDeletedUpToThreeWithValidNumbers() throws Exception {
        loginNewPatient("Ali", "Raza");
        // Two phones are seeded, so one add through the form reaches the limit of three.
        for (String number : new String[]{"3001112223", "3004445556"})
            post("insertPatientPhones", mine("loginID").put("phoneType", "H").put("phoneTiming", "D")
                    .put("phoneNumber", number).put("phoneCountryCode", "Pakistan (+92)"));
        PatientProfileFragment profile = fromDrawer(R.id.navPatientProfile, PatientProfileFragment.class);
        idleUntil(() -> profile.userData != null);
        tap(profile.imPhones);
        PatientPhones phones = (PatientPhones) activity.getSupportFragmentManager().findFragmentByTag("PatientPhones");

        tap(phones.tvAddMore);
        // Type index 3 is shown later as Mobile, and contact-time index 3 is saved as "O".
        phones.spinnerPhoneType.setSelection(3);
        phones.spinnerContactTime.setSelection(3);
        pick(phones.spinnerCountry, "United Kingdom (+44)");
        // A four-digit number is refused with a field error, and nothing is sent.
        phones.etPhoneNumber.setText("7700");
        tap(phones.tvAdd);
        assertEquals("Insert Valid Phone Number", phones.tiPhoneNumber.getError().toString());
        phones.etPhoneNumber.setText("7700900123");
        tap(phones.tvAdd);
        awaitSnackbar("Phone No Added");
        // In this row, the view tagged tvPhoneType holds the country code text and the view tagged
        // tvCountry holds the phone type.
        assertEquals("United Kingdom (+44) - ", row(phones.recyclerView, 2).vhTextViews.get("tvPhoneType").getText().toString());
        assertEquals("Phone Type:    Mobile", row(phones.recyclerView, 2).vhTextViews.get("tvCountry").getText().toString());
        // Adding a phone also updates the profile's phonesArray.
        assertEquals(3, profile.phonesArray.length());

        tap(phones.tvAddMore);
        // With three numbers stored, "add more" shows a toast and no form.
        assertEquals("You can not add more than 3 contact numbers", ShadowToast.getTextOfLatestToast());

        chooseFromMenu(row(phones.recyclerView, 0), "Edit");
        assertEquals("3001112223", phones.etPhoneNumber.getText().toString());
        phones.etPhoneNumber.setText("3001112299");
        tap(phones.tvAdd);
        awaitSnackbar("Phone No Updated");
        // Deleting row 1 removes the second seeded number. The edited first number and the UK
        // number are left, in that order.
        chooseFromMenu(row(phones.recyclerView, 1), "Delete");
        awaitSnackbar("Phone Number Deleted");
        JSONArray saved = post("getPatientPersonalInformation", mine("patientLoginID")).getJSONArray("phones");
        assertEquals(2, saved.length());
        assertEquals("3001112299", saved.getJSONObject(0).getString("phoneNumber"));
        assertEquals("7700900123", saved.getJSONObject(1).getString("phoneNumber"));
        assertEquals("O", saved.getJSONObject(1).getString("phoneTiming"));

        // As with addresses, deleting the row under edit leaves a form that adds a new phone.
        chooseFromMenu(row(phones.recyclerView, 1), "Delete");
        idleUntil(() -> phones.ListData.size() == 1);
        chooseFromMenu(row(phones.recyclerView, 0), "Edit");
        chooseFromMenu(row(phones.recyclerView, 0), "Delete");
        idleUntil(() -> phones.ListData.isEmpty());
        addPhone(phones, "3005556667");
        idleUntil(() -> phones.ListData.size() == 1);
    }

    @Test
    public void phonesOpenedWithoutAListStartEmptyAndAdd() throws Exception {
        loginNewPatient("Ali", "Raza");
        // open shows a fresh PatientPhones fragment that was never handed a list from the profile.
        // It loads its own empty list, and an add still works.
        PatientPhones phones = open(activity, new PatientPhones());
        idleUntil(() -> phones.mainLayout.getVisibility() == View.VISIBLE);
        addPhone(phones, "3005556667");
        awaitSnackbar("Phone No Added");
        assertEquals("3005556667", row(phones.recyclerView, 0).vhTextViews.get("tvPhoneNumber").getText().toString());
    }

    @Test
    public void aPhotoFromTheGalleryBecomesTheProfilePhoto() throws Exception {
        loginNewPatient("Ali", "Raza");
        PatientProfileFragment profile = fromDrawer(R.id.navPatientProfile, PatientProfileFragment.class);
        idleUntil(() -> profile.userData != null);
        // Tapping the photo asks for confirmation. The positive button starts the gallery pick,
        // and answerGallery supplies the picked image.
        tap(profile.ivUserProfilePhotoLayout);
        assertEquals("Select your latest image as your Profile Picture", latestDialogMessage());
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        answerGallery();
        awaitToast("Successfully Uploaded");
        // The upload finishes asynchronously, so the test polls the backend until personMediaURL
        // points under /uploads/.
        idleUntil(() -> post("getPatientPersonalInformation", mine("patientLoginID")).getJSONObject("data")
                .getString("personMediaURL").contains("/uploads/"));
        String photo = post("getPatientPersonalInformation", mine("patientLoginID")).getJSONObject("data").getString("personMediaURL");
        // The uploaded file is downloaded and decoded to check its size: 40 by 30 pixels.
        try (InputStream in = new URL(photo).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            assertEquals(40, uploaded.getWidth());
            assertEquals(30, uploaded.getHeight());
        }
        // A fresh login loads the photo into the drawer image. The check waits for a bitmap 30
        // pixels wide, not the 40 of the uploaded file.
        PatientLoginMainActivity next = startLoggedIn(activity.email, "Patient123");
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // Picasso delivers in 200 ms batches
            return next.imageView.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) next.imageView.getDrawable()).getBitmap().getWidth() == 30;
        });
    }

    @Test
    public void withoutANetworkTheProfileAndAddressesStopLoadingAndSaySo() throws Exception {
        loginNewPatient("Ali", "Raza");
        PatientProfileFragment profile = fromDrawer(R.id.navPatientProfile, PatientProfileFragment.class);
        idleUntil(() -> profile.userData != null);
        PatientAddress page = (PatientAddress) page(profile, 0);
        idleUntil(() -> page.mainLayout.getVisibility() == View.VISIBLE);
        // Going offline after the address page has loaded makes the next request fail.
        goOffline();
        // Picking a country requests its cities. When that request fails, the city spinner is
        // enabled again and the user gets a toast.
        pick(page.spinnerCountry, "Pakistan");
        idleUntil(() -> page.spinnerCity.isEnabled());
        awaitToast("Check your Internet Connection");

        // The standalone address fragment still ends its loading state offline.
        tap(profile.imAddress);
        PatientAddress addresses = (PatientAddress) activity.getSupportFragmentManager().findFragmentByTag("PatientAddress");
        idleUntil(() -> addresses.mainLayout.getVisibility() == View.VISIBLE);
        // A new profile fragment opened offline hides its progress card once its load fails.
        PatientProfileFragment again = open(activity, new PatientProfileFragment());
        idleUntil(() -> again.centerProgressCard.getVisibility() == View.GONE);
    }

    /** Fills the phone form with a mobile number from Pakistan and taps Add. */
    private static void addPhone(PatientPhones phones, String number) {
        // Type index 3 is Mobile and contact-time index 1 is a valid timing, so the form passes
        // validation with a valid number.
        phones.spinnerPhoneType.setSelection(3);
        phones.spinnerContactTime.setSelection(1);
        pick(phones.spinnerCountry, "Pakistan (+92)");
        phones.etPhoneNumber.setText(number);
        tap(phones.tvAdd);
    }

    /** Points the app at a server that answers every call with a failure description. */
    private static HttpServer answerFailed() throws Exception {
        // Port 0 lets the system choose a free port, which is then read back from getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] reply = "{\"Description\":\"failed\"}".getBytes(StandardCharsets.UTF_8);
            // The request body is read in full before answering, so the app's write finishes
            // before the reply arrives.
            exchange.getRequestBody().readAllBytes();
            // The reply uses status 200 with its exact length, so the app reads the body normally
            // and sees the failure description.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // mainUrl is static, so every later request in the app goes to this server until it is
        // reassigned.
        Services.mainUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        return server;
    }
}
