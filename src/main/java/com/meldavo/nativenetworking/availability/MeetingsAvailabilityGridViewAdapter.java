package com.meldavo.nativenetworking.availability;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldavo.R;

import java.util.ArrayList;

/**
 * The time slots of one day as grid cells. A slot that overlaps a blocked time span is shown as
 * blocked; a tap toggles it by adding its span to, or cutting it out of, the blocked list, which
 * is shared with the other days and sent when the availability is saved.
 */
public class MeetingsAvailabilityGridViewAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<AvailableTime> availableTimesList;
    private final ArrayList<AvailableTime> blockedTimesList;

    public MeetingsAvailabilityGridViewAdapter(Context context, ArrayList<AvailableTime> availableTimesList, ArrayList<AvailableTime> blockedTimesList) {
        this.context = context;
        this.availableTimesList = availableTimesList;
        this.blockedTimesList = blockedTimesList;
    }

    @Override
    public int getCount() {
        return availableTimesList == null ? 0 : availableTimesList.size();
    }

    @Override
    public AvailableTime getItem(int position) {
        return availableTimesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = (TextView) LayoutInflater.from(context).inflate(R.layout.timepicker_grid_item, parent, false);
        }
        final AvailableTime availableTime = getItem(position);
        cell.setText(availableTime.getDisplayTime());
        // Blocked cells look like the pickers' blocked slots but stay enabled, so a tap frees them.
        boolean blocked = isBlocked(availableTime);
        cell.setTextColor(blocked ? Color.GRAY : Color.BLACK);
        cell.setBackgroundResource(blocked ? R.drawable.border_for_layout_timepicker_disabled : R.drawable.border_for_layout_timepicker);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBlocked(availableTime);
                notifyDataSetChanged();
            }
        });
        return cell;
    }

    public boolean isBlocked(AvailableTime availableTime) {
        for (AvailableTime blocked : blockedTimesList) {
            if (overlaps(blocked, availableTime)) {
                return true;
            }
        }
        return false;
    }

    public void toggleBlocked(AvailableTime availableTime) {
        if (!isBlocked(availableTime)) {
            blockedTimesList.add(new AvailableTime(context, availableTime.getStartTimeMillis(), availableTime.getEndTimeMillis(), 0));
            return;
        }
        // Cut the slot out of every blocked span it overlaps, keeping the parts before and after.
        ArrayList<AvailableTime> remaining = new ArrayList<AvailableTime>();
        for (AvailableTime blocked : blockedTimesList) {
            if (!overlaps(blocked, availableTime)) {
                remaining.add(blocked);
                continue;
            }
            if (blocked.getStartTimeMillis() < availableTime.getStartTimeMillis()) {
                remaining.add(new AvailableTime(context, blocked.getStartTimeMillis(), availableTime.getStartTimeMillis(), 0));
            }
            if (blocked.getEndTimeMillis() > availableTime.getEndTimeMillis()) {
                remaining.add(new AvailableTime(context, availableTime.getEndTimeMillis(), blocked.getEndTimeMillis(), 0));
            }
        }
        blockedTimesList.clear();
        blockedTimesList.addAll(remaining);
    }

    private static boolean overlaps(AvailableTime first, AvailableTime second) {
        return first.getStartTimeMillis() < second.getEndTimeMillis() && first.getEndTimeMillis() > second.getStartTimeMillis();
    }
}
