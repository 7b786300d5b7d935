/*
 * Stand-in for com.google.android.gms.analytics.Tracker of Google Play services (not served by a
 * public registry). It logs its switches and reports nothing.
 */
package com.google.android.gms.analytics;

import android.util.Log;

public class Tracker {

    private static final String TAG = "GoogleAnalytics";

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        Log.d(TAG, trackingId + ": exception reporting " + enable);
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        Log.d(TAG, trackingId + ": advertising id collection " + enable);
    }

    public void enableAutoActivityTracking(boolean enable) {
        Log.d(TAG, trackingId + ": auto activity tracking " + enable);
    }
}
