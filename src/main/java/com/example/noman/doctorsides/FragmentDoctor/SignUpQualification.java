/*
 * Lets the user build a list of degree entries during sign-up: degree title, institute, country,
 * city and an optional scanned image. onCreateView asks the server for the saved qualifications
 * and for the country list. The main layout stays hidden behind a progress card until both
 * requests have answered. Adding, editing and deleting each go to the server first, and the local
 * list changes only after a "sucess" answer. The fields listData, updateFlag, selectedCountry,
 * selectedCity and countrySelectedID are shared between the form, the row menu and the response
 * handlers, so the order in which the handlers set them matters. A country must be chosen before
 * the city list can load, and it stays empty until then.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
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
import com.example.noman.doctorsides.Utils.CircleTransformation;
import com.freedoctorsonline.drsb.R;
import com.squareup.picasso.Picasso;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form input, list rows and request results all meet in the fields below, and the listeners
 * created in onCreateView and FillList read and write those fields long after the methods that
 * created them have returned.
 */
public class SignUpQualification extends ParentFragment {
    /**
     * Copied from PatientLoginMainActivity.doctorLoginID in onCreateView. It is sent under
     * different keys: doctorLoginID for the list request, doctorID for insert and update, and
     * docid for delete.
     */
    String doctorLoginID="";
    /**
     * The layout is inflated and wired only while this is true. Later calls to onCreateView return
     * the stored mFragView, so the form, the list and all listeners from the first run are kept.
     */
    public boolean viewCreated = true;
    @view
    public RecyclerView recyclerView;
    /**
     * Index into listData of the row being edited, or -1 when the form adds a new row. The edit
     * menu sets it, and tvCancel, a successful update and the delete handler reset or shift it.
     * InsertData and InsertLambda both branch on it being 0 or more.
     */
    public int updateFlag = -1;
    public RecyclerAdapterWithInterface adapter;
    /**
     * Replaced as a whole by the Gson result in CallLambdaForData. FillList then builds the
     * adapter over that instance, and later add, set and remove calls change the same list the
     * adapter shows.
     */
    public ArrayList<HashMap<String, Object>> listData;
    int count=0;
    @view
    public AppCompatSpinner spinnerDegree;
    @view
    public AppCompatEditText etInstitute;
    @view
    public AppCompatEditText etDegreeOther;
    @view
    public AppCompatButton btnAdd;
    @view
    public TextInputLayout tiDegreeOther;
    @view
    public TextInputLayout tiInstitute;
    @view
    public TextInputLayout tiSpinnerCity;
    @view
    public TextInputLayout tiSpinnerCountry;
    @view
    public AppCompatAutoCompleteTextView spinnerCity;
    /**
     * Rebuilt from scratch on every city response.
     */
    ArrayAdapter<String> adapterSpinnerCity;
    @view
    public AppCompatAutoCompleteTextView spinnerCountry;
    ArrayAdapter<String> adapterSpinnerCountry;
    /**
     * Array of objects read for cityName; refreshed by each getCities answer.
     */
    public JSONArray cityListData;
    /**
     * Array of objects read for countryName and countryID; getCountryID and the country click
     * listener search it by name.
     */
    public JSONArray countryListData;
    /**
     * Disabled while a city list is loading and enabled again when it arrives; both steps skip it
     * while it is null.
     */
    private MenuItem menuItem = null;
    @view
    public AppCompatImageView imUpload;
    @view
    public AppCompatTextView tvNext;
    @view
    public AppCompatTextView tvCancel;
    @view
    public AppCompatTextView tvAdd;
    @view
    public AppCompatTextView tvAddMore;
    @view
    public AppCompatTextView tvUpload;
    @view
    public LinearLayout mainLayout;
    @view
    public LinearLayout addLayout;
    @view
    public AppCompatTextView tvBack;
    public LinearLayoutManager layoutManager;

    @view
    public CardView centerProgressCard;
    @view
    public ProgressBar progressBar2;

    /**
     * Mirrors whether the degree spinner currently shows "Other"; set only by the spinner's
     * selection listener.
     */
    boolean isOtherSelected = false;
    String degreeTitle = "";
    String institute = "";
    /**
     * Holds a value only when a country was picked from the drop-down, or loaded by the edit menu.
     * Any text change clears it, so typed text that was never picked fails the check in
     * InsertData.
     */
    String selectedCountry = "";
    /**
     * Works the same way as selectedCountry, for the city field.
     */
    String selectedCity = "";
    ArrayList<String> degree;
    /**
     * Sent as doctorDegreeURL. InsertData and the edit menu copy it from the row being edited.
     */
    String ChooseFileURL = "";

    /**
     * Set by uploadImage to the DATA column of the chosen image.
     */
    String filePath = "";
    ArrayList<HashMap<String, String>> mediaList;
    /**
     * filePath split on "/". For example, "/a/b/img.jpg" gives "", "a", "b", "img.jpg", so the
     * last element is the file name.
     */
    String[] pathArray;

    /**
     * Request codes passed to startActivityForResult in showDialogue and matched again in
     * onActivityResult.
     */
    public final int SELECT_PHOTO = 41;
    public final int TAKE_PHOTO_CODE = 42;
    /**
     * Sent as "id" to getCities. It stays 0 until a country name is matched, and keeps its old
     * value when no name matches.
     */
    int countrySelectedID = 0;

    /**
     * Position picked for deletion; DeleteLambda reads the row's ID from listData at this index.
     */
    public int DeleteID = -1;

    /**
     * Builds the fragment the first time and starts two requests, whose answers both feed
     * setLayoutVisibility. The toolbar title is set on every call, because a return to this
     * fragment runs this method again with viewCreated false.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (viewCreated) {
            mFragView = inflater.inflate(R.layout.signup_qualification, container, false);
            initAnnotation(this);
            setHasOptionsMenu(true);
            doctorLoginID = PatientLoginMainActivity.doctorLoginID;


            // Draws a vertical divider between the qualification rows.
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

            // Form and add-more link stay hidden until the list answers. CallLambdaForData then
            // shows tvAddMore, and FillList opens the form if no rows came back.
            addLayout.setVisibility(View.GONE);
            tvAddMore.setVisibility(View.INVISIBLE);

            // An empty list lets tvAdd's size check work before the server answers.
            listData = new ArrayList<HashMap<String, Object>>();

            // The degree list must exist before the selection listener fires and before the edit
            // menu looks up titles in it.
            AddSpinnerDegreeTitles();
            CallLambdaForCountries();

            // Position 0 is the "Degree Title" placeholder, and choosing "Other" shows a free-text
            // box. The edit menu sets updateFlag before it selects a title, so focus moves to the
            // box only while a new entry is being added.
            spinnerDegree.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (spinnerDegree.getSelectedItem().equals("Other")) {
                        tiDegreeOther.setVisibility(View.VISIBLE);
                        isOtherSelected = true;
                        if (updateFlag < 0) {
                            etDegreeOther.requestFocus();
                        }
                    } else {
                        tiDegreeOther.setVisibility(View.GONE);
                        isOtherSelected = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            count++;
            CallLambdaForData();

            // From here on, onCreateView skips the setup above.
            viewCreated = false;
        }
        ((PatientLoginMainActivity) getActivity()).toolbarTitle.setText("Qualification");
        return mFragView;
    }

    /**
     * Moves back to the personal-information step, calling clearBackStack before replacing the
     * fragment under the tag SignUpPersonalInformation.
     */
    @onClick
    public void tvBack() {
        ((PatientLoginMainActivity) getActivity()).clearBackStack();
        SignUpPersonalInformation fragment = new SignUpPersonalInformation();
        ((PatientLoginMainActivity) getActivity()).replaceFragment(fragment,
                "SignUpPersonalInformation");
    }

    /**
     * Moves on to the speciality step. Each entry was already sent to the server when it was
     * added, so nothing is saved here.
     */
    @onClick
    public void tvNext() {
        ((PatientLoginMainActivity) getActivity()).clearBackStack();
        SignUpSpeciality fragment = new SignUpSpeciality();
        ((PatientLoginMainActivity) getActivity()).replaceFragment(fragment,
                "SignUpSpeciality");
    }

    /**
     * Empties and opens the form for a new entry. Setting the country and city text to "" fires
     * their watchers, which clear selectedCountry and selectedCity. City stays disabled until a
     * country answer re-enables it, and selecting position 0 hides the "Other" box through the
     * spinner listener.
     */
    @onClick
    public void tvAddMore() {
        etInstitute.setText("");

        spinnerCity.setText("");
        spinnerCity.setEnabled(false);
        spinnerCountry.setText("");

        spinnerDegree.setSelection(0);
        imUpload.setImageResource(R.drawable.document);
        addLayout.setVisibility(View.VISIBLE);
        tvAddMore.setVisibility(View.GONE);
    }

    /**
     * Ends an edit by resetting updateFlag. The field values stay as they are until tvAddMore
     * clears them.
     */
    @onClick
    public void tvCancel() {
        updateFlag = -1;
        addLayout.setVisibility(View.GONE);
        tvAddMore.setVisibility(View.VISIBLE);

    }

    @onClick
    public void tvAdd() {
        // There are at most 5 qualifications, counted from the loaded list. An edit adds none, so
        // it is not held to the limit.
        if (listData.size() < 5 || updateFlag >= 0) {
            // Example: with five rows loaded, a new entry only shows the toast, while editing row
            // 2 (updateFlag 2) still goes on to InsertData.
            InsertData();
        } else {
            showToast("You can not add more than 5 Qualifications");
        }
    }

    /**
     * Asks the server for the saved qualifications. On success the "data" array replaces listData
     * and FillList builds the list over it. A token error sets the shared tokenExpired flag
     * instead.
     */
    public void CallLambdaForData() {
        HashMap<String, Object> dataForLambda = new HashMap<String, Object>();
        dataForLambda.put("doctorLoginID", doctorLoginID);
        // putAll runs after the put above, so any key with the same name in the credentials map
        // overrides it. The other requests here merge the credentials in the same way.
        dataForLambda.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        JSONObject requestObj = new JSONObject(dataForLambda);

        CallService getDoctorMedicalQulification = new CallService(Services.mainUrl, "getDoctorMedicalQulification", false, Request.Method.POST, requestObj, getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject resultObj = new JSONObject(response.toString());
                    // The error text is checked under both "description" and "Description". The
                    // flag is static, so while it is true this and the other response handlers
                    // here take the showInvalidTokenMsg branch.
                    if (resultObj.has("description") && resultObj.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (resultObj.has("Description") && resultObj.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                    } else {


                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                        }.getType();
                        // Gson reads JSON numbers in Object-typed maps as Double, so a loaded
                        // doctorDegreeID of 12 is held as 12.0.
                        listData = gson.fromJson(resultObj.getJSONArray("data").toString(), type);

                        // This marks the qualification list as loaded. The main layout appears
                        // only after the countries have answered as well.
                        isLoadData = true;
                        tvAddMore.setVisibility(View.VISIBLE);
                        setLayoutVisibility();
                        if (response == null) {
                            return;
                        }
                        // Builds the adapter over the new listData.
                        FillList();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure goes through onErrorResponse, so the loaded flag is still
                    // set and the toast still appears.
                    onErrorResponse(new VolleyError(e));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The list counts as answered even on failure, so the progress card can go once
                // the countries answer as well.
                isLoadData = true;
                setLayoutVisibility();
                showToast("Check your Internet Connection");
            }
        });
    }

    /**
     * Checks the fields in a fixed order: degree, the "Other" text, institute, country, then city.
     * It stops at the first missing one, sets an error on its layout and gives it focus.
     * InsertLambda runs only when every check passes, and each later branch clears the errors of
     * the fields checked before it.
     */
    public void InsertData() {

        institute = etInstitute.getText().toString();


        // On an edit, ChooseFileURL is reloaded from the stored row, so the update resends that
        // row's URL. The row goes through Gson and JSONObject to reach optString.
        if (updateFlag >= 0) {
            try {
                JSONObject dataItem = new JSONObject(new Gson().toJson(
                        listData.get(updateFlag), Map.class
                ));
                ChooseFileURL = dataItem.optString("doctorDegreeURL");
            } catch (Exception e) {

            }
        }
        degreeTitle = spinnerDegree.getSelectedItem().toString();

        // Position 0 is the placeholder, so a real degree needs position 1 or above.
        if (spinnerDegree.getSelectedItemPosition() < 1) {
            showToast("Select Degree");
            return;
        }
        // "Other" is replaced by the typed title. If isEntered rejects that text, the error goes
        // on tiDegreeOther and nothing is sent.
        if (degreeTitle.equals("Other")) {
            degreeTitle = etDegreeOther.getText().toString();
            if (isEntered(degreeTitle)) {
                degreeTitle = etDegreeOther.getText().toString();
            } else {
                tiDegreeOther.setError("Enter Degree");
                return;
            }
        }
        if (!isEntered(institute)) {
            removeError(tiDegreeOther);
            tiInstitute.setError("Enter Institute");
            etInstitute.requestFocus();
        } else if (!isEntered(selectedCountry)) {
            removeError(tiInstitute);
            removeError(tiSpinnerCountry);
            tiSpinnerCountry.setError("Select Country");
            spinnerCountry.requestFocus();
        } else if (!isEntered(selectedCity)) {
            removeError(tiInstitute);
            removeError(tiSpinnerCountry);
            removeError(tiSpinnerCity);
            tiSpinnerCity.setError("Select City");
            spinnerCity.requestFocus();

        } else {
            removeError(tiInstitute);
            removeError(tiSpinnerCountry);
            removeError(tiSpinnerCity);

            InsertLambda();
        }
    }

    /**
     * Linear search of countryListData by name that stops at the first match. If no name matches,
     * countrySelectedID keeps its previous value. The edit menu calls it before
     * CallLambdaForCities.
     */
    public void getCountryID() {
        for (int i = 0; i < countryListData.length(); i++) {
            if (countryListData.optJSONObject(i).optString("countryName").equals(selectedCountry)) {
                countrySelectedID = countryListData.optJSONObject(i).optInt("countryID");
                break;
            }
        }
    }

    /**
     * Called when the country list arrives. It sets up the drop-down and two listeners that keep
     * selectedCountry set only for picked entries. Android treats a threshold of 0 as 1, so
     * suggestions appear from the first typed character.
     */
    public void checkAutoCompleteForCountries() {
        spinnerCountry.setThreshold(0);

        spinnerCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing the city text fires the city watcher, which empties selectedCity, so a
                // city from the previous country cannot be sent.
                spinnerCity.setText("");
                // AutoCompleteTextView writes the picked text into the field before calling this
                // listener. The watcher's clearing therefore happens first, and the value set here
                // stays.
                selectedCountry = adapterSpinnerCountry.getItem(position);
                for (int i = 0; i < countryListData.length(); i++) {
                    if (countryListData.optJSONObject(i).optString("countryName").equals(selectedCountry)) {
                        countrySelectedID = countryListData.optJSONObject(i).optInt("countryID");
                        break;
                    }
                }
                // Shows progress and blocks the city field until CallLambdaForCities answers and
                // enables it again.
                progressBar2.setVisibility(View.VISIBLE);
                spinnerCity.setEnabled(false);
                if(menuItem!=null){
                    menuItem.setEnabled(false);
                }
                CallLambdaForCities();
            }
        });

        spinnerCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires for programmatic setText too, so any code that fills this field must set
                // selectedCountry after it.
                selectedCountry = "";
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Called on every city answer. Only a pick from the drop-down sets selectedCity, and any text
     * change clears it.
     */
    public void checkAutoCompleteForCities() {
        spinnerCity.setThreshold(0);

        spinnerCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedCity = adapterSpinnerCity.getItem(position);
            }
        });
        spinnerCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                selectedCity = "";
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    //Save qualification (insert or update)
    public void InsertLambda() {

        // Builds the request body. After a successful answer this same map is stored in listData
        // as the row, so its keys must match those FillList reads.
        HashMap<String, Object> dataForLambda = new HashMap<String, Object>();
        dataForLambda.put("doctorID", doctorLoginID);
        dataForLambda.put("doctorDegreeTitle", degreeTitle);
        dataForLambda.put("doctorDegreeInstiute", institute);

        dataForLambda.put("doctorDegreeURL", ChooseFileURL);
        dataForLambda.put("doctorDegreeCity", selectedCity);
        dataForLambda.put("doctorDegreeCountry", selectedCountry);
        dataForLambda.put("doctorDegreeOther", "");
        // The credential keys are merged into the stored row as well.
        dataForLambda.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        String methodName = "";

        // An update also needs the row's doctorDegreeID, read with optInt, which accepts the
        // Double Gson produced. An insert sends no ID.
        if (updateFlag >= 0) {
            try {
                JSONObject dataItem = new JSONObject(new Gson().toJson(
                        listData.get(updateFlag), Map.class
                ));
                int doctorDegreeID = dataItem.optInt("doctorDegreeID");
                dataForLambda.put("doctorDegreeID", doctorDegreeID);
                methodName = "updateDoctorMedicalQulification";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            methodName = "insertDoctorMedicalQulification";
        }

        JSONObject requestObj = new JSONObject(dataForLambda);

        CallService insertDoctorMedicalQulification = new CallService(Services.mainUrl, methodName, true, Request.Method.POST, requestObj, getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject resultObj = new JSONObject(response.toString());
                    if (resultObj.has("description") && resultObj.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (resultObj.has("Description") && resultObj.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                    } else {


                        // Only a Description of "sucess" changes the list. Any other answer leaves
                        // the form open with its values.
                        if (resultObj.get("Description").equals("sucess")) {
                            // a last_id of -1 means the qualification already exists
                            if (resultObj.get("last_id").toString().equals("-1.0")) {
                                showToast("Qualification Already Added");
                            } else {
                                if (updateFlag >= 0) {
                                    // The edited row is replaced by the request map, which carries
                                    // doctorDegreeID from the update branch above.
                                    listData.set(updateFlag, dataForLambda);
                                    updateFlag = -1;
                                    ((PatientLoginMainActivity) getActivity()).showSnackBar("Qualification Updated");
                                } else {
                                    // A new row stores last_id as a String, which DeleteLambda
                                    // later reads back with getString.
                                    String doctorDegreeID = resultObj.get("last_id").toString();
                                    dataForLambda.put("doctorDegreeID", doctorDegreeID);
                                    listData.add(dataForLambda);
                                    ((PatientLoginMainActivity) getActivity()).showSnackBar("Qualification Added");
                                }
                                // Rebinds every row. Each bind hides the form and shows tvAddMore.
                                adapter.notifyDataSetChanged();

                                // Empties and closes the form for the next entry, in the same
                                // steps as tvAddMore.
                                etInstitute.setText("");

                                spinnerCity.setText("");
                                spinnerCity.setEnabled(false);
                                spinnerCountry.setText("");

                                spinnerDegree.setSelection(0);
                                imUpload.setImageResource(R.drawable.document);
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




    //List Creation and its listeners
    public void FillList() {
        if (listData == null) {
            showToast("Check your Internet Connection");
        }
        // With no rows, no bind will run to switch these views, so the form opens here and
        // tvAddMore is hidden.
        if (listData.size() < 1) {
            addLayout.setVisibility(View.VISIBLE);
            tvAddMore.setVisibility(View.GONE);
        }

        // Each row binds through this callback. Views are looked up by string-resource keys:
        // tvAddressLine1 shows the title, tvCity the institute, and tvCountry shows "city,
        // country", for example "A, B".
        adapter = new RecyclerAdapterWithInterface(getActivity(), listData, R.layout.custom_doctor_qualification, new FillAdapter() {
            @Override
            public void setonBindRecyclerView(RecyclerView.ViewHolder holder1, int position) {

                final ViewHolder holder = (ViewHolder) holder1;
                try {
                    // Every bind closes the form, so any rebind while the form is open (such as
                    // after a delete) hides it again.
                    addLayout.setVisibility(View.GONE);
                    tvAddMore.setVisibility(View.VISIBLE);
                    // The row map is turned into a JSONObject to use optString and getString.
                    JSONObject dataItem = new JSONObject(new Gson().toJson(
                            listData.get(position), Map.class
                    ));

                    String doctorDegreeCountry = dataItem.optString("doctorDegreeCity") + ", " + dataItem.optString("doctorDegreeCountry");


                    final String DegreeTitle = dataItem.optString("doctorDegreeTitle");

                    holder.vhTextViews.get(getString(R.string.tvAddressLine1)).setText(DegreeTitle);
                    holder.vhTextViews.get(getString(R.string.tvCity)).setText(dataItem.getString("doctorDegreeInstiute"));
                    holder.vhTextViews.get(getString(R.string.tvCountry)).setText(doctorDegreeCountry);

                    // A URL longer than 10 characters is loaded with spaces replaced by "+" and
                    // cut into a circle. Otherwise getTextDrawable builds a picture from the
                    // title.
                    if (dataItem.optString("doctorDegreeURL") != null && dataItem.optString("doctorDegreeURL").length() > 10) {
                        Picasso.with(getActivity())
                                .load(dataItem.optString("doctorDegreeURL").replace(" ", "+"))
                                .transform(new CircleTransformation())
                                .into(holder.vhImageViews.get(getString(R.string.ivLabel)));
                    } else {
                        holder.vhImageViews.get(getString(R.string.ivLabel)).setImageDrawable(getTextDrawable(DegreeTitle));
                    }

                    // Holds the institute text; the edit branch fills etInstitute from it and the
                    // delete branch passes it on as name.
                    final String DeleteName = dataItem.get("doctorDegreeInstiute").toString();
                    holder.vhImageViews.get(getString(R.string.ivMore)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu(getActivity(), holder.vhImageViews.get(getString(R.string.ivMore)));
                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    try {
                                        switch (item.getItemId()) {
                                            case R.id.edit: {
                                                addLayout.setVisibility(View.VISIBLE);
                                                tvAddMore.setVisibility(View.GONE);
                                                // getAdapterPosition gives the row's place at tap
                                                // time, so it stays correct after earlier rows have
                                                // been removed.
                                                updateFlag = holder.getAdapterPosition();
                                                if (dataItem.optString("doctorDegreeURL") != null && dataItem.optString("doctorDegreeURL").length() > 10) {
                                                    Picasso.with(getActivity())
                                                            .load(dataItem.optString("doctorDegreeURL")
                                                                    .replace(" ", "+"))
                                                            .into(imUpload);

                                                } else {
                                                    imUpload.setImageResource(R.drawable.document);
                                                }
                                                ChooseFileURL = dataItem.optString("doctorDegreeURL");
                                                // A known title selects its own entry, and anything
                                                // else selects "Other" and puts the title in the
                                                // text box. Example: "MBBS" selects index 5, while
                                                // "PhD" selects "Other" at index 11 with "PhD" typed
                                                // in.
                                                if (degree.contains(DegreeTitle)) {
                                                    spinnerDegree.setSelection(degree.indexOf(DegreeTitle));
                                                } else {
                                                    spinnerDegree.setSelection(degree.indexOf("Other"));
                                                    etDegreeOther.setVisibility(View.VISIBLE);
                                                    etDegreeOther.setText(DegreeTitle);
                                                }
                                                etInstitute.setText(DeleteName);

                                                spinnerCountry.setText(dataItem.optString("doctorDegreeCountry"));
                                                spinnerCity.setText(dataItem.optString("doctorDegreeCity"));
                                                spinnerCity.setEnabled(true);
                                                // Set after the setText calls above, because the
                                                // watchers those calls fire clear both values.
                                                selectedCountry = dataItem.optString("doctorDegreeCountry");
                                                selectedCity = dataItem.optString("doctorDegreeCity");
                                                // countrySelectedID must match the loaded country
                                                // before the city list is requested.
                                                getCountryID();
                                                CallLambdaForCities();
                                            }
                                            break;
                                            case R.id.delete: {
                                                // DeleteLambda reads the row's ID through DeleteID
                                                // and removes the entry at the position passed with
                                                // it.
                                                DeleteID = holder.getAdapterPosition();
                                                DeleteLambda(holder.getAdapterPosition(), DeleteName);
                                            }
                                            break;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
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

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sends the row's doctorDegreeID as qualificationID together with docid. After a "sucess"
     * answer it removes the row at position, shifts or ends the edit index, and resets part of the
     * form.
     */
    public void DeleteLambda(final int position, final String name) {


        HashMap<String, Object> dataForLambda = new HashMap<String, Object>();
        try {
            JSONObject dataItem = new JSONObject(new Gson().toJson(
                    listData.get(DeleteID), Map.class
            ));
            // Rows loaded from the server hold a Double ID, so 12 is sent as "12.0"; rows added in
            // this session hold last_id's String.
            String doctorDegreeID = dataItem.getString("doctorDegreeID");
            dataForLambda.put("qualificationID", doctorDegreeID);
            dataForLambda.put("docid", doctorLoginID);
            dataForLambda.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject requestObj = new JSONObject(dataForLambda);

        CallService deleteMedicalQualification = new CallService(Services.mainUrl, "deleteMedicalQualification", true, Request.Method.POST, requestObj, getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject resultObj = new JSONObject(response.toString());
                    if (resultObj.has("description") && resultObj.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (resultObj.has("Description") && resultObj.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                    } else {

                        if (resultObj.get("Description").equals("sucess")) {

                            listData.remove(position);
                            // A row being edited below the deleted one moves up with it; an edit
                            // of the deleted row itself ends.
                            if (updateFlag > position) updateFlag--;
                            else if (updateFlag == position) updateFlag = -1;
                            adapter.notifyDataSetChanged();
                            ((PatientLoginMainActivity) getActivity()).showSnackBar("Qualification Deleted");
                            etInstitute.setText("");
                            spinnerDegree.setSelection(0);
                            imUpload.setImageResource(R.drawable.document);
                            // Deleting the last row opens an empty form, because no bind will run.
                            if (listData.size() < 1) {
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

    //Web Methods
    public void CallLambdaForCountries() {
        // Only credential keys are sent. The answer fills the country drop-down with names in
        // response order and sets up its listeners.
        final HashMap<String, Object> dataForLambda = new HashMap<String, Object>();
        dataForLambda.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        JSONObject requestObj = new JSONObject(dataForLambda);
        CallService getCountries = new CallService(Services.mainUrl, "getCountries", false, Request.Method.POST, requestObj, getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject resultObj = new JSONObject(response.toString());
                    if (resultObj.has("description") && resultObj.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (resultObj.has("Description") && resultObj.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                    } else {

                        // The countries are marked answered before the array is read, so the
                        // layout still appears even if reading it throws.
                        isLoadDataCountry = true;
                        setLayoutVisibility();

                        countryListData = resultObj.optJSONArray("data");
                        adapterSpinnerCountry = new ArrayAdapter<String>(
                                getActivity(),
                                R.layout.view_layout3);
                        adapterSpinnerCountry.setDropDownViewResource(R.layout.view_layout4);
                        for (int i = 0; i < countryListData.length(); i++) {
                            adapterSpinnerCountry.add(countryListData.optJSONObject(i).optString("countryName"));
                        }
                        spinnerCountry.setAdapter(adapterSpinnerCountry);
                        checkAutoCompleteForCountries();
                    }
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

    /**
     * Requires countrySelectedID to be set first. The answer enables the city field, hides the
     * progress bar and rebuilds the city drop-down.
     */
    public void CallLambdaForCities() {

        HashMap<String, Object> dataForLambda = new HashMap<String, Object>();
        dataForLambda.put("id", countrySelectedID);
        dataForLambda.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        JSONObject requestObj = new JSONObject(dataForLambda);
        CallService getCities = new CallService(Services.mainUrl, "getCities", false, Request.Method.POST, requestObj, getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject resultObj = new JSONObject(response.toString());
                    if (resultObj.has("description") && resultObj.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (resultObj.has("Description") && resultObj.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                    } else {
                        spinnerCity.setEnabled(true);
                        progressBar2.setVisibility(View.INVISIBLE);
                        if(menuItem!=null){
                            menuItem.setEnabled(true);
                        }

                        cityListData = resultObj.optJSONArray("data");
                        adapterSpinnerCity = new ArrayAdapter<String>(
                                getActivity(),
                                R.layout.view_layout3);
                        adapterSpinnerCity.setDropDownViewResource(R.layout.view_layout4);
                        for (int i = 0; i < cityListData.length(); i++) {
                            adapterSpinnerCity.add(cityListData.optJSONObject(i)
                                    .optString("cityName"));
                        }
                        spinnerCity.setAdapter(adapterSpinnerCity);
                        checkAutoCompleteForCities();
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

    //Add Degree Titles in Spinner
    public void AddSpinnerDegreeTitles() {
        // Looks the spinner up directly in mFragView. The list order fixes the positions used
        // elsewhere: 0 is the placeholder that InsertData rejects, and the edit menu looks titles
        // up with indexOf, including "Other" at 11.
        spinnerDegree = mFragView.findViewById(R.id.spinnerDegree);
        degree = new ArrayList<>();
        degree.add("Degree Title");
        degree.add("DO");
        degree.add("FRCP");
        degree.add("FCPS");
        degree.add("FRCS");
        degree.add("MBBS");
        degree.add("MCPS");
        degree.add("MD");
        degree.add("MRCP");
        degree.add("MRCS");
        degree.add("MS");
        degree.add("Other");

        ArrayAdapter adapter = new ArrayAdapter(getContext(), R.layout.view_layout3,degree);
        adapter.setDropDownViewResource(R.layout.view_layout4);
        spinnerDegree.setAdapter(adapter);
    }

    //Image Selection
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case SELECT_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The gallery URI is decoded for preview and then handed to uploadImage to
                        // resolve its file path.
                        final Uri imageUri = data.getData();
                        final InputStream imageStream = getActivity().getContentResolver().openInputStream(imageUri);
                        final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                        imUpload.setImageBitmap(selectedImage);
                        uploadImage(imageUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case TAKE_PHOTO_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // Without an output URI, the camera returns a small Bitmap in the "data"
                        // extra. insertImage stores it in MediaStore and returns a content URI
                        // string, which uploadImage then queries.
                        Bitmap photo = (Bitmap) data.getExtras().get("data");
                        String imgURI = MediaStore.Images.Media.insertImage(
                                getActivity().getContentResolver(),
                                photo, "Title", null);

                        uploadImage(Uri.parse(imgURI));

                        imUpload.setImageBitmap(photo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    // Resolves the file path of the chosen image and prepares the media entry
    public void uploadImage(Uri uri) {

        // Queries the DATA column of the image URI, reads the first row into filePath and splits
        // it on "/". It then makes a one-entry media list marked isVideo "0".
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri,
                filePathColumn, null, null, null);
        cursor.moveToFirst();
        filePath = cursor.getString(cursor
                .getColumnIndex(filePathColumn[0]));
        pathArray = filePath.split("/");


        mediaList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> map = new HashMap<>();
        map.put("mediaURL", "http://hehelosidl");
        map.put("isVideo", "0");
        mediaList.add(map);

    }

    @onClick
    public void imUpload() {
        // Tapping the image opens the choice between gallery and camera.
        showDialogue();
    }

    /**
     * Gallery is the positive button and Camera the negative button. Each one starts an activity
     * whose result comes back to onActivityResult under its request code.
     */
    public void showDialogue() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Select Image");
        builder.setMessage("Select scanned copy of your degree");
        builder.setCancelable(true);

        builder.setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent galleryIntent = new Intent(
                        Intent.ACTION_PICK);
                galleryIntent.setType("image/*");
                startActivityForResult(
                        galleryIntent,
                        SELECT_PHOTO);
            }
        });

        builder.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent cameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(
                        cameraIntent,
                        TAKE_PHOTO_CODE);
            }
        });

        AlertDialog alertDialog = builder.show();
    }



    //VisibilityLayout
    boolean isLoadDataCity = false;
    /**
     * Set by CallLambdaForCountries whether the request succeeds or fails.
     */
    boolean isLoadDataCountry = false;
    /**
     * Set by CallLambdaForData whether the request succeeds or fails.
     */
    boolean isLoadData = false;


    public void setLayoutVisibility() {
        // The layout is shown only after both the country list and the qualification list have
        // answered, loaded or failed. The city flag is not part of this check.
        if (isLoadDataCountry && isLoadData) {
            // Swaps the progress card for the form and list.
            mainLayout.setVisibility(View.VISIBLE);
            centerProgressCard.setVisibility(View.GONE);
        }
    }

    @onClick
    public void tvUpload() {

    }

}
