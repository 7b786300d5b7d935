/*
 * Reads the home screen colours as strings with fixed defaults and parses them into colour ints
 * only when a getter asks. Shortcuts are parsed on each call from the configuration kept by the
 * last update, and the event logo is decoded from the package files. update must run before the
 * colour getters, since the strings are null until then.
 */
package com.meldavo.eventsmanager.configurations;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.eventsmanager.EventsManagerConstants;
import com.meldavo.menu.MenuParser;
import com.meldavo.menu.MenuShortcutItem;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home screen: its shortcuts (written like menu items), colours and event logo.
 */
public class HomeScreenConfiguration extends EventConfiguration {

    private String backgroundColorString;
    private String shortcutsBackgroundColorString;
    private String shortcutsForegroundColorString;

    public HomeScreenConfiguration(String eventIdentifier) {
        super(eventIdentifier);
        packageName = EventsManagerConstants.PACKAGE_NAME_HOME_SCREEN;
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        // The defaults are a white background and black shortcuts with white text; they apply when
        // the package or a key is missing.
        backgroundColorString = "#ffffff";
        shortcutsBackgroundColorString = "#000000";
        shortcutsForegroundColorString = "#FFFFFF";
        // If "config" is missing, getJSONObject throws after the defaults are set, so the defaults
        // remain.
        if (configuration != null) {
            JSONObject config = configuration.getJSONObject("config");
            // optString keeps the default for a missing key; a present but malformed colour is
            // stored as it is and fails only when parsed.
            backgroundColorString = config.optString(EventsManagerConstants.HOME_SCREEN_BACKGROUND_COLOR_CONFIG_KEY, backgroundColorString);
            shortcutsBackgroundColorString = config.optString(EventsManagerConstants.HOME_SCREEN_SHORTCUTS_BACKGROUND_COLOR_CONFIG_KEY, shortcutsBackgroundColorString);
            shortcutsForegroundColorString = config.optString(EventsManagerConstants.HOME_SCREEN_SHORTCUTS_FOREGROUND_COLOR_CONFIG_KEY, shortcutsForegroundColorString);
        }
    }

    /**
     * Throws JSONException when the package has no "shortcuts" array.
     */
    public ArrayList<MenuShortcutItem> getShortcuts() throws JSONException {
        // Stays empty when no configuration is loaded, including before the first update.
        ArrayList<MenuShortcutItem> shortcuts = new ArrayList<MenuShortcutItem>();
        if (configuration != null) {
            // Throws when "config" or the shortcuts array is missing, and the caller gets that
            // JSONException.
            JSONArray items = configuration.getJSONObject("config").getJSONArray(EventsManagerConstants.HOME_SCREEN_SHORTCUTS_ARRAY_KEY);
            for (int i = 0; i < items.length(); i++) {
                // Each entry is parsed as a menu shortcut item, in array order.
                shortcuts.add(MenuParser.parseMenuShortcutItem(items.getJSONObject(i)));
            }
        }
        return shortcuts;
    }

    public int getBackgroundColor() {
        // Color.parseColor throws IllegalArgumentException on a string it cannot read; for
        // example, "#ff0000" parses but "#f00" throws, and the caller gets the exception.
        return Color.parseColor(backgroundColorString);
    }

    /**
     * The unparsed string as read, "#ffffff" by default.
     */
    public String getBackgroundColorString() {
        return backgroundColorString;
    }

    public int getShortcutsBackgroundColor() {
        return Color.parseColor(shortcutsBackgroundColorString);
    }

    public String getShortcutsBackgroundColorString() {
        return shortcutsBackgroundColorString;
    }

    public int getShortcutsForegroundColor() {
        return Color.parseColor(shortcutsForegroundColorString);
    }

    public String getShortcutsForegroundColorString() {
        return shortcutsForegroundColorString;
    }

    /**
     * Returns null when the package has no "home_screen.png".
     */
    public Bitmap getEventLogoImage() {
        File file = PackageManager.getInstance().getFile(eventIdentifier, packageName, EventsManagerConstants.HOME_SCREEN_EVENT_LOGO_FILE);
        // Decodes a new bitmap on each call; nothing is cached.
        return file == null ? null : Utils.getDecodedBitmapFromFile(file.getAbsolutePath());
    }
}
