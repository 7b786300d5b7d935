package com.meldavo.nativenetworking.communication;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldavo.nativenetworking.NativeNetworkingManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * JSON request for the survey answers of the logged attendee. It carries the networking session
 * token of NativeNetworkingManager in the X-Session-Token header.
 */
public class SurveyJsonObjectRequest extends JsonObjectRequest {

    public SurveyJsonObjectRequest(Context context, int method, String url, JSONObject jsonRequest,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);

        Map<String, String> headers = new HashMap<>();
        headers.put("X-Session-Token", NativeNetworkingManager.getInstance(context.getApplicationContext()).getSessionToken());
        setHeaders(headers);
    }
}
