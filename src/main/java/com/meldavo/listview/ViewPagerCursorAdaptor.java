package com.meldavo.listview;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.DetailViewWithSectionsFragment;

/**
 * The detail screens of a list's rows as pages, in the order of the list's cursor, so that one
 * can swipe from one row's details to the next.
 */
public class ViewPagerCursorAdaptor extends FragmentStatePagerAdapter {

	private Cursor cursor;
	private DatabaseEntityAliases entity;

	public ViewPagerCursorAdaptor(FragmentActivity activity, FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	public void swapCursor(Cursor cursor, DatabaseEntityAliases entity) {
		this.cursor = cursor;
		this.entity = entity;
	}

	@Override
	public int getCount() {
		return cursor == null || cursor.isClosed() || entity == null ? 0 : cursor.getCount();
	}

	@Override
	public Fragment getItem(int position) {
		cursor.moveToPosition(position);
		String uuid = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));
		return DetailViewWithSectionsFragment.getInstance("meglink://" + entity.name() + "/" + uuid);
	}

	@Override
	public int getItemPosition(Object object) {
		// The cursor may have changed completely, so every page is made again.
		return POSITION_NONE;
	}
}
