/*
 * Shows one patient's allergies in a list fetched from the server. On the first onCreateView it
 * inflates the layout, runs initAnnotation, reads patientLoginID from the arguments and posts a
 * getPatientAllergies request. Later calls skip that setup and return the same mFragView. A reply
 * whose description says "invalid Token" sets the shared static
 * PatientLoginMainActivity.tokenExpired and asks the activity to show its message. Otherwise the
 * "data" array is parsed into ListData, the progress card is hidden and FillList binds the rows.
 * Network or parse failures hide the card and show a toast.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AllergiesFragment extends ParentFragment {
    public RecyclerAdapterWithInterface adapter;
    public LinearLayoutManager layoutManager;
    @view
    public RecyclerView recyclerView;
    @view
    public CardView centerProgressCard;
    /**
     * One map per allergy row, parsed from the response's "data" array. It stays null until a
     * response parses, and FillList reads it by adapter position.
     */
    public ArrayList<HashMap<String, Object>> ListData;
    /**
     * Stays empty when the argument is absent, and is still sent as patientID.
     */
    public String patientLoginID = "";
    /**
     * True only until the first onCreateView finishes setup, so the request is sent once per
     * fragment instance.
     */
    public boolean viewCreated = true;
    /**
     * Set true on both success and failure, so setLayoutVisibility hides the progress card either
     * way.
     */
    boolean isLoadData = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (viewCreated) {
            mFragView = inflater.inflate(R.layout.allergies_fragment, container, false);

            initAnnotation(this);
            setHasOptionsMenu(true);

            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

            // getArguments() must be non-null here, or getString throws.
            if (getArguments().getString("patientLoginID") != null) {
                patientLoginID = getArguments().getString("patientLoginID");
            }

            // The reply comes back later through the VolleyMethods callbacks, not before
            // onCreateView returns.
            this.CallLambda();
            viewCreated = false;
        }


        ((PatientLoginMainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        return mFragView;
    }


    /**
     * Posts an empty JSON object to the base URL and only inspects the reply for an invalid token;
     * errors are ignored.
     */
    public void checkToken() {

        Map<String, Object> m = new HashMap<>();
        JSONObject requestobject = new JSONObject(m);

        new CallService(Services.mainUrl, "", true, Request.Method.POST, requestobject, getActivity(), new VolleyMethods() {

            @Override
            public void onResponse(Object object) {
                try {
                    JSONObject responseObjet = new JSONObject(object.toString());

                    // Both key spellings are checked, and the text must match "invalid Token"
                    // exactly. Nothing in this class resets tokenExpired, so once set it stays
                    // true for later replies.
                    if (responseObjet.has("description") && responseObjet.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (responseObjet.has("Description") && responseObjet.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    if (PatientLoginMainActivity.tokenExpired)
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }


    public void CallLambda() {
        Map<String, Object> m = new HashMap<>();
        m.put("patientID", patientLoginID);
        // The credentials map is merged after patientID, so a patientID key inside it would
        // replace the fragment's value.
        m.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        JSONObject requestobject = new JSONObject(m);

        new CallService(Services.mainUrl, "getPatientAllergies", false, Request.Method.POST, requestobject, getActivity(), new VolleyMethods() {

            @Override
            public void onResponse(Object object) {
                try {

                    JSONObject responseObjet = new JSONObject(object.toString());

                    if (responseObjet.has("description") && responseObjet.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (responseObjet.has("Description") && responseObjet.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    if (PatientLoginMainActivity.tokenExpired)
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                    else {
                        // The anonymous TypeToken subclass keeps the generic type, so Gson builds
                        // HashMaps. JSON numbers land as Double, since the value type is Object.
                        Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                        }.getType();//will parse to arraylist map

                        Gson gson = new Gson();
                        // getJSONArray throws if "data" is missing or not an array, which sends
                        // control to the catch below.
                        ListData = gson.fromJson(responseObjet.getJSONArray("data").toString(), type);
                        isLoadData = true;
                        // isLoadData must be set before this call, or the card would stay visible.
                        setLayoutVisibility();
                        FillList();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse failures reuse the error path, so the user sees the connection toast
                    // here too.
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

    void FillList() {
        // An empty list still builds an adapter, just with no rows.
        if (ListData == null) showToast("Network Error");
        else {
            adapter = new RecyclerAdapterWithInterface(getActivity(), ListData, R.layout.custom_allergy, new FillAdapter() {
                @Override
                public void setonBindRecyclerView(RecyclerView.ViewHolder holder, int position) {
                    ViewHolder vh = (ViewHolder) holder;
                    try {


                        // The row map goes back to JSON text so that optString returns "" instead
                        // of null for a missing key.
                        JSONObject jsonobj = new JSONObject(new Gson().toJson(ListData.get(position), Map.class));
                        final String allergyName = jsonobj.optString("paAllergyName");
                        final String allergyDes = jsonobj.optString("paAllergyDescription");
                        // ViewHolder keys its maps by each view's tag, so these string resources
                        // must equal tags in custom_allergy. A missing tag makes get return null,
                        // and the resulting exception is not the caught JSONException.
                        vh.vhTextViews.get(getString(R.string.tvAddressLine1)).setText(allergyName);
                        vh.vhTextViews.get(getString(R.string.tvCity)).setText(allergyDes);
                        // The label image is built from the allergy name through getTextDrawable.
                        vh.vhImageViews.get(getString(R.string.ivLabel)).setImageDrawable(getTextDrawable(allergyName));
                        vh.view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Shows the row index followed by a hyphen; position 2 shows "2-".
                                showToast(String.format(Locale.getDefault(), "%1$d-", position));
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Each FillList call makes a fresh vertical manager and adapter, replacing any earlier
            // ones on the RecyclerView.
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }

    }
    /**
     * Hides the progress card once data has been parsed or the request has failed.
     */
    public void setLayoutVisibility() {
        // This only hides the card and never shows it again.
        if (isLoadData) {
            centerProgressCard.setVisibility(View.GONE);
        }

    }


}
