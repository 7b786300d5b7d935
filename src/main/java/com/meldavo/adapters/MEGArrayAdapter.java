/*
 * Lets an ArrayAdapter serve as one part of a MultiAdapter by answering the part-mapping calls as
 * a single part, where each index maps to itself in this adapter. The title is null, and the init
 * and image-service hooks do nothing.
 */
package com.meldavo.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.meldavo.imagesmanager.ImageServiceActivityComponent;

import java.util.Hashtable;

/**
 * An ArrayAdapter that is a single MEGAdapter part (filter titles, tab names).
 */
public class MEGArrayAdapter<T> extends ArrayAdapter<T> implements MEGAdapter {

	public MEGArrayAdapter(Context context, int resource, int textViewResourceId, T[] objects) {
		super(context, resource, textViewResourceId, objects);
	}

	@Override
	public MEGAdapter getAdapterWithItemIndex(int index) {
		return this;
	}

	/**
	 * The row index is already this adapter's own, so it is returned unchanged.
	 */
	@Override
	public int decodeAdapterIndex(int index) {
		return index;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public void initFrom(ContentValues cursorValues, Hashtable<String, Object> instanceObjects) {
	}

	@Override
	public void setImageServiceComponents(AdapterView<?> viewTopIndex, ImageServiceActivityComponent activityComponent, int topItems) {
	}
}
