/*
 * Models one meeting with a remote attendee and converts it between three forms: server JSON, a
 * database row read through a Cursor, and ContentValues written to or read from storage. Every
 * loader fills the fields and then calls setLocation, so the per-language location map matches the
 * stored location string. Status is kept as an int code that statusToInt and statusToString map to
 * and from the STATUS_ strings. Times are milliseconds and are formatted with the session time
 * pattern.
 */
package com.meldavo.nativenetworking.meeting;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.utils.DateTimeUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class Meeting {

    public static final String STATUS_PENDING = "pending";
    public static final String STATUS_ACCEPTED = "accepted";
    public static final String STATUS_REJECTED = "rejected";
    public static final String STATUS_CANCELLED = "cancelled";
    public static final String STATUS_CANCELLED_BY_SYSTEM = "cancelled_by_system";

    /**
     * Start and end are epoch milliseconds; initFromJSON converts the server's seconds.
     */
    private long endDate;
    private long startDate;
    /**
     * Codes 1 to 5 follow the STATUS_ constants in order; 0 means unknown.
     */
    private int status;
    /**
     * Encoded string such as "EN:Hall A,DE:Halle A" that is persisted. locationMap holds its
     * parsed form, keyed by lowercase language.
     */
    private String location;
    private String remoteAttendeeUuid;
    private boolean initiatedByRemoteAttendee;
    private boolean read;
    private String uuid;
    private Map<String, String> locationMap = new HashMap<>();

    /**
     * Creates a random UUID the first time it is read while empty, so toContentValues always
     * stores one. Later reads return that same value until setUuid or a loader replaces it.
     */
    public String getUuid() {
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    /**
     * Formats both ends with the session time pattern and joins them as "start - end".
     */
    public String getTimeString(Context context){
        return DateFormat.format(DateTimeUtils.getSessionTimePattern(context), this.startDate) + " - " + DateFormat.format(DateTimeUtils.getSessionTimePattern(context), this.endDate);
    }

    public String getStartTimeString(Context context) {
        return String.valueOf(DateFormat.format(DateTimeUtils.getSessionTimePattern(context), this.startDate));
    }

    public String getEndTimeString(Context context) {
        return String.valueOf(DateFormat.format(DateTimeUtils.getSessionTimePattern(context), this.endDate));
    }

    public void setEndDate(long endDate) {

        this.endDate = endDate;
    }

    public String getRemoteAttendeeUuid() {
        return remoteAttendeeUuid;
    }

    public void setRemoteAttendeeUuid(String remoteAttendeeUuid) {
        this.remoteAttendeeUuid = remoteAttendeeUuid;
    }

    public boolean isInitiatedByRemoteAttendee() {
        return initiatedByRemoteAttendee;
    }

    public void setInitiatedByRemoteAttendee(boolean initiatedByRemoteAttendee) {
        this.initiatedByRemoteAttendee = initiatedByRemoteAttendee;
    }

    public String getStatusString() {
        return statusToString(status);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Looks up the device language, for example "de". When that entry is missing or empty, it uses
     * the event's default language id instead. It returns null when neither entry exists.
     */
    public String getLocation() {
        String language = Locale.getDefault().getLanguage().toLowerCase();
        String location = locationMap.get(language);
        if (TextUtils.isEmpty(location)) {
            String defaultLanguageID = CurrentEventConfigurationProvider.getDefaultLanguageId();
            location = locationMap.get(defaultLanguageID);
        }
        return location;
    }

    /**
     * Clears the map first so an earlier value leaves no entries behind. Each comma-separated
     * piece is split on colons. Pieces with no colon are skipped, and only the text between the
     * first colon and any next colon is kept. Example: "EN:Hall A,DE:Halle A" gives en -> Hall A
     * and de -> Halle A.
     */
    public void setLocation(String location) {
        locationMap.clear();
        this.location = location;
        if (!TextUtils.isEmpty(location)) {
            String[] localeLocations = location.split(",");
            for (String s : localeLocations) {
                String[] split = s.split(":");
                if (split.length > 1) {
                    locationMap.put(split[0].toLowerCase(), split[1]);
                }
            }
        }
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public ContentValues toContentValues() {

        ContentValues cv = new ContentValues();
        cv.put("END_DATE", endDate);
        cv.put("START_DATE", startDate);
        cv.put("STATUS", status);
        cv.put("REMOTE_ATTENDEE_UUID", remoteAttendeeUuid);
        // Booleans are stored as Boolean values; the loaders read them back as integers and
        // compare them with 1.
        cv.put("INITIATED_BY_REMOTE_ATTENDEE", initiatedByRemoteAttendee);
        // Uses getUuid rather than the field, so a new meeting gets its generated id saved.
        cv.put("UUID", getUuid());
        cv.put("LOCATION", location);
        cv.put("READ", read);

        return cv;
    }

    public void initFromCursor(Cursor cursor) {

        this.endDate = cursor.getLong(cursor.getColumnIndex("END_DATE"));
        this.startDate = cursor.getLong(cursor.getColumnIndex("START_DATE"));
        this.status = cursor.getInt(cursor.getColumnIndex("STATUS"));
        this.remoteAttendeeUuid = cursor.getString(cursor.getColumnIndex("REMOTE_ATTENDEE_UUID"));
        this.initiatedByRemoteAttendee = cursor.getInt(cursor.getColumnIndex("INITIATED_BY_REMOTE_ATTENDEE")) == 1;
        this.location = cursor.getString(cursor.getColumnIndex("LOCATION"));
        this.read = cursor.getInt(cursor.getColumnIndex("READ")) == 1;
        this.uuid = cursor.getString(cursor.getColumnIndex("UUID"));
        // Rebuilds locationMap from the loaded string; assigning the field alone would leave the
        // map from before.
        setLocation(location);
    }

    public void initFromContentValues(String prefix, ContentValues contentValues) {

        // A null prefix becomes empty, so keys are read as plain column names. With the prefix
        // "M_", for example, the end date is read from "M_END_DATE".
        prefix = TextUtils.isEmpty(prefix) ? "" : prefix;

        // A missing key gives 0, false or null rather than keeping the earlier value.
        this.endDate = contentValues.containsKey(prefix + "END_DATE") ? contentValues.getAsLong(prefix + "END_DATE") : 0;
        this.startDate = contentValues.containsKey(prefix + "START_DATE") ? contentValues.getAsLong(prefix + "START_DATE") : 0;
        Integer status = contentValues.containsKey(prefix + "STATUS") ? contentValues.getAsInteger(prefix + "STATUS") : null;
        this.status = status != null ? status : 0;
        this.remoteAttendeeUuid = contentValues.containsKey(prefix + "REMOTE_ATTENDEE_UUID") ? contentValues.getAsString(prefix + "REMOTE_ATTENDEE_UUID") : null;
        this.initiatedByRemoteAttendee = contentValues.containsKey(prefix + "INITIATED_BY_REMOTE_ATTENDEE") && contentValues.getAsInteger(prefix + "INITIATED_BY_REMOTE_ATTENDEE") == 1;
        this.location = contentValues.containsKey(prefix + "LOCATION") ? contentValues.getAsString(prefix + "LOCATION") : null;
        Integer readValue = contentValues.containsKey(prefix + "READ") ? contentValues.getAsInteger(prefix + "READ") : null;
        this.read = (readValue != null ? readValue : 0) == 1;
        this.uuid = contentValues.containsKey(prefix + "UUID") ? contentValues.getAsString(prefix + "UUID") : null;
        setLocation(location);
    }

    public void initFromJSON(JSONObject jsonObject) {
        String state = jsonObject.optString("state");
        JSONObject inviteeJson = jsonObject.optJSONObject("invitee");
        JSONObject initiatorJson = jsonObject.optJSONObject("initiator");
        final Attendee loggedAttendee = EventsManager.getInstance().getLoggedAttendee();
        boolean initiatedByRemoteAttendee = false;
        String remoteAttendeeUuid = null;
        // The remote side started the meeting when the logged attendee is the invitee. In that
        // case the remote uuid is the initiator's, otherwise it is the invitee's. A remote uuid is
        // set only when both objects are present.
        if (inviteeJson != null) {
            initiatedByRemoteAttendee = inviteeJson.optString("uuid").equals(loggedAttendee.getUuid());
        }
        if (inviteeJson != null && initiatorJson != null) {
            if (initiatedByRemoteAttendee) {
                remoteAttendeeUuid = initiatorJson.optString("uuid");
            } else {
                remoteAttendeeUuid = inviteeJson.optString("uuid");
            }
        }

        // Collects every key that starts with location_ into the form setLocation parses. For
        // example, "location_en" with "Hall A" becomes "EN:Hall A". Pieces are joined by commas in
        // key iteration order, and the trailing comma is removed.
        Iterator<String> iterator = jsonObject.keys();
        StringBuilder locationBuilder = new StringBuilder();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String temp = key.toLowerCase();
            if (temp.startsWith("location_") && !temp.equals("location")) {
                locationBuilder.append(temp.substring("location_".length()).toUpperCase());
                locationBuilder.append(":");
                locationBuilder.append(jsonObject.optString(key));
                locationBuilder.append(",");
            }
        }
        if (locationBuilder.length() > 0) {
            locationBuilder.deleteCharAt(locationBuilder.length() - 1);
        }

        // Server times are seconds, so 3600 becomes 3600000 milliseconds; a missing field gives 0.
        this.endDate = jsonObject.optLong("end_time") * 1000;
        this.startDate = jsonObject.optLong("start_time") * 1000;
        // An unknown or missing state maps to 0.
        this.status = statusToInt(state);
        this.initiatedByRemoteAttendee = initiatedByRemoteAttendee;
        this.remoteAttendeeUuid = remoteAttendeeUuid;
        this.location = locationBuilder.toString();
        // An absent uuid leaves this empty, so getUuid would then generate a new one.
        this.uuid = jsonObject.optString("uuid");
        setLocation(location);
    }

    /**
     * Compares without regard to case, so "Accepted" gives 2; null or any other text gives 0.
     */
    public static int statusToInt(String status) {

        int temp = 0;

        if (STATUS_PENDING.equalsIgnoreCase(status)) {
            temp = 1;
        } else if (STATUS_ACCEPTED.equalsIgnoreCase(status)) {
            temp = 2;
        } else if (STATUS_REJECTED.equalsIgnoreCase(status)) {
            temp = 3;
        } else if (STATUS_CANCELLED.equalsIgnoreCase(status)) {
            temp = 4;
        } else if (STATUS_CANCELLED_BY_SYSTEM.equalsIgnoreCase(status)) {
            temp = 5;
        }

        return temp;
    }

    /**
     * Inverse of statusToInt; any code outside 1 to 5, including 0, gives null.
     */
    public static String statusToString(int status) {

        String temp = null;
        switch (status) {
            case 1:
                temp = STATUS_PENDING;
                break;
            case 2:
                temp = STATUS_ACCEPTED;
                break;
            case 3:
                temp = STATUS_REJECTED;
                break;
            case 4:
                temp = STATUS_CANCELLED;
                break;
            case 5:
                temp = STATUS_CANCELLED_BY_SYSTEM;
                break;
        }

        return temp;
    }

    /**
     * Builds a new meeting from server JSON. A logged attendee must exist whenever the JSON has an
     * invitee object.
     */
    public static Meeting fromJsonObject(JSONObject jsonObject) {
        Meeting meeting = new Meeting();
        meeting.initFromJSON(jsonObject);
        return meeting;
    }

    /**
     * Reads the row the cursor currently points at, so the caller positions the cursor first.
     */
    public static Meeting fromCursor(Cursor cursor) {
        Meeting meeting = new Meeting();
        meeting.initFromCursor(cursor);
        return meeting;
    }
}
