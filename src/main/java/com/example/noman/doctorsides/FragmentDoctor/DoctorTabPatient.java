/*
 * Shows a paged list of prescriptions for the signed-in user, who may be a doctor or a patient,
 * and lets a patient ask for medicine delivery on a prescription. On the first view creation the
 * list shows rows cached in SQLite, then requests page 0 from the server. Replies either replace
 * or extend allData, which the RecyclerView binding reads by position. A name search or a date
 * change resets paging through hidOnFirstCall before a new request, and scrolling to the last row
 * requests the next page. The calls counter, pageNo, isEndData and isLoaded are shared between
 * these paths. The delivery form loads countries, then cities for the picked country, checks the
 * fields, asks for confirmation and then posts.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.example.noman.doctorsides.Models.Consultations;
import com.example.noman.doctorsides.Models.MySQLiteHelper;
import com.example.noman.doctorsides.Utils.CircleTransformation;
import com.freedoctorsonline.drsb.R;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorTabPatient extends ParentFragment {

    @view
    public ProgressBar sideProgress;
    @view
    public CardView centerProgressCard;
    @view
    public AppCompatTextView tvConsultationsEmpty;
    @view
    public AppCompatEditText etName;
    @view
    public AppCompatEditText etDate;
    @view
    public AppCompatImageView ivRemove;
    @view
    public LinearLayout tiMinDate;
    @view
    public RecyclerView recyclerView;
    public RecyclerAdapterWithInterface adapter;
    /**
     * True until the first onCreateView finishes; later calls return the same mFragView, so the
     * list, its listeners and the loaded rows are kept when the tab is shown again.
     */
    public boolean viewCreated = true;
    public String selectedDate = "";
    public String searchName = "";
    /**
     * Rows shown in the list, one JSONObject each; the binding reads this field by position,
     * hidOnFirstCall and first-time replies replace it, and later pages append to it.
     */
    public ArrayList<JSONObject> allData = new ArrayList<>();
    public LinearLayoutManager layoutManager;
    /**
     * Pixel size for the circular profile pictures, set from 50 dp in onCreateView; zero until
     * then.
     */
    int widthPic = 0;
    int heightPic = 0;
    AlertDialog dialog3;
    AppCompatEditText etAddress;
    AppCompatAutoCompleteTextView spinnerCity;
    AppCompatAutoCompleteTextView spinnerCountry;
    AppCompatEditText etContact;
    ProgressBar progressBar2;
    /**
     * Adapters built from the country and city replies; only names are stored in them, so the IDs
     * are looked up again in countryListData.
     */
    ArrayAdapter<String> adapterSpinnerCountry, adapterSpinnerCity;
    public JSONArray countryListData;
    public JSONArray cityListData;
    private MySQLiteHelper mySQLiteHelper;
    /**
     * doctorLoginID holds the signed-in user's ID, which is sent as doctorID or patientID
     * depending on the role; email keys the local cache of consultations.
     */
    String doctorLoginID = "", email = "";
    /**
     * Zero-based page index sent as "page"; a reply for page 0 rebuilds the adapter and overwrites
     * the cache, while later pages only append.
     */
    int pageNo = 0;
    /**
     * Set when a page comes back with fewer than 10 rows; it stops scroll loads until
     * hidOnFirstCall clears it.
     */
    boolean isEndData = false;
    /**
     * False while a list request is in flight. The scroll listener checks it so it does not send
     * overlapping page requests.
     */
    public boolean isLoaded = true;
    /**
     * Counts the list requests sent. A name search or a date change sends a new one while another
     * may be in flight, so only the reply to the latest is shown.
     */
    int calls = 0;
    /**
     * Stays -1 until a country is picked from the drop-down; it is sent as "id" to getCities.
     */
    int countrySelectedID = -1;
    /**
     * Both are cleared on any typing in their field, so only a value picked from the drop-down
     * passes the checks in showDialogue.
     */
    String selectedCountry = "";
    String selectedCity = "";

    /**
     * Builds the view, loads the cache, sends the first request and wires the search and date
     * listeners, but only on the first call; every call resets the toolbar title and the emergency
     * flag on the activity.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (viewCreated) {
            mFragView = inflater.inflate(R.layout.doctor_tab_patient, container, false);
            initAnnotation(this);
            setHasOptionsMenu(true);
            // size of the circular profile picture
            widthPic = ParentActivity.dpToPx(50);
            heightPic = ParentActivity.dpToPx(50);
            mySQLiteHelper = new MySQLiteHelper(getContext());
            email = ((PatientLoginMainActivity) getActivity()).email;
            doctorLoginID = PatientLoginMainActivity.doctorLoginID;
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            // Cached rows come from the last page-0 reply, so the list appears at once, even
            // offline, before the request below returns.
            allData = mySQLiteHelper.getConsultations(email);
            if (allData.size() > 0) {
                FillList();
            }
            // isFirstTime is true, so the reply replaces the cached rows instead of being appended
            // after them.
            CallLambda(true);
            etName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the Go action runs a search; returning true consumes every editor
                    // action, including the ones ignored here.
                    if (actionId == EditorInfo.IME_ACTION_GO) {
                        try {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // toggleSoftInput switches the keyboard state, which here hides the
                            // keyboard that is open while typing.
                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            searchName = etName.getText().toString();
                            // Paging must be reset before the request so that pageNo is 0 and the
                            // reply rebuilds the list instead of appending.
                            hidOnFirstCall();
                            CallLambda(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
            });
            // The date text is written by the date dialog or cleared by ivRemove; each change
            // re-queries with both current filters.
            etDate.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    hidOnFirstCall();
                    // The name is read from the field here too, so a typed but unsubmitted name
                    // also applies to the date query.
                    searchName = etName.getText().toString();
                    selectedDate = etDate.getText().toString();
                    CallLambda(false);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            viewCreated = false;
        }
        ((PatientLoginMainActivity) getActivity()).toolbarTitle.setText("Prescriptions");
        ((PatientLoginMainActivity) getActivity()).showEmergency = true;
        return mFragView;
    }

    /**
     * Opens the activity's date picker, which writes into etDate; the text watcher then sends the
     * query.
     */
    @onClick
    public void etDate() {
        ((ParentActivity) getActivity()).showDateDialogue(etDate, null, null);
    }

    @onClick
    public void ivRemove() {
        // Clearing the text fires the watcher with an empty date, so the next request has no
        // "date" key.
        etDate.setText("");
    }

    /**
     * Sends one page request built from pageNo and the current filters. For example, searching
     * "ali" with no date sends page 0 with "searchName" and no "date" key. The captured call
     * number drops any reply that is not from the newest request. isFirstTime is true only from
     * onCreateView.
     */
    public void CallLambda(final boolean isFirstTime) {
        tvConsultationsEmpty.setVisibility(View.GONE);
        isLoaded = false;
        // Example: the first load takes number 1, a search then takes 2, so the first reply sees 1
        // != 2 and is ignored.
        final int call = ++calls;
        HashMap postparams = new HashMap();
        postparams.put("page", pageNo);
        // The activity's credential map is merged into every request body.
        postparams.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        // Empty filters are left out; a name made only of spaces is also left out, but a non-blank
        // name is sent untrimmed.
        if (selectedDate.length() > 0) {
            postparams.put("date", selectedDate);
        }
        if (searchName.trim().length() > 0) {
            postparams.put("searchName", searchName);
        }
        String whichAPI = "";
        // isDoctor == 1 selects the doctor endpoint keyed by doctorID; any other value uses the
        // patient endpoint, keyed by the same static login ID.
        if (((PatientLoginMainActivity) getActivity()).isDoctor == 1) {
            postparams.put("doctorID", doctorLoginID);
            whichAPI = "getPrescriptionDoctorFree";
        } else {
            postparams.put("patientID", PatientLoginMainActivity.doctorLoginID);
            whichAPI = "getPrescriptionPatientFree";
        }
        new CallService(Services.mainUrl, whichAPI, false, Request.Method.POST, new JSONObject(postparams), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                if (call != calls)
                    return;
                try {
                    JSONObject responseJson = new JSONObject(response.toString());
                    // Either spelling of the description key marks the token as expired; the flag
                    // is static on the activity and nothing in this class clears it.
                    if ((responseJson.has("description") && responseJson.get("description").toString().equals("invalid Token")) || (responseJson.has("Description") && responseJson.get("Description").toString().equals("invalid Token"))) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                    } else {
                        // isLoaded is reset only on this branch, after the token check.
                        isLoaded = true;
                        if (getActivity() != null) {
                            // Notification 3 is cancelled and the activity's consultation
                            // notification list is emptied once prescriptions arrive.
                            NotificationManager mNotifyMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                            mNotifyMgr.cancel(3);
                            ((PatientLoginMainActivity) getActivity()).consultationNotifications = new ArrayList<>();
                        }
                        centerProgressCard.setVisibility(View.GONE);
                        sideProgress.setVisibility(View.GONE);
                        // Gson parses the untyped numbers as Double; after the round trip through
                        // toJson, a flag sent as 1 reads back as "1.0", which is why the binding
                        // compares with "1.0".
                        Type listType = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                        }.getType();
                        ArrayList pageData = new Gson().fromJson(responseJson.getJSONArray("data").toString(), listType);
                        if (isFirstTime) {
                            allData = new ArrayList<JSONObject>();
                        }

                        // A page shorter than 10 rows means the end. For example, 10 rows and then
                        // 3 rows: the second page sets isEndData. If the last page holds exactly
                        // 10 rows, one more request with an empty reply is needed.
                        if (pageData.size() < 10) {
                            isEndData = true;
                        }
                        if (allData == null) {
                            allData = new ArrayList<JSONObject>();
                        }
                        for (int i = 0; i < pageData.size(); i++) {
                            allData.add(new JSONObject(new Gson().toJson(pageData.get(i), Map.class)));
                        }
                        // Only page 0 rebuilds the adapter and rewrites the cache, so the cache
                        // always holds just the first page of the latest query.
                        if (pageNo == 0) {
                            FillList();
                            insertConsultations(allData);
                        } else {
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A reply from an older request is ignored here as well, so it cannot undo the
                // state of the newer one.
                if (call != calls)
                    return;
                // A failed next page is asked for again on the next scroll to the end.
                isLoaded = true;
                // The page number is stepped back so the next scroll to the end asks for the same
                // page again; page 0 stays at 0.
                if (pageNo > 0)
                    pageNo = pageNo - 1;
                centerProgressCard.setVisibility(View.GONE);
                sideProgress.setVisibility(View.GONE);
                showToast("Check your Internet Connection");
            }
        });
    }

    /**
     * Replaces the cached rows for this email with the given rows. The delete runs first, so
     * repeated page-0 replies do not pile up. Missing keys become "" from optString and 0 from
     * optInt.
     */
    public void insertConsultations(ArrayList<JSONObject> data) {
        mySQLiteHelper.deleteConsultations(email);
        for (int i = 0; i < data.size(); i++) {
            JSONObject item = data.get(i);
            Consultations consultations = new Consultations(item.optString("personSalutatuion"), item.optString("personFirstName"), item.optString("personLastName"), item.optString("personMiddleName"), item.optString("prescriptionStartTime"), item.optString("noPrescription"), item.optString("prescriptionSubmitted"), item.optString("personMediaURL"), item.optString("prescriptionID"), item.optInt("prescriptionDoctorID"), item.optInt("prescriptionPatientID"), email);
            mySQLiteHelper.insertConsultations(consultations);
        }
    }

    /**
     * Hides both spinners, shows the list, and builds a new adapter, layout manager and scroll
     * listener over allData. It is called for the cached rows and for every page-0 reply.
     */
    void FillList() {
        centerProgressCard.setVisibility(View.GONE);
        sideProgress.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        // The date-filter row is shown once any rows exist; nothing here hides it again when a
        // later result is empty.
        if (allData.size() < 1) {
            tvConsultationsEmpty.setVisibility(View.VISIBLE);
        } else {
            tvConsultationsEmpty.setVisibility(View.GONE);
            tiMinDate.setVisibility(View.VISIBLE);
        }
        if (allData == null) {
            Log.i("NetworkError", "Network Error 1");
        } else {
            adapter = new RecyclerAdapterWithInterface(getActivity(), allData, R.layout.custom_rad_history, new FillAdapter() {
                @Override
                public void setonBindRecyclerView(RecyclerView.ViewHolder holder, final int position) {
                    final ViewHolder viewHolder = (ViewHolder) holder;
                    try {
                        // Rows are read from the field, not from a list held by the adapter, so a
                        // replaced allData is what gets bound.
                        final JSONObject row = allData.get(position);
                        String name = "";
                        // getting name
                        if (row.optString("personSalutatuion").length() > 1) {
                            name = capFirst(row.optString("personSalutatuion")) + " ";
                        }
                        // The middle name is skipped when it is empty or holds the text
                        // "undefined".
                        if (row.optString("personMiddleName").length() > 0 && !row.optString("personMiddleName").equals("undefined")) {
                            name += capFirst(row.optString("personFirstName")) + " " + capFirst(row.optString("personMiddleName")) + " " + capFirst(row.optString("personLastName"));
                        } else {
                            name += capFirst(row.optString("personFirstName")) + " " + capFirst(row.optString("personLastName"));
                        }
                        // getting time & date
                        String time = "";
                        String date = "";
                        // The start time is split by position: characters 0 to 9 become the date
                        // and characters 11 to 18 the time, with character 10 as the separator
                        // between them.
                        if (row.optString("prescriptionStartTime").length() > 10) {
                            time = row.optString("prescriptionStartTime").substring(11, 19);
                            date = row.optString("prescriptionStartTime").substring(0, 10);
                        }
                        Log.i("Timeee: ", time);
                        viewHolder.vhTextViews.get(getString(R.string.tvAddressLine1)).setText(name);
                        viewHolder.vhTextViews.get(getString(R.string.tvCity)).setText(convertTime(time, true) + " on " + convertDate(date));
                        viewHolder.vhTextViews.get(getString(R.string.viewTag)).setVisibility(View.GONE);
                        // noPrescription takes precedence over prescriptionSubmitted, so a row
                        // flagged with both shows "No Prescription".
                        if (row.optString("noPrescription").equals("1.0")) {
                            viewHolder.vhTextViews.get(getString(R.string.tvContactTime)).setText("No Prescription");
                            viewHolder.vhTextViews.get(getString(R.string.tvContactTime)).setTextColor(ContextCompat.getColor(getContext(), R.color.blueColor));
                        } else {
                            if (row.optString("prescriptionSubmitted").equals("1.0")) {
                                viewHolder.vhTextViews.get(getString(R.string.tvContactTime)).setText("Submitted");
                                viewHolder.vhTextViews.get(getString(R.string.tvContactTime)).setTextColor(ContextCompat.getColor(getContext(), R.color.greenColor));
                            } else {
                                viewHolder.vhTextViews.get(getString(R.string.tvContactTime)).setText("Pending");
                                viewHolder.vhTextViews.get(getString(R.string.tvContactTime)).setTextColor(ContextCompat.getColor(getContext(), R.color.redColor));
                                // Only pending rows show the tag, and tapping it opens the
                                // prescription page in the same way as tapping a submitted row.
                                viewHolder.vhTextViews.get(getString(R.string.viewTag)).setVisibility(View.VISIBLE);
                                viewHolder.vhTextViews.get(getString(R.string.viewTag)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        callPrescriptionView(row);
                                    }
                                });
                            }
                        }
                        // for picture
                        if (row.optString("personMediaURL") != null && row.optString("personMediaURL").length() > 10) {
                            Picasso.with(getActivity()).load(row.optString("personMediaURL").replace(" ", "+")).resize(widthPic, heightPic).placeholder(R.drawable.download).transform(new CircleTransformation()).resize(widthPic, heightPic).placeholder(R.drawable.download).into(viewHolder.vhImageViews.get(getString(R.string.ivLabel)));
                        } else {
                            viewHolder.vhImageViews.get(getString(R.string.ivLabel)).setImageDrawable(getTextDrawable(row.optString("personFirstName")));
                        }
                        // The more menu is hidden for doctors and for rows without a prescription;
                        // it is shown only to patients on other rows.
                        if (((PatientLoginMainActivity) getActivity()).isDoctor == 1) {
                            viewHolder.vhImageViews.get(getString(R.string.ivMore)).setVisibility(View.GONE);
                        } else {
                            if (row.optString("noPrescription").equals("1.0")) {
                                viewHolder.vhImageViews.get(getString(R.string.ivMore)).setVisibility(View.GONE);
                            } else {
                                viewHolder.vhImageViews.get(getString(R.string.ivMore)).setVisibility(View.VISIBLE);
                            }
                        }
                        viewHolder.vhImageViews.get(getString(R.string.ivMore)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PopupMenu popup = new PopupMenu(getActivity(), viewHolder.vhImageViews.get(getString(R.string.ivMore)));
                                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    public boolean onMenuItemClick(MenuItem item) {
                                        try {
                                            // Only the "put" item opens the delivery form, keyed
                                            // by the row's prescription ID; returning false leaves
                                            // the event unconsumed.
                                            if (item.getItemId() == R.id.put) {
                                                showDialogue(row.optInt("prescriptionID"));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return false;
                                    }
                                });
                                popup.inflate(R.menu.put_request);
                                popup.show();
                            }
                        });
                        viewHolder.view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping a row without a prescription does nothing; a submitted
                                // row opens the page, and a pending row opens Tab for doctors
                                // only.
                                if (row.optString("noPrescription").equals("1.0")) {

                                } else {
                                    if (row.optString("prescriptionSubmitted").equals("1.0")) {
                                        callPrescriptionView(row);
                                    } else {
                                        if (((PatientLoginMainActivity) getActivity()).isDoctor == 1) {
                                            Tab tab = new Tab();
                                            Bundle bundle = new Bundle();
                                            // Tab receives the row's fields and its list position
                                            // as arguments.
                                            bundle.putString("prescriptionID", row.optString("prescriptionID"));
                                            bundle.putString("prescriptionStartTime", row.optString("prescriptionStartTime"));
                                            bundle.putInt("prescriptionDoctorID", row.optInt("prescriptionDoctorID"));
                                            bundle.putInt("prescriptionPatientID", row.optInt("prescriptionPatientID"));
                                            bundle.putString("prescriptionSubmitted", row.optString("prescriptionSubmitted"));
                                            bundle.putInt("position", position);
                                            tab.setArguments(bundle);
                                            ((PatientLoginMainActivity) getActivity()).startFragment(tab, "Tab");
                                        }
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // This local layout manager hides the field of the same name, and the scroll listener
            // below uses the local one.
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Fires when the last row is on screen; for example, with 10 rows it fires
                    // when the last visible index is 9.
                    if (allData.size() == (layoutManager.findLastVisibleItemPosition() + 1)) {
                        if (!isEndData && isLoaded) {
                            // isLoaded is cleared at once so the further onScrolled events that
                            // arrive before the reply do not send duplicate page requests.
                            isLoaded = false;
                            sideProgress.setVisibility(View.VISIBLE);
                            layoutManager.scrollToPosition(allData.size() - 1);
                            // pageNo moves forward before the request; onErrorResponse steps it
                            // back if the request fails.
                            pageNo = pageNo + 1;
                            CallLambda(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the prescription page URL from the row's IDs and its raw start time, and opens it
     * with an ACTION_VIEW intent. The split date and time are used only for the log line, and only
     * when the start time is longer than 20 characters.
     */
    private void callPrescriptionView(JSONObject value) {
        int prescriptionID = value.optInt("prescriptionID");
        int doctorID = value.optInt("prescriptionDoctorID");
        int patientID = value.optInt("prescriptionPatientID");
        String time = "";
        String date = "";
        if (value.optString("prescriptionStartTime").length() > 20) {
            time = value.optString("prescriptionStartTime").substring(11, 19);
            date = value.optString("prescriptionStartTime").substring(0, 10);
        }
        Log.i("prescriptionID=", prescriptionID + "&doctorID=" + doctorID + "&patientID=" + patientID + "&date=" + date + "T" + time);
        String url = "http://prescriptions.example/app/view.html?prescid=" + prescriptionID + "&dccid=" + doctorID + "&pptid=" + patientID + "&date=" + value.optString("prescriptionStartTime");
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }

    /**
     * Clears the rows and paging state, hides the list and shows the center spinner; the caller
     * then sends CallLambda, whose page-0 reply runs FillList to show the list again.
     */
    public void hidOnFirstCall() {
        isEndData = false;
        recyclerView.setVisibility(View.INVISIBLE);
        centerProgressCard.setVisibility(View.VISIBLE);
        pageNo = 0;
        allData = new ArrayList<JSONObject>();
    }

    /**
     * Requests the country list with an empty body and fills the country adapter in the order
     * received, then wires the country field. Errors are ignored, so the drop-down stays empty
     * when the request fails.
     */
    public void CallLambdaForCountries() {
        HashMap postparams = new HashMap();
        String whichAPI = "getCountries";
        new CallService(Services.mainUrl, whichAPI, false, Request.Method.POST, new JSONObject(postparams), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject json = new JSONObject(response.toString());
                    if ((json.has("description") && json.get("description").toString().equals("invalid Token")) || (json.has("Description") && json.get("Description").toString().equals("invalid Token"))) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                    } else {
                        countryListData = json.optJSONArray("data");
                        adapterSpinnerCountry = new ArrayAdapter<String>(getActivity(), R.layout.view_layout4);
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
            }
        });
    }

    /**
     * Wires the country field: picking a name stores it, looks up its ID and loads that country's
     * cities, while typing clears the stored name.
     */
    public void checkAutoCompleteForCountries() {
        spinnerCountry.setThreshold(0);
        spinnerCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a country clears the city field, because cities are reloaded for the new
                // country.
                spinnerCity.setText("");
                selectedCountry = adapterSpinnerCountry.getItem(position);
                // Limiting the length to the picked name stops extra characters from being typed
                // onto it; the watcher restores the 30-character limit after the next edit.
                spinnerCountry.setFilters(new InputFilter[]{new InputFilter.LengthFilter(selectedCountry.length())});
                // The ID comes from the first entry whose name matches; if none matches, the
                // previous ID is kept.
                for (int i = 0; i < countryListData.length(); i++) {
                    if (countryListData.optJSONObject(i).optString("countryName").equals(selectedCountry)) {
                        countrySelectedID = countryListData.optJSONObject(i).optInt("countryID");
                        break;
                    }
                }
                // The city field stays disabled and the progress bar visible until the city list
                // arrives.
                progressBar2.setVisibility(View.VISIBLE);
                spinnerCity.setEnabled(false);
                CallLambdaForCities();
            }
        });
        spinnerCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit drops the selection, so the form fails its check until a name is picked
                // again.
                selectedCountry = "";
            }

            @Override
            public void afterTextChanged(Editable s) {
                spinnerCountry.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            }
        });
    }

    /**
     * Requests the cities of countrySelectedID and fills the city adapter in the order received;
     * on success it re-enables the city field and hides its progress bar.
     */
    public void CallLambdaForCities() {
        HashMap postparams = new HashMap();
        postparams.put("id", countrySelectedID);
        String whichAPI = "getCities";
        new CallService(Services.mainUrl, whichAPI, false, Request.Method.POST, new JSONObject(postparams), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject json = new JSONObject(response.toString());
                    if ((json.has("description") && json.get("description").toString().equals("invalid Token")) || (json.has("Description") && json.get("Description").toString().equals("invalid Token"))) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                    } else {
                        spinnerCity.setEnabled(true);
                        progressBar2.setVisibility(View.INVISIBLE);
                        cityListData = json.optJSONArray("data");
                        adapterSpinnerCity = new ArrayAdapter<String>(getActivity(), R.layout.view_layout4);
                        adapterSpinnerCity.setDropDownViewResource(R.layout.view_layout4);
                        for (int i = 0; i < cityListData.length(); i++) {
                            adapterSpinnerCity.add(cityListData.optJSONObject(i).optString("cityName"));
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

    /**
     * Wires the city field in the same way as the country field, with a 50-character limit
     * restored on each edit.
     */
    public void checkAutoCompleteForCities() {
        spinnerCity.setThreshold(0);
        spinnerCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedCity = adapterSpinnerCity.getItem(position);
                // The length is capped to the picked name so characters cannot be appended to it.
                spinnerCity.setFilters(new InputFilter[]{new InputFilter.LengthFilter(selectedCity.length())});
            }
        });
        spinnerCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                selectedCity = "";
                spinnerCity.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Inflates the delivery form, binds its fields to the fragment fields that the later callbacks
     * and sendDeliveryRequest read, and starts loading countries before the form is shown. The
     * checks run in order: address, country, city, contact. The first missing value shows a toast
     * and leaves the form open.
     */
    public void showDialogue(final int prescriptionID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        View inflatter = getActivity().getLayoutInflater().inflate(R.layout.dialogue_prescription, null);
        etAddress = inflatter.findViewById(R.id.etAddress);
        etContact = inflatter.findViewById(R.id.etContact);
        spinnerCountry = inflatter.findViewById(R.id.spinnerCountry);
        spinnerCity = inflatter.findViewById(R.id.spinnerCity);
        progressBar2 = inflatter.findViewById(R.id.progressBar2);
        CallLambdaForCountries();
        AppCompatTextView btnRate = inflatter.findViewById(R.id.btnRate);
        builder.setView(inflatter);
        dialog3 = builder.create();
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (!isEntered(etAddress.getText().toString())) {
                        showToast("Enter Address");
                    } else if (!isEntered(selectedCountry)) {
                        showToast("Select Country");
                    } else if (!isEntered(selectedCity)) {
                        showToast("Select City");
                    } else if (!isEntered(etContact.getText().toString())) {
                        showToast("Enter Contact");
                    } else {
                        // Only when all four values are present does the confirmation step run;
                        // the form itself stays open until the server reports success.
                        confirmSend(prescriptionID);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        dialog3.show();
    }

    /**
     * Asks for a yes or no that cannot be dismissed by tapping outside; only "Yes" sends the
     * request.
     */
    public void confirmSend(final int prescriptionID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                dialogInterface.cancel();
                sendDeliveryRequest(prescriptionID);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                dialogInterface.cancel();
            }
        });
        builder.setTitle("Request");
        builder.setMessage("Are you sure you want to send request?");
        builder.show();
    }

    /**
     * Posts the delivery request with the form values read at send time and the login ID as
     * PatientID. On a success reply it shows a toast and closes the form; any other reply leaves
     * the form open with no message.
     */
    public void sendDeliveryRequest(int prescriptionID) {
        final HashMap postparams = new HashMap();
        postparams.put("PatientID", doctorLoginID);
        postparams.put("prescriptionID", prescriptionID);
        postparams.put("address", etAddress.getText().toString());
        postparams.put("country", selectedCountry);
        postparams.put("city", selectedCity);
        postparams.put("contact", etContact.getText().toString());
        postparams.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        String whichAPI = "addMedicineDelivery";
        new CallService(Services.mainUrl, whichAPI, true, Request.Method.POST, new JSONObject(postparams), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject json = new JSONObject(response.toString());
                    if ((json.has("description") && json.get("description").toString().equals("invalid Token")) || (json.has("Description") && json.get("Description").toString().equals("invalid Token"))) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                    } else {
                        // Only a "Description" equal to "sucess" counts as success; if that key is
                        // missing, get throws and the catch below logs it.
                        if (json.get("Description").equals("sucess")) {
                            showToast("Request Send Successfully");
                            if (dialog3 != null && dialog3.isShowing()) {
                                dialog3.cancel();
                                dialog3.dismiss();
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

}
