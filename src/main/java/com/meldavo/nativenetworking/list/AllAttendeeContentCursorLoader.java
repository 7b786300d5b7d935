package com.meldavo.nativenetworking.list;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.meldavo.database.MEGCursorLoader;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.user_database.UserDatabaseHelper;

/**
 * Loads the attendees of the current event's sections that match the selection, in the chosen
 * sort order, and reloads when a sync or a section update is notified.
 */
public class AllAttendeeContentCursorLoader extends MEGCursorLoader {

    private final String selection;

    private final AttendeesListFragment.SortType sortType;

    public AllAttendeeContentCursorLoader(Context context, String selection, AttendeesListFragment.SortType sortType) {
        super(context);
        this.selection = selection;
        this.sortType = sortType;
    }

    @Override
    public Cursor loadCursor() {
        return AttendeeQueries.getInstance(getContext()).getAllAttendees(selection, getFirstSortField());
    }

    @Override
    protected void registerObserver(ContentObserver observer) {
        UserDatabaseHelper.getInstance(getContext()).registerContentObserver("allAttendees", observer);
        UserDatabaseHelper.getInstance(getContext()).registerContentObserver("sectionInfo", observer);
    }

    @Override
    protected void unregisterObserver(ContentObserver observer) {
        UserDatabaseHelper.getInstance(getContext()).unregisterContentObserver("allAttendees", observer);
        UserDatabaseHelper.getInstance(getContext()).unregisterContentObserver("sectionInfo", observer);
    }

    /**
     * The field ordered by before the names; null keeps the alphabetical order.
     */
    private String getFirstSortField() {
        if (sortType == null) {
            return null;
        }
        switch (sortType) {
            case MATCHING:
                return "MATCHING_SCORE";
            case COMPANY:
                return "COMPANY";
            case JOB_TITLE:
                return "JOB_TITLE";
            default:
                return null;
        }
    }
}
