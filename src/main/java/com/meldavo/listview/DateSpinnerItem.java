/*
 * Wraps a day as a millisecond time. toString formats it with the context, which is what a
 * spinner's ArrayAdapter displays.
 */
package com.meldavo.listview;

import android.content.Context;

import com.meldavo.utils.DateTimeUtils;

/**
 * A day to choose in the sessions list.
 */
public class DateSpinnerItem {
	private Context context;
	private long millis;

	public DateSpinnerItem(Context context, long millis) {
		this.context = context;
		this.millis = millis;
	}

	public long getMillis() {
		return millis;
	}

	@Override
	public String toString() {
		return DateTimeUtils.getTabFormattedDate(context, millis);
	}
}
