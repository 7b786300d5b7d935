/*
 * Binds a cursor of meetings joined with attendee columns to list rows. Each row shows the
 * attendee's name, image and match score, the meeting's date range, location and status icon, and
 * a plan indicator. Each row's values become an Attendee and a Meeting, which are passed to shared
 * static binders that other screens can also use. One binder works with a cached view holder; the
 * other looks up views in a given view and also shows an inbox message. A date header appears only
 * on the first row of each day; the first position for each header is cached and cleared whenever
 * the cursor is swapped.
 */
package com.meldavo.nativenetworking.meeting;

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
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.map.navigation.favorites.FavoritesNavigationUtils;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.MatchingScoreUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegTextView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapter used for list of meetings
 */
public class MeetingsAdapter extends CursorAdapter {

    /**
     * Held weakly; it is read when formatting section headers and when exporting to the calendar.
     */
    WeakReference<Context> context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    /**
     * Maps each formatted date header to the cursor position of the first meeting on that date.
     */
    private Map<String, Integer> sections = new HashMap<>();

    public MeetingsAdapter(Context context, Cursor c) {
        // Passing false turns off automatic requery, so updated data arrives only through
        // swapCursor.
        super(context, c, false);

        this.context = new WeakReference<>(context);

        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder was attached in newView, which CursorAdapter runs before a new row is bound.
        final MeetingViewHolder holder = (MeetingViewHolder) view.getTag();

        ContentValues contentValues = new ContentValues();
        // The whole row is copied into ContentValues so an Attendee can be built from the joined
        // attendee columns.
        DatabaseUtils.copyCursorToContentValues(cursor, contentValues);

        Attendee remoteAttendee = Attendee.attendeeFromContentValues(contentValues);
        Meeting meeting = Meeting.fromCursor(cursor);

        // The section header is decided here, because only this method sees the cursor; the static
        // binders get plain objects.
        setSectionNameIfNeeded(holder.txtSectionText, meeting, cursor);
        // isInbox is false for this list, and imageLoader is whatever setImageLoader last stored,
        // which is null before the first call.
        bindView(holder,remoteAttendee,meeting,imageLoader,false);
    }

    public static void bindView(MeetingViewHolder holder,Attendee remoteAttendee,Meeting meeting,ImageLoader imageLoader,boolean isInbox){
        setAttendeeName(holder.txtRemoteAttendeeFullName, remoteAttendee);
        setMeetingTime(holder.txtMeetingTime, meeting);
        setMeetingLocation(holder.txtMeetingLocation, meeting);
        setMeetingStatus(holder.statusImage, meeting , isInbox);
        setAttendeeImage(imageLoader, holder.image, remoteAttendee);
        setProgressBar(holder.matchingProgressBarSmall, holder.matchScoreText, remoteAttendee);
        FavoritesNavigationUtils.configureMyPlanForItem(holder.myPlanIndicator, meeting.getRemoteAttendeeUuid(),
                FavoritesNavigationUtils.getFavoritesOnClickListener());
    }

    /**
     * Views are looked up on every call rather than taken from a holder, so any view using these
     * ids works; a view whose id is missing is null and skipped by the setters that check for
     * null.
     */
    public static void bindView(View view,Attendee remoteAttendee,Meeting meeting,ImageLoader imageLoader,boolean isInbox,String inboxMessage){
        //find the views
        MegTextView txtRemoteAttendeeFullName = (MegTextView)view.findViewById(R.id.txtRemoteAttendeeFullName);
        MegTextView txtMeetingTime = (MegTextView)view.findViewById(R.id.txtMeetingTime);
        MegTextView txtMeetingLocation = (MegTextView)view.findViewById(R.id.txtMeetingLocation);
        MegTextView txtMeetingShortMessage = (MegTextView)view.findViewById(R.id.txtMeetingShortMessage);
        ImageView statusImage = (ImageView)view.findViewById(R.id.status_image);
        ImageView myplanView = (ImageView)view.findViewById(R.id.my_favorit_indicator);
        NetworkImageView image =(NetworkImageView)view.findViewById(R.id.image);
        ProgressBar matchingProgressBarSmall = (ProgressBar)view.findViewById(R.id.matching_progress_bar_small);
        TextView matchScoreText=(TextView)view.findViewById(R.id.match_score_text);

        //bind it
        setAttendeeName(txtRemoteAttendeeFullName,remoteAttendee);
        setMeetingTime(txtMeetingTime,meeting);
        // Unlike the holder variant, this binder also shows or hides the short inbox message.
        setMeetingShortMessage(txtMeetingShortMessage,inboxMessage);
        setMeetingLocation(txtMeetingLocation,meeting);
        setMeetingStatus(statusImage,meeting,isInbox);
        setAttendeeImage(imageLoader,image,remoteAttendee);
        setProgressBar(matchingProgressBarSmall,matchScoreText,remoteAttendee);
        FavoritesNavigationUtils.configureMyPlanForItem(myplanView, meeting.getRemoteAttendeeUuid(), FavoritesNavigationUtils.getFavoritesOnClickListener());

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.list_item_meeting, parent, false);

        MeetingViewHolder holder = new MeetingViewHolder();
        holder.txtRemoteAttendeeFullName = (MegTextView) view.findViewById(R.id.txtRemoteAttendeeFullName);
        holder.txtMeetingTime = (MegTextView) view.findViewById(R.id.txtMeetingTime);
        holder.txtSectionText = (MegTextView) view.findViewById(R.id.txtSectionText);
        holder.image = (NetworkImageView) view.findViewById(R.id.image);
        holder.myPlanIndicator = (ImageView) view.findViewById(R.id.my_favorit_indicator);
        holder.txtMeetingLocation = (MegTextView) view.findViewById(R.id.txtMeetingLocation);
        holder.statusImage = (ImageView) view.findViewById(R.id.status_image);
        holder.matchingProgressBarSmall = (ProgressBar) view.findViewById(R.id.matching_progress_bar_small);
        holder.matchScoreText = (TextView) view.findViewById(R.id.match_score_text);

        // The holder is stored as the tag so bindView can reuse the looked-up views instead of
        // searching the hierarchy on each bind.
        view.setTag(holder);

        return view;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // The cached positions refer to the old cursor, so they are dropped before the new cursor
        // takes effect.
        sections.clear();
        return super.swapCursor(newCursor);
    }

    private void setSectionNameIfNeeded(MegTextView txtSectionText, Meeting meeting, Cursor cursor) {
        // Rows are grouped by formatted start date, so two meetings on the same formatted day
        // share one header.
        String sectionHeader = DateTimeUtils.getMeetingFormattedDate(context.get(), meeting.getStartDate());
        if (!sections.containsKey(sectionHeader)) {
            int position = cursor.getPosition();
            int firstPosition = position;
            // The loop walks backward while earlier rows format to the same date; with rows 0 and
            // 1 on one day and row 2 on the next, binding row 1 first records 0, and binding row 2
            // records 2.
            while (cursor.moveToPrevious() && sectionHeader.equals(
                    DateTimeUtils.getMeetingFormattedDate(context.get(), Meeting.fromCursor(cursor).getStartDate()))) {
                firstPosition = cursor.getPosition();
            }
            // The walk leaves the cursor on another row, or before the first row if it passed row
            // 0, so the original row is restored before its position is compared below.
            cursor.moveToPosition(position);
            sections.put(sectionHeader, firstPosition);
        }

        if (txtSectionText != null) {
            // Only the row at the recorded first position shows the header; every later row of
            // that date hides it.
            if(sections.containsKey(sectionHeader) && sections.get(sectionHeader) == cursor.getPosition()) {
                txtSectionText.setText(sectionHeader);
                txtSectionText.setVisibility(View.VISIBLE);
            } else {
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
            // The attendee's initials are passed along with the image URL.
            Utils.setupItemImageUrlWithPlaceHolder(imageLoader, imgVwIcon, remoteAttendee.getInitials(), imageUrl, 19);
        }
    }

    private static void setMeetingTime(MegTextView txtMeetingTime, Meeting meeting) {
        if (txtMeetingTime != null) {
            long startTime = meeting.getStartDate();
            long endTime = meeting.getEndDate();

            String dateValue = DateTimeUtils.getFormattedDate(txtMeetingTime.getContext(), startTime);

            String timeValue = DateTimeUtils.getFormattedTimeWithoutSeconds(txtMeetingTime.getContext(), startTime)
                    .concat(" - ")
                    .concat(DateTimeUtils.getFormattedTimeWithoutSeconds(txtMeetingTime.getContext(), endTime));

            // The localized template receives the date first and the "start - end" time range
            // second.
            String timeAndDate = String.format(LocalizationManager.getString("meeting_date_and_time"), dateValue, timeValue);

            txtMeetingTime.setText(timeAndDate);
        }
    }

    private static void setMeetingShortMessage(MegTextView txtMeetingTime, String message) {
        if (txtMeetingTime != null) {
            if(TextUtils.isEmpty(message)){
                txtMeetingTime.setVisibility(View.GONE);
            }else {
                txtMeetingTime.setText(message);
                txtMeetingTime.setVisibility(View.VISIBLE);
            }
        }
    }

    private static void setMeetingLocation(MegTextView txtMeetingLocation, Meeting meeting) {
        if (txtMeetingLocation != null) {
            String locationValue = meeting.getLocation();
            txtMeetingLocation.setText(locationValue);
            // The location text gets the event's primary color on every bind, not only when the
            // row is created.
            int color = CurrentEventConfigurationProvider.getEventPrimaryColor();
            txtMeetingLocation.setTextColor(color);
        }
    }

    private static void setMeetingStatus(ImageView statusImageView, Meeting meeting,boolean isInbox) {
        if (statusImageView != null) {
            // The icon is made visible on every bind, but its background changes only when
            // MeetingsManager returns a drawable; otherwise it keeps its current background.
            statusImageView.setVisibility(View.VISIBLE);
            Drawable drawable = MeetingsManager.getMeetingStatusImage(statusImageView.getContext(), meeting);
            if (drawable != null) {
                statusImageView.setBackground(drawable);
            }
        }
    }

    private static void setProgressBar(ProgressBar progressBar, TextView progressText, Attendee attendee) {
        // A null attendee leaves the progress bar and score text unchanged.
        if (attendee != null) {
            MatchingScoreUtils.setSmallProgressStyle(progressBar, progressText);
            MatchingScoreUtils.setSmallProgress(progressBar, progressText, attendee.getMatchingScore(),11, false);
        }
    }

    public void sendAllMeetingToCalendar(){
        // Exports every row of the current cursor, not only the visible rows.
        DateTimeUtils.addBulkMeetingsToCalendar(context.get(),getCursor());
    }

    /**
     * Caches a row's child views so they are found once, in newView; any of them may be null if
     * the layout lacks that id, and the null-checking setters then skip it.
     */
    private static class MeetingViewHolder {
            public MegTextView txtRemoteAttendeeFullName;
            public MegTextView txtMeetingTime;
            public MegTextView txtMeetingLocation;
            public MegTextView txtSectionText;
            public ImageView statusImage;
            public NetworkImageView image;
            public ImageView myPlanIndicator;
            public ProgressBar matchingProgressBarSmall;
            public TextView matchScoreText;

    }


}
