/*
 * Shows a patient's personal profile. It fetches the personal information from a remote service,
 * fills the name, birth date, gender, marital status and photo, and hosts Address/Phones pages in
 * a ViewPager. onCreateView inflates the view (guarded by viewCreated) and starts
 * getPatientDetail, whose success callback fills userData, addressArray and phonesArray. Those
 * fields are then read by setUserInformation, getItem, the tab and click handlers and tvEditInfo.
 * Tapping the photo opens a gallery/camera chooser, and onActivityResult shows the image, encodes
 * it into encodedImage and calls tvUpload, which uploads the file and passes the returned file
 * name to uploadUserImage. Every request adds PatientLoginMainActivity.dataForCredentialsApproval
 * and checks the response for an invalid-token description.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.example.noman.doctorsides.Adapter.TabsPagerAdapter;
import com.example.noman.doctorsides.Files.CallService;
import com.example.noman.doctorsides.Files.Services;
import com.example.noman.doctorsides.Files.VolleyMethods;
import com.example.noman.doctorsides.Utils.CircleTransformation;
import com.freedoctorsonline.drsb.R;
import com.squareup.picasso.Picasso;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.app.Activity.RESULT_OK;

public class PatientProfileFragment extends ParentFragment {
    /**
     * Stays true until a detail response passes the token check, so each onCreateView call
     * inflates and fetches again until then; after that the stored view is returned as it is.
     */
    boolean viewCreated = true;
    @view
    public AppCompatImageView imAddress, imPhones;
    @view
    public AppCompatTextView tvName, tvDOB, tvGender, tvMaritalStatus;
    @view
    TabLayout tlUserProfileTabs;
    /**
     * The "data" object of the detail response; null before the response and also after it if the
     * key is missing, because optJSONObject returns null.
     */
    public JSONObject userData;
    /**
     * Serialized as JSON strings into the "data" argument of the address and phone fragments;
     * optJSONArray replaces them with null when the response lacks the key.
     */
    public JSONArray addressArray, phonesArray;
    @view
    public ViewPager containerPersonalInfo2;
    @view
    ImageView ivUserProfilePhoto;
    @view
    public AppCompatImageView ivProfile;
    /**
     * Request codes passed to startActivityForResult in showDialogue and matched in
     * onActivityResult to tell a gallery pick from a camera capture.
     */
    public final int SELECT_PHOTO = 41;
    public final int TAKE_PHOTO_CODE = 42;

    @view
    public AppCompatTextView tvEditInfo;
    @view
    public LinearLayout ivUserProfilePhotoLayout;
    @view
    public CardView centerProgressCard;
    @view
    public CoordinatorLayout main;

    @view
    View vUserProfileRoot, vUserStats, vUserDetails;
    @view
    Button btnFollow;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        if (viewCreated) {
            // The inflated view is kept in mFragView so that later calls, once viewCreated is
            // false, return the same view with its filled-in data.
            mFragView = inflater.inflate(R.layout.patient_profile_fragment, container, false);
            initAnnotation(PatientProfileFragment.this);
            // The progress card is shown and the content hidden until the detail response arrives.
            // If the request fails or reports an expired token, the content stays hidden (tvEditInfo
            // needs userData); a failure hides the card and says so.
            centerProgressCard.setVisibility(View.VISIBLE);
            main.setVisibility(View.INVISIBLE);
            // Starting with empty arrays lets getItem and the click handlers serialize "[]" if
            // they run before the detail response arrives.
            addressArray = new JSONArray();
            phonesArray = new JSONArray();
            getPatientDetail();

            // Tab widths are only known after layout, so the listener waits for the first global
            // layout and then removes itself so the measuring runs once.
            tlUserProfileTabs.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    tlUserProfileTabs.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Use fixed tabs when all of them fit on the screen, otherwise scrollable tabs
                    int totalTabWidth = 0;
                    for (int i = 0; i < tlUserProfileTabs.getTabCount(); i++) {
                        // The TabLayout's first child is the strip that holds one LinearLayout per
                        // tab; child i of that strip is tab i.
                        LinearLayout tabLinearLayout = (LinearLayout) tlUserProfileTabs.getChildAt(0);
                        LinearLayout tabView = (LinearLayout) tabLinearLayout.getChildAt(i);
                        // Example: three tabs each measured at 200 px with 16 px of padding on
                        // each side give 3 × 232 = 696 px, which is below a deviceWidth of 1080,
                        // so fixed tabs filling the width are used.
                        totalTabWidth += (tabView.getMeasuredWidth() + tabView.getPaddingLeft() + tabView.getPaddingRight());
                    }
                    // The host must be a PatientLoginMainActivity; the cast throws for any other
                    // activity.
                    int width = ((PatientLoginMainActivity) getActivity()).deviceWidth;
                    if (totalTabWidth < width) {
                        tlUserProfileTabs.setTabMode(TabLayout.MODE_FIXED);
                        tlUserProfileTabs.setTabGravity(TabLayout.GRAVITY_FILL);
                    } else {
                        tlUserProfileTabs.setTabMode(TabLayout.MODE_SCROLLABLE);
                    }
                }
            });
        }

        ((PatientLoginMainActivity) getActivity()).toolbarTitle.setText("Personal Info");
        // On a later visit only the toolbar title is set again; no new request is made.
        return mFragView;
    }

    /**
     * Posts the login ID together with the shared credential map to
     * "getPatientPersonalInformation" and fills the screen from the reply.
     */
    public void getPatientDetail() {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("patientLoginID", PatientLoginMainActivity.doctorLoginID);
        // putAll runs after put, so a "patientLoginID" key in the credential map would replace the
        // value set above.
        hashMap.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        new CallService(Services.mainUrl, "getPatientPersonalInformation", false, Request.Method.POST, new JSONObject(hashMap), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());

                    // This server timeout text shows a toast and pops the back stack, but the
                    // method does not return here, so the checks below still run on the same
                    // response.
                    if (jsonObject.has("errorMessage") && jsonObject.get("errorMessage").toString().contains("Process exited before completing request")) {
                        showToast("Check your Internet Connection");
                        getActivity().getSupportFragmentManager().popBackStack();
                    }

                    // The description must equal "invalid Token" exactly; both the lower-case and
                    // the capitalised key are checked, and a match sets a static flag that the
                    // host activity shares.
                    if (jsonObject.has("description") && jsonObject.get("description").toString().equals("invalid Token"))
                        PatientLoginMainActivity.tokenExpired = true;
                    else if (jsonObject.has("Description") && jsonObject.get("Description").toString().equals("invalid Token"))
                        PatientLoginMainActivity.tokenExpired = true;

                    // The flag is static and nothing here clears it, so a value set by an earlier
                    // request also ends this callback before the screen is filled.
                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                        return;
                    }

                    // Only a response that gets past the token check marks the view as built, so a
                    // failed or expired load is retried the next time the view is created.
                    viewCreated = false;
                    main.setVisibility(View.VISIBLE);
                    centerProgressCard.setVisibility(View.GONE);
                    userData = jsonObject.optJSONObject("data");
                    addressArray = jsonObject.optJSONArray("addresses");
                    phonesArray = jsonObject.optJSONArray("phones");

                    // Header fields are filled before the pager is attached so they show together
                    // with the content that was just made visible.
                    setUserInformation();
                    setUserAddress();

                    String[] titles = {"Address", "Phones"};
                    // The titles name the two pages in the same order that getItem below builds
                    // them: 0 is addresses and 1 is phones.
                    TabsPagerAdapter pagerAdapter = new TabsPagerAdapter(getChildFragmentManager(), PatientProfileFragment.this, "", titles);
                    containerPersonalInfo2.setAdapter(pagerAdapter);
                    // setupWithViewPager builds the tabs from the adapter's page titles and keeps
                    // tab selection and page swipes in step.
                    tlUserProfileTabs.setupWithViewPager(containerPersonalInfo2);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the content stays invisible and viewCreated stays true, so
                // only the toast and a hidden spinner remain until the view is created again.
                centerProgressCard.setVisibility(View.GONE);
                showToast("Check your Internet Connection");
            }

        });
    }

    /**
     * Fills the header from userData; if userData is null or any step throws, the catch stops the
     * remaining fields and the photo from being set.
     */
    public void setUserInformation() {
        try {

            // The name is the first and last name, each passed through capFirst and joined by a
            // single space.
            if (userData.optString("personLastName").length() > 0 && !userData.optString("personLastName").equals("null") && !userData.optString("personLastName").equals("undefined")) {
                tvName.setText(capFirst(userData.optString("personFirstName")) + " " + capFirst(userData.optString("personLastName")));
            } else
                tvName.setText(capFirst(userData.optString("personFirstName")) + " " + capFirst(userData.optString("personLastName")));

            // The birth date is cut at "T", so a timestamp such as "1990-05-12T00:00:00" leaves
            // "1990-05-12" for convertDate; a missing key gives "", which splits to [""] and shows
            // "DOB not added".
            String dob[] = userData.optString("personDOB").split("T");

            // "0000-00-00" and the text "null" are treated as no date, the same as an empty value.
            if (dob[0].length() > 0 && !dob[0].equals("0000-00-00") && !dob[0].equals("null"))
                tvDOB.setText("Born on " + convertDate(dob[0]));
            else
                tvDOB.setText("DOB not added");

            // Only "M" and "F" are mapped; any other non-empty value leaves tvGender with whatever
            // text it already has. The optString defaults never apply because the key is present
            // here.
            if (userData.optString("personGender").length() > 0 && !userData.optString("personGender").equals("null")) {
                if (userData.optString("personGender", "M").equals("M"))
                    tvGender.setText("Male");
                else if (userData.optString("personGender", "F").equals("F"))
                    tvGender.setText("Female");
            } else
                tvGender.setText("Gender not added");

            // Same pattern as gender: "M" maps to Married and "S" to Single, and other non-empty
            // codes leave the text unchanged.
            if (userData.optString("personMaritalStatus").length() > 0 && !userData.optString("personMaritalStatus").equals("null")) {
                if (userData.optString("personMaritalStatus", "M").equals("M"))
                    tvMaritalStatus.setText("Married");
                else if (userData.optString("personMaritalStatus", "S").equals("S"))
                    tvMaritalStatus.setText("Single");
            } else
                tvMaritalStatus.setText("Marital status not added");

            // A URL longer than 8 characters counts as present; spaces are turned into "+" before
            // Picasso loads it with a circular crop, and otherwise the bundled patient drawable is
            // shown.
            if (userData.has("personMediaURL") && userData.optString("personMediaURL").length() > 8) {
                Picasso.with(getActivity()).load(userData.optString("personMediaURL").replace(" ", "+")).transform(new CircleTransformation()).into(ivUserProfilePhoto);
            } else
                ivUserProfilePhoto.setImageResource(R.drawable.patient);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds two tabs by hand, shows the address page first, and swaps pages through setTab when a
     * tab is selected or reselected.
     */
    private void setupTabs() {

        PatientAddress fragment = new PatientAddress();
        Bundle bundle = new Bundle();
        bundle.putString("data", addressArray.toString());
        fragment.setArguments(bundle);

        changeTab(fragment, "PatientAddress");

        tlUserProfileTabs.addTab(tlUserProfileTabs.newTab().setText("Address"));
        tlUserProfileTabs.addTab(tlUserProfileTabs.newTab().setText("Contact"));

        tlUserProfileTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Reselecting a tab also calls setTab, so the page is rebuilt with the current
                // arrays.
                setTab(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                setTab(position);
            }
        });

    }

    /**
     * Builds a new page fragment on every call with the current array serialized under "data";
     * positions other than 0 and 1 do nothing.
     */
    public void setTab(int position) {
        switch (position) {
            case 0:
                PatientAddress fragment = new PatientAddress();
                Bundle bundle2 = new Bundle();
                bundle2.putString("data", addressArray.toString());
                fragment.setArguments(bundle2);
                changeTab(fragment, "PatientAddress");
                break;
            case 1:
                PatientPhones fragment2 = new PatientPhones();
                Bundle bundle3 = new Bundle();
                bundle3.putString("data", phonesArray.toString());
                fragment2.setArguments(bundle3);
                changeTab(fragment2, "PatientPhones");
                break;

        }
    }

    public void changeTab(AppCompatDialogFragment fragment, String tag) {
        // Uses the activity's fragment manager to replace whatever is inside the view with id
        // containerPersonalInfo2; commit is queued and not applied at once.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerPersonalInfo2, fragment, tag).commit();
    }

    /**
     * For each address object, inflates an address_profile_item row with no parent and fills its
     * four text views; the try sits inside the loop, so a bad entry skips only itself.
     */
    public void setUserAddress() {

        for (int i = 0; i < addressArray.length(); i++) {
            try {
                JSONObject json = addressArray.getJSONObject(i);

                View view = getActivity().getLayoutInflater().inflate(R.layout.address_profile_item, null);
                AppCompatTextView line1 = view.findViewById(R.id.line1);
                AppCompatTextView line2 = view.findViewById(R.id.line2);
                AppCompatTextView city = view.findViewById(R.id.cityTv);
                AppCompatTextView country = view.findViewById(R.id.countryTv);

                line1.setText(json.optString("patientAddressLine1"));
                line2.setText(json.optString("patientAddressLine2"));
                city.setText(json.optString("patientAddressCity"));
                country.setText(json.optString("patientAddressCountry"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reuses the address row layout for phones: line1 holds the country code and number separated
     * by a space, line2 holds the type and the city field holds the timing.
     */
    public void setUserPhones() {

        for (int i = 0; i < phonesArray.length(); i++) {
            try {
                JSONObject json = phonesArray.getJSONObject(i);

                View view = getActivity().getLayoutInflater().inflate(R.layout.address_profile_item, null);
                AppCompatTextView line1 = view.findViewById(R.id.line1);
                AppCompatTextView line2 = view.findViewById(R.id.line2);
                AppCompatTextView city = view.findViewById(R.id.cityTv);
                AppCompatTextView country = view.findViewById(R.id.countryTv);

                line1.setText(json.optString("phoneCountryCode") + " " + json.optString("phoneNumber"));

                // The codes H, M and O map to Home, Mobile and Office; any other code leaves line2
                // empty.
                if (json.optString("phoneType").equals("H"))
                    line2.setText("Home");
                else if (json.optString("phoneType").equals("M"))
                    line2.setText("Mobile");
                else if (json.optString("phoneType").equals("O"))
                    line2.setText("Office");

                // Timing O means round the clock ("24 Hours"); codes other than D, N and O leave
                // the field empty.
                if (json.optString("phoneTiming").equals("D"))
                    city.setText("Day");
                else if (json.optString("phoneTiming").equals("N"))
                    city.setText("Night");
                else if (json.optString("phoneTiming").equals("O"))
                    city.setText("24 Hours");

                // Phones only use three lines, so the country view is hidden and the third line
                // gets 10 px of bottom padding.
                city.setPadding(0, 0, 0, 10);
                country.setVisibility(View.GONE);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }



    /**
     * Opens the address list as its own screen through the host activity, passing the addresses as
     * a JSON string in the "data" argument.
     */
    @onClick
    public void imAddress() {

        PatientAddress fragment = new PatientAddress();
        Bundle bundle2 = new Bundle();
        bundle2.putString("data", addressArray.toString());
        fragment.setArguments(bundle2);
        ((PatientLoginMainActivity) getActivity()).startFragment(fragment, "PatientAddress");
    }

    /**
     * Opens the phone list the same way, with phonesArray serialized under "data".
     */
    @onClick
    public void imPhones() {

        PatientPhones fragment = new PatientPhones();
        Bundle bundle2 = new Bundle();
        bundle2.putString("data", phonesArray.toString());
        fragment.setArguments(bundle2);
        ((PatientLoginMainActivity) getActivity()).startFragment(fragment, "PatientPhones");
    }

    @onClick
    public void ivUserProfilePhotoLayout() {
        // Tapping the photo area only opens the source chooser; the upload starts from
        // onActivityResult.
        showDialogue();
    }

    public void showDialogue() {

        // Gallery is the positive button and Camera the negative one. Both start the activity from
        // this fragment, so the result comes back to this fragment's onActivityResult.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        dialog.setTitle("Select Image");
        dialog.setMessage("Select your latest image as your Profile Picture");
        dialog.setCancelable(true);


        dialog.setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, SELECT_PHOTO);
            }
        });
        dialog.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // ACTION_IMAGE_CAPTURE is sent without an output Uri, so the camera returns a
                // small bitmap in the "data" extra, which onActivityResult reads.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, TAKE_PHOTO_CODE);
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two request codes from showDialogue are handled, and only with RESULT_OK; a
        // cancelled pick or capture changes nothing.
        switch (requestCode) {
            case SELECT_PHOTO:
                if (resultCode == RESULT_OK) {
                    try {
                        final Uri imageUri = data.getData();
                        // The picked image is decoded once into a Bitmap for encoding, while
                        // Picasso loads the same Uri on its own to show it in this screen and in
                        // the activity's image view.
                        final InputStream imageStream = getActivity().getContentResolver().openInputStream(imageUri);
                        final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);

                        Picasso.with(getActivity()).load(imageUri).transform(new CircleTransformation()).into(ivUserProfilePhoto);
                        Picasso.with(getActivity()).load(imageUri).transform(new CircleTransformation()).into(((PatientLoginMainActivity) getActivity()).imageView);

                        // encodedImage must be set before tvUpload, because tvUpload reads the
                        // field rather than taking a parameter.
                        encodedImage = getEncoded64ImageStringFromBitmap(selectedImage);
                        tvUpload();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case TAKE_PHOTO_CODE:
                if (resultCode == RESULT_OK) {
                    try {
                        Bitmap photo = (Bitmap) data.getExtras().get("data");
                        // The camera bitmap is saved to the MediaStore to get a content Uri that
                        // Picasso can load; if insertImage returns null, Uri.parse throws and the
                        // catch skips the display and the upload.
                        String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), photo, "Title", null);
                        Uri imageUri = Uri.parse(path);
                        Picasso.with(getActivity()).load(imageUri).transform(new CircleTransformation()).into(ivUserProfilePhoto);
                        Picasso.with(getActivity()).load(imageUri).transform(new CircleTransformation()).into(((PatientLoginMainActivity) getActivity()).imageView);

                        encodedImage = getEncoded64ImageStringFromBitmap(photo);
                        tvUpload();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }


    }

    /**
     * Holds the string from getEncoded64ImageStringFromBitmap for the latest picked or captured
     * image; tvUpload sends it under the "image" key.
     */
    String encodedImage = "";

    /**
     * First step of a photo change: posts encodedImage with the credentials to "uploadFile" on
     * mainUrlNew, and on success passes the returned file name to uploadUserImage. Network errors
     * are ignored without any message.
     */
    public void tvUpload() {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("image", encodedImage);
        hashMap.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        new CallService(Services.mainUrlNew, "uploadFile", true, Request.Method.POST, new JSONObject(hashMap), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());

                    // This check compares against "Invalid token" with a capital I, while the
                    // other requests compare against "invalid Token"; equals is case-sensitive, so
                    // each matches only its own spelling.
                    if (jsonObject.has("description") && jsonObject.get("description").toString().equals("Invalid token"))
                        PatientLoginMainActivity.tokenExpired = true;
                    else if (jsonObject.has("Description") && jsonObject.get("Description").toString().equals("Invalid token"))
                        PatientLoginMainActivity.tokenExpired = true;

                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                        return;
                    }

                    // The toast is shown right after the second request is sent, without waiting
                    // for its reply; a missing "fileName" is passed on as "".
                    uploadUserImage(jsonObject.optString("fileName"));
                    showToast("Successfully Uploaded");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

    }

    /**
     * Second step: records the uploaded file name as personMediaURL for the login ID; the reply is
     * only checked for an expired token.
     */
    public void uploadUserImage(final String fileName) {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("personID", PatientLoginMainActivity.doctorLoginID);
        hashMap.put("personMediaURL", fileName);
        hashMap.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        new CallService(Services.mainUrl, "uploadProfilePicture", true, Request.Method.POST, new JSONObject(hashMap), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());

                    if (jsonObject.has("description") && jsonObject.get("description").toString().equals("invalid Token"))
                        PatientLoginMainActivity.tokenExpired = true;
                    else if (jsonObject.has("Description") && jsonObject.get("Description").toString().equals("invalid Token"))
                        PatientLoginMainActivity.tokenExpired = true;

                    if (PatientLoginMainActivity.tokenExpired) {
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    /**
     * Page factory for the pager: position 0 gives addresses and 1 gives phones, each with the
     * array serialized when the page is built; any other position returns null.
     */
    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                PatientAddress fragment = new PatientAddress();
                Bundle bundle2 = new Bundle();
                bundle2.putString("data", addressArray.toString());
                fragment.setArguments(bundle2);
                return fragment;
            case 1:
                PatientPhones fragment2 = new PatientPhones();
                Bundle bundle3 = new Bundle();
                bundle3.putString("data", phonesArray.toString());
                fragment2.setArguments(bundle3);
                return fragment2;
        }
        return null;
    }

    @onClick
    public void tvEditInfo() {
        // Passes the whole userData object as JSON to the edit screen; it needs a completed detail
        // load, since userData is null before that.
        UpdateSignUpPatient fragment = new UpdateSignUpPatient();
        Bundle bundle = new Bundle();
        bundle.putString("data", userData.toString());
        fragment.setArguments(bundle);
        ((PatientLoginMainActivity) getActivity()).startFragment(fragment, "UpdateSignUpPatient");
    }

}
