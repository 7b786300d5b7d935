/*
 * Stand-in for Google Cloud Messaging (Google Play services, not served): push delivery is a
 * device service and is not rebuilt. register returns a registration token of this app install;
 * a push message comes in through deliverMessage (what the push service would hand the device)
 * and reaches the listener on the main looper.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class GoogleCloudMessaging {

    public interface MessageListener {
        void onMessageReceived(String from, Bundle data);
    }

    private static GoogleCloudMessaging instance;

    private final String token = UUID.randomUUID().toString();
    private MessageListener listener;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public String register(String... senderIds) {
        return token;
    }

    public void setMessageListener(MessageListener listener) {
        this.listener = listener;
    }

    /**
     * Entry point of a push message. Returns false, and drops it, when no listener is set.
     */
    public boolean deliverMessage(final String from, final Bundle data) {
        final MessageListener target = listener;
        if (target == null) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onMessageReceived(from, data);
            }
        });
        return true;
    }
}
