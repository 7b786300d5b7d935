/*
 * Supplies a single section view (getCount is 1) that contains a GridView. The inner
 * MeetingsAvailabilityGridViewAdapter is given the same available-time and blocked-time lists.
 * When the section is inflated, the grid's layout height is set explicitly from the item count and
 * a computed column count, so the whole grid is sized to its rows. The section title is only
 * stored and returned for the caller.
 */
package com.meldavo.nativenetworking.availability;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.meldavo.R;

import java.util.ArrayList;

//Adapter for the grid
public class MeetingsAvailabilityGridViewSectionAdapter extends BaseAdapter {
    private final ArrayList<AvailableTime> availableTimesList;
    private Context context;
    private String sectionTitle;
    private GridView gridview;
    /**
     * This initial empty list is replaced by the constructor argument.
     */
    private ArrayList<AvailableTime> blockedTimesList = new ArrayList<AvailableTime>();
     
    public MeetingsAvailabilityGridViewSectionAdapter(Context context, ArrayList<AvailableTime> availableTimesList, ArrayList<AvailableTime> tempSortedRestoredAndBlockedTimesList) {
        this.context = context;
        this.availableTimesList = availableTimesList;
        this.blockedTimesList  = tempSortedRestoredAndBlockedTimesList;
    }
     
    public View getView(int position, View convertView, ViewGroup parent) {      
        View gridViewSection;       
        // The inner adapter is created only on inflation; a recycled convertView keeps the adapter
        // and lists it was built with.
        if (convertView == null) {
        	 LayoutInflater inflater = (LayoutInflater) context
                     .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	gridViewSection = inflater.inflate(R.layout.nn_meetings_availability_gridview_layout, null);
        	// Kept in a field because setGridViewHeight reads the grid and its adapter from here.
        	gridview = (GridView)gridViewSection.findViewById(R.id.gridView);
        	MeetingsAvailabilityGridViewAdapter gridViewAdapter =  new MeetingsAvailabilityGridViewAdapter(context, availableTimesList, blockedTimesList);
            gridview.setAdapter(gridViewAdapter);
            setGridViewHeight();
        } else {
        	gridViewSection = convertView;
        }
        return gridViewSection;
    }
     
    @Override
    public int getCount() {
        return 1;
    }
 
    @Override
    public Object getItem(int position) {
        return null;
    }
 
    @Override
    public long getItemId(int position) {
        return 0;
    }
    
	public void setSectionTitle(String sectionTitle) {
		this.sectionTitle = sectionTitle;
    }
     
    public String getSectionTitle () {
        return sectionTitle;
    }
    
    private void setGridViewHeight(){
		int noOfColumns = getNumberOfColumns();
    	float itemHeightDP = 48;
    	float cellSpacingDP = 20;
    	// Converts dp to pixels: 48 dp at density 2.0 is 96 px, and 20 dp spacing is 40 px.
    	final float ROW_HEIGHT = itemHeightDP*context.getResources().getDisplayMetrics().density;
    	final float SPACING = cellSpacingDP*context.getResources().getDisplayMetrics().density;
		double count = gridview.getAdapter().getCount();
		int noOfRows = (int)count;
		if(noOfColumns != 0)
			noOfRows = (int)Math.ceil(count/noOfColumns);
	  	
		// Rows plus the gaps between them: 7 items in 3 columns at density 2.0 gives ceil(7/3) = 3
		// rows, so 3*96 + 2*40 = 368 px.
		final int GRID_HEIGHT = Math.round(noOfRows*ROW_HEIGHT+(noOfRows-1)*SPACING);
		gridview.getLayoutParams().height = GRID_HEIGHT;
    }
    
    private int getNumberOfColumns() {
    	float minItemWidth = 100;
    	final float COLUMN_WIDTH = minItemWidth*context.getResources().getDisplayMetrics().density;
    	// The context must be a FragmentActivity; any other context makes this cast throw
    	// ClassCastException.
    	int screenWidth = ((FragmentActivity)context).getWindowManager().getDefaultDisplay().getWidth();
    	// Counts how many 100 dp columns fit, then halves the count; a 1600 px wide screen at
    	// density 1.0 fits 16, which gives 8 columns.
    	int numOfColumns= (int)(screenWidth/COLUMN_WIDTH);
    	numOfColumns = numOfColumns/2 ;
    	// Narrow screens are raised to 2 columns. For example, 1080 px at density 3.0 fits 3,
    	// which halves to 1, so this method never returns less than 2.
    	if (numOfColumns == 0 || numOfColumns == 1) {
			numOfColumns = 2;
		}
    	return numOfColumns;
    }
}
