/*
 * Reads and writes MEETING rows through the shared UserDatabaseHelper and turns cursor rows into
 * Meeting objects with Meeting.fromCursor. Inserts replace on conflict. Lookups by UUID or by
 * attendee return one Meeting or null. The list queries filter on STATUS codes 1 and 2 and return
 * null when the helper yields no cursor. markMeetingAsRead updates both MESSAGES and MEETING, then
 * notifies observers.
 */
package com.meldavo.nativenetworking.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meldavo.nativenetworking.meeting.Meeting;
import com.meldavo.user_database.UserDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class MeetingQueries {
  private static volatile MeetingQueries instance;
  private UserDatabaseHelper userDb;

  public MeetingQueries(Context context) {
    userDb = UserDatabaseHelper.getInstance(context);
  }

  public static MeetingQueries getInstance(Context context) {
    if (instance == null) {
      synchronized (MeetingQueries.class) {
        if (instance == null) {
          instance = new MeetingQueries(context);
        }
      }
    }
    return instance;
  }

  /**
   * CONFLICT_REPLACE removes any row that collides on a unique constraint and then inserts the new
   * one. insertWithOnConflict returns -1 on failure, so any row id of 0 or more counts as success.
   */
  public boolean insertMeetingRequest(ContentValues meetingValues) {
    SQLiteDatabase db = userDb.getWritableDatabase();
    long inserted = db.insertWithOnConflict("MEETING", null, meetingValues, SQLiteDatabase.CONFLICT_REPLACE);
    return inserted >= 0;
  }

  public Cursor getAllExpiredMeetingsCursor() {
    // Compares START_DATE with the current time in epoch milliseconds. The caller owns the
    // returned cursor and must close it.
    String rawQuery = "SELECT * FROM MEETING WHERE START_DATE < '" + String.valueOf(System.currentTimeMillis()) + "'";
    return userDb.rawQuery(rawQuery);
  }

  /**
   * Returns null, not an empty list, when the helper gives no cursor, so callers must check for
   * null.
   */
  public List<Meeting> getAllAcceptedAndPendingMeetings() {
    List<Meeting> meetings;
    String rawQuery = "SELECT * FROM MEETING WHERE STATUS =  1 OR STATUS =  2";
    Cursor cursor = userDb.rawQuery(rawQuery);
    if (cursor == null) {
      meetings =  null;
    } else {
      meetings = new ArrayList<>();
      while (cursor.moveToNext()) {
        meetings.add(Meeting.fromCursor(cursor));
      }
      cursor.close();
    }
    return meetings;
  }

  public List<Meeting> getAllAcceptedMeetings() {
    List<Meeting> meetings;
    // Status 2 is the code that the ordering in getFirstMeetingWithAttendee ranks first.
    String rawQuery = "SELECT * FROM MEETING WHERE STATUS =  2";
    Cursor cursor = userDb.rawQuery(rawQuery);
    if (cursor == null) {
      meetings = null;
    } else {
      meetings = new ArrayList<>();
      while (cursor.moveToNext()) {
        meetings.add(Meeting.fromCursor(cursor));
      }
      cursor.close();
    }
    return meetings;
  }

  public Meeting getMeetingWithUUID(String meetingUUID) {
    Meeting meeting;
    String rawQuery = "SELECT * FROM MEETING WHERE UUID=?";
    // String.valueOf turns a null UUID into the text "null", so the bind argument is never null.
    Cursor cursor = userDb.getReadableDatabase().rawQuery(rawQuery, new String[] { String.valueOf(meetingUUID) });
    if (cursor != null && cursor.moveToFirst()) {
      meeting = Meeting.fromCursor(cursor);
    } else {
      meeting = null;
    }
    if (cursor != null) {
      cursor.close();
    }
    return meeting;
  }

  /**
   * The CASE maps status 2 to rank 1, status 1 to rank 2, status 3 to 3, status 4 to 4 and any
   * other status to 5, and moveToFirst takes the lowest rank. For example, an attendee with one
   * status-1 meeting and one status-2 meeting yields the status-2 meeting. The order within one
   * rank is not specified.
   */
  public Meeting getFirstMeetingWithAttendee(String attendeeUUID) {
    Meeting meeting;
    // Accepted meetings first, then pending, rejected, ended and the rest
    String rawQuery = "SELECT * FROM MEETING WHERE REMOTE_ATTENDEE_UUID=? ORDER By case when STATUS = 1 then 2 when STATUS = 2" +
        " then 1 when STATUS = 3 then 3 when STATUS = 4 then 4 else 5 end ASC";
    Cursor cursor = userDb.getReadableDatabase().rawQuery(rawQuery, new String[] { String.valueOf(attendeeUUID) });
    if (cursor != null && cursor.moveToFirst()) {
      meeting = Meeting.fromCursor(cursor);
    } else {
      meeting = null;
    }
    if (cursor != null) {
      cursor.close();
    }
    return meeting;
  }

  /**
   * Sets READ to 1 on the meeting's messages and on the meeting row itself. It then notifies both
   * the "allConversations" key and the key named by the meeting UUID.
   */
  public void markMeetingAsRead(String meetingUUID) {
    SQLiteDatabase db = userDb.getWritableDatabase();
    ContentValues cv = new ContentValues();
    cv.put("READ", 1);
    db.update("MESSAGES", cv, "MEETING_UUID=?", new String[] { String.valueOf(meetingUUID) });
    db.update("MEETING", cv, "UUID=?", new String[] { String.valueOf(meetingUUID) });
    userDb.notifyObserversOnUIThread("allConversations");
    userDb.notifyObserversOnUIThread(meetingUUID);
  }

  /**
   * Removes every meeting, with no event filter and without notifying observers.
   */
  public void deleteAllMeetings() {
    SQLiteDatabase db = userDb.getWritableDatabase();
    String deleteStatement = "DELETE FROM " + "MEETING";
    db.execSQL(deleteStatement);
  }

}
