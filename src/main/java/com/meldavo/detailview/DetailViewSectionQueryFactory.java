package com.meldavo.detailview;

import android.content.ContentValues;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.DetailViewSectionAdapterFactory.DetailViewSections;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.utils.MeglinkUtils;

import java.util.Arrays;
import java.util.List;

/**
 * The query whose rows fill one section of a detail screen. Sections that show the detail item
 * itself get its own row; related lists get the query of their section adapter, with the
 * condition that ties their rows to the item where the adapter has none. Null means the section
 * has nothing to show for this item.
 */
public class DetailViewSectionQueryFactory {

	/**
	 * Sections drawn from the detail item's own row.
	 */
	private static final List<String> ENTITY_ROW_SECTIONS = Arrays.asList(
			DetailViewSections.IMAGE, DetailViewSections.IMAGE_TITLE, DetailViewSections.KM_HEADER,
			DetailViewSections.TITLE, DetailViewSections.TOPICS, DetailViewSections.SESSION_INFO,
			DetailViewSections.DESCRIPTION, DetailViewSections.PORTRAIT, DetailViewSections.KM_ART,
			DetailViewSections.KM_DOZENT, DetailViewSections.KM_THEMENSCHWERPUNKT,
			DetailViewSections.FEED_HEADER, DetailViewSections.SURVEY_SECTION);

	public static ListQueryProvider getQueryForDetailViewSection(FragmentActivity activity, String section, String meglink) {
		DatabaseEntityAliases alias = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
		String uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
		if (section == null || alias == null || TextUtils.isEmpty(uuid)) {
			return null;
		}
		if (ENTITY_ROW_SECTIONS.contains(section.toLowerCase())) {
			return getEntityRowQuery(alias, uuid);
		}

		MegCursorAdapter adapter = DetailViewSectionAdapterFactory.getDetailViewSectionAdapter(activity, section, meglink);
		if (adapter == null || adapter.getQueryProvider() == null) {
			return null;
		}
		ListQueryProvider queryProvider = new ListQueryProvider(adapter.getQueryProvider());
		String condition = null;
		if (section.equalsIgnoreCase(DetailViewSections.RELATED_PRODUCTS)) {
			if (alias == DatabaseEntityAliases.BOOTH) {
				condition = table(DatabaseEntityAliases.PRODUCT) + "." + EntityColumns.PRODUCT.BOOTH + " = '" + escape(uuid) + "'";
			}
		} else if (section.equalsIgnoreCase(DetailViewSections.BRANDS)) {
			condition = getUuidListCondition(DatabaseEntityAliases.BRAND, getEntityColumn(activity, alias, uuid, EntityColumns.BRANDS));
		} else if (section.equalsIgnoreCase(DetailViewSections.RELATED_DOCUMENTS)) {
			condition = getUuidListCondition(DatabaseEntityAliases.DOCUMENT, getEntityColumn(activity, alias, uuid, EntityColumns.DOCUMENTS));
		} else if (section.equalsIgnoreCase(DetailViewSections.LOCATIONS)) {
			condition = getLocationsCondition(activity, alias, uuid);
			if (queryProvider.entity == DatabaseEntityAliases.BOOTH_LOCATION && queryProvider.projection == null) {
				// The rows show the hall's name (LOCATION.ROW_TOP) beside the booth number.
				queryProvider.projection = new String[] {table(DatabaseEntityAliases.BOOTH_LOCATION) + ".*",
						table(DatabaseEntityAliases.LOCATION) + "." + EntityColumns.ROW_TOP};
			}
		} else {
			// The section adapter already holds its condition.
			return queryProvider;
		}
		if (condition == null) {
			return null;
		}
		queryProvider.query = TextUtils.isEmpty(queryProvider.query) ? condition : queryProvider.query + " and " + condition;
		return queryProvider;
	}

	private static ListQueryProvider getEntityRowQuery(DatabaseEntityAliases alias, String uuid) {
		ListQueryProvider queryProvider = new ListQueryProvider();
		queryProvider.entity = alias;
		queryProvider.query = EntityColumns.UUID + " = '" + escape(uuid) + "'";
		queryProvider.disableSearch = true;
		return queryProvider;
	}

	/**
	 * Booths and products list the booth's locations (a product those of its booth); sessions
	 * list the locations they take place in.
	 */
	private static String getLocationsCondition(FragmentActivity activity, DatabaseEntityAliases alias, String uuid) {
		switch (alias) {
			case BOOTH:
				return table(DatabaseEntityAliases.BOOTH_LOCATION) + "." + EntityColumns.BOOTH_LOCATION.BOOTH + " = '" + escape(uuid) + "'";
			case PRODUCT:
				String boothUuid = getEntityColumn(activity, alias, uuid, EntityColumns.PRODUCT.BOOTH);
				if (TextUtils.isEmpty(boothUuid)) {
					return null;
				}
				return table(DatabaseEntityAliases.BOOTH_LOCATION) + "." + EntityColumns.BOOTH_LOCATION.BOOTH + " = '" + escape(boothUuid) + "'";
			case SESSION:
				return table(DatabaseEntityAliases.SESSION) + "." + EntityColumns.SESSION.UUID + " = '" + escape(uuid) + "'";
			default:
				return null;
		}
	}

	/**
	 * The rows of entity whose uuids the text lists (separated by spaces, commas, semicolons or
	 * bars); null when it lists none.
	 */
	private static String getUuidListCondition(DatabaseEntityAliases entity, String uuidList) {
		if (TextUtils.isEmpty(uuidList) || TextUtils.isEmpty(uuidList.trim())) {
			return null;
		}
		StringBuilder in = new StringBuilder();
		for (String uuid : uuidList.trim().split("[\\s,;|]+")) {
			if (in.length() > 0) {
				in.append(",");
			}
			in.append("'").append(escape(uuid)).append("'");
		}
		return table(entity) + "." + EntityColumns.UUID + " in (" + in + ")";
	}

	private static String getEntityColumn(FragmentActivity activity, DatabaseEntityAliases alias, String uuid, String column) {
		ContentValues values = DBQueriesProvider.getFirstRowQueryForEntity(activity, alias, EntityColumns.UUID, uuid, true).toContentValues(activity);
		return values != null ? values.getAsString(column) : null;
	}

	private static String table(DatabaseEntityAliases alias) {
		return DatabaseEntityHelper.getTableName(alias);
	}

	private static String escape(String value) {
		return value.replace("'", "''");
	}
}
