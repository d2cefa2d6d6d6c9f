/*
 * Shows a patient's medical conditions as a list fetched from the server. onCreateView inflates
 * the layout once, reads the patient id from the arguments and calls CallLambda, which posts that
 * id together with the credential fields held by PatientLoginMainActivity. On success the JSON
 * "data" array is parsed into ListData, the progress card is hidden and FillList binds the rows to
 * the RecyclerView. A rejected token shows the activity's invalid-token message instead, and any
 * failure reveals the layout with a toast.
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

public class MedicalConditionFragment extends ParentFragment {

    @view
    public RecyclerView recyclerView;
    @view
    public LinearLayout mainLayout;

    @view
    public CardView centerProgressCard;

    public String patientLoginID = "";
    public RecyclerAdapterWithInterface adapter;
    /**
     * True until the first onCreateView finishes; later calls, as when the view is recreated,
     * return the same mFragView without inflating again or repeating the request.
     */
    public boolean viewCreated = true;
    public LinearLayoutManager layoutManager;
    /**
     * One map per condition row, keyed by column name; stays null until a response parses.
     */
    public ArrayList<HashMap<String, Object>> ListData;
    /**
     * Set on both the success and the error path, so setLayoutVisibility reveals the list once the
     * request has ended either way.
     */
    boolean isLoadData = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (viewCreated) {
            mFragView = inflater.inflate(R.layout.medical_condition_fragment, container, false);
            initAnnotation(this);
            setHasOptionsMenu(true);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            // Without a "patientLoginID" argument the id stays "" and the request is still sent
            // with that empty value.
            if (getArguments().getString("patientLoginID") != null) {
                patientLoginID = getArguments().getString("patientLoginID");
            }
             CallLambda();

            viewCreated = false;
        }

        return mFragView;
    }

    public void CallLambda() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("patientID", patientLoginID);
        // The credential entries are added after "patientID", so one with the same key would
        // replace it.
        params.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        JSONObject jsonObject = new JSONObject(params);
        new CallService(Services.mainUrl, "getPatientConditions", false, Request.Method.POST, jsonObject, getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject jsonObject1 = new JSONObject(response.toString());
                    // The rejection may come under a lower- or upper-case "description" key.
                    // Either match sets the shared static tokenExpired flag, which the next check
                    // reads and which may already be true from an earlier call.
                    if (jsonObject1.has("description") && jsonObject1.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (jsonObject1.has("Description") && jsonObject1.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                    } else {
                        Type listType = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                        }.getType();
                        // getJSONArray throws when "data" is absent, which lands in the catch
                        // below.
                        ListData = new Gson().fromJson(jsonObject1.getJSONArray("data").toString(), listType);
                        isLoadData = true;
                        setLayoutVisibility();
                        FillList();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Parse failures reuse the network-error path, so the progress card is still
                    // hidden and a toast is shown.
                    onErrorResponse(new VolleyError(ex));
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
        // Guards the case where parsing produced no list.
        if (ListData == null) {
            showToast("Network Error");
        } else {
            adapter = new RecyclerAdapterWithInterface(getActivity(), ListData, R.layout.custom_allergy, new FillAdapter() {
                @Override
                public void setonBindRecyclerView(final RecyclerView.ViewHolder holder, int position) {
                    ViewHolder mholder = (ViewHolder) holder;
                    try {
                        // Round-trips the Gson map through JSON so optString can be used, and
                        // missing keys give "" instead of throwing. Example:
                        // {"pcConditionName":"Asthma"} binds "Asthma" as the name and "" as the
                        // description.
                        JSONObject row = new JSONObject(new Gson().toJson(ListData.get(position), Map.class));
                        final String conditionName = row.optString("pcConditionName");
                        String conditionDescription = row.optString("pcConditionDescription");
                        mholder.vhTextViews.get(getString(R.string.tvAddressLine1)).setText(conditionName);
                        mholder.vhTextViews.get(getString(R.string.tvCity)).setText(conditionDescription);
                        // The row icon is a drawable built from the condition name by
                        // getTextDrawable.
                        mholder.vhImageViews.get(getString(R.string.ivLabel)).setImageDrawable(getTextDrawable(conditionName));
                        mholder.view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // A new vertical layout manager is attached along with each new adapter.
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }

    }


    public void setLayoutVisibility() {
        // Does nothing while the request is pending, so the progress card stays in place.
        if(isLoadData) {
            mainLayout.setVisibility(View.VISIBLE);
            centerProgressCard.setVisibility(View.GONE);
        }
    }

}
