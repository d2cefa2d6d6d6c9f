/*
 * Runs the experience step of a doctor's sign-up. It loads the doctor's saved work history and the
 * country list from the service, lets the user add, edit and delete entries, and moves to the
 * neighbouring steps. Both startup requests report to setLayoutVisibility, which swaps the
 * progress card for the main layout once both have answered. The form keeps the picked country and
 * city in selectedCountry and selectedCity: dropdown picks set them, text watchers clear them, and
 * a country pick looks up its ID and fetches that country's cities. InsertData validates and hands
 * off to InsertLambda, which inserts a row or, when updateFlag holds a list index set by the row
 * menu, updates that row, while DeleteLambda removes rows from the same shared listData.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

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

public class SignUpExperience  extends ParentFragment {
    @view
    public TextInputLayout tiOrganization, tiDesignation, tiStartDate, tiEndDate, tiSpinnerCountry, tiSpinnerCity;
    @view
    public AppCompatEditText etOrganization, etDesignation, etStartDate, etEndDate;
    @view
    public AppCompatAutoCompleteTextView spinnerCountry, spinnerCity;
    @view
    public AppCompatButton btnAdd;
    @view
    public CardView centerProgressCard;
    @view
    public ScrollView scrollView;
    @view
    public AppCompatCheckBox chkOngoing;
    @view
    public LinearLayout mainLayout;
    @view
    public AppCompatTextView tvNext, tvBack;
    @view
    public LinearLayout addLayout;
    @view
    public AppCompatTextView tvAddMore, tvCancel, tvAdd;
    @view
    public RecyclerView recyclerView;
    @view
    ProgressBar progressBar2;

    /**
     * Experience rows in list order, each a map that Gson built from the response's data array or
     * the request map of a row saved here. The adapter, the edit menu and DeleteLambda all index
     * into this same list, so every change is followed by notifyDataSetChanged.
     */
    public ArrayList<HashMap<String, Object>> listData;
    public RecyclerAdapterWithInterface adapter;
    public LinearLayoutManager layoutManager;
    ArrayAdapter<String> adapterSpinnerCountry;
    ArrayAdapter<String> adapterSpinnerCity;
    public JSONArray countryListData, cityListData;
    /**
     * Copied from the activity's static field when the view is first built, and sent as the
     * doctor's key in the load, insert and delete requests.
     */
    String doctorLoginID = "";

    /**
     * True until the first onCreateView finishes. Later calls reuse the view already held in
     * mFragView instead of inflating and reloading, so the form contents and the list survive a
     * return to this fragment.
     */
    public boolean viewCreated = true;
    /**
     * -1 means the form adds a new row. A value of 0 or more is the listData index of the row
     * being edited; the row menu sets it, and cancel, a successful update or deleting that row
     * clear it.
     */
    public int updateFlag = -1;
    private MenuItem menuItem = null;


    /**
     * selectedCountry and selectedCity hold only a value picked from a dropdown or restored by the
     * edit path. The text watchers reset them to empty on any typing, so a name typed by hand
     * fails validation.
     */
    String Organization = "", Designation = "", StartDate = "", EndDate = "", selectedCountry = "", selectedCity = "";
    /**
     * The ID sent to getCities. It keeps its last value, starting at 0, when a country name has no
     * match in countryListData.
     */
    int  countrySelectedID = 0;
    /**
     * Set by the country load and the experience load, whether each succeeds or fails;
     * setLayoutVisibility waits for both.
     */
    boolean isLoadDataCountry = false, isLoadData = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Everything in this block runs once per fragment instance; the toolbar title below is set
        // on every call.
        if(viewCreated){
            mFragView = inflater.inflate(R.layout.signup_experience, container, false);
            // The annotated view fields are first used right after this call, so it must stay
            // ahead of them.
            initAnnotation(this);
            setHasOptionsMenu(true);


            doctorLoginID = PatientLoginMainActivity.doctorLoginID;
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            // The form starts hidden and the add-more link invisible. CallLambdaForData and
            // FillList decide which to show once the rows arrive, and they open the form directly
            // when there are none.
            addLayout.setVisibility(View.GONE);
            tvAddMore.setVisibility(View.INVISIBLE);



            chkOngoing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Both branches clear the end date. When the box is checked the field is also
                    // disabled, so InsertData sees it empty and skips the date-order check, and
                    // InsertLambda sends the sentinel end date.
                    if (b) {
                        etEndDate.setText("");
                        etEndDate.setEnabled(false);
                    } else {
                        etEndDate.setText("");
                        etEndDate.setEnabled(true);
                    }

                }
            });

            // Starts empty so the list exists before CallLambdaForData replaces it with the server
            // rows.
            listData = new ArrayList<>();
            // The country request and then the experience request go out back to back, and their
            // replies can arrive in either order.
            CallLambdaForCountries();

            // Any selection reported here refetches cities for the current countrySelectedID. The
            // small progress bar shows until getCities answers.
            spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    progressBar2.setVisibility(View.VISIBLE);
                    if(menuItem!=null) {
                        menuItem.setEnabled(false);
                    }

                    CallLambdaForCities();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            CallLambdaForData();
            viewCreated = false;
        }

        ((PatientLoginMainActivity)getActivity()).toolbarTitle.setText("Experience");
        return  mFragView;
    }


    /**
     * The steps run speciality, experience, registration. Each link clears the activity's back
     * stack and then builds the neighbouring step as a new fragment.
     */
    @onClick
    public void tvBack(){
        ((PatientLoginMainActivity)getActivity()).clearBackStack();
        SignUpSpeciality signUpSpeciality = new SignUpSpeciality();
        ((PatientLoginMainActivity)getActivity()).replaceFragment(signUpSpeciality, "SignUpSpeciality");
    }

    @onClick
    public void tvNext(){
        ((PatientLoginMainActivity)getActivity()).clearBackStack();
        SignUpRegistration signUpRegistration = new SignUpRegistration();
        ((PatientLoginMainActivity)getActivity()).replaceFragment(signUpRegistration, "SignUpRegistration");
    }

    /**
     * Empties the form for a fresh entry. Clearing the country and city text fires their watchers
     * once they are attached, which empties the selections. The city stays disabled until a
     * country pick fetches its cities.
     */
    @onClick
    public void tvAddMore(){
        etOrganization.setText("");
        etDesignation.setText("");
        etStartDate.setText("");
        etEndDate.setText("");
        spinnerCity.setText("");
        spinnerCity.setEnabled(false);
        spinnerCountry.setText("");

        etOrganization.requestFocus();
        addLayout.setVisibility(View.VISIBLE);
        tvAddMore.setVisibility(View.GONE);
    }

    /**
     * Leaves the field contents as they are but drops any pending edit, so the next Add inserts a
     * new row.
     */
    @onClick
    public void tvCancel(){
        updateFlag = -1;
        addLayout.setVisibility(View.GONE);
        tvAddMore.setVisibility(View.VISIBLE);
    }

    @onClick
    public void tvAdd(){
        InsertData();
    }

    /**
     * Fetches this doctor's saved experience rows, with the credential entries merged into the
     * request. On success the rows replace listData and FillList rebuilds the adapter.
     */
    public void CallLambdaForData(){
        HashMap<String, Object> data = new HashMap<>();
        data.put("doctorLoginID", doctorLoginID);
        data.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        new CallService(Services.mainUrl, "getDoctorExperience", false,Request.Method.POST, new JSONObject(data), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject responseJson = new JSONObject(response.toString());
                    // The expired-token message can come under either description or Description,
                    // and either one sets the activity-wide flag.
                    if(responseJson.has("description")&&responseJson.get("description").toString().equals("invalid Token")){
                        PatientLoginMainActivity.tokenExpired=true;
                    }else if(responseJson.has("Description")&&responseJson.get("Description").toString().equals("invalid Token")){
                        PatientLoginMainActivity.tokenExpired=true;
                    }
                    // The flag is static and this file never sets it back to false. Once any
                    // request has seen an expired token, every later reply in this file stops at
                    // this point.
                    if(PatientLoginMainActivity.tokenExpired){
                        ((PatientLoginMainActivity)getActivity()).showInvalidTokenMsg();
                        return;
                    }
                    // Gson needs the generic type through TypeToken to build a list of maps.
                    // Numbers in the rows come back as Double values.
                    Type listType = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                    }.getType();
                    listData = new Gson().fromJson(responseJson.getJSONArray("data").toString(), listType);

                    isLoadData = true;
                    tvAddMore.setVisibility(View.VISIBLE);
                    setLayoutVisibility();
                    FillList();

                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure is handled like a network failure, so isLoadData still
                    // becomes true and the screen does not stay on the progress card.
                    onErrorResponse(new VolleyError(e));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Marked done even on failure so the main layout can still appear once countries
                // are in; FillList is not called on this path.
                isLoadData = true;
                setLayoutVisibility();
                showToast("Check your Internet Connection");
            }
        });
    }


    /**
     * Both date fields open the activity's date dialog, which writes into that field. InsertData
     * later compares the two values as text.
     */
    @onClick
    public void etStartDate(){
        ((ParentActivity)getActivity()).showDateDialogue(etStartDate, null, null);
    }

    @onClick
    public void etEndDate(){
        ((ParentActivity)getActivity()).showDateDialogue(etEndDate, null, null);
    }

    /**
     * Validates in a fixed order and stops at the first problem, putting the error on that field's
     * layout and focusing it. Each branch clears the errors of the fields checked before it. Only
     * a fully valid form clears all six errors and calls InsertLambda. The entered values are kept
     * in fields because InsertLambda and its reply read them later.
     */
    public void InsertData(){
        Organization = etOrganization.getText().toString();
        Designation = etDesignation.getText().toString();
        StartDate = etStartDate.getText().toString();
        EndDate = etEndDate.getText().toString();



        if (!isEntered(Organization)) {
            tiOrganization.setError("Enter Organization Name");
            etOrganization.requestFocus();
        } else if (!isEntered(Designation)) {
            removeError(tiOrganization);
            tiDesignation.setError("Enter Designation");
            etDesignation.requestFocus();
        } else if (!isEntered(StartDate)) {
            removeError(tiOrganization);
            removeError(tiDesignation);
            tiStartDate.setError("Enter Start Date");
            etStartDate.requestFocus();
        } else if (isEntered(EndDate) && StartDate.compareTo(EndDate) > 0) {
            removeError(tiOrganization);
            removeError(tiDesignation);
            removeError(tiStartDate);
            tiEndDate.setError("Invalid End Date");
            etEndDate.requestFocus();
        }
        else  if(!isEntered(selectedCountry)){
            removeError(tiOrganization);
            removeError(tiDesignation);
            removeError(tiStartDate);
            removeError(tiEndDate);
            tiSpinnerCountry.setError("Enter Country");
            spinnerCountry.requestFocus();
        }else  if(!isEntered(selectedCity)){
            removeError(tiOrganization);
            removeError(tiDesignation);
            removeError(tiStartDate);
            removeError(tiEndDate);
            removeError(tiSpinnerCountry);
            tiSpinnerCity.setError("Enter City");
            spinnerCity.requestFocus();
        }
        else {
            removeError(tiOrganization);
            removeError(tiDesignation);
            removeError(tiStartDate);
            removeError(tiEndDate);
            removeError(tiSpinnerCountry);
            removeError(tiSpinnerCity);

            InsertLambda();

        }

    }

    /**
     * A linear search of countryListData for the first entry whose countryName equals
     * selectedCountry. When nothing matches, countrySelectedID keeps its previous value.
     */
    public void getCountryID(){
        for(int i=0; i<countryListData.length(); i++){
            if(countryListData.optJSONObject(i).optString("countryName").equals(selectedCountry)){
                countrySelectedID = countryListData.optJSONObject(i).optInt("countryID");
                break;
            }
        }
    }



    /**
     * Called once the country adapter is set. A pick clears the city, records the country and its
     * ID by the same search as getCountryID, disables the city field and fetches that country's
     * cities.
     */
    public void checkAutoCompleteForCountries(){
        // Android treats a threshold of 0 or below as 1, so suggestions show after one typed
        // character.
        spinnerCountry.setThreshold(0);
        spinnerCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Clearing the city text fires its watcher, when one is attached, and empties
                // selectedCity, so an old city cannot pass validation with a new country.
                spinnerCity.setText("");
                selectedCountry = adapterSpinnerCountry.getItem(pos);

                for(int i=0; i<countryListData.length(); i++){
                    if(countryListData.optJSONObject(i).optString("countryName").equals(selectedCountry)){
                        countrySelectedID = countryListData.optJSONObject(i).optInt("countryID");
                        break;
                    }
                }


                progressBar2.setVisibility(View.VISIBLE);
                spinnerCity.setEnabled(false);


                if(menuItem!=null) {
                    menuItem.setEnabled(false);
                }

                CallLambdaForCities();
            }
        });

        spinnerCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The dropdown replaces the text before it calls onItemClick, so this reset runs
                // first and the pick's assignment above survives it.
                selectedCountry = "";
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * The same pattern for cities: a pick sets selectedCity and any text change clears it. It runs
     * after every cities reply.
     */
    public void checkAutoCompleteForCities(){
        spinnerCity.setThreshold(0);
        spinnerCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                selectedCity = adapterSpinnerCity.getItem(pos);
            }
        });

        spinnerCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                selectedCity = "";
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    /**
     * Builds the request from the values InsertData stored and from the credential entries. On
     * success the same map becomes the row added to or replacing listData, so its key names are
     * the ones FillList and the edit path read back.
     */
    public void InsertLambda() {
        final HashMap<String, Object> dataForLambda = new HashMap<>();


        dataForLambda.put("experienceDoctorID", doctorLoginID);
        dataForLambda.put("doctorExperienceStartDate", StartDate);
        // an all-zero end date marks an ongoing experience
        if (isEntered(EndDate)) {
            dataForLambda.put("doctorExperienceEndDate", EndDate);
        } else {
            dataForLambda.put("doctorExperienceEndDate", "0000-00-00");
        }
        dataForLambda.put("doctorExperienceCounty", selectedCountry);
        dataForLambda.put("doctorExperienceCity", selectedCity);
        dataForLambda.put("doctorOrganization", Organization);
        dataForLambda.put("doctorDesignation", Designation);
        dataForLambda.put("doctorExperienceOthers", "");
        // Credential entries go in last, so any key they share with the row data takes their
        // value.
        dataForLambda.putAll(PatientLoginMainActivity.dataForCredentialsApproval);


        String serviceName = "";
        // With an edit pending, the row's server ID is copied from its listData map. optInt reads
        // both the Double that Gson gives for loaded rows and the string stored for rows added
        // here. The update also carries organization, designation and country under the
        // doctorExperience-prefixed keys.
        if (updateFlag >= 0) {
            try {
                dataForLambda.put("experienceID", new JSONObject(new Gson().toJson(listData.get(updateFlag), Map.class)).optInt("experienceID"));
                dataForLambda.put("doctorExperienceOrganization", Organization);
                dataForLambda.put("doctorExperienceDesignation", Designation);
                dataForLambda.put("doctorExperienceCountry", selectedCountry);
                serviceName = "updateDoctorExperience";
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else {
            serviceName = "insertDoctorExperience";
        }

        new CallService(Services.mainUrl, serviceName, true, Request.Method.POST, new JSONObject(dataForLambda), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject responseJson = new JSONObject(response.toString());
                    if(responseJson.has("description")&&responseJson.get("description").toString().equals("invalid Token")){
                        PatientLoginMainActivity.tokenExpired=true;
                    }else if(responseJson.has("Description")&&responseJson.get("Description").toString().equals("invalid Token")){
                        PatientLoginMainActivity.tokenExpired=true;
                    }
                    if(PatientLoginMainActivity.tokenExpired){
                        ((PatientLoginMainActivity)getActivity()).showInvalidTokenMsg();
                        return;
                    }
                    // Only a Description of exactly sucess counts as success; any other reply
                    // leaves the form and the list unchanged.
                    if (responseJson.get("Description").equals("sucess")) {

                        String lastID = responseJson.get("last_id").toString();
                        // last_id is compared as text, so only the exact form -1.0 is reported as
                        // a duplicate, and the form then stays open for correction.
                        if (lastID.equals("-1.0")) {
                            showToast("Experience Already Added");
                        } else {
                            // updateFlag is read when the reply arrives. DeleteLambda shifts it if
                            // an earlier row was removed in the meantime, so the right row is
                            // replaced.
                            if (updateFlag >= 0) {
                                listData.set(updateFlag, dataForLambda);
                                updateFlag = -1;
                                ((PatientLoginMainActivity)getActivity()).showSnackBar("Experience Updated");

                            } else {
                                lastID = responseJson.get("last_id").toString();
                                // A new row gets the server's last_id as its experienceID string,
                                // which later edits and deletes read back.
                                dataForLambda.put("experienceID", lastID);
                                listData.add(dataForLambda);
                                ((PatientLoginMainActivity)getActivity()).showSnackBar("Experience Added");
                            }
                            // After either success path the form is emptied and hidden. Clearing
                            // the country and city text also empties the selections through their
                            // watchers.
                            adapter.notifyDataSetChanged();
                            etOrganization.setText("");
                            etDesignation.setText("");
                            etStartDate.setText("");
                            etEndDate.setText("");
                            spinnerCity.setText("");
                            spinnerCity.setEnabled(false);
                            spinnerCountry.setText("");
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
     * Builds a new adapter over listData and attaches it with a vertical layout manager; it is
     * called from the experience load. An empty list opens the add form right away, because no row
     * will bind to hide it.
     */
    public void FillList() {
        if (listData == null) {
            showToast("Check your Internet Connection");
        }
        if (listData.size() < 1) {
            addLayout.setVisibility(View.VISIBLE);
            tvAddMore.setVisibility(View.GONE);
        }

        adapter = new RecyclerAdapterWithInterface(getActivity(), listData, R.layout.custom_doctor_experience, new FillAdapter() {

            @Override
            public void setonBindRecyclerView(RecyclerView.ViewHolder holder, final int pos) {
                final ViewHolder viewHolder = (ViewHolder) holder;

                try {
                    // Every bind collapses the form and shows the add-more link. Whenever rows are
                    // drawn, including after notifyDataSetChanged, an open form is hidden.
                    addLayout.setVisibility(View.GONE);
                    tvAddMore.setVisibility(View.VISIBLE);
                    // The map goes through Gson into a JSONObject so the opt accessors can read
                    // each value whatever its stored type.
                    JSONObject dataListJson = new JSONObject(new Gson().toJson(listData.get(pos), Map.class));

                    String address = dataListJson.optString("doctorExperienceCity") + ", " + dataListJson.optString("doctorExperienceCounty");
                    String startDate = dataListJson.optString("doctorExperienceStartDate");
                    String endDate = dataListJson.optString("doctorExperienceEndDate");


                    // Dates may carry a time after a T. Keeping index 0 turns 2019-03-01T00:00:00
                    // into 2019-03-01, and a date with no T passes through whole.
                    final String startDateArr[] = startDate.split("T");
                    final String endDateArr[] = endDate.split("T");



                    String duration = "";

                    // A stored end date that starts with the sentinel reads as ongoing instead of
                    // as a date range.
                    if(endDateArr[0].startsWith("0000-00-00"))
                        duration = "From " +convertDate(startDateArr[0])+" ongoing";
                    else
                        duration = "From " +convertDate(startDateArr[0])+" to "+convertDate(endDateArr[0]);


                    final String Organization = dataListJson.optString("doctorOrganization");
                    final String Designation = dataListJson.optString("doctorDesignation");

                    viewHolder.vhTextViews.get(getString(R.string.tvAddressLine1)).setText(Organization);
                    viewHolder.vhTextViews.get(getString(R.string.tvCity)).setText(Designation);
                    viewHolder.vhTextViews.get(getString(R.string.tvName)).setText(duration);
                    viewHolder.vhTextViews.get(getString(R.string.tvCountry)).setText(address);


                    viewHolder.vhImageViews.get(getString(R.string.ivLabel)).setImageDrawable(getTextDrawable(Organization));

                    // get throws when doctorExperienceOthers is missing, and the catch below then
                    // skips the menu wiring for that row.
                    final String DeleteName = dataListJson.get("doctorExperienceOthers").toString();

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
                                                // The adapter position is read at click time rather
                                                // than the bind-time pos, so it stays right after
                                                // rows above have been removed.
                                                updateFlag = holder.getAdapterPosition();
                                                etOrganization.setText(Organization);
                                                etDesignation.setText(Designation);
                                                etStartDate.setText(startDateArr[0]);
                                                chkOngoing.setChecked(false);
                                                etEndDate.setText(endDateArr[0]);
                                                // The box is cleared first so the row's own end date
                                                // shows; rows stored with the sentinel end date
                                                // re-check it, which clears and disables the field.
                                                if(endDateArr[0].contains("0000")) chkOngoing.setChecked(true);
                                                spinnerCountry.setText(dataListJson.optString("doctorExperienceCounty"));
                                                spinnerCity.setText(dataListJson.optString("doctorExperienceCity"));
                                                spinnerCity.setEnabled(true);
                                                // The selections are assigned after the setText
                                                // calls because those calls fire the watchers that
                                                // empty them. getCountryID then finds the ID, so the
                                                // city list is refetched for this row's country.
                                                selectedCountry = dataListJson.optString("doctorExperienceCounty");
                                                selectedCity = dataListJson.optString("doctorExperienceCity");
                                                getCountryID();
                                                CallLambdaForCities();

                                                break;
                                            case R.id.delete:
                                                // The position is again read at click time;
                                                // DeleteLambda uses it both to find the row's ID and
                                                // to remove it from the list.
                                                DeleteLambda(holder.getAdapterPosition(), DeleteName);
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
     * Sends the row's experienceID and the doctor ID to deleteDoctorExperience. The list and
     * adapter change only after a sucess reply, which removes the position captured when the menu
     * was clicked.
     */
    public void DeleteLambda(final int pos, String Description) {


        HashMap<String, Object> mapExp = new HashMap<>();
        try {
            // The same Gson-to-JSON round trip as the adapter, so optInt reads the ID whether it
            // was stored as a number or a string.
            JSONObject dataListJson = new JSONObject(new Gson().toJson(listData.get(pos), Map.class));
            mapExp.put("experienceID", dataListJson.optInt("experienceID"));
            mapExp.put("docid", doctorLoginID);
            mapExp.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new CallService(Services.mainUrl, "deleteDoctorExperience", true, Request.Method.POST, new JSONObject(mapExp), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject responseJson = new JSONObject(response.toString());

                    if(responseJson.has("description")&&responseJson.get("description").toString().equals("invalid Token")){
                        PatientLoginMainActivity.tokenExpired=true;
                    }else if(responseJson.has("Description")&&responseJson.get("Description").toString().equals("invalid Token")){
                        PatientLoginMainActivity.tokenExpired=true;
                    }
                    if(PatientLoginMainActivity.tokenExpired){
                        ((PatientLoginMainActivity)getActivity()).showInvalidTokenMsg();
                        return;
                    }

                    if (responseJson.get("Description").equals("sucess")) {
                        listData.remove(pos);
                        // A row being edited below the deleted one moves up with it; an edit
                        // of the deleted row itself ends.
                        if (updateFlag > pos) updateFlag--;
                        else if (updateFlag == pos) updateFlag = -1;
                        adapter.notifyDataSetChanged();
                        ((PatientLoginMainActivity)getActivity()).showSnackBar("Experience Deleted");

                        // Clears the text fields but not the country or city. The form's
                        // visibility stays as it is unless the list is now empty.
                        etOrganization.setText("");
                        etDesignation.setText("");
                        etStartDate.setText("");
                        etEndDate.setText("");

                        if (listData.size() < 1) {
                            addLayout.setVisibility(View.VISIBLE);
                            tvAddMore.setVisibility(View.GONE);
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
     * Loads the country names into the country dropdown's adapter and attaches its listeners. The
     * view opens once the experience rows have also answered.
     */
    public void CallLambdaForCountries(){
        final HashMap<String, Object> data = new HashMap<>();
        data.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        new CallService(Services.mainUrl, "getCountries", false,Request.Method.POST, new JSONObject(data), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject responseJson = new JSONObject(response.toString());
                    if(responseJson.has("description")&&responseJson.get("description").toString().equals("invalid Token")){
                        PatientLoginMainActivity.tokenExpired=true;
                    }else if(responseJson.has("Description")&&responseJson.get("Description").toString().equals("invalid Token")){
                        PatientLoginMainActivity.tokenExpired=true;
                    }
                    if(PatientLoginMainActivity.tokenExpired){
                        ((PatientLoginMainActivity)getActivity()).showInvalidTokenMsg();
                        return;
                    }

                    // The load counts as done before the list is parsed, so a parse failure still
                    // lets the main layout appear, with no country adapter.
                    isLoadDataCountry = true;
                    setLayoutVisibility();

                    // Kept so that getCountryID and the pick handler can map names back to
                    // countryID.
                    countryListData = responseJson.optJSONArray("data");
                    adapterSpinnerCountry = new ArrayAdapter<String>(getActivity(),
                            R.layout.view_layout3);
                    adapterSpinnerCountry.setDropDownViewResource(R.layout.view_layout4);
                    for(int i=0; i<countryListData.length(); i++){
                        adapterSpinnerCountry.add(countryListData.optJSONObject(i).optString("countryName"));
                    }

                    spinnerCountry.setAdapter(adapterSpinnerCountry);
                    // The listeners go on only after the adapter is set, and only on this
                    // successful path.
                    checkAutoCompleteForCountries();


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure also counts as done, so the screen leaves the progress card.
                isLoadDataCountry = true;
                setLayoutVisibility();
                showToast("Check your Internet Connection");
            }
        });
    }

    /**
     * Fetches cities for countrySelectedID. The reply enables the city field, hides the small
     * progress bar, re-enables a held menu item and replaces the city adapter. A failed request
     * leaves the city field and the progress bar as they were.
     */
    public void CallLambdaForCities(){
        final HashMap<String, Object> data = new HashMap<>();
        data.put("id", countrySelectedID);
        data.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        new CallService(Services.mainUrl, "getCities", false,Request.Method.POST, new JSONObject(data), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject responseJson = new JSONObject(response.toString());
                    if(responseJson.has("description")&&responseJson.get("description").toString().equals("invalid Token")){
                        PatientLoginMainActivity.tokenExpired=true;
                    }else if(responseJson.has("Description")&&responseJson.get("Description").toString().equals("invalid Token")){
                        PatientLoginMainActivity.tokenExpired=true;
                    }

                    if(PatientLoginMainActivity.tokenExpired){
                        ((PatientLoginMainActivity)getActivity()).showInvalidTokenMsg();
                        return;
                    }

                    spinnerCity.setEnabled(true);
                    progressBar2.setVisibility(View.INVISIBLE);

                    // This changes nothing until both startup loads are done.
                    setLayoutVisibility();

                    if(menuItem!=null) {
                        menuItem.setEnabled(true);
                    }

                    // Each reply builds a fresh adapter, so the dropdown lists only the latest
                    // country's cities.
                    cityListData = responseJson.optJSONArray("data");
                    adapterSpinnerCity = new ArrayAdapter<String>(getActivity(),
                            R.layout.view_layout3);
                    adapterSpinnerCity.setDropDownViewResource(R.layout.view_layout4);
                    for(int i=0; i<cityListData.length(); i++){
                        adapterSpinnerCity.add(cityListData.optJSONObject(i).optString("cityName"));
                    }


                    spinnerCity.setAdapter(adapterSpinnerCity);
                    checkAutoCompleteForCities();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }
    public void setLayoutVisibility(){
        // The main layout is shown only after both the country list and the experience list have
        // answered, loaded or failed. Whichever reply arrives second reveals it, and the spinner
        // card stays until then.
        if(isLoadDataCountry&&isLoadData){
            mainLayout.setVisibility(View.VISIBLE);
            centerProgressCard.setVisibility(View.GONE);
        }
    }


}
