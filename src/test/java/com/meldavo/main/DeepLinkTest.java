/*
 * Robolectric tests of links from outside the app. A VIEW intent in the BROWSABLE category is
 * resolved through the package manager and must reach EventsListActivity, which is then started
 * with that intent. For an event on the device that activity starts MainActivity; the test builds
 * MainActivity from the recorded intent and checks that it shows the named booth in that event.
 * For an unknown event nothing is started and the events list stays. After each test, stop clears
 * EventsManager's current event and closes the content provider's database, so the next test
 * starts outside any event.
 */
package com.meldavo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.listview.ContentScreens;
import com.meldavo.listview.EventsListFragment;
import com.meldavo.provider.MultiEventContentProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Deep links: a VIEW intent with a meglink, started as the system starts it through the manifest's
 * filter, reaches EventsListActivity, which opens the event the link names on the screen it names.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * EventsManager is reached through getInstance, so its current event would otherwise carry
     * into the next test.
     */
    @After
    public void stop() {
        EventsManager.getInstance().setCurrentEvent(null);
        MultiEventContentProvider.closeDatabase(RuntimeEnvironment.getApplication());
    }

    /** Starts the activity the system picks for a tapped link, and returns it. */
    private static EventsListActivity follow(String link) throws Exception {
        // The BROWSABLE category is what the system adds for a tapped link, so the resolve below
        // checks that the manifest filter accepts links from outside the app.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Checks that the manifest sends this intent to EventsListActivity before the test starts
        // that activity itself.
        assertEquals(EventsListActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // setup runs the activity through create, start and resume, so its handling of the link
        // has begun by the time this returns.
        EventsListActivity eventsList = Robolectric.buildActivity(EventsListActivity.class, intent).setup().get();
        // Lets the activity's reaction to the link finish before the test looks at what it
        // started.
        ContentScreens.idle(500);
        return eventsList;
    }

    @Test
    public void aDeepLinkOpensTheScreenItNamesInItsEvent() throws Exception {
        // Launching first puts the bundled event on the device, so the link names an event that
        // can be opened.
        ContentScreens.launch();
        EventsListActivity eventsList = follow("meglink://events/bigdata2027/booth/b-0001");

        // Robolectric records started activities instead of running them, so the test builds
        // MainActivity itself from the recorded intent.
        Intent main = shadowOf(eventsList.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ContentScreens.idle(1500);

        // Following the link made bigdata2027 the current event.
        assertEquals("bigdata2027", EventsManager.getInstance().getCurrentEvent().getIdentifier());
        Fragment shown = ContentScreens.shownFragment(activity);
        // The booth link opens a detail screen with sections, and its texts name the booth's
        // exhibitor.
        assertTrue(String.valueOf(shown), shown instanceof DetailViewWithSectionsFragment);
        String texts = ContentScreens.texts(shown.getView());
        assertTrue(texts, texts.contains("DataForge GmbH"));
    }

    @Test
    public void aDeepLinkToAnEventNotOnTheDeviceLeavesTheEventsList() throws Exception {
        ContentScreens.launch();
        // No event with this identifier is on the device.
        EventsListActivity eventsList = follow("meglink://events/nosuchevent/booth/b-0001");

        // No activity was started, and no event became current.
        assertNull(shadowOf(eventsList.getApplication()).getNextStartedActivity());
        assertNull(EventsManager.getInstance().getCurrentEvent());
        // The events list stays on screen.
        assertTrue(ContentScreens.shownFragment(eventsList) instanceof EventsListFragment);
    }
}
