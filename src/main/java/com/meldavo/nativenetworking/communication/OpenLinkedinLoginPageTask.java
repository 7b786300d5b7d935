/*
 * Fetches a LinkedIn OAuth 2.0 authorization URL in the background and then shows it on the main
 * thread. With app-level login disabled it opens as a MEGlink fragment. Otherwise it opens in a
 * JavaScript-enabled WebView inside an alert dialog whose cache is cleared first. The dialog's
 * WebView client follows each navigation. When a URL containing "linkedin_import" appears,
 * triggerImport takes its "code" parameter and starts
 * NativeNetworkingManager.loginAndImportWithLinkedIn with type IMPORT, then the dialog is
 * cancelled. The base class is com.artifex.mupdf's AsyncTask.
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

public class OpenLinkedinLoginPageTask extends AsyncTask<Void, Void, Void> {

	private WeakReference<Context> context;
	private OAuth20Service linkedinOAuthService = null;
	private String authorizationUrl;

	public OpenLinkedinLoginPageTask(Context context, OAuth20Service linkedinOAuthService) {
		this.context = new WeakReference<Context>(context);
		this.linkedinOAuthService = linkedinOAuthService;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// On failure the trace is printed and authorizationUrl stays null.
			authorizationUrl = linkedinOAuthService.getAuthorizationUrl();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// A null URL, left by a failed fetch, ends the task with nothing shown.
		if (authorizationUrl != null) {
			// Without app level login the authorization page is opened as a
			// MEGlink fragment, otherwise inside a dialog
			if (EventsManager.getInstance().isAppLevelLoginEnabled() == false) {
				// The MEGlink handler needs a FragmentActivity, so the context is cast to one.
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

			// The shown dialog is captured so the client below can cancel it once the import URL
			// is reached.
			final AlertDialog alertDialog = alert.show();

			// Clear cache and history.
			wv.clearCache(true);
			// History is cleared after the cache, both before the first load.
			wv.clearHistory();

			// Load the authorization page.
			wv.loadUrl(authorizationUrl);

			// Enable JavaScript.
			wv.getSettings().setJavaScriptEnabled(true);
			// Windows opened by the page's script are allowed without a user gesture.
			wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

			wv.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Each URL is loaded back into the same view and true is returned, so every
					// step of the login stays inside the dialog.
					view.loadUrl(url);

					if (url != null) {
						// Only a URL containing "linkedin_import" starts the import. All others
						// just keep loading in the dialog.
						if (url.contains("linkedin_import")) {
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
		// A null parameter table ends here silently. If "code" is absent, null is passed to the
		// manager.
		final Hashtable<String, String> megLinkParameters = MeglinkUtils.getMegLinkParameters(meglinkUrl);
		if (megLinkParameters != null) {
			if (context.get() != null) {
				String authorizationCode = megLinkParameters.get("code");

				// Login into the user's account and import the user's Linkedin
				// account data
				NativeNetworkingManager.getInstance(context.get()).loginAndImportWithLinkedIn(context.get(), authorizationCode, NativeNetworkingManager.NetworkingAuthenticationType.IMPORT);
			}
		}
	}
}
