/*
 * Holds one rating of an entity within an event: the entity and event UUIDs, a rating value, a
 * timestamp and a submitted flag. Instances come from three sources: a new zeroed rating for the
 * current event, a RATING_TABLE cursor row, or a JSON object that may be wrapped under a "rating"
 * key. RatingQueries turns instances back into rows keyed by entity UUID.
 */
package com.meldavo.nativenetworking.database;

import android.database.Cursor;

import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Rating {

  private String entityUUID;
  private String eventUUID;
  private Integer rating;
  private long timestamp;
  private Integer submitted;

  /**
   * Reads the event UUID from EventsManager, so a current event must exist when this runs. The
   * rating, timestamp and submitted values all start at 0.
   */
  public Rating(String entityUUID) {
    this.entityUUID = entityUUID;
    eventUUID = EventsManager.getInstance().getCurrentEvent().getUuid();
    rating = 0;
    timestamp = 0;
    submitted = 0;
  }

  public Rating(String entityUUID, String eventUUID, Integer rating, long timestamp, Integer submitted) {
    this.entityUUID = entityUUID;
    this.eventUUID = eventUUID;
    this.rating = rating;
    this.timestamp = timestamp;
    this.submitted = submitted;
  }

  public static Rating ratingFromCursor(Cursor cursor) {
    String entityUUID = cursor.getString(cursor.getColumnIndex("ENTITY_UUID"));
    String eventUUID = cursor.getString(cursor.getColumnIndex("EVENT_UUID"));
    // The values come from getInt and getLong and are then boxed, so on this path rating and
    // submitted are never null, unlike values parsed from JSON.
    Integer rating = cursor.getInt(cursor.getColumnIndex("RATING"));
    Long timestamp = cursor.getLong(cursor.getColumnIndex("TIMESTAMP"));
    Integer submitted = cursor.getInt(cursor.getColumnIndex("SUBMITTED"));
    return new Rating(entityUUID, eventUUID, rating, timestamp, submitted);
  }

  public static Rating ratingFromJSON(JSONObject jsonObject, String etag) throws JSONException {
    Rating rating;
    if (jsonObject == null) {
      rating = null;
    } else {
      // Accepts either the bare rating object or an object that wraps it under the "rating" key.
      if (jsonObject.has("rating")) {
        jsonObject = jsonObject.getJSONObject("rating");
      }
      String entityUUID = Utils.getStringFromJSON(jsonObject, "entityUUID");
      String eventUUID = Utils.getStringFromJSON(jsonObject, "eventUUID");
      String ratingString = Utils.getStringFromJSON(jsonObject, "rating");
      String timestamp = Utils.getStringFromJSON(jsonObject, "timestamp");
      String submitted = Utils.getStringFromJSON(jsonObject, "submitted");
      // For example, rating "4" and timestamp "abc" give a rating of 4 and a timestamp of 0, and a
      // non-numeric submitted value gives null.
      rating = new Rating(entityUUID, eventUUID, parseInteger(ratingString), parseLong(timestamp), parseInteger(submitted));
    }
    return rating;
  }

  // Returns null for missing or non-numeric values
  private static Integer parseInteger(String value) {
    try {
      return Integer.valueOf(value);
    } catch (NumberFormatException e) {
      return null;
    }
  }

  // Returns 0 for missing or non-numeric values
  private static long parseLong(String value) {
    try {
      return Long.parseLong(value);
    } catch (NumberFormatException e) {
      return 0L;
    }
  }

  public String getEntityUUID() {
    return entityUUID;
  }

  public String getEventUUID() {
    return eventUUID;
  }

  public Integer getRating() {
    return rating;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public Integer getSubmitted() {
    return submitted;
  }

  /**
   * Only submitted and rating can change; the UUIDs and the timestamp are fixed at construction.
   */
  public void setSubmitted(final Integer submitted) {
    this.submitted = submitted;
  }

  public void setRating(final Integer rating) {
    this.rating = rating;
  }
}
