/*
 * Stand-in for com.google.android.gms.common.GooglePlayServicesUtil of Google Play services (not
 * served by a public registry). There are no Play services to repair here, so no error dialog is
 * offered; the request is only logged.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /**
     * Returns null, which callers treat as "no dialog to show".
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        Log.d("GooglePlayServicesUtil", "error dialog asked for code " + errorCode + " (request " + requestCode + ")");
        return null;
    }
}
