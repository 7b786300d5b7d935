/*
 * Builds a Volley POST that creates a meeting in the current event with a given invitee and time
 * slot. createRequest assembles the URL, the JSON body and the session header, and returns null
 * when there is no context or no current event. When the reply is parsed, the meeting and the
 * other party are written to the local database and observers are notified. getMeeting and
 * getAttendee return what that parse stored, and stay null until a reply has been parsed while an
 * attendee is logged in. The context is held weakly and is always the application context.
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

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateCustomMeetingRequest extends JsonObjectRequest {
	/**
	 * Weak so the request does not keep the context alive; parseNetworkResponseUnpacked skips all
	 * storage once it has been cleared.
	 */
	private WeakReference<Context> context;
	private Attendee attendee;
	private Meeting meeting;

	private CreateCustomMeetingRequest(Context context, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(url, jsonRequest, listener, errorListener);
		this.context = new WeakReference<>(context);
		// The reply to this create call is not kept in Volley's cache.
		setShouldCache(false);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponseUnpacked(NetworkResponse response) {
		Response<JSONObject> responseObj = super.parseNetworkResponseUnpacked(response);

		JSONObject object = responseObj.result;
		// A null result means the body could not be parsed as JSON, so nothing is stored.
		if (object != null && this.context.get() != null) {
			JSONObject meetingObject = object.optJSONObject("meeting");

			Attendee loggedAttendee = EventsManager.getInstance().getLoggedAttendee();
			if (loggedAttendee != null) {
				this.meeting = Meeting.fromJsonObject(meetingObject);
				ContentValues meetingValues = meeting.toContentValues();
				MeetingQueries.getInstance(this.context.get()).insertMeetingRequest(meetingValues);
				// The meeting row is written before the attendee. The two notifications go out
				// last, first for this meeting's uuid and then for the "allMeetings" key, so views
				// of a single meeting and meeting lists both refresh.
				insertRemoteAttendeeFromMeeting(this.meeting, meetingObject);

				UserDatabaseHelper.getInstance(this.context.get()).notifyObserversOnUIThread(this.meeting.getUuid());
				UserDatabaseHelper.getInstance(this.context.get()).notifyObserversOnUIThread("allMeetings");
			}
		}

		return responseObj;
	}

	/**
	 * Stores the party other than the local user. That is the "initiator" object when the remote
	 * attendee started the meeting, otherwise the "invitee". The stored attendee is kept for
	 * getAttendee.
	 */
	private void insertRemoteAttendeeFromMeeting(Meeting meeting, JSONObject json) {
		JSONObject remoteAttendee;

		if (meeting.isInitiatedByRemoteAttendee()) {
			remoteAttendee = json.optJSONObject("initiator");
		} else {
			remoteAttendee = json.optJSONObject("invitee");
		}

		try {
			this.attendee = Attendee.attendeeFromJSON(this.context.get(), remoteAttendee, null);
			AttendeeQueries.getInstance(this.context.get()).insertAttendee(this.attendee);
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
	 * Returns null when context is null or no event is current, so callers must check before
	 * queueing.
	 */
	public static CreateCustomMeetingRequest createRequest(Context context, String inviteeUuid, Integer timeSlotId, Response.Listener listener, Response.ErrorListener errorListener) {
		CreateCustomMeetingRequest request = null;
		if (context != null) {
			String apiHost = NativeNetworkingManager.getInstance(context.getApplicationContext()).getApiHost();
			String apiKey = NativeNetworkingManager.getInstance(context.getApplicationContext()).getApiKey();
			Event currentEvent = EventsManager.getInstance().getCurrentEvent();

			if (currentEvent != null) {
				// With host H and key K this yields "H/v1/networks/K/meetings".
				String urlString = String.format("%s/v1/networks/%s/meetings", apiHost, apiKey);

				JSONObject postData = new JSONObject();
				try {
					postData.put("event_uuid", currentEvent.getUuid());
					postData.put("invitee_uuid", inviteeUuid);
					// A null timeSlotId leaves the "time_slot_id" key out of the body, since
					// org.json removes a key put with null.
					postData.put("time_slot_id", timeSlotId);
				} catch (JSONException e) {
					// On failure the body is sent with whatever keys were added before the
					// exception.
					e.printStackTrace();
				}

				request = new CreateCustomMeetingRequest(context.getApplicationContext(), urlString, postData, listener, errorListener);
				Map<String, String> headers = new HashMap<>();
				// Every request carries the current session token in the X-Session-Token header.
				headers.put("X-Session-Token", NativeNetworkingManager.getInstance(context.getApplicationContext()).getSessionToken());
				request.setHeaders(headers);
			}
		}

		return request;
	}
}
