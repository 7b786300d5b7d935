/*
 * Fetches the logged-in attendee's blocked times for the current event on a background thread and
 * reports the outcome as a broadcast. doInBackground sends an authenticated GET and then
 * classifies the response. It records the outcome in three flags and a JSON string that are shared
 * with onPostExecute. onPostExecute reads those fields on the main thread and sends exactly one of
 * four broadcasts, so a receiver learns about both success and failure.
 */
package com.meldavo.nativenetworking.availability;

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
import org.json.JSONObject;

public class FetchLoggedAttendeeMeetingsAvailabilityFromServerTask extends AsyncTask<Void, Void, Void> {

	private HttpResponse response;
    /**
     * communicationFailed is the main outcome flag; sessionTokenInvalid and attendeeNotActivated
     * are set only together with it, so onPostExecute consults them only on the failure path.
     */
    private boolean communicationFailed, sessionTokenInvalid, attendeeNotActivated;
    /**
     * Filled only by processResponse on a 200 status; it is the raw JSON text passed to receivers.
     */
    private String fetchedAttendeeAvailableTimes;
    private Context context;
    
    public FetchLoggedAttendeeMeetingsAvailabilityFromServerTask(Context context) {
        this.context = context;        
    }

    @Override
    protected Void doInBackground(Void... params) {
        boolean performedSuccessfully = performRequest();
        // The status is examined only if the request itself did not throw; otherwise
        // communicationFailed is already set.
        if(performedSuccessfully)
            checkResponse();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Intent intent;
        // Success is tested first; a 401 or 403 also sets communicationFailed, so those cases fall
        // through to their specific branches, and any other failure ends in the generic failure
        // broadcast.
        if(!communicationFailed) {
            intent = new Intent("BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_FETCHED_FROM_SERVER");
            // On this branch the field holds the JSON text, because any exception while parsing in
            // processResponse sets communicationFailed instead.
            intent.putExtra("BROADCAST_PARAM_RESULT", fetchedAttendeeAvailableTimes);
        } else if(sessionTokenInvalid) {
            intent = new Intent("BROADCAST_SESSION_TOKEN_INVALID");
        } else if(attendeeNotActivated) {
            intent = new Intent("BROADCAST_ATTENDEE_NOT_ACTIVATED");
        } else {
            intent = new Intent("BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_NOT_FETCHED_FROM_SERVER_FAILURE");
        }
        context.sendBroadcast(intent);
    }

    private boolean performRequest() {
    	boolean executedSuccessfully = true;
        HttpClient httpclient = HttpsNetworkManager.getDefaultHttpClient();
        // Bounds only connection setup at 10000 ms (10 s); it sets no limit on waiting for the
        // response body.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);

        String host = NativeNetworkingManager.getInstance(context).getApiHost();
        String network = NativeNetworkingManager.getInstance(context).getApiKey();
                      
        // Exceptions while reading the current event or building the URL are caught below just
        // like network errors and count as communication failure.
        try {
        	Event event = EventsManager.getInstance().getCurrentEvent();	
    		String event_id = event.getUuid();
    		String urlString = String.format("%s/v1/networks/%s/blocked_times/%s", host, network, event_id);
            HttpGet httpget = new HttpGet(urlString);
            // The stored session token authenticates the request; a 401 reply is mapped to the
            // session-token-invalid broadcast.
            httpget.setHeader("X-Session-Token", NativeNetworkingManager.getInstance(context).getSessionToken());
            response = httpclient.execute(httpget);
        } catch (Exception e) {
            executedSuccessfully = false;
            communicationFailed = true;
            e.printStackTrace();
        }
        
        return executedSuccessfully;
    }

    private void checkResponse() {
        try {
            // A missing response is treated the same as a network failure.
            if(response == null) {
                communicationFailed = true;
                System.err.println("Received null response in FetchLoggedAttendeeAvailableMeetingTimesFromServerTask request.");
            } else {
                int statusCode = response.getStatusLine().getStatusCode();
                switch (statusCode) {
                    case 200:
                    	processResponse(response);
                        break;
                    case 401:
                        communicationFailed = true;
                        sessionTokenInvalid = true;
                        System.err.println("Received response with status 401 (session token not sent) in FetchLoggedAttendeeAvailableMeetingTimesFromServerTask request.");
                        break;
                    case 403:
                        communicationFailed = true;
                        attendeeNotActivated = true;
                        System.err.println("Received response with status 403 (attendee not activated) in FetchLoggedAttendeeAvailableMeetingTimesFromServerTask.");
                        break;
                    // Every other status, including other 2xx codes, ends as a generic failure.
                    default:
                        System.err.println(String.format("Received response with unknown status code (%s) in FetchLoggedAttendeeAvailableMeetingTimesFromServerTask request.", statusCode));
                        communicationFailed = true;
                }
            }
        } catch (Exception e) {
            communicationFailed = true;
            e.printStackTrace();
        }
    }
    
    /**
     * The body is parsed into a JSONObject and converted back to a string, so only a body that
     * NetworkingUtils can parse as a JSON object reaches receivers.
     */
    private void processResponse(HttpResponse response) {
        JSONObject fetchedAttendeeAvailableTimesJSON = NetworkingUtils.getJSONObjectFromResponseBody(response);
        this.fetchedAttendeeAvailableTimes = fetchedAttendeeAvailableTimesJSON.toString();
        
    }
}
