/*
 * Stores and reads attendee section rows in the ATTENDEE_SECTIONS table of the shared user
 * database, always scoped to the event EventsManager reports as current. Sections arrive as a JSON
 * array, become ContentValues stamped with their array position and event, and are written with
 * insert-or-replace, after which observers of the "sectionInfo" key are notified. Reads filter on
 * the current event's UUID. With no current event, inserts are skipped, getSection returns null
 * and getAllSection returns an empty list.
 */
package com.meldavo.nativenetworking.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.user_database.UserDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendeeSectionQueries {

  /**
   * Column definitions for the table. UUID is the primary key with ON CONFLICT REPLACE, so writing
   * a row whose UUID already exists replaces the old row instead of failing.
   */
  public static final String[] columns = { "_id INTEGER", "UUID TEXT PRIMARY KEY NOT NULL ON CONFLICT REPLACE", "LABEL TEXT", "EVENT_UUID TEXT",
      "DISPLAY_ORDER INTEGER", "ITEMS_COUNT INTEGER", "URL TEXT", "ETAG TEXT", "ITEMS_FETCHED INTEGER" };
  /**
   * volatile so the double-checked initialisation in getInstance publishes a fully built instance
   * to other threads.
   */
  private static volatile AttendeeSectionQueries instance;
  private UserDatabaseHelper userDb;

  public AttendeeSectionQueries(Context context) {
    userDb = UserDatabaseHelper.getInstance(context);
  }

  /**
   * The first null check avoids locking once the instance exists. The second check, inside the
   * lock, stops two threads that both saw null from creating two instances. Only the context
   * passed on the first call is ever used.
   */
  public static AttendeeSectionQueries getInstance(Context context) {
    if (instance == null) {
      synchronized (AttendeeSectionQueries.class) {
        if (instance == null) {
          instance = new AttendeeSectionQueries(context);
        }
      }
    }
    return instance;
  }

  /**
   * Each array index i becomes DISPLAY_ORDER, which keeps the array's order; for example, the
   * third element is stored with 2.
   */
  public void insertAttendeeSections(JSONArray sections) {
    Event currentEvent = EventsManager.getInstance().getCurrentEvent();
    if (currentEvent != null) {
      String eventUuid = currentEvent.getUuid();

      for (int i = 0; i < sections.length(); i++) {
        JSONObject obj = sections.optJSONObject(i);
        ContentValues contentValues = getSectionContentValues(obj);
        contentValues.put("DISPLAY_ORDER", i);
        contentValues.put("EVENT_UUID", eventUuid);
        String label = contentValues.getAsString("LABEL");
        // The key joins the event UUID and the label; for example, event "e1" with label
        // "Speakers" gives "e1_Speakers". Two sections with the same label in one array therefore
        // share a key, and the later one replaces the earlier one along with its DISPLAY_ORDER.
        contentValues.put("UUID", eventUuid + "_" + label);
        userDb.insertOrReplace("ATTENDEE_SECTIONS", contentValues);
      }
      // Observers are notified once, after the whole array is written, not once per row.
      userDb.notifyObserversOnUIThread("sectionInfo");
    }
  }

  /**
   * Writes a caller-built row as it is, so the caller must supply the UUID key. Passing false
   * writes the row without the sectionInfo notification.
   */
  public void updateSection(ContentValues section, boolean notify) {
    userDb.insertOrReplace("ATTENDEE_SECTIONS", section);
    if (notify) {
      userDb.notifyObserversOnUIThread("sectionInfo");
    }
  }

  public ContentValues getSection(String label) {
    SQLiteDatabase db = userDb.getReadableDatabase();
    Cursor cursor;
    Event currentEvent = EventsManager.getInstance().getCurrentEvent();
    ContentValues values;

    if (currentEvent != null) {
      String eventUuid = currentEvent.getUuid();
      String whereClause = "LABEL=? AND EVENT_UUID=?";
      // String.valueOf turns a null label or event UUID into the text "null", so the bind
      // arguments are never null.
      cursor = db.query("ATTENDEE_SECTIONS", null, whereClause, new String[] { String.valueOf(label), String.valueOf(eventUuid) }, null, null, null);
      // With a current event but no matching row, an empty ContentValues is returned, which
      // differs from the null returned when no event is current.
      values = new ContentValues();
      if (cursor != null && cursor.moveToFirst()) {
        values = userDb.getContentValuesFromCursor(cursor);
      }
      if (cursor != null) {
        cursor.close();
      }
    } else {
      values = null;
    }
    return values;
  }

  public List<ContentValues> getAllSection() {
    Cursor cursor;
    List<ContentValues> attendees = new ArrayList<>();
    SQLiteDatabase db = userDb.getReadableDatabase();
    Event currentEvent = EventsManager.getInstance().getCurrentEvent();

    if (currentEvent != null) {
      String eventUuid = currentEvent.getUuid();
      String whereClause = "EVENT_UUID=?";
      // The query has no ORDER BY, so rows are not sorted by DISPLAY_ORDER here.
      cursor = db.query("ATTENDEE_SECTIONS", null, whereClause, new String[] { String.valueOf(eventUuid) }, null, null, null);
      while (cursor != null && cursor.moveToNext()) {
        attendees.add(userDb.getContentValuesFromCursor(cursor));
      }
      if (cursor != null) {
        cursor.close();
      }
    }
    return attendees;
  }

  /**
   * Reads the JSON keys label, pageCount and url. optString returns an empty string for a missing
   * key, so absent fields are stored as empty text, not as null.
   */
  private ContentValues getSectionContentValues(JSONObject obj) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("LABEL", obj.optString("label"));
    contentValues.put("ITEMS_COUNT", obj.optString("pageCount"));
    contentValues.put("URL", obj.optString("url"));
    return contentValues;
  }

}
