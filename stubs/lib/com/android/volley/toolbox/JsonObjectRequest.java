/*
 * Stand-in for the modified Volley library the app is written against (com.android.volley).
 * JsonObjectRequest: sends an optional JSON object as body and parses the answer as a JSON
 * object in parseNetworkResponseUnpacked (which subclasses extend). Without an explicit method it
 * is a GET when there is no body and a POST otherwise. A 304 without a body gives a successful
 * response whose result is null.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends JsonRequest<JSONObject> {

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest != null ? jsonRequest.toString() : null, listener, errorListener);
    }

    public JsonObjectRequest(String url, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponseUnpacked(NetworkResponse response) {
        if (isEmptyNotModified(response)) {
            return Response.success(null);
        }
        try {
            return Response.success(new JSONObject(bodyText(response)));
        } catch (JSONException e) {
            return Response.error(new VolleyError(e));
        }
    }
}
