/*
 * Presents search results as an expandable list in which each group is a CustomSimpleCursorAdapter
 * and each child is one of that adapter's rows. The groups on show are held in groupVector and
 * kept in the relative order of the groupOrder list passed to the constructor. addGroup and
 * removeGroup decide which sections appear. Child count, child item and child row view are all
 * delegated to the group's own adapter, while this class only builds the group header.
 */
package com.meldavo.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;

import java.util.ArrayList;
import java.util.Vector;

public class SearchAdapter extends BaseExpandableListAdapter {

    /**
     * Groups currently shown, in display order; only addGroup and removeGroup change it.
     */
    private Vector<CustomSimpleCursorAdapter> groupVector;
    /**
     * Full ranking of possible groups, held by reference from the constructor, so later changes to
     * the caller's list affect where addGroup inserts.
     */
    private ArrayList<CustomSimpleCursorAdapter> groupOrder;

    public SearchAdapter(ArrayList<CustomSimpleCursorAdapter> searchResultOrder) {
        super();
        groupVector = new Vector<>();
        groupOrder = searchResultOrder;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Positions index groupVector, the shown groups, not groupOrder.
        return groupVector.get(groupPosition).getItem(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Joins the two positions as decimal text and parses the result, so group 1, child 2 gives
        // "12" and id 12, and group 0, child 5 gives id 5.
        return Integer.parseInt(""+groupPosition+childPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Passes null for both the recycled view and the parent, so the group adapter builds a new
        // row on every call.
        return groupVector.get(groupPosition).getView(childPosition, null, null);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groupVector.get(groupPosition).getCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupVector.get(groupPosition);
    }

    public CustomSimpleCursorAdapter getGroupAdapter(int position) {
        return (CustomSimpleCursorAdapter) getGroup(position);
    }

    @Override
    public int getGroupCount() {
        return groupVector.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are display positions, which shift when addGroup inserts or removeGroup drops a
        // group; hasStableIds reports false to match.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // A new header is inflated on every call and convertView is not reused.
        View layout = View.inflate(parent.getContext(), R.layout.list_category_expandable, null);
        layout.findViewById(R.id.list_category_item).setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        layout.setVisibility(View.VISIBLE);
        String title = LocalizationManager.getString(getGroupAdapter(groupPosition).getDetailSectionTitle());
        // The header shows the localized section title followed by the group's row count in
        // brackets, so a group with 3 rows reads as the title plus " (3)".
        layout.findViewById(R.id.group_title).setVisibility(View.VISIBLE);
        ((TextView) layout.findViewById(R.id.group_title)).setText(title + " (" + groupVector.get(groupPosition).getCount() + ")");
        ((TextView) layout.findViewById(R.id.group_title)).setTextColor(parent.getContext().getResources().getColor(android.R.color.white));

        return layout;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The insert position is the number of leading groups that come before the adapter in
     * groupOrder; when that reaches the end of the list the adapter is appended. With groupOrder
     * [A, B, C] and groups [A], adding C gives position 1, the end, so it is appended; adding B
     * then gives position 1 and lands between A and C. The adapter must be in groupOrder, or
     * indexOf gives -1 and it is placed first.
     */
    public int addGroup(CustomSimpleCursorAdapter adapter) {
        // A group already shown keeps its place, but it is still notified below.
        if (!groupVector.contains(adapter)) {
            int index = groupOrder.indexOf(adapter);
            int position = 0;
            while (position < groupVector.size() && groupOrder.indexOf(groupVector.get(position)) < index) {
                position++;
            }

            if (position >= groupVector.size()) {
                groupVector.add(adapter);
            } else {
                groupVector.insertElementAt(adapter, position);
            }
        }
        // Both adapters are notified even when nothing was inserted, so re-adding a shown group
        // refreshes its rows and its header count.
        adapter.notifyDataSetChanged();
        this.notifyDataSetChanged();

        // Returns the group's display position after insertion, not its index in groupOrder.
        return groupVector.indexOf(adapter);
    }

    public void removeGroup(CustomSimpleCursorAdapter adapter) {
        // Removing an adapter that is not shown leaves the list unchanged but still triggers a
        // refresh.
        groupVector.remove(adapter);
        this.notifyDataSetChanged();
    }
}
