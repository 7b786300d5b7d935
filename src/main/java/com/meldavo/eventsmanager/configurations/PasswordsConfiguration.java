/*
 * Reads the event password and documents password settings, each made of an on switch, a
 * case-sensitivity flag and a value, from the passwords package's "config" object.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.eventsmanager.EventsManagerConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event and documents passwords.
 */
public class PasswordsConfiguration extends EventConfiguration {

    private boolean eventPasswordEnabled;
    private boolean eventPasswordCaseSensitive;
    private String eventPasswordValue;
    private boolean documentsPasswordEnabled;
    private boolean documentsPasswordCaseSensitive;
    private String documentsPasswordValue;

    public PasswordsConfiguration(String eventIdentifier) {
        super(eventIdentifier);
        packageName = EventsManagerConstants.PACKAGE_NAME_PASSWORDS;
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        // Everything is cleared first, so with no package both passwords are off and their values
        // null.
        eventPasswordEnabled = false;
        eventPasswordCaseSensitive = false;
        eventPasswordValue = null;
        documentsPasswordEnabled = false;
        documentsPasswordCaseSensitive = false;
        documentsPasswordValue = null;
        if (configuration != null) {
            // A missing "config" throws after the reset; update logs it, and the cleared values
            // remain.
            JSONObject config = configuration.getJSONObject("config");
            eventPasswordEnabled = config.optBoolean(EventsManagerConstants.PASSWORD_EVENT_ENABLED_CONFIG_KEY, false);
            eventPasswordCaseSensitive = config.optBoolean(EventsManagerConstants.PASSWORD_EVENT_CASE_SENSITIVE_CONFIG_KEY, false);
            // Null when the key is absent; String.equals and equalsIgnoreCase against null are
            // false for any entry.
            eventPasswordValue = config.optString(EventsManagerConstants.PASSWORD_EVENT_VALUE_CONFIG_KEY, null);
            // The documents settings are read independently of the event ones, so either password
            // can be on alone.
            documentsPasswordEnabled = config.optBoolean(EventsManagerConstants.PASSWORD_DOCUMENT_ENABLED_CONFIG_KEY, false);
            documentsPasswordCaseSensitive = config.optBoolean(EventsManagerConstants.PASSWORD_DOCUMENT_CASE_SENSITIVE_CONFIG_KEY, false);
            documentsPasswordValue = config.optString(EventsManagerConstants.PASSWORD_DOCUMENT_VALUE_CONFIG_KEY, null);
        }
    }

    public boolean isEventPasswordEnabled() {
        return eventPasswordEnabled;
    }

    public boolean isEventPasswordCaseSensitive() {
        return eventPasswordCaseSensitive;
    }

    public String getEventPasswordValue() {
        return eventPasswordValue;
    }

    public boolean isDocumentsPasswordEnabled() {
        return documentsPasswordEnabled;
    }

    public boolean isDocumentsPasswordCaseSensitive() {
        return documentsPasswordCaseSensitive;
    }

    /**
     * Can be null even when the documents password is enabled, if the value key is missing.
     */
    public String getDocumentsPasswordValue() {
        return documentsPasswordValue;
    }
}
