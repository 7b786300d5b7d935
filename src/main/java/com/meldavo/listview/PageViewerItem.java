/*
 * Pairs a time in milliseconds with the context needed to format it as a short or long tab date.
 * toString returns the short form, so a list adapter showing the item displays that date.
 */
package com.meldavo.listview;

import android.content.Context;

import com.meldavo.utils.DateTimeUtils;

public class PageViewerItem {
	private Context context;
	private long millis;
	
	public PageViewerItem(Context context, long millis) {
		this.context = context;
		this.millis = millis;
	}
	
	public long getMillis() {
		return millis;
	}
	
	public String getDate() {
		return DateTimeUtils.getTabFormattedDate(context, millis);
	}
	
	public String getLongDate() {
		return DateTimeUtils.getTabLongFormattedDate(context, millis);
	}
	
	@Override
	public String toString() {
		return getDate();
	}
}
