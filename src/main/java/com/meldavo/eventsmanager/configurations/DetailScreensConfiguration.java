/*
 * Holds the ordered section keys for each kind of detail screen, plus two display flags, for one
 * event. Each list starts with a built-in order. When populateConfigurationValues runs with a
 * loaded configuration, a matching comma-separated string in its "config" object replaces that
 * list through toSegmentsArray. The getters return whatever the last population left.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailScreensConfiguration extends EventConfiguration {

    /**
     * Built-in section orders, used when the matching key is absent or no configuration is loaded.
     * A configured string replaces the whole array rather than merging with it, so it must name
     * every section it wants.
     */
    private String[] exhibitorTabs = new String[]{"image", "title", "static_buttons", "contact_details", "description", "locations",
            "related_products", "related_people", "related_sessions", "related_documents", "related_categories",
            "brands", "note"};
    private String[] sessionTabs = new String[]{"image", "title", "static_buttons", "session_info", "survey", "description", "locations", "related_companies",
            "related_people", "related_sessions", "related_documents", "note"};
    private String[] productTabs = new String[]{"image", "title", "static_buttons", "contact_details", "description", "locations", "related_companies",
            "related_sessions", "related_documents", "note"};
    private String[] personTabs = new String[]{"image_title", "static_buttons", "survey", "contact_details", "description", "related_sessions", "related_documents", "note"};
    private String[] locationTabs = new String[]{"related_sessions", "static_buttons", "note"};
    private String[] attendeesTabs = new String[]{"ImageAndTitle", "Topics", "NetworkingButtons", "Separator", "Tags", "AboutMe",
            "AboutMyCompany", "AttendeeContactDetails", "note"};
    /**
     * Both flags get their defaults only inside the configuration branch. With a null
     * configuration both read as false, including shading, whose configured default is true.
     */
    private boolean sectionHeaderShadingEnabled;
    private boolean showDescriptionInWebviewEnabled;

    public DetailScreensConfiguration(String eventIdentifier) {
        super(eventIdentifier);
        packageName = "android_detail_screens";
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        if(configuration!=null) {
            // getJSONObject throws JSONException when "config" is missing, so population fails
            // instead of falling back to defaults. The exhibitor list is read from "company_tabs"
            // and the attendee list from "attendee_sections", not from keys matching the field
            // names.
            JSONObject config = configuration.getJSONObject("config");
            if (config.has("company_tabs")) {
                exhibitorTabs = toSegmentsArray(config.getString("company_tabs"));
            }
            if (config.has("session_tabs")) {
                sessionTabs = toSegmentsArray(config.getString("session_tabs"));
            }
            if (config.has("product_tabs")) {
                productTabs = toSegmentsArray(config.getString("product_tabs"));
            }
            if (config.has("person_tabs")) {
                personTabs = toSegmentsArray(config.getString("person_tabs"));
            }
            if (config.has("location_tabs")) {
                locationTabs = toSegmentsArray(config.getString("location_tabs"));
            }
            if (config.has("attendee_sections")) {
                attendeesTabs = toSegmentsArray(config.getString("attendee_sections"));
            }
            sectionHeaderShadingEnabled = true;
            if (config.has("section_header_shading_enabled")) {
                sectionHeaderShadingEnabled = config.getBoolean("section_header_shading_enabled");
            }
            showDescriptionInWebviewEnabled = false;
            if (config.has("description_in_webview_enabled")) {
                showDescriptionInWebviewEnabled = config.getBoolean("description_in_webview_enabled");
            }
        }
    }

    public String[] getExhibitorTabs() {
        return exhibitorTabs;
    }

    public String[] getSessionTabs() {
        return sessionTabs;
    }

    public String[] getProductTabs() {
        return productTabs;
    }

    public String[] getPersonTabs() {
        return personTabs;
    }

    public String[] getLocationTabs() {
        return locationTabs;
    }

    public String[] getAttendeesTabs() {
        return attendeesTabs;
    }

    public boolean isSectionHeaderShadingEnabled() {
        return sectionHeaderShadingEnabled;
    }

    public boolean isShowDescriptionInWebviewEnabled() {
        return showDescriptionInWebviewEnabled;
    }

    //example string: "image, title, static_buttons"
    static String[] toSegmentsArray(String input) {
        // Only space characters are removed before splitting, and case is kept, so "image, title,
        // static_buttons" gives [image, title, static_buttons]. An empty string gives one empty
        // element. String.split drops trailing empty elements, so a trailing comma adds nothing.
        return input.replaceAll(" ", "").split(",");
    }

}
