/*
 * Maps a meeting status number, together with whether the remote attendee started the meeting, to
 * a tint colour, a localized label and an icon resource. The Meeting overloads turn the status
 * string into a number with Meeting.statusToInt and hand off to the numeric ones.
 * getMeetingStatusImage loads the icon and tints it with the colour for the same inputs, so icon
 * and colour always agree. Statuses outside 1 to 5 fall back to the event primary colour, an empty
 * label and the we_close icon.
 */
package com.meldavo.nativenetworking.meeting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;

// Status values: 1 pending, 2 accepted, 3 declined, 4 and 5 cancelled.
public class MeetingsManager {

    public static int getMeetingStatusColor(int metingStatus, boolean initiatedByRemoteAttendee) {
        // Kept as the result for any status the switch does not list.
        int color = CurrentEventConfigurationProvider.getEventPrimaryColor();

        switch (metingStatus) {
            case 1:
                // A pending meeting the user sent and one the remote attendee started get
                // different colours.
                if (!initiatedByRemoteAttendee) {
                    color = Color.parseColor("#dc910a");
                } else {
                    color = Color.parseColor("#3993db");
                }
                break;

            case 2:
                color = Color.parseColor("#97cb26");
                break;

            case 3:
                color = Color.parseColor("#e73b1d");
                break;

            // Cancellation shares the declined colour, so statuses 3, 4 and 5 look the same.
            case 4:
            case 5:
                color = Color.parseColor("#e73b1d");
                break;
        }

        return color;
    }

    public static int getMeetingStatusColor(Meeting meeting) {
        return getMeetingStatusColor(Meeting.statusToInt(meeting.getStatusString()),
                meeting.isInitiatedByRemoteAttendee());
    }

    public static String getMeetingStatusText(Meeting meeting, boolean isInboxMeeting) {
        int statusValusInt = Meeting.statusToInt(meeting.getStatusString());

        // Stays empty for an unlisted status.
        String text = "";
        switch (statusValusInt) {
            case 1:
                // In the inbox every pending meeting gets the same label; elsewhere the user's own
                // pending request is told apart from one the remote attendee started, which uses
                // the rsvp key.
                if (isInboxMeeting) {
                    text = LocalizationManager.getString("meeting_inbox_status_pending");
                } else {
                    boolean initiatedByRemoteAttendee = meeting.isInitiatedByRemoteAttendee();
                    if (!initiatedByRemoteAttendee) {
                        text = LocalizationManager.getString("meeting_status_pending");
                    } else {
                        text = LocalizationManager.getString("meeting_status_rsvp");
                    }
                }
                break;

            case 2:
                if (isInboxMeeting) {
                    text = LocalizationManager.getString("meeting_inbox_status_accepted");
                } else {
                    text = LocalizationManager.getString("meeting_status_accepted");
                }
                break;

            case 3:
                if (isInboxMeeting) {
                    text = LocalizationManager.getString("meeting_inbox_status_declined");
                } else {
                    text = LocalizationManager.getString("meeting_status_declined");
                }
                break;

            case 4:
            case 5:
                if (isInboxMeeting) {
                    text = LocalizationManager.getString("meeting_inbox_status_cancelled");
                } else {
                    text = LocalizationManager.getString("meeting_status_cancelled");
                }
                break;
        }

        return text;
    }

    @DrawableRes
    public static int getMeetingStatusDrawableResId(Meeting meeting) {
        return getMeetingStatusDrawableResId(Meeting.statusToInt(meeting.getStatusString()),
                meeting.isInitiatedByRemoteAttendee());
    }

    @SuppressWarnings("deprecation")
    @DrawableRes
    public static int getMeetingStatusDrawableResId(int metingStatus, boolean initiatedByRemoteAttendee) {
        // Default icon for unlisted statuses; 3, 4 and 5 map to it as well.
        int id = R.drawable.we_close;

        switch (metingStatus) {
            case 1:
                // we_pending_in and we_pending_out are chosen by the same initiator flag that
                // picks the pending colour.
                if (initiatedByRemoteAttendee) {
                    id = R.drawable.we_pending_in;
                } else {
                    id = R.drawable.we_pending_out;
                }
                break;

            case 2:
                id = R.drawable.we_check;
                break;

            case 3:
                id = R.drawable.we_close;
                break;

            case 4:
            case 5:
                id = R.drawable.we_close;
                break;
        }
        return id;
    }

    public static Drawable getMeetingStatusImage(Context context, Meeting meeting) {
        Drawable drawable = null;
        // A null context gives null rather than throwing.
        if (context == null) {
            drawable = null;
        } else {
            drawable = ContextCompat.getDrawable(context, getMeetingStatusDrawableResId(meeting));
            if (drawable != null) {
                // SRC_IN keeps the icon's shape and alpha but replaces its colours with the status
                // colour.
                drawable.setColorFilter(getMeetingStatusColor(meeting), PorterDuff.Mode.SRC_IN);
            }
        }

        return drawable;
    }

    /**
     * Same as the Meeting overload, for callers holding the raw status and initiator flag.
     */
    public static Drawable getMeetingStatusImage(Context context, int status, boolean initiatedByRemoteAttendee) {
        Drawable drawable = null;
        if (context == null) {
            drawable = null;
        } else {
            drawable = ContextCompat.getDrawable(context,
                    getMeetingStatusDrawableResId(status, initiatedByRemoteAttendee));
            if (drawable != null) {
                drawable.setColorFilter(getMeetingStatusColor(status, initiatedByRemoteAttendee), PorterDuff.Mode.SRC_IN);
            }
        }

        return drawable;
    }
}
