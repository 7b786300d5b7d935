/*
 * Checks the document screens of the bundled event under Robolectric. Before each test the app is
 * started on the event's main screen and a local event platform server is started. The tests write
 * that server's file URL into one document row, then start a download by tapping the exhibitor's
 * first related document, or by asking FragmentUtils for it directly. They then check the viewer
 * intent and the bytes it serves, the error toast, or what remains after a rotation. The last test
 * turns the documents password on in the event's configuration file and drives the password
 * dialog.
 */
package com.meldavo.fragments;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.listview.ContentScreens;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.main.MainActivity;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.stubserver.EventPlatformServer;
import com.meldavo.utils.FragmentUtils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Documents: a related document of an exhibitor is downloaded from the event platform and handed
 * to a viewer through the FileProvider; the documents list behind the documents password.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    /**
     * UUID of the document row that pointDocumentAt rewrites and the rotation test downloads; the
     * tap tests expect the first related document of exhibitor b-0001 to be this row.
     */
    private static final String WHITEPAPER = "d-0001";

    /**
     * Reassigned by the rotation test to the re-created activity, since the old one is destroyed
     * by then.
     */
    private MainActivity activity;
    /**
     * Created and started again for every test, and stopped in stopServer.
     */
    private EventPlatformServer server;

    @Before
    public void openEvent() throws Exception {
        activity = ContentScreens.openBundledEvent();
        // Drains the queue of started activities, so that later getNextStartedActivity calls
        // return only what the test's own tap starts.
        while (shadowOf(activity.getApplication()).getNextStartedActivity() != null) {
            // activities started before the test's taps
        }
        // Served from the event sources directory, with the schema and assets script beside it;
        // port 0 leaves the choice of port to the server, which is why pointDocumentAt reads the
        // address back through getUrl.
        server = new EventPlatformServer(new File("src/main/event-sources"), new File("src/main/sql/event_schema.sql"),
                new File("build/event_assets.py"), 0);
        server.start();
    }

    @After
    public void stopServer() {
        // Stopped after each test so that the next test's server starts on its own.
        server.stop();
    }

    /** Points the document's file at the stand-in on its free port, with the given file name. */
    private void pointDocumentAt(String mediaFile) {
        // Only FILE_FULL_URL is put, so the update changes that one column and leaves the rest of
        // the row as the bundled event has it.
        ContentValues document = new ContentValues();
        document.put(EntityColumns.DOCUMENT.FILE_FULL_URL,
                server.getUrl() + "/files/events/5f1c2a9e-bd27-4c1e-9a51-0b7e3d2a1001/media/" + mediaFile);
        // The selection matches the UUID column against WHITEPAPER, so only that document's URL
        // changes, e.g. to server URL + "/files/events/…/media/whitepaper.pdf".
        activity.getContentResolver().update(DatabaseUtils.getContentUri(DatabaseEntityAliases.DOCUMENT), document,
                EntityColumns.UUID + "=?", new String[] {WHITEPAPER});
    }

    /** Taps the first row of the exhibitor's related documents and waits until the download ends. */
    private void tapRelatedDocument() throws Exception {
        // Opens the detail screen of exhibitor b-0001 through its meglink and gets back the
        // fragment it shows.
        Fragment detail = ContentScreens.open(activity, "meglink://BOOTH/b-0001");
        ExpandableListView list = (ExpandableListView) detail.getView().findViewById(R.id.detail_view_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The sections are searched by their detail section name rather than by a fixed group
        // index, so the section order on the detail screen does not matter.
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            if ("related_documents".equals(((MegCursorAdapter) adapter.getGroup(group)).getDetailSection())) {
                // Expanding the group first gives child 0 a flat list position; a collapsed
                // group's children have none.
                list.expandGroup(group);
                // performItemClick needs the flat position, which is derived from the packed group
                // and child position.
                int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
                // Snapshot of the toast count, so that the loop below can notice a toast raised by
                // this tap.
                int toasts = ShadowToast.shownToastCount();
                // The child view and id are taken from the adapter, the same arguments the list
                // passes when a row is tapped.
                list.performItemClick(adapter.getChildView(group, 0, false, null, list), position, adapter.getChildId(group, 0));
                // Polls up to 100 rounds of 100 ms, about ten seconds. The wait ends on either
                // outcome: a queued viewer activity or a new toast. peek leaves the intent queued
                // for the test to take.
                for (int i = 0; i < 100 && shadowOf(activity.getApplication()).peekNextStartedActivity() == null
                        && ShadowToast.shownToastCount() == toasts; i++) {
                    ContentScreens.idle(100);
                }
                // Only the first related_documents section is tapped.
                return;
            }
        }
        // Reached only if no section carries related_documents, so a changed detail screen fails
        // loudly here and not at a later assertion.
        throw new AssertionError("no related documents on the exhibitor");
    }

    @Test
    public void aTappedDocumentIsDownloadedAndHandedToAViewer() throws Exception {
        pointDocumentAt("whitepaper.pdf");

        tapRelatedDocument();

        // Takes the viewer intent off the queue that openEvent emptied, so it is the one this tap
        // started.
        Intent viewer = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // Scheme and authority show the file is handed over as a FileProvider content URI built on
        // the package name, not as a file path.
        assertEquals("content", viewer.getData().getScheme());
        assertEquals(activity.getPackageName() + ".fileProvider", viewer.getData().getAuthority());
        assertEquals("application/pdf", viewer.getType());
        // The read grant is what lets the viewer open the content URI without a permission of its
        // own.
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Compared with the file the server serves, so the test proves the whole download reached
        // the provider unchanged.
        byte[] expected = FileUtils.readFileToByteArray(new File("src/main/event-sources/events/bigdata2027/media/whitepaper.pdf"));
        // Reads through the content resolver, the same way the viewer would.
        try (InputStream shown = activity.getContentResolver().openInputStream(viewer.getData())) {
            assertArrayEquals(expected, IOUtils.toByteArray(shown));
        }
    }

    /** A rotation while the document downloads closes the dialog; the re-created one downloads nothing. */
    @Test
    public void aRotationDuringTheDownloadClosesTheDialog() throws Exception {
        pointDocumentAt("whitepaper.pdf");
        // Counting toasts before the download lets the test tell that the rotation ended it
        // without an error toast.
        int toasts = ShadowToast.shownToastCount();
        // Starts the download directly by UUID, then re-creates the activity at once so that the
        // rotation falls inside the download.
        FragmentUtils.downloadDocumentFromUuid(activity, WHITEPAPER);
        activity = ContentScreens.recreate(activity);
        // Gives any download still running a second of looper time to show a dialog or a toast on
        // the new activity.
        ContentScreens.idle(1000);
        // Neither the old dialog nor a new one is left under the documentDownload tag.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("documentDownload"));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void aDocumentTheServerDoesNotHaveOpensNothing() throws Exception {
        // A name the server has no file for, so the download fails.
        pointDocumentAt("no-such-document.pdf");

        tapRelatedDocument();

        // On failure no viewer is started; the tap helper stopped waiting because a toast
        // appeared.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        // The toast text is the localized error_occured string.
        assertEquals(LocalizationManager.getString("error_occured"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDocumentsListOpensOnlyWithTheDocumentsPassword() throws Exception {
        // The passwords configuration lives in the bundled event's android_passwords subpackage as
        // config.json.
        File passwords = new File(PackageManager.getInstance().getSubpackageDirectory(ContentScreens.BUNDLED_EVENT, "android_passwords"), "config.json");
        JSONObject config = new JSONObject(FileUtils.readFileToString(passwords, StandardCharsets.UTF_8));
        // Only documents_password_enabled is changed; the rest of the JSON is written back as
        // read.
        config.getJSONObject("config").put("documents_password_enabled", true);
        FileUtils.writeStringToFile(passwords, config.toString(), StandardCharsets.UTF_8);
        // The event's android_passwords configuration is told to update after the file is written,
        // so the change takes effect before the link is followed.
        EventsManager.getInstance().getCurrentEvent().getConfiguration("android_passwords").update();

        // With the password on, following the documents link shows a password dialog in place of
        // the list.
        ContentScreens.open(activity, "meglink://document/collection");
        AlertDialog passwordDialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is the password field.
        EditText passwordField = (EditText) shadowOf(passwordDialog).getView();
        passwordField.setText("wrong");
        passwordDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the check of the wrong password to finish before the latest dialog is read.
        ContentScreens.idle(500);
        // The latest dialog is the new message dialog, not the password dialog.
        assertEquals(LocalizationManager.getString("invalid_password_message"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A wrong password leaves the documents list unopened.
        assertFalse(ContentScreens.shownFragment(activity) instanceof ListViewFragment);

        // The link is followed again because the wrong password left no list behind; a new
        // password dialog comes up.
        ContentScreens.open(activity, "meglink://document/collection");
        passwordDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(passwordDialog).getView()).setText("docs2027");
        passwordDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A longer wait than after the wrong password, for the list screen to open and load.
        ContentScreens.idle(1500);
        Fragment documents = ContentScreens.shownFragment(activity);
        // The fragment's text is the failure message, so a failing run names what was shown
        // instead.
        assertTrue(String.valueOf(documents), documents instanceof ListViewFragment);
    }
}
