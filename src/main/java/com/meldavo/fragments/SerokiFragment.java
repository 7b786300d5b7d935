package com.meldavo.fragments;

import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.main.BaseFragment;

/**
 * The Seroki page: a web link is shown as given; a meglink naming Seroki opens the event's
 * configured Seroki link.
 */
public class SerokiFragment {

	public static BaseFragment newInstance(String url) {
		String link = url;
		if (url == null || !(url.startsWith("http") || url.startsWith("www"))) {
			link = CurrentEventConfigurationProvider.getSerokiLink();
		}

		WebviewFragment webviewFragment = WebviewFragment.newInstance("seroki", link, null);
		webviewFragment.setTitleUpdateAllowed(true);
		return webviewFragment;
	}
}
