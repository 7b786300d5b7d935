/*
 * Reads the splash screen's enabled flag, duration and link from the "config" object of the event
 * configuration, and loads the splash image from the event's splash screen package on request. The
 * settings change only when populateConfigurationValues runs. getImage asks the package manager
 * and decodes the file again on every call.
 */
package com.meldavo.eventsmanager.configurations;

import android.graphics.Bitmap;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.eventsmanager.EventsManagerConstants;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.utils.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The splash screen of the event: whether it is shown, for how long and its image.
 */
public class SplashScreenConfiguration extends EventConfiguration {

    private boolean enabled;
    private int duration;
    private String link;

    public SplashScreenConfiguration(String eventIdentifier) {
        super(eventIdentifier);
        packageName = EventsManagerConstants.PACKAGE_NAME_SPLASH_SCREEN;
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        enabled = false;
        duration = 0;
        link = null;
        if (configuration != null) {
            JSONObject config = configuration.getJSONObject("config");
            enabled = config.optBoolean(EventsManagerConstants.SPLASH_SCREEN_ENABLED_CONFIG_KEY, false);
            duration = config.optInt(EventsManagerConstants.SPLASH_SCREEN_DURATION_CONFIG_KEY, 0);
            // With no link key the link stays null rather than an empty string, so callers of
            // getLink have to handle null.
            link = config.optString(EventsManagerConstants.SPLASH_SCREEN_LINK_CONFIG_KEY, null);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getDuration() {
        return duration;
    }

    public String getLink() {
        return link;
    }

    /**
     * Returns null when the package has no image.
     */
    public Bitmap getImage() {
        // The file is looked up by this event's identifier, this class's package name and the
        // fixed splash image name; a null file skips decoding and yields null.
        File file = PackageManager.getInstance().getFile(eventIdentifier, packageName, EventsManagerConstants.SPLASH_SCREEN_IMAGE);
        return file == null ? null : Utils.getDecodedBitmapFromFile(file.getAbsolutePath());
    }
}
