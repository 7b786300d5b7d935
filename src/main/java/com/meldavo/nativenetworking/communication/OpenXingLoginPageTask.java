/*
 * Gets an OAuth 1.0a request token from Xing and the authorization URL built from it, both in the
 * background. On the main thread it stores the token and its secret in the app's shared
 * preferences and then opens the URL. With app-level login disabled the page opens as a MEGlink
 * fragment; otherwise an ACTION_VIEW intent hands it to an external browser. Nothing is stored or
 * opened if the token request failed or the context is gone.
 */
package com.meldavo.nativenetworking.communication;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.github.scribejava.core.model.Token;
import com.github.scribejava.core.oauth.OAuth10aService;
import com.meldavo.ApplicationManager;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.utils.FragmentUtils;

import java.lang.ref.WeakReference;

public class OpenXingLoginPageTask extends AsyncTask<Void, Void, Void> {

	private WeakReference<Context> context;
	private OAuth10aService xingOAuthService;
	private String authorizationUrl;
	/**
	 * Written in doInBackground and read in onPostExecute; null after any failure.
	 */
	private Token requestToken;

	public OpenXingLoginPageTask(Context context, OAuth10aService xingOAuthService) {
		this.context = new WeakReference<Context>(context);
		this.xingOAuthService = xingOAuthService;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			requestToken = xingOAuthService.getRequestToken();
			// The URL is built from the token, so if either call throws, both fields are reset to
			// null together.
			authorizationUrl = xingOAuthService.getAuthorizationUrl(requestToken);
		} catch (Exception e) {
			requestToken = null;
			authorizationUrl = null;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		// Storing requires both the token and a live context. The URL is checked separately, after
		// storing.
		if ((requestToken != null) && (context.get() != null)) {
			String requestTokenToken = requestToken.getToken();
			if (requestTokenToken != null) {
				// A null token or secret is skipped, leaving whatever value was stored under that
				// key before.
				ApplicationManager.getAppSharedPreferences(context.get()).edit().putString("SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN", requestTokenToken).apply();
			}

			String requestTokenSecret = requestToken.getSecret();
			if (requestTokenSecret != null) {
				ApplicationManager.getAppSharedPreferences(context.get()).edit().putString("SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN_SECRET", requestTokenSecret).apply();
			}

			if (authorizationUrl != null) {
				// Without app level login the authorization page is opened as a
				// MEGlink fragment, otherwise in the browser
				if (EventsManager.getInstance().isAppLevelLoginEnabled() == false) {
					FragmentUtils.removeLastNetworkingFragmentFromStack((FragmentActivity) context.get());
					FragmentLauncher.handleMeglink((FragmentActivity) context.get(), "", Uri.parse(authorizationUrl).toString(), 0, null);
				} else {
					// With app-level login enabled the page goes to an external app through
					// ACTION_VIEW instead of staying in-app.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(authorizationUrl));
					context.get().startActivity(browserIntent);
				}
			}
		}
	}
}
