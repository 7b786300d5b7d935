/*
 * Handles the MESSAGES table: storing, updating, deleting and marking messages read, plus cursors
 * for pending outgoing messages, one conversation, one message and the inbox.
 * updateNetworkingMessage and markAllConversationsAsRead notify observers under "allConversations"
 * and under the remote participant's UUID; the other writes and the deletes do not notify. Methods
 * that return a cursor pass ownership to the caller, who must close it. The inbox query attaches
 * selected ATTENDEES and MEETING columns, built by UserDatabaseHelper.columns, to each message
 * row.
 */
package com.meldavo.nativenetworking.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meldavo.message.Inboxable;
import com.meldavo.nativenetworking.messaging.NetworkingMessage;
import com.meldavo.user_database.UserDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class MessageQueries {
  private static volatile MessageQueries instance;
  private UserDatabaseHelper userDb;

  public MessageQueries(Context context) {
    userDb = UserDatabaseHelper.getInstance(context);
  }

  public static MessageQueries getInstance(Context context) {
    if (instance == null) {
      synchronized (MessageQueries.class) {
        if (instance == null) {
          instance = new MessageQueries(context);
        }
      }
    }
    return instance;
  }

  public long storeMessage(Inboxable message) {
    SQLiteDatabase db = userDb.getWritableDatabase();
    // CONFLICT_IGNORE keeps the existing row when the new values collide with it on a unique
    // constraint, so storing the same message again leaves the first copy unchanged.
    return db.insertWithOnConflict("MESSAGES", null, message.toContentValues(), SQLiteDatabase.CONFLICT_IGNORE);
  }

  public void markMessageAsRead(String uuid) {
    ContentValues cv = new ContentValues();
    cv.put("READ", 1);
    SQLiteDatabase db = userDb.getWritableDatabase();
    db.update("MESSAGES", cv, "UUID=?", new String[] { String.valueOf(uuid) });
  }

  public void markAllConversationsAsRead(String remoteParticipantUuid) {
    SQLiteDatabase db = userDb.getWritableDatabase();
    ContentValues cv = new ContentValues();
    cv.put("READ", 1);

    // Marks every message exchanged with that participant as read, whatever its type or meeting.
    db.update("MESSAGES", cv, "REMOTE_PARTICIPANT_UUID=?", new String[] { String.valueOf(remoteParticipantUuid) });
    userDb.notifyObserversOnUIThread("allConversations");
    userDb.notifyObserversOnUIThread(remoteParticipantUuid);
  }

  public boolean updateNetworkingMessage(NetworkingMessage networkingMessage) {
    SQLiteDatabase db = userDb.getWritableDatabase();
    // Overwrites the row matched by the message UUID with all values from toContentValues.
    // Observers are notified even when no row matched; the method then returns false.
    int updatedRows = db.update("MESSAGES", networkingMessage.toContentValues(), "UUID=?", new String[] { String.valueOf(networkingMessage.getUuid()) });
    userDb.notifyObserversOnUIThread("allConversations");
    userDb.notifyObserversOnUIThread(networkingMessage.getRemoteParticipantUuid());
    return updatedRows > 0;
  }

  public Cursor getPendingConversations() {
    // Selects outgoing messages (IS_INCOMING=0) with DELIVERY_STATUS 0 and a non-null date, oldest
    // first.
    String queryBuilder = "WHERE " + "IS_INCOMING=0" + " AND " + "DELIVERY_STATUS=0" + " AND DATE NOT NULL  ORDER BY DATE ASC ";
    return userDb.query("MESSAGES", queryBuilder);
  }

  public Cursor getMessageCursor(String uuid) {
    String query = "SELECT * FROM MESSAGES WHERE UUID=?";
    Cursor cursor = userDb.getReadableDatabase().rawQuery(query, new String[] { String.valueOf(uuid) });
    // The cursor is moved to its first row before it is returned, so the caller can read columns
    // straight away. With no match the cursor holds no row, so the caller should check getCount
    // first.
    cursor.moveToFirst();
    return cursor;
  }

  public Cursor getConversationsCursor(String remoteAttendeeUuid) {
    String whereClauseBuilder = "REMOTE_PARTICIPANT_UUID=?" + " AND TEXT NOT NULL";
    SQLiteDatabase db = userDb.getReadableDatabase();
    // Only rows that have text are returned, in ascending DATE order.
    return db.query("MESSAGES", null, whereClauseBuilder, new String[] { String.valueOf(remoteAttendeeUuid) }, null, null, "DATE");
  }

  public boolean deleteMessage(String messageUuid) {
    SQLiteDatabase db = userDb.getWritableDatabase();
    int delete = db.delete("MESSAGES", "UUID = ?", new String[] { String.valueOf(messageUuid) });
    return delete > 0;
  }

  public boolean deleteConversation(String remoteParticipantUuid) {
    SQLiteDatabase db = userDb.getWritableDatabase();
    int delete = db.delete("MESSAGES", "REMOTE_PARTICIPANT_UUID = ?", new String[] { String.valueOf(remoteParticipantUuid) });
    return delete > 0;
  }

  public Cursor getInboxMessagesCursor() {
    // Selects every MESSAGES column plus the chosen attendee and meeting columns. The joins are
    // LEFT joins, so a message with no matching attendee or meeting still appears, with nulls in
    // those columns.
    String selectColumns = "MESSAGES.*, " + attendeeColumns() + ", " + meetingColumns();
    return userDb.rawQuery(inboxMessagesQuery(selectColumns));
  }

  public void deleteAllMessages() {
    // Empties the table without notifying observers.
    userDb.getWritableDatabase().execSQL("DELETE FROM MESSAGES");
  }

  // One row per conversation for direct messages (TYPE=1), one row per message otherwise
  private String inboxMessagesQuery(String selectColumns) {
    // The outer ORDER BY puts the newest rows first and, on equal dates, rows with READ 0 before
    // rows with READ 1. markMessageAsRead and the other read markers set READ to 1.
    return "SELECT * FROM (SELECT " + selectColumns + "\n" +
        "  FROM MESSAGES\n" +
        "  LEFT JOIN ATTENDEES ON MESSAGES.REMOTE_PARTICIPANT_UUID=ATTENDEES.UUID\n" +
        "  LEFT JOIN MEETING ON MESSAGES.MEETING_UUID=MEETING.UUID\n" +
        "  ORDER BY DATE ASC) \n" +
        " GROUP BY (CASE WHEN TYPE=1 THEN REMOTE_PARTICIPANT_UUID ELSE UUID END)" + "\n" +
        " ORDER BY DATE DESC, READ ASC" + ";";
  }

  /**
   * Only these four meeting fields are attached to inbox rows; any other field must be added to
   * this list.
   */
  private String meetingColumns() {
    List<String> meetingColumns = new ArrayList<>();
    meetingColumns.add("END_DATE");
    meetingColumns.add("START_DATE");
    meetingColumns.add("LOCATION");
    meetingColumns.add("INITIATED_BY_REMOTE_ATTENDEE");

    return userDb.columns(meetingColumns, "MEETING");
  }

  /**
   * Only these attendee fields are attached to inbox rows, so a new attendee field must be added
   * to this list to appear there.
   */
  private String attendeeColumns() {

    List<String> attendeeColumns = new ArrayList<>();
    attendeeColumns.add("UUID");
    attendeeColumns.add("FULL_NAME");
    attendeeColumns.add("FIRST_NAME");
    attendeeColumns.add("LAST_NAME");
    attendeeColumns.add("POSITION");
    attendeeColumns.add("COMPANY");
    attendeeColumns.add("TABLE_IMAGE_URL");
    attendeeColumns.add("TITLE");

    return userDb.columns(attendeeColumns, "ATTENDEES");
  }
}
