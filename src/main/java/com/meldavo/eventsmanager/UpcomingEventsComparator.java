package com.meldavo.eventsmanager;

import java.util.Comparator;

/**
 * Upcoming events: the one starting soonest first.
 */
public class UpcomingEventsComparator implements Comparator<Event> {

    @Override
    public int compare(Event first, Event second) {
        return Long.compare(first.getStartDateMillis(), second.getStartDateMillis());
    }
}
