package com.meldavo.favorites;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meldavo.LocalizationManager;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.listview.ListViewFragmentFactory;
import com.meldavo.main.BaseFragment;

public class FavoritesFragmentFactory {

	/**
	 * Used to decide which fragment to launch for the current favorite.
	 */
	public static BaseFragment getFragmentForFavorite(FragmentActivity activity, MyEventPagerItem currentFavorite) {

		BaseFragment f = null;

		// A null type throws NullPointerException here. A type that no case matches leaves f null,
		// so the method returns null.
		switch (currentFavorite.getType()) {
		case "MyDay":
			f = MyDayListFragment.newInstance(new String[] { "accepted" });
			break;
		case "PERSON":
		case "SESSION":
		case "SPEAKER":
		case "BOOTH":
		case "PRODUCT":
		case "BRAND":
		case "PRODUCT_CATEGORY":
		case "ATTENDEES":
		case "DOCUMENT":
			// Each case label must be the exact name of a DatabaseEntityAliases constant, because
			// valueOf throws IllegalArgumentException for any other name.
			DatabaseEntityHelper.DatabaseEntityAliases entity = DatabaseEntityHelper.DatabaseEntityAliases
					.valueOf(currentFavorite.getType());
			String favoritesListQuery = getFavoritesListQuery(activity, entity);

			f = ListViewFragmentFactory.getFavoritesListFragment(activity, entity, favoritesListQuery, false,
					currentFavorite.getMeglink(), null, currentFavorite.getAlias());
			break;
		}

		// The title is set only when a fragment was built.
		if (f != null)
			f.setTitle(LocalizationManager.getString("menu_section_my_event"));

		return f;
	}

	/**
	 * Creates the query to use for the list fragment: favorites of the entity,
	 * joined with "or" to the entities that have notes.
	 */
	public static String getFavoritesListQuery(Context context,
			DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias) {
		// Get the table name, used to resolve the database entity for the notes
		String entityType = DatabaseEntityHelper.getTableName(databaseEntityAlias);
		String favoriteUuidQuery = FavoritesManager.getInstance(context).getFavoriteUuidsQueryForEntity(
				databaseEntityAlias);

		String allNotesForEntityQuery = NotesManager.getInstance(context).getAllNoteUuidsQueryForEntity(
				DatabaseEntityHelper.resolveToDatabaseEntity(entityType));

		// The " or " joiner is added only when both parts are non-empty. With "A" and "B" the
		// result is "A or B"; with only "B" it is "B".
		if (!TextUtils.isEmpty(favoriteUuidQuery) && !TextUtils.isEmpty(allNotesForEntityQuery)) {
			favoriteUuidQuery = favoriteUuidQuery.concat(" or ");
		}
		if (!TextUtils.isEmpty(allNotesForEntityQuery)) {
			favoriteUuidQuery = favoriteUuidQuery.concat(NotesManager.getInstance(context).getAllNoteUuidsQueryForEntity(
					DatabaseEntityHelper.resolveToDatabaseEntity(entityType)));
		}

		return favoriteUuidQuery;

	}
}
