/*
 * Runs the first-launch set-up of EventsManager in order under Robolectric. It first gives the
 * manager the context, the configuration and content folders and the two asset tar names. It then
 * extracts the app configuration, loads it, prepares the event list and extracts the bundled
 * content. The test then checks what is on disk: the bundled event's menu subpackage and its
 * SQLite database. The second listed event has no folder.
 */
package com.meldavo.eventsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meldavo.ApplicationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.packagemanager.PackageManager;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The bundled assets that the build makes (target/assets) unpack, through EventsManager and
 * PackageManager as BaseActivity and EventsListActivity set them up on a first launch, into the
 * folders, configurations and database that the app reads.
 */
@RunWith(RobolectricTestRunner.class)
public class BundledContentTest {

    @Test
    public void firstLaunchUnpacksTheAppConfigurationAndTheBundledEvent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The same content folder is kept here so the files that follow can be checked under it.
        File content = new File(MultiEventsApplication.getInstance().getExternalEventContentStoragePath());
        EventsManager eventsManager = EventsManager.getInstance();
        eventsManager.setContext(context);
        eventsManager.setAppConfigurationDirectory(new File(MultiEventsApplication.getInstance().getExternalAppConfigStoragePath()));
        eventsManager.setEventsContentDirectory(content);
        eventsManager.setEventsContentBundleFilePathInAssets("android_events_content.tar");
        eventsManager.setEventsConfigurationPackageFilePathInAssets("android_app_config.tar");

        // The API key is read before any package is extracted.
        assertEquals("app-bigdataai-4f2c9d", new ApplicationManager(context).getApiKey());
        assertTrue(eventsManager.extractAppConfigurationPackage(true));
        assertTrue(eventsManager.loadDynamicAppConfiguration());
        assertTrue(eventsManager.prepareEvents());
        // The loaded configuration points at a loopback server; the port is left open.
        assertTrue(eventsManager.getServerUrl().startsWith("http://127.0.0.1:"));
        // Two events are listed, but the check below shows only one of them has bundled content.
        assertEquals(2, eventsManager.getEvents().size());
        assertTrue(eventsManager.extractBundledEventsContentPackages());

        // the bundled event is on the device, the other one only on the server
        assertTrue(new File(content, "bigdata2027/android_menu").isDirectory());
        assertFalse(new File(content, "aisummit2027").exists());
        JSONObject menu = PackageManager.getInstance().getSubpackageConfiguration("bigdata2027", "android_menu");
        // The bundled menu subpackage is at version 1 and carries a non-empty menu array.
        assertEquals(1, menu.getInt("version"));
        assertTrue(menu.getJSONObject("config").getJSONArray("menu").length() > 0);

        // getFile must find the database inside the bundled event's android_data subpackage, or
        // the open below would have no path.
        File database = PackageManager.getInstance().getFile("bigdata2027", "android_data", "database.sqlite");
        assertNotNull(database);
        // Opened read-only, so the check leaves the unpacked database as it was.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The flag is bound as the string "1", and exactly one LOCATION row must have it. The
        // try-with-resources closes the cursor before the finally block closes the database.
        try (Cursor halls = db.rawQuery("select uuid from LOCATION where display_as_map = ?", new String[] { "1" })) {
            assertEquals(1, halls.getCount());
        } finally {
            db.close();
        }
    }
}
