/*
 * Stand-in for com.google.android.gms.security.ProviderInstaller of Google Play services (not
 * served by a public registry). There is no updated security provider to install, so the
 * platform's provider stays in place; the call is recorded and returns normally.
 */
package com.google.android.gms.security;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public final class ProviderInstaller {

    private static int installRequests;

    private ProviderInstaller() {
    }

    public static synchronized void installIfNeeded(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
        installRequests++;
        Log.d("ProviderInstaller", "installIfNeeded: platform provider kept (request " + installRequests + ")");
    }
}
