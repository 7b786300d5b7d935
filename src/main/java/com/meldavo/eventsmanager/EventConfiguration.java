package com.meldavo.eventsmanager;

import com.meldavo.logging.LoggingUtils;
import com.meldavo.packagemanager.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the per-package configuration classes. A subclass sets packageName in its constructor;
 * update() then reads "<event>/<packageName>/config.json" and its top-level "version" and lets the
 * subclass read its values.
 */
public abstract class EventConfiguration {

    protected String eventIdentifier;
    protected String packageName;
    protected JSONObject configuration;
    protected int version;

    public EventConfiguration(String eventIdentifier) {
        this.eventIdentifier = eventIdentifier;
    }

    public void update() {
        configuration = PackageManager.getInstance().getSubpackageConfiguration(eventIdentifier, packageName);
        version = configuration != null ? configuration.optInt("version", 0) : 0;

        try {
            populateConfigurationValues();
        } catch (Exception e) {
            LoggingUtils.logMessage(String.format("Error reading configuration of package '%s'", packageName), e);
        }
    }

    protected abstract void populateConfigurationValues() throws JSONException;
}
