/*
 * Fetches the current event's tag data from the networking API on a background thread and reports
 * the outcome as a broadcast. doInBackground runs performRequest and then, only if that succeeded,
 * checkResponse. Both write into shared fields: the response, the failure flags and
 * fetchedTagsString. onPostExecute runs afterwards on the main thread and reads those fields to
 * pick one of four broadcast actions. As an AsyncTask, each instance can be executed once.
 */
package com.meldavo.nativenetworking.tags;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.service.HttpsNetworkManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchTagsFromServerTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    /**
     * Set by every failure path: an exception, a null response or a status other than 200.
     * onPostExecute treats it as the switch between the success broadcast and the failure
     * broadcasts.
     */
    private boolean communicationFailed;
    private boolean sessionTokenInvalid;
    private boolean attendeeNotActivated;
    /**
     * JSON text of the response's "tags" object. It stays null when the body has no "tags" object
     * or it cannot be read.
     */
    private String fetchedTagsString;

    /**
     * Written by performRequest and read by checkResponse, both on the background thread.
     */
    private HttpResponse response;

    public FetchTagsFromServerTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        boolean success = performRequest();
        if (success) {
            checkResponse();
        }

        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        Intent broadcastIntent;

        // A 200 response whose body lacked a readable "tags" object still counts as success, so
        // the result extra can be null and receivers must handle that.
        if (!communicationFailed) {
            broadcastIntent = new Intent("BROADCAST_TAGS_FETCHED_FROM_SERVER");
            broadcastIntent.putExtra("BROADCAST_PARAM_RESULT", fetchedTagsString);
        } else {
            // Failures are reported in priority order: an invalid session token first, then a
            // non-activated attendee, then a generic failure.
            if (sessionTokenInvalid) {
                broadcastIntent = new Intent("BROADCAST_SESSION_TOKEN_INVALID");
            } else if (attendeeNotActivated) {
                broadcastIntent = new Intent("BROADCAST_ATTENDEE_NOT_ACTIVATED");
            } else {
                broadcastIntent = new Intent("BROADCAST_TAGS_FETCHED_FROM_SERVER_FAILURE");
            }
        }

        context.sendBroadcast(broadcastIntent);

    }

    /**
     * The 10000 ms limit applies to establishing the connection only. With host H, key K and event
     * uuid U, the request goes to "H/v1/networks/K/tags/U" and carries the session token as a
     * header.
     */
    private boolean performRequest() {
        boolean requestSucceeded = true;
        HttpClient client = HttpsNetworkManager.getDefaultHttpClient();

        String customUrl;
        int timeout = 10000;

        //set the connection timeout
        HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);

        String apiHost = NativeNetworkingManager.getInstance(context).getApiHost();
        String apiKey = NativeNetworkingManager.getInstance(context).getApiKey();

        // Any exception here, including a null pointer when no current event is set, is caught and
        // turned into communicationFailed plus a false return, which makes doInBackground skip
        // checkResponse.
        try {
            Event currentEvent = EventsManager.getInstance().getCurrentEvent();
            String eventUuid = currentEvent.getUuid();
            customUrl = String.format("%s/v1/networks/%s/tags/%s", apiHost, apiKey, eventUuid);

            HttpGet get = new HttpGet(customUrl);
            get.setHeader("X-Session-Token", NativeNetworkingManager.getInstance(context).getSessionToken());
            response = client.execute(get);
        } catch (Exception e) {
            communicationFailed = true;
            e.printStackTrace();
            requestSucceeded = false;
        }

        return requestSucceeded;
    }

    private void checkResponse() {
        try {
            if (response != null) {
                int status = response.getStatusLine().getStatusCode();
                // 200 is parsed. 401 and 403 additionally set the flag that selects their specific
                // broadcast. Every other status, including other 2xx codes, is a generic failure.
                switch (status) {
                    case 200:
                        processResponse(response);
                        break;
                    case 401:
                        communicationFailed = true;
                        sessionTokenInvalid = true;
                        System.err.println("Received response with status 401 " +
                                "(session token not sent) " +
                                "in FetchTagsFromServerTask request.");
                        break;
                    case 403:
                        communicationFailed = true;
                        attendeeNotActivated = true;
                        System.err.println("Received response with status 403 " +
                                "(attendee not activated) " +
                                "in FetchTagsFromServerTask.");
                        break;
                    default:
                        System.err.println(String.format("Received response with unknown status code (%s) " +
                                "in FetchTagsFromServerTask request.", status));
                        communicationFailed = true;
                        break;
                }
            } else {
                communicationFailed = true;
                System.err.println("Received null response in FetchTagsFromServerTask request.");
            }

        } catch (Exception e) {
            communicationFailed = true;
            e.printStackTrace();
        }
    }

    /**
     * fetchedTagsString is set only when the body parses to a JSON object containing a "tags"
     * object; otherwise it is left unchanged.
     */
    private void processResponse(HttpResponse response) {
        JSONObject fetchedTagsJSON = NetworkingUtils.getJSONObjectFromResponseBody(response);
        if (fetchedTagsJSON != null && fetchedTagsJSON.has("tags")) {
            try {
                JSONObject tags = fetchedTagsJSON.getJSONObject("tags");
                fetchedTagsString = tags.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
