/*
 * Builds a JSON request with no body for an invitee's meeting availabilities in the current event,
 * and keeps the parsed availabilities on the request object. The private constructor leaves
 * createRequest as the only way to build one. It reads host, API key and session token from
 * NativeNetworkingManager and the event from EventsManager, and returns null when either the
 * context or the current event is missing. parseNetworkResponseUnpacked fills
 * availabilitiesContainer while the response is parsed, so getAvailabilitiesContainer only has a
 * value after that.
 */
package com.meldavo.nativenetworking.meeting;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MeetingsAvailabilitiesRequest extends JsonObjectRequest {
    /**
     * Stays null until a parsed response carries an availabilities object; a later response
     * without one leaves the earlier value in place.
     */
    private AvailabilitiesContainer availabilitiesContainer;

    private MeetingsAvailabilitiesRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
        // Volley's response cache is bypassed for this request, so responses are not stored for
        // reuse.
        setShouldCache(false);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponseUnpacked(NetworkResponse response) {
        Response<JSONObject> responseObj = super.parseNetworkResponseUnpacked(response);

        JSONObject object = responseObj.result;
        if (object != null) {
            JSONObject availabilitiesObject = object.optJSONObject("availabilities");
            if (availabilitiesObject != null) {
                availabilitiesContainer = AvailabilitiesContainer.fromJsonObject(availabilitiesObject);
            }
        }
        return responseObj;
    }

    public AvailabilitiesContainer getAvailabilitiesContainer() {
        return availabilitiesContainer;
    }

    public static MeetingsAvailabilitiesRequest createRequest(Context context,
                                                        String inviteeUuid,
                                                        Response.Listener listener,
                                                        Response.ErrorListener errorListener) {
        // A null context gives null rather than a request, so callers must check the result.
        if (context == null) {
            return null;
        }

        String baseURL = NativeNetworkingManager.getInstance(context.getApplicationContext()).getApiHost();
        String networkId = NativeNetworkingManager.getInstance(context.getApplicationContext()).getApiKey();

        Event currentEvent = EventsManager.getInstance().getCurrentEvent();

        if (currentEvent != null) {
            // Example: host H, key K, invitee A and event E give
            // H/v1/networks/K/meetings/availabilities?invitee_uuid=A&event_uuid=E.
            String urlString = String.format("%s/v1/networks/%s/meetings/availabilities?invitee_uuid=%s&event_uuid=%s",
                    baseURL,
                    networkId,
                    inviteeUuid,
                    currentEvent.getUuid());

            MeetingsAvailabilitiesRequest jsonObjRequest = new MeetingsAvailabilitiesRequest(urlString, null, listener, errorListener);
            Map<String, String> headers = new HashMap<>();
            String sessionToken = NativeNetworkingManager
                    .getInstance(context.getApplicationContext()).getSessionToken();
            headers.put("X-Session-Token", sessionToken);
            jsonObjRequest.setHeaders(headers);
            // Every attempt waits 15000 ms. retry counts failures and rethrows once the count
            // passes 3, so failures one to three are retried and the fourth ends the request: four
            // attempts at most. The counter lives in this anonymous instance, which is created
            // anew for each request.
            jsonObjRequest.setRetryPolicy(new RetryPolicy() {
                private int retries = 0;

                @Override
                public int getCurrentTimeout() {
                    return 15000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 3;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    if (++retries > getCurrentRetryCount()) {
                        throw error;
                    }
                }
            });
            return jsonObjRequest;
        }
        return null;
    }
}
