/*
 * A Robolectric test of the sessions timetable of the bundled event, opened as a
 * SessionsTabViewFragment whose ViewPager has one page per day with sessions. The day helper
 * selects a page, waits, takes that page's fragment from the pager's adapter and returns its
 * session rows as one string. The track spinner filters every day, so each day is read again after
 * a track is chosen. Tab titles, tab text colour, the rows of each day and the spinner's entries
 * are all checked in one walk through the screen.
 */
package com.meldavo.listview;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The sessions timetable of the bundled event: a tab per day with sessions, and the track filter.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionsTimetableTest {

    /**
     * Returns the rows of the page at position in List.toString form. The page is selected and the
     * looper idled first, so its fragment has a view when getView is called.
     */
    private static String day(ViewPager pager, int position) throws InterruptedException {
        pager.setCurrentItem(position);
        ContentScreens.idle(1000);
        PagerAdapter pages = pager.getAdapter();
        // The cast requires the pager's adapter to hand back Fragment pages.
        Fragment page = (Fragment) pages.instantiateItem(pager, position);
        ListView sessions = (ListView) page.getView().findViewById(android.R.id.list);
        return ContentScreens.rows(sessions.getAdapter(), sessions).toString();
    }

    @Test
    public void aTabPerDayListsThatDaysSessionsAndTheTrackFilterNarrowsThem() throws Exception {
        MainActivity activity = ContentScreens.openBundledEvent();
        Fragment timetable = ContentScreens.open(activity, "meglink://sessions/collection");
        // The sessions link opens the tabbed timetable and not a plain ListViewFragment.
        assertTrue(timetable instanceof SessionsTabViewFragment);
        View screen = timetable.getView();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.sessionsContainerPager);

        // two days have sessions: two tabs, each titled by its day
        assertEquals(2, pager.getAdapter().getCount());
        // ContentScreens.texts joins the tab texts with "|", so two day titles give two parts once
        // split.
        String tabs = ContentScreens.texts(screen.findViewById(R.id.sliding_tabs));
        // String.split takes a regular expression, so "|" is escaped to split on the character
        // itself.
        assertEquals(2, tabs.split("\\|").length);
        // in the event's font colour, readable on the white bar
        TextView firstTab = (TextView) ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(0);
        // The tab's TextView is found two levels down in the sliding_tabs view: the tab strip,
        // then the first tab.
        assertEquals(CurrentEventConfigurationProvider.getEventFontColor(), firstTab.getCurrentTextColor());
        String firstDay = day(pager, 0);
        assertTrue(firstDay, firstDay.contains("Opening keynote: Data at scale") && firstDay.contains("Hands-on: Feature stores"));
        // The panel belongs to the second day, so it must not show on the first page.
        assertFalse(firstDay, firstDay.contains("Panel: Responsible AI"));
        // the recommended session heads the day, each row shows its time and room
        assertTrue(firstDay, firstDay.startsWith("[Recommended|09:30 AM - 10:15 AM|Room 1|Opening keynote"));
        String secondDay = day(pager, 1);
        assertTrue(secondDay, secondDay.contains("Panel: Responsible AI") && secondDay.contains("Workshop: Streaming analytics"));

        Spinner tracks = (Spinner) screen.findViewById(R.id.tracks_filter_spinner);
        // "All tracks" comes first, then the event's tracks, so index 2 is Machine Learning.
        assertEquals("[All tracks, Data Engineering, Machine Learning]", ContentScreens.rows(tracks.getAdapter(), tracks).toString());
        // Choosing Machine Learning should narrow both pages, not only the one on screen.
        tracks.setSelection(2);
        // Filtering runs after the selection, so the pages are read only after this wait.
        ContentScreens.idle(1500);
        firstDay = day(pager, 0);
        assertTrue(firstDay, firstDay.contains("Hands-on: Feature stores"));
        // The keynote is outside Machine Learning, so it drops out of the first day.
        assertFalse(firstDay, firstDay.contains("Opening keynote"));
        secondDay = day(pager, 1);
        assertTrue(secondDay, secondDay.contains("Panel: Responsible AI"));
        // The streaming workshop drops out of the second day for the same reason.
        assertFalse(secondDay, secondDay.contains("Workshop: Streaming analytics"));
    }
}
