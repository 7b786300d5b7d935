/*
 * Builds the request for the current event's attendee sections from the API host, the API key and
 * the event UUID, and sends the session token as a header. In the parse step it writes a
 * successful array through AttendeeSectionQueries before the result is handed on.
 */
package com.meldavo.nativenetworking.list;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.database.AttendeeSectionQueries;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Fetches the attendee sections of the current event and stores them while parsing the response,
 * so the listener finds them in ATTENDEE_SECTIONS.
 */
public class AttendeeInfoRequest extends JsonArrayRequest {

    private final Context context;

    /**
     * This returns null when no event is current; the queue ignores a null request.
     */
    public static AttendeeInfoRequest newRequest(Context context, Response.Listener<JSONArray> listener,
            Response.ErrorListener errorListener) {
        // Without a current event there is no UUID to put in the query string, so no request is
        // built.
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent == null) {
            return null;
        }

        String host = NativeNetworkingManager.getInstance(context).getApiHost();
        String apiKey = NativeNetworkingManager.getInstance(context).getApiKey();
        String url = String.format("%s/v1/networks/%s/attendee_sections?event_id=%s", host, apiKey,
                currentEvent.getUuid());

        AttendeeInfoRequest infoRequest = new AttendeeInfoRequest(context, url, listener, errorListener);

        // The token is read when the request is built and goes into the headers set after
        // construction.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-Session-Token", NativeNetworkingManager.getInstance(context).getSessionToken());
        infoRequest.setHeaders(headers);

        return infoRequest;
    }

    public AttendeeInfoRequest(Context context, String url, Response.Listener<JSONArray> listener,
            Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        // Only the application context is kept, since it outlives the request and the database
        // queries are reached through it.
        this.context = context.getApplicationContext();
        // With caching off, each fetch goes to the server, so the stored sections come from a
        // fresh response.
        setShouldCache(false);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponseUnpacked(NetworkResponse response) {
        Response<JSONArray> parsedResponse = super.parseNetworkResponseUnpacked(response);
        // A failed parse or a null result stores nothing, but the response is still returned to
        // the parent flow.
        if (parsedResponse.isSuccess() && parsedResponse.result != null) {
            AttendeeSectionQueries.getInstance(context).insertAttendeeSections(parsedResponse.result);
        }
        return parsedResponse;
    }
}
