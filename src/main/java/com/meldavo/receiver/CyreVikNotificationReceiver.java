/*
 * Forwards the uuid, title, content and URL extras of each beacon broadcast, as they are, to
 * showBeaconMessage; a missing extra arrives as null.
 */
package com.meldavo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyrevik.androidsdk.BeaconService;
import com.meldavo.beacons.DalronorBeaconsBootstrapper;

/**
 * Receives the CyreVik beacon SDK's messages and shows them as DalronorBeaconsBootstrapper does.
 */
public class CyreVikNotificationReceiver extends BroadcastReceiver {

    /**
     * The context is not kept; onReceive uses the one it is given.
     */
    public CyreVikNotificationReceiver(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DalronorBeaconsBootstrapper.showBeaconMessage(context, intent.getStringExtra(BeaconService.EXTRA_UUID),
                intent.getStringExtra(BeaconService.EXTRA_TITLE), intent.getStringExtra(BeaconService.EXTRA_CONTENT),
                intent.getStringExtra(BeaconService.EXTRA_URL));
    }
}
