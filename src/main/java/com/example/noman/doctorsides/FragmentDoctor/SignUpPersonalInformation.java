/*
 * Shows a doctor's personal profile during sign-up: name, date of birth, gender, contact text, pen
 * sketch, photo and online state, with two tabs that swap an address or a language fragment into
 * an inner container. onCreateView builds the view once. Profile data either comes from a "data"
 * JSON string in the fragment arguments and is drawn by SetData, or is fetched by
 * CallLambdaForData, whose success handler draws it from personalInformation and creates the tabs.
 * Tapping the photo opens a gallery or camera chooser; onActivityResult shows the image,
 * uploadImage posts it as Base64, and on success uploadUserImage saves the returned file name as
 * the picture URL. Every response handler sets the shared static
 * PatientLoginMainActivity.tokenExpired flag when the server reports an invalid token.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.example.noman.doctorsides.Files.CallService;
import com.example.noman.doctorsides.Files.Services;
import com.example.noman.doctorsides.Files.VolleyMethods;
import com.example.noman.doctorsides.Utils.CircleTransformation;
import com.freedoctorsonline.drsb.R;
import com.squareup.picasso.Picasso;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * mFragView, initAnnotation, showToast, capFirst, convertDate and
 * getEncoded64ImageStringFromBitmap are used below but not declared in this class, so they come
 * from ParentFragment or its supertypes.
 */
public class SignUpPersonalInformation extends ParentFragment {

    @view
    FrameLayout containerPersonalInfo;
    @view
    View vUserProfileRoot;
    @view
    View vUserStats;
    @view
    View vUserDetails;
    @view
    ImageView ivUserProfilePhoto;
    @view
    TabLayout tlUserProfileTabs;
    @view
    Button btnFollow;
    @view
    public LinearLayout nextLayout,ivUserProfilePhotoLayout;
    @view
    public AppCompatTextView tvNext,tvBack,tvName,tvGender,tvPenSketch,tvDOB,tvReview,tvPhoneNumber;
    @view
    public AppCompatImageView ivOnline;
    @view
    public AppCompatTextView tvEditInfo,tvReviewMore;
    @view
    public RelativeLayout mainLayout;
    @view
    public CardView centerProgressCard;
    @view
    public RecyclerView recyclerViewReviews;
    @view
    public ScrollView mainScrollLayout;
    /**
     * Created as a new empty list the first time the view is built.
     */
    public ArrayList<HashMap<String,Object>> listData;
    public ArrayList<HashMap<String,Object>> myDoctorData;
    private int avatarSize;
    /**
     * Copied from the activity's static field in onCreateView and sent by CallLambdaForData;
     * uploadUserImage reads the static field directly instead.
     */
    String doctorLoginID = "";
    /**
     * Guards onCreateView so inflation, binding and data loading happen only once per instance.
     * Later calls, such as returning to this fragment, return the same mFragView with its loaded
     * data and make no new request.
     */
    public boolean viewCreated = true;
    /**
     * Holds the profile parsed from the "data" argument; SetData renders it and tvEditInfo passes
     * it on when that argument exists.
     */
    public JSONObject userData = new JSONObject();
    int pageMyDoctor = 0;
    boolean isEndMyDoctor = false;
    /**
     * Set to the "data" object of the fetch response. tvEditInfo forwards it to the edit screen
     * when no "data" argument was given.
     */
    public JSONObject personalInformation = new JSONObject();
    /**
     * Request codes that showDialogue starts the pickers with and onActivityResult switches on, so
     * the two values must stay different. As final fields with constant initialisers they are
     * constant expressions, which is what lets them be case labels.
     */
    public final int SELECT_PHOTO = 41;
    public final int TAKE_PHOTO_CODE = 42;
    /**
     * Set once data or an error has arrived; setLayoutVisibility swaps the progress card for the
     * main layout only after this is true.
     */
    boolean isLoadData = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (viewCreated) {
            mFragView = inflater.inflate(R.layout.signup_personal_information, container, false);
            // Runs before any @view field below is read.
            initAnnotation(this);
            setHasOptionsMenu(true);
            listData = new ArrayList<>();
            doctorLoginID = PatientLoginMainActivity.doctorLoginID;
            avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_avatar_size);
            // The first tab is shown first, and it has no previous step.
            tvBack.setVisibility(View.GONE);
            // With a "data" argument the profile is drawn from that JSON and no request is made.
            // setupTabs runs only in the fetch path, so no tabs are added here.
            if((getArguments() != null) && (getArguments().getString("data") != null)){

                try {
                    isLoadData = true;
                    // The layout is revealed before parsing, so if the JSON fails to parse the
                    // user sees the empty layout rather than an endless spinner.
                    setLayoutVisibility();
                    userData = new JSONObject(getArguments().getString("data"));
                    SetData(false);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
            else{
                CallLambdaForData();
            }


            // Tab widths are known only after layout, so the check waits for the first global
            // layout. The listener removes itself first so it runs exactly once.
            tlUserProfileTabs.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    tlUserProfileTabs.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int tabsMesauredWidth = 0;
                    for (int i = 0; i < tlUserProfileTabs.getTabCount(); i++) {
                        // The casts require the TabLayout's first child to be a LinearLayout strip
                        // that holds one LinearLayout per tab.
                        final LinearLayout view = (LinearLayout) ((LinearLayout)tlUserProfileTabs.getChildAt(0)).getChildAt(i);
                        // Example: two tabs measuring 200px each with 16px padding on both sides
                        // add 232 each, so the total is 464. That fits on a 1080px device, so
                        // fixed mode is chosen. If this runs before setupTabs has added tabs, the
                        // loop does nothing, the total is 0 and fixed mode is chosen.
                        final int measuredWidth = view.getMeasuredWidth() + view.getPaddingLeft() + view.getPaddingRight();
                        tabsMesauredWidth += measuredWidth;
                    }

                    // Fixed tabs when they all fit on screen, scrollable otherwise
                    if (tabsMesauredWidth < ((PatientLoginMainActivity)getActivity()).deviceWidth) {
                        tlUserProfileTabs.setTabMode(TabLayout.MODE_FIXED);
                        tlUserProfileTabs.setTabGravity(TabLayout.GRAVITY_FILL);
                    } else {
                        tlUserProfileTabs.setTabMode(TabLayout.MODE_SCROLLABLE);
                    }
                }
            });



            // Later onCreateView calls skip the whole block above and only reset the toolbar
            // title.
            viewCreated = false;
        }
        ((PatientLoginMainActivity) getActivity()).toolbarTitle.setText("Personal Info");
        return mFragView;
    }

    @onClick
    public void tvBack() {

        // Acts only from the second tab. Selecting tab 0 fires the tab listener, whose setTab(0)
        // hides this button and swaps in the address fragment.
        if (tlUserProfileTabs.getSelectedTabPosition() == 1) {

            tlUserProfileTabs.getTabAt(0).select();
        }
    }

    @onClick
    public void tvNext() {

        // On the second tab the back stack is cleared and the qualification step replaces this
        // screen. From the first tab, selecting tab 1 lets the listener's setTab(1) show the
        // language fragment and the back button.
        if (tlUserProfileTabs.getSelectedTabPosition() == 1) {

            ((PatientLoginMainActivity) getActivity()).clearBackStack();

            SignUpQualification signUpQualification = new SignUpQualification();

            ((PatientLoginMainActivity) getActivity()).replaceFragment(signUpQualification, "SignUpQualification");
        }
        else{
            tlUserProfileTabs.getTabAt(1).select();
        }
    }

    /**
     * With onlyPersonalProfileUpdated true, the name, date of birth, gender, contact and photo are
     * left as they are, and only the pen sketch and its Add/Edit label are refreshed from
     * userData.
     */
    public void SetData(boolean onlyPersonalProfileUpdated){

        if(userData == null){
            showToast("Check your Internet Connection");
        }

            try {

                if(!onlyPersonalProfileUpdated){
                    String salutation = "";
                    // A salutation of one character or none is dropped. A longer one is
                    // capitalised by capFirst and gets a trailing space before the first name.
                    if(userData.optString("personSalutatuion").length() > 1){
                        salutation = capFirst(userData.optString("personSalutatuion")) + " ";
                    }
                    // The middle name is shown only when it is non-empty and is not the literal
                    // text "undefined"; otherwise first and last name are joined by one space.
                    if((userData.optString("personMiddleName").length() > 0) && !userData.optString("personMiddleName").equals("undefined")){

                        tvName.setText(salutation + capFirst(userData.optString("personFirstName")) + " " + capFirst(userData.optString("personMiddleName"))  + " " + capFirst(userData.optString("personLastName")));

                    }

                    else {
                        tvName.setText(salutation + capFirst(userData.optString("personFirstName")) + " " + capFirst(userData.optString("personLastName")));
                    }

                    String date = userData.optString("personDOB");
                    // Only the date part before "T" is kept. "1980-05-12T00:00:00.000Z" gives
                    // "1980-05-12" for convertDate. A value without "T" is kept whole, and an
                    // empty value gives one empty element rather than an empty array.
                    String dateNew[] = date.split("T");
                    String correctDate = dateNew[0];
                    String newdate = convertDate(correctDate);
                    tvDOB.setText("Born on " + newdate);


                    // Either case of "f" or "m" maps to a label; any other value leaves the gender
                    // text as it was.
                    if (userData.optString("personGender").equals("f") || userData.optString("personGender").equals("F")) {
                        tvGender.setText("Female");
                    }
                    else if (userData.optString("personGender").equals("m") || userData.optString("personGender").equals("M")) {
                        tvGender.setText("Male");
                    }

                    // The phone-number view shows personAlternativeEmail, with a fixed message
                    // when it is empty.
                    if(userData.optString("personAlternativeEmail").length() > 0){
                        tvPhoneNumber.setText(userData.optString("personAlternativeEmail"));
                    }
                    else{
                        tvPhoneNumber.setText("Phone number not added");
                    }

                    // A URL is loaded only when it is longer than 10 characters, and spaces are
                    // turned into "+" before loading. optString returns "" for a missing key, so a
                    // missing URL falls back to the bundled profile drawable.
                    if(userData.optString("personMediaURL") != null && userData.optString("personMediaURL").length() > 10)
                    {
                        Picasso.with(getActivity()).load(userData.optString("personMediaURL").replace(" ","+")).transform(new CircleTransformation()).into(ivUserProfilePhoto);

                    }

                    else {
                        ivUserProfilePhoto.setImageResource(R.drawable.profile);
                    }
                }
                // The pen sketch's presence decides whether the edit link reads Edit or Add.
                if (userData.optString("doctorPenSketch").length() > 0) {
                    tvPenSketch.setText(userData.optString("doctorPenSketch"));
                    tvEditInfo.setText("Edit");
                } else {
                    tvEditInfo.setText("Add");
                    tvPenSketch.setText("Add your professional profile");
                }
            }

            catch (Exception e){
                e.printStackTrace();
            }
    }

    @onClick
    public void ivUserProfilePhotoLayout(){
        showDialogue();

    }
    @onClick
    public void tvEditInfo(){
        // The edit screen receives the same JSON source this screen was drawn from: userData in
        // the argument path, personalInformation in the fetch path.
        Bundle bundlee = new Bundle();

        if((getArguments() != null) && (getArguments().getString("data") != null)){
            bundlee.putString("data", userData.toString());
        }
        else {
            bundlee.putString("data", personalInformation.toString());
        }
        SignUpDemographicsEdit signUpDemographicsEdit = new SignUpDemographicsEdit();
        signUpDemographicsEdit.setArguments(bundlee);
        ((PatientLoginMainActivity) getActivity()).startFragment(signUpDemographicsEdit,"SignUpDemographicsEdit");
    }

    public void CallLambdaForData(){
        // putAll runs after doctorLoginID is put, so a credential entry with the same key would
        // replace it.
        HashMap<String, Object> sendMap = new HashMap<String, Object>();
        sendMap.put("doctorLoginID", doctorLoginID);
        sendMap.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        new CallService(Services.mainUrl, "getDoctorPersonalInformation2", false, Request.Method.POST, new JSONObject(sendMap), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {

                try {

                    JSONObject responses = new JSONObject(response.toString());
                    // Either capitalisation of the key, with the exact value "invalid Token",
                    // marks the session as expired.
                    if (responses.has("description") && responses.get("description").toString().equals("invalid Token")){
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    else if (responses.has("Description") && responses.get("Description").toString().equals("invalid Token")){
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    // The flag is static and nothing in this class sets it back to false. Once it
                    // is set, every later response here shows the invalid-token message instead of
                    // data.
                    if(PatientLoginMainActivity.tokenExpired)
                    {

                        ((PatientLoginMainActivity)getActivity()).showInvalidTokenMsg();

                    }
                    else{

                        // optJSONObject returns null when "data" is missing or is not an object.
                        // The optString calls below then throw, and the catch at the end ends the
                        // rendering.
                        personalInformation = responses.optJSONObject("data");
                        isLoadData = true;
                        nextLayout.setVisibility(View.VISIBLE);
                        setLayoutVisibility();

                        // Called after the layout is revealed. The tabs exist only once a
                        // successful fetch has arrived.
                        setupTabs();
                        String salutation = "";
                        if(personalInformation.optString("personSalutatuion").length() > 1){
                            salutation =  capFirst(personalInformation.optString("personSalutatuion")) + " ";
                        }
                        if((personalInformation.optString("personMiddleName").length() > 0) && !personalInformation.optString("personMiddleName").equals("undefined")){

                            // Unlike SetData, the name parts are shown as received, without
                            // capFirst.
                            tvName.setText(salutation + personalInformation.optString("personFirstName") + " " + personalInformation.optString("personMiddleName") + " " + personalInformation.optString("personLastName"));

                        }
                        else {
                            tvName.setText(salutation + personalInformation.optString("personFirstName") + " " +  personalInformation.optString("personLastName"));
                        }

                            // Only values longer than 5 characters go through the "T" split and
                            // convertDate. Shorter values are shown raw, so an empty date gives
                            // "Born on ".
                            if(personalInformation.optString("personDOB").length() > 5){
                                String date = personalInformation.optString("personDOB");
                                String dateNew[] = date.split("T");
                                String correctDate = dateNew[0];
                                String newdate = convertDate(correctDate);
                                tvDOB.setText("Born on " + newdate);
                            }
                            else {
                                tvDOB.setText("Born on " + personalInformation.optString("personDOB"));
                            }

                        if (personalInformation.optString("personGender").equals("f") || personalInformation.optString("personGender").equals("F")) {
                            tvGender.setText("Female");
                        }
                        else if (personalInformation.optString("personGender").equals("m") || personalInformation.optString("personGender").equals("M")) {
                            tvGender.setText("Male");
                        }
                        if(personalInformation.optString("personAlternativeEmail").length() > 0){
                            tvPhoneNumber.setText(personalInformation.optString("personAlternativeEmail"));
                        }
                        else{
                            tvPhoneNumber.setText("Phone number not added");
                        }

                        // Same rule as SetData: any non-empty sketch shows Edit, an empty one
                        // shows Add with a prompt.
                        if(!personalInformation.optString("doctorPenSketch").equals(""))
                        {

                            tvPenSketch.setText(personalInformation.optString("doctorPenSketch"));
                            tvEditInfo.setText("Edit");

                        }
                        else{
                            tvEditInfo.setText("Add");
                            tvPenSketch.setText("Add your professional profile.");
                        }
                        if(personalInformation.optString("personMediaURL") != null && personalInformation.optString("personMediaURL").length() > 10)
                        {
                            // The download placeholder shows while Picasso fetches the image, and
                            // the result is cropped by CircleTransformation.
                            Picasso.with(getActivity()).load(personalInformation.optString("personMediaURL").replace(" ","+")).placeholder(R.drawable.download).transform(new CircleTransformation()).into(ivUserProfilePhoto);
                        }

                        else {
                            ivUserProfilePhoto.setImageResource(R.drawable.profile);
                        }

                        // The presence dot is shown only for approved doctors. A missing isOnline
                        // defaults to 0, which shows offline.
                        if (((PatientLoginMainActivity)getActivity()).isApproved) {
                            if (personalInformation.optInt("isOnline", 0) == 1) {
                                ivOnline.setImageResource(android.R.drawable.presence_online);
                            } else {
                                ivOnline.setImageResource(R.drawable.presence_offline);
                            }
                        }else{
                            ivOnline.setVisibility(View.GONE);
                        }
                    }

                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request still reveals the layout so the spinner stops, but no tabs are
                // created and the fields keep their layout defaults.
                isLoadData = true;
                setLayoutVisibility();
                showToast("Check your Internet Connection");
            }
        });
    }

    private void setupTabs() {


        // The address fragment is installed directly. The listener is attached only after both
        // tabs are added, so TabLayout's automatic selection of the first added tab does not call
        // setTab.
        changeTab(new SignUpAddress(), "SignUpAddress");

        tlUserProfileTabs.addTab(tlUserProfileTabs.newTab().setText("Address"));
        tlUserProfileTabs.addTab(tlUserProfileTabs.newTab().setText("Language"));


        tlUserProfileTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Reselecting a tab also calls setTab, which swaps in a new fragment again.
                setTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                setTab(tab.getPosition());
            }
        });
    }

    /**
     * Each call creates a new fragment instance, so the previous tab's fragment and its on-screen
     * state are replaced rather than kept. Positions other than 0 and 1 do nothing.
     */
    public void setTab(int position) {

        switch (position) {

            case 0:
                tvBack.setVisibility(View.GONE);
                changeTab(new SignUpAddress(), "SignUpAddress");
                break;

            case 1:
                tvBack.setVisibility(View.VISIBLE);
                changeTab(new SignUpLanguages(), "SignUpLanguages");
                break;

            default:
                break;
        }
    }


    public void changeTab(AppCompatDialogFragment appCompatDialogFragment, String tag) {

        // Uses the activity's fragment manager, not a child manager, so R.id.containerPersonalInfo
        // must be in the activity's current view tree. commit is asynchronous, so the swap happens
        // after this returns.
        getActivity().getSupportFragmentManager().beginTransaction().
                replace(R.id.containerPersonalInfo, appCompatDialogFragment, tag).
                commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Uri uri = data.getData();
                        // Reading the image first makes a URI that cannot be read throw
                        // FileNotFoundException before any image is shown or uploaded.
                        Bitmap bitmap = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(uri));
                        // The picked image is shown both here and in the activity's imageView,
                        // each cropped to a circle.
                        Picasso.with(getActivity()).load(uri).transform(new CircleTransformation()).into(ivUserProfilePhoto);
                        Picasso.with(getActivity()).load(uri).transform(new CircleTransformation()).into(((PatientLoginMainActivity) getActivity()).imageView);
                        // Uploads the full decoded bitmap, not the circle-cropped one shown on
                        // screen.
                        uploadImage(bitmap);

                    } catch (FileNotFoundException e) {

                        e.printStackTrace();
                    }
                }
                break;
            case TAKE_PHOTO_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    try{
                        // The camera returns only a thumbnail bitmap in the "data" extra. It is
                        // saved to MediaStore to get a content URI that Picasso can load.
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");

                        // MediaStore's insertImage returns null if the insert fails. Uri.parse
                        // then throws, and the catch skips both the upload and the display.
                        final Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, "Title", null));
                        // Uploads the camera thumbnail itself, so the uploaded picture has
                        // thumbnail resolution.
                        uploadImage(bitmap);
                        Picasso.with(getActivity()).load(uri).transform(new CircleTransformation()).into(ivUserProfilePhoto);
                        Picasso.with(getActivity()).load(uri).transform(new CircleTransformation()).into(((PatientLoginMainActivity) getActivity()).imageView);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uploads the image as Base64; the file name the server returns becomes the profile picture.
     */
    public void uploadImage(Bitmap bitmap) {
        HashMap<String, Object> sendMap = new HashMap<String, Object>();
        // The Base64 text goes under "image", and the activity's credential entries are added
        // after it.
        sendMap.put("image", getEncoded64ImageStringFromBitmap(bitmap));
        sendMap.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        // Uses Services.mainUrlNew, a different base URL from the profile calls.
        new CallService(Services.mainUrlNew, "uploadFile", true, Request.Method.POST, new JSONObject(sendMap), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject responses = new JSONObject(response.toString());
                    if (responses.has("description") && responses.get("description").toString().equals("invalid Token")){
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    else if (responses.has("Description") && responses.get("Description").toString().equals("invalid Token")){
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    if(PatientLoginMainActivity.tokenExpired)
                    {
                        ((PatientLoginMainActivity)getActivity()).showInvalidTokenMsg();
                    }
                    else{
                        // The server's fileName is passed on as the new picture URL. The success
                        // toast appears as soon as that second request starts, before its result
                        // is known.
                        uploadUserImage(responses.optString("fileName"));
                        showToast("Successfully Uploaded");
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

            // No message is shown when the upload request fails.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * Gallery is the positive button and Camera the negative one. Each starts a picker whose
     * result returns to onActivityResult under its request code. Because the dialog is cancelable,
     * dismissing it starts no picker.
     */
    public void showDialogue(){

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(),R.style.AppCompatAlertDialogStyle);

        dialog.setTitle("Select Image");

        dialog.setMessage("Select your latest image as your Profile Picture");
        dialog.setCancelable(true);

        dialog.setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // ACTION_PICK with an image MIME type lets any gallery app return a content URI in
                // the result's data.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, SELECT_PHOTO);
            }

        });

        dialog.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // No output URI is given, so the camera app returns only a thumbnail bitmap in the
                // "data" extra.
                startActivityForResult(intent, TAKE_PHOTO_CODE);
            }
        });
        dialog.show();
    }


    public void uploadUserImage(String url){
        HashMap<String, Object> sendMap = new HashMap<String, Object>();
        // The person is identified by the activity's static login ID, not the copy held in
        // doctorLoginID.
        sendMap.put("personID", PatientLoginMainActivity.doctorLoginID);
        sendMap.put("personMediaURL",url );
        sendMap.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
        new CallService(Services.mainUrl, "uploadProfilePicture",true, Request.Method.POST, new JSONObject(sendMap), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {

                try {

                    JSONObject responses = new JSONObject(response.toString());
                    if (responses.has("description") && responses.get("description").toString().equals("invalid Token")){
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    else if (responses.has("Description") && responses.get("Description").toString().equals("invalid Token")){
                        PatientLoginMainActivity.tokenExpired = true;
                    }
                    // Only expiry is handled. A successful response changes nothing on screen,
                    // since the new picture was already displayed.
                    if(PatientLoginMainActivity.tokenExpired)
                    {

                        ((PatientLoginMainActivity)getActivity()).showInvalidTokenMsg();

                    }

                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }

            // Failures of this call are not reported to the user.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * One-way: it only ever reveals the main layout and hides the spinner, never the reverse. It
     * does nothing until isLoadData is true.
     */
    public void setLayoutVisibility(){
        if(isLoadData){
            mainLayout.setVisibility(View.VISIBLE);
            centerProgressCard.setVisibility(View.GONE);
        }
    }

    /**
     * Spins the image one full turn over 1000ms, then scales it on both axes from 0.2 to full size
     * over 300ms, about 1300ms in total. At the end it swaps in finishResourceId.
     */
    private void updateHeartButton(final ImageView someImage, final int finishResourceId) {

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(someImage, "rotation", 0f, 360f);
        rotationAnim.setDuration(1000);
        rotationAnim.setRepeatMode(ObjectAnimator.RESTART);

        ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(someImage, "scaleX", 0.2f, 1f);
        bounceAnimX.setDuration(300);

        ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(someImage, "scaleY", 0.2f, 1f);
        bounceAnimY.setDuration(300);
        bounceAnimY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
        });

        animatorSet.play(rotationAnim);
        // with() runs the X and Y scales together, and after() starts them only once the rotation
        // ends.
        animatorSet.play(bounceAnimX).with(bounceAnimY).after(rotationAnim);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Skips the swap if the fragment has been detached from its activity by the time
                // the animation ends.
                if (getActivity() != null)
                    someImage.setImageResource(finishResourceId);
            }
        });

        animatorSet.start();
    }
}
