/*
 * Robolectric tests of the app's start path, each launching EventsListActivity through
 * ContentScreens.launch. Where a server is needed, a local EventPlatformServer is started over a
 * temporary copy of src/main/event-sources, and the device's app configuration is pointed at its
 * URL. Row 0 of the events list is the bundled event and row 1 the event only on the server.
 * openEvent taps row 0 and builds MainActivity from the recorded intent, and download taps row 1.
 * Downloads and installs run in the background, so settle polls a condition while advancing the
 * main looper. Tests change versions or passwords in JSON files before the step that reads them.
 */
package com.meldavo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.meldavo.R;
import com.meldavo.dialogs.AuthenticationDialog;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.listview.ContentScreens;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.provider.MultiEventContentProvider;
import com.meldavo.stubserver.EventPlatformServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start of the app as the launcher starts it, against the event-platform stand-in: the first
 * launch unpacks the bundled configuration and event and lists both events; the server-only event
 * is downloaded on a tap; newer app configuration and event packages are installed; the event on
 * the device opens in MainActivity, which asks for the event password when the event has one.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    /**
     * The event bundled with the app, always row 0 of the events list.
     */
    private static final String BUNDLED = "bigdata2027";
    /**
     * The event known only to the server, row 1 of the list until it is downloaded.
     */
    private static final String SERVER_ONLY = "aisummit2027";

    /**
     * A JUnit rule that gives each test its own folder for the server's sources and deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Null until startServer runs, which is why stop checks it before stopping.
     */
    private EventPlatformServer server;

    /**
     * Stops the server and leaves no current event or open database for the next test.
     */
    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
        EventsManager.getInstance().setCurrentEvent(null);
        MultiEventContentProvider.closeDatabase(RuntimeEnvironment.getApplication());
    }

    @Test
    public void firstLaunchUnpacksBundledContentAndListsBothEvents() throws Exception {
        EventsListActivity activity = ContentScreens.launch();

        ListView list = (ListView) activity.findViewById(R.id.events_list);
        // Both events are listed even before anything is downloaded.
        assertEquals(2, list.getAdapter().getCount());
        Event bundled = (Event) list.getAdapter().getItem(0);
        assertEquals(BUNDLED, bundled.getIdentifier());
        assertEquals(Event.EventContentStatus.ContentOnDevice, bundled.getContentStatus());
        // The server-only event is listed but not yet on the device.
        assertEquals(Event.EventContentStatus.ContentNotOnDevice, ((Event) list.getAdapter().getItem(1)).getContentStatus());
        // The bundled database file is unpacked on the first launch.
        assertNotNull(PackageManager.getInstance().getFile(BUNDLED, "android_data", "database.sqlite"));
    }

    @Test
    public void tappingTheServerOnlyEventDownloadsIt() throws Exception {
        EventsListActivity activity = ContentScreens.launch();
        // The server is started after the launch because startServer rewrites the app
        // configuration file that the launch unpacked.
        startServer(sources());

        download(activity);
        assertNotNull(PackageManager.getInstance().getFile(SERVER_ONLY, "android_data", "database.sqlite"));
        // A download installs both the data package and the menu package of the event.
        assertNotNull(PackageManager.getInstance().getSubpackageConfiguration(SERVER_ONLY, "android_menu"));
    }

    @Test
    public void aDownloadThatFailsLeavesTheEventOffTheDevice() throws Exception {
        EventsListActivity activity = ContentScreens.launch();
        File sources = sources();
        // The server's copy loses the event's source folder, so the download of that event fails.
        FileUtils.deleteDirectory(new File(sources, "events/" + SERVER_ONLY));
        startServer(sources);

        final Event serverOnly = tapEvent(activity, 1);

        // Waits until the event is reported as not on the device.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return serverOnly.getContentStatus() == Event.EventContentStatus.ContentNotOnDevice;
            }
        });
        // The failed download leaves no android_data directory behind.
        assertFalse(PackageManager.getInstance().getSubpackageDirectory(SERVER_ONLY, "android_data").exists());
    }

    @Test
    public void newerAppConfigurationAndEventPackagesAreInstalled() throws Exception {
        ContentScreens.launch();
        File sources = sources();
        // Version 2 is written only into the server's copy, so the device learns of it only by
        // checking.
        setVersion(new File(sources, "android_app_config/config.json"), 2);
        setVersion(new File(sources, "events/" + BUNDLED + "/android_menu/config.json"), 2);
        startServer(sources);

        // The next start of the app checks for a newer app configuration.
        final EventsListActivity activity = ContentScreens.launch();
        // Waits until the device's own copy of the app configuration reads version 2.
        settle(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return version(new File(EventsManager.getInstance().getAppConfigurationDirectory(), "android_app_config/config.json")) == 2;
            }
        });

        // The update link of the event's menu checks its packages.
        MainActivity mainActivity = openEvent(activity);
        // The update link is handled directly instead of being tapped in the menu.
        FragmentLauncher.handleMeglink(mainActivity, "", "meglink://general/update", 0, null);
        settle(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The menu package counts as installed once its configuration on the device reads
                // version 2.
                return PackageManager.getInstance().getSubpackageConfiguration(BUNDLED, "android_menu").getInt("version") == 2;
            }
        });
    }

    /**
     * A newer android_data on the server: the update link installs it in the open event, whose
     * list then shows the new row.
     */
    @Test
    public void aNewerDataPackageIsInstalledAndShown() throws Exception {
        EventsListActivity activity = ContentScreens.launch();
        File sources = sources();
        File data = new File(sources, "events/" + BUNDLED + "/android_data");
        setVersion(new File(data, "config.json"), 2);
        // Appends to the server's data.sql (the last argument is append), adding one booth row to
        // the data package.
        FileUtils.writeStringToFile(new File(data, "data.sql"), "INSERT INTO BOOTH (uuid, title) VALUES ('b-new', 'Newcomer AG');", StandardCharsets.UTF_8, true);
        startServer(sources);

        MainActivity mainActivity = openEvent(activity);
        FragmentLauncher.handleMeglink(mainActivity, "", "meglink://general/update", 0, null);
        settle(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Waits until the installed data package reports version 2.
                return PackageManager.getInstance().getSubpackageConfiguration(BUNDLED, "android_data").getInt("version") == 2;
            }
        });
        ListViewFragment booths = (ListViewFragment) ContentScreens.open(mainActivity, "meglink://booth/collection");
        // The new booth shows in the open event's booth list without a restart.
        assertTrue(ContentScreens.titles(booths).contains("Newcomer AG"));
        // The update directory is gone once the new package is installed.
        assertFalse(PackageManager.getInstance().getSubpackageUpdateDirectory(BUNDLED, "android_data").exists());
    }

    /**
     * A link to an item of another downloaded event (as a push or beacon message hands it on) asks
     * to change the event; Continue opens that event on the item, behind its password.
     */
    @Test
    public void aLinkToAnotherEventOpensThatEventOnItsItem() throws Exception {
        EventsListActivity activity = ContentScreens.launch();
        startServer(sources());
        download(activity);
        // The password goes on the downloaded event before the switch, so opening it asks for one.
        setEventPassword(SERVER_ONLY);
        MainActivity mainActivity = openEvent(activity);

        // A link into the other event, handled while the bundled event is open.
        FragmentLauncher.handleMeglink(mainActivity, "", "meglink://events/" + SERVER_ONLY + "/booth/b-0101", 0, null);
        ContentScreens.idle(250);
        // The broadcast reaches MainActivity, and the dialog it shows is answered on the next
        // line.
        ContentScreens.receiveInActivity(mainActivity, "MULTI_EVENT_LAUNCH_EVENTS_LIST");
        // The positive button is Continue, which agrees to change the event.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Started activities are recorded in order: EventsListActivity first, which must run so
        // that it goes on to start MainActivity.
        Robolectric.buildActivity(EventsListActivity.class, shadowOf(mainActivity).getNextStartedActivity()).setup();
        // The next recorded start is MainActivity for the other event, opened on booth b-0101.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, shadowOf(mainActivity).getNextStartedActivity()).setup().get();
        ContentScreens.idle(1500);

        assertEquals(SERVER_ONLY, EventsManager.getInstance().getCurrentEvent().getIdentifier());
        // The shown screen is the booth of the other event.
        assertTrue(ContentScreens.texts(ContentScreens.shownFragment(opened).getView()).contains("VisionLab GmbH"));
        // The password dialog shows up after the event opens, so it is waited for.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AuthenticationDialog;
            }
        });
    }

    @Test
    public void tappingTheEventOnTheDeviceOpensItInMainActivity() throws Exception {
        MainActivity mainActivity = openEvent(ContentScreens.launch());

        assertEquals(BUNDLED, EventsManager.getInstance().getCurrentEvent().getIdentifier());
        // Opening the event also opens its database in the content provider.
        assertTrue(MultiEventContentProvider.isDatabaseOpen());
        assertNotNull(mainActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        ExpandableListView menu = (ExpandableListView) mainActivity.findViewById(R.id.menu_list);
        // More than one menu group shows the event's menu was loaded.
        assertTrue(menu.getExpandableListAdapter().getGroupCount() > 1);
    }

    @Test
    public void aWrongEventPasswordKeepsTheEventLocked() throws Exception {
        EventsListActivity activity = ContentScreens.launch();
        // The password is set before the event opens, so MainActivity asks for it.
        setEventPassword(BUNDLED);

        MainActivity mainActivity = openEvent(activity);
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AuthenticationDialog;
            }
        });
        Dialog passwordDialog = ShadowDialog.getLatestDialog();
        // The password field of the AuthenticationDialog.
        EditText passwordField = (EditText) passwordDialog.findViewById(R.id.edtTxtAuthenticationDialogPassword);

        passwordField.setText("wrong");
        passwordDialog.findViewById(R.id.btnAuthenticationDialogVerify).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A wrong password keeps the dialog open, shows an alert and keeps the event locked.
        assertTrue(passwordDialog.isShowing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(AuthenticationDialog.authenticationRequired(mainActivity));

        // "Secret" is the value setEventPassword writes, so this attempt unlocks the event.
        passwordField.setText("Secret");
        passwordDialog.findViewById(R.id.btnAuthenticationDialogVerify).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(passwordDialog.isShowing());
        assertFalse(AuthenticationDialog.authenticationRequired(mainActivity));
    }

    /**
     * Clicks the row at position through the list's shadow and returns that row's Event, the
     * object whose status the settle conditions poll.
     */
    private static Event tapEvent(EventsListActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.events_list);
        shadowOf(list).performItemClick(position);
        return (Event) list.getAdapter().getItem(position);
    }

    /** Taps the server-only event and waits until it is on the device. */
    private static void download(EventsListActivity activity) throws Exception {
        // Row 1 is the server-only event; tapping it starts its download.
        final Event serverOnly = tapEvent(activity, 1);
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return serverOnly.getContentStatus() == Event.EventContentStatus.ContentOnDevice;
            }
        });
    }

    /**
     * Taps the event on the device and starts the activity that the tap asks for.
     */
    private static MainActivity openEvent(EventsListActivity activity) {
        // Row 0 is the event on the device, which the tap opens.
        tapEvent(activity, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The tap must start MainActivity, which is then built from the recorded intent.
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        // Lets the new activity's queued work run before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return mainActivity;
    }

    /**
     * Runs the main looper (its clock too) while the app's background work goes on, until the
     * condition holds.
     */
    private static void settle(Callable<Boolean> condition) throws Exception {
        // Up to 400 rounds, each advancing the looper clock 250 ms and sleeping 25 ms: about 100 s
        // of looper time and 10 s of real sleep before giving up.
        for (int round = 0; round < 400; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (condition.call()) {
                return;
            }
            // The real sleep gives background threads time to move on between rounds.
            Thread.sleep(25);
        }
        // Raised when the condition never held within the 400 rounds.
        throw new AssertionError("the app did not get there");
    }

    private File sources() throws Exception {
        File sources = temp.newFolder("event-sources");
        // Each test edits its own copy, leaving the sources in the project untouched.
        FileUtils.copyDirectory(new File("src/main/event-sources"), sources);
        return sources;
    }

    /**
     * The stand-in on a free port; the app's configuration on the device is pointed at it.
     */
    private void startServer(File sources) throws Exception {
        // Port 0 lets the server take a free port, read back through getUrl.
        server = new EventPlatformServer(sources, new File("src/main/sql/event_schema.sql"), new File("build/event_assets.py"), 0);
        server.start();

        File appConfigFile = new File(EventsManager.getInstance().getAppConfigurationDirectory(), "android_app_config/config.json");
        JSONObject appConfig = new JSONObject(FileUtils.readFileToString(appConfigFile, StandardCharsets.UTF_8));
        // Points the device's app configuration at the running server.
        appConfig.getJSONObject("config").put("server_url", server.getUrl());
        FileUtils.writeStringToFile(appConfigFile, appConfig.toString(), StandardCharsets.UTF_8);
        // Reloads the configuration so the new server_url is used from now on.
        assertTrue(EventsManager.getInstance().loadDynamicAppConfiguration());
    }

    /** The event on the device asks for the password "Secret". */
    private static void setEventPassword(String event) throws Exception {
        // The password switch lives in the android_passwords package of that event on the device.
        File passwords = new File(PackageManager.getInstance().getSubpackageDirectory(event, "android_passwords"), "config.json");
        JSONObject config = new JSONObject(FileUtils.readFileToString(passwords, StandardCharsets.UTF_8));
        // Turns the event password on and sets its value to "Secret".
        config.getJSONObject("config").put("event_password_enabled", true).put("event_password_value", "Secret");
        FileUtils.writeStringToFile(passwords, config.toString(), StandardCharsets.UTF_8);
    }

    private static void setVersion(File configFile, int version) throws Exception {
        JSONObject config = new JSONObject(FileUtils.readFileToString(configFile, StandardCharsets.UTF_8));
        // put returns the same JSONObject, so the whole configuration is written back with only
        // the version changed.
        FileUtils.writeStringToFile(configFile, config.put("version", version).toString(), StandardCharsets.UTF_8);
    }

    /**
     * Reads the version field, which fails if the file has none.
     */
    private static int version(File configFile) throws Exception {
        return new JSONObject(FileUtils.readFileToString(configFile, StandardCharsets.UTF_8)).getInt("version");
    }
}
