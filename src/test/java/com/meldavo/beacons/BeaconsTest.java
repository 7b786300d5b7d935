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
import com.meldavo.main.EventsListActivity;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BeaconsTest {

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    /**
     * The app configuration turns beacons on for this provider (the bundled one has them off);
     * opening the event then starts its service, as BaseActivity does.
     */
    private static MainActivity openEventWithBeacons(String service) throws Exception {
        EventsListActivity eventsList = AppOnDevice.launch().get();
        AppOnDevice.configure(new JSONObject().put("beacons_enabled", true).put("beacons_api_key", "beacons-key").put("beacons_service", service));
        return AppOnDevice.openEvent(eventsList).get();
    }

    /** Turning the switch off in the beacons settings stops the provider's service; on starts it again. */
    @Test
    public void theSettingsSwitchStopsAndStartsTheDalronorService() throws Exception {
        MainActivity activity = openEventWithBeacons("dalronor");

        FragmentLauncher.handleMeglink(activity, "", "meglink://ibeacons", 0, null);
        AppOnDevice.idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(String.valueOf(shown), shown instanceof BeaconsSettingsFragment);
        CompoundButton beaconsSwitch = (CompoundButton) shown.getView().findViewById(R.id.activateBeaconsButton);
        assertTrue(beaconsSwitch.isChecked());
        assertTrue(MultiEventsApplication.getInstance().getDalronorBootstrapper().deliverBeaconMessage("m1", "t", "c", null));

        beaconsSwitch.performClick();
        assertFalse(MultiEventsApplication.getInstance().getDalronorBootstrapper().deliverBeaconMessage("m2", "t", "c", null));
        beaconsSwitch.performClick();
        assertTrue(MultiEventsApplication.getInstance().getDalronorBootstrapper().deliverBeaconMessage("m3", "t", "c", null));
    }

    /** A beacon message that comes while the app is on screen is shown in a dialog. */
    @Test
    public void aBeaconMessageWhileTheAppIsVisibleShowsTheDialog() throws Exception {
        openEventWithBeacons("dalronor");

        assertTrue(MultiEventsApplication.getInstance().getDalronorBootstrapper().deliverBeaconMessage("m1", "Hall A", "Visit booth 12", null));
        AppOnDevice.idle();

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
        EventsListActivity eventsList = AppOnDevice.launch().get();
        AppOnDevice.configure(new JSONObject().put("beacons_enabled", true).put("beacons_api_key", "beacons-key").put("beacons_service", "cyrevik"));
        ActivityController<MainActivity> main = AppOnDevice.openEvent(eventsList);
        main.pause().stop();
        Context context = RuntimeEnvironment.getApplication();

        assertTrue(BeaconService.deliverNotification(context, "m2", "Hall B", "Coffee at booth 7", null));
        AppOnDevice.idle();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(notificationManager).getAllNotifications();
        assertEquals(1, notifications.size());
        Intent tapped = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals("BEACON_NOTIFICATION", tapped.getAction());

        Robolectric.buildActivity(EventsListActivity.class, tapped).setup();
        AppOnDevice.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Coffee at booth 7", shadowOf(dialog).getMessage().toString());
    }
}
