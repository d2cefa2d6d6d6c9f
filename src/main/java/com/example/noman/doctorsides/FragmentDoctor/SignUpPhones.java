/*
 * Shows and edits a doctor's list of contact phone numbers on a sign-up screen. It loads the saved
 * numbers and a list of country codes from the backend, shows the numbers in a RecyclerView, and
 * lets the user add, edit or delete them through one form. onCreateView starts two requests, and
 * each callback sets its own flag; setLayoutVisibility swaps the progress card for the main layout
 * only once both flags are set. InsertData validates the form into shared fields, and InsertLambda
 * sends them as an insert or, when updateFlag holds a row index, as an update. Each successful
 * insert, update or delete changes listDataPhones, the list behind the adapter, and then calls
 * notifyDataSetChanged.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpPhones extends ParentFragment {

    /**
     * Copied from the activity's static doctorLoginID in onCreateView, and sent as phoneDoctorID
     * with the load and insert requests.
     */
    String doctorLoginID = "";
    @view
    public AppCompatAutoCompleteTextView spinnerCountry;
    @view
    public AppCompatTextView tvAdd, tvCancel;
    @view
    public LinearLayout mainLayout, addLayout;
    public RecyclerAdapterWithInterface adapter;
    @view
    public RecyclerView recyclerViewPhones;
    @view
    public AppCompatTextView tvAddMore;
    /**
     * Spinner labels. Index 0 of each list is a prompt, not a value, and InsertData rejects it by
     * requiring a selected position of at least 1.
     */
    ArrayList<String> phoneType, contactTime;
    @view
    public AppCompatSpinner spinnerPhoneType, spinnerContactTime;
    @view
    public TextInputLayout tiPhoneNumber;
    @view
    public AppCompatEditText etPhoneNumber;
    /**
     * One map per phone, with keys such as phoneID, phoneType, phoneTiming, phoneNumber and
     * phoneCountryCode. The load response replaces the whole list, while insert, update and delete
     * change it in place.
     */
    public ArrayList<HashMap<String, Object>> listDataPhones;
    public JSONArray countryListData;
    @view
    public AppCompatButton btnAdd;
    /**
     * Makes onCreateView inflate the layout and start both loads only once per fragment instance;
     * later calls return the existing mFragView.
     */
    public boolean viewCreated = true;
    /**
     * Index into listDataPhones of the row being edited, or -1 when the form adds a new number.
     * tvAdd, InsertLambda and the delete callback all read it.
     */
    public int updateFlag = -1;
    @view
    public CardView centerProgressCard;
    /**
     * Form state shared between InsertData and InsertLambda: first the raw inputs, then PhoneType
     * and ContactTime as the one-letter codes the backend stores.
     */
    String phoneNumber = "", selectedPhoneCode = "", selectedPhoneType = "",
            selectedContactTime = "", PhoneType = "", ContactTime = "";
    /**
     * Adapter position picked for deletion; DeleteLambda reads the row's phoneID at this index.
     */
    public int DeleteID = -1;
    public LinearLayoutManager layoutManager;
    /**
     * Running counter for the number drawn in each row's label image. It grows by one on every
     * bind, and insert and delete reset it to 0 before notifyDataSetChanged, so the labels start
     * again at 1.
     */
    int positionOfList = 0;
    /**
     * One flag per startup request. Each is set on success and on failure, so the progress card is
     * dismissed either way.
     */
    boolean isLoadDataCountry = false, isLoadData = false;
    ArrayAdapter<String> adapterSpiner;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (viewCreated) {
            mFragView = inflater.inflate(R.layout.signup_phones, container, false);
            // The view fields used below carry @view and get no other value before use in this
            // method, so this call has to come first.
            initAnnotation(this);
            setHasOptionsMenu(true);
            doctorLoginID = PatientLoginMainActivity.doctorLoginID;

            recyclerViewPhones.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            // The form and the add-more link stay hidden until the numbers arrive; FillList and
            // the bind callback then decide which of them to show.
            addLayout.setVisibility(View.GONE);
            tvAddMore.setVisibility(View.GONE);
            listDataPhones = new ArrayList<>();
            // The spinner label lists must exist before any input is checked, because InsertData
            // and the edit path index into them.
            AddSpinnerPhoneType();
            AddSpinnerContactTime();

            // The two requests run side by side. The order they finish in doesn't matter, since
            // setLayoutVisibility checks both flags.
            CallLambdaForCountries();
            CallLambdaForData();
            viewCreated = false;
        }

        return mFragView;
    }

    @onClick
    public void tvAddMore() {

        // Clears the form for a new entry; resetting the spinners to index 0 puts them back on
        // their prompts.
        etPhoneNumber.setText("");
        spinnerPhoneType.setSelection(0);
        spinnerContactTime.setSelection(0);
        spinnerCountry.setSelection(0);
        addLayout.setVisibility(View.VISIBLE);
        tvAddMore.setVisibility(View.GONE);
    }

    @onClick
    public void tvCancel() {
        // Putting updateFlag back to -1 makes the next tvAdd insert a new number instead of
        // overwriting the row that was being edited.
        updateFlag = -1;
        addLayout.setVisibility(View.GONE);
        tvAddMore.setVisibility(View.VISIBLE);
    }

    @onClick
    public void tvAdd() {

        // At most 5 numbers are kept; the count is the loaded list plus those added here. An edit
        // adds none.
        if (listDataPhones.size() < 5 || updateFlag >= 0) {
            // With 5 rows in the list, a sixth add is refused, but editing row 2 (updateFlag 2)
            // still goes through.
            InsertData();
        } else {
            showToast("You can not add more than 5 contact numbers");
        }

    }

    public void CallLambdaForData() {

        // The body is phoneDoctorID plus every entry of the shared credentials map; putAll
        // overwrites phoneDoctorID if that map holds the same key.
        Map<String, Object> dataForLambda = new HashMap<>();

        dataForLambda.put("phoneDoctorID", doctorLoginID);

        PatientLoginMainActivity activity = (PatientLoginMainActivity) getActivity();
        dataForLambda.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        new CallService(
                Services.mainUrl, "getDoctorPhones", false, Request.Method.POST
                , new JSONObject(dataForLambda), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object result) {

                try {

                    JSONObject response = new JSONObject(result.toString());

                    // The backend may report an expired token under "description" or
                    // "Description". The flag is static on the activity, and while it stays set,
                    // every response handler in this class returns early.
                    if (response.has("description") && response.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (response.has("Description") && response.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }

                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                        return;
                    }


                    // The TypeToken keeps the generic type, so Gson builds an ArrayList of
                    // HashMaps. Numbers in those maps come out as Double, so a phoneID of 7 is
                    // held as 7.0.
                    Type typeOfListData = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                    }.getType();
                    listDataPhones =
                            (new Gson()).fromJson(response.getJSONArray("data").toString(), typeOfListData);

                    // The form stays hidden behind the progress card until both this list and the
                    // country list have answered.
                    isLoadData = true;
                    setLayoutVisibility();
                    tvAddMore.setVisibility(View.VISIBLE);
                    // The adapter is built only after the list is replaced, because it is handed
                    // this list object.
                    FillList();


                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse failures go through the same error handler, so isLoadData is still set
                    // and the progress card can close.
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

    public void InsertData() {
        phoneNumber = "";

        phoneNumber = etPhoneNumber.getText().toString();

        // The selected labels are read before validation; position 0 gives the prompt label, and
        // the first two checks reject it.
        selectedPhoneType = phoneType.get(spinnerPhoneType.getSelectedItemPosition());

        selectedContactTime = contactTime.get(spinnerContactTime.getSelectedItemPosition());


        // The checks run in order, and only the first one that fails shows a message.
        if (spinnerPhoneType.getSelectedItemPosition() < 1) {
            showToast("Select Phone Type");
        } else if (spinnerContactTime.getSelectedItemPosition() < 1) {
            showToast("Select Contact Time");
        } else if (!isEntered(selectedPhoneCode)) {
            showToast("Enter Country Code");
        } else if (!isEntered(phoneNumber)) {
            tiPhoneNumber.setError("Insert Phone Number");
            etPhoneNumber.requestFocus();
        } else if (phoneNumber.length() < 6 || phoneNumber.length() > 11) {
            tiPhoneNumber.setError("Insert Valid Phone Number");
            etPhoneNumber.requestFocus();
        } else {

            removeError(tiPhoneNumber);


            // The position is at least 1 by this point and the label lists are fixed, so one
            // branch always matches. FillList maps these codes back into labels.
            if (selectedPhoneType.equals("Home")) {
                PhoneType = "H";
            } else if (selectedPhoneType.equals("Office")) {
                PhoneType = "O";
            } else if (selectedPhoneType.equals("Mobile")) {
                PhoneType = "M";
            }

            // "24 Hours" is stored as "O". This field is separate from the phone type, so that
            // type's "O" for Office does not clash with it.
            if (selectedContactTime.equals("Day")) {
                ContactTime = "D";
            } else if (selectedContactTime.equals("Night")) {
                ContactTime = "N";
            } else if (selectedContactTime.equals("24 Hours")) {
                ContactTime = "O";
            }


            InsertLambda();

        }

    }

    public void InsertLambda() {
        // On success this same map is stored in listDataPhones, so the row holds exactly what was
        // sent, credentials included.
        Map<String, Object> dataForLambda = new HashMap<>();

        dataForLambda.put("phoneDoctorID", doctorLoginID);
        dataForLambda.put("phoneType", PhoneType);
        dataForLambda.put("phoneTiming", ContactTime);
        dataForLambda.put("phoneNumber", phoneNumber);
        dataForLambda.put("phoneCountryCode", selectedPhoneCode);

        String CallLambdaName = "";

        dataForLambda.putAll(PatientLoginMainActivity.dataForCredentialsApproval);


        // For an update, the row's phoneID comes from a Gson round trip. A stored 7.0 is written
        // as 7.0 in JSON, and optInt turns it into 7.
        if (updateFlag >= 0) {
            try {
                dataForLambda.put("phoneID",
                        new JSONObject(new Gson().toJson(listDataPhones.get(updateFlag), Map.class)).optInt("phoneID"));
                CallLambdaName = "updateDoctorPhones";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            CallLambdaName = "insertDoctorPhones";
        }

        new CallService(
                Services.mainUrl, CallLambdaName, true, Request.Method.POST
                , new JSONObject(dataForLambda), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object result) {

                try {

                    JSONObject response = new JSONObject(result.toString());

                    if (response.has("description") && response.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (response.has("Description") && response.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }

                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                        return;
                    }

                    // Only a Description equal to the exact string compared here counts as
                    // success; any other value leaves the list and the form as they are.
                    if (response.get("Description").equals("sucess")) {

                        // A last_id whose text is "-1.0" marks the number as already stored, so
                        // nothing is added.
                        if (response.get("last_id").toString().equals("-1.0")) {
                            showToast("Phone No Already Added");
                        } else {

                            // The label counter is reset so that the redraw numbers the rows from
                            // 1.
                            positionOfList = 0;

                            if (updateFlag >= 0) {
                                // The edited row is replaced by the map that was sent, which now
                                // also holds phoneID as an int.
                                listDataPhones.set(updateFlag, (HashMap<String, Object>) dataForLambda);
                                updateFlag = -1;
                                ((PatientLoginMainActivity) getActivity()).showSnackBar("Phone No Updated");
                            } else {
                                String lastId = response.get("last_id").toString();
                                // For an insert, the new row keeps last_id as text. DeleteLambda
                                // later reads phoneID with getString, which accepts either form.
                                dataForLambda.put("phoneID", lastId);
                                listDataPhones.add((HashMap<String, Object>) dataForLambda);
                                ((PatientLoginMainActivity) getActivity()).showSnackBar("Phone No Added");
                            }


                            // After an insert or an update, the list is redrawn and the form is
                            // cleared and hidden.
                            adapter.notifyDataSetChanged();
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


            @Override
            public void onErrorResponse(VolleyError error) {

            }

        });


    }

    public void FillList() {

        if (listDataPhones == null) {
            showToast("Check your Internet Connection");
        }

        // With no saved numbers, the form opens at once instead of the add-more link.
        if (listDataPhones.size() < 1) {
            addLayout.setVisibility(View.VISIBLE);
            tvAddMore.setVisibility(View.GONE);
        }


        // The adapter holds a reference to listDataPhones, so later changes to that list show up
        // after notifyDataSetChanged. The callback fills one row per bind.
        adapter = new RecyclerAdapterWithInterface(getActivity(), listDataPhones,
                R.layout.custom_doctor_phones, new FillAdapter() {
            @Override
            public void setonBindRecyclerView(RecyclerView.ViewHolder holder, int position) {
                final ViewHolder viewHolder = (ViewHolder) holder;

                try {

                    // Each bind hides the form and shows the add-more link, so once any row is
                    // drawn the list takes the place of the open form.
                    addLayout.setVisibility(View.GONE);
                    tvAddMore.setVisibility(View.VISIBLE);

                    // A Gson round trip turns the row into a JSONObject, so rows from the load
                    // response and maps added after an insert are read the same way.
                    Map<String, Object> data = new Gson().fromJson(new Gson().toJson(listDataPhones.get(position)),
                            Map.class);
                    final JSONObject dataItem = new JSONObject(data);


                    String PhoneTypeSelected = "";
                    // This maps the stored codes back into spinner labels; an unknown code leaves
                    // the label empty.
                    if (dataItem.get("phoneType").equals("H")) {
                        PhoneTypeSelected = "Home";
                    } else if (dataItem.get("phoneType").equals("O")) {
                        PhoneTypeSelected = "Office";
                    } else if (dataItem.get("phoneType").equals("M")) {
                        PhoneTypeSelected = "Mobile";
                    }

                    final String PhoneType = PhoneTypeSelected;

                    String ContactTime = "";
                    if (dataItem.get("phoneTiming").equals("D")) {
                        ContactTime = "Day";
                    } else if (dataItem.get("phoneTiming").equals("N")) {
                        ContactTime = "Night";
                    } else if (dataItem.get("phoneTiming").equals("O")) {
                        ContactTime = "24 Hours";
                    }
                    final String contactTime = ContactTime;


                    // Views are looked up by string-resource keys as they stand. The one keyed
                    // tvPhoneType shows the country code followed by " - ", and the one keyed
                    // tvCountry shows the phone type.
                    viewHolder.vhTextViews.get(getString(R.string.tvPhoneType)).
                            setText(dataItem.getString("phoneCountryCode") + " - ");

                    viewHolder.vhTextViews.get(getString(R.string.tvPhoneNumber)).
                            setText(dataItem.getString("phoneNumber"));

                    viewHolder.vhTextViews.get(getString(R.string.tvContactTime)).
                            setText("Contact Time:    " + contactTime);

                    viewHolder.vhTextViews.get(getString(R.string.tvCountry)).
                            setText("Phone Type:    " + PhoneType);


                    // The label number comes from the running counter, not from position.
                    positionOfList = positionOfList + 1;
                    viewHolder.vhImageViews.get(getString(R.string.ivLabel)).
                            setImageDrawable(getTextDrawable(positionOfList + ""));

                    // The overflow icon opens a popup menu with edit and delete actions for this
                    // row.
                    viewHolder.vhImageViews.get(getString(R.string.ivMore)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {

                            PopupMenu popup = new PopupMenu(getActivity(), viewHolder.vhImageViews.get(getString(R.string.ivMore)));

                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    try {
                                        switch (item.getItemId()) {

                                            case R.id.edit:

                                                addLayout.setVisibility(View.VISIBLE);
                                                tvAddMore.setVisibility(View.GONE);
                                                // getAdapterPosition gives the row's position when
                                                // the click happens, which can differ from the
                                                // position it was bound at.
                                                updateFlag = holder.getAdapterPosition();


                                                // Here contactTime is the row's label, and
                                                // SignUpPhones.this.contactTime is the list of
                                                // labels. indexOf finds the spinner position, so
                                                // "Night" selects 2.
                                                spinnerContactTime.setSelection(SignUpPhones.this.contactTime.indexOf(contactTime));
                                                spinnerPhoneType.setSelection(phoneType.indexOf(PhoneType));
                                                // Setting the country text fires the text watcher,
                                                // which clears selectedPhoneCode, so the row's code
                                                // is chosen again after it.
                                                spinnerCountry.setText(dataItem.getString("phoneCountryCode"));
                                                selectedPhoneCode = dataItem.getString("phoneCountryCode");
                                                etPhoneNumber.setText(dataItem.getString("phoneNumber"));

                                                break;

                                            case R.id.delete:

                                                // DeleteID and the position passed to DeleteLambda
                                                // come from the same call, so the row looked up and
                                                // the row removed match.
                                                DeleteID = holder.getAdapterPosition();
                                                DeleteLambda(holder.getAdapterPosition());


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
        // Rows are stacked vertically, which matches the vertical divider added in onCreateView.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerViewPhones.setLayoutManager(layoutManager);
        recyclerViewPhones.setAdapter(adapter);


    }

    public void DeleteLambda(final int position) {
        Map<String, Object> dataForLambda = new HashMap<>();

        try {
            // The row is found by DeleteID, and phoneID is read as a string whatever type it is
            // stored as. The body is only phoneID plus the credentials map.
            Map<String, Object> data = new Gson().fromJson(new Gson().toJson(listDataPhones.get(DeleteID)),
                    Map.class);
            JSONObject dataItem = new JSONObject(data);
            dataForLambda.put("phoneID", dataItem.getString("phoneID"));

            dataForLambda.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new CallService(
                Services.mainUrl, "deleteDoctorPhones", true, Request.Method.POST
                , new JSONObject(dataForLambda), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object result) {

                try {

                    JSONObject response = new JSONObject(result.toString());


                    if (response.has("description") && response.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (response.has("Description") && response.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }

                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                        return;
                    }

                    // Only this exact Description string removes the row locally; any other reply
                    // leaves the list unchanged.
                    if (response.get("Description").equals("sucess")) {

                        positionOfList = 0;
                        // The row is removed by the position argument, which the call site takes
                        // from the same getAdapterPosition as DeleteID.
                        listDataPhones.remove(position);
                        // A row being edited below the deleted one moves up with it; an edit
                        // of the deleted row itself ends.
                        if (updateFlag > position) updateFlag--;
                        else if (updateFlag == position) updateFlag = -1;
                        adapter.notifyDataSetChanged();

                        ((PatientLoginMainActivity) getActivity()).showSnackBar("Phone No Deleted");
                        // The form is cleared after every delete; if the list is now empty, the
                        // form is shown open, as in FillList.
                        etPhoneNumber.setText("");
                        spinnerPhoneType.setSelection(0);
                        spinnerContactTime.setSelection(0);
                        spinnerCountry.setSelection(0);
                        if (listDataPhones.size() < 1) {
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

        Map<String, Object> dataForLambda = new HashMap<>();

        dataForLambda.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        new CallService(
                Services.mainUrl, "getCountryCodes", false, Request.Method.POST
                , new JSONObject(dataForLambda), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object result) {

                try {

                    JSONObject response = new JSONObject(result.toString());


                    if (response.has("description") && response.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (response.has("Description") && response.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }

                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                        return;
                    }


                    // The flag is set before the data array is read, so the progress card can
                    // close even if parsing then throws.
                    isLoadDataCountry = true;
                    setLayoutVisibility();
                    countryListData = response.getJSONArray("data");


                    adapterSpiner = new ArrayAdapter<>(
                            getActivity(), R.layout.view_layout3);
                    adapterSpiner.setDropDownViewResource(R.layout.view_layout4);

                    // Each element of the data array is added to the dropdown as its text form.
                    for (int i = 0; i < countryListData.length(); i++) {
                        adapterSpiner.add(countryListData.optString(i));
                    }

                    spinnerCountry.setAdapter(adapterSpiner);

                    // The listeners are attached only once the adapter is set, so the selection in
                    // them comes from adapterSpiner's items.
                    checkAutoCompleteForCountries();


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            @Override
            public void onErrorResponse(VolleyError error) {
                isLoadDataCountry = true;
                setLayoutVisibility();
                showToast("Check your Internet Connection");
            }

        });


    }

    public void checkAutoCompleteForCountries() {
        spinnerCountry.setThreshold(0);
        spinnerCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // This is the only place that sets selectedPhoneCode from user input: it takes the
                // text of the picked dropdown item.
                selectedPhoneCode = adapterSpiner.getItem(position);
            }
        });
        spinnerCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the text clears the picked code, so text typed without picking
                // from the dropdown fails the country-code check in InsertData.
                selectedPhoneCode = "";
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
    }


    public void AddSpinnerPhoneType() {

        // The spinner is looked up again from the inflated view, so this has to run after
        // mFragView is inflated.
        spinnerPhoneType = mFragView.findViewById(R.id.spinnerPhoneType);


        phoneType = new ArrayList<String>();

        // The order of these entries matters: InsertData treats index 0 as unset, and the edit
        // path finds labels by index.
        phoneType.add("Phone Type");
        phoneType.add("Home");
        phoneType.add("Office");
        phoneType.add("Mobile");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), R.layout.view_layout3, phoneType);

        dataAdapter.setDropDownViewResource(R.layout.view_layout4);

        spinnerPhoneType.setAdapter(dataAdapter);

    }

    public void AddSpinnerContactTime() {

        spinnerContactTime = mFragView.findViewById(R.id.spinnerContactTime);


        contactTime = new ArrayList<String>();

        // As with the phone types, index 0 is the prompt, and the labels after it are matched by
        // text in InsertData and FillList.
        contactTime.add("Contact Time");
        contactTime.add("Day");
        contactTime.add("Night");
        contactTime.add("24 Hours");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), R.layout.view_layout3, contactTime);

        dataAdapter.setDropDownViewResource(R.layout.view_layout4);

        spinnerContactTime.setAdapter(dataAdapter);

    }


    /**
     * Called from both callbacks of both startup requests. It shows the main layout only once both
     * flags are true, and nothing here hides it again.
     */
    public void setLayoutVisibility() {
        if (isLoadDataCountry && isLoadData) {
            mainLayout.setVisibility(View.VISIBLE);
            centerProgressCard.setVisibility(View.GONE);
        }
    }

}
