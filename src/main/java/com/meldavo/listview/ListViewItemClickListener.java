package com.meldavo.listview;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

/**
 * Handles a tap on a list row.
 */
public interface ListViewItemClickListener {

	/**
	 * @param position the row index without the list's header rows
	 * @param searchPatterns the LIKE patterns of the search in force, or null
	 */
	void onItemClick(FragmentActivity activity, AdapterView<?> adapterView, View listItemView, int position, String[] searchPatterns);
}
