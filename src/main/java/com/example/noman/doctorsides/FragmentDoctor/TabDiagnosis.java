/*
 * Shows the provisional diagnoses of one prescription in a list and lets the doctor add, edit and
 * delete them through server calls. onCreateView builds the view once, asks the server for the
 * rows with CallLambda and lays them out with FillList. The Add button goes through InsertData to
 * InsertLambda, and each row's popup menu either loads that row into the form for editing or calls
 * DeleteLambda. ListData is the shared model: the adapter shows it, and each successful insert,
 * update or delete changes it before the adapter is notified. The prescription ID and the
 * "prescriptionSubmitted" flag come from the fragment arguments, and a flag of "1.0" hides the add
 * link, the empty-list form and each row's menu.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

import org.json.JSONException;
import org.json.JSONObject;

public class TabDiagnosis extends ParentFragment {

    @view
    public RecyclerView listDiagnosis;

    @view
    public AppCompatEditText etDiagnosis;

    @view
    public AppCompatTextView tvAddMore,tvCancel,tvAdd;

    @view
    public LinearLayout mainLayout, addLayout;

    @view
    public CardView centerProgressCard;

    @view
    public RecyclerView recyclerView;

    @view
    public TextInputLayout tiDiagnosis;

    public LinearLayoutManager layoutManager;
    public RecyclerAdapterWithInterface adapter;

    /**
     * Index into ListData of the row being edited, or -1 when the next save inserts a new row;
     * InsertLambda and its response handler both branch on it, so every path that closes or resets
     * the form sets it back to -1.
     */
    public int updateFlag = -1;
    /**
     * Rows as maps keyed "diagnosisID" and "diagnosisDescription"; CallLambda replaces the whole
     * list after a load, so other code must read this field rather than keep an old reference.
     */
    public ArrayList<HashMap<String, Object>> ListData= new ArrayList<>();
    /**
     * Guards onCreateView so the layout, the server load and the adapter are built only on the
     * first call; later calls return the same mFragView with its state kept.
     */
    public boolean viewCreated=true;
    /**
     * Text of the diagnosis as last submitted; InsertData sets it and InsertLambda reads it, so
     * the two must run in that order.
     */
    String  Diagnosis ="",doctorID;

    boolean isLoadData = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // On a repeat call only the toolbar title and showEmergency below are set again; the list
        // is not reloaded.
        if (viewCreated) {
            mFragView = inflater.inflate(R.layout.tab_diagnosis, container, false);
            initAnnotation(this);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            // A "1.0" value means the prescription is submitted and read only, so adding is hidden
            // from the start.
            if ((getArguments().getString("prescriptionSubmitted")).equals("1.0")) {
                tvAddMore.setVisibility(View.GONE);
            }
            // FillList runs at once with ListData as it stands, which shows the empty-list state;
            // a successful load calls FillList again with the server rows.
            CallLambda();
            FillList();
            viewCreated = false;
        }
        ((PatientLoginMainActivity) getActivity()).toolbarTitle.setText("Provisional Diagnosis");
        ((PatientLoginMainActivity) getActivity()).showEmergency = false;
        return mFragView;
    }


    @onClick
    public void tvAddMore(){
        // a fresh entry must not overwrite an item picked for editing earlier
        updateFlag = -1;
        etDiagnosis.setText("");
        etDiagnosis.requestFocus();
        addLayout.setVisibility(View.VISIBLE);
        tvAddMore.setVisibility(View.GONE);
    }


    @onClick
    public void tvCancel(){
        // Cancelling an edit must also clear the index, or the next Add would update the row
        // picked before.
        updateFlag = -1;
        addLayout.setVisibility(View.GONE);
        tvAddMore.setVisibility(View.VISIBLE);
    }

    @onClick
    public void tvAdd(){
        InsertData();
    }



    public void InsertData()
    {

        // A blank entry shows an error on the input layout and stops here; otherwise the error is
        // cleared before the request is sent.
        Diagnosis = etDiagnosis.getText().toString();
            if (!isEntered(Diagnosis)) {
                tiDiagnosis.setError("Enter Diagnosis");
                etDiagnosis.requestFocus();
            }
            else {

               removeError(tiDiagnosis);
               InsertLambda();
            }


    }


    public void InsertLambda()
    {
        String lambdaPath = "";
        // Two maps are built: dataForList is the local row kept in ListData, while
        // dataForInsertUpdate is the request body and also carries the prescription ID and the
        // login credentials.
        final HashMap<String, Object> dataForList = new HashMap<>();
        HashMap<String, Object> dataForInsertUpdate = new HashMap<>();
        dataForList.put("diagnosisDescription",Diagnosis);
        dataForInsertUpdate.put("diagnosisDescription",Diagnosis);
        dataForInsertUpdate.put("diagnosisPrescriptionID", getArguments().getString("prescriptionID"));
        dataForInsertUpdate.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        if (updateFlag >= 0)
        {
            try {
                // The row is turned into JSON so optInt can read the ID whatever its stored type:
                // a row loaded by Gson holds a Double, so 12.0 becomes 12, and a row added here
                // holds a String, so "57" becomes 57.
                dataForInsertUpdate.put("diagnosisID", (new JSONObject((new Gson().toJson(ListData.get(updateFlag), Map.class)))).optInt("diagnosisID"));
                // The updated row keeps the same ID so it can still be edited or deleted after it
                // replaces the old one.
                dataForList.put("diagnosisID", dataForInsertUpdate.get("diagnosisID"));
                lambdaPath = "updateDiagnosisfree";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else
            lambdaPath = "insertDiagnosisfree";
        new CallService(Services.mainUrl, lambdaPath, true, Request.Method.POST, new JSONObject(dataForInsertUpdate), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {

                try {
                    JSONObject resoponseJson = new JSONObject(response.toString());
                    // The server may send the token error under either "description" or
                    // "Description", so both keys are checked; tokenExpired is static on the
                    // activity and is only ever set here, never cleared.
                    if (resoponseJson.has("description") && resoponseJson.get("description").toString().equals("invalid Token"))
                    {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (resoponseJson.has("Description") && resoponseJson.get("Description").toString().equals("invalid Token"))
                    {
                        PatientLoginMainActivity.tokenExpired = true;
                    }

                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                        return;
                    }
                    // get throws when "Description" is missing, which the catch below absorbs, so
                    // such a response changes nothing; only the exact string "sucess" counts as
                    // success.
                    if (resoponseJson.get("Description").equals("sucess"))
                    {
                        String update,lastID;
                        // updateFlag is read when the response arrives, not when the request was
                        // sent.
                        if (updateFlag >= 0)
                        {
                            update = "Diagnosis Updated";
                            // The edited row is replaced by dataForList, which holds only the
                            // description and the ID.
                            ListData.set(updateFlag,dataForList);
                            updateFlag =-1;
                           ((PatientLoginMainActivity) getActivity()).showSnackBar(update);
                        }
                        else
                        {
                            update = "Diagnosis Added";
                            // The new row takes "last_id" from the response and stores it under
                            // "diagnosisID", so it can be edited and deleted.
                            lastID=resoponseJson.get("last_id").toString();
                            dataForList.put("diagnosisID",lastID);
                            ListData.add(dataForList);
                           ((PatientLoginMainActivity) getActivity()).showSnackBar(update);
                        }
                        // The list was changed in place, so the existing adapter only needs to be
                        // notified; the form is then cleared and closed.
                        adapter.notifyDataSetChanged();
                        etDiagnosis.setText("");
                        addLayout.setVisibility(View.GONE);
                        tvAddMore.setVisibility(View.VISIBLE);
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

    public void setLayoutVisibility() {
        // isLoadData is set to true right before each call, so this always shows the main layout
        // and hides the progress card once a load ends, with or without success.
        if (isLoadData) {
            mainLayout.setVisibility(View.VISIBLE);
            centerProgressCard.setVisibility(View.GONE);
        }
    }

    public void CallLambda() {
        final HashMap<String,Object> dataForCall = new HashMap<>();
        // The list is fetched for the prescription ID in the arguments, sent together with the
        // login credentials.
        dataForCall.put("prescriptionID",getArguments().getString("prescriptionID"));
        dataForCall.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        new CallService(Services.mainUrl, "getDiagnosisFree", false, Request.Method.POST, new JSONObject(dataForCall), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {

                try {

                    JSONObject resoponseJson = new JSONObject(response.toString());
                    if (resoponseJson.has("description") && resoponseJson.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (resoponseJson.has("Description") && resoponseJson.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }

                    if(PatientLoginMainActivity.tokenExpired){
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                        return;
                    }

                    // The progress card is hidden before the body is parsed, so a load that fails
                    // to parse still shows the form state FillList set earlier.
                    isLoadData = true;
                    setLayoutVisibility();

                    // An empty response object leaves ListData and the adapter as they were.
                    if (resoponseJson == null || resoponseJson.length() == 0)
                        return;
                    Type listType = new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType();
                    // Gson builds a new list, so the adapter made earlier still points at the old
                    // one; FillList is called to build a new adapter over this list.
                    ListData = new Gson().fromJson(resoponseJson.getJSONArray(("data")).toString(), listType);
                    FillList();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure still ends the loading state before the toast is shown.
                isLoadData = true;
                setLayoutVisibility();
                showToast("Check your Internet Connection");
            }
        });
    }

    void FillList() {

        if (ListData== null)
        {
           showToast("Check your Internet Connection");
        }
        // With no rows, the form opens at once so the first diagnosis can be typed, unless the
        // prescription is submitted, and the add link stays hidden either way.
        if (ListData.size()<1)
        {
            if ((getArguments().getString("prescriptionSubmitted")).equals("1.0"))
                addLayout.setVisibility(View.GONE);
            else
                addLayout.setVisibility(View.VISIBLE);
            tvAddMore.setVisibility(View.GONE);
        }
        else
        {
            // With rows to show, the form starts closed and "add more" opens it.
            addLayout.setVisibility(View.GONE);
            if (!(getArguments().getString("prescriptionSubmitted")).equals("1.0"))
                tvAddMore.setVisibility(View.VISIBLE);
        }
        // A new adapter and layout manager are made on each call, because CallLambda swaps
        // ListData for a new list.
        adapter = new RecyclerAdapterWithInterface(getActivity(), ListData, R.layout.custom_diagnosis, new FillAdapter(){
            @Override
            public void setonBindRecyclerView(RecyclerView.ViewHolder holder, int position)
            {
                final ViewHolder viewHolder = (ViewHolder)holder;
                try {
                    final String Description;


                    // Rows of a submitted prescription have no menu.
                    if ((getArguments().getString("prescriptionSubmitted")).equals("1.0"))
                    {
                        viewHolder.vhImageViews.get(getString(R.string.ivMore)).setVisibility(View.GONE);
                        tvAddMore.setVisibility(View.GONE);
                    }

                    // The row map is turned into JSON to read the description; optString gives an
                    // empty string when the key is missing.
                    Description  =((new JSONObject((new Gson().toJson(ListData.get(position), Map.class)))).optString("diagnosisDescription"));

                    viewHolder.vhTextViews.get(getString(R.string.tvName)).setText(Description);
                    // The label image is built from the description text.
                    viewHolder.vhImageViews.get(getString(R.string.ivLabel)).setImageDrawable(getTextDrawable(Description));
                    viewHolder.vhImageViews.get(getString(R.string.ivMore)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popup = new PopupMenu(getActivity(), viewHolder.vhImageViews.get(getString(R.string.ivMore))  );
                            popup.setOnMenuItemClickListener(
                                    new PopupMenu.OnMenuItemClickListener() {

                                        @Override
                                        public boolean onMenuItemClick(MenuItem item) {

                                            try {
                                                switch (item.getItemId())
                                                {

                                                    case R.id.edit:
                                                        addLayout.setVisibility(View.VISIBLE);
                                                        tvAddMore.setVisibility(View.GONE);
                                                        // getAdapterPosition is read at click time rather
                                                        // than using the bound position, so the index stays
                                                        // right after rows above were deleted.
                                                        updateFlag = holder.getAdapterPosition();
                                                        // The form is filled with the row's text; Add then
                                                        // goes through InsertLambda's update branch because
                                                        // updateFlag is no longer -1.
                                                        etDiagnosis.setText(Description);
                                                        break;

                                                    case R.id.delete:
                                                        DeleteLambda(holder.getAdapterPosition(),"");
                                                        break;

                                                }

                                            }catch (Exception ex)
                                            {
                                                ex.printStackTrace();
                                            }
                                            // Returning false reports the menu click as not
                                            // consumed.
                                            return false;
                                        }
                                    });

                            popup.inflate(R.menu.itemclick);
                            popup.show();

                        }
                    });
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }

        });

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }


    public void DeleteLambda(final int position, String alertTitle){

        JSONObject diagnosisJson= null;
        final HashMap<String,  Object> dataForDelete  = new HashMap<>();
        try {
            // The row is turned into JSON so optInt reads its ID whether it is stored as a Double
            // or a String, as in InsertLambda.
            diagnosisJson = new JSONObject((new Gson().toJson(ListData.get(position), Map.class)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dataForDelete.put("diagnosisID",diagnosisJson.optInt("diagnosisID"));
        dataForDelete.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        // The request body holds only the row ID and the login credentials.
        new CallService(Services.mainUrl, "deleteDiagnosisFree", true, Request.Method.POST, new JSONObject(dataForDelete), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {

                try {
                    JSONObject resoponseJson = new JSONObject(response.toString());
                     if (resoponseJson.has("description") && resoponseJson.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (resoponseJson.has("Description") && resoponseJson.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                     if(PatientLoginMainActivity.tokenExpired){
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                        return;
                    }
                    // As in InsertLambda, only a "Description" of "sucess" counts, and a missing
                    // key is absorbed by the catch.
                    if (resoponseJson.get("Description").equals("sucess"))
                    {
                        // The row is removed at the index captured when the menu was clicked, then
                        // the adapter is told to redraw.
                        ListData.remove(position);
                        adapter.notifyDataSetChanged();
                        ((PatientLoginMainActivity) getActivity()).showSnackBar( "Diagnosis Deleted");
                        // The form is reset for a new diagnosis, as "add more" does.
                        updateFlag = -1;
                        etDiagnosis.setText("");
                        // Removing the last row opens the form, matching FillList's empty-list
                        // state.
                        if (ListData.size()<1)
                        {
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

    @Override
    public void onStop() {
        super.onStop();
        // The lifecycle callbacks here only log; the list and views stay in fields, which is why
        // onCreateView can reuse them.
        Log.i("Diagnosis ", "Stop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("Diagnosis ", "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("Diagnosis ", "onDetach");
    }
}
