/*
 * Represents one time slot between two millisecond instants, with an interval value, and formats
 * it for display through DateTimeUtils using the stored context. The location/id pair list and the
 * meeting status are not set by the constructor; they are filled in later through setters.
 * hasFreeTimeSlots reads that list, so it returns false until setTimeSlotId has been given a
 * non-empty list. The constructor computes the 24-hour start string once, in the current event's
 * time zone, and caches it.
 */
package com.meldavo.nativenetworking.availability;

import android.content.Context;

import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.meeting.LocationIdPair;
import com.meldavo.utils.DateTimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;

public class AvailableTime {
	private Context context;
	private long startTime, endTime;
	private int interval;
	private List<LocationIdPair> locationPairList;
	private int meetingStatus;
	private String startTime24HFormatString;
		
	public long getStartTimeMillis() {
		return startTime;
	}
	
	public long getEndTimeMillis() {
		return endTime;
	}

	public int getIntervalInSeconds() {
		return interval;
	}
	
	public List<LocationIdPair> getLocationPairList() {
		return locationPairList;
	}

	public AvailableTime(Context context, long startTime, long endTime, int interval) {
		super();
		this.context = context;
		this.startTime = startTime;		
		this.endTime = endTime;
		this.interval = interval;
		// Computed at construction, so getStartTime24HFormat keeps the time zone of the event that
		// was current then, even if the current event changes later.
		this.startTime24HFormatString = getStartTime24H();
	}
	
	public String getDisplayTime() {
		// Formats both ends the same way and joins them with " - ".
		return DateTimeUtils.getFormattedTimeWithoutSeconds(context, startTime).concat(" - ").concat(DateTimeUtils.getFormattedTimeWithoutSeconds(context, endTime));
	}
	
	public String getStartTimeString() {
		return DateTimeUtils.getFormattedTimeWithoutSeconds(context, startTime);
	}
	
	public String getDisplayDay() {
		return DateTimeUtils.getFormattedDate(context, startTime); 
	}
	
	/**
	 * Truncates the start instant to 00:00:00.000 of its day; a start at 14:35 gives that day's
	 * midnight.
	 */
	public long getDayInMillis() {                
		// Calendar.getInstance and DateUtils.truncate use the device's default time zone, not the
		// event time zone used by getStartTime24H.
		Calendar dateCalendar = Calendar.getInstance();                
		dateCalendar.setTimeInMillis(startTime);    
		return DateUtils.truncate(dateCalendar.getTime(), Calendar.DAY_OF_MONTH).getTime();
	}
	
	public void setTimeSlotId(List<LocationIdPair> locationPairList) {
		this.locationPairList = locationPairList;
	}

	public void setMeetingStatus(int meetingStatus) {
		this.meetingStatus = meetingStatus;
	}

	public boolean hasFreeTimeSlots() {
			// A null list and an empty list both count as no free slots.
			return locationPairList != null && locationPairList.size() > 0;
	}

	public String getStartTime24HFormat() {
		return startTime24HFormatString;
	
	}
	
	public long getMeetingStatus() {
		return meetingStatus;
	}
	
	private String getStartTime24H() {
		String date24HFormat = "";
		// "HH" gives hours 00 to 23, so a start at 2:05 pm yields "14:05".
		SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm");
		Date date = new Date(this.startTime); 
		try {
			displayFormat.setTimeZone(EventsManager.getInstance().getCurrentEvent().getTimeZone());
			date24HFormat = displayFormat.format(date); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date24HFormat;
	}
}
