package com.meldavo.map.logos;

/**
 * The logo of one booth shown on the map.
 */
public class BoothIcon {

    private String imageUrl;
    private String boothUuid;

    public BoothIcon(String imageUrl, String boothUuid) {
        this.imageUrl = imageUrl;
        this.boothUuid = boothUuid;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
