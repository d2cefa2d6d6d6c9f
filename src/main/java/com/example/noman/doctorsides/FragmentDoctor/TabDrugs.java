/*
 * Shows the drugs of one prescription in a list, with a form on the same screen to add a drug or
 * edit one. The list comes from the getDrugsFree service. Saves go to insertDrugFree or
 * updateDrugsFree, and deletes go to deleteDrugsFree, each with the credentials of
 * PatientLoginMainActivity added. ListData is the list the adapter shows, and every callback
 * changes it in place. updateFlag records whether the form is adding a drug (-1) or editing a row
 * (its index). The drug type, dose and remarks spinners each end in "Other", which shows a
 * free-text field whose text replaces the spinner value when the drug is saved.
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
import android.widget.AdapterView;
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

/**
 * Fragment tab for the medication of one prescription. Its arguments must hold "prescriptionID"
 * and "prescriptionSubmitted", because both are read with no null check. A "prescriptionSubmitted"
 * value of "1.0" makes the tab read-only: the add and row-menu controls are hidden.
 */
public class TabDrugs extends ParentFragment {

    @view
    public RecyclerView recyclerView;
    @view
    public TextInputLayout tiBrandName, tiGenerics, tiStrength, tiQuantity, tiDuration, tiDrugTypeOther, tiDoseOther, tiRemarksOther;
    @view
    public AppCompatEditText etBrandName, etGenerics, etStrength, etQuantity, etDuration, etDrugTypeOther, etDoseOther, etRemarksOther;
    @view
    public AppCompatTextView tvAddMore, tvAdd, tvCancel;
    @view
    public AppCompatSpinner spinnerDrugType, spinnerStrengthType, spinnerDose, spinnerDurationType, spinnerRemarks;
    @view
    public LinearLayout doseFrequencyLayout, drugTypeLayout, remarksLayout, addLayout, mainLayout;
    @view
    public CardView centerProgressCard;

    /**
     * Option lists behind the spinners. A spinner position is an index into its list, so
     * list.get(position) gives the label chosen, and the order of the entries fixes the positions
     * used elsewhere.
     */
    ArrayList<String> drugType, strengthType, dose, durationType, remarks;

    /**
     * Each row maps the "drug..." keys to values. CallLambda replaces this whole list with a new
     * object, so the adapter has to be rebuilt by FillList afterwards. The other changes only edit
     * it in place.
     */
    public ArrayList<HashMap<String, Object>> ListData = new ArrayList<>();
    public RecyclerAdapterWithInterface adapter;
    public LinearLayoutManager layoutManager;
    /**
     * True until setOthers ends. A later onCreateView on the same fragment therefore skips
     * inflating and setup and returns the view it already has.
     */
    public boolean viewCreated = true;
    /**
     * -1 means the form adds a new drug. A value of 0 or more is the ListData index of the row
     * being edited, and it selects update over insert in InsertLambda.
     */
    public int updateFlag = -1;
    /**
     * These three flags are set by the spinner listeners when "Other" is chosen. They tell
     * InsertData to read the matching free-text field instead of the spinner label.
     */
    boolean isDrugTypeOther = false;
    boolean isDoseOther = false;
    boolean isRemarksOther = false;
    /**
     * These flags are false only until each listener's first non-Other callback, such as the one a
     * spinner delivers for its first selection. That first callback therefore moves no focus.
     */
    boolean flagSelected = false;
    boolean flagDose = false;
    boolean flagDrugType = false;

    /**
     * Form values copied from the fields by InsertData and then sent by InsertLambda. They stay
     * set between saves.
     */
    String BrandName = "";
    String Generics = "";
    String Strength = "";
    String StrengthType = "";
    String Quantity = "";
    String Dose = "";
    String Duration = "";
    String Remarks = "";
    String DurationType = "";
    /**
     * Holds the drug type picked, or "" while the prompt at index 0 is selected.
     */
    String selectedDrug = "";
    /**
     * Becomes true once getDrugsFree answers, whether it succeeds or fails. setLayoutVisibility
     * only swaps the progress card for the main layout after that.
     */
    boolean isLoadData = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The setup block runs once per fragment instance, guarded by viewCreated.
        if (viewCreated) {
            mFragView = inflater.inflate(R.layout.tab_drugs, container, false);
            // Called before any @view field is used, because the lines below use those fields
            // straight away.
            initAnnotation(this);
            setHasOptionsMenu(true);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            // A submitted prescription cannot get new drugs, so the "add more" link is hidden from
            // the start.
            if (getArguments().getString("prescriptionSubmitted").equals("1.0")) {
                tvAddMore.setVisibility(View.GONE);
            }
            // The spinner lists must be built before setOthers and FillList, because the listeners
            // and the edit menu index into them.
            AddSpinnerDrugType();
            AddSpinnerDurationType();
            AddSpinnerStrengthType();
            AddSpinnerDose();
            AddSpinnerRemarks();
            setOthers();
            // The load runs asynchronously. FillList below shows the list as it is now (empty on a
            // first open) until the response replaces it.
            CallLambda();
            FillList();
        }
        ((PatientLoginMainActivity) getActivity()).toolbarTitle.setText("Medication");
        ((PatientLoginMainActivity) getActivity()).showEmergency = false;
        return mFragView;
    }

    public void setOthers() {
        spinnerDrugType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the "Select Type" prompt, which means no type.
                if (spinnerDrugType.getSelectedItemPosition() > 0) {
                    // drugType.get(position) gives the label, for example position 1 gives
                    // "Tablet".
                    selectedDrug = drugType.get(spinnerDrugType.getSelectedItemPosition());
                } else {
                    selectedDrug = "";
                }
                // "Other" is the last entry in drugType. It opens the free-text type field and
                // sets the flag InsertData checks.
                if (selectedDrug.equals("Other")) {
                    drugTypeLayout.setVisibility(View.VISIBLE);
                    etDrugTypeOther.requestFocus();
                    isDrugTypeOther = true;
                } else {
                    drugTypeLayout.setVisibility(View.GONE);
                    // After the first callback, choosing a normal type moves focus on to the
                    // strength field.
                    if (flagDrugType) {
                        etStrength.requestFocus();
                    }
                    flagDrugType = true;
                    isDrugTypeOther = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnerDose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the "Dose Frequency" prompt, which means no dose.
                if (spinnerDose.getSelectedItemPosition() > 0) {
                    // The same index lookup as the drug type, for example position 4 gives "Bid".
                    Dose = dose.get(spinnerDose.getSelectedItemPosition());
                } else {
                    Dose = "";
                }
                if (Dose.equals("Other")) {
                    doseFrequencyLayout.setVisibility(View.VISIBLE);
                    etDoseOther.requestFocus();
                    isDoseOther = true;
                } else {
                    doseFrequencyLayout.setVisibility(View.GONE);
                    // After the first callback, choosing a dose moves focus on to the duration
                    // field.
                    if (flagDose) {
                        etDuration.requestFocus();
                    }
                    flagDose = true;
                    isDoseOther = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerRemarks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // remarks has no prompt entry, so every position, 0 included, is a real value.
                // Position 0 gives "Pre/Post Prandial".
                Remarks = remarks.get(spinnerRemarks.getSelectedItemPosition());
                if (Remarks.equals("Other")) {
                    remarksLayout.setVisibility(View.VISIBLE);
                    etRemarksOther.requestFocus();
                    isRemarksOther = true;
                } else {
                    remarksLayout.setVisibility(View.GONE);
                    if (flagSelected) {
                        // After the first callback, choosing a remark moves focus to the generics
                        // field.
                        etGenerics.requestFocus();
                    }
                    flagSelected = true;
                    isRemarksOther = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Marks the one-time setup as done, so onCreateView will not repeat it.
        viewCreated = false;
    }

    @onClick
    public void tvAddMore() {
        // Resetting to -1 makes the next Add insert a new drug instead of updating the row last
        // chosen for editing.
        updateFlag = -1;
        addLayout.setVisibility(View.VISIBLE);
        tvAddMore.setVisibility(View.GONE);
        etBrandName.requestFocus();
    }

    @onClick
    public void tvCancel() {
        // Cancelling also drops any edit in progress, so the form no longer points at a row.
        updateFlag = -1;
        addLayout.setVisibility(View.GONE);
        tvAddMore.setVisibility(View.VISIBLE);
    }

    @onClick
    public void tvAdd() {
        InsertData();
    }

    /**
     * Reads the form into the fields, then validates and saves. Only the brand name is required,
     * and every other value may be empty.
     */
    public void InsertData() {
        BrandName = etBrandName.getText().toString();
        Generics = etGenerics.getText().toString();
        Strength = etStrength.getText().toString();
        Quantity = etQuantity.getText().toString();
        Duration = etDuration.getText().toString();
        // strengthType has no prompt entry, so the current position (0 means "g") is always taken
        // as the unit.
        StrengthType = strengthType.get(spinnerStrengthType.getSelectedItemPosition());
        // Positions 1 to 3 of the duration spinner become the codes "d", "w" and "m". FillList and
        // the edit menu read these codes back.
        switch (spinnerDurationType.getSelectedItemPosition()) {
            case 1:
                DurationType = "d";
                break;
            case 2:
                DurationType = "w";
                break;
            case 3:
                DurationType = "m";
                break;
        }
        // When "Other" was chosen, the typed text replaces the spinner value. For example, typing
        // "Gel" saves a drug type of "Gel".
        if (isDrugTypeOther) {
            selectedDrug = etDrugTypeOther.getText().toString();
        }
        if (isDoseOther) {
            Dose = etDoseOther.getText().toString();
        }
        if (isRemarksOther) {
            Remarks = etRemarksOther.getText().toString();
        }

        if (!isEntered(BrandName)) {
            tiBrandName.setError("Enter Brand Name");
            etBrandName.requestFocus();
        } else {
            // Every input error on the form is cleared, not only the brand name's, before the
            // request goes out.
            removeError(tiBrandName);
            removeError(tiGenerics);
            removeError(tiStrength);
            removeError(tiDrugTypeOther);
            removeError(tiQuantity);
            removeError(tiDuration);
            removeError(tiDoseOther);
            removeError(tiRemarksOther);
            InsertLambda();
        }
    }

    /**
     * Sends the form to the service and, if it succeeds, mirrors the result into ListData.
     */
    public void InsertLambda() {

        HashMap<String, Object> params = new HashMap<String, Object>();
        // A copy of the request without credentials. It becomes the row in ListData once the
        // server confirms the save.
        HashMap<String, Object> dataForList = new HashMap<String, Object>();

        dataForList.put("drugBrandName", BrandName);
        dataForList.put("drugGeneric", Generics);
        dataForList.put("drugType", selectedDrug);
        dataForList.put("drugStrength", Strength);
        dataForList.put("drugStrengthUnits", StrengthType);
        dataForList.put("drugQuantity", Quantity);
        dataForList.put("drugDose", Dose);
        dataForList.put("drugDuration", Duration);
        dataForList.put("drugRemarks", Remarks);
        dataForList.put("drugDurationSpan", DurationType);
        dataForList.put("drugPrescriptionID", getArguments().getString("prescriptionID"));

        params.put("drugBrandName", BrandName);
        params.put("drugGeneric", Generics);
        params.put("drugType", selectedDrug);
        params.put("drugStrength", Strength);
        params.put("drugStrengthUnits", StrengthType);
        params.put("drugQuantity", Quantity);
        params.put("drugDose", Dose);
        params.put("drugDuration", Duration);
        params.put("drugRemarks", Remarks);
        params.put("drugDurationSpan", DurationType);
        params.put("drugPrescriptionID", getArguments().getString("prescriptionID"));

        // Credentials are added only to the request map, after both maps are filled, so they never
        // reach the list row.
        params.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        String methodName = "";
        // While editing, the drugID of the row being edited is copied into both maps and the
        // update method is used. Otherwise the insert method is used.
        if (updateFlag >= 0) {
            try {
                // The row map is turned into JSON with Gson and parsed back, so that optString can
                // read it.
                JSONObject json = new JSONObject(new Gson().toJson(ListData.get(updateFlag), Map.class));
                params.put("drugID", json.optString("drugID"));
                dataForList.put("drugID", params.get("drugID"));
                methodName = "updateDrugsFree";
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            methodName = "insertDrugFree";
        }


        new CallService(Services.mainUrl, methodName, true, Request.Method.POST, new JSONObject(params), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject responseJson = new JSONObject(response.toString());
                    // The token check accepts the key in either case. tokenExpired is a static
                    // flag shared with the other requests, and once it is set each response only
                    // shows the invalid-token message.
                    if (responseJson.has("description")) {
                        if (responseJson.get("description").toString().equals("invalid Token")) {
                            PatientLoginMainActivity.tokenExpired = true;

                        }

                    }
                    if (responseJson.has("Description")) {
                        if (responseJson.get("Description").toString().equals("invalid Token")) {
                            PatientLoginMainActivity.tokenExpired = true;
                        }

                    }


                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                        return;
                    }

                    // Success is only recognised when "Description" equals this exact text. Any
                    // other answer leaves the form open and ListData unchanged.
                    if (responseJson.get("Description").equals("sucess")) {
                        if (updateFlag >= 0) {
                            // The edited row is replaced in place at its index, then the form
                            // returns to add mode.
                            ListData.set(updateFlag, dataForList);
                            updateFlag = -1;
                            ((PatientLoginMainActivity) getActivity()).showSnackBar("Drug Updated");
                        } else {
                            // A new row takes its id from last_id, stored under "drugID".
                            String lastID = responseJson.get("last_id").toString();
                            dataForList.put("drugID", lastID);
                            ListData.add(dataForList);
                            ((PatientLoginMainActivity) getActivity()).showSnackBar("Drug Added");
                        }
                        // ListData is the object the adapter was built on, so a notify is enough
                        // here and no new adapter is needed.
                        adapter.notifyDataSetChanged();
                        addLayout.setVisibility(View.GONE);
                        tvAddMore.setVisibility(View.VISIBLE);
                        etBrandName.requestFocus();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // A network failure is ignored: the form stays open with its values kept.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * Loads this prescription's drugs and replaces ListData with them.
     */
    public void CallLambda() {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("prescriptionID", getArguments().getString("prescriptionID"));

        params.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        new CallService(Services.mainUrl, "getDrugsFree", false, Request.Method.POST, new JSONObject(params), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject responseJson = new JSONObject(response.toString());
                    if (responseJson.has("description")) {
                        if (responseJson.get("description").toString().equals("invalid Token")) {
                            PatientLoginMainActivity.tokenExpired = true;

                        }

                    }
                    if (responseJson.has("Description")) {
                        if (responseJson.get("Description").toString().equals("invalid Token")) {
                            PatientLoginMainActivity.tokenExpired = true;
                        }

                    }


                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                        return;
                    }

                    // Marked as loaded before the body is checked, so the progress card is hidden
                    // even when the response is empty.
                    isLoadData = true;
                    setLayoutVisibility();
                    // An empty response object keeps the list that is already shown.
                    if (responseJson == null || responseJson.length() == 0) {
                        return;
                    }
                    // The "data" array is read as a list of string-to-object maps. Gson gives
                    // numbers inside such maps as Double.
                    Type listType = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                    }.getType();
                    ListData = new Gson().fromJson(responseJson.getJSONArray("data").toString(), listType);
                    // ListData is now a new object, so FillList must build a new adapter on it.
                    FillList();
                    etBrandName.requestFocus();
                } catch (Exception e) {
                    e.printStackTrace();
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
     * Sets the form and "add more" visibility for the current ListData, then builds a new adapter
     * and layout manager on it.
     */
    void FillList() {
        if (ListData == null) {
            showToast("Check your Internet Connection");
        }
        // With no rows, the form opens at once (unless the prescription is submitted), so the "add
        // more" link is not needed.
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
        // The adapter keeps this ListData reference. Later changes to the list made in place only
        // need notifyDataSetChanged.
        adapter = new RecyclerAdapterWithInterface(getActivity(), ListData, R.layout.custom_drugs, new FillAdapter() {
            @Override
            public void setonBindRecyclerView(final RecyclerView.ViewHolder holder, final int position) {
                final ViewHolder viewHolder = (ViewHolder) holder;
                try {
                    // Rows of a submitted prescription have no menu.
                    if (getArguments().getString("prescriptionSubmitted").equals("1.0")) {
                        tvAddMore.setVisibility(View.GONE);
                        viewHolder.vhImageViews.get(getString(R.string.ivMore)).setVisibility(View.GONE);
                    }
                    // The JSON is captured at bind time, and the edit menu below reads its values
                    // from it.
                    final JSONObject json = new JSONObject(new Gson().toJson(ListData.get(position), Map.class));
                    String durationType = json.optString("drugDurationSpan");
                    // Duration codes get a unit word with singular or plural. For example, "1"
                    // with "w" shows "Week" and "3" with "d" shows "Days". Values below 1 keep the
                    // raw code.
                    if (json.optString("drugDuration").length() > 0) {
                        if (Double.parseDouble(json.optString("drugDuration")) == 1) {
                            if (durationType.equals("d")) {
                                durationType = "Day";
                            } else if (durationType.equals("w")) {
                                durationType = "Week";
                            } else if (durationType.equals("m")) {
                                durationType = "Month";
                            }
                        } else if (Double.parseDouble(json.optString("drugDuration")) > 1) {
                            if (durationType.equals("d")) {
                                durationType = "Days";
                            } else if (durationType.equals("w")) {
                                durationType = "Weeks";
                            } else if (durationType.equals("m")) {
                                durationType = "Months";
                            }
                        }
                    }
                    String drugTypeName = json.optString("drugType");
                    String strengthUnits = json.optString("drugStrengthUnits");
                    String pName = json.optString("drugBrandName");
                    // For example, "Tablet", "500", "mg" and "10" show as "Tablet of 500 mg: 10".
                    // An empty or blank type shows the not-added text.
                    String drugName = drugTypeName.trim().length() > 0 ? drugTypeName + " of " + json.optString("drugStrength") + " " + strengthUnits + ": " + json.optString("drugQuantity") : "Drug Type: Not added";
                    // For example, "Bid", "5" and "d" show as "Dose Frequency: Bid for 5 Days".
                    String doseText = json.optString("drugDose").trim().length() > 0 ? "Dose Frequency: " + json.optString("drugDose") + " for " + json.optString("drugDuration") + " " + durationType : "Dose Frequency: Not added";
                    // The generic name is shown with the "Remarks:" label, and the drugRemarks
                    // value goes to its own text view two lines below.
                    String generic = json.optString("drugGeneric").trim().length() > 0 ? "Remarks: " + json.optString("drugGeneric") : "Remarks: Not added";
                    viewHolder.vhTextViews.get(getString(R.string.tvAddressLine1)).setText(pName);
                    viewHolder.vhTextViews.get(getString(R.string.tvCity)).setText(drugName);
                    viewHolder.vhTextViews.get(getString(R.string.tvCountry)).setText(doseText);
                    viewHolder.vhTextViews.get(getString(R.string.tvContactTime)).setText(json.getString("drugRemarks"));
                    viewHolder.vhTextViews.get(getString(R.string.tvCity2)).setText(generic);
                    // getTextDrawable builds the row badge from the brand name.
                    viewHolder.vhImageViews.get(getString(R.string.ivLabel)).setImageDrawable(getTextDrawable(json.optString("drugBrandName")));
                    viewHolder.vhImageViews.get(getString(R.string.ivMore)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopupMenu popup = new PopupMenu(getActivity(), viewHolder.vhImageViews.get(getString(R.string.ivMore)));

                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                                public boolean onMenuItemClick(MenuItem item) {
                                    try {
                                        switch (item.getItemId()) {
                                            case R.id.edit:
                                                addLayout.setVisibility(View.VISIBLE);
                                                tvAddMore.setVisibility(View.GONE);
                                                // The index is read when the item is clicked, so it
                                                // matches ListData even after rows above it were
                                                // removed.
                                                updateFlag = holder.getAdapterPosition();
                                                // Each spinner is set back from the stored value,
                                                // and a value that is not in its list opens the
                                                // matching "Other" field.
                                                setSpinnersOthers(json.optString("drugType"), drugType, spinnerDrugType, etDrugTypeOther, drugTypeLayout);
                                                setSpinnersOthers(json.optString("drugDose"), dose, spinnerDose, etDoseOther, doseFrequencyLayout);
                                                setSpinnersOthers(json.optString("drugRemarks"), remarks, spinnerRemarks, etRemarksOther, remarksLayout);
                                                if (json.optString("drugDurationSpan").equals("d")) {
                                                    spinnerDurationType.setSelection(1);
                                                } else if (json.optString("drugDurationSpan").equals("w")) {
                                                    spinnerDurationType.setSelection(2);
                                                } else if (json.optString("drugDurationSpan").equals("m")) {
                                                    spinnerDurationType.setSelection(3);
                                                }
                                                // Selects the saved strength unit by finding it in
                                                // strengthType.
                                                spinnerStrengthType.setSelection(strengthType.indexOf(json.optString("drugStrengthUnits")));
                                                etBrandName.setText(json.optString("drugBrandName"));
                                                etGenerics.setText(json.optString("drugGeneric"));
                                                etStrength.setText(json.optString("drugStrength"));
                                                etQuantity.setText(json.optString("drugQuantity"));
                                                etDuration.setText(json.optString("drugDuration"));
                                                etBrandName.requestFocus();
                                                break;
                                            case R.id.delete:
                                                // The position is also read when the item is
                                                // clicked, so the delete targets the row as it is
                                                // now.
                                                DeleteLambda(holder.getAdapterPosition(), "");
                                                break;
                                            default:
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
        // The layout manager is created again on each call, along with the new adapter.
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        etBrandName.requestFocus();
    }

    /**
     * Sets a spinner from a stored value. The search starts at index 1, so index 0 never matches:
     * for drug type and dose that is the prompt, but for remarks it is "Pre/Post Prandial". For
     * example, "Bid" selects dose index 4. A value not in the list, such as "Gel", selects the
     * last entry ("Other") and puts the text in the free-text field. The spinner listener then
     * sets the Other flag. An empty or blank value selects position 0.
     */
    public void setSpinnersOthers(String value, ArrayList<String> list, AppCompatSpinner spinner, AppCompatEditText et, LinearLayout layout) {
        boolean error = true;
        if (value.trim().length() > 0) {
            for (int i = 1; i < list.size(); i++) {
                if (list.get(i).equals(value)) {
                    spinner.setSelection(i);
                    error = false;
                    break;
                } else {
                    error = true;
                }
            }

            // A value not found in the list shows the free-text layout. A value that was found
            // hides it again.
            if (error) {
                layout.setVisibility(View.VISIBLE);
                et.setText(value);
                spinner.setSelection(list.size() - 1);
            } else {
                layout.setVisibility(View.GONE);
            }
        } else {
            spinner.setSelection(0);
        }
    }

    /**
     * Deletes the row at the given index on the server, then from ListData.
     */
    public void DeleteLambda(final int position, String editText) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        JSONObject json = null;
        try {
            json = new JSONObject(new Gson().toJson(ListData.get(position), Map.class));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // optInt accepts the id as a number or a numeric string, so a stored 12.0 is sent as 12.
        params.put("drugID", json.optInt("drugID"));

        params.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        // The request is built with the same credentials and token checks as the insert request.
        new CallService(Services.mainUrl, "deleteDrugsFree", true, Request.Method.POST, new JSONObject(params), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject responseJson = new JSONObject(response.toString());
                    if (responseJson.has("description")) {
                        if (responseJson.get("description").toString().equals("invalid Token")) {
                            PatientLoginMainActivity.tokenExpired = true;

                        }

                    }
                    if (responseJson.has("Description")) {
                        if (responseJson.get("Description").toString().equals("invalid Token")) {
                            PatientLoginMainActivity.tokenExpired = true;
                        }

                    }


                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                        return;
                    }

                    if (responseJson.get("Description").equals("sucess")) {
                        // Removes the row at the index captured when the menu was clicked.
                        ListData.remove(position);
                        // A drug being edited in the form keeps its row: a row above it moves it
                        // up one, and deleting the row itself turns the form into a new entry.
                        if (position < updateFlag)
                            updateFlag--;
                        else if (position == updateFlag)
                            updateFlag = -1;
                        adapter.notifyDataSetChanged();
                        ((PatientLoginMainActivity) getActivity()).showSnackBar("Drug Deleted");
                        // When the last row is gone, the form opens for a new entry, as FillList
                        // does for an empty list.
                        if (ListData.size() < 1) {
                            addLayout.setVisibility(View.VISIBLE);
                            tvAddMore.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // A failed delete is ignored and the row stays.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * Hides the progress card and shows the content once isLoadData is true. Before the load
     * finishes, it does nothing.
     */
    public void setLayoutVisibility() {
        if (isLoadData) {
            mainLayout.setVisibility(View.VISIBLE);
            centerProgressCard.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the drug type list. Index 0 is the prompt, which the listener treats as no type, and
     * the last entry, "Other", opens the free-text field.
     */
    public void AddSpinnerDrugType() {
        spinnerDrugType = mFragView.findViewById(R.id.spinnerDrugType);
        drugType = new ArrayList<String>();
        drugType.add("Select Type");
        drugType.add("Tablet");
        drugType.add("Capsule");
        drugType.add("Syrup");
        drugType.add("Suspension");
        drugType.add("Drops");
        drugType.add("Inhaler");
        drugType.add("Injection");
        drugType.add("Infusion");
        drugType.add("Cream");
        drugType.add("Ointment");
        drugType.add("Spray");
        drugType.add("Other");
        // view_layout3 draws the closed spinner and view_layout4 draws the drop-down rows.
        ArrayAdapter drugTypeAdapter = new ArrayAdapter(getContext(), R.layout.view_layout3, drugType);
        drugTypeAdapter.setDropDownViewResource(R.layout.view_layout4);
        spinnerDrugType.setAdapter(drugTypeAdapter);
    }

    /**
     * Index 0 is the prompt. Positions 1 to 3 are the ones InsertData turns into "d", "w" and "m",
     * and the edit menu selects them back in the same order.
     */
    public void AddSpinnerDurationType() {
        spinnerDurationType = mFragView.findViewById(R.id.spinnerDurationType);
        durationType = new ArrayList<String>();
        durationType.add("Duration Type");
        durationType.add("Day(s)");
        durationType.add("Week(s)");
        durationType.add("Month(s)");
        ArrayAdapter durationTypeAdapter = new ArrayAdapter(getContext(), R.layout.view_layout3, durationType);
        durationTypeAdapter.setDropDownViewResource(R.layout.view_layout4);
        spinnerDurationType.setAdapter(durationTypeAdapter);
    }

    /**
     * There is no prompt entry, so "g" at position 0 is selected by default.
     */
    public void AddSpinnerStrengthType() {
        spinnerStrengthType = mFragView.findViewById(R.id.spinnerStrengthType);
        strengthType = new ArrayList<String>();
        strengthType.add("g");
        strengthType.add("mg");
        strengthType.add("ml");
        strengthType.add("mcg");
        strengthType.add("units");
        ArrayAdapter strengthTypeAdapter = new ArrayAdapter(getContext(), R.layout.view_layout3, strengthType);
        strengthTypeAdapter.setDropDownViewResource(R.layout.view_layout4);
        spinnerStrengthType.setAdapter(strengthTypeAdapter);
    }

    /**
     * There is no prompt entry, so the first remark is selected by default, and "Other" must stay
     * last for setSpinnersOthers.
     */
    public void AddSpinnerRemarks() {
        spinnerRemarks = mFragView.findViewById(R.id.spinnerRemarks);
        remarks = new ArrayList<String>();
        remarks.add("Pre/Post Prandial");
        remarks.add("After Meal");
        remarks.add("Before Meal");
        remarks.add("In Between Meal");
        remarks.add("Other");

        ArrayAdapter remarksAdapter = new ArrayAdapter(getContext(), R.layout.view_layout3, remarks);
        remarksAdapter.setDropDownViewResource(R.layout.view_layout4);
        spinnerRemarks.setAdapter(remarksAdapter);
    }

    /**
     * Index 0 is the prompt, which the listener turns into an empty dose. "Other" is last and
     * opens the free-text field.
     */
    public void AddSpinnerDose() {
        spinnerDose = mFragView.findViewById(R.id.spinnerDose);
        dose = new ArrayList<String>();
        dose.add("Dose Frequency");
        dose.add("SOS");
        dose.add("OD");
        dose.add("Stat");
        dose.add("Bid");
        dose.add("TDS");
        dose.add("Qid");
        dose.add("Other");

        ArrayAdapter doseAdapter = new ArrayAdapter(getContext(), R.layout.view_layout3, dose);
        doseAdapter.setDropDownViewResource(R.layout.view_layout4);
        spinnerDose.setAdapter(doseAdapter);
    }


}
