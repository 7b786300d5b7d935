/*
 * Mutable holder of three public strings for date, time and location, filled directly or through
 * the constructor.
 */
package com.meldavo.nativenetworking.meeting;

public class DateTimeLocationObject {
	public String date, time, location;

	public DateTimeLocationObject() {

	}

	public DateTimeLocationObject(String date, String time, String location) {
		this();
		this.date = date;
		this.time = time;
		this.location = location;
	}
}
