/*
 * A form for one RaD schedule slot: two picked dates set the valid range, two picked times set the
 * hours, and weekday boxes choose the days it repeats on. Text watchers keep the raw picker values
 * in fields while the inputs show them formatted, and the date watcher enables only the weekdays
 * the range covers. When a slot comes in "data", the form starts filled and locked to that slot's
 * day; otherwise a groupPosition argument may lock one day. The add menu item validates the form,
 * posts it with the session token, and on success reloads the schedule list and goes back.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.example.noman.doctorsides.ActivityDoctor.ParentActivity;
import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.example.noman.doctorsides.Files.CallService;
import com.example.noman.doctorsides.Files.Services;
import com.example.noman.doctorsides.Files.VolleyMethods;
import com.freedoctorsonline.drsb.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The RaD twin of DoctorScheduleInsert2Clinic: adds RaD slots (isRad 0), or edits the slot passed
 * as "data", and refreshes the list tagged "DoctorScheduleSet1RaD".
 */
public class DoctorScheduleInsert1RaD extends ParentFragment {
    /**
     * These view fields are touched only after initAnnotation(this) in onCreateView.
     */
    @view
    TextInputLayout tiMinDate, tiMaxDate, tiStartTime, tiEndTime;
    @view
    AppCompatEditText etMinDate, etMaxDate, etStartTime, etEndTime;
    /**
     * chk1 to chk7 are Monday to Sunday; chk8 checks or clears all seven at once.
     */
    @view
    AppCompatCheckBox chk1, chk2, chk3, chk4, chk5, chk6, chk7, chk8;
    /**
     * Rebuilt by each InsertData call from the checked boxes.
     */
    ArrayList<Integer> days;
    String doctorLoginID = "";
    /**
     * True only until the first onCreateView finishes. A later call, as when the screen returns
     * from the back stack, reuses the kept view, so listeners and form state are not set up twice.
     */
    boolean viewCreated = true;
    /**
     * flagUpdate sends the form to the update endpoint; when selectDateFlag is false, clicks on
     * the date fields are ignored.
     */
    boolean flagUpdate = false, selectDateFlag = true;
    JSONObject scheduleData = null;
    /**
     * -1 means no weekday is fixed. Any other value is a 0-based position from Monday and makes
     * the date watcher leave the boxes alone.
     */
    int dayNumber = -1;
    /**
     * The raw values sent to the server; the inputs show them converted.
     */
    String StartTime = "", EndTime = "";
    /**
     * yyyy-MM-dd strings, compared as text in InsertData.
     */
    String MinDate = "", MaxDate = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (viewCreated) {
            mFragView = inflater.inflate(R.layout.doctor_schedule_insert, container, false);
            initAnnotation(this);
            setHasOptionsMenu(true);
            doctorLoginID = PatientLoginMainActivity.doctorLoginID;
            // Editing a slot: its day and dates are locked, and saving updates it.
            if (getArguments() != null && getArguments().getString("data") != null) {
                try {
                    scheduleData = new JSONObject(getArguments().getString("data"));
                    StartTime = scheduleData.optString("startTime");
                    EndTime = scheduleData.optString("endTime");
                    etStartTime.setText(convertTime(StartTime, false));
                    etEndTime.setText(convertTime(EndTime, false));
                    // The part before "T" is the date; a value with no "T" is kept whole.
                    MinDate = scheduleData.optString("dateFrom").split("T")[0];
                    etMinDate.setText(convertDate(MinDate));
                    MaxDate = scheduleData.optString("dateTo").split("T")[0];
                    etMaxDate.setText(convertDate(MaxDate));
                    // optInt gives 0 for a missing key, which locks Monday.
                    dayNumber = scheduleData.optInt("groupPosition");
                    setData(dayNumber);
                    selectDateFlag = false;
                    flagUpdate = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (getArguments() != null && getArguments().getInt("groupPosition") != -1) {
                // Bundle.getInt gives 0 for a missing key, so arguments without groupPosition lock
                // Monday; only an explicit -1 leaves the days free.
                dayNumber = getArguments().getInt("groupPosition");
                setData(dayNumber);
            }
            chk8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    for (AppCompatCheckBox chk : dayBoxes())
                        chk.setChecked(isChecked);
                }
            });
            // A picked date (yyyy-MM-dd) is kept and shown formatted; the weekdays the range covers
            // are then enabled, all of them for a week or more.
            TextWatcher dateWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Only text of length 10 is stored, as the picker writes yyyy-MM-dd. The
                    // setText calls here run this watcher again for both fields.
                    if (etMinDate.getText().toString().length() == 10) {
                        MinDate = etMinDate.getText().toString();
                        etMinDate.setText(convertDate(MinDate));
                    }
                    if (etMaxDate.getText().toString().length() == 10) {
                        MaxDate = etMaxDate.getText().toString();
                        etMaxDate.setText(convertDate(MaxDate));
                    }
                    // Nothing to compute while a day is fixed or either date is still empty.
                    if (dayNumber >= 0 || MinDate.length() == 0 || MaxDate.length() == 0)
                        return;
                    long days = daysDifference(MinDate, MaxDate);
                    // A week or more covers every weekday, so all boxes and the all-days box are
                    // enabled and cleared.
                    if (days >= 7) {
                        chk8.setEnabled(true);
                        for (AppCompatCheckBox chk : dayBoxes()) {
                            chk.setEnabled(true);
                            chk.setChecked(false);
                        }
                    } else {
                        // The weekdays from the start day on, with Sunday as 0.
                        ArrayList<Integer> list = new ArrayList<>();
                        // dayName gives the English weekday, which dayNumber maps to 0 for Sunday
                        // through 6 for Saturday.
                        list.add(dayNumber(dayName(MinDate)));
                        // Adds days + 1 weekdays in all, wrapping past Saturday. A Friday start
                        // with a 2-day range gives 5, 6, 0 (Friday, Saturday, Sunday); a same-day
                        // range gives only the start day.
                        for (int i = 1; i <= days; i++)
                            list.add((list.get(0) + i) % 7);
                        // In the Friday example, chk5, chk6 and chk7 stay enabled, and the
                        // all-days box is disabled.
                        setCheckBoxes(list);
                    }
                }
            };
            etMinDate.addTextChangedListener(dateWatcher);
            etMaxDate.addTextChangedListener(dateWatcher);
            // A picked time (HH:mm) is kept and shown with AM/PM.
            TextWatcher timeWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String start = etStartTime.getText().toString(), end = etEndTime.getText().toString();
                    // Text that already contains AM or PM is the converted display and is skipped,
                    // so only a 5-character HH:mm from the picker is stored.
                    if (!start.contains("AM") && !start.contains("PM") && start.length() == 5) {
                        StartTime = start;
                        etStartTime.setText(convertTime(StartTime, false));
                    }
                    if (!end.contains("AM") && !end.contains("PM") && end.length() == 5) {
                        EndTime = end;
                        etEndTime.setText(convertTime(EndTime, false));
                    }
                }
            };
            etStartTime.addTextChangedListener(timeWatcher);
            etEndTime.addTextChangedListener(timeWatcher);
            viewCreated = false;
        }
        ((PatientLoginMainActivity) getActivity()).toolbarTitle.setText("Set RaD Schedule");
        ((PatientLoginMainActivity) getActivity()).showEmergency = false;
        return mFragView;
    }

    /** Monday (chk1) to Sunday (chk7). */
    AppCompatCheckBox[] dayBoxes() {
        return new AppCompatCheckBox[]{chk1, chk2, chk3, chk4, chk5, chk6, chk7};
    }

    /** Enables only the boxes of the listed weekdays (Sunday is 0, chk7). */
    void setCheckBoxes(ArrayList<Integer> list) {
        chk8.setEnabled(false);
        AppCompatCheckBox[] boxes = dayBoxes();
        // (i + 1) % 7 turns a box index into a weekday number: chk1 at index 0 is 1 (Monday), and
        // chk7 at index 6 is 0 (Sunday).
        for (int i = 0; i < boxes.length; i++)
            boxes[i].setEnabled(list.contains((i + 1) % 7));
    }

    /** Monday to Saturday are 1 to 6; anything else, Sunday included, is 0. */
    int dayNumber(String day) {
        // English names, matching dayName's Locale.ENGLISH output; any other text falls through to
        // 0.
        String[] names = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        for (int i = 0; i < names.length; i++)
            if (day.equals(names[i]))
                return i + 1;
        return 0;
    }

    /** Checks the box of the 0-based group position (0 is Monday) and locks all boxes. */
    void setData(int dayNumber) {
        // Every box is disabled, so the fixed day cannot be unchecked and the all-days box cannot
        // override it.
        chk8.setEnabled(false);
        AppCompatCheckBox[] boxes = dayBoxes();
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].setEnabled(false);
            // A value outside 0 to 6 checks no box.
            if (i == dayNumber)
                boxes[i].setChecked(true);
        }
    }

    @onClick
    public void etStartTime() {
        ((ParentActivity) getActivity()).showTimeDialogue(etStartTime);
    }

    @onClick
    public void etEndTime() {
        ((ParentActivity) getActivity()).showTimeDialogue(etEndTime);
    }

    @onClick
    public void etMinDate() {
        // Today is the earliest day the picker allows, and with no maximum the picker opens on
        // today.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // Editing locks the dates, so the click does nothing.
        if (selectDateFlag)
            ((ParentActivity) getActivity()).showDateDialogue(etMinDate, null, c);
    }

    @onClick
    public void etMaxDate() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        if (selectDateFlag)
            ((ParentActivity) getActivity()).showDateDialogue(etMaxDate, null, c);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items left by earlier screens, so only the add item shows.
        menu.clear();
        inflater.inflate(R.menu.add_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.addMenuItem)
            InsertData();
        return true;
    }

    String dayName(String date) {
        Date dt = null;
        try {
            // The pattern yyyy-M-d also accepts zero-padded months and days, so the stored
            // yyyy-MM-dd parses.
            dt = new SimpleDateFormat("yyyy-M-d").parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Locale.ENGLISH keeps the name in English whatever the device language is.
        return new SimpleDateFormat("EEEE", Locale.ENGLISH).format(dt);
    }

    /** The same day count as DoctorScheduleInsert2Clinic.daysDifference. */
    long daysDifference(String date1, String date2) {
        // UTC calendars have no daylight-saving shifts, so every day is exactly 24 hours in the
        // subtraction.
        Calendar c1 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Calendar c2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        String[] d1 = date1.split("-");
        String[] d2 = date2.split("-");
        // Calendar months are 0-based, hence the - 1. The time of day stays at the moment each
        // calendar was made.
        c1.set(Integer.parseInt(d1[0]), Integer.parseInt(d1[1]) - 1, Integer.parseInt(d1[2]));
        c2.set(Integer.parseInt(d2[0]), Integer.parseInt(d2[1]) - 1, Integer.parseInt(d2[2]));
        // Whole days by integer division: from the 1st to the 8th of a month gives 7.
        long diffDays = (c2.getTimeInMillis() - c1.getTimeInMillis()) / (1000 * 60 * 60 * 24);
        return diffDays;
    }

    /** Checks the form in order and shows the first fault; days go out as 1 (Monday) to 7 (Sunday). */
    void InsertData() {
        days = new ArrayList<>();
        AppCompatCheckBox[] boxes = dayBoxes();
        for (int i = 0; i < boxes.length; i++)
            if (boxes[i].isChecked())
                days.add(i + 1);
        // Old errors are cleared first, so a corrected field does not keep its message.
        removeError(tiMinDate);
        removeError(tiMaxDate);
        removeError(tiStartTime);
        removeError(tiEndTime);
        // Zero-padded yyyy-MM-dd dates and HH:mm times sort as text in calendar and clock order,
        // so compareTo works as a date or time comparison. An end of "00:00:00" passes even though
        // it sorts before any start.
        if (!isEntered(MinDate))
            tiMinDate.setError("Enter Start Date");
        else if (!isEntered(MaxDate))
            tiMaxDate.setError("Enter End Date");
        else if (MinDate.compareTo(MaxDate) > 0)
            tiMaxDate.setError("Invalid End Date");
        else if (!isEntered(StartTime))
            tiStartTime.setError("Enter Start Time");
        else if (!isEntered(EndTime))
            tiEndTime.setError("Enter End Time");
        else if (StartTime.compareTo(EndTime) > 0 && !EndTime.equals("00:00:00"))
            tiEndTime.setError("Invalid End Time");
        else if (days.size() == 0)
            showToast("Please select at least a day");
        else
            InsertLambda();
    }

    void InsertLambda() {
        final HashMap<String, Object> val = new HashMap<>();
        val.put("doctorID", doctorLoginID);
        val.put("startTime", StartTime);
        val.put("endTime", EndTime);
        val.put("day", days);
        val.put("validFrom", MinDate);
        // The device's short zone name, with daylight saving ignored because the first argument is
        // false.
        val.put("timeZone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        val.put("validTill", MaxDate);
        val.put("isRad", 0);
        // Added last, so the session keys overwrite any same-named keys above.
        val.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        String methodName = "setSceduleOfDoctor";
        // An edit goes to the update endpoint, names the slot by its sceduleID and also sends the
        // end date as validTo.
        if (flagUpdate) {
            val.put("validTo", MaxDate);
            val.put("sceduleID", scheduleData.optInt("sceduleID"));
            methodName = "updateScheduleOfDoctor";
        }
        // true keeps a progress dialog up until the reply; new JSONObject(val) sends the days list
        // as a JSON array.
        new CallService(Services.mainUrl, methodName, true, Request.Method.POST,
                new JSONObject(val), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object object) {
                try {
                    JSONObject response = new JSONObject(object.toString());
                    // The token error may come under either casing of the key, and both set the
                    // shared expired flag.
                    if (response.has("description") && response.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (response.has("Description") && response.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    // A reply without Description makes get throw, and the catch leaves the screen
                    // unchanged.
                    if (PatientLoginMainActivity.tokenExpired)
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                    else if (response.get("Description").toString().equals("sucess")) {
                        // The list screen must still be in the fragment manager under this tag.
                        // Its data is reset and reloaded from the server.
                        DoctorScheduleSet1RaD set = (DoctorScheduleSet1RaD) getActivity().getSupportFragmentManager().findFragmentByTag("DoctorScheduleSet1RaD");
                        // The list is loaded again from the server.
                        set.headers = new ArrayList<>();
                        set.itemsData = new HashMap<>();
                        set.centerProgressCard.setVisibility(View.VISIBLE);
                        set.expandList.setVisibility(View.GONE);
                        set.CallScheduleLambda();
                        ((PatientLoginMainActivity) getActivity()).showSnackBar(flagUpdate ? "Schedule Updated" : "Schedule Added");
                        // Popping this form returns to the refreshed list.
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On a network error CallService has already closed the progress dialog, and the form
            // stays as it was.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}
