/*
 * Builds an authenticated PUT request that applies an action to one meeting on the networking API.
 * The URL combines the API host, API key, meeting UUID and action; the JSON body carries the
 * current event's UUID, and the session token goes in a header. The caller's button action is
 * stored on the request so listeners can read it back, and responses are never cached.
 */
package com.meldavo.nativenetworking.meeting;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingUpdateRequest extends JsonObjectRequest {
    public static final String KEY_ACTION_ACCEPT = "accept";
    public static final String KEY_ACTION_CANCEL = "cancel";
    /**
     * Set only by createRequest and read back through getAction; it is not sent to the server.
     */
    private String buttonAction;

    private MeetingUpdateRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.PUT, url, jsonRequest, listener, errorListener);

        setShouldCache(false);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponseUnpacked(NetworkResponse response) {
        return super.parseNetworkResponseUnpacked(response);
    }

    public String getAction() {
        return buttonAction;
    }

    public static MeetingUpdateRequest createRequest(Context context, String meetingUuid, String urlAction, String buttonAction, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        if (context == null) {
            // Callers must handle a null result when no context is available.
            return null;
        }

        String apiHost = NativeNetworkingManager.getInstance(context.getApplicationContext()).getApiHost();
        String apiKey = NativeNetworkingManager.getInstance(context.getApplicationContext()).getApiKey();

        // For example, host "h", key "k", meeting "m" and action "accept" give
        // "h/v1/networks/k/meetings/m/accept".
        String urlString = String.format("%s/v1/networks/%s/meetings/%s/%s", apiHost, apiKey, meetingUuid, urlAction);

        // define post data for networking provider
        JSONObject postData = new JSONObject();
        try {
            Event currentEvent = EventsManager.getInstance().getCurrentEvent();
            String eventUuid = currentEvent.getUuid();
            postData.put("event_uuid", eventUuid);
        } catch (JSONException e) {
            // If adding the event UUID throws, the request is still built, with a body that has no
            // event_uuid.
            e.printStackTrace();
        }

        MeetingUpdateRequest request = new MeetingUpdateRequest(urlString, postData, listener, errorListener);

        request.buttonAction = buttonAction;

        Map<String, String> headers = new HashMap<>();
        // The session token is read at creation time, so a request built before a login carries
        // the older token.
        headers.put("X-Session-Token", NativeNetworkingManager.getInstance(context.getApplicationContext()).getSessionToken());
        request.setHeaders(headers);

        return request;
    }
}
