/*
 * Lets a doctor manage the spoken languages on their profile during sign-up, then go on to the
 * qualification step. On first creation it sends two requests at the same time: one for the
 * language catalogue that fills the spinner, and one for the languages already saved for this
 * doctor. Both answers must arrive, each with data or an error, before the progress bar gives way
 * to the main layout. InsertData and InsertLambda add the spinner's language through the server,
 * and DeleteLambda removes a row through the server. Both then update ListData and refresh the
 * adapter that FillList builds. Every response handler first checks the shared static token flag
 * on PatientLoginMainActivity.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.freedoctorsonline.drsb.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpLanguages extends ParentFragment {
    /**
     * Copied from PatientLoginMainActivity in onCreateView and sent as the doctor id by the load,
     * insert and delete requests.
     */
    String doctorLoginID="";
    /**
     * Guards the one-time setup. After the first onCreateView it is false, so later calls return
     * the stored view without inflating again or sending the requests again.
     */
    public boolean viewCreated = true;
    @view
    public LinearLayout addLayout, mainLayout;

    @view
    public ProgressBar progressBarCenter;

    @view
    public AppCompatSpinner spinnerLanguages;
    @view
    public RecyclerView recyclerView;
    @view
    public AppCompatTextView tvBack;
    @view
    public AppCompatTextView tvNext;
    @view
    public AppCompatTextView tvAdd;
    @view
    public AppCompatTextView tvCancel;
    @view
    public AppCompatTextView tvAddMore;

    public RecyclerAdapterWithInterface adapter;
    public LinearLayoutManager layoutManager;

    /**
     * Rows behind the adapter. Each row holds the language name under dlLanguageID and the server
     * row id under dlID. Both the initial load and a successful insert append here.
     */
    public ArrayList<JSONObject> ListData;
    String selectedLanguage = "";
    /**
     * Running counter for the row labels. Each bind adds one, so it is reset to 0 before every
     * full refresh to make the labels start again at 1.
     */
    int positionOfList = 0;
    /**
     * Completion flags for the catalogue request and the saved-languages request.
     * setLayoutVisibility waits until both are true.
     */
    boolean isLoadData=false,isLoadData2=false;
    /**
     * Language catalogue from the server. Spinner item i was built from entry i, so the spinner
     * position indexes straight into this array.
     */
    public JSONArray languagesListData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (viewCreated) {

            mFragView = inflater.inflate(R.layout.signup_languages, container, false);
            initAnnotation(this);

            setHasOptionsMenu(true);

            // Read before the requests below, because CallLambdaForData sends this id.
            doctorLoginID= PatientLoginMainActivity.doctorLoginID;

            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            // The add form stays hidden until the saved list is known. FillList and the row
            // binding decide whether it shows.
            addLayout.setVisibility(View.GONE);
            tvAddMore.setVisibility(View.INVISIBLE);

            // The two requests run at the same time, and either may answer first. Each sets its
            // own flag and calls setLayoutVisibility.
            CallLambdaForLanguages();

            CallLambdaForData();

            // The saved-languages callback appends to this list and FillList hands it to the
            // adapter.
            ListData = new ArrayList<>();

            viewCreated = false;
        }
        return mFragView;
    }

    @onClick
    public void tvNext() {

        ((PatientLoginMainActivity) getActivity()).clearBackStack();
        // The host's back stack is cleared before the qualification step replaces this fragment.
        SignUpQualification singupQualification = new SignUpQualification();
        ((PatientLoginMainActivity) getActivity()).replaceFragment(singupQualification, "SignUpQualification");
    }

    @onClick
    public void tvAddMore() {

        // A cap of five rows, checked only when the form is opened. For example, with 4 rows the
        // form opens and a fifth language can still be added; with 5 rows only the toast appears.
        if(ListData.size()<5){
            addLayout.setVisibility(View.VISIBLE);
            tvAddMore.setVisibility(View.GONE);
        }else {
            showToast("You cannot add more than 5 languages");
        }

    }

    @onClick
    public void tvCancel() {
        // Closing the form brings back the add-more link.
        addLayout.setVisibility(View.GONE);
        tvAddMore.setVisibility(View.VISIBLE);
    }

    @onClick
    public void tvAdd() {
        InsertData();
    }

    public void InsertData() {

        // With nothing selected (or no language list) the position is -1; the language is then
        // left empty and the position check below stops the add.
        selectedLanguage = spinnerLanguages.getSelectedItemPosition() < 0 ? "" : languagesListData.optJSONObject(spinnerLanguages.getSelectedItemPosition()).optString("language");
        // set when the selected language is already in the list
        boolean isDuplicate = false;

        // Rows keep the language name under dlLanguageID, so the name is compared as text. For
        // example, if "English" is already listed, choosing English sets the flag and the loop
        // stops.
        for (int i = 0; i < ListData.size(); i++) {
            try {
                if (ListData.get(i).get("dlLanguageID").toString().equals(selectedLanguage)) {
                    isDuplicate = true;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Nothing is sent unless a spinner item is selected. A duplicate only gets the toast.
        if(spinnerLanguages.getSelectedItemPosition() >=0){
            if (isDuplicate) {
                showToast("Language Already Added");
            } else {
                InsertLambda();
            }
        }
    }

    public void InsertLambda() {

        // Final so the response callback can finish it as the new row. It gets dlID once the
        // server returns the id.
        final Map<String, Object> dataForList = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        dataForList.put("dlLanguageID",selectedLanguage);
        data.put("doctorID", doctorLoginID);
        // The language name is sent as languageID, matching what the rows store.
        data.put("languageID", selectedLanguage);

        // The credential map is merged last, so any key it shares with the fields above replaces
        // them.
        data.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        new CallService(Services.mainUrl, "insertDoctorLanguage", true, Request.Method.POST, new JSONObject(data), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object resp) {
                try {

                    JSONObject jObject1 = new JSONObject(resp.toString());

                    // An invalid-token answer can come under either capitalisation of the key, so
                    // both are checked.
                    if (jObject1.has("description") && jObject1.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (jObject1.has("Description") && jObject1.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }

                    // The flag is static on the activity and none of these handlers reset it. Once
                    // it is set, every later response here shows the message and stops.
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                        return;
                    }

                    // Reads the lower-case key. A response without it throws, and the catch below
                    // leaves the list as it was.
                    if (jObject1.get("description").equals("sucess")) {

                        // A last_id of "-1.0" means the server already holds this language, so no
                        // row is added.
                        if(jObject1.get("last_id").toString().equals("-1.0")){
                            showToast("Language Already Added");
                        }else {

                            // Reset before the refresh so that relabelling starts at 1.
                            positionOfList = 0;

                            String eid = jObject1.get("last_id").toString();
                            dataForList.put("dlID", eid);
                            // The new row is appended last, so it gets the highest label after the
                            // refresh.
                            ListData.add(new JSONObject(dataForList));
                            adapter.notifyDataSetChanged();
                            ((PatientLoginMainActivity) getActivity()).showSnackBar("Language Added");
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

    /**
     * Builds a new adapter over ListData and attaches it, along with a vertical layout manager. It
     * runs once the saved languages arrive, so inserts and deletes notify an adapter that already
     * exists.
     */
    void FillList() {


        if (ListData == null)
            showToast("Check your Internet Connection");

        // With no saved languages, the add form opens at once instead of the add-more link.
        if (ListData.size() < 1) {
            addLayout.setVisibility(View.VISIBLE);
            tvAddMore.setVisibility(View.GONE);
        }

        adapter = new RecyclerAdapterWithInterface(getActivity(), ListData, R.layout.custom_languages,
                new FillAdapter() {
                    @Override
                    public void setonBindRecyclerView(final RecyclerView.ViewHolder viewholder, int position) {
                        final ViewHolder holder = (ViewHolder) viewholder;

                        try {

                            // A row is being bound, so the list is not empty and the add form
                            // gives way to the link.
                            addLayout.setVisibility(View.GONE);
                            tvAddMore.setVisibility(View.VISIBLE);

                            // The language name stored in dlLanguageID is what the row shows.
                            String name = ListData.get(position).optString("dlLanguageID");

                            holder.vhTextViews.get(getString(R.string.tvName)).setText(name);

                            // running number shown as the row label
                            positionOfList += 1;

                            // The label comes from the running counter, not from position. For
                            // example, after a reset to 0, three rows bound in order read 1, 2 and
                            // 3.
                            holder.vhImageViews.get(getString(R.string.ivLabel)).setImageDrawable(getTextDrawable(positionOfList + ""));

                            holder.vhImageViews.get(getString(R.string.ivMore)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View nView) {

                                    PopupMenu popup = new PopupMenu(getActivity(), holder.vhImageViews.get(getString(R.string.ivMore)));
                                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem item) {

                                            try {

                                                switch (item.getItemId()) {
                                                    case R.id.deleteMenuItem:

                                                        // The holder's adapter position is read when the
                                                        // menu item is clicked, so the row removed is the
                                                        // one now shown even after earlier deletions.
                                                        DeleteLambda(holder.getAdapterPosition(), "");

                                                        break;

                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            return false;
                                        }
                                    });
                                    popup.inflate(R.menu.delete_menu);
                                    popup.show();
                                }
                            });

                        } catch (Exception e) {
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
     * Requests the language catalogue and uses the "language" field of each entry, in order, to
     * fill the spinner.
     */
    public void CallLambdaForLanguages() {

        Map<String, Object> data = new HashMap<String, Object>();
        data.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        new CallService(Services.mainUrl, "getLanguages", false, Request.Method.POST, new JSONObject(data), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object resp) {
                try {

                    JSONObject jObject1 = new JSONObject(resp.toString());

                    if (jObject1.has("description") && jObject1.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (jObject1.has("Description") && jObject1.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }

                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                        return;
                    }

                    // Set before parsing, so the layout can still appear if the parsing below
                    // throws.
                    isLoadData=true;
                    setLayoutVisibility();

                    // If the array is missing, the loop throws and the spinner gets no adapter.
                    // Its selected position then stays -1, and InsertData adds nothing.
                    languagesListData = jObject1.optJSONArray("languages");

                    ArrayAdapter<String> dataForSpinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.view_layout3);

                    for (int i = 0; i < languagesListData.length(); i++)
                        dataForSpinnerAdapter.add(languagesListData.optJSONObject(i).optString("language"));

                    dataForSpinnerAdapter.setDropDownViewResource(R.layout.view_layout4);
                    spinnerLanguages.setAdapter(dataForSpinnerAdapter);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request still counts as answered, so the progress bar does not stay up
                // forever.
                isLoadData=true;
                setLayoutVisibility();
                showToast("Check your Internet Connection");
            }
        });
    }
    public void CallLambdaForData() {

        // loads the languages already saved for this doctor
        Map<String, Object> data = new HashMap<String, Object>();
        // The saved languages are asked for by this doctor's id.
        data.put("doctorID", doctorLoginID);
        data.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        new CallService(Services.mainUrl, "getLanguagesOfDoctor", false, Request.Method.POST, new JSONObject(data), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object resp) {
                try {

                    JSONObject jObject1 = new JSONObject(resp.toString());

                    if (jObject1.has("description") && jObject1.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (jObject1.has("Description") && jObject1.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }

                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                        return;
                    }

                    Type listType = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                    }.getType();

                    // Gson reads the array under the "doctotID" key into generic maps. Each map is
                    // then written back to JSON so the rows are JSONObjects like the ones
                    // InsertLambda creates.
                    ArrayList<HashMap<String, Object>> savedLanguages = new Gson().fromJson(jObject1.getJSONArray("doctotID").toString(), listType);
                    for (int i = 0; i < savedLanguages.size(); i++) {
                        ListData.add(new JSONObject(new Gson().toJson(savedLanguages.get(i))));
                    }

                    // The progress bar stays up until this and the language list request have
                    // both answered, whichever finishes last.
                    isLoadData2=true;
                    setLayoutVisibility();

                    // The add-more link shows once the saved list has loaded.
                    tvAddMore.setVisibility(View.VISIBLE);

                    // The adapter is created here, after ListData holds the saved rows.
                    FillList();

                } catch (Exception e) {
                    e.printStackTrace();
                    // A parsing failure is sent to the error handler, so the completion flag is
                    // still set and the toast is shown.
                    onErrorResponse(new VolleyError(e));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                isLoadData2=true;
                setLayoutVisibility();
                showToast("Check your Internet Connection");
            }
        });
    }

    /**
     * Deletes the row at position through the server, using the row's dlID and the doctor id. The
     * row leaves ListData only after a success answer.
     */
    public void DeleteLambda(int position, String id) {

        Map<String, Object> data = new HashMap<String, Object>();
        try {
            // If the row has no dlID, the exception is only logged, and the request goes out
            // without that key.
            data.put("dlID", ListData.get(position).getString("dlID"));
            data.put("docid", doctorLoginID);
            data.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new CallService(Services.mainUrl, "deleteDoctorLanguages", true, Request.Method.POST, new JSONObject(data), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object resp) {
                try {

                    JSONObject jObject1 = new JSONObject(resp.toString());

                    if (jObject1.has("description") && jObject1.get("description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    } else if (jObject1.has("Description") && jObject1.get("Description").toString().equals("invalid Token")) {
                        PatientLoginMainActivity.tokenExpired = true;
                    }

                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                        return;
                    }

                    // This answer's status is read under the capitalised key, unlike the insert
                    // answer.
                    if (jObject1.get("Description").equals("sucess")) {
                        positionOfList = 0;
                        // Removes by the position captured at click time, then refreshes with the
                        // label counter reset.
                        ListData.remove(position);
                        adapter.notifyDataSetChanged();
                        ((PatientLoginMainActivity) getActivity()).showSnackBar("Language Deleted");

                        // Deleting the last row reopens the add form.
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
     * Shows the main layout only when both initial loads have answered, each with its data or an
     * error.
     */
    public void setLayoutVisibility(){

        // Both initial requests must have answered before the main layout replaces the progress
        // bar.
        if(isLoadData && isLoadData2){
            mainLayout.setVisibility(View.VISIBLE);
            progressBarCenter.setVisibility(View.GONE);
        }
    }

    @onClick
    public void tvBack() {
    }
}
