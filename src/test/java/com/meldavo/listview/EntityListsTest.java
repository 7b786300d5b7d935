/*
 * Robolectric tests that open the bundled event in MainActivity and then drive its list screens
 * through ContentScreens. Each test opens a screen by its meglink, reads the visible rows as text,
 * and taps, filters or searches as a user would. A row reads as its texts joined by "|", with the
 * section title first, such as "D|DataForge GmbH|Hall A / A10". openList and tap are the shared
 * steps. The activity is rebuilt before every test, and one test writes to the event's SQLite file
 * before opening the news list, which then shows the changed row.
 */
package com.meldavo.listview;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.fragments.WebviewFragment;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.MainActivity;
import com.meldavo.menu.MenuShortcutItem;
import com.meldavo.packagemanager.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The entity lists of the bundled event, opened by their links as the menu opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class EntityListsTest {

    /**
     * The MainActivity showing the bundled event; openEvent assigns a new one before each test.
     */
    private MainActivity activity;

    @Before
    public void openEvent() throws Exception {
        // Every test below opens its screens inside this activity rather than starting one of its
        // own.
        activity = ContentScreens.openBundledEvent();
    }

    /**
     * Opens the screen for the link through ContentScreens.open and fails unless that screen is a
     * ListViewFragment. The cast that follows relies on the fragment's view holding a ListView
     * under android.R.id.list.
     */
    private ListView openList(String meglink) throws InterruptedException {
        Fragment list = ContentScreens.open(activity, meglink);
        // The link is the failure message, so a failing check names the screen that was not a
        // list.
        assertTrue(meglink, list instanceof ListViewFragment);
        return (ListView) list.getView().findViewById(android.R.id.list);
    }

    /**
     * Gives all rows in List.toString form, such as "[Recommended|DataForge GmbH|Hall A / A10,
     * D|DataForge GmbH|Hall A / A10, ...]", so one contains check can search every row at once.
     */
    private static String joined(ListView listView) {
        return ContentScreens.rows(listView.getAdapter(), listView).toString();
    }

    @Test
    public void collectionLinksListTheEventsItemsInSections() throws Exception {
        // exhibitors: the recommended one first, then all by first letter
        ListView exhibitorsList = openList("meglink://exhibitors/collection");
        List<String> exhibitors = ContentScreens.rows(exhibitorsList.getAdapter(), exhibitorsList);
        // The same exhibitor appears twice, once in the Recommended section and once under its
        // letter D.
        assertTrue(exhibitors.toString(), exhibitors.contains("Recommended|DataForge GmbH|Hall A / A10"));
        assertTrue(exhibitors.toString(), exhibitors.contains("N|NeuralWorks AG|Hall A / A20"));
        // A missing D row gives indexOf -1, so this check fails then too. Otherwise it holds only
        // when the Recommended copy comes first.
        assertTrue(exhibitors.indexOf("Recommended|DataForge GmbH|Hall A / A10") < exhibitors.indexOf("D|DataForge GmbH|Hall A / A10"));

        String products = joined(openList("meglink://products/collection"));
        // Product rows carry only the letter and the name. Speaker rows add position and company,
        // as the next line shows.
        assertTrue(products, products.contains("I|InsightBoard") && products.contains("M|ModelHub") && products.contains("S|StreamPipe"));
        assertTrue(joined(openList("meglink://speakers/collection")).contains("O|Ben Ortiz|Head of ML Platform|NeuralWorks AG"));
        assertTrue(joined(openList("meglink://brands/collection")).contains("F|ForgeStream"));
        // a news item without a description is listed too
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(PackageManager.getInstance().getSubpackageDirectory(
                EventsManager.getInstance().getCurrentEvent().getIdentifier(), "android_data"), "database.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The row is changed straight in the event's database file before the news list opens, so
        // the list reads a news item whose description is NULL.
        db.execSQL("UPDATE EVENT_NEWS SET description = NULL WHERE title = ?", new Object[] {"Workshop seats left"});
        db.close();
        String news = joined(openList("meglink://news/collection"));
        assertTrue(news, news.contains("Programme online") && news.contains("Workshop seats left"));
        // a flexible list holds the items it names, titled by its own title
        String startUps = joined(openList("meglink://lists/l-0001"));
        // The flexible list names NeuralWorks and Quantum Insights but not DataForge, so the
        // contents come from the list's own item set and not from the whole exhibitor collection.
        assertTrue(startUps, startUps.contains("NeuralWorks AG") && startUps.contains("Quantum Insights Ltd"));
        assertFalse(startUps, startUps.contains("DataForge"));
        // The activity title is taken from the flexible list and not from a generic collection
        // name.
        assertEquals("Start-ups", activity.getTitle().toString());
    }

    /**
     * Finds a row by its joined text and clicks it. The row's index in ContentScreens.rows is used
     * as the adapter position, so both must count rows, section headers included, the same way.
     */
    private void tap(ListView list, String row) throws InterruptedException {
        List<String> rows = ContentScreens.rows(list.getAdapter(), list);
        int position = rows.indexOf(row);
        // The message lists every row, so a missing row shows what the list held instead.
        assertTrue(row + " in " + rows, position >= 0);
        // Building the row view with a null convertView gives performItemClick a view for that
        // position without depending on which rows are laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        // Lets the work started by the click, such as opening a screen or writing to the database,
        // run before anything is checked.
        ContentScreens.idle(1500);
    }

    /** The badge of the side menu's news item. */
    private String newsBadge() {
        // Walks every group and child of the side menu and picks the shortcut whose location is
        // the news collection link. It then reads the badge text from a child view built for it.
        ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.menu_list);
        ExpandableListAdapter items = menu.getExpandableListAdapter();
        for (int group = 0; group < items.getGroupCount(); group++) {
            for (int child = 0; child < items.getChildrenCount(group); child++) {
                // The cast requires every menu child to be a MenuShortcutItem.
                if ("meglink://news/collection".equals(((MenuShortcutItem) items.getChild(group, child)).getLocation())) {
                    return ContentScreens.texts(items.getChildView(group, child, false, null, menu).findViewById(R.id.badgeText));
                }
            }
        }
        // With no news shortcut in the menu the badge is null, and assertEquals against "2" fails.
        return null;
    }

    @Test
    public void tappingANewsItemMarksItReadAndOpensItsLink() throws Exception {
        // the side menu counts the unread news
        assertEquals("2", newsBadge());
        // Tapping the first news row should drop the unread count from 2 to 1 and open the item's
        // link in a WebviewFragment.
        tap(openList("meglink://news/collection"), "May 4, 2027|Programme online");
        assertEquals("1", newsBadge());
        assertTrue(ContentScreens.shownFragment(activity) instanceof WebviewFragment);
        // Reads the n-0001 row from the database itself, so the READ flag is checked where it is
        // stored and not only through the badge.
        Cursor news = DBQueriesProvider.getFirstRowQueryForEntity(activity, DatabaseEntityAliases.EVENT_NEWS, EntityColumns.UUID, "n-0001", true).toCursor(activity);
        // A new cursor sits before its first row, so it is moved there before any column is read.
        news.moveToFirst();
        assertEquals(1, news.getInt(news.getColumnIndex(EntityColumns.EVENT_NEWS.READ)));
        news.close();
    }

    @Test
    public void tappingABrandWithOneBoothOpensThatExhibitor() throws Exception {
        // ForgeStream has a single booth, so the tap goes straight to that booth instead of to a
        // list of booths.
        tap(openList("meglink://brands/collection"), "F|ForgeStream");
        // The link of the shown screen names booth b-0001, the booth ForgeStream's row led to.
        assertEquals("meglink://BOOTH/b-0001", ((BaseFragment) ContentScreens.shownFragment(activity)).getFragmentMegLink());
    }

    @Test
    public void tappingACategoryShowsItsSubcategoriesAndExhibitors() throws Exception {
        ListView categories = openList("meglink://categories/collection");
        List<String> rows = ContentScreens.rows(categories.getAdapter(), categories);
        // only the top-level categories
        assertFalse(rows.toString(), rows.toString().contains("Data platforms"));
        // Software is a top-level category. Data platforms, which is hidden above, sits below it.
        tap(categories, "S|Software");

        Fragment drillDown = ContentScreens.shownFragment(activity);
        // The drill-down is again a categories list, holding both the sub-categories and the
        // exhibitors of Software.
        assertTrue(String.valueOf(drillDown), drillDown instanceof CategoriesListViewFragment);
        ListView drillDownList = (ListView) drillDown.getView().findViewById(android.R.id.list);
        String shown = joined(drillDownList);
        assertTrue(shown, shown.contains("Data platforms"));
        // the sub-category row has no star; its title keeps most of the row's width
        assertTrue(drillDownList.getChildAt(0).findViewById(R.id.rowTitle).getWidth() > drillDownList.getWidth() / 2);
        assertTrue(shown, shown.contains("DataForge GmbH") && shown.contains("NeuralWorks AG"));
        // Quantum Insights is not listed under Software, so the drill-down keeps only that
        // category's exhibitors.
        assertFalse(shown, shown.contains("Quantum Insights Ltd"));
    }

    @Test
    public void choosingATrackKeepsThatTracksExhibitors() throws Exception {
        ListView exhibitors = openList("meglink://exhibitors/collection");
        // The track spinner lives in the list header of the exhibitors screen and not in the
        // ListView.
        Spinner tracks = (Spinner) ContentScreens.shownFragment(activity).getView().findViewById(R.id.listHeaderLeftSpinner);
        // The spinner position is found by its row text, so the test does not depend on the order
        // of the tracks.
        tracks.setSelection(ContentScreens.rows(tracks.getAdapter(), tracks).indexOf("Machine Learning"));
        // Filtering is not immediate, so the rows are read only after this wait.
        ContentScreens.idle(1500);
        String shown = joined(exhibitors);
        assertTrue(shown, shown.contains("NeuralWorks AG"));
        // DataForge and Quantum are outside the Machine Learning track, so only NeuralWorks
        // remains.
        assertFalse(shown, shown.contains("DataForge") || shown.contains("Quantum"));
    }

    @Test
    public void searchKeepsTheMatchingRowsAndANoMatchShowsTheEmptySearchText() throws Exception {
        ListView exhibitors = openList("meglink://exhibitors/collection");
        View screen = ContentScreens.shownFragment(activity).getView();
        // Typing in this box filters the exhibitors list below it, with the search running after a
        // short wait.
        EditText searchBox = (EditText) screen.findViewById(R.id.searchEditBox);

        // the search ignores case
        searchBox.setText("neural");
        // Gives the filter time to apply before the rows are read.
        ContentScreens.idle(1500);
        String found = joined(exhibitors);
        assertTrue(found, found.contains("NeuralWorks AG"));
        assertFalse(found, found.contains("DataForge") || found.contains("Quantum"));

        // A text that matches nothing makes the empty state take the list's place.
        searchBox.setText("no such exhibitor");
        ContentScreens.idle(1500);
        // With no rows the ListView is hidden rather than left empty on screen.
        assertEquals(View.GONE, exhibitors.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.placeholder_screen_container).getVisibility());
        // The placeholder shows the localized empty_search_text, not the screen's empty-list text.
        assertEquals(LocalizationManager.getString("empty_search_text"),
                ContentScreens.texts(screen.findViewById(R.id.placeholder_screen_text)));
    }

    @Test
    public void aListWithoutRowsShowsItsEmptyListText() throws Exception {
        // every document of the event belongs to an item, so the documents list has none of its own
        openList("meglink://documents/collection");
        // The screen is cast to BaseFragment to reach getEmptyListText, the text its placeholder
        // should show.
        BaseFragment documents = (BaseFragment) ContentScreens.shownFragment(activity);
        View placeholder = documents.getView().findViewById(R.id.placeholder_screen_container);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        // The text must not be empty, or the equality below could pass with both sides empty.
        assertFalse(documents.getEmptyListText().isEmpty());
        // The placeholder shows the screen's own empty-list text, unlike the search case, which
        // uses empty_search_text.
        assertEquals(documents.getEmptyListText(), ContentScreens.texts(placeholder.findViewById(R.id.placeholder_screen_text)));
    }
}
