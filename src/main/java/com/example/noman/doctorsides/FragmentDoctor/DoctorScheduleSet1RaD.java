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
import com.example.noman.doctorsides.Adapter.ExpandableListAdapter;
import com.example.noman.doctorsides.Files.CallService;
import com.example.noman.doctorsides.Files.Services;
import com.example.noman.doctorsides.Files.VolleyMethods;
import com.freedoctorsonline.drsb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the doctor's RaD schedule grouped by header key, each header mapping to a JSON array of
 * entries.
 */
public class DoctorScheduleSet1RaD extends ParentFragment {

    public boolean viewCreated = true;
    public String doctorLoginID = "";
    @view
    public FloatingActionButton fabInsert;
    @view
    public ExpandableListView expandList;
    @view
    public LinearLayout mainLayout;
    ExpandableListAdapter adapter;
    public ArrayList<String> headers;
    public HashMap<String, JSONArray> itemsData;
    @view
    public CardView centerProgressCard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        //Check if view was created before
        if (viewCreated) {
            // The lists are created only on the first onCreateView, so entries from an earlier
            // load are kept when the view is reused.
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
        ((PatientLoginMainActivity)getActivity()).toolbarTitle.setText("My RaD Schedule");
        ((PatientLoginMainActivity)getActivity()).showEmergency=false;

        return mFragView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Fetches the schedule once, when the view is first created; later onCreateView calls do not
     * refetch.
     */
    public void CallScheduleLambda() {
        //make map to send to back-end
        HashMap<String, Object> params = new HashMap<>();
        params.put("doctorID", doctorLoginID);
        // RaD slots are kept under isRad 0, as the RaD form saves and deletes them; the clinic
        // screens use 1.
        params.put("isRad", 0);

        //put token and other essentials in map
        // Credential entries are added after doctorID and isRad, so a key with the same name in
        // dataForCredentialsApproval overwrites them.
        params.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        //convert map to JSONObject
        JSONObject jsonData = new JSONObject(params);

        //call service layer to connect to web service
        new CallService(Services.mainUrl, "getDoctorSchedule", true,Request.Method.POST, jsonData, getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    //check if token expired message comes from backend
                    if (jObj.has("description") && jObj.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (jObj.has("Description") && jObj.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }

                    //check the boolean and decide what to do
                    if (PatientLoginMainActivity.tokenExpired) {
                        //call a popup function to tell user about being logged out
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                    }else {
                        //else continue with response data handeling
                        centerProgressCard.setVisibility(View.GONE);
                        Iterator<String> keys = jObj.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // Headers are appended, not replaced, so a second response would add
                            // duplicate headers.
                            headers.add(key);
                            // A value that is not a list throws here.
                            itemsData.put(key, jObj.getJSONArray(key));
                        }
                        //show the collected schedule in the expandable list
                        fillExpandable();
                    }

                }catch (Exception e){
                    // Any failure ends quietly; the list stays hidden and no message is shown.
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

    public void set() {
        for(int i=0;i<itemsData.size();i++){
            JSONArray array = itemsData.get(headers.get(i));
            for(int j=0;j<array.length();j++){
                array.optString(j).length();
            }
        }

    }

    public void fillExpandable(){
        expandList.setVisibility(View.VISIBLE);
        adapter=new ExpandableListAdapter(DoctorScheduleSet1RaD.this,headers,itemsData);
        expandList.setAdapter(adapter);
    }

    /**
     * Drops entry pos from the header's array by copying every other entry, then rebuilds the
     * adapter; a pos outside the range removes nothing.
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
        DoctorScheduleInsert1RaD doctorScheduleInsert1RaD = new DoctorScheduleInsert1RaD();
        ((PatientLoginMainActivity)getActivity()).startFragment(doctorScheduleInsert1RaD,"DoctorScheduleInsert1RaD");
    }

}
