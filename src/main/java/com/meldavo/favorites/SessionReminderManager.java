/*
 * Schedules and cancels session reminder alarms as AlarmManager broadcasts to
 * SessionNotificationReceiver. createSessionReminders records an id taken from the uuid's
 * hashCode, reads the session row for its start time and title, and sets an RTC_WAKEUP alarm at
 * the start time minus the configured reminder interval. deleteSessionReminder schedules a close
 * broadcast one second ahead for each uuid, carrying the same hashCode id so the receiver can
 * match the reminder. deleteSesssionReminders runs that over the comma-separated session uuids
 * that FavoritesManager returns. Methods that use the weakly held context do nothing when it is
 * null.
 */
package com.meldavo.favorites;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.receiver.SessionNotificationReceiver;
import com.meldavo.utils.DateTimeUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;

public class SessionReminderManager {
    static SessionReminderManager instance;
    /**
     * Maps session uuid to alarm id, which is always uuid.hashCode(); deleteSessionReminder
     * recomputes the hash instead of reading this map.
     */
    private HashMap<String, Integer> sessionReminderIDs = new HashMap<>();
    private WeakReference<Context> weakContext;

    private SessionReminderManager(Context context) {
        weakContext = new WeakReference<>(context);
    }

    // Singleton used to provide access to class.
    public static SessionReminderManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SessionReminderManager.class) {
                if (instance == null) {
                    // Only the first caller's application context is kept; context arguments on
                    // later calls are ignored.
                    instance = new SessionReminderManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    public static String getMeglinkFromUuid(String eventIdentifier, String uuid) {
        // meglink://events/<event Identifier>/<ENTITY>/<uuid>
        String sessionEntity = "SESSION";
        return "meglink://events/" + eventIdentifier + "/" + sessionEntity + "/" + uuid;
    }

    public boolean isSessionRemindersEnabled() {
        return CurrentEventConfigurationProvider.isSessionRemindersEnabled();
    }

    /**
     * Derives the id from the session uuid and stores it before scheduling, because the alarm
     * takes its id from sessionReminderIDs. Calling again keeps the same id.
     */
    public void createSessionReminders(String sessionUuid) {
        sessionReminderIDs.put(sessionUuid, sessionUuid.hashCode());
        createScheduledSessionReminderNotification(sessionUuid);
    }

    /**
     * uuids is comma-separated. For each uuid, a close broadcast carrying its uuid-derived id is
     * scheduled one second from now.
     */
    public void deleteSessionReminder(String uuids) {
        if (weakContext.get() != null) {
            // An empty string splits into one empty uuid, whose hashCode is 0, so one close
            // broadcast with id 0 is still scheduled.
            String uuidsArray[] = uuids.split(",");
            for (String uuid : uuidsArray) {
                Intent removeIntent = new Intent(weakContext.get(), SessionNotificationReceiver.class);
                removeIntent.setAction("com.meldavo.NOTIFICATION_CLOSE_SESSION");
                removeIntent.putExtra("NOTIFICATION_SESSION_ID", uuid.hashCode());
                removeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The request code is the uuid hash. FLAG_UPDATE_CURRENT makes a repeat for the
                // same uuid replace the pending close alarm instead of adding a second one. Its
                // action differs from the show intent, so it does not replace the reminder alarm.
                PendingIntent mAlarmSender = PendingIntent.getBroadcast(weakContext
                        .get(), uuid.hashCode(), removeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                Calendar c = Calendar.getInstance();
                c.add(Calendar.SECOND, 1);
                long firstTime = c.getTimeInMillis();
                AlarmManager am = (AlarmManager) weakContext.get().getSystemService(Context.ALARM_SERVICE);
                am.set(AlarmManager.RTC_WAKEUP, firstTime, mAlarmSender);
            }
        }
    }

    public void deleteSesssionReminders() {
        if (weakContext.get() != null) {
            String uuids = FavoritesManager
                    .getInstance(weakContext.get())
                    .getFavoriteUuidsStringForEntity(DatabaseEntityHelper.DatabaseEntityAliases.SESSION);
            deleteSessionReminder(uuids);
        }
    }

    private void createScheduledSessionReminderNotification(String sessionUuid) {
        if (weakContext.get() != null) {
            Cursor c = DBQueriesProvider.getSessionQuery(weakContext.get(), null, sessionUuid, EntityColumns.UUID)
                    .toCursor(weakContext.get());
            // Only the first matching row is used. When there is no row, nothing is scheduled, but
            // the cursor is still closed below.
            if (c != null && c.moveToFirst()) {
                ContentValues annotationValues = new ContentValues();
                DatabaseUtils.copyCursorToContentValues(c, annotationValues);
                String startTimeString = c.getString(c
                        .getColumnIndex(EntityColumns.SESSION.START_TIME_EPOCH));
                String sessionName = c.getString(c.getColumnIndex(EntityColumns.TITLE));

                // The start epoch in milliseconds is compared with now, so sessions that have
                // already begun get no alarm. A reminder time that is already past still gets
                // scheduled, and AlarmManager fires such an alarm right away.
                if ((startTimeString != null) && (Long.parseLong(startTimeString) >= System.currentTimeMillis())) {
                    Calendar startTime = DateTimeUtils.parseDatabaseTimeToCalendar(startTimeString);
                    // Example: a 10:00 start with an interval of 15 gives an alarm at 9:45.
                    startTime.add(Calendar.MINUTE, -(CurrentEventConfigurationProvider
                            .getSessionReminderInterval()));
                    // The id is unboxed from the map. createSessionReminders stores it before
                    // calling this method, so it is present on that path.
                    setSessionReminderAlarm(weakContext.get(), startTime.getTimeInMillis(),
                            sessionName, sessionReminderIDs.get(sessionUuid), sessionUuid);
                }
            }
            if (c != null) {
                c.close();
            }
        }
    }

    private void setSessionReminderAlarm(Context context, long millis, String sessionName, int id,
                                         String uuid) {
        Intent alarmIntent = new Intent(context, SessionNotificationReceiver.class);
        alarmIntent.putExtra("NOTIFICATION_SESSION_NAME", sessionName);
        alarmIntent.putExtra("NOTIFICATION_SESSION_ID", id);
        alarmIntent.putExtra("NOTIFICATION_SESSION_UUID", uuid);
        alarmIntent.putExtra("NOTIFICATION_SESSION_EVENT_NAME",
                CurrentEventConfigurationProvider.getEventDisplayName());
        // The event identifier extra is left out when there is no current event.
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            alarmIntent.putExtra("NOTIFICATION_SESSION_EVENT_IDENTIFIER",
                    currentEvent.getIdentifier());
        }
        alarmIntent.putExtra("NOTIFICATION_SESSION_EVENT_ICON",
                CurrentEventConfigurationProvider.getEventIconFilePath());
        alarmIntent.setAction("com.meldavo.NOTIFICATION_SESSION_SHOW");
        PendingIntent mAlarmSender =
                PendingIntent.getBroadcast(context, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, millis, mAlarmSender);
    }

}
