/*
 * The test checks that logging in an attendee whose permissions blacklist one exhibitor and the
 * brands menu item removes both from what the app shows. Before each test the bundled event is
 * opened, an event-platform server is started on the event-sources folder, and attendee management
 * is configured to use that server's URL. After each test the server is stopped. Helper methods
 * read the side menu's child entries and the exhibitors list as text. logIn drives the log-in
 * screen and waits until NativeNetworkingManager reports a logged-in user. The single test
 * compares the menu and the list before and after log-in.
 */
package com.meldavo.permissions;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavo.AppOnDevice;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.listview.ContentScreens;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.main.MainActivity;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.login.LoginScreenManager;
import com.meldavo.stubserver.EventPlatformServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Content permissions: the permissions an attendee's log-in brings (the stand-in's record of
 * Amira Osei: exhibitor b-0003 and the brands menu item blacklisted for the bundled event) hide
 * those rows from the lists and the links to them, and the item from the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentPermissionsTest {

    /**
     * Set anew in openEvent before every test; the helper methods look up views and shown
     * fragments through it.
     */
    private MainActivity activity;
    private EventPlatformServer server;

    @Before
    public void openEvent() throws Exception {
        activity = ContentScreens.openBundledEvent();
        server = new EventPlatformServer(new File("src/main/event-sources"), new File("src/main/sql/event_schema.sql"),
                new File("build/event_assets.py"), 0);
        server.start();
        // api_host is the local server's URL, so the log-in and the permission lookups that follow
        // it go to that server.
        AppOnDevice.configure(new JSONObject().put("attendee_management", new JSONObject().put("enabled", true)
                .put("uuid", "net-bigdataai-7e21").put("api_host", server.getUrl()).put("close_event", false)));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Walks every group and every child of the expandable menu's adapter and renders each child
     * view to read its texts; group headers themselves are not collected.
     */
    private List<String> menuEntries() {
        ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.menu_list);
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        List<String> entries = new ArrayList<String>();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                // A null convertView makes the adapter build a fresh child view for each call, so
                // no view is reused between entries.
                entries.add(ContentScreens.texts(adapter.getChildView(group, child, false, null, menu)));
            }
        }
        return entries;
    }

    /**
     * The exhibitors collection is opened, the test checks that a list fragment came up, and the
     * string form of its rows is returned so that callers can test for a name with contains.
     */
    private String exhibitors() throws InterruptedException {
        Fragment list = ContentScreens.open(activity, "meglink://exhibitors/collection");
        assertTrue(String.valueOf(list), list instanceof ListViewFragment);
        ListView listView = (ListView) list.getView().findViewById(android.R.id.list);
        return ContentScreens.rows(listView.getAdapter(), listView).toString();
    }

    /** Logs in on the log-in screen the app opens (LoginScreenManager), with e-mail and password. */
    private void logIn(String email, String password) throws Exception {
        // The log-in screen first shows another view; btnUPLoginSwitch switches it to the e-mail
        // and password form. Idling after each step lets the fragment transactions finish before
        // the next view lookup.
        LoginScreenManager.getInstance(activity).openLoginScreen(activity, null);
        ContentScreens.idle(500);
        ContentScreens.shownFragment(activity).getView().findViewById(R.id.btnUPLoginSwitch).performClick();
        ContentScreens.idle(500);
        View login = ContentScreens.shownFragment(activity).getView();
        ((TextView) login.findViewById(R.id.edtTxtEmail)).setText(email);
        ((TextView) login.findViewById(R.id.edtTxtPassword)).setText(password);
        login.findViewById(R.id.btnLoginWithEmailAndPassword).performClick();
        // The test waits at most 100 × 100 ms (about 10 seconds) for the log-in to be reported. It
        // then idles one more second before the menu and lists are read.
        for (int i = 0; i < 100 && !NativeNetworkingManager.getInstance(activity).isUserLoggedIn(); i++) {
            ContentScreens.idle(100);
        }
        ContentScreens.idle(1000);
    }

    @Test
    public void theLoggedInAttendeesPermissionsHideRowsAndMenuItems() throws Exception {
        String brands = LocalizationManager.getString("menu_section_your_event_brands");
        // This is the baseline: before log-in the brands item is shown and the hidden exhibitor is
        // listed, so their later absence is caused by the log-in.
        assertTrue(menuEntries().toString(), menuEntries().contains(brands));
        assertTrue(exhibitors().contains("Quantum Insights Ltd"));

        logIn("amira.osei@cloudvale.example", "skyline-9");

        assertFalse(menuEntries().toString(), menuEntries().contains(brands));
        // The exhibitors item must survive, which shows that only the blacklisted item was removed
        // and the menu was not cleared.
        assertTrue(menuEntries().toString(), menuEntries().contains(LocalizationManager.getString("menu_section_your_event_exhibitors")));
        String shown = exhibitors();
        assertFalse(shown, shown.contains("Quantum Insights Ltd"));
        assertTrue(shown, shown.contains("NeuralWorks AG"));
        // a link to the hidden exhibitor opens nothing
        Fragment list = ContentScreens.shownFragment(activity);
        // Opening a link to the blacklisted booth b-0003 leaves the current fragment in place. The
        // uppercase BOOTH in the link is accepted as an entity name.
        assertSame(list, ContentScreens.open(activity, "meglink://BOOTH/b-0003"));
    }
}
