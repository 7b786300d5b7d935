package com.meldavo.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.meldavo.AppOnDevice;
import com.meldavo.listview.ContentScreens;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * The push service that opening the event starts registers the device; a push message then
     * shows the push dialog, and its OK opens the message's meglink.
     */
    @Test
    public void aPushMessageShowsTheDialogWhoseOkOpensItsMeglink() throws Exception {
        AppOnDevice.forgetSingletons();
        MainActivity activity = ContentScreens.openBundledEvent();
        Intent pushService = shadowOf(activity).getNextStartedService();
        while (pushService != null && !pushService.getComponent().getClassName().equals(AmazonPushNotificationService.class.getName())) {
            pushService = shadowOf(activity).getNextStartedService();
        }
        Robolectric.buildService(AmazonPushNotificationService.class, pushService).create().startCommand(0, 1);

        Bundle push = new Bundle();
        push.putString("message", "The keynote starts in hall B");
        push.putString("meglink", "meglink://booth/collection");
        assertTrue(GoogleCloudMessaging.getInstance(activity).deliverMessage("sns", push));
        ContentScreens.idle(250);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The keynote starts in hall B", shadowOf(dialog).getMessage().toString());

        // On a device the activity's receiver gets the activity as its context (Robolectric hands
        // it a base context, with which the dialog offers no link): the broadcast again, as there.
        ContentScreens.receiveInActivity(activity, "MULTI_EVENT_PUSH_NOTIFICATION_INTENT_ACTION");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ContentScreens.idle(250);
        Fragment shown = ContentScreens.shownFragment(activity);
        assertTrue(String.valueOf(shown), shown instanceof ListViewFragment);
    }
}
