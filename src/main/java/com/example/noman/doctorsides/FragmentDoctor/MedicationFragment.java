/*
 * Fetches one patient's medication list from the backend and shows each entry's generic and brand
 * name as a row in a RecyclerView. onCreateView inflates the layout, binds the annotated views,
 * reads the patient ID from the arguments and starts the request in CallLambda. The request body
 * is the patient ID merged with the shared credential map held on PatientLoginMainActivity. On a
 * response, the "data" array is parsed into ListData, setLayoutVisibility swaps the progress card
 * for the list, and FillList builds the adapter. A failed or unparseable response still reveals
 * the layout and shows a toast, and an invalid-token reply sets a static flag on the activity and
 * stops there.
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

public class MedicationFragment extends ParentFragment {

    @view
    public LinearLayout mainLayout;

    @view
    public CardView centerProgressCard;

    @view
    public RecyclerView recyclerView;

    public LinearLayoutManager layoutManager;

    public RecyclerAdapterWithInterface adapter;

    /**
     * One map per medication row, parsed from the response's "data" array; it stays null until a
     * response parses.
     */
    public ArrayList<HashMap<String, Object>> ListData;

    public String patientLoginID = "";

    /**
     * True only until the first onCreateView; later calls return the same mFragView without
     * inflating again or sending another request.
     */
    public boolean viewCreated = true;

    /**
     * Set on every finished load, success or error, and read by setLayoutVisibility.
     */
    boolean isLoadData = false;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (viewCreated) {
            mFragView = inflater.inflate(R.layout.medication_fragment, container, false);
            initAnnotation(this);

            setHasOptionsMenu(true);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            // The fragment must be created with arguments; only a non-null patientLoginID replaces
            // the empty default.
            if (getArguments().getString("patientLoginID") != null) {
                patientLoginID = getArguments().getString("patientLoginID");
            }
            CallLambda();
            viewCreated = false;
        }
        return mFragView;
    }

    public void CallLambda() {
        HashMap<String, String> map = new HashMap<>();
        map.put("pmPatientID", patientLoginID);
        // Credential entries are added after the ID, so a credential key with the same name would
        // replace it.
        map.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        new CallService(Services.mainUrl, "getPatientMedication", false, Request.Method.POST, new JSONObject(map), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // Either casing of the description key counts; once the static flag is set,
                    // this and every later response that sees it stop before touching the list.
                    if (jsonObject.has("description") && jsonObject.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (jsonObject.has("Description") && jsonObject.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                        return;
                    }

                    // The anonymous TypeToken subclass keeps the generic type, so Gson builds a
                    // list of maps rather than a raw list.
                    Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                    }.getType();

                    // A response without a "data" array throws here, and the catch ends the load
                    // as a failed one.
                    ListData = new Gson().fromJson(jsonObject.getJSONArray("data").toString(), type);
                    isLoadData = true;
                    setLayoutVisibility();
                    FillList();

                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse failures go through the error handler, so the progress card is still
                    // hidden and the connection toast is shown.
                    onErrorResponse(new VolleyError(e));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The layout is revealed even on failure, leaving the list empty.
                isLoadData = true;
                setLayoutVisibility();
                showToast("Check your Internet Connection");
            }
        });
    }

    void FillList() {

        if (ListData == null) {
            showToast("Network Error");
            return;
        }
        adapter = new RecyclerAdapterWithInterface(getActivity(), ListData, R.layout.custom_allergy, new FillAdapter() {
            @Override
            public void setonBindRecyclerView(RecyclerView.ViewHolder holder, final int pos) {
                ViewHolder viewHolder = (ViewHolder) holder;


                try {
                    // Each row map is turned back into JSON so optString returns an empty string
                    // for absent keys instead of null.
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(ListData.get(pos), Map.class));

                    String generic = jsonObject.optString("pmGeneric");
                    String brand = jsonObject.optString("pmBrand");


                    // Views are looked up by keys from string resources; the generic name goes in
                    // the tvAddressLine1 slot and the brand in tvCity, inside the custom_allergy
                    // row layout.
                    viewHolder.vhTextViews.get(getString(R.string.tvAddressLine1))
                            .setText(generic);

                    viewHolder.vhTextViews.get(getString(R.string.tvCity))
                            .setText(brand);


                    viewHolder.vhImageViews.get(getString(R.string.ivLabel)).setImageDrawable(getTextDrawable(generic));
                    viewHolder.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
        // A new layout manager and adapter are set each time FillList runs.
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
    }

    public void setLayoutVisibility() {
        // Nothing changes before a load has finished, so the progress card stays up.
        if (isLoadData) {
            mainLayout.setVisibility(View.VISIBLE);
            centerProgressCard.setVisibility(View.GONE);
        }
    }
}
