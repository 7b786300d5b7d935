/*
 * Renders one configured column of the cursor's first row as HTML inside a WebView shown as a
 * single list row. getView configures the WebView on every bind and installs a client that sends
 * each navigation either to the app's link handler or to an ACTION_VIEW intent. It then rewrites
 * the stored HTML's font size and asterisks before loading it. An empty or missing value leaves
 * whatever the WebView showed before.
 */
package com.meldavo.detailview.sections;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldavo.ApplicationManager;
import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.utils.Utils;

import java.util.regex.Pattern;

@SuppressLint("SetJavaScriptEnabled")
public class DescriptionInWebviewSectionAdapter extends MegCursorAdapter {

	public DescriptionInWebviewSectionAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, String databaseColumn) {
		super(context, layout, c, from, to, flags);
		this.context = context;
		this.databaseColumn = databaseColumn;
	}

	Context context;
	String databaseColumn;

	@Override
	public int getCount() {
		Cursor cursor = getCursor();
		// One row for any non-empty cursor, whether or not the configured column holds a value.
		if (cursor != null && cursor.getCount() > 0) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolderItem;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.detail_view_section_description_item, null);
			viewHolderItem = new ViewHolderItem();
			viewHolderItem.webView = (WebView) convertView.findViewById(R.id.webview);
			convertView.setTag(viewHolderItem);
		} else {
			viewHolderItem = (ViewHolderItem) convertView.getTag();
		}

		viewHolderItem.webView.getSettings().setJavaScriptEnabled(true);
		viewHolderItem.webView.getSettings().setDefaultTextEncodingName("utf-8");

		viewHolderItem.webView.setVerticalScrollBarEnabled(false);
		viewHolderItem.webView.setHorizontalScrollBarEnabled(false);

		// Not focusable, so the embedded WebView does not take focus away from the surrounding
		// list.
		viewHolderItem.webView.setFocusable(false);
		viewHolderItem.webView.setFocusableInTouchMode(false);

		viewHolderItem.webView.setScrollContainer(false);

		// A new client is installed on each bind and replaces the previous one.
		viewHolderItem.webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView wv, String url) {
				// Returning true keeps the WebView from navigating by itself. Only mailto and tel
				// URLs go to the system, and every other URL, including ordinary web addresses,
				// goes to FragmentLauncher.handleMeglink.
				if (url.contains("meglink") || url.startsWith("meg-")) {
					FragmentLauncher.handleMeglink((FragmentActivity) DescriptionInWebviewSectionAdapter.this.context, "", url, 0, null);
				} else if (url.startsWith("mailto:") || url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					DescriptionInWebviewSectionAdapter.this.context.startActivity(intent);
				} else { // handled as a meglink by default
					FragmentLauncher.handleMeglink((FragmentActivity) DescriptionInWebviewSectionAdapter.this.context, "", url, 0, null);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@Override
			public void onReceivedSslError(final WebView webView, final SslErrorHandler sslErrorHandler,
					SslError sslError) {
				// Defers to the default handling, which cancels the load when an SSL error occurs.
				super.onReceivedSslError(webView, sslErrorHandler, sslError);
			}

		});

		Cursor cursor = getCursor();
		if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0 && cursor.moveToFirst()) {

			ContentValues contentValues = new ContentValues();
			DatabaseUtils.copyCursorToContentValues(cursor, contentValues);

			String descriptionValue = contentValues.getAsString(databaseColumn);
			if (!TextUtils.isEmpty(descriptionValue)) {
				descriptionValue = getDescriptionToSupportedHtmlFormat(descriptionValue);
				// A null base URL is passed, and utf-8 matches the default encoding set above.
				viewHolderItem.webView.loadDataWithBaseURL(null, descriptionValue, "text/html", "utf-8", null);
			}
		}

		return convertView;
	}

	private static class ViewHolderItem {
		WebView webView;
	}

	/**
	 * Replaces only the first literal "font-size: 11pt;" with the size from an integer resource
	 * named by "xsmall" plus the app's font style; a value of 14 gives "font-size: 14pt;".
	 * Pattern.quote makes the asterisk literal, so the first two asterisks, wherever they occur,
	 * become "body", and any further asterisks stay as they are.
	 */
	private String getDescriptionToSupportedHtmlFormat(String description) {
		String result = description;
		int size = context.getResources().getInteger(Utils.getResourcesInteger("xsmall".concat(ApplicationManager.getInstance(context).getFontStyle())));

		System.out.println("Description text font size:" + size);

		result = result.replaceFirst(Pattern.quote("font-size: 11pt;"), "font-size: " + size + "pt;");
		result = result.replaceFirst(Pattern.quote("*"), "body");
		result = result.replaceFirst(Pattern.quote("*"), "body");

		return result;
	}

}
