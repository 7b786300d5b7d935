/*
 * Shows an event's sessions as swipeable day pages, with one page per event day that has sessions,
 * a sliding tab strip, and a spinner that filters by track. onActivityCreated builds the pager,
 * then the spinner, then starts the tracks loader, and that order matters because the spinner
 * listener and onLoadFinished use the adapters made by earlier steps. A track choice becomes a SQL
 * condition in filterQuery, which is also saved in the parameters bundle. notifyDataSetChanged
 * then rebuilds every page through getListFragment, which hands that condition to the new list
 * fragments. Menu and action-bar calls go to whichever child fragment sits in the sessions
 * container.
 */
package com.meldavo.listview;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.MultiAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.SlidingTabLayout;
import com.meldavo.widget.MegTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SessionsTabViewFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Loader id for the tracks query; onCreateLoader and onLoadFinished both branch on it.
	 */
	public static final int TRACK_FILTER_QUERY_ID = 999;
	
	Dialog dialog = null;
	
	/**
	 * query is passed unchanged to each page and to the tracks loader. filterQuery is null for all
	 * tracks, or a condition such as <session table>.<track uuid column>='<uuid>'.
	 */
	String query = null, meglink, filterQuery = null;
	
	ViewPager viewPager;
	
	Spinner filterSpinner;
	
	SessionsPagerAdapter sessionsPagerAdapter;
	
	/**
	 * Key under which filterQuery is kept in the parameters bundle; onActivityCreated reads it
	 * back.
	 */
	private static final String FILTER_QUERY = "FILTER_QUERY";
	
	/*
	 * (non-Javadoc)
	 * Returns fragment orientation depending upon current event configuration
	 */
	@Override
	protected int getFragmentOrientation() {
		
		if (CurrentEventConfigurationProvider.isSessionsTimetableScreenEnabled()) {
			return 2;
		} else {
			return 1;
		}
	}

	public static SessionsTabViewFragment newInstance(String meglink, String query) {
		
		SessionsTabViewFragment sessionsViewFragment = new SessionsTabViewFragment();
		sessionsViewFragment.meglink = meglink;
		sessionsViewFragment.query = query;
		sessionsViewFragment.setLayout(R.layout.sessions_view_fragment);
		sessionsViewFragment.setFragmentMegLink(meglink);
		
		return sessionsViewFragment;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// If the key is absent, the current field value is kept as the default.
		filterQuery = getParameters().getString(FILTER_QUERY, filterQuery);
		
		// Called directly so the first-run help overlay can appear on first creation, not only
		// after a rotation.
		onConfigurationChanged(getResources().getConfiguration());
		
		// The pager adapter must exist before the spinner is wired, because selecting a track
		// calls sessionsPagerAdapter.notifyDataSetChanged.
		setViewPagerAdaptor(getView());
		setUpFilterSpinner(getView());
		
		// Started last because onLoadFinished uses tracksAdapter and filterSpinner, which
		// setUpFilterSpinner creates.
		restartLoaders(null);
		
		setTitle();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// The overlay is shown only while the event's preference flag is unset, and only when the
		// timetable screen is enabled. dismissDialog sets the flag, so after one tap the overlay
		// stops appearing.
		if (!EventsManager.getEventSharedPreferences(getActivity()).getBoolean("sessions_overlay_displayed", false)
				&& CurrentEventConfigurationProvider.isSessionsTimetableScreenEnabled()) {
			// Any earlier overlay is dismissed first, so repeated configuration changes never
			// stack dialogs.
			if (dialog != null) {
				dialog.dismiss();
			}
			showHelpOverLay();
			
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		}
	}
	
	public void setTitle() {
		// An empty title falls back to the "sessions" string. Any other title is treated as a key
		// and looked up through LocalizationManager.
		if (TextUtils.isEmpty(title)) {
			title = LocalizationManager.getString("sessions");
		} else {
			title = LocalizationManager.getString(title);
		}
		
		if (getActivity() != null) {
			getActivity().setTitle(title);
		}
	}
	
	/*	
	 * Scroll to the current day's page while the event is running
	 */
	private void scrollToCurrentDay(ViewPager pager, ArrayList<PageViewerItem> pageViewItemList) {
		
		// Nothing happens unless the event is running now. When no page falls on today, the pager
		// keeps its current page.
		if (!EventsManager.getInstance().isCurrentEventRunningNow() || pageViewItemList == null) {
			return;
		}

		Date currentDate = new Date();
		
		for (int i=0; i< pageViewItemList.size(); i++) {
			PageViewerItem pageViewItem = pageViewItemList.get(i);
			if (DateTimeUtils.isSameDay(currentDate, new Date(pageViewItem.getMillis()))) {
				pager.setCurrentItem(i);
				break;
			}
		}
	}
	
	/*
	 * Returns a sessions list fragment for provided pos 
	 */
	private Fragment getListFragment(int pos) {
		
		// pos is a day offset from the event start, not a pager position. filterQuery is copied at
		// creation time, so pages made earlier keep their old filter until the adapter rebuilds
		// them.
		SessionsListViewFragment sessionsListViewFragment = SessionsListViewFragment.newInstance(true, meglink, query, pos);
		sessionsListViewFragment.setEmptyListText(getEmptyListText());
		sessionsListViewFragment.setTitle(title);
		sessionsListViewFragment.filterQuery = filterQuery;
		sessionsListViewFragment.setTitleUpdateAllowed(true);
		sessionsListViewFragment.setParameters(getParameters());
		sessionsListViewFragment.setTracksQuery(getParameters().getString("tracksQuery"));
		sessionsListViewFragment.setEntity(DatabaseEntityHelper.DatabaseEntityAliases.SESSION);
		
		return sessionsListViewFragment;
	}

	/*
	 * Load date spinner content
	 * 
	 */
	private ArrayList<PageViewerItem> getDateSpinnerList() {
		
		ArrayList<PageViewerItem> dateSpinnerList = new ArrayList<PageViewerItem>();
		
		float dayCount = EventsManager.getInstance().getTotalEventDays();
		
		long startMillis = EventsManager.getInstance().getEventStartTimeInMillis();
		
		// The loop is inclusive and the day count is truncated, so a count of 2.5 checks days 0, 1
		// and 2, which is three days.
		for (int i=0; i <= (int)dayCount; i++) {
			
			Calendar selectedDay = Calendar.getInstance();
			
			selectedDay.setTimeInMillis(startMillis);
			selectedDay.add(Calendar.DATE, i);
			
			// Each candidate day is queried for sessions; a null cursor or zero rows means that
			// day gets no page.
			Cursor cursor = DatabaseUtils.getCursorForSessionDay(getActivity(), selectedDay.getTimeInMillis(), null);
			
			if (cursor != null) {
				int count = cursor.getCount();
				// The cursor is closed straight away because only its row count is needed.
				cursor.close();
				if (count > 0) {
					PageViewerItem dateSpinnerItem = new PageViewerItem(getActivity(), selectedDay.getTimeInMillis());
					dateSpinnerList.add(dateSpinnerItem);
				}
			}
		}
		
		return dateSpinnerList;
	}
	
	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
		// Menu creation is passed to the child in the sessions container; when there is no child,
		// no items are added.
		BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.sessionsContainer);
		
		if (fragment != null ) {
			fragment.onCreateOptionsMenu(menu, inflater);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.sessionsContainer);
		
		if (fragment != null ) {
			return fragment.onOptionsItemSelected(item);
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean shouldDisplayActionBar() {
		
		BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.sessionsContainer);
		
		if (fragment != null ) {
			return fragment.shouldDisplayActionBar();
		} else {
			return super.shouldDisplayActionBar();
		}
	}
	
	@Override
	public void setTitle(String title) {
		// This only stores the value; setTitle() localizes it and pushes it to the activity.
		this.title = title;
	}
	
	private void showHelpOverLay() {
		
		// A translucent dialog with no title bar, so the help layout is drawn over the screen; the
		// caller is responsible for showing it.
		dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.sessions_list_overlay);
		
		RelativeLayout overlayLayout = (RelativeLayout) dialog.findViewById(R.id.sessions_overlay_layout);
		
		overlayLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismissDialog();
			}
		});
		
		MegTextView sessions_overlay_text = (MegTextView) dialog.findViewById(R.id.sessions_overlay_text);
		sessions_overlay_text.setText(LocalizationManager.getString("sessions_overlay_text"));
	}
	
	public void dismissDialog() {
		SharedPreferences preferences = EventsManager.getEventSharedPreferences(getActivity());
		SharedPreferences.Editor edit = preferences.edit();
		// Writing this flag keeps onConfigurationChanged from showing the overlay again. apply()
		// writes asynchronously and does not block the click.
		edit.putBoolean("sessions_overlay_displayed", true);
		edit.apply();
		dialog.dismiss();
	}
	
	private class SessionsPagerAdapter extends FragmentStatePagerAdapter{

		ArrayList<PageViewerItem> pageViewItemList;
		
		SessionsPagerAdapter(FragmentManager fm, ArrayList<PageViewerItem> pageViewItemList) {
			super(fm);
			this.pageViewItemList = pageViewItemList;
		}
		
		/**
		 * Example: a page dated 47 hours after the event start gives 47/24, about 1.96, which
		 * rounds to day 2. Rounding absorbs offsets under half a day, such as a daylight-saving
		 * hour.
		 */
		@Override
		public Fragment getItem(int pos) {
			// The page's own day, as days without sessions have no page.
			return getListFragment(Math.round((pageViewItemList.get(pos).getMillis() - EventsManager.getInstance().getEventStartTimeInMillis()) / 86400000f));
		}
		
		@Override
		public int getCount() {
			// getPageTitle indexes pageViewItemList, so the count is its size: one page per
			// session day. Example: a list of 2 session days gives 2 pages.
			return pageViewItemList.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return pageViewItemList.get(position).getLongDate();
		}
		
		/**
		 * Returning POSITION_NONE makes notifyDataSetChanged destroy and recreate every page,
		 * which is how a new filterQuery reaches the lists.
		 */
		@Override
		public int getItemPosition(Object item) {
			return POSITION_NONE;
		}
	}
	
	/**
	 * Holds the tracks cursor. It starts with no cursor, and onLoadFinished supplies one.
	 */
	CustomSimpleCursorAdapter tracksAdapter;
	
	private MultiAdapter getTracksAdapter() {
		MultiAdapter filterAdapter = new MultiAdapter();
		
		// The single "all tracks" entry is added before the track rows, so track row k sits at
		// spinner position k+1. getSelectedSpinnerPosition relies on this offset.
		String[] list = new String[] {LocalizationManager.getString("all_tracks")};
		filterAdapter.addAdapter(AdapterFactory.getArrayAdapterForSessionsFilterTitle(getActivity(), ListViewFragmentUtils.getFilterSpinnerLayout(), list));
		tracksAdapter = new CustomSimpleCursorAdapter(getActivity(), ListViewFragmentUtils.getFilterSpinnerLayout(), null, 
				new String[] {EntityColumns.TRACK.TITLE}, new int[] {android.R.id.text1}) {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				
				TextView textView = (TextView) view.findViewById(android.R.id.text1);
				
				if (textView != null) {
					textView.setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
				}
				
				Cursor item = (Cursor) getItem(position);
				
				if (item != null) {
					String trackColor = item.getString(item.getColumnIndex(EntityColumns.TRACK.COLOR));
					
					View trackColorViewContainer = view.findViewById(R.id.spinnerColorContainer);
					
					if (trackColorViewContainer != null) {
						if (!TextUtils.isEmpty(trackColor)) {
							trackColorViewContainer.setVisibility(View.VISIBLE);
							// The colour is stored as a decimal ARGB integer; for example,
							// "-65536" parses to 0xFFFF0000, which is opaque red.
							trackColorViewContainer.setBackgroundColor(Integer.parseInt(trackColor));
						} else {
							// Rows with no colour hide the swatch so that no stale colour remains
							// from a recycled view.
							trackColorViewContainer.setVisibility(View.GONE);
						}
					}
				}
				
				return view;
			}
			
		};
		
		filterAdapter.addAdapter(tracksAdapter);
		return filterAdapter;
	}
	
	private void loadListsForSelection(Cursor cursor) {
		String trackUuid = cursor.getString(cursor.getColumnIndex(EntityColumns.TRACK.UUID));
		// The track uuid is quoted into the condition. getSelectedSpinnerPosition later strips the
		// same prefix to recover the uuid.
		filterQuery = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.SESSION)+"."+EntityColumns.TRACK_UUID + "='" + trackUuid + "'";
		getParameters().putString(FILTER_QUERY, filterQuery);
		sessionsPagerAdapter.notifyDataSetChanged();
	}

	private void loadListsForAllTracks() {
		filterQuery = null;
		getParameters().putString(FILTER_QUERY, filterQuery);
		sessionsPagerAdapter.notifyDataSetChanged();
	}
	
	private int getSelectedSpinnerPosition(Cursor data, String filterQuery) {
		
		int position = 0;
		// A null filter means "all tracks", which is position 0.
		if (filterQuery != null) {
			position = data.getCount();
			// Removing the prefix leaves "<uuid>'" with its closing quote, so the row uuid is
			// matched with startsWith. Example: "abc'" starts with "abc".
			String trackUUIDFromFilter = filterQuery.replace(DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.SESSION)+"."+ EntityColumns.TRACK_UUID + "='", "");
			// The scan starts past the last row so that the first moveToPrevious reaches row
			// count-1. On a match, position equals row+1, which allows for the "all tracks" entry.
			// If nothing matches, position falls to 0.
			data.moveToPosition(position);
			
			while(data.moveToPrevious()) {
				ContentValues cv = new ContentValues();
				DatabaseUtils.copyCursorToContentValues(data, cv);
				String trackUUID = cv.getAsString(EntityColumns.UUID);
				if (trackUUIDFromFilter.startsWith(trackUUID)){
					break;
				} else {
					--position;
				}
			}
		}
		return position;
	}
	
	private void setUpFilterSpinner(View view) {
		if (view != null) {
			filterSpinner = (Spinner) view.findViewById(R.id.tracks_filter_spinner);
			filterSpinner .setAdapter(getTracksAdapter());
			// The initial selection is set without animation and before the listener is attached.
			filterSpinner.setSelection(0, false);
			filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int position,
						long id) {					 
					Object selectedItem = adapterView.getSelectedItem();
					
					// Track rows come back as Cursor items; the leading "all tracks" string entry
					// does not, so the else branch clears the filter.
					if (selectedItem instanceof Cursor) {
						loadListsForSelection((Cursor)selectedItem);
					} else {
						loadListsForAllTracks();
					}
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
					
				}
			});
		}
	}
	
	private void setViewPagerAdaptor(View view) {
		if (view != null) {
			viewPager = (ViewPager)view.findViewById(R.id.sessionsContainerPager);
			
			if (viewPager != null) {
				
				ArrayList<PageViewerItem> pageViewItemList = getDateSpinnerList();
				sessionsPagerAdapter = new SessionsPagerAdapter(getChildFragmentManager(), pageViewItemList);
				viewPager.setAdapter(sessionsPagerAdapter);
				// Keeps up to three pages on each side of the current one alive.
				viewPager.setOffscreenPageLimit(3);
				
				SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
		        mSlidingTabLayout.setDistributeEvenly(true);
		        
		        for (int i=0; i<pageViewItemList.size(); i++){
		        	// Tab labels use each item's toString(), while getPageTitle supplies the long
		        	// date.
		        	mSlidingTabLayout.setCustomTitle(i, pageViewItemList.get(i).toString());
		        }

		        mSlidingTabLayout.setViewPager((ViewPager)view.findViewById(R.id.sessionsContainerPager));
		        mSlidingTabLayout.setSelectedIndicatorColors(CurrentEventConfigurationProvider.getEventPrimaryColor());

		        // Runs after the adapter is set so that setCurrentItem has pages to select.
		        scrollToCurrentDay(viewPager, pageViewItemList);
			}
		}
	}
	
	private void restartLoaders(String query) {
		// restartLoader, rather than initLoader, runs a fresh query each time the activity is
		// created and replaces any earlier loader with this id.
		getLoaderManager().restartLoader(TRACK_FILTER_QUERY_ID, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Only TRACK_FILTER_QUERY_ID is ever started here. It lists tracks for session entities,
		// and the other branch uses the track entity instead.
		if (id == TRACK_FILTER_QUERY_ID) {
			return DBQueriesProvider.getTracksQueryForEntity(getActivity(), DatabaseEntityHelper.DatabaseEntityAliases.SESSION, query).toCursorLoader(getActivity());
		} else {
			return DBQueriesProvider.getTracksQueryForEntity(getActivity(), DatabaseEntityHelper.DatabaseEntityAliases.TRACK, query).toCursorLoader(getActivity());
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() == TRACK_FILTER_QUERY_ID) {
			tracksAdapter.changeCursor(data);
			// Restores the spinner to the track saved in filterQuery after the rows arrive.
			// Position 0 is used when there is no filter or no matching track.
			filterSpinner.setSelection(getSelectedSpinnerPosition(data, filterQuery), true);
			tracksAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}
}
