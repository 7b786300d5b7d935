/*
 * Defines shared constants: strings named as configuration keys, fixed asset file names, broadcast
 * action and extra names, package names, and one delay of 2000 milliseconds. Fields of an
 * interface are implicitly public, static and final, and these are constant expressions, so javac
 * copies their values into each class that reads them; after changing a value, those classes must
 * be recompiled too. Several constants in different groups share one value, such as "enabled",
 * "link", "duration" and "uuid", so a value alone does not show which constant produced it. A few
 * values are built by concatenating ANDROID_PREFIX, and CONFIGURATION_PACKAGES_HIERARCHY ends with
 * a dot, so appending a simple class name such as "Foo" yields
 * "com.meldavo.eventsmanager.configurations.Foo".
 */
package com.meldavo.eventsmanager;

/**
 * This interface provides events manager constants
 *
 */
public interface EventsManagerConstants {

    // EVENTS MANAGER RELATED
    String SERVER_URL_CONFIG_KEY = "server_url";
    String SHOW_EVENTS_LIST_CONFIG_KEY = "show_events_list";
    String PRIMARY_COLOR_CONFIG_KEY = "primary_color";
    /**
     * The three provider flags, the XMPP host and port, and the later consumer key, secret and
     * callback constants hold only key names; none of them holds a credential or address itself.
     */
    String NETWORKING_FACEBOOK_ENABLED = "facebook_enabled";
    String NETWORKING_LINKEDIN_ENABLED = "linkedin_enabled";
    String NETWORKING_XING_ENABLED = "xing_enabled";
    String NETWORKING_XMPP_HOST = "xmpp_server_host";
    String NETWORKING_XMPP_PORT = "xmpp_server_port";
    String NETWORKING_APP_LEVEL_LOGIN = "app_level_login";
    String NETWORKING_CLOSE_EVENT = "close_event";
    /**
     * The value starts with a slash, so appending it to a base URL without a trailing slash adds
     * one path segment; a base that already ends in a slash would produce a double slash.
     */
    String FIS_API_VERSION = "/v1";
    String GENERAL_DISPLAY_NAME = "display_name";
    /**
     * Despite the name, the value is "uuid", the same string as MENU_SHORTCUT_ITEM_KEY_UUID and
     * MENU_SECTION_KEY_UUID, so the three constants are interchangeable wherever only the string
     * matters.
     */
    String NETWORKING_API_KEY = "uuid";
    String NETWORKING_API_HOST = "api_host";
    String NETWORKING_ATTENDEE_MANAGEMENT = "attendee_management";
    /**
     * The value "enabled" is shared with eight other constants: the timetable, splash, EULA,
     * welcome video, both banner ad, loading screen and title bar ad enabled keys.
     */
    String NETWORKING_ATTENDEE_MANAGEMENT_ENABLED = "enabled";
    String NETWORKING_FACEBOOK_CONSUMER_KEY = "facebook_consumer_key";
    String NETWORKING_FACEBOOK_CONSUMER_SECRET = "facebook_consumer_secret";
    String NETWORKING_FACEBOOK_CALLBACKURL = "facebook_callback_url";
    String NETWORKING_LINKEDIN_CONSUMER_KEY = "linkedin_consumer_key";
    String NETWORKING_LINKEDIN_CONSUMER_SECRET = "linkedin_consumer_secret";
    String NETWORKING_LINKEDIN_CALLBACKURL = "linkedin_callback_url";
    String NETWORKING_XING_CONSUMER_KEY = "xing_consumer_key";
    String NETWORKING_XING_CONSUMER_SECRET = "xing_consumer_secret";
    String NETWORKING_XING_CALLBACKURL = "xing_callback_url";

    // MENU
    String MENU_ARRAY_KEY = "menu";
    String MENU_KEY_ITEMS = "items";
    /**
     * Constants named SHORTCUT_ITEM_OR_SECTION hold key names common to both shortcut items and
     * sections; those named SHORTCUT_ITEM or SECTION alone hold names for only one of the two.
     */
    String MENU_SHORTCUT_ITEM_OR_SECTION_KEY_TITLE = "title";
    String MENU_SHORTCUT_ITEM_OR_SECTION_KEY_CONFIGURATION = "configuration";
    String MENU_SHORTCUT_ITEM_OR_SECTION_KEY_VERSION = "version";
    String MENU_SHORTCUT_ITEM_KEY_STYLE = "style";
    String MENU_SHORTCUT_ITEM_KEY_UUID = "uuid";
    String MENU_SHORTCUT_ITEM_KEY_LOCATION = "location";
    String MENU_SHORTCUT_ITEM_KEY_IMAGE_NORMAL = "image_normal";
    String MENU_SHORTCUT_ITEM_KEY_IMAGE_HIGHLIGHTED = "image_highlighted";
    /**
     * The section keys expanded, header_visible, uuid and expandable are separate strings, so each
     * of these settings can be given independently.
     */
    String MENU_SECTION_KEY_EXPANDED = "expanded";
    String MENU_SECTION_KEY_HEADER_VISIBLE = "header_visible";
    String MENU_SECTION_KEY_UUID = "uuid";
    String MENU_SECTION_KEY_EXPANDABLE = "expandable";

    // PASSWORDS
    String PASSWORD_EVENT_ENABLED_CONFIG_KEY = "event_password_enabled";
    /**
     * Event and document passwords use the same trio of enabled, case sensitive and value keys;
     * the document values use the plural "documents_" prefix even though the constant names say
     * DOCUMENT.
     */
    String PASSWORD_EVENT_CASE_SENSITIVE_CONFIG_KEY = "event_password_case_sensitive";
    String PASSWORD_DOCUMENT_ENABLED_CONFIG_KEY = "documents_password_enabled";
    String PASSWORD_DOCUMENT_CASE_SENSITIVE_CONFIG_KEY = "documents_password_case_sensitive";
    String PASSWORD_DOCUMENT_VALUE_CONFIG_KEY = "documents_password_value";
    String PASSWORD_EVENT_VALUE_CONFIG_KEY = "event_password_value";

    // SSL
    String SSL_HOSTNAMES = "ssl_hostnames";

    // GENERAL
    String GENERAL_DELETE_MY_FAVORITES_ENABLED_CONFIG_KEY = "favorites_notes_deletion_enabled";
    /**
     * The value omits the word exhibitor that the constant name contains, so a search for this key
     * by its value needs "location_filter_enabled".
     */
    String GENERAL_EXHIBITOR_LOCATION_FILTER_ENABLED = "location_filter_enabled";
    String GENERAL_FAVORITES_FILTER_ENABLED_CONFIG_KEY = "favorites_filter_enabled";
    /**
     * These messaging and meetings keys sit in the GENERAL group, but their names carry
     * NETWORKING; their values carry neither word.
     */
    String GENERAL_NETWORKING_MESSAGES_ENABLED = "messaging_enabled";
    String GENERAL_NETWORKING_MEETINGS_ENABLED = "meetings_enabled";
    String GENERAL_NGN_SYNC_ENABLED_CONFIG_KEY = "ngn_sync_enabled";
    String GENERAL_SEARCH_IN_DESCRIPTIONS_ENABLED_CONFIG_KEY = "search_in_description_enabled";
    /**
     * Among the GENERAL keys, this one and the four colour keys that follow do not end in
     * "enabled"; most of the other GENERAL values do.
     */
    String GENERAL_FAVORITES_LIST_TAB_ORDER_CONFIG_KEY = "favorites_list_tab_order";
    String GENERAL_DEFAULT_BACKGROUND_COLOR_CONFIG_KEY = "default_background_color";
    String GENERAL_DEFAULT_FONT_COLOR_CONFIG_KEY = "default_font_color";
    String GENERAL_PRIMARY_EVENT_COLOR_CONFIG_KEY = "primary_event_color";
    String GENERAL_SECONDARY_EVENT_COLOR_CONFIG_KEY = "secondary_event_color";
    String GENERAL_NEWS_LIST_ICONS_ENABLED_CONFIG_KEY = "news_list_icons_enabled";
    String GENERAL_DOCUMENTS_LIST_ICONS_ENABLED_CONFIG_KEY = "documents_list_icons_enabled";
    String GENERAL_SEROKI_LINK_CONFIG_KEY = "seroki_link";
    String GENERAL_ACTION_BAR_ICON_ENABLED_CONFIG_KEY = "action_bar_icon_enabled";

    // MAPS
    String MAPS_NAVIGATION_ENABLED_CONFIG_KEY = "navigation_enabled";
    String MAPS_FAVORITES_ENABLED_CONFIG_KEY = "favorites_enabled";
    /**
     * Names and values swap terms here: the EXHIBITOR_INFO constants hold "booth_info" values,
     * while the BOOTH_LOGOS constants hold "exhibitor_logo" values.
     */
    String MAPS_EXHIBITOR_INFO_ENABLED_CONFIG_KEY = "booth_info_enabled";
    String MAPS_EXHIBITOR_INFO_TOP_TEXT_COLOR_CONFIG_KEY = "booth_info_top_text_color";
    String MAPS_EXHIBITOR_INFO_BOTTOM_TEXT_COLOR_CONFIG_KEY = "booth_info_bottom_text_color";
    String MAPS_BOOTH_LOGOS_ENABLED_CONFIG_KEY = "exhibitor_logo_enabled";
    String MAPS_BOOTH_LOGOS_ZOOM_LEVEL_CONFIG_KEY = "exhibitor_logo_zoom_level";

    // DETAIL SCREENS
    String DETAIL_SCREEN_ATTENDEES_TABS_CONFIG_KEY = "attendee_sections";
    String DETAIL_SCREEN_SESSION_TABS_CONFIG_KEY = "session_tabs";
    /**
     * The constant says EXHIBITOR but its value is "company_tabs"; the other tab keys use the same
     * word in the name and the value.
     */
    String DETAIL_SCREEN_EXHIBITOR_TABS_CONFIG_KEY = "company_tabs";
    String DETAIL_SCREEN_PERSON_TABS_CONFIG_KEY = "person_tabs";
    String DETAIL_SCREEN_LOCATION_TABS_CONFIG_KEY = "location_tabs";
    String DETAIL_SCREEN_PRODUCT_TABS_CONFIG_KEY = "product_tabs";
    String DETAIL_SCREEN_SECTION_HEADER_SHADING_ENABLED = "section_header_shading_enabled";
    String DETAIL_SCREEN_SECTION_DESCRIPTION_IN_WEBVIEW_ENABLED = "description_in_webview_enabled";

    // SESSIONS MENU PAGE
    String SESSIONS_SCREEN_REMINDER_ENABLED_CONFIG_KEY = "reminders_enabled";
    String SESSIONS_SCREEN_REMINDER_INTERVAL_CONFIG_KEY = "reminders_interval";
    String SESSIONS_SCREEN_SHOW_SUBSESSIONS_IN_LOCATION_CONFIG_KEY = "show_subsessions_in_locations";
    String SESSIONS_SCREEN_SHOW_SPEAKERS_IN_LIST_CONFIG_KEY = "show_speakers_in_list";
    String SESSIONS_SCREEN_SHOW_STAR_IN_LIST_CONFIG_KEY = "show_star_in_list";
    /**
     * The value "sessions_ordered_by_title" does not contain the word enabled that the constant
     * name carries.
     */
    String SESSIONS_SCREEN_ORDER_BY_TITLE_ENABLED_CONFIG_KEY = "sessions_ordered_by_title";
    String SESSIONS_SCREEN_SHOW_DATE_SELECTOR_CONFIG_KEY = "show_date_selector";

    // SESSION TIMETABLE SCREEN
    String SESSION_TIMETABLE_SCREEN_ENABLED_CONFIG_KEY = "enabled";
    String SESSION_TIMETABLE_SCREEN_LOCATION_DISPLAYED_HORIZONTALLY_ENABLED_CONFIG_KEY = "location_displayed_horizontally";

    // EVENTS
    String EVENTS_IDENTIFIER_CONFIG_KEY = "identifier";
    String EVENTS_API_KEY_CONFIG_KEY = "api_key";
    String EVENTS_LOCATION_CONFIG_KEY = "location_text";
    /**
     * The constant name speaks of accessibility status, but the value is "show_in_events_list",
     * close to the separate top-level key "show_events_list".
     */
    String EVENTS_ACCESSIBILITY_STATUS_CONFIG_KEY = "show_in_events_list";
    String EVENTS_TITLE_CONFIG_KEY = "title_text";
    String EVENTS_START_DATE_CONFIG_KEY = "start_date";
    String EVENTS_END_DATE_CONFIG_KEY = "end_date";
    String EVENTS_TIMEZONE_CONFIG_KEY = "timezone";
    String EVENTS_LANDSCAPE_IMAGE_FILENAME_CONFIG_KEY = "landscape_image_filename";
    String EVENTS_LIST_IMAGE_FILENAME_CONFIG_KEY = "list_image_filename";
    /**
     * "events" is one of only two values here, with "menu", whose constant names call them array
     * keys.
     */
    String EVENTS_CONFIG_ARRAY_KEY = "events";

    // SPLASH SCREEN
    String SPLASH_SCREEN_ENABLED_CONFIG_KEY = "enabled";
    String SPLASH_SCREEN_DURATION_CONFIG_KEY = "duration";
    /**
     * Unlike its neighbours, this is a file name, not a key name.
     */
    String SPLASH_SCREEN_IMAGE = "splash_screen.png";
    String SPLASH_SCREEN_LINK_CONFIG_KEY = "link";

    // EULA
    String EULA_ENABLED_CONFIG_KEY = "enabled";
    /**
     * EULA_FILE is an HTML file name, while EULA_ENABLED_CONFIG_KEY shares the common "enabled"
     * value.
     */
    String EULA_FILE = "eula.html";

    // HOME SCREEN
    String HOME_SCREEN_EVENT_LOGO_FILE = "home_screen.png";
    /**
     * The home screen colour keys are plain "background_color" and shortcut-specific variants,
     * distinct from GENERAL_DEFAULT_BACKGROUND_COLOR_CONFIG_KEY.
     */
    String HOME_SCREEN_BACKGROUND_COLOR_CONFIG_KEY = "background_color";
    String HOME_SCREEN_SHORTCUTS_ARRAY_KEY = "shortcuts";
    String HOME_SCREEN_SHORTCUTS_BACKGROUND_COLOR_CONFIG_KEY = "shortcuts_background_color";
    String HOME_SCREEN_SHORTCUTS_FOREGROUND_COLOR_CONFIG_KEY = "shortcuts_foreground_color";

    // WELCOME VIDEO
    String WELCOME_VIDEO_FILE = "welcome_video.mp4";
    /**
     * Same value as the other "enabled" keys; only WELCOME_VIDEO_FILE is specific to this group.
     */
    String WELCOME_VIDEO_ENABLED_CONFIG_KEY = "enabled";

    // MAIN MENU
    String MAIN_MENU_EVENT_LOGO_FILE = "main_menu_logo.png";

    // BOTTOM BANNER ADS
    String BOTTOM_BANNER_IMAGE = "bottom_banner_ad.png";
    /**
     * BOTTOM_BANNER and TABLE_BANNER constants use identical "enabled" and "link" values; only
     * their image file names differ.
     */
    String BOTTOM_BANNER_ADS_ENABLED_CONFIG_KEY = "enabled";
    String BOTTOM_BANNER_ADS_LINK_CONFIG_KEY = "link";

    // TABLE BANNER ADS
    String TABLE_BANNER_ADS_IMAGE = "table_banner_ad.png";
    String TABLE_BANNER_ADS_ENABLED_CONFIG_KEY = "enabled";
    String TABLE_BANNER_ADS_LINK_CONFIG_KEY = "link";

    // LOADING SCREEN
    String LOADING_SCREEN_IMAGE = "loading_screen.png";
    /**
     * Shares "duration" with SPLASH_SCREEN_DURATION_CONFIG_KEY and TITLEBAR_ADS_KEY_DURATION.
     */
    String LOADING_SCREEN_ENABLED_CONFIG_KEY = "enabled";
    String LOADING_SCREEN_DURATION_CONFIG_KEY = "duration";

    // TITLEBAR ADS
    String TITLEBAR_ADS_SECTION = "ads";
    String TITLEBAR_ADS_ENABLED_CONFIG_KEY = "enabled";
    /**
     * The KEY_FILENAME, KEY_DURATION and KEY_LINK constants have no ENABLED suffix; "duration" and
     * "link" repeat values used by other groups.
     */
    String TITLEBAR_ADS_KEY_FILENAME = "filename";
    String TITLEBAR_ADS_KEY_DURATION = "duration";
    String TITLEBAR_ADS_KEY_LINK = "link";
    String TITLEBAR_ADS_DISPLAY_ORDER_CONFIG_KEY = "display_order";

    // ANALYTICS
    String ANALYTICS_GOOGLE_ANALYTICS_CONFIG_KEY = "google_analytics_key";

    // APP CONFIGURATION RELATED
    String CONFIGURATION_PACKAGES_HIERARCHY = "com.meldavo.eventsmanager.configurations.";

    // UI AND NAVIGATION BAR BROADCASTS
    String BROADCAST_UPDATE_UI = "BROADCAST_UPDATE_UI";
    /**
     * Each broadcast constant in this file holds its own name as its value, so a string seen at
     * runtime maps back to exactly one constant.
     */
    String BROADCAST_ENABLE_NAVIGATION_BAR = "BROADCAST_ENABLE_NAVIGATION_BAR";
    String BROADCAST_DISABLE_NAVIGATION_BAR = "BROADCAST_DISABLE_NAVIGATION_BAR";
    String BROADCAST_UPDATE_NAVIGATION_BAR = "BROADCAST_UPDATE_NAVIGATION_BAR";

    // APP RATING
    String APP_RATING_FREQUENCY_CONFIG_KEY = "app_rating_frequency";
    String APP_RATING_ENABLED_CONFIG_KEY = "app_rating_enabled";

    // APP_TYPE
    String APP_TYPE_CONFIG_KEY = "app_type";

    // BEACONS
    String DALRONOR_BEACONS_SERVICE = "dalronor";
    /**
     * The two beacon service values are distinct strings and differ from
     * BEACONS_SERVICE_CONFIG_KEY, which is the key name itself.
     */
    String BEACON_INSIDE_BEACONS_SERVICE = "cyrevik";
    String BEACONS_API_KEY_CONFIG_KEY = "beacons_api_key";
    String BEACONS_ENABLED_CONFIG_KEY = "beacons_enabled";
    String BEACONS_SHOW_INFO_SCREEN_CONFIG_KEY = "beacons_show_info_screen";
    String BEACONS_SERVICE_CONFIG_KEY = "beacons_service";
    String BEACON_NOTIFICATION = "BEACON_NOTIFICATION";

    // DELAY BEFORE CLOSING EVENTS LIST ACTIVITY (ms)
    int DELAY_CLOSING_EVENTSLISTACTIVITY_ON_SWITCHING_TO_MAINACTIVTIY = 2000;

    // EVENT CONTENT AND APP CONFIGURATION BROADCASTS
    String BROADCAST_PARAM_PACKAGE_NAME = "BROADCAST_PARAM_PACKAGE_NAME";
    /**
     * The BROADCAST_PARAM constants are named as parameters rather than events; like the other
     * broadcast constants, each value repeats its own name.
     */
    String BROADCAST_PARAM_EVENT_IDENTIFIER = "BROADCAST_PARAM_EVENT_IDENTIFIER";
    String BROADCAST_PARAM_PROGRESS = "BROADCAST_PARAM_PROGRESS";
    /**
     * The event content extraction set has STARTED, PROGRESS_INFO and FINISHED but no FAILED
     * constant, while the download set below has all four.
     */
    String BROADCAST_EXTRACT_EVENT_CONTENT_STARTED = "BROADCAST_EXTRACT_EVENT_CONTENT_STARTED";
    String BROADCAST_EXTRACT_EVENT_CONTENT_PROGRESS_INFO = "BROADCAST_EXTRACT_EVENT_CONTENT_PROGRESS_INFO";
    String BROADCAST_EXTRACT_EVENT_CONTENT_FINISHED = "BROADCAST_EXTRACT_EVENT_CONTENT_FINISHED";
    String BROADCAST_DOWNLOAD_EVENT_CONTENT_STARTED = "BROADCAST_DOWNLOAD_EVENT_CONTENT_STARTED";
    String BROADCAST_DOWNLOAD_EVENT_CONTENT_PROGRESS_INFO = "BROADCAST_DOWNLOAD_EVENT_CONTENT_PROGRESS_INFO";
    String BROADCAST_DOWNLOAD_EVENT_CONTENT_FINISHED = "BROADCAST_DOWNLOAD_EVENT_CONTENT_FINISHED";
    String BROADCAST_DOWNLOAD_EVENT_CONTENT_FAILED = "BROADCAST_DOWNLOAD_EVENT_CONTENT_FAILED";
    /**
     * The app configuration check set has STARTED, FINISHED and FAILED but no PROGRESS_INFO
     * constant.
     */
    String BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_STARTED = "BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_STARTED";
    String BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED = "BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED";
    String BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FAILED = "BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FAILED";
    String BROADCAST_EXTRACT_APP_CONFIGURATION_STARTED = "BROADCAST_EXTRACT_APP_CONFIGURATION_STARTED";
    String BROADCAST_EXTRACT_APP_CONFIGURATION_FINISHED = "BROADCAST_EXTRACT_APP_CONFIGURATION_FINISHED";

    // PRE-BUNDLED EVENTS
    String BROADCAST_EXTRACT_PREBUNDLED_EVENTS_STARTED = "BROADCAST_EXTRACT_PREBUNDLED_EVENTS_STARTED";
    /**
     * The pre-bundled set adds a separate failure name for copying the bundle, distinct from its
     * extraction failure.
     */
    String BROADCAST_EXTRACT_PREBUNDLED_EVENTS_PROGRESS_INFO = "BROADCAST_EXTRACT_PREBUNDLED_EVENTS_PROGRESS_INFO";
    String BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FINISHED = "BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FINISHED";
    String BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FAILED = "BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FAILED";
    String BROADCAST_COPY_PREBUNDLED_EVENTS_BUNDLE_FAILED = "BROADCAST_COPY_PREBUNDLED_EVENTS_BUNDLE_FAILED";

    /**
     * This parameter name sits in the pre-bundled block but carries no pre-bundled wording.
     */
    String BROADCAST_PARAM_ACTION_TRIGGERED_BY_USER = "BROADCAST_PARAM_ACTION_TRIGGERED_BY_USER";

    // EVENT MANAGER UPDATE BROADCASTS
    String BROADCAST_EVENT_UPDATE_FINISHED = "BROADCAST_EVENT_UPDATE_FINISHED";
    String BROADCAST_EVENT_UPDATE_ERROR = "BROADCAST_EVENT_UPDATE_ERROR";
    String BROADCAST_EVENT_UPDATE_CHECKED = "BROADCAST_EVENT_UPDATE_CHECKED";
    /**
     * The two BROADCAST_PARAM_ACTION constants here are parameter names among the update event
     * names around them.
     */
    String BROADCAST_PARAM_ACTION_UPDATE_EXISTS = "BROADCAST_PARAM_ACTION_UPDATE_EXISTS";
    String BROADCAST_PARAM_ACTION_TRIGGERED_BY_EXTRACTION_FAIL = "BROADCAST_PARAM_ACTION_TRIGGERED_BY_EXTRACTION_FAIL";
    String BROADCAST_EVENT_NO_UPDATES = "BROADCAST_EVENT_NO_UPDATES";
    String BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED = "BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED";
    String BROADCAST_EVENT_PACKAGE_UPDATE_READY_TO_INSTALL = "BROADCAST_EVENT_PACKAGE_UPDATE_READY_TO_INSTALL";
    String BROADCAST_PACKAGE_UPDATE_IN_PROGRESS = "BROADCAST_PACKAGE_UPDATE_IN_PROGRESS";
    String BROADCAST_EVENT_STATUS_UPDATED = "BROADCAST_EVENT_STATUS_UPDATED";

    // MAIN ACTIVITY BROADCASTS
    String MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT = "MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT";
    /**
     * The MEGLINK variant is a separate string from MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT, so code
     * listening for one does not match the other.
     */
    String MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT_MEGLINK = "MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT_MEGLINK";

    // APP CONFIGURATION RELATED
    String ANDROID_PREFIX = "android_";
    /**
     * Evaluates to "android_app_config/config.json", a relative path with a forward slash; it
     * repeats "app_config" instead of referencing APP_CONFIGURATION_DIRECTORY, so renaming the
     * directory means editing both.
     */
    String APP_CONFIGURATION_CONFIG_FILE_PATH = ANDROID_PREFIX + "app_config/config.json";
    String APP_CONFIGURATION_DIRECTORY = ANDROID_PREFIX + "app_config";
    /**
     * Evaluates to "android_app_config.tar".
     */
    String APP_CONFIGURATION_PACKAGE_FILENAME = APP_CONFIGURATION_DIRECTORY + ".tar";
    /**
     * Evaluates to "android_events_content.tar"; unlike the app configuration tar name, no
     * directory constant forms part of it.
     */
    String EVENTS_CONTENT_PACKAGE_FILENAME = ANDROID_PREFIX + "events_content.tar";

    String DATABASE_NAME = "database.sqlite";

    /**
     * These three are key names, not file names, despite the DATABASE prefix.
     */
    String DATABASE_FILES = "files";
    String DATABASE_AVAILABLE_LANGUAGES = "available_languages";
    String DATABASE_DEFAULT_LANGUAGE = "default_language";

    /**
     * Like the other asset names here, a bare file name with no directory part.
     */
    String GENERAL_ICON = "icon.png";

    // KEYS USED FOR PACKAGE NAMES
    String PACKAGE_NAME_GENERAL = "android_general";
    /**
     * Equals APP_CONFIGURATION_DIRECTORY's value, but is written as a literal, so the two must be
     * changed together.
     */
    String PACKAGE_NAME_APP_CONFIGURATION = "android_app_config";
    /**
     * Every package name in this block spells out the "android_" prefix literally instead of
     * concatenating ANDROID_PREFIX.
     */
    String PACKAGE_NAME_SPLASH_SCREEN = "android_splash_screen";
    String PACKAGE_NAME_I18N = "android_i18n";
    String PACKAGE_NAME_SESSIONS_SCREEN = "android_sessions_screen";
    String PACKAGE_NAME_EULA_SCREEN = "android_eula_screen";
    String PACKAGE_NAME_HOME_SCREEN = "android_home_screen";
    String PACKAGE_NAME_WELCOME_VIDEO = "android_welcome_video";
    String PACKAGE_NAME_ANALYTICS = "android_analytics";
    String PACKAGE_NAME_PASSWORDS = "android_passwords";
    String PACKAGE_NAME_MENU = "android_menu";
    String PACKAGE_NAME_DATA = "android_data";
    String PACKAGE_NAME_MAPS = "android_maps";
    String PACKAGE_NAME_DETAIL_SCREENS = "android_detail_screens";
    String PACKAGE_NAME_SESSIONS_TIMETABLE_SCREEN = "android_sessions_timetable_screen";
    /**
     * The three ad package names differ only by their ad type word.
     */
    String PACKAGE_NAME_BOTTOM_BANNER_ADS = "android_bottom_banner_ads";
    String PACKAGE_NAME_TABLE_BANNER_ADS = "android_table_banner_ads";
    String PACKAGE_NAME_LOADING_SCREEN = "android_loading_screen";
    String PACKAGE_NAME_TITLEBAR_ADS = "android_titlebar_ads";

}
