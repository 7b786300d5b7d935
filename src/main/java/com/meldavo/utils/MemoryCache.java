package com.meldavo.utils;

import android.graphics.drawable.Drawable;
import android.util.LruCache;

/**
 * Images already loaded by a screen, by url; the least recently used ones are dropped first.
 */
public class MemoryCache {

	private static final int MAX_ENTRIES = 50;

	private LruCache<String, Drawable> cache = new LruCache<String, Drawable>(MAX_ENTRIES);

	public void put(String url, Drawable drawable) {
		if (url != null && drawable != null) {
			cache.put(url, drawable);
		}
	}

	public Drawable get(String url) {
		return url == null ? null : cache.get(url);
	}

	public boolean isInCache(String url) {
		return get(url) != null;
	}
}
