/*
 * Runs the checks and builds the document on the caller's thread, then posts it on a new
 * background thread. It stops quietly when the activity is null, when sync is off or when either
 * login preference is empty. The outcome is only logged: nothing reports back to the caller and
 * nothing retries.
 */
package com.meldavo.ngn.services;

import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.service.HttpsNetworkManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;

/**
 * Posts the NGN "my plan" document (WriteNGNXml) when NGN sync is enabled for the current event
 * and the event's emailLogin / passwordLogin preferences are set. The document goes to
 * {server_url}/ngn/myplan, the server named in the app configuration.
 */
public class SyncMyplanService {

    static final String MYPLAN_PATH = "/ngn/myplan";

    public static void executePostMyPlanIfLoggedIn(FragmentActivity activity) {
        if (activity == null || !CurrentEventConfigurationProvider.isNGNSyncEnabled()) {
            return;
        }
        SharedPreferences preferences = EventsManager.getEventSharedPreferences(activity);
        if (TextUtils.isEmpty(preferences.getString("emailLogin", null))
                || TextUtils.isEmpty(preferences.getString("passwordLogin", null))) {
            return;
        }
        final String xml;
        try {
            // The document is written before the thread starts, so the activity is used only on
            // the calling thread. A failure here ends the call without sending any request.
            xml = WriteNGNXml.writeXml(activity);
        } catch (Exception e) {
            LoggingUtils.loge("NGN my plan document could not be written", e);
            return;
        }
        final String url = EventsManager.getInstance().getServerUrl() + MYPLAN_PATH;
        new Thread(new Runnable() {
            @Override
            public void run() {
                postMyPlan(url, xml);
            }
        }).start();
    }

    private static void postMyPlan(String url, String xml) {
        HttpClient client = HttpsNetworkManager.getDefaultHttpClient();
        // Only the connect step is bounded, at 10000 ms (10 s); no wait limit for the response is
        // set here.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
        try {
            HttpPost post = new HttpPost(url);
            StringEntity entity = new StringEntity(xml, "UTF-8");
            entity.setContentType(new BasicHeader("Content-Type", "application/xml"));
            post.setEntity(entity);
            HttpResponse response = client.execute(post);
            // Any status, including an error code, is only logged.
            LoggingUtils.logd("NGN my plan posted, status " + response.getStatusLine().getStatusCode());
        } catch (Exception e) {
            LoggingUtils.loge("NGN my plan post failed", e);
        }
    }
}
