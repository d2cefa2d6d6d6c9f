/*
 * Edits one clinic schedule entry for the logged-in doctor: a date range, a start and end time,
 * and a set of weekdays. It then posts the entry to the server as either a new schedule or an
 * update. onCreateView fills the form in one of three ways: from a JSON "data" argument (edit
 * mode), from a groupPosition argument (one weekday locked), or left empty. It then attaches
 * watchers that store each picked value and keep the weekday boxes consistent with the date range.
 * The menu's add item runs InsertData, which validates the stored strings before InsertLambda
 * sends them. On success, InsertLambda refreshes the DoctorScheduleSet2Clinic fragment and pops
 * this one off the back stack.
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

public class DoctorScheduleInsert2Clinic extends ParentFragment{
    /**
     * Layouts that carry the validation errors InsertData sets and clears.
     */
    @view
    public TextInputLayout tiMinDate, tiMaxDate, tiStartTime, tiEndTime;
    @view
    public AppCompatEditText etMinDate, etMaxDate, etStartTime, etEndTime;
    /**
     * Going by dayNumber and setCheckBoxes, chk1 to chk6 are Monday to Saturday and chk7 is
     * Sunday. chk8 toggles all seven.
     */
    @view
    public AppCompatCheckBox chk1,chk2,chk3,chk4,chk5,chk6,chk7,chk8;
    /**
     * Built afresh by each InsertData run from the checked boxes, as 1 for Monday through 7 for
     * Sunday, and sent as the "day" value.
     */
    ArrayList<Integer> days;
    String doctorLoginID = "";
    /**
     * True until the first onCreateView completes. Later calls reuse mFragView, so widgets are not
     * rebound and watchers are not attached a second time.
     */
    public boolean viewCreated = true;
    /**
     * flagUpdate switches InsertLambda to the update call. selectDateFlag is cleared in edit mode
     * so the date pickers no longer open.
     */
    boolean flagUpdate = false,selectDateFlag = true;
    /**
     * Parsed "data" argument in edit mode; InsertLambda reads sceduleID from it when updating.
     */
    public JSONObject scheduleData = null;
    /**
     * -1 means no weekday is fixed. A value of 0 or more comes from groupPosition, makes setData
     * lock the boxes, and makes the date watchers leave them alone.
     */
    int dayNumber = -1;
    /**
     * Times as they were entered, before convertTime; these are what validation compares and what
     * the server receives.
     */
    String StartTime = "", EndTime = "";
    /**
     * Dates before convertDate. dayName and daysDifference both expect year-month-day separated by
     * hyphens.
     */
    String MinDate = "", MaxDate = "";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (viewCreated) {
            mFragView = inflater.inflate(R.layout.doctor_schedule_insert, container, false);
            // The @view widgets are used from here on and never assigned in this class, so this
            // call must come before any of them is touched.
            initAnnotation(this);
            setHasOptionsMenu(true);
            doctorLoginID = PatientLoginMainActivity.doctorLoginID;
            // Edit mode: an existing schedule arrives as a JSON string under "data".
            if (getArguments() != null && getArguments().getString("data")!=null) {
                try {
                    scheduleData = new JSONObject(getArguments().getString("data"));
                    StartTime = scheduleData.optString("startTime");
                    EndTime = scheduleData.optString("endTime");
                    // The display fields get converted text while the stored fields keep the
                    // server's values. The watchers are attached only after this block, so these
                    // setText calls do not trigger them.
                    etStartTime.setText(convertTime(scheduleData.optString("startTime"),false));
                    etEndTime.setText(convertTime(scheduleData.optString("endTime"),false));
                    // Keeps the date part of a date-and-time string, e.g. "2020-01-05T00:00:00"
                    // gives "2020-01-05".
                    String[] startDate = scheduleData.optString("dateFrom").split("T");
                    MinDate=startDate[0];
                    etMinDate.setText(convertDate(startDate[0]));
                    String[] endDate = scheduleData.optString("dateTo").split("T");
                    MaxDate = endDate[0];
                    etMaxDate.setText(convertDate(endDate[0]));
                    // The entry's weekday is locked through setData, the same way as in the
                    // groupPosition branch.
                    dayNumber = scheduleData.optInt("groupPosition");
                    setData(dayNumber);
                    selectDateFlag = false;
                    flagUpdate = true;
                }
                catch (JSONException e){
                    // On a parse failure the values set so far stay, and the fragment remains in
                    // insert mode with the date pickers enabled.
                    e.printStackTrace();
                }
            }
            else if (getArguments() != null && getArguments().getInt("groupPosition")!=-1){
                dayNumber = getArguments().getInt("groupPosition");
                setData(dayNumber);
            }
            // Setting chk8 programmatically still works after setData or setCheckBoxes has
            // disabled it; disabling only blocks taps.
            chk8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked)
                    {
                        chk1.setChecked(true);
                        chk2.setChecked(true);
                        chk3.setChecked(true);
                        chk4.setChecked(true);
                        chk5.setChecked(true);
                        chk6.setChecked(true);
                        chk7.setChecked(true);
                    }
                    else
                    {
                        chk1.setChecked(false);
                        chk2.setChecked(false);
                        chk3.setChecked(false);
                        chk4.setChecked(false);
                        chk5.setChecked(false);
                        chk6.setChecked(false);
                        chk7.setChecked(false);
                    }
                }
            });


            // afterTextChanged runs both for a picked date and for the setText below, which
            // re-enters this method. MinDate is only replaced when the field text is again exactly
            // 10 characters long.
            etMinDate.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if(etMinDate.getText().toString().length() == 10){
                        MinDate = etMinDate.getText().toString();
                        etMinDate.setText(convertDate(MinDate));
                    }
                    // A fixed weekday keeps the lock that setData applied.
                    if (dayNumber >= 0)
                        return;
                    if(!(MinDate.length() > 0 && MaxDate.length() > 0))
                        return;
                    long days = daysDifference(MinDate,MaxDate);
                    // A range of a week or more contains every weekday, so all boxes become
                    // selectable and the day boxes start unchecked.
                    if (days >= 7){
                        chk1.setEnabled(true);
                        chk2.setEnabled(true);
                        chk3.setEnabled(true);
                        chk4.setEnabled(true);
                        chk5.setEnabled(true);
                        chk6.setEnabled(true);
                        chk7.setEnabled(true);
                        chk8.setEnabled(true);

                        chk1.setChecked(false);
                        chk2.setChecked(false);
                        chk3.setChecked(false);
                        chk4.setChecked(false);
                        chk5.setChecked(false);
                        chk6.setChecked(false);
                        chk7.setChecked(false);
                    }
                    else {
                        // Lists the start weekday and each following day modulo 7. Example: a
                        // Friday start (5) with days = 3 gives 5, 6, 0, 1, which enables chk5,
                        // chk6, chk7 and chk1. A zero or negative difference lists only the start
                        // day.
                        ArrayList<Integer> list = new ArrayList<>();
                        list.add(dayNumber(dayName(MinDate)));
                        for (int i=1; i <=days; i++)
                            list.add((list.get(0)+i)%7);
                        setCheckBoxes(list);
                    }
                }
            });

            // Same steps as the start-date watcher. The weekday list still begins at MinDate,
            // because the range runs from there.
            etMaxDate.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if(etMaxDate.getText().toString().length() == 10){
                        MaxDate = etMaxDate.getText().toString();
                        etMaxDate.setText(convertDate(MaxDate));
                    }
                    if (dayNumber >= 0)
                        return;
                    if(!(MinDate.length() > 0 && MaxDate.length() > 0))
                        return;
                    long days = daysDifference(MinDate,MaxDate);
                    if (days >= 7){
                        chk1.setEnabled(true);
                        chk2.setEnabled(true);
                        chk3.setEnabled(true);
                        chk4.setEnabled(true);
                        chk5.setEnabled(true);
                        chk6.setEnabled(true);
                        chk7.setEnabled(true);
                        chk8.setEnabled(true);

                        chk1.setChecked(false);
                        chk2.setChecked(false);
                        chk3.setChecked(false);
                        chk4.setChecked(false);
                        chk5.setChecked(false);
                        chk6.setChecked(false);
                        chk7.setChecked(false);
                    }
                    else {
                        ArrayList<Integer> list = new ArrayList<>();
                        list.add(dayNumber(dayName(MinDate)));
                        for (int i=1; i <=days; i++)
                            list.add((list.get(0)+i)%7);
                        setCheckBoxes(list);
                    }
                }
            });

            etStartTime.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Only 5-character text without AM or PM, such as "09:30", is taken as a newly
                    // picked time. Converted text that carries either marker is therefore not
                    // stored or converted again.
                    if(!etStartTime.getText().toString().contains("AM") && !etStartTime.getText().toString().contains("PM") && etStartTime.getText().toString().length() == 5) {
                        StartTime = etStartTime.getText().toString();
                        etStartTime.setText(convertTime(StartTime,false));
                    }
                }
            });

            etEndTime.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if(!etEndTime.getText().toString().contains("AM") && !etEndTime.getText().toString().contains("PM") && etEndTime.getText().toString().length() == 5) {
                        EndTime = etEndTime.getText().toString();
                        etEndTime.setText(convertTime(EndTime,false));
                    }
                }
            });

            // Ends the one-time setup; the toolbar title and the emergency flag after this block
            // are set on every call, including when the fragment returns from the back stack.
            viewCreated = false;
        }
        ((PatientLoginMainActivity)getActivity()).toolbarTitle.setText("Set Clinic Schedule");
        ((PatientLoginMainActivity)getActivity()).showEmergency = false;
        return mFragView;
    }

    /**
     * Enables each day box whose number is in the list (1 to 6 for chk1 to chk6, 0 for chk7),
     * disables the rest, and disables the all-days box.
     */
    public void setCheckBoxes(ArrayList<Integer> list){
        // Each pass repeats the same work, since the body does not depend on i. An empty list
        // leaves every box as it was.
        for (int i=0; i < list.size(); i++) {
            chk8.setEnabled(false);
            if (list.contains(1))
                chk1.setEnabled(true);
            else
                chk1.setEnabled(false);

            if (list.contains(2))
                chk2.setEnabled(true);
            else
                chk2.setEnabled(false);

            if (list.contains(3))
                chk3.setEnabled(true);
            else
                chk3.setEnabled(false);

            if (list.contains(4))
                chk4.setEnabled(true);
            else
                chk4.setEnabled(false);

            if (list.contains(5))
                chk5.setEnabled(true);
            else
                chk5.setEnabled(false);

            if (list.contains(6))
                chk6.setEnabled(true);
            else
                chk6.setEnabled(false);

            if (list.contains(0))
                chk7.setEnabled(true);
            else
                chk7.setEnabled(false);
        }
    }

    /**
     * Takes the English weekday names that dayName produces. Monday to Saturday become 1 to 6, and
     * anything else, Sunday included, becomes 0.
     */
    public int dayNumber(String day){
        if (day.equals("Monday"))
            return 1;
        else if (day.equals("Tuesday"))
            return 2;
        else if (day.equals("Wednesday"))
            return 3;
        else if (day.equals("Thursday"))
            return 4;
        else if (day.equals("Friday"))
            return 5;
        else if (day.equals("Saturday"))
            return 6;
        else
            return 0;
    }

    /**
     * Disables all eight boxes, then checks the one at dayNumber + 1. For example, 6 checks chk7
     * (Sunday). Values outside 0 to 6, including -1, check none.
     */
    public void setData(int dayNumber){
        int position = dayNumber+1;
        chk1.setEnabled(false);
        chk2.setEnabled(false);
        chk3.setEnabled(false);
        chk4.setEnabled(false);
        chk5.setEnabled(false);
        chk6.setEnabled(false);
        chk7.setEnabled(false);
        chk8.setEnabled(false);
        if (position == 1)
            chk1.setChecked(true);
        if (position == 2)
            chk2.setChecked(true);
        if (position == 3)
            chk3.setChecked(true);
        if (position == 4)
            chk4.setChecked(true);
        if (position == 5)
            chk5.setChecked(true);
        if (position == 6)
            chk6.setChecked(true);
        if (position == 7)
            chk7.setChecked(true);
    }

    /**
     * Opens the activity's time picker aimed at the start-time field; text set there passes
     * through that field's watcher.
     */
    @onClick
    public void etStartTime() {
        ((ParentActivity) getActivity()).showTimeDialogue(etStartTime);
    }

    @onClick
    public void etEndTime() {
        ((ParentActivity) getActivity()).showTimeDialogue(etEndTime);
    }

    /**
     * The picker gets the current date as its Calendar argument. It only opens outside edit mode,
     * so saved dates cannot be changed.
     */
    @onClick
    public void etMinDate() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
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

    /**
     * Clearing first drops items other fragments put in the menu, leaving only add_menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.add_menu, menu);
    }

    /**
     * Reports every item as handled; only the add item does any work.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.addMenuItem) {
            InsertData();
        }
        return true;
    }

    /**
     * "yyyy-M-d" accepts both padded and unpadded parts. A parse failure leaves dt null, and
     * formatting it then throws.
     */
    public String dayName(String date){
        Date dt = null;
        try {
            dt = new SimpleDateFormat("yyyy-M-d").parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Locale.ENGLISH keeps the names matching the strings dayNumber checks, whatever the
        // device language.
        SimpleDateFormat format = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        String dateString = format.format(dt);
        return dateString;
    }

    /**
     * Whole days from date1 to date2, negative when date2 is earlier. Each argument is split on
     * hyphens into year, month and day.
     */
    public long daysDifference(String date1, String date2){
        // UTC days are all 24 hours long, so a daylight saving change inside the range does not
        // shorten it.
        Calendar c1 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Calendar c2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // A part that is not a number makes Integer.parseInt throw NumberFormatException.
        String[] d1 = date1.split("-");
        String[] d2 = date2.split("-");
        // Calendar months are 0-based, the picked ones 1-based.
        c1.set(Integer.parseInt(d1[0]),Integer.parseInt(d1[1]) - 1,Integer.parseInt(d1[2]));
        c2.set(Integer.parseInt(d2[0]),Integer.parseInt(d2[1]) - 1,Integer.parseInt(d2[2]));
        long startTime = c1.getTimeInMillis();
        long endTime = c2.getTimeInMillis();
        long diffTime = endTime - startTime;
        // Both calendars keep the current time of day from getInstance(), so it cancels out and
        // only the date parts matter. For example, 2020-1-1 to 2020-1-8 is 7 days of milliseconds
        // divided by 86,400,000, giving 7.
        long diffDays = diffTime / (1000 * 60 * 60 * 24);
        return diffDays;
    }

    /**
     * Collects the checked days and then runs the checks in order. The first failing check sets
     * its error and clears the errors of the fields checked before it. Only when every check
     * passes is InsertLambda called.
     */
    public void InsertData(){
        days = new ArrayList<>();
        if (chk1.isChecked())
            days.add(1);
        if (chk2.isChecked())
            days.add(2);
        if (chk3.isChecked())
            days.add(3);
        if (chk4.isChecked())
            days.add(4);
        if (chk5.isChecked())
            days.add(5);
        if (chk6.isChecked())
            days.add(6);
        if (chk7.isChecked())
            days.add(7);

        if (!isEntered(MinDate)) {
            tiMinDate.setError("Enter Start Date");
        }
        else if (!isEntered(MaxDate) && isEntered(MinDate)) {
            removeError(tiMinDate);
            tiMaxDate.setError("Enter End Date");
        }
        else if (MinDate.compareTo(MaxDate) > 0) {
            removeError(tiMinDate);
            tiMaxDate.setError("Invalid End Date");
        }
        else if (!isEntered(StartTime) && isEntered(MaxDate) && isEntered(MinDate)) {
            removeError(tiMinDate);
            removeError(tiMaxDate);
            tiStartTime.setError("Enter Start Time");
        }
        else if (!isEntered(EndTime) && isEntered(StartTime) && isEntered(MaxDate) && isEntered(MinDate)) {
            removeError(tiMinDate);
            removeError(tiMaxDate);
            removeError(tiStartTime);
            tiEndTime.setError("Enter End Time");
        }
        else if (StartTime.compareTo(EndTime) > 0 && !EndTime.equals("00:00:00") && isEntered(EndTime) && isEntered(StartTime) && isEntered(MaxDate) && isEntered(MinDate)) {
            removeError(tiMinDate);
            removeError(tiMaxDate);
            removeError(tiStartTime);
            tiEndTime.setError("Invalid End Time");
        }
        else if (days.size()== 0){
            removeError(tiMinDate);
            removeError(tiMaxDate);
            removeError(tiStartTime);
            removeError(tiEndTime);
            showToast("Please select at least a day");
        }
        else {
            removeError(tiMinDate);
            removeError(tiMaxDate);
            removeError(tiStartTime);
            removeError(tiEndTime);
            InsertLambda();
        }
    }

    /**
     * Sends the schedule as a JSON body. Insert mode calls setSceduleOfDoctor; update mode calls
     * updateScheduleOfDoctor with validTo and sceduleID added.
     */
    public void InsertLambda(){
        HashMap<String,Object> val = new HashMap<>();
        val.put("doctorID",doctorLoginID);
        val.put("startTime",StartTime);
        val.put("endTime",EndTime);
        val.put("day",days);
        val.put("validFrom",MinDate);
        // Short name of the device's standard time zone; passing false ignores daylight saving.
        val.put("timeZone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        val.put("validTill",MaxDate);
        val.put("isRad",1);
        // Added after the schedule keys, so a credential entry with the same name would replace
        // one of them.
        val.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        String methodName = "setSceduleOfDoctor";
        if (flagUpdate) {
            val.put("validTo",MaxDate);
            val.put("sceduleID",scheduleData.optInt("sceduleID"));
            methodName = "updateScheduleOfDoctor";
        }
        new CallService(Services.mainUrl, methodName, true, Request.Method.POST,
                new JSONObject(val), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object object) {
                JSONObject response;
                try {
                    response = new JSONObject(object.toString());
                    // The expired-token message may come under either key casing.
                    if (response.has("description") && response.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (response.has("Description") && response.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    // This method never clears the shared tokenExpired flag, so once it is set,
                    // later responses here also take this branch.
                    if (PatientLoginMainActivity.tokenExpired)
                        ((PatientLoginMainActivity)getActivity()).showInvalidTokenMsg();
                    else{
                        // Only a "Description" of exactly "sucess" counts as success, and any
                        // other value does nothing. A missing key throws and ends in the catch
                        // below.
                        if (response.get("Description").toString().equals("sucess")) {
                            // The list fragment must be registered under this tag; if it is
                            // missing, set is null and the access below throws into the catch.
                            DoctorScheduleSet2Clinic set = ((DoctorScheduleSet2Clinic)getActivity().getSupportFragmentManager().findFragmentByTag("DoctorScheduleSet2Clinic"));
                            // After an insert or an update, the list is cleared and reloaded
                            // from the server, with the progress card showing until the reload
                            // finishes.
                            set.headers = new ArrayList<>();
                            set.itemsData = new HashMap<>();
                            set.centerProgressCard.setVisibility(View.VISIBLE);
                            set.expandList.setVisibility(View.GONE);
                            set.CallScheduleLambda();
                            ((PatientLoginMainActivity)getActivity()).showSnackBar(flagUpdate ? "Schedule Updated" : "Schedule Added");
                            // Returns to the refreshed list after the snackbar is shown.
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                } catch (Exception e) {
                    // Every failure in handling the response is only printed; the form stays open
                    // with no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

}
