/*
 * Single process-wide entry point for stored inbox messages: it wraps the message query layer,
 * notifies user-database observers registered under "allConversations" after storing a message or
 * marking one read, and turns inbox cursors into either list items or unread home-screen card
 * slices. The manager keeps only a weak reference to the application context and gets the query
 * and database helpers from it lazily on first use.
 */
package com.meldavo.message;

import android.content.Context;
import android.database.Cursor;

import com.meldavo.homescreen.CardSliceDataModel;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.database.MessageQueries;
import com.meldavo.nativenetworking.messaging.NetworkingMessage;
import com.meldavo.user_database.UserDatabaseHelper;
import com.meldavo.utils.MeglinkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MessageManager  {
    private UserDatabaseHelper userDbHelper;
    private MessageQueries messageQueries;

    private WeakReference<Context> weakContext;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    static volatile MessageManager instance = null;

    public static MessageManager getInstance(Context context) {
        if (instance == null) {
            synchronized(MessageManager.class) {
                if (instance == null) {
                    // Only the application context is kept, so the singleton does not hold an
                    // Activity; the context passed on later calls is ignored.
                    instance = new MessageManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private MessageManager(Context context) {
        super();
        weakContext = new WeakReference<>(context);
    }

    public long storeMessage(Inboxable message) {
        long responseLong = getMessageQueries().storeMessage(message);
        getUserDb().notifyObserversOnUIThread("allConversations");
        return responseLong;
    }

    public void markMessageAsRead(String uuid) {
        getMessageQueries().markMessageAsRead(uuid);
        getUserDb().notifyObserversOnUIThread("allConversations");
    }

    public void markMessageAsReadByMeglink(String meglink) {
        markMessageAsRead(MeglinkUtils.getUuidFromDetailViewMeglink(meglink));
    }

    public void deleteMessage(Inboxable message) {
        if(message.getType() == NetworkingMessage.TYPE_CONVERSATION) {
            // A conversation row is deleted as a whole conversation, found by its remote
            // participant's uuid; any other item is deleted by its own uuid.
            getMessageQueries().deleteConversation(((NetworkingMessage) message).getRemoteParticipantUuid());
        } else {
            getMessageQueries().deleteMessage(message.getUuid());
        }
    }

    public List<Inboxable> messageCursorToItems(Cursor cursor) {
        List<Inboxable> itemsList = new ArrayList<Inboxable>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int type = cursor.getInt(cursor.getColumnIndex("TYPE"));

                Inboxable item;
                // The TYPE column decides the class: meeting and conversation rows become
                // NetworkingMessage, all others Message.
                if(type == NetworkingMessage.TYPE_MEETING || type == NetworkingMessage.TYPE_CONVERSATION) {
                    item = new NetworkingMessage(cursor);
                } else {
                    item = new Message(cursor);
                }
                itemsList.add(item);
            } while (cursor.moveToNext());
        }

        // The cursor is closed after reading, whether or not it had rows, so callers should not
        // read it again.
        if (cursor != null) {
            cursor.close();
        }

        return itemsList;
    }

    public List<CardSliceDataModel> messageCursorToCardSlices(Cursor cursor) {
        List<CardSliceDataModel> itemsList = new ArrayList<>();

        // A closed or empty cursor yields an empty list; unlike messageCursorToItems, this method
        // leaves the cursor open.
        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            do {
                int type = cursor.getInt(cursor.getColumnIndex("TYPE"));

                Inboxable item;
                Attendee attendee = null;
                if(type == NetworkingMessage.TYPE_MEETING || type == NetworkingMessage.TYPE_CONVERSATION) {
                    item = new NetworkingMessage(cursor);
                    // Networking rows get their attendee loaded again from the attendee table by
                    // uuid; plain messages pass a null attendee.
                    attendee = AttendeeQueries.getInstance(weakContext.get()).getAttendee(((NetworkingMessage) item).getRemoteAttendee().getUuid());
                } else {
                    item = new Message(cursor);
                }
                // Only unread items become card slices.
                if (!item.isRead())
                    itemsList.add(CardSliceDataModel.initFromGenericMessage((GenericMessage) item, attendee));
            } while (cursor.moveToNext());
        }

        return itemsList;
    }

    private UserDatabaseHelper getUserDb() {
        // Created on first use; returns null if the weakly held context has been collected before
        // the helper was created.
        if (userDbHelper == null && weakContext.get() != null) {
            userDbHelper = UserDatabaseHelper.getInstance(weakContext.get());
        }
        return userDbHelper;
    }

    private MessageQueries getMessageQueries() {
        if(messageQueries == null && weakContext.get() != null) {
            messageQueries = MessageQueries.getInstance(weakContext.get());
        }

        return messageQueries;
    }

}
