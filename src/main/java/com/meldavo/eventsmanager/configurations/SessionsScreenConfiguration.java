/*
 * Reads the sessions list settings of one event from the "config" object of its configuration JSON
 * and keeps them for the getters, which only return the stored values. populateConfigurationValues
 * resets every field to its default before reading the JSON. With a null configuration every
 * option is therefore off, except the date selector, which defaults to shown.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.eventsmanager.EventsManagerConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sessions list: reminders, order and what each row shows.
 */
public class SessionsScreenConfiguration extends EventConfiguration {

    private boolean reminderEnabled;
    private int reminderDuration;
    private boolean showSubsessionsInLocationEnabled;
    private boolean showSpeakersInListEnabled;
    private boolean showStarInListEnabled;
    private boolean orderByTitleEnabled;
    private boolean showDateSelectorEnabled;

    public SessionsScreenConfiguration(String eventIdentifier) {
        super(eventIdentifier);
        packageName = EventsManagerConstants.PACKAGE_NAME_SESSIONS_SCREEN;
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        // Defaults are written before the null check, so a call with no configuration does not
        // keep values from an earlier call.
        reminderEnabled = false;
        reminderDuration = 0;
        showSubsessionsInLocationEnabled = false;
        showSpeakersInListEnabled = false;
        showStarInListEnabled = false;
        orderByTitleEnabled = false;
        showDateSelectorEnabled = true;
        if (configuration != null) {
            // getJSONObject throws JSONException when the configuration has no "config" object,
            // and that exception leaves this method with the fields still at the defaults set
            // above.
            JSONObject config = configuration.getJSONObject("config");
            reminderEnabled = config.optBoolean(EventsManagerConstants.SESSIONS_SCREEN_REMINDER_ENABLED_CONFIG_KEY, false);
            // A missing reminder interval key gives 0, the same as the default above; the stored
            // number is not checked against any range.
            reminderDuration = config.optInt(EventsManagerConstants.SESSIONS_SCREEN_REMINDER_INTERVAL_CONFIG_KEY, 0);
            showSubsessionsInLocationEnabled = config.optBoolean(EventsManagerConstants.SESSIONS_SCREEN_SHOW_SUBSESSIONS_IN_LOCATION_CONFIG_KEY, false);
            showSpeakersInListEnabled = config.optBoolean(EventsManagerConstants.SESSIONS_SCREEN_SHOW_SPEAKERS_IN_LIST_CONFIG_KEY, false);
            showStarInListEnabled = config.optBoolean(EventsManagerConstants.SESSIONS_SCREEN_SHOW_STAR_IN_LIST_CONFIG_KEY, false);
            orderByTitleEnabled = config.optBoolean(EventsManagerConstants.SESSIONS_SCREEN_ORDER_BY_TITLE_ENABLED_CONFIG_KEY, false);
            // Missing keys fall back to the same defaults as the reset above, so the date selector
            // stays shown unless its key is false.
            showDateSelectorEnabled = config.optBoolean(EventsManagerConstants.SESSIONS_SCREEN_SHOW_DATE_SELECTOR_CONFIG_KEY, true);
        }
    }

    public boolean isOrderByTitleEnabled() {
        return orderByTitleEnabled;
    }

    public int getReminderDuration() {
        return reminderDuration;
    }

    public boolean isReminderEnabled() {
        return reminderEnabled;
    }

    public boolean isShowSubsessionsInLocationEnabled() {
        return showSubsessionsInLocationEnabled;
    }

    public boolean isShowStarInListEnabled() {
        return showStarInListEnabled;
    }

    public boolean isShowSpeakersInListEnabled() {
        return showSpeakersInListEnabled;
    }

    public boolean isShowDateSelectorEnabled() {
        return showDateSelectorEnabled;
    }
}
