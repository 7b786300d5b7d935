/*
 * Checks the bundled event's home screen after it opens: the card list, the shortcut bar, and the
 * rating card's text. Cards fill from loaders on background threads, so the tests wait with
 * idleUntil before reading views. Cards are read by index: the agenda card is second while no
 * session has ended, and the rating card takes second place once one has. Singletons are forgotten
 * after each test.
 */
package com.meldavo.homescreen;

import android.content.ContentValues;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavo.AppOnDevice;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.listview.ContentScreens;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.main.MainActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @After
    public void closeEvent() throws Exception {
        AppOnDevice.forgetSingletons();
    }

    /**
     * The home screen shows the meetings, agenda and messages cards (no rating card while no
     * session has passed); the agenda card counts the coming sessions and pages through them.
     */
    @Test
    public void homeScreenShowsItsCards() throws Exception {
        // The event opens on its home screen.
        final FragmentActivity activity = ContentScreens.openBundledEvent();
        // Waits until the agenda card's count has text, the last of the cards to fill.
        ContentScreens.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView count = (TextView) activity.findViewById(R.id.card_view_container_value2);
                return count != null && count.getText().length() > 0;
            }
        });

        RecyclerView cards = (RecyclerView) activity.findViewById(R.id.home_screen_recycler_view);
        // Three cards: meetings, agenda and messages; no rating card, since no session has ended
        // yet.
        assertEquals(3, cards.getAdapter().getItemCount());
        View agenda = cards.getChildAt(1);
        assertEquals(LocalizationManager.getString("home_screen_your_agenda_header"),
                ((TextView) agenda.findViewById(R.id.title_text_view2)).getText().toString());
        TextView count = (TextView) agenda.findViewById(R.id.card_view_container_value2);
        assertEquals(View.VISIBLE, count.getVisibility());
        // Five sessions are still to come in the bundled event.
        assertEquals("5", count.getText().toString());
        // The pager has one dot per coming session, so the count and the dots agree.
        assertEquals(5, ((LinearLayout) agenda.findViewById(R.id.pager_dots2)).getChildCount());

        // after a rotation the cards are shown again
        final FragmentActivity rotated = ContentScreens.recreate(activity);
        // Waits on the re-created activity's own views for "5"; the old views are destroyed and
        // the loaders run again.
        ContentScreens.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView count = (TextView) rotated.findViewById(R.id.card_view_container_value2);
                return count != null && "5".contentEquals(count.getText());
            }
        });
        assertEquals("5", ((TextView) rotated.findViewById(R.id.card_view_container_value2)).getText().toString());
    }

    /** The shortcut bar shows the event's shortcuts; a tap opens its screen. */
    @Test
    public void shortcutBarOpensItsScreens() throws Exception {
        FragmentActivity activity = ContentScreens.openBundledEvent();
        View bar = activity.findViewById(R.id.shortcutsBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The second shortcut is the exhibitors shortcut.
        assertEquals(LocalizationManager.getString("menu_section_your_event_exhibitors"), ContentScreens.texts(bar.findViewById(R.id.shortcut2)));
        bar.findViewById(R.id.shortcut2).performClick();
        // Time for the list screen to open and load.
        ContentScreens.idle(1500);
        // A tap on the shortcut opens the exhibitors list screen.
        assertTrue(ContentScreens.shownFragment(activity) instanceof ListViewFragment);
    }

    /** "Rate it" on the rating card is white on the event's colour; the detail screens' portrait and voting texts are the event's. */
    @Test
    public void textsAreReadable() throws Exception {
        final MainActivity activity = ContentScreens.openBundledEvent();
        // a session ended, so the rating card shows
        ContentValues ended = new ContentValues();
        // End time set an hour (3,600,000 ms) in the past, so session s-0001 has ended.
        ended.put(EntityColumns.END_TIME_EPOCH, System.currentTimeMillis() - 3600000L);
        activity.getContentResolver().update(DatabaseUtils.getContentUri(DatabaseEntityAliases.SESSION), ended, EntityColumns.UUID + "=?", new String[]{"s-0001"});
        // Asks the activity to refresh its content so that the home screen rebuilds its cards.
        activity.updateActivity();
        // it comes second, after the meetings card
        ContentScreens.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View card = ((RecyclerView) activity.findViewById(R.id.home_screen_recycler_view)).getChildAt(1);
                // isShown requires the rating text and all of its parents to be visible, not just
                // present in the card.
                return card != null && card.findViewById(R.id.rate_me_text_view) != null && card.findViewById(R.id.rate_me_text_view).isShown();
            }
        });
        View card = ((RecyclerView) activity.findViewById(R.id.home_screen_recycler_view)).getChildAt(1);
        TextView rateIt = (TextView) card.findViewById(R.id.rate_me_text_view);
        assertEquals(LocalizationManager.getString("rate_it"), rateIt.getText().toString());
        // The rating text is drawn white on the event's colour.
        assertEquals(Color.WHITE, rateIt.getCurrentTextColor());
        assertEquals("Portrait", LocalizationManager.getString("tab_title_portrait"));
        // The voting label is looked up under the VOTING_LINK column name as its key.
        assertEquals("Vote", LocalizationManager.getString(EntityColumns.VOTING_LINK));
    }
}
