/*
 * Lets a doctor manage up to five specialities during sign-up. When the view is first built, two
 * server calls start: one fetches the speciality catalogue for the spinner, and one fetches the
 * doctor's saved specialities for the list. The progress card gives way to the content only after
 * both calls have answered or failed. Adding checks the chosen spinner name against listData,
 * posts an insert and appends the returned id; deleting posts the row's dsID and removes the row.
 * Every call merges the activity's shared credentials map and treats an "invalid Token" reply as
 * expired.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.example.noman.doctorsides.Adapter.RecyclerAdapterWithInterface;
import com.example.noman.doctorsides.Files.CallService;
import com.example.noman.doctorsides.Files.DividerItemDecoration;
import com.example.noman.doctorsides.Files.FillAdapter;
import com.example.noman.doctorsides.Files.Services;
import com.example.noman.doctorsides.Files.ViewHolder;
import com.example.noman.doctorsides.Files.VolleyMethods;
import com.freedoctorsonline.drsb.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpSpeciality extends ParentFragment {
    @view
    AppCompatButton btnPrevious,btnAdd,btnNext;
    @view
    public CardView centerProgressCard;
    @view
    public LinearLayout mainLayout,addLayout;
    @view
    public AppCompatTextView tvAddMore,tvBack,tvAdd,tvCancel,tvNext;
    @view
    public RecyclerView recyclerView;
    @view
    public AppCompatSpinner spinnerSpeciality;
    /**
     * Rows shown in the recycler. Each row holds dsSpecialityID, which is the speciality name
     * shown and compared for duplicates, and dsID, the server row id that DeleteLambda sends.
     */
    public ArrayList<JSONObject>listData;
    public RecyclerAdapterWithInterface adapter;
    public LinearLayoutManager layoutManager;
    /**
     * Catalogue from getSpecialities; entry i sits at spinner position i + 1 because position 0 is
     * the placeholder.
     */
    public JSONArray specialityListData;
    String doctorLoginID="";
    /**
     * One-shot guard: the view and both requests are built only on the first onCreateView, and
     * later calls return the same mFragView.
     */
    boolean viewCreated = true;
    /**
     * Running counter for the numbered row badges, raised on every bind; insert and delete reset
     * it to 0 before notifyDataSetChanged so a full rebind of three rows draws 1, 2, 3.
     */
    int positionOfList=0;
    String selectedSpeciality="";
    /**
     * isLoadData is set by the catalogue call and isLoadData2 by the doctor's list call;
     * setLayoutVisibility needs both.
     */
    boolean isLoadData = false;
    boolean isLoadData2 = false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (viewCreated) {
            mFragView = inflater.inflate(R.layout.signup_speciality,container,false);
            initAnnotation(this);
            setHasOptionsMenu(true);
            // Read from the activity's static field, so it must be set before this fragment opens;
            // every request here sends it.
            doctorLoginID = PatientLoginMainActivity.doctorLoginID;
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            // The add form and the add-more link stay hidden until the doctor's list arrives and
            // decides which one to show.
            addLayout.setVisibility(View.GONE);
            tvAddMore.setVisibility(View.INVISIBLE);

            // Both requests run at once and may answer in either order, which is why each has its
            // own load flag.
            CallLambdaForSpecialities();
            CallLambdaForData();
            listData = new ArrayList<>();
            viewCreated = false;

        }
        ((PatientLoginMainActivity)getActivity()).toolbarTitle.setText("Speciality");
        return mFragView;
    }

    @onClick
    public void tvBack(){
        ((PatientLoginMainActivity)getActivity()).clearBackStack();
        SignUpQualification signUpQualification = new SignUpQualification();
        ((PatientLoginMainActivity)getActivity()).replaceFragment(signUpQualification,"SignUpQualification");
    }
    @onClick
    public void tvNext(){
        ((PatientLoginMainActivity)getActivity()).clearBackStack();
        SignUpExperience signUpExperience = new SignUpExperience();
        ((PatientLoginMainActivity)getActivity()).replaceFragment(signUpExperience,"SignUpExperience");
    }
    @onClick
    public void tvAddMore(){
        // The five-item cap is checked only against the local list size.
        if(listData.size()<5) {
            addLayout.setVisibility(View.VISIBLE);
            tvAddMore.setVisibility(View.GONE);
        }else {
            showToast("You can not add more than 5 specialities");
        }

    }
    @onClick
    public void tvCancel(){
        addLayout.setVisibility(View.GONE);
        tvAddMore.setVisibility(View.VISIBLE);
    }
    @onClick
    public void tvAdd(){
        InsertData();
    }
    /**
     * Loads the doctor's saved specialities into listData, then builds the list through FillList.
     */
    public void CallLambdaForData() {
        Map<String, Object> dataForList = new HashMap<String, Object>();
        dataForList.put("doctorLoginID", doctorLoginID);
        // Credentials are merged after doctorLoginID, so a credentials key with the same name
        // would replace it.
        dataForList.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        new CallService(Services.mainUrl, "getDoctorSpeciality", false, Request.Method.POST, new JSONObject(dataForList), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object result){
                try {
                    JSONObject jsonObject= new JSONObject(result.toString());
                    // The server may use either key casing, so both are checked.
                    if (jsonObject.has("description") && jsonObject.get("description").toString().equals("invalid Token")) {

                        PatientLoginMainActivity.tokenExpired = true;


                    }else if(jsonObject.has("Description") && jsonObject.get("Description").toString().equals("invalid Token")){

                        PatientLoginMainActivity.tokenExpired = true;



                    }
                    // The flag is static and shared, so a value set by any earlier call also stops
                    // this handler.
                    if(PatientLoginMainActivity.tokenExpired){
                        ((PatientLoginMainActivity)getActivity()).showInvalidTokenMsg();

                        return;
                    }

                    // Gson parses the "data" array into maps, and each map is turned back into a
                    // JSONObject because the adapter and the other methods read rows as
                    // JSONObject.
                    Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                    }.getType();
                    ArrayList<HashMap<String, Object>> doctorSpecialities = new Gson().fromJson(jsonObject.getJSONArray("data").toString(), type);
                    for (int i=0;i<doctorSpecialities.size();i++){
                        listData.add(new JSONObject(new Gson().toJson(doctorSpecialities.get(i))));
                    }
                    // Marks this load finished before the layout check, so content appears once
                    // the catalogue has also answered.
                    isLoadData2 = true;
                    tvAddMore.setVisibility(View.VISIBLE);
                    setLayoutVisibility();
                    if (result == null) {
                        return;
                    }
                    FillList();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A parse failure takes the network-error path: the flag is set, the layout is
                    // revealed and a toast is shown.
                    onErrorResponse(new VolleyError(ex));


                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                isLoadData2 = true;
                setLayoutVisibility();
                showToast("Check your Internet Connection");
            }
        });
    }
    /**
     * Binds listData to the recycler. An empty list opens the add form straight away instead of
     * the add-more link.
     */
    public void FillList(){
        if(listData==null){
            showToast("Check your Internet Connection");
        }
        if(listData.size()<1){
            addLayout.setVisibility(View.VISIBLE);
            tvAddMore.setVisibility(View.GONE);
        }
        adapter = new RecyclerAdapterWithInterface(getActivity(), listData, R.layout.custom_languages, new FillAdapter() {
            @Override
            public void setonBindRecyclerView(final RecyclerView.ViewHolder holder, final int position) {
                final ViewHolder viewHolder = (ViewHolder) holder;
                try {
                    // Binding any row closes the form, so once rows are shown the add-more link is
                    // what reopens it.
                    addLayout.setVisibility(View.GONE);
                    tvAddMore.setVisibility(View.VISIBLE);
                    // This key holds the speciality name, because InsertLambda stores the spinner
                    // name here.
                    String speciality = listData.get(position).optString("dsSpecialityID");


                    viewHolder.vhTextViews.get(getString(R.string.tvName)).setText(speciality);
                    positionOfList++;
                    viewHolder.vhImageViews.get(getString(R.string.ivLabel)).setImageDrawable(getTextDrawable(positionOfList+""));
                    viewHolder.vhImageViews.get(getString(R.string.ivMore)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            final PopupMenu popupMenu = new PopupMenu(getActivity(), viewHolder.vhImageViews.get(getString(R.string.ivMore)));
                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    try {
                                        switch (item.getItemId()) {
                                            case R.id.deleteMenuItem:

                                                // The position is read at click time from the
                                                // holder, not taken from the bind position, so the
                                                // row still maps correctly after earlier deletes
                                                // have shifted it.
                                                DeleteLambda(holder.getAdapterPosition(),"");
                                                break;
                                        }
                                    } catch (Exception ExObj) {
                                        ExObj.printStackTrace();
                                    }
                                    return false;
                                }

                            });
                            popupMenu.inflate(R.menu.delete_menu);
                            popupMenu.show();
                        }

                    });
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        });

        layoutManager= new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }
    /**
     * Deletes the row at position on the server and removes it locally only when the server
     * confirms success.
     */
    public void DeleteLambda(final int position, final String dsId){

        Map<String, Object> dataForList = new HashMap<String, Object>();

        try {

            // If the row has no dsID, the JSONException skips the docid and credential puts as
            // well, and the request is still sent.
            dataForList.put("dsID",listData.get(position).getString("dsID"));

            dataForList.put("docid",doctorLoginID);
            dataForList.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new CallService(Services.mainUrl, "deleteDoctorSpeciality", true, Request.Method.POST, new JSONObject(dataForList), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object result){
                try {
                    JSONObject jsonObject= new JSONObject(result.toString());
                    if (jsonObject.has("description") && jsonObject.get("description").toString().equals("invalid Token")) {

                        PatientLoginMainActivity.tokenExpired = true;


                    }else if(jsonObject.has("Description") && jsonObject.get("Description").toString().equals("invalid Token")){

                        PatientLoginMainActivity.tokenExpired = true;



                    }
                    if(PatientLoginMainActivity.tokenExpired){
                        ((PatientLoginMainActivity)getActivity()).showInvalidTokenMsg();

                        return;
                    }

                    // Success here is read from the capitalised key. Any other value leaves the
                    // list unchanged, and a missing key throws into the silent catch.
                    if(jsonObject.get("Description").equals("sucess")) {
                        positionOfList = 0;

                        // Removes by the position captured when the menu item was clicked.
                        listData.remove(position);
                        adapter.notifyDataSetChanged();
                        ((PatientLoginMainActivity)getActivity()).showSnackBar("Speciality Deleted");
                        // Deleting the last row reopens the add form.
                        if(listData.size()<1){
                            addLayout.setVisibility(View.VISIBLE);
                            tvAddMore.setVisibility(View.GONE);
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();


                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {


            }
        });

    }
    /**
     * Fills the spinner from the speciality catalogue; only the credentials are sent.
     */
    public void CallLambdaForSpecialities() {
        Map<String, Object> dataForList = new HashMap<String, Object>();
        dataForList.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        new CallService(Services.mainUrl, "getSpecialities", false, Request.Method.POST, new JSONObject(dataForList), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object result){
                try {
                    JSONObject jsonObject= new JSONObject(result.toString());
                    if (jsonObject.has("description") && jsonObject.get("description").toString().equals("invalid Token")) {

                        PatientLoginMainActivity.tokenExpired = true;


                    } else if (jsonObject.has("Description") && jsonObject.get("Description").toString().equals("invalid Token")) {

                        PatientLoginMainActivity.tokenExpired = true;


                    }
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();

                        return;
                    }

                    // Marked loaded before the spinner is built, so the content can appear even if
                    // building the spinner then throws.
                    isLoadData = true;

                    setLayoutVisibility();

                    specialityListData = jsonObject.optJSONArray("specialities");
                    // The spinner gets a placeholder at position 0, followed by names in catalogue
                    // order; a catalogue of [A, B] becomes "Select Speciality", A, B.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.view_layout3);
                    adapter.setDropDownViewResource(R.layout.view_layout4);
                    adapter.add("Select Speciality");
                    for(int i=0;i<specialityListData.length();i++){
                        adapter.add(specialityListData.optJSONObject(i).optString("specialityName"));
                    }

                    spinnerSpeciality.setAdapter(adapter);



                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                isLoadData = true;
                setLayoutVisibility();
                showToast("Check your Internet Connection");
            }
        });
    }
    public void InsertData(){
        // Position 0 is the placeholder and is rejected.
        if(spinnerSpeciality.getSelectedItemPosition() < 1){
            showToast("Select Speciality");
            return;
        }
        // Spinner position minus one indexes the catalogue: B at position 2 reads catalogue entry
        // 1.
        selectedSpeciality = specialityListData.optJSONObject(spinnerSpeciality.getSelectedItemPosition()-1).optString("specialityName");
        boolean alreadExist = false;
        for (int i=0;i<listData.size();i++){
            try {
                // Duplicates are matched by name. A row lacking dsSpecialityID throws, is caught,
                // and the loop goes on to the next row.
                if(listData.get(i).get("dsSpecialityID").toString().equals(selectedSpeciality)){
                    alreadExist = true;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(alreadExist){
            showToast(selectedSpeciality+" is already added");
            return;
        }
        InsertLambda();
    }
    /**
     * dataForListData becomes the new local row (name now, dsID after the reply), and dataForList
     * is the request body.
     */
    public void InsertLambda(){
        final Map<String, Object> dataForListData = new HashMap<String, Object>();

        final Map<String, Object> dataForList = new HashMap<String, Object>();
        dataForListData.put("dsSpecialityID",selectedSpeciality);
        dataForList.put("doctorID", doctorLoginID);

        // The name itself is sent as specialityID, matching what the list stores in
        // dsSpecialityID.
        dataForList.put("specialityID",selectedSpeciality);
        dataForList.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        new CallService(Services.mainUrl, "insertDoctorSpeciality", true, Request.Method.POST, new JSONObject(dataForList), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object result){
                try {
                    JSONObject jsonObject= new JSONObject(result.toString());
                    if (jsonObject.has("description") && jsonObject.get("description").toString().equals("invalid Token")) {

                        PatientLoginMainActivity.tokenExpired = true;


                    } else if (jsonObject.has("Description") && jsonObject.get("Description").toString().equals("invalid Token")) {

                        PatientLoginMainActivity.tokenExpired = true;


                    }
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();

                        return;
                    }

                    // The insert reply's success is read from the lowercase key, unlike the delete
                    // reply.
                    if(jsonObject.get("description").equals("sucess")){
                        // a last_id of -1 means the speciality is already stored
                        if(jsonObject.get("last_id").toString().equals("-1.0")){
                            showToast("Speciality Already Added");
                        }else {
                            positionOfList = 0;

                            // The returned last_id becomes the row's dsID, which DeleteLambda
                            // later sends.
                            String doctorSpecialityID = jsonObject.get("last_id").toString();
                            dataForListData.put("dsID",doctorSpecialityID);
                            listData.add(new JSONObject(dataForListData));
                            adapter.notifyDataSetChanged();
                            addLayout.setVisibility(View.GONE);
                            tvAddMore.setVisibility(View.VISIBLE);
                            ((PatientLoginMainActivity)getActivity()).showSnackBar("Speciality Added");
                        }
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();


                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {


            }
        });
    }
    /**
     * Shows the content only after both initial loads have answered or failed. Until then the progress card
     * stays up.
     */
    public void setLayoutVisibility() {
        if (isLoadData && isLoadData2) {
            mainLayout.setVisibility(View.VISIBLE);
            centerProgressCard.setVisibility(View.GONE);
        }
    }
}
