/*
 * Lets the user pick a meeting date and time, with one tab per day key of
 * availableTimesIntervalsOrdered and each tab a GridFragment of that day's time slots. Picks made
 * in a grid come back through selectDateTime, which stores the choice and enables the select
 * button only when both date and time are set. Pressing select hands the date and time to the
 * DateTimeSetter and closes the dialog. Before a day's grid is built, its slots are tagged with
 * time slot ids from the availabilities container and with the status of any accepted or pending
 * meeting that starts at the same instant.
 */
package com.meldavo.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.nativenetworking.availability.AvailableTime;
import com.meldavo.nativenetworking.database.MeetingQueries;
import com.meldavo.nativenetworking.meeting.AvailabilitiesContainer;
import com.meldavo.nativenetworking.meeting.DateTimeLocationObject;
import com.meldavo.nativenetworking.meeting.DateTimeSelector;
import com.meldavo.nativenetworking.meeting.DateTimeSetter;
import com.meldavo.nativenetworking.meeting.LocationIdPair;
import com.meldavo.nativenetworking.meeting.Meeting;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.SlidingTabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CreateDateTimeChooserDialog extends DialogFragment implements DateTimeSelector {

    private DateTimeSetter dateTimeSetter;
    private Button setButton;
    private AvailabilitiesContainer availabilitiesContainer;
    private Map<Long, ArrayList<AvailableTime>> availableTimesIntervalsOrdered;
    private DayPagerAdapter dayPagerAdapter;
    private ViewPager dayViewPager;
    private DateTimeLocationObject selectedDateTimeLocationObject;

    /**
     * Arguments are held in fields rather than a Bundle. The starting selection carries only the
     * date and time passed in, with no location, and either may be null, which starts the button
     * disabled.
     */
    public CreateDateTimeChooserDialog(DateTimeSetter dateTimeSetter, AvailabilitiesContainer availabilitiesContainer, Map<Long, ArrayList<AvailableTime>> availableTimesIntervalsOrdered, String selectedDate, String selectedTime) {
        this.dateTimeSetter = dateTimeSetter;
        this.availabilitiesContainer = availabilitiesContainer;
        this.availableTimesIntervalsOrdered = availableTimesIntervalsOrdered;
        this.selectedDateTimeLocationObject = new DateTimeLocationObject(selectedDate, selectedTime, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.date_time_picker_layout, container, false);

        setButton = (Button) view.findViewById(R.id.submit_btn);
        setButton.setText(LocalizationManager.getString("select"));
        setButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Any exception from the setter or from dismiss is swallowed, so a setter
                        // that throws leaves the dialog open.
                        try {
                            if (dateTimeSetter != null) {
                                dateTimeSetter.setDateTime(selectedDateTimeLocationObject.date, selectedDateTimeLocationObject.time);
                            }
                            CreateDateTimeChooserDialog.this.dismiss();
                        } catch (Exception ignored) {}
                    }
                }
        );
        Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CreateDateTimeChooserDialog.this.dismiss();
                    }
                }
        );
        cancelBtn.setText(LocalizationManager.getString("cancel"));

        //getting each available date row
        dayPagerAdapter = new DayPagerAdapter(getChildFragmentManager(), availableTimesIntervalsOrdered);

        //set the paging container
        dayViewPager = (ViewPager) view.findViewById(R.id.dayContainerPager);

        dayViewPager.setAdapter(dayPagerAdapter);
        // One page on each side stays built. Pages further away are dropped by the state adapter
        // and rebuilt through getGridForDate, which reloads meetings each time.
        dayViewPager.setOffscreenPageLimit(1);

        SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) view
                .findViewById(R.id.dayPagerSlidingTabLayout);
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setViewPager(dayViewPager);
        mSlidingTabLayout.setSelectedIndicatorColors(CurrentEventConfigurationProvider.getEventPrimaryColor());

        // Runs after setButton is assigned above, since setSetButtonFor dereferences it.
        setSetButtonFor(selectedDateTimeLocationObject);
        return view;
    }

    private class DayPagerAdapter extends FragmentStatePagerAdapter {
        Long[] datesArray;

        DayPagerAdapter(FragmentManager fm, Map<Long, ArrayList<AvailableTime>> availableTimesIntervalsOrdered) {
            super(fm);
            // Tab order is the key iteration order of the map passed in, so tabs are in date order
            // only if that map iterates its keys in time order.
            datesArray = availableTimesIntervalsOrdered.keySet().toArray(new Long[availableTimesIntervalsOrdered.keySet().size()]);
        }

        @Override
        public Fragment getItem(int pos) {

            return getGridForDate(datesArray[pos]);

        }

        @Override
        public int getCount() {
            return datesArray.length;
        }

        @Override
        public CharSequence getPageTitle(int pos) {

            return DateTimeUtils.getTitleTabFormattedDate(getContext(), datesArray[pos]);
        }
    }

    /**
     * Builds the grid for one day key. The key is formatted as yyyy-MM-dd to find that day's free
     * slots, the same key fetches the day's ordered slots, and all accepted and pending meetings
     * are indexed by start time before the slots are annotated in place. Exceptions are swallowed,
     * so a failing lookup still yields a grid with whatever state was reached, possibly an empty
     * slot list and an empty date string.
     */
    private Fragment getGridForDate(long date) {
        String dateString = "";
        ArrayList<AvailableTime> availableTimes = new ArrayList<>();
        try {
            dateString = getDateOnlyFromLong(date);
            // May be null when the day has no free-slot entry;
            // insertFreeTimeSlotsIntoAvailableTimes checks for that.
            Map<String, List<LocationIdPair>> freeMap = availabilitiesContainer.getAvailabilities().get(dateString);
            availableTimes = availableTimesIntervalsOrdered.get(date);

            List<Meeting> meetings = MeetingQueries.getInstance(getContext()).getAllAcceptedAndPendingMeetings();

            Map<Long, Meeting> allStartTimes = getListOfAllStartTimes(meetings);
            insertFreeTimeSlotsIntoAvailableTimes(freeMap, availableTimes, allStartTimes);
        } catch (Exception ignored) {
        }

        return GridFragment.newInstance(dateString, selectedDateTimeLocationObject, availableTimes.toArray(new AvailableTime[availableTimes.size()]), this);
    }

    /**
     * Changes the AvailableTime objects shared with availableTimesIntervalsOrdered, so the tags
     * persist when pages are rebuilt. A slot whose 24-hour start string is a key of freeTimes gets
     * that entry's location/id pairs, and a slot whose start millis equal some meeting's start
     * date gets that meeting's status. Matching is exact: a meeting starting one millisecond off
     * leaves the slot untouched.
     */
    private void insertFreeTimeSlotsIntoAvailableTimes(Map<String, List<LocationIdPair>> freeTimes, ArrayList<AvailableTime> availableTimes, Map<Long, Meeting> allStartTimesMap) {
        Set<Long> keySet = allStartTimesMap.keySet();
        for (AvailableTime at : availableTimes) {
            String startTimeString = at.getStartTime24HFormat();
            if (freeTimes != null && freeTimes.containsKey(startTimeString)) {
                at.setTimeSlotId(freeTimes.get(startTimeString));
            }
            if (keySet.contains(at.getStartTimeMillis())) {
                at.setMeetingStatus(allStartTimesMap.get(at.getStartTimeMillis()).getStatus());
            }
        }
    }

    private Map<Long, Meeting> getListOfAllStartTimes(List<Meeting> meetings) {
        Map<Long, Meeting> allStartTimesMap = new HashMap<>();
        // Meetings that share a start time overwrite one another, so the last one in the list
        // decides the slot's status.
        for (Meeting m : meetings) {
            allStartTimesMap.put(m.getStartDate(), m);
        }
        return allStartTimesMap;
    }

    private String getDateOnlyFromLong(long dateLong) {
        Date date = new Date(dateLong);
        // Uses the device's default time zone, so a timestamp near midnight can map to a different
        // day string depending on the zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return format.format(date);
    }

    @Override
    public void selectDateTime(DateTimeLocationObject dateTimeObject) {
        this.selectedDateTimeLocationObject = dateTimeObject;
        setSetButtonFor(dateTimeObject);
    }

    @Override
    public DateTimeLocationObject getSelectedDateTimeLocationObject() {
        return selectedDateTimeLocationObject;
    }

    /**
     * Enabled only when an object exists and both its date and time are non-null; the location is
     * not checked.
     */
    private void setSetButtonFor(DateTimeLocationObject selectedDateTimeLocationObject) {
        if (selectedDateTimeLocationObject == null ||
                selectedDateTimeLocationObject.date == null ||
                selectedDateTimeLocationObject.time == null)
            setButton.setEnabled(false);
        else
            setButton.setEnabled(true);
    }
}
