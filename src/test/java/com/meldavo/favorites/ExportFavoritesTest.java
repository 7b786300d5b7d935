/*
 * Checks the two favourites exports on the bundled event. ExportFavoritesTask builds an HTML
 * e-mail body, and ExportFavoritesXml writes an XML file and shares it through the file provider.
 * One session favourite and one booth note are seeded first, so each output must carry a session
 * title and a note text. The singletons are forgotten after each test so that the next one opens a
 * fresh event.
 */
package com.meldavo.favorites;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.meldavo.AppOnDevice;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.listview.ContentScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExportFavoritesTest {

    @After
    public void closeEvent() throws Exception {
        AppOnDevice.forgetSingletons();
    }

    /** Favourites and notes go out once as an HTML e-mail, and as an XML file attached to an e-mail. */
    @Test
    public void favouritesAreExportedAsHtmlAndXml() throws Exception {
        FragmentActivity activity = ContentScreens.openBundledEvent();
        // The session becomes a favourite; the booth only gets a note, so the XML must tell the
        // two apart.
        FavoritesManager.getInstance(activity).addItemToFavorites(DatabaseEntityAliases.SESSION, "s-0001");
        NotesManager.getInstance(activity).addNoteForItem(DatabaseEntityAliases.BOOTH, "b-0001", null, "Ask about pricing");

        // get() blocks until the background task ends, and the idle then lets posted main-thread
        // work run before the started intents are read.
        new ExportFavoritesTask(activity, null).execute().get();
        ContentScreens.idle(2000);
        Intent html = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, html.getAction());
        String body = html.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains("Opening keynote: Data at scale"));
        assertTrue(body, body.contains("Ask about pricing"));
        // Asking for another started activity returns null only if the task started just one.
        assertNull("the composer opens once", shadowOf(activity).getNextStartedActivity());

        new ExportFavoritesXml(activity).generateAndSendXml();
        Intent xml = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, xml.getAction());
        Uri attachment = xml.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.getPackageName() + ".fileProvider", attachment.getAuthority());
        // The file sits in the app's external files folder and is named after the bundled event id
        // plus "_favorites.xml"; the attachment URI must end with that name.
        File file = new File(activity.getExternalFilesDir(null), ContentScreens.BUNDLED_EVENT + "_favorites.xml");
        assertEquals(file.getName(), attachment.getLastPathSegment());
        String document = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // A booth with a note but no star is written with favorite="false" and a nested note. The
        // starred session has no note, so only its attributes are matched.
        assertTrue(document, document.contains("<entry type=\"BOOTH\" uuid=\"b-0001\" favorite=\"false\"><note>Ask about pricing</note></entry>"));
        assertTrue(document, document.contains("type=\"SESSION\" uuid=\"s-0001\" favorite=\"true\""));
    }
}
