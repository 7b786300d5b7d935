/*
 * Callback contract for choosing a DateTimeLocationObject and reading back the current choice.
 */
package com.meldavo.nativenetworking.meeting;

public interface DateTimeSelector {
	void selectDateTime(DateTimeLocationObject object);
	DateTimeLocationObject getSelectedDateTimeLocationObject();
}
