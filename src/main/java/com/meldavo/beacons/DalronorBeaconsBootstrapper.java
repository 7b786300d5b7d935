/*
 * Takes beacon messages from the beacon SDK's application bootstrapper and routes each one to one
 * of two displays. While any activity is visible, the content and url go out as a broadcast
 * addressed to this app's package. Otherwise the uuid, title, content and url are stored on the
 * MultiEventsApplication instance, and a notification is posted whose tap opens
 * EventsListActivity.
 */
package com.meldavo.beacons;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dalronor.sdk.bootstrapper.DalronorApplicationBootstrapper;
import com.meldavo.MultiEventsApplication;
import com.meldavo.eventsmanager.EventsManagerConstants;
import com.meldavo.main.EventsListActivity;
import com.meldavo.notifications.NotificationLauncher;
import com.meldavo.utils.Utils;

/**
 * The app's side of the Dalronor beacon SDK: a beacon message is shown as the in-app dialog
 * (BROADCAST_BEACON_EVENT) while an activity is visible, otherwise as a notification that opens
 * EventsListActivity with action BEACON_NOTIFICATION.
 */
public class DalronorBeaconsBootstrapper extends DalronorApplicationBootstrapper {

    private static final String CHANNEL_ID = "beacons";

    private final Context context;

    public DalronorBeaconsBootstrapper(Application application) {
        super(application);
        // The application is kept as the context, so it does not depend on any activity being
        // alive when a message arrives.
        this.context = application;
    }

    @Override
    protected void onBeaconMessage(String uuid, String title, String content, String url) {
        showBeaconMessage(context, uuid, title, content, url);
    }

    /**
     * Static, so the same routing can run with any Context and without a bootstrapper instance.
     */
    public static void showBeaconMessage(Context context, String uuid, String title, String content, String url) {
        if (Utils.isAnyActivityVisible(context)) {
            Intent intent = new Intent("BROADCAST_BEACON_EVENT");
            // setPackage limits delivery to receivers in this app's package.
            intent.setPackage(context.getPackageName());
            intent.putExtra("BROADCAST_PARAM_MESSAGE_CONTENT", content);
            intent.putExtra("BROADCAST_PARAM_MESSAGE_URL", url);
            context.sendBroadcast(intent);
            return;
        }
        MultiEventsApplication application = MultiEventsApplication.getInstance();
        // Stored only on the notification path; the broadcast path carries just the content and
        // the url.
        application.setBeaconNotificationUUID(uuid);
        application.setBeaconNotificationTitle(title);
        application.setBeaconNotificationContent(content);
        application.setBeaconNotificationUri(url);

        Intent open = new Intent(context, EventsListActivity.class);
        open.setAction(EventsManagerConstants.BEACON_NOTIFICATION);
        open.putExtra("BROADCAST_PARAM_MESSAGE_URL", url);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The uuid's hash serves as the request code, so with FLAG_UPDATE_CURRENT a later message
        // from the same beacon updates the extras of the earlier PendingIntent; a null uuid uses
        // 0. FLAG_IMMUTABLE keeps the intent from being changed by whoever sends it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, uuid == null ? 0 : uuid.hashCode(),
                open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The same hash is passed as the notification id, so the notification and its
        // PendingIntent share one number for each beacon.
        NotificationLauncher.postNotification(context, uuid == null ? 0 : uuid.hashCode(), CHANNEL_ID, title, content,
                pendingIntent);
    }
}
