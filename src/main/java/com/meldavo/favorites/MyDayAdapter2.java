/*
 * Binds meeting rows from a Cursor into list items, one row per meeting together with its remote
 * attendee. newView inflates the meeting layout and caches its views in a MeetingViewHolder.
 * bindView turns the current row into an Attendee and a Meeting and hands them to a static
 * bindView, which fills in the name, time, location, status, image and match score. Section
 * headers come from a map from each formatted start date to its first row position; swapCursor
 * rebuilds the map and bindView adds to it, so only the first row of each date shows its header.
 * Other code can call the public static bindView overloads without an adapter instance.
 */
package com.meldavo.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.Session;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.MeetingQueries;
import com.meldavo.nativenetworking.database.SessionQueries;
import com.meldavo.nativenetworking.meeting.Meeting;
import com.meldavo.nativenetworking.meeting.MeetingsManager;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.MatchingScoreUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDayAdapter2 extends CursorAdapter {

    /**
     * Maps each formatted meeting start date to the cursor position of its first row. swapCursor
     * rebuilds it and setSectionNameIfNeeded reads it to decide which rows show a header.
     */
    private Map<String, Integer> sections = new HashMap<>();
    Context context;
    private LayoutInflater inflater;
    /**
     * Handed to every static bind call from bindView; it stays null until setImageLoader is
     * called.
     */
    private ImageLoader imageLoader;
    private List<MyDayListItem> items;
    private List<Meeting> meetings;
    private List<Session> sessions;


    /**
     * The false is autoRequery, so CursorAdapter does not requery the cursor by itself.
     */
    public MyDayAdapter2(Context context, Cursor c) {
        super(context, c, false);
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Both lists are read once, at construction, so database changes made later do not reach
        // them.
        sessions = SessionQueries.getInstance(context).getAllFavoriteSessions();
        meetings = MeetingQueries.getInstance(context).getAllAcceptedMeetings();
        }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag was set in newView, and CursorAdapter binds only views it got from newView, so
        // the cast holds.
        MeetingViewHolder holder = (MeetingViewHolder) view.getTag();
        ContentValues contentValues = new ContentValues();
        // Copies every column of the current row so that attendeeFromContentValues can read the
        // attendee from the same row that Meeting.fromCursor reads next.
        DatabaseUtils.copyCursorToContentValues(cursor, contentValues);
        Attendee remoteAttendee = Attendee.attendeeFromContentValues(contentValues);
        Meeting meeting = Meeting.fromCursor(cursor);
        // This must run while the cursor still sits on this row, because the header check compares
        // against cursor.getPosition().
        setSectionNameIfNeeded(holder.txtSectionText, meeting, cursor);
        // Every row bound through this adapter passes isInboxMeeting as false.
        bindView(holder, remoteAttendee, meeting, imageLoader, false);
    }

    /**
     * Fills a cached holder. The name, time, location, status and image helpers each skip a null
     * view, so a layout that lacks one of those ids still binds the rest.
     */
    public static void bindView(MeetingViewHolder holder, Attendee remoteAttendee, Meeting meeting, ImageLoader imageLoader,
                                boolean isInboxMeeting){
        setAttendeeName(holder.txtRemoteAttendeeFullName, remoteAttendee);
        setMeetingTime(holder.txtMeetingTime, meeting);
        setMeetingLocation(holder.txtMeetingLocation, meeting);
        setMeetingStatus(holder.statusImage, meeting, isInboxMeeting);
        setAttendeeImage(imageLoader, holder.image, remoteAttendee);
        setProgressBar(holder.matchingProgressBarSmall, holder.matchScoreText, remoteAttendee);
        // The indicator is hidden on every bind, so a recycled row never keeps showing it.
        holder.myPlanIndicator.setVisibility(View.GONE);
    }
    /**
     * Does the same binding without a holder: it looks up each view on every call and also fills
     * the short message line, for which the holder has no field.
     */
    public static void bindView(View view, Attendee remoteAttendee, Meeting meeting, ImageLoader imageLoader,
                                boolean isInboxMeeting, String shortMessage){
        MegTextView txtRemoteAttendeeFullName = (MegTextView) view.findViewById(R.id.txtRemoteAttendeeFullName);
        MegTextView txtMeetingTime = (MegTextView) view.findViewById(R.id.txtMeetingTime);
        MegTextView txtMeetingLocation = (MegTextView) view.findViewById(R.id.txtMeetingLocation);
        MegTextView txtMeetingShortMessage = (MegTextView) view.findViewById(R.id.txtMeetingShortMessage);
        ImageView statusImage = (ImageView) view.findViewById(R.id.status_image);
        ImageView myplanView = (ImageView) view.findViewById(R.id.my_favorit_indicator);
        NetworkImageView image = (NetworkImageView) view.findViewById(R.id.image);
        ProgressBar matchingProgressBarSmall = (ProgressBar) view.findViewById(R.id.matching_progress_bar_small);
        TextView matchScoreText = (TextView) view.findViewById(R.id.match_score_text);
        setAttendeeName(txtRemoteAttendeeFullName, remoteAttendee);
        setMeetingTime(txtMeetingTime, meeting);
        setMeetingShortMessage(txtMeetingShortMessage, shortMessage);
        setMeetingLocation(txtMeetingLocation, meeting);
        setMeetingStatus(statusImage, meeting, isInboxMeeting);
        setAttendeeImage(imageLoader, image, remoteAttendee);
        setProgressBar(matchingProgressBarSmall, matchScoreText, remoteAttendee);
        myplanView.setVisibility(View.GONE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing false keeps the view detached; the list attaches it itself, using the parent's
        // layout params.
        View view = inflater.inflate(R.layout.list_item_meeting, parent, false);
        MeetingViewHolder holder = new MeetingViewHolder();
        holder.txtRemoteAttendeeFullName = (MegTextView) view.findViewById(R.id.txtRemoteAttendeeFullName);
        holder.txtMeetingTime = (MegTextView) view.findViewById(R.id.txtMeetingTime);
        holder.txtSectionText = (MegTextView) view.findViewById(R.id.txtSectionText);
        holder.image = (NetworkImageView) view.findViewById(R.id.image);
        holder.myPlanIndicator = (ImageView)view.findViewById(R.id.my_favorit_indicator);
        holder.txtMeetingLocation = (MegTextView) view.findViewById(R.id.txtMeetingLocation);
        holder.statusImage = (ImageView) view.findViewById(R.id.status_image);
        holder.matchingProgressBarSmall = (ProgressBar) view.findViewById(R.id.matching_progress_bar_small);
        holder.matchScoreText = (TextView) view.findViewById(R.id.match_score_text);
        // Stored as the tag so that bindView reuses these lookups instead of calling findViewById
        // for every row.
        view.setTag(holder);
        return view;
    }

    /**
     * Caches the views of one list_item_meeting row. A field is null when the layout has no view
     * with that id, because findViewById returns null in that case.
     */
    private static class MeetingViewHolder {
        public MegTextView txtRemoteAttendeeFullName;
        public MegTextView txtMeetingTime;
        public ImageView myPlanIndicator;
        public MegTextView txtMeetingLocation;
        public ImageView statusImage;
        public ProgressBar matchingProgressBarSmall;
        public TextView matchScoreText;
        public NetworkImageView image;
        public MegTextView txtSectionText;
    }



    /**
     * After the swap, clears the old sections, walks every row and records the first position of
     * each formatted start date. A
     * fresh cursor sits before its first row, so the loop visits all rows. The final moveToFirst
     * undoes the walk, which leaves the cursor past the end. The previous cursor is returned
     * unclosed.
     */
    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // The superclass swaps first, so the adapter already points at newCursor while the section
        // map is rebuilt.
        Cursor cursor = super.swapCursor(newCursor);
        sections.clear();
        if(newCursor != null && !newCursor.isClosed()){
            while (newCursor.moveToNext()) {
                String sectionHeader = getFirstLetterForSection(newCursor);
                // Positions rise during the walk, so keeping the existing entry leaves the lowest
                // position for each date.
                if (!sections.containsKey(sectionHeader)) {
                    sections.put(sectionHeader, newCursor.getPosition());
                }
            }
            newCursor.moveToFirst();
        }
        return cursor;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * Shows the header on a row only when that row is the position recorded for its date. Example:
     * rows 0 and 1 on one date and row 2 on the next give {date1: 0, date2: 2}, so rows 0 and 2
     * show a header and row 1 hides it.
     */
    private void setSectionNameIfNeeded(MegTextView txtSectionText, Meeting meeting, Cursor cursor) {
        String sectionHeader = DateTimeUtils.getMeetingFormattedDate(context, meeting.getStartDate());
        // Adds dates that are not yet in the map, using this row's position as their first row.
        if (!sections.containsKey(sectionHeader)) {
            sections.put(sectionHeader, cursor.getPosition());
        }

        if (txtSectionText != null) {
            if (sections.containsKey(sectionHeader)
                    && sections.get(sectionHeader).intValue() == cursor.getPosition()) {
                txtSectionText.setText(sectionHeader);
                txtSectionText.setVisibility(View.VISIBLE);
            } else {
                // Set to GONE explicitly because a recycled view may still show a header from an
                // earlier row.
                txtSectionText.setVisibility(View.GONE);
            }
        }
    }

    private static void setAttendeeName(MegTextView txtRemoteAttendeeFullName, Attendee remoteAttendee) {
        if (txtRemoteAttendeeFullName != null) {
            txtRemoteAttendeeFullName.setText(remoteAttendee.getFullName());
        }
    }

    private static void setAttendeeImage(ImageLoader imageLoader, NetworkImageView imgVwIcon, Attendee remoteAttendee) {
        String imageUrl = remoteAttendee.getTableImageUrl();
        if (imgVwIcon != null) {
            // Hands the initials to the shared image helper together with the URL; the helper
            // fills the view.
            Utils.setupItemImageUrlWithPlaceHolder(imageLoader, imgVwIcon, remoteAttendee.getInitials(), imageUrl, 19);
        }
    }

    private static void setMeetingTime(MegTextView txtMeetingTime, Meeting meeting) {
        if (txtMeetingTime != null) {
            long startTime = meeting.getStartDate();
            long endTime = meeting.getEndDate();
            // Builds the range from the start and end times without seconds, joined by " - ". For
            // example, a meeting from 9:00 to 10:30 gives something like "09:00 - 10:30". The date
            // and this range then fill the two slots of the localized meeting_date_and_time
            // template.
            String dateValue = DateTimeUtils.getFormattedDate(txtMeetingTime.getContext(), startTime);
            String timeValue = DateTimeUtils.getFormattedTimeWithoutSeconds(txtMeetingTime.getContext(),
                    startTime).concat(" - ");
            timeValue = timeValue.concat(DateTimeUtils.getFormattedTimeWithoutSeconds(txtMeetingTime.getContext(),
                    endTime));
            String timeAndDate = String.format(LocalizationManager.getString("meeting_date_and_time"),
                    dateValue, timeValue);
            txtMeetingTime.setText(timeAndDate);
        }
    }

    /**
     * Here txtMeetingTime is the short message view. A null or empty message hides it, because
     * TextUtils.isEmpty treats both the same.
     */
    private static void setMeetingShortMessage(MegTextView txtMeetingTime, String message) {
        if (txtMeetingTime != null) {
            if (TextUtils.isEmpty(message)) {
                txtMeetingTime.setVisibility(View.GONE);
            } else {
                txtMeetingTime.setText(message);
                txtMeetingTime.setVisibility(View.VISIBLE);
            }
        }
    }

    private static void setMeetingLocation(MegTextView txtMeetingLocation, Meeting meeting) {
        if (txtMeetingLocation != null) {
            String locationValue = meeting.getLocation();
            txtMeetingLocation.setText(locationValue);
            // The color is read from the current event configuration and applied on every bind.
            int color = CurrentEventConfigurationProvider.getEventPrimaryColor();
            txtMeetingLocation.setTextColor(color);
        }
    }

    private static void setMeetingStatus(ImageView statusImageView, Meeting meeting,
                                         boolean isInboxMeeting) {
        if (statusImageView != null) {
            // Made visible on every bind, so a recycled view always shows its status.
            statusImageView.setVisibility(View.VISIBLE);
            Drawable drawable = MeetingsManager.getMeetingStatusImage(statusImageView.getContext(), meeting);
            // With no drawable, the background is cleared.
            if (drawable != null) {
                statusImageView.setBackground(drawable);
            } else {
                statusImageView.setBackground(null);
            }
        }
    }

    private static void setProgressBar(ProgressBar progressBar, TextView progressText,
                                       Attendee remoteAttendee) {
        // With a null attendee the bar and its text are left as the recycled view had them.
        if (remoteAttendee != null) {
            MatchingScoreUtils.setSmallProgressStyle(progressBar, progressText);
            MatchingScoreUtils.setSmallProgress(progressBar, progressText,
                    remoteAttendee.getMatchingScore(), 11, false);
        }

    }

    /**
     * Returns the row meeting's formatted start date, which serves as the section key in swapCursor.
     */
    private String getFirstLetterForSection(Cursor cursor){
        // This is the same key that setSectionNameIfNeeded computes, so the swap scan and the
        // per-row check look up the same entries.
        String letter = DateTimeUtils.getMeetingFormattedDate(context, Meeting.fromCursor(cursor).getStartDate());
        return letter;
    }

    public void sendAllMeetingToCalendar() {
        // Passes the adapter's current cursor, or null if none has been set; the meetings come
        // from the rows it holds.
        DateTimeUtils.addBulkMeetingsToCalendar(context, getCursor());
    }
}
