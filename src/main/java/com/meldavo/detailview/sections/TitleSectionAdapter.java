/*
 * Binds the first row of a cursor to a header row made of title text views, a coloured track badge
 * and, for sessions, a start date. The from and to arrays pair column names with text view ids by
 * index. getView copies the cursor's first row into ContentValues and hands it to the configure
 * methods. The track badge is filled from a separate database lookup by the row's track UUID, and
 * a title set through setTitle replaces every column title.
 */
package com.meldavo.detailview.sections;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.widget.TextRotated;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TitleSectionAdapter extends MegCursorAdapter {
    Context context;
    int layout;
    private String[] from;
    private int[] to;
    private String title;

    public TitleSectionAdapter(Context context,
                               int layout,
                               Cursor c,
                               String[] from,
                               int[] to,
                               int flags) {
        super(context, layout, c, from, to, flags);
        this.context = context;
        this.layout = layout;
        this.from = from;
        this.to = to;
    }

    @Override
    public int getCount() {
        Cursor cursor = getCursor();
        // At most one row is shown, however many rows the cursor holds; only the first is ever
        // read.
        return (cursor != null && cursor.getCount() > 0) ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // not used
        return null;
    }

    @Override
    public long getItemId(int position) {
        // not used
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolderItem viewHolder;
        // reuse views
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout's root layout_ attributes are not resolved
            // against the list.
            rowView = inflater.inflate(layout, null);
            viewHolder = new ViewHolderItem();
            // A null is stored for ids missing from the layout, so list index i still lines up
            // with from[i] in configureTitle.
            for (int i = 0; i < to.length; i++) {
                TextView titleTextView = (TextView) rowView.findViewById(to[i]);
                if (titleTextView != null) {
                    viewHolder.textViewList.add(i, titleTextView);
                } else {
                    viewHolder.textViewList.add(i, null);
                }
            }
            viewHolder.trackView = rowView.findViewById(R.id.track);
            viewHolder.date = (TextView) rowView.findViewById(R.id.date);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) rowView.getTag();
        }
        Cursor cursor = getCursor();
        // moveToFirst resets the position, so the same first row is read on every bind. A null,
        // closed or empty cursor leaves a recycled view showing its previous content.
        if (cursor != null && !cursor.isClosed()  && cursor.getCount() > 0 && cursor.moveToFirst()) {
            ContentValues contentValues = new ContentValues();
            DatabaseUtils.copyCursorToContentValues(cursor, contentValues);
            configureTrack(viewHolder.trackView, contentValues);
            configureTitle(viewHolder.textViewList, contentValues, title);
            // Only sessions get a date; the entity's name is matched case-insensitively against
            // the SESSION alias.
            if(entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name())) {
                configureSessionDetails(viewHolder.date, contentValues);
            }
        }
        return rowView;
    }

    private void configureTitle(List<TextView> titleTextViews, ContentValues contentValues, String title) {
        for (int i = 0; i < titleTextViews.size(); i++) {
            TextView titleTextView = titleTextViews.get(i);
            if (titleTextView != null) {
                String newTitle;
                // A non-empty override title wins for every title view: with two title views, both
                // show the same text.
                if (TextUtils.isEmpty(title)) {
                    newTitle = contentValues.getAsString(from[i]);
                } else {
                    newTitle = title;
                }
                // Empty values leave the view as it was; nothing in this method hides a title
                // view.
                if (!TextUtils.isEmpty(newTitle)) {
                    titleTextView.setVisibility(View.VISIBLE);
                    titleTextView.setText(newTitle);
                }
            }
        }

    }

    private void configureTrack(View parentView, ContentValues contentValues) {
        // findViewById returns the view itself when its own id matches, so the track view passed
        // in is found as well as a descendant with that id.
        View trackView = parentView.findViewById(R.id.track);
        if (trackView != null) {
            String trackUuid = contentValues.getAsString(EntityColumns.TRACK_UUID);
            // Each bind runs one query for the TRACK row whose UUID equals this row's track UUID.
            // The finally block closes the cursor even if parsing below throws.
            Cursor trackCursor = DBQueriesProvider.getFirstRowQueryForEntity(mContext, DatabaseEntityHelper.DatabaseEntityAliases.TRACK, EntityColumns.UUID, trackUuid, true).toCursor(mContext);
            try {
            if (trackCursor != null && trackCursor.getCount() > 0) {
                if (trackCursor.moveToFirst()) {

                    ContentValues cv = new ContentValues();
                    DatabaseUtils.copyCursorToContentValues(trackCursor, cv);

                    String trackColor = cv.getAsString(EntityColumns.TRACK.COLOR);
                    String trackAbbreviation = cv.getAsString(EntityColumns.TRACK.SHORT_TITLE);

                    if (!TextUtils.isEmpty(trackColor)) {
                        trackView.setVisibility(View.VISIBLE);
                        // The colour is stored as a decimal ARGB integer: "-65536" parses to
                        // 0xFFFF0000, opaque red, while a hex form such as "#FF0000" would throw
                        // NumberFormatException.
                        trackView.setBackgroundColor(Integer.parseInt(trackColor));
                        // A missing abbreviation becomes empty text, so the badge still shows its
                        // colour.
                        if (TextUtils.isEmpty(trackAbbreviation)) {
                            trackAbbreviation = "";
                        }
                        // The track view must be a TextRotated for the cast below; its text colour
                        // comes from ColorUtils, given the same colour string.
                        int textColor = ColorUtils.getMatchingForegroundColorForBackgroundColor(trackColor);
                        ((TextRotated) trackView).setText(trackAbbreviation, textColor);

                    }
                }
            }
            } finally {
                if (trackCursor != null) {
                    trackCursor.close();
                }
            }
        }

    }

    private void configureSessionDetails(TextView dateDetails, ContentValues contentValues) {
        String startTimeEpoch = contentValues.getAsString(EntityColumns.SESSION.START_TIME_EPOCH);
        if (dateDetails != null && !TextUtils.isEmpty(startTimeEpoch)) {
            // The stored epoch string is parsed by DateTimeUtils, and the Calendar's millisecond
            // time is then formatted for display.
            Calendar startTime = DateTimeUtils.parseDatabaseTimeToCalendar(startTimeEpoch);
            dateDetails.setVisibility(View.VISIBLE);
            dateDetails.setText(DateTimeUtils.getFormattedDate(context, startTime.getTimeInMillis()));
        }
    }

    /**
     * Takes effect on the next getView, since nothing here asks the list to redraw. Passing null
     * or "" restores the per-column titles.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    // View holder helper class for reusing views
    private static class ViewHolderItem {
        /**
         * Index-parallel to the from and to arrays, with null wherever the layout lacks that id.
         */
        List<TextView> textViewList = new ArrayList<>();
        View trackView;
        TextView date;
    }
}
