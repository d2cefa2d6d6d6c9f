/*
 * Builds a patient's medical health page: a profile section with blood group, medical history and
 * surgical history, plus three lists of allergies, medications and conditions. On the first view
 * creation it inflates the layout and sends four POST requests to Services.mainUrl. Each request
 * carries the patient ID and the entries of PatientLoginMainActivity.dataForCredentialsApproval.
 * Each list response is parsed by Gson into a list of maps, hides its own progress bar and calls
 * its fill method, which binds the rows through RecyclerAdapterWithInterface. A response reporting
 * an invalid token instead sets the activity-wide tokenExpired flag and asks the activity to show
 * its message, and three click handlers open full-list fragments for the same patient.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class PatientDetailMedicalHealth extends ParentFragment {
    @view
    public RecyclerView recyclerViewAllergies;
    @view
    public RecyclerView recyclerViewMedication;
    @view
    public RecyclerView recyclerViewCondition;
    @view
    public ProgressBar progressBar;
    @view
    public ProgressBar progressBar0;
    @view
    public ProgressBar progressBar1;
    @view
    public ProgressBar progressBar2;
    /**
     * tvAllergy, tvHistory and tvMedical are hidden in onCreateView and shown again only by a fill
     * method when its list comes back empty; tvView1 to tvView3 share their names with the click
     * handlers at the end of the class.
     */
    @view
    public AppCompatTextView tvView1, tvView2, tvView3,tvHistory,tvAllergy,tvMedical;
    @view
    public AppCompatTextView tvBloodGroup2;
    @view
    public AppCompatTextView tvMedicalHistory2, tvSurgicalHistory2;
    @view
    public LinearLayout mainLayout;
    /**
     * Each list is replaced when its response arrives, and its row binder reads the field by
     * position at bind time, so rows always come from the latest parsed list.
     */
    public ArrayList<HashMap<String, Object>> ListDataAllergies,ListDataCondition,ListDataMedication;
    /**
     * Stays empty when the arguments hold no patientLoginID; the empty string is then sent in all
     * four requests and forwarded to the child fragments.
     */
    public String patientLoginID = "";
    /**
     * Both fields are shared by the three fill methods and overwritten by whichever runs last;
     * each RecyclerView keeps the adapter and manager it was handed, so only these fields change.
     */
    public LinearLayoutManager layoutManager;
    public RecyclerAdapterWithInterface adapter;
    /**
     * True only until the first onCreateView finishes setup; later calls return the view built the
     * first time, without inflating again or repeating the requests.
     */
    public boolean viewCreated = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (viewCreated) {
            mFragView = inflater.inflate(R.layout.patient_detail_medical_health, container, false);
            // mFragView is assigned before this call, and the annotated views are used only after
            // it, so this order has to stay.
            initAnnotation(this);

            setHasOptionsMenu(true);
            tvAllergy.setVisibility(View.GONE);
            tvHistory.setVisibility(View.GONE);
            tvMedical.setVisibility(View.GONE);

            recyclerViewAllergies.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            recyclerViewMedication.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            recyclerViewCondition.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));


            // getArguments() must be non-null here, so the fragment has to be created with an
            // arguments Bundle, as the click handlers below do for their own targets.
            if (getArguments().getString("patientLoginID") != null) {
                patientLoginID = getArguments().getString("patientLoginID");
            }


            // The four requests start back to back and their callbacks can arrive in any order;
            // each touches only its own list, progress bar and RecyclerView, apart from the shared
            // adapter, layoutManager and tokenExpired fields.
            CallLambda();
            CallLambdaForAllergies();
            CallLambdaForMedication();
            CallLambdaForCondition();

            viewCreated = false;
        }
        return mFragView;
    }

    public void CallLambdaForAllergies() {
        // The ID goes in first and the credential entries after it, so a credential key named
        // patientID would replace the ID.
        HashMap data = new HashMap();
        data.put("patientID", patientLoginID);
        data.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        new CallService(Services.mainUrl, "getPatientAllergies", false, Request.Method.POST, new JSONObject(data), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject result = new JSONObject(response.toString());

                    // The invalid-token marker is accepted under both description and Description,
                    // and either one sets the flag.
                    if (result.has("description") && result.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (result.has("Description") && result.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }

                    // The flag is read here rather than the local result, and nothing in this
                    // class resets it, so once any earlier response set it, this response also
                    // shows the message even if its own body is valid.
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                    }else {

                    Type ArrayType = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                    }.getType();
                    // If "data" is missing or is not an array, getJSONArray throws, and the catch
                    // below ends the load as a failed one.
                    ListDataAllergies = new Gson().fromJson(result.getJSONArray("data").toString(), ArrayType);
                    progressBar0.setVisibility(View.GONE);
                    FillList();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Routes parse failures into the same handler as network failures, so the
                    // progress bar is hidden either way.
                    onErrorResponse(new VolleyError(e));
                }

            }

            // A failed request only stops this list's progress bar. The profile call tells the user.
            @Override
            public void onErrorResponse(VolleyError e) {
                progressBar0.setVisibility(View.GONE);
            }

        });
    }


    void FillList() {
        // With no parsed list, this shows a toast and leaves the RecyclerView without an adapter.
        if (ListDataAllergies == null) {
            showToast("Network Error");
            return;
        }
        // An empty list still gets an adapter and an empty RecyclerView; the only difference is
        // that the empty-state text view is revealed.
        if (ListDataAllergies.size()<1) {
            tvAllergy.setVisibility(View.VISIBLE);
        }
        // The custom_allergy row layout serves all three lists; the string resources
        // tvAddressLine1, tvCity and ivLabel are used as keys into the holder's view maps, not as
        // displayed text.
        adapter = new RecyclerAdapterWithInterface(getActivity(), ListDataAllergies, R.layout.custom_allergy, new FillAdapter() {
            @Override
            public void setonBindRecyclerView(final RecyclerView.ViewHolder holder, final int position) {
                ViewHolder viewHolder = (ViewHolder) holder;
                try {

                    // Converts the Gson map back into a JSONObject so optString can give an empty
                    // string for a missing key; Gson maps untyped numbers to doubles, so a numeric
                    // value 5 would display as 5.0.
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(ListDataAllergies.get(position), Map.class));
                    String title = jsonObject.optString("paAllergyName");
                    String allergyComments = jsonObject.optString("paAllergyDescription");
                    viewHolder.vhTextViews.get(getString(R.string.tvAddressLine1)).setText(title);
                    viewHolder.vhTextViews.get(getString(R.string.tvCity)).setText(allergyComments);
                    // The icon is built from the same allergy name that fills the title line.
                    viewHolder.vhImageViews.get(getString(R.string.ivLabel)).setImageDrawable(getTextDrawable(title));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
        // Each list gets a new manager because a LayoutManager can be attached to only one
        // RecyclerView at a time.
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewAllergies.setLayoutManager(layoutManager);
        recyclerViewAllergies.setAdapter(adapter);
    }



    public void CallLambdaForMedication() {
        HashMap data = new HashMap();
        // The medication endpoint takes the ID under pmPatientID, while the allergy and condition
        // calls use patientID and the profile call uses patientLoginID.
        data.put("pmPatientID", patientLoginID);
        data.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        new CallService(Services.mainUrl, "getPatientMedication", false, Request.Method.POST, new JSONObject(data), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject result = new JSONObject(response.toString());

                    if (result.has("description") && result.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (result.has("Description") && result.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }

                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                    }else {

                        Type ArrayType = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                        }.getType();
                        // Same parsing as the allergy call; the result feeds FillListMedication,
                        // whose binder reads this field by position.
                        ListDataMedication = new Gson().fromJson(result.getJSONArray("data").toString(), ArrayType);
                        progressBar1.setVisibility(View.GONE);
                        FillListMedication();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    onErrorResponse(new VolleyError(e));
                }

            }

            // A failed request only stops this list's progress bar. The profile call tells the user.
            @Override
            public void onErrorResponse(VolleyError e) {
                progressBar1.setVisibility(View.GONE);
            }

        });
    }


    void FillListMedication() {
        if (ListDataMedication == null) {
            showToast("Network Error");
            return;
        }
        // An empty medication list reveals tvHistory, not tvMedical.
        if (ListDataMedication.size()<1) {
            tvHistory.setVisibility(View.VISIBLE);
        }
        adapter = new RecyclerAdapterWithInterface(getActivity(), ListDataMedication, R.layout.custom_allergy, new FillAdapter() {
            @Override
            public void setonBindRecyclerView(final RecyclerView.ViewHolder holder, final int position) {
                ViewHolder viewHolder = (ViewHolder) holder;
                try {

                    JSONObject jsonObject = new JSONObject(new Gson().toJson(ListDataMedication.get(position), Map.class));
                    // The generic name is the title and also drives the icon; the brand fills the
                    // second line.
                    String title = jsonObject.optString("pmGeneric");
                    String brand = jsonObject.optString("pmBrand");
                    viewHolder.vhTextViews.get(getString(R.string.tvAddressLine1)).setText(title);
                    viewHolder.vhTextViews.get(getString(R.string.tvCity)).setText(brand);
                    viewHolder.vhImageViews.get(getString(R.string.ivLabel)).setImageDrawable(getTextDrawable(title));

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
        // A separate manager is needed here too, since the allergy list already holds its own.
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewMedication.setLayoutManager(layoutManager);
        recyclerViewMedication.setAdapter(adapter);
    }



    public void CallLambdaForCondition() {
        HashMap data = new HashMap();
        // Sent under patientID, the same key the allergy call uses.
        data.put("patientID", patientLoginID);
        data.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        new CallService(Services.mainUrl, "getPatientConditions", false, Request.Method.POST, new JSONObject(data), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject result = new JSONObject(response.toString());

                    if (result.has("description") && result.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (result.has("Description") && result.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }

                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                    }else {

                        Type ArrayType = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                        }.getType();
                        // Fills the condition list that FillListForCondition and its row binder
                        // read.
                        ListDataCondition = new Gson().fromJson(result.getJSONArray("data").toString(), ArrayType);
                        progressBar2.setVisibility(View.GONE);
                        FillListForCondition();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    onErrorResponse(new VolleyError(e));
                }

            }

            // A failed request only stops this list's progress bar. The profile call tells the user.
            @Override
            public void onErrorResponse(VolleyError e) {
                progressBar2.setVisibility(View.GONE);
            }

        });
    }


    void FillListForCondition() {
        if (ListDataCondition == null) {
            showToast("Network Error");
            return;
        }
        // An empty condition list reveals tvMedical.
        if (ListDataCondition.size()<1) {
            tvMedical.setVisibility(View.VISIBLE);
        }
        adapter = new RecyclerAdapterWithInterface(getActivity(), ListDataCondition, R.layout.custom_allergy, new FillAdapter() {
            @Override
            public void setonBindRecyclerView(final RecyclerView.ViewHolder holder, final int position) {
                ViewHolder viewHolder = (ViewHolder) holder;
                try {

                    JSONObject jsonObject = new JSONObject(new Gson().toJson(ListDataCondition.get(position), Map.class));
                    // The condition name is the title and the icon source; the description fills
                    // the second line.
                    String conditionName = jsonObject.optString("pcConditionName");
                    String conditionDescription = jsonObject.optString("pcConditionDescription");
                    viewHolder.vhTextViews.get(getString(R.string.tvAddressLine1)).setText(conditionName);
                    viewHolder.vhTextViews.get(getString(R.string.tvCity)).setText(conditionDescription);
                    viewHolder.vhImageViews.get(getString(R.string.ivLabel)).setImageDrawable(getTextDrawable(conditionName));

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
        // A third manager instance for the third RecyclerView.
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewCondition.setLayoutManager(layoutManager);
        recyclerViewCondition.setAdapter(adapter);

    }






    public void CallLambda() {
        HashMap data = new HashMap();
        // The profile endpoint takes the ID under patientLoginID, the same key this fragment reads
        // from its arguments.
        data.put("patientLoginID", patientLoginID);
        data.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        new CallService(Services.mainUrl, "getPatientMedicalProfile", false, Request.Method.POST, new JSONObject(data), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject result = new JSONObject(response.toString());

                    if (result.has("description") && result.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (result.has("Description") && result.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }

                    if (PatientLoginMainActivity.tokenExpired) {

                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                    }else {

                    // The page is revealed before the body is read, so a missing or empty data
                    // array still leaves the layout visible with whatever the profile text views
                    // already hold.
                    progressBar.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);

                    if (response == null) {
                        return;
                    }
                    // "data" is a one-element array (as MedicalProfile reads it); it is empty when
                    // the patient has no profile yet. A missing "data" throws into the catch.
                    JSONArray list = result.getJSONArray("data");
                    // With no profile row, the three profile text views are left unchanged.
                    if (list.length() == 0) {
                        return;
                    }
                    // Only the first element is read; any further elements are ignored.
                    JSONObject jsonObject = list.getJSONObject(0);
                    // optString gives an empty string for a missing field, and setText then clears
                    // that view.
                    String patientBloodGroup = jsonObject.optString("patientBloodGroup");
                    String patientMedicalHistory = jsonObject.optString("patientMedicalHistory");
                    String patientSurgicalHistory = jsonObject.optString("patientSurgicalHistory");
                    tvBloodGroup2.setText(patientBloodGroup);
                    tvMedicalHistory2.setText(patientMedicalHistory);
                    tvSurgicalHistory2.setText(patientSurgicalHistory);

                    }

                } catch (Exception e) {
                    // Unlike the list calls, this catch does not call onErrorResponse, so an
                    // exception thrown before the visibility changes leaves the progress bar
                    // showing and mainLayout hidden.
                    e.printStackTrace();
                }

            }

            @Override
            public void onErrorResponse(VolleyError e) {
                // A network failure still reveals the page, with the profile views holding
                // whatever text they already had.
                progressBar.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                showToast("Check your Internet Connection");
            }

        });
    }


    @onClick
    public void tvView1() {
        // Passes patientLoginID under the key that onCreateView reads, so the child fragment gets
        // the same patient; the second argument to startFragment is a tag string naming the
        // fragment.
        AllergiesFragment fragment = new AllergiesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("patientLoginID", patientLoginID);
        fragment.setArguments(bundle);
        ((PatientLoginMainActivity) getActivity()).startFragment(fragment, "AllergiesFragment");
    }


    @onClick
    public void tvView2() {
        // Same pattern as tvView1, opening the medication list for this patient.
        MedicationFragment fragment = new MedicationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("patientLoginID", patientLoginID);
        fragment.setArguments(bundle);
        ((PatientLoginMainActivity) getActivity()).startFragment(fragment, "MedicationFragment");
    }


    @onClick
    public void tvView3() {
        // Same pattern as tvView1, opening the condition list for this patient.
        MedicalConditionFragment fragment = new MedicalConditionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("patientLoginID", patientLoginID);
        fragment.setArguments(bundle);
        ((PatientLoginMainActivity) getActivity()).startFragment(fragment, "MedicalConditionFragment");
    }

}
