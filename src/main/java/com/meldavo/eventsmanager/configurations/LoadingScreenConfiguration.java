/*
 * Reads from the package's "config" object whether the loading screen shows and for how long. Its
 * image is decoded from the package files when asked.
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
 * The loading screen of the event: whether it is shown, for how long and its image.
 */
public class LoadingScreenConfiguration extends EventConfiguration {

    private boolean enabled;
    private int duration;

    public LoadingScreenConfiguration(String eventIdentifier) {
        super(eventIdentifier);
        packageName = EventsManagerConstants.PACKAGE_NAME_LOADING_SCREEN;
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        // Off with zero duration unless the package says otherwise, and also when "config" is
        // missing and update logs the exception.
        enabled = false;
        duration = 0;
        if (configuration != null) {
            JSONObject config = configuration.getJSONObject("config");
            enabled = config.optBoolean(EventsManagerConstants.LOADING_SCREEN_ENABLED_CONFIG_KEY, false);
            // optInt also accepts numeric strings, so "3" gives 3; a non-numeric value gives 0.
            duration = config.optInt(EventsManagerConstants.LOADING_SCREEN_DURATION_CONFIG_KEY, 0);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Returns null when the package has no image.
     */
    public Bitmap getImage() {
        File file = PackageManager.getInstance().getFile(eventIdentifier, packageName, EventsManagerConstants.LOADING_SCREEN_IMAGE);
        // A missing file gives null; otherwise a new bitmap is decoded on each call.
        return file == null ? null : Utils.getDecodedBitmapFromFile(file.getAbsolutePath());
    }
}
