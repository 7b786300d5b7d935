/*
 * Shows the time range and length of a session from the first row of a cursor. getView copies that
 * row into the shared contentValues field, and configureSessionDetails reads the start and end
 * epoch strings back from it to fill the time and duration text views. The list has one row when
 * the cursor has data and none otherwise, and getItem and getItemId return no real item.
 */
package com.meldavo.detailview.sections;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * This adapter configures the section that contains details about the time/duration of a session
 */
public class SessionInfoSectionAdapter extends MegCursorAdapter {

    int layout;
    Context context;

    // Session-specific fields
    private ContentValues contentValues = new ContentValues();
    private String recurringSessionId;
    private String startTimeEpoch;
    String meglink;

    public SessionInfoSectionAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.context = context;
        this.layout = layout;
    }

    /**
     * One row while the cursor has any data and zero when it is null or empty, so nothing is drawn
     * without a session.
     */
    public int getCount() {
        Cursor cursor = getCursor();

        if (cursor != null && cursor.getCount() > 0) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent; later binds reuse this view when it comes back as
            // convertView.
            convertView = inflater.inflate(layout, null);
        }

        Cursor cursor = getCursor();
        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0 && cursor.moveToFirst()) {

            // The shared ContentValues is filled from the first row on each bind before
            // configureSessionDetails reads it.
            DatabaseUtils.copyCursorToContentValues(cursor, contentValues);
            configureSessionDetails(convertView);
        }

        return convertView;
    }

    private void configureSessionDetails(View view) {
        String startTime = contentValues.getAsString(EntityColumns.SESSION.START_TIME_EPOCH);
        String endTime = contentValues.getAsString(EntityColumns.SESSION.END_TIME_EPOCH);
        TextView timeTxtView = view.findViewById(R.id.time);
        // Each line appears only when both start and end are non-empty; otherwise the view keeps
        // the visibility set in its layout.
        if (timeTxtView != null && !TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            timeTxtView.setVisibility(View.VISIBLE);
            timeTxtView.setText(LocalizationManager.getString("meg_time") + ": " + getClockString(startTime, endTime));
        }
        TextView durationTxtView = view.findViewById(R.id.duration);
        if (durationTxtView != null && !TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            // For example, a start of 0 and an end of 5,400,000 give 90 minutes; the division
            // truncates, so 119,999 ms shows as 1, and a non-numeric epoch string makes
            // Long.parseLong throw NumberFormatException.
            durationTxtView.setVisibility(View.VISIBLE);

            // Epoch values are in milliseconds; duration is shown in minutes
            String duration = String.valueOf((Long.parseLong(endTime) - Long.parseLong(startTime)) / 60000L);
            durationTxtView.setText(LocalizationManager.getString("duration") + ": " + duration + " " + LocalizationManager.getString("mins"));
        }
    }

    /**
     * Returns the time/times that a session takes place in String form.
     */
    private String getClockString(String startTimeString, String endTimeString) {
        // Both strings go through the database time parser, are then formatted with the same
        // pattern, and are joined as "start - end".
        Calendar startTime = DateTimeUtils.parseDatabaseTimeToCalendar(startTimeString);
        Calendar endTime = DateTimeUtils.parseDatabaseTimeToCalendar(endTimeString);

        // Picks a 12-hour pattern with an AM/PM marker when DateTimeUtils reports 12-hour format
        // for the context, and otherwise a 24-hour pattern.
        String pattern = DateTimeUtils.is12HoursFormat(context) ? "hh:mm a" : "kk:mm";

        return DateFormat.format(pattern, startTime) + " - " + DateFormat.format(pattern, endTime);
    }

    /**
     * Convert the cursor into a list of content values with a content value for each session
     */
    private List<ContentValues> cursorToList(@NonNull Cursor sessionCursor) {
        List<ContentValues> contentValuesList = new ArrayList<>();
        // Starting at the first row, each row is copied into its own new ContentValues, and the
        // loop ends when moveToNext finds no further row, so a three-row cursor yields three
        // entries.
        sessionCursor.moveToFirst();
        while (true) {
            ContentValues contentValues = new ContentValues();
            DatabaseUtils.copyCursorToContentValues(sessionCursor, contentValues);
            contentValuesList.add(contentValues);
            if (!sessionCursor.moveToNext()) {
                break;
            }
        }
        return contentValuesList;
    }
}
