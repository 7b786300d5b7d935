/*
 * Turns a fetched attendee-availability JSON string into fixed-length time slots grouped by day.
 * parseFetchedAttendeeAvailableTimes reads the "event_time_spans" array under "availability".
 * getAvailableTimesListFromJson cuts each span into slots through divideTimesInIntervals and sorts
 * them by start time. getAvailableTimesInHashMap then groups the sorted slots under their day key,
 * drops days before today and returns the days in ascending order. Null comes back when the spans
 * array is absent or the JSON cannot be read.
 */
package com.meldavo.utils;

import android.content.Context;

import com.meldavo.nativenetworking.availability.AvailableTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvailabilitiesUtils {

    public static Map<Long, ArrayList<AvailableTime>> parseFetchedAttendeeAvailableTimes(Context context, String fetchedAttendeeAvailableTimes) {
        try {
            JSONObject availableTimesJsonObject = new JSONObject(fetchedAttendeeAvailableTimes);
            // get throws a JSONException when "availability" is missing, so that case also ends in
            // the null return below.
            JSONObject availability = (JSONObject) availableTimesJsonObject.get("availability");
            if (availability.has("event_time_spans")) {
                JSONArray eventTimeSpans = availability.getJSONArray("event_time_spans");
                ArrayList<AvailableTime> eventTimesList = getAvailableTimesListFromJson(context, eventTimeSpans);
                return getAvailableTimesInHashMap(eventTimesList);
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static ArrayList<AvailableTime> getAvailableTimesListFromJson(Context context, JSONArray timesJsonArray) {
        ArrayList<AvailableTime> halfAvailableTimesList = new ArrayList<AvailableTime>();
        try {
            for(int i = 0; i < timesJsonArray.length(); i++) {
                String startTime = timesJsonArray.getJSONObject(i).getString("start_time");
                // Span bounds arrive as strings of seconds since the epoch; multiplying by 1000
                // gives the milliseconds used everywhere else.
                long startTimeMillis = Long.parseLong(startTime) * 1000;
                String endTime = timesJsonArray.getJSONObject(i).getString("end_time");
                long endTimeMillis = Long.parseLong(endTime) * 1000;
                // A span without "interval" keeps 0, which divideTimesInIntervals treats as no
                // slots, so that span adds nothing.
                int interval = 0;
                if (timesJsonArray.getJSONObject(i).has("interval")) {
                    String intervalString = timesJsonArray.getJSONObject(i).getString("interval");
                    interval = Integer.parseInt(intervalString);
                }

                divideTimesInIntervals(context, startTimeMillis, endTimeMillis, interval, halfAvailableTimesList);
            }

        } catch (JSONException e) {
            // A JSONException ends the loop, but slots cut from earlier spans are kept and still
            // sorted and returned.
            e.printStackTrace();
        }
        // Sorting here matters because the grouping step appends in list order, so each day's list
        // ends up in start-time order.
        Collections.sort(halfAvailableTimesList, new AvailableTimesComparator());
        return halfAvailableTimesList;
    }

    /**
     * Appends consecutive slots of interval seconds each, starting at startTimeMillis, until a
     * slot's end reaches or passes endTimeMillis, so the last slot can run past the span. Example:
     * 9:00 to 10:00 with 1800 gives 9:00–9:30 and 9:30–10:00; with 2400 it gives 9:00–9:40 and
     * 9:40–10:20.
     */
    private static void divideTimesInIntervals(Context context, long startTimeMillis, long endTimeMillis, int interval, ArrayList<AvailableTime> halfAvailableTimesList) {
        if (interval <= 0) {
            return;
        }
        // Starting at 0 lets the first loop test pass for any positive end time, so a positive
        // interval always yields at least one slot.
        long newEndTimeMillis = 0;

        while (endTimeMillis > newEndTimeMillis) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startTimeMillis);
            // Calendar.SECOND makes the interval a count of seconds, not milliseconds.
            calendar.add(Calendar.SECOND, interval);
            newEndTimeMillis = calendar.getTimeInMillis();
            AvailableTime newAvailableTime = new AvailableTime(context, startTimeMillis, newEndTimeMillis, interval);
            halfAvailableTimesList.add(newAvailableTime);
            startTimeMillis = newEndTimeMillis;
        }
    }

    private static Map<Long, ArrayList<AvailableTime>> getAvailableTimesInHashMap(ArrayList<AvailableTime> timesList) {
        HashMap<Long, ArrayList<AvailableTime>> availableTimesIntervalsHash = new HashMap<Long, ArrayList<AvailableTime>>();
        for (AvailableTime time : timesList) {
            long dayInMillis = time.getDayInMillis();
            if (isDayInThePresentAndFuture(dayInMillis)) {
                // The first slot of a day seeds a new mutable list; later slots of that day are
                // appended after it.
                if (availableTimesIntervalsHash.keySet().contains(dayInMillis)) {
                    availableTimesIntervalsHash.get(dayInMillis).add(time);
                } else {
                    availableTimesIntervalsHash.put(dayInMillis, new ArrayList<AvailableTime>(Collections.singletonList(time)));
                }
            }
        }
        // Copying into a TreeMap orders the day keys ascending, earliest day first.
        return new TreeMap<>(availableTimesIntervalsHash);
    }

    private static boolean isDayInThePresentAndFuture(long dayInMillis) {
        // The cutoff is the start of today rather than the current instant, so slots whose day key
        // is today are kept even if already past.
        long startOfCurrentDay = DateTimeUtils.getStartOfDay(new Date().getTime());
        return dayInMillis >= startOfCurrentDay;
    }

    /**
     * Orders slots by start time ascending; equal starts compare as 0, and since Collections.sort
     * is stable, they keep their input order.
     */
    private static class AvailableTimesComparator implements Comparator<AvailableTime> {
        @Override
        public int compare(AvailableTime availableTime1, AvailableTime availableTime2) {
            Long availableTimeStartmillis1 = availableTime1.getStartTimeMillis();
            Long availableTimeStartmillis2 = availableTime2.getStartTimeMillis();
            return availableTimeStartmillis1.compareTo(availableTimeStartmillis2);
        }
    }
}
