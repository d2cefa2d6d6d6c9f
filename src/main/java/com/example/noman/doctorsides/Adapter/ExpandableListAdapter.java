/*
 * Feeds an ExpandableListView with a doctor's schedule slots grouped under header strings, where
 * each header is also the key to a JSONArray of slot objects in a map kept next to the ordered
 * header list. Group rows show the capitalized header and an add button that opens the insert
 * fragment carrying only the group position. Child rows show the start and end times, read as UTC
 * and shown in the device zone, plus formatted from and to dates, and offer a popup to edit or
 * delete the slot. Delete posts the slot id with isRad 0 and the shared credential fields, and on
 * a success reply calls setCallExpand on the owning fragment with the header and child position.
 * The helpers at the end turn server time and date strings into display text.
 */
package com.example.noman.doctorsides.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.example.noman.doctorsides.ActivityDoctor.ParentActivity;
import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.example.noman.doctorsides.Files.CallService;
import com.example.noman.doctorsides.Files.Services;
import com.example.noman.doctorsides.Files.VolleyMethods;
import com.example.noman.doctorsides.FragmentDoctor.DoctorScheduleInsert1RaD;
import com.example.noman.doctorsides.FragmentDoctor.DoctorScheduleSet1RaD;
import com.freedoctorsonline.drsb.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The adapter reads the caller's own header list and map. Every header in the list needs an entry
 * in the map, because group and child lookups go through it with no null check.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * The owning schedule fragment: its activity inflates rows, anchors popups, is cast to the
     * host activities for navigation, and is passed to the network call. Its setCallExpand is
     * called after a delete succeeds.
     */
    private DoctorScheduleSet1RaD context;
    /**
     * Each value holds the slot objects of one header, and the index into the array is the child
     * position.
     */
    private HashMap<String, JSONArray> listDataChild;
    /**
     * The order of this list fixes the group positions, and each entry is also the key into
     * listDataChild.
     */
    private ArrayList<String> listDataHeader;

    /**
     * The list and map references are stored as given, so whatever the caller holds in them at the
     * time of each callback is what the adapter shows.
     */
    public ExpandableListAdapter(DoctorScheduleSet1RaD context, ArrayList<String> listDataHeader,
                                 HashMap<String, JSONArray> listChildData) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listChildData;
    }

    @Override
    public JSONObject getChild(int groupPosition, int childPosititon) {
        // optJSONObject returns null for an index out of range or an element that is not an
        // object, and getChildView reads fields from the result without checking.
        return this.listDataChild.get(this.listDataHeader.get(groupPosition)).optJSONObject(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false: an id does not
        // follow a slot when the array changes.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Final so the click listeners below capture the exact slot object bound to this row.
        final JSONObject slot = getChild(groupPosition, childPosition);
        // Recycled rows are reused as they are. A new row is inflated against the parent without
        // attaching, so the parent's layout params apply.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.custom_schedule, parent, false);
        }

        AppCompatTextView tvTime = convertView.findViewById(R.id.vhTextView_0);
        AppCompatTextView tvTime1 = convertView.findViewById(R.id.vhTextView_1);
        AppCompatTextView tvDate = convertView.findViewById(R.id.vhTextView_2);
        AppCompatTextView tvDate1 = convertView.findViewById(R.id.vhTextView_7);

        final AppCompatImageView ivAdd = convertView.findViewById(R.id.vhImageView_0);
        // The listener is set again on every bind and replaces the old one, so a recycled row
        // never acts on the slot it showed before.
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(context.getActivity(), ivAdd);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            switch (item.getItemId()) {
                                case R.id.delete:
                                    // The header is passed instead of the group index, so the
                                    // success callback can name the group by its key.
                                    DeleteLambda(listDataHeader.get(groupPosition), childPosition, slot.optString("sceduleID"));
                                    break;
                                case R.id.edit:
                                    Bundle bundle = new Bundle();
                                    // Edit writes both positions into the slot object itself, so
                                    // the object in the adapter's array keeps these extra keys.
                                    // The insert fragment gets them back inside the "data" JSON
                                    // string.
                                    slot.put("groupPosition", groupPosition);
                                    slot.put("childPosition", childPosition);
                                    bundle.putString("data", slot.toString());
                                    // optInt gives 0 when "day" is missing or not numeric.
                                    bundle.putInt("dayNumber", slot.optInt("day"));
                                    DoctorScheduleInsert1RaD doctorScheduleInsert = new DoctorScheduleInsert1RaD();
                                    doctorScheduleInsert.setArguments(bundle);
                                    ((PatientLoginMainActivity) context.getActivity())
                                            .replaceFragment(doctorScheduleInsert, "DoctorScheduleInsert1RaD");
                                    break;
                            }
                        } catch (Exception e) {
                            // A JSONException from put or a failed cast of the activity is only
                            // printed, and the menu closes with nothing else done.
                            e.printStackTrace();
                        }
                        // Returning false reports the click as not consumed.
                        return false;
                    }
                });
                popup.inflate(R.menu.itemclick);
                popup.show();
            }
        });
        // optString yields "" for a missing key. setToZeroTimeZone cannot parse that, so the text
        // view shows an empty string.
        tvTime.setText(setToZeroTimeZone(slot.optString("startTime"), true));
        tvTime1.setText(setToZeroTimeZone(slot.optString("endTime"), true));
        // Only the part before "T" is kept, so a timestamp of the form yyyy-MM-ddT00:00:00 is cut
        // to its date before convertDate.
        tvDate.setText(convertDate(slot.optString("dateFrom").split("T")[0]));
        tvDate1.setText(convertDate(slot.optString("dateTo").split("T")[0]));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count is the length of the array stored under this group's header. A header with no
        // map entry throws here.
        return this.listDataChild.get(this.listDataHeader.get(groupPosition)).length();
    }

    @Override
    public String getGroup(int groupPosition) {
        return this.listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root the inflated header keeps no layout params from the list.
            convertView = infalInflater.inflate(R.layout.costom_schedule_headers, null);
        }

        TextView lblListHeader = convertView.findViewById(R.id.tvDay);
        // Only the first character is upper-cased, so "monday" shows as "Monday". An empty header
        // throws on substring(0, 1).
        lblListHeader.setText(getGroup(groupPosition).substring(0, 1).toUpperCase() + getGroup(groupPosition).substring(1));
        AppCompatImageView ivAdd = convertView.findViewById(R.id.ivAdd);
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add path sends only the group position, with no "data" string, unlike the
                // edit path in the child popup.
                Bundle bundle = new Bundle();
                bundle.putInt("groupPosition", groupPosition);
                DoctorScheduleInsert1RaD doctorScheduleInsert = new DoctorScheduleInsert1RaD();
                doctorScheduleInsert.setArguments(bundle);
                ((ParentActivity) context.getActivity())
                        .startFragment(doctorScheduleInsert, "DoctorScheduleInsert1RaD");
            }
        });
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Sends a delete for one slot. The headerName and position arguments are not sent; they are
     * used only in the reply, to tell the fragment which row went away.
     */
    public void DeleteLambda(final String headerName, final int position, String sceduleID) {
        HashMap<String, Object> postDataParams = new HashMap();
        postDataParams.put("sceduleID", sceduleID);
        // This adapter always sends isRad 0.
        postDataParams.put("isRad", 0);
        // The credential fields are added last, so a key of the same name in the shared map
        // overrides the two entries above.
        postDataParams.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        new CallService(Services.mainUrl, "deleteSceduleOfDoctor", true, Request.Method.POST,
                new JSONObject(postDataParams), context.getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // An invalid-token reply is recognized under either "description" or
                    // "Description", and it sets the shared static flag.
                    if (jsonObject.has("description") && jsonObject.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (jsonObject.has("Description") && jsonObject.get("Description").toString().equals("invalid Token"))
                        PatientLoginMainActivity.tokenExpired = true;

                    // The static flag is tested rather than this reply alone, so a flag left set
                    // by an earlier call also stops this handler.
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) context.getActivity())
                                .showInvalidTokenMsg();
                        return;
                    }

                    // Success is read only from "Description", compared with the exact text
                    // "sucess". If that key is absent, get throws, the catch below prints it, and
                    // the screen does not change.
                    if (jsonObject.get("Description").toString().equals("sucess")) {
                        // The header and child position are the ones captured when the popup was
                        // opened.
                        context.setCallExpand(headerName, position);
                        ((PatientLoginMainActivity) context.getActivity())
                                .showSnackBar("Schedule Deleted");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * Parses an HH:mm:ss value as UTC on today's date and formats it as "hh:mm a" in the device
     * zone. The group flag is unused. On a parse failure it returns "".
     */
    public String setToZeroTimeZone(String dt, boolean group) {
        System.out.println("UTC Inputtttttttttttttttttt:: " + dt);
        String localTime = "";
        try {
            Calendar cal = Calendar.getInstance();
            // Parsed in UTC with no date, getTime gives the milliseconds since midnight:
            // "14:30:00" becomes 52,200,000.
            DateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = simpleDateFormat.parse(dt);
            // The time is put on today's UTC date, so the device zone's offset of today applies.
            long now = System.currentTimeMillis();
            cal.setTimeInMillis(now - now % (24 * 60 * 60 * 1000) + date.getTime());

            DateFormat simpleDateFormat1 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            simpleDateFormat1.setTimeZone(TimeZone.getTimeZone("UTC"));
            System.out.println("UTC:: " + simpleDateFormat1.format(cal.getTime()));

            // A fresh Calendar carries the device default zone. With the device at UTC+5,
            // "14:30:00" is shown as "07:30 PM".
            TimeZone tz = Calendar.getInstance().getTimeZone();
            DateFormat simpleDateFormat2 = new SimpleDateFormat("hh:mm a");
            simpleDateFormat2.setTimeZone(tz);
            System.out.println("UTC Pak:: " + simpleDateFormat2.format(cal.getTime()));
            localTime = simpleDateFormat2.format(cal.getTime());

        } catch (ParseException e) {
            // On a parse failure localTime keeps its initial "".
            e.printStackTrace();
        }
        return localTime;
    }

    // Shifts an HH:mm GMT time into the device's default time zone, as HH:mm:00
    String getLocalTime(String time) {
        // Input shorter than 5 or longer than 8 characters comes back unchanged, so "9:5" stays
        // "9:5".
        if (!(time.length() >= 5) || !(time.length() <= 8))
            return time;

        // Only the hour and minute fields are read. Seconds in an HH:mm:ss input are dropped, and
        // the date is today's.
        String[] result = time.split(":");
        int h = Integer.parseInt(result[0]);
        int m = Integer.parseInt(result[1]);
        Calendar calUTCTime = Calendar.getInstance();
        // HOUR_OF_DAY is the 24-hour field, so h 14 is set as 14.
        calUTCTime.set(Calendar.HOUR_OF_DAY, h);
        calUTCTime.set(Calendar.MINUTE, m);
        TimeZone timeZoneBD = TimeZone.getTimeZone("GMT");
        calUTCTime.setTimeZone(timeZoneBD);
        // The same instant is read back in the default zone. GMT "14:30" gives 19:30 at UTC+5 and
        // 06:30 at UTC-8. Only the clock time is returned, so a change of day is lost.
        Calendar calPKTtime = Calendar.getInstance();
        calPKTtime.setTimeZone(TimeZone.getDefault());
        calPKTtime.setTime(calUTCTime.getTime());

        int hours = calPKTtime.get(Calendar.HOUR_OF_DAY);
        int minutes = calPKTtime.get(Calendar.MINUTE);

        // Each part is padded to two digits, so hours 9 and minutes 5 give "09:05:00".
        return (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":00";
    }

    /**
     * Optionally shifts the time through getLocalTime first, then writes it on a 12-hour clock
     * with AM or PM. The minute text is copied exactly as it was given.
     */
    public String convertTime(String time, boolean isLocalTimeZone) {
        if (isLocalTimeZone)
            time = getLocalTime(time);
        // getLocalTime output is always 8 characters long, so a shifted value always passes this
        // guard.
        if (!(time.length() >= 5) || !(time.length() <= 8))
            return time;

        String hour, minute, AM_PM;
        String[] result = time.split(":");
        hour = result[0];
        minute = result[1];

        int h = Integer.parseInt(hour);
        // Hours 0 to 11 are AM and 12 to 23 are PM. The PM branch reduces h modulo 12.
        if (h <= 11) {
            AM_PM = "AM";
            hour = String.valueOf(h);
        } else {
            AM_PM = "PM";
            h %= 12;
            hour = String.valueOf(h);
        }

        // Zero becomes 12 in both halves: "00:15" gives "12:15 AM", "12:15" gives "12:15 PM", and
        // "14:05" gives "02:05 PM".
        if (h == 0) {
            hour = "12";
        } else if (h < 10) {
            hour = "0" + hour;
        }

        return hour + ":" + minute + " " + AM_PM;
    }

    // Turns a yyyy-MM-dd date into "dd Month, yyyy"
    public String convertDate(String time) {
        // The 8 to 10 character range also lets unpadded parts through, such as yyyy-3-5. Anything
        // else comes back unchanged.
        if (!(time.length() >= 8) || !(time.length() <= 10))
            return time;

        String year, month, day;
        // Parts are taken by position: "yyyy-03-05" gives "05 March, yyyy", with the day kept as
        // written.
        String[] result = time.split("-");
        year = result[0];
        month = getMonth(result[1]);
        day = result[2];

        return day + " " + month + ", " + year;
    }

    /**
     * Maps a month number, with or without a leading zero, to its English name.
     */
    public String getMonth(String result) {
        String month = "";

        if (result.equals("01") || result.equals("1"))
            month = "January";
        else if (result.equals("02") || result.equals("2"))
            month = "February";
        else if (result.equals("03") || result.equals("3"))
            month = "March";
        else if (result.equals("04") || result.equals("4"))
            month = "April";
        else if (result.equals("05") || result.equals("5"))
            month = "May";
        else if (result.equals("06") || result.equals("6"))
            month = "June";
        else if (result.equals("07") || result.equals("7"))
            month = "July";
        else if (result.equals("08") || result.equals("8"))
            month = "August";
        else if (result.equals("09") || result.equals("9"))
            month = "September";
        else if (result.equals("10"))
            month = "October";
        else if (result.equals("11"))
            month = "November";
        else if (result.equals("12"))
            month = "December";

        // Any other value, such as "13" or "00", returns "", which leaves a blank month in
        // convertDate's output.
        return month;
    }
}
