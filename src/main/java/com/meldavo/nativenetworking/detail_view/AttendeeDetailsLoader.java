/*
 * Loads the ATTENDEES row whose UUID matches the given attendee. It registers and unregisters the
 * loader's content observer in UserDatabaseHelper under that same UUID, so changes made for this
 * attendee can trigger reloads.
 */
package com.meldavo.nativenetworking.detail_view;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.meldavo.database.MEGCursorLoader;
import com.meldavo.user_database.UserDatabaseHelper;

public class AttendeeDetailsLoader extends MEGCursorLoader {
    private String attendeeUuid;

    public AttendeeDetailsLoader(Context context,String attendeeUuid) {
        super(context);
        this.attendeeUuid = attendeeUuid;
    }

    @Override
    protected void registerObserver(ContentObserver observer) {
        UserDatabaseHelper.getInstance(getContext()).registerContentObserver(attendeeUuid, observer);
    }

    @Override
    public Cursor loadCursor() {
        // The UUID is escaped as a quoted SQL literal; a null UUID becomes the text "null" through
        // String.valueOf.
        Cursor cursor = UserDatabaseHelper.getInstance(getContext().getApplicationContext()).
                query("ATTENDEES", " WHERE UUID=" + DatabaseUtils.sqlEscapeString(String.valueOf(attendeeUuid)));
        return cursor;
    }

    @Override
    protected void unregisterObserver(ContentObserver observer) {
        UserDatabaseHelper.getInstance(getContext()).unregisterContentObserver(attendeeUuid, observer);
    }

}
