package com.meldavo.user_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Which device calendar event (CalendarContract.Events id) the app made for a session or meeting
 * uuid, so that adding it again updates that event.
 */
public class CalendarEntriesQueries {

    private static CalendarEntriesQueries instance;
    private final UserDatabaseHelper userDb;

    private CalendarEntriesQueries(Context context) {
        userDb = UserDatabaseHelper.getInstance(context);
    }

    public static synchronized CalendarEntriesQueries getInstance(Context context) {
        if (instance == null) {
            instance = new CalendarEntriesQueries(context);
        }
        return instance;
    }

    /**
     * Null when no calendar event is stored for the uuid.
     */
    public String getCalendarEventId(String entityUuid) {
        Cursor cursor = userDb.getReadableDatabase().rawQuery(
                "SELECT CALENDAR_EVENT_ID FROM " + UserDatabaseHelper.CALENDAR_ENTRIES_TABLE + " WHERE ENTITY_UUID=?",
                new String[] { String.valueOf(entityUuid) });
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public void insert(String entityUuid, String calendarEventId) {
        ContentValues values = new ContentValues();
        values.put("ENTITY_UUID", entityUuid);
        values.put("CALENDAR_EVENT_ID", calendarEventId);
        userDb.insertOrReplace(UserDatabaseHelper.CALENDAR_ENTRIES_TABLE, values);
    }

    public void delete(String entityUuid) {
        userDb.getWritableDatabase().delete(UserDatabaseHelper.CALENDAR_ENTRIES_TABLE, "ENTITY_UUID=?",
                new String[] { String.valueOf(entityUuid) });
    }
}
