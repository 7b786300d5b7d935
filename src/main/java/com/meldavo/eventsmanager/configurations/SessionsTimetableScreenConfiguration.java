/*
 * Reads two switches of the sessions timetable from the "config" object of the event
 * configuration: whether the timetable is enabled and whether locations go on the Y axis. Both are
 * reset to false first and stay false when there is no configuration.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.eventsmanager.EventsManagerConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sessions timetable: whether it is shown and which axis holds the locations.
 */
public class SessionsTimetableScreenConfiguration extends EventConfiguration {

    private boolean enabled;
    private boolean locationYAxisEnabled;

    public SessionsTimetableScreenConfiguration(String eventIdentifier) {
        super(eventIdentifier);
        packageName = EventsManagerConstants.PACKAGE_NAME_SESSIONS_TIMETABLE_SCREEN;
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        enabled = false;
        locationYAxisEnabled = false;
        if (configuration != null) {
            JSONObject config = configuration.getJSONObject("config");
            enabled = config.optBoolean(EventsManagerConstants.SESSION_TIMETABLE_SCREEN_ENABLED_CONFIG_KEY, false);
            // The flag comes from the key named for horizontally displayed locations and is stored
            // as locationYAxisEnabled; a missing key gives false.
            locationYAxisEnabled = config.optBoolean(EventsManagerConstants.SESSION_TIMETABLE_SCREEN_LOCATION_DISPLAYED_HORIZONTALLY_ENABLED_CONFIG_KEY, false);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isLocationYAxisEnabled() {
        return locationYAxisEnabled;
    }
}
