/*
 * Shows one more-tab entry in a WebView, set up from a ContentValues row that setValues receives
 * before the view is built. A "link" entry loads its value as a url; a "detail" entry writes its
 * HTML description to a cache file and loads that file. Any other type leaves the page empty with
 * the progress bar showing. The custom WebViewClient keeps navigation inside the view, sends
 * mailto and tel links to other apps, wraps PDF links in the Google Docs viewer and passes meglink
 * links to FragmentLauncher. Title, type, description and value go through the base fragment's
 * save and restore hooks, and the back key steps through the web history.
 */
package com.meldavo.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class MoreTabFragment extends BaseFragment {

	/**
	 * Compared case-insensitively against the entry's type column.
	 */
	public static final String TYPE_MARKET = "market";
	public static final String TYPE_DETAIL = "detail";
	public static final String TYPE_IMAGE = "image";
	public static final String TYPE_LINK = "link";
	public static final String TYPE_PHONE = "phone";

	private String title;
	private String type;
	private String description;
	private String value;
	/**
	 * Kept as a field so the WebViewClient can load redirected urls into the same view.
	 */
	WebView webView;
	ContentValues moreTabValues;

	@Override
	public void setValues(String title, ContentValues moreTabValues) {
		this.moreTabValues = moreTabValues;
		type = moreTabValues.getAsString(EntityColumns.MORE_TAB.TYPE);
		description = moreTabValues.getAsString(EntityColumns.MORE_TAB.DESCRIPTION);
		this.title = title;
		value = moreTabValues.getAsString(EntityColumns.MORE_TAB.VALUE);
	}

	/**
	 * Read once, in showWebView, so it must be set before the view is created.
	 */
	boolean useWideViewPort = false;

	public void setUseWideViewPort(boolean useWideViewPort) {
		this.useWideViewPort = useWideViewPort;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.more_tab_item, container, false);
		// The layout may lack a progress bar, hence the null checks in this method.
		ProgressBar progressBar = ((ProgressBar) view.findViewById(R.id.progressBar));

		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}

		webView = ((WebView) view.findViewById(R.id.more_tab_webview));

		// A scale of 0 is the WebView default; it lets overview mode and the viewport settings
		// below pick the initial zoom.
		webView.setInitialScale(0);

		if (type.equalsIgnoreCase(TYPE_LINK)) {

			showWebView(progressBar, value);
		} else if (type.equalsIgnoreCase(TYPE_DETAIL)) {
			if (description != null) {
				// The description is written to the cache file again each time the view is
				// created.
				showWebView(progressBar, getDescriptionUrl(getActivity(), description));
			} else {
				if (progressBar != null)
					progressBar.setVisibility(View.GONE);
			}
		}

		return view;
	}

	@SuppressLint("SetJavaScriptEnabled")
    private void showWebView(final ProgressBar progressBar, final String link) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// When true, the page's viewport meta width is honored and the default zoom is FAR; when
		// false, the zoom is MEDIUM.
		webView.getSettings().setUseWideViewPort(useWideViewPort);
		webView.setFocusableInTouchMode(true);

		if (useWideViewPort) {
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else {
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		}

		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}

		webView.loadUrl(link);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		webView.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView wv, String url) {

				if (!url.startsWith("mailto:") && !url.startsWith("tel:")) {
					// Only all-lowercase or all-uppercase endings match; a mixed-case "Pdf" falls
					// through to a plain load.
					if (url.endsWith("pdf") || url.endsWith("PDF")) {
						// A docs.google url is loaded as is, so a viewer link ending in pdf is not
						// wrapped a second time.
						if (url.startsWith("http://docs.google") || url.startsWith("https://docs.google")) {
							webView.loadUrl(url);
						} else {
							String newUrl = "http://docs.google.com/gview?embedded=true&url=" + Uri.encode(url);
							webView.loadUrl(newUrl);
						}
					} else {

						// Links starting with "meglink" or "meg-" go to FragmentLauncher with an
						// empty title instead of into the web view.
						if (url.startsWith("meglink") || url.startsWith("meg-")) {
							FragmentLauncher.handleMeglink(getActivity(), "", url,0, null);
						} else {
							webView.loadUrl(url);
						}
					}
				} else {
					// mailto and tel links open in another app through ACTION_VIEW; if none is
					// installed the error is only logged and the page stays.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}

				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			// Asks the user on each SSL error; cancel also runs clearSslPreferences, which drops
			// earlier proceed choices so later errors prompt again.
			public void onReceivedSslError(final WebView webView, final SslErrorHandler sslErrorHandler, SslError sslError) {
				AlertDialog.Builder sslErrorPromptBuilder = new AlertDialog.Builder(getActivity());
				sslErrorPromptBuilder
						.setTitle(getActivity().getResources().getString(R.string.ssl_error_title))
						.setMessage(getActivity().getResources().getString(R.string.ssl_error_message))
						.setPositiveButton(LocalizationManager.getString("continue"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								sslErrorHandler.proceed();
							}
						}).setNegativeButton(LocalizationManager.getString("cancel"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								sslErrorHandler.cancel();
								webView.clearSslPreferences();
							}
						});
				sslErrorPromptBuilder.show();
			}

			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void saveInstanceState(Bundle outState) {
		super.saveInstanceState(outState);
		// Each key must match the one restoreInstanceState reads; the value is stored under
		// "link".
		outState.putString(EntityColumns.MORE_TAB.TITLE, title);
		outState.putString("description", description);
		outState.putString("type", type);
		outState.putString("link", value);
	}

	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {
		super.restoreInstanceState(savedInstanceState);

		// A null bundle leaves the fields as setValues set them.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString(EntityColumns.MORE_TAB.TITLE);
			description = savedInstanceState.getString("description");
			type = savedInstanceState.getString("type");
			value = savedInstanceState.getString("link");
		}
	}

	private String getDescriptionUrl(Context context, String description) {
		// Uses one fixed file name in the cache dir, so each detail view overwrites it; on
		// IOException the same file url is still returned, pointing to an older or missing file.
		File f = new File(context.getCacheDir(), "description.html");

		try {
			FileWriter fw = new FileWriter(f);
			try {
				// FileWriter uses the platform default charset, UTF-8 on Android, which matches
				// the "utf-8" encoding set on the WebView.
				fw.write(description);
				fw.flush();
			} finally {
				fw.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return "file://" + f.getAbsolutePath();
	}

	@Override
	public void onResume() {
		if (isTitleUpdateAllowed()) {
			// Shows the entry's title only when the base fragment allows title updates, before
			// super.onResume.
			getActivity().setTitle(title);
		}
		super.onResume();

	}

	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (EventsManager.getInstance().isHomeButtonVisibleInApp()) {
			addHomeMenuItem(menu);
		}

	}

	/*
	 * Goes back in the web view history when the back key is released.
	 */

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returns false when there is no view or no history, so the back press falls through to
		// the default handling; the web view is found by id from getView rather than through the
		// field.
		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			View view = getView();

			if (view == null) {
				return handled;
			}

			WebView mWebView = (WebView) view.findViewById(R.id.more_tab_webview);
			if (mWebView != null) {
				if (mWebView.canGoBack()) {

					mWebView.goBack();
					handled = true;
				}
			}
		}
		return handled;
	}
}
