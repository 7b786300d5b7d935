package com.meldavo.eventsmanager.configurations;

import com.meldavo.eventsmanager.EventsManagerConstants;

/**
 * The table banner ad: whether it is shown, its image and the link it opens, read as the bottom
 * banner's.
 */
public class TableBannerAdsConfiguration extends BottomBannerAdsConfiguration {

    public TableBannerAdsConfiguration(String eventIdentifier) {
        super(eventIdentifier, EventsManagerConstants.PACKAGE_NAME_TABLE_BANNER_ADS, EventsManagerConstants.TABLE_BANNER_ADS_IMAGE);
    }
}
