/*
 * A Robolectric test runs the app end to end against a local event-platform server. It opens the
 * bundled event, points the app configuration at that server, turns on NGN sync in the event's
 * general configuration and stores an e-mail log-in. It then stars the first booth and waits until
 * the server has recorded a my-plan post. The server lives in a field so that the @After method
 * can stop it even when an assertion fails partway.
 */
package com.meldavo.ngn.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.meldavo.AppOnDevice;
import com.meldavo.R;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.listview.ContentScreens;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.main.MainActivity;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.stubserver.EventPlatformServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncMyplanTest {

    /**
     * Assigned only inside the test, so it is still null if the test breaks before the server is
     * created; stopServer checks for that.
     */
    private EventPlatformServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * With NGN sync on for the event and the user's NGN log-in kept, starring a booth in its list
     * posts the my-plan document with that booth to the NGN server.
     */
    @Test
    public void starringABoothPostsTheMyPlanDocument() throws Exception {
        AppOnDevice.forgetSingletons();
        MainActivity activity = ContentScreens.openBundledEvent();
        server = new EventPlatformServer(new File("src/main/event-sources"), new File("src/main/sql/event_schema.sql"), new File("build/event_assets.py"), 0);
        server.start();
        // The app configuration is redirected to the running server before it is reloaded on the
        // next line, so the reload reads the server's settings rather than the bundled ones.
        server.pointAppConfigurationAtServer(EventsManager.getInstance().getAppConfigurationDirectory());
        EventsManager.getInstance().loadDynamicAppConfiguration();
        // The general subpackage's config.json is edited on disk: its "config" object gains
        // ngn_sync_enabled = true. The file must be written before the update() call below rereads
        // it.
        File general = new File(PackageManager.getInstance().getSubpackageDirectory("bigdata2027", "android_general"), "config.json");
        JSONObject generalConfig = new JSONObject(FileUtils.readFileToString(general, StandardCharsets.UTF_8));
        generalConfig.getJSONObject("config").put("ngn_sync_enabled", true);
        FileUtils.writeStringToFile(general, generalConfig.toString(), StandardCharsets.UTF_8);
        // as when an update of the package is installed
        EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general").update();
        // The kept NGN log-in is the e-mail and password pair in the event's shared preferences.
        EventsManager.getEventSharedPreferences(activity).edit().putString("emailLogin", "ada@example.org").putString("passwordLogin", "secret").apply();

        Fragment booths = ContentScreens.open(activity, "meglink://booth/collection");
        assertTrue(String.valueOf(booths), booths instanceof ListViewFragment);
        // Row 0 is the first visible booth; clicking its favourite indicator stars that booth and
        // should trigger the sync.
        ListView list = (ListView) booths.getView().findViewById(android.R.id.list);
        list.getChildAt(0).findViewById(R.id.my_favorit_indicator).performClick();

        // The test polls at most 100 rounds of 250 ms idling (about 25 seconds) and stops as soon
        // as the server has received any post.
        for (int round = 0; round < 100 && server.getNgnMyplan().getReceived().isEmpty(); round++) {
            ContentScreens.idle(250);
        }
        List<String> received = server.getNgnMyplan().getReceived();
        // Exactly one post is expected, so a duplicate sync for the single click would fail here.
        assertEquals(1, received.size());
        // The posted body is XML: it must carry the stored e-mail as portalUserEmail and an entry
        // typed COMPANY for the starred booth.
        assertTrue(received.get(0), received.get(0).contains("<portalUserEmail>ada@example.org</portalUserEmail>"));
        assertTrue(received.get(0), received.get(0).contains("type=\"COMPANY\""));
    }
}
