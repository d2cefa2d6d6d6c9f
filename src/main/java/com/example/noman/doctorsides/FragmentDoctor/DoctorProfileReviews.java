/*
 * Shows a doctor's reviews, fetched page by page from a remote service. The doctor ID comes from
 * the "doctorLoginID" argument when one is given, with the title "Reviews"; otherwise it comes
 * from the activity, with the title "My Reviews". GetReviewsLambda posts the page and the doctor
 * ID. A page-0 reply replaces reviewData and calls FillReviewList, which builds the adapter and a
 * scroll listener. That listener increments pageNo and calls GetReviewsLambda again when the last
 * row is fully visible. A failed request, or a reply that fails to parse, takes pageNo back one
 * step so the same page can be asked for again.
 */
package com.example.noman.doctorsides.FragmentDoctor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorProfileReviews extends ParentFragment {
	/**
	 * Defaults to the logged-in doctor from the activity; a non-null "doctorLoginID" argument
	 * replaces it, so the fragment can show another doctor's reviews.
	 */
	String doctorLoginID = "";
	public boolean viewCreated = true;
	@view
	public RecyclerView recyclerViewAllDoctors;
	@view
	public CardView centerProgressCard;

	@view
	public ProgressBar sideProgressDoc;
	@view
	public AppCompatTextView tvTitle;

	@view
	public AppCompatTextView tvNoReview;
	/**
	 * Raised by the scroll listener before each later request and lowered again on failure.
	 */
	int pageNo = 0;
	/**
	 * Only replies for pages after 0 can set this, so a short first page still lets one more page
	 * be asked for on scroll.
	 */
	boolean isEndData = false;
	/**
	 * The adapter holds this same list, so later pages append to it in place and only need a
	 * notify.
	 */
	public ArrayList<HashMap<String, Object>> reviewData;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (viewCreated) {
			mFragView = inflater
					.inflate(R.layout.doctor_profile_reviews, container, false);
			initAnnotation(this);
			this.setHasOptionsMenu(true);
			doctorLoginID = PatientLoginMainActivity.doctorLoginID;
			if (getArguments() != null) {
				if (getArguments().getString("doctorLoginID") != null) {
					doctorLoginID = getArguments().getString("doctorLoginID");
					((PatientLoginMainActivity) getActivity()).toolbarTitle
							.setText("Reviews");

				} else {
					((PatientLoginMainActivity) getActivity()).toolbarTitle
							.setText("My Reviews");
				}
			} else {

				((PatientLoginMainActivity) getActivity()).toolbarTitle
						.setText("My Reviews");
			}

			recyclerViewAllDoctors.addItemDecoration(new DividerItemDecoration(
					getActivity(), LinearLayoutManager.VERTICAL));
			// The centre spinner covers the first load; the page-0 reply or an error hides it.
			centerProgressCard.setVisibility(View.VISIBLE);
			GetReviewsLambda();

			viewCreated = false;
		}
		return mFragView;
	}

	public void GetReviewsLambda() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("page", pageNo);
		params.put("doctorID", doctorLoginID);

		params.putAll(PatientLoginMainActivity.dataForCredentialsApproval);
		new CallService(Services.mainUrl, "getReviews", false,
				Request.Method.POST, new JSONObject(params),
				getActivity(), new VolleyMethods() {

			@Override
			public void onResponse(Object resp) {
				try {
					JSONObject jsonResponse = new JSONObject(
							resp.toString());
					// Either key spelling marks the activity's shared static token flag. Once the
					// flag is true, every reply here shows the invalid-token message and stops.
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
					// Page 0 replaces reviewData and builds the adapter; later pages append to
					// that same list and notify.
					if (pageNo == 0) {
						Type listTypeOnline = new TypeToken<ArrayList<HashMap<String, Object>>>() {
						}.getType();
						JSONArray list = jsonResponse.getJSONArray("data");
						reviewData = new Gson().fromJson(list.toString(),
								listTypeOnline);
						centerProgressCard.setVisibility(View.GONE);
						FillReviewList();
					} else {
						Type listTypeOnline = new TypeToken<ArrayList<HashMap<String, Object>>>() {
						}.getType();
						JSONArray list = jsonResponse.getJSONArray("data");
						ArrayList<HashMap<String, Object>> reviewDataNew = new Gson().fromJson(list.toString(),
								listTypeOnline);
						if (reviewDataNew.size() < 10) {
							isEndData = true;
						}
						sideProgressDoc.setVisibility(View.GONE);
						for (int i = 0; i < reviewDataNew.size(); i++) {
							reviewData.add(reviewDataNew.get(i));
						}
						recyclerViewAllDoctors.getAdapter().notifyDataSetChanged();
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Parse failures take the error path, so the spinners are hidden and pageNo is
					// rolled back the same as after a network error.
					onErrorResponse(new VolleyError(e));
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed later page is asked for again on the next scroll to the end. The side
				// spinner keeps its room, so the list does not move and ask again by itself.
				centerProgressCard.setVisibility(View.GONE);
				sideProgressDoc.setVisibility(View.INVISIBLE);
				// Example: a failed request for page 2 sets pageNo back to 1, and the next scroll
				// to the end raises it to 2 and asks again. Page 0 is never taken below 0.
				if (pageNo > 0)
					pageNo--;
				showToast("Check your Internet Connection");
			}
		});
	}

	/**
	 * Shows the no-review label when the first page is empty. It then binds an adapter to
	 * reviewData itself and adds the scroll listener that loads later pages.
	 */
	void FillReviewList() {
		if (reviewData.size() == 0) {
			tvNoReview.setVisibility(View.VISIBLE);
		}

		if (reviewData == null) {
			Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
			return;
		}
		RecyclerAdapterWithInterface adapter = new RecyclerAdapterWithInterface(
				getActivity(), reviewData,
				R.layout.custom_doctor_reviews2,
				new FillAdapter() {
					@Override
					public void setonBindRecyclerView(
							RecyclerView.ViewHolder holder, final int position) {
						final ViewHolder vh = (ViewHolder) holder;
						try {
							// Each bind turns the stored map back into a JSONObject, so the same
							// optString and optInt reads work as for JSON rows. Gson-parsed
							// numbers come back with a decimal part, such as 4.0.
							JSONObject job = new JSONObject(new Gson().toJson(reviewData.get(position), Map.class));
							String name = "";
							// A salutation of one character or less is dropped; a middle name is
							// left out when it is empty or the literal "undefined".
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

							if (job.optString("personMediaURL") != null
									&& job.optString("personMediaURL").length() > 10) {
								Picasso.with(getActivity())
										.load(job.optString(
													"personMediaURL").replace(" ", "+"))
										.placeholder(R.drawable.download)
										.transform(new CircleTransformation())
										.into(vh.vhImageViews.get(getString(R.string.ivLabel)));

							} else {
								vh.vhImageViews.get(getString(R.string.ivLabel)).setImageDrawable(getTextDrawable(job.optString
										("personFirstName")));
							}
							String time = "";
							String date = "";
							// The date is characters 0-9 and the time characters 11-18 of
							// prescriptionDateModified. A value of 11 to 18 characters throws
							// StringIndexOutOfBoundsException, which the JSONException catch does
							// not handle.
							if (job.optString("prescriptionDateModified")
									.length() > 10) {
								time = job.optString(
										"prescriptionDateModified").substring(
												11, 19);
								date = job.optString(
										"prescriptionDateModified").substring(0, 10);
							}
							vh.vhTextViews.get(getString(R.string.tvReceived)).setText(
									convertTime(time, true) + " on "+
											convertDate(date));
							vh.vhTextViews.get(getString(R.string.tvName))
									.setText(fullName);
							// The comment is shown only when it is non-empty and not "undefined",
							// ignoring case and surrounding spaces.
							if (job.optString("prescriptionCommentsByPatient").length() > 0
									&& !job.optString("prescriptionCommentsByPatient").trim().equalsIgnoreCase("undefined")) {
								vh.vhTextViews.get(getString(R.string.tvRating1)).setText(
										capFirst(job.optString(
												"prescriptionCommentsByPatient")));
							}
							// A non-numeric value, such as "undefined", shows no stars.
							if (job.optString("prescriptionStarsByPatient").length() > 0) {
								vh.vhRatingBar.get(getString(R.string.tvRating2)).setRating(
										(float) job.optDouble("prescriptionStarsByPatient", 0));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		// GridLayoutManager with a span count of 1 lays the rows out as a single column.
		final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),
				1);
		recyclerViewAllDoctors.setLayoutManager(layoutManager);
		recyclerViewAllDoctors.setAdapter(adapter);
		recyclerViewAllDoctors.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
											 int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// load the next page once the last item is fully visible, unless the side spinner
				// shows that a page is still loading
				if (reviewData.size() == layoutManager
						.findLastCompletelyVisibleItemPosition() + 1) {
					if (!isEndData && sideProgressDoc.getVisibility() != View.VISIBLE) {
						sideProgressDoc.setVisibility(View.VISIBLE);
						layoutManager.scrollToPosition(reviewData.size() - 1);
						pageNo++;
						GetReviewsLambda();
					}
				}
			}
		});
	}
}
