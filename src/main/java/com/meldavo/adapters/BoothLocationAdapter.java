/*
 * Fills a booth row by letting the base cursor adapter build the view, then reading the row's
 * booth number into the lower text and, when the row names a location UUID, looking up that
 * location and putting its ROW_TOP value into the upper text. The cursor row is copied into
 * ContentValues first, so every later read is by column name.
 */
package com.meldavo.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;

public class BoothLocationAdapter extends CustomSimpleCursorAdapter {

	public BoothLocationAdapter(FragmentActivity fragmentActivity, int id,
			Cursor cursor, String[] from, int[] to) {
		super(fragmentActivity, id, cursor, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		final TextView locationUpper = (TextView) view
				.findViewById(R.id.rowTitle);
		final TextView locationLower = (TextView) view
				.findViewById(R.id.rowBottom);

		// The lower line is made visible on each bind, even when the booth number turns out empty.
		locationLower.setVisibility(View.VISIBLE);

		final ContentValues boothLocation = new ContentValues();
		DatabaseUtils.copyCursorToContentValues(
				(Cursor) getItem(position),
				boothLocation);

		final String boothNumber = boothLocation
				.getAsString(EntityColumns.BOOTH_NUMBER);
		locationLower.setText(boothNumber);

		final String locationUuid = boothLocation
				.getAsString(EntityColumns.LOCATION);

		// The location lookup runs on every getView call for the row and is skipped when the row
		// has no location UUID. When the lookup returns no row, or a row with an empty ROW_TOP,
		// the upper text keeps the text it already holds.
		if (!TextUtils.isEmpty(locationUuid)) {
			final ContentValues getLocation = DBQueriesProvider
					.getLocationFirstRowQuery(parent.getContext(),
							locationUuid, EntityColumns.UUID, false)
					.toContentValues(parent.getContext());
			if (getLocation != null) {
				final String rowTop = getLocation
						.getAsString(EntityColumns.ROW_TOP);
				if (!TextUtils.isEmpty(rowTop)) {
					locationUpper.setText(rowTop);
				}
			}
		}
		return view;
	}

}
