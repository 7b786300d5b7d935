/*
 * Runs as a sticky service. onStartCommand sets this service as the GCM message listener and
 * stores the registration id, and onMessageReceived then routes each message. The two message
 * paths hand over the text differently: the broadcast carries it as extras, while the notification
 * path leaves it in MultiEventsApplication fields.
 */
package com.meldavo.push;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.meldavo.ApplicationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.EventsListActivity;
import com.meldavo.notifications.NotificationLauncher;
import com.meldavo.utils.Utils;

/**
 * Registers the device for push messages (the registration id is kept in the GCM preferences,
 * under the SNS application ARN) and turns each push message ("message", "meglink") into the push
 * dialog broadcast while the app is visible, otherwise into a notification whose message
 * NotificationLauncher shows when the app opens.
 */
public class AmazonPushNotificationService extends Service implements GoogleCloudMessaging.MessageListener {

    static final String PROPERTY_REG_ID = "registration_id";
    private static final String CHANNEL_ID = "push";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        gcm.setMessageListener(this);
        String snsArn = ApplicationManager.getInstance(this).getAmazonSnsArn();
        // register runs on every start command, and its result is stored as returned.
        String registrationId = gcm.register(snsArn);
        ApplicationManager.getGCMPreferences(this).edit().putString(PROPERTY_REG_ID, registrationId).apply();
        LoggingUtils.logd("Push registration for " + snsArn + " and topic "
                + ApplicationManager.getInstance(this).getAmazonSnsTopicArn());
        // START_STICKY lets the system restart the service after killing it, which registers
        // again.
        return START_STICKY;
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        String meglink = data.getString("meglink");
        // Foreground case: only the in-app broadcast is sent, and no notification is posted.
        if (Utils.isAnyActivityVisible(this)) {
            // The action depends on whether the events list is enabled, so that the matching
            // multi-event or single-event receiver shows the dialog.
            Intent intent = new Intent(EventsManager.getInstance().isEventsListEnabled()
                    ? "MULTI_EVENT_PUSH_NOTIFICATION_INTENT_ACTION" : "SINGLE_EVENT_PUSH_NOTIFICATION_INTENT_ACTION");
            // Limits the broadcast to this app's own receivers.
            intent.setPackage(getPackageName());
            intent.putExtra("PUSH_NOTIFICATION_MESSAGE_EXTRA", message);
            intent.putExtra("PUSH_NOTIFICATION_MEGLINK_EXTRA", meglink);
            sendBroadcast(intent);
            return;
        }
        MultiEventsApplication application = MultiEventsApplication.getInstance();
        // A later message overwrites these fields, so only the latest one is kept.
        application.pushNotificationMessage = message;
        application.pushNotificationMeglink = meglink;
        Intent open = new Intent(this, EventsListActivity.class);
        open.setAction(Intent.ACTION_MAIN);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every push; the
        // intent has no extras, so the message travels only through the application fields.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The id is the channel name's hash, which is fixed, so each push replaces the previous
        // notification instead of adding one.
        NotificationLauncher.postNotification(this, CHANNEL_ID.hashCode(), CHANNEL_ID, getString(R.string.app_name),
                message, pendingIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
