/*
 * Loads meetings joined with their remote attendee's details from the user database as a cursor.
 * The results can be narrowed to one meeting, to a set of statuses, and to meetings that end after
 * a given time. The SQL text is built once from the constructor's filters and reused by every
 * load. Observers are registered under the meeting's key when one is given, and always under the
 * shared "allMeetings" key, so a change to either wakes the loader; unregistering mirrors the same
 * two keys.
 */
package com.meldavo.nativenetworking.meeting;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meldavo.database.MEGCursorLoader;
import com.meldavo.user_database.UserDatabaseHelper;

import java.util.LinkedList;
import java.util.List;

public class MeetingLoader extends MEGCursorLoader {
    private String query;
    private String meetingUuid;
    /**
     * Status names, each turned into an integer code by Meeting.statusToInt; null or empty means
     * no status filter.
     */
    private String[] meetingStatuses;
    /**
     * Compared as a quoted SQL string literal against END_DATE; null means no end-time filter.
     */
    private String currentTimeEpochSeconds;

    public MeetingLoader(@NonNull Context context, String meetingUuid, String[] meetingStatuses, String currentTimeEpochSeconds) {
        super(context);
        this.meetingUuid = meetingUuid;
        this.meetingStatuses = meetingStatuses;
        this.currentTimeEpochSeconds = currentTimeEpochSeconds;
    }

    @Override
    protected void registerObserver(ContentObserver observer) {
        if (!TextUtils.isEmpty(meetingUuid)) {
            UserDatabaseHelper.getInstance(getContext()).registerContentObserver(meetingUuid, observer);
        }

        UserDatabaseHelper.getInstance(getContext()).registerContentObserver("allMeetings", observer);
    }

    @Override
    public Cursor loadCursor() {

        // The query string is built lazily on the first load and then reused on every later load.
        return UserDatabaseHelper.getInstance(getContext()).rawQuery(getQuery());
    }

    @Override
    protected void unregisterObserver(ContentObserver observer) {
        if (!TextUtils.isEmpty(meetingUuid)) {
            UserDatabaseHelper.getInstance(getContext()).unregisterContentObserver(meetingUuid, observer);
        }

        UserDatabaseHelper.getInstance(getContext()).unregisterContentObserver("allMeetings", observer);
    }

    private String getQuery() {
        // The filters never change after construction, so the first built query is cached and
        // reused for every reload.
        if (TextUtils.isEmpty(query)) {
            query = createQuery();
        }

        return query;
    }

    private String createQuery() {
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("SELECT ");

        queryBuilder.append("MEETING").append(".* ,");
        // The meeting UUID is aliased as _id because Android cursor adapters require an _id
        // column.
        queryBuilder.append("MEETING").append(".").append("UUID").append(" as _id ,");

        List<String> columns = getAttendeeColumns();
        for (String column : columns) {
            queryBuilder.append("ATTENDEES").append(".").append(column).append(" ,");
        }

        if (queryBuilder.length() > 0) {
            // Every appended column ends in " ,", so removing the last character drops the
            // trailing comma and leaves a space before FROM.
            queryBuilder.deleteCharAt(queryBuilder.length() - 1);
        }

        queryBuilder.append("FROM ");
        queryBuilder.append("MEETING");

        queryBuilder.append(" JOIN ").append("ATTENDEES").append(" ON ").append("ATTENDEES").append(".").append("UUID")
                .append("=").append("REMOTE_ATTENDEE_UUID");

        if (!TextUtils.isEmpty(meetingUuid)) {
            // The escaped meeting UUID is added to the JOIN condition, so the WHERE logic below
            // does not need to track whether it is present.
            queryBuilder.append(" AND ").append("MEETING").append(".").append("UUID").append("=").append(DatabaseUtils.sqlEscapeString(meetingUuid));
        }

        // WHERE is opened once if either filter is present; the two blocks below then fill it in.
        if (currentTimeEpochSeconds != null || (meetingStatuses != null && meetingStatuses.length > 0)) {
            queryBuilder.append(" WHERE ");
        }

        if (meetingStatuses != null && meetingStatuses.length > 0) {

            // in case current time is equal to null, there is no need to use parentheses
            if (currentTimeEpochSeconds != null) {
                queryBuilder.append("(");
            }

            // The first status is written without OR so the loop can prefix each further one; with
            // statuses "a","b" and a time of "100" this yields WHERE (STATUS=x OR STATUS=y) AND
            // (MEETING.END_DATE>'100'), where x and y are the status codes.
            queryBuilder.append("STATUS").append("=").append(Meeting.statusToInt(meetingStatuses[0]));

            for (int i = 1 ; i < meetingStatuses.length; i++) {
                queryBuilder.append(" OR ").append("STATUS").append("=").append(Meeting.statusToInt(meetingStatuses[i]));
            }
        }

        if (currentTimeEpochSeconds != null) {
            if (meetingStatuses != null && meetingStatuses.length > 0) {
                // The status group is closed here only when both filters are present, so the OR
                // list stays grouped apart from the AND.
                queryBuilder.append(") AND ");
            }
            queryBuilder.append("(").append("MEETING").append(".").append("END_DATE").append(">")
                    .append(DatabaseUtils.sqlEscapeString(currentTimeEpochSeconds)).append(")");
        }

        // Rows are sorted by start date, then by status, then with higher
        // INITIATED_BY_REMOTE_ATTENDEE values first.
        queryBuilder.append(" ORDER BY ").append("START_DATE").append(" ASC ,")
                .append("STATUS").append(" ASC ,").append("INITIATED_BY_REMOTE_ATTENDEE")
                .append(" DESC");

        return queryBuilder.toString();
    }

    private List<String> getAttendeeColumns() {
        LinkedList<String> attendeeColumns = new LinkedList<>();

        attendeeColumns.add("FIRST_NAME");
        attendeeColumns.add("LAST_NAME");
        attendeeColumns.add("POSITION");
        attendeeColumns.add("COMPANY");
        attendeeColumns.add("FULL_NAME");
        attendeeColumns.add("TITLE");
        attendeeColumns.add("TABLE_IMAGE_URL");

        // Aliased so the attendee's UUID does not clash with MEETING.UUID, which MEETING.* already
        // selects.
        attendeeColumns.add("UUID AS ATTENDEE_UUID");

        return attendeeColumns;
    }
}
