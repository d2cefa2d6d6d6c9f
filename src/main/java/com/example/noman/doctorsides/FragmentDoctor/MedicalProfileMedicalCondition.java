/*
 * Shows the logged-in patient's medical conditions in a list and lets the user add, edit and
 * delete them through one inline form. On the first view creation it posts getPatientConditions,
 * parses the "data" array into ListData with Gson, and builds the adapter in FillList. Adding and
 * editing both go through InsertData and InsertLambda, where flagUpdate and updateItemObject
 * choose between insertPatientCondition and updatePatientCondition, while each row's popup menu
 * either starts an edit or calls DeleteLambda. Every reply is first checked for an "invalid Token"
 * description, which sets the static PatientLoginMainActivity.tokenExpired flag, and ListData is
 * changed in place only after the server reports success.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.example.noman.doctorsides.ActivityDoctor.ParentActivity;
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

public class MedicalProfileMedicalCondition extends ParentFragment {
    /**
     * Set to false after the first setup, so later onCreateView calls return the existing
     * mFragView without inflating, binding or reloading again.
     */
    public boolean viewCreated = true;

    /**
     * None of the view fields are assigned in this class; onCreateView relies on
     * initAnnotation(this) having set them before it uses recyclerView and addLayout.
     */
    @view
    public AppCompatTextView tvAddMore;
    @view
    public RecyclerView recyclerView;
    @view
    public LinearLayout addLayout, mainLayout;
    @view
    public TextInputLayout tiConditionType, tiDescription;
    @view
    public AppCompatEditText etDescription, conditionEdt;
    @view
    public AppCompatTextView tvCancel, tvAdd;
    @view
    public ProgressBar progressBarCenter;
    /**
     * A JSON copy of the row chosen for editing, plus a "position" entry added when Edit is
     * picked; InsertLambda reads it only while flagUpdate is true.
     */
    JSONObject updateItemObject;
    public RecyclerAdapterWithInterface adapter;
    public LinearLayoutManager layoutManager;
    /**
     * One map per condition, with pcID, pcConditionName and pcConditionDescription. It is replaced
     * whole on load and changed in place by insert, update and delete, each followed by
     * notifyDataSetChanged.
     */
    public ArrayList<HashMap<String, Object>> ListData;
    /**
     * True from picking Edit in a row menu until a successful save, a delete, Cancel or Add More;
     * it decides whether the next submit updates or inserts.
     */
    boolean flagUpdate = false;
    /**
     * InsertData copies the form text into these two fields when the form is submitted, and
     * InsertLambda builds its request from them rather than from the edit texts.
     */
    String Description = "";
    String ConditionType = "";
    /**
     * Becomes true once the list request has answered or failed; until then setLayoutVisibility
     * leaves the spinner showing.
     */
    boolean isLoadData = false;
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (viewCreated) {
            mFragView = inflater.inflate(R.layout.medical_profile_medical_condition, container, false);
            initAnnotation(this);
            setHasOptionsMenu(true);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            // Both the form and Add More start hidden; after loading, FillList opens the form when
            // the list is empty, and binding any row switches to tvAddMore.
            addLayout.setVisibility(View.GONE);
            tvAddMore.setVisibility(View.GONE);
            // The request is asynchronous, so mainLayout stays hidden until its callback calls
            // setLayoutVisibility.
            CallLambda();
            viewCreated = false;
        }
        ((ParentActivity) getActivity()).setBackIcon(true);
        return mFragView;
    }


    @onClick
    public void tvAddMore() {
        // Clearing the flag makes the next submit an insert, even if an edit was left open.
        flagUpdate = false;
        etDescription.setText("");
        conditionEdt.setText("");
        conditionEdt.requestFocus();
        addLayout.setVisibility(View.VISIBLE);
        tvAddMore.setVisibility(View.GONE);
    }

    @onClick
    public void tvCancel() {
        // Leaves the field text in place; tvAddMore clears it the next time the form is opened.
        flagUpdate = false;
        addLayout.setVisibility(View.GONE);
        tvAddMore.setVisibility(View.VISIBLE);
    }

    @onClick
    public void tvAdd() {
        InsertData();
    }




    /**
     * Only the condition type is required; the description may be empty. When the type is missing
     * the error is put on tiConditionType and nothing is sent; otherwise the error is cleared
     * first.
     */
    public void InsertData() {
        Description = etDescription.getText().toString();
        ConditionType = conditionEdt.getText().toString();
        if (!isEntered(ConditionType)) {
            tiConditionType.setError("Select Condition");
        } else {
            removeError(tiConditionType);
            InsertLambda();
        }
    }
    /**
     * dataForList is the row stored in ListData on success. params is the request body, which also
     * carries pcConditionOthers as "" and the credential entries.
     */
    public void InsertLambda() {
        HashMap<String, Object> dataForList = new HashMap<>();
        Map<String, Object> params = new HashMap<>();
        String methodName = "";
        dataForList.put("pcConditionName", ConditionType);
        dataForList.put("pcConditionDescription", Description);
        params.put("pcConditionName", ConditionType);
        params.put("pcConditionDescription", Description);
        params.put("pcConditionOthers", "");
        params.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        // An update names the patient as pcPatientID and carries the row's pcID. An insert names
        // it patientID and takes its pcID from last_id in the reply.
        if (flagUpdate) {
            methodName = "updatePatientCondition";
            dataForList.put("pcID", updateItemObject.optString("pcID"));
            params.put("pcPatientID", PatientLoginMainActivity.doctorLoginID);
            params.put("pcID", updateItemObject.optString("pcID"));
        } else {
            methodName = "insertPatientCondition";
            params.put("patientID", PatientLoginMainActivity.doctorLoginID);
        }
        JSONObject jsonObject = new JSONObject(params);
        new CallService(Services.mainUrl, methodName, true, Request.Method.POST, jsonObject, getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());

                    // Token expiry may come under a lowercase or a capitalized key. The flag is
                    // static and is never cleared here, so a true value left by any earlier call
                    // also sends this reply to showInvalidTokenMsg.
                    if (jsonObject.has("description") && jsonObject.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    else if (jsonObject.has("Description") && jsonObject.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                    }
                    else {
                        // get throws JSONException when "Description" is missing; the catch below
                        // then leaves the list and the form untouched.
                        if (jsonObject.get("Description").equals("sucess")) {
                            if (flagUpdate) {
                                flagUpdate = false;
                                // The index was stored when Edit was chosen. For example, editing
                                // the third row stores 2, so set(2, dataForList) replaces that row
                                // with the new text and the same pcID.
                                ListData.set(Integer.parseInt(updateItemObject.getString("position")), dataForList);
                                adapter.notifyDataSetChanged();
                                ((PatientLoginMainActivity) getActivity()).showSnackBar("Medical Condition Updated");
                            } else {
                                // Storing last_id as pcID lets the new row be edited or deleted
                                // without reloading the list.
                                dataForList.put("pcID", jsonObject.get("last_id"));
                                ListData.add(dataForList);
                                adapter.notifyDataSetChanged();
                                ((PatientLoginMainActivity) getActivity()).showSnackBar("Medical Condition Added");
                            }
                            // The form is reset and closed only on success, so after a failed save
                            // the user's text stays in place.
                            etDescription.setText("");
                            conditionEdt.setText("");
                            conditionEdt.requestFocus();
                            addLayout.setVisibility(View.GONE);
                            tvAddMore.setVisibility(View.VISIBLE);
                        }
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
     * Fetches the patient's full condition list. Its callback is the only caller of FillList and
     * the only place that sets isLoadData.
     */
    public void CallLambda() {
        Map<String, Object> params = new HashMap<>();
        params.put("patientID", PatientLoginMainActivity.doctorLoginID);
        params.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        JSONObject jsonObject1 = new JSONObject(params);
        new CallService(Services.mainUrl, "getPatientConditions", false, Request.Method.POST, jsonObject1, getActivity(),
                new VolleyMethods() {
                    @Override
                    public void onResponse(Object response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            if (jsonObject.has("description") && jsonObject.get("description").toString().equals("invalid Token")) {
                                PatientLoginMainActivity.tokenExpired = true;
                            } else if (jsonObject.has("Description") && jsonObject.get("Description").toString().equals("invalid Token")) {
                                PatientLoginMainActivity.tokenExpired = true;
                            }
                            if (PatientLoginMainActivity.tokenExpired) {
                                ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                            } else {
                                // Generic types are erased at runtime, so the TypeToken subclass
                                // gives Gson the full ArrayList<HashMap<String, Object>> type to
                                // build.
                                Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                                }.getType();
                                // Throws when "data" is missing or is not an array; the catch then
                                // treats the reply as a failed load.
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                ListData = new Gson().fromJson(jsonArray.toString(), type);
                                // Set before FillList, so the spinner clears even when the list is
                                // empty.
                                isLoadData = true;
                                setLayoutVisibility();
                                FillList();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any parse failure takes the network-error path: the layout is shown
                            // and a toast appears, but FillList is not called, so no adapter is
                            // attached.
                            onErrorResponse(new VolleyError(e));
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
    /**
     * Builds a new adapter and a new layout manager on each call, over whatever ListData currently
     * holds.
     */
    void FillList() {
        if (ListData == null) {
            showToast("Check your Internet Connection");
        }
        // An empty list opens the add form at once and hides Add More.
        if (ListData.size() < 1) {
            addLayout.setVisibility(View.VISIBLE);
            tvAddMore.setVisibility(View.GONE);
        }

        adapter = new RecyclerAdapterWithInterface(getActivity(), ListData, R.layout.custom_allergy_for_patient, new FillAdapter() {
            @Override
            public void setonBindRecyclerView(RecyclerView.ViewHolder holder, final int position) {
                final ViewHolder viewHolder = (ViewHolder) holder;
                try {
                    // Each bind closes the form and shows Add More, so the rebinds that follow
                    // notifyDataSetChanged also close a form that is open.
                    addLayout.setVisibility(View.GONE);
                    tvAddMore.setVisibility(View.VISIBLE);
                    Gson gson = new Gson();
                    // The row map is turned into a JSONObject so that optString and get can be
                    // used; this obj is the one the menu listener later stores as
                    // updateItemObject.
                    String json = gson.toJson(ListData.get(position), Map.class);
                    final JSONObject obj = new JSONObject(json);
                    String ConditionName = obj.optString("pcConditionName");
                    String Description = obj.optString("pcConditionDescription");
                    viewHolder.vhTextViews.get(getString(R.string.tvAddressLine1)).setText(ConditionName);
                    viewHolder.vhTextViews.get(getString(R.string.tvCity)).setText(Description);
                    Drawable mDrawable = getTextDrawable(ConditionName);
                    viewHolder.vhImageViews.get(getString(R.string.ivLabel)).setImageDrawable(mDrawable);

                    // get throws JSONException when a key is missing; the row then keeps the text
                    // already set but gets no menu listener.
                    final String DeleteName = (obj.get("pcConditionName")).toString();
                    final String DeleteID = (obj.get("pcID")).toString();


                    viewHolder.vhImageViews.get(getString(R.string.ivMore)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popup = new PopupMenu(getActivity(), viewHolder.vhImageViews.get(getString(R.string.ivMore)));
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    try {
                                        switch (item.getItemId()) {
                                            case R.id.delete:
                                                // Delete uses the position captured at bind time,
                                                // while Edit below records getAdapterPosition at
                                                // click time.
                                                DeleteLambda(position, DeleteID, DeleteName);
                                                break;
                                            case R.id.edit:
                                                flagUpdate = true;
                                                updateItemObject = obj;
                                                // Writes the index into the captured row object
                                                // itself; InsertLambda reads it back as a string and
                                                // parses it.
                                                updateItemObject.put("position", viewHolder.getAdapterPosition());
                                                addLayout.setVisibility(View.VISIBLE);
                                                tvAddMore.setVisibility(View.GONE);
                                                etDescription.setText(obj.optString("pcConditionDescription"));
                                                conditionEdt.setText(obj.optString("pcConditionName"));
                                                break;
                                            default:

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Returning false reports the menu click as not handled.
                                    return false;
                                }
                            });
                            // The listener is set before the menu is inflated and shown; the
                            // delete and edit ids matched above come from this menu resource.
                            popup.inflate(R.menu.itemclick);
                            popup.show();
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Posts the row's id as conditionID with the credentials. On success it removes the row by the
     * given index; DeleteName is not used in the request.
     */
    public void DeleteLambda(final int position, String DeleteID, final String DeleteName) {
        Map<String, Object> params = new HashMap<>();

        params.put("conditionID", DeleteID);
        params.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        JSONObject jsonObject = new JSONObject(params);
        new CallService(Services.mainUrl, "deletePatientConditions", true, Request.Method.POST, jsonObject, getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    if (jsonObject.has("description") && jsonObject.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (jsonObject.has("Description") && jsonObject.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }

                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                    } else {
                        if (jsonObject.get("Description").equals("sucess")) {
                            // Removes by index. For example, with 3 rows and position 1, two rows
                            // remain, and the full rebind redraws them.
                            ListData.remove(position);
                            adapter.notifyDataSetChanged();
                            ((PatientLoginMainActivity) getActivity()).showSnackBar("Medical Condition Deleted");
                            // The cleared form is left in insert mode, so an edit opened on the
                            // deleted row cannot update it.
                            flagUpdate = false;
                            etDescription.setText("");
                            conditionEdt.setText("");
                            // Deleting the last row opens the empty form, just as FillList does
                            // for an empty load.
                            if (ListData.size() < 1) {
                                addLayout.setVisibility(View.VISIBLE);
                                tvAddMore.setVisibility(View.GONE);
                            }
                        }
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
     * The main layout stays hidden behind the progress bar until a load has answered or failed.
     */
    public void setLayoutVisibility() {
        // Runs from both the success and the error callbacks of the load, so the spinner never
        // stays up after an answer.
        if (isLoadData) {
            mainLayout.setVisibility(View.VISIBLE);
            progressBarCenter.setVisibility(View.GONE);
        }
    }
}
