/*
 * Fetches the attendees of one list section for the current event as JSON, and writes the result
 * into the local database. `newRequest` builds the request URL from the API host, API key, event
 * UUID and encoded section label, and sends the session token and the stored ETag as headers. When
 * the response is parsed, the section row, its attendees and its new ETag are saved. When the
 * server returns an empty item list, the section's attendees are deleted instead. Database
 * observers are notified with the section label afterwards, so the attendee list can reload.
 */
package com.meldavo.nativenetworking.list;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.database.AttendeeSectionQueries;
import com.meldavo.user_database.UserDatabaseHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeSectionContentRequest extends
        JsonObjectRequest {

    /**
     * Used both as the section's key in the database and as the notification name sent to
     * observers.
     */
    private final String sectionLabel;

    /**
     * The ETag sent as If-None-Match. When it is empty, parsing always rewrites the section.
     */
    private String etag;

    /**
     * Used to reach the database helpers while parsing, and can be replaced through setContext.
     */
    private Context context;

    /**
     * Returns null when there is no current event, so callers must check the result before
     * queueing it.
     */
    public static AttendeeSectionContentRequest newRequest(Context context,
            String sectionLabel, String etag, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener, Object tag) {

        String host = NativeNetworkingManager.getInstance(context)
                .getApiHost();
        String apiKey = NativeNetworkingManager.getInstance(context)
                .getApiKey();

        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        AttendeeSectionContentRequest sectionContentRequest = null;

        if (currentEvent != null) {

            String eventUuid = currentEvent.getUuid();

            // For example, host "H", key "k", event "e1" and label "A B" give
            // "H/v1/networks/k/attendees?event_id=e1&section=A%20B".
            String baseUrl = "%s/v1/networks/%s/attendees?event_id=%s&section=%s";

            String sectionLabelEncoded = Uri.encode(sectionLabel);

            String url = String.format(baseUrl, host, apiKey, eventUuid,
                    sectionLabelEncoded);

            sectionContentRequest = new AttendeeSectionContentRequest(context,
                    url, sectionLabel, listener, errorListener);

            Map<String, String> headers = new HashMap<String, String>();

            String sessionToken = NativeNetworkingManager.getInstance(context)
                    .getSessionToken();

            headers.put("X-Session-Token", sessionToken);

            // The ETag is also stored on the request, so parsing can tell whether a conditional
            // fetch was made.
            headers.put("If-None-Match", etag);
            sectionContentRequest.etag = etag;

            sectionContentRequest.setTag(tag);

            sectionContentRequest.setHeaders(headers);
        }

        return sectionContentRequest;
    }

    public AttendeeSectionContentRequest(
            Context context, String url, String sectionLabel,
            Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        // A null JSON body makes JsonObjectRequest issue a GET.
        super(url, null, listener, errorListener);
        this.context = context;
        this.sectionLabel = sectionLabel;

        // Volley's cache is off. Freshness comes from the ETag kept in the section row.
        setShouldCache(false);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponseUnpacked(
            NetworkResponse response) {

        Response<JSONObject> parsedResponse = super
                .parseNetworkResponseUnpacked(response);

        String etag = response.headers.get("ETag");

        // The existing section row is loaded and then updated in place.
        ContentValues section = AttendeeSectionQueries.getInstance(context)
                .getSection(sectionLabel);

        Event currentEvent = EventsManager.getInstance().getCurrentEvent();

        if (currentEvent != null) {

            String eventUuid = currentEvent.getUuid();

            // The section UUID combines event and label. For example, "e1" and "A" give "e1_A".
            String sectionUuid = eventUuid + "_" + sectionLabel;

            JSONObject responseObject = parsedResponse.result;
            if (responseObject == null) {
                return parsedResponse;
            }

            // The database is rewritten only when no ETag was sent, or when the response ETag
            // differs from the stored one. Otherwise the parsed response is returned unchanged.
            if (TextUtils.isEmpty(this.etag)
                    || !etag.equalsIgnoreCase(section
                            .getAsString("ETAG"))) {

                if (!responseObject.isNull("items")
                        && responseObject.optJSONArray(
                                "items").length() > 0) {

                    // Basic section info.
                    section.put("UUID", sectionUuid);
                    section.put("URL",
                            responseObject
                                    .optString("URL"));
                    section.put("ITEMS_COUNT",
                            responseObject
                            .optString("pageCount"));
                    // The stored ETag is cleared before the attendees are inserted and written
                    // again after, so a section whose insert did not finish has no ETag and is
                    // fetched in full next time.
                    section.putNull("ETAG");
                    AttendeeSectionQueries.getInstance(context).updateSection(section, false);

                    // Attendees to sync with the DB.
                    JSONArray attendeeArray = responseObject
                            .optJSONArray("items");

                    LoggingUtils.logd("BO: attendee section items " + responseObject.toString());

                    try {
                        AttendeeQueries attendeeQueries;
                        if (this.context != null) {
                            attendeeQueries = AttendeeQueries.getInstance(this.context.getApplicationContext());
                        } else {
                            attendeeQueries = AttendeeQueries.getInstance(null);
                        }
                        attendeeQueries
                                .insertAttendees(sectionUuid, sectionLabel, attendeeArray, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A failed insert stores a null ETag, which forces a full fetch on the
                        // next request.
                        etag = null;
                    }

                    // Section Etag.
                    section.put("ETAG", etag);
                    AttendeeSectionQueries.getInstance(this.context.getApplicationContext()).updateSection(section, true);

                    // Notify Attendee list.
                    UserDatabaseHelper.getInstance(context)
                            .notifyObserversOnUIThread(sectionLabel);

                } else if (!responseObject.isNull("items")) {

                    // Section needs to be cleared.
                    // Basic section info.
                    section.put("UUID", sectionUuid);
                    section.put("EVENT_UUID", eventUuid);
                    section.put("URL",
                            responseObject
                        .optString("URL"));
                    section.put("ITEMS_COUNT", 0);

                    // Section Etag.
                    section.put("ETAG", etag);

                    // Remove attendees from DB.
                    AttendeeQueries.getInstance(context)
                            .deleteAttendeesByLabel(sectionLabel, null);

                    // Update section info.
                    AttendeeSectionQueries.getInstance(context).updateSection(section, true);

                    // Notify Attendee list.
                    UserDatabaseHelper.getInstance(context)
                            .notifyObserversOnUIThread(sectionLabel);
                    UserDatabaseHelper.getInstance(context)
                            .notifyObserversOnUIThread("sectionInfo");
                }
            }
        } else {
            // Without a current event, nothing is written and a null response is returned.
            parsedResponse = null;
        }

        return parsedResponse;
    }

    public String getSectionLabel() {
        return sectionLabel;
    }

    public String getEtag() {
        return etag;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
