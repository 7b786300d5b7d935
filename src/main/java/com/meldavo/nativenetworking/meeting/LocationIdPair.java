/*
 * Holds a location's display name and its id; LocationAdapter shows the name and compares ids to
 * mark the selection.
 */
package com.meldavo.nativenetworking.meeting;

public class LocationIdPair {
    private String locationName;
    private String id;

    public LocationIdPair(String locationName, String id) {
        this.locationName = locationName;
        this.id = id;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getId() {
        return id;
    }
}
