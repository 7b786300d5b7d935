/*
 * Opens the bundled event before each test and drains the queue of started activities, so every
 * later getNextStartedActivity sees only what the tested action started. sectionRow opens a
 * meglink's detail screen and builds one row view straight from its adapter. nextStartedActivity
 * idles the looper and then reads the next queued intent. Each test clicks a row or button, then
 * inspects that intent, the favourites and notes managers, or the fragment now shown.
 */
package com.meldavo.detailview;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;

import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.NotesManager;
import com.meldavo.fragments.NoteFragment;
import com.meldavo.fragments.WebviewFragment;
import com.meldavo.listview.ContentScreens;
import com.meldavo.main.MainActivity;
import com.meldavo.stubserver.EventPlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The actions of the detail screens, checked by the intent they start or the result they store.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailActionsTest {

    private MainActivity activity;

    @Before
    public void openEvent() throws Exception {
        activity = ContentScreens.openBundledEvent();
        // Each call removes one intent from the queue, and the loop ends at the first null.
        while (shadowOf(activity.getApplication()).getNextStartedActivity() != null) {
            // activities started before the action
        }
    }

    /**
     * The row view of a section of the detail screen the link opens.
     */
    private View sectionRow(String meglink, String section, int row) throws InterruptedException {
        // Each call opens the link again through ContentScreens.open and reads the adapter of the
        // fragment it returns, so a row reflects what earlier clicks stored.
        Fragment detail = ContentScreens.open(activity, meglink);
        DetailViewFloatingGroupExpandableListView list = (DetailViewFloatingGroupExpandableListView) detail.getView().findViewById(R.id.detail_view_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            if (section.equals(((MegCursorAdapter) adapter.getGroup(group)).getDetailSection())) {
                // The first section whose name matches wins, and row is the child index inside it.
                // The null convertView makes the adapter build a new row view.
                return adapter.getChildView(group, row, false, null, list);
            }
        }
        throw new AssertionError(section + " not shown on " + meglink);
    }

    private Intent nextStartedActivity() throws InterruptedException {
        // 300 ms of looper time lets the click's posted work start its activity before the queue
        // is read. null means nothing was started.
        ContentScreens.idle(300);
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void sessionActionsFavouriteAddToCalendarNoteAndShare() throws Exception {
        String session = "meglink://SESSION/s-0001";
        // The same button toggles: the first click adds s-0001 to the favourites and the second
        // removes it.
        sectionRow(session, "static_buttons", 0).findViewById(R.id.first_button).performClick();
        assertTrue(FavoritesManager.getInstance(activity).itemIsInFavorites(DatabaseEntityAliases.SESSION, "s-0001"));
        sectionRow(session, "static_buttons", 0).findViewById(R.id.first_button).performClick();
        assertFalse(FavoritesManager.getInstance(activity).itemIsInFavorites(DatabaseEntityAliases.SESSION, "s-0001"));
        // a favourite added while the favourites file is being written is written after it
        FavoritesManager favorites = FavoritesManager.getInstance(activity);
        // The first write is given 500 ms of real time, so the favourite added next may arrive
        // while that write is still running. Reloading from disk after the second write and the
        // idle must still find s-0002.
        favorites.storeFavoritesAndNotesToDisk();
        Thread.sleep(500);
        favorites.addItemToFavorites(DatabaseEntityAliases.SESSION, "s-0002");
        favorites.storeFavoritesAndNotesToDisk();
        ContentScreens.idle(1000);
        favorites.loadAllFavoritesAndNotesOfCurrentEvent();
        assertTrue(favorites.itemIsInFavorites(DatabaseEntityAliases.SESSION, "s-0002"));

        sectionRow(session, "static_buttons", 0).findViewById(R.id.second_button).performClick();
        Intent calendar = nextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Opening keynote: Data at scale", calendar.getStringExtra(CalendarContract.Events.TITLE));
        // The end is 2,700,000 ms after the begin, which is 45 minutes: the session length the
        // detail screen shows.
        assertEquals(1810020600000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(1810023300000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("Room 1", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));

        EditText note = (EditText) sectionRow(session, "note", 0).findViewById(R.id.note_text);
        // The body is stored right after setText, with no separate save step.
        note.setText("Ask about Kafka");
        assertEquals("Ask about Kafka", NotesManager.getInstance(activity).getNoteBodyForItem(DatabaseEntityAliases.SESSION, "s-0001"));
        // A note with a title shows its body, which typing extends.
        NotesManager.getInstance(activity).addNoteForItem(DatabaseEntityAliases.SESSION, "s-0001", "Keynote", "Ask about Kafka");
        note = (EditText) sectionRow(session, "note", 0).findViewById(R.id.note_text);
        note.append("?");
        assertEquals("Ask about Kafka?", NotesManager.getInstance(activity).getNoteBodyForItem(DatabaseEntityAliases.SESSION, "s-0001"));

        sectionRow(session, "share", 0).findViewById(R.id.single_button).performClick();
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The chooser wraps the actual share intent in EXTRA_INTENT, and its text only has to
        // contain the session title.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("Opening keynote: Data at scale"));
    }

    /** The full-screen image and the note editor open over the detail screen; Back returns to it. */
    @Test
    public void imageAndNoteEditorOpenOverTheDetailScreen() throws Exception {
        sectionRow("meglink://BOOTH/b-0001", "image", 0).findViewById(R.id.image).performClick();
        ContentScreens.idle(500);
        assertTrue(ContentScreens.shownFragment(activity) instanceof DetailImageViewFragment);
        // Back pops the image fragment, and the cast below relies on the detail screen being shown
        // again.
        activity.onBackPressed();
        ContentScreens.idle(500);
        DetailViewWithSectionsFragment detail = (DetailViewWithSectionsFragment) ContentScreens.shownFragment(activity);

        // The note editor is opened by calling the listener directly rather than by clicking a
        // row.
        detail.onClickListenersManager.onNotesClickListener();
        ContentScreens.idle(500);
        assertTrue(ContentScreens.shownFragment(activity) instanceof NoteFragment);
        activity.onBackPressed();
        ContentScreens.idle(500);
        assertTrue(ContentScreens.shownFragment(activity) instanceof DetailViewWithSectionsFragment);
    }

    @Test
    public void contactActionsCallMailOpenTheWebsiteAndAddToContacts() throws Exception {
        String exhibitor = "meglink://BOOTH/b-0001";
        // the contact rows: company and address, phone, fax, e-mail, website
        sectionRow(exhibitor, "contact_details", 1).performClick();
        Intent call = nextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertTrue(call.getData().toString(), call.getData().toString().startsWith("tel:"));

        sectionRow(exhibitor, "contact_details", 3).performClick();
        Intent mail = nextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"info@dataforge.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        while (shadowOf(activity.getApplication()).getNextStartedActivity() != null) {
            // the same mail, started once more for its result
        }

        sectionRow(exhibitor, "contact_details", 4).performClick();
        // The website opens inside the app as a WebviewFragment, so the shown fragment is checked
        // instead of the started activities.
        ContentScreens.idle(1000);
        assertTrue(ContentScreens.shownFragment(activity) instanceof WebviewFragment);

        sectionRow("meglink://PERSON/p-0003", "static_buttons", 0).findViewById(R.id.second_button).performClick();
        Intent contact = nextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, contact.getAction());
        assertEquals("DataForge GmbH", contact.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        // More than one entry means at least two rows of contact data were passed along with the
        // company.
        assertTrue(contact.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA).size() > 1);
    }

    @Test
    public void anImageItemOpensFullScreenWithTheDownloadedImage() throws Exception {
        // the image comes from the event platform: the stand-in, on a free port, to which the
        // image item of the bundled data is pointed
        EventPlatformServer server = new EventPlatformServer(new File("src/main/event-sources"),
                new File("src/main/sql/event_schema.sql"), new File("build/event_assets.py"), 0);
        // Port 0 lets the system pick a free port, and the test relies on getUrl to give the
        // address the server is reachable at.
        server.start();
        try {
            // Reads item mt-0004's bundled value and keeps only its path, so the same image path
            // is requested from the local server.
            Uri bundled = Uri.parse(DBQueriesProvider.getFirstRowQueryForEntity(activity, DatabaseEntityAliases.MORE_TAB,
                    EntityColumns.UUID, "mt-0004", true).toContentValues(activity).getAsString(EntityColumns.MORE_TAB.VALUE));
            ContentValues image = new ContentValues();
            image.put(EntityColumns.MORE_TAB.VALUE, server.getUrl() + bundled.getPath());
            // The row is updated through the content resolver, so the detail screen opened next
            // reads the server's address.
            activity.getContentResolver().update(DatabaseUtils.getContentUri(DatabaseEntityAliases.MORE_TAB), image,
                    EntityColumns.UUID + "=?", new String[] {"mt-0004"});

            Fragment shown = ContentScreens.open(activity, "meglink://MORE_TAB/mt-0004");
            assertTrue(String.valueOf(shown), shown instanceof DetailImageViewFragment);
            // Polls up to 100 times with 100 ms of looper time each, about 10 s, until the loading
            // indicator disappears.
            for (int i = 0; i < 100 && shown.getView().findViewById(R.id.loading).getVisibility() == View.VISIBLE; i++) {
                ContentScreens.idle(100);
            }
            assertEquals(View.GONE, shown.getView().findViewById(R.id.loading).getVisibility());
            // Loading indicator and retry button both gone means the download finished without
            // failing.
            assertEquals(View.GONE, shown.getView().findViewById(R.id.retry).getVisibility());
        } finally {
            // Stopped in finally so that the port is freed even when an assertion fails.
            server.stop();
        }
    }
}
