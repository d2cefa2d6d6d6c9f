/*
 * Hosts a prescription editor. It reads the prescription ID, start time and doctor and patient IDs
 * from its arguments, adds five tabs, and swaps a matching child fragment into
 * containerPrescriptionTabs on each selection. The finalize menu item opens a confirmation dialog:
 * Ok posts the prescription ID plus the stored credentials to prescriptionSubmittedFree, and View
 * opens a printable page in the browser. On a success reply the matching row in DoctorTabPatient's
 * list is marked as submitted and the back stack is popped, or cleared when that list fragment is
 * not found. isSubmitted, taken from the prescriptionSubmitted argument, blocks sending twice.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.example.noman.doctorsides.ActivityDoctor.PatientLoginMainActivity;
import com.example.noman.doctorsides.Files.CallService;
import com.example.noman.doctorsides.Files.Services;
import com.example.noman.doctorsides.Files.VolleyMethods;
import com.freedoctorsonline.drsb.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Tab extends ParentFragment {

    @view
    public TabLayout tabLayout;
    @view
    public FloatingActionButton view;

    /**
     * Set to false after the first inflation, so later onCreateView calls return the cached
     * mFragView without adding the tabs and listener again.
     */
    boolean viewCreated = true;

    /**
     * Holds the finalize item; it stays null until the options menu is created or prepared.
     */
    public MenuItem menuItem;

    public String prescriptionID = "";

    public String prescriptionStartTime = "";

    public int doctorID = -1;

    public int patientID = -1;

    public Tab() {
        menuItem = null;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        if (viewCreated == true) {
            mFragView = inflater.inflate(R.layout.tab, container, false);

            initAnnotation(this);
            setHasOptionsMenu(true);

            TabDiagnosis tabDiagnosis = new TabDiagnosis();
            Bundle bundle = new Bundle();

            // Arguments must be present because they are read here without a check; Bundle.getInt
            // yields 0 for a missing key.
            prescriptionID = getArguments().getString("prescriptionID");
            prescriptionStartTime = getArguments().getString("prescriptionStartTime");
            doctorID = getArguments().getInt("prescriptionDoctorID");
            patientID = getArguments().getInt("prescriptionPatientID");

            bundle.putString("prescriptionID", prescriptionID);
            bundle.putString("prescriptionSubmitted", getArguments().getString("prescriptionSubmitted"));
            tabDiagnosis.setArguments(bundle);

            // Diagnosis is shown first so the content matches tab position 0 before any selection
            // happens.
            changeTab(tabDiagnosis, "TabDiagnosis");

            if (getArguments() != null) {
                // Only the exact string "1.0" counts as submitted; that is the same value written
                // back to the list row after a successful send.
                if (getArguments().getString("prescriptionSubmitted").equals("1.0")) {
                    // On first creation the menu may not exist yet, so isSubmitted, which
                    // onOptionsItemSelected checks, is what actually blocks resubmission.
                    if (menuItem != null)
                        menuItem.setEnabled(false);
                    isSubmitted = true;
                }
            }

            // The order of these tabs must match the cases in setTab: 0 Diagnosis, 1 Drugs, 2
            // Tests, 3 Referrals, 4 Followup.
            tabLayout.addTab(tabLayout.newTab().setCustomView(getTabView("Diagnosis")));
            tabLayout.addTab(tabLayout.newTab().setCustomView(getTabView("Drugs")));
            tabLayout.addTab(tabLayout.newTab().setCustomView(getTabView("Tests")));
            tabLayout.addTab(tabLayout.newTab().setCustomView(getTabView("Referrals")));
            tabLayout.addTab(tabLayout.newTab().setCustomView(getTabView("Followup")));

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    setTab(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Reselecting rebuilds the current tab's fragment, so tapping the active tab
                    // reloads it from its arguments.
                    setTab(tab.getPosition());
                }
            });

            viewCreated = false;
        }

        ((PatientLoginMainActivity) getActivity()).showEmergency = false;
        return mFragView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing first drops items added by the activity or other fragments, leaving only the
        // finalize item.
        menu.clear();
        inflater.inflate(R.menu.finalize_prescription, menu);
        menuItem = menu.findItem(R.id.finalizeMenuItem);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        menuItem = menu.findItem(R.id.finalizeMenuItem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.finalizeMenuItem) {

            if (!isSubmitted)
                finalizePrescriptionDialog();
            else
                showToast("Sorry, Prescription Already Submitted");
        }
        // Returning true for every item, including unknown ones, marks each selection as handled
        // here.
        return true;
    }

    /**
     * Set only from the prescriptionSubmitted argument; a successful send leaves this screen
     * instead of updating the flag.
     */
    boolean isSubmitted = false;

    /**
     * Runs only from the dialog's Ok button.
     */
    public void FinalizePrescription() {

        Map<String, String> params = new HashMap<>();
        params.put("prescriptionID", prescriptionID);

        // putAll runs after the ID is stored, so a prescriptionID key in the credentials map would
        // replace it.
        params.putAll(PatientLoginMainActivity.dataForCredentialsApproval);

        new CallService(Services.mainUrl, "prescriptionSubmittedFree", true, Request.Method.POST, new JSONObject(params), getActivity(), new VolleyMethods() {
            @Override
            public void onResponse(Object response) {

                try {

                    JSONObject json = new JSONObject(response.toString());

                    // Both "description" and "Description" are checked; either one equal to
                    // "invalid Token" sets the shared static flag.
                    if (json.has("description") && json.get("description").toString().equals("invalid Token"))
                        PatientLoginMainActivity.tokenExpired = true;

                    else if (json.has("Description") && json.get("Description").toString().equals("invalid Token"))
                        PatientLoginMainActivity.tokenExpired = true;

                    // The flag is static, so one set earlier by another request also stops
                    // processing here.
                    if (PatientLoginMainActivity.tokenExpired){
                        ((PatientLoginMainActivity) getActivity()).showInvalidTokenMsg();
                        return;
                    }

                    // json.get throws a JSONException when "Description" is absent; the catch
                    // below swallows it, so such a reply does nothing. The literal must match the
                    // server's text exactly.
                    if (json.get("Description").equals("sucess")) {

                        // position indexes the row in DoctorTabPatient.allData that opened this
                        // prescription.
                        int position = getArguments().getInt("position");

                        DoctorTabPatient patientFragment = (DoctorTabPatient) getActivity().getSupportFragmentManager().findFragmentByTag("DoctorTabPatient");

                        if (patientFragment != null) {

                            // Patching the cached row, and then notifying the adapter, shows the
                            // new state without fetching the list again.
                            patientFragment.allData.get(position).put("prescriptionSubmitted", "1.0");
                            patientFragment.allData.get(position).put("noPrescription", "0.0");
                            patientFragment.adapter.notifyDataSetChanged();
                            getActivity().getSupportFragmentManager().popBackStack();
                            showToast("This prescription has been sent to patient.");
                        }
                        else {

                            ((PatientLoginMainActivity) getActivity()).resetBroadCast();
                            ((PatientLoginMainActivity) getActivity()).clearBackStack();
                            showToast("This prescription has been sent to patient.");
                        }

                    }

                } catch (Exception e) {
                    // Parse failures and missing keys are only printed; the user gets no message.
                    e.printStackTrace();
                }
            }

            // Network errors are ignored, so a failed send leaves the dialog closed with no
            // feedback.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    @Override
    public void onDestroy() {
        // The host must be PatientLoginMainActivity, or the cast below throws.
        super.onDestroy();

        ((PatientLoginMainActivity) getActivity()).resetBroadCast();
    }

    public View getTabView(String text) {

        // With a null parent the root's layout params are not resolved against any container.
        View customTab = getActivity().getLayoutInflater().inflate(R.layout.view_layout2, null);

        AppCompatTextView textview = customTab.findViewById(R.id.textIcon);
        textview.setText(text);

        return customTab;
    }

    /**
     * Child tabs receive only the prescription ID and submitted flag; positions outside 0 to 4
     * change nothing.
     */
    public void setTab(int tabPosition) {

        Bundle bundle = new Bundle();
        bundle.putString("prescriptionID", getArguments().getString("prescriptionID"));
        bundle.putString("prescriptionSubmitted", getArguments().getString("prescriptionSubmitted"));

        switch (tabPosition) {

            case 0:

                TabDiagnosis tabDiagnosis = new TabDiagnosis();
                tabDiagnosis.setArguments(bundle);
                changeTab(tabDiagnosis, "TabDiagnosis");
                break;

            case 1:

                TabDrugs tabDrugs = new TabDrugs();
                tabDrugs.setArguments(bundle);
                changeTab(tabDrugs, "TabDrugs");
                break;

            case 2:

                TabTest tabTest = new TabTest();
                tabTest.setArguments(bundle);
                changeTab(tabTest, "TabTest");
                break;

            case 3:

                TabReferrals tabReferrals = new TabReferrals();
                tabReferrals.setArguments(bundle);
                changeTab(tabReferrals, "TabReferrals");
                break;

            case 4:

                TabFollowup tabFollowup = new TabFollowup();
                tabFollowup.setArguments(bundle);
                changeTab(tabFollowup, "TabFollowup");
                break;
        }
    }

    public void changeTab(AppCompatDialogFragment appCompatDialogFragment, String tag) {

        // Uses the activity's fragment manager rather than a child manager, and commit runs
        // asynchronously; the tag lets other code find each tab by name.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.containerPrescriptionTabs, appCompatDialogFragment, tag)
                .commit();
    }

    public void finalizePrescriptionDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        // Not cancelable, so only one of the three buttons closes the dialog.
        alertDialogBuilder.setCancelable(false);

        // View passes the prescription, doctor and patient IDs and the start time as query
        // parameters to a printable page; it does not submit.
        alertDialogBuilder.setNeutralButton("View", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                dialog.cancel();

                String url = "https://www.telehealth.example/Archive/doctorsFiles/printPrescription.html?prescid=" + prescriptionID + "" + "&dccid=" + doctorID + "&pptid=" + patientID + "&date=" + prescriptionStartTime;

                Log.i("Link: ", url);

                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(webIntent);

            }
        });

        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                dialog.cancel();

                FinalizePrescription();
            }
        });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                dialog.cancel();
            }
        });

        alertDialogBuilder.setTitle("Prescription");
        alertDialogBuilder.setMessage("Do you really want to send this prescription. Please note once the prescription is sent, it cannot be modified afterwards.");
        alertDialogBuilder.show();
    }

    /**
     * Opens the medical health of the prescription's patient.
     */
    @onClick
    public void view() {
        PatientDetailMedicalHealth fragment = new PatientDetailMedicalHealth();
        Bundle bundle = new Bundle();
        // The int patient ID is sent as a string under patientLoginID.
        bundle.putString("patientLoginID", String.valueOf(patientID));
        fragment.setArguments(bundle);
        ((PatientLoginMainActivity) getActivity()).startFragment(fragment, "PatientDetailMedicalHealth");
    }
}
