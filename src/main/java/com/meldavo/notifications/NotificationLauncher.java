package com.meldavo.notifications;

import android.app.Activity;
import android.text.TextUtils;

import com.meldavo.MultiEventsApplication;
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

        if (!TextUtils.isEmpty(application.beaconNotificationContent) || !TextUtils.isEmpty(application.beaconNotificationUri)) {
            String meglink = application.beaconNotificationUri;
            if (!TextUtils.isEmpty(meglink)) {
                meglink = MeglinkUtils.constructMeglinkWithEventIdentifier(meglink);
            }
            megDialogManager.showBeaconNotificationDialog(application.beaconNotificationContent, meglink);

            application.beaconNotificationContent = null;
            application.beaconNotificationTitle = null;
            application.beaconNotificationUUID = null;
            application.beaconNotificationUri = null;
        }

        if (!TextUtils.isEmpty(application.pushNotificationMessage)) {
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
            application.sessionReminderEventName = null;
            application.sessionReminderEventIcon = null;
        }
    }
}
