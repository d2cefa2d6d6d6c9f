package com.example.noman.doctorsides.ActivityDoctor;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.freedoctorsonline.drsb.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Base of both host activities: opens screens in the activity's container and shows the date and
 * time pickers the forms use.
 */
public class ParentActivity extends AppCompatActivity {

    /**
     * Every screen goes on the back stack under its tag. commitAllowingStateLoss also works after
     * the state has been saved, but such a change is lost if the activity is recreated.
     */
    public void startFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag)
                .addToBackStack(tag).commitAllowingStateLoss();
    }

    public void setBackIcon(boolean show) {
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(show);
    }

    /**
     * Writes the picked date into et as yyyy-MM-dd. The picker opens at maxDate when given and
     * allows nothing after it, nor anything before minDate.
     */
    public void showDateDialogue(final AppCompatEditText et, Calendar maxDate, Calendar minDate) {
        // Without a maxDate the picker opens at today.
        Calendar start = maxDate != null ? maxDate : Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The picker's month is 0-based, so month 0 is written as "01". Day and month are
                // zero-padded, so the text is always 10 characters.
                et.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
            }
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        if (maxDate != null)
            dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        if (minDate != null)
            dialog.getDatePicker().setMinDate(minDate.getTimeInMillis() - 1000);
        dialog.show();
    }

    /**
     * Writes the picked time into et as 24-hour HH:mm.
     */
    public void showTimeDialogue(final AppCompatEditText et) {
        Calendar now = Calendar.getInstance();
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                et.setText(String.format(Locale.US, "%02d:%02d", hour, minute));
            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false).show();
    }

    /**
     * This uses the system's display density rather than this activity's. For example, 8 dp at
     * density 2.0 gives 16 px, rounded to the nearest pixel.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
