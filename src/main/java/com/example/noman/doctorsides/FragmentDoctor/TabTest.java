/*
 * Shows the tests attached to one prescription, with an inline form to add or edit a test and a
 * per-row menu to edit or delete one. On first creation the view is built, the type spinner
 * filled, an empty list attached, and "getTestsFree" is requested; its reply replaces ListData and
 * the adapter is rebuilt. Adding and editing go through InsertData and InsertLambda, which post
 * "insertTestFree" or "updateTestFree" depending on updateFlag; deletes post "deleteTestFree".
 * Every request merges PatientLoginMainActivity.dataForCredentialsApproval, and a reply naming an
 * invalid token sets that activity's static tokenExpired flag and stops. The
 * "prescriptionSubmitted" argument "1.0" keeps the add controls and row menus hidden.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.example.noman.doctorsides.ActivityDoctor.TestDetailActivity;
import com.example.noman.doctorsides.Adapter.RecyclerAdapterWithInterface;
import com.example.noman.doctorsides.Files.CallService;
import com.example.noman.doctorsides.Files.DividerItemDecoration;
import com.example.noman.doctorsides.Files.FillAdapter;
import com.example.noman.doctorsides.Files.Services;
import com.example.noman.doctorsides.Files.ViewHolder;
import com.example.noman.doctorsides.Files.VolleyMethods;
import com.freedoctorsonline.drsb.R;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TabTest extends ParentFragment {


    @view
    public CardView centerProgressCard;
    @view
    public RecyclerView recyclerView;
    @view
    public AppCompatEditText etName;
    @view
    public AppCompatSpinner spinnerTestType;
    @view
    public TextInputLayout tiName;
    @view
    public AppCompatTextView tvAdd, tvCancel, tvAddMore;
    @view
    public LinearLayout mainLayout, addLayout;
    ArrayList<HashMap<String, String>> recyclerViewData;
    /**
     * Rows as Gson-built maps with keys such as testName, testCategory and testID. CallLambda
     * replaces the whole list, so the adapter must be rebuilt afterwards rather than just
     * notified.
     */
    public ArrayList<HashMap<String, Object>> ListData = new ArrayList<>();
    /**
     * True only until the first onCreateView finishes; later calls reuse mFragView and skip the
     * reload and setup.
     */
    public boolean viewCreated = true;
    public RecyclerAdapterWithInterface adapter;
    public LinearLayoutManager layoutManager;
    ArrayList<String> testType;
    /**
     * -1 means the form adds a new test; a value of 0 or more is the ListData index being edited,
     * set from the row menu's edit item.
     */
    public int updateFlag = -1;
    /**
     * Copied from the form in InsertData and read by InsertLambda and its reply callback.
     */
    String Name = "", Category = "";
    /**
     * Becomes true once the load reply or error arrives; setLayoutVisibility swaps the progress
     * card for the main layout only then.
     */
    boolean isLoadData = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Setup happens once per fragment instance, so returning to a kept fragment does not
        // refetch the tests.
        if (viewCreated) {
            mFragView = inflater.inflate(R.layout.tab_tests, container, false);
            initAnnotation(this);
            setHasOptionsMenu(true);
            recyclerView.addItemDecoration(
                    new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            // A submitted prescription carries "1.0" and becomes read-only. This line is followed
            // by an unconditional hide, so the add button first appears only once FillList shows
            // it.
            if (getArguments().getString("prescriptionSubmitted").equals("1.0")) {
                tvAddMore.setVisibility(View.GONE);
            }
            addLayout.setVisibility(View.GONE);
            tvAddMore.setVisibility(View.GONE);
            // The spinner list must exist before the form or the edit menu is used, since both
            // index into testType. FillList is called on the still-empty list so an adapter is
            // attached and the empty-state layout shows before the reply.
            AddSpinnerTestType();
            CallLambda();
            FillList();

            viewCreated = false;
        }
        ((PatientLoginMainActivity) getActivity()).toolbarTitle.setText("Tests");
        ((PatientLoginMainActivity) getActivity()).showEmergency = false;
        return mFragView;
    }

    @onClick
    public void tvAddMore() {
        // Resets edit mode so the next Add inserts instead of updating the last edited row.
        updateFlag = -1;
        etName.setText("");
        spinnerTestType.setSelection(0);
        etName.requestFocus();
        addLayout.setVisibility(View.VISIBLE);
        tvAddMore.setVisibility(View.GONE);

    }


    @onClick
    public void tvCancel() {
        // Hides the form without clearing updateFlag; the next Add still follows whatever mode was
        // last set.
        addLayout.setVisibility(View.GONE);
        tvAddMore.setVisibility(View.VISIBLE);
    }

    @onClick
    public void tvAdd() {
        InsertData();
    }

    /**
     * Category is read before validation; at position 0 it is the "Select Type" placeholder, but
     * that case is rejected before anything is sent. The type is checked before the name, so only
     * one error shows at a time.
     */
    public void InsertData() {
        Name = etName.getText().toString();
        Category = testType.get(spinnerTestType.getSelectedItemPosition());


        if (spinnerTestType.getSelectedItemPosition() < 1) {
            showToast("Select Test Type");
        } else if (!isEntered(Name)) {
            tiName.setError("Enter Test Name");
            etName.requestFocus();
        } else {
            removeError(tiName);
            InsertLambda();
        }
    }

    /**
     * Builds two maps: dataForList becomes the local row on success, and sendingKeyValues is the
     * request body.
     */
    public void InsertLambda() {
        final HashMap<String, Object> dataForList = new HashMap<>();

        final HashMap<String, Object> sendingKeyValues = new HashMap<>();
        dataForList.put("testName", Name);
        dataForList.put("testCategory", Category);


        sendingKeyValues.put("testName", Name);
        sendingKeyValues.put("testCategory", Category);
        sendingKeyValues.put("prescriptionID", getArguments().getString("prescriptionID"));
        // Merged last, so any credential key with the same name as a test field replaces it.
        sendingKeyValues.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        String requestName = "";
        // In edit mode the row is turned into a JSONObject through Gson to read its testID;
        // optString yields an empty string when the row has none.
        if (updateFlag >= 0) {
            try {
                sendingKeyValues.put("testID", new JSONObject(new Gson().toJson(ListData.get(updateFlag), Map.class)).optString("testID"));
                requestName = "updateTestFree";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            requestName = "insertTestFree";
        }
        new CallService(Services.mainUrl, requestName, true, Request.Method.POST, new JSONObject(sendingKeyValues), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject reader = new JSONObject(response.toString());
                    if (reader.has("description") && reader.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (reader.has("Description") && reader.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }

                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                        return;
                    }

                    // get throws when "Description" is absent; the outer catch then swallows it
                    // and the form stays as it is.
                    String Description = reader.get("Description").toString();
                    if (Description.equals("sucess")) {
                        // updateFlag is read when the reply arrives, not when the request was
                        // sent. The edited row is replaced by a new map holding only name,
                        // category and testID, so other fields the old row had are not kept.
                        if (updateFlag >= 0) {

                            dataForList.put("testID", sendingKeyValues.get("testID"));
                            ListData.set(updateFlag, dataForList);
                            updateFlag = -1;
                            ((PatientLoginMainActivity) getActivity()).showSnackBar("Test Updated");

                        } else {
                            // The server's last_id becomes the new row's testID, which later edits
                            // and deletes send back.
                            String id = reader.get("last_id").toString();
                            dataForList.put("testID", id);
                            ListData.add(dataForList);
                            ((PatientLoginMainActivity) getActivity()).showSnackBar("Test Added");
                        }

                        // After either outcome the form is cleared and closed and "add more"
                        // reappears.
                        adapter.notifyDataSetChanged();
                        etName.setText("");
                        spinnerTestType.setSelection(0);
                        etName.requestFocus();
                        addLayout.setVisibility(View.GONE);
                        tvAddMore.setVisibility(View.VISIBLE);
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
     * Fetches this prescription's tests. Credentials are merged after prescriptionID, so they win
     * on a key clash.
     */
    public void CallLambda() {
        // load the tests of this prescription
        HashMap<String, Object> sendingKeyValues = new HashMap<>();
        sendingKeyValues.put("prescriptionID", getArguments().getString("prescriptionID"));
        sendingKeyValues.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        new CallService(Services.mainUrl, "getTestsFree", false, Request.Method.POST, new JSONObject(sendingKeyValues), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    if (jsonObject.has("description") && jsonObject.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (jsonObject.has("Description") && jsonObject.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }

                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                        return;
                    }

                    // Set before the empty check so the progress card hides even when the reply
                    // has no data.
                    isLoadData = true;
                    setLayoutVisibility();
                    // An empty object returns early, leaving the empty list and layout built at
                    // creation.
                    if (jsonObject == null || jsonObject.length() == 0) {
                        return;
                    }

                    Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                    }.getType();
                    // A missing "data" array throws, which is caught below with ListData
                    // unchanged.
                    ListData = (new Gson().fromJson(jsonObject.getJSONArray("data").toString(), type));

                    // Needed because ListData now points to a new list that the old adapter does
                    // not hold.
                    FillList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The main layout is still shown on failure so the form can be used.
                isLoadData = true;
                setLayoutVisibility();
                showToast("Check your Internet Connection");
            }

        });
    }


    /**
     * Sets the form and "add more" visibility from the row count and submitted flag, then builds a
     * fresh adapter over the current ListData with a new vertical layout manager. Example: 0 rows
     * and not submitted opens the form and hides "add more"; 3 rows close the form and show "add
     * more".
     */
    void FillList() {

        // A null list does not stop here; the size check below runs next.
        if (ListData == null) {
            showToast("Check your Internet Connection");
        }
        if (ListData.size() < 1) {
            if (getArguments().getString("prescriptionSubmitted").equals("1.0")) {
                addLayout.setVisibility(View.GONE);
            } else {
                addLayout.setVisibility(View.VISIBLE);
            }
            tvAddMore.setVisibility(View.GONE);
        } else {
            // With rows to show, the form starts closed and "add more" opens it.
            addLayout.setVisibility(View.GONE);
            if (!getArguments().getString("prescriptionSubmitted").equals("1.0")) {
                tvAddMore.setVisibility(View.VISIBLE);
            }
        }

        adapter = new RecyclerAdapterWithInterface(getActivity(), ListData, R.layout.custom_referrals, new FillAdapter() {
            @Override
            public void setonBindRecyclerView(RecyclerView.ViewHolder holder1, final int topPosition) {
                final ViewHolder holder = (ViewHolder) holder1;
                try {
                    // Rows of a submitted prescription have no menu.
                    if (getArguments().getString("prescriptionSubmitted").equals("1.0")) {
                        tvAddMore.setVisibility(View.GONE);
                        holder.vhImageViews.get(getString(R.string.ivMore)).setVisibility(View.GONE);
                    }

                    // getString throws if testCategory or testName is missing; the catch leaves
                    // that row partly bound.
                    final JSONObject dataItem = new JSONObject(new Gson().toJson(ListData.get(topPosition), Map.class));

                    holder.vhTextViews.get(getString(R.string.tvAddressLine1)).setText(dataItem.getString("testCategory"));
                    holder.vhTextViews.get(getString(R.string.tvCity)).setText(dataItem.getString("testName"));

                    // The row label is a text drawable made from the test name.
                    holder.vhImageViews.get(getString(R.string.ivLabel)).setImageDrawable(getTextDrawable(dataItem.optString("testName")));

                    // Tapping the row opens TestDetailActivity with the row's JSON under "data".
                    holder.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getContext(), TestDetailActivity.class);
                            intent.putExtra("data", dataItem.toString());
                            startActivity(intent);
                        }
                    });

                    holder.vhImageViews.get(getString(R.string.ivMore)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopupMenu popup = new PopupMenu(getActivity(), holder.vhImageViews.get(getString(R.string.ivMore)));
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    try {
                                        switch (item.getItemId()) {
                                            case R.id.edit:
                                                // getAdapterPosition gives the row's index at tap
                                                // time, not at bind time, so it stays right after
                                                // earlier deletions. Setting updateFlag turns the
                                                // next Add into an update.
                                                updateFlag = holder.getAdapterPosition();
                                                addLayout.setVisibility(View.VISIBLE);
                                                tvAddMore.setVisibility(View.GONE);
                                                etName.setText(dataItem.optString("testName"));
                                                // A stored category that is not in the list leaves the
                                                // placeholder selected, so one must be picked.
                                                spinnerTestType.setSelection(Math.max(0, testType.indexOf(dataItem.optString("testCategory"))));
                                                break;
                                            case R.id.delete:
                                                // The delete request is sent at once, with the row's
                                                // current index.
                                                DeleteLambda(holder.getAdapterPosition(), "");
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
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Builds a dialog from dialogue_test_detail showing category, name and date. An image is
     * loaded from testURL only when it is longer than 10 characters; an empty or short value shows
     * the document drawable.
     */
    public void showDetail(JSONObject dataItem) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        // set title
        alertDialogBuilder.setTitle("Test Detail");
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialogue_test_detail, null);
        AppCompatImageView ivProfile = view.findViewById(R.id.ivProfile);
        AppCompatTextView nameTv = view.findViewById(R.id.nameTv);
        AppCompatTextView testName = view.findViewById(R.id.testName);
        AppCompatTextView testDate = view.findViewById(R.id.testDate);
        // spaces in the stored URL are sent as '+'
        if (dataItem.optString("testURL") != null && dataItem.optString("testURL").length() > 10)
            Picasso.with(getActivity()).load(dataItem.optString("testURL").replace(" ", "+")).into(ivProfile);
        else
            ivProfile.setImageResource(R.drawable.document);

        nameTv.setText("Test Category: " + dataItem.optString("testCategory"));
        testName.setText("Test Name: " + dataItem.optString("testName"));
        testDate.setText("Date: " + dataItem.optString("testDate"));

        alertDialogBuilder.setView(view);

        // show alert
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * referralID is not read. testID is sent as a number via optInt, 0 when absent or not numeric.
     * The index given here is used again when the reply arrives.
     */
    public void DeleteLambda(int position, String referralID) {
        HashMap<String, Object> sendingKeyValues = new HashMap<>();
        try {
            sendingKeyValues.put("testID", new JSONObject(new Gson().toJson(ListData.get(position), Map.class)).optInt("testID"));
            sendingKeyValues.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new CallService(Services.mainUrl, "deleteTestFree", true, Request.Method.POST, new JSONObject(sendingKeyValues), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject reader = new JSONObject(response.toString());
                    if (reader.has("description") && reader.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (reader.has("Description") && reader.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }

                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                        return;
                    }

                    String description = reader.get("Description").toString();
                    if (description.equals("sucess")) {
                        // Removes by the index captured when the menu was tapped.
                        ListData.remove(position);
                        adapter.notifyDataSetChanged();

                        ((PatientLoginMainActivity) getActivity()).showSnackBar("Deleted");

                        // The form is reset for a new test, as "add more" does.
                        updateFlag = -1;
                        etName.setText("");
                        spinnerTestType.setSelection(0);
                        // When the last row is gone the form opens in place of "add more", as
                        // FillList does for an empty list.
                        if (ListData.size() < 1) {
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

    /**
     * Does nothing until isLoadData is true, so the progress card stays until the load finishes.
     */
    public void setLayoutVisibility() {
        if (isLoadData) {
            mainLayout.setVisibility(View.VISIBLE);
            centerProgressCard.setVisibility(View.GONE);
        }
    }

    /**
     * Index 0 is the placeholder that InsertData rejects; the order here fixes the spinner
     * positions that the edit menu finds with indexOf.
     */
    public void AddSpinnerTestType() {
        testType = new ArrayList<String>();
        testType.add("Select Type");
        testType.add("Pathology");
        testType.add("Radiology");
        testType.add("Others");


        // view_layout3 draws the closed spinner and view_layout4 its dropdown rows.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), R.layout.view_layout3, testType);
        dataAdapter.setDropDownViewResource(R.layout.view_layout4);
        // attaching data adapter to spinner
        spinnerTestType.setAdapter(dataAdapter);


    }


}
