/*
 * Reads the venue map switches, booth text colours and booth logo zoom level from the maps
 * package's "config" object, each with its own default. Colours are parsed into ints during
 * update, unlike the home screen configuration, which keeps strings.
 */
package com.meldavo.eventsmanager.configurations;

import android.graphics.Color;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.eventsmanager.EventsManagerConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The venue map: booth info and logos, favourites and navigation.
 */
public class MapsConfiguration extends EventConfiguration {

    private boolean navigationEnabled;
    private boolean favoritesEnabled;
    private boolean exhibitorInfoEnabled;
    private int exhibitorInfoTitleColor;
    private int exhibitorInfoLocationColor;
    private boolean exhibitorLogoEnabled;
    private int exhibitorLogoZoomLevel;

    public MapsConfiguration(String eventIdentifier) {
        super(eventIdentifier);
        packageName = EventsManagerConstants.PACKAGE_NAME_MAPS;
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        // Defaults: every switch off, both text colours white, and zoom level 10.
        navigationEnabled = false;
        favoritesEnabled = false;
        exhibitorInfoEnabled = false;
        exhibitorInfoTitleColor = Color.parseColor("#ffffff");
        exhibitorInfoLocationColor = Color.parseColor("#ffffff");
        exhibitorLogoEnabled = false;
        exhibitorLogoZoomLevel = 10;
        if (configuration != null) {
            JSONObject config = configuration.getJSONObject("config");
            navigationEnabled = config.optBoolean(EventsManagerConstants.MAPS_NAVIGATION_ENABLED_CONFIG_KEY, false);
            favoritesEnabled = config.optBoolean(EventsManagerConstants.MAPS_FAVORITES_ENABLED_CONFIG_KEY, false);
            exhibitorInfoEnabled = config.optBoolean(EventsManagerConstants.MAPS_EXHIBITOR_INFO_ENABLED_CONFIG_KEY, false);
            // A colour is parsed only when its key is present. A malformed value such as "#fff"
            // makes Color.parseColor throw IllegalArgumentException, which update catches. The
            // switches read above keep their values, while this colour and every field below keep
            // their defaults.
            if (config.has(EventsManagerConstants.MAPS_EXHIBITOR_INFO_TOP_TEXT_COLOR_CONFIG_KEY)) {
                exhibitorInfoTitleColor = Color.parseColor(config.getString(EventsManagerConstants.MAPS_EXHIBITOR_INFO_TOP_TEXT_COLOR_CONFIG_KEY));
            }
            if (config.has(EventsManagerConstants.MAPS_EXHIBITOR_INFO_BOTTOM_TEXT_COLOR_CONFIG_KEY)) {
                exhibitorInfoLocationColor = Color.parseColor(config.getString(EventsManagerConstants.MAPS_EXHIBITOR_INFO_BOTTOM_TEXT_COLOR_CONFIG_KEY));
            }
            exhibitorLogoEnabled = config.optBoolean(EventsManagerConstants.MAPS_BOOTH_LOGOS_ENABLED_CONFIG_KEY, false);
            // Stays 10 when the key is absent or not a number.
            exhibitorLogoZoomLevel = config.optInt(EventsManagerConstants.MAPS_BOOTH_LOGOS_ZOOM_LEVEL_CONFIG_KEY, 10);
        }
    }

    public int getExhibitorInfoLocationColor() {
        return exhibitorInfoLocationColor;
    }

    public int getExhibitorInfoTitleColor() {
        return exhibitorInfoTitleColor;
    }

    public boolean isExhibitorInfoEnabled() {
        return exhibitorInfoEnabled;
    }

    public boolean isExhibitorLogoEnabled() {
        return exhibitorLogoEnabled;
    }

    public int getExhibitorLogoZoomLevel() {
        return exhibitorLogoZoomLevel;
    }

    public boolean isFavoritesEnabled() {
        return favoritesEnabled;
    }

    /**
     * Returns the navigation switch.
     */
    public boolean isFavoritesNavigationEnabled() {
        return navigationEnabled;
    }
}
