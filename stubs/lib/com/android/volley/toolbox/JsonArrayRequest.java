/*
 * Stand-in for the modified Volley library the app is written against (com.android.volley).
 * JsonArrayRequest: a GET whose answer is parsed as a JSON array in parseNetworkResponseUnpacked
 * (which subclasses extend). A 304 without a body gives a successful response whose result is
 * null.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayRequest extends JsonRequest<JSONArray> {

    public JsonArrayRequest(String url, Response.Listener<JSONArray> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, url, null, listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponseUnpacked(NetworkResponse response) {
        if (isEmptyNotModified(response)) {
            return Response.success(null);
        }
        try {
            return Response.success(new JSONArray(bodyText(response)));
        } catch (JSONException e) {
            return Response.error(new VolleyError(e));
        }
    }
}
