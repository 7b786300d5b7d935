/*
 * Consumes pending notices from fields of the MultiEventsApplication singleton. launch checks the
 * beacon, push and session reminder notices in that order, may show a dialog for each in one call,
 * and nulls the fields of each one it shows so that a later call does not show it again. The
 * static postNotification methods post a system notification instead, making sure its channel
 * exists first.
 */
package com.meldavo.notifications;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.dialogs.MegDialogManager;
import com.meldavo.utils.MeglinkUtils;

/**
 * Shows the beacon, push and session reminder messages that arrived while the app was not
 * visible (kept in MultiEventsApplication), then forgets them.
 */
public class NotificationLauncher {

    private Activity activity;

    public NotificationLauncher(Activity activity) {
        this.activity = activity;
    }

    public void launch() {
        MultiEventsApplication application = MultiEventsApplication.getInstance();
        MegDialogManager megDialogManager = new MegDialogManager(activity);

        // A beacon notice with only a link and no text still shows a dialog.
        if (!TextUtils.isEmpty(application.beaconNotificationContent) || !TextUtils.isEmpty(application.beaconNotificationUri)) {
            String meglink = application.beaconNotificationUri;
            // Only a non-empty link is rewritten to carry the event identifier; a null or empty
            // one is passed on as is.
            if (!TextUtils.isEmpty(meglink)) {
                meglink = MeglinkUtils.constructMeglinkWithEventIdentifier(meglink);
            }
            megDialogManager.showBeaconNotificationDialog(application.beaconNotificationContent, meglink);

            application.beaconNotificationContent = null;
            // Title and UUID are not shown, but they are cleared with the rest so no beacon state
            // remains.
            application.beaconNotificationTitle = null;
            application.beaconNotificationUUID = null;
            application.beaconNotificationUri = null;
        }

        if (!TextUtils.isEmpty(application.pushNotificationMessage)) {
            // The meglink may be null; only the message decides whether a dialog is shown.
            megDialogManager.showPushNotificationDialog(application.pushNotificationMessage, application.pushNotificationMeglink);

            application.pushNotificationMessage = null;
            application.pushNotificationMeglink = null;
        }

        if (!TextUtils.isEmpty(application.sessionReminder)) {
            megDialogManager.showSessionReminderNotificationDialog(application.sessionReminder, application.sessionReminderUuid,
                    application.sessionReminderEventIdentifier);

            application.sessionReminder = null;
            application.sessionReminderUuid = null;
            application.sessionReminderEventIdentifier = null;
            // Name and icon are not passed to the dialog, but they are cleared so no reminder
            // state remains.
            application.sessionReminderEventName = null;
            application.sessionReminderEventIcon = null;
        }
    }

    /**
     * Posts a system notification (on its channel, created when needed) that runs contentIntent
     * when tapped.
     */
    public static void postNotification(Context context, int id, String channelId,
                                        String title, String text, PendingIntent contentIntent) {
        // The channel takes the app's name, and no large icon is set.
        postNotification(context, id, channelId, context.getString(R.string.app_name), title, text, contentIntent, null);
    }

    /**
     * The same, on a channel of the given name, with a large icon when one is given.
     */
    public static void postNotification(Context context, int id, String channelId, String channelName,
                                        String title, String text, PendingIntent contentIntent, Bitmap largeIcon) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26. The call runs on each post, and for an ID that
            // already exists it does not create a second channel.
            manager.createNotificationChannel(new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Auto-cancel removes the notification once the user taps it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        // Posting again with the same id replaces the earlier notification instead of adding
        // another.
        manager.notify(id, builder.build());
    }
}
