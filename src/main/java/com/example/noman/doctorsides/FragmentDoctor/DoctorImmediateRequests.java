/*
 * Shows a doctor's immediate patient requests, fetched page by page from a remote service and
 * filtered by patient name and date. onCreateView binds the views and listeners once and sends the
 * first request. Pressing Go in the name field, or any change to the date field, runs
 * hidOnFirstCall and then CallLambda. CallLambda posts the page, the credentials, the optional
 * filters and the doctor ID, and appends the parsed rows to allData. A reply for page 0 builds the
 * adapter through FillList, while any other page only notifies it. The calls counter ties each
 * reply to the request that sent it.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import com.example.noman.doctorsides.Utils.CircleTransformation;
import com.freedoctorsonline.drsb.R;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorImmediateRequests extends ParentFragment {
	public RecyclerAdapterWithInterface adapter;
	@view
	public LinearLayout tiMinDate;
	@view
	public AppCompatEditText etName;
	@view
	public AppCompatEditText etDate;
	@view
	public AppCompatImageView ivRemove;

	String doctorLoginID = "";

	/**
	 * Stays true until the first onCreateView finishes; later calls return the cached mFragView
	 * without rebinding listeners or sending a request.
	 */
	public boolean viewCreated = true;
	@view
	public RecyclerView recyclerView;
	@view
	public CardView centerProgressCard;

	public LinearLayoutManager layoutManager;
	@view
	public ProgressBar sideProgress;
	@view
	public AppCompatTextView tvConsultationsEmpty;
	public String selectedDate = "";
	public String searchName = "";
	/**
	 * Avatar size in pixels, set from 50dp in onCreateView before any row is bound; Picasso
	 * resizes to these values.
	 */
	int widthPic = 0;
	int heightPic = 0;

	/**
	 * Page index sent as "page". A reply while it is 0 rebuilds the adapter; any other value
	 * appends and notifies. In this class only hidOnFirstCall writes it, setting it to 0.
	 */
	int pageNo = 0;
	/**
	 * Set when a reply holds fewer than 10 rows; hidOnFirstCall clears it.
	 */
	boolean isEndData = false;
	/**
	 * Rows from every page loaded so far, held as JSONObjects. The adapter keeps this same list,
	 * so when hidOnFirstCall swaps in a new list, a page-0 reply must build a new adapter through
	 * FillList.
	 */
	public ArrayList<JSONObject> allData;
	/**
	 * False from the moment CallLambda sends a request until a valid-token reply or an error
	 * arrives.
	 */
	public boolean isLoaded = true;
	// Counts the list requests sent; only the reply to the latest one is shown.
	int calls = 0;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (viewCreated) {
			mFragView = inflater
					.inflate(R.layout.doctor_tab_patient, container, false);
			initAnnotation(this);
			this.setHasOptionsMenu(true);
			widthPic = ParentActivity.dpToPx(50);// 50dp
			heightPic = ParentActivity.dpToPx(50);

			doctorLoginID = PatientLoginMainActivity.doctorLoginID;
			recyclerView.addItemDecoration(new DividerItemDecoration(
					getActivity(), LinearLayoutManager.VERTICAL));
			// The first load sends no "date" or "searchName" key, because both filters start
			// empty.
			CallLambda();
			etName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
											  KeyEvent event) {
					// Only Go is acted on, but returning true consumes every editor action.
					if (actionId == EditorInfo.IME_ACTION_GO) {
						try {
							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(Activity.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
							searchName = etName.getText().toString();
							// Must run before CallLambda so the request goes out for page 0 with
							// an empty allData, and the reply then builds a fresh list through
							// FillList.
							hidOnFirstCall();
							CallLambda();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return true;
				}
			});
			etDate.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
										  int count) {
					// Every keystroke in the date field resets paging, clears the list and sends a
					// new request; the reply to one still in flight is then dropped.
					hidOnFirstCall();
					// Reads the name field too, so a name that was typed but not submitted with Go
					// also filters.
					searchName = etName.getText().toString();
					selectedDate = etDate.getText().toString();
					CallLambda();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			((PatientLoginMainActivity) getActivity()).resetBroadCast();

			viewCreated = false;
		}
		((PatientLoginMainActivity) getActivity()).toolbarTitle
				.setText("Home");
		((PatientLoginMainActivity) getActivity()).showEmergency = true;
		return mFragView;
	}

	@onClick
	public void etDate() {
		((ParentActivity) getActivity()).showDateDialogue(etDate, null, null);
	}

	@onClick
	public void ivRemove() {
		// Clearing the date fires onTextChanged. That reloads from page 0, and with selectedDate
		// now "" no "date" key is sent.
		etDate.setText("");
	}

	/**
	 * Shows nothing new until the reply arrives; the progress views stay as hidOnFirstCall left
	 * them, and the reply hides them.
	 */
	public void CallLambda() {
		tvConsultationsEmpty.setVisibility(View.GONE);
		isLoaded = false;
		// Example: calls is 0, so this request takes call 1. If a second request raises calls to 2
		// before reply 1 arrives, reply 1 sees 1 != 2 and is dropped, and so is its error.
		final int call = ++calls;
		HashMap<String, Object> params = new HashMap<>();
		params.put("page", pageNo);
		// Credentials are merged after "page", so a "page" key in that map would replace it;
		// "doctorID" is put last and wins over any copy in the map.
		params.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
		if (selectedDate.length() > 0) {
			params.put("date", selectedDate);
		}
		// The name is sent only if it is not blank, but it is sent untrimmed, so " ali " goes out
		// with its spaces.
		if (searchName.trim().length() > 0) {
			params.put("searchName", searchName);
		}
		params.put("doctorID", PatientLoginMainActivity.doctorLoginID);
		new CallService(Services.mainUrl, "getDoctorImmediateRequestFree", false,
				Request.Method.POST, new JSONObject(params),
				getActivity(), new VolleyMethods() {

			@Override
			public void onResponse(Object resp) {
				if (call != calls)
					return;
				try {
					JSONObject jsonResponse = new JSONObject(
							resp.toString());
					// The token check accepts either spelling of the key. The flag is a static on
					// the activity, shared beyond this screen, and this code only ever sets it to
					// true.
					if (jsonResponse.has("description")
							&& jsonResponse.get("description").toString()
							.equals("invalid Token")) {
						PatientLoginMainActivity.tokenExpired = true;
					} else if (jsonResponse.has("Description")
							&& jsonResponse.get("Description").toString()
							.equals("invalid Token")) {
						PatientLoginMainActivity.tokenExpired = true;
					}
					if (PatientLoginMainActivity.tokenExpired) {
						((PatientLoginMainActivity) getActivity())
								.showInvalidTokenMsg();
						return;
					}
					// isLoaded is set back on a valid-token response or an error.
					isLoaded = true;
					NotificationManager mNotifyMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
					// Cancels notification id 5 and empties the activity's
					// immediateRequestsNotifications list, but only after a reply with a valid
					// token.
					mNotifyMgr.cancel(5);

					PatientLoginMainActivity.immediateRequestsNotifications = new ArrayList<>();
					centerProgressCard.setVisibility(View.GONE);
					sideProgress.setVisibility(View.GONE);
					// Gson reads numbers untyped as Double, so patientID 12 becomes 12.0. Turning
					// each map back into JSONObject keeps 12.0, and optInt still returns 12.
					Type listType = new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType();
					JSONArray list = jsonResponse.getJSONArray("data");
					ArrayList<HashMap<String, Object>> pageData =
							new Gson().fromJson(list.toString(), listType);
					// The page size is taken as 10: a reply of 7 rows marks the end, while exactly
					// 10 rows does not.
					if (pageData.size() < 10) {
						isEndData = true;
					}
					if (allData == null) {
						allData = new ArrayList<>();
					}
					for (int i = 0; i < pageData.size(); i++) {
						allData.add(new JSONObject(new Gson().toJson(pageData.get(i), Map.class)));
					}
					// allData already holds the new rows, so page 0 binds the whole list; later
					// pages only tell the existing adapter that data changed.
					if (pageNo == 0) {
						FillList();
					} else {
						recyclerView.getAdapter().notifyDataSetChanged();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (call != calls)
					return;
				isLoaded = true;
				centerProgressCard.setVisibility(View.GONE);
				sideProgress.setVisibility(View.GONE);
				showToast("Check your Internet Connection");
			}
		});
	}

	/**
	 * Makes the list visible again after hidOnFirstCall hid it. With no rows it shows the empty
	 * message, otherwise the date filter row. It then builds a new adapter over allData and a new
	 * layout manager.
	 */
	void FillList() {
		recyclerView.setVisibility(View.VISIBLE);

		if (allData.size() < 1) {
			tvConsultationsEmpty.setVisibility(View.VISIBLE);
			tvConsultationsEmpty.setText("You do not have any pending patients at this moment");
		} else {
			tvConsultationsEmpty.setVisibility(View.GONE);
			tiMinDate.setVisibility(View.VISIBLE);
		}
		if (allData == null) {
			Log.i("NetworkError","Network Error 1");
			return;
		}
		adapter = new RecyclerAdapterWithInterface(getActivity(), allData,
				R.layout.custom_immediate_requests, new FillAdapter() {
			@Override
			public void setonBindRecyclerView(
					RecyclerView.ViewHolder holder, final int position) {
				// Each bind reads the row from allData by position. Any exception leaves the rest
				// of that row unbound.
				final ViewHolder vh = (ViewHolder) holder;
				try {
					JSONObject job = allData.get(position);
					String name = "";
					// A salutation of one character or less is dropped. A middle name that is
					// empty or the literal "undefined" is left out.
					if (job.optString("personSalutatuion").length() > 1) {
						name = capFirst(job
								.optString("personSalutatuion"))
								+ " ";
					}
					String fullName = "";
					if (job.optString("personMiddleName").length() > 0 && !job.optString("personMiddleName").equals("undefined")) {
						fullName = name
								+ capFirst(job.optString("personFirstName"))
								+ " "
								+ capFirst(job.optString("personMiddleName"))
								+ " "
								+ capFirst(job.optString("personLastName"));
					} else {
						fullName = name
								+ capFirst(job.optString("personFirstName"))
								+ " " + capFirst(job.optString("personLastName"));
					}
					String time="";
					String date="";
					// For a value like yyyy-MM-ddTHH:mm:ss, the date is characters 0-9 and the
					// time is characters 11-18. A value of 11 to 18 characters makes substring
					// throw, and the catch skips the rest of the row.
					if (job.optString("dateCreated").length() > 10) {
						time = job.optString("dateCreated").substring(11,
								19);
						date = job.optString("dateCreated").substring(0,
								10);
					}
					vh.vhTextViews.get(getString(R.string.tvAddressLine1)).setText(fullName);
					vh.vhTextViews.get(getString(R.string.tvCity)).setText(
									convertTime(time, true) + " on "+
									convertDate(date));
					// A URL longer than 10 characters is loaded with spaces turned into '+',
					// scaled to the 50dp box and cropped to a circle. Otherwise the image is a
					// text drawable built from the first name.
					if (job.optString("personMediaURL") != null
							&& job.optString("personMediaURL").length() > 10) {
						Picasso.with(getActivity())
								.load(job.optString(
										"personMediaURL").replace(" ", "+"))
                                .resize(widthPic, heightPic).placeholder(R.drawable.download)
								.transform(new CircleTransformation())
                                .resize(widthPic, heightPic).placeholder(R.drawable.download)
								.into(vh.vhImageViews.get(getString(R.string.ivLabel)));
					} else {
						vh.vhImageViews.get(getString(R.string.ivLabel)).setImageDrawable(getTextDrawable(job.optString
								("personFirstName")));
					}
					// Only isFree equal to 1 shows "Free Call". Any other value, or a missing key
					// (optInt gives 0), shows the fee.
					if (job.optInt("isFree") == 1) {
						vh.vhTextViews.get(getString(R.string.tvContactTime)).setText("Free Call");
					} else {
						vh.vhTextViews.get(getString(R.string.tvContactTime)).setText("Fee: 300 PKR");
					}

					vh.view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PatientDetailRadHistory fragment = new PatientDetailRadHistory();
							Bundle bundle = new Bundle();
							// The patient ID is passed as a string; a missing patientID becomes
							// "0".
							bundle.putString("patientLoginID", String.valueOf(job.optInt("patientID")));
							fragment.setArguments(bundle);
							((PatientLoginMainActivity) getActivity()).startFragment(fragment, "PatientDetailRadHistory");
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		final LinearLayoutManager layoutManager = new LinearLayoutManager(
				getActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
											 int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			}
		});
	}

	/**
	 * Builds a print URL from the prescription, doctor and patient IDs and hands it to whatever
	 * app handles ACTION_VIEW. Date and time are cut out only for the log, and only when the start
	 * time is longer than 20 characters.
	 */
	private void callPrescriptionView(JSONObject jsonObject) {

		int prescriptionId = jsonObject.optInt("prescriptionID");
		int doctorId = jsonObject.optInt("prescriptionDoctorID");
		int patientId = jsonObject.optInt("prescriptionPatientID");
		String date = "";
		String time = "";
		if (jsonObject.optString("prescriptionStartTime").length() > 20) {
			time = jsonObject.optString("prescriptionStartTime").substring(11,
					19);
			date = jsonObject.optString("prescriptionStartTime").substring(0,
					10);
		}

		Log.i("prescriptionID=", prescriptionId + "&doctorID=" + doctorId + "&patientID=" + patientId +
				"&date=" + date + "T" + time);

		String url = "https://www.clinic-portal.example/Archive/doctorsFiles/printPrescription.html?prescid="
				+ prescriptionId + "&dccid=" + doctorId + "&pptid=" + patientId;
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	/**
	 * Resets the search before a fresh query: page 0, end flag cleared, a new empty allData, the
	 * list hidden and the centre spinner shown until the reply.
	 */
	public void hidOnFirstCall() {
		isEndData = false;
		recyclerView.setVisibility(View.INVISIBLE);
		centerProgressCard.setVisibility(View.VISIBLE);
		pageNo = 0;
		allData = new ArrayList<>();
	}
}
