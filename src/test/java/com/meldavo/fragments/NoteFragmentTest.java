/*
 * Writes, edits and deletes a note on exhibitor b-0001 through the note editor and checks the
 * results through NotesManager. The editor is put on the back stack the way the detail screen's
 * notes action does it, and pressing back is what hands its text to NotesManager. The notes are
 * also stored to disk and read back in between. Singletons are forgotten after the test, so the
 * next test starts with none.
 */
package com.meldavo.fragments;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.meldavo.AppOnDevice;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.favorites.NotesManager;
import com.meldavo.listview.ContentScreens;
import com.meldavo.main.BaseFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class NoteFragmentTest {

    @After
    public void closeEvent() throws Exception {
        AppOnDevice.forgetSingletons();
    }

    /** Opens the editor as the detail screen's notes action does. */
    private static EditText openEditor(FragmentActivity activity) throws InterruptedException {
        // Replaces the shown screen and keeps the exhibitor's meglink on the back stack, so back
        // leaves the editor.
        BaseFragment.replaceFragmentInBackStack(activity.getSupportFragmentManager(),
                NoteFragment.newNotesEditor(activity, "b-0001", "DataForge GmbH", DatabaseEntityAliases.BOOTH), "meglink://BOOTH/b-0001", activity);
        ContentScreens.idle(500);
        // The text field is found through the activity, as the editor's view is part of it.
        return (EditText) activity.findViewById(R.id.note_text);
    }

    private static void leave(FragmentActivity activity) throws InterruptedException {
        // Back pops the editor, which passes its text to NotesManager.
        activity.onBackPressed();
        ContentScreens.idle(500);
    }

    /** A note is written, shown and edited in the editor, and deleted by emptying its text. */
    @Test
    public void noteIsWrittenEditedAndDeleted() throws Exception {
        FragmentActivity activity = ContentScreens.openBundledEvent();
        NotesManager notes = NotesManager.getInstance(activity);

        openEditor(activity).setText("Ask about the streaming demo");
        activity.onBackPressed();
        // a note added while the notes file is being written is written after it
        Thread.sleep(500);
        notes.addNoteForItem(DatabaseEntityAliases.BOOTH, "b-0002", null, "Bring the brochure");
        // Storing and then loading from disk shows both notes survive a round trip through the
        // notes file.
        notes.storeNotesToDisk();
        ContentScreens.idle(1000);
        notes.loadNotesForCurrentEvent();
        assertEquals("Ask about the streaming demo", notes.getNoteBodyForItem(DatabaseEntityAliases.BOOTH, "b-0001"));
        assertEquals("Bring the brochure", notes.getNoteBodyForItem(DatabaseEntityAliases.BOOTH, "b-0002"));

        EditText text = openEditor(activity);
        assertEquals("Ask about the streaming demo", text.getText().toString());
        // The editor opened with the stored body; the new text replaces it.
        text.setText("Demo at 14:00");
        leave(activity);
        assertEquals("Demo at 14:00", notes.getNoteBodyForItem(DatabaseEntityAliases.BOOTH, "b-0001"));

        // Whitespace-only text counts as empty, so leaving the editor removes the note.
        openEditor(activity).setText("  ");
        leave(activity);
        assertFalse(notes.objectHasNote(DatabaseEntityAliases.BOOTH, "b-0001"));
    }
}
