/*
 * Callback contract that receives a chosen date and time as two strings.
 */
package com.meldavo.nativenetworking.meeting;

public interface DateTimeSetter {
	void setDateTime(String date, String time);
}
