/*
 * A lazily created singleton that tracks whether the device is online. The constructor reads
 * connectivity through the application context and treats a missing context as online.
 * updateNetworkState recomputes the state from a connectivity intent and the active network. Only
 * when the state changes does it move the old value into previousNetworkState and send the
 * broadcast.
 */
package com.meldavo.nativenetworking;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meldavo.MultiEventsApplication;

/**
 * Keeps whether the device is online. BaseActivity hands it the system's connectivity broadcasts;
 * when the state changes it sends "BROADCAST_NETWORK_STATE_CHANGED" and keeps the previous state.
 */
public class NetworkStateManager {

    public enum NetworkState {
        Online,
        Offline
    }

    private static NetworkStateManager instance;

    private NetworkState currentNetworkState;
    private NetworkState previousNetworkState;

    private NetworkStateManager() {
        Context context = MultiEventsApplication.getAppContext();
        currentNetworkState = (context == null || isConnectedToNetwork(context)) ? NetworkState.Online : NetworkState.Offline;
        previousNetworkState = currentNetworkState;
    }

    public static synchronized NetworkStateManager getInstance() {
        if (instance == null) {
            instance = new NetworkStateManager();
        }
        return instance;
    }

    public NetworkState getCurrentNetworkState() {
        return currentNetworkState;
    }

    public NetworkState getPreviousNetworkState() {
        return previousNetworkState;
    }

    public void updateNetworkState(Intent intent, Context context) {
        // The intent's no-connectivity flag wins: when it is true the state is Offline even if the
        // active network still reports connected, and a null intent leaves the decision to the
        // active network alone.
        boolean noConnectivity = intent != null && intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        NetworkState newState = (!noConnectivity && isConnectedToNetwork(context)) ? NetworkState.Online : NetworkState.Offline;

        // A repeated report of the same state is ignored, so previousNetworkState holds the state
        // before the last change, or the initial state if none has happened.
        if (newState != currentNetworkState) {
            previousNetworkState = currentNetworkState;
            currentNetworkState = newState;
            context.sendBroadcast(new Intent("BROADCAST_NETWORK_STATE_CHANGED"));
        }
    }

    public boolean isConnectedToNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null connectivity service or no active network counts as not connected.
        NetworkInfo activeNetwork = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
