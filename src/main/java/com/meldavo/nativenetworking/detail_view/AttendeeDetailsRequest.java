/*
 * Builds a Volley request for one attendee's details, sending the session token and the previously
 * stored ETag. When the response is parsed, the attendee is saved to the local database unless the
 * response ETag matches the one sent. The save runs inside parseNetworkResponseUnpacked, before
 * the listener runs. The parsed JSON is returned to the listener whether or not it was stored.
 */
package com.meldavo.nativenetworking.detail_view;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeQueries;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeDetailsRequest extends JsonObjectRequest {
    /**
     * Holds the ETag sent in If-None-Match; newRequest sets it after construction.
     */
    private String requestEtag;
    private Context context;

    private AttendeeDetailsRequest(Context context, String url, Response.Listener<?> listener, Response.ErrorListener errorListener) {
        // The listener is cast to a raw type to fit the superclass's JSONObject listener.
        super(url, null, (Response.Listener) listener, errorListener);
        this.context = context;
        // Caching is turned off, so every request goes to the network.
        setShouldCache(false);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponseUnpacked(NetworkResponse response) {
        Response<JSONObject> responseObj = super.parseNetworkResponseUnpacked(response);
        String etag = response.headers.get("ETag");
        // An empty or missing sent ETag always leads to a store. Otherwise the response is stored
        // only when its ETag differs from the sent one.
        if (!TextUtils.isEmpty(requestEtag) && requestEtag.equals(etag)) {
            //  response was not modified, result is the same as previous fetch
        } else {
            try {
                // The response ETag is stored with the attendee. A JSON parse failure is only
                // printed, and the response is still returned.
                Attendee attendee = Attendee.attendeeFromJSON(context, responseObj.result, etag);
                AttendeeQueries.getInstance(context).insertOrReplaceFullAttendee(attendee, null, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return responseObj;
    }

    public static AttendeeDetailsRequest newRequest(Context context, String attendeeUuid, String etag, Response.Listener<?> listener, Response.ErrorListener errorListener) {
        String apiHost = NativeNetworkingManager.getInstance(context).getApiHost();
        String apiKey = NativeNetworkingManager.getInstance(context).getApiKey();
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        // Gives "{apiHost}/v1/networks/{apiKey}/attendees/{uuid}"; with a current event, the
        // event's uuid is added as the event_id query parameter.
        String urlString = String.format("%s/v1/networks/%s/attendees/%s", apiHost, apiKey, attendeeUuid);
        if(currentEvent != null){
            urlString = String.format("%s/v1/networks/%s/attendees/%s?event_id=%s", apiHost, apiKey, attendeeUuid, currentEvent.getUuid());
        }
        AttendeeDetailsRequest infoRequest = new AttendeeDetailsRequest(context, urlString, listener, errorListener);
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Session-Token", NativeNetworkingManager.getInstance(context).getSessionToken());
        // Sends the previous ETag so the server can tell the content is unchanged.
        headers.put("If-None-Match", etag);
        infoRequest.setHeaders(headers);
        // Set here so the comparison during parsing uses the same value that went out in the
        // header.
        infoRequest.requestEtag = etag;
        return infoRequest;
    }
}
