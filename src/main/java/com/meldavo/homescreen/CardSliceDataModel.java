/*
 * Holds the display data for one slice of a home-screen card: HTML start text, end text, body, a
 * sort time, an image as a drawable or as a URL with initials, a meglink target and a rate flag.
 * Three factories build a slice from a networking message, a meeting or a session cursor row. Each
 * starts from defaults and catches any exception, logs it and returns a slice made from whatever
 * was filled in before the failure. Slices order by time through compareTo, and the static
 * comparator reverses that order.
 */
package com.meldavo.homescreen;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.meldavo.LocalizationManager;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.message.GenericMessage;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.meeting.Meeting;
import com.meldavo.nativenetworking.meeting.MeetingsManager;
import com.meldavo.nativenetworking.messaging.NetworkingMessage;
import com.meldavo.utils.DateTimeUtils;

import java.util.Comparator;
import java.util.Date;

public class CardSliceDataModel implements Comparable
{
    private String startText;
    private String endText;
    private String content;
    /**
     * Epoch milliseconds used for ordering; it stays at 0, or -1 for sessions, when the factory
     * could not read a date.
     */
    private Long time;
    private Drawable imageDrawable;
    /**
     * Opened when the slice is tapped; a null value means CardSliceFragment attaches no click
     * listener.
     */
    private String meglink;
    private String imageUrl;
    private String attendeeInitial;
    private boolean rateMe;

    public CardSliceDataModel(String startText, String endText, String content, Long time, Drawable imageDrawable, String meglink, String attendeeInitial, String imageUrl)
    {
        this.startText = startText;
        this.endText = endText;
        this.content = content;
        this.time = time;
        this.imageDrawable = imageDrawable;
        this.meglink = meglink;
        this.attendeeInitial = attendeeInitial;
        this.imageUrl = imageUrl;
    }

    public static CardSliceDataModel initFromGenericMessage(GenericMessage genericMessage, Attendee fromAttendee)
    {
        String startText = "";
        String endText = "";
        String content = "";
        String megLink = null;
        Drawable imageDrawable = null;

        String attendeeInitials = "";
        String attendeeImageUrl = null;
        long time = 0;

        try
        {
            // Only meeting and conversation messages get a target and a bold sender name; other
            // types keep a null meglink and empty start text.
            if (genericMessage.getType() == NetworkingMessage.TYPE_MEETING || genericMessage.getType() == NetworkingMessage.TYPE_CONVERSATION)
            {
                NetworkingMessage networkingMessage = (NetworkingMessage) genericMessage;
                megLink = "meglink://networking/conversation?attendee_uuid=" + networkingMessage.getRemoteParticipantUuid();
                Attendee remoteAttendee = networkingMessage.getRemoteAttendee();
                // A missing remote attendee or name gives empty bold tags rather than the text
                // null.
                String fullName = remoteAttendee != null && remoteAttendee.getFullName() != null ? remoteAttendee.getFullName() : "";
                startText = "<b>" + fullName + "</b>";
            }

            content = genericMessage.getText();
            time = genericMessage.getDate();
            endText = DateTimeUtils.getConversationTimeDateString(new Date(genericMessage.getDate()));

            // Once this point is reached the image URL is never null, so CardSliceFragment takes
            // its URL branch for message slices.
            if (fromAttendee != null && fromAttendee.getBestQualityImagePath() != null)
                attendeeImageUrl = fromAttendee.getBestQualityImagePath();
            else
                attendeeImageUrl = "";

            if (fromAttendee != null && fromAttendee.getInitials() != null)
                attendeeInitials = fromAttendee.getInitials();
            else
                attendeeInitials = "";

        } catch (Exception e) { Log.e("CardSliceDataModel", "Failed to build card from message", e); }



        return new CardSliceDataModel(startText, endText, content, time, imageDrawable, megLink, attendeeInitials, attendeeImageUrl);
    }

    public static CardSliceDataModel initFromMeeting(Context context, Meeting meeting, String attendeeName)
    {
        String startText = "";
        String endText = "";
        String content = "";
        String megLink = "";
        long time = 0;
        Drawable imageDrawable = null;

        try
        {
            imageDrawable = MeetingsManager.getMeetingStatusImage(context, meeting);

            long startTimeInLong = meeting.getStartDate();
            long endTimeInLong = meeting.getEndDate();
            // The end text shows the start date, while the content lists start and end times and
            // the location, e.g. "10:00 - 11:00" then a new line and "Hall A" when the pattern
            // gives hours and minutes.
            endText = DateTimeUtils.getConversationTimeDateString(new Date(startTimeInLong));
            megLink = "meglink://networking/meetings?meeting_uuid=" + meeting.getUuid();

            CharSequence startTime = DateFormat.format(DateTimeUtils.getSessionTimePattern(context), startTimeInLong);
            CharSequence endTime = DateFormat.format(DateTimeUtils.getSessionTimePattern(context), endTimeInLong);
            content = startTime + " - " + endTime + "\n" + meeting.getLocation();
            startText = "<b>" + attendeeName + "</b>";
            time = meeting.getStartDate();
        } catch (Exception e) { Log.e("CardSliceDataModel", "Failed to build card from meeting", e); }

        // Without a URL or initials, the fragment shows the status drawable or hides the image if
        // none came back.
        return new CardSliceDataModel(startText, endText, content, time, imageDrawable, megLink, null, null);
    }

    public static CardSliceDataModel initFromSessionsCursor(Cursor cursor)
    {
        String startText = "";
        String endText = "";
        String title = "";
        String megLink = null;
        // Stays -1 when the start-time column is empty.
        long time = -1;

        try
        {
            String startTimeString = cursor.getString(cursor.getColumnIndex(EntityColumns.SESSION.START_TIME_EPOCH));
            title = cursor.getString(cursor.getColumnIndex(EntityColumns.SESSION.TITLE));
            String location = cursor.getString(cursor.getColumnIndex(EntityColumns.SESSION.LOCATION_TITLE));
            String sessionUuid = cursor.getString(cursor.getColumnIndex(EntityColumns.SESSION.UUID));
            // The column value is parsed as a database time string into a Calendar, not read as a
            // number.
            if (!TextUtils.isEmpty(startTimeString))
                time = DateTimeUtils.parseDatabaseTimeToCalendar(startTimeString).getTimeInMillis();

            // A null location gives empty start text; otherwise the localized location_at word
            // comes before the bold location.
            if (location != null)
                startText = LocalizationManager.getString("location_at") + " <b>" + location + "</b> ";
            else
                startText = "";

            endText = DateTimeUtils.getConversationTimeDateString(new Date(time));
            megLink = "meglink://SESSION/" + sessionUuid;

        } catch (Exception e) { Log.e("CardSliceDataModel", "Failed to build card from session", e); }

        return new CardSliceDataModel(startText, endText, title, time, null, megLink, null, null);
    }

    public String getStartText()
    {
        return startText;
    }

    public Long getStartLong()
    {
        return time;
    }

    public Drawable getImageDrawable()
    {
        return imageDrawable;
    }

    public String getMeglink()
    {
        return meglink;
    }

    public String getEndText()
    {
        return endText;
    }

    public String getContent()
    {
        // Null content reads as an empty string, so the fragment's content view gets text instead
        // of null.
        return content != null? content : "";
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getAttendeeInitial()
    {
        return attendeeInitial;
    }

    public void setRateMe(boolean rateMe)
    {
        this.rateMe = rateMe;

        // Setting the flag replaces the end text with the localized your_opinion_matters string;
        // clearing it later does not bring back the old text.
        if (rateMe)
            this.endText = LocalizationManager.getString("your_opinion_matters");
    }

    public boolean isRateMe()
    {
        return rateMe;
    }

    public int compareTo(@NonNull Object o)
    {
        return time == null? -1 : time.compareTo(((CardSliceDataModel)o).getStartLong());
    }

    public static Comparator<CardSliceDataModel> cardSliceDataModelComparator = new Comparator<CardSliceDataModel>()
    {
        public int compare(CardSliceDataModel cardSliceDataModel1, CardSliceDataModel cardSliceDataModel2)
        {
            // Swapping the arguments reverses the natural order, so sorting puts the latest time
            // first, e.g. 200 before 100.
            return cardSliceDataModel2.compareTo(cardSliceDataModel1);
        }
    };
}
