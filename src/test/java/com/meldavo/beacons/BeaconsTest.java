/*
 * Checks beacon handling with the app in a test process. Each test forgets the singletons an
 * earlier test left behind, reports Bluetooth LE as present, and then turns beacons on in the
 * unpacked app configuration for one provider. Messages come in through that provider's entry
 * point: the application's getDalronorBootstrapper, or BeaconService.deliverNotification for the
 * cyrevik provider. Results are read from the delivery's return value, the latest alert dialog, or
 * the notification manager.
 */
package com.meldavo.beacons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.widget.CompoundButton;

import com.cyrevik.androidsdk.BeaconService;
import com.meldavo.AppOnDevice;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.listview.ContentScreens;
import com.meldavo.main.EventsListActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BeaconsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // This runs before anything else touches EventsManager, so each test builds fresh
        // singletons against its own configuration.
        AppOnDevice.forgetSingletons();
        // Makes hasSystemFeature report Bluetooth LE as supported for the rest of the test.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    /**
     * Beacons turned on for this provider in the unpacked app configuration (the bundled one has
     * them off); the app started again then starts the provider's service (BaseActivity).
     */
    private static void enableBeacons(String service) throws Exception {
        // The bundled event is opened first so that the configuration file exists before configure
        // reads and rewrites it.
        ContentScreens.openBundledEvent();
        AppOnDevice.configure(new JSONObject().put("beacons_enabled", true).put("beacons_api_key", "beacons-key").put("beacons_service", service));
    }

    /** Turning the switch off in the beacons settings stops the provider's service; on starts it again. */
    @Test
    public void theSettingsSwitchStopsAndStartsTheDalronorService() throws Exception {
        enableBeacons("dalronor");
        // The event is opened again after configure, so the activity that shows the settings
        // screen starts with beacons turned on.
        Fragment settings = ContentScreens.open(ContentScreens.openBundledEvent(), "meglink://ibeacons");
        assertTrue(String.valueOf(settings), settings instanceof BeaconsSettingsFragment);
        CompoundButton beaconsSwitch = (CompoundButton) settings.getView().findViewById(R.id.activateBeaconsButton);
        assertTrue(beaconsSwitch.isChecked());
        // deliverBeaconMessage returns whether the message was accepted, which the test takes as
        // the sign that the service runs. It is true now, false after the first click turns the
        // switch off, and true again after the second click.
        assertTrue(MultiEventsApplication.getInstance().getDalronorBootstrapper().deliverBeaconMessage("m1", "t", "c", null));

        beaconsSwitch.performClick();
        assertFalse(MultiEventsApplication.getInstance().getDalronorBootstrapper().deliverBeaconMessage("m2", "t", "c", null));
        beaconsSwitch.performClick();
        assertTrue(MultiEventsApplication.getInstance().getDalronorBootstrapper().deliverBeaconMessage("m3", "t", "c", null));
    }

    /** A beacon message that comes while the app is on screen is shown in a dialog. */
    @Test
    public void aBeaconMessageWhileTheAppIsVisibleShowsTheDialog() throws Exception {
        enableBeacons("dalronor");
        ContentScreens.openBundledEvent();

        assertTrue(MultiEventsApplication.getInstance().getDalronorBootstrapper().deliverBeaconMessage("m1", "Hall A", "Visit booth 12", null));
        ContentScreens.idle(250);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Visit booth 12", shadowOf(dialog).getMessage().toString());
    }

    /**
     * A beacon message that comes while the app is in the background is posted as a notification;
     * tapping it opens the events list, which shows the message.
     */
    @Test
    public void aBeaconMessageInTheBackgroundPostsANotificationThatOpensTheApp() throws Exception {
        enableBeacons("cyrevik");
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup, pause and stop leave the activity stopped, so the app is in the background when
        // the message arrives.
        Robolectric.buildActivity(EventsListActivity.class, launch).setup().pause().stop();

        assertTrue(BeaconService.deliverNotification(context, "m2", "Hall B", "Coffee at booth 7", null));
        ContentScreens.idle(250);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(notificationManager).getAllNotifications();
        // Exactly one notification is expected, so a second posting of the same message would fail
        // here.
        assertEquals(1, notifications.size());
        Intent tapped = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals("BEACON_NOTIFICATION", tapped.getAction());

        // Starting the events list with the tapped intent, whose action is BEACON_NOTIFICATION, is
        // what brings up the message dialog.
        Robolectric.buildActivity(EventsListActivity.class, tapped).setup();
        ContentScreens.idle(250);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Coffee at booth 7", shadowOf(dialog).getMessage().toString());
    }
}
