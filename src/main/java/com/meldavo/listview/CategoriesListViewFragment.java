/*
 * Lists the product categories under a parent category, plus the exhibitors of given booths when
 * booths are supplied. newInstance stores the parent uuid, the sibling query and the booths string
 * in the arguments. onCreate reads them back and builds a category adapter filtered by the parent
 * uuid and, when booths is non-empty, a booth adapter, each sectioned by first letter. The same
 * three values are written and read by saveInstanceState and restoreInstanceState. The drawer
 * indicator's visibility depends on whether siblingQuery is empty, and it is set again in
 * onResume.
 */
package com.meldavo.listview;

import android.os.Bundle;
import android.text.TextUtils;

import com.meldavo.LocalizationManager;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.utils.MeglinkUtils;

public class CategoriesListViewFragment extends com.meldavo.listview.ListViewFragment {

	/**
	 * Bundle keys shared by the fragment arguments and the saved instance state.
	 */
	private static String CATEGORY_UUID = "categoryUuid";
	private static String SIBLING_QUERY = "siblingQuery";
	private static String BOOTHS = "booths";

	private String categoryUuid;
	private String siblingQuery;
	private String booths;

	public static CategoriesListViewFragment newInstance(String meglink, String query, String categoryUuid, String booths) {
		CategoriesListViewFragment categoriesListViewFragment = new CategoriesListViewFragment();
		categoriesListViewFragment.setFragmentMegLink(meglink);
		// Reuses an arguments bundle already set by the earlier call, so its entries are kept
		// along with the three keys added here.
		Bundle bundle = categoriesListViewFragment.getArguments();
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putString(SIBLING_QUERY, query);
		bundle.putString(CATEGORY_UUID, categoryUuid);
		bundle.putString(BOOTHS, booths);
		categoriesListViewFragment.setArguments(bundle);
		return categoriesListViewFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		configureHomeAsUp();
		// The arguments must be read before addCategoriesAdapter, which filters on categoryUuid.
		if (getArguments() != null) {
			categoryUuid = getArguments().getString(CATEGORY_UUID);
			siblingQuery = getArguments().getString(SIBLING_QUERY);
			booths = getArguments().getString(BOOTHS);
		}
		// Set again once the arguments are read; the configureHomeAsUp call above ran while
		// siblingQuery was still null, so it treated home-as-up as enabled.
		configureDrawerIndicatorVisibility(isHomeAsUpEnabled());
		setEmptyListText(LocalizationManager.getString("empty_table_view_text_category_details"));
		setShowSearchBox(false);
		addCategoriesAdapter();
		// The booth adapter is added only when booths is non-empty, and always after the
		// categories adapter.
		if (!TextUtils.isEmpty(booths)) {
			String boothsQuery = DBQueriesProvider.getCategoryExhibitorsQuery(booths, false);
			addExhibitorsAdapter(boothsQuery, EntityColumns.FIRST_LETTER);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		configureHomeAsUp();
		// With an empty title, the activity title is left unchanged.
		if (!TextUtils.isEmpty(getTitle())) {
			getActivity().setTitle(MeglinkUtils.getTitleForEntity(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY, getTitle()));
		}
	}

	@Override
	public void saveInstanceState(Bundle outState) {
		// The three values are written before the base class saves its own state.
		outState.putString(CATEGORY_UUID, categoryUuid);
		outState.putString(SIBLING_QUERY, siblingQuery);
		outState.putString(BOOTHS, booths);
		super.saveInstanceState(outState);
	}

	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {
		super.restoreInstanceState(savedInstanceState);
		// A null bundle leaves the values read from the arguments in place.
		if (savedInstanceState != null) {
			categoryUuid = savedInstanceState.getString(CATEGORY_UUID);
			siblingQuery = savedInstanceState.getString(SIBLING_QUERY);
			booths = savedInstanceState.getString(BOOTHS);
		}
	}

	private void addCategoriesAdapter() {
		CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(getActivity(), DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY);
		ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
		listQuery.entity = DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY;
		listQuery.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY);
		// Without a uuid no parent filter is added to the query.
		if (!TextUtils.isEmpty(categoryUuid)) {
			// escape quotes so the uuid cannot break out of the SQL literal
			String parentQuery = EntityColumns.PRODUCT_CATEGORY.PARENT_UUID + "='" + categoryUuid.replace("'", "''") + "'";
			listQuery.query = DBQueriesProvider.getOnClickProductCategoryQuery(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY, parentQuery, null);
		}
		// Rows are grouped into sections by the FIRST_LETTER column.
		cursorAdapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);
		addListQueryProvider(cursorAdapter);
		addAdapter(cursorAdapter);
	}

	private void addExhibitorsAdapter(String query, String sectionColumn) {
		CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(getActivity(), DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
		ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
		listQuery.entity = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
		listQuery.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
		// The booth query built in onCreate is passed through the same helper used for categories,
		// with the BOOTH alias.
		listQuery.query = DBQueriesProvider.getOnClickProductCategoryQuery(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH, query, null);
		cursorAdapter.setDisplaySection(true, sectionColumn);
		addListQueryProvider(cursorAdapter);
		addAdapter(cursorAdapter);
	}

	/**
	 * True exactly when no sibling query was given; a null or empty siblingQuery gives true.
	 */
	private boolean isHomeAsUpEnabled() {
		return TextUtils.isEmpty(siblingQuery);
	}

	private void configureHomeAsUp() {
		configureDrawerIndicatorVisibility(isHomeAsUpEnabled());
	}
}
