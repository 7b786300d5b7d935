/*
 * Reads the event's analytics key from the "config" object of its package.
 * EventConfiguration.update loads the package and then calls populateConfigurationValues, catching
 * and logging any exception.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.eventsmanager.EventsManagerConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics key of the event, from the "android_analytics" package.
 */
public class AnalyticsConfiguration extends EventConfiguration {

    private String googleAnalyticsKey;

    public AnalyticsConfiguration(String eventIdentifier) {
        super(eventIdentifier);
        packageName = EventsManagerConstants.PACKAGE_NAME_ANALYTICS;
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        // Cleared first, so an update that finds no package drops a key left over from an earlier
        // update.
        googleAnalyticsKey = null;
        if (configuration != null) {
            // getJSONObject throws when "config" is missing; update catches and logs it, and the
            // key stays null.
            JSONObject config = configuration.getJSONObject("config");
            // optString with a null fallback gives null when the key is absent.
            googleAnalyticsKey = config.optString(EventsManagerConstants.ANALYTICS_GOOGLE_ANALYTICS_CONFIG_KEY, null);
        }
    }

    public String getGoogleAnalyticsKey() {
        return googleAnalyticsKey;
    }
}
