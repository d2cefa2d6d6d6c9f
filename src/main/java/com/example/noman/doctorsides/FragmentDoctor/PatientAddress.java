/*
 * Shows a patient's saved addresses in a list and lets the user add, edit or delete them, with at
 * most two addresses allowed. The starting list comes from the "data" argument as a JSON array
 * string and is held in ListData, which the RecyclerView adapter reads directly. Every change goes
 * to the server through CallService, and only a success reply changes ListData; after that the
 * list is copied back to PatientProfileFragment. The country list is fetched when the view is
 * created, and picking a country fetches its cities. A country or city counts as chosen only when
 * it is picked from the dropdown, because any typing in those fields clears the selection.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;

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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientAddress extends ParentFragment {

    @view
    public RecyclerView recyclerView;
    public RecyclerAdapterWithInterface adapter;
    public LinearLayoutManager layoutManager;
    @view
    public LinearLayout addLayout,mainLayout;
    @view
    public AppCompatTextView tvAddMore,tvCancel,tvAdd;
    /**
     * True while the form is editing an existing row. InsertLambda reads it to choose between the
     * update call and the insert call.
     */
    boolean update = false;
    /**
     * Only paID gets an initial value here (-1); positionUpdate starts at 0. Both are set from the
     * edit menu and give the server id and the list index of the row being edited.
     */
    int positionUpdate,paID = -1;

    @view
    public ProgressBar progressBar2;
    @view
    public ProgressBar progressBarCenter;
    /**
     * Raw server arrays behind the dropdowns. They are kept so a chosen country name can be mapped
     * back to its countryID.
     */
    public JSONArray cityListData,countryListData;

    @view
    public AppCompatAutoCompleteTextView spinnerCity,spinnerCountry;
    @view
    public AppCompatEditText etAddressLine1,etAddressLine2;
    @view
    public TextInputLayout tiAddressLine1,tiSpinnerCity,tiSpinnerCountry;


    /**
     * selectedCountry and selectedCity hold a name only after a dropdown pick or an edit preload.
     * The text watchers reset them to "" on any text change, so typed text alone fails validation
     * in tvAdd.
     */
    String AddressLine1 = "",AddressLine2 = "",selectedCountry = "",selectedCity = "";

    /**
     * Shared with the adapter, which reads this same list. Callers change it in place and then
     * call notifyDataSetChanged.
     */
    public ArrayList<JSONObject> ListData;
    /**
     * The countryID of the current country, sent as "id" to getCities.
     */
    int countrySelectedID = 0;
    /**
     * isLoadData marks the address list as loaded and isLoadDataCountry marks the countries as
     * loaded or failed. setLayoutVisibility needs both.
     */
    boolean isLoadData = false,isLoadDataCountry = false;

    ArrayAdapter<String> adapterSpinnerCountry,adapterSpinnerCity;

    /**
     * Starts true and is cleared after the first inflation. Later calls return the cached
     * mFragView, so they do not re-inflate or fetch countries again.
     */
    public boolean viewCreated = true;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if(viewCreated){
            mFragView = inflater.inflate(R.layout.patient_address, container, false);
            // Runs right after inflation and before any @view field is used below.
            initAnnotation(this);
            setHasOptionsMenu(true);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            addLayout.setVisibility(View.GONE);
            tvAddMore.setVisibility(View.GONE);
            //Calling Lambda To Fatch countries for spinners
            CallLambdaForCountries();
            // The "data" string must parse as a JSON array. If parsing throws, isLoadData stays
            // false and the main layout stays hidden behind the centre progress bar.
            if(getArguments() != null) {
                try {
                    ListData = new ArrayList<>();
                    JSONArray array = new JSONArray(getArguments().getString("data"));
                    for (int i = 0; i < array.length(); i++) {
                        ListData.add(array.optJSONObject(i));
                    }
                    isLoadData = true;
                    setLayoutVisibility();
                    FillList();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            viewCreated =false;
        }
        return  mFragView;
    }


    @onClick
    public void tvAddMore(){
        update = false;
        // The two-address limit is checked against the current list size. With two rows present,
        // only the toast is shown.
        if(ListData.size() < 2) {
            etAddressLine1.setText("");
            etAddressLine2.setText("");
            // Once the text watchers are attached, clearing these fields also resets selectedCity
            // and selectedCountry, so the new entry needs fresh dropdown picks.
            spinnerCity.setText("");
            spinnerCountry.setText("");
            etAddressLine1.requestFocus();
            addLayout.setVisibility(View.VISIBLE);
            tvAddMore.setVisibility(View.GONE);
        }else {
            showToast("You can not add more than 2 addresses");
        }
    }
    @onClick
    public void tvCancel(){
        // Clearing update here means the next save after Cancel inserts a new address instead of
        // updating the one last opened for edit.
        update = false;
        addLayout.setVisibility(View.GONE);
        tvAddMore.setVisibility(View.VISIBLE);
    }
    @onClick
    public void tvAdd(){
        AddressLine1 =  etAddressLine1.getText().toString();
        AddressLine2 = etAddressLine2.getText().toString();


        if (!isEntered(AddressLine1))tiAddressLine1.setError("Enter Address");
        else if (!isEntered(selectedCountry)) {
            removeError(tiAddressLine1);
            tiSpinnerCountry.setError("Selected Country");
        }
        else if (!isEntered(selectedCity)){
            removeError(tiAddressLine1);
            removeError(tiSpinnerCountry);
            tiSpinnerCity.setError("Selected City");
        }
        else {
            removeError(tiAddressLine1);
            removeError(tiSpinnerCountry);
            removeError(tiSpinnerCity);
            InsertLambda();
        }
    }

    public void InsertLambda(){
        // dataForList becomes the local list row. It repeats the sent fields and adds cityName and
        // countryName. params is the request body: the four address fields plus the credentials
        // map.
        final HashMap<String, Object> dataForList = new HashMap<>();
        final HashMap<String, Object> params = new HashMap<>();

        dataForList.put("patientAddressLine1",AddressLine1);
        dataForList.put("patientAddressLine2",AddressLine2);
        dataForList.put("patientAddressCity",selectedCity);
        dataForList.put("cityName",selectedCity);
        dataForList.put("patientAddressCountry",selectedCountry);
        dataForList.put("countryName",selectedCountry);

        params.put("patientAddressLine1",AddressLine1);
        params.put("patientAddressLine2",AddressLine2);
        params.put("patientAddressCity",selectedCity);
        params.put("patientAddressCountry",selectedCountry);

        params.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        String lambdaName="";
        // An update sends paID and uses doctorLoginID as patientAddressID. An insert sends the
        // same id as loginID.
        if(update){
            params.put("paID",paID);
            params.put("patientAddressID",PatientLoginMainActivity.doctorLoginID);
            lambdaName = "updatePatientAddress";
        }else{
            params.put("loginID",PatientLoginMainActivity.doctorLoginID);
            lambdaName = "insertPatientAddress";
        }

        new CallService(Services.mainUrl, lambdaName, true, Request.Method.POST, new JSONObject(params), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject res = new JSONObject(response.toString());
                    // An expired token can come back under either "description" or "Description".
                    // Either one sets the shared static tokenExpired flag, and nothing here resets
                    // it.
                    if(res.has("description") && res.get("description").toString().equals("invalid Token")){
                        PatientLoginMainActivity.tokenExpired =true;
                    }else if(res.has("Description") && res.get("Description").toString().equals("invalid Token")){
                        PatientLoginMainActivity.tokenExpired =true;
                    }
                    if(PatientLoginMainActivity.tokenExpired){
                        PatientLoginMainActivity activity = (PatientLoginMainActivity)getActivity();
                        activity.showInvalidTokenMsg();
                    }else{
                        // get throws if "Description" is missing. The catch below swallows that,
                        // so the list and form stay as they were.
                        if(res.get("Description").equals("sucess")){
                            // last_id is parsed as a number. A value below 1, such as "0", means
                            // the server stored nothing, so only the toast is shown. "17" becomes
                            // the paID of the new or edited row.
                            if(Float.parseFloat(res.get("last_id").toString())<1){
                                showToast("Address Already Added");
                            }else{
                                dataForList.put("paID",res.get("last_id").toString());
                                if(update){
                                    update = false;
                                    // The edited row is replaced at the index taken when the edit
                                    // menu was opened, not looked up by paID.
                                    ListData.set(positionUpdate,new JSONObject(dataForList));
                                }else{
                                    ListData.add(new JSONObject(dataForList));
                                }
                                adapter.notifyDataSetChanged();
                                // Done after the local change so the profile screen gets the
                                // updated list.
                                setBackFragmentData();
                                addLayout.setVisibility(View.GONE);
                                tvAddMore.setVisibility(View.VISIBLE);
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

    void FillList() {
        if (ListData==null){
            showToast("Check your Internet Connection");
        }

        // With no rows, the add form opens at once and "add more" stays hidden.
        if(ListData.size()<1){
            addLayout.setVisibility(View.VISIBLE);
            tvAddMore.setVisibility(View.GONE);
        }

        adapter = new RecyclerAdapterWithInterface(getActivity(), ListData, R.layout.custom_doctor_address_by_patient, new FillAdapter() {
            @Override
            public void setonBindRecyclerView(final RecyclerView.ViewHolder holder, final int position) {
                final ViewHolder viewHolder = (ViewHolder) holder;

                try {
                    // Each time a row binds, the form is hidden and "add more" is shown. With rows
                    // present, this also applies when the adapter is first attached.
                    addLayout.setVisibility(View.GONE);
                    tvAddMore.setVisibility(View.VISIBLE);
                    // The row must have patientAddressLine1, patientAddressLine2,
                    // patientAddressCity, patientAddressCountry and paID. A missing key throws
                    // JSONException, which is caught, leaving that row partly filled.
                    final JSONObject item = ListData.get(position);

                    viewHolder.vhTextViews.get(getString(R.string.tvAddressLine1)).setText(item.get("patientAddressLine1").toString()+" "+item.get("patientAddressLine2").toString() );
                    viewHolder.vhTextViews.get(getString(R.string.tvCity)).setText(item.get("patientAddressCity")+", " );
                    viewHolder.vhTextViews.get(getString(R.string.tvCountry)).setText(item.get("patientAddressCountry").toString() );

                    viewHolder.vhImageViews.get(getString(R.string.ivLabel)).setImageDrawable(getTextDrawable(item.get("patientAddressLine1").toString()));

                    // Captured at bind time, so the delete call uses the id and name of the row
                    // this holder showed when it was bound.
                    final String DeleteName = item.get("patientAddressLine1").toString();
                    final String DeleteID = item.get("paID").toString();

                    viewHolder.vhImageViews.get(getString(R.string.ivMore)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popup = new PopupMenu(getActivity(), viewHolder.vhImageViews.get(getString(R.string.ivMore)));
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem menuItem) {
                                    try {
                                        switch (menuItem.getItemId()) {
                                            case R.id.edit:
                                                update = true;
                                                // Edit mode is kept in update, paID and
                                                // positionUpdate until InsertLambda's success
                                                // callback, which clears update and writes the
                                                // edited row at positionUpdate (a delete or
                                                // Cancel clears update too).
                                                paID = item.optInt("paID");
                                                // The adapter position is read when the menu is
                                                // clicked, so it matches the row's current index
                                                // even if it has moved since bind.
                                                positionUpdate = viewHolder.getAdapterPosition();
                                                addLayout.setVisibility(View.VISIBLE);
                                                tvAddMore.setVisibility(View.GONE);
                                                etAddressLine1.setText(item.optString("patientAddressLine1"));
                                                etAddressLine2.setText(item.optString("patientAddressLine2"));
                                                spinnerCountry.setText(item.optString("patientAddressCountry"));
                                                spinnerCity.setText(item.optString("patientAddressCity"));
                                                // The selections are set after the setText calls
                                                // above, because those calls fire the text watchers
                                                // that reset the selections to "".
                                                selectedCountry = item.optString("patientAddressCountry");
                                                selectedCity = item.optString("patientAddressCity");
                                                // Fetching countries again lets the response find
                                                // selectedCountry in the list and preload its cities
                                                // for the edit.
                                                CallLambdaForCountries();
                                                break;
                                            case R.id.delete:
                                                // The position is read at click time so that the
                                                // right entry is removed from ListData when the
                                                // delete succeeds.
                                                DeleteLambda(holder.getAdapterPosition(), DeleteID, DeleteName);
                                                break;

                                        }
                                    }catch (Exception e){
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
        // Set up after the adapter is built. The adapter is attached last, so rows bind only once
        // the list is complete.
        layoutManager= new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    public void DeleteLambda(final int position,String deleteID,final String deleteName){
        final HashMap<String, Object> params = new HashMap<>();

        // Only the address id and the credentials are sent. The row is found again by position
        // when the reply arrives.
        params.put("addressID", deleteID);

        PatientLoginMainActivity ac = (PatientLoginMainActivity) getActivity();
        params.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        new CallService(Services.mainUrl, "deletePatientAddress", true, Request.Method.POST, new JSONObject(params), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject res = new JSONObject(response.toString());
                    if(res.has("description") && res.get("description").toString().equals("invalid Token")){
                        PatientLoginMainActivity.tokenExpired =true;
                    }else if(res.has("Description") && res.get("Description").toString().equals("invalid Token")){
                        PatientLoginMainActivity.tokenExpired =true;
                    }
                    if(PatientLoginMainActivity.tokenExpired){
                        PatientLoginMainActivity activity = (PatientLoginMainActivity) getActivity();
                        activity.showInvalidTokenMsg();
                    }else{
                        // Same token check as in InsertLambda. The row is removed only when
                        // Description is "sucess".
                        if(res.get("Description").equals("sucess")){
                            // position is the index captured when Delete was clicked.
                            ListData.remove(position);
                            adapter.notifyDataSetChanged();
                            setBackFragmentData();
                            PatientLoginMainActivity ac = (PatientLoginMainActivity) getActivity();
                            ac.showSnackBar("Address Deleted");
                            // The cleared form is left in insert mode, so an edit opened on the
                            // deleted row cannot update it.
                            update = false;
                            etAddressLine1.setText("");
                            etAddressLine2.setText("");
                            spinnerCity.setText("");
                            spinnerCountry.setText("");
                            // Deleting the last address brings back the empty-list state: the add
                            // form is shown and "add more" is hidden.
                            if(ListData.size()<1){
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

    public void CallLambdaForCountries(){
        final HashMap<String, Object> params = new HashMap<>();
        // The country request carries only the credentials map.
        params.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        new CallService(Services.mainUrl, "getCountries", true, Request.Method.POST, new JSONObject(params), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject res = new JSONObject(response.toString());

                    if(res.has("description") && res.get("description").toString().equals("invalid Token")){
                        PatientLoginMainActivity.tokenExpired =true;
                    }else if(res.has("Description") && res.get("Description").toString().equals("invalid Token")){
                        PatientLoginMainActivity.tokenExpired =true;
                    }
                    if(PatientLoginMainActivity.tokenExpired){
                        PatientLoginMainActivity activity = (PatientLoginMainActivity)getActivity();
                        activity.showInvalidTokenMsg();
                    }else{
                        // Counted as loaded before parsing, so the layout can be revealed even if
                        // the parsing below throws.
                        isLoadDataCountry = true;
                        setLayoutVisibility();
                        countryListData = res.optJSONArray("data");

                        adapterSpinnerCountry = new ArrayAdapter<String>(getActivity(), R.layout.view_layout4);
                        adapterSpinnerCountry.setDropDownViewResource(R.layout.view_layout4);

                        // callCity limits the city fetch to the first matching country name, even
                        // if the name appears more than once.
                        boolean callCity = true;
                        for (int i=0; i<countryListData.length();i++){
                            adapterSpinnerCountry.add(countryListData.optJSONObject(i).optString("countryName"));
                            // Matches only when selectedCountry was preset, for example by the
                            // edit menu. The matching id is stored before CallLambdaForCities,
                            // which reads it.
                            if(selectedCountry.equals(countryListData.optJSONObject(i).optString("countryName")) && callCity){
                                countrySelectedID = countryListData.optJSONObject(i).optInt("countryID");
                                progressBar2.setVisibility(View.VISIBLE);
                                spinnerCity.setEnabled(false);
                                CallLambdaForCities();
                                callCity = false;
                            }
                        }
                        // The adapter is set after the loop has added every name, so the dropdown
                        // offers the full list.
                        spinnerCountry.setAdapter(adapterSpinnerCountry);

                        // Runs on every successful country response, so each refetch adds another
                        // click listener and text watcher to the country field.
                        checkAutoCompleteForCountries();


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed fetch also counts as loaded, so the screen is still revealed, though
                // without a country list.
                isLoadDataCountry = true;
                setLayoutVisibility();
                showToast("Check your Internet Connection");
            }
        });
    }
    public void CallLambdaForCities(){
        final HashMap<String, Object> params = new HashMap<>();
        // Uses the countrySelectedID stored by the caller just before this request.
        params.put("id", countrySelectedID);

        params.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        new CallService(Services.mainUrl, "getCities", false, Request.Method.POST, new JSONObject(params), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject res = new JSONObject(response.toString());

                    if(res.has("description") && res.get("description").toString().equals("invalid Token")){
                        PatientLoginMainActivity.tokenExpired =true;
                    }else if(res.has("Description") && res.get("Description").toString().equals("invalid Token")){
                        PatientLoginMainActivity.tokenExpired =true;
                    }
                    if(PatientLoginMainActivity.tokenExpired){
                        PatientLoginMainActivity activity = (PatientLoginMainActivity)getActivity();
                        activity.showInvalidTokenMsg();
                    }else{
                        // The city field and progressBar2 are restored in both the success path
                        // and the error path, undoing the disabling done before the request.
                        spinnerCity.setEnabled(true);
                        progressBar2.setVisibility(View.INVISIBLE);
                        spinnerCity.requestFocus();

                        // Each item's cityName fills a new adapter, which replaces any list left
                        // from an earlier country.
                        cityListData = res.optJSONArray("data");

                        adapterSpinnerCity = new ArrayAdapter<String>(getActivity(), R.layout.view_layout4);
                        adapterSpinnerCity.setDropDownViewResource(R.layout.view_layout4);
                        for (int i=0; i<cityListData.length();i++){
                            adapterSpinnerCity.add(cityListData.optJSONObject(i).optString("cityName"));
                        }
                        spinnerCity.setAdapter(adapterSpinnerCity);

                        // As with countries, each response adds another set of listeners to the
                        // city field.
                        checkAutoCompleteForCities();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                spinnerCity.setEnabled(true);
                progressBar2.setVisibility(View.INVISIBLE);
                showToast("Check your Internet Connection");
            }
        });
    }

    public void checkAutoCompleteForCountries(){
        // AutoCompleteTextView treats a threshold of 0 or less as 1, so suggestions appear after
        // one typed character.
        spinnerCountry.setThreshold(0);
        spinnerCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Clearing the city first means a city chosen under the old country cannot stay
                // selected.
                spinnerCity.setText("");
                // Picking an item rewrites the field's text, which makes the watcher clear
                // selectedCountry. This listener then sets it again from the picked entry.
                selectedCountry = adapterSpinnerCountry.getItem(pos);

                // Finds the picked name in countryListData to get the countryID that
                // CallLambdaForCities will send.
                for (int i=0; i<countryListData.length();i++){
                    if(countryListData.optJSONObject(i).optString("countryName").equals(selectedCountry)){
                        countrySelectedID = countryListData.optJSONObject(i).optInt("countryID");
                        break;
                    }
                }
                progressBar2.setVisibility(View.VISIBLE);
                spinnerCity.setEnabled(false);
                CallLambdaForCities();
            }
        });

        spinnerCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the text, even a single character, drops the selection until a
                // dropdown item is picked again.
                selectedCountry = "";
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {}
        });
    }

    public void checkAutoCompleteForCities(){
        spinnerCity.setThreshold(0);
        spinnerCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Set only here or by the edit preload. The watcher below clears it on any typed
                // change.
                selectedCity = adapterSpinnerCity.getItem(pos);
            }
        });

        spinnerCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                selectedCity = "";
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {}
        });
    }

    public void setLayoutVisibility(){
        // The main layout appears only after both the address list and the country list have
        // loaded (or the countries failed to). Whichever finishes second reveals it.
        if (isLoadData && isLoadDataCountry) {
            mainLayout.setVisibility(View.VISIBLE);
            progressBarCenter.setVisibility(View.GONE);
        }
    }


    /**
     * Copies ListData into PatientProfileFragment, found by the tag "PatientProfileFragment", and
     * has that fragment refresh its address display.
     */
    public void setBackFragmentData(){
        try {
            PatientProfileFragment fragment = (PatientProfileFragment) getActivity().getSupportFragmentManager().findFragmentByTag("PatientProfileFragment");
            JSONArray array = new JSONArray();
            for (int i=0; i<ListData.size(); i++){
                // Each row is re-parsed from its string, so the profile gets separate JSONObject
                // instances rather than the ones this list holds.
                array.put(new JSONObject(ListData.get(i).toString()));
            }
            fragment.addressArray = array;
            // Runs after addressArray has been replaced, so setUserAddress works on the new array.
            fragment.setUserAddress();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
