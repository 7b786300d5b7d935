package com.meldavo.widget;

import android.util.Log;

/**
 * Measures the time since start() and logs it with a message.
 */
public class TimeWatch {

    private static final String TAG = "TimeWatch";

    private final long startTime;

    private TimeWatch() {
        startTime = System.currentTimeMillis();
    }

    public static TimeWatch start() {
        return new TimeWatch();
    }

    /**
     * Logs the elapsed time in seconds, e.g. "message: 1.25 s".
     */
    public void printTime(String message) {
        Log.d(TAG, message + ": " + (getElapsedMillis() / 1000.0) + " s");
    }

    /**
     * Logs the elapsed time in milliseconds.
     */
    public void printMillis(String message) {
        Log.d(TAG, message + ": " + getElapsedMillis() + " ms");
    }

    private long getElapsedMillis() {
        return System.currentTimeMillis() - startTime;
    }
}
