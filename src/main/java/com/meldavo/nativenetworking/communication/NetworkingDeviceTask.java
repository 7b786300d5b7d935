/*
 * Sends one request per run. To register, it POSTs the device id, the platform and the push token
 * to the devices collection; to unregister, it DELETEs that collection's entry for this device id.
 * Both requests carry the session token header. The response status and any failure are only
 * logged, so the caller gets no result back.
 */
package com.meldavo.nativenetworking.communication;

import android.content.Context;
import android.provider.Settings;

import com.artifex.mupdf.AsyncTask;
import com.meldavo.ApplicationManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.service.HttpsNetworkManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this device with the networking server after a log-in, or removes it on logout. The
 * device is named by its Android id; the push token is sent when the push service has stored one.
 * URL, device id and session token are read when the task is made, since logout clears the token
 * right after starting the task.
 */
public class NetworkingDeviceTask extends AsyncTask<Void, Void, Void> {

    public enum ACTION {
        REGISTER, UNREGISTER
    }

    private final ACTION action;

    private final String urlString;

    private final String deviceId;

    private final String pushToken;

    private final String sessionToken;

    public NetworkingDeviceTask(Context context, ACTION action) {
        this.action = action;
        this.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null when no token is stored under "registration_id"; JSONObject.put with a null value
        // removes the key, so the request then has no push_token field.
        this.pushToken = ApplicationManager.getGCMPreferences(context).getString("registration_id", null);
        this.sessionToken = NativeNetworkingManager.getInstance(context).getSessionToken();

        String apiHost = NativeNetworkingManager.getInstance(context).getApiHost();
        String apiKey = NativeNetworkingManager.getInstance(context).getApiKey();
        String devicesUrl = String.format("%s/v1/networks/%s/devices", apiHost, apiKey);
        // Register posts to the collection, e.g. host/v1/networks/key/devices, while unregister
        // deletes host/v1/networks/key/devices/<device id>.
        this.urlString = action == ACTION.REGISTER ? devicesUrl : devicesUrl + "/" + deviceId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpClient client = HttpsNetworkManager.getDefaultHttpClient();
        // Sets a 10-second connection timeout and leaves the socket read timeout unchanged.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);

        try {
            HttpUriRequest request;
            if (action == ACTION.REGISTER) {
                HttpPost post = new HttpPost(urlString);
                StringEntity entity = new StringEntity(getRequestJSON().toString(), "UTF-8");
                entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                post.setEntity(entity);
                request = post;
            } else {
                request = new HttpDelete(urlString);
            }
            // Uses the token captured in the constructor, so clearing the stored token after the
            // task starts does not change this request.
            request.setHeader("X-Session-Token", sessionToken);

            HttpResponse response = client.execute(request);
            // Any status, success or error, is only logged, and the task makes no retry.
            LoggingUtils.logd("Networking device " + action + ": " + response.getStatusLine().getStatusCode());
        } catch (Exception e) {
            // Network and JSON errors are caught and logged, so a failed register or unregister is
            // silent to the user.
            LoggingUtils.logMessage("Networking device " + action + " failed", e);
        }
        return null;
    }

    private JSONObject getRequestJSON() throws JSONException {
        JSONObject requestJSON = new JSONObject();
        requestJSON.put("device_id", deviceId);
        requestJSON.put("platform", "android");
        requestJSON.put("push_token", pushToken);
        return requestJSON;
    }
}
