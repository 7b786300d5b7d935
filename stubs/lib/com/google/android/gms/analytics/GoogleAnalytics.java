/*
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics of Google Play services (not
 * served by a public registry). It keeps the trackers it hands out, logs the settings and sends
 * nothing anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

    private static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics instance;

    private final Map<String, Tracker> trackers = new HashMap<>();

    private GoogleAnalytics() {
    }

    /**
     * One instance per process.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Logs the dispatch period in seconds; there is nothing to dispatch.
     */
    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        Log.d(TAG, "local dispatch period " + dispatchPeriodInSeconds + " s");
    }

    /**
     * Returns the tracker of this tracking id, creating it on first use.
     */
    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }
}
