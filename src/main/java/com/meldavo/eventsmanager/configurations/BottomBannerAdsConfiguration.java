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

    private final String imageName;
    private boolean enabled;
    private String link;

    public BottomBannerAdsConfiguration(String eventIdentifier) {
        this(eventIdentifier, EventsManagerConstants.PACKAGE_NAME_BOTTOM_BANNER_ADS, EventsManagerConstants.BOTTOM_BANNER_IMAGE);
    }

    /**
     * A banner of another package, with the same keys ("enabled", "link") and its own image.
     */
    protected BottomBannerAdsConfiguration(String eventIdentifier, String packageName, String imageName) {
        super(eventIdentifier);
        this.packageName = packageName;
        this.imageName = imageName;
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
        File file = PackageManager.getInstance().getFile(eventIdentifier, packageName, imageName);
        return file == null ? null : Utils.getDecodedBitmapFromFile(file.getAbsolutePath());
    }

    public String getLink() {
        return link;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
