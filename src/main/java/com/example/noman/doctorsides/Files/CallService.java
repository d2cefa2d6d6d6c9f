package com.example.noman.doctorsides.Files;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

/**
 * Sends one JSON request to baseUrl + name on the app's request queue as soon as it is made, and
 * hands the reply (a JSONObject) or the error to the callback. With showProgress a progress
 * dialog stays up until the reply.
 */
public class CallService {

    /**
     * One queue serves the whole app. It is made from the application context so it outlives any
     * screen.
     */
    private static RequestQueue queue;

    public CallService(String baseUrl, String name, boolean showProgress, int method, JSONObject body,
                       Context context, final VolleyMethods callback) {
        if (queue == null)
            queue = Volley.newRequestQueue(context.getApplicationContext());
        // A progress dialog needs a context that can show windows, so with showProgress this must
        // be an activity.
        final ProgressDialog progress = showProgress ? ProgressDialog.show(context, null, "Please wait...") : null;
        JsonObjectRequest request = new JsonObjectRequest(method, baseUrl + name, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismiss(progress);
                        // The callback receives the JSONObject itself, and callers that need text
                        // call toString on it.
                        callback.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is dismissed on both the reply and the error path.
                dismiss(progress);
                callback.onErrorResponse(error);
            }
        });
        // A 30 s timeout with no retries, so a slow POST is never sent twice and the backoff
        // multiplier has no effect.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        // The request is sent on construction, so the CallService object need not be kept.
        queue.add(request);
    }

    private static void dismiss(ProgressDialog progress) {
        if (progress != null && progress.isShowing())
            try {
                progress.dismiss();
            } catch (IllegalArgumentException e) {
                // The screen that showed it has gone.
            }
    }
}
