package com.meldavo.eventsmanager;

import java.util.Comparator;

/**
 * Past events: the most recent one first.
 */
public class PastEventsComparator implements Comparator<Event> {

    @Override
    public int compare(Event first, Event second) {
        return Long.compare(second.getStartDateMillis(), first.getStartDateMillis());
    }
}
