/*
 * Shows a single editable note for one item, identified by an alias and a uuid, and writes every
 * edit straight back through the notes manager. Each getView reloads the note, fills the EditText
 * and attaches a fresh text watcher that calls save, which either stores or deletes the note. The
 * noteView, title and noteWatcher fields carry state from the latest getView into save and
 * onClick, so those act only on what the last bind produced.
 */
package com.meldavo.detailview.sections;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.favorites.Note;
import com.meldavo.favorites.NotesManager;
import com.meldavo.logging.LoggingUtils;

/**
 * An adapter for the notes section of the detail view
 */
public class NoteSectionAdapter extends MegCursorAdapter implements View.OnClickListener {

    private NotesManager notesManager;
    private Note note;
    private String title;
    private String uuid;
    private DatabaseEntityHelper.DatabaseEntityAliases alias;
    private EditText noteView;
    private TextWatcher noteWatcher;

    /**
     * Constructor
     */
    public NoteSectionAdapter(final Context context, final NotesManager notesManager, final String uuid,
                              final DatabaseEntityHelper.DatabaseEntityAliases entityAlias) {

        // No cursor and empty column mappings are passed, because the content comes from the notes
        // manager and getCount fixes the row count.
        super(context, R.layout.detail_view_note_section_layout, null, new String[]{}, new int[]{}, 0);

        this.notesManager = notesManager;
        this.uuid = uuid;
        this.alias = entityAlias;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;

        // A recycled view is reused as is; if the inflater service is unavailable, view stays null
        // and the EditText steps below are skipped.
        if (view == null) {
            final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                view = inflater.inflate(R.layout.detail_view_note_section_layout, parent, false);
            }
        }

        if (view != null) {
            noteView = view.findViewById(R.id.note_text);
        }

        // The note is looked up afresh on every bind, and its title is cached here because save
        // writes back whatever title was read.
        note = notesManager.getNoteForItem(alias, uuid);
        title = (note != null) ? note.getTitle() : null;

        // What to show: with no note, the localized prompt; otherwise its body.
        String textToDisplay;
        if (note == null) {
            textToDisplay = LocalizationManager.getString("add_a_note");
        } else if (!TextUtils.isEmpty(note.getTitle())) {
            textToDisplay = note.getBody();
        } else {
            textToDisplay = note.getBody();
        }

        if (noteView != null) {
            // The old watcher is removed before setText so that filling the box does not fire save
            // and watchers do not pile up on a reused EditText; the new watcher is attached only
            // after the text is set.
            if (noteWatcher != null) {
                noteView.removeTextChangedListener(noteWatcher);
            }
            noteView.setText(textToDisplay);
            noteWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence charSequence, final int start, final int before,
                                              final int count) {
                }

                @Override
                public void onTextChanged(final CharSequence charSequence, final int start, final int before,
                                          final int count) {
                }

                @Override
                public void afterTextChanged(final Editable editable) {
                    save(noteView);
                }
            };
            noteView.addTextChangedListener(noteWatcher);
        }

        return view;
    }

    @Override
    public int getCount() {
        // Exactly one row, the note editor, whatever the backing cursor holds.
        return 1;
    }

    /**
     * Saves the note
     *
     * @param notesEditBox EditText for the note
     */
    private void save(final EditText notesEditBox) {
        // Both events are logged on every call, which means after each text change.
        LoggingUtils.logInAnalytics("saved_note|meglink://" + alias + "/" + uuid);
        LoggingUtils.logEventInGA("Note screen", "Save", "(" + alias + ") " + uuid);

        final String noteTitle = title; // this assumes that the note title won't change.
        final String noteBody = notesEditBox.getText().toString();
        // The note is kept if either the body or the cached title is non-empty; for example, an
        // empty body with a null title deletes the note rather than storing a blank one.
        if (noteBody.length() > 0 || (noteTitle != null && noteTitle.length() > 0)) {
            notesManager.addNoteForItem(alias, uuid, noteTitle, noteBody);
        } else {
            notesManager.removeNoteForItem(alias, uuid);
        }
    }

    @Override
    public void onClick(View view) {
        // The focus request runs on the main thread 250 ms later, and it does nothing if no
        // EditText has been bound yet.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (noteView != null) {
                    noteView.requestFocus();
                }
            }
        }, 250);
    }
}
