/*
 * Shows the doctor's clinic schedule as an expandable list with one group per key in the backend
 * response. The first onCreateView inflates the layout, reads doctorLoginID from the activity and
 * posts getDoctorSchedule. The response callback fills headers and itemsData and then builds an
 * ExpandableListAdapter2 over them. setCallExpand removes a single entry from one group and
 * rebuilds the adapter. The floating button opens the clinic insert screen.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.example.noman.doctorsides.Adapter.ExpandableListAdapter2;
import com.example.noman.doctorsides.Files.CallService;
import com.example.noman.doctorsides.Files.Services;
import com.example.noman.doctorsides.Files.VolleyMethods;
import com.freedoctorsonline.drsb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorScheduleSet2Clinic extends ParentFragment{

    /**
     * Because the request is sent only while this is true, each instance loads its schedule once,
     * so headers never gets the same keys twice.
     */
    public boolean viewCreated = true;
    public String doctorLoginID = "";
    @view
    public FloatingActionButton fabInsert;
    @view
    public ExpandableListView expandList;
    @view
    public LinearLayout mainLayout;
    ExpandableListAdapter2 adapter;
    public ArrayList<String> headers;
    /**
     * Maps each entry in headers to that group's array. The adapter receives this same list and
     * map.
     */
    public HashMap<String, JSONArray> itemsData;
    @view
    public CardView centerProgressCard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        //Check if view was created before
        if (viewCreated) {
            // Both collections are created only on the first view creation. Later returns to the
            // cached view keep the data already loaded.
            headers = new ArrayList<>();
            itemsData = new HashMap<>();
            //inflate view and initialize
            mFragView=inflater.inflate(R.layout.doctor_schedule_set,container,false);
            initAnnotation(this);

            //include menu
            setHasOptionsMenu(true);

            //get doctor ID
            doctorLoginID =PatientLoginMainActivity.doctorLoginID;

            //Call schedule lambda to show previous schedule data
            CallScheduleLambda();

            //change Boolean to make sure create view only run once
            viewCreated = false;

        }

        //customize elements of login activity
        ((PatientLoginMainActivity)getActivity()).toolbarTitle.setText("My Clinic Schedule");
        ((PatientLoginMainActivity)getActivity()).showEmergency=false;

        return mFragView;
    }

    /**
     * Loads the clinic schedule as the RaD list loads its own, with isRad 1.
     */
    public void CallScheduleLambda() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("doctorID", doctorLoginID);
        params.put("isRad", 1);
        params.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        new CallService(Services.mainUrl, "getDoctorSchedule", true, Request.Method.POST, new JSONObject(params), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    // The invalid-token text is accepted under either "description" or
                    // "Description". tokenExpired is static and this class only ever sets it to
                    // true, so once it is set, every later response here shows the logout message
                    // instead of data.
                    if (jObj.has("description") && jObj.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (jObj.has("Description") && jObj.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                    } else {
                        // The progress card is hidden here and in onErrorResponse. On the token
                        // path, or when an exception is caught, it stays visible.
                        centerProgressCard.setVisibility(View.GONE);
                        // Group order follows the order of jObj.keys().
                        Iterator<String> keys = jObj.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            headers.add(key);
                            // getJSONArray throws when a value is not an array. Take a response
                            // whose key "Mon" holds a list and whose next key "status" holds text:
                            // "status" is added to headers, the put for it throws, the exception
                            // is caught below, and fillExpandable is never called.
                            itemsData.put(key, jObj.getJSONArray(key));
                        }
                        fillExpandable();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                centerProgressCard.setVisibility(View.GONE);
                showToast("Check your Internet Connection");
            }
        });
    }

    /**
     * A new adapter is built on every call instead of refreshing the old one. It is given the same
     * headers and itemsData objects.
     */
    public void fillExpandable(){
        expandList.setVisibility(View.VISIBLE);
        adapter=new ExpandableListAdapter2(DoctorScheduleSet2Clinic.this,headers,itemsData);
        expandList.setAdapter(adapter);
    }

    /**
     * Copies the group without index pos. For a group of 3 entries and pos 1, entries 0 and 2
     * remain. If pos is outside 0 to length-1, the copy is unchanged. header_str must be a key in
     * itemsData. The group stays in headers even when it becomes empty.
     */
    public void setCallExpand(String header_str,int pos){
        JSONArray data=new JSONArray();
        for(int j=0;j<itemsData.get(header_str).length();j++){
            if(j!=pos){
                data.put(itemsData.get(header_str).optJSONObject(j));
            }
        }
        itemsData.put(header_str,data);
        fillExpandable();
    }

    @onClick
    public void fabInsert(){
        // A new insert fragment is created on every click.
        DoctorScheduleInsert2Clinic doctorScheduleInsert2Clinic = new DoctorScheduleInsert2Clinic();
        ((PatientLoginMainActivity)getActivity()).startFragment(doctorScheduleInsert2Clinic,"DoctorScheduleInsert2Clinic");
    }

}
