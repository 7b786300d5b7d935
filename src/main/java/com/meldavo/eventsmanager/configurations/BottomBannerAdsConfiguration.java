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
 * The bottom banner ad: whether it is shown, its image and the link it opens.
 */
public class BottomBannerAdsConfiguration extends EventConfiguration {

    private boolean enabled;
    private String link;

    public BottomBannerAdsConfiguration(String eventIdentifier) {
        super(eventIdentifier);
        packageName = EventsManagerConstants.PACKAGE_NAME_BOTTOM_BANNER_ADS;
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        enabled = false;
        link = null;
        if (configuration != null) {
            JSONObject config = configuration.getJSONObject("config");
            enabled = config.optBoolean(EventsManagerConstants.BOTTOM_BANNER_ADS_ENABLED_CONFIG_KEY, false);
            link = config.optString(EventsManagerConstants.BOTTOM_BANNER_ADS_LINK_CONFIG_KEY, null);
        }
    }

    /**
     * Returns null when the package has no image.
     */
    public Bitmap getImage() {
        File file = PackageManager.getInstance().getFile(eventIdentifier, packageName, EventsManagerConstants.BOTTOM_BANNER_IMAGE);
        return file == null ? null : Utils.getDecodedBitmapFromFile(file.getAbsolutePath());
    }

    public String getLink() {
        return link;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
