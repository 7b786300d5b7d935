/*
 * Stand-in for com.dalronor.sdk.bootstrapper.DalronorApplicationBootstrapper of the Dalronor
 * beacon SDK (not obtainable). It keeps whether the service is active (activated with an API key,
 * or disabled) and logs the host app's foreground and background changes. The beacon hardware and
 * the vendor's cloud are not rebuilt: a beacon message comes in through deliverBeaconMessage, which
 * hands it to the app's subclass through onBeaconMessage on the main looper while the service is
 * active.
 */
package com.dalronor.sdk.bootstrapper;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class DalronorApplicationBootstrapper {

    private static final String TAG = "DalronorBootstrapper";

    private volatile boolean active;

    public DalronorApplicationBootstrapper(Application application) {
    }

    /**
     * Starts the service for this API key; an empty key leaves it inactive.
     */
    public void activateService(String apiKey) {
        this.active = !TextUtils.isEmpty(apiKey);
        Log.d(TAG, active ? "service activated" : "service not activated: no API key");
    }

    public void hostApplicationInForeground() {
        Log.d(TAG, "host application in the foreground");
    }

    public void hostApplicationInBackground() {
        Log.d(TAG, "host application in the background");
    }

    /**
     * Stops the service; messages delivered afterwards are dropped until it is activated again.
     */
    public void disableServiceCompletely(Context context) {
        active = false;
        Log.d(TAG, "service disabled");
    }

    /**
     * Entry point of a beacon message (what the device and the vendor's cloud would produce).
     * Returns false, and drops the message, when the service is not active.
     */
    public boolean deliverBeaconMessage(final String uuid, final String title, final String content,
                                        final String url) {
        if (!active) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onBeaconMessage(uuid, title, content, url);
            }
        });
        return true;
    }

    /**
     * Called on the main looper for each delivered beacon message; the app's subclass overrides it.
     *
     * @param uuid    identifier of the message
     * @param title   title of the message
     * @param content text of the message
     * @param url     link that goes with the message, may be null
     */
    protected void onBeaconMessage(String uuid, String title, String content, String url) {
    }
}
