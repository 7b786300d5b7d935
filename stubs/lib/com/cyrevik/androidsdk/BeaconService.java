/*
 * Stand-in for com.cyrevik.androidsdk.BeaconService of the CyreVik beacon SDK (not obtainable).
 * init starts the service with an API key, registerReceiver registers the app's receiver for the
 * SDK's notification broadcast, terminate stops the service and unregisters the receivers. The
 * beacon hardware and the vendor's cloud are not rebuilt: a beacon message comes in through
 * deliverNotification, which sends ACTION_NOTIFICATION (extras EXTRA_UUID, EXTRA_TITLE,
 * EXTRA_CONTENT, EXTRA_URL) to the registered receivers while the service runs.
 */
package com.cyrevik.androidsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class BeaconService {

    public static final String ACTION_NOTIFICATION = "com.cyrevik.androidsdk.NOTIFICATION";
    public static final String EXTRA_UUID = "com.cyrevik.androidsdk.EXTRA_UUID";
    public static final String EXTRA_TITLE = "com.cyrevik.androidsdk.EXTRA_TITLE";
    public static final String EXTRA_CONTENT = "com.cyrevik.androidsdk.EXTRA_CONTENT";
    public static final String EXTRA_URL = "com.cyrevik.androidsdk.EXTRA_URL";

    private static final String TAG = "CyreVikBeaconService";

    private static boolean running;
    private static final List<BroadcastReceiver> receivers = new ArrayList<>();

    private BeaconService() {
    }

    /**
     * Starts the service for this API key; an empty key leaves it stopped.
     */
    public static synchronized void init(Context context, String key) {
        running = !TextUtils.isEmpty(key);
        Log.d(TAG, running ? "service started" : "service not started: no API key");
    }

    /**
     * Registers the receiver for ACTION_NOTIFICATION, within this app only.
     */
    public static synchronized void registerReceiver(Context context, BroadcastReceiver receiver) {
        Context appContext = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(ACTION_NOTIFICATION);
        if (Build.VERSION.SDK_INT >= 33) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
        receivers.add(receiver);
    }

    /**
     * Stops the service and unregisters the receivers.
     */
    public static synchronized void terminate(Context context) {
        running = false;
        Context appContext = context.getApplicationContext();
        for (BroadcastReceiver receiver : receivers) {
            try {
                appContext.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // Already unregistered.
            }
        }
        receivers.clear();
        Log.d(TAG, "service terminated");
    }

    /**
     * Entry point of a beacon message (what the device and the vendor's cloud would produce).
     * Returns false, and drops the message, when the service is not running.
     */
    public static synchronized boolean deliverNotification(Context context, String uuid, String title,
                                                           String content, String url) {
        if (!running) {
            return false;
        }
        Intent intent = new Intent(ACTION_NOTIFICATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_UUID, uuid);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_URL, url);
        context.getApplicationContext().sendBroadcast(intent);
        return true;
    }
}
