package com.meldavo.adapters;

import android.content.ContentValues;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.meldavo.imagesmanager.ImageServiceActivityComponent;

import java.util.Hashtable;

/**
 * A list adapter that can be one part of a MultiAdapter: a flat row index of the whole list is
 * mapped to the part that holds the row and to the row's index inside that part.
 */
public interface MEGAdapter extends ListAdapter {

	/**
	 * The adapter that holds the row at the given index.
	 */
	MEGAdapter getAdapterWithItemIndex(int index);

	/**
	 * The index of the row inside the adapter that holds it.
	 */
	int decodeAdapterIndex(int index);

	String getTitle();

	void initFrom(ContentValues cursorValues, Hashtable<String, Object> instanceObjects);

	/**
	 * @param topItems the number of list rows above this adapter's first row
	 */
	void setImageServiceComponents(AdapterView<?> viewTopIndex, ImageServiceActivityComponent activityComponent, int topItems);
}
