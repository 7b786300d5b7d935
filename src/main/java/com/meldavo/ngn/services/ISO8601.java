package com.meldavo.ngn.services;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ISO 8601 time stamps with the zone offset written as +hh:mm, e.g. 2016-04-05T14:30:00+02:00.
 */
public final class ISO8601 {

    public static String now() {
        return fromDate(new Date());
    }

    private static String fromDate(Date date) {
        String formatted = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(date);
        // "Z" gives +hhmm; put the colon between hours and minutes.
        return formatted.substring(0, formatted.length() - 2) + ":" + formatted.substring(formatted.length() - 2);
    }
}
