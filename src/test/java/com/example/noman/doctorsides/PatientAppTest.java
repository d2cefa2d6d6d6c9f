package com.example.noman.doctorsides;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.example.noman.doctorsides.Files.ViewHolder;
import com.freedoctorsonline.drsb.R;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the patient's screens' tests share: a fresh patient, and the taps a user makes on pickers and menus. */
public abstract class PatientAppTest extends AppTest {

    /**
     * Stays null until a patient is logged in; MedicalProfileTest relies on that to decide whether
     * to sign one up.
     */
    protected PatientLoginMainActivity activity;

    /** Signs up a new patient through the stand-in and opens the logged-in activity with that login. */
    protected void loginNewPatient(String firstName, String lastName) throws Exception {
        // nanoTime keeps each sign-up email unique, so repeated logins never hit an existing
        // account.
        String email = "patient" + System.nanoTime() + "@example.com";
        post("signUpPatientFree", new JSONObject().put("loginEmail", email).put("loginPassword", "Patient123")
                .put("personFirstName", firstName).put("personLastName", lastName));
        activity = startLoggedIn(email, "Patient123");
    }

    /** A request body for the stand-in that names the logged-in patient under key. */
    protected static JSONObject mine(String key) throws Exception {
        // The id comes from a static field of the activity, so it names whoever logged in last.
        return new JSONObject().put(key, PatientLoginMainActivity.doctorLoginID);
    }

    /** Taps the drawer entry and returns the screen it opened. */
    @SuppressWarnings("unchecked")
    protected <F extends Fragment> F fromDrawer(int itemId, Class<F> screen) {
        ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(itemId, 0);
        // Screens are found by their simple class name used as the fragment tag; the tag only
        // resolves once the transaction has run.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(screen.getSimpleName()) != null);
        return (F) activity.getSupportFragmentManager().findFragmentByTag(screen.getSimpleName());
    }

    /** The page at position of the screen's pager, once the pager has made it. */
    protected static Fragment page(Fragment screen, int position) {
        // The tag FragmentPagerAdapter gives its pages, e.g. "android:switcher:" + pager id + ":2"
        // for the third page.
        String tag = "android:switcher:" + R.id.containerPersonalInfo2 + ":" + position;
        // The page can exist before its view is created, so the view is waited for too.
        idleUntil(() -> screen.getChildFragmentManager().findFragmentByTag(tag) != null
                && screen.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        return screen.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** The bound row at position, after the list has been laid out. */
    protected static ViewHolder row(RecyclerView list, int position) {
        idleUntil(() -> {
            // The list is laid out by hand at 1080 pixels wide with unbounded height, so rows
            // below a screen's height are bound too; findViewHolderForAdapterPosition returns null
            // for rows that are not laid out.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return (ViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /** Taps the row's menu button, then the menu entry with this title. */
    protected static void chooseFromMenu(ViewHolder row, String title) {
        tap(row.vhImageViews.get("ivMore"));
        // The row menu is looked up as the application's latest popup window, so it must be the
        // one the tap just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        assertNotNull(list);
        ListAdapter items = list.getAdapter();
        // Every entry whose title matches is clicked; with no match nothing is clicked and no
        // failure is raised here.
        for (int i = 0; i < items.getCount(); i++)
            if (title.equals(items.getItem(i).toString()))
                list.performItemClick(null, i, items.getItemId(i));
        idleUntil(() -> true);
    }

    /**
     * Depth first; the first ListView found is returned, or null when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Types an entry into a country or city field and taps it among the suggestions once they show it. */
    protected static void pick(AutoCompleteTextView field, String entry) {
        field.setText(entry);
        // Suggestions arrive after typing, so this waits until one equals the entry exactly.
        idleUntil(() -> field.getAdapter() != null && position(field.getAdapter(), entry) >= 0);
        int position = position(field.getAdapter(), entry);
        // The listener is called directly with the position as id and no view, so it must not
        // depend on the clicked view.
        field.getOnItemClickListener().onItemClick(null, field, position, position);
        idleUntil(() -> true);
    }

    private static int position(ListAdapter adapter, String entry) {
        for (int i = 0; i < adapter.getCount(); i++)
            if (entry.equals(adapter.getItem(i)))
                return i;
        return -1;
    }

    /** Sets the date in the date picker the last tap opened and confirms it. */
    protected static void chooseDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, while callers pass months from 1: chooseDate(2026, 3, 10)
        // sets 10 March.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> true);
    }

    /** Answers the gallery the last "Gallery" tap opened with a real picture file. */
    protected void answerGallery() throws Exception {
        // A 40 by 30 red PNG under a nanoTime name, so repeated picks never overwrite an earlier
        // file.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File file = new File(activity.getCacheDir(), "picked" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This takes the next activity started for a result, so it must be called right after the
        // tap that opens the gallery.
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The error the screen's text field with this id shows, or null. */
    protected static String error(Fragment screen, int id) {
        // The id must belong to a TextInputLayout, otherwise the cast fails.
        CharSequence error = ((TextInputLayout) screen.getView().findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** The text of the snackbar shown last, or null. */
    protected String snackbar() {
        TextView text = lastSnackbarText(activity.getWindow().getDecorView());
        return text == null ? null : text.getText().toString();
    }

    private static TextView lastSnackbarText(View view) {
        // Children are walked in order and later finds replace earlier ones, so with several
        // snackbars the last in the view tree wins.
        TextView last = view.getId() == R.id.snackbar_text ? (TextView) view : null;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = lastSnackbarText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    last = found;
            }
        return last;
    }

    protected void awaitSnackbar(String text) {
        // Waits for an exact match with the text of the latest snackbar.
        idleUntil(() -> text.equals(snackbar()));
    }
}
