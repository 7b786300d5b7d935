/*
 * Refreshes the logged attendee's profile from the server on a background thread, then reports the
 * result on the main thread. doInBackground runs two GET requests in a fixed order. Each request
 * stores its reply in the shared response field, which checkResponse reads to set status flags; on
 * a 200 it hands the reply to processResponse, which parses it into fetchedAttendee. The flags are
 * only ever set to true, so a failure from either request sticks, and a 200 from the second
 * request replaces whatever the first produced. onPostExecute stores any fetched attendee and
 * sends one broadcast chosen from the flags.
 */
package com.meldavo.nativenetworking.editprofile;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.messaging.NNMessagingManager;
import com.meldavo.service.HttpsNetworkManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchLoggedAttendeeDetailsFromServerTask extends AsyncTask<Void, Void, Void> {

	private Context context;
	
	private Attendee loggedAttendee;
	private boolean taskTriggeredByEditProfile;
	
	private boolean attendeeContentNotModified;
	/**
	 * Holds the latest request's reply; the second request overwrites it, so checkResponse must
	 * run right after each request.
	 */
	private HttpResponse response;
	private boolean sessionTokenInvalid;
	private boolean attendeeNotActivated;
	private Attendee fetchedAttendee;
	private JSONObject fetchedAttendeeJSON;
	private boolean communicationFailed;
	private boolean detailViewRequestSent;
	
	public FetchLoggedAttendeeDetailsFromServerTask(Attendee loggedAttendee, Context context, boolean taskTriggeredByEditProfile) {
		this.loggedAttendee = loggedAttendee;
		this.context = context;
		this.taskTriggeredByEditProfile = taskTriggeredByEditProfile;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// When execute throws, checkResponse is skipped because the catch has already marked the
		// failure.
		boolean success = performRequest();
		if (success) {
			checkResponse();
		}
				
		// Runs whatever the first outcome was, because the flags accumulate and onPostExecute
		// decides from their combined state.
		success = performRequest2();
		if (success) {
			checkResponse();
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute (Void result) {
		super.onPostExecute(result);

		// An attendee is stored even if a later step failed. For example, if the first request
		// returns 200 and the second times out, the attendee is saved but the failure broadcast is
		// sent.
		if (fetchedAttendee!=null) {
            // When the reply carries no survey answers, the answers from the local database record
            // with the same uuid are copied over, if that record exists.
            if (fetchedAttendee.getSurveyAnswerJsonPayload() == null) {
                Attendee tempAttendee = AttendeeQueries.getInstance(context).getAttendee(fetchedAttendee.getUuid());
                if (tempAttendee != null) {
                    fetchedAttendee.setSurveyAnswerJsonPayload(tempAttendee.getSurveyAnswerJsonPayload());
                }
            }
            EventsManager.getInstance().setLoggedAttendee(fetchedAttendee, fetchedAttendeeJSON);
			// Connect to messaging server.
			if(!taskTriggeredByEditProfile) {
				NNMessagingManager.getInstance(context).connectToMessagingServerImmediate();
			}
		}
		
		Intent broadcast;
		// Precedence is success first, then invalid token, then not activated, then generic
		// failure. A 304 from either request selects the unchanged broadcast, even if the other
		// returned 200. 401 and 403 also set communicationFailed, which is why they are checked
		// only in the else branches.
		if (communicationFailed == false) {
			if (attendeeContentNotModified) {
                broadcast = new Intent("DEBUG_BROADCAST_LOGGED_ATTENDEE_DETAILS_NOT_FETCHED_FROM_SERVER_UNCHANGED");
            } else {
                broadcast = new Intent("DEBUG_BROADCAST_LOGGED_ATTENDEE_DETAILS_FETCHED_FROM_SERVER");
            }
			broadcast.putExtra("BROADCAST_PARAM_TASK_TRIGGERED_BY_EDIT_PROFILE", taskTriggeredByEditProfile);
		}
		else if (sessionTokenInvalid) {
			broadcast = new Intent("BROADCAST_SESSION_TOKEN_INVALID");
		}
		else if (attendeeNotActivated) {
			broadcast = new Intent("BROADCAST_ATTENDEE_NOT_ACTIVATED");
		}
		else {
			broadcast = new Intent("BROADCAST_LOGGED_ATTENDEE_DETAILS_NOT_FETCHED_FROM_SERVER_FAILURE");
		}
        context.sendBroadcast(broadcast);		
	}
	
	// Fetches the logged attendee's own profile.
	private boolean performRequest() {
		boolean success = true;

		HttpClient client = HttpsNetworkManager.getDefaultHttpClient();
		HttpParams params = client.getParams();
		// Only the connect timeout of 10000 ms is set here; no read timeout is set.
		HttpConnectionParams.setConnectionTimeout(params,
				10000);
		
		String apiHost = NativeNetworkingManager.getInstance(context).getApiHost();
		String apiKey = NativeNetworkingManager.getInstance(context).getApiKey();
							
		try {			
			String url = String.format("%s/v1/networks/%s/me", apiHost, apiKey);
			HttpGet request = new HttpGet(url);
			request.setHeader("X-Session-Token", NativeNetworkingManager.getInstance(context).getSessionToken());
			if(loggedAttendee!=null){
             // The stored ETag lets the server answer 304 when nothing changed. With no stored
             // attendee the header is left out, so a full reply is expected.
             request.setHeader("If-None-Match", loggedAttendee.getEtag());
			}

			response = client.execute(request);

		} catch (Exception e) {
			communicationFailed = true;
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	private void checkResponse() {

		// Any exception while reading the reply, including one thrown inside processResponse, is
		// caught below and marks communicationFailed.
		try {

			if (response == null) {
				communicationFailed = true;
				System.err.println("Received null response in FetchLoggedAttendeeDetailsFromServerTask request.");
			}

			else {
				int statusCode = response.getStatusLine().getStatusCode();

				switch (statusCode) {
					case 200:
						processResponse(response);
						break;
					// A 304 parses nothing, so fetchedAttendee keeps any value from the earlier
					// request.
					case 304:
						attendeeContentNotModified = true;
						break;
					case 401:
						communicationFailed = true;
						sessionTokenInvalid = true;
						System.err.println("Received response with status 401 (session token not sent) in FetchLoggedAttendeeDetailsFromServerTask request.");
						break;
					case 403:
						communicationFailed = true;
						attendeeNotActivated = true;
						System.err.println("Received response with status 403 (attendee not activated) in FetchLoggedAttendeeDetailsFromServerTask.");
						break;
					default:
						System.err.println(String.format("Received response with unknown status code (%s) in FetchLoggedAttendeeDetailsFromServerTask request.", statusCode));
						communicationFailed = true;
						break;
				}
			}
						
		} catch (Exception e) {
			communicationFailed = true;
			e.printStackTrace();
		} 
	}
	
	private void processResponse(HttpResponse response) {
		
		// getFirstHeader returns null when there is no ETag header. The resulting exception
		// reaches the catch in checkResponse, counts as a failure, and leaves fetchedAttendeeJSON
		// unchanged.
		String etag = response.getFirstHeader("ETag").getValue();

		fetchedAttendeeJSON = NetworkingUtils.getJSONObjectFromResponseBody(response);
		try {
            fetchedAttendee = Attendee.attendeeFromJSON(context, fetchedAttendeeJSON, etag);
		}
		catch (JSONException e) {
			communicationFailed = true;
			e.printStackTrace();
		}				
	}
	
	// Fetches the logged attendee's details, scoped to the current event if there is one.
	private boolean performRequest2() {
		boolean success = true;

		HttpClient client = HttpsNetworkManager.getDefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params,
				10000);
		
		String apiHost = NativeNetworkingManager.getInstance(context).getApiHost();
		String apiKey = NativeNetworkingManager.getInstance(context).getApiKey();
		
		Event currentEvent = EventsManager.getInstance().getCurrentEvent();				
		try {
			
			// With no stored logged attendee, the attendee fetched by the first request is used. If
			// neither exists this throws, and the catch below records it as a communication failure.
			Attendee attendee = loggedAttendee != null ? loggedAttendee : fetchedAttendee;
			String url = String.format("%s/v1/networks/%s/attendees/%s", apiHost, apiKey, attendee.getUuid());
			// With a current event the request is scoped to it, for example
			// .../attendees/A?event_id=E; without one the plain attendee URL is used.
			if (currentEvent != null) {
				url = String.format("%s/v1/networks/%s/attendees/%s?event_id=%s", apiHost, apiKey, attendee.getUuid(), currentEvent.getUuid());
			}

			HttpGet request = new HttpGet(url);
			request.setHeader("X-Session-Token", NativeNetworkingManager.getInstance(context).getSessionToken());
			// The same stored ETag is sent as in the first request, so both requests judge a 304
			// against that one version.
			if(loggedAttendee!=null){
				request.setHeader("If-None-Match", loggedAttendee.getEtag());
			}

			response = client.execute(request);
		} catch (Exception e) {
			communicationFailed = true;
			e.printStackTrace();
			success = false;
		}
		return success;		
	}
	
}
