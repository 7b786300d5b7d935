/*
 * Feeds the inbox cursor to the MEGCursorLoader base: loadCursor runs the inbox query, and the two
 * observer hooks attach the observer the base passes in to the user database under the
 * "allConversations" key, then detach it.
 */
package com.meldavo.message;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.meldavo.database.MEGCursorLoader;
import com.meldavo.nativenetworking.database.MessageQueries;
import com.meldavo.user_database.UserDatabaseHelper;

/**
 * Loads the inbox rows (one per conversation, one per other message) and reloads whenever the
 * "allConversations" key is notified.
 */
public class InboxLoader extends MEGCursorLoader {

    public InboxLoader(@NonNull Context context) {
        super(context);
    }

    @Override
    public Cursor loadCursor() {
        return MessageQueries.getInstance(getContext()).getInboxMessagesCursor();
    }

    @Override
    protected void registerObserver(ContentObserver observer) {
        // Registering and unregistering must use the same key string, or the observer stays
        // attached after the loader stops.
        UserDatabaseHelper.getInstance(getContext()).registerContentObserver("allConversations", observer);
    }

    @Override
    protected void unregisterObserver(ContentObserver observer) {
        UserDatabaseHelper.getInstance(getContext()).unregisterContentObserver("allConversations", observer);
    }
}
