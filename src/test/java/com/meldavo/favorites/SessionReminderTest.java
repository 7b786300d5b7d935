/*
 * Checks SessionReminderManager's alarms through Robolectric's AlarmManager shadow: one alarm per
 * session, set 15 minutes before it starts. The first test checks that a fired alarm gives a
 * notification when no activity is visible and a broadcast when one is. alarmAt picks an alarm by
 * its exact trigger time. The restart test forgets the singletons between creating and deleting a
 * reminder, so the deletion cannot use the manager instance that created it.
 */
package com.meldavo.favorites;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.meldavo.AppOnDevice;
import com.meldavo.MultiEventsApplication;
import com.meldavo.listview.ContentScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionReminderTest {

    @After
    public void closeEvent() throws Exception {
        AppOnDevice.forgetSingletons();
    }

    private static ShadowAlarmManager.ScheduledAlarm alarmAt(List<ShadowAlarmManager.ScheduledAlarm> alarms, long time) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            if (alarm.triggerAtTime == time) {
                return alarm;
            }
        }
        // Fails the test at once if no alarm matches the time exactly.
        throw new AssertionError("no alarm at " + time);
    }

    /**
     * Each favourite session gets its own alarm, 15 minutes (the bundled event's interval) before
     * it starts. When it fires, the reminder is a notification, or the in-app dialog's broadcast
     * while the app is on screen.
     */
    @Test
    public void reminderAlarmShowsTheSession() throws Exception {
        FragmentActivity activity = ContentScreens.openBundledEvent();
        SessionReminderManager.getInstance(activity).createSessionReminders("s-0001");
        SessionReminderManager.getInstance(activity).createSessionReminders("s-0002");
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Two sessions give exactly two alarms.
        assertEquals(2, alarms.size());

        MultiEventsApplication.getInstance().setActivityVisible(false);
        // s-0001 starts at 1810020600000L; less 900000 ms gives its alarm at 1810019700000L.
        alarmAt(alarms, 1810020600000L - 15 * 60000).operation.send();
        ContentScreens.idle(2000);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no activity visible, the fired alarm posts one notification whose text is the
        // session title.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("Opening keynote: Data at scale",
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());

        MultiEventsApplication.getInstance().setActivityVisible(true);
        // s-0002's alarm is at 1810026000000L less 900000 ms, that is 1810025100000L.
        alarmAt(alarms, 1810026000000L - 15 * 60000).operation.send();
        ContentScreens.idle(2000);
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The last broadcast sent must be the in-app reminder for s-0002.
        Intent dialog = broadcasts.get(broadcasts.size() - 1);
        assertEquals("sessionReminderMessageReceived", dialog.getAction());
        assertEquals("s-0002", dialog.getStringExtra("NOTIFICATION_SESSION_UUID"));
        // Still one notification, so the visible case posted none.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    /** A reminder set before the app started again is still removed with its session. */
    @Test
    public void reminderIsRemovedAfterARestart() throws Exception {
        FragmentActivity activity = ContentScreens.openBundledEvent();
        // The s-0001 reminder's trigger time, as in the test above.
        long showTime = 1810020600000L - 15 * 60000;
        SessionReminderManager.getInstance(activity).createSessionReminders("s-0001");
        // Forgetting the singletons here acts as the restart between creating and deleting.
        AppOnDevice.forgetSingletons();
        SessionReminderManager.getInstance(activity).deleteSessionReminder("s-0001");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // After the delete call two alarms are scheduled: the reminder at showTime and one other.
        assertEquals(2, alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Every alarm except the reminder itself is fired, so the reminder can only go away
            // through what those alarms do.
            if (alarm.triggerAtTime != showTime) {
                alarm.operation.send();
            }
        }
        ContentScreens.idle(500);
        // No alarm may remain at the reminder's time.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertNotEquals(showTime, alarm.triggerAtTime);
        }
    }
}
