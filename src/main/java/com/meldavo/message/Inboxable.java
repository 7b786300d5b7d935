package com.meldavo.message;

import android.content.ContentValues;
import android.content.Context;

/**
 * An item of the inbox, stored as a row of the MESSAGES table. Types: 1 conversation, 2 meeting
 * message, 3 to 5 generic messages.
 */
public interface Inboxable {

    int getType();

    String getUuid();

    boolean isRead();

    /**
     * Layout of the inbox row for this item.
     */
    int getCellLayoutId();

    String getFormattedDate(Context context);

    String getText();

    ContentValues toContentValues();
}
