/*
 * Lets a signed-in user list, add, edit and delete medical report entries, each a name plus an
 * uploaded image, through POST calls to a remote service. onCreateView inflates the layout once
 * and calls CallLambdaForData, whose response fills listData, and FillList then binds that list to
 * the RecyclerView. Picking an image goes through imUpload, showDialogue and onActivityResult,
 * which base64-encode it and hand it to tvUpload; the returned file name lands in ChooseFileURL.
 * tvAdd then validates the form, and InsertLambda inserts a new report or, when updateFlag holds a
 * row position, updates that row, so the edit menu must set updateFlag and ChooseFileURL before
 * the form is submitted.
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
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicalProfileReports extends ParentFragment {
    @view
    public ProgressBar progressBarCenter,progressBar2;
    @view
    public RecyclerView recyclerView;
    @view
    public LinearLayout mainLayout;
    @view
    public AppCompatTextView tvAdd,tvCancel,tvNext,tvUpload,tvBack,tvAddMore;
    @view
    public LinearLayout addLayout;
    @view
    public AppCompatButton btnAdd;
    @view
    public AppCompatEditText etDegreeOther,etInstitute;

    @view
    public AppCompatImageView imUpload;
    @view
    public TextInputLayout tiInstitute;
    public LinearLayoutManager layoutManager;
    public RecyclerAdapterWithInterface adapter;
    public JSONArray countryListData, cityListData;
    /**
     * Report rows as Gson parsed them from the service's data array, or as InsertLambda built
     * them; the adapter, DeleteLambda and InsertLambda read the name, image and id keys of each
     * row.
     */
    public ArrayList<HashMap<String, Object>> listData;
    ArrayAdapter<String> adapterSpinnerCountry, adapterSpinnerCity;
    ArrayList<String> degree;
    String doctorLoginID = "";
    /**
     * Guards onCreateView so the layout is inflated and the reports are fetched only on the first
     * call; later calls return the kept mFragView unchanged.
     */
    public boolean viewCreated = true;
    // -1 while adding a new report, otherwise the list position of the report being edited
    public int updateFlag = -1;
    int count = 0;
    /**
     * Target size in pixels for the round thumbnails, set in onCreateView to 50dp each through
     * dpToPx.
     */
    int widthPic = 0;
    int heightPic = 0;
    String institute = "";
    /**
     * Server file name of the report image, taken from the uploadFile response or from the row
     * being edited; InsertData refuses to send the form while it is empty.
     */
    String ChooseFileURL = "";
    /**
     * Adapter position of the row chosen for deletion; DeleteLambda reads the report id from the
     * row at this position.
     */
    public int DeleteID = -1;

    /**
     * Request codes passed to startActivityForResult, so onActivityResult can tell the gallery
     * result from the camera result.
     */
    public final int SELECT_PHOTO = 41;
    public final int TAKE_PHOTO_CODE = 42;
    /**
     * Base64 text of the last picked or captured bitmap, produced by
     * getEncoded64ImageStringFromBitmap and sent by tvUpload.
     */
    String encodedImage = "";
    /**
     * Set once the report fetch answers or fails; setLayoutVisibility waits for it before swapping
     * the spinner for the content.
     */
    boolean isLoadData = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (viewCreated) {
            mFragView = inflater.inflate(R.layout.medical_profile_reports, container, false);
            initAnnotation(this);
            setHasOptionsMenu(true);
            widthPic = ParentActivity.dpToPx(50);
            heightPic = ParentActivity.dpToPx(50);
            doctorLoginID = PatientLoginMainActivity.doctorLoginID;
            // The divider is added here, once. FillList only replaces the adapter and the layout
            // manager, so it does not add dividers again.
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            // The form and the add-more link stay hidden until the fetch answers;
            // CallLambdaForData shows add-more, and FillList opens the form when there are no
            // reports.
            addLayout.setVisibility(View.GONE);
            tvAddMore.setVisibility(View.INVISIBLE);
            listData = new ArrayList<>();
            count++;

            CallLambdaForData();

            viewCreated = false;
        }

        ((ParentActivity) getActivity()).setBackIcon(true);

        return mFragView;
    }

    @onClick
    public void tvAddMore() {
        // Puts the form in insert mode. Clearing updateFlag makes InsertLambda call insertReport,
        // and clearing ChooseFileURL means InsertData accepts the form only after a new upload.
        updateFlag = -1;
        etInstitute.setText("");
        ChooseFileURL = "";
        imUpload.setImageResource(R.drawable.document);
        addLayout.setVisibility(View.VISIBLE);
        tvAddMore.setVisibility(View.GONE);

    }

    @onClick
    public void tvCancel() {
        // Only hides the form; updateFlag and the field values are reset later by whichever of
        // tvAddMore or the edit menu reopens it.
        addLayout.setVisibility(View.GONE);
        tvAddMore.setVisibility(View.VISIBLE);
    }

    @onClick
    public void tvAdd() {

        InsertData();

    }

    /**
     * Fetches the user's reports with getReports. The body is patientId plus the shared credential
     * map, and because putAll runs after put, a patientId key in that map would replace the one
     * set here.
     */
    public void CallLambdaForData() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("patientId", doctorLoginID);
        data.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        JSONObject obj = new JSONObject(data);
        new CallService(Services.mainUrl, "getReports", false, Request.Method.POST, obj, getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object responseObject) {
                JSONObject object;
                try {
                    object = new JSONObject(responseObject.toString());
                    // An expired token may come back under either a lower-case or a capitalised
                    // description key. Either one sets the shared tokenExpired flag, and nothing
                    // in this class clears it.
                    if (object.has("description"))
                        if (object.get("description").toString().equals("Invalid token")) {
                            PatientLoginMainActivity.tokenExpired = true;
                        }
                    if (object.has("Description"))
                        if (object.get("Description").toString().equals("Invalid token")) {
                            PatientLoginMainActivity.tokenExpired = true;
                        }
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                    } else {

                        // Gson needs the TypeToken to keep the generic list-of-maps type. Numbers
                        // inside the rows come back as doubles, so an id of 7 arrives as 7.0.
                        Type typebeanList = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                        }.getType();
                        listData = new Gson().fromJson(object.getJSONArray("data").toString(), typebeanList);
                        // Marking the load as done before calling setLayoutVisibility is what lets
                        // it hide the centre spinner.
                        isLoadData = true;
                        tvAddMore.setVisibility(View.VISIBLE);
                        setLayoutVisibility();
                        if (responseObject == null) {
                            return;
                        }
                        // FillList builds a new adapter over the freshly parsed list.
                        FillList();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse failures, such as a missing data array, go down the same error path,
                    // so the spinner still clears and the connectivity toast appears.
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

    /**
     * Checks the form in order: first a report name, then an uploaded image. The request goes out
     * only when both are present.
     */
    public void InsertData() {

        institute = etInstitute.getText().toString();

        // When the name fails isEntered, the error is shown on tiInstitute and focus moves back to
        // the field.
        if (!isEntered(institute)) {
            tiInstitute.setError("Enter Report Name");
            etInstitute.requestFocus();

        } else if(!isEntered(ChooseFileURL)){
            removeError(tiInstitute);
            showToast("Please Upload Image");
        }

        else {
            removeError(tiInstitute);
            InsertLambda();
        }

    }

    /**
     * Sends the form as insertReport, or as updateReport when updateFlag holds a row position. The
     * same map that is posted is later stored as the list row, so it has to carry the name, image
     * and id keys the adapter reads.
     */
    public void InsertLambda() {

        final HashMap<String, Object> data = new HashMap<>();
        data.put("patientId", doctorLoginID);
        data.put("name", institute);
        data.put("image", ChooseFileURL);
        data.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        String apiName = "insertReport";
        if (updateFlag >= 0) {
            try {
                // Reads the report id from the row at updateFlag after converting the row to JSON;
                // optInt turns a Gson double such as 12.0 back into 12.
                data.put("reportId", new JSONObject(new Gson().toJson(listData.get(updateFlag), Map.class)).optInt("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            apiName = "updateReport";
        }

        JSONObject obj = new JSONObject(data);
        new CallService(Services.mainUrl, apiName, true, Request.Method.POST, obj, getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object responseObject) {
                JSONObject object;
                try {
                    object = new JSONObject(responseObject.toString());
                    if (object.has("description"))
                        if (object.get("description").toString().equals("Invalid token")) {
                            PatientLoginMainActivity.tokenExpired = true;
                        }
                    if (object.has("Description"))
                        if (object.get("Description").toString().equals("Invalid token")) {
                            PatientLoginMainActivity.tokenExpired = true;
                        }
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                    } else {

                        // Success means Description equals exactly the text compared here. A
                        // last_id of -1 is treated as a duplicate: only a toast is shown and the
                        // list stays as it was.
                        if (object.get("Description").equals("sucess")) {
                            if (object.get("last_id").toString().equals("-1")) {
                                showToast("Report Already Added");
                            }
                            else {
                                // An update replaces the row in place. updateFlag then returns to
                                // -1, so the next submit is an insert.
                                if (updateFlag >= 0) {
                                    // keep the report id so the entry can be edited or deleted again
                                    if (data.containsKey("reportId")) {
                                        data.put("id", data.get("reportId"));
                                    }
                                    listData.set(updateFlag, data);
                                    updateFlag = -1;
                                    ((PatientLoginMainActivity) getActivity()).showSnackBar("Report Updated");
                                } else {
                                    // An insert stores the new id from last_id as text on the row
                                    // and appends the row at the end of the list.
                                    String value = object.get("last_id").toString();
                                    data.put("id", value);
                                    listData.add(data);
                                    ((PatientLoginMainActivity) getActivity()).showSnackBar("Report Added");
                                }

                                // Refreshes the whole list, then clears and hides the form.
                                // ChooseFileURL keeps its value here, but tvAddMore clears it
                                // before the next add.
                                adapter.notifyDataSetChanged();
                                etInstitute.setText("");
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

    /**
     * Builds a new adapter over listData with the custom_languages row layout. Each bind fills in
     * the name and the thumbnail and wires the row's more menu to delete or edit. When the list is
     * empty, the add form opens in place of the add-more link.
     */
    public void FillList() {
        if (listData == null) {
            showToast("Check your Internet Connection");
        }
        if (listData.size() < 1) {
            addLayout.setVisibility(View.VISIBLE);
            tvAddMore.setVisibility(View.GONE);
        }
        adapter = new RecyclerAdapterWithInterface(getActivity(), listData, R.layout.custom_languages,
                new FillAdapter() {
                    @Override
                    public void setonBindRecyclerView(final RecyclerView.ViewHolder holder, int position) {
                        final ViewHolder viewHolder = ((ViewHolder) holder);
                        try {
                            // A bound row means the list is not empty, so the empty-list form
                            // opened by FillList is closed again. This runs on every bind.
                            addLayout.setVisibility(View.GONE);
                            tvAddMore.setVisibility(View.VISIBLE);
                            // The row map is turned back into JSON so getString and optString can
                            // read it.
                            final JSONObject dataItem = new JSONObject(new Gson().toJson(listData.get(position), Map.class));
                            viewHolder.vhTextViews.get(getString(R.string.tvName)).setText(dataItem.getString("name"));
                            // Only image strings longer than ten characters are loaded through
                            // Picasso, with spaces replaced by plus signs and the image cropped to
                            // a circle of widthPic by heightPic. Shorter values get a text
                            // drawable built from the name.
                            if (dataItem.optString("image") != null && dataItem.optString("image").length() > 10) {
                                Picasso.with(getActivity()).load(dataItem.optString("image").replace(" ", "+")).transform(new CircleTransformation()).resize(widthPic, heightPic).into(viewHolder.vhImageViews.get(getString(R.string.ivLabel)));
                            } else {
                                viewHolder.vhImageViews.get(getString(R.string.ivLabel)).setImageDrawable(getTextDrawable(dataItem.getString("name")));
                            }
                            // Captured at bind time for both menu actions: it is passed to
                            // DeleteLambda on delete and put back into the name field on edit.
                            final String DeleteName = dataItem.get("name").toString();

                            viewHolder.vhImageViews.get(getString(R.string.ivMore)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    final PopupMenu popup = new PopupMenu(getActivity(), viewHolder.vhImageViews.get(getString(R.string.ivMore)));
                                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                                        @Override
                                        public boolean onMenuItemClick(MenuItem item) {
                                            try {
                                                switch (item.getItemId()) {
                                                    case R.id.delete:
                                                        // getAdapterPosition is read at click time, so the
                                                        // position stays correct even if rows have moved
                                                        // since binding. DeleteLambda takes the id from the
                                                        // row at DeleteID and removes the row at the
                                                        // position it is given.
                                                        DeleteID = holder.getAdapterPosition();
                                                        DeleteLambda(holder.getAdapterPosition(), DeleteName);
                                                        break;
                                                    case R.id.edit:
                                                        addLayout.setVisibility(View.VISIBLE);
                                                        tvAddMore.setVisibility(View.GONE);
                                                        // Edit mode. updateFlag makes InsertLambda send
                                                        // updateReport for this row, and reusing the row's
                                                        // image as ChooseFileURL lets the report be saved
                                                        // again without a new upload.
                                                        updateFlag = holder.getAdapterPosition();
                                                        if (dataItem.optString("image") != null && dataItem.optString("image").length() > 10) {
                                                            Picasso.with(getActivity()).load(dataItem.optString("image").replace(" ", "+")).into(imUpload);
                                                        } else {
                                                            imUpload.setImageResource(R.drawable.document);
                                                        }
                                                        ChooseFileURL = dataItem.optString("image");

                                                        etInstitute.setText(DeleteName);

                                                        break;

                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // Returning false reports the click as unhandled, even
                                            // though the action above has already been carried
                                            // out.
                                            return false;
                                        }
                                    });

                                    // The itemclick menu must define the delete and edit ids
                                    // matched in the switch above.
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
     * Asks the server to delete the row at DeleteID; on success it removes the row at position
     * from listData. The delete menu sets DeleteID to that same position before calling.
     */
    public void DeleteLambda(final int position, String name) {

        HashMap<String, Object> map = new HashMap<>();
        try {
            // If getString throws here, putAll is skipped as well, so the request goes out without
            // reportId and without the credentials.
            map.put("reportId", new JSONObject(new Gson().toJson(listData.get(DeleteID), Map.class)).getString("id"));
            map.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject obj = new JSONObject(map);

        new CallService(Services.mainUrl, "deleteReport", true, Request.Method.POST, obj, getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object responseObject) {
                JSONObject object;
                try {
                    object = new JSONObject(responseObject.toString());
                    if (object.has("description"))
                        if (object.get("description").toString().equals("Invalid token")) {
                            PatientLoginMainActivity.tokenExpired = true;
                        }
                    if (object.has("Description"))
                        if (object.get("Description").toString().equals("Invalid token")) {
                            PatientLoginMainActivity.tokenExpired = true;
                        }
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                    } else {

                        if (object.get("Description").equals("sucess")) {
                            // The local removal uses position, not DeleteID.
                            listData.remove(position);
                            adapter.notifyDataSetChanged();
                            ((PatientLoginMainActivity) getActivity()).showSnackBar("Report Deleted");
                            // The cleared form is left in insert mode with no upload, so it
                            // neither updates the deleted row nor reuses its image.
                            updateFlag = -1;
                            etInstitute.setText("");
                            ChooseFileURL = "";
                            imUpload.setImageResource(R.drawable.document);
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

    /**
     * Handles the two image sources. Each one shows the bitmap in imUpload, encodes it and calls
     * tvUpload at once, so ChooseFileURL changes only when the upload answers.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {

            case SELECT_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        final Uri imageUri = intent.getData();
                        // For a gallery result, the bitmap is decoded from the stream of the
                        // returned content Uri.
                        Bitmap selectedImage = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(imageUri));
                        imUpload.setImageBitmap(selectedImage);
                        encodedImage = getEncoded64ImageStringFromBitmap(selectedImage);
                        tvUpload();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                }
                break;


            case TAKE_PHOTO_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Bundle extras = intent.getExtras();
                        // For a camera result, the bitmap is the small preview that
                        // ACTION_IMAGE_CAPTURE returns in the data extra when no output Uri is
                        // given.
                        Bitmap selectedImage = (Bitmap) extras.get("data");
                        imUpload.setImageBitmap(selectedImage);
                        encodedImage = getEncoded64ImageStringFromBitmap(selectedImage);
                        tvUpload();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * The positive button opens the gallery picker and the negative button opens the camera; the
     * results come back to onActivityResult under the two request codes. Dismissing the dialog
     * starts nothing.
     */
    public void showDialogue() {
        android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);


        builder.setTitle("Select Image");
        builder.setMessage("Select scanned copy of your report");
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Gallery",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                        photoPickerIntent.setType("image/*");
                        startActivityForResult(photoPickerIntent, SELECT_PHOTO);

                    }
                });
        builder.setNegativeButton(
                "Camera",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(takePictureIntent, TAKE_PHOTO_CODE);

                    }
                });
        builder.show();
    }

    /**
     * Posts the base64 image with the credentials to uploadFile on mainUrlNew, a different base
     * URL from the report calls. The fileName in the response becomes ChooseFileURL, which
     * InsertLambda then sends as the image.
     */
    public void tvUpload() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("image", encodedImage);
        map.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        JSONObject obj = new JSONObject(map);

        new CallService(Services.mainUrlNew, "uploadFile", true, Request.Method.POST, obj, getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object responseObject) {
                JSONObject object;
                try {
                    object = new JSONObject(responseObject.toString());
                    if (object.has("description"))
                        if (object.get("description").toString().equals("Invalid token")) {
                            PatientLoginMainActivity.tokenExpired = true;
                        }
                    if (object.has("Description"))
                        if (object.get("Description").toString().equals("Invalid token")) {
                            PatientLoginMainActivity.tokenExpired = true;
                        }
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                    } else {

                        // optString gives an empty string when fileName is missing; InsertData
                        // checks ChooseFileURL with isEntered before sending.
                        ChooseFileURL = object.optString("fileName");
                        showToast("Successfully Uploaded");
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

    @onClick
    public void imUpload() {
        // When isAnyPermissionMissing returns true, the activity is asked for storage read and write
        // permission instead of showing the picker. The user has to tap the image again after
        // granting.
        if (((PatientLoginMainActivity) getActivity()).isAnyPermissionMissing(true, true, false, false, false)) {
            ((PatientLoginMainActivity) getActivity()).isWrite = true;
            ((PatientLoginMainActivity) getActivity()).isRead = true;
            ((PatientLoginMainActivity) getActivity()).isCamera = false;
            ((PatientLoginMainActivity) getActivity()).isAudioPermission = false;
            ((PatientLoginMainActivity) getActivity()).isPhoneCall = false;
            ((PatientLoginMainActivity) getActivity()).checkPermissions();
        } else {
            showDialogue();
        }

    }

    /**
     * The content layout replaces the centre spinner only once the report request has answered or
     * failed. Until then, calls leave the spinner showing.
     */
    public void setLayoutVisibility(){
        if(isLoadData) {
            mainLayout.setVisibility(View.VISIBLE);
            progressBarCenter.setVisibility(View.GONE);
        }
    }

}
