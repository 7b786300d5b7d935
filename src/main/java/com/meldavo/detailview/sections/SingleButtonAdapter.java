/*
 * Shows one fixed row whose button carries the localized "share" text. A tap goes to the share
 * callback of the superclass's click-listener manager, and the cursor is only handed to the
 * superclass.
 */
package com.meldavo.detailview.sections;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;

/**
 * The share section of a detail screen: one row with a share button.
 */
public class SingleButtonAdapter extends MegCursorAdapter implements View.OnClickListener {

	private final Context context;
	private final int layout;

	public SingleButtonAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		this.context = context;
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, null);
		}
		// Text and listener are set on every call, recycled views included, so a reused row is
		// always wired to this adapter.
		TextView button = (TextView) convertView.findViewById(R.id.single_button);
		button.setText(LocalizationManager.getString("share"));
		button.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View view) {
		// When no listener manager is set, a tap does nothing.
		if (getOnClickListenersManager() != null) {
			getOnClickListenersManager().onShareClickListener();
		}
	}

	@Override
	public int getCount() {
		// Always exactly one row, whatever the cursor holds.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// No data item backs the row.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}
