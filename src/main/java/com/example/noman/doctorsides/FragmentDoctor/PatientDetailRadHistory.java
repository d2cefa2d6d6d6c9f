/*
 * Loads a patient's prescription history from a POST service, page by page, and shows it in a
 * RecyclerView. onCreateView runs only once per instance and calls CallLambda for page 0. In the
 * response handler, page 0 fills allData and FillList builds the adapter and a scroll listener.
 * Later pages are appended to the same list. The scroll listener raises pageNo and calls
 * CallLambda again when the last row shows. pageNo, isLoaded, isEndData and allData are shared by
 * the request, the response callbacks and the scroll listener.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientDetailRadHistory extends ParentFragment {
    /**
     * These views are never assigned in this class, and onCreateView first uses them only after
     * initAnnotation(this) has run.
     */
    @view
    public ProgressBar progressBar;
    @view
    public ProgressBar sideProgress;
    @view
    public RecyclerView recyclerView;
    /**
     * Stays empty when the arguments lack the key, and is sent as the request's patientID.
     */
    public String patientLoginID = "";
    public RecyclerAdapterWithInterface adapter;
    /**
     * The adapter is built on this same list, so rows appended by later pages show after
     * notifyDataSetChanged without a new adapter.
     */
    public ArrayList<HashMap<String, Object>> allData;
    /**
     * Guards the one-time setup, so later onCreateView calls return the existing mFragView without
     * inflating again or sending another request.
     */
    public boolean viewCreated = true;
    LinearLayoutManager layoutManager;
    /**
     * Zero-based page index read by CallLambda; the scroll listener raises it before a request and
     * the error path lowers it again.
     */
    int pageNo = 0;
    /**
     * isLoaded is true when no request is outstanding: CallLambda sets it false and a successful,
     * non-expired response or an error response sets it back.
     */
    boolean isEndData = false, isLoaded = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (viewCreated) {
            mFragView = inflater.inflate(R.layout.patient_detail_rad_history, container, false);
            initAnnotation(this);
            setHasOptionsMenu(true);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            // getArguments() is used without a null check, so the fragment must be created with an
            // arguments Bundle.
            if (getArguments().getString("patientLoginID") != null) {
                patientLoginID = getArguments().getString("patientLoginID");
            }
            // pageNo is still 0 here, so the response takes the first-page branch, which builds
            // the list and the scroll listener.
            CallLambda();
            viewCreated = false;
        }
        return mFragView;
    }
    public void CallLambda(){
        // Marks a request as pending so that scroll events during the call cannot start a second
        // one.
        isLoaded = false;
        HashMap<String, Object> lambdObj = new HashMap<>();
        lambdObj.put("page",pageNo);
        lambdObj.put("patientID",patientLoginID);

        PatientLoginMainActivity activity = (PatientLoginMainActivity) getActivity();
        // putAll runs after page and patientID are put, so a credential entry with either key
        // would replace that value.
        lambdObj.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        new CallService(Services.mainUrl, "getPrescriptionPatient", false, Request.Method.POST, new JSONObject(lambdObj),
                getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject allResult = new JSONObject(response.toString());
                    // The server's error key is checked in both spellings, and either match sets
                    // the activity's static tokenExpired flag.
                    if (allResult.has("description") && allResult.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;

                    } else if (allResult.has("Description") && allResult.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;

                    }
                    // tokenExpired is a static field, so a value set by an earlier response also
                    // sends this response to the invalid-token message.
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                    } else {

                        if (pageNo == 0) {
                            Type listType = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                            }.getType();
                            // Gson turns a missing or null "data" array into null here, and
                            // FillList then shows "Network Error" instead of a list. A missing key
                            // makes getJSONArray throw instead, and the catch below ends the load
                            // as a failed one.
                            allData = new Gson().fromJson(allResult.getJSONArray("data").toString(), listType);
                            progressBar.setVisibility(View.GONE);
                            FillList();
                        } else {
                            Type listType = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                            }.getType();
                            ArrayList<HashMap<String, Object>> allData1 = new Gson().fromJson(allResult.getJSONArray("data").toString(), listType);
                            // A short page marks the end. For example, 7 rows on page 2 set
                            // isEndData. A full page of 10 leaves it false, so the next scroll
                            // asks once more, and an empty reply then sets it.
                            if (allData1.size() < 10) {
                                isEndData = true;
                            }
                            sideProgress.setVisibility(View.GONE);
                            for (int i = 0; i < allData1.size(); i++)
                                allData.add(allData1.get(i));
                            // Notifies the adapter built in FillList, which holds the allData list
                            // just extended.
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                        isLoaded = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse failures go through the same path as network errors, so pageNo is
                    // rolled back and the toast is shown.
                    onErrorResponse(new VolleyError(e));
                }
            }

            // The failed page is asked for again on the next scroll to the end.
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                sideProgress.setVisibility(View.GONE);
                // A failed first page stays at 0, and because FillList never ran, no scroll
                // listener exists to ask for it again.
                if (pageNo > 0)
                    pageNo--;
                isLoaded = true;
                showToast("Check your Internet Connection");
            }
        });
    }

    void FillList() {
        // allData is null only when Gson got a JSON null for the data array.
        if (allData == null) {
            Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
            return;
        }
        adapter = new RecyclerAdapterWithInterface(getActivity(), allData, R.layout.custom_patient_rad_history, new FillAdapter() {
            @Override
            public void setonBindRecyclerView(RecyclerView.ViewHolder holder, int position) {
                ViewHolder vh = (ViewHolder) holder;
                try {
                    // The row map is turned back into a JSONObject so that optString returns an
                    // empty string for missing keys instead of throwing.
                    final JSONObject row = new JSONObject(new Gson().toJson(allData.get(position), Map.class));
                    String fullName = "";
                    if (row.optString("personSalutatuion").length() > 0)
                        fullName += capFirst(row.optString("personSalutatuion")) + " ";
                    // The middle name is used only when it is non-empty and not the literal
                    // "undefined". Otherwise first and last names are joined with one space, after
                    // any salutation and its trailing space.
                    if (row.optString("personMiddleName").length() > 0 && !row.optString("personMiddleName").equals("undefined"))
                        fullName += capFirst(row.optString("personFirstName")) + " " + capFirst(row.optString("personMiddleName")) + " " + capFirst(row.optString("personLastName"));
                    else
                        fullName += capFirst(row.optString("personFirstName")) + " " +capFirst(row.optString("personLastName"));
                    String timeFrom = "";
                    String dateFrom = "";

                    // Length above 20 keeps substring(11, 19) in range. Characters 0 to 9 are
                    // taken as the date and 11 to 18 as the time, and shorter values leave both
                    // empty for convertTime and convertDate.
                    if (row.optString("prescriptionStartTime").length() > 20) {
                        timeFrom = row.optString("prescriptionStartTime").substring(11, 19);
                        dateFrom = row.optString("prescriptionStartTime").substring(0, 10);
                    }
                    vh.vhTextViews.get(getString(R.string.tvAddressLine1)).setText(fullName);
                    vh.vhTextViews.get(getString(R.string.tvCity)).setText(convertTime(timeFrom,true) + " on " + convertDate(dateFrom));

                    if ("".length() > 0) {
                        vh.vhTextViews.get(getString(R.string.tvCity)).setText(String.format("%s To %s", timeFrom, ""));
                    }
                    // Gson parses numeric flags as doubles, hence the "1.0" comparisons
                    if (row.optString("noPrescription").equals("1.0")) {
                        vh.vhTextViews.get(getString(R.string.tvContactTime)).setText("No Prescription");
                        vh.vhTextViews.get(getString(R.string.tvContactTime)).setTextColor(ContextCompat.getColor(getContext(), R.color.blueColor));
                    } else if (row.optString("prescriptionSubmitted").equals("1.0")) {
                        vh.vhTextViews.get(getString(R.string.tvContactTime)).setText("Prescription");
                        vh.vhTextViews.get(getString(R.string.tvContactTime)).setTextColor(ContextCompat.getColor(getContext(), R.color.greenColor));
                    } else {
                        vh.vhTextViews.get(getString(R.string.tvContactTime)).setText("Pending");
                        vh.vhTextViews.get(getString(R.string.tvContactTime)).setTextColor(ContextCompat.getColor(getContext(), R.color.redColor));
                    }
                    // URLs of 20 characters or fewer fall back to a text drawable built from the
                    // first name, and spaces in longer ones become "+" before loading.
                    if (row.optString("personMediaURL") != null && row.optString("personMediaURL").length() > 20)
                        Picasso.with(getActivity()).load(row.optString("personMediaURL").replace(" ", "+")).placeholder(R.drawable.download).transform(new CircleTransformation())
                                .into(vh.vhImageViews.get(getString(R.string.ivLabel)));
                    else
                        vh.vhImageViews.get(getString(R.string.ivLabel)).setImageDrawable(getTextDrawable(row.optString("personFirstName")));

                     // The listener captures this bind's row and position, so each rebind replaces
                     // it with the new row's values.
                     vh.view.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         // Rows flagged noPrescription ignore clicks. Submitted ones open in a
                         // browser, and others open Tab only when the activity's isDoctor is 1.
                         if (!row.optString("noPrescription").equals("1.0")) {
                             if (row.optString("prescriptionSubmitted").equals("1.0")) {
                                 // optInt turns Gson's doubles back into ints, for example 5.0
                                 // into 5, and gives 0 for a missing key, so the query string
                                 // carries plain integers.
                                 int prescriptionID = row.optInt("prescriptionID");
                                 int prescriptionDoctorID = row.optInt("prescriptionDoctorID");
                                 int prescriptionPatientID = row.optInt("prescriptionPatientID");
                                 String timeFrom="";
                                 String dateFrom = "";

                                 if (row.optString("prescriptionStartTime").length() > 20)
                                 {
                                      timeFrom = row.optString("prescriptionStartTime").substring(11,19);
                                      dateFrom = row.optString("prescriptionStartTime").substring(0,10);
                                 }
                                 // The parsed date and time are only logged here and are not part
                                 // of the opened URI.
                                 Log.i("prescriptionID=", prescriptionID + "&doctorID=" + prescriptionDoctorID + "&patientID=" + prescriptionPatientID + "&date=" +dateFrom +"T" + timeFrom);

                                 String uri = "https://www.telehealth-portal.example/Archive/doctorsFiles/printPrescription.html?prescid=" + prescriptionID+ "&dccid=" + prescriptionDoctorID + "&pptid=" + prescriptionPatientID;
                                 Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                 startActivity(i);
                             } else if (((PatientLoginMainActivity) getActivity()).isDoctor == 1) {
                                 Tab tab = new Tab();
                                 Bundle bundle = new Bundle();
                                 // prescriptionID goes as optString's text of Gson's double, for
                                 // example 5.0, while prescriptionPatientID goes through optInt as
                                 // 5.
                                 bundle.putString("prescriptionID", row.optString("prescriptionID"));
                                 bundle.putString("prescriptionSubmitted", row.optString("prescriptionSubmitted"));
                                 bundle.putInt("prescriptionPatientID", row.optInt("prescriptionPatientID"));
                                 // This is the adapter position captured when the row was bound.
                                 bundle.putInt("position", position);
                                 tab.setArguments(bundle);
                                 ((PatientLoginMainActivity) getActivity()).startFragment(tab, "Tab");
                             }

                         }
                     }
                     });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        // Kept in a field so that the scroll listener can read the last visible position.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // FillList is reached only from the page-0 response, so this listener is added once per
        // successful first load.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Despite its name this is the adapter position of the last visible row plus one.
                // With 10 rows loaded it equals allData.size() once row 9 is on screen.
                int visibleItemCount = layoutManager.findLastVisibleItemPosition() + 1;

                // Request the next page once the list end is reached and no request is pending
                if (allData.size() == visibleItemCount && !isEndData && isLoaded) {
                    sideProgress.setVisibility(View.VISIBLE);
                    // pageNo is raised before CallLambda because the request body reads it, so the
                    // next page is asked for.
                    pageNo++;
                    CallLambda();
                }
            }
        });
    }
}
