/*
 * Builds, in the background, a PUT to the blocked-times address of the current network and event,
 * with the session token header and a JSON body of the given spans. It then maps the response
 * status to a result. onPostExecute broadcasts that result on the main thread, and the
 * availability fragment listens for it. Any exception, including one caused by a null current
 * event, ends as RequestFailed.
 */
package com.meldavo.nativenetworking.availability;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.NetworkingConstants.AttendeeAvailableMeetingTimesUpdateResult;
import com.meldavo.service.HttpsNetworkManager;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the logged attendee's blocked times for the current event with a PUT to the address they
 * are fetched from, and broadcasts BROADCAST_ATTENDEE_AVAILABLE_TIMES_UPDATE_FINISHED with the
 * result.
 */
public class UpdateLoggedAttendeeMeetingsAvailabilityTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private List<AvailableTime> blockedTimesList;
    /**
     * Every path in doInBackground overwrites this value, so Undefined is only a starting value.
     */
    private AttendeeAvailableMeetingTimesUpdateResult result = AttendeeAvailableMeetingTimesUpdateResult.Undefined;

    public UpdateLoggedAttendeeMeetingsAvailabilityTask(Context context, List<AvailableTime> blockedTimesList) {
        this.context = context;
        this.blockedTimesList = blockedTimesList;
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpClient httpclient = HttpsNetworkManager.getDefaultHttpClient();
        // Sets a connection timeout of 10000 ms (10 s) and leaves the socket read timeout as the
        // client set it.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);

        String host = NativeNetworkingManager.getInstance(context).getApiHost();
        String network = NativeNetworkingManager.getInstance(context).getApiKey();
        try {
            // If getCurrentEvent returns null, getUuid throws here, and the catch below turns that
            // into RequestFailed.
            String eventId = EventsManager.getInstance().getCurrentEvent().getUuid();
            HttpPut httpPut = new HttpPut(String.format("%s/v1/networks/%s/blocked_times/%s", host, network, eventId));
            httpPut.setHeader("X-Session-Token", NativeNetworkingManager.getInstance(context).getSessionToken());
            StringEntity se = new StringEntity(getRequestJSON().toString(), HTTP.UTF_8);
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            httpPut.setEntity(se);

            HttpResponse response = httpclient.execute(httpPut);
            int statusCode = response.getStatusLine().getStatusCode();
            // Only 200 counts as success. A 401 becomes Invalid so that the fragment clears the
            // token, and any other status, e.g. 204 or 500, becomes RequestFailed.
            if (statusCode == 200) {
                result = AttendeeAvailableMeetingTimesUpdateResult.Succeeded;
            } else if (statusCode == 401) {
                result = AttendeeAvailableMeetingTimesUpdateResult.Invalid;
            } else {
                result = AttendeeAvailableMeetingTimesUpdateResult.RequestFailed;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = AttendeeAvailableMeetingTimesUpdateResult.RequestFailed;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Intent intent = new Intent(NetworkingConstants.BROADCAST_ATTENDEE_AVAILABLE_TIMES_UPDATE_FINISHED);
        intent.putExtra("BROADCAST_PARAM_RESULT", result);
        // Sent through the context given at construction, which the fragment passes as the
        // application context.
        context.sendBroadcast(intent);
    }

    /** {"blocked_time_spans": [{"start_time": "<epoch s>", "end_time": "<epoch s>"}]} */
    private JSONObject getRequestJSON() throws Exception {
        JSONArray spans = new JSONArray();
        for (AvailableTime blocked : blockedTimesList) {
            JSONObject span = new JSONObject();
            // Milliseconds are divided by 1000 and sent as strings, e.g. 1500000000999 ms becomes
            // "1500000000", so any sub-second part is dropped.
            span.put(NetworkingConstants.AVAILABLE_TIMES_START_TIME, String.valueOf(blocked.getStartTimeMillis() / 1000));
            span.put(NetworkingConstants.AVAILABLE_TIMES_END_TIME, String.valueOf(blocked.getEndTimeMillis() / 1000));
            spans.put(span);
        }
        JSONObject requestJSON = new JSONObject();
        requestJSON.put(NetworkingConstants.AVAILABLE_TIMES_BLOCKED_TIME_SPANS, spans);
        return requestJSON;
    }
}
