/*
 * Builds a Volley GET listing the meetings of the current event, optionally filtered by state.
 * When the reply array is parsed, each meeting and its remote party are written to the local
 * database and observers of that meeting's uuid are notified. After the loop a single
 * "allMeetings" notification follows. createRequest returns null when no event is current. The
 * context is held weakly, and all storage is skipped once it has been cleared.
 */
package com.meldavo.nativenetworking.meeting;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllMeetingRequest extends JsonArrayRequest {
	/**
	 * Weak reference to whatever context the caller passed to createRequest, which is not
	 * converted to the application context.
	 */
	private WeakReference<Context> context;

	private GetAllMeetingRequest(Context context, String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		this.context = new WeakReference<>(context);
		// The meeting list is always fetched fresh rather than from Volley's cache.
		setShouldCache(false);
	}

	@Override
	protected Response<JSONArray> parseNetworkResponseUnpacked(NetworkResponse response) {
		Response<JSONArray> responseObj = super.parseNetworkResponseUnpacked(response);

		if (this.context.get() != null) {
			JSONArray array = responseObj.result;
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject meetingObject = array.optJSONObject(i);

					// The logged-in check is made per element. With nobody logged in, no meetings
					// are stored, but "allMeetings" is still notified after the loop.
					Attendee loggedAttendee = EventsManager.getInstance().getLoggedAttendee();
					if (loggedAttendee != null) {
						Meeting meeting = Meeting.fromJsonObject(meetingObject);
						ContentValues meetingValues = meeting.toContentValues();
						MeetingQueries.getInstance(this.context.get()).insertMeetingRequest(meetingValues);
						this.insertRemoteAttendeeFromMeeting(meeting, meetingObject);

						UserDatabaseHelper.getInstance(this.context.get()).notifyObserversOnUIThread(meeting.getUuid());
					}
				}

				// Sent once after all inserts, even for an empty array, so list views refresh a
				// single time per fetch.
				UserDatabaseHelper.getInstance(this.context.get()).notifyObserversOnUIThread("allMeetings");
			}
		}

		return responseObj;
	}

	private void insertRemoteAttendeeFromMeeting(Meeting meeting, JSONObject json) {
		if (this.context.get() != null) {
			JSONObject remoteAttendee;

			// The initiator is stored when the remote attendee started the meeting, otherwise the
			// invitee.
			if (meeting.isInitiatedByRemoteAttendee()) {
				remoteAttendee = json.optJSONObject("initiator");
			} else {
				remoteAttendee = json.optJSONObject("invitee");
			}

			// A meeting lacking the chosen party object is kept without an attendee row.
			if (remoteAttendee != null) {
				try {
					Attendee attendee = Attendee.attendeeFromJSON(this.context.get(), remoteAttendee, null);
					AttendeeQueries.getInstance(this.context.get()).insertAttendee(attendee);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static GetAllMeetingRequest createRequest(Context context, String state, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		GetAllMeetingRequest request;
		String apiHost = NativeNetworkingManager.getInstance(context).getApiHost();
		String apiKey = NativeNetworkingManager.getInstance(context).getApiKey();
		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		String eventUuid;

		if (currentEvent != null) {
			eventUuid = currentEvent.getUuid();
			String urlString = String.format("%s/v1/networks/%s/meetings?event_uuid=%s", apiHost, apiKey, eventUuid);
			// A null or empty state adds no filter. For example, state "pending" gives
			// "H/v1/networks/K/meetings?event_uuid=E&state=pending" for host H, key K and event E.
			if (!TextUtils.isEmpty(state)) {
				urlString += "&state=" + state;
			}

			request = new GetAllMeetingRequest(context, urlString, listener, errorListener);
			Map<String, String> headers = new HashMap<>();
			// The session token is sent in the X-Session-Token header.
			headers.put("X-Session-Token", NativeNetworkingManager.getInstance(context).getSessionToken());
			request.setHeaders(headers);
		} else {
			request = null;
		}

		return request;
	}
}
