/*
 * Reads whether the EULA screen is enabled from the package's "config" object, and gives the path
 * of the EULA file inside the package directory.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.eventsmanager.EventsManagerConstants;
import com.meldavo.packagemanager.PackageManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The EULA screen: whether it is shown and its html file.
 */
public class EulaScreenConfiguration extends EventConfiguration {

    private boolean enabled;

    public EulaScreenConfiguration(String eventIdentifier) {
        super(eventIdentifier);
        packageName = EventsManagerConstants.PACKAGE_NAME_EULA_SCREEN;
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        // Defaults to off, both when the package is absent and when "config" is missing, because
        // the throw comes after this reset.
        enabled = false;
        if (configuration != null) {
            JSONObject config = configuration.getJSONObject("config");
            enabled = config.optBoolean(EventsManagerConstants.EULA_ENABLED_CONFIG_KEY, false);
        }
    }

    public File getFile() {
        // The path is built without checking that the file is there.
        return new File(PackageManager.getInstance().getSubpackageDirectory(eventIdentifier, packageName), EventsManagerConstants.EULA_FILE);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
