/*
 * Supplies the MEGAdapter methods for a single-part adapter and leaves row data and views to
 * subclasses. Index mapping returns this adapter and the same index, the title is null, and both
 * setup hooks do nothing unless a subclass overrides them.
 */
package com.meldavo.adapters;

import android.content.ContentValues;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.meldavo.imagesmanager.ImageServiceActivityComponent;

import java.util.Hashtable;

/**
 * A BaseAdapter that is a single MEGAdapter part: every row index is its own.
 */
public abstract class MEGBaseAdapter extends BaseAdapter implements MEGAdapter {

	@Override
	public MEGAdapter getAdapterWithItemIndex(int index) {
		return this;
	}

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
