/*
 * Parses a JSON object of dates into a nested map from date string to time string to a list of
 * LocationIdPair. Each time maps to an array of two-string arrays. While parsing it records the
 * first date, time and pair it meets, in the order the JSONObject yields its keys. The only way to
 * fill an instance is fromJsonObject, which runs initFromJSON once on a new container. The getters
 * then return the map and the recorded firsts, which stay null when nothing was found.
 */
package com.meldavo.nativenetworking.meeting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvailabilitiesContainer {
	/**
	 * Outer key is the date string and inner key is the time string, exactly as they appear in the
	 * JSON.
	 */
	private Map<String, Map<String, List<LocationIdPair>>> availabilities = new HashMap<>();
	private String firstAvailableDate, firstAvailableTime;
	private LocationIdPair firstAvailableLocation;

	private void initFromJSON(JSONObject dates) {
		firstAvailableDate = null;
		firstAvailableTime = null;
		firstAvailableLocation = null;

		JSONArray locationIdPairArray;

		Iterator<String> dateKeys = dates.keys();
		while (dateKeys.hasNext()) {
			String dateKey = dateKeys.next();
			// The date is recorded before its value is parsed, so a date whose value turns out not
			// to be an object can still become the first date.
			if (firstAvailableDate == null) {
				firstAvailableDate = dateKey;
			}

			try {
				JSONObject times = dates.getJSONObject(dateKey);

				Iterator<String> timeKeys = times.keys();
				Map<String, List<LocationIdPair>> timesMap = new HashMap<>();
				while (timeKeys.hasNext()) {
					String timeKey = timeKeys.next();
					// The first time key seen anywhere wins. If the first date holds an empty
					// object, the time comes from a later date while the date stays the first one.
					if (firstAvailableTime == null) {
						firstAvailableTime = timeKey;
					}

					try {
						List<LocationIdPair> locationIdList = new ArrayList<>();
						JSONArray locationArray = times.getJSONArray(timeKey);

						for (int i = 0; i < locationArray.length(); i++) {
							locationIdPairArray = locationArray.optJSONArray(i);
							// Index 0 and index 1 of each inner array form the pair. A missing
							// string throws JSONException, which drops that whole time entry.
							LocationIdPair locationIdPair = new LocationIdPair(locationIdPairArray.getString(0), locationIdPairArray.getString(1));
							locationIdList.add(locationIdPair);

							if (firstAvailableLocation == null) {
								firstAvailableLocation = locationIdPair;
							}
						}

						timesMap.put(timeKey, locationIdList);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				availabilities.put(dateKey, timesMap);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static AvailabilitiesContainer fromJsonObject(JSONObject json) {
		AvailabilitiesContainer availabilities = new AvailabilitiesContainer();
		availabilities.initFromJSON(json);
		return availabilities;
	}

	public Map<String, Map<String, List<LocationIdPair>>> getAvailabilities() {
		return availabilities;
	}

	public String getFirstAvailableDate() {
		return firstAvailableDate;
	}

	public String getFirstAvailableTime() {
		return firstAvailableTime;
	}

	public LocationIdPair getFirstAvailableLocation() {
		return firstAvailableLocation;
	}
}
