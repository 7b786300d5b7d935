/*
 * Reads whether the welcome video is enabled from the "config" object of the event configuration,
 * and finds the video file in the event's welcome video package. The flag defaults to false.
 * getFilePath looks the file up again on each call, so its result follows the package contents at
 * that moment.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.eventsmanager.EventsManagerConstants;
import com.meldavo.packagemanager.PackageManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The welcome video: whether it is shown and its file.
 */
public class WelcomeVideoConfiguration extends EventConfiguration {

    private boolean enabled;

    public WelcomeVideoConfiguration(String eventIdentifier) {
        super(eventIdentifier);
        packageName = EventsManagerConstants.PACKAGE_NAME_WELCOME_VIDEO;
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        // Reset before the null check so that a missing configuration leaves the video disabled.
        enabled = false;
        if (configuration != null) {
            JSONObject config = configuration.getJSONObject("config");
            enabled = config.optBoolean(EventsManagerConstants.WELCOME_VIDEO_ENABLED_CONFIG_KEY, false);
        }
    }

    /**
     * Returns null when the package has no video.
     */
    public String getFilePath() {
        File file = PackageManager.getInstance().getFile(eventIdentifier, packageName, EventsManagerConstants.WELCOME_VIDEO_FILE);
        return file == null ? null : file.getAbsolutePath();
    }

    public boolean isEnabled() {
        return enabled;
    }
}
