/*
 * Reads the title bar ads of an event from the "config" object: an enabled flag, a comma-separated
 * display order and the "ads" array, each element becoming a TitlebarAdItem. The item and list
 * classes are inner classes, so each item uses the enclosing configuration's eventIdentifier and
 * packageName when it loads its image from the package manager. populateConfigurationValues
 * replaces the list and the order array with new objects, so references taken from the getters
 * before that call keep their old contents.
 */
package com.meldavo.eventsmanager.configurations;

import android.graphics.Bitmap;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.eventsmanager.EventsManagerConstants;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ads that rotate in the title bar: the ads ("ads" array of {id, filename, duration, link}; an
 * ad without an id is known by its file name) and the order in which they are shown.
 */
public class TitlebarAdsConfiguration extends EventConfiguration {

    private boolean enabled;
    private String[] displayOrder = new String[0];
    private TitlebarAdsList titlebarAdsList = new TitlebarAdsList();

    public TitlebarAdsConfiguration(String eventIdentifier) {
        super(eventIdentifier);
        packageName = EventsManagerConstants.PACKAGE_NAME_TITLEBAR_ADS;
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        enabled = false;
        // Reset before the null check, so with no configuration callers see an empty order array
        // and an empty ad list, not null.
        displayOrder = new String[0];
        titlebarAdsList = new TitlebarAdsList();
        if (configuration != null) {
            JSONObject config = configuration.getJSONObject("config");
            enabled = config.optBoolean(EventsManagerConstants.TITLEBAR_ADS_ENABLED_CONFIG_KEY, false);

            String order = config.optString(EventsManagerConstants.TITLEBAR_ADS_DISPLAY_ORDER_CONFIG_KEY, "");
            if (order.trim().length() > 0) {
                // Only spaces are removed before splitting: "A, B ,C," becomes "A,B,C," and then
                // ["A", "B", "C"], since split drops trailing empty strings. A blank or missing
                // value keeps the empty array.
                displayOrder = order.replaceAll(" ", "").split(",");
            }

            JSONArray ads = config.optJSONArray(EventsManagerConstants.TITLEBAR_ADS_SECTION);
            if (ads != null) {
                for (int i = 0; i < ads.length(); i++) {
                    JSONObject ad = ads.getJSONObject(i);
                    String fileName = ad.optString(EventsManagerConstants.TITLEBAR_ADS_KEY_FILENAME);
                    // The id falls back to the file name, so {"filename": "x.png"} gets id
                    // "x.png". A missing file name gives an empty string, a missing duration 0 and
                    // a missing link null.
                    titlebarAdsList.getTitleBarAdItems().add(new TitlebarAdItem(ad.optString("id", fileName), fileName,
                            ad.optInt(EventsManagerConstants.TITLEBAR_ADS_KEY_DURATION, 0), ad.optString(EventsManagerConstants.TITLEBAR_ADS_KEY_LINK, null)));
                }
            }
        }
    }

    public TitlebarAdsList getTitlebarAdsList() {
        return titlebarAdsList;
    }

    public String[] getDisplayOrder() {
        return displayOrder;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public class TitlebarAdsList {

        private ArrayList<TitlebarAdItem> titleBarAdItems = new ArrayList<TitlebarAdItem>();

        public ArrayList<TitlebarAdItem> getTitleBarAdItems() {
            return titleBarAdItems;
        }
    }

    public class TitlebarAdItem {

        private String id;
        private String fileName;
        private int duration;
        private String link;

        TitlebarAdItem(String id, String fileName, int duration, String link) {
            this.id = id;
            this.fileName = fileName;
            this.duration = duration;
            this.link = link;
        }

        public String getId() {
            return id;
        }

        public String getLink() {
            return link;
        }

        /**
         * Seconds the ad stays visible.
         */
        public int getDuration() {
            return duration;
        }

        /**
         * Returns null when the package has no such file.
         */
        public Bitmap getAdFile() {
            // Combines the outer configuration's eventIdentifier and packageName with this item's
            // file name; the bitmap is decoded anew on each call.
            File file = PackageManager.getInstance().getFile(eventIdentifier, packageName, fileName);
            return file == null ? null : Utils.getDecodedBitmapFromFile(file.getAbsolutePath());
        }
    }
}
