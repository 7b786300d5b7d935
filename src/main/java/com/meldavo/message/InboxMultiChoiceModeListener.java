/*
 * Runs the list's multi-choice action mode for the inbox. Creating the mode puts the adapter in
 * edit state and adds a delete action, and each check change is mirrored into the adapter's
 * selection. Ending the mode clears the adapter selection, its edit state and the list's checks,
 * then the fragment refreshes its title. Delete asks the adapter to remove the selected messages
 * and then finishes the mode, so that cleanup runs after the deletion.
 */
package com.meldavo.message;

import android.support.v4.app.FragmentActivity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;

/**
 * The inbox's selection mode: checked rows are marked in the adapter and the delete action
 * removes them.
 */
public class InboxMultiChoiceModeListener implements AbsListView.MultiChoiceModeListener {

    private FragmentActivity activity;
    private InboxFragment inboxFragment;
    private InboxAdapter inboxAdapter;
    private ListView listView;

    public InboxMultiChoiceModeListener(FragmentActivity activity, InboxFragment inboxFragment,
                                        InboxAdapter inboxAdapter, ListView listView) {
        this.activity = activity;
        this.inboxFragment = inboxFragment;
        this.inboxAdapter = inboxAdapter;
        this.listView = listView;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // The adapter only toggles, so a second toggle undoes one that went the wrong way.
        if (inboxAdapter.toggleSelectedItem(position) != checked) {
            inboxAdapter.toggleSelectedItem(position);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        inboxAdapter.setEditState(true);
        menu.add(0, R.id.deleteMyNotes, 0, LocalizationManager.getString("settings_delete_button"))
                .setIcon(R.drawable.action_delete)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was left unchanged, since the delete action
        // was already added in onCreateActionMode.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.deleteMyNotes) {
            inboxAdapter.deleteMessages();
            // Finishing the mode calls onDestroyActionMode, which clears the selection and edit
            // state left after deletion.
            mode.finish();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        inboxAdapter.removeSelection();
        inboxAdapter.setEditState(false);
        listView.clearChoices();
        inboxFragment.updateTitle();
    }
}
