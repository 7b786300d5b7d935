/*
 * Shows either a remote page or a supplied HTML string in a WebView, with a progress bar that
 * follows page loading. newInstance stores the title and one content source, and keeps only the
 * link when both are given. onCreateView inflates the layout, applies the settings, loads that
 * source and installs a client that routes each navigation. The client sends mail and phone links
 * to other apps, opens PDF addresses through the docs.google.com viewer, hands meglink addresses
 * to FragmentLauncher and loads everything else in place. The back key steps back through WebView
 * history, and the link and HTML survive a saved-state round trip.
 */
package com.meldavo.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;

public class WebviewFragment extends BaseFragment
{
	private String link = null;
	private String title = null;
	private String htmlString = null;

    ProgressBar progressBar;
	WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	public static WebviewFragment newInstance(String title, String link, String htmlString)
	{
		WebviewFragment webviewFragment = new WebviewFragment();

		if (title != null)
			webviewFragment.title = title;

		// The HTML is stored only when no link is given, so passing both keeps just the link.
		if (link != null)
			webviewFragment.link = link;
		else if (htmlString != null)
			webviewFragment.htmlString = htmlString;

		return webviewFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.webview_fragment, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		// Visible from the start; onPageFinished hides it and onPageStarted shows it again for
		// each new load.
		progressBar.setVisibility(View.VISIBLE);

		webView = (WebView) view.findViewById(R.id.webview);
        // setWebViewPreferences also starts the first load, so webView must already be assigned by
        // this point.
        setWebViewPreferences();
        setWebviewClient();

		return view;
	}

	@Override
	public void onResume()
	{
		// The title is looked up through LocalizationManager as a key; a null or empty title
		// leaves the activity title unchanged.
		if(isTitleUpdateAllowed() && !TextUtils.isEmpty(title))
			getActivity().setTitle(LocalizationManager.getString(title));

		super.onResume();
	}

	@Override
	public void onDestroyView()
	{
		if (webView != null)
		{
			// A plain WebViewClient replaces the anonymous one, which holds this fragment and its
			// progress bar, before the view reference is dropped.
			webView.setWebViewClient(new WebViewClient());
		}
		webView = null;		
		super.onDestroyView();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		boolean returnValue = false;
		// Only the key release is handled, so the down event passes through and one press steps
		// back once.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP))
		{
			if (webView != null && webView.canGoBack())
			{
				webView.goBack();

				// An entry loaded by loadDataWithBaseURL with a null history URL reads as
				// about:blank, so landing on it reloads htmlString to draw it again.
				if (!TextUtils.isEmpty(htmlString) && webView.getUrl().equalsIgnoreCase("about:blank"))
					webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);

				// Returning true consumes the back press; with no history false is returned and
				// the host handles the key.
				returnValue = true;
			}
		}

		return returnValue;
	}

	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);

        if (EventsManager.getInstance().isHomeButtonVisibleInApp())
            addHomeMenuItem(menu);
	}

	@Override
	public void saveInstanceState(Bundle outState)
	{
		super.saveInstanceState(outState);
		
		// These keys must match the ones read in restoreInstanceState.
		outState.putString("link", link);
		outState.putString("htmlString", htmlString);
	}
	
	@Override
	protected void restoreInstanceState(Bundle savedInstanceState)
	{
		super.restoreInstanceState(savedInstanceState);
		
		if (savedInstanceState != null)
		{
			link = savedInstanceState.getString("link");
			htmlString = savedInstanceState.getString("htmlString");
		}
	}

    private void setWebViewPreferences()
    {
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setFocusableInTouchMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");

		CookieSyncManager.createInstance(getActivity());
		CookieManager cookieManager = CookieManager.getInstance();
		// All cookies are removed each time the view is set up, so pages open without earlier
		// sessions.
		cookieManager.removeAllCookie();

        // A non-empty link takes precedence; with neither source set nothing loads and the
        // progress bar stays visible.
        if (!TextUtils.isEmpty(link) )
		{
            // The wide viewport is used only for remote pages, so they use their own viewport
            // width while overview mode fits them to the screen.
            webView.getSettings().setUseWideViewPort(true);
        	webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
    		webView.loadUrl(link);
		}
        else if(!TextUtils.isEmpty(htmlString))
        {
        	webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
    		webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
        }
    }

    private void setWebviewClient()
    {
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Mail and phone addresses go to whichever app handles ACTION_VIEW; if none exists
                // the error is only printed and the page stays as it is.
                if (url.startsWith("mailto:") || url.startsWith("tel:"))
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                else if (url.endsWith("pdf") || url.endsWith("PDF"))
                {
                    if (url.startsWith("http://docs.google") || url.startsWith("https://docs.google"))
                        webView.loadUrl(url);
                    else
                    {
                        String pdf = "http://docs.google.com/gview?embedded=true&url=";
                        pdf += Uri.encode(url);
                        webView.loadUrl(pdf);
                    }
                }
                else if (url.startsWith("meglink") || url.startsWith("meg-"))
                {
                    FragmentLauncher.handleMeglink(getActivity(), "", url, 0, null);
                }
                else
                {
                    webView.loadUrl(url);
                }

                // Every branch returns true, so the WebView never navigates by itself; each load
                // goes through the explicit loadUrl calls above.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(final WebView webView, final SslErrorHandler sslErrorHandler, SslError sslError)
            {
                // Loading waits for the user's choice: continue lets the handler proceed, while
                // cancel stops the load and clears the SSL choices the WebView remembers.
                AlertDialog.Builder sslErrorPromptBuilder = new AlertDialog.Builder(getActivity());
                sslErrorPromptBuilder.setTitle(getActivity().getResources().getString(R.string.ssl_error_title))
                        .setMessage(getActivity().getResources().getString(R.string.ssl_error_message))
                        .setPositiveButton(LocalizationManager.getString("continue"), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                sslErrorHandler.proceed();
                            }
                        })
                        .setNegativeButton(LocalizationManager.getString("cancel"), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                sslErrorHandler.cancel();
                                webView.clearSslPreferences();
                            }
                        });
                sslErrorPromptBuilder.show();
            }
        });
    }
}
