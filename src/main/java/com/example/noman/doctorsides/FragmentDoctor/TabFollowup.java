/*
 * A fragment tab that loads, lists, adds, edits and deletes follow-up entries for one prescription
 * through a remote service. On first creation it sets up the duration-type spinner, asks the
 * server for the list and fills the RecyclerView from ListData. A later server reply replaces
 * ListData and rebuilds the adapter. The entry form sends an insert or an update depending on
 * updateFlag. InsertData fills the Name, DurationType and Description fields before InsertLambda
 * reads them, and each row's popup menu either loads the row into the form or deletes it. When the
 * prescriptionSubmitted argument equals "1.0", the form, the add-more link and the row menus stay
 * hidden.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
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

import org.json.JSONException;
import org.json.JSONObject;

public class TabFollowup extends ParentFragment {

    @view
    public RecyclerView recyclerView;
    @view
    public LinearLayout addLayout, mainLayout;
    @view
    public TextInputLayout tiDescription, tiName;
    @view
    public AppCompatEditText etDescription, etName;
    @view
    public AppCompatTextView tvAdd, tvAddMore,tvCancel;
    @view
    public AppCompatSpinner spinnerDurationType;
    @view
    public CardView centerProgressCard;

    /**
     * FillList builds a new adapter each time it runs, and insert, update and delete call
     * notifyDataSetChanged on whichever adapter is current at that moment.
     */
    public RecyclerAdapterWithInterface adapter;
    public LinearLayoutManager layoutManager;
    /**
     * Each row holds the keys follow, followDurationSpan, followDescription and followID.
     * CallLambda swaps in a whole new list, while insert, update and delete change this list in
     * place.
     */
    public ArrayList<HashMap<String, Object>> ListData = new ArrayList<>();
    /**
     * Stays true only until the first onCreateView finishes, so later calls reuse mFragView and
     * its bound views without sending a new list request or rebuilding the spinner.
     */
    public boolean viewCreated = true;
    /**
     * -1 means the form inserts a new follow-up. A value of 0 or more is the ListData index being
     * edited. It is set from the edit menu and reset to -1 after a successful update, a cancel or
     * a delete.
     */
    public int updateFlag = -1;

    /**
     * InsertData sets these fields and InsertLambda reads them, so they must be filled before
     * InsertLambda runs.
     */
    String Name = "", DurationType = "", Description = "";
    /**
     * Index 0 is a placeholder, and indices 1, 2 and 3 match the codes d, m and y in both
     * InsertData and the edit menu.
     */
    ArrayList<String> durationType;
    ArrayList<HashMap<String, String>> recyclerViewData;
    /**
     * Set to true by the first list reply or error, and only after that does setLayoutVisibility
     * swap the progress card for the main layout.
     */
    boolean isLoadData = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Only the first creation inflates and binds the view, so coming back to this tab keeps
        // the same view and the same ListData.
        if (viewCreated) {
            mFragView = inflater.inflate(R.layout.tab_followup, container, false);
            initAnnotation(this);
            setHasOptionsMenu(true);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            addLayout.setVisibility(View.GONE);
            tvAddMore.setVisibility(View.GONE);
            // The prescriptionSubmitted argument is compared as the string "1.0", and the same
            // test appears again in FillList and in row binding.
            if (getArguments().getString("prescriptionSubmitted").equals("1.0")) {
                tvAddMore.setVisibility(View.GONE);
            }

            // The spinner is set up first because InsertData and the edit menu index into
            // durationType. CallLambda answers later, so the FillList call right after it shows
            // the list as it stands, which is empty on first creation, and opens the form unless
            // the prescription is submitted.
            AddSpinnerDurationType();
            CallLambda();
            FillList();
            viewCreated = false;
        }

        ((PatientLoginMainActivity) getActivity()).toolbarTitle.setText("Followup");
        ((PatientLoginMainActivity) getActivity()).showEmergency = false;
        return mFragView;
    }

    /**
     * Clears both text fields for a new entry, but leaves the spinner selection and updateFlag as
     * they are.
     */
    @onClick
    public void tvAddMore() {
        etName.setText("");
        etDescription.setText("");
        etName.requestFocus();
        addLayout.setVisibility(View.VISIBLE);
        tvAddMore.setVisibility(View.GONE);
    }
    /**
     * Closes the form and drops any edit in progress. The typed text stays in the fields until
     * tvAddMore clears it.
     */
    @onClick
    public void tvCancel() {
        updateFlag = -1;
        addLayout.setVisibility(View.GONE);
        tvAddMore.setVisibility(View.VISIBLE);

    }

    @onClick
    public void tvAdd() {
        InsertData();
    }

    /**
     * Checks the inputs in a fixed order: duration, then spinner, then description. The first
     * check that fails shows its error and stops. For example, duration "3", spinner "Month" and
     * description "Review" give DurationType "m" and then call InsertLambda.
     */
    public void InsertData() {
        Name = etName.getText().toString();
        Description = etDescription.getText().toString();

        // The placeholder at index 0 matches none of the branches, so DurationType keeps its last
        // value, but the position < 1 check below rejects that case before anything is sent.
        String spinnerSelectedItem = durationType.get(spinnerDurationType.getSelectedItemPosition());
        if (spinnerSelectedItem.equals("Day")) {
            DurationType = "d";
        } else if (spinnerSelectedItem.equals("Month")) {
            DurationType = "m";
        } else if (spinnerSelectedItem.equals("Year")) {
            DurationType = "y";
        }

        if (!isEntered(Name)) {
            tiName.setError("Enter Duration");
            etName.requestFocus();
        } else if (spinnerDurationType.getSelectedItemPosition() < 1) {
            // The duration check has passed by this point, so an earlier duration error is cleared
            // here.
            removeError(tiName);
            showToast("Select Duration Type");

        } else if (!isEntered(Description)) {
            removeError(tiName);
            tiDescription.setError("Enter Some Description");
            etDescription.requestFocus();
        } else {
            removeError(tiName);
            removeError(tiDescription);

            InsertLambda();
        }
    }

    /**
     * Builds two maps. dataForList becomes the local row on success, while params is the request
     * body, which also carries the prescription ID and the credentials. When updateFlag is 0 or
     * more, the request updates the row at that index using its followID; otherwise it inserts a
     * new row.
     */
    public void InsertLambda() {
        final HashMap<String, Object> dataForList = new HashMap<>();
        HashMap<String, Object> params = new HashMap<>();
        dataForList.put("follow", Name);
        dataForList.put("followDurationSpan", DurationType);
        dataForList.put("followDescription", Description);

        params.put("follow", Name);
        params.put("followDurationSpan", DurationType);
        params.put("followDescription", Description);
        params.put("followPrescriptionID", getArguments().getString("prescriptionID"));

        // The credentials are added last, so any key they share with the follow-up fields
        // overwrites that field.
        params.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        String url = "";
        if (updateFlag >= 0) {
            try {
                // The row is converted to a JSONObject to read its followID as a string. The new
                // local row takes the same ID so that later edits and deletes still address it.
                JSONObject temp = new JSONObject(new Gson().toJson(ListData.get(updateFlag), Map.class));
                params.put("followID", temp.optString("followID"));
                dataForList.put("followID", params.get("followID"));
                url = "updateFollowUpFree";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            url = "insertFollowUpFree";
        }

        new CallService(Services.mainUrl, url, true, Request.Method.POST, new JSONObject(params), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // Token expiry is checked under both "description" and "Description". The
                    // shared tokenExpired flag is only ever set here, never cleared.
                    if (jsonObject.has("description") && jsonObject.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (jsonObject.has("Description") && jsonObject.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                    } else {
                        // Only a Description of exactly "sucess" counts as success. Any other
                        // value leaves the list and the form unchanged, and a missing key throws
                        // an exception that is caught below.
                        if (jsonObject.get("Description").equals("sucess")) {
                            if (updateFlag >= 0) {
                                // Replaces the row at the index chosen from the edit menu, then
                                // resets updateFlag so the next submit inserts a new row.
                                ListData.set(updateFlag, dataForList);
                                updateFlag = -1;
                                ((PatientLoginMainActivity) getActivity()).showSnackBar("Followup Updated");
                            } else {
                                // The server's last_id becomes the new row's followID, which later
                                // edits and deletes send back.
                                String lastID = jsonObject.get("last_id").toString();
                                dataForList.put("followID", lastID);
                                ListData.add(dataForList);
                                ((PatientLoginMainActivity) getActivity()).showSnackBar("Followup Added");
                            }
                            adapter.notifyDataSetChanged();
                            etName.setText("");
                            etDescription.setText("");
                            etName.requestFocus();
                            // Puts the spinner back on the placeholder, so the next entry must
                            // pick a duration type again.
                            spinnerDurationType.setSelection(0);
                            addLayout.setVisibility(View.GONE);
                            tvAddMore.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    /**
     * Fetches the follow-ups for this prescription. On success it replaces ListData with the
     * "data" array and rebuilds the list through FillList. On a network error it only reveals the
     * layout and shows a toast.
     */
    public void CallLambda() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("prescriptionID", getArguments().getString("prescriptionID"));
        params.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        new CallService(Services.mainUrl, "getFollowUpsFree", false, Request.Method.POST, new JSONObject(params), getActivity(), new VolleyMethods() {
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
                        // The layout is revealed before the empty check below, so the progress
                        // card is hidden even when the reply carries no rows.
                        isLoadData = true;
                        setLayoutVisibility();

                        // An empty reply object leaves ListData and the adapter as they were set
                        // up at creation.
                        if (jsonObject == null || jsonObject.length() == 0) {
                            return;
                        }
                        Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                        }.getType();

                        // Gson stores JSON numbers in these maps as Double, so readers go through
                        // JSONObject opt methods. For example, optInt on a follow value of 2.0
                        // gives 2.
                        ListData = new Gson().fromJson(jsonObject.getJSONArray("data").toString(), type);
                        FillList();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                isLoadData = true;
                setLayoutVisibility();
                showToast("Check your Internet Connection");
            }
        });
    }

    /**
     * Sets the form's visibility from the list size and the submitted flag, then attaches a new
     * adapter and layout manager. It runs at creation and after each list load.
     */
    void FillList() {
        if (ListData == null) {
            showToast("Check your Internet Connection");
        }
        // With no rows, the form opens for a first entry unless the prescription is submitted.
        if (ListData.size() < 1) {
            if (getArguments().getString("prescriptionSubmitted").equals("1.0")) {
                addLayout.setVisibility(View.GONE);
            } else {
                addLayout.setVisibility(View.VISIBLE);
            }
            tvAddMore.setVisibility(View.GONE);
        } else {
            // With rows to show, the form starts closed and "add more" opens it.
            addLayout.setVisibility(View.GONE);
            if (!getArguments().getString("prescriptionSubmitted").equals("1.0")) {
                tvAddMore.setVisibility(View.VISIBLE);
            }
        }

        adapter = new RecyclerAdapterWithInterface(getActivity(), ListData, R.layout.custom_referrals, new FillAdapter() {
            @Override
            public void setonBindRecyclerView(RecyclerView.ViewHolder holder, final int position) {
                final ViewHolder viewHolder = (ViewHolder) holder;

                JSONObject dataItem = null;

                try {
                    // Rows of a submitted prescription have no menu.
                    if (getArguments().getString("prescriptionSubmitted").equals("1.0")) {
                        tvAddMore.setVisibility(View.GONE);
                        viewHolder.vhImageViews.get(getString(R.string.ivMore)).setVisibility(View.GONE);
                    }

                    dataItem = new JSONObject(new Gson().toJson(ListData.get(position), Map.class));
                    String description = dataItem.optString("followDescription");
                    String durationType = dataItem.optString("followDurationSpan");
                    // Picks the singular or plural unit. For example, follow 1 with "m" gives
                    // "Follow for 1 Month", and follow 3 with "d" gives "Follow for 3 Days". An
                    // unknown code is shown unchanged.
                    if (dataItem.optInt("follow") == 1) {
                        if (durationType.equals("d")) {
                            durationType = "Day";
                        } else if (durationType.equals("m")) {
                            durationType = "Month";
                        } else if (durationType.equals("y")) {
                            durationType = "Year";
                        }
                    } else {
                        if (durationType.equals("d")) {
                            durationType = "Days";
                        } else if (durationType.equals("m")) {
                            durationType = "Months";
                        } else if (durationType.equals("y")) {
                            durationType = "Years";
                        }
                    }


                    String MainString = "Follow for " + dataItem.optInt("follow") + " " + durationType;


                    viewHolder.vhTextViews.get(getString(R.string.tvAddressLine1)).setText(MainString);
                    viewHolder.vhTextViews.get(getString(R.string.tvCity)).setText(description);
                    viewHolder.vhImageViews.get(getString(R.string.ivLabel)).setImageDrawable(getTextDrawable(dataItem.optString("follow")));

                    // Keeps the row as it was when bound, and the edit menu fills the form from
                    // this snapshot.
                    final JSONObject finalDataItem = dataItem;
                    viewHolder.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });

                    viewHolder.vhImageViews.get(getString(R.string.ivMore)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Anchors the popup at this row's menu icon and inflates the itemclick
                            // menu, which supplies the edit and delete items handled here.
                            PopupMenu popupMenu = new PopupMenu(getActivity(), viewHolder.vhImageViews.get(getString(R.string.ivMore)));
                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    try {
                                        switch (item.getItemId()) {
                                            case R.id.edit:
                                                addLayout.setVisibility(View.VISIBLE);
                                                tvAddMore.setVisibility(View.GONE);
                                                // The position is read when the menu item is
                                                // clicked, not when the row was bound, and it
                                                // becomes the index that InsertLambda updates.
                                                updateFlag = holder.getAdapterPosition();
                                                etName.setText(finalDataItem.optString("follow"));
                                                etDescription.setText(finalDataItem.optString("followDescription"));
                                                // The codes d, m and y map to spinner indices 1, 2
                                                // and 3, the same order as durationType. Any other
                                                // code leaves the spinner where it was.
                                                if (finalDataItem.optString("followDurationSpan").equals("d")) {
                                                    spinnerDurationType.setSelection(1);
                                                } else if (finalDataItem.optString("followDurationSpan").equals("m")) {
                                                    spinnerDurationType.setSelection(2);
                                                } else if (finalDataItem.optString("followDurationSpan").equals("y")) {
                                                    spinnerDurationType.setSelection(3);
                                                }
                                                break;
                                            case R.id.delete:
                                                DeleteLambda(holder.getAdapterPosition(), "");
                                                break;
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    return false;
                                }
                            });
                            popupMenu.inflate(R.menu.itemclick);
                            popupMenu.show();
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

        // FillList builds a new layout manager on every call along with the new adapter.
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sends the followID of the row at the given position and, on success, removes that same index
     * from ListData. The position is captured when the call is made.
     */
    public void DeleteLambda(final int position, String ConfirmMsg) {
        HashMap<String, Object> params = new HashMap<>();

        try {
            JSONObject temp = new JSONObject(new Gson().toJson(ListData.get(position), Map.class));
            // The ID is read with optInt here, so a Gson Double such as 12.0 is sent as 12.
            params.put("followID", temp.optInt("followID"));
            params.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new CallService(Services.mainUrl, "deleteFollowUpFree", true, Request.Method.POST, new JSONObject(params), getActivity(), new VolleyMethods() {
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
                            // Removes the row by the index captured when the delete was requested.
                            ListData.remove(position);
                            adapter.notifyDataSetChanged();
                            ((PatientLoginMainActivity) getActivity()).showSnackBar("Followup Deleted");
                            // The form is reset for a new follow-up.
                            updateFlag = -1;
                            etName.setText("");
                            etDescription.setText("");
                            spinnerDurationType.setSelection(0);
                            // Removing the last row reopens the form, as in FillList's empty case.
                            // Delete can only be reached when the menu icon is shown, which rules
                            // out submitted prescriptions.
                            if (ListData.size() < 1) {
                                addLayout.setVisibility(View.VISIBLE);
                                tvAddMore.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    /**
     * Looks up the spinner again from mFragView and gives it the four labels. The order of the
     * labels fixes the index mapping that InsertData and the edit menu rely on.
     */
    public void AddSpinnerDurationType() {
        spinnerDurationType = mFragView.findViewById(R.id.spinnerDurationType);
        durationType = new ArrayList<>();
        durationType.add("Duration Type");
        durationType.add("Day");
        durationType.add("Month");
        durationType.add("Year");
        ArrayAdapter<String> durationTypeAdapter = new ArrayAdapter<String>(getContext(), R.layout.view_layout3, durationType);
        durationTypeAdapter.setDropDownViewResource(R.layout.view_layout4);
        spinnerDurationType.setAdapter(durationTypeAdapter);
    }

    /**
     * Does nothing until isLoadData is set, so the progress card stays visible until the first
     * reply or error arrives.
     */
    public void setLayoutVisibility() {
        if (isLoadData) {
            mainLayout.setVisibility(View.VISIBLE);
            centerProgressCard.setVisibility(View.GONE);
        }
    }
}
