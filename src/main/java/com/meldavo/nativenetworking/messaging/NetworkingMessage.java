/*
 * Holds one networking message in fields that map onto MESSAGES columns. The cursor constructor
 * copies the whole row into a ContentValues and reads each column from it, and toContentValues
 * writes the fields back. The copied row is kept so that getRemoteAttendee and getMeeting can
 * build objects from the joined columns. A message made with one of the other constructors has no
 * row, so both return null. Flags are stored as 1/0 integers.
 */
package com.meldavo.nativenetworking.messaging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.meldavo.R;
import com.meldavo.message.GenericMessage;
import com.meldavo.message.Inboxable;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.meeting.Meeting;
import com.meldavo.utils.DateTimeUtils;

import java.util.Date;
import java.util.UUID;

/**
 * A chat message with another attendee (type 1) or a meeting notice (type 2), stored as a row of
 * MESSAGES. A row read from the inbox query also carries the remote attendee's and the meeting's
 * columns ("ATTENDEES.X", "MEETING.X").
 */
public class NetworkingMessage extends GenericMessage implements Inboxable {

    public static final int TYPE_CONVERSATION = 1;
    public static final int TYPE_MEETING = 2;

    private String remoteParticipantUuid;
    private boolean incoming;
    private boolean sent;
    private String meetingUuid;
    private int meetingStatus;
    private String eventUuid;
    /**
     * Set only by initFromCursor, where it keeps every column of the row, joined ones included.
     */
    private ContentValues row;

    public NetworkingMessage() {
        // A locally composed message gets a fresh random UUID as its key.
        this(UUID.randomUUID().toString());
    }

    public NetworkingMessage(String uuid) {
        this.uuid = uuid;
        this.type = TYPE_CONVERSATION;
    }

    public NetworkingMessage(Cursor cursor) {
        initFromCursor(cursor);
    }

    /**
     * Reads the cursor's current row, so the cursor must already be positioned on it. An absent or
     * null number column becomes 0; for example, a missing MESSAGE_TYPE gives type 0, which is
     * neither constant.
     */
    public void initFromCursor(Cursor cursor) {
        row = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, row);
        uuid = row.getAsString(NetworkingConstants.MESSAGE_UUID);
        text = row.getAsString(NetworkingConstants.MESSAGE_TEXT);
        remoteParticipantUuid = row.getAsString(NetworkingConstants.MESSAGE_REMOTE_PARTICIPANT_UUID);
        date = asLong(NetworkingConstants.MESSAGE_DATE);
        // Only exactly 1 counts as true: a stored 1 gives incoming true, while 0, a null column or
        // any other number gives false.
        incoming = asLong(NetworkingConstants.MESSAGE_IS_INCOMING) == 1;
        sent = asLong(NetworkingConstants.MESSAGE_DELIVERY_STATUS) == 1;
        read = asLong(NetworkingConstants.MESSAGE_READ) == 1;
        type = (int) asLong(NetworkingConstants.MESSAGE_TYPE);
        meetingUuid = row.getAsString(NetworkingConstants.MESSAGE_MEETING_UUID);
        meetingStatus = (int) asLong(NetworkingConstants.MESSAGE_MEETING_STATUS);
        eventUuid = row.getAsString(NetworkingConstants.MESSAGE_EVENT_UUID);
    }

    /**
     * Reads from the saved row, so it must run after row is assigned; a missing or null value maps
     * to 0.
     */
    private long asLong(String column) {
        Long value = row.getAsLong(column);
        return value == null ? 0 : value;
    }

    @Override
    public ContentValues toContentValues() {
        // Only the message's own columns are written; the joined ATTENDEES and MEETING columns of
        // the read row are not.
        ContentValues values = new ContentValues();
        values.put(NetworkingConstants.MESSAGE_UUID, uuid);
        values.put(NetworkingConstants.MESSAGE_TEXT, text);
        values.put(NetworkingConstants.MESSAGE_REMOTE_PARTICIPANT_UUID, remoteParticipantUuid);
        values.put(NetworkingConstants.MESSAGE_DATE, date);
        values.put(NetworkingConstants.MESSAGE_IS_INCOMING, incoming ? 1 : 0);
        values.put(NetworkingConstants.MESSAGE_DELIVERY_STATUS, sent ? 1 : 0);
        values.put(NetworkingConstants.MESSAGE_READ, read ? 1 : 0);
        values.put(NetworkingConstants.MESSAGE_TYPE, type);
        values.put(NetworkingConstants.MESSAGE_MEETING_UUID, meetingUuid);
        values.put(NetworkingConstants.MESSAGE_MEETING_STATUS, meetingStatus);
        values.put(NetworkingConstants.MESSAGE_EVENT_UUID, eventUuid);
        return values;
    }

    /**
     * The remote attendee from the inbox query's ATTENDEES columns; null for a row read elsewhere.
     */
    public Attendee getRemoteAttendee() {
        return row == null ? null : Attendee.initForInbox(row);
    }

    /**
     * The meeting from the inbox query's MEETING columns; null for a row read elsewhere.
     */
    public Meeting getMeeting() {
        // A message with no meeting UUID has no meeting, even when its row came from the inbox
        // query.
        if (row == null || meetingUuid == null) {
            return null;
        }
        Meeting meeting = new Meeting();
        meeting.initFromContentValues("MEETING.", row);
        // These are set after the prefixed columns are read, so the UUID, status and remote
        // attendee come from the message's own columns whatever the MEETING. columns hold.
        meeting.setUuid(meetingUuid);
        meeting.setStatus(meetingStatus);
        meeting.setRemoteAttendeeUuid(remoteParticipantUuid);
        return meeting;
    }

    @Override
    public int getCellLayoutId() {
        // Any type other than TYPE_MEETING, including 0 from a missing column, uses the
        // conversation cell.
        return type == TYPE_MEETING ? R.layout.list_item_meeting : R.layout.inbox_conversation_list_item;
    }

    @Override
    public String getFormattedDate(Context context) {
        return DateTimeUtils.getConversationTimeDateString(getDateTime());
    }

    public Date getDateTime() {
        // date holds epoch milliseconds, the same form setDateTime stores.
        return new Date(date);
    }

    public void setDateTime(Date dateTime) {
        // A null date throws a NullPointerException.
        this.date = dateTime.getTime();
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getRemoteParticipantUuid() {
        return remoteParticipantUuid;
    }

    public void setRemoteParticipantUuid(String remoteParticipantUuid) {
        this.remoteParticipantUuid = remoteParticipantUuid;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public String getMeetingUuid() {
        return meetingUuid;
    }

    public void setMeetingUuid(String meetingUuid) {
        this.meetingUuid = meetingUuid;
    }

    public int getMeetingStatus() {
        return meetingStatus;
    }

    public void setMeetingStatus(int meetingStatus) {
        this.meetingStatus = meetingStatus;
    }

    public void setEventUuid(String eventUuid) {
        this.eventUuid = eventUuid;
    }
}
