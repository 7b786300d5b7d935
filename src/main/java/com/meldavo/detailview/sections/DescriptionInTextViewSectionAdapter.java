/*
 * Shows the HTML value of one configured column from the cursor's first row in a single list row
 * whose TextView has tappable links. getCount relies on the base class's hasDataToDisplay to
 * decide whether the row appears, and getView rebinds the text on every call, including for
 * recycled views.
 */
package com.meldavo.detailview.sections;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.utils.StylesAndThemesUtils;
import com.meldavo.utils.Utils;

@SuppressLint("SetJavaScriptEnabled")
public class DescriptionInTextViewSectionAdapter extends MegCursorAdapter {

	public DescriptionInTextViewSectionAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, String databaseColumn) {
		super(context, layout, c, from, to, flags);
		this.context = context;
		this.databaseColumn = databaseColumn;
	}

	Context context;
	/**
	 * Name of the column whose value is rendered; it is set once in the constructor.
	 */
	String databaseColumn;

	@Override
	public int getCount() {
		return super.hasDataToDisplay() ? 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolderItem;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout comes from the theme attribute detailViewDescriptionLayout, not from the
			// layout passed to the constructor, so the themed layout must contain txtDescription.
			int layoutId = StylesAndThemesUtils.getStyleableResourceId(context, R.styleable.MEGAppDetail, R.styleable.MEGAppDetail_detailViewDescriptionLayout);
			convertView = inflater.inflate(layoutId, null);
			viewHolderItem = new ViewHolderItem();
			viewHolderItem.textView = (TextView) convertView.findViewById(R.id.txtDescription);
			convertView.setTag(viewHolderItem);
		} else {
			viewHolderItem = (ViewHolderItem) convertView.getTag();
		}
		// LinkMovementMethod is what makes link spans respond to taps; it is reapplied on every
		// bind.
		viewHolderItem.textView.setMovementMethod(LinkMovementMethod.getInstance());
		viewHolderItem.textView.setLinksClickable(true);
		Cursor cursor = getCursor();
		if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0 && cursor.moveToFirst()) {

			if (cursor.isClosed()) {
				return convertView;
			}

			// Copying into ContentValues lets the value be read by column name; getAsString gives
			// null for an absent column, and that null goes to bindHtmlToTextView as it is.
			ContentValues contentValues = new ContentValues();
			DatabaseUtils.copyCursorToContentValues(cursor, contentValues);

			String descriptionValue = contentValues.getAsString(databaseColumn);
			Utils.bindHtmlToTextView(context, descriptionValue, viewHolderItem.textView);
		}

		return convertView;
	}

	static class ViewHolderItem {
		TextView textView;
	}
}
