/*
 * Fragment that shows the logged-in patient's medication list from a remote service and lets the
 * user add, edit and delete entries through an inline form. onCreateView builds the four spinner
 * lists and calls CallLambda; its response fills ListData, and FillList wraps that list in a
 * RecyclerView adapter whose row popup either loads a row into the form (setting flagUpdate and
 * updateItemObject) or calls DeleteLambda. The Add button runs InsertData, which validates the
 * form and hands off to InsertLambda, which posts either an insert or an update. Every request
 * merges PatientLoginMainActivity.dataForCredentialsApproval into its body, and every response is
 * first checked for an "invalid Token" description under either key spelling. ListData, adapter,
 * flagUpdate and updateItemObject are shared by all of these callbacks.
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
import android.widget.ArrayAdapter;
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

import org.json.JSONException;
import org.json.JSONObject;

public class MedicalProfileMedication extends ParentFragment {

    /**
     * Created anew by each FillList call; the insert, update and delete callbacks call
     * notifyDataSetChanged on it after changing ListData.
     */
    public RecyclerAdapterWithInterface adapter;
    public LinearLayoutManager layoutManager;
    @view
    public LinearLayout addLayout, mainLayout;
    @view
    public AppCompatEditText etBrandName, etGenerics, etStrength, etStartDate, etEndDate;
    @view
    public TextInputLayout tiBrandName;
    /**
     * True from choosing Edit on a row until a successful update, Add More, Cancel or a successful
     * delete; it decides whether InsertLambda updates or inserts.
     */
    boolean flagUpdate = false;
    @view
    public AppCompatTextView tvAdd, tvCancel, tvAddMore;
    @view
    public AppCompatSpinner spinnerDrugType, spinnerDurationType, spinnerStrengthType, spinnerDose;
    @view
    public ProgressBar progressBarCenter;
    /**
     * Starts true so the first onCreateView inflates and loads; it is then cleared, so later calls
     * return the kept mFragView without a second load.
     */
    public boolean viewCreated = true;
    /**
     * Rows from the server, parsed by Gson as string-keyed maps, so numeric JSON values arrive as
     * Double; inserted and updated rows are the maps InsertLambda built.
     */
    public ArrayList<HashMap<String, Object>> ListData;
    /**
     * The row being edited, with an extra "position" key holding its adapter position at the time
     * Edit was chosen.
     */
    JSONObject updateItemObject;
    @view
    public RecyclerView recyclerView;
    /**
     * Form values copied in by InsertData and read by InsertLambda; they keep their last values
     * between submits.
     */
    String BrandName = "", Generics = "", Strength = "", StrengthType = "", Dose = "", StartDate = "", EndDate = "", DurationType = "", selectedDrug = "";
    /**
     * Spinner entry lists; a spinner's selected position is used directly as an index into the
     * matching list, so each list must stay in the same order as its adapter.
     */
    ArrayList<String> drugType, durationType, strengthType, dose, remarks;
    /**
     * Set once the first load has answered or failed; setLayoutVisibility reads it.
     */
    boolean isLoadData = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The guarded block runs only for the first view of this fragment instance, so the
        // divider, spinners and network load are not repeated when the view is recreated.
        if (viewCreated) {
            mFragView = inflater.inflate(R.layout.medical_profile_medication, container, false);
            initAnnotation(this);
            setHasOptionsMenu(true);
            // Added inside the guard because each addItemDecoration call adds another divider to
            // the same RecyclerView.
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            // Both the form and Add More start hidden; FillList and the row binding decide which
            // one shows once data arrives.
            addLayout.setVisibility(View.GONE);
            tvAddMore.setVisibility(View.GONE);
            // The spinner lists must exist before any row can be edited or submitted, since
            // InsertData and the Edit menu index into them.
            AddSpinnerDrugType();
            AddSpinnerDurationType();
            AddSpinnerStrengthType();
            AddSpinnerDose();
            CallLambda();
            viewCreated = false;
        }
        ((ParentActivity) getActivity()).setBackIcon(true);
        return mFragView;
    }

    /**
     * Both date fields open the activity's date dialog with the field itself as the first
     * argument.
     */
    @onClick
    public void etStartDate() {
        ((ParentActivity) getActivity()).showDateDialogue(etStartDate, null, null);
    }

    @onClick
    public void etEndDate() {
        ((ParentActivity) getActivity()).showDateDialogue(etEndDate, null, null);
    }

    /**
     * Puts the form back into insert mode with empty text and every spinner on its first entry;
     * the start and end date fields are not cleared, so earlier dates stay.
     */
    @onClick
    public void tvAddMore() {
        flagUpdate = false;
        etBrandName.setText("");
        etGenerics.setText("");
        etStrength.setText("");
        etBrandName.requestFocus();
        spinnerDrugType.setSelection(0);
        spinnerDurationType.setSelection(0);
        spinnerStrengthType.setSelection(0);
        spinnerDose.setSelection(0);
        addLayout.setVisibility(View.VISIBLE);
        tvAddMore.setVisibility(View.GONE);
    }

    /**
     * Only leaves edit mode and hides the form; the typed values stay in the fields for the next
     * time it opens.
     */
    @onClick
    public void tvCancel() {
        flagUpdate = false;
        addLayout.setVisibility(View.GONE);
        tvAddMore.setVisibility(View.VISIBLE);
    }

    @onClick
    public void tvAdd() {
        InsertData();
    }

    /**
     * Reads the form into the shared fields, then validates; only a non-empty brand name and a
     * consistent date pair reach InsertLambda.
     */
    public void InsertData() {
        BrandName = etBrandName.getText().toString();
        Generics = etGenerics.getText().toString();
        Strength = etStrength.getText().toString();
        StartDate = etStartDate.getText().toString();
        EndDate = etEndDate.getText().toString();
        // With the spinner on position 0 the placeholder text, for example "Dose Frequency" or
        // "Select Type", is what gets stored and sent.
        Dose = (dose.get(spinnerDose.getSelectedItemPosition()));
        StrengthType = (strengthType.get(spinnerStrengthType.getSelectedItemPosition()));
        selectedDrug = drugType.get(spinnerDrugType.getSelectedItemPosition());
        String seletcedDuration = durationType.get(spinnerDurationType.getSelectedItemPosition());
        // Maps the duration label to one letter, e.g. "Month" becomes "m"; the "Duration Type"
        // placeholder matches none, so DurationType keeps the value it held before.
        if (seletcedDuration.equals("Day")) {
            DurationType = "d";
        } else if (seletcedDuration.equals("Month")) {
            DurationType = "m";
        } else if (seletcedDuration.equals("Year")) {
            DurationType = "y";
        }
        // On failure the error is shown on the brand field's TextInputLayout and nothing is sent.
        if (!isEntered(BrandName)) {
            tiBrandName.setError("Enter Brand Name");
            etBrandName.requestFocus();
        } else if (EndDate.length() > 0 && StartDate.length() > 0 && StartDate.compareTo(EndDate) > 0) {
            showToast("Invalid End Date");
        } else {
            InsertLambda();
        }
    }

    /**
     * Builds the request body from the form fields and posts it; the same map object is later
     * stored in ListData, so the list row holds the form values, pmPatientID, the credential
     * entries and, for inserts, the new pmID.
     */
    public void InsertLambda() {
        HashMap<String, Object> objectHashMap = new HashMap<>();
        objectHashMap.put("pmBrand", BrandName);
        objectHashMap.put("pmGeneric", Generics);
        objectHashMap.put("pmType", selectedDrug);
        objectHashMap.put("pmStrength", Strength);
        objectHashMap.put("pmStrengthUnit", StrengthType);
        objectHashMap.put("pmDose", Dose);
        objectHashMap.put("pmStartDate", StartDate);
        objectHashMap.put("pmEndDate", EndDate);
        // pmOthers is always sent empty.
        objectHashMap.put("pmOthers", "");
        // The credential entries are added after the medication keys, so a credential key with the
        // same name would replace that value.
        objectHashMap.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        String methodName = "";
        // An update also sends the existing pmID taken from the row loaded by Edit; both branches
        // send doctorLoginID as pmPatientID.
        if (flagUpdate) {
            methodName = "updatePatientMedication";
            objectHashMap.put("pmID", updateItemObject.optString("pmID", ""));
            objectHashMap.put("pmPatientID", PatientLoginMainActivity.doctorLoginID);
        } else {
            methodName = "insertPatientMedication";
            objectHashMap.put("pmPatientID", PatientLoginMainActivity.doctorLoginID);
        }
        // The third argument is true here and for delete, but false for the list load in
        // CallLambda.
        new CallService(
                Services.mainUrl,
                methodName,
                true,
                Request.Method.POST,
                new JSONObject(objectHashMap), getActivity(),
                new VolleyMethods() {
                    @Override
                    public void onResponse(Object result) {
                        try {
                            JSONObject obj = new JSONObject(result.toString());
                            // The token message may come under "description" or "Description";
                            // either marks the shared tokenExpired flag, and once set it stays set
                            // for later responses in this code.
                            if (obj.has("description") && obj.get("description").toString().equals("invalid Token")) {
                                PatientLoginMainActivity.tokenExpired = true;
                            } else if (obj.has("Description") && obj.get("Description").toString().equals("invalid Token")) {
                                PatientLoginMainActivity.tokenExpired = true;
                            }
                            // A missing "Description" key on a non-token response makes get throw;
                            // the catch below only prints the trace, so the form stays open.
                            if (PatientLoginMainActivity.tokenExpired) {
                                ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                            } else if (obj.get("Description").equals("sucess")) {
                                // In update mode the edited row is replaced in place at the
                                // position saved when Edit was chosen; parseInt reads back that
                                // stored int, so the same row index is overwritten rather than a
                                // new row added.
                                if (flagUpdate) {
                                    flagUpdate = false;
                                    ListData.set(Integer.parseInt(updateItemObject.getString("position")), objectHashMap);
                                    adapter.notifyDataSetChanged();
                                    ((PatientLoginMainActivity) getActivity()).showSnackBar("Medication Updated");
                                } else {
                                    // The server's last_id becomes the new row's pmID, which later
                                    // Edit and Delete actions on this row send back.
                                    String id = obj.get("last_id").toString();
                                    objectHashMap.put("pmID", id);
                                    ListData.add(objectHashMap);
                                    adapter.notifyDataSetChanged();
                                    ((PatientLoginMainActivity) getActivity()).showSnackBar("Medication Added");
                                }
                                // After a successful insert or update the form is reset like
                                // tvAddMore, then hidden with Add More shown; the date fields are
                                // again left as they were.
                                etBrandName.setText("");
                                etGenerics.setText("");
                                etStrength.setText("");
                                etBrandName.requestFocus();
                                spinnerDrugType.setSelection(0);
                                spinnerDurationType.setSelection(0);
                                spinnerStrengthType.setSelection(0);
                                spinnerDose.setSelection(0);
                                addLayout.setVisibility(View.GONE);
                                tvAddMore.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A network error does nothing, so the form, its values and flagUpdate stay as
                    // they were and the user can submit again.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

    }

    /**
     * Index 0 is a placeholder label; the rest are the type values stored in pmType, which the
     * Edit menu finds again with indexOf.
     */
    public void AddSpinnerDrugType() {
        spinnerDrugType = mFragView.findViewById(R.id.spinnerDrugType);
        drugType = new ArrayList<>();
        drugType.add("Select Type");
        drugType.add("Tab");
        drugType.add("Syb");
        drugType.add("Suspension");
        drugType.add("Drops");
        drugType.add("Inhaler");
        drugType.add("Inj");
        drugType.add("Infusion");
        drugType.add("Cream");
        drugType.add("Ointment");
        drugType.add("Spray");
        drugType.add("Others");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), R.layout.view_layout3, drugType);
        dataAdapter.setDropDownViewResource(R.layout.view_layout4);
        spinnerDrugType.setAdapter(dataAdapter);
    }

    /**
     * Index 0 is a placeholder; InsertData maps only the three labels after it.
     */
    public void AddSpinnerDurationType() {
        spinnerDurationType = mFragView.findViewById(R.id.spinnerDurationType);
        durationType = new ArrayList<>();
        durationType.add("Duration Type");
        durationType.add("Day");
        durationType.add("Month");
        durationType.add("Year");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), R.layout.view_layout3, durationType);
        dataAdapter.setDropDownViewResource(R.layout.view_layout4);
        spinnerDurationType.setAdapter(dataAdapter);
    }

    /**
     * Unlike the other lists there is no placeholder, so position 0 is the real unit "g", and
     * every reset to position 0 selects it.
     */
    public void AddSpinnerStrengthType() {
        spinnerStrengthType = mFragView.findViewById(R.id.spinnerStrengthType);
        strengthType = new ArrayList<>();
        strengthType.add("g");
        strengthType.add("mg");
        strengthType.add("ml");
        strengthType.add("mcg");
        strengthType.add("units");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), R.layout.view_layout3, strengthType);
        dataAdapter.setDropDownViewResource(R.layout.view_layout4);
        spinnerStrengthType.setAdapter(dataAdapter);
    }

    /**
     * Index 0 is a placeholder; the Edit menu restores the selection by matching the stored pmDose
     * text exactly, trailing space in "Did " included.
     */
    public void AddSpinnerDose() {
        spinnerDose = mFragView.findViewById(R.id.spinnerDose);
        dose = new ArrayList<>();
        dose.add("Dose Frequency");
        dose.add("SOS As Need");
        dose.add("OD");
        dose.add("Stat");
        dose.add("Bid Twice a day");
        dose.add("TDS Thrice a day");
        dose.add("Did ");
        dose.add("Others");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), R.layout.view_layout3, dose);
        dataAdapter.setDropDownViewResource(R.layout.view_layout4);
        spinnerDose.setAdapter(dataAdapter);
    }

    /**
     * Loads the patient's medication rows; both the success and the error path set isLoadData and
     * call setLayoutVisibility, so the progress bar is removed either way.
     */
    public void CallLambda() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("pmPatientID", PatientLoginMainActivity.doctorLoginID);
        hashMap.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        new CallService(
                Services.mainUrl,
                "getPatientMedication",
                false,
                Request.Method.POST,
                new JSONObject(hashMap), getActivity(),
                new VolleyMethods() {
                    @Override
                    public void onResponse(Object result) {
                        try {
                            JSONObject obj = new JSONObject(result.toString());
                            if (obj.has("description") && obj.get("description").toString().equals("invalid Token")) {
                                PatientLoginMainActivity.tokenExpired = true;
                            } else if (obj.has("Description") && obj.get("Description").toString().equals("invalid Token")) {
                                PatientLoginMainActivity.tokenExpired = true;
                            }
                            if (PatientLoginMainActivity.tokenExpired) {
                                ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                            } else {
                                // TypeToken carries the generic list-of-maps type so Gson builds a
                                // list of maps instead of an untyped list.
                                Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                                }.getType();
                                // Replaces ListData outright; a "data" key that is missing or not
                                // an array throws and is handled by the catch below.
                                ListData = new Gson().fromJson(obj.getJSONArray("data").toString(), type);
                                isLoadData = true;
                                // Visibility is switched before FillList so the main layout is
                                // shown even if building the list fails.
                                setLayoutVisibility();
                                FillList();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse failure is passed to onErrorResponse, so it gets the same
                            // progress-bar removal and toast as a network error.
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
     * Builds a fresh adapter over ListData and attaches it with a new vertical layout manager; the
     * callbacks later mutate the same ListData object this adapter was given.
     */
    void FillList() {
        if (ListData == null)
            showToast("Check your Internet Connection");
        // With no rows the form opens directly and Add More is hidden, so the first entry can be
        // typed without a click.
        if (ListData.size() < 1) {
            addLayout.setVisibility(View.VISIBLE);
            tvAddMore.setVisibility(View.GONE);
        }
        adapter = new RecyclerAdapterWithInterface(
                getActivity(),
                ListData,
                R.layout.custom_madicaiton,
                new FillAdapter() {
                    @Override
                    public void setonBindRecyclerView(RecyclerView.ViewHolder holders, final int position) {
                        final ViewHolder holder = (ViewHolder) holders;
                        try {
                            // Every bind hides the form and shows Add More, so when
                            // notifyDataSetChanged rebinds a non-empty list the form closes too.
                            addLayout.setVisibility(View.GONE);
                            tvAddMore.setVisibility(View.VISIBLE);
                            // The row map is turned into JSON text and then into a JSONObject so
                            // optString can read each field with a default.
                            String text = new Gson().toJson(ListData.get(position), Map.class);
                            final JSONObject obj = new JSONObject(text);

                            String Generic = obj.optString("pmGeneric");
                            String Brand = obj.optString("pmBrand");

                            // The holder's views are looked up by keys taken from string
                            // resources, so those resource names must match the ones the row
                            // layout was registered with.
                            holder.vhTextViews.get(getString(R.string.tvAddressLine1)).setText(Generic);
                            holder.vhTextViews.get(getString(R.string.tvCity)).setText(Brand);
                            holder.vhTextViews.get(getString(R.string.tvContactTime)).setText(obj.optString("pmType") + " Dose :" + obj.optString("pmDose"));
                            holder.vhTextViews.get(getString(R.string.tvContactTime)).setText("Strength: " + obj.optString("pmStrength") + " " + obj.optString("pmStrengthUnit"));
                            String Start = obj.optString("pmStartDate");
                            // Dates may come as date-time text; splitting on "T" keeps the part
                            // before it, e.g. "2020-05-01T00:00:00" gives "2020-05-01", and text
                            // without a "T" is kept whole.
                            String withT[] = Start.split("T");
                            String End = obj.optString("pmEndDate");
                            String withT2[] = End.split("T");
                            String EndDate = convertDate(withT2[0]);
                            String startDate = convertDate(withT[0]);
                            // A zero date from the server is shown as an empty side of the "Start
                            // To End" text.
                            if (EndDate.contains("0000-00-00")) {
                                EndDate = "";
                            }
                            if (startDate.contains("0000-00-00")) {
                                startDate = "";
                            }
                            holder.vhTextViews.get(getString(R.string.tvReason)).setText(startDate + " To " + EndDate);
                            holder.vhImageViews.get(getString(R.string.ivLabel)).setImageDrawable(getTextDrawable(Brand));
                            // get, unlike optString, throws when pmGeneric or pmID is missing; the
                            // JSONException catch then skips the rest of the binding, including
                            // the popup listener.
                            final String DeleteName = obj.get("pmGeneric").toString();
                            final String DeleteID = obj.get("pmID").toString();
                            holder.vhImageViews.get(getString(R.string.ivMore)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The popup is anchored on the row's more icon and built fresh
                                    // on each click.
                                    PopupMenu popup = new PopupMenu(getActivity(), holder.vhImageViews.get(getString(R.string.ivMore)));
                                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                        public boolean onMenuItemClick(MenuItem item) {
                                            try {
                                                switch (item.getItemId()) {
                                                    case R.id.edit:
                                                        // Edit stores this row's JSONObject as
                                                        // updateItemObject and writes the current adapter
                                                        // position into it, which the update callback later
                                                        // reads to replace the row.
                                                        flagUpdate = true;
                                                        updateItemObject = obj;
                                                        updateItemObject.put("position", holders.getAdapterPosition());
                                                        addLayout.setVisibility(View.VISIBLE);
                                                        tvAddMore.setVisibility(View.GONE);
                                                        etBrandName.setText(obj.optString("pmBrand", ""));
                                                        etGenerics.setText(obj.optString("pmGeneric", ""));
                                                        etStrength.setText(obj.optString("pmStrength", ""));
                                                        String Start = obj.optString("pmStartDate");
                                                        String withT[] = Start.split("T");
                                                        String End = obj.optString("pmEndDate");
                                                        String withT2[] = End.split("T");
                                                        // Only the date part before "T" is put into the date
                                                        // fields, so a later submit sends the date without
                                                        // its time part.
                                                        etStartDate.setText(withT[0]);
                                                        etEndDate.setText(withT2[0]);
                                                        // indexOf returns -1 when the stored text is not
                                                        // among the spinner entries.
                                                        spinnerDose.setSelection(dose.indexOf(updateItemObject.optString("pmDose")));
                                                        spinnerDrugType.setSelection(drugType.indexOf(updateItemObject.optString("pmType")));
                                                        spinnerStrengthType.setSelection(strengthType.indexOf(updateItemObject.optString("pmStrengthUnit")));

                                                        break;
                                                    // Delete uses the position captured when this row
                                                    // was bound, together with its pmID and generic
                                                    // name.
                                                    case R.id.delete:
                                                        DeleteLambda(position, DeleteID, DeleteName);
                                                        break;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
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
     * Posts the row's pmID with the credential entries; on success the row at the given position
     * is removed and the form is emptied.
     */
    public void DeleteLambda(final int position, String ID, final String name) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("pmID", ID);
        hashMap.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        new CallService(
                Services.mainUrl,
                "deletePatientMedication",
                true,
                Request.Method.POST,
                new JSONObject(hashMap), getActivity(),
                new VolleyMethods() {
                    @Override
                    public void onResponse(Object result) {
                        try {
                            JSONObject obj = new JSONObject(result.toString());
                            if (obj.has("description") && obj.get("description").toString().equals("invalid Token")) {
                                PatientLoginMainActivity.tokenExpired = true;
                            } else if (obj.has("Description") && obj.get("Description").toString().equals("invalid Token")) {
                                PatientLoginMainActivity.tokenExpired = true;
                            }
                            if (PatientLoginMainActivity.tokenExpired) {
                                ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                            } else if (obj.get("Description").equals("sucess")) {
                                // Removes by the index given by the caller, which is the position
                                // from when the row was bound.
                                ListData.remove(position);
                                adapter.notifyDataSetChanged();
                                // Deleting the last row reopens the form in the same way FillList
                                // does for an empty list.
                                if (ListData.size() < 1) {
                                    addLayout.setVisibility(View.VISIBLE);
                                    tvAddMore.setVisibility(View.GONE);
                                }
                                // The cleared form is left in insert mode, so an edit opened on
                                // the deleted row cannot update it.
                                flagUpdate = false;
                                etBrandName.setText("");
                                etGenerics.setText("");
                                etStrength.setText("");
                                etBrandName.requestFocus();
                                spinnerDrugType.setSelection(0);
                                spinnerDurationType.setSelection(0);
                                spinnerStrengthType.setSelection(0);
                                spinnerDose.setSelection(0);
                                showToast("Deleted");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A network error leaves the list and the form unchanged.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

    }
    /**
     * The main layout becomes visible only after the first load has answered or failed. Until then
     * the progress bar stays.
     */
    public void setLayoutVisibility(){
        if(isLoadData){
            mainLayout.setVisibility(View.VISIBLE);
            progressBarCenter.setVisibility(View.GONE);
        }
    }
}
