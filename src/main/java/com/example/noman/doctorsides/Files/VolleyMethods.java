/*
 * Callback contract for one network request: one method for a success response object and one for
 * a Volley error.
 */
package com.example.noman.doctorsides.Files;

import com.android.volley.VolleyError;

public interface VolleyMethods {

    void onResponse(Object object);


    void onErrorResponse(VolleyError error);


}
