/*
 * Builds one row model for a day-by-day agenda from either a networking meeting or a session. It
 * copies times, place and display text into flat fields that are fixed at construction. Each
 * constructor fills the same fields from its own source and tags the item with its TYPE. Only the
 * meeting path looks up an Attendee, which supplies the title, the company subtitle and the image.
 * isOngoing and isPassed compare the stored start and end against the clock at the moment of the
 * call.
 */
package com.meldavo.favorites;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meldavo.database.Session;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.meeting.Meeting;
import com.meldavo.utils.DateTimeUtils;

public class MyDayListItem {
    enum TYPE {
        MEETING,
        SESSION
    }

    private String uuid;
    private String title;
    private String imageUrl;
    private long startDate;
    private long endDate;
    private TYPE type;
    private Attendee attendee;
    private String location;
    private String subtitle;
    private String dateString;
    private String timeStartString;
    private String timeEndString;
    private String timeIntervalString;
    private long date;

    /**
     * The attendee is fetched first because title, subtitle and image all depend on whether the
     * lookup returns one. With none, the title falls back to the meeting's status string, the
     * subtitle becomes an empty string and the image URL stays null.
     */
    public MyDayListItem(@NonNull Context context, @NonNull Meeting meeting) {
        this.uuid = meeting.getUuid();
        this.startDate = meeting.getStartDate();
        this.endDate = meeting.getEndDate();
        this.location = meeting.getLocation();
        this.attendee = AttendeeQueries.getInstance(context).getAttendee(meeting.getRemoteAttendeeUuid());
        this.title = (this.attendee == null ? meeting.getStatusString() : this.attendee.getAttendeeFullName());
        this.subtitle = this.attendee == null || this.attendee.getCompany() == null ? "" : this.attendee.getCompany();
        this.timeStartString = meeting.getStartTimeString(context);
        this.timeEndString = meeting.getEndTimeString(context);
        this.timeIntervalString = meeting.getTimeString(context);
        this.imageUrl = (this.attendee != null ? this.attendee.getBestQualityImagePath() : null);
        this.type = TYPE.MEETING;
        // A start of zero or less skips the day computation, leaving date at 0 and dateString
        // empty, so such an item carries no day label.
        this.date = this.startDate > 0 ? DateTimeUtils.getStartOfDay(this.startDate) : 0;
        this.dateString = this.startDate > 0 ? DateTimeUtils.getMyDayFormattedDate(context, this.startDate) : "";
    }

    /**
     * Fields are copied from the session as they are, with no empty-string fallback for subtitle,
     * and attendee stays null.
     */
    public MyDayListItem(@NonNull Context context, @NonNull Session session) {
        this.uuid = session.uuid;
        this.startDate = session.startTime;
        this.endDate = session.endTime;
        this.imageUrl = session.imageUrl;
        this.timeStartString = session.getStartTimeString(context);
        this.timeEndString = session.getEndTimeString(context);
        this.timeIntervalString = session.getTimeString(context);
        this.location = session.location;
        this.title = session.title;
        this.subtitle = session.subtitle;
        this.type = TYPE.SESSION;
        this.date = this.startDate > 0 ? DateTimeUtils.getStartOfDay(session.startTime) : 0;
        this.dateString = this.startDate > 0 ? DateTimeUtils.getMyDayFormattedDate(context, this.startDate) : "";
    }

    public String getUuid() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public TYPE getType() {
        return type;
    }

    public Attendee getAttendee() {
        return attendee;
    }

    public String getLocation() {
        return location;
    }

    public String getStartTimeString() {
        return timeStartString;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDateString() {
        return dateString;
    }

    public long getDate() {
        return date;
    }

    public String getEndTimeString() {
        return timeEndString;
    }

    public String getTimeIntervalString() {
        return timeIntervalString;
    }

    /**
     * Both bounds are strict. With start 1000 and end 2000, a clock of 1500 gives true, while 1000
     * or 2000 gives false. At exactly 2000 isPassed is also false, so the item is briefly in
     * neither state.
     */
    public boolean isOngoing() {
        long currentTime = getCurrentTime();
        return getStartDate() < currentTime && getEndDate() > currentTime;
    }

    public boolean isPassed() {
        long currentTime = getCurrentTime();
        return getEndDate() < currentTime;
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
