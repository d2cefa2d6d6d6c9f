/*
 * Backs an ExpandableListView that lists clinic schedule slots by header, with an ordered list of
 * header strings and a map from each header to a JSONArray of slot objects. Header rows capitalize
 * the header text, and their add icon opens DoctorScheduleInsert2Clinic with just the group
 * position. Slot rows show UTC start and end times converted to the device zone and readable from
 * and to dates. Their popup either opens the same insert fragment loaded with the slot's JSON or
 * posts a delete flagged isRad 1 along with the shared credential fields. A successful delete
 * reports the header and child position back to the owning fragment through setCallExpand.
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
import com.example.noman.doctorsides.FragmentDoctor.DoctorScheduleInsert2Clinic;
import com.example.noman.doctorsides.FragmentDoctor.DoctorScheduleSet2Clinic;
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
 * The header list and map are not copied, and each header in the list must exist as a key in the
 * map, because the child lookups use it with no null check.
 */
public class ExpandableListAdapter2 extends BaseExpandableListAdapter {

    /**
     * The fragment that owns the list. Its activity supplies the inflater and popup context and
     * the host for navigation, and it receives setCallExpand once a delete succeeds.
     */
    private DoctorScheduleSet2Clinic context;
    /**
     * Maps a header to its slots. A slot's index in the array is its child position.
     */
    private HashMap<String, JSONArray> listDataChild;
    /**
     * A header's index here is its group position, and the header itself is the key into
     * listDataChild.
     */
    private ArrayList<String> listDataHeader;

    /**
     * Stores the caller's references, so later changes the caller makes to the list or map are
     * read on the next adapter callback.
     */
    public ExpandableListAdapter2(DoctorScheduleSet2Clinic context, ArrayList<String> listDataHeader,
                                 HashMap<String, JSONArray> listChildData) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listChildData;
    }

    @Override
    public JSONObject getChild(int groupPosition, int childPosititon) {
        // Returns null when the index is past the array end or the element is not a JSONObject.
        // getChildView uses the result directly.
        return this.listDataChild.get(this.listDataHeader.get(groupPosition)).optJSONObject(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The position serves as the id, consistent with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Captured as final so the popup handlers act on the slot bound in this call.
        final JSONObject slot = getChild(groupPosition, childPosition);
        // Recycled rows are reused. A new row is inflated with the parent for layout params but is
        // not attached to it.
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
        // Setting the listener on every bind replaces the one from the row's previous slot.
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
                                    // The header string, not the group index, goes along so the
                                    // reply can identify the group by key.
                                    DeleteLambda(listDataHeader.get(groupPosition), childPosition, slot.optString("sceduleID"));
                                    break;
                                case R.id.edit:
                                    Bundle bundle = new Bundle();
                                    // These puts change the slot object held in the adapter's
                                    // array. The positions travel to the insert fragment inside
                                    // the "data" string.
                                    slot.put("groupPosition", groupPosition);
                                    slot.put("childPosition", childPosition);
                                    bundle.putString("data", slot.toString());
                                    // Falls back to 0 if the slot has no numeric "day".
                                    bundle.putInt("dayNumber", slot.optInt("day"));
                                    DoctorScheduleInsert2Clinic doctorScheduleInsert = new DoctorScheduleInsert2Clinic();
                                    doctorScheduleInsert.setArguments(bundle);
                                    ((PatientLoginMainActivity) context.getActivity())
                                            .replaceFragment(doctorScheduleInsert, "DoctorScheduleInsert2Clinic");
                                    break;
                            }
                        } catch (Exception e) {
                            // A JSON error from put or a failed cast of the activity ends here,
                            // printed only.
                            e.printStackTrace();
                        }
                        // false tells the popup the click was not consumed.
                        return false;
                    }
                });
                popup.inflate(R.menu.itemclick);
                popup.show();
            }
        });
        // A missing key reads as "", which fails to parse and is shown as an empty text.
        tvTime.setText(setToZeroTimeZone(slot.optString("startTime"), true));
        tvTime1.setText(setToZeroTimeZone(slot.optString("endTime"), true));
        // Splitting on "T" keeps only the date part of a timestamp of the form
        // yyyy-MM-ddT00:00:00.
        tvDate.setText(convertDate(slot.optString("dateFrom").split("T")[0]));
        tvDate1.setText(convertDate(slot.optString("dateTo").split("T")[0]));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The number of slots under this group's header key. It throws if the map has no entry for
        // that header.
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
            // A null root means no parent layout params are applied to the header view.
            convertView = infalInflater.inflate(R.layout.costom_schedule_headers, null);
        }

        TextView lblListHeader = convertView.findViewById(R.id.tvDay);
        // Upper-cases the first letter only, so "friday" shows as "Friday". An empty header throws
        // at substring(0, 1).
        lblListHeader.setText(getGroup(groupPosition).substring(0, 1).toUpperCase() + getGroup(groupPosition).substring(1));
        AppCompatImageView ivAdd = convertView.findViewById(R.id.ivAdd);
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only groupPosition is sent, and no "data" string, unlike the edit action.
                Bundle bundle = new Bundle();
                bundle.putInt("groupPosition", groupPosition);
                DoctorScheduleInsert2Clinic doctorScheduleInsert = new DoctorScheduleInsert2Clinic();
                doctorScheduleInsert.setArguments(bundle);
                ((ParentActivity) context.getActivity())
                        .startFragment(doctorScheduleInsert, "DoctorScheduleInsert2Clinic");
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
     * Posts a delete for one slot. headerName and position are kept for the reply only, and they
     * are never sent to the server.
     */
    public void DeleteLambda(final String headerName, final int position, String sceduleID) {
        HashMap<String, Object> postDataParams = new HashMap();
        postDataParams.put("sceduleID", sceduleID);
        // This adapter always sends isRad 1.
        postDataParams.put("isRad", 1);
        // Added after the two entries above, so a credential key with the same name replaces them.
        postDataParams.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        new CallService(Services.mainUrl, "deleteSceduleOfDoctor", true, Request.Method.POST,
                new JSONObject(postDataParams), context.getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // The invalid-token text is accepted under either key casing, and it sets the
                    // static flag shared with the activity.
                    if (jsonObject.has("description") && jsonObject.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (jsonObject.has("Description") && jsonObject.get("Description").toString().equals("invalid Token"))
                        PatientLoginMainActivity.tokenExpired = true;

                    // The check reads the shared flag, so a flag already set by an earlier reply
                    // also stops this one.
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) context.getActivity())
                                .showInvalidTokenMsg();
                        return;
                    }

                    // Success is looked up only under "Description", compared with the exact text
                    // "sucess". If the key is missing, get throws and the catch prints it, and no
                    // UI update follows.
                    if (jsonObject.get("Description").toString().equals("sucess")) {
                        // Passes back the header and child position captured when the popup was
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
     * Reads HH:mm:ss as UTC on today's date and shows it as "hh:mm a" in the device zone. Returns
     * "" when parsing fails. The group parameter is ignored.
     */
    public String setToZeroTimeZone(String dt, boolean group) {
        System.out.println("UTC Inputtttttttttttttttttt:: " + dt);
        String localTime = "";
        try {
            Calendar cal = Calendar.getInstance();
            DateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // A time with no date parsed in UTC gives milliseconds since midnight: "08:15:00"
            // gives 29,700,000.
            Date date = simpleDateFormat.parse(dt);
            // The time is put on today's UTC date, so the device zone's offset of today applies.
            long now = System.currentTimeMillis();
            cal.setTimeInMillis(now - now % (24 * 60 * 60 * 1000) + date.getTime());

            DateFormat simpleDateFormat1 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            simpleDateFormat1.setTimeZone(TimeZone.getTimeZone("UTC"));
            System.out.println("UTC:: " + simpleDateFormat1.format(cal.getTime()));

            // The zone of a new Calendar is the device default. At UTC+5, "08:15:00" is shown as
            // "01:15 PM".
            TimeZone tz = Calendar.getInstance().getTimeZone();
            DateFormat simpleDateFormat2 = new SimpleDateFormat("hh:mm a");
            simpleDateFormat2.setTimeZone(tz);
            System.out.println("UTC Pak:: " + simpleDateFormat2.format(cal.getTime()));
            localTime = simpleDateFormat2.format(cal.getTime());

        } catch (ParseException e) {
            // After a parse error the method returns the initial "".
            e.printStackTrace();
        }
        return localTime;
    }

    // Shifts an HH:mm GMT time into the device's default time zone, as HH:mm:00
    String getLocalTime(String time) {

        // Strings outside 5 to 8 characters come back as they are, so "7:0" stays "7:0".
        if (!(time.length() >= 5) || !(time.length() <= 8))
            return time;

        // Reads only the hour and minute fields. Seconds are dropped and the date stays today's.
        String[] result = time.split(":");
        int h = Integer.parseInt(result[0]);
        int m = Integer.parseInt(result[1]);
        Calendar calUTCTime = Calendar.getInstance();
        // HOUR_OF_DAY is the 24-hour field, so afternoon hours are kept as they are.
        calUTCTime.set(Calendar.HOUR_OF_DAY, h);
        calUTCTime.set(Calendar.MINUTE, m);
        TimeZone timeZoneBD = TimeZone.getTimeZone("GMT");
        calUTCTime.setTimeZone(timeZoneBD);
        // Reads the same instant in the default zone. GMT "08:15" becomes 13:15 at UTC+5 and 00:15
        // at UTC-8. Only the clock time is kept, so a change of date is lost.
        Calendar calPKTtime = Calendar.getInstance();
        calPKTtime.setTimeZone(TimeZone.getDefault());
        calPKTtime.setTime(calUTCTime.getTime());

        int hours = calPKTtime.get(Calendar.HOUR_OF_DAY);
        int minutes = calPKTtime.get(Calendar.MINUTE);

        // Pads hours and minutes to two digits, so 7 and 0 give "07:00:00".
        return (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":00";
    }

    /**
     * When asked, converts the time with getLocalTime first, then formats it as a 12-hour clock
     * with AM or PM, copying the minute text unchanged.
     */
    public String convertTime(String time, boolean isLocalTimeZone) {
        if (isLocalTimeZone)
            time = getLocalTime(time);
        // A shifted value is always 8 characters, so it always passes this guard.
        if (!(time.length() >= 5) || !(time.length() <= 8))
            return time;

        String hour, minute, AM_PM;
        String[] result = time.split(":");
        hour = result[0];
        minute = result[1];

        int h = Integer.parseInt(hour);
        // 0 to 11 are AM. 12 to 23 are PM, with h taken modulo 12.
        if (h <= 11) {
            AM_PM = "AM";
            hour = String.valueOf(h);
        } else {
            AM_PM = "PM";
            h %= 12;
            hour = String.valueOf(h);
        }

        // Hour 0 becomes 12 for both halves: "00:40" gives "12:40 AM", "12:40" gives "12:40 PM",
        // and "21:40" gives "09:40 PM".
        if (h == 0) {
            hour = "12";
        } else if (h < 10) {
            hour = "0" + hour;
        }

        return hour + ":" + minute + " " + AM_PM;
    }

    // Turns a yyyy-MM-dd date into "dd Month, yyyy"
    public String convertDate(String time) {
        // The range admits unpadded forms such as yyyy-7-9, and other lengths are returned
        // unchanged.
        if (!(time.length() >= 8) || !(time.length() <= 10))
            return time;

        String year, month, day;
        // Parts are taken by position: "yyyy-07-09" gives "09 July, yyyy", with the day text kept
        // as written.
        String[] result = time.split("-");
        year = result[0];
        month = getMonth(result[1]);
        day = result[2];

        return day + " " + month + ", " + year;
    }

    /**
     * Converts a month number, padded or not, to its English name.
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

        // Unmatched input such as "13" or "0" gives "", so convertDate prints an empty month.
        return month;
    }

}
