/*
 * Drives an expandable list of attendee detail sections. Each group is a MegCursorAdapter, and
 * that group's rows are the adapter's items and views. Callers register groups under integer
 * positions in hashMap, and addGroup and removeGroup rebuild groupVector from a sorted copy, so
 * group order follows ascending keys rather than call order. Each adapter's getDetailSection
 * string decides whether its rows are selectable and whether its group shows a titled header.
 * setAttendee reloads the attendee and refreshes the list once that attendee's details have been
 * fetched.
 */
package com.meldavo.nativenetworking.detail_view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.widget.MegTextView;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class AttendeeDetailViewAdapter extends BaseExpandableListAdapter {
    /**
     * Holds one adapter per caller-chosen position; putting an existing key replaces the earlier
     * adapter.
     */
    private HashMap<Integer, MegCursorAdapter> hashMap = new HashMap<>();
    String attendeeUuid;
    private Context context;

    /**
     * Holds the hashMap values in ascending key order, and every index-based getter reads it. The
     * group index is the key's rank, so keys 2, 5 and 9 become groups 0, 1 and 2.
     */
    private Vector<MegCursorAdapter> groupVector;

    public AttendeeDetailViewAdapter(Context context, String attendeeUuid) {
        this.attendeeUuid = attendeeUuid;
        this.context = context;
        groupVector = new Vector<>();
    }

    @Override
    public int getGroupCount() {
        return groupVector.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groupVector.get(groupPosition).getCount();
    }

    @Override
    public MegCursorAdapter getGroup(int groupPosition) {
        return groupVector.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupVector.get(groupPosition).getItem(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Builds the id by joining the decimal digits: group 1, child 23 gives "123", parsed to
        // 123.
        return Integer.parseInt("" + groupPosition + childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Sections are matched case-insensitively. Rows of the listed display-only sections cannot
        // be selected, and rows of any other section can.
        String section = groupVector.get(groupPosition).getDetailSection();
        return !(section.equalsIgnoreCase("image")
                || section.equalsIgnoreCase("note")
                || section.equalsIgnoreCase("title")
                || section.equalsIgnoreCase("topics")
                || section.equalsIgnoreCase("rate_me")
                || section.equalsIgnoreCase("image_title")
                || section.equalsIgnoreCase("brands")
                || section.equalsIgnoreCase("ImageAndTitle")
                || section.equalsIgnoreCase("NetworkingButtons")
                || section.equalsIgnoreCase("Tags")
        );
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates a fresh header view on every call, ignoring convertView.
        View view = View.inflate(parent.getContext(), R.layout.detail_view_group_expandable, null);
        RelativeLayout layoutGroup = (RelativeLayout) view.findViewById(R.id.layoutGroup);
        MegTextView txtVwGroupTitle = (MegTextView) view.findViewById(R.id.txtVwGroupTitle);
        ImageView imgVwGroupSeparator = (ImageView) view.findViewById(R.id.imgVwGroupSeparator);

        String section = groupVector.get(groupPosition).getDetailSection();
        // For a headerless section the whole group row is hidden, so its rows appear directly in
        // the list.
        if(!sectionHasHeader(section)){
            layoutGroup.setBackgroundResource(R.color.gray);
            layoutGroup.setVisibility(View.GONE);
            txtVwGroupTitle.setVisibility(View.GONE);
            imgVwGroupSeparator.setVisibility(View.GONE);
        } else {
            // With section header shading enabled the separator image is hidden; otherwise it is
            // shown.
            if (CurrentEventConfigurationProvider.isSectionHeaderShadingEnabled()) {
                imgVwGroupSeparator.setVisibility(View.GONE);
            } else {
                imgVwGroupSeparator.setVisibility(View.VISIBLE);
            }
            layoutGroup.setBackgroundResource(R.color.gray);
            txtVwGroupTitle.setText(groupVector.get(groupPosition).getDetailSectionTitle());
        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The child view is built by the group's own adapter, with no recycled view or parent
        // passed.
        return groupVector.get(groupPosition).getView(childPosition, null, null);
    }

    /**
     * Only image, title, NetworkingButtons, image_title and ImageAndTitle (any case) lack a
     * header; every other section gets a titled header.
     */
    private boolean sectionHasHeader(String section) {
        return !(section.equalsIgnoreCase("image")
                || section.equalsIgnoreCase("title")
                || section.equalsIgnoreCase("NetworkingButtons")
                || section.equalsIgnoreCase("image_title")
                || section.equalsIgnoreCase("ImageAndTitle"));
    }

    /**
     * Counts groups whose section has no header; for example, groups for image, title, notes and
     * topics give 2.
     */
    private int getNumberOfAdaptersWithoutSectionHeader(){
        int adapterCounter = 0;
        for (MegCursorAdapter childAdapter : groupVector) {
            String sectionName = childAdapter.getDetailSection();
            if (!sectionHasHeader(sectionName)) {
                adapterCounter++;
            }
        }
        return adapterCounter;
    }
    public void addGroup(int position, MegCursorAdapter childAdapter) {
        // The TreeMap copy sorts the keys ascending before groupVector is rebuilt from it.
        hashMap.put(position, childAdapter);
        Map<Integer, MegCursorAdapter> treeMap = new TreeMap<>(hashMap);
        groupVector.clear();
        for (Map.Entry<Integer, MegCursorAdapter> entry : treeMap.entrySet()) {
            groupVector.add(entry.getValue());
        }
        // Refreshes the new child adapter first, then the whole expandable list.
        childAdapter.notifyDataSetChanged();
        notifyDataSetChanged();
    }

    /**
     * Removes the group at this position and rebuilds groupVector in ascending position order.
     */
    public void removeGroup(int position) {
        // Removing a key that is not present leaves the groups unchanged, but the list is still
        // notified.
        hashMap.remove(position);
        groupVector.clear();
        groupVector.addAll(new TreeMap<>(hashMap).values());
        notifyDataSetChanged();
    }

    public void setAttendee(String attendeeUuid) {
        // The uuid is stored even when null. The list refreshes only when the attendee is found
        // and its details are fetched; otherwise no notification is sent.
        this.attendeeUuid = attendeeUuid;
        if(attendeeUuid != null){
            Attendee attendee = AttendeeQueries.getInstance(context).retrieveAttendeeWithDetails(attendeeUuid);
            if(attendee != null && attendee.isDetailsFetched()){
                notifyDataSetChanged();
            }
        }
    }

    public Context getContext() {
        return context;
    }
}
