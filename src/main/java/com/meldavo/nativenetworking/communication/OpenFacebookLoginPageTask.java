/*
 * Fetches a Facebook OAuth 2.0 authorization URL off the main thread and then shows it. Normally
 * it opens as a MEGlink fragment; when app-level login is enabled it opens in a WebView inside an
 * alert dialog. The dialog's WebView client watches every navigation. Once a URL containing
 * "facebook_import" appears, triggerImport takes its "code" parameter and passes it to
 * NativeNetworkingManager.loginAndImportWithLinkedIn with type IMPORT, and the dialog is
 * cancelled. The base class is com.artifex.mupdf's AsyncTask, not the platform one.
 */
package com.meldavo.nativenetworking.communication;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.artifex.mupdf.AsyncTask;
import com.github.scribejava.core.oauth.OAuth20Service;
import com.meldavo.LocalizationManager;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.MeglinkUtils;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

public class OpenFacebookLoginPageTask extends AsyncTask<Void, Void, Void> {

	private WeakReference<Context> context;
	private OAuth20Service facebookOAuthService = null;
	private String authorizationUrl;

	public OpenFacebookLoginPageTask(Context context, OAuth20Service facebookOAuthService) {
		this.context = new WeakReference<Context>(context);
		this.facebookOAuthService = facebookOAuthService;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// A failure is only printed and leaves authorizationUrl null, so onPostExecute shows
			// nothing.
			authorizationUrl = facebookOAuthService.getAuthorizationUrl();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if ((authorizationUrl != null) && (context.get() != null)) {

			// Without app level login the authorization page is opened as a
			// MEGlink fragment, otherwise inside a dialog
			if (EventsManager.getInstance().isAppLevelLoginEnabled() == false) {
				// The topmost networking fragment is removed before the MEGlink handler opens the
				// page in its place.
				FragmentUtils.removeLastNetworkingFragmentFromStack((FragmentActivity) context.get());
				FragmentLauncher.handleMeglink((FragmentActivity) context.get(), "", Uri.parse(authorizationUrl).toString(), 0, null);
			} else {
				openLoginDialog();
			}
		}
	}

	private void openLoginDialog() {
		if (context.get() != null) {
			// Use an Alert dialog
			AlertDialog.Builder alert = new AlertDialog.Builder(context.get());
			alert.setTitle(LocalizationManager.getString("import_dialog_title"));

			// Use a Webview inside the dialog
			WebView wv = new WebView(context.get()) {
				@Override
				public boolean onCheckIsTextEditor() {
					return true;
				}
			};

			alert.setView(wv);
			alert.setNegativeButton(LocalizationManager.getString("cancel"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});

			// show() returns the dialog it displays; it is kept final so the client below can
			// cancel it.
			final AlertDialog alertDialog = alert.show();
			wv.loadUrl(authorizationUrl);

			wv.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every URL is reloaded in this same WebView and true is returned, so
					// navigation never leaves the dialog. The import check runs after the load has
					// started.
					view.loadUrl(url);

					if (url != null) {
						if (url.contains("facebook_import")) {
							triggerImport(url);
							if (alertDialog != null) {
								alertDialog.cancel();
							}
						}
					}

					return true;
				}
			});
		}
	}

	private void triggerImport(String meglinkUrl) {
		// A null parameter table ends here silently. A URL without a "code" key passes null on as
		// the authorization code.
		final Hashtable<String, String> megLinkParameters = MeglinkUtils.getMegLinkParameters(meglinkUrl);
		if (megLinkParameters != null) {
			if (context.get() != null) {
				String authorizationCode = megLinkParameters.get("code");

				// Login into the user's account and import the account data
				NativeNetworkingManager.getInstance(context.get()).loginAndImportWithLinkedIn(context.get(), authorizationCode, NativeNetworkingManager.NetworkingAuthenticationType.IMPORT);
			}
		}
	}
}
