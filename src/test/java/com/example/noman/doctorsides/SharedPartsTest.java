/*
 * Checks three shared parts under Robolectric, each built on the test Application. The first is
 * the recycler adapter, which builds this project's ViewHolder from a row layout and passes each
 * bind to a FillAdapter callback. The second is the MySQLiteHelper cache, which stores
 * consultations and appointments and reads and deletes them by email. The third is
 * ImageTouchSlider, whose two thumbs change their layout margins as touch events are dispatched to
 * them.
 */
package com.example.noman.doctorsides;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.example.noman.doctorsides.Adapter.RecyclerAdapterWithInterface;
import com.example.noman.doctorsides.Files.FillAdapter;
import com.example.noman.doctorsides.Files.ViewHolder;
import com.example.noman.doctorsides.Listners.ImageTouchSlider;
import com.example.noman.doctorsides.Models.Appointments;
import com.example.noman.doctorsides.Models.Consultations;
import com.example.noman.doctorsides.Models.MySQLiteHelper;
import com.freedoctorsonline.drsb.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** The rules the list rows, the on-device cache and the swipe slider rest on. */
@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {

    /**
     * Robolectric's Application for this test run; the adapter, database helper and slider below
     * all take it as their context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listRowsMapTheirNumberedViewsByTagAndBindEachPosition() {
        final List<Integer> bound = new ArrayList<>();
        ArrayList<String> rows = new ArrayList<>();
        rows.add("one");
        // The list holds one row when the adapter is made; custom_allergy is the row layout whose
        // numbered views the asserts below expect to find.
        RecyclerAdapterWithInterface adapter = new RecyclerAdapterWithInterface(app, rows, R.layout.custom_allergy,
                new FillAdapter() {
                    @Override
                    public void setonBindRecyclerView(RecyclerView.ViewHolder holder, int position) {
                        bound.add(position);
                    }
                });
        // onCreateViewHolder is called directly with a bare FrameLayout as parent and view type 0.
        // The cast requires the adapter to return the project's own ViewHolder type.
        ViewHolder holder = (ViewHolder) adapter.onCreateViewHolder(new FrameLayout(app), 0);
        // The maps are keyed by string resource values, not by view ids. vhTextView_0 must sit
        // under tvAddressLine1, vhTextView_1 under tvCity, and vhImageView_0 under ivLabel.
        assertEquals(R.id.vhTextView_0, holder.vhTextViews.get(app.getString(R.string.tvAddressLine1)).getId());
        assertEquals(R.id.vhTextView_1, holder.vhTextViews.get(app.getString(R.string.tvCity)).getId());
        assertEquals(R.id.vhImageView_0, holder.vhImageViews.get(app.getString(R.string.ivLabel)).getId());
        // Exactly two text views and no rating bar are expected, so any extra numbered view added
        // to the layout would break this count.
        assertEquals(2, holder.vhTextViews.size());
        assertTrue(holder.vhRatingBar.isEmpty());

        adapter.onBindViewHolder(holder, 0);
        // The second row is added after the adapter was built, yet the count must read 2, so the
        // adapter is expected to read the caller's list rather than a snapshot.
        rows.add("two");
        assertEquals(2, adapter.getItemCount());
        assertEquals(0, (int) bound.get(0));
    }

    @Test
    public void consultationsAndAppointmentsAreCachedPerEmail() throws Exception {
        MySQLiteHelper db = new MySQLiteHelper(app);
        db.insertConsultations(consultation("Ali", "12", "a@example.com"));
        db.insertConsultations(consultation("Sara", "13", "b@example.com"));
        db.insertConsultations(consultation("Omar", "14", "a@example.com"));

        List<JSONObject> mine = db.getConsultations("a@example.com");
        assertEquals(2, mine.size());
        // Rows are expected back in insert order: Ali first, then Omar's prescription 14.
        assertEquals("Ali", mine.get(0).getString("personFirstName"));
        assertEquals("14", mine.get(1).getString("prescriptionID"));

        db.deleteConsultations("a@example.com");
        assertTrue(db.getConsultations("a@example.com").isEmpty());
        assertEquals(1, db.getConsultations("b@example.com").size());

        db.insertAppointments(new Appointments("Mr.", "Omar", "Khan", "", 9, 1, "10:30", "2026-12-02", "", "", "", "", "",
                "b@example.com", 0));
        List<JSONObject> appointments = db.getAppointments("b@example.com");
        assertEquals(1, appointments.size());
        assertEquals("2026-12-02", appointments.get(0).getString("appointmentDate"));
        db.deleteAppointments("b@example.com", 0);
        assertTrue(db.getAppointments("b@example.com").isEmpty());
        // Clearing the appointments must leave the consultations for the same email untouched.
        assertEquals(1, db.getConsultations("b@example.com").size());
    }

    @Test
    public void sliderMovesTheTouchedThumbFromWhereEachSwipeStarts() {
        ImageTouchSlider slider = new ImageTouchSlider(app);
        // The listener is empty; this test checks only margins, not callbacks.
        slider.setOnImageSliderChangedListener(new ImageTouchSlider.OnImageSliderChangedListener() {
            @Override
            public void onChanged(boolean isCallAttended, boolean isCallRejected) {
            }
        });
        View attend = slider.findViewById(R.id.slider_image), reject = slider.findViewById(R.id.slider_image2);
        // Attend thumb: it is pressed at x=200 and moved to x=150, a 50-pixel move left, and must
        // end with rightMargin 50.
        touch(attend, MotionEvent.ACTION_DOWN, 200);
        touch(attend, MotionEvent.ACTION_MOVE, 150);
        assertEquals(50, ((RelativeLayout.LayoutParams) attend.getLayoutParams()).rightMargin);
        // Each thumb needs its own LayoutParams object. If both views shared one, a margin set for
        // one thumb would also move the other.
        assertNotSame(attend.getLayoutParams(), reject.getLayoutParams());
        // Releasing the attend thumb ends its swipe before the reject thumb is touched.
        touch(attend, MotionEvent.ACTION_UP, 150);

        // Reject thumb: it is pressed at x=100 and moved to x=120, and must end with leftMargin
        // 120.
        touch(reject, MotionEvent.ACTION_DOWN, 100);
        touch(reject, MotionEvent.ACTION_MOVE, 120);
        assertEquals(120, ((RelativeLayout.LayoutParams) reject.getLayoutParams()).leftMargin);
        assertNotSame(attend.getLayoutParams(), reject.getLayoutParams());
    }

    /**
     * The event has downTime and eventTime 0, the given action and x, y fixed at 10, and meta
     * state 0. It goes straight to the thumb, not through the slider's parent.
     */
    private static void touch(View thumb, int action, float x) {
        thumb.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
    }

    /**
     * All consultation fields are fixed except first name, prescription id and email, which are
     * the fields the cache test varies and checks.
     */
    private static Consultations consultation(String firstName, String prescriptionId, String email) {
        return new Consultations("Mr.", firstName, "Khan", "", "2026-12-01T10:30:00.000Z", "0", "0", "",
                prescriptionId, 7, 9, email);
    }
}
