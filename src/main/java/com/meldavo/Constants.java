/*
 * Holds the app's shared labels, storage and message keys, and link values as constants in an
 * interface. Every field is therefore implicitly public, static and final, and a class that
 * implements the interface can use them without qualification. These are compile-time constants,
 * so their values are copied into each class that uses them when it is compiled. Changing a value
 * means rebuilding those classes, and code that compares strings must use the exact text held
 * here.
 */
package com.meldavo;

public interface Constants {
    /**
     * Action labels are plain-language text whose spaces and capitals are part of the value.
     * Matches must use the constant, not a retyped string.
     */
    public static final String ADD_A_NOTE_ACTION = "Add a note";
    public static final String ADD_TO_CALENDAR_ACTION = "Add to calendar";
    public static final String ADD_TO_CONTACTS_ACTION = "Add to contacts";
    public static final String ADD_TO_FAVORITES_ACTION = "Add to favorites";
    public static final String ALL_EVENTS_ACTION = "All Events";
    /**
     * The value repeats the constant's name, as many keys here do but not all of them. A key can
     * never be rebuilt from a constant's name.
     */
    public static final String APPLICATION_CODE_VERSION = "APPLICATION_CODE_VERSION";
    public static final String APPLICATION_LAUNCHED_FIRST_TIME = "APPLICATION_LAUNCHED_FIRST_TIME";
    public static final String APPLICATION_RATE_APP_LAUNCH_COUNTER = "APPLICATION_RATE_APP_LAUNCH_COUNTER";
    public static final String APPLICATION_VALIDATION_CODE = "APPLICATION_VALIDATION_CODE";
    /**
     * The value is lowercase snake case, as in LOADING_SCREEN_DISPLAYED and
     * MATCHING_DISPLAYED_USER. The latter's value also leaves out one word of its name.
     */
    public static final String APP_OPENED_FOR_FIRST_TIME = "app_opened_for_first_time";
    public static final String BASE_SCREEN_CATEGORY = "Base screen";
    public static final String BROADCAST_ENTITY_ITEM_FAVORITED = "BROADCAST_ENTITY_ITEM_FAVORITED";
    public static final String BROADCAST_ENTITY_ITEM_RATED = "BROADCAST_ENTITY_ITEM_RATED";
    public static final String BROADCAST_MESSAGES_UPDATED = "BROADCAST_MESSAGES_UPDATED";
    public static final String BROADCAST_UPDATE_MENU_ADAPTER = "BROADCAST_UPDATE_MENU_ADAPTER";
    public static final String CALL_ACTION = "Call";
    /**
     * Unlike most category and screen pairs here, these two hold different text.
     */
    public static final String CONTACT_MEG_CATEGORY = "Contact MEG";
    public static final String CONTACT_MEG_SCREEN = "Contact MEG screen";
    public static final String CONTENT_UPDATE_IN_PROGRESS = "CONTENT_UPDATE_IN_PROGRESS";
    public static final String DELETE_ACTION = "Delete";
    public static final String DETAIL_IMAGE_ACTION = "Detail image";
    /**
     * DETAIL_VIEW_CATEGORY and DETAIL_VIEW_SCREEN hold the same text, so a string comparison
     * cannot tell them apart. The same holds for the FAVORITES, HOME, LIST_VIEW, MAP, MENU and
     * NOTE screen and category pairs.
     */
    public static final String DETAIL_VIEW_CATEGORY = "Detail view";
    public static final String DETAIL_VIEW_SCREEN = "Detail view";
    /**
     * The only int constant here, so code comparing against it must use this constant rather than
     * a string.
     */
    public static final int DETAIL_VIEW_SEND_EMAIL_RESULT = 12345;
    public static final String EULA_ACCEPTED = "eulaAccepted";
    public static final String EVENTS_LIST_SCREEN = "Events List Screen";
    public static final String EVENT_FAVORITES_NAVIGATION_GRAPH_INITIALIZED = "EVENT_FAVORITES_NAVIGATION_GRAPH_INITIALIZED";
    public static final String EVENT_LAUNCHED_FIRST_TIME = "EVENT_LAUNCHED_FIRST_TIME";
    public static final String EVENT_NAVIGATION_GRAPH_INITIALIZED = "EVENT_NAVIGATION_GRAPH_INITIALIZED";
    public static final String EXIT_ACTION = "Exit";
    public static final String EXPORT_ALL_ACTION = "Export all";
    public static final String FAVORITES_SCREEN = "Favorites screen";
    public static final String FAVORITES_SCREEN_CATEGORY = "Favorites screen";
    /**
     * MultiEventsApplication also uses this as a key in the appPreferences file, where it stores a
     * random UUID once.
     */
    public static final String FLURRY_ID = "FLURRY_ID";
    public static final String HALLS_LIST_ACTION = "Halls list";
    public static final String HAVE_AT_LEAST_ONE_ANSWER = "HAVE_AT_LEAST_ONE_ANSWER";
    public static final String HOME_ACTION = "Home";
    public static final String HOME_ITEM_ACTION = "Home Item";
    public static final String HOME_SCREEN = "Home screen";
    public static final String HOME_SCREEN_CATEGORY = "Home screen";
    public static final String INBOX_SCREEN = "Inbox screen";
    public static final String KEY_PARAMETER_LAYOUT = "layout";
    public static final String KM_APP_TYPE = "KM";
    public static final String LIST_VIEW_CATEGORY = "List view";
    public static final String LIST_VIEW_SCREEN = "List view";
    public static final String LOADING_SCREEN_DISPLAYED = "loading_screen_displayed";
    public static final String MAP_SCREEN = "Map screen";
    public static final String MAP_SCREEN_CATEGORY = "Map screen";
    public static final String MATCHING_DISPLAYED_USER = "matching_displayed";
    public static final String MEGLINK_HOME = "meglink://home_screen/collection";
    /**
     * The two events-list values differ only by the trailing slash, so an exact match has to test
     * both.
     */
    public static final String MEGLINK_TO_EVENTS_LIST_1 = "meglink://events";
    public static final String MEGLINK_TO_EVENTS_LIST_2 = "meglink://events/";
    public static final String MENU_FOOTER_ACTION = "Menu Footer";
    public static final String MENU_ITEM_ACTION = "Menu Item";
    public static final String MENU_SCREEN = "Menu screen";
    public static final String MENU_SCREEN_CATEGORY = "Menu screen";
    public static final String MESSAGE_DETAIL_VIEW_MEGLINK = "meglink://message/";
    public static final String MULTI_EVENT_LAUNCH_EVENTS_LIST = "MULTI_EVENT_LAUNCH_EVENTS_LIST";
    public static final String MULTI_EVENT_LAUNCH_EVENTS_LIST_MEGLINK = "MULTI_EVENT_LAUNCH_EVENTS_LIST_MEGLINK";
    public static final String MULTI_EVENT_PUSH_NOTIFICATION_INTENT_ACTION = "MULTI_EVENT_PUSH_NOTIFICATION_INTENT_ACTION";
    public static final String NAVIGATION_ACTION = "Navigation";
    public static final String NOTE_SCREEN = "Note screen";
    public static final String NOTE_SCREEN_CATEGORY = "Note screen";
    /**
     * These three values carry the com.meldavo. prefix, while the neighbouring
     * NOTIFICATION_SESSION_ keys are bare. The prefix is part of the value and must be kept when
     * comparing.
     */
    public static final String NOTIFICATION_CLOSE_SESSION = "com.meldavo.NOTIFICATION_CLOSE_SESSION";
    public static final String NOTIFICATION_OPEN_SESSION = "com.meldavo.NOTIFICATION_OPEN_SESSION";
    public static final String NOTIFICATION_SESSION_EVENT_ICON = "NOTIFICATION_SESSION_EVENT_ICON";
    public static final String NOTIFICATION_SESSION_EVENT_IDENTIFIER = "NOTIFICATION_SESSION_EVENT_IDENTIFIER";
    public static final String NOTIFICATION_SESSION_EVENT_NAME = "NOTIFICATION_SESSION_EVENT_NAME";
    public static final String NOTIFICATION_SESSION_ID = "NOTIFICATION_SESSION_ID";
    public static final String NOTIFICATION_SESSION_NAME = "NOTIFICATION_SESSION_NAME";
    public static final String NOTIFICATION_SESSION_SHOW = "com.meldavo.NOTIFICATION_SESSION_SHOW";
    public static final String NOTIFICATION_SESSION_UUID = "NOTIFICATION_SESSION_UUID";
    public static final String NO_LINK_MEGLINK = "http://nolink";
    public static final String OMNI_SEARCH_ACTION = "Omni search";
    public static final String OPEN_WEBSITE_ACTION = "Open website";
    public static final String PHONE_GERMANY_ACTION = "Phone Germany";
    public static final String PHONE_USA_ACTION = "Phone USA";
    public static final String QUESTION_LINK_ACTION = "Question Link";
    public static final String REMOVE_FROM_FAVORITES_ACTION = "Remove from favorites";
    public static final String SAVE_ACTION = "Save";
    public static final String SEARCH_ACTION = "Search";
    public static final String SEND_EMAIL_ACTION = "Send email";
    /**
     * The value is camelCase text that does not follow the constant's name, as with
     * STARTUP_PASSWORD and EULA_ACCEPTED. Receivers must match on the value.
     */
    public static final String SESSION_NOTIFICATION_INTENT_ACTION = "sessionReminderMessageReceived";
    public static final String SETTINGS_ACTION = "Settings";
    public static final String SETTINGS_SCREEN = "Settings screen";
    public static final String SHARED_PREF_LOGGED_ATTENDEE = "SHARED_PREF_LOGGED_ATTENDEE";
    public static final String SHARE_ACTION = "Share";
    public static final String SHORTCUT_CATEGORY = "Shortcut";
    public static final String SHORTCUT_ITEM_ACTION = "Shortcut Item";
    public static final String SHOW_DOCUMENT_ACTION = "Show document";
    public static final String SHOW_IN_GOOGLE_MAPS_ACTION = "Show in Google maps";
    public static final String SHOW_IN_MAPS_ACTION = "Show in map";
    public static final String SHOW_RATE_DIALOG = "SHOW_RATE_DIALOG";
    public static final String SINGLE_EVENT_PUSH_NOTIFICATION_INTENT_ACTION = "SINGLE_EVENT_PUSH_NOTIFICATION_INTENT_ACTION";
    public static final String STARTUP_PASSWORD = "startupAuthenticate";
    public static final String STREAMING_URL_ACTION = "Streaming Url";
    public static final String SURVEY_LINK_ACTION = "Survey Link";
    public static final String SWITCH_FLOOR_ACTION = "Switch floor";
    public static final String TIMETABLE_SCREEN = "Timetable screen";
    public static final String UPDATE_ACTION = "Update";
    public static final String VOTING_LINK_ACTION = "Voting Link";
}
