/*
 * Converts epoch-millisecond times into calendars, day bounds and display strings, mostly in the
 * current event's time zone from EventsManager, with 0, null or the formatter's default zone when
 * no event is current. Most date formatters come from getDateFormat, which takes the pattern from
 * the system date-format setting and the zone from the event; callers then swap in their own
 * patterns to pull out weekday, day and month pieces. The calendar part writes sessions and
 * meetings into the device calendar provider. For each row it builds provider values, looks up the
 * stored calendar event id for the row's UUID in CalendarEntriesQueries, and then either updates
 * that event if it still exists or inserts a new one and records the new id. The cursor overload
 * of addBulkMeetingsToCalendar copies rows into ContentValues and hands them to the list overload.
 */
package com.meldavo.utils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.meeting.Meeting;
import com.meldavo.user_database.CalendarEntriesQueries;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {

    /**
     * Static formatter used only by getConversationTimeDateString, in the JVM default zone and
     * locale; prints two-digit 24-hour time such as "09:05".
     */
    private static SimpleDateFormat dateFormatOnlyTime = new SimpleDateFormat("HH:mm");

    /**
     * Full day, month, year and time, used for conversation dates that are not today.
     */
    private static SimpleDateFormat dateFormatWithTime = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    /**
     * Compact day key: two instants whose keys are equal fall on the same calendar day in the
     * default zone.
     */
    private static SimpleDateFormat dateFormatNoTime = new SimpleDateFormat("yyyyMMdd");

    /**
     * Truncates the instant to 00:00:00.000 of its day as seen in the current event's zone, so a
     * timestamp at 15:30 event time yields that day's midnight. Returns 0 when no event is
     * current.
     */
    public static Long getStartOfDay(long timestamp){
        Long startTimestamp = 0L;
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if(currentEvent != null){
            Calendar calendar = Calendar.getInstance(currentEvent.getTimeZone());
            calendar.setTimeInMillis(timestamp);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            startTimestamp = calendar.getTimeInMillis();
        }
        return startTimestamp;
    }

    /**
     * Counterpart of getStartOfDay: moves the instant to 23:59:59.999 of the same event-zone day,
     * so the pair bounds the whole day inclusively. Returns 0 when no event is current.
     */
    public static Long getEndOfDay(long timeStamp){
        Long endTimestamp = 0L;
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if(currentEvent != null){
            Calendar calendar = Calendar.getInstance(currentEvent.getTimeZone());
            calendar.setTimeInMillis(timeStamp);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
            endTimestamp = calendar.getTimeInMillis();
        }
        return endTimestamp;
    }

    /**
     * Parses a decimal millisecond string into a Calendar in the event zone. Returns null when no
     * event is current and when Long.parseLong rejects the text, which includes a null string.
     */
    public static Calendar parseDatabaseTimeToCalendar(String time) {
        Calendar calendar = null;

        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            try {
                calendar = Calendar.getInstance(currentEvent.getTimeZone());
                calendar.setTimeInMillis(Long.parseLong(time));
            } catch (NumberFormatException e) {
                calendar = null;
            }
        }

        return calendar;
    }

    /**
     * Same as the string overload but takes the milliseconds directly, so the result is null only
     * when no event is current.
     */
    public static Calendar parseDatabaseTimeToCalendar(long time) {
        Calendar calendar = null;

        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            try {
                calendar = Calendar.getInstance(currentEvent.getTimeZone());
                calendar.setTimeInMillis(time);
            } catch (NumberFormatException e) {
                calendar = null;
            }
        }

        return calendar;
    }

    /**
     * Formats hour and minute in the event zone, following the device's 12- or 24-hour preference.
     * The long goes through parseDatabaseTimeToCalendar as a string; a null calendar, which means
     * no current event, leaves the result null.
     */
    public static String getFormattedTimeWithoutSeconds(Context context, long timeinMillis) {
        String formattedDate = null;

        String timeFormat;
        if (is12HoursFormat(context))
            timeFormat = "hh:mm a"; // 1.50 PM - 12:50 AM
        else
            timeFormat = "kk:mm"; // 13.50 - 00.50

        Calendar calendar = parseDatabaseTimeToCalendar(Long.toString(timeinMillis));
        if (calendar != null)
            formattedDate = (String) DateFormat.format(timeFormat, calendar);
        return formattedDate;
    }

    /**
     * Same patterns as getFormattedTimeWithoutSeconds, but in the device's default zone, so it
     * never returns null and ignores the current event.
     */
    public static String getDefaultTimezoneFormattedTimeWithoutSeconds(Context context, long timeinMillis) {
        String timeFormat;
        if (is12HoursFormat(context))
            timeFormat = "hh:mm a"; // 1.50 PM - 12:50 AM
        else
            timeFormat = "kk:mm"; // 13.50 - 00.50

        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(timeinMillis);

        String formattedDate = (String) DateFormat.format(timeFormat, calendar);
        return formattedDate;
    }

    /**
     * Formats a date in an explicitly named zone. It uses the user's system date-format setting,
     * or the locale's medium date format when that setting is empty. TimeZone.getTimeZone gives
     * GMT for an ID it does not recognise.
     */
    public static String getFormattedDate(Context context, long timeinMillis, String timezone) {
        String dateFormat = Settings.System.getString(context.getContentResolver(),
                Settings.System.DATE_FORMAT);
        SimpleDateFormat df;
        if (TextUtils.isEmpty(dateFormat)) {
            df = (SimpleDateFormat) DateFormat.getMediumDateFormat(context);
        } else {
            df = new SimpleDateFormat(dateFormat);
        }
        df.setTimeZone(TimeZone.getTimeZone(timezone));
        return df.format(new Date(timeinMillis));
    }

    /**
     * Pattern comes from the system DATE_FORMAT setting, falling back to the locale medium format.
     * The zone is the current event's, or the formatter's own default when no event is current.
     * Most methods below keep only the zone and locale and apply their own pattern to the returned
     * object.
     */
    public static SimpleDateFormat getDateFormat(Context context) {
        String dateFormat = Settings.System.getString(context.getContentResolver(),
                Settings.System.DATE_FORMAT);
        SimpleDateFormat df;
        if (TextUtils.isEmpty(dateFormat)) {
            df = (SimpleDateFormat) DateFormat.getMediumDateFormat(context);
        } else {
            df = new SimpleDateFormat(dateFormat);
        }

        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if(currentEvent != null){
            df.setTimeZone(currentEvent.getTimeZone());
        }

        return df;
    }

    /**
     * Reverse of getFormattedDate(Context, long): it parses text with the same user pattern and
     * event zone. On a ParseException it prints the stack trace and returns 0.
     */
    public static long getFormattedDateInMillis(Context context, String date){
        SimpleDateFormat df = getDateFormat(context);
        long millis = 0;
        try {
            Date myDate = df.parse(date);
            millis = myDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }

    /**
     * Uses the user's date pattern in the event zone.
     */
    public static String getFormattedDate(Context context, long timeinMillis) {
        SimpleDateFormat df = getDateFormat(context);
        return df.format(new Date(timeinMillis));
    }

    /**
     * Returns the day of month followed by the first three characters of the full weekday name,
     * for example "05 Mon" for Monday the fifth. substring(0, 3) needs a weekday name at least
     * three characters long.
     */
    public static String getMeetingFormattedDate(@NonNull Context context, long timeinMillis){
        SimpleDateFormat df = getDateFormat(context);
        Date date = new Date(timeinMillis);

        // Changing only the pattern keeps the locale and event zone that getDateFormat set.
        df.applyPattern("EEEE");
        String shortweekDay = df.format(date);

        df.applyPattern("dd");
        String dayOfMonth = df.format(date);

        return dayOfMonth + " " + shortweekDay.substring(0, 3);
    }

    /**
     * Reads a "yyyy-MM-dd" string in the default locale and returns the weekday abbreviation then
     * the day, for example "Mon 05". If parsing fails, tempDate keeps the current time, so the
     * result shows today.
     */
    public static String getTitleTabFormattedDate(Context context, String date) {
        Date tempDate = new Date();
        try {
            SimpleDateFormat calendarDateSD = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.getDefault());
            tempDate = calendarDateSD.parse(date);
        } catch (ParseException e) {
            // unparsable input falls back to the current date
        }
        SimpleDateFormat df = getDateFormat(context);

        df.applyPattern("EEEE");
        String shortweekDay = df.format(tempDate);

        df.applyPattern("dd");
        String dayOfMonth = df.format(tempDate);

        return shortweekDay.substring(0, 3) + " " + dayOfMonth;
    }

    /**
     * Same output as the string overload, built straight from milliseconds, so there is no parse
     * fallback.
     */
    public static String getTitleTabFormattedDate(Context context, long date) {
        Date tempDate = new Date(date);

        SimpleDateFormat df = getDateFormat(context);

        df.applyPattern("EEEE");
        String shortweekDay = df.format(tempDate);

        df.applyPattern("dd");
        String dayOfMonth = df.format(tempDate);

        return shortweekDay.substring(0, 3) + " " + dayOfMonth;
    }

    /**
     * Weekday abbreviation and day on separate lines, for example "Mon\n05".
     */
    public static String getTabFormattedDate(Context context, long timeinMillis) {
        SimpleDateFormat df = getDateFormat(context);
        Date date = new Date(timeinMillis);

        df.applyPattern("EEEE");
        String shortweekDay = df.format(date);

        df.applyPattern("dd");
        String dayOfMonth = df.format(date);

        return shortweekDay.substring(0, 3) + "\n" + dayOfMonth;
    }

    /**
     * Long form without a year, for example "Monday, 05 January", with names in the formatter's
     * locale and the day taken in the event zone.
     */
    public static String getMyDayFormattedDate(Context context, long timeinMillis) {
        SimpleDateFormat df = getDateFormat(context);
        Date date = new Date(timeinMillis);

        df.applyPattern("EEEE");
        String weekDay = df.format(date);

        df.applyPattern("dd");
        String dayOfMonth = df.format(date);

        df.applyPattern("MMMM");
        String month = df.format(date);

        return weekDay + ", " + dayOfMonth + " " + month;
    }

    /**
     * Full weekday name, then the day on a second line, for example "Monday\n05".
     */
    public static String getTabLongFormattedDate(Context context, long timeinMillis) {
        SimpleDateFormat df = getDateFormat(context);
        Date date = new Date(timeinMillis);

        df.applyPattern("EEEE");
        String shortweekDay = df.format(date);

        df.applyPattern("dd");
        String dayOfMonth = df.format(date);

        return shortweekDay + "\n" + dayOfMonth;
    }

    /**
     * Always uses the locale's medium format, not the user's DATE_FORMAT setting, and the event
     * zone when one is current.
     */
    public static String getMediumFormattedDate(Context context, long timeinMillis) {
        SimpleDateFormat df = (SimpleDateFormat) DateFormat.getMediumDateFormat(context);

        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            df.setTimeZone(currentEvent.getTimeZone());
        }

        return df.format(new Date(timeinMillis));
    }

    /**
     * Inverts the device's 24-hour preference; every time-pattern chooser here branches on it.
     */
    public static boolean is12HoursFormat(Context context) {
        return !DateFormat.is24HourFormat(context);
    }

    /**
     * Opens an event editor prefilled with these fields; nothing is written to the calendar by
     * this call. A null start or end puts a null extra in place of the time.
     */
    public static void addToCalendar(Context context, Calendar start, Calendar end, String title, String location, String description) {
        final Intent intent = new Intent(Intent.ACTION_EDIT)
                .setType("vnd.android.cursor.item/event")
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start != null ? start.getTimeInMillis() : null)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end != null ? end.getTimeInMillis() : null)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, location)
                .putExtra(CalendarContract.Events.DESCRIPTION, description);
        context.startActivity(intent);
    }

    /**
     * Writes each session row into the device calendar. The UUID-to-event-id mapping in
     * CalendarEntriesQueries lets a repeated call update the earlier entry instead of adding a
     * second one.
     */
    public static void bulkAddToCalendar(Context context, List<ContentValues> sessions){
        CalendarEntriesQueries calendarEntriesQueries = CalendarEntriesQueries.getInstance(context);

        for (ContentValues contentValues:sessions) {
            // The session UUID is the key of the mapping.
            final String sessionUUID = contentValues.getAsString(EntityColumns.UUID);

            ContentValues values = buildEventValues(contentValues);

            // An empty or null id means no mapping is stored, so the row takes the plain insert
            // path below.
            final String oldEventId = calendarEntriesQueries.getCalendarEventId(sessionUUID);
            if (!TextUtils.isEmpty(oldEventId)) {
                // Long.valueOf throws NumberFormatException if the stored id is not numeric.
                Uri updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.valueOf(oldEventId));

                // check whether the stored calendar event still exists
                final ContentResolver cr = context.getContentResolver();

                // READ_CALENDAR is checked only on this path, because the existence query needs
                // it. Without it an error is shown and the method returns; rows already written
                // stay written and the remaining rows are skipped.
                if (ActivityCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    Utils.showPermissionMissingError(context, Manifest.permission.READ_CALENDAR);
                    return;
                }
                // Queries by the stored _id to see whether the provider still holds that event.
                Cursor cursor = cr.query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events._ID}, " _id = ? ", new String[]{oldEventId}, null);
                // Updating the existing row keeps its id, so the stored mapping stays valid.
                if (cursor != null && cursor.getCount() > 0) {
                    context.getContentResolver().update(updateUri, values, null, null);

                } else {
                    // The stored event is gone, so a new one is inserted. The old mapping is
                    // deleted before the new id is recorded.
                    Uri resultUri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
                    if (resultUri != null) {
                        // The provider returns the new row's URI, whose last path segment is its
                        // _id.
                        final String eventId = resultUri.getLastPathSegment();
                        calendarEntriesQueries.delete(sessionUUID);
                        calendarEntriesQueries.insert(sessionUUID, eventId);
                    }
                }
                // Closed after either branch has used the query result.
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                // A null result records no mapping, so the next call tries to insert this row
                // again.
                Uri resultUri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
                if (resultUri != null) {
                    final String eventId = resultUri.getLastPathSegment();
                    calendarEntriesQueries.insert(sessionUUID, eventId);
                }
            }
            // Shown once for each row processed, whether it was updated or inserted.
            Toast.makeText(context, LocalizationManager.getString("added_to_calendar"),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Meeting version of bulkAddToCalendar, reading raw column names. Only rows whose STATUS maps
     * to "accepted" are written; other rows are skipped and leave any existing calendar entry as
     * it is.
     */
    public static void addBulkMeetingsToCalendar(Context context, List<ContentValues> meetings){
        CalendarEntriesQueries calendarEntriesQueries = CalendarEntriesQueries.getInstance(context);

        for (ContentValues contentValues: meetings) {
            final String meetingUUID = contentValues.getAsString("UUID");

            ContentValues values = buildMeetingValues(contentValues);

            final String oldEventId = calendarEntriesQueries.getCalendarEventId(meetingUUID);

            String statusString = Meeting.statusToString(contentValues.getAsInteger("STATUS"));

            // Putting the constant first means a null status string simply fails the test.
            if("accepted".equals(statusString)){
                if(!TextUtils.isEmpty(oldEventId)){
                    Uri updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.valueOf(oldEventId));

                    // check whether the stored calendar event still exists
                    final ContentResolver cr = context.getContentResolver();

                    // Same early return as the session path: a missing permission stops all
                    // remaining rows.
                    if (ActivityCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                        Utils.showPermissionMissingError(context, Manifest.permission.READ_CALENDAR);
                        return;
                    }
                    // Checks that the previously stored event id still exists in the provider.
                    Cursor cursor = cr.query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events._ID}, " _id = ? ", new String[]{oldEventId}, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        context.getContentResolver().update(updateUri, values, null, null);

                    } else {
                        // The stored event is gone: insert a new one, then replace the mapping for
                        // this UUID.
                        Uri resultUri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
                        if (resultUri != null) {
                            final String eventId = resultUri.getLastPathSegment();
                            calendarEntriesQueries.delete(meetingUUID);
                            calendarEntriesQueries.insert(meetingUUID, eventId);
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } else {
                    // First-time insert for this meeting; the mapping is recorded only when the
                    // provider returns a URI.
                    Uri resultUri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
                    if (resultUri != null) {
                        final String eventId = resultUri.getLastPathSegment();
                        calendarEntriesQueries.insert(meetingUUID, eventId);
                    }
                }
                // The toast appears only for accepted rows.
                Toast.makeText(context, LocalizationManager.getString("added_to_calendar"),Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Returns false for a null or empty cursor without touching the calendar. Otherwise it returns
     * true however many rows end up written. The cursor is left open for the caller to close.
     */
    public static boolean addBulkMeetingsToCalendar(@NonNull Context context, Cursor cursor){
        boolean res = true;
        if(cursor == null || cursor.getCount()<1){
            res = false;
        } else {
            List<ContentValues> contentValuesArrayList = new ArrayList<>();
            // moveToFirst restarts at the first row, so rows before the cursor's current position
            // are included too; afterwards the cursor sits past the last row.
            if (cursor.moveToFirst()) {
                do {
                    ContentValues contentValues = new ContentValues();
                    // Copies every column of the current row, so buildMeetingValues can read them
                    // by name.
                    com.meldavo.database.DatabaseUtils.copyCursorToContentValues(cursor, contentValues);

                    contentValuesArrayList.add(contentValues);
                } while (cursor.moveToNext());
            }

            addBulkMeetingsToCalendar(context, contentValuesArrayList);
        }

        return res;
    }

    /**
     * Hour-only pattern for section headers, with the minutes fixed at "00"; under "hh:00 a", 1:50
     * PM prints as "01:00 PM".
     */
    public static String getSessionSectionTimePattern(Context context) {
        String sessionSectionTimePattern = "kk:00";

        if (is12HoursFormat(context))
            sessionSectionTimePattern = "hh:00 a";

        return sessionSectionTimePattern;
    }

    /**
     * Chooses the same 12- or 24-hour pattern as getFormattedTimeWithoutSeconds.
     */
    public static String getSessionTimePattern(Context context) {
        String sessionTimePattern = "kk:mm";

        if (is12HoursFormat(context))
            sessionTimePattern = "hh:mm a";

        return sessionTimePattern;
    }

    /**
     * Prefixes the full weekday and a comma, for example "Monday, ", to the medium date. The
     * weekday uses the resource configuration's locale, while the medium part uses DateFormat's
     * locale; both use the event zone when there is one.
     */
    public static String getWeekdayAndMediumFormattedDate(Context context, long timeinMillis) {
        SimpleDateFormat df = new SimpleDateFormat("EEEE, ", context.getResources().getConfiguration().locale);

        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            df.setTimeZone(currentEvent.getTimeZone());
        }

        return df.format(new Date(timeinMillis)) + getMediumFormattedDate(context, timeinMillis);
    }

    /**
     * Compares year and day of year in the JVM default zone, not the event zone. The year check
     * stops the same date in different years from matching.
     */
    public static boolean isSameDay(Date date1, Date date2){
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTime(date1);
        calendar2.setTime(date2);

        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Returns the localized "today" word plus HH:mm when the date has the same yyyyMMdd key as now
     * in the default zone; otherwise it returns the full date and time.
     */
    public static String getConversationTimeDateString(Date date){
        Date todayDate = new Date();

        return dateFormatNoTime.format(todayDate).equals(dateFormatNoTime.format(date)) ? String.format("%s %s", LocalizationManager.getString("today"), dateFormatOnlyTime.format(date)) : dateFormatWithTime.format(date);
    }

    /**
     * Maps session columns to CalendarContract.Events columns, with the location taken from
     * ROW_BOTTOM. CALENDAR_ID is always 1. The zone is the event's ID, or null when no event is
     * current. DTSTART and DTEND take the epoch columns as strings, and the provider reads them as
     * milliseconds.
     */
    private static ContentValues buildEventValues(ContentValues contentValues) {
        final String title = contentValues.getAsString(EntityColumns.TITLE);
        final String start = contentValues.getAsString(EntityColumns.START_TIME_EPOCH);
        final String end = contentValues.getAsString(EntityColumns.END_TIME_EPOCH);
        final String location = contentValues.getAsString(EntityColumns.ROW_BOTTOM);
        final int calId = 1;
        String timezone = null;
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            timezone = currentEvent.getTimeZone().getID();
        }

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, end);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.CALENDAR_ID, calId);
        values.put(CalendarContract.Events.EVENT_LOCATION, location);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, timezone);

        return values;
    }

    /**
     * Same mapping for meetings, taken from the FULL_NAME, START_DATE, END_DATE and LOCATION
     * columns, with the same fixed calendar id and event zone.
     */
    private static ContentValues buildMeetingValues(ContentValues contentValues) {
        final String title = contentValues.getAsString("FULL_NAME");
        final String start = contentValues.getAsString("START_DATE");
        final String end = contentValues.getAsString("END_DATE");
        final String location = contentValues.getAsString("LOCATION");
        final int calId = 1;
        String timezone = null;
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            timezone = currentEvent.getTimeZone().getID();
        }

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, end);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.CALENDAR_ID, calId);
        values.put(CalendarContract.Events.EVENT_LOCATION, location);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, timezone);

        return values;
    }
}
