/*
 * Robolectric tests for the doctor's reviews screen. Each test logs in through the shared
 * base-class helpers, opens the screen from the navigation drawer, and waits on the main looper
 * until the list has an adapter before reading rows. The first test checks rows and the
 * empty-state text, both for a doctor with reviews and for one created during the test. The second
 * test seeds twelve review rows into the backend store. It then drives scroll-triggered paging
 * through a lost connection and a reply without data, and checks that exactly the two remaining
 * rows arrive. The last test leaves the screen while an offline load is pending and waits for its
 * spinner to be hidden.
 */
package com.example.noman.doctorsides;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.example.noman.doctorsides.FragmentDoctor.DoctorProfileReviews;
import com.example.noman.doctorsides.Files.ViewHolder;
import com.freedoctorsonline.drsb.R;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A doctor's reviews, opened from the drawer. */
public class ReviewsTest extends AppTest {

    private static DoctorProfileReviews openReviews(String email) throws Exception {
        PatientLoginMainActivity activity = startLoggedIn(email, "Doctor123");
        ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.navReviews, 0);
        // Runs the queued fragment transaction, so the toolbar title and the tagged fragment exist
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("My Reviews", activity.toolbarTitle.getText().toString());
        DoctorProfileReviews reviews = (DoctorProfileReviews) activity.getSupportFragmentManager()
                .findFragmentByTag("DoctorProfileReviews");
        // Waiting for the adapter, not just the fragment, lets callers read item counts as soon as
        // this returns.
        idleUntil(() -> reviews.recyclerViewAllDoctors.getAdapter() != null);
        return reviews;
    }

    /**
     * Reads a row through its view-holder maps, which are keyed by view name; the received line is
     * matched only by its ending, so whatever comes before " on " is not checked.
     */
    private static void assertRow(DoctorProfileReviews reviews, int position, String name, String comment, float stars, String date) {
        ViewHolder row = (ViewHolder) reviews.recyclerViewAllDoctors.findViewHolderForAdapterPosition(position);
        assertEquals(name, row.vhTextViews.get("tvName").getText().toString());
        assertEquals(comment, row.vhTextViews.get("tvRating1").getText().toString());
        // Ratings are floats, including half stars, so they are compared with a small tolerance.
        assertEquals(stars, row.vhRatingBar.get("tvRating2").getRating(), 0.01);
        assertTrue(row.vhTextViews.get("tvReceived").getText().toString().endsWith(" on " + date));
    }

    @Test
    public void aDoctorSeesHisPatientsReviewsOrTheEmptyMessage() throws Exception {
        DoctorProfileReviews reviews = openReviews("doctor@example.com");
        assertEquals(2, reviews.recyclerViewAllDoctors.getAdapter().getItemCount());
        assertRow(reviews, 0, "Ayesha Malik", "Good advice.", 5f, "29 November, 2026");
        assertRow(reviews, 1, "Ali Khan", "Very helpful, explained everything clearly.", 4.5f, "28 November, 2026");
        assertEquals(View.GONE, reviews.tvNoReview.getVisibility());

        // A doctor created just now has no reviews, so the same screen must fall back to the empty
        // message.
        post("insertDoctorFree", new JSONObject().put("loginEmail", "new.doctor@example.com")
                .put("loginPassword", "Doctor123").put("personFirstName", "Nadia").put("personLastName", "Shah"));
        reviews = openReviews("new.doctor@example.com");
        assertEquals(0, reviews.recyclerViewAllDoctors.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, reviews.tvNoReview.getVisibility());
    }

    @Test
    public void reviewsArePagedOnceEachEvenAfterALostNetwork() throws Exception {
        // Keeps the new doctor's login ID so that every seeded review points at this doctor.
        int doctor = post("insertDoctorFree", new JSONObject().put("loginEmail", "paged.doctor@example.com")
                .put("loginPassword", "Doctor123").put("personFirstName", "Omar").put("personLastName", "Raza")).getInt("loginID");
        List<JsonObject> rows = new ArrayList<>();
        // Twelve rows make one full page of ten plus two more, so a second page load is needed to
        // show them all.
        for (int i = 0; i < 12; i++) {
            JsonObject review = new JsonObject();
            review.addProperty("prescriptionID", 700 + i);
            review.addProperty("prescriptionDoctorID", doctor);
            review.addProperty("prescriptionPatientID", 999);
            // The day of month, 28 - i, gives each review a different date, and the first review
            // has the latest one.
            review.addProperty("prescriptionDateModified", String.format("2026-10-%02dT10:00:00.000Z", 28 - i));
            // Only the first review has a non-numeric star value, and position 0 must show it as
            // zero stars.
            review.addProperty("prescriptionStarsByPatient", i == 0 ? "undefined" : "4");
            rows.add(review);
        }
        // Rows go straight into the backend's store without any insert call, so the finally block
        // takes them out again even when an assertion fails.
        backend.store().rows("prescriptions").addAll(rows);
        try {
            final DoctorProfileReviews reviews = openReviews("paged.doctor@example.com");
            final RecyclerView list = reviews.recyclerViewAllDoctors;
            assertEquals(10, list.getAdapter().getItemCount());
            assertEquals(0f, ((ViewHolder) list.findViewHolderForAdapterPosition(0)).vhRatingBar.get("tvRating2").getRating(), 0.01);

            goOffline();
            // A very large scroll reaches the end of the list, which is what requests the next
            // page.
            list.scrollBy(0, 100000);
            awaitToast("Check your Internet Connection");
            // After a failed load the side spinner ends up INVISIBLE rather than GONE; the final
            // wait tells these two states apart.
            assertEquals(View.INVISIBLE, reviews.sideProgressDoc.getVisibility());
            // Clears the recorded toasts, so the next wait needs a new toast from the second
            // failure.
            ShadowToast.reset();
            // The second failure mode is a server reply without data, and it must end the same way
            // as the lost connection.
            replyWithoutData();
            // Scrolling back and forth brings the list to its end again, which retries the load.
            list.scrollBy(0, -300);
            list.scrollBy(0, 300);
            awaitToast("Check your Internet Connection");
            assertEquals(View.INVISIBLE, reviews.sideProgressDoc.getVisibility());

            // Back online, the user scrolls to the end and on while the next page loads.
            startBackend();
            // Several end-of-list scrolls happen while the retried load is still pending, and only
            // one page may be added.
            list.scrollBy(0, -300);
            list.scrollBy(0, 300);
            list.scrollBy(0, -100);
            list.scrollBy(0, 100);
            // Twelve items means the second page arrived once and without duplicates; GONE marks
            // the end of that load.
            idleUntil(() -> list.getAdapter().getItemCount() == 12 && reviews.sideProgressDoc.getVisibility() == View.GONE);
            // pageNo is private, so it is read by reflection; a value of 1 means the counter
            // advanced exactly once despite the failed and repeated triggers.
            Field page = DoctorProfileReviews.class.getDeclaredField("pageNo");
            page.setAccessible(true);
            assertEquals(1, page.getInt(reviews));
        } finally {
            backend.store().rows("prescriptions").removeAll(rows);
        }
    }

    @Test
    public void aLoadThatFailsAfterItsScreenWasLeftShowsNothing() throws Exception {
        PatientLoginMainActivity activity = startLoggedIn("doctor@example.com", "Doctor123");
        goOffline();
        // The fragment is created here rather than from the drawer, so the test still holds a
        // reference to it after it is popped.
        final DoctorProfileReviews reviews = new DoctorProfileReviews();
        activity.startFragment(reviews, "DoctorProfileReviews");
        activity.getSupportFragmentManager().executePendingTransactions();
        // Pops the screen at once, before the offline load has had a chance to fail.
        activity.getSupportFragmentManager().popBackStackImmediate();
        // The load fails after the fragment has been popped, and the test passes only if that
        // failure still hides the center spinner.
        idleUntil(() -> reviews.centerProgressCard.getVisibility() == View.GONE);
    }
}
