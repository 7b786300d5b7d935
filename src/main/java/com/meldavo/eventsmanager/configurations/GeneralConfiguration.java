/*
 * Reads event-wide settings for one event from the "config" object of a loaded configuration: a
 * display name, feature switches, a link, four theme colors, the favorites tab order and
 * networking toggles. It also finds image files in the same package. populateConfigurationValues
 * first resets each value to a hard-coded default and then overwrites it when its key is present.
 * Absent keys therefore fall back, and a repeat run keeps no stale values, except the favorites
 * tab order, which is never reset. Colors are stored as packed ints from Color.parseColor, and the
 * primary color is also kept as its original string.
 */
package com.meldavo.eventsmanager.configurations;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.utils.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralConfiguration extends EventConfiguration {

    private String displayName;
    private boolean deleteMyFavoritesEnabled;
    private boolean actionBarIconEnabled;
    private boolean documentsListIconsEnabled;
    private boolean rssImagesEnabled;
    private boolean searchInDescriptionsEnabled;
    private boolean ngnMyplanSyncEnabled;
    private String serokiUrl;
    private String primaryColorString;
    private boolean favoritesFilterEnabled;
    private boolean exhibitorsLocationFilterEnabled;
    private int primaryColor;
    private int secondaryColor;
    private int fontColor;
    private int backgroundColor;
    /**
     * Built-in favorites tab order in upper-case tokens. Configured values are upper-cased by
     * toSegmentsArray, so they use the same form.
     */
    private String[] favoritesListTabsOrderArray = new String[] {"BOOTH", "SESSION", "DOCUMENT", "PRODUCT", "PERSON", "BRAND", "ATTENDEES_COLLECTION"};
    private boolean isNetworkingMeetingsEnabled;
    private boolean isNetworkingMessagesEnabled;
		
    public GeneralConfiguration(String eventIdentifier) {
        super(eventIdentifier);
        packageName = "android_general";
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
    	if(configuration!=null) {
    		JSONObject config = configuration.getJSONObject("config");

    		// getDisplayName returns an empty string, not null, when the key is absent.
    		this.displayName = "";
    		if(config.has("display_name")) {
    			this.displayName = config.getString("display_name");
    		}
    		
    		this.deleteMyFavoritesEnabled = false;
    		if(config.has("favorites_notes_deletion_enabled")) {
    			this.deleteMyFavoritesEnabled = config.getBoolean("favorites_notes_deletion_enabled");
    		}

    		this.actionBarIconEnabled = false;
            if(config.has("action_bar_icon_enabled")) {
                this.actionBarIconEnabled = config.getBoolean("action_bar_icon_enabled");
            }
            this.documentsListIconsEnabled = true;
            if(config.has("documents_list_icons_enabled")) {
                this.documentsListIconsEnabled = config.getBoolean("documents_list_icons_enabled");
            }

            this.searchInDescriptionsEnabled = true;
            if(config.has("search_in_description_enabled")) {
                this.searchInDescriptionsEnabled = config.getBoolean("search_in_description_enabled");
            }
            this.rssImagesEnabled = true;
            if(config.has("news_list_icons_enabled")) {
                this.rssImagesEnabled = config.getBoolean("news_list_icons_enabled");
            }
            
            this.ngnMyplanSyncEnabled = false;
            if(config.has("ngn_sync_enabled")) {
                this.ngnMyplanSyncEnabled = config.getBoolean("ngn_sync_enabled");
            }

            this.serokiUrl = "";
            if(config.has("seroki_link")) {
            	this.serokiUrl = config.getString("seroki_link");
            }

            // Every color goes through Color.parseColor, which throws IllegalArgumentException for
            // a string it cannot read. One malformed color value therefore ends this method and
            // leaves the settings after it unassigned.
            this.primaryColorString = "#0074c8";
            this.primaryColor = Color.parseColor("#0074c8");
            if(config.has("primary_event_color")) {
            	// Keeps the raw configured string next to its parsed int. Without the key the
            	// string stays "#0074c8".
            	this.primaryColorString = config.getString("primary_event_color");
            	this.primaryColor = Color.parseColor(config.getString("primary_event_color"));
            }
            this.secondaryColor = Color.parseColor("#f6ce3c");
            if(config.has("secondary_event_color")) {
            	this.secondaryColor = Color.parseColor(config.getString("secondary_event_color"));
            }

            this.fontColor = Color.parseColor("#ffffff");
            if(config.has("default_font_color")) {
            	this.fontColor = Color.parseColor(config.getString("default_font_color"));
            }

            this.backgroundColor = Color.parseColor("#ffffff");
            if(config.has("default_background_color")) {
            	this.backgroundColor = Color.parseColor(config.getString("default_background_color"));
            }

            favoritesFilterEnabled=false;
            if(config.has("favorites_filter_enabled")) {
            	favoritesFilterEnabled = config.getBoolean("favorites_filter_enabled");
            }
            // Unlike the other settings, the tab order is not reset first, so without this key it
            // keeps the built-in order or whatever an earlier population set. Example: "booth,
            // session_related" becomes ["BOOTH", "SESSION_RELATED"].
            if(config.has("favorites_list_tab_order")) {
            	favoritesListTabsOrderArray = toSegmentsArray(config.getString("favorites_list_tab_order"));
            }
            
            exhibitorsLocationFilterEnabled=false;
            if(config.has("location_filter_enabled")) {
            	exhibitorsLocationFilterEnabled = config.getBoolean("location_filter_enabled");
            }
         
            // Both networking features default to enabled when their keys are absent.
            isNetworkingMeetingsEnabled = true;
            if(config.has("meetings_enabled")) {
                isNetworkingMeetingsEnabled = config.getBoolean("meetings_enabled");
            }
						
            isNetworkingMessagesEnabled = true;
            if(config.has("messaging_enabled")) {
                isNetworkingMessagesEnabled = config.getBoolean("messaging_enabled");
            }
        }
    }

    public String[] getFavoritesListTabsOrderArray() {
    	// Rewrites each "session_related" entry, in any case, to "SESSION" inside the stored array
    	// itself. The change persists, so later calls find nothing left to rewrite. Continuing the
    	// example, ["BOOTH", "SESSION_RELATED"] comes back as ["BOOTH", "SESSION"]. The returned
    	// array is the field itself, not a copy.
    	for(int i=0; i<favoritesListTabsOrderArray.length; i++) {
    		if(favoritesListTabsOrderArray[i].equalsIgnoreCase("session_related")) {
        		favoritesListTabsOrderArray[i]="SESSION";	
        	}
    	}
		return favoritesListTabsOrderArray;
	}

    public Bitmap getEventIcon() {
        // Looks up icon.png in this event's "android_general" package. When the lookup gives a
        // null File, this getter and getEventIconFilePath return null instead of throwing.
        File file =  PackageManager.getInstance().getFile(eventIdentifier, packageName, "icon.png");
        return file == null ? null : Utils.getDecodedBitmapFromFile(file.getAbsolutePath());
    }

    public String getEventIconFilePath() {
        File file =  PackageManager.getInstance().getFile(eventIdentifier, packageName, "icon.png");
        return file == null ? null : file.getAbsolutePath();
    }

    public Bitmap getMainMenuLogoImage() {
        File file = PackageManager.getInstance().getFile(eventIdentifier, packageName, "main_menu_logo.png");
        // Same lookup as the icon, but for main_menu_logo.png. A null File gives a null bitmap,
        // and decoding is left to Utils.getDecodedBitmapFromFile.
        return file == null ? null : Utils.getDecodedBitmapFromFile(file.getAbsolutePath());
    }

    public boolean isDeleteMyFavoritesEnabled() {
    	return deleteMyFavoritesEnabled;
    }

    public boolean isDocumentsListIconsEnabled() {
    	return documentsListIconsEnabled;
    }

    public boolean isSearchInDescriptionsEnabled() {
        return searchInDescriptionsEnabled;
    }

    public boolean isRssImagesEnabled() {
        return rssImagesEnabled;
    }

    public boolean isNgnMyplanSyncEnabled() {
        return ngnMyplanSyncEnabled;
    }

    public String getSerokiUrl() {
    	return serokiUrl;
    }

    public int getPrimaryColor() {
    	return primaryColor;
    }

    public String getPrimaryColorString() {
    	return primaryColorString;
    }

    public int getSecondaryColor() {
    	return secondaryColor;
    }

    public int getFontColor() {
    	return fontColor;
    }

    public int getBackgroundColor() {
    	return backgroundColor;
    }

    public boolean isActionBarIconEnabled() {
    	return actionBarIconEnabled;
    }

    public boolean isFavoritesFilterEnabled() {
    	return favoritesFilterEnabled;
    }

    public boolean isExhibitorLocationFilterEnabled() {
    	return exhibitorsLocationFilterEnabled;
    }

    public String getDisplayName() {
    	return displayName;
    }

    static String[] toSegmentsArray(String input) {
    	// Upper-cases the input, then strips spaces and splits on commas, so configured tokens
    	// match the upper-case built-in names. For example, "Booth , person" gives ["BOOTH",
    	// "PERSON"].
    	return input.toUpperCase().replaceAll(" ", "").split(",");
    }
    
    public boolean isNetworkingMeetingsEnabled() {
    	return isNetworkingMeetingsEnabled;
    }
		
    public boolean isNetworkingMessagesEnabled() {
    	return isNetworkingMessagesEnabled;
    }
}
