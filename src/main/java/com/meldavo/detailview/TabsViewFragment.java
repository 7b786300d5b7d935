package com.meldavo.detailview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.meldavo.R;
import com.meldavo.adapters.MEGArrayAdapter;
import com.meldavo.adapters.MultiAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.favorites.FavoritesFilterItem;
import com.meldavo.listview.ListViewFragmentUtils;
import com.meldavo.main.BaseFragment;

import java.util.List;

/**
 * A screen of tabs over a pager: one tab button per item of the tabs adapter, each showing the
 * page that getFragment makes for its position. With the favourites filter enabled, a spinner
 * offers the sort options of the selected tab's entity (its items are FavoritesFilterItems).
 * Subclasses set a layout holding tabsButtonsLayout, tabsFilterSpinner and tabsViewPager.
 */
public abstract class TabsViewFragment extends BaseFragment implements ActionBar.OnNavigationListener {

	private boolean favoritesFilterEnabled;
	private MEGArrayAdapter tabsAdapter;
	private MultiAdapter favoritesFilterAdapter;
	private ViewPager viewPager;
	private TabsPagerAdapter pagerAdapter;
	private LinearLayout tabsButtonsLayout;
	private Spinner filterSpinner;
	private int pageSelected;
	private final SparseArray<Fragment> cachedFragments = new SparseArray<Fragment>();

	/**
	 * The page shown at the given tab position.
	 */
	protected abstract Fragment getFragment(int position);

	public void setFavoritesFilterEnabled(boolean favoritesFilterEnabled) {
		this.favoritesFilterEnabled = favoritesFilterEnabled;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		tabsButtonsLayout = (LinearLayout) view.findViewById(R.id.tabsButtonsLayout);
		filterSpinner = (Spinner) view.findViewById(R.id.tabsFilterSpinner);
		viewPager = (ViewPager) view.findViewById(R.id.tabsViewPager);

		pagerAdapter = new TabsPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				pageSelected = position;
				updateTabButtons();
				updateFilterSpinner();
			}
		});
		filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				onNavigationItemSelected(position, id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		notifyDatasetChanged();
		return view;
	}

	public void setTabsAdapter(MEGArrayAdapter tabsAdapter) {
		this.tabsAdapter = tabsAdapter;
	}

	/**
	 * Builds the tab buttons again from the tabs adapter and makes every page again.
	 */
	public void notifyDatasetChanged() {
		if (viewPager == null) {
			return;
		}
		if (tabsButtonsLayout != null) {
			tabsButtonsLayout.removeAllViews();
			int count = getTabsCount();
			for (int i = 0; i < count; i++) {
				View tabButton = tabsAdapter.getView(i, null, tabsButtonsLayout);
				final int position = i;
				tabButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPager.setCurrentItem(position);
					}
				});
				tabsButtonsLayout.addView(tabButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
			}
		}
		pagerAdapter.notifyDataSetChanged();
		if (pageSelected >= getTabsCount()) {
			pageSelected = Math.max(0, getTabsCount() - 1);
		}
		viewPager.setCurrentItem(pageSelected, false);
		updateTabButtons();
		updateFilterSpinner();
	}

	private int getTabsCount() {
		return tabsAdapter == null ? 0 : tabsAdapter.getCount();
	}

	private void updateTabButtons() {
		if (tabsButtonsLayout != null) {
			for (int i = 0; i < tabsButtonsLayout.getChildCount(); i++) {
				tabsButtonsLayout.getChildAt(i).setSelected(i == pageSelected);
			}
		}
	}

	/**
	 * The filter spinner shows the sort options of the selected tab's entity, and hides when it
	 * has none or the filter is off.
	 */
	private void updateFilterSpinner() {
		favoritesFilterAdapter = null;
		if (favoritesFilterEnabled && getTabsCount() > 0) {
			Object tabItem = tabsAdapter.getItem(pageSelected);
			DatabaseEntityHelper.DatabaseEntityAliases entity = DatabaseEntityHelper.resolveToDatabaseEntity(String.valueOf(tabItem));
			if (entity != null) {
				List<FavoritesFilterItem> filterList = ListViewFragmentUtils.getFavoritesFilterListForEntity(getActivity(), entity);
				if (!filterList.isEmpty()) {
					favoritesFilterAdapter = ListViewFragmentUtils.getListViewHeaderAdapterForFavoriteEntity(getActivity(), filterList);
				}
			}
		}
		if (filterSpinner != null) {
			if (favoritesFilterAdapter != null) {
				filterSpinner.setAdapter(favoritesFilterAdapter);
				filterSpinner.setVisibility(View.VISIBLE);
			} else {
				filterSpinner.setAdapter(null);
				filterSpinner.setVisibility(View.GONE);
			}
		}
	}

	public MultiAdapter getFavoritesFilterAdapter() {
		return favoritesFilterAdapter;
	}

	public int getPageSelected() {
		return pageSelected;
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	/**
	 * The page fragment made for the position, while the pager holds it; otherwise null.
	 */
	public Fragment getCachedFragment(int position) {
		return cachedFragments.get(position);
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		return false;
	}

	private class TabsPagerAdapter extends FragmentStatePagerAdapter {

		TabsPagerAdapter() {
			super(getChildFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			return getFragment(position);
		}

		@Override
		public int getCount() {
			return getTabsCount();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			cachedFragments.put(position, fragment);
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			cachedFragments.remove(position);
			super.destroyItem(container, position, object);
		}

		@Override
		public int getItemPosition(Object object) {
			// The tabs may have changed completely, so every page is made again.
			return POSITION_NONE;
		}
	}
}
