/*
 * Shows one row of topic tags for a detail view. The adapter reports at most one item, and that
 * item's view reads the column named by databaseColumn from the first row of the adapter's cursor
 * and passes the text to TopicsUtils to fill a TagViewWrapLayout. The cursor is read again on
 * every getView call rather than kept, so each redraw uses whatever cursor the adapter holds at
 * that moment.
 */
package com.meldavo.detailview.sections;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.nativenetworking.tags.TagViewWrapLayout;
import com.meldavo.utils.TopicsUtils;

@SuppressLint("SetJavaScriptEnabled")
public class TopicsSectionAdapter extends MegCursorAdapter {
	
	Context context;
	/**
	 * Name of the cursor column that holds the topic text. It is looked up by name in a
	 * ContentValues copy of the row, so it must match a column name exactly; otherwise getAsString
	 * yields null.
	 */
	String databaseColumn;
	
	static class ViewHolderItem {
		TagViewWrapLayout tagViewWrapLayout;
	}
	
	public TopicsSectionAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, String databaseColumn) {
		super(context, layout, c, from, to, flags);
		this.context = context;
		this.databaseColumn = databaseColumn;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolderItem;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.detail_view_section_topics_item, null);
            viewHolderItem = new ViewHolderItem();
            viewHolderItem.tagViewWrapLayout = (TagViewWrapLayout) convertView.findViewById(R.id.topicsView);
            convertView.setTag(viewHolderItem);
        } else {
            viewHolderItem = (ViewHolderItem) convertView.getTag();
        }

        Cursor cursor = getCursor();
        // Only the first row is read, whatever position is asked for, which fits getCount
        // returning only 0 or 1.
        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0 && cursor.moveToFirst() && !cursor.isClosed()) {
        	ContentValues cv = new ContentValues();
        	DatabaseUtils.copyCursorToContentValues(cursor, cv);
        	String fullTopicString = cv.getAsString(databaseColumn);
        	TopicsUtils.addTopicToView(context, viewHolderItem.tagViewWrapLayout, fullTopicString);
        }

        return convertView;
    }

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
}
