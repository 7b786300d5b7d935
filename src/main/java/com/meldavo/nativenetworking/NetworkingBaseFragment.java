/*
 * Base for networking screens, which shows or hides the not-connected layout from
 * NetworkStateManager's state when the view is created and again on each network change. Menu
 * creation and failed Volley requests both go through the session checks. A 403 logs the user out
 * completely and opens the access-code screen. A 401, or a missing or empty session token, logs
 * the user out and opens social login. When app-level login is enabled, both cases restart the
 * application instead.
 */
package com.meldavo.nativenetworking;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;
import com.meldavo.nativenetworking.login.LoginScreenManager;

public abstract class NetworkingBaseFragment extends BaseFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the Online state counts as connected; any other state shows the not-connected
        // layout.
        boolean isNetworkConnected = NetworkStateManager.getInstance().getCurrentNetworkState() == NetworkStateManager.NetworkState.Online;

        View viewNoConnection = getView().findViewById(R.id.layout_not_connected);

        if (viewNoConnection != null) {
            viewNoConnection.setVisibility(isNetworkConnected ? View.GONE : View.VISIBLE);
        }

        TextView txtVwNotConnected = (TextView) view.findViewById(R.id.txt_not_connected);
        if (txtVwNotConnected != null) {
            txtVwNotConnected.setText(LocalizationManager.getString("no_internet_connection"));
        }
    }

    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Check for session token validity
        checkSessionTokenExists();
    }

    @Override
    protected void handleNetworkStateChange(boolean oldStateOnline, boolean newStateOnline) {
        // Network changes can arrive before the view exists or after it is gone, so a null view is
        // skipped.
        if (getView() != null) {
            View viewNoConnection = getView().findViewById(R.id.layout_not_connected);
            if (viewNoConnection != null) {
                viewNoConnection.setVisibility(newStateOnline ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public void onErrorResponse(Request request, VolleyError volleyError) {
        super.onErrorResponse(request, volleyError);

        NetworkResponse networkResponse = volleyError.networkResponse;

        // networkResponse is null when no HTTP response was received, for example on connection
        // failures.
        if (networkResponse != null) {

            if (networkResponse.statusCode == 403) { // Not Activated

                attendeeNotActivated();
            } else if (networkResponse.statusCode == 401) { // Please Login

                sessionTokenInvalid();
            }
        } else {
            // HttpURLConnection throws this message for a 401 that lacks an authentication
            // challenge header, so it is handled like a 401.
            if (volleyError.getMessage() != null && volleyError.getMessage().contains("No authentication challenges found")) {

                sessionTokenInvalid();
            } else {

                // Other errors without a response only log the user out if the stored token is
                // null or empty.
                checkSessionTokenExists();
            }
        }
    }

    /**
     * Check if the user's session token exists
     *
     * @return boolean
     */
    protected boolean checkSessionTokenExists() {
        String userSessionToken = NativeNetworkingManager.getInstance(getActivity()).getSessionToken();
        // Check if session token is not null or empty if it is show the login screen
        boolean tokenValid = !TextUtils.isEmpty(userSessionToken);

        if (!tokenValid) {
            sessionTokenInvalid();
        }

        return tokenValid;
    }

    /**
     * Processes actions on session token being invalid
     */
    private void sessionTokenInvalid() {
        NetworkingUtils.logoutUser(getActivity());

        // Logout and try again
        if (EventsManager.getInstance().isAppLevelLoginEnabled()) {
            MultiEventsApplication.getInstance().restartApplication(getActivity());
        } else {
            // Falls back to the attendee collection link when the fragment gives no redirect, so
            // login still has a screen to return to.
            String redirectMeglink = TextUtils.isEmpty(getRedirectMeglink()) ? "meglink://attendees/collection" : getRedirectMeglink();
            LoginScreenManager.getInstance(getActivity()).openSocialLoginScreen(getActivity(), redirectMeglink);
        }
    }

    /**
     * Processes actions when attendee is not activated
     */
    private void attendeeNotActivated() {
        NetworkingUtils.logoutUserCompletely(getActivity());

        // Logout and try again
        if (EventsManager.getInstance().isAppLevelLoginEnabled()) {
            MultiEventsApplication.getInstance().restartApplication(getActivity());
        } else {
            // Unlike the invalid-token path, this always redirects to the attendee collection and
            // ignores getRedirectMeglink.
            LoginScreenManager.getInstance(getActivity()).openAccessCodeScreen(getActivity(), "meglink://attendees/collection");
        }
    }

}
