/*
 * Builds a generic inbox message from one MESSAGES cursor row and writes it back as ContentValues
 * under the same columns. A column missing from the cursor gives a null string, date 0 or unread,
 * except the type column, which is read without that check. getFormattedDate turns the
 * epoch-millisecond date into the conversation date string.
 */
package com.meldavo.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meldavo.R;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.utils.DateTimeUtils;

import java.util.Date;

/**
 * A generic inbox message (types 3 to 5): a title, a text, a cell title and the meglink it opens.
 */
public class Message extends GenericMessage implements Inboxable {

    private String title;
    private String cellTitle;
    private String cellMeglink;

    public Message(Cursor cursor) {
        uuid = getString(cursor, NetworkingConstants.MESSAGE_UUID);
        // getColumnIndex gives -1 for a missing column and getInt(-1) fails, so any cursor passed
        // here must include MESSAGE_TYPE.
        type = cursor.getInt(cursor.getColumnIndex(NetworkingConstants.MESSAGE_TYPE));
        text = getString(cursor, NetworkingConstants.MESSAGE_TEXT);
        int dateIndex = cursor.getColumnIndex(NetworkingConstants.MESSAGE_DATE);
        date = dateIndex >= 0 ? cursor.getLong(dateIndex) : 0;
        int readIndex = cursor.getColumnIndex(NetworkingConstants.MESSAGE_READ);
        // Only a stored 1 counts as read; 0, any other value or a missing column leaves the
        // message unread.
        read = readIndex >= 0 && cursor.getInt(readIndex) == 1;
        title = getString(cursor, NetworkingConstants.MESSAGE_TITLE);
        cellTitle = getString(cursor, NetworkingConstants.LABEL);
        cellMeglink = getString(cursor, NetworkingConstants.MESSAGE_URL);
    }

    /**
     * Returns null instead of failing when the column is absent, so queries that select fewer
     * columns still build a Message.
     */
    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : null;
    }

    public String getTitle() {
        return title;
    }

    public String getCellTitle() {
        return cellTitle;
    }

    public String getCellMeglink() {
        return cellMeglink;
    }

    /**
     * Icon of the inbox row.
     */
    public int getIconLayoutId() {
        return R.drawable.we_message;
    }

    @Override
    public int getCellLayoutId() {
        return R.layout.inbox_message_list_item;
    }

    @Override
    public String getFormattedDate(Context context) {
        return DateTimeUtils.getConversationTimeDateString(new Date(date));
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(NetworkingConstants.MESSAGE_UUID, uuid);
        values.put(NetworkingConstants.MESSAGE_TYPE, type);
        values.put(NetworkingConstants.MESSAGE_TEXT, text);
        values.put(NetworkingConstants.MESSAGE_DATE, date);
        // Read is stored as 1 or 0, matching the == 1 check in the constructor, so a stored and
        // reloaded message keeps its read state.
        values.put(NetworkingConstants.MESSAGE_READ, read ? 1 : 0);
        values.put(NetworkingConstants.MESSAGE_TITLE, title);
        values.put(NetworkingConstants.LABEL, cellTitle);
        values.put(NetworkingConstants.MESSAGE_URL, cellMeglink);
        return values;
    }
}
