/*
 * Holds the default language of the event data package, read from its "config" object each time
 * update runs.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.eventsmanager.EventsManagerConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event data package ("android_data"): its default language.
 */
public class DataConfiguration extends EventConfiguration {

    private String defaultLanguage;

    public DataConfiguration(String eventIdentifier) {
        super(eventIdentifier);
        packageName = EventsManagerConstants.PACKAGE_NAME_DATA;
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        // Cleared before reading, so a missing package leaves null rather than an older value.
        defaultLanguage = null;
        if (configuration != null) {
            // A missing "config" object throws here; update logs it, and the language stays null.
            JSONObject config = configuration.getJSONObject("config");
            defaultLanguage = config.optString(EventsManagerConstants.DATABASE_DEFAULT_LANGUAGE, null);
        }
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }
}
