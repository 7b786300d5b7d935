/*
 * Displays one date's AvailableTime slots as a grid of 24-hour start times in a fragment dialog.
 * Each cell's styling is recomputed on every bind from the slot and from the selection held by the
 * DateTimeSelector, so the fragment keeps no selection of its own. Tapping a slot that has free
 * places and a meeting status of 0 or below reports it to the selector and rebinds the grid so the
 * highlight moves.
 */
package com.meldavo.dialogs;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.nativenetworking.availability.AvailableTime;
import com.meldavo.nativenetworking.meeting.DateTimeLocationObject;
import com.meldavo.nativenetworking.meeting.DateTimeSelector;
import com.meldavo.utils.GridFragmentUtils;

public class GridFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    private String date;
    private GridView gridView;
    private DateTimeSelector dateTimeSelector;
    private AvailableTime[] availableTimesArray;
    private ArrayAdapter<AvailableTime> adapter;

    /**
     * Stores the date, slots and selector on the new instance for onCreateView, the item binder
     * and onItemClick to read.
     */
    public static GridFragment newInstance(String date, DateTimeLocationObject selectedDateTimeLocationObject, AvailableTime[] availableTimesArray, DateTimeSelector dateTimeSelector){
        GridFragment gridFragment = new GridFragment();
        gridFragment.date = date;
        gridFragment.availableTimesArray = availableTimesArray;
        gridFragment.dateTimeSelector = dateTimeSelector;

        return gridFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.time_picker_grid, container, false);
        // The inflated layout's root is the GridView itself, hence the direct cast.
        gridView = (GridView)view;
        adapter = new ArrayAdapter<AvailableTime>(getActivity(), R.layout.timepicker_grid_item, availableTimesArray){
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // The base adapter binds each item's toString text into the view;
                // setGridViewItemForTime then replaces it with the start time and styling.
                View v = super.getView(position, convertView, parent);
                AvailableTime at = getItem(position);
                if(at != null) {
                    setGridViewItemForTime(v, at);
                }
                return v;
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        return view;
    }

    // colour selected, pending, accepted, free and blocked times
    private void setGridViewItemForTime(View view, AvailableTime availableTime){
        TextView textView = (TextView) view;
        textView.setText(availableTime.getStartTime24HFormat());
        // Selection takes precedence over every status. Otherwise status 1 gets the pending style
        // and 2 the accepted style, and only when neither applies does free capacity decide
        // between the free and blocked styles.
        if(isSelectedDateAndTime(date, availableTime.getStartTime24HFormat())){
            GridFragmentUtils.setSelected(textView);

        } else {
            GridFragmentUtils.setNotSelected(textView);
            if(availableTime.getMeetingStatus() == 1L){
                GridFragmentUtils.setMeetingStatusPending(textView);
            } else if(availableTime.getMeetingStatus() == 2L){
                GridFragmentUtils.setMeetingStatusAccepted(textView);
            } else if(availableTime.hasFreeTimeSlots()){
                GridFragmentUtils.setFreeTime(textView);
            } else {
                GridFragmentUtils.setBlockedTime(textView);
            }
        }
    }

    private boolean isSelectedDateAndTime(String date, String time){
        DateTimeLocationObject selectedDateTimeLocationObject = dateTimeSelector.getSelectedDateTimeLocationObject();

        // True only when the selector holds both a date and a time equal to this fragment's date
        // and the cell's start time; any null along the way gives false.
        return selectedDateTimeLocationObject != null && selectedDateTimeLocationObject.date != null
                && selectedDateTimeLocationObject.time != null && selectedDateTimeLocationObject.date.equals(date)
                && selectedDateTimeLocationObject.time.equals(time);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AvailableTime at = availableTimesArray[position];
        // Example: a slot with free places and status 0 is selected, while status 1 or 2, or no
        // free places, ignores the tap. The new object carries null as its location.
        if(at.hasFreeTimeSlots() && at.getMeetingStatus() <= 0) {
            this.dateTimeSelector.selectDateTime(new DateTimeLocationObject(date, at.getStartTime24HFormat(), null));
            // Rebinding every cell clears the old highlight and marks the new one, since each cell
            // re-reads the selector.
            adapter.notifyDataSetChanged();
        }
    }
}
