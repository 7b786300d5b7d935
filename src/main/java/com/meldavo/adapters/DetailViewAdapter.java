/*
 * Drives an expandable list in which each group is a MegCursorAdapter for one detail section and
 * the group's children are that adapter's rows. Sections are registered with addGroup under a
 * position key; they are kept in a map and copied into a vector sorted by key, which backs every
 * group and child lookup. Group headers are hidden for sections on a fixed no-header list; other
 * headers show the section title, shaded or with a separator depending on the event configuration.
 * Child views come from the group's adapter, and selectability depends on the section name.
 */
package com.meldavo.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldavo.R;
import com.meldavo.detailview.DetailViewActionListenerManager;
import com.meldavo.detailview.DetailViewSectionManager;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegTextView;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/*
 * Will be used to handle the expandable list view
 */
public class DetailViewAdapter extends BaseExpandableListAdapter {

	Context context;

	/**
	 * Handed to each group adapter in addGroup, so it should be set before groups are added;
	 * adapters added earlier keep the manager that was current at that time.
	 */
	DetailViewActionListenerManager onClickListenersManager;
	
	/**
	 * Group adapters keyed by the position passed to addGroup. A second add with the same key
	 * replaces the first adapter.
	 */
	private HashMap<Integer, MegCursorAdapter> detailViewChildAdapters = new HashMap<Integer, MegCursorAdapter>();
	private HashMap<Integer, MegCardViewAdapter> detailViewCardChildAdapters = new HashMap<Integer, MegCardViewAdapter>();

	/**
	 * The map's values in ascending key order, rebuilt on each addGroup. An index in this vector
	 * is the group position the list sees.
	 */
	private Vector<MegCursorAdapter> groupVector;
	private Vector<MegCardViewAdapter> groupCardVector;

	public DetailViewAdapter(Context context) {
		this.context = context;
		groupVector = new Vector<MegCursorAdapter>();
		groupCardVector = new Vector<MegCardViewAdapter>();
	}

	public int getGroupCount() {
		return groupVector.size();
	}

	public int getChildrenCount(int groupPosition) {
		return groupVector.get(groupPosition).getCount();
	}

	public MegCursorAdapter getGroup(int groupPosition) {
		return groupVector.get(groupPosition);
	}
	
	public Object getChild(int groupPosition, int childPosition) {
		return groupVector.get(groupPosition).getItem(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Joins the decimal digits of both positions and parses the result; for example, group 2
		// and child 13 give "213", so the id is 213.
		return Integer.parseInt("" + groupPosition + childPosition);
	}

	/**
	 * Group ids are vector indexes, and they shift when a group with a lower key is added.
	 */
	public boolean hasStableIds() {
		return false;
	}

    @Override
	public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // A new header view is inflated on every call, and convertView is not reused.
        View detailViewGroupLayoutWrapper = View.inflate(parent.getContext(), getGroupLayout(), null);

        String detailSection = getDetailViewSection(groupPosition);

        RelativeLayout layoutGroup = (RelativeLayout) detailViewGroupLayoutWrapper.findViewById(R.id.layoutGroup);
        MegTextView txtVwGroupTitle = (MegTextView) detailViewGroupLayoutWrapper.findViewById(R.id.txtVwGroupTitle);
        ImageView imgVwGroupSeparator = (ImageView) detailViewGroupLayoutWrapper.findViewById(R.id.imgVwGroupSeparator);
        // Headerless sections collapse their header to GONE, so only their children show.
        if (!sectionHasHeader(detailSection)){
            layoutGroup.setBackgroundResource(R.color.gray);
            layoutGroup.setVisibility(View.GONE);
            txtVwGroupTitle.setVisibility(View.GONE);
            if(imgVwGroupSeparator != null) {
                imgVwGroupSeparator.setVisibility(View.GONE);
            }
        } else {
            txtVwGroupTitle.setText(getDetailViewSectionTitle(groupPosition));
            txtVwGroupTitle.setTextColor(parent.getContext().getResources().getColor(android.R.color.black));
			
			int alpha;
            // With shading on, ColorUtils derives the alpha from the group position and the number
            // of headerless groups, and the separator is hidden. Without shading, the header gets
            // a gray background and a visible separator.
            if(CurrentEventConfigurationProvider.isSectionHeaderShadingEnabled()) {
                alpha = ColorUtils.getGroupBackgroundAlpha(groupPosition, getNumberOfAdaptersWithoutSectionHeader());
				imgVwGroupSeparator.setVisibility(View.GONE);
				layoutGroup.setBackgroundDrawable(ColorUtils.getGroupBackground(alpha));
			} else {
				alpha = 255;
                imgVwGroupSeparator.setVisibility(View.VISIBLE);
                layoutGroup.setBackgroundResource(R.color.gray);
			}
        }

        return detailViewGroupLayoutWrapper;
	}
	
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
        // Passing null for convertView and parent makes the child adapter build a fresh view every
        // time.
        return groupVector.get(groupPosition).getView(childPosition, null, null);
	}
	

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Sections on this list, compared ignoring case, have unselectable children; all other
		// sections have selectable ones. This list differs from the one in sectionHasHeader:
		// "topics" and "brands" have headers but are still unselectable.
		String sectionToCheck = groupVector.get(groupPosition).getDetailSection();
		if(!sectionToCheck.equalsIgnoreCase("image") && 
				!sectionToCheck.equalsIgnoreCase("title") &&
				!sectionToCheck.equalsIgnoreCase("topics") &&
				!sectionToCheck.equalsIgnoreCase("rate_me") &&
				!sectionToCheck.equalsIgnoreCase("image_title") &&
				!sectionToCheck.equalsIgnoreCase("header") &&
				!sectionToCheck.equalsIgnoreCase("session_info") &&
				!sectionToCheck.equalsIgnoreCase("brands")){
			return true;
		}
		return false;
	}

	public int addGroup(int groupPosition, MegCursorAdapter groupAdapter) {
		
		int index = 0;
		
		groupAdapter.setOnClickListenersManager(onClickListenersManager);
        detailViewChildAdapters.put(groupPosition, groupAdapter);
    	// The TreeMap copy orders groups by key. For example, with keys 0, 3 and 7 present,
    	// addGroup(3, a) returns 1, the vector index of a.
    	Map<Integer, MegCursorAdapter> copy = new TreeMap<Integer, MegCursorAdapter>(detailViewChildAdapters);
    	groupVector.clear();
    	for(Map.Entry<Integer, MegCursorAdapter> entry : copy.entrySet()) {
            groupVector.add(entry.getValue());
    		if(groupPosition == entry.getKey()){
    			index = groupVector.size() - 1;
    		}
    	}

    	// Both the group adapter and this adapter are refreshed, so the list redraws with the new
    	// group.
    	groupAdapter.notifyDataSetChanged();
        notifyDataSetChanged();

        return index;
	}

	public void clearAllChildAdapters() {
		// Only the map is emptied. groupVector keeps its adapters, and the counts keep reflecting
		// them, until the next addGroup rebuilds the vector from the emptied map.
		detailViewChildAdapters.clear();
	}

	public void setOnClickListenersManager(DetailViewActionListenerManager onClickListenersManager) {
		this.onClickListenersManager = onClickListenersManager;
	}
	
	/**
	 * Counts the groups in the current vector whose section is on the no-header list; shaded
	 * headers use this count to compute their alpha.
	 */
	private int getNumberOfAdaptersWithoutSectionHeader() {
		int adapterCounter = 0;
		for ( MegCursorAdapter childAdapter  : groupVector) {
			String sectionName = childAdapter.getDetailSection();
			if (!sectionHasHeader(sectionName)){
				adapterCounter++;
			}
		}
		return adapterCounter;
	}
	
	private boolean sectionHasHeader(String section) {
		// Matched ignoring case against this fixed list; any other section, such as "topics", gets
		// a header.
		String[] sectionsWithoutHeader = new String[] {"image", "title", "image_title", "rate_me", "header", "share", "session_info", "survey", "feed_header"};
		for (String sectionWithoutHeader : sectionsWithoutHeader) {
		    if (section.equalsIgnoreCase(sectionWithoutHeader)) {
		        return false;
		    }
		}
		return true;
	}
	
	private int getGroupLayout() {
		return R.layout.detail_view_group_expandable;
	}
	
	private String getDetailViewSectionTitle(int groupPosition) {
		return groupVector.get(groupPosition).getDetailSectionTitle();
	}
	
	private String getDetailViewSection(int groupPosition) {
		return groupVector.get(groupPosition).getDetailSection();
	}
	
	private void setLayoutGroupParams(String detailSection, RelativeLayout layoutGroup, MegTextView groupTitle) {
		// Related-item and brand sections get a gray background, card layout params built with 8
		// and 0, a list-header font color, and title margins of 24dp on the left and 6dp on the
		// other sides. Every other section gets params built with 18 and 0.
		if(detailSection.equals("related_categories") || detailSection.equals("related_products") || detailSection.equals("related_companies") || detailSection.equals("brands")){
			layoutGroup.setBackgroundResource(R.color.gray);
			layoutGroup.setLayoutParams(DetailViewSectionManager.getCardViewLayoutParams(detailSection, 8, 0));
			groupTitle.setTextColor(context.getResources().getColor(R.color.km_list_header_font_color));
			RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) groupTitle.getLayoutParams();
			params.setMargins(Utils.dpToPx(24, context), Utils.dpToPx(6, context), Utils.dpToPx(6, context), Utils.dpToPx(6, context));
			groupTitle.setLayoutParams(params);
		} else {
			layoutGroup.setLayoutParams(DetailViewSectionManager.getCardViewLayoutParams(detailSection, 18, 0));
		}
	}
}
