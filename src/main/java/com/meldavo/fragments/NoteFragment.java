/*
 * Edits the note attached to one database item, which is identified by an entity alias and a uuid
 * kept in the fragment's parameters bundle. onViewCreated fills the editor from NotesManager, and
 * onPause saves through saveNote, so any way of leaving that pauses the fragment commits the text.
 * saveNote skips text that has not changed. Otherwise it adds or replaces the note, or removes it
 * when the text is blank, writes all notes to disk and sends the favourites broadcast.
 */
package com.meldavo.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.favorites.Note;
import com.meldavo.favorites.NotesManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.utils.FragmentUtils;

/**
 * The note editor of one item (entity alias and uuid). It shows the item's note and saves the
 * edited text when the editor is left: a text makes or replaces the note, an empty text deletes
 * it.
 */
public class NoteFragment extends BaseFragment {

    /**
     * Parameter keys. The alias is stored by its enum name and read back with valueOf.
     */
    private static final String UUID_BUNDLE = "uuid";
    private static final String NAME_BUNDLE = "name";
    private static final String ALIAS_BUNDLE = "alias";

    private EditText noteText;

    /**
     * The layout is chosen at construction, before any view exists.
     */
    public NoteFragment() {
        setLayout(R.layout.note_fragment);
    }

    public static BaseFragment newNotesEditor(FragmentActivity activity, String uuid, String name, DatabaseEntityAliases alias) {
        NoteFragment noteFragment = new NoteFragment();
        Bundle parameters = noteFragment.getParameters();
        parameters.putString(UUID_BUNDLE, uuid);
        parameters.putString(NAME_BUNDLE, name);
        // alias must not be null. Its name is the value getAlias turns back into the enum.
        parameters.putString(ALIAS_BUNDLE, alias.name());
        noteFragment.setTitle(name);
        return noteFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView noteTitle = (TextView) view.findViewById(R.id.note_title);
        noteTitle.setText(getParameters().getString(NAME_BUNDLE));

        noteText = (EditText) view.findViewById(R.id.note_text);
        noteText.setHint(LocalizationManager.getString("add_a_note"));
        // When there is no note yet, the field stays empty and shows the hint.
        Note note = NotesManager.getInstance(getActivity()).getNoteForItem(getAlias(), getUuid());
        if (note != null) {
            noteText.setText(note.getBody());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(LocalizationManager.getString("note"));
    }

    @Override
    public void onPause() {
        // Saving before super.onPause means the editor and the activity are still available while
        // saving.
        saveNote();
        super.onPause();
    }

    private DatabaseEntityAliases getAlias() {
        return DatabaseEntityAliases.valueOf(getParameters().getString(ALIAS_BUNDLE));
    }

    private String getUuid() {
        return getParameters().getString(UUID_BUNDLE);
    }

    private void saveNote() {
        // Before onViewCreated, or after the fragment is detached, there is no text to save.
        if (noteText == null || getActivity() == null) {
            return;
        }
        NotesManager notesManager = NotesManager.getInstance(getActivity());
        Note note = notesManager.getNoteForItem(getAlias(), getUuid());
        String body = noteText.getText().toString();
        // A missing note and a note with a null body both compare as "", so leaving an empty
        // editor on an item without a note does nothing.
        String oldBody = note != null ? note.getBody() : "";
        if (body.equals(oldBody == null ? "" : oldBody)) {
            return;
        }

        LoggingUtils.logEventInGA("Note screen", "Save", "(" + getAlias() + ") " + getUuid());
        // Whitespace-only text such as "  " counts as empty and deletes the note instead of
        // storing blanks.
        if (body.trim().length() > 0) {
            // An existing note keeps its title.
            notesManager.addNoteForItem(getAlias(), getUuid(), note != null ? note.getTitle() : null, body);
        } else {
            notesManager.removeNoteForItem(getAlias(), getUuid());
        }
        // Each change is written at once, so the note survives if the app is killed after the
        // pause.
        notesManager.storeNotesToDisk();
        // Tells other screens that the notes have changed.
        FragmentUtils.sendFavoritesBroadcast(getActivity());
    }
}
