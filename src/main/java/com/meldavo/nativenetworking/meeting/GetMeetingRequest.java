/*
 * Builds a Volley GET for one meeting of the current event by its uuid. When the reply is parsed,
 * the previously stored copy is read before the new one overwrites it. Observers of that meeting
 * are then notified and the remote party is stored. When sendNotificationToRemote is set, a
 * message goes out over XMPP if the meeting was not stored before or its status changed.
 * createRequest sets that flag and returns null when no event is current. "allMeetings" observers
 * are notified whenever the reply parses and the context is still alive.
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
import com.meldavo.nativenetworking.messaging.NNMessagingManager;
import com.meldavo.user_database.UserDatabaseHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMeetingRequest extends JsonObjectRequest {
	private WeakReference<Context> context;
	/**
	 * Chosen per request in createRequest; while false, the reply only updates local storage.
	 */
	private boolean sendNotificationToRemote;

	private GetMeetingRequest(Context context, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// A GET, so no JSON body is sent.
		super(url, null, listener, errorListener);
		this.context = new WeakReference<>(context);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponseUnpacked(NetworkResponse response) {
		Response<JSONObject> responseObj = super.parseNetworkResponseUnpacked(response);

		JSONObject object = responseObj.result;
		if (object != null && this.context.get() != null) {
			JSONObject meetingObject = object.optJSONObject("meeting");

			Attendee loggedAttendee = EventsManager.getInstance().getLoggedAttendee();
			if (loggedAttendee != null) {
				Meeting meeting = Meeting.fromJsonObject(meetingObject);
				ContentValues meetingValues = meeting.toContentValues();
				// Must run before insertMeetingRequest below, otherwise the comparison would see
				// the freshly written row and never detect a change.
				Meeting oldMeeting = MeetingQueries.getInstance(this.context.get()).getMeetingWithUUID(meeting.getUuid());
				MeetingQueries.getInstance(this.context.get()).insertMeetingRequest(meetingValues);
				UserDatabaseHelper.getInstance(this.context.get()).notifyObserversOnUIThread(meeting.getUuid());
				this.insertRemoteAttendeeFromMeeting(meeting, meetingObject);

				if (this.sendNotificationToRemote) {
					this.sendMeetingCreatedNotification(oldMeeting, meeting);
				}
			}

			// Notified even when nobody is logged in, as long as the reply parsed and the context
			// survives.
			UserDatabaseHelper.getInstance(this.context.get()).notifyObserversOnUIThread("allMeetings");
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
			Attendee attendee = Attendee.attendeeFromJSON(this.context.get(), remoteAttendee, null);
			AttendeeQueries.getInstance(this.context.get()).insertAttendee(attendee);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void sendMeetingCreatedNotification(Meeting oldMeeting, Meeting meeting) {
		// No stored copy, or a status differing from the stored one, triggers the message. For
		// example, a stored copy with the same status sends nothing.
		if (oldMeeting == null || oldMeeting.getStatus() != meeting.getStatus()) {
			if (this.context.get() != null) {
				// The application context is used both to look up the messaging manager and for
				// the send itself.
				NNMessagingManager.getInstance(this.context.get().getApplicationContext()).sendMeetingViaXMPP(this.context.get().getApplicationContext(), meeting, null);
			}
		}
	}

	public static GetMeetingRequest createRequest(Context context, String meetingUuid, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, boolean sendNotificationToRemote) {
		GetMeetingRequest request;
		String apiHost = NativeNetworkingManager.getInstance(context).getApiHost();
		String apiKey = NativeNetworkingManager.getInstance(context).getApiKey();
		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		String eventUuid;

		if (currentEvent != null) {
			eventUuid = currentEvent.getUuid();
			// With host H, key K, meeting M and event E this gives
			// "H/v1/networks/K/meetings/M?event_uuid=E".
			String urlString = String.format("%s/v1/networks/%s/meetings/%s?event_uuid=%s", apiHost, apiKey, meetingUuid, eventUuid);
			request = new GetMeetingRequest(context, urlString, listener, errorListener);
			Map<String, String> headers = new HashMap<>();
			headers.put("X-Session-Token", NativeNetworkingManager.getInstance(context).getSessionToken());
			request.setHeaders(headers);
			// Set right after construction and before the request is returned, so the flag is in
			// place before any reply is parsed.
			request.sendNotificationToRemote = sendNotificationToRemote;
		} else {
			request = null;
		}

		return request;
	}
}
