package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.eventsmanager.EventsManagerConstants;

/**
 * The event's texts package ("android_i18n"). LocalizationManager reads the texts themselves; this
 * configuration holds the package version, so that text updates are checked like the other
 * packages.
 */
public class I18nConfiguration extends EventConfiguration {

    public I18nConfiguration(String eventIdentifier) {
        super(eventIdentifier);
        packageName = EventsManagerConstants.PACKAGE_NAME_I18N;
    }

    @Override
    protected void populateConfigurationValues() {
    }
}
