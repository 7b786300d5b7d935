/*
 * Stand-in for com.flurry.android.FlurryAgent, the Flurry analytics SDK (not served by a public
 * registry). It counts the open sessions and logs sessions, events and the user id; nothing is
 * sent anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private static int openSessions;

    private FlurryAgent() {
    }

    public static synchronized void onStartSession(Context context, String key) {
        openSessions++;
        Log.d(TAG, "session started (" + openSessions + " open)");
    }

    public static synchronized void onEndSession(Context context) {
        if (openSessions > 0) {
            openSessions--;
        }
        Log.d(TAG, "session ended (" + openSessions + " open)");
    }

    public static synchronized void onEvent(String eventId) {
        Log.d(TAG, "event: " + eventId);
    }

    public static synchronized void setUserId(String id) {
        Log.d(TAG, "user id: " + id);
    }
}
