/*
 * Stand-in for com.google.android.gms.common.GooglePlayServicesRepairableException of Google Play
 * services (not served by a public registry): Play services are present but need an update or
 * repair, described by a connection status code.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int connectionStatusCode;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String message) {
        super(message);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
