/*
 * Lets a doctor keep a list of registration certificates, each with an organization, a
 * registration number, a country and an uploaded image. On first creation it sends two requests,
 * one for the country list and one for the doctor's saved rows, and shows the main layout only
 * after both have answered. A gallery or camera image is Base64-encoded and uploaded straight
 * away, and the file name the server returns becomes ChooseFileURL. InsertData requires that file
 * name plus the three fields before InsertLambda sends an insert, or an update when updateFlag
 * holds a row index set by the row menu. Successful insert, update and delete responses edit
 * listData in place and refresh the adapter, and every response handler returns early once an
 * invalid token is reported.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.example.noman.doctorsides.ActivityDoctor.ParentActivity;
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
 * Click handlers and network callbacks share the fields below. listData is the list the adapter
 * reads, and updateFlag decides whether the next submit inserts or updates. ChooseFileURL and
 * SelectedCountry must both be set before a submit passes validation.
 */
public class SignUpRegistration extends ParentFragment
{
    //choose File Upload View Holder
    @view
    public LinearLayout addLayout;
    /**
     * Tapping this image opens the gallery-or-camera dialog, and it shows either the chosen
     * picture or the default document drawable.
     */
    @view
    public AppCompatImageView imUpload;
    /**
     * These layouts carry the field errors that InsertData sets and clears.
     */
    @view
    public TextInputLayout tiSpinnerCountry,tiOrganization,tiRegistration;
    @view
    public AppCompatEditText etUpload,etOrganization,etRegistration;
    @view
    public AppCompatButton btnAdd;
    /**
     * The divider is added once on first creation. FillList attaches a new layout manager and
     * adapter each time it runs.
     */
    @view
    public RecyclerView recyclerView;
    /**
     * FillList replaces this adapter. Insert, update and delete responses call
     * notifyDataSetChanged on it, so FillList must have run before any of those responses arrive.
     */
    public RecyclerAdapterWithInterface adapter;
    public LinearLayoutManager layoutManager;
    @view
    public AppCompatTextView tvAddMore,tvBack,tvNext,tvAdd,tvCancel,tvUpload;
    /**
     * One map per registration, keyed by the server's names (docRegistrationOrganization,
     * docRegistrationRegistrationNO, docRegistrationCountry, doctorRegistrationUrl,
     * docRegistrationID). The data response replaces the whole list, and later responses edit it
     * in place. Rows added or updated here are the request maps themselves, so they also hold
     * loginID and the credential entries.
     */
    public ArrayList<HashMap<String,Object>> listData;
    /**
     * Copied from the activity's static field in onCreateView and sent with every read and write
     * of this doctor's rows.
     */
    String doctorLoginID = "";
    //countries Array
    public JSONArray countryListData;
    /**
     * The field accepts free text, but any text change clears SelectedCountry. Only a suggestion
     * picked from the list, or a country filled in by the edit menu, counts as entered.
     */
    @view
    public AppCompatAutoCompleteTextView spinnerCountry;
    /**
     * Created in the countries response. The item-click listener reads the picked name from it by
     * position.
     */
    public ArrayAdapter<String> adapterSpinnerCountry;
    /**
     * Starts true and becomes false after the first inflate. Returning to this fragment then
     * reuses mFragView and its list, and the two load requests are not sent again.
     */
    public boolean viewCreated = true;
    /**
     * -1 means the next submit inserts. A value of 0 or more is the listData index of the row
     * being edited. The edit menu item sets it, and cancel, a successful update or deleting that
     * row sets it back to -1. Example: choosing edit on the third row sets 2, so InsertLambda
     * reads listData.get(2) for the docRegistrationID it sends.
     */
    public int updateFlag = -1;
    /**
     * Shown while loading. setLayoutVisibility hides it once both load flags are true.
     */
    @view
    public CardView centerProgressCard;
    @view
    public LinearLayout mainLayout;

    /**
     * Thumbnail size in pixels, 50dp each way. It is computed in onCreateView, and Picasso resizes
     * both row images and the form preview to it.
     */
    int widthPic = 0;
    int heightPic = 0;
    //GetCountry Spinner Data
    String SelectedCountry = "";
    /**
     * Organization and Registration are read from the inputs on each submit. ChooseFileURL holds
     * the server file name from the last upload, or the row's URL while editing, and InsertData
     * refuses to submit while it is not entered.
     */
    String Organization = "", Registration = "",ChooseFileURL = "";
    /**
     * Index of the row whose delete was chosen. DeleteLambda reads the row through this field
     * rather than its position argument; the menu passes the same value to both.
     */
    public int DeleteID = -1;

    /**
     * Each flag becomes true when its request answers or fails, and setLayoutVisibility needs
     * both. An invalid-token response returns before setting its flag, so in that case the
     * progress card stays.
     */
    boolean isLoadDataCountry = false, isLoadData = false;

    /**
     * Inflates and starts loading only on the first call. Every call resets the activity toolbar
     * title, which is why that line sits outside the guard.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        if (viewCreated)
        {
            mFragView = inflater.inflate(R.layout.signup_registration, container, false);
            initAnnotation(SignUpRegistration.this);

            setHasOptionsMenu(true);

            widthPic = ParentActivity.dpToPx(50);
            heightPic = ParentActivity.dpToPx(50);

            doctorLoginID = PatientLoginMainActivity.doctorLoginID;

            // Kept inside the guard, so the decoration is added once per inflated view.
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

            // The form and the Add More link start hidden. The data response shows Add More, and
            // FillList opens the form if no rows came back.
            addLayout.setVisibility(View.GONE);
            tvAddMore.setVisibility(View.INVISIBLE);
            listData = new ArrayList<HashMap<String, Object>>();

            // The two requests run independently and may answer in either order.
            // setLayoutVisibility waits until both flags are set.
            CallLambdaForCountries();
            CallLambdaForData();

            viewCreated = false;
        }

        ((PatientLoginMainActivity)getActivity()).toolbarTitle.setText("Registration");

        return mFragView;
    }

    //begin onClickListeners  ***********************************************************

    @onClick
    public void tvBack()
    {
        ((PatientLoginMainActivity)getActivity()).clearBackStack();
        // Clears the back stack, then replaces this fragment with a fresh instance of the previous
        // signup step.
        SignUpExperience signUpExperience = new SignUpExperience();
        ((PatientLoginMainActivity)getActivity()).replaceFragment(signUpExperience,"SignUpExperience");
    }

    /**
     * Moves forward to the payments step the same way, whether or not listData has any rows.
     */
    @onClick
    public void tvNext()
    {
        ((PatientLoginMainActivity)getActivity()).clearBackStack();
        SignUpPayments signUpPayments = new SignUpPayments();
        ((PatientLoginMainActivity)getActivity()).replaceFragment(signUpPayments,"SignUpPayments");
    }

    /**
     * Resets the form for a new entry. Clearing spinnerCountry's text fires its watcher, which
     * empties SelectedCountry. Clearing ChooseFileURL means a new image must be uploaded before
     * InsertData will pass.
     */
    @onClick
    public void tvAddMore()
    {
        etOrganization.setText("");
        etRegistration.setText("");
        spinnerCountry.setText("");
        spinnerCountry.setSelection(0);
        imUpload.setImageResource(R.drawable.document);
        ChooseFileURL = "";
        etOrganization.requestFocus();

        addLayout.setVisibility(View.VISIBLE);
        tvAddMore.setVisibility(View.GONE);
    }

    @onClick
    public void tvCancel()
    {
        // Cancel hides the form and ends an edit, so the next submit is an insert.
        updateFlag = -1;
        addLayout.setVisibility(View.GONE);
        tvAddMore.setVisibility(View.VISIBLE);
    }

    /**
     * The Add button only validates and submits. InsertLambda later decides between insert and
     * update from updateFlag.
     */
    @onClick
    public void tvAdd()
    {
        InsertData();
    }

    //lambda for Get Data **************************************

    public void CallLambdaForData()
    {
        // Sends the login ID plus the activity's credential map to getDoctorRegistration. The
        // response's data array replaces listData.
        Map<String, Object> dataToSend = new HashMap<String, Object>();
        dataToSend.put("doctorLoginID", doctorLoginID);

        dataToSend.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        CallService callService = new CallService(Services.mainUrl, "getDoctorRegistration", false, Request.Method.POST, new JSONObject(dataToSend), getActivity(), new VolleyMethods()
        {

            @Override
            public void onResponse(Object object)
            {
                try
                {
                    // Both key casings of the description field are checked for the invalid-token
                    // message. Once the activity-wide flag is true, this handler and every other
                    // handler in this class return early.
                    JSONObject jsonObject = new JSONObject(object.toString());

                    //check for expired token
                    if(jsonObject.has("description") && jsonObject.get("description").toString().equals("invalid Token"))
                    {
                        PatientLoginMainActivity.tokenExpired=true;
                    }
                    else if(jsonObject.has("Description") && jsonObject.get("Description").toString().equals("invalid Token"))
                    {
                        PatientLoginMainActivity.tokenExpired=true;
                    }
                    if(PatientLoginMainActivity.tokenExpired)
                    {
                        ((PatientLoginMainActivity)getActivity()).showInvalidTokenMsg();
                        return;
                    }


                    // The TypeToken keeps the generic list type for Gson. Numbers inside the rows
                    // come back as Double, so a server ID of 7 later reads as 7.0 through toString
                    // or optString.
                    Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType();
                    listData = new Gson().fromJson(jsonObject.getJSONArray("data").toString(), type);

                    // The main layout appears only after both this request and the countries
                    // request have finished; see setLayoutVisibility. A failed request sets its
                    // flag too, so the progress card does not stay.
                    isLoadData = true;
                    tvAddMore.setVisibility(View.VISIBLE);

                    setLayoutVisibility();

                    // Runs after the layout is shown. It builds the adapter that later insert,
                    // update and delete responses refresh.
                    FillList();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // A parse failure goes to onErrorResponse, so isLoadData is still set, the
                    // progress card can leave, and the connection toast appears.
                    onErrorResponse(new VolleyError(e));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error)
            {
                isLoadData = true;
                setLayoutVisibility();
                showToast("Check your Internet Connection");
            }
        });
    }

    //lambda for insertion ***************************************

    public void InsertData()
    {

        // Checks run in a fixed order and stop at the first missing value: uploaded file,
        // organization, registration number, then country. Example: with organization filled and
        // registration empty, tiOrganization's error is cleared and tiRegistration is marked.
        Organization = etOrganization.getText().toString();
        Registration = etRegistration.getText().toString();

        // The image check shows a toast instead of a field error.
        if (!isEntered(ChooseFileURL)) {
            showToast("Upload image of registration certificate");
        }
        else if (!isEntered(Organization)) {
            tiOrganization.setError("Enter Organization");
            etOrganization.requestFocus();
        }
        else if (!isEntered(Registration)) {
            removeError(tiOrganization);
            tiRegistration.setError("Enter Registration");
            etRegistration.requestFocus();
        }
        else if (!isEntered(SelectedCountry)) {
            removeError(tiOrganization);
            removeError(tiRegistration);
            tiSpinnerCountry.setError("Enter Country");
            spinnerCountry.requestFocus();
        }
        else
            {
            removeError(tiOrganization);
            removeError(tiRegistration);
            removeError(tiSpinnerCountry);

            // All four values are present here. InsertLambda reads them from the instance fields,
            // not from the views.
            InsertLambda();
        }

    }

    /**
     * Called from the countries response after the adapter is attached. If that request fails, no
     * adapter or listeners are attached. A picked suggestion stores its name, and any text change
     * clears it, so a country typed by hand leaves SelectedCountry empty and InsertData rejects
     * the form.
     */
    public void checkAutoCompleteForCountries()
    {
        spinnerCountry.setThreshold(0);
        spinnerCountry.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
            {
                SelectedCountry = adapterSpinnerCountry.getItem(position);
            }
        });

        spinnerCountry.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Also fires on setText, so code that fills the field must assign SelectedCountry
                // afterwards, as the edit menu item does.
                SelectedCountry = "";
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
    }

    /**
     * Builds one map that is both the request body and, on success, the list row. When updateFlag
     * is 0 or more, the map goes to updateDoctorRegistration with the edited row's
     * docRegistrationID added. Otherwise it goes to insertDoctorRegistration.
     */
    public void InsertLambda()
    {
        final HashMap<String, Object> dataToSend = new HashMap<String, Object>();
        dataToSend.put("loginID", doctorLoginID);
        dataToSend.put("docRegistrationCountry", SelectedCountry);
        dataToSend.put("docRegistrationOrganization", Organization);
        dataToSend.put("docRegistrationRegistrationNO", Registration);
        dataToSend.put("doctorRegistrationUrl",ChooseFileURL);
        String url = "";

        dataToSend.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        if(updateFlag >= 0)
        {
            try {
                // The row is passed through Gson into a JSONObject so its ID can be read as a
                // string. An ID stored by an earlier insert is already a string, while one from
                // the initial load went through Gson as a Double.
                JSONObject jsonObject = new JSONObject(new Gson().toJson(listData.get(updateFlag), Map.class));

                // An update sends the login ID twice, as loginID and as docRegistrationDoctorID.
                dataToSend.put("docRegistrationDoctorID", doctorLoginID);
                dataToSend.put("docRegistrationID", jsonObject.optString("docRegistrationID"));

                url = "updateDoctorRegistration";
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }


        } else
        {
            url = "insertDoctorRegistration";
        }

        // Every request merges in PatientLoginMainActivity.dataForCredentialsApproval, so the activity must be a
        // PatientLoginMainActivity that is still attached when the request is built.
        CallService callService = new CallService(Services.mainUrl, url, true, Request.Method.POST, new JSONObject(dataToSend), getActivity(), new VolleyMethods()
        {
            @Override
            public void onResponse(Object object)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(object.toString());

                    //check for expired token
                    if(jsonObject.has("description") && jsonObject.get("description").toString().equals("invalid Token"))
                    {
                        PatientLoginMainActivity.tokenExpired=true;
                    }
                    else if(jsonObject.has("Description") && jsonObject.get("Description").toString().equals("invalid Token"))
                    {
                        PatientLoginMainActivity.tokenExpired=true;
                    }
                    if(PatientLoginMainActivity.tokenExpired)
                    {
                        ((PatientLoginMainActivity)getActivity()).showInvalidTokenMsg();
                        return;
                    }

                    // Only the exact success string counts. Any other Description leaves the form
                    // open and the list unchanged, and a missing Description throws and is caught
                    // with the same effect.
                    if (jsonObject.get("Description").equals("sucess"))
                    {
                        // A success response whose loginID prints as -1.0 is shown as a duplicate.
                        // The list is not changed and updateFlag keeps its value.
                        if(jsonObject.get("loginID").toString().equals("-1.0")){
                            showToast("Registration Already Added");
                        } else{

                            if(updateFlag >= 0)
                            {

                                // The edited row is replaced by the request map, which keeps
                                // docRegistrationID from the lines above.
                                listData.set(updateFlag, dataToSend);

                                updateFlag = -1;

                                ((PatientLoginMainActivity)getActivity()).showSnackBar("Registration Updated");

                            } else {
                                // For an insert, the server's loginID is stored as the row's
                                // docRegistrationID, so later edits and deletes of this row can
                                // send it.
                                String docRegistrationNOID = jsonObject.get("loginID").toString();
                                dataToSend.put("docRegistrationID", docRegistrationNOID);

                                listData.add(dataToSend);

                                ((PatientLoginMainActivity)getActivity()).showSnackBar("Registration Added");
                            }
                            // Redraws the list. Binding any row also hides the form and shows Add
                            // More.
                            adapter.notifyDataSetChanged();

                            etOrganization.setText("");
                            etRegistration.setText("");
                            spinnerCountry.setText("");
                            spinnerCountry.setSelection(0);
                            imUpload.setImageResource(R.drawable.document);
                            // Clearing the file name means the next entry needs its own upload.
                            ChooseFileURL = "";

                            addLayout.setVisibility(View.GONE);
                            tvAddMore.setVisibility(View.VISIBLE);
                        }
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();

                }
            }

            @Override
            public void onErrorResponse(VolleyError error)
            {

            }
        });

    }

    /**
     * Builds a new adapter over the current listData and attaches it with a fresh vertical layout
     * manager. Every bind hides the form and shows Add More. Example: with 0 rows nothing is bound
     * and the form opened here stays open; with 2 rows the first bind closes it.
     */
    public void FillList()
    {
        if (listData == null)
        {
            showToast("Check your Internet Connection");
        }

        if (listData.size() < 1)
        {
            addLayout.setVisibility(View.VISIBLE);
            tvAddMore.setVisibility(View.GONE);
        }
        adapter = new RecyclerAdapterWithInterface(getActivity(), listData, R.layout.custom_doctor_registration, new FillAdapter()
        {
            @Override
            public void setonBindRecyclerView(final RecyclerView.ViewHolder holder, int position)
            {
                // The holder's views are looked up by string-resource keys, and the keys named
                // after address fields are reused here for organization, registration number and
                // country.
                final ViewHolder viewHolder = (ViewHolder) holder;
                try
                {
                    // Runs on every bind, including redraws after notifyDataSetChanged and rows
                    // scrolled into view, so an open form closes whenever rows are bound.
                    addLayout.setVisibility(View.GONE);
                    tvAddMore.setVisibility(View.VISIBLE);

                    // getString throws for a missing key, which skips the rest of this bind,
                    // including the menu listener.
                    final JSONObject dataItem = new JSONObject(new Gson().toJson(listData.get(position), Map.class));

                    viewHolder.vhTextViews.get(getString(R.string.tvAddressLine1)).setText(dataItem.getString("docRegistrationOrganization"));
                    viewHolder.vhTextViews.get(getString(R.string.tvCity)).setText(dataItem.getString("docRegistrationRegistrationNO"));
                    viewHolder.vhTextViews.get(getString(R.string.tvCountry)).setText(dataItem.getString("docRegistrationCountry"));

                    // A URL longer than 10 characters is loaded as a circular 50dp thumbnail, with
                    // spaces replaced by '+'. Any shorter value falls back to a text drawable of
                    // the organization name.
                    if (dataItem.optString("doctorRegistrationUrl") != null && dataItem.optString("doctorRegistrationUrl").length() > 10)
                    {
                        //set Logo From URl

                        Picasso.with(getActivity())
                                .load(dataItem.optString("doctorRegistrationUrl").replace(" ","+"))
                                .resize(widthPic,heightPic)
                                .transform(new CircleTransformation())
                                .into(viewHolder.vhImageViews.get(getString(R.string.ivLabel)));

                    } else {

                        //set Logo from Text Drawable

                        viewHolder.vhImageViews.get(getString(R.string.ivLabel)).setImageDrawable(getTextDrawable(dataItem.getString("docRegistrationOrganization")));
                    }

                    // These values are captured for the menu listener, so an edit shows the values
                    // the row had when it was bound.
                    final String Organization = dataItem.get("docRegistrationOrganization").toString();
                    final String Country = dataItem.get("docRegistrationCountry").toString();
                    String RegistrationNO = dataItem.get("docRegistrationRegistrationNO").toString();

                    viewHolder.vhImageViews.get(getString(R.string.ivMore)).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            PopupMenu popupMenu = new PopupMenu(getActivity(), viewHolder.vhImageViews.get(getString(R.string.ivMore)));
                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                            {
                                @Override
                                public boolean onMenuItemClick(MenuItem item)
                                {
                                    try
                                    {
                                        switch (item.getItemId())
                                        {
                                            case R.id.edit:

                                                addLayout.setVisibility(View.VISIBLE);
                                                tvAddMore.setVisibility(View.GONE);

                                                // getAdapterPosition reads the row's index when the
                                                // menu item is clicked, not the position passed to
                                                // this bind.
                                                updateFlag = holder.getAdapterPosition();
                                                etOrganization.setText(Organization);
                                                etRegistration.setText(RegistrationNO);

                                                if (dataItem.optString("doctorRegistrationUrl") != null && dataItem.optString("doctorRegistrationUrl").length() > 10)
                                                {
                                                    //set img from Url

                                                    Picasso.with(getActivity())
                                                            .load(dataItem.optString("doctorRegistrationUrl").replace(" ","+"))
                                                            .resize(widthPic,heightPic)
                                                            .into(imUpload);

                                                } else
                                                {
                                                    //set default document image

                                                    imUpload.setImageResource(R.drawable.document);

                                                }

                                                // Reusing the stored URL satisfies InsertData's
                                                // image check, so an edit needs no new upload.
                                                ChooseFileURL = dataItem.optString("doctorRegistrationUrl");
                                                // setText fires the watcher and empties
                                                // SelectedCountry, so the assignment on the next
                                                // line must come after it.
                                                spinnerCountry.setText(dataItem.optString("docRegistrationCountry"));
                                                SelectedCountry = dataItem.optString("docRegistrationCountry");



                                                break;
                                            case R.id.delete:
                                                // DeleteID must be set before the call because
                                                // DeleteLambda reads the row through that field.
                                                DeleteID = holder.getAdapterPosition();
                                                DeleteLambda(holder.getAdapterPosition(), DeleteID, Organization);
                                                break;

                                        }

                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                            });
                            popupMenu.inflate(R.menu.itemclick);
                            popupMenu.show();

                        }
                    });


                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        });

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    //lambda for deletion ********************************************

    public void DeleteLambda(final int position, final int id, final String organizationName)
    {
        // Sends the row's docRegistrationID and the doctor ID to deleteDoctorRegistration. On
        // success it removes position from listData. If the row has no docRegistrationID,
        // getString throws, and the request is sent without the ID or the credential map.
        final Map<String, Object> dataToSend = new HashMap<String, Object>();
        try {

                JSONObject jsonObject = new JSONObject(new Gson().toJson(listData.get(DeleteID), Map.class));

                dataToSend.put("docRegistrationID", jsonObject.getString("docRegistrationID"));
                dataToSend.put("docid", doctorLoginID);

                dataToSend.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        CallService callService = new CallService(Services.mainUrl, "deleteDoctorRegistration", true, Request.Method.POST, new JSONObject(dataToSend), getActivity(), new VolleyMethods()
        {
            @Override
            public void onResponse(Object object)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(object.toString());

                    //check for expired token
                    if(jsonObject.has("description") && jsonObject.get("description").toString().equals("invalid Token"))
                    {
                        PatientLoginMainActivity.tokenExpired=true;
                    }
                    else if(jsonObject.has("Description") && jsonObject.get("Description").toString().equals("invalid Token"))
                    {
                        PatientLoginMainActivity.tokenExpired=true;
                    }
                    if(PatientLoginMainActivity.tokenExpired)
                    {
                        ((PatientLoginMainActivity)getActivity()).showInvalidTokenMsg();
                        return;
                    }

                    if (jsonObject.get("Description").equals("sucess"))
                    {
                        // Removes by index. Example: with row 3 being edited and row 1 deleted,
                        // updateFlag becomes 2, which still points at the same registration.
                        listData.remove(position);
                        // A row being edited below the deleted one moves up with it; an edit
                        // of the deleted row itself ends.
                        if (updateFlag > position) updateFlag--;
                        else if (updateFlag == position) updateFlag = -1;
                        adapter.notifyDataSetChanged();
                        ((PatientLoginMainActivity)getActivity()).showSnackBar("Registration Deleted");

                        // The inputs and the uploaded file name are cleared. If the list is now
                        // empty, the add form opens as it does in FillList.
                        etOrganization.setText("");
                        etRegistration.setText("");
                        spinnerCountry.setSelection(0);
                        imUpload.setImageResource(R.drawable.document);
                        ChooseFileURL = "";

                        if (listData.size() < 1)
                        {
                            addLayout.setVisibility(View.VISIBLE);
                            tvAddMore.setVisibility(View.GONE);
                        }
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error)
            {

            }
        });

    }

    //lambda For GetCountry

    public void CallLambdaForCountries()
    {
        // The body holds only the credential map. Each entry's countryName becomes one suggestion.
        Map<String, Object> dataToSend = new HashMap<String, Object>();

        dataToSend.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        CallService callService = new CallService(Services.mainUrl, "getCountries", false, Request.Method.POST, new JSONObject(dataToSend), getActivity(), new VolleyMethods()
        {

            @Override
            public void onResponse(Object object)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(object.toString());

                    //check for expired token
                    if(jsonObject.has("description") && jsonObject.get("description").toString().equals("invalid Token"))
                    {
                        PatientLoginMainActivity.tokenExpired=true;
                    }
                    else if(jsonObject.has("Description") && jsonObject.get("Description").toString().equals("invalid Token"))
                    {
                        PatientLoginMainActivity.tokenExpired=true;
                    }
                    if(PatientLoginMainActivity.tokenExpired)
                    {
                        ((PatientLoginMainActivity)getActivity()).showInvalidTokenMsg();
                        return;
                    }

                    // The flag is set before the list is parsed, so a parse failure below still
                    // lets the main layout appear, without suggestions.
                    isLoadDataCountry = true;

                    setLayoutVisibility();

                    // If data is missing, optJSONArray gives null and the loop throws into the
                    // catch below, so no adapter is attached.
                    countryListData = jsonObject.optJSONArray("data");

                    adapterSpinnerCountry = new ArrayAdapter<String>(getActivity(), R.layout.view_layout3);
                    adapterSpinnerCountry.setDropDownViewResource(R.layout.view_layout4);
                    for (int i=0; i < countryListData.length(); i++)
                    {
                        adapterSpinnerCountry.add(countryListData.optJSONObject(i).optString("countryName"));
                    }
                    spinnerCountry.setAdapter(adapterSpinnerCountry);

                    // The listeners are attached only once the adapter exists, because the item
                    // listener reads from it.
                    checkAutoCompleteForCountries();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error)
            {
                isLoadDataCountry = true;
                setLayoutVisibility();
                showToast("Check your Internet Connection");
            }
        });
    }

    /**
     * Both loaders call this on success and on failure, and whichever finishes second shows
     * mainLayout. Example: if countries answer first while isLoadData is still false, nothing
     * changes until the data response sets its flag and calls this again.
     */
    public void setLayoutVisibility()
    {
        if (isLoadDataCountry && isLoadData)
        {
            mainLayout.setVisibility(View.VISIBLE);
            centerProgressCard.setVisibility(View.GONE);
        }
    }

    //Upload Image Work *************************************************

    public final int SELECT_PHOTO = 41, TAKE_PHOTO_CODE = 42;
    /**
     * Base64 text of the last picked or captured bitmap, set in onActivityResult and sent by
     * tvUpload.
     */
    String encodedImage = "";


    /**
     * Both branches show the new bitmap, encode it and upload it at once through tvUpload, whose
     * response later sets ChooseFileURL. A result other than RESULT_OK, such as a cancelled
     * picker, changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case SELECT_PHOTO:
                if (resultCode == Activity.RESULT_OK)
                {
                    try {
                        final Uri imageUri = data.getData();

                        // The gallery image is decoded at full size from its content URI before
                        // encoding.
                        final InputStream imageStream = getActivity().getContentResolver().openInputStream(imageUri);
                        Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);

                        imUpload.setImageBitmap(selectedImage);

                        encodedImage = getEncoded64ImageStringFromBitmap(selectedImage);
                        tvUpload();

                    } catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            case TAKE_PHOTO_CODE:
                if (resultCode == Activity.RESULT_OK)
                {
                    try{
                        // With no output URI on the capture intent, the camera returns a small
                        // thumbnail in the data extra, so that thumbnail is what gets uploaded.
                        Bitmap photo = (Bitmap) data.getExtras().get("data");

                        encodedImage = getEncoded64ImageStringFromBitmap(photo);
                        tvUpload();

                        imUpload.setImageBitmap(photo);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * The two buttons start the gallery picker or the camera with the request codes that
     * onActivityResult switches on. Dismissing the dialog starts neither.
     */
    public void showDialogue()
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Select Image");
        builder.setMessage("Select scanned copy of registration document");

        builder.setCancelable(true);
        builder.setPositiveButton
                ("Gallery",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                                    galleryIntent.setType("image/*");
                                startActivityForResult(galleryIntent, SELECT_PHOTO);
                            }
                        });

        builder.setNegativeButton
                ("Camera",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                startActivityForResult(cameraIntent, TAKE_PHOTO_CODE);

                            }
                        });

        builder.show();
    }

    /**
     * Tapping the preview image is how a certificate image is chosen.
     */
    @onClick
    public void imUpload()
    {
        showDialogue();
    }

    /**
     * Uploads the picked image as Base64; the file name the server returns becomes the
     * certificate's URL.
     */
    @onClick
    public void tvUpload()
    {
        // Posts to mainUrlNew rather than mainUrl. Until the response arrives, ChooseFileURL keeps
        // its previous value, so a submit made in between uses the older file name.
        Map<String, Object> dataToSend = new HashMap<String, Object>();
        dataToSend.put("image", encodedImage);
        dataToSend.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        CallService callService = new CallService(Services.mainUrlNew, "uploadFile", true, Request.Method.POST, new JSONObject(dataToSend), getActivity(), new VolleyMethods()
        {
            @Override
            public void onResponse(Object object)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(object.toString());
                    //check for expired token
                    if(jsonObject.has("description") && jsonObject.get("description").toString().equals("invalid Token"))
                    {
                        PatientLoginMainActivity.tokenExpired=true;
                    }
                    else if(jsonObject.has("Description") && jsonObject.get("Description").toString().equals("invalid Token"))
                    {
                        PatientLoginMainActivity.tokenExpired=true;
                    }
                    if(PatientLoginMainActivity.tokenExpired)
                    {
                        ((PatientLoginMainActivity)getActivity()).showInvalidTokenMsg();
                        return;
                    }
                    // The returned file name is the only upload result kept, and InsertLambda
                    // sends it as doctorRegistrationUrl.
                    ChooseFileURL = jsonObject.optString("fileName");
                    showToast("Successfully Uploaded");
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error)
            {
            }
        });
    }
}
