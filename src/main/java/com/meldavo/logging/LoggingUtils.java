package com.meldavo.logging;

import android.app.Activity;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.meldavo.ApplicationManager;

/**
 * Logging for the whole app. Debug, info and error lines go to android.util.Log. The Google
 * Analytics screen views and events are written to the log under their own tag; the
 * "action|meglink://..." analytics lines are Flurry events. setupAirbrake stands in for the crash reporter: it logs any uncaught
 * exception with the environment of app_config.json and then hands it on.
 */
public class LoggingUtils {

    private static final String TAG = "meldavo";
    private static final String ANALYTICS_TAG = "meldavo-analytics";

    private static boolean crashReportingSetUp = false;
    private static String environment = null;

    public static synchronized void setupAirbrake(Activity activity) {
        if (crashReportingSetUp) {
            return;
        }
        crashReportingSetUp = true;
        environment = ApplicationManager.getInstance(activity).getEnvironment();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.e(TAG, "Uncaught exception (" + environment + ") in " + thread.getName(), throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    public static void logd(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logi(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void loge(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }

    /**
     * A message for the crash reporter; the throwable may be null.
     */
    public static void logMessage(String message, Throwable throwable) {
        Log.w(TAG, String.valueOf(message), throwable);
    }

    public static void logEventInGA(String category, String action, String label) {
        Log.i(ANALYTICS_TAG, "event: " + category + " / " + action + " / " + label);
    }

    public static void logViewInGA(String screenName) {
        Log.i(ANALYTICS_TAG, "view: " + screenName);
    }

    public static void logInAnalytics(String actionAndMeglink) {
        FlurryAgent.onEvent(actionAndMeglink);
    }
}
