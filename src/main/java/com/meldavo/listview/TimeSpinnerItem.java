package com.meldavo.listview;

import android.content.Context;

import com.meldavo.utils.DateTimeUtils;

/**
 * A time of day to choose in the sessions list.
 */
public class TimeSpinnerItem {
	private Context context;
	private long millis;

	public TimeSpinnerItem(Context context, long millis) {
		this.context = context;
		this.millis = millis;
	}

	public long getMillis() {
		return millis;
	}

	@Override
	public String toString() {
		return DateTimeUtils.getFormattedTimeWithoutSeconds(context, millis);
	}
}
