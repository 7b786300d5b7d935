/*
 * Logs in, opens the detail screen of the LENA attendee and polls the local attendee store until
 * her full profile, with e-mail and about text, has been fetched. It then makes her a favourite
 * and writes a note, both through the fragment's action-bar callbacks. Finally, after a sync and a
 * session favourite, it opens the Favourites collection and checks its two tabs and the attendee
 * listed under the attendees tab.
 */
package com.meldavo.nativenetworking.detail_view;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.NotesManager;
import com.meldavo.fragments.NoteFragment;
import com.meldavo.listview.ContentScreens;
import com.meldavo.nativenetworking.NetworkingSession;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.utils.FragmentUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * An attendee's detail screen fetches the attendee's full profile; from it the attendee is made
 * a favourite, which Favourites then lists, and gets a note.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendeeDetailTest {

    @Rule
    public NetworkingSession env = new NetworkingSession();

    @Test
    public void showsTheFetchedProfileAndTakesAFavouriteAndANote() throws Exception {
        env.logIn("jonas.becker@northwind.example", "pipeline42");
        FragmentActivity activity = env.startMainActivity();
        // The screen is opened by link, and the returned fragment is kept to call its action-bar
        // callbacks directly.
        AttendeeDetailViewFragment detail = (AttendeeDetailViewFragment) FragmentUtils.openAttendeesDetailViewScreen(activity,
                "meglink://attendees/" + NetworkingSession.LENA);
        env.idle();
        Attendee lena = null;
        // Up to 100 idle rounds. The loop stops only once a stored attendee has an e-mail, so a
        // row without details keeps it polling; if none arrives, the test fails below.
        for (int i = 0; i < 100 && (lena == null || lena.getEmail() == null); i++) {
            env.idle();
            lena = AttendeeQueries.getInstance(activity).retrieveAttendeeWithDetails(NetworkingSession.LENA);
        }
        assertEquals("lena.hartmann@datenwerk.example", lena.getEmail());
        assertEquals("Builds forecasting models for energy grids.", lena.getAboutMe());

        detail.actionBarCallbacks.addToFavorites();
        assertTrue(FavoritesManager.getInstance(activity).itemIsInFavorites(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES, NetworkingSession.LENA));

        // The note is typed and the back stack is popped, and the body is then read from
        // NotesManager, so leaving the note screen is the step the check relies on to store it.
        detail.actionBarCallbacks.notes();
        env.idle();
        NoteFragment note = (NoteFragment) env.topFragment();
        ((EditText) note.getView().findViewById(R.id.note_text)).setText("Ask about grid forecasts");
        activity.getSupportFragmentManager().popBackStackImmediate();
        env.idle();
        assertEquals("Ask about grid forecasts", NotesManager.getInstance(activity)
                .getNoteForItem(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES, NetworkingSession.LENA).getBody());

        // The drawer's Favourites: one Attendees tab, beside the sessions, listing her; the screen
        // hides the one under it. The attendee list lists attendees that the sync stored.
        env.syncAttendees(NetworkingSession.LENA);
        // A session favourite gives the Favourites screen a second section, so both tabs appear:
        // sessions before attendees, joined here with "|".
        FavoritesManager.getInstance(activity).addItemToFavorites(DatabaseEntityHelper.DatabaseEntityAliases.SESSION, "s-0001");
        final View favourites = ContentScreens.open(activity, "meglink://MY_FAVORITES_ONLY/collection").getView();
        String attendeesTab = LocalizationManager.getString("menu_section_networking_attendees");
        String sessionsTab = LocalizationManager.getString("menu_section_your_event_sessions");
        assertEquals(sessionsTab + "|" + attendeesTab, ContentScreens.texts(favourites.findViewById(R.id.tabsButtonsLayout)));
        // The attendees tab is found by its tag, the ATTENDEES alias.
        favourites.findViewById(R.id.tabsButtonsLayout).findViewWithTag(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES).performClick();
        env.waitFor(() -> ContentScreens.texts(favourites).contains("Lena Hartmann"));
        assertNotNull(favourites.getBackground());
    }
}
