package com.meldavo.listview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.MEGArrayAdapter;
import com.meldavo.adapters.MultiAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.favorites.FavoritesFilterItem;

import java.util.ArrayList;
import java.util.List;

public class ListViewFragmentUtils {
	/**
	 * Get filter (action bar drop down menu) list for a given entity.
	 * Use this method to provide the options for the menu (the order of the list is the same).
	 * @param entity list to look for a menu
	 * @return list of menu options
	 */
	public static List<FavoritesFilterItem> getFavoritesFilterListForEntity(Context context, DatabaseEntityHelper.DatabaseEntityAliases entity) {
		// Only SESSION and BOOTH get options; any other entity returns an empty list.
		List<FavoritesFilterItem> favoritesFilterList = new ArrayList<FavoritesFilterItem>();
		switch (entity) {
			case SESSION:
				// The int passed to each item is fixed per option, not its list position. If
				// location is disabled, "by_track" keeps 2 while sitting at position 1.
				favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager.getString("by_date"), 0, FavoritesFilterItem.FavoritesFilterType.BY_DATE));
				if (DatabaseUtils.isFavoritesFilterForEntityEnabled(context, entity, EntityColumns.LOCATION_TITLE)) {
					favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager.getString("by_location"), 1, FavoritesFilterItem.FavoritesFilterType.BY_LOCATION));
				}
				if (DatabaseUtils.isFavoritesFilterForEntityEnabled(context, entity, EntityColumns.TRACK_TITLE)) {
					favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager.getString("by_track"), 2, FavoritesFilterItem.FavoritesFilterType.BY_TRACK));
				}
				break;
			case BOOTH:
				// The first option is added unconditionally, so SESSION and BOOTH lists are never
				// empty.
				favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager.getString("alphabetically"), 0, FavoritesFilterItem.FavoritesFilterType.ALPHABETICALLY));
				if (DatabaseUtils.isFavoritesFilterForEntityEnabled(context, entity, EntityColumns.LOCATION_TITLE)) {
					favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager.getString("by_location"), 1, FavoritesFilterItem.FavoritesFilterType.BY_LOCATION));
				}
				// Each optional entry appears only when DatabaseUtils reports that column's filter
				// enabled for this entity. The add order here is the menu order.
				if (DatabaseUtils.isFavoritesFilterForEntityEnabled(context, entity, EntityColumns.FIRST_PRODUCT_CATEGORY)) {
					favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager.getString("by_category"), 2, FavoritesFilterItem.FavoritesFilterType.BY_CATEGORY));
				}
				if (DatabaseUtils.isFavoritesFilterForEntityEnabled(context, entity, EntityColumns.TRACK_TITLE)) {
					favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager.getString("by_track"), 3, FavoritesFilterItem.FavoritesFilterType.BY_TRACK));
				}
				break;
		}
		return favoritesFilterList;
	}
	
	/**
	 * Get an adapter with menu options (used to setup action bar drop down list with menu options).
	 * @param context any non-null context
	 * @param filterSpinnerList list with menu options
	 * @return adapter with menu options
	 */
	public static MultiAdapter getListViewHeaderAdapterForFavoriteEntity(Context context, List<FavoritesFilterItem> filterSpinnerList) {
		// The adapter takes an array, so the list is copied into an array of exactly its size.
		FavoritesFilterItem[] array = new FavoritesFilterItem[filterSpinnerList.size()];
		filterSpinnerList.toArray(array);
		MultiAdapter filterAdapter = new MultiAdapter();
		MEGArrayAdapter adapter = new MEGArrayAdapter(context, getSpinnerLayout(), android.R.id.text1, array) {
			@NonNull
			@Override
			public View getView(int position, View convertView, @NonNull ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// The spinner row layout may carry a color swatch. It is hidden for filter
				// options, and the null check lets layouts without that view pass through.
				View colorView = view.findViewById(R.id.spinnerColor);
				if (colorView != null) {
					colorView.setVisibility(View.GONE);
				}
				return view;
			}
		};
		filterAdapter.addAdapter(adapter);
		return filterAdapter;
	}
	
	/**
	 * Get layout to be used in drop down menu
	 */
	public static int getSpinnerLayout() {
		// The same row layout is handed to the adapter built in
		// getListViewHeaderAdapterForFavoriteEntity.
		return R.layout.action_bar_spinner_item;
	}
	
	/**
	 * Get layout used for the filter spinner
	 */
	public static int getFilterSpinnerLayout() {
		return R.layout.sessions_view_tracks_filter;
	}
}
