/*
 * Binds a list of Entity objects to reusable rows that show each entity's name, count and icon.
 * The list is sorted whenever it is set, in the constructor or through replaceEntityList. Rows are
 * looked up by position, so callers such as click handlers should read getItem(position) rather
 * than the item id.
 */
package com.meldavo.favorites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavo.R;

import java.util.Collections;
import java.util.List;

public class FavoritesListViewAdapter extends BaseAdapter {
	private List<Entity> entityList;
	private LayoutInflater inflater;

	public FavoritesListViewAdapter(Context context, List<Entity> items) {
		replaceEntityList(items);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Entity entity = this.getItem(position);

		View listItem;
		if (convertView != null) {
			listItem = convertView;
		} else {
			listItem = inflater.inflate(R.layout.favorite_entity_list_item, parent, false);
		}

		// Give the top shadow of the first item a top margin
		View topShadow = listItem.findViewById(R.id.favoriteItemCellTopShadow);
		RelativeLayout.LayoutParams shadowParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1);
		// Each call builds fresh layout params, so a recycled row that was once position 0 loses
		// its 18-pixel top margin when reused lower down. The shadow is always one pixel tall.
		shadowParams.setMargins(0, position == 0 ? 18 : 0, 0, 0);
		topShadow.setLayoutParams(shadowParams);

		TextView itemName = (TextView) listItem.findViewById(R.id.entityTitle);
		itemName.setText(entity.getName());

		TextView entityCount = (TextView) listItem.findViewById(R.id.favoriteEntityCount);
		entityCount.setText(entity.getEntityCountAsString());

		ImageView iv = (ImageView) listItem.findViewById(R.id.favoriteListIcon);
		iv.setImageResource(entity.getIconId());

		return listItem;
	}

	@Override
	public Entity getItem(int position) {
		return entityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the id gives no way to tell rows apart.
		return 0;
	}

	@Override
	public int getCount() {
		return entityList.size();
	}

	/**
	 * Sorts the caller's list in place by Entity's natural order, so the passed list itself is
	 * reordered; a null list throws. notifyDataSetChanged then makes the attached ListView redraw.
	 */
	public void replaceEntityList(List<Entity> entityList) {
		this.entityList = entityList;
		Collections.sort(this.entityList);
		notifyDataSetChanged();
	}
}
