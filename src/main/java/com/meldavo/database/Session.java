/*
 * Holds one session's display fields and formats its start and end times with the pattern from
 * DateTimeUtils.getSessionTimePattern, either separately or joined as "start - end".
 */
package com.meldavo.database;

import android.content.Context;
import android.text.format.DateFormat;

import com.meldavo.utils.DateTimeUtils;

public class Session {
    public String uuid;

    /**
     * These times are milliseconds since the epoch, the unit DateFormat.format(CharSequence, long)
     * takes.
     */
    public long startTime;
    public long endTime;
    public String title;
    public String subtitle;
    public String location;
    public String imageUrl;

    public Session(String uuid) {
        this.uuid = uuid;
    }

    public String getTimeString(Context context) {
        // Both ends use the same pattern; with a pattern such as "HH:mm" the result reads like
        // "09:00 - 10:30".
        return String.valueOf(DateFormat.format(DateTimeUtils.getSessionTimePattern(context), startTime)) + " - "
                + DateFormat.format(DateTimeUtils.getSessionTimePattern(context), endTime);
    }

    public String getStartTimeString(Context context){
        return String.valueOf(DateFormat.format(DateTimeUtils.getSessionTimePattern(context), startTime));
    }

    public String getEndTimeString(Context context){
        return String.valueOf(DateFormat.format(DateTimeUtils.getSessionTimePattern(context), endTime));
    }
}
