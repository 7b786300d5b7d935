/*
 * Opens the attendees screen and waits for the sync-finished broadcast, then checks that two
 * sections were stored. It waits for the first tab's list to show four attendees and checks that
 * typing "osei" in the search box narrows it to one. A cursor loader sorted by company is then
 * read directly to check the order of the COMPANY column.
 */
package com.meldavo.nativenetworking.list;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.meldavo.R;
import com.meldavo.nativenetworking.NetworkingSession;
import com.meldavo.nativenetworking.database.AttendeeSectionQueries;
import com.meldavo.utils.FragmentUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The attendees screen syncs the event's sections and their attendees from the networking-API
 * stand-in, lists them, narrows the list by a search and orders it by the chosen field.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendeesListTest {

    @Rule
    public NetworkingSession env = new NetworkingSession();

    @Test
    public void listsTheSyncedSectionsWithSearchAndSort() throws Exception {
        env.logIn("jonas.becker@northwind.example", "pipeline42");
        FragmentActivity activity = env.startMainActivity();
        env.awaitBroadcast(() -> FragmentUtils.openAttendeesListScreen(activity), "BROADCAST_SYNC_FINISHED");
        AttendeesTabFragment tabs = (AttendeesTabFragment) env.topFragment();
        assertEquals(2, AttendeeSectionQueries.getInstance(activity).getAllSection().size());

        // The first child fragment of the tabs screen holds the unfiltered list.
        Fragment all = tabs.getChildFragmentManager().getFragments().get(0);
        ListView list = (ListView) all.getView().findViewById(R.id.listView);
        // Polls up to 50 idle rounds; the loop itself never fails, so the assertion after it
        // decides.
        for (int i = 0; i < 50 && list.getAdapter().getCount() < 4; i++) {
            env.idle();
        }
        assertEquals(4, list.getAdapter().getCount());

        ((EditText) all.getView().findViewById(R.id.searchEditBox)).setText("osei");
        for (int i = 0; i < 50 && list.getAdapter().getCount() != 1; i++) {
            env.idle();
        }
        assertEquals(1, list.getAdapter().getCount());

        // The loader is queried directly with a null second argument and COMPANY order. The
        // expected order is alphabetical, with the attendee who has no company last.
        Cursor byCompany = new AllAttendeeContentCursorLoader(activity, null, AttendeesListFragment.SortType.COMPANY).loadCursor();
        List<String> companies = new ArrayList<>();
        while (byCompany.moveToNext()) {
            companies.add(byCompany.getString(byCompany.getColumnIndex("COMPANY")));
        }
        assertEquals(Arrays.asList("Cloudvale", "Datenwerk GmbH", "Northwind Analytics", null), companies);
    }
}
