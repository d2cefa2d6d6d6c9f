/*
 * Manages a patient's list of up to three phone numbers, with a form that adds a new number or
 * edits an existing one and a menu on each row to delete it. Rows are JSON objects held in
 * ListData, seeded from the "data" argument and shown through a RecyclerAdapterWithInterface;
 * edits to the list happen only after the matching insert, update or delete service reports
 * success. InsertData checks the form and turns the spinner labels into one-letter codes, then
 * InsertLambda sends them, with updateFlag choosing between inserting a row and replacing one.
 * After each change the list is copied into the PatientProfileFragment found by tag. The country
 * code field is filled from a getCountryCodes request started when the view is first created.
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
import android.view.MenuInflater;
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

public class PatientPhones extends ParentFragment {
    /**
     * Each row is a JSON object with phoneType, phoneTiming, phoneNumber, phoneCountryCode and
     * phoneID; rows added here also carry phonePatientID. Its size is what tvAddMore compares to
     * the limit of three.
     */
    public ArrayList<JSONObject> ListData = new ArrayList<>();
    public RecyclerAdapterWithInterface adapter;
    public LinearLayoutManager layoutManager;
    /**
     * Holds the data array of the last getCountryCodes response; each entry is read as a string
     * for the country field.
     */
    public JSONArray countryListData;

    @view
    public RecyclerView recyclerView;
    @view
    public AppCompatSpinner spinnerPhoneType, spinnerContactTime;
    @view
    public AppCompatAutoCompleteTextView spinnerCountry;
    @view
    public AppCompatTextView tvAddMore, tvAdd, tvCancel;
    @view
    public AppCompatButton btnAdd;
    @view
    public LinearLayout addLayout, mainLayout;
    //    spinner
    ArrayList<String> phoneType, contactTime;
    //    editText
    @view
    public AppCompatEditText etPhoneNumber;
    /**
     * Server id of the row being edited, set from the row's phoneID when Edit is picked and sent
     * as phoneID by the update request.
     */
    int phoneId;

    //    textInputLayout
    @view
    public TextInputLayout tiPhoneNumber, tiSpinnerPhoneType, tiSpinnerContactTime;
    /**
     * True only until the first onCreateView finishes; later calls skip all setup and return the
     * view kept in mFragView, so the same view with its list and form state is returned again.
     */
    public boolean viewCreated = true;
    /**
     * Set once rows arrive through arguments or country codes arrive; setLayoutVisibility shows
     * the main layout only while it is true.
     */
    boolean isLoadData = false;
    @view
    public ProgressBar progressBarCenter;
    /**
     * -1 means the form inserts a new number; any other value is the list index of the row being
     * edited.
     */
    int updateFlag = -1;
    /**
     * The one-letter codes and the number are written by InsertData and read by InsertLambda, so
     * InsertLambda must run only after InsertData has set them. selectedPhoneCode stays empty
     * until a country is picked from the dropdown or an edit loads one.
     */
    String PhoneType = "", ContactTime = "", PhoneNumber = "", selectedPhoneCode = "";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        if (viewCreated) {


            mFragView = inflater.inflate(R.layout.patient_phones, container, false);
            // Runs right after inflation, before the spinner setup and FillList below, which work
            // on the inflated view.
            initAnnotation(this);

            setHasOptionsMenu(true);
            AddSpinnerPhoneType();
            AddSpinnerContactTime();
            // The country request is asynchronous, so the list below is built before the codes
            // arrive; its response is what hides the progress bar when no arguments were given.
            CallLambdaForCountries();
            if (getArguments() != null) {
                try {
                    ListData = new ArrayList<>();
                    // The "data" argument is a JSON array string; if it fails to parse, the catch
                    // below leaves FillList uncalled.
                    JSONArray dataArray = new JSONArray(getArguments().getString("data"));
                    for (int i = 0; i < dataArray.length(); i++) {
                        ListData.add(dataArray.optJSONObject(i));
                    }
                    // Rows are available, so the main layout can be shown without waiting for the
                    // country codes.
                    isLoadData = true;
                    setLayoutVisibility();
                    FillList();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                // Without arguments the list starts empty, which opens the form at once.
                FillList();





            viewCreated = false;
        }


        return mFragView;
    }


    //    AddMore Text View click
    @onClick
    public void tvAddMore() {
        // Clearing the flag first makes a form opened here insert, even if an edit was left
        // unfinished.
        updateFlag = -1;
        // The limit of three is checked only here, on opening the form; for example, with three
        // rows the form stays closed and a toast explains the limit.
        if (ListData.size() < 3) {
            etPhoneNumber.setText("");
            spinnerPhoneType.setSelection(0);
            spinnerContactTime.setSelection(0);
            spinnerCountry.setSelection(0);
            addLayout.setVisibility(View.VISIBLE);
            tvAddMore.setVisibility(View.GONE);
        } else {
            showToast("You can not add more than 3 contact numbers");
        }
    }

    //    Cancel Text View click
    @onClick
    public void tvCancel() {
        // Back to insert mode, so the next form opened does not update the row that was being
        // edited.
        updateFlag = -1;
        addLayout.setVisibility(View.GONE);
        tvAddMore.setVisibility(View.VISIBLE);
    }

    //    Add Text View click
    @onClick
    public void tvAdd() {
        InsertData();
    }

    //    Validates the phone inputs, maps them to their codes and sends them
    public void InsertData() {
        // Reads the labels before validating; position 0 of each list is the prompt text, which
        // the checks below reject.
        String PhoneTypeSelected = phoneType.get(spinnerPhoneType.getSelectedItemPosition());
        String ContactTimeSelected = contactTime.get(spinnerContactTime.getSelectedItemPosition());

        PhoneNumber = etPhoneNumber.getText().toString();

        // Checks run in a fixed order and only the first failure is shown; each later branch
        // clears the errors of the checks it passed. For example, type Home, time Day, a picked
        // code and the number 1234 get through to the length check and end with Insert Valid Phone
        // Number.
        if (spinnerPhoneType.getSelectedItemPosition() < 1)
            tiSpinnerPhoneType.setError("Select Phone Type");
        else if (spinnerContactTime.getSelectedItemPosition() < 1) {
            removeError(tiSpinnerPhoneType);
            tiSpinnerContactTime.setError("Select Contact Time");
        } else if (!isEntered(selectedPhoneCode)) {
            removeError(tiSpinnerPhoneType);
            removeError(tiSpinnerContactTime);
            showToast("Enter Country Code");
        } else if (!isEntered(PhoneNumber)) {
            removeError(tiSpinnerPhoneType);
            removeError(tiSpinnerContactTime);
            tiPhoneNumber.setError("Insert Phone Number");
        } else if (PhoneNumber.length() < 5) {
            removeError(tiSpinnerPhoneType);
            removeError(tiSpinnerContactTime);
            tiPhoneNumber.setError("Insert Valid Phone Number");
        } else {
            removeError(tiSpinnerPhoneType);
            removeError(tiSpinnerContactTime);
            removeError(tiPhoneNumber);
            // The validated position is 1 to 3, so one branch always matches: Home, Office and
            // Mobile become H, O and M. For example, position 3 is Mobile, giving M.
            if (PhoneTypeSelected.equals("Home"))
                PhoneType = "H";
            else if (PhoneTypeSelected.equals("Office"))
                PhoneType = "O";
            else if (PhoneTypeSelected.equals("Mobile"))
                PhoneType = "M";

            // Day, Night and 24 Hour become D, N and O; this O is a timing code, separate from the
            // O used for Office in the type field.
            if (ContactTimeSelected.equals("Day"))
                ContactTime = "D";
            else if (ContactTimeSelected.equals("Night"))
                ContactTime = "N";
            else if (ContactTimeSelected.equals("24 Hour"))
                ContactTime = "O";

            InsertLambda();
        }
    }


    public void InsertLambda() {
        String url;
        // InsertMap becomes the local row on success and keeps phonePatientID; map is the request
        // body, which adds the credentials from dataForCredentialsApproval and then either phoneID
        // or loginID.
        HashMap<String, Object> InsertMap = new HashMap<String, Object>(), map = new HashMap<String, Object>();
        InsertMap.put("phoneType", PhoneType);
        InsertMap.put("phoneTiming", ContactTime);
        InsertMap.put("phoneNumber", PhoneNumber);
        InsertMap.put("phonePatientID", PatientLoginMainActivity.doctorLoginID);
        InsertMap.put("phoneCountryCode", selectedPhoneCode);
        map.put("phoneType", PhoneType);
        map.put("phoneTiming", ContactTime);
        map.put("phoneNumber", PhoneNumber);
        map.put("phoneCountryCode", selectedPhoneCode);
        map.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        // An edit sends the stored server id to the update service; a new number sends the login
        // id to the insert service.
        if (updateFlag>=0)
        {
            url ="updatePatientPhones";
            map.put("phoneID",phoneId);
        }
        else
        {
            url ="insertPatientPhones";
            map.put("loginID",PatientLoginMainActivity.doctorLoginID);
        }
        // The callback runs later and reads updateFlag again, so the branch taken on success
        // follows the flag's value when the response arrives.
        new CallService(Services.mainUrl, url, true, Request.Method.POST, new JSONObject(map), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject object = new JSONObject(response.toString());
                    // An invalid token can arrive under either spelling of the key; both set the
                    // static tokenExpired flag.
                    if (object.has("description")
                            && object.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;

                    } else {
                        if (object.has("Description")
                                && object.get("Description").toString().equals("invalid Token")) {
                            PatientLoginMainActivity.tokenExpired = true;
                        }
                    }
                    // tokenExpired lives on the activity and this code never clears it, so once it
                    // is set, every response stops here after showing the message.
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                        return;
                    }
                    // Only this exact Description value counts as success; a response without
                    // Description throws, and the catch below drops it without any message.
                    if (object.get("Description").equals("sucess"))
                    {
                        // last_id is parsed as a number; for example "0" gives 0.0, below 1, which
                        // is reported as already added and leaves the list and form as they are,
                        // while "17" gives 17.0 and goes on.
                        Float data = Float.parseFloat(object.get("last_id").toString());
                        if (data < 1) {
                            showToast("Already added.");
                        } else {
                            // The id is stored as the text of last_id; the Edit action later reads
                            // it with optInt, which also accepts a numeric string.
                            InsertMap.put("phoneID",object.get("last_id").toString());
                            if (updateFlag>=0)
                            {
                                // Replaces the edited row at its list index, keeping the list
                                // order.
                                ListData.set(updateFlag,new JSONObject(InsertMap));
                                ((PatientLoginMainActivity) getActivity()).showSnackBar("Phone No Updated");
                            }
                            else
                            {
                                ListData.add(new JSONObject(InsertMap));
                                ((PatientLoginMainActivity) getActivity()).showSnackBar("Phone No Added");

                            }
                            // Refreshing the adapter rebinds the rows; the list is then pushed to
                            // the profile fragment before the form is reset and closed.
                            adapter.notifyDataSetChanged();
                            setBackFragmentData();
                            etPhoneNumber.setText("");
                            spinnerPhoneType.setSelection(0);
                            spinnerContactTime.setSelection(0);
                            spinnerCountry.setSelection(0);
                            addLayout.setVisibility(View.GONE);
                            tvAddMore.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Network errors are ignored here, so the form stays open with the values entered.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    //    Spinner Phone Type Add
    public void AddSpinnerPhoneType() {
        // The spinner is looked up directly in the inflated view and its entries are set here, so
        // mFragView must already be inflated.
        spinnerPhoneType = mFragView.findViewById(R.id.spinnerPhoneType);
        phoneType = new ArrayList<String>();
        // Index 0 is a prompt, not a type; the other labels must match the strings that InsertData
        // and the Edit action compare against.
        phoneType.add("Phone Type");
        phoneType.add("Home");
        phoneType.add("Office");
        phoneType.add("Mobile");

        // view_layout3 draws the closed spinner and view_layout4 its dropdown rows.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.view_layout3, phoneType);
        adapter.setDropDownViewResource(R.layout.view_layout4);
        spinnerPhoneType.setAdapter(adapter);

    }

    //    Spinner Contact Time Add
    public void AddSpinnerContactTime() {
        // Same pattern as the phone type spinner, with its own prompt at index 0.
        spinnerContactTime = mFragView.findViewById(R.id.spinnerContactTime);
        contactTime = new ArrayList<String>();
        contactTime.add("Contact Time");
        contactTime.add("Day");
        contactTime.add("Night");
        contactTime.add("24 Hour");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.view_layout3, contactTime);
        adapter.setDropDownViewResource(R.layout.view_layout4);
        spinnerContactTime.setAdapter(adapter);


    }

    /**
     * The adapter is built over ListData itself, so later changes to the list show after
     * notifyDataSetChanged without a new adapter.
     */
    void FillList() {
        if (ListData == null) {
            showToast("Check your Internet Connection");
        }

        // With no rows the form is shown at once; nothing binds, so the hiding done on each bind
        // never runs.
        if (ListData.size() < 1) {
            addLayout.setVisibility(View.VISIBLE);
            tvAddMore.setVisibility(View.GONE);
        }

        adapter = new RecyclerAdapterWithInterface(
                getActivity(),
                ListData,
                R.layout.custom_phones, new FillAdapter() {
            @Override
            public void setonBindRecyclerView(final RecyclerView.ViewHolder holder, final int position) {
                final ViewHolder viewHolder = (ViewHolder) holder;
                try {
                    // Every bind hides the form and shows Add More, so the form closes whenever
                    // rows are bound.
                    addLayout.setVisibility(View.GONE);
                    tvAddMore.setVisibility(View.VISIBLE);
                    final JSONObject dataItem = ListData.get(position);
                    String PhoneTypeSelected = "";
                    // Maps the stored codes back to labels, and an unknown code leaves the label
                    // empty; for example H gives Home and O gives Office.
                    if (dataItem.get("phoneType").equals("H"))
                        PhoneTypeSelected = "Home";
                    else if (dataItem.get("phoneType").equals("O"))
                        PhoneTypeSelected = "Office";
                    else if (dataItem.get("phoneType").equals("M"))
                        PhoneTypeSelected = "Mobile";
                    final String PhoneTypeSelect = PhoneTypeSelected;

                    String ContactTimeSelected = "";
                    // Timing codes map back the same way: D, N and O give Day, Night and 24 Hour.
                    if (dataItem.get("phoneTiming").equals("D"))
                        ContactTimeSelected = "Day";
                    else if (dataItem.get("phoneTiming").equals("N"))
                        ContactTimeSelected = "Night";
                    else if (dataItem.get("phoneTiming").equals("O"))
                        ContactTimeSelected = "24 Hour";
                    final String ContactTime = ContactTimeSelected;



                    // The views keyed tvPhoneType and tvCountry show the country code prefix and
                    // the phone type label, while tvPhoneNumber shows the number.
                    viewHolder.vhTextViews.get(getString(R.string.tvPhoneType)).setText(dataItem.getString("phoneCountryCode")+ " - ");
                    viewHolder.vhTextViews.get(getString(R.string.tvPhoneNumber)).setText(dataItem.getString("phoneNumber"));
                    viewHolder.vhTextViews.get(getString(R.string.tvContactTime)).setText("Contact Time:    "+ContactTime);
                    viewHolder.vhTextViews.get(getString(R.string.tvCountry)).setText("Phone Type:    "+PhoneTypeSelect);
                    // The label image comes from getTextDrawable, using the phone type label.
                    viewHolder.vhImageViews.get(getString(R.string.ivLabel)).setImageDrawable(getTextDrawable(PhoneTypeSelect));
                    // The number and id are captured as strings for the delete call made from this
                    // row's menu.
                    final String DeleteNumber = dataItem.get("phoneNumber").toString();
                    final String DeleteID = dataItem.get("phoneID").toString();
                    viewHolder.vhImageViews.get(getString(R.string.ivMore)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The menu is anchored to this row's more icon.
                            PopupMenu popup = new PopupMenu(getActivity(), viewHolder.vhImageViews.get(getString(R.string.ivMore)));
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    try {
                                        switch (item.getItemId()) {
                                            case R.id.delete:
                                                // holder.getAdapterPosition is read at click time,
                                                // not at bind time, so it gives the row's current
                                                // place in the list.
                                                DeleteLambda(holder.getAdapterPosition(), DeleteID,DeleteNumber);
                                                break;
                                            case R.id.edit:
                                                // optInt also reads a numeric string id, and gives 0
                                                // when the id cannot be read as a number.
                                                phoneId = dataItem.optInt("phoneID");
                                                addLayout.setVisibility(View.VISIBLE);
                                                tvAddMore.setVisibility(View.GONE);
                                                // A non-negative updateFlag switches InsertLambda to
                                                // the update service and makes a success replace
                                                // this row instead of appending. tvAddMore,
                                                // tvCancel and a delete reset it to -1.
                                                updateFlag = holder.getAdapterPosition();
                                                // Selects by the index of the label; for example a
                                                // timing of O gives 24 Hour, which is index 3 in
                                                // contactTime.
                                                spinnerContactTime.setSelection(contactTime.indexOf(ContactTime));
                                                spinnerPhoneType.setSelection(phoneType.indexOf(PhoneTypeSelect));
                                                // Once the country listeners are attached, setText
                                                // fires the text watcher that clears
                                                // selectedPhoneCode, so the code is assigned only
                                                // after this line.
                                                spinnerCountry.setText(dataItem.getString("phoneCountryCode"));
                                                etPhoneNumber.setText(dataItem.getString("phoneNumber"));
                                                selectedPhoneCode = dataItem.getString("phoneCountryCode");


                                                break;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    // Returning false reports the click as not consumed.
                                    return false;
                                }
                            });


                            MenuInflater inflater = popup.getMenuInflater();

                            // The menu resource supplies the delete and edit ids handled above.
                            inflater.inflate(R.menu.itemclick, popup.getMenu());

                            popup.show();
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        );

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
    }

    /**
     * Removes the row at position only after the delete service succeeds; the server id and number
     * come from the row's menu.
     */
    public void DeleteLambda(final int position, String PhoneID, final String number) {

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("phoneID", PhoneID);

        // The request carries the phone id plus the shared credentials.
        map.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        new CallService(Services.mainUrl, "deletePatientPhones", true, Request.Method.POST, new JSONObject(map), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject object = new JSONObject(response.toString());
                    if (object.has("description")
                            && object.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;

                    } else {
                        if (object.has("Description")
                                && object.get("Description").toString().equals("invalid Token")) {
                            PatientLoginMainActivity.tokenExpired = true;
                        }
                    }
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                        return;
                    }

                    if (object.get("Description").equals("sucess")) {
                        // Removing by index shifts the later rows down; notifyDataSetChanged then
                        // rebinds them all.
                        ListData.remove(position);
                        adapter.notifyDataSetChanged();
                        ((PatientLoginMainActivity) getActivity()).showSnackBar("Phone Number Deleted");
                        setBackFragmentData();
                        // The cleared form is left in insert mode, so an edit opened on the
                        // deleted row cannot update it.
                        updateFlag = -1;
                        etPhoneNumber.setText("");
                        spinnerPhoneType.setSelection(0);
                        spinnerContactTime.setSelection(0);
                        spinnerCountry.setSelection(0);
                        // Deleting the last row reopens the form, matching the empty-list state
                        // that FillList sets up.
                        if (ListData.size() <1)
                        {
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

    //    SetVisibility of Layout
    public void setLayoutVisibility() {
        // Does nothing until isLoadData is set, so the progress bar stays until rows or country
        // codes arrive.
        if (isLoadData) {
            mainLayout.setVisibility(View.VISIBLE);
            progressBarCenter.setVisibility(View.GONE);

        }
    }
    /**
     * Copies each row by re-parsing its text into a new JSONArray, so the profile fragment does
     * not share row objects with this list, then asks that fragment to redraw its phones.
     */
    public void setBackFragmentData()
    {
        try
        {

        // The profile fragment is looked up by the tag PatientProfileFragment in the activity's
        // fragment manager.
        PatientProfileFragment fragment = (PatientProfileFragment) getActivity().getSupportFragmentManager().findFragmentByTag("PatientProfileFragment");
        JSONArray phonesArray = new JSONArray();
        for (int i =0;i< ListData.size();i++)
        {
            phonesArray.put(new JSONObject(ListData.get(i).toString()));
        }
            fragment.phonesArray = phonesArray;
            fragment.setUserPhones();

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Requests the country codes with only the credentials; the response fills the country field
     * and also reveals the main layout.
     */
    public void CallLambdaForCountries()
    {
        HashMap<String,Object> map = new HashMap<String,Object>();
        map.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        new CallService(Services.mainUrl, "getCountryCodes", false, Request.Method.POST, new JSONObject(map), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try
                {
                    JSONObject object = new JSONObject(response.toString());
                    if (object.has("description")
                            && object.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;

                    } else {
                        if (object.has("Description")
                                && object.get("Description").toString().equals("invalid Token")) {
                            PatientLoginMainActivity.tokenExpired = true;
                        }
                    }
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                        return;
                    }
                    // A response without a data array throws here, so the layout stays hidden and
                    // the field stays unfilled.
                    countryListData = object.getJSONArray("data");

                    isLoadData = true;
                    setLayoutVisibility();
                    // Filled item by item from the response; each entry's string form is what the
                    // dropdown shows and what becomes selectedPhoneCode.
                    adapterSpiner = new ArrayAdapter<String>(getActivity(), R.layout.view_layout4);
                    adapterSpiner.setDropDownViewResource(R.layout.view_layout4);
                    for (int i = 0; i < countryListData.length(); i++) {
                        adapterSpiner.add(countryListData.optString(i));
                    }

                    spinnerCountry.setAdapter(adapterSpiner);
                    // Listeners are attached only after the adapter is set, so before the codes
                    // load, typing does not touch selectedPhoneCode.
                    checkAutoCompleteForCountries();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * Country dropdown adapter, created in the country response and read by the item click
     * listener.
     */
    ArrayAdapter<String> adapterSpiner;

    public void checkAutoCompleteForCountries() {

        // Picking a suggestion sets the code to that item, the text shown in the dropdown.
        spinnerCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedPhoneCode = adapterSpiner.getItem(position);

            }
        });
        // Any text change clears the code, so typed text never counts as a country code and
        // InsertData asks for one until a suggestion is picked.
        spinnerCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                selectedPhoneCode = "";
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }



}
