/*
 * Keeps a cursor over the conversation with one remote attendee: loadCursor queries
 * MessageQueries. The same observer is registered under three keys, so a notification on any of
 * them triggers a reload.
 */
package com.meldavo.nativenetworking.messaging.conversation;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.meldavo.database.MEGCursorLoader;
import com.meldavo.nativenetworking.database.MessageQueries;
import com.meldavo.user_database.UserDatabaseHelper;

/**
 * Loads the messages exchanged with one attendee and reloads when a message of that conversation
 * or any conversation is stored.
 */
public class ConversationLoader extends MEGCursorLoader {

    private final String[] observerKeys;
    private final String remoteUuid;

    public ConversationLoader(Context context, String remoteUuid) {
        super(context);
        this.remoteUuid = remoteUuid;
        // Built once so that register and unregister use the same three keys; for example, remote
        // UUID "abc" gives "abcconversation", "abc" and "allConversations".
        this.observerKeys = new String[]{remoteUuid + "conversation", remoteUuid, "allConversations"};
    }

    @Override
    public Cursor loadCursor() {
        return MessageQueries.getInstance(getContext()).getConversationsCursor(remoteUuid);
    }

    @Override
    protected void registerObserver(ContentObserver observer) {
        for (String key : observerKeys) {
            UserDatabaseHelper.getInstance(getContext()).registerContentObserver(key, observer);
        }
    }

    @Override
    protected void unregisterObserver(ContentObserver observer) {
        // Every key added in registerObserver must be removed here, or the helper keeps a
        // reference to the observer.
        for (String key : observerKeys) {
            UserDatabaseHelper.getInstance(getContext()).unregisterContentObserver(key, observer);
        }
    }
}
