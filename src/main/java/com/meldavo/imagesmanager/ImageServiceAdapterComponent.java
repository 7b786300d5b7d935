/*
 * Links image downloads to rows of an AdapterView. Each URL is recorded against the list position
 * that asked for it, then submitted through the activity component with this object as the
 * listener. When the bitmap arrives it is cached and, if that row's child view is on screen, drawn
 * into the row's image view. applyCachedImage fills rows straight from the shared memory cache.
 */
package com.meldavo.imagesmanager;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.utils.CustomCursorAdapterUtils;
import com.meldavo.utils.MemoryCache;

import java.util.HashMap;

public class ImageServiceAdapterComponent implements ImageServiceListener {

	private ImageServiceActivityComponent activityComponent;
	/**
	 * URL to adapter position; one position per URL, so a later request for the same URL
	 * overwrites the earlier position.
	 */
	private HashMap<String, Integer> managedRequests;
	private AdapterView<?> listView;
	private int imageViewId;
	/**
	 * Added to the child index when mapping an adapter position to a child view.
	 */
	private int topViews;
	private MemoryCache memoryCache;

	public ImageServiceAdapterComponent(ImageServiceActivityComponent activityComponent, AdapterView<?> listView, int imageViewId, int topViews) {
		this.activityComponent = activityComponent;
		managedRequests = new HashMap<String, Integer>();
		this.listView = listView;
		this.imageViewId = imageViewId;
		this.topViews = topViews;
		memoryCache = activityComponent.getMemoryCache();
	}

	public void addManagedImageRequest(String url, int position) {
		managedRequests.put(url, position);
		activityComponent.addManagedImageRequest(url, this);
	}

	public void setTopViews(int topViews, AdapterView<?> listView) {
		this.listView = listView;
		this.topViews = topViews;
	}

	@Override
	public void onImageDownloaded(String url, Bitmap bitmap) {
		Integer pos = managedRequests.remove(url);
		// Cached before the on-screen check, so a row scrolled off now can pick the image up
		// through applyCachedImage later.
		memoryCache.put(url, new BitmapDrawable(listView.getResources(), bitmap));
		int start = listView.getFirstVisiblePosition();
		// Example: position 12, first visible 10 and topViews 1 give child index 3; an index
		// outside the child range means the row is not shown and only the cache is updated.
		int loc = pos - start + topViews;
		if (loc >= 0 && loc < listView.getChildCount()) {
			View child = listView.getChildAt(loc);
			View imageView = child.findViewById(getImageViewId());
			if (imageView != null && imageView instanceof ImageView) {
				((ImageView) imageView).setImageBitmap(bitmap);
				imageView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Returns true only when both a cached drawable and the image view exist; otherwise the icon
	 * is set up as hidden for the alias and false is returned.
	 */
	public boolean applyCachedImage(String url, View view, DatabaseEntityHelper.DatabaseEntityAliases alias) {
		boolean applied = false;
		BitmapDrawable bitmap = (BitmapDrawable) memoryCache.get(url);
		ImageView imageView = (ImageView) view.findViewById(getImageViewId());
		View iconLayout = view.findViewById(R.id.icon_layout);
		if (bitmap != null && imageView != null) {
			imageView.setImageDrawable(bitmap);
			imageView.setVisibility(View.VISIBLE);
			if (iconLayout != null) {
				iconLayout.setVisibility(View.VISIBLE);
			}
			applied = true;
		} else {
			CustomCursorAdapterUtils.configureListIconHiddenState(imageView, iconLayout, alias);
		}
		return applied;
	}

	public int getImageViewId() {
		return imageViewId;
	}

	public void setAdapterView(AdapterView<?> adapterView) {
		listView = adapterView;
	}

	public boolean isInCache(String url) {
		return memoryCache.isInCache(url);
	}
}
