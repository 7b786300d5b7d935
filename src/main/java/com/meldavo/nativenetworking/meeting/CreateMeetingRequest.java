/*
 * Builds a Volley POST to the "speed" meetings endpoint that creates a meeting in the current
 * event with an invitee. No time slot is sent. Reply handling matches CreateCustomMeetingRequest:
 * the meeting and the other party are stored locally, then observers for the meeting uuid and
 * "allMeetings" are notified. getMeeting and getAttendee expose the stored objects. Unlike the
 * custom variant, the context is held strongly. It is the application context passed by
 * createRequest.
 */
package com.meldavo.nativenetworking.meeting;

import android.content.ContentValues;
import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.database.MeetingQueries;
import com.meldavo.user_database.UserDatabaseHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marked deprecated; CreateCustomMeetingRequest posts to the plain meetings endpoint and adds a
 * time slot.
 */
@Deprecated
public class CreateMeetingRequest extends JsonObjectRequest {
	/**
	 * Strong reference, so the response path has no cleared-context case to handle.
	 */
	private Context context;
	private Attendee attendee;
	private Meeting meeting;

	private CreateMeetingRequest(Context context, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(url, jsonRequest, listener, errorListener);
		this.context = context;
		// The create reply is not cached by Volley.
		setShouldCache(false);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponseUnpacked(NetworkResponse response) {
		Response<JSONObject> responseObj = super.parseNetworkResponseUnpacked(response);

		JSONObject object = responseObj.result;
		// Only a null parse result stops storage here, because the context cannot be cleared.
		if (object != null) {
			JSONObject meetingObject = object.optJSONObject("meeting");

			Attendee loggedAttendee = EventsManager.getInstance().getLoggedAttendee();
			// With no logged-in attendee the reply is returned untouched and getMeeting stays
			// null.
			if (loggedAttendee != null) {
				this.meeting = Meeting.fromJsonObject(meetingObject);
				ContentValues meetingValues = meeting.toContentValues();
				MeetingQueries.getInstance(this.context).insertMeetingRequest(meetingValues);
				// The meeting is inserted first, then the remote party, then observers are told.
				this.insertRemoteAttendeeFromMeeting(this.meeting, meetingObject);

				UserDatabaseHelper.getInstance(this.context).notifyObserversOnUIThread(this.meeting.getUuid());
				UserDatabaseHelper.getInstance(this.context).notifyObserversOnUIThread("allMeetings");
			}
		}

		return responseObj;
	}

	private void insertRemoteAttendeeFromMeeting(Meeting meeting, JSONObject json) {
		JSONObject remoteAttendee;

		// The remote party is the initiator when the remote attendee started the meeting,
		// otherwise the invitee.
		if (meeting.isInitiatedByRemoteAttendee()) {
			remoteAttendee = json.optJSONObject("initiator");
		} else {
			remoteAttendee = json.optJSONObject("invitee");
		}

		try {
			this.attendee = Attendee.attendeeFromJSON(this.context, remoteAttendee, null);
			AttendeeQueries.getInstance(this.context).insertAttendee(this.attendee);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Attendee getAttendee() {
		return this.attendee;
	}

	public Meeting getMeeting() {
		return this.meeting;
	}

	/**
	 * Returns null for a null context or when no event is current.
	 */
	public static CreateMeetingRequest createRequest(Context context, String inviteeUuid, Response.Listener listener, Response.ErrorListener errorListener) {
		CreateMeetingRequest request = null;
		if (context != null) {
			String apiHost = NativeNetworkingManager.getInstance(context.getApplicationContext()).getApiHost();
			String apiKey = NativeNetworkingManager.getInstance(context.getApplicationContext()).getApiKey();
			Event currentEvent = EventsManager.getInstance().getCurrentEvent();

			if (currentEvent != null) {
				// With host H and key K the URL is "H/v1/networks/K/meetings/speed". The body
				// holds only the event and invitee uuids.
				String urlString = String.format("%s/v1/networks/%s/meetings/speed", apiHost, apiKey);

				JSONObject postData = new JSONObject();
				try {
					postData.put("event_uuid", currentEvent.getUuid());
					postData.put("invitee_uuid", inviteeUuid);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				request = new CreateMeetingRequest(context.getApplicationContext(), urlString, postData, listener, errorListener);
				Map<String, String> headers = new HashMap<>();
				// The session token travels in the X-Session-Token header.
				headers.put("X-Session-Token", NativeNetworkingManager.getInstance(context.getApplicationContext()).getSessionToken());
				request.setHeaders(headers);
			}
		}

		return request;
	}
}
