/*
 * Shows, adds, edits and deletes the referrals of one prescription, whose id comes from the
 * "prescriptionID" argument. onCreateView binds the views, starts the load through CallLambda and
 * builds the list with FillList. Each add, edit or delete is a POST whose success response changes
 * ListData in place and refreshes the adapter, without reloading from the server. updateFlag
 * decides whether the form inserts a new row or updates an existing one. When the
 * "prescriptionSubmitted" argument equals "1.0", the add controls and each row's menu icon are
 * hidden, so the tab is read-only.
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

public class TabReferrals extends ParentFragment {

    /**
     * Starts true and is cleared after the first build, so inflation, binding and the server load
     * run once per fragment instance; later onCreateView calls return the kept mFragView.
     */
    boolean viewCreated=true;
    @view
    public AppCompatTextView tvAddMore, tvAdd, tvCancel;
    /**
     * -1 means the form inserts a new referral; any other value is the ListData index of the row
     * being edited. The Edit menu sets it, and Cancel, a successful update and a delete reset it.
     */
    public int updateFlag = -1;

    public RecyclerAdapterWithInterface adapter;
    public LinearLayoutManager layoutManager;
    @view
    public RecyclerView recyclerView;
    @view
    public LinearLayout addLayout, mainLayout;
    @view
    public TextInputLayout tiName, tiDescription ;
    @view
    public AppCompatEditText etName, etDescription;
    @view
    public CardView centerProgressCard;
    ArrayList<HashMap<String, String>> recyclerViewData;
    /**
     * Rows keyed "refferellID", "refferellName" and "refferellDescription". A finished load
     * replaces the whole list, while insert, update and delete change it in place; the adapter
     * renders this same list.
     */
    public ArrayList<HashMap<String,Object>>ListData=new ArrayList<>();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if(viewCreated) {


            mFragView = inflater.inflate(R.layout.tab_referrals, container, false);
            // Runs right after inflation, and every @view field below is read only after this
            // call.
            initAnnotation(this);
            setHasOptionsMenu(true);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            // Hiding tvAddMore here is repeated just below. "Add more" stays hidden until the
            // list has rows or the form is cancelled.
            if (getArguments().getString("prescriptionSubmitted").equals("1.0")) {
                tvAddMore.setVisibility(View.GONE);
            }
            addLayout.setVisibility(View.GONE);
            tvAddMore.setVisibility(View.GONE);

            // The load is asynchronous, so FillList first renders the current list, which is empty
            // on the first build; an unsubmitted prescription therefore opens the add form at
            // once, and the list is rebuilt when the response arrives.
            CallLambda();
            FillList();
            viewCreated = false;
        }
        ((PatientLoginMainActivity)getActivity()).toolbarTitle.setText("Referrals");
        ((PatientLoginMainActivity) getActivity()).showEmergency = false;
        // The toolbar title and showEmergency are set on every call, including when a kept view is
        // returned.
        return mFragView;
    }

    @onClick
    public void tvAddMore() {
        // Fields are cleared so the opened form starts blank.
        etName.setText("");
        etDescription.setText("");
        addLayout.setVisibility(View.VISIBLE);
        tvAddMore.setVisibility(View.GONE);
    }

    @onClick
    public void tvCancel() {
        // Dropping the edit index means the next save inserts a new row instead of updating the
        // abandoned one.
        updateFlag = -1;
        addLayout.setVisibility(View.GONE);
        tvAddMore.setVisibility(View.VISIBLE);

    }

    @onClick
    public void tvAdd() {
        InsertData();
    }

    /**
     * Only the name is required; an empty description is still sent. An empty name shows the error
     * and focuses the field, and no request is made.
     */
    public void InsertData() {
        Name = etName.getText().toString();
        Description = etDescription.getText().toString();
        if (!isEntered(Name)) {
            tiName.setError("Enter Referral");
            etName.requestFocus();
        } else {
            removeError(tiName);
            removeError(tiDescription);
            InsertLambda();
        }
    }

    /**
     * Filled by InsertData just before InsertLambda runs and read by it while building the request
     * and the local row.
     */
    String Name = "";
    String Description = "";

    public void InsertLambda() {

        // dataForList is the row that goes into ListData on success, and map is the request body;
        // both reuse the server's "refferell" key names.
        HashMap<String, Object> dataForList = new HashMap();
        HashMap<String, String> map = new HashMap();
        String apiName = "";

        dataForList.put("refferellName", Name);
        dataForList.put("refferellDescription", Description);

        map.put("refferellName", Name);
        map.put("refferellDescription", Description);
        map.put("refferellPrescriptionID", getArguments().getString("prescriptionID"));
        // The activity's credential map is merged into the body here, as in the load and delete
        // requests.
        map.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        // On an update, the body also carries the "refferells" keys, with the id taken from the
        // row being edited.
        if (updateFlag >= 0) {
            try {
                // The row is round-tripped through Gson into a JSONObject so optString can read
                // it; a missing id gives an empty string.
                JSONObject object = new JSONObject(new Gson().toJson(ListData.get(updateFlag), Map.class));
                map.put("refferellsName", Name);
                map.put("refferellsDescription", Description);
                map.put("refferellsID", object.optString("refferellID"));
                // keep the id so the edited entry can still be edited or deleted
                dataForList.put("refferellID", ListData.get(updateFlag).get("refferellID"));
                apiName = "updateRefferellsFree";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            apiName = "insertRefferellsFree";

        }


        new CallService(Services.mainUrl, apiName, true, Request.Method.POST,
                new JSONObject(map), getActivity(), new VolleyMethods() {


            @Override
            public void onErrorResponse(VolleyError e) {


            }

            @Override
            public void onResponse(Object object) {
                try {
                    JSONObject jsonObject = new JSONObject(object.toString());
                    // The token error is accepted under either key casing. The static flag is then
                    // tested on its own, so once it is true every later response here stops at the
                    // invalid-token message.
                    if (jsonObject.has("description") && jsonObject.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (jsonObject.has("Description") && jsonObject.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                        return;
                    }
                    // Only a "Description" equal to "sucess" changes the list and form. A missing
                    // key throws and is caught below, leaving everything as it was.
                    if (jsonObject.get("Description").equals("sucess")) {
                        if (updateFlag >= 0) {
                            // updateFlag is read when the response arrives, so the row replaced is
                            // the one still being edited at that moment.
                            ListData.set(updateFlag, dataForList);
                            updateFlag = -1;
                            ((PatientLoginMainActivity) getActivity()).showSnackBar("Referral Updated");
                        } else {

                            // The server's "last_id" becomes the new row's id, so it can be edited
                            // or deleted without a reload.
                            String lastID = jsonObject.get("last_id").toString();
                            dataForList.put("refferellID", lastID);
                            ListData.add(dataForList);
                            ((PatientLoginMainActivity) getActivity()).showSnackBar("Referral Added");
                        }
                        // Rebinds every row, including the one just changed.
                        adapter.notifyDataSetChanged();
                        etName.setText("");
                        etDescription.setText("");
                        addLayout.setVisibility(View.GONE);
                        tvAddMore.setVisibility(View.VISIBLE);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        });

    }

    /**
     * Turns true once the load finishes, on success or error, and only then lets
     * setLayoutVisibility swap the progress card for the main layout.
     */
    boolean isLoadData = false;

    public void CallLambda() {
        String apiName = "";
        HashMap<String, String> map = new HashMap();
        map.put("prescriptionID", getArguments().getString("prescriptionID"));
        map.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        apiName = "getRefferellsFree";


        new CallService(Services.mainUrl, apiName, false, Request.Method.POST,
                new JSONObject(map), getActivity(), new VolleyMethods() {


            @Override
            public void onErrorResponse(VolleyError e) {
                // On a failed load the content is still revealed, so the tab does not stay on the
                // spinner.
                isLoadData = true;
                setLayoutVisibility();
                showToast("Check your Internet Connection");
            }

            @Override
            public void onResponse(Object object) {
                try {
                    JSONObject jsonObject = new JSONObject(object.toString());
                    if (jsonObject.has("description") && jsonObject.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (jsonObject.has("Description") && jsonObject.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                        return;
                    }

                    // Set before the emptiness check, so even an empty response hides the progress
                    // card.
                    isLoadData = true;
                    setLayoutVisibility();

                    // An empty response object keeps the current ListData and list.
                    if (jsonObject == null || jsonObject.length() == 0)
                        return;

                    Type listType = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                    }.getType();
                    // The list is replaced by a new object that the existing adapter does not
                    // hold, so FillList builds a fresh adapter on it. Gson reads numeric values in
                    // these maps as Double.
                    ListData = new Gson().fromJson(jsonObject.getJSONArray("data").toString(), listType);
                    FillList();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        });

    }


    /**
     * Sets form visibility from the row count and the submitted flag, then creates a new adapter
     * and layout manager on every call. For example, zero rows on an unsubmitted prescription open
     * the form and hide "add more", while three rows hide the form and show "add more".
     */
    void FillList() {
        if (ListData == null)
            showToast("Check your Internet Connection");
        if (ListData.size() < 1) {
            if (getArguments().getString("prescriptionSubmitted").equals("1.0"))
                addLayout.setVisibility(View.GONE);
            else
                addLayout.setVisibility(View.VISIBLE);
            tvAddMore.setVisibility(View.GONE);
        } else {
            // With rows to show, the form starts closed and "add more" opens it.
            addLayout.setVisibility(View.GONE);
            if (!getArguments().getString("prescriptionSubmitted").equals("1.0"))
                tvAddMore.setVisibility(View.VISIBLE);
        }

        adapter = new RecyclerAdapterWithInterface(getActivity(), ListData, R.layout.custom_referrals, new FillAdapter() {
            @Override
            public void setonBindRecyclerView(RecyclerView.ViewHolder holder, int position) {
                final ViewHolder viewHolder = (ViewHolder) holder;
                try {
                    // Each bind hides "add more" and the row's menu icon again for a submitted
                    // prescription, so neither reappears after later visibility changes.
                    if (getArguments().getString("prescriptionSubmitted").equals("1.0")) {
                        tvAddMore.setVisibility(View.GONE);
                        viewHolder.vhImageViews.get(getString(R.string.ivMore)).setVisibility(View.GONE);
                    }

                    // Converted to a JSONObject so optString returns an empty string for missing
                    // keys instead of failing.
                    final JSONObject dataItem = new JSONObject(new Gson().toJson(ListData.get(position), Map.class));

                    // The name and description fill the tvAddressLine1 and tvCity views of the
                    // reused row layout.
                    viewHolder.vhTextViews.get(getString(R.string.tvAddressLine1)).setText(dataItem.optString("refferellName"));
                    viewHolder.vhTextViews.get(getString(R.string.tvCity)).setText(dataItem.optString("refferellDescription"));

                    // The label image is built from the referral name.
                    viewHolder.vhImageViews.get(getString(R.string.ivLabel)).setImageDrawable(getTextDrawable(dataItem.optString("refferellName")));

                    viewHolder.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });

                    viewHolder.vhImageViews.get(getString(R.string.ivMore)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popup = new PopupMenu(getActivity(), viewHolder.vhImageViews.get(getString(R.string.ivMore)));
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    try {
                                        switch (item.getItemId()) {
                                            case R.id.edit:
                                                addLayout.setVisibility(View.VISIBLE);
                                                tvAddMore.setVisibility(View.GONE);
                                                // getAdapterPosition is taken at click time, so the
                                                // index matches the row's current place in ListData.
                                                // The form is filled from dataItem, which was
                                                // captured at bind.
                                                updateFlag = holder.getAdapterPosition();
                                                etName.setText(dataItem.optString("refferellName"));
                                                etDescription.setText(dataItem.optString("refferellDescription"));
                                                break;
                                            case R.id.delete:
                                                DeleteLambda(holder.getAdapterPosition(), "");
                                                break;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Returning false reports the menu click as not consumed.
                                    return false;
                                }
                            });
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
     * position is the row's index in ListData, and the same value is used to remove it once the
     * server confirms.
     */
    public void DeleteLambda(final int position, String id1) {
        HashMap<String, Object> map = new HashMap();
        try {
            // optInt turns the id into an int: Gson's 12.0 becomes 12, and a missing id becomes 0.
            map.put("refferellID", new JSONObject(new Gson().toJson(ListData.get(position), Map.class)).optInt("refferellID"));
            map.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        new CallService(Services.mainUrl, "deleteRefferellsFree", true, Request.Method.POST,
                new JSONObject(map), getActivity(), new VolleyMethods() {


            @Override
            public void onErrorResponse(VolleyError e) {


            }

            @Override
            public void onResponse(Object object) {
                try {
                    JSONObject jsonObject = new JSONObject(object.toString());
                    if (jsonObject.has("description") && jsonObject.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (jsonObject.has("Description") && jsonObject.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                        return;
                    }
                    if (jsonObject.get("Description").equals("sucess")) {
                        // Removing by index shifts every later row up by one, and the full refresh
                        // that follows rebinds them.
                        ListData.remove(position);
                        adapter.notifyDataSetChanged();
                        ((PatientLoginMainActivity) getActivity()).showSnackBar("Referral Deleted");
                        // The form is reset for a new referral.
                        updateFlag = -1;
                        etName.setText("");
                        etDescription.setText("");
                        // Deleting the last row opens the add form, as an empty load does.
                        if (ListData.size() < 1) {
                            addLayout.setVisibility(View.VISIBLE);
                            tvAddMore.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        });

    }

    /**
     * Does nothing until the load has finished, so a call before that leaves the progress card
     * showing.
     */
    public void setLayoutVisibility(){
        if(isLoadData) {
            mainLayout.setVisibility(View.VISIBLE);
            centerProgressCard.setVisibility(View.GONE);
        }
    }


}
