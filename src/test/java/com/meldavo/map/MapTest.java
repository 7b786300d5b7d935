/*
 * Robolectric tests that open the venue map of the bundled event and check what it shows after
 * taps, zooms, searches and links from list screens. Setup resets singletons, opens the event and
 * writes a blank hall image to the path the map reads, so the hall loads without a download. Each
 * test finds the map fragment by the tag MAP_MEGLINK and reads the result mostly from the booth
 * info panel through boothInfo. The static MapUtils.highlightMaps is reset to 0 before each test.
 * Teardown clears the current event and closes the database so the next setup starts fresh.
 */
package com.meldavo.map;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.artifex.mupdf.ReaderView;
import com.meldavo.AppOnDevice;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.listview.ContentScreens;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.listview.ListViewFragmentFactory;
import com.meldavo.listview.ListViewItemClickListenerImpl;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.map.logos.MapBoothLogosLayer;
import com.meldavo.provider.MultiEventContentProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The venue map of the bundled event (Hall A with three booths and two rooms), opened as the app
 * opens it. The hall image is placed where its first download leaves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MapTest {

    /**
     * Meglink that opens the map screen; the map fragment is also registered under this string as
     * its tag, and that is how each test finds it after navigating.
     */
    private static final String MAP_MEGLINK = "meglink://maps/collection";

    private FragmentActivity activity;

    @Before
    public void openBundledEvent() throws Exception {
        AppOnDevice.forgetSingletons();
        activity = ContentScreens.openBundledEvent();
        // Must run after the event is open, because the hall's image URL is read from the event
        // database.
        placeHallImage("loc-hall-a");
        // Static counter shared across tests; resetting it lets the list-highlight test expect
        // exactly 1.
        MapUtils.highlightMaps = 0;
    }

    @After
    public void closeEvent() {
        EventsManager.getInstance().setCurrentEvent(null);
        MultiEventContentProvider.closeDatabase(RuntimeEnvironment.getApplication());
    }

    /** The hall image where DocumentDownloadProgressFragment.downloadMap keeps the download. */
    private void placeHallImage(String locationUuid) throws Exception {
        ContentValues hall = DBQueriesProvider.getLocationFirstRowQuery(activity, locationUuid, EntityColumns.UUID, true).toContentValues(activity);
        // The file path is the assets storage path, a slash, the image URL with every '?', ':' and
        // '%' removed, then ".png".
        String url = hall.getAsString(EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL);
        File file = new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath() + "/"
                + url.replace("?", "").replace(":", "").replace("%", "") + ".png");
        // The stripped URL keeps its slashes, so the nested directories must exist before the
        // output stream opens.
        file.getParentFile().mkdirs();
        // The content does not matter; the map only needs a 400 by 300 PNG it can decode.
        Bitmap image = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void idle() {
        // One idle runs only what is already queued, and tasks posted by those tasks (fragment
        // transactions, layout) need further passes, so ten rounds are run.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private MapParentViewFragment openMap() {
        FragmentLauncher.handleMeglink(activity, null, MAP_MEGLINK, 0, null);
        idle();
        // Returns null when the link did not open the map.
        return (MapParentViewFragment) activity.getSupportFragmentManager().findFragmentByTag(MAP_MEGLINK);
    }

    private MapViewFragment hallMap(MapParentViewFragment map) {
        return (MapViewFragment) map.getChildFragmentManager().findFragmentById(R.id.map_view_container);
    }

    private String boothInfo(MapParentViewFragment map) {
        View view = hallMap(map).getView();
        // Returns null while the panel is hidden, so a test can tell "no booth chosen" from a
        // wrong booth.
        if (view.findViewById(R.id.map_booth_info_layout).getVisibility() != View.VISIBLE) {
            return null;
        }
        // The result reads "title / location".
        return ((TextView) view.findViewById(R.id.map_booth_info_title)).getText() + " / "
                + ((TextView) view.findViewById(R.id.map_booth_info_location)).getText();
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same point 50 ms apart form a tap rather than a drag; both events
        // carry metaState 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void hallMapShowsItsBoothAnnotationsAndTheLogosPastTheConfiguredZoom() {
        MapParentViewFragment map = openMap();
        ReaderView readerView = (ReaderView) hallMap(map).getView().findViewById(R.id.map_reader_view);
        MapBoothLogosLayer logos = null;
        // Keeps the last child of that type; if the reader holds none, logos stays null.
        for (int i = 0; i < readerView.getChildCount(); i++) {
            if (readerView.getChildAt(i) instanceof MapBoothLogosLayer) {
                logos = (MapBoothLogosLayer) readerView.getChildAt(i);
            }
        }

        // A tap on booth A20 (centre 0.5, 0.25 of the hall) shows its exhibitor.
        tap(readerView, 0.5f * readerView.getWidth(), 0.25f * readerView.getHeight());
        assertEquals("NeuralWorks AG / Hall A, A20", boothInfo(map));

        // 720 px wide: the configured zoom level 2 counts double. The two booths with a logo
        // each get a logo grid.
        readerView.setMapZoomLevel(1f, 0.5f, 0.5f);
        idle();
        assertEquals(View.GONE, logos.getVisibility());
        // Zoom 4.5 centred on the booth row at 0.25 passes the threshold and shows the layer.
        readerView.setMapZoomLevel(4.5f, 0.5f, 0.25f);
        idle();
        assertEquals(View.VISIBLE, logos.getVisibility());
        // One grid per booth that has a logo, so the booth without one adds no child.
        assertEquals(2, logos.getChildCount());
    }

    @Test
    public void hallsListShowsTheHallsWithBooths() {
        MapParentViewFragment map = openMap();
        Spinner halls = (Spinner) map.getView().findViewById(R.id.map_halls_spinner);
        // The spinner holds a single entry and selects it, so the child map shows that hall's
        // uuid.
        assertEquals(1, halls.getAdapter().getCount());
        assertEquals("Hall A", ((TextView) halls.getSelectedView()).getText().toString());
        assertEquals("loc-hall-a", hallMap(map).getLocationUuid());
    }

    @Test
    public void searchOnTheMapFocusesTheFoundBooth() {
        MapParentViewFragment map = openMap();
        ((EditText) map.getView().findViewById(R.id.map_search_edit_text)).setText("quantum");
        ListView results = (ListView) map.getView().findViewById(R.id.map_search_results_list);
        assertEquals(1, results.getAdapter().getCount());

        // Clicks with no row view, using position 0 and the adapter's id for that row.
        results.performItemClick(null, 0, results.getAdapter().getItemId(0));
        idle();
        // Choosing a result hides the list and moves the info panel to that booth.
        assertEquals(View.GONE, results.getVisibility());
        assertEquals("Quantum Insights Ltd / Hall A, A30", boothInfo(map));
    }

    @Test
    public void boothLocationRowShowsTheBoothOnTheMap() {
        // A location list for "b-0001" built as a details screen, then pushed on the back stack.
        ListViewFragment locations = (ListViewFragment) ListViewFragmentFactory.getListViewFragment(activity, DatabaseEntityAliases.LOCATION, "b-0001", false, "meglink://location/collection");
        FragmentLauncher.pushDetailsFragmentToBackStack(activity, locations, "meglink://location/collection");
        idle();
        ListView list = (ListView) locations.getView().findViewById(android.R.id.list);
        // Clicking the first row navigates to the map, which then sits under the same tag as when
        // its own meglink opens it.
        list.performItemClick(null, 0, 0);
        idle();

        MapParentViewFragment map = (MapParentViewFragment) activity.getSupportFragmentManager().findFragmentByTag(MAP_MEGLINK);
        assertEquals("DataForge GmbH / Hall A, A10", boothInfo(map));
    }

    @Test
    public void sessionLocationShowsItsRoomOnTheMap() {
        CustomSimpleCursorAdapter sessionLocations = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.SESSION_LOCATION);
        // The entity is set by hand so the click handler treats the rows as session locations.
        sessionLocations.getQueryProvider().entity = DatabaseEntityAliases.SESSION_LOCATION;
        // The cursor holds only the room row loc-room-1, so position 0 is that room.
        sessionLocations.changeCursor(DBQueriesProvider.getLocationQuery(activity, null, EntityColumns.UUID + "='loc-room-1'", null).toCursor(activity));
        ListView list = new ListView(activity);
        list.setAdapter(sessionLocations);

        // Called directly; the handler needs only the activity, the list and position 0, not a
        // view or id.
        new ListViewItemClickListenerImpl().onItemClick(activity, list, null, 0, null);
        idle();

        MapParentViewFragment map = (MapParentViewFragment) activity.getSupportFragmentManager().findFragmentByTag(MAP_MEGLINK);
        assertEquals("Room 1 / Hall A, Room 1", boothInfo(map));
    }

    @Test
    public void listHighlightedOnMapsMarksItsBoothsOnTheMap() throws Exception {
        // Opening the list link raises the static counter from 0 to 1.
        FragmentLauncher.handleMeglink(activity, null, "meglink://lists/l-0001", 0, null);
        idle();
        assertEquals(1, MapUtils.highlightMaps);

        MapParentViewFragment map = openMap();
        MapVenueView markers = null;
        ReaderView readerView = (ReaderView) hallMap(map).getView().findViewById(R.id.map_reader_view);
        for (int i = 0; i < readerView.getChildCount(); i++) {
            if (readerView.getChildAt(i) instanceof MapVenueView) {
                markers = (MapVenueView) readerView.getChildAt(i);
            }
        }
        // favoritePointsList is private, so reflection reads how many points the marker view
        // holds.
        Field points = MapVenueView.class.getDeclaredField("favoritePointsList");
        points.setAccessible(true);
        // The list holds Quantum Insights (A30) and NeuralWorks (A20).
        assertEquals(2, ((List<?>) points.get(markers)).size());
    }
}
