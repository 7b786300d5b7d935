/*
 * Drives the favourites screen of an app configured with app_type "KM" through its two XML paths.
 * The import menu item starts ScannerActivity, and the scanned text comes back as an activity
 * result and is imported in the background. The e-mail export attaches an XML file, which is then
 * fed back in as a scan result. openKMFavorites forgets the singletons, opens the bundled event
 * and sets the app type before opening the favourites link. await polls because the import
 * finishes off the main thread.
 */
package com.meldavo.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meldavo.AppOnDevice;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.listview.ContentScreens;
import com.meldavo.main.MainActivity;
import com.meldavo.main.ScannerActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

/**
 * The favourites screen of a KM app (FavoritesListViewFragment, opened by the favourites meglink)
 * exports the favourites as XML and imports them from a scanned QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesXmlTest {

    /**
     * Set by openKMFavorites on each test; the result checks and manager lookups use it.
     */
    private MainActivity activity;

    private FavoritesListViewFragment openKMFavorites() throws Exception {
        // The singletons are forgotten before the event opens, so favourites from an earlier test
        // do not carry over.
        AppOnDevice.forgetSingletons();
        activity = ContentScreens.openBundledEvent();
        AppOnDevice.configure(new JSONObject().put("app_type", "KM"));
        Fragment shown = ContentScreens.open(activity, "meglink://favorites/collection");
        // The link must open FavoritesListViewFragment; the message shows what opened instead.
        assertTrue(String.valueOf(shown), shown instanceof FavoritesListViewFragment);
        return (FavoritesListViewFragment) shown;
    }

    /** Runs the main looper until the import task (in the background) has stored what it read. */
    private static void await(BooleanSupplier imported) throws InterruptedException {
        // At most 100 rounds of 250 ms of looper time, about 25 seconds, and it stops early once
        // the condition holds. On time-out it returns quietly, so the assertions after it fail
        // instead.
        for (int round = 0; round < 100 && !imported.getAsBoolean(); round++) {
            ContentScreens.idle(250);
        }
    }

    /** The import menu item opens the scanner; the text it scans is imported as favourites and notes. */
    @Test
    public void aScannedCodeImportsItsFavoritesAndNotes() throws Exception {
        FavoritesListViewFragment favorites = openKMFavorites();

        favorites.onOptionsItemSelected(new RoboMenuItem(R.id.km_favorites_import));
        // The import item must start the scanner for a result; the recorded request intent is
        // reused to build the scanner and to return its result.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, scan.intent).setup().get();
        // The scanner's camera view is the first child of its content root.
        ZXingScannerView camera = (ZXingScannerView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        // The text is delivered as if scanned, and deliverScan must accept it. The booth entry is
        // a favourite with a note; the session entry has a note but is not a favourite.
        assertTrue(camera.deliverScan("<favorites event=\"bigdata2027\">"
                + "<entry type=\"BOOTH\" uuid=\"b-0001\" favorite=\"true\"><note title=\"Stand\">Visit</note></entry>"
                + "<entry type=\"SESSION\" uuid=\"s-0002\" favorite=\"false\"><note title=\"Keynote\">Ask about pricing</note></entry>"
                + "</favorites>"));
        ContentScreens.idle(250);
        assertTrue(scanner.isFinishing());
        // The scanner's result code and intent are handed back to the main activity by hand, since
        // the two activities are not linked here.
        shadowOf(activity).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // The session note is the last entry in the scan, so the test waits for it.
        await(() -> NotesManager.getInstance(activity).objectHasNote(DatabaseEntityAliases.SESSION, "s-0002"));

        assertTrue(FavoritesManager.getInstance(activity).itemIsInFavorites(DatabaseEntityAliases.BOOTH, "b-0001"));
        assertEquals("Ask about pricing", NotesManager.getInstance(activity).getNoteBodyForItem(DatabaseEntityAliases.SESSION, "s-0002"));
        // the list of favourites and notes: the booth, a favourite with a note, counts as one row
        ListView list = (ListView) ContentScreens.open(activity, "meglink://favorites/collection").getView().findViewById(R.id.list);
        // Keyed by alias, so a second row of the same kind would overwrite the first count.
        Map<DatabaseEntityAliases, Integer> counts = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Entity entity = (Entity) list.getAdapter().getItem(i);
            counts.put(entity.getDatabaseEntityAlias(), entity.getEntityCount());
        }
        assertEquals(Integer.valueOf(1), counts.get(DatabaseEntityAliases.BOOTH));
        // The session counts although it is only noted, not starred.
        assertEquals(Integer.valueOf(1), counts.get(DatabaseEntityAliases.SESSION));
    }

    /** The XML that the export attaches to an e-mail, scanned back in, gives the same favourites. */
    @Test
    public void exportedFavoritesScannedBackInAreTheSame() throws Exception {
        FavoritesListViewFragment favorites = openKMFavorites();
        FavoritesManager favoritesManager = FavoritesManager.getInstance(activity);
        // One favourite of each of three kinds; after the round trip each kind must hold exactly
        // its own uuid.
        favoritesManager.addItemToFavorites(DatabaseEntityAliases.BOOTH, "b-0001");
        favoritesManager.addItemToFavorites(DatabaseEntityAliases.PRODUCT, "pr-0002");
        favoritesManager.addItemToFavorites(DatabaseEntityAliases.SESSION, "s-0001");

        favorites.onOptionsItemSelected(new RoboMenuItem(R.id.favorites_export_email));
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        String xml;
        // The attachment is read back through the content resolver from the shared URI; the stream
        // is closed by the try-with-resources.
        try (InputStream in = activity.getContentResolver().openInputStream((Uri) email.getParcelableExtra(Intent.EXTRA_STREAM))) {
            xml = IOUtils.toString(in, StandardCharsets.UTF_8);
        }

        // All favourites are cleared, and the count of 0 confirms it, so only the import can bring
        // them back.
        favoritesManager.deleteFavorites();
        assertEquals(0, favoritesManager.getFavoritesCount());
        // The exported XML is delivered straight as a scanner result under "scanner_result_key",
        // without starting the scanner.
        favorites.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("scanner_result_key", xml));
        // The wait ends once the three favourites are back, or after the time-out.
        await(() -> favoritesManager.getFavoritesCount() == 3);

        assertEquals(Arrays.asList("b-0001"), favoritesManager.getFavoriteUuidsForEntity(DatabaseEntityAliases.BOOTH));
        assertEquals(Arrays.asList("pr-0002"), favoritesManager.getFavoriteUuidsForEntity(DatabaseEntityAliases.PRODUCT));
        assertEquals(Arrays.asList("s-0001"), favoritesManager.getFavoriteUuidsForEntity(DatabaseEntityAliases.SESSION));
    }
}
