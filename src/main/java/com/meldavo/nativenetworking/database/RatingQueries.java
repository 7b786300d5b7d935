/*
 * Saves Rating objects in RATING_TABLE of the shared user database, keyed by entity UUID.
 * getRating reads one row back with Rating.ratingFromCursor. insertOrUpdateRating tries an update
 * first and inserts only when no row matched, then sends a rate broadcast on success. SQLite
 * exceptions are logged and become a null result or false instead of being thrown.
 */
package com.meldavo.nativenetworking.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.meldavo.logging.LoggingUtils;
import com.meldavo.user_database.UserDatabaseHelper;
import com.meldavo.utils.FragmentUtils;

public class RatingQueries {

  /**
   * ENTITY_UUID is the primary key with ON CONFLICT REPLACE, so the table holds at most one row
   * per entity, whatever the event.
   */
  public static final String[] columns = { "_id INTEGER", "ENTITY_UUID TEXT PRIMARY KEY NOT NULL ON CONFLICT REPLACE", "EVENT_UUID TEXT",
      "RATING INTEGER", "TIMESTAMP INTEGER", "SUBMITTED INTEGER" };
  private static volatile RatingQueries instance;
  private UserDatabaseHelper userDb;
  /**
   * Used only to send the rate broadcast. It is the context passed to the first getInstance call.
   */
  private Context context;

  public RatingQueries(Context context) {
    this.context = context;
    userDb = UserDatabaseHelper.getInstance(context);
  }

  public static RatingQueries getInstance(Context context) {
    if (instance == null) {
      synchronized (RatingQueries.class) {
        if (instance == null) {
          instance = new RatingQueries(context);
        }
      }
    }
    return instance;
  }

  /**
   * Returns null when no row exists or when the query throws. The finally block closes the cursor
   * in both cases.
   */
  public Rating getRating(final String entityUUID) {
    Cursor cursor = null;
    Rating rating = null;

    try {
      String queryString = "SELECT * FROM RATING_TABLE WHERE ENTITY_UUID = ?";
      cursor = userDb.getReadableDatabase().rawQuery(queryString, new String[] { String.valueOf(entityUUID) });
      if (cursor != null && cursor.moveToFirst()) {
         rating = Rating.ratingFromCursor(cursor);
      }
    } catch (SQLiteException sqlException) {
        LoggingUtils.logMessage("SQL exception:", sqlException);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }

    return rating;
  }

  /**
   * For example, the first save of entity "s1" updates 0 rows and so falls through to an insert;
   * later saves update that row. No broadcast is sent when both steps fail or throw.
   */
  public boolean insertOrUpdateRating(final Rating rating) {
    boolean success;

    try {
      success = updateRating(rating);

      if (!success) {
        success = insertRating(rating);
      }
    } catch (SQLiteException sqlException) {
        LoggingUtils.logMessage("SQL exception:", sqlException);
        success = false;
      }

    if (success) {
      FragmentUtils.sendRateBroadcast(context);
    }

    return success;
  }

  private boolean insertRating(Rating rating) {
    SQLiteDatabase db = userDb.getWritableDatabase();
    ContentValues contentValues = getContentValuesFromRating(rating);
    // insert returns -1 on error, which is reported as false.
    return db.insert("RATING_TABLE", null, contentValues) != -1;
  }

  private boolean updateRating(Rating rating) {
    SQLiteDatabase db = userDb.getWritableDatabase();
    ContentValues contentValues = getContentValuesFromRating(rating);
    // The WHERE argument is the entity UUID read back from the values just built, so the row that
    // gets updated is the one with the rating's own key.
    int rowsAffected = db.update("RATING_TABLE", contentValues, "ENTITY_UUID = ? ", new String[] { contentValues.getAsString("ENTITY_UUID") });
    return rowsAffected != 0;
  }

  private ContentValues getContentValuesFromRating(Rating rating) {
    ContentValues contentValues = new ContentValues();

    contentValues.put("ENTITY_UUID", rating.getEntityUUID());
    contentValues.put("EVENT_UUID", rating.getEventUUID());
    // Putting a null Integer stores SQL NULL, as happens for a rating parsed from non-numeric
    // JSON.
    contentValues.put("RATING", rating.getRating());
    contentValues.put("TIMESTAMP", rating.getTimestamp());
    contentValues.put("SUBMITTED", rating.getSubmitted());

  return contentValues;
  }
}
