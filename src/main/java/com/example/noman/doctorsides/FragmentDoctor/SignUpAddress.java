/*
 * Lets a doctor keep a short list of addresses: it loads the saved addresses, the country list
 * and, per chosen country, a city list from a remote service, and shows the addresses in a
 * RecyclerView with edit and delete actions on each row. On first creation it fires the country
 * and address requests, and the main layout appears only after both have answered, whether they
 * succeed or fail. The add form sends an insert when updateFlag is negative and an update of that
 * list index when it is zero or more; replies then change listDataAddress in place and refresh the
 * adapter. Country and city must be picked from their dropdowns, because typing in either field
 * clears the picked value. Every reply first checks for an invalid token and stops if the
 * activity's shared tokenExpired flag is set.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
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

public class SignUpAddress extends ParentFragment {
    @view
    public TextInputLayout tiSpinnerCountry, tiSpinnerCity, tiAddressLine1;
    @view
    public AppCompatEditText etAddressLine2, etAddressLine1;
    @view
    public AppCompatButton btnAdd;
    @view
    public AppCompatAutoCompleteTextView spinnerCountry, spinnerCity;
    @view
    public AppCompatSpinner spinnerAddressType;
    @view
    public LinearLayout addLayout, mainLayout;
    @view
    public ProgressBar progressBar2, progressBarCenter;
    @view
    public AppCompatTextView tvAdd, tvCancel, tvAddMore, tvNext;
    /**
     * Hold the "data" arrays of the last getCities and getCountries replies; countryListData is
     * searched by countryName to find the countryID that the city request sends.
     */
    public JSONArray cityListData, countryListData;
    @view
    public RecyclerView recyclerViewAddress;
    public LinearLayoutManager layoutManager;
    public RecyclerAdapterWithInterface adapter;
    /**
     * Copied from PatientLoginMainActivity in onCreateView and sent as daID when loading,
     * doctorAddressID when inserting and docid when deleting.
     */
    String doctorLoginID = "";
    ArrayList<String> addressTypes;
    /**
     * True only until the first onCreateView finishes; later calls return the existing mFragView
     * without inflating it again or repeating the requests.
     */
    public boolean viewCreated = true;
    /**
     * Rows are Gson-built maps from getDoctorAddress or request maps added after a save; FillList
     * hands this same list to the adapter, so later add, set and remove calls followed by
     * notifyDataSetChanged update the display.
     */
    public ArrayList<HashMap<String, Object>> listDataAddress;
    /**
     * -1 means the form adds a new address; 0 or more is the index in listDataAddress of the row
     * being edited, set by the edit menu and cleared by cancel, a successful update or deleting
     * that row.
     */
    public int updateFlag = -1;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Setup runs once, so the requests below are not sent again when the view is requested
        // later.
        if (viewCreated) {


            mFragView = inflater.inflate(R.layout.signup_address, container, false);
            initAnnotation(this);
            setHasOptionsMenu(true);
            doctorLoginID = PatientLoginMainActivity.doctorLoginID;
            recyclerViewAddress.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            // Form and the add-more link stay hidden until the address reply: it shows tvAddMore,
            // and FillList opens the form when no address exists.
            addLayout.setVisibility(View.GONE);
            tvAddMore.setVisibility(View.GONE);

            // Gives the list a non-null value before the address request answers.
            listDataAddress = new ArrayList<>();
            AddSpinnerAddressType();
            CallLambdaForCountries();
            // Choosing from this field reloads cities for the current countrySelectedID; progress
            // is shown and the menu item disabled until the city reply arrives.
            spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    progressBar2.setVisibility(View.VISIBLE);
                    if(menuItem!=null){menuItem.setEnabled(false);}
                    CallLambdaForCities();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            // Together with the countries reply this decides when setLayoutVisibility shows the
            // main layout.
            CallLambdaForData();
            viewCreated = false;
        }

        return mFragView;
    }

    /**
     * selectedCountry and selectedCity are set only by a dropdown pick or by the edit action;
     * typing clears them, so InsertData rejects text that was typed but never picked.
     */
    String AddressLine1 = "", AddressLine2 = "", selectedCountry = "", selectedCity = "";
    /**
     * Sent as "id" to getCities; 0 until a country is matched.
     */
    int countrySelectedID = 0;

    /**
     * Position 0 is a prompt; positions 1 and 2 become isClinic 0 and 1 in InsertLambda, and the
     * edit action selects isClinic + 1, so a clinic row (isClinic 1) selects position 2.
     */
    public void AddSpinnerAddressType() {
        spinnerAddressType = mFragView.findViewById(R.id.spinnerAddressType);
        addressTypes = new ArrayList<>();
        addressTypes.add("Select Address Type");
        addressTypes.add("Home");
        addressTypes.add("Clinic");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.view_layout3, addressTypes);
        adapter.setDropDownViewResource(R.layout.view_layout4);
        spinnerAddressType.setAdapter(adapter);
    }

    @onClick
    public void tvAddMore() {
        // With two rows and no edit in progress the form stays closed; for example 2 rows and
        // updateFlag -1 give the toast, while 1 row opens the form.
        if (listDataAddress.size() >= 2&&updateFlag<0) {
            showToast("You cannot add more than 2 addresses");
        } else {
            // Once the text watchers are attached, clearing the country and city text also clears
            // selectedCountry and selectedCity, so a new pick is needed.
            etAddressLine1.setText("");
            etAddressLine2.setText("");
            spinnerCity.setText("");
            spinnerCountry.setText("");
            etAddressLine1.requestFocus();
            addLayout.setVisibility(View.VISIBLE);
            tvAddMore.setVisibility(View.GONE);
        }
    }

    @onClick
    public void tvCancel() {

        // Ends any edit so the next submit inserts instead of updating.
        updateFlag = -1;
        addLayout.setVisibility(View.GONE);
        tvAddMore.setVisibility(View.VISIBLE);
    }

    @onClick
    public void tvAdd() {

        InsertData();
    }

    public void CallLambdaForData() {

        // Sends the doctor id together with the shared credential map that every request here
        // carries.
        HashMap<String, Object> dataForLambda = new HashMap<>();
        dataForLambda.put("daID", doctorLoginID);
        dataForLambda.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        CallService callService = new CallService(Services.mainUrl, "getDoctorAddress", false, Request.Method.POST, new JSONObject(dataForLambda), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // The token error may arrive under either key casing; tokenExpired is a static
                    // flag on the activity, and while it stays true every reply in this fragment
                    // stops here.
                    if(jsonObject.has("description")&&jsonObject.get("description").toString().equals("invalid Token"))
                    {
                        PatientLoginMainActivity.tokenExpired = true;

                    }
                    else if(jsonObject.has("Description")&&jsonObject.get("Description").toString().equals("invalid Token"))
                    {
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    if(PatientLoginMainActivity.tokenExpired)
                    {
                        ((PatientLoginMainActivity)getActivity()).showInvalidTokenMsg();
                        return;
                    }
                    // The TypeToken makes Gson build a list of HashMaps; values typed as Object
                    // come back as Double for numbers, which the later optInt and getInt calls
                    // turn into ints.
                    Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                    }.getType();
                    listDataAddress = new Gson().fromJson(jsonObject.getJSONArray("data").toString(), type);
                    // Marks the address load done so the layout can appear once countries have
                    // also answered.
                    isLoadData=true;
                setLayoutVisibility();
                    tvAddMore.setVisibility(View.VISIBLE);

                    FillList();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply that fails to parse goes through the error path, so the layout still
                    // appears and a toast is shown.
                    onErrorResponse(new VolleyError(e));
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Setting the flag on failure keeps the centre progress bar from staying up when
                // the request fails.
                isLoadData=true;
                setLayoutVisibility();
                showToast("Check your Internet Connection");
            }
        });
    }


    public void InsertData() {

        AddressLine1 = etAddressLine1.getText().toString();
        AddressLine2 = etAddressLine2.getText().toString();
        if (spinnerAddressType.getSelectedItemPosition() < 1) {
            showToast("Select Address Type");
        } else if (!isEntered(AddressLine1)) {
            tiAddressLine1.setError("Enter Address");
            etAddressLine1.requestFocus();
        }else if (!isEntered(selectedCountry)) {
            removeError(tiAddressLine1);
            tiSpinnerCountry.setError("Enter Country");
            spinnerCountry.requestFocus();
        }

        else if(!isEntered(selectedCity))
        {
            removeError(tiAddressLine1);
            removeError(tiSpinnerCountry);
            tiSpinnerCity.setError("Enter City");
            spinnerCity.requestFocus();
        }


        else {
            removeError(tiAddressLine1);
            removeError(tiSpinnerCountry);
            removeError(tiSpinnerCity);
            InsertLambda();
        }
    }

    /**
     * Linear search by country name; when no name matches, countrySelectedID keeps its old value.
     * countryListData must be loaded before this runs.
     */
    public void getCountryID() {
        for (int i = 0; i < countryListData.length(); i++) {

            if (countryListData.optJSONObject(i).optString("countryName").equals(selectedCountry)) {
                countrySelectedID = countryListData.optJSONObject(i).optInt("countryID");
                break;
            }
        }
    }

    public void checkAutoCompleteForCountries() {
        spinnerCountry.setThreshold(0);
        spinnerCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing the city text also clears selectedCity, so a city from the previous
                // country cannot be submitted.
                spinnerCity.setText("");
                // The dropdown filters while typing, so position refers to the filtered list; the
                // name is taken from the adapter and searched in countryListData instead of using
                // position as an index.
                selectedCountry = adapterSpinnerCountry.getItem(position);
                for (int i = 0; i < countryListData.length(); i++) {

                    if (countryListData.optJSONObject(i).optString("countryName").equals(selectedCountry)) {
                        countrySelectedID = countryListData.optJSONObject(i).optInt("countryID");
                        break;
                    }
                }


                progressBar2.setVisibility(View.VISIBLE);
                spinnerCity.setEnabled(false);
                if(menuItem!=null){menuItem.setEnabled(false);}
                // Cities are reloaded for the newly matched countrySelectedID; the city field
                // stays disabled until that reply arrives.
                CallLambdaForCities();
            }
        });
        spinnerCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text change clears the pick; a dropdown choice writes its text before
                // onItemClick runs, so the value set there survives.
                selectedCountry = "";
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    public void checkAutoCompleteForCities() {
        spinnerCity.setThreshold(0);
        spinnerCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Taken from the adapter, because the dropdown position is within the filtered
                // list.
                selectedCity = adapterSpinnerCity.getItem(position);
            }
        });
        spinnerCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing or clearing the city text removes the picked city, so InsertData asks for
                // a city again.
                selectedCity = "";
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }


    public void InsertLambda() {

        // Postal code, state and the free-text city and state fields go out empty; city and
        // country are the picked names.
        HashMap<String, Object> dataForLambda = new HashMap<>();
        dataForLambda.put("doctorAddressID", doctorLoginID);
        dataForLambda.put("doctorAddressLine1", AddressLine1);
        dataForLambda.put("doctorAddressLine2", AddressLine2);
        dataForLambda.put("doctorAddressPostalCode", "");
        dataForLambda.put("doctorAddressState", "");
        dataForLambda.put("doctorAddressCity", selectedCity);
        dataForLambda.put("doctorAddressCountry", selectedCountry);
        dataForLambda.put("doctorAddressCityEntered", "");
        dataForLambda.put("doctorAddressStateEntered", "");

        dataForLambda.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        // InsertData has already rejected position 0, so isClinic is always set here: Home sends
        // 0, Clinic sends 1.
        if (spinnerAddressType.getSelectedItemPosition() == 1) {
            dataForLambda.put("isClinic", 0);
        } else if (spinnerAddressType.getSelectedItemPosition() == 2) {
            dataForLambda.put("isClinic", 1);
        }
        String methodname = "";
        // The row's map is turned into JSON so optInt can read its daID whether it is stored as a
        // Double from the load or a String from a save.
        if (updateFlag >= 0) {
            JSONObject jobject = null;
            try {
                jobject = new JSONObject(new Gson().toJson(listDataAddress.get(updateFlag), Map.class));
                // This daID stays in dataForLambda, so the row that replaces the old one when the
                // update succeeds still carries it for later edits and deletes.
                dataForLambda.put("daID", jobject.optInt("daID"));
                methodname = "updateDoctorAddress";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            methodname = "insertDoctorAddress";
        }
        // The method name picks insertDoctorAddress or updateDoctorAddress; the reply is handled
        // the same way for both.
        CallService callService = new CallService(Services.mainUrl, methodname, true, Request.Method.POST, new JSONObject(dataForLambda), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    if(jsonObject.has("description")&&jsonObject.get("description").toString().equals("invalid Token"))
                    {
                        PatientLoginMainActivity.tokenExpired = true;

                    }
                    else if(jsonObject.has("Description")&&jsonObject.get("Description").toString().equals("invalid Token"))
                    {
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    if(PatientLoginMainActivity.tokenExpired)
                    {
                        ((PatientLoginMainActivity)getActivity()).showInvalidTokenMsg();
                        return;
                    }
                    // Only a Description equal to this exact text counts as success; a reply
                    // without that key throws and is caught below, leaving the list and form
                    // unchanged.
                    if (jsonObject.get("Description").equals("sucess")) {
                        // A last_id that prints as -1.0 is treated as an address already present,
                        // and nothing in the list changes.
                        if (jsonObject.get("last_id").toString().equals("-1.0")) {
                            showToast("Address Already Added");
                        } else {

                            // Row labels are numbered by a counter during binding, so it restarts
                            // at 0 before the refresh rebinds the rows.
                            positionOfList = 0;
                            if (updateFlag >= 0) {
                                // The request map itself becomes the row, so it carries the same
                                // doctorAddressLine1, city, country and isClinic keys that the row
                                // binder reads.
                                listDataAddress.set(updateFlag, dataForLambda);
                                updateFlag = -1;
                                ((PatientLoginMainActivity) (getActivity())).showSnackBar("Address Updated");
                            } else {
                                String id = jsonObject.get("last_id").toString();
                                // New rows keep the returned last_id under daID, as rows loaded
                                // from the service do, so they can be edited and deleted.
                                dataForLambda.put("daID", id);
                                listDataAddress.add(dataForLambda);
                                ((PatientLoginMainActivity) (getActivity())).showSnackBar("Address Added");
                            }

                            // After the list changes, the form is cleared and closed and the
                            // add-more link comes back.
                            adapter.notifyDataSetChanged();
                            etAddressLine1.setText("");
                            etAddressLine2.setText("");
                            spinnerCity.setText("");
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
     * Called after each address load; it builds a new adapter over the current listDataAddress and
     * opens the form when the list is empty.
     */
    public void FillList() {
        if(listDataAddress==null){showToast("Check your Internet Connection");}
        if (listDataAddress.size() < 1) {
            addLayout.setVisibility(View.VISIBLE);
            tvAddMore.setVisibility(View.GONE);
        }


        adapter = new RecyclerAdapterWithInterface(getActivity(), listDataAddress, R.layout.custom_doctor_address, new FillAdapter() {
            @Override
            public void setonBindRecyclerView(RecyclerView.ViewHolder holder1, int position) {

                final ViewHolder holder = (ViewHolder) holder1;
                try {
                    // Binding any row closes the form, so once rows are shown the form starts
                    // hidden.
                    addLayout.setVisibility(View.GONE);
                    tvAddMore.setVisibility(View.VISIBLE);
                    // Going through Gson to JSONObject lets optString and optInt read the row with
                    // defaults, whichever way its values were stored.
                    final JSONObject dataItem = new JSONObject(new Gson().toJson(listDataAddress.get(position), Map.class));
                    final String AddressLine1 = dataItem.optString("doctorAddressLine1");
                    final String AddressLine2 = dataItem.optString("doctorAddressLine2");
                    String cityCountry = dataItem.optString("doctorAddressCity") + ", " + dataItem.optString("doctorAddressCountry");
                    // isClinic 1 labels the row as a clinic; 0 or a missing key labels it as home.
                    if (dataItem.optInt("isClinic", 0) == 1) {
                        holder.vhTextViews.get(getString(R.string.tvCountry)).setText("Clinic Address");
                    } else {
                        holder.vhTextViews.get(getString(R.string.tvCountry)).setText("Home Address");
                    }
                    holder.vhTextViews.get(getString(R.string.tvAddressLine1)).setText(AddressLine1 + " " + AddressLine2);
                    holder.vhTextViews.get(getString(R.string.tvCity)).setText(cityCountry);
                    // Labels follow bind order, not adapter position; after a reset to 0, binding
                    // two rows in turn gives "1" then "2".
                    positionOfList++;
                    holder.vhImageViews.get(getString(R.string.ivLabel)).setImageDrawable(getTextDrawable("" + positionOfList));
                    holder.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    holder.vhImageViews.get(getString(R.string.ivMore)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The popup menu comes from R.menu.itemclick, and its edit and delete
                            // items are handled below.
                            PopupMenu popup = new PopupMenu(getActivity(), holder.vhImageViews.get(getString(R.string.ivMore)));
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    try {


                                        switch (item.getItemId()) {


                                            case R.id.edit:

                                                addLayout.setVisibility(View.VISIBLE);
                                                tvAddMore.setVisibility(View.GONE);
                                                etAddressLine1.requestFocus();
                                                // getAdapterPosition gives the row's current index,
                                                // which may differ from the position captured at
                                                // bind time after deletes.
                                                updateFlag = holder.getAdapterPosition();
                                                etAddressLine1.setText(AddressLine1);
                                                etAddressLine2.setText(AddressLine2);
                                                spinnerCountry.setText(dataItem.optString("doctorAddressCountry"));
                                                spinnerCity.setText(dataItem.optString("doctorAddressCity"));
                                                // Maps isClinic 0 or 1 back to spinner position 1 or
                                                // 2.
                                                spinnerAddressType.setSelection(dataItem.optInt("isClinic", 0) + 1);

                                                spinnerCity.setEnabled(true);
                                                // These are set after setText because the text
                                                // watchers clear them whenever the field text
                                                // changes.
                                                selectedCountry = dataItem.optString("doctorAddressCountry");
                        selectedCity=dataItem.optString("doctorAddressCity");
                                                // Looks up the id for the stored country name so the
                                                // city request below asks for that country's cities.
                                                getCountryID();
                                                CallLambdaForCities();
                                                break;
                                            case R.id.delete:

                                                // Uses the current adapter position for the same
                                                // reason as the edit branch.
                                                DeleteLambda(holder.getAdapterPosition(),AddressLine1);
                                                break;
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                    // Returning false reports the click as not consumed.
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
        // A new vertical layout manager is attached with each new adapter.
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewAddress.setLayoutManager(layoutManager);
        recyclerViewAddress.setAdapter(adapter);
    }

    /**
     * Deletes by the row's daID.
     */
    public void DeleteLambda(final int position,final String addressLine1) {

        // The row's daID is sent as doctorAddressID together with the doctor id and credentials.
        HashMap<String, Object> dataForLambda = new HashMap<>();
        JSONObject jobject = null;
        try {
            jobject = new JSONObject(new Gson().toJson(listDataAddress.get(position), Map.class));
            // getInt turns a stored Double such as 7.0, or a numeric string, into the int 7.
            dataForLambda.put("doctorAddressID", jobject.getInt("daID"));
            dataForLambda.put("docid", doctorLoginID);
            dataForLambda.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CallService callService = new CallService(Services.mainUrl, "deleteDoctorAddress", true, Request.Method.POST, new JSONObject(dataForLambda), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());

                    if(jsonObject.has("description")&&jsonObject.get("description").toString().equals("invalid Token"))
                    {
                        PatientLoginMainActivity.tokenExpired = true;

                    }
                    else if(jsonObject.has("Description")&&jsonObject.get("Description").toString().equals("invalid Token"))
                    {
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    if(PatientLoginMainActivity.tokenExpired)
                    {
                        ((PatientLoginMainActivity)getActivity()).showInvalidTokenMsg();
                        return;
                    }
                    // Same success text check as the insert reply; on success the row is removed
                    // by the index given when the delete started.
                    if (jsonObject.get("Description").equals("sucess")) {
                        // Resets the row label counter before notifyDataSetChanged rebinds the
                        // rows.
                        positionOfList=0;
                        listDataAddress.remove(position);
                        // A row being edited below the deleted one moves up with it; an edit
                        // of the deleted row itself ends.
                        if (updateFlag > position) updateFlag--;
                        else if (updateFlag == position) updateFlag = -1;
                        adapter.notifyDataSetChanged();
                        ((PatientLoginMainActivity) (getActivity())).showSnackBar("Address Deleted");
                        etAddressLine1.setText("");
                        etAddressLine2.setText("");
                        spinnerCity.setText("");
                        spinnerCountry.setText("");
                        // With the last address gone the form opens, as FillList does for an empty
                        // list.
                        if (listDataAddress.size() < 1) {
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

    public void CallLambdaForCountries() {
        HashMap<String, Object> dataForLambda = new HashMap<>();
        // The country request sends only the credential map.
        dataForLambda.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        CallService callService = new CallService(Services.mainUrl, "getCountries", false, Request.Method.POST, new JSONObject(dataForLambda), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    if(jsonObject.has("description")&&jsonObject.get("description").toString().equals("invalid Token"))
                    {
                        PatientLoginMainActivity.tokenExpired = true;

                    }
                    else if(jsonObject.has("Description")&&jsonObject.get("Description").toString().equals("invalid Token"))
                    {
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    if(PatientLoginMainActivity.tokenExpired)
                    {
                        ((PatientLoginMainActivity)getActivity()).showInvalidTokenMsg();
                        return;
                    }
                    // The flag is set before parsing, so the layout appears even if building the
                    // country list then fails.
                    isLoadDataCountry=true;
                    setLayoutVisibility();
                    countryListData = jsonObject.optJSONArray("data");

                    // Names are added in the server's order; the dropdown lookup goes by name, so
                    // it does not rely on this order.
                    adapterSpinnerCountry = new ArrayAdapter<>(getActivity(),
                            R.layout.view_layout4);
                    adapterSpinnerCountry.setDropDownViewResource(R.layout.view_layout4);
                    for (int i = 0; i < countryListData.length(); i++) {

                        adapterSpinnerCountry.add(countryListData.optJSONObject(i).optString("countryName"));
                    }
                    spinnerCountry.setAdapter(adapterSpinnerCountry);
                    // The country listeners are attached only after the country data has arrived.
                    checkAutoCompleteForCountries();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                isLoadDataCountry=true;
                setLayoutVisibility();
                showToast("Check your Internet Connection");
            }
        });


    }


    public void CallLambdaForCities() {

        HashMap<String, Object> dataForLambda = new HashMap<>();
        // Sends countrySelectedID, which is 0 if no country has been matched yet.
        dataForLambda.put("id", countrySelectedID);
        dataForLambda.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        CallService callService = new CallService(Services.mainUrl, "getCities", false, Request.Method.POST, new JSONObject(dataForLambda), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {


                    JSONObject jsonObject = new JSONObject(response.toString());

                    if(jsonObject.has("description")&&jsonObject.get("description").toString().equals("invalid Token"))
                    {
                        PatientLoginMainActivity.tokenExpired = true;

                    }
                    else if(jsonObject.has("Description")&&jsonObject.get("Description").toString().equals("invalid Token"))
                    {
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    if(PatientLoginMainActivity.tokenExpired)
                    {
                        ((PatientLoginMainActivity)getActivity()).showInvalidTokenMsg();
                        return;
                    }


                    // Undoes what the country pick did: the city field is enabled again, the small
                    // progress bar hidden and the menu item enabled.
                    spinnerCity.setEnabled(true);
                    progressBar2.setVisibility(View.INVISIBLE);
                    if(menuItem!=null){menuItem.setEnabled(true);}
                    cityListData = jsonObject.optJSONArray("data");

                    adapterSpinnerCity = new ArrayAdapter<>(getActivity(),
                            R.layout.view_layout3);
                    adapterSpinnerCity.setDropDownViewResource(R.layout.view_layout4);
                    for (int i = 0; i < cityListData.length(); i++) {

                        // Only cityName is kept; city ids from the reply are not used.
                        adapterSpinnerCity.add(cityListData.optJSONObject(i).optString("cityName"));
                    }
                    spinnerCity.setAdapter(adapterSpinnerCity);
                    // Listeners are attached each time a city reply arrives.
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
/**
 * The two load flags are set by the country and address replies, on success or failure, and read
 * by setLayoutVisibility.
 */
boolean isLoadDataCountry=false;
    boolean isLoadData=false;
    /**
     * Counter used to number row labels while binding; reset to 0 before each refresh.
     */
    int positionOfList = 0;
    ArrayAdapter<String> adapterSpinnerCountry,adapterSpinnerCity;
private MenuItem menuItem=null;

    /**
     * Works in either order: if countries answer first the flags are true and false and nothing
     * changes; when the addresses then answer both are true and the main layout replaces the
     * centre progress bar.
     */
    public void setLayoutVisibility() {
        if(isLoadDataCountry&&isLoadData)
        {
            mainLayout.setVisibility(View.VISIBLE);
            progressBarCenter.setVisibility(View.GONE);
        }
    }
}
