/*
 * Picks one of two paths by the intent action. showSessionReminder reads the session and event
 * extras and either broadcasts them to the visible UI, or stores them in MultiEventsApplication
 * and posts a notification under the reminder id. closeSessionReminder uses that same id to cancel
 * the notification and to look up the alarm, so the id must match the request code the alarm was
 * scheduled with.
 */
package com.meldavo.receiver;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.meldavo.Constants;
import com.meldavo.MultiEventsApplication;
import com.meldavo.favorites.SessionReminderManager;
import com.meldavo.main.EventsListActivity;
import com.meldavo.notifications.NotificationLauncher;
import com.meldavo.utils.Utils;

/**
 * Receives the session reminder alarms of SessionReminderManager. NOTIFICATION_SESSION_SHOW shows
 * the reminder: as the in-app dialog (through the sessionReminderMessageReceived broadcast that
 * BaseActivity handles) while an activity is visible, else as a notification that opens the
 * session. NOTIFICATION_CLOSE_SESSION removes that notification and the reminder's pending alarm.
 */
public class SessionNotificationReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "session_reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without an action are ignored, and so are unknown actions.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        if (intent.getAction().equals(Constants.NOTIFICATION_SESSION_SHOW)) {
            showSessionReminder(context, intent);
        } else if (intent.getAction().equals(Constants.NOTIFICATION_CLOSE_SESSION)) {
            closeSessionReminder(context, intent);
        }
    }

    private void showSessionReminder(Context context, Intent intent) {
        String sessionName = intent.getStringExtra(Constants.NOTIFICATION_SESSION_NAME);
        // The id is both the notification id and the PendingIntent request code; it is 0 when the
        // extra is missing.
        int id = intent.getIntExtra(Constants.NOTIFICATION_SESSION_ID, 0);
        String sessionUuid = intent.getStringExtra(Constants.NOTIFICATION_SESSION_UUID);
        String eventName = intent.getStringExtra(Constants.NOTIFICATION_SESSION_EVENT_NAME);
        String eventIdentifier = intent.getStringExtra(Constants.NOTIFICATION_SESSION_EVENT_IDENTIFIER);
        String eventIcon = intent.getStringExtra(Constants.NOTIFICATION_SESSION_EVENT_ICON);

        // The dialog broadcast carries the session name, uuid and event identifier, but not the
        // event name or icon.
        if (Utils.isAnyActivityVisible(context)) {
            Intent dialogIntent = new Intent(Constants.SESSION_NOTIFICATION_INTENT_ACTION);
            dialogIntent.putExtra(Intent.EXTRA_TEXT, sessionName);
            dialogIntent.putExtra(Constants.NOTIFICATION_SESSION_UUID, sessionUuid);
            dialogIntent.putExtra(Constants.NOTIFICATION_SESSION_EVENT_IDENTIFIER, eventIdentifier);
            context.sendBroadcast(dialogIntent);
            return;
        }

        MultiEventsApplication application = MultiEventsApplication.getInstance();
        // getInstance may give null here; the notification is posted anyway.
        if (application != null) {
            application.sessionReminder = sessionName;
            application.sessionReminderUuid = sessionUuid;
            application.sessionReminderEventName = eventName;
            application.sessionReminderEventIdentifier = eventIdentifier;
            application.sessionReminderEventIcon = eventIcon;
        }

        // The tap opens the session through the app's meglink deep link.
        Intent openIntent = new Intent(context, EventsListActivity.class);
        openIntent.setAction(Intent.ACTION_VIEW);
        openIntent.setData(Uri.parse(SessionReminderManager.getMeglinkFromUuid(eventIdentifier, sessionUuid)));
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code id keeps each reminder's PendingIntent apart; with a shared code,
        // FLAG_UPDATE_CURRENT would make every reminder open the last session.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The icon extra is a file path; a missing or undecodable file gives a null bitmap.
        Bitmap icon = TextUtils.isEmpty(eventIcon) ? null : BitmapFactory.decodeFile(eventIcon);
        // The event name is the title when it is set; otherwise the channel id is used.
        NotificationLauncher.postNotification(context, id, CHANNEL_ID, TextUtils.isEmpty(eventName) ? CHANNEL_ID : eventName,
                eventName, sessionName, contentIntent, icon);
    }

    private void closeSessionReminder(Context context, Intent intent) {
        // Reads the raw extra so that an absent or non-int value is not taken as id 0.
        Object id = intent.getExtras() != null ? intent.getExtras().get(Constants.NOTIFICATION_SESSION_ID) : null;
        if (!(id instanceof Integer)) {
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the shown notification; the call does nothing if it is not showing.
        notificationManager.cancel((Integer) id);

        // The reminder's alarm was scheduled with its id as request code.
        Intent showIntent = new Intent(context, SessionNotificationReceiver.class);
        showIntent.setAction(Constants.NOTIFICATION_SESSION_SHOW);
        // FLAG_NO_CREATE only looks up an existing PendingIntent, matched by action, component and
        // request code, not by extras; it gives null when no alarm is pending.
        PendingIntent alarm = PendingIntent.getBroadcast(context, (Integer) id, showIntent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (alarm != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm);
            // Cancelling the PendingIntent as well drops it, so a later FLAG_NO_CREATE lookup
            // finds nothing.
            alarm.cancel();
        }
    }
}
