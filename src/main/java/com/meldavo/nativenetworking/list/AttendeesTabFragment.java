/*
 * Shows attendees in a swipeable tab strip with one tab per tag, a leading "All" tab and, when
 * someone is logged in, a trailing tab for their own profile. Tags are first read from a JSON
 * string cached in shared preferences, then replaced when a broadcast delivers a different list
 * fetched on resume; each replacement builds a fresh pager adapter. Attendee sections are
 * requested at most once a minute when the screen opens, a page is selected or the network
 * returns, and the sections response triggers one content request per locally stored section. Menu
 * callbacks go to the page the adapter last made primary, and a banner shows while offline.
 */
package com.meldavo.nativenetworking.list;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.meldavo.ApplicationManager;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeSectionQueries;
import com.meldavo.nativenetworking.detail_view.AttendeeDetailViewFragment;
import com.meldavo.nativenetworking.tags.FetchTagsFromServerTask;
import com.meldavo.nativenetworking.tags.Tag;
import com.meldavo.nativenetworking.tags.TagsManager;
import com.meldavo.utils.SlidingTabLayout;
import com.meldavo.widget.DeactivateViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendeesTabFragment extends BaseFragment {
	private static final String CACHED_TAGS_KEY="CACHED_TAGS_KEY";
	/**
	 * Replaced wholesale by every tag update and null until the pager view exists, which is why
	 * the menu callbacks check it before use.
	 */
	private AttendeesListPagerAdapter attendeeListPagerAdapter;
	private DeactivateViewPager attendeesListViewPager;
	private ViewGroup layoutNotConnected;
	private SlidingTabLayout slidingTabLayout;
	/**
	 * Assigned in onActivityCreated; the broadcast receiver reads it and checks it for null
	 * because a broadcast could arrive before then.
	 */
	private SharedPreferences preferences;

	public AttendeesTabFragment() {
		super();
	}

	public AttendeesTabFragment(String meglink) {
		super();
		setFragmentMegLink(meglink);
	}

	@Override
	protected int getFragmentOrientation() {
		// Landscape is chosen only when the event enables the sessions timetable screen; otherwise
		// the screen is portrait.
		return CurrentEventConfigurationProvider
				.isSessionsTimetableScreenEnabled() ? Configuration.ORIENTATION_LANDSCAPE
				: Configuration.ORIENTATION_PORTRAIT;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.attendees_tab_list_view_fragment);
		AttendeesSyncManager attendeesSyncManager=AttendeesSyncManager.getInstance(getActivity());
		// Attendee sync starts here, before any view exists, so it runs independently of the tab
		// setup below.
		attendeesSyncManager.sync();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		preferences = ApplicationManager.getAppSharedPreferences(getActivity());
		// Views must be looked up before setViewPagerAdaptor, which returns early when the pager
		// is null, and before handleViewLayout, which uses the offline banner.
		initViews(getView());
		ArrayList<Tag> tagsArray=new ArrayList<>();
		String cachedTags = preferences.getString(CACHED_TAGS_KEY, null);
		if(cachedTags!=null) {
			tagsArray = TagsManager.retrieveAvailableTagsListFromJsonString(cachedTags);
		}
		// "All" must stay at index 0. getListFragment maps the title "All" to the unfiltered list.
		tagsArray.add(0, new Tag("All"));
		setViewPagerAdaptor(tagsArray);
		fetchSectionsFromServer();
		// The banner is set from the network state at creation; later changes arrive through
		// handleNetworkStateChange.
		handleViewLayout(NetworkStateManager.getInstance().getCurrentNetworkState() ==
				NetworkStateManager.NetworkState.Online);
	}

	private void initViews(View view) {
		if (view != null) {
			attendeesListViewPager = (DeactivateViewPager) view
					.findViewById(R.id.attendeesListContainerPager);
			// Keeps one page on each side of the visible tab alive, so neighbouring list fragments
			// are not rebuilt on every swipe.
			attendeesListViewPager.setOffscreenPageLimit(1);
			attendeesListViewPager
					.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageScrollStateChanged(int state) {

						}

						@Override
						public void onPageScrolled(int position, float positionOffset,
								int positionOffsetPixels) {

						}

						@Override
						public void onPageSelected(int position) {
							// Every tab change asks for sections, but the one-minute throttle in
							// fetchSectionsFromServer turns most of these calls into no-ops.
							fetchSectionsFromServer();

						}
					});
			slidingTabLayout = (SlidingTabLayout) view
					.findViewById(R.id.attendees_sliding_tabs);
			layoutNotConnected=(ViewGroup)view.findViewById(R.id.layout_not_connected);
			TextView txtVwNotConnected= (TextView) view.findViewById(R.id.txt_not_connected);
			if(txtVwNotConnected!=null) {
				txtVwNotConnected.setText(LocalizationManager.getString("no_internet_connection"));
			}
		}
	}

	public void setTitle() {
		// An empty title falls back to the localized "related_attendees" text; any other title is
		// treated as a localization key and replaced by its translation.
		if(TextUtils.isEmpty(title)) {
			title = LocalizationManager.getString("related_attendees");
		}else{
			title = LocalizationManager.getString(title);
		}
		if(getActivity() != null) {
			getActivity().setTitle(title);
		}
	}


	private BaseFragment getListFragment(String title, String query) {
		BaseFragment fragment;
		// Only the "All" tab itself opens the unfiltered list.
		if (title.equals("All")) {
			fragment = AttendeesListFragment.newInstance(null);
		} else {
			// The logged-in attendee's tab is recognised by the localized "me" string, the same
			// text the adapter constructor appends as the last tag.
			if (title.equals(getResources().getString(R.string.me))) {
				Attendee loggedAttendee = EventsManager.getInstance().getLoggedAttendee();
				if (loggedAttendee != null) {
					// Opens that attendee's detail view through a meglink built from their UUID;
					// with no logged-in attendee the tab falls back to a filtered list.
					String attendeeMeglink = "meglink://attendees/" + loggedAttendee.getUuid();
					fragment = AttendeeDetailViewFragment.getInstance(attendeeMeglink);
				} else {
					fragment = AttendeesListFragment.newInstance(query);
				}
			} else {
				fragment = AttendeesListFragment.newInstance(query);
			}
		}
		return fragment;
	}

	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
		// Only the page last passed to setPrimaryItem gets to build the menu, so the action bar
		// follows the visible tab.
		BaseFragment fragment = attendeeListPagerAdapter != null ? attendeeListPagerAdapter.currentFragment : null;
		if(fragment != null) {
			fragment.onCreateOptionsMenu(menu, inflater);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		BaseFragment fragment = attendeeListPagerAdapter != null ? attendeeListPagerAdapter.currentFragment : null;
		return fragment != null ? fragment.onOptionsItemSelected(item) : super.onOptionsItemSelected(item);
	}

	/*
	 * Sets the view pager adapter and the tab titles
	 */
	private void setViewPagerAdaptor(ArrayList<Tag> tags) {
		if (attendeesListViewPager == null) {
			return;
		}

		// The adapter constructor may append the "me" tag to this same list, so the title loop
		// below also labels that extra tab.
		attendeeListPagerAdapter = new AttendeesListPagerAdapter(getChildFragmentManager(), tags);
		attendeesListViewPager.setAdapter(attendeeListPagerAdapter);

		slidingTabLayout.setTabMinimumWidth(110);
		slidingTabLayout.setDistributeEvenly(true);

		for (int i = 0; i < tags.size(); i++) {
			slidingTabLayout.setCustomTitle(i,
					LocalizationManager.getString(tags.get(i).getTitle()));
		}
		// Attaching the pager comes after the custom titles are set, so the tabs are built with
		// those titles.
		slidingTabLayout.setViewPager(attendeesListViewPager);

		slidingTabLayout
				.setSelectedIndicatorColors(CurrentEventConfigurationProvider
						.getEventPrimaryColor());
	}

	@Override
	public void onResume() {
		super.onResume();
		registerBroadcastReceivers();
		// Each resume starts a tag fetch whose result comes back through the receiver registered
		// just above, so registration has to come first.
		fetchTagsFromServer();
		setTitle();
	}

	/*
	 * Unregister the broadcast receivers on destroy of view
	 */
	@Override
	public void onDestroyView() {
		unregisterBroadcastReceivers();
		super.onDestroyView();
	}

	/***
	 * Fetches the tags from the server
	 */
	private void fetchTagsFromServer() {
		// Prepare fetch tags request
		FetchTagsFromServerTask task = new FetchTagsFromServerTask(
				getActivity());
		task.execute();
	}

	/*
	 * Fetches the attendee sections from the server, at most once per minute
	 */
	private void fetchSectionsFromServer() {
		SharedPreferences sharedPrefs = ApplicationManager.getAppSharedPreferences(getContext());
		long lastAttendeesFetchTime =
				sharedPrefs.getLong("SHARED_PREFERENCE_LAST_ATTENDEEA_FETCH_TIME", 0);
		// The default of 0 means the first call sends a request. Example: last fetch at 1,000,000
		// ms and now 1,050,000 ms gives 1,060,000 < 1,050,000, false, so nothing is sent until
		// more than a minute has passed.
		if (lastAttendeesFetchTime + TimeUnit.SECONDS.toMillis(60L) <
				System.currentTimeMillis()) {
			AttendeeInfoRequest infoRequest = AttendeeInfoRequest.newRequest(getActivity(), jsonArrayVolleyListener, this);
			getVolley().sendJSONRequest(infoRequest);
			// The timestamp is saved when the request is sent, not when it succeeds, so a failed
			// request still blocks another attempt for a minute.
			sharedPrefs.edit().putLong("SHARED_PREFERENCE_LAST_ATTENDEEA_FETCH_TIME",
					System.currentTimeMillis()).apply();
		}
	}
	/*
	 * Fetches the content of each attendee section from the server
	 */
	private void fetchEachSectionFromServer() {
		List<ContentValues> sections = AttendeeSectionQueries.getInstance(getContext()).getAllSection();
		for(ContentValues contentValues: sections){
			// Sends one request per stored section, keyed by its LABEL column and tagged with this
			// fragment's hashCode; requests are skipped if the Volley queue is unavailable.
			AttendeeSectionContentRequest  attendeeRequest= AttendeeSectionContentRequest.newRequest(getActivity(), contentValues.getAsString("LABEL"), null, jsonObjectVolleyListener, this, hashCode());
			if (getVolley() != null) {
				getVolley().sendJSONRequest(attendeeRequest);
			}
		}
	}

	/*
	 * register the BroadcastReceivers to listen to the broadcasts
	 */
	private void registerBroadcastReceivers() {
		final IntentFilter intentFilter = new IntentFilter(
				"BROADCAST_TAGS_FETCHED_FROM_SERVER");
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
	}

	/*
	 * Unregister all the BroadcastReceivers
	 */
	private void unregisterBroadcastReceivers() {
		try {
			if (broadcastReceiver != null) {
				// Any exception from unregistering, for example when the receiver was never
				// registered, is logged rather than allowed to end the view teardown.
				getActivity().unregisterReceiver(broadcastReceiver);
			}

		} catch (Exception e) {
			LoggingUtils.logMessage("Error unregistering broadcast receivers",
					null);
		}

	}

	/**
	 * The data structure used to show the attendees filtered by the tags
	 */
	private class AttendeesListPagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<Tag> tags;
		private BaseFragment currentFragment;

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// Records the page the pager has made primary so the options menu callbacks can
			// delegate to it.
			currentFragment = (BaseFragment) object;
		}

		AttendeesListPagerAdapter(FragmentManager fm, ArrayList<Tag> tags) {
			super(fm);
			this.tags = tags;

			// Add option for logged in attendee
			if (EventsManager.getInstance().getLoggedAttendee() != null) {
				// The "me" tab is appended after the server tags, so it is always the last tab
				// when present.
				this.tags.add(new Tag(AttendeesTabFragment.this.getResources()
						.getString(R.string.me)));
			}
		}

		/**
		 * Each non-special tab becomes a list filtered by a LIKE clause. Example: the tag
		 * "Speakers" produces TAGS like '%Speakers%', which also matches a TAGS value containing
		 * "Keynote Speakers".
		 */
		@Override
		public Fragment getItem(int pos) {
			// Quotes in the tag title are doubled so they stay inside the SQL literal
			String tagQuery = "TAGS like '%" + String.valueOf(tags.get(pos).getTitle()).replace("'", "''")
					+ "%'";
			return getListFragment(tags.get(pos).getTitle(), tagQuery);
		}

		@Override
		public int getCount() {
			return tags.size();
		}

		@Override
		public CharSequence getPageTitle(int pos) {
			return tags.get(pos).getTitle();
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager treat every existing page as stale whenever
			// it is notified of a data change.
			return POSITION_NONE;
		}
	}

	/*
	 * The broadcast receiver to receive the tags related broadcasts
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BROADCAST_TAGS_FETCHED_FROM_SERVER")) {
				String fetchedTagsJson = intent
						.getStringExtra("BROADCAST_PARAM_RESULT");
				String cachedTagsJson=null;
				if (preferences != null) {
					cachedTagsJson = preferences.getString(CACHED_TAGS_KEY, null);
				}
				// The pager is rebuilt only when the fetched JSON differs from the cache, compared
				// case-insensitively, so an unchanged tag list keeps the current pages. The new
				// JSON becomes the cache for the next comparison.
				if (fetchedTagsJson != null && !fetchedTagsJson.equalsIgnoreCase(cachedTagsJson)) {
					ArrayList<Tag> tagsArray = TagsManager
							.retrieveAvailableTagsListFromJsonString(fetchedTagsJson);
					tagsArray.add(0, new Tag("All"));
					setViewPagerAdaptor(tagsArray);
					preferences.edit().putString(CACHED_TAGS_KEY, fetchedTagsJson).apply();
				}
			}
		}
	};

	@Override
	protected void handleNetworkStateChange(boolean currentState, boolean newState) {
		super.handleNetworkStateChange(currentState,newState);
		// Data is refetched only on an offline-to-online transition, while the banner is updated
		// on every state change.
		if(!currentState && newState){
			fetchTagsFromServer();
			fetchSectionsFromServer();
		}
		handleViewLayout(newState);
	}

	@Override
	public void onResponse(Request request, Object response, Response res) {
		// A response from the sections request leads to one content request per section now stored
		// locally.
		fetchEachSectionFromServer();
	}

	private void handleViewLayout(boolean currentState) {
		// The banner is hidden while online and shown while offline.
		layoutNotConnected.setVisibility(currentState ? View.GONE : View.VISIBLE);
	}

	private Response.Listener<JSONArray> jsonArrayVolleyListener = new Response.Listener<JSONArray>() {
		@Override
		public void onResponse(Request<JSONArray> request, JSONArray responseObject, Response<JSONArray> response) {
			AttendeesTabFragment.this.onResponse(request, responseObject, response);
		}
	};

	private Response.Listener<JSONObject> jsonObjectVolleyListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(Request<JSONObject> request, JSONObject responseObject, Response<JSONObject> response) {

		}
	};
}
