/*
 * Shows a patient's allergy list with an inline form for adding, editing and deleting entries, all
 * backed by server calls. On the first view creation it requests the allergy types for the spinner
 * and the patient's saved allergies. The saved allergies become ListData, and a RecyclerView
 * adapter is built over it. The form and each row's popup menu share flagUpdate and
 * updateItemObject, which decide whether a submit inserts a new row or replaces an existing one.
 * Each request merges PatientLoginMainActivity.dataForCredentialsApproval into its body. Each
 * response is first checked for an invalid token under either casing of the description key before
 * the result is used.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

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

public class MedicalProfileAllergies extends ParentFragment {


    @view public RecyclerView recyclerView;
    @view public AppCompatSpinner etAllergyType;
    @view public AppCompatEditText etAllergyDescription;
    @view public LinearLayout addLayout;
    @view public TextInputLayout tiAllergyType, tiAllergyDescription, tilOther;
    public LinearLayoutManager layoutManager;
    public RecyclerAdapterWithInterface adapter;
    @view public AppCompatTextView tvAdd, tvAddMore, tvCancel;
    /**
     * Rows as string-keyed maps from the server or built locally. getPatientAllergies replaces the
     * whole list, and the insert, update and delete callbacks change it in place, each followed by
     * notifyDataSetChanged.
     */
    public ArrayList<HashMap<String, Object>> ListData;
    /**
     * JSON copy of the row chosen for editing, with an extra "position" key. InsertLambda reads
     * its paID, and the success callback reads its position to know which ListData entry to
     * replace.
     */
    JSONObject updateItemObject;
    /**
     * True while the form is editing an existing row. It makes InsertLambda call
     * updatePatientAllergies instead of insertPatientAllergies, and it is reset after a successful
     * update, on cancel, on add-more and after a delete.
     */
    boolean flagUpdate = false;
    @view public ProgressBar progressBarCenter;
    @view public LinearLayout mainLayout;
    @view public AppCompatEditText etOther;

    /**
     * Starts true and is cleared after the first inflation. Later onCreateView calls return the
     * cached mFragView without reloading data or rebinding views.
     */
    public boolean viewCreated = true;

    String AllergyType = "";
    String AllergyDescription = "";
    /**
     * Set by the spinner listener when the last allergy entry is chosen. While it is true,
     * InsertData requires text in etOther.
     */
    boolean otherVisible = false;
    /**
     * Becomes true once the patient allergy request has succeeded or failed. setLayoutVisibility
     * checks it before hiding the progress bar.
     */
    boolean isLoadData = false;
    /**
     * One JSONObject per server allergy, in server order. Entry i is shown at spinner position i +
     * 1 because position 0 holds the placeholder.
     */
    ArrayList<JSONObject> spinnerData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Runs only on first creation. A recreated view keeps its list, form state and adapter
        // instead of issuing the two requests again.
        if (viewCreated) {
            mFragView = inflater.inflate(R.layout.medical_profile_allergies, container, false);
            initAnnotation(this);

            setHasOptionsMenu(true);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            addLayout.setVisibility(View.GONE);
            tvAddMore.setVisibility(View.GONE);
            spinnerData = new ArrayList<>();

            // The two requests run independently, and their callbacks may arrive in either order.
            // The progress bar depends only on the CallLambda result.
            getAllergyType();
            CallLambda();

            viewCreated = false;
        }

        ((PatientLoginMainActivity) getActivity()).setBackIcon(true);
        return mFragView;
    }

    /**
     * Puts the form in insert mode by clearing it. Selecting position 0 lets the spinner listener
     * hide the custom name field.
     */
    @onClick public void tvAddMore() {
        flagUpdate = false;
        etAllergyDescription.setText("");
        etOther.setText("");
        etAllergyType.setSelection(0);
        addLayout.setVisibility(View.VISIBLE);
        tvAddMore.setVisibility(View.GONE);
    }

    /**
     * Only leaves edit mode and hides the form. Typed text and the spinner choice stay until the
     * form is opened again.
     */
    @onClick public void tvCancel() {
        flagUpdate = false;
        addLayout.setVisibility(View.GONE);
        tvAddMore.setVisibility(View.VISIBLE);
    }

    @onClick public void tvAdd() {
        InsertData();
    }

    /*
     * Getting allergy information
     * check if it is insertion or update call lambda
     * */
    public void InsertData() {

        // The spinner text is used as the allergy name unless the custom name field overrides it
        // below.
        AllergyType = etAllergyType.getSelectedItem().toString();
        AllergyDescription = etAllergyDescription.getText().toString();

        // Position 0 is the "Select Allergy" placeholder, so an item must be chosen from position
        // 1 upward.
        if (!isEntered(AllergyType) || etAllergyType.getSelectedItemPosition() < 1) {
            showToast("Select Allergy");
            return;
        }
        // With the custom field shown but empty, the error moves to tilOther and nothing is sent.
        // Otherwise custom text longer than one character replaces the spinner name.
        if (otherVisible && etOther.getText().length() == 0) {
            removeError(tiAllergyType);
            tilOther.setError("Enter Allergy Name");
            return;
        } else if (etOther.getText().length() > 1)
            AllergyType = etOther.getText().toString();

        removeError(tiAllergyType);
        removeError(tiAllergyDescription);

        InsertLambda();


    }

    public void InsertLambda() {
        // dataForList mirrors the row that will appear in ListData on success. data is the request
        // body, which also carries the raw custom field text.
        final HashMap<String, Object> dataForList = new HashMap<>();
        final HashMap<String, Object> data = new HashMap<>();

        dataForList.put("paAllergyName", AllergyType);
        dataForList.put("paAllergyDescription", AllergyDescription);
        dataForList.put("paPatientID", PatientLoginMainActivity.doctorLoginID);

        data.put("paAllergyName", AllergyType);
        data.put("paAllergyDescription", AllergyDescription);
        data.put("paAllergyOthers", etOther.getText().toString());

        // Credentials are merged after the form fields, so any credential key with the same name
        // as a form key wins.
        data.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        String methodName = "insertPatientAllergies";

        // Update mode adds the paID of the row being edited, taken from updateItemObject. Insert
        // mode sends only the patient ID, and the server assigns the new paID.
        if (flagUpdate) {
            methodName = "updatePatientAllergies";
            dataForList.put("paPatientID", PatientLoginMainActivity.doctorLoginID);
            dataForList.put("paID", updateItemObject.optString("paID"));

            data.put("paPatientID", PatientLoginMainActivity.doctorLoginID);
            data.put("paID", updateItemObject.optString("paID"));

        } else
            data.put("paPatientID", PatientLoginMainActivity.doctorLoginID);
        final JSONObject jsonObject = new JSONObject(data);

        new CallService(Services.mainUrl, methodName, true, Request.Method.POST, jsonObject, getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject obj = new JSONObject(response.toString());
                    // An invalid token is recognised under either "description" or "Description".
                    // The shared tokenExpired flag then routes the user to showInvalidTokenMsg
                    // instead of touching the list.
                    if (obj.has("description") && obj.get("description").toString().equals("invalid Token"))
                        PatientLoginMainActivity.tokenExpired = true;
                    else if (obj.has("Description") && obj.get("Description").toString().equals("invalid Token"))
                        PatientLoginMainActivity.tokenExpired = true;
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                    } else {
                        // A reply without a "Description" key throws JSONException here, which the
                        // catch below only prints, so the list and form stay unchanged.
                        if (obj.get("Description").equals("sucess")) {
                            // A last_id whose text is "-1.0" is treated as a duplicate, so the
                            // user sees "Allergy Already Added" and the form stays open.
                            if (!obj.get("last_id").toString().equals("-1.0")) {

                                if (flagUpdate) {
                                    flagUpdate = false;
                                    // The index comes from the "position" value stored when Edit
                                    // was chosen. For example, editing the third row stores 2, and
                                    // the new map replaces ListData[2].
                                    ListData.set(Integer.parseInt(updateItemObject.getString("position")), dataForList);
                                    adapter.notifyDataSetChanged();
                                    ((PatientLoginMainActivity) getActivity()).showSnackBar("Allergy Updated");
                                } else {
                                    // The new row takes its paID from last_id, so a later edit or
                                    // delete on it can send the server's identifier.
                                    dataForList.put("paID", obj.get("last_id").toString());
                                    ListData.add(dataForList);
                                    adapter.notifyDataSetChanged();
                                    ((PatientLoginMainActivity) getActivity()).showSnackBar("Allergy Added");
                                }

                                // Resets and hides the form after either an insert or an update.
                                // flagUpdate has already been cleared for updates.
                                etAllergyDescription.setText("");
                                etOther.setText("");
                                etAllergyType.setSelection(0);
                                addLayout.setVisibility(View.GONE);
                                tvAddMore.setVisibility(View.VISIBLE);

                            } else {
                                showToast("Allergy Already Added");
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

    /*
    * To get patient allergies from the server
    * */
    public void CallLambda() {
        // Only the patient ID plus the credentials are sent, and the reply's "data" array becomes
        // the whole list.
        final HashMap<String, Object> data = new HashMap<>();
        data.put("patientID", PatientLoginMainActivity.doctorLoginID);

        data.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        final  JSONObject jsonObject = new JSONObject(data);
        new CallService(Services.mainUrl, "getPatientAllergies", false, Request.Method.POST, jsonObject, getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject obj = new JSONObject(response.toString());
                    if (obj.has("description") && obj.get("description").toString().equals("invalid Token"))
                        PatientLoginMainActivity.tokenExpired = true;
                    else if (obj.has("Description") && obj.get("Description").toString().equals("invalid Token"))
                        PatientLoginMainActivity.tokenExpired = true;
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                    } else {
                        // A TypeToken is needed because Gson cannot recover the generic
                        // list-of-maps type from a plain Class.
                        Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                        }.getType();
                        ListData = new Gson().fromJson(obj.getJSONArray("data").toString(), type);
                        isLoadData = true;
                        setLayoutVisibility();
                        FillList();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse failures, including a missing "data" array, go through the error path
                    // so the progress bar is still cleared and the connection toast is shown.
                    onErrorResponse(new VolleyError(e));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Marks loading as finished even on failure so the screen leaves the progress
                // state. ListData keeps whatever value it had, and no adapter is built here.
                isLoadData = true;
                setLayoutVisibility();
                showToast("Check your Internet Connection");
            }
        });

    }

    /**
     * Builds a new adapter over ListData each time the patient list loads, and attaches it with a
     * vertical layout manager.
     */
    void FillList() {
        if (ListData == null) {
            showToast("Check your Internet Connection");
        }
        // With no saved allergies, the entry form opens at once instead of the add-more link.
        if (ListData.size() < 1) {
            addLayout.setVisibility(View.VISIBLE);
            tvAddMore.setVisibility(View.GONE);
        }
        adapter = new RecyclerAdapterWithInterface(getActivity(), ListData, R.layout.custom_allergy_for_patient, new FillAdapter() {
            @Override
            public void setonBindRecyclerView(final RecyclerView.ViewHolder holder, final int position) {
                final ViewHolder viewHolder = (ViewHolder) holder;
                try {
                    // Whenever this callback runs for a row, the form is hidden and add-more is
                    // shown. A rebind after notifyDataSetChanged can therefore close a form that
                    // was open.
                    addLayout.setVisibility(View.GONE);
                    tvAddMore.setVisibility(View.VISIBLE);
                    // Serialising the row map through Gson gives a JSONObject, so optString
                    // returns an empty string for missing fields instead of null.
                    final JSONObject obj = new JSONObject(new Gson().toJson(ListData.get(position), Map.class));
                    final String allergyName = obj.optString("paAllergyName");
                    final String allergyDescription = obj.optString("paAllergyDescription");

                    // The row's text and image views are looked up by keys taken from string
                    // resources. The name goes into the address-line view and the description into
                    // the city view.
                    viewHolder.vhTextViews.get(getString(R.string.tvAddressLine1)).setText(allergyName);
                    viewHolder.vhTextViews.get(getString(R.string.tvCity)).setText(allergyDescription);
                    viewHolder.vhImageViews.get(getString(R.string.ivLabel)).setImageDrawable(getTextDrawable(allergyName));

                    viewHolder.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });

                    // Unlike optString, get throws if paAllergyName or paID is missing. The catch
                    // below then leaves that row without a menu listener.
                    final String DeleteName = obj.get("paAllergyName").toString();
                    final String DeleteID = obj.get("paID").toString();

                    viewHolder.vhImageViews.get(getString(R.string.ivMore)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view)

                        {
                            // The popup is anchored to the row's more icon and offers the edit and
                            // delete items from R.menu.itemclick.
                            final PopupMenu menu = new PopupMenu(getActivity(), viewHolder.vhImageViews.get(getString(R.string.ivMore)));
                            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                public boolean onMenuItemClick(MenuItem item) {
                                    try {

                                        switch (item.getItemId()) {
                                            case R.id.edit:
                                                addLayout.setVisibility(View.VISIBLE);
                                                tvAddMore.setVisibility(View.GONE);
                                                flagUpdate = true;
                                                // updateItemObject refers to this row's JSONObject
                                                // itself. The position comes from getAdapterPosition
                                                // at click time, not from the bind position.
                                                updateItemObject = obj;
                                                updateItemObject.put("position", holder.getAdapterPosition());
                                                etAllergyDescription.setText(obj.optString("paAllergyDescription"));

                                                // spinner index 0 is the "Select Allergy" placeholder
                                                for (int spinnerPos=0;spinnerPos<spinnerData.size();spinnerPos++)
                                                    if (spinnerData.get(spinnerPos).optString("allergyName").equals(updateItemObject.optString("paAllergyName"))) {
                                                        // Example: if the row's name matches spinnerData[2],
                                                        // the spinner moves to position 3. If no name
                                                        // matches, the spinner keeps its current selection.
                                                        etAllergyType.setSelection(spinnerPos + 1);
                                                        break;
                                                    }
                                                break;
                                            case R.id.delete:
                                                // Delete passes the position captured at bind time
                                                // together with the row's paID.
                                                DeleteLambda(position, DeleteID, DeleteName);
                                                break;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Returning false reports the menu click as not consumed.
                                    return false;
                                }
                            });
                            menu.inflate(R.menu.itemclick);
                            menu.show();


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
     * Sends only the row's paID plus the credentials, and removes the local row only after the
     * server reports success.
     */
    public void DeleteLambda(final int position, String allergyId, final String allergyName) {
        final HashMap<String, Object> data = new HashMap<>();

        data.put("paID", allergyId);
        data.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        final JSONObject jsonObject = new JSONObject(data);

        new CallService(Services.mainUrl, "deletePatientAllergies", true, Request.Method.POST, jsonObject, getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject obj = new JSONObject(response.toString());
                    if (obj.has("description") && obj.get("description").toString().equals("invalid Token"))
                        PatientLoginMainActivity.tokenExpired = true;
                    else if (obj.has("Description") && obj.get("Description").toString().equals("invalid Token"))
                        PatientLoginMainActivity.tokenExpired = true;
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                    } else {
                        // Any other Description value leaves the list unchanged and shows no
                        // message.
                        if (obj.get("Description").equals("sucess")) {
                            // The row is removed by the position captured at bind time. The form
                            // is then cleared and left in insert mode, so an edit opened on the
                            // deleted row cannot update it, and if no rows remain it is reopened
                            // for entry.
                            ListData.remove(position);
                            adapter.notifyDataSetChanged();
                        ((PatientLoginMainActivity) getActivity()).showSnackBar("Allergy Deleted");

                            flagUpdate = false;
                            etAllergyDescription.setText("");
                            etOther.setText("");
                            etAllergyType.setSelection(0);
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

    /*
   * To Get Allergy type to show in dropdown
   * */
    public void getAllergyType() {

        // The allergy type list needs only the credentials, so the body contains no form or
        // patient fields.
        final HashMap<String, Object> data = new HashMap<>();

        data.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        final JSONObject jsonObject = new JSONObject(data);

        new CallService(Services.mainUrl, "getAllAllergies", false, Request.Method.POST, jsonObject, getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject obj = new JSONObject(response.toString());
                    if (obj.has("description") && obj.get("description").toString().equals("invalid Token"))
                        PatientLoginMainActivity.tokenExpired = true;
                    else if (obj.has("Description") && obj.get("Description").toString().equals("invalid Token"))
                        PatientLoginMainActivity.tokenExpired = true;
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                    } else {
                        if (obj.get("Description").toString().equals("sucess")) {
                            Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                            }.getType();
                            ArrayList<HashMap<String, Object>> data = new Gson().fromJson(obj.getJSONArray("data").toString(), type);
                            // Builds the spinner from scratch with the placeholder at index 0,
                            // followed by one entry per server allergy in server order.
                            ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.view_layout3);
                            adapter.setDropDownViewResource(R.layout.view_layout4);
                            adapter.add("Select Allergy");
                            for (int i = 0; i < data.size(); i++) {
                                JSONObject allergy = null;
                                try {
                                    // Each entry is converted to JSONObject for optString. A
                                    // conversion failure skips that entry in both the spinner and
                                    // spinnerData, so their offset of one stays aligned.
                                    allergy = new JSONObject(new Gson().toJson(data.get(i)));
                                    adapter.add(allergy.optString("allergyName"));
                                    spinnerData.add(allergy);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            etAllergyType.setAdapter(adapter);
                            // Example: with 3 allergies from the server the spinner holds 4 items,
                            // and only position 3, equal to spinnerData.size(), shows the custom
                            // name field. Any selection, including setSelection from code, clears
                            // etOther.
                            etAllergyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                                    // the last entry lets the user type a custom allergy name
                                    if (spinnerData.size()==pos) {
                                        tilOther.setVisibility(View.VISIBLE);
                                        otherVisible = true;
                                        etOther.setText("");
                                    } else {
                                        etOther.setText("");
                                        tilOther.setVisibility(View.GONE);
                                        otherVisible = false;
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                }
                            });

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
     * Called only from the patient allergy callbacks, after isLoadData has been set.
     */
    public void setLayoutVisibility() {
        // The progress bar is swapped for content only after the patient list has loaded or
        // failed to. The allergy type load does not affect it.
        if (isLoadData) {
            mainLayout.setVisibility(View.VISIBLE);
            progressBarCenter.setVisibility(View.GONE);
        }
    }
}
