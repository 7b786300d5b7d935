/*
 * Shows a list screen backed by the database. Rows come from one or more cursor adapters, and each
 * one is filled by a LoaderManager loader whose ID is that adapter's index in queryProviderVector;
 * all of them are merged into one MultiAdapter for the ListView. Text typed in the inline search
 * box or the toolbar search becomes two LIKE suffixes, and a choice in the left spinner becomes a
 * SQL condition on track or location. Either change restarts every list loader, and onCreateLoader
 * folds both into the query. Two extra loaders with fixed IDs feed the filter spinner, and the
 * cursor of the first list loader also feeds a ViewPager. The entity and the query providers are
 * read in onCreate to pick the filter adapter, so they need to be set before it runs; the loaders
 * start in onActivityCreated.
 */
package com.meldavo.listview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.MEGAdapter;
import com.meldavo.adapters.MultiAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.database.generated.EntityColumns.BOOTH;
import com.meldavo.database.generated.EntityColumns.TRACK;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.EntityUtils;
import com.meldavo.favorites.ExportFavoritesTask;
import com.meldavo.favorites.FavoritesFilterItem;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.map.navigation.favorites.FavoritesNavigationUtils;
import com.meldavo.map.navigation.favorites.MapFavoritesNavigationManager;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.DeactivateViewPager;
import com.meldavo.widget.PlaceholderScreen;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The fragment is its own callback for loaders, the search TextWatcher, clicks, scrolling, list
 * item clicks, and both spinner and action bar navigation selections. All of those paths meet in
 * the shared fields below.
 */
public class ListViewFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, TextWatcher,
	 View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ActionBar.OnNavigationListener, AdapterView.OnItemSelectedListener {
	public static final String LIST_HEADER_RIGHT_SPINNER_TAG = "km_session_time_filter_tag";

	/**
	 * List loaders use their adapter's index in queryProviderVector as their ID. These two fixed
	 * IDs therefore stay apart from the list loader IDs only while fewer than 999 list adapters
	 * are registered.
	 */
	private static final int TRACK_FILTER_QUERY_ID = 999;
	private static final int LOCATION_FILTER_QUERY_ID = 1000;

	/**
	 * Becomes true once the banner has slid out. While it is true, scroll events keep posting
	 * unhideRunnable again, so the banner comes back 200 ms after the last event; unhideRunnable
	 * clears it.
	 */
	boolean unhideAllowed;
    DeactivateViewPager viewPager;

	private DatabaseEntityAliases entity;
	private boolean showMapFavoritesNavigationButton = false;

    private View listViewLayout;
    private Spinner listHeaderLeftSpinner;
    private Spinner listHeaderRightSpinner;
    ListView listView;
    private ImageView searchCancelButton;
    private EditText searchEditBox;
    private ImageView searchIcon;
    private ProgressBar progressBar;
    private ImageView adViewBottomImage;
    private TextView listViewTopText;
    private PlaceholderScreen placeHolder;
    private View footerView;

		/**
		 * Row the session list selects after each load. It is set from the last item click, after
		 * header views are subtracted.
		 */
		private int listItemSelectedPosition;
		/**
		 * Set after a state restore, so that spinner callbacks fired while the spinner settles do
		 * not overwrite the restored index. The first selection that matches the restored index
		 * clears it.
		 */
		private boolean applyLastSelectedItem;
		private int spinnerItemSelected;
		
		/**
		 * True from the start of the slide-out animation until that animation ends or is
		 * cancelled. It keeps each later scroll state change from starting a second slide-out.
		 */
		boolean outAnimRunning = false;

		boolean isFavoritesList = false;
		private View searchBoxLayout;
		boolean isScrollToTimeEnabled = false;

        private DatabaseEntityAliases favoriteListType;
        FavoritesFilterItem.FavoritesFilterType filterType = null;

        /**
         * Maps a section time key in milliseconds to the list row of that section. Each
         * scrollToTimePosition pass rebuilds it.
         */
        Map<Long, Integer> sectionPositions = new HashMap<Long, Integer>();

        private View adViewBottom;
        private Handler mHandler;

        /**
         * One cursor adapter per list section. The index of an entry is also the ID of the loader
         * that fills it, so entries must not be reordered while loaders are running.
         */
        private Vector<CustomSimpleCursorAdapter> queryProviderVector = new Vector<CustomSimpleCursorAdapter>();
        /**
         * Two LIKE suffixes, one built from the lowercase search text and one from the uppercase
         * text, passed to every list query. Null means no search is active.
         */
        private String[] searchQueriesArray;
		private MultiAdapter adapter = new MultiAdapter();
		private MultiAdapter filterAdapter;
		private CustomSimpleCursorAdapter tracksAdapter;
		private CustomSimpleCursorAdapter locationsAdapter;
		private ViewPagerCursorAdaptor viewPagerCursorAdaptor;

		private MultiAdapter timesAdapter;
		/**
		 * SQL condition chosen through the left spinner and applied to every list query. Null
		 * shows all rows.
		 */
		private String filter;
		private String title;
		private int listLayout = R.layout.list_view_fragment;
		private String meglink;

    private ListViewItemClickListener onItemClickListener = new ListViewItemClickListenerImpl();

	private boolean showSearchBox = true;
    private String searchBoxHint;
    private boolean showTopListViewText = false;

	private String topListViewText = null;

    private boolean showToolbarSearch = true;
    private boolean displayHeaderRightButton = false;
    private String headerButtonText = null;

    private int headerButtonIcon = 0;

	private boolean bottomAdViewEnabled;

	/**
	 * Slides the banner image back to y=0 over 500 ms after refreshing its bitmap. It returns
	 * early when the view or banner is gone, because a delayed post can run after the view has
	 * been destroyed.
	 */
	private Runnable unhideRunnable = new Runnable() { @Override public void run() {
        if(getView() == null || adViewBottom == null) { return; }
        unhideAllowed = false;
        adViewBottomImage.setImageBitmap(CurrentEventConfigurationProvider.getBottomBannerAdsImage());
        ViewPropertyAnimator.animate(adViewBottomImage).y(0).setDuration(500);
    } };
    private boolean isListEmpty;
		
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() { @Override public void onReceive(Context context, Intent intent) {
      // Only package-update broadcasts are handled. An update to one of the four named packages
      // redraws the adapters without querying again.
      if(intent.getAction().equals("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED")) {
          String packageName = intent.getStringExtra("BROADCAST_PARAM_PACKAGE_NAME");
          if(packageName.equals("android_i18n") || packageName.equals("android_table_banner_ads")
                  || packageName.equals("android_bottom_banner_ads") || packageName.equals("android_data")) {
              updateFragment();
          }
      }
  } };

    private BroadcastReceiver favoritesBroadcastReceiver = new BroadcastReceiver() { @Override public void onReceive(Context context, Intent intent) {
    } };

    /**
     * Leaves every field at its default. The platform needs a public no-argument constructor to
     * recreate the fragment.
     */
    public ListViewFragment() {
        super();
    }
/**
 * Stores the link and hides both the inline search box and the top text by default.
 */
public ListViewFragment(String meglink) {
        super();
        this.meglink = meglink;
            setFragmentMegLink(meglink);
            this.showSearchBox = false;
            this.showTopListViewText = false;
    }

    /**
     * Builds a fragment for the given link, with the search box and the top text hidden.
     */
    public static ListViewFragment newInstance(String megLink) {
			ListViewFragment f = new ListViewFragment(megLink);
            f.meglink = megLink;
            f.setFragmentMegLink(megLink);
            f.showSearchBox = false; f.showTopListViewText = false;
		    return f;
	}
		
		/**
		 * Copies list adapters, hint, title, banner flag, entity and visibility flags from another
		 * instance built for the same saved state. Adapters are appended to the current vector and
		 * MultiAdapter rather than replacing them, so any already present stay first and keep the
		 * lower loader IDs.
		 */
		protected void selfInit(ListViewFragment childFrag) {
			this.queryProviderVector.addAll(childFrag.queryProviderVector);

			for(MEGAdapter adapter: childFrag.adapter.getAdapters()) {
				this.adapter.addAdapter(adapter);
			}
			this.setSearchBoxHint(childFrag.searchBoxHint);

            this.setTitle(childFrag.title);
			this.setBottomAdViewEnabled(childFrag.bottomAdViewEnabled);
			this.entity = childFrag.entity;
			this.showSearchBox = childFrag.showSearchBox;
            this.showTopListViewText = childFrag.showTopListViewText;
		}

		/**
		 * Runs once the view exists, so each setter here can reach its widgets. It supplies a
		 * localized default hint when none was given, applies search box, top text and title, and
		 * then starts the filter and list loaders.
		 */
		@Override public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

            if(TextUtils.isEmpty(searchBoxHint)) {
                searchBoxHint = LocalizationManager.getString("search");
            }

            setShowSearchBox(showSearchBox);
			setSearchBoxHint(searchBoxHint);
            setShowTopListViewText(showTopListViewText, topListViewText);
            setTitle(title);
			setStandardNavigationMode();
			restartLoaders();
		}

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The Handler is created here on the main thread, so the banner runnables posted from
            // scroll callbacks run on that thread.
            mHandler = new Handler();
            super.onCreate(savedInstanceState);

            // The track filter takes precedence, and the location filter is checked only when
            // tracks are off. Both checks read entity, isFavoritesList and the list query, so
            // these must already be set at this point.
            if(isTrackFilterEnabled(getListQueryProviderQuery())) {
                filterAdapter = getTracksFilterAdapter();
            } else  {

                if(isBoothLocationFilterEnabled()) {
                    filterAdapter = getBoothLocationsAdapter(getActivity());
                }
            }

            // Created once per fragment. onLoadFinished later hands it the cursor of list loader
            // 0.
            viewPagerCursorAdaptor = new ViewPagerCursorAdaptor(getActivity(), getChildFragmentManager());
        }

        @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Inflates the layout chosen by setListLayout, with no parent.
			View view = View.inflate(getActivity(), listLayout, null);

            // The references must be found before configureViews and
            // configureMapFavoritesNavigationButton use them.
            initViewReferences(view);
            configureViews(view);
			configureMapFavoritesNavigationButton(view);

			return view;
		}

		/**
		 * Looks up every widget by ID from the inflated view. When view is null, every reference
		 * stays as it was.
		 */
		private void initViewReferences(View view) {
            if(view != null) {
                listViewLayout = view.findViewById(R.id.list_view_layout);
                listView = (ListView) view.findViewById(android.R.id.list);
                searchEditBox = (EditText) view.findViewById(R.id.searchEditBox);
                searchIcon = (ImageView) view.findViewById(R.id.searchIcon);
                searchCancelButton = (ImageView) view.findViewById(R.id.searchCancelButton);
                navigateLayout = view.findViewById(R.id.favorites_navigation_layout);
                navigateText = (TextView) view.findViewById(R.id.favorites_navigation_text);
                navigationIcon = (ImageView) view.findViewById(R.id.favorites_navigation_icon);
                progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                adViewBottom = view.findViewById(R.id.adViewBottom);
                adViewBottomImage = (ImageView) view.findViewById(R.id.adViewBottomImage);
                searchBoxLayout = view.findViewById(R.id.searchBoxLayout);
                listViewTopText = (TextView) view.findViewById(R.id.list_view_top_text);
                listHeaderLeftSpinner = (Spinner) view.findViewById(R.id.listHeaderLeftSpinner);

                viewPager = (DeactivateViewPager) view.findViewById(R.id.horizontalContainerPager);

                placeHolder = new PlaceholderScreen(view);
            }
		}

		/**
		 * Wires the list, filter spinner, placeholder, banner and search widgets. The left spinner
		 * becomes visible only when onCreate built a filter adapter.
		 */
		private void configureViews(View view) {
			searchEditBox.addTextChangedListener(this);
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			listView.setOnItemClickListener(this);
			listView.setOnScrollListener(this);

			listView.setAdapter(getAdapter());
			if(filterAdapter != null) {
				listHeaderLeftSpinner.setAdapter(filterAdapter);
				listHeaderLeftSpinner.setOnItemSelectedListener(this);
				listHeaderLeftSpinner.setVisibility(View.VISIBLE);
			}

            // The placeholder starts visible with the empty-list text. onLoadFinished hides it
            // once any list adapter has rows.
            placeHolder.getPlaceholderText().setText(getEmptyListText());
            placeHolder.getPlaceholderButton().setText(LocalizationManager.getString("open_sessions"));
            placeHolder.hideButton();
            placeHolder.showPlaceholder();
            if(isFavoritesList) {
                placeHolder.showImage();
            } else {
                placeHolder.hideImage();
            }

			// The banner is shown and made clickable only when it was enabled before the view was
			// created.
			if(adViewBottom != null) {
                if(bottomAdViewEnabled) {
			 	    adViewBottom.setVisibility(View.VISIBLE);
		 	        adViewBottom.setOnClickListener(this);
                }
			}

			searchIcon.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
			searchCancelButton.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
			searchCancelButton.setOnClickListener(this);

			viewPager.setAdapter(viewPagerCursorAdaptor);
		}

    private TextView navigateText;
    private ImageView navigationIcon;
    private View navigateLayout;

    /**
     * The navigation row is visible only if setShowMapFavoritesNavigationButton(true) ran before
     * the view was created. Its text and icon take the event's primary color.
     */
    private void configureMapFavoritesNavigationButton(View view) {
        navigateLayout.setVisibility(showMapFavoritesNavigationButton ? View.VISIBLE : View.GONE);
        navigateLayout.setOnClickListener(this);

        if(navigateText != null) {
            navigateText.setTextColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        }

        if(navigationIcon != null) {
            navigationIcon.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
        }
    }

    @Override
		public void onResume() {
            // The receivers are registered on every resume and unregistered in onDestroy.
            registerBroadcastReceivers();
			super.onResume();
		}

		@Override
		public void onDestroy() {
			// Empties the list adapters and drops the MultiAdapter. updateFragment checks for
			// null, so a broadcast that arrives late leaves the list untouched.
			if(this.queryProviderVector != null) {
				queryProviderVector.clear();
			}
			if(this.adapter != null) {
				this.adapter = null;
			}

			super.onDestroy();

            // Unregistering happens after super.onDestroy; any failure is only logged.
            unregisterBroadcastReceivers();
		}

		@Override public void onPause() {
			if(searchMenuItem != null) {
				searchMenuItem.collapseActionView();
			}
			
			// The favorites list keeps its navigation mode while paused; other lists return to the
			// standard mode.
			if(isFavoritesList == false) {
				setStandardNavigationMode();
			}
			super.onPause();
		}

		@Override
		public void saveInstanceState(Bundle outState) {
			if(entity != null) {
				outState.putString("entity", entity.toString());
			}
			
			outState.putInt("spinnerItemSelected", getSpinnerItemSelected());

			if(queryProviderVector.size() == 1) {
				String filterApplied = queryProviderVector.firstElement().getQueryProvider().query;
				if(TextUtils.isEmpty(filterApplied) == false) {
					outState.putString("filterApplied", filterApplied);
				} else {
					outState.remove("filterApplied");
				}
			}
			super.saveInstanceState(outState);
		}
		
		@Override
		protected void restoreInstanceState(Bundle savedInstanceState) {
			super.restoreInstanceState(savedInstanceState);
			if(savedInstanceState != null && getView() != null) {
				String entityString = savedInstanceState.getString("entity");
				String filterApplied = savedInstanceState.getString("filterApplied");
				if(TextUtils.isEmpty(entityString) == false) {
					DatabaseEntityAliases entity = DatabaseEntityAliases.valueOf(entityString);
					ListViewFragment f = (ListViewFragment) ListViewFragmentFactory.getListViewFragment(getActivity(), entity, filterApplied, true, meglink);
					selfInit(f);
				}
				
				setSpinnerItemSelected(savedInstanceState.getInt("spinnerItemSelected"));
				applyLastSelectedItem = true;
			}
		}
		
		@Override
		public void setTitle(String title) {
            this.title = title;
            if(isTitleUpdateAllowed() == false) { return; }
            Activity activity = getActivity();
            activity.setTitle(""+title);
		}
		
		@Override
		public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            setTitle(title);
            if(showToolbarSearch && !isListEmpty) {
                addSearchView(menu);
            }
			if(EventsManager.getInstance().isHomeButtonVisibleInApp() == true) {
				addHomeMenuItem(menu);
			}
		}
		
		@Override
        public boolean onOptionsItemSelected(android.view.MenuItem item)
        {
			boolean result = false;
            if (item.getItemId() == R.id.share) {
                LoggingUtils.logEventInGA("Favorites screen", "Export all", null);

                // Exports the favorites for this list's entity in a background task.
                new ExportFavoritesTask(getActivity(), entity).execute();
				result = true;
            } else if (item.getItemId() == R.id.add_to_calendar) {
                // Reads all favorite sessions, whatever entity this list shows.
                Cursor cursor = DBQueriesProvider.getFavoritesQueryForEntity(getActivity(), DatabaseEntityAliases.SESSION).toCursor(getActivity());
                try {
                // Copies every row into its own ContentValues and hands the whole list to the
                // calendar in one call. A null or empty cursor leaves result false, and super is
                // not consulted.
                if (cursor != null && cursor.getCount() >= 1) {
                    List<ContentValues> values = new ArrayList<ContentValues>();
                    cursor.moveToFirst();
                    do {
                        ContentValues cv = new ContentValues();
                        DatabaseUtils.copyCursorToContentValues(cursor, cv);
                        values.add(cv);
                    } while (cursor.moveToNext() == true);
                    // The cursor is closed before the calendar call. The finally block closes it
                    // only if it is still open, which covers exceptions and the empty case.
                    cursor.close();

                    DateTimeUtils.bulkAddToCalendar(getActivity(), values);

                    result = true;
                }
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            } else if(item.getItemId() == R.id.favorites_navigation) {
                // Opens the favorites list for map navigation as a dialog.
                ListViewFragment favoritesFragment = FavoritesNavigationUtils.getMapNavigationFavoritesListFragment(getActivity(), false, true, false);
                favoritesFragment.show(getFragmentManager(), "mapFavoriteBoothSelect");
                result = true;
            } else {
				result = super.onOptionsItemSelected(item);
			}

            return result;
        }

        @Override
        public void updateFragment() {
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if(filterAdapter != null) {
                filterAdapter.notifyDataSetChanged();
            }
            if(timesAdapter != null) {
                timesAdapter.notifyDataSetChanged();
            }
		}
			
        @Override
        public void setSearchBoxHint(String hint) {
    		this.searchBoxHint = hint;
    		if(searchEditBox != null) {
	    		searchEditBox.setHint(this.searchBoxHint);
    		}
    	}
        
        @Override
        public boolean onQueryTextSubmit(String query) {
        	Utils.hideKeyBoard(getActivity(), getView().getWindowToken());
        	if(searchView != null) {
        		searchView.setQuery("", true);
        	}
        	return false;
        }
        @Override
        public boolean onQueryTextChange(String newText) {
        	boolean isTextEmpty = TextUtils.isEmpty(newText) == true;
    		if(isTextEmpty == false) {
    			searchMenuItem.expandActionView();
    			// quotes are doubled so the text stays inside the SQL literal
    			String escapedText = newText.replace("'", "''");
    			// For example, typing O'Hara gives the escaped text O''Hara and the suffixes like
    			// '%o''hara%' and like '%O''HARA%'.
    			searchQueriesArray = new String[] {" like '%"+escapedText.toLowerCase()+"%'", " like '%"+escapedText.toUpperCase()+"%'"};
    		} else {
    			searchQueriesArray = null;
            }
			restartListLoaders();
			return true;
        }
		@Override
		public boolean onMenuItemActionCollapse(MenuItem item) {
			Utils.hideKeyBoard(getActivity(), getView().getWindowToken());
			searchQueriesArray = null;
			restartListLoaders();
			return true;
		}
		@Override
		public boolean onMenuItemActionExpand(MenuItem item) {
			super.onMenuItemActionExpand(item);
			return true;
		}

		public void setFilterAdapter(MultiAdapter filterAdapter) {
			this.filterAdapter = filterAdapter;
        }

		private void setStandardNavigationMode() {
		}

		/**
		 * Spinner data for locations. Position 0 is a fixed "all locations" entry, followed by one
		 * row per location from a cursor that starts null and is filled by the location loader.
		 * Rows use the event colors and hide the color swatch.
		 */
		public MultiAdapter getBoothLocationsAdapter(FragmentActivity activity) {
			MultiAdapter adapter = new MultiAdapter();
			adapter.addAdapter(AdapterFactory.getArrayAdapterForFilterTitle(activity, ListViewFragmentUtils.getSpinnerLayout(), new String[] {LocalizationManager.getString("all_locations")}));

			locationsAdapter = new CustomSimpleCursorAdapter(activity, ListViewFragmentUtils.getSpinnerLayout(), null, new String[] {BOOTH.LOCATION_TITLE}, new int[] {android.R.id.text1}) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);

					view.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
					((TextView)view.findViewById(android.R.id.text1)).setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
					
					View imgView = view.findViewById(R.id.spinnerColor);
					if(imgView != null) {
						imgView.setVisibility(View.GONE);
					}
			
					return view;
				}
			};
			adapter.addAdapter(locationsAdapter);

			return adapter;
		}
		/**
		 * Spinner data for tracks. Position 0 is a fixed "all tracks" entry, followed by track
		 * rows from a cursor that starts null and is filled by the track loader.
		 */
		private MultiAdapter getTracksFilterAdapter() {
			MultiAdapter adapter = new MultiAdapter();
			adapter.addAdapter(AdapterFactory.getArrayAdapterForFilterTitle(getActivity(), ListViewFragmentUtils.getSpinnerLayout(), new String[] {LocalizationManager.getString("all_tracks")}));

			tracksAdapter = new CustomSimpleCursorAdapter(getActivity(), ListViewFragmentUtils.getSpinnerLayout(), null, new String[] {TRACK.TITLE}, new int[] {android.R.id.text1}) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);

					view.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
					((TextView)view.findViewById(android.R.id.text1)).setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
					
					// TRACK.COLOR is parsed as a decimal integer and used directly as an ARGB
					// color; for example, -16777216 is opaque black. Text that is not numeric
					// makes parseInt throw.
					String color = ((Cursor)getItem(position)).getString(((Cursor)getItem(position)).getColumnIndex(TRACK.COLOR));
					View imgView = view.findViewById(R.id.spinnerColor);
					if(TextUtils.isEmpty(color) == false) {
						imgView.setVisibility(View.VISIBLE);
						// The swatch and its container are shown only for tracks that have a
						// color.
						view.findViewById(R.id.spinnerColorContainer).setVisibility(View.VISIBLE);
						imgView.setBackgroundColor(Integer.parseInt(color));
					} else {
						imgView.setVisibility(View.GONE);
					}
			
					return view;
				}

			};
			adapter.addAdapter(tracksAdapter);
			return adapter;
		}
		
		/**
		 * Starts at most one filter loader, the track loader first and the location loader
		 * otherwise, and then every list loader.
		 */
		private void restartLoaders() {
			if(isTrackFilterEnabled(getListQueryProviderQuery()) == true) {
				getLoaderManager().restartLoader(TRACK_FILTER_QUERY_ID, null, this);
			} else {
				if(isBoothLocationFilterEnabled()) {
					getLoaderManager().restartLoader(LOCATION_FILTER_QUERY_ID, null, this);
				}
			}
			restartListLoaders();
		}
		
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			if (id == TRACK_FILTER_QUERY_ID) {
				return DBQueriesProvider.getTracksQueryForEntity(getActivity(), getEntity(), getListQueryProviderQuery()).toCursorLoader(getActivity());
			} else if (id == LOCATION_FILTER_QUERY_ID) {
				return DBQueriesProvider.getBoothLocationFilterQuery(getActivity(), getListQueryProviderQuery()).toCursorLoader(getActivity());
			} else {
				ListQueryProvider queryProvider = queryProviderVector.get(id).getQueryProvider();
				return  DBQueriesProvider.getQueryForListQueryProvider(getActivity(), queryProvider, searchQueriesArray, filter).toCursorLoader(getActivity());
			}
		}
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// A null or already closed cursor is ignored, so no adapter is handed a dead cursor.
			if(data == null || data.isClosed() == true) {
				return;
			}
			// Results from the filter loaders only refill the spinner adapters and redraw the
			// spinner.
			if(loader.getId() == TRACK_FILTER_QUERY_ID) {
					if(tracksAdapter != null) {
						tracksAdapter.changeCursor(data);
						refreshFilterAdapterAndActionBar();
					}
			} else if(loader.getId() == LOCATION_FILTER_QUERY_ID) {
				if(locationsAdapter != null) {
					locationsAdapter.changeCursor(data);
					refreshFilterAdapterAndActionBar();
				} 
			} else {
				// List loader results: the ID is the adapter index, so the cursor goes to that
				// adapter and the combined list is redrawn.
				CustomSimpleCursorAdapter adapter = queryProviderVector.get(loader.getId());
				adapter.changeCursor(data);
				
				updateTopViewsImageServiceInAdapters();
				this.adapter.notifyDataSetChanged();

                // Only the cursor of the first list adapter feeds the ViewPager.
                if(loader.getId() == 0) {
                    viewPagerCursorAdaptor.swapCursor(data, adapter.getQueryProvider().entity);
                    viewPagerCursorAdaptor.notifyDataSetChanged();
                }
				
				progressBar.setVisibility(View.GONE);
				
				// When every list adapter is empty, the placeholder switches to the empty-search
				// text only while a search is active. Without a search, the list stays as it is
				// and the placeholder from configureViews remains. isListEmpty is set only in the
				// search case, and it hides the toolbar search when the menu is next built.
				if(isCursorAdaptersEmpty() == true) {
					if(placeHolder != null && searchQueriesArray != null) {
						listView.setVisibility(View.GONE);
						placeHolder.showPlaceholder();
						placeHolder.getPlaceholderText().setText(LocalizationManager.getString("empty_search_text"));
                        isListEmpty = true;
					}
				} else {
					listView.setVisibility(View.VISIBLE);
					if(placeHolder != null) {
						placeHolder.hidePlaceholder();
					}
                    isListEmpty = false;
				}
				
				// Session lists reselect the last clicked row, and then may jump to the current
				// time, which overrides that selection.
				if(entity != null && entity.name().equalsIgnoreCase(DatabaseEntityAliases.SESSION.name())) {
					listView.setSelection(listItemSelectedPosition);
					if(isScrollToTimeEnabled) {
						scrollToTimePosition(adapter);
					}
				}
			}
	
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
	
		}

		private void refreshFilterAdapterAndActionBar() {
			// Redraws the spinner after one of its cursor sections changed.
			filterAdapter.notifyDataSetChanged();
		}

    /**
     * Switches between pager and list. show=true makes the pager visible and enabled and the list
     * invisible; false does the reverse. The page changes only when position is below the pager's
     * count, so position 5 with 3 pages leaves the page unchanged.
     */
    public void showViewPagerWithPosition(boolean show, int position) {
        if(viewPager != null) {
            viewPager.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
        if(viewPager != null) {
            viewPager.setEnabled(show);
        }
        if(viewPager != null && show && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > position) {
            viewPager.setCurrentItem(position);
        }

        if(listView != null) {
            listView.bringToFront();
        }

        if(listView != null) {
            listView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        }
    }
		
		/**
		 * Adds up the row counts of all list adapters. A null vector counts as empty.
		 */
		private boolean isCursorAdaptersEmpty() {
			int totalCount = 0;
			if(queryProviderVector != null) {
			    for(CustomSimpleCursorAdapter adapter: queryProviderVector) {
			    	totalCount += adapter.getCount();
			    }
			}
			return totalCount == 0 ? true : false;
		}

		public void setShowMapFavoritesNavigationButton(boolean showMapFavoritesNavigationButton) {
		    this.showMapFavoritesNavigationButton = showMapFavoritesNavigationButton;
		}

	    /**
	     * Builds a map from section time to list row for rows on the current event day. It then
	     * selects the earliest section whose converted text equals the converted current time, or
	     * that is not before now. Example: sections at 09:00 on row 0 and 11:00 on row 4, with the
	     * time now 10:30. 09:00 is skipped unless its converted text matches, so row 4 is selected
	     * and 11:00 is recorded as the scroll section.
	     */
	    private void scrollToTimePosition(CustomSimpleCursorAdapter adapter) {
	        if (listView != null) {
	            sectionPositions.clear();
	            int count = adapter.getCursor().getCount();
	            for (int i = 0; i < count; i++) {
	                // getView is called for each row only so that getSectionValue reflects that
	                // row; the view itself is discarded. Rows are taken from the MultiAdapter by
	                // index, while the count comes from this adapter's cursor.
	                View view = getAdapter().getView(i, null, listView);
					if(view != null) {
						String value = adapter.getSectionValue();
						if(TextUtils.isEmpty(value) == false) {
							if(EventsManager.getInstance().isCurrentDay(Long.parseLong(value))) {
							// sectionPositions is cleared at the start of each pass, so only this
							// load's entries count. A later position for the same time key
							// replaces the earlier one.
							sectionPositions.put(Long.parseLong(value), i);
							}
						}
					}
	            }

				Event currentEvent = EventsManager.getInstance().getCurrentEvent();
	            if (sectionPositions.size() > 0 && currentEvent != null) {
	                // The Calendar's time zone affects only its field values, not getTimeInMillis,
	                // so currentTime is the current instant.
	                Calendar c = Calendar.getInstance(currentEvent.getTimeZone());
	                long currentTime = c.getTimeInMillis();

	                // The TreeMap orders keys in ascending time, so the loop reaches the earliest
	                // qualifying section first.
	                Map<Long, Integer> sortedMap = new TreeMap<>(sectionPositions);

	                for (Map.Entry<Long, Integer> entry : sortedMap.entrySet()) {
	                    long eventTime = entry.getKey();
	                    int position = entry.getValue();
	                    String eventDate = adapter.convertSectionValue(Long.toString(eventTime));
	                    String date = adapter.convertSectionValue(Long.toString(currentTime));
	                    if (eventDate.equalsIgnoreCase(date) || currentTime <= eventTime) {
	                        listView.setSelection(position);
	                        adapter.setScrollSectionInMillis(eventTime);
	                        break;
	                    }
	                }
	            }
	        }
	    }

	    protected void updateTopViewsImageServiceInAdapters() {
	    	if(listView != null) {
				// Hands the list view and the inherited activityComponent to the MultiAdapter
				// after each list load.
				this.adapter.setImageServiceComponents(this.listView, this.activityComponent, 0);
			}
	    }

		public void setIsScrollToTimeEnabled(boolean isScrollToTimeEnabled) {
			this.isScrollToTimeEnabled = isScrollToTimeEnabled;
		}

		public void setListItemSelectedPosition(int position) {
			this.listItemSelectedPosition = position;
		}

		public void setListLayout(int listLayout) {
			this.listLayout = listLayout;
		}

		public DatabaseEntityAliases getEntity() {
			return entity;
		}

		public void setEntity(DatabaseEntityAliases entity) {
			this.entity = entity;
		}

		/**
		 * Only BOOTH and SESSION lists outside favorites can have a track filter, and the database
		 * decides from the given query whether tracks exist. Favorites and every other entity give
		 * false.
		 */
		public boolean isTrackFilterEnabled(String currentEventFilter) {
			boolean isTrackFilterEnabled = false;
			if(isFavoritesList == false && entity != null) {
				switch(entity) {
					case BOOTH:
						isTrackFilterEnabled = DatabaseUtils.isTracksForEntityEnabled(getActivity(), currentEventFilter, DatabaseEntityAliases.BOOTH);
						break;
					case SESSION:
						isTrackFilterEnabled = DatabaseUtils.isTracksForEntityEnabled(getActivity(), currentEventFilter, DatabaseEntityAliases.SESSION);
						break;
					default:
						break;
				}
			}
			return isTrackFilterEnabled;
		}
		/**
		 * With one adapter, its query is used. With two or more, the query of the adapter at index
		 * 1 is used, so a list of three sections takes the middle one. With no adapters the result
		 * is null.
		 */
		private String getListQueryProviderQuery() {
			ListQueryProvider queryProvider = null;
			if(queryProviderVector != null && queryProviderVector.size() > 0) {
				if(queryProviderVector.size() <= 1) {
					queryProvider = queryProviderVector.get(0).getQueryProvider();
				} else {
					queryProvider = queryProviderVector.get(1).getQueryProvider();
				}
			}
			String query = null;
			if(queryProvider != null) {
				query = queryProvider.query;
			}
			return query;
		}

		public void addAdapter(MEGAdapter adapter) {
			this.adapter.addAdapter(adapter);
		}
		
		public MultiAdapter getAdapter() {
			return adapter;
		}

		/**
		 * The new adapter's index becomes its loader ID. If the fragment is attached, the loader
		 * starts now; otherwise restartLoaders starts it in onActivityCreated. indexOf finds the
		 * first match, so adding the same adapter twice reuses the earlier ID.
		 */
		public void addListQueryProvider(CustomSimpleCursorAdapter adapter) {
			queryProviderVector.add(adapter);
			int position = queryProviderVector.indexOf(adapter);
			if(this.isAdded()){
				getLoaderManager().restartLoader(position, null, this);
			}
		}
		
		public Vector<CustomSimpleCursorAdapter> getQueryProviderVector() {
			return queryProviderVector;
		}

		public void setIsFavoritesList(boolean isFavoritesList) {
			this.isFavoritesList = isFavoritesList;
		}

        public void setFavoriteListType(DatabaseEntityAliases favoriteListType) {
            this.favoriteListType = favoriteListType;
        }

		public int getSpinnerItemSelected() {
			return spinnerItemSelected;
		}

		public void setSpinnerItemSelected(int spinnerItemSelected) {
			this.spinnerItemSelected = spinnerItemSelected;
		}

        @Override
        public void onClick(View view) {
	        super.onClick(view);
            // Dismisses this fragment, then opens map navigation with a link that carries the
            // favorite booth location UUIDs joined by commas.
            if(view.getId() == R.id.favorites_navigation_layout) {
                dismiss();
                ArrayList<String> orderedFavoritesBoothLocationUuidList = MapFavoritesNavigationManager.getInstance(getActivity()).getFavoritesBoothLocationUuidList();
                String navigateTo = "meglink://favorites_navigation|"+ Utils.getCommaSeparatedListString(orderedFavoritesBoothLocationUuidList);
                FragmentLauncher.handleMeglink(getActivity(), null, navigateTo, 0, null);
            } else if(view.getId() == R.id.searchCancelButton) {
	    	        // Setting null text fires onTextChanged, which clears the search and reloads
	    	        // the list.
	    	        searchEditBox.setText(null);
                    Utils.hideKeyBoard(getActivity(), searchEditBox.getWindowToken());
            } else if(view.getId() == R.id.adViewBottom) {
                // The banner opens its link only when the link is not empty.
                if(!TextUtils.isEmpty(CurrentEventConfigurationProvider.getBottomBannerAdsLink())) {
                    FragmentLauncher.handleMeglink(getActivity(), null, CurrentEventConfigurationProvider.getBottomBannerAdsLink(), 0, null);
                }
            } else if(view.getId() == R.id.open_map_halls_layout) {
                // Opens the map collection under the title for the MAP entity.
                String meglink = MeglinkUtils.getTitleForEntity(DatabaseEntityAliases.MAP, null);
                FragmentLauncher.handleMeglink(getActivity(), meglink, "meglink://maps/collection", 0, null);
            }
        }
		
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int itemPosition, long itemId) {
            // The filter spinner and action bar navigation both go through
            // handleSpinnerItemSelected.
            handleSpinnerItemSelected(itemPosition);
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}

		@Override
		public boolean onNavigationItemSelected(int itemPosition, long itemId) {
			return handleSpinnerItemSelected(itemPosition);
		}
		
		private boolean handleSpinnerItemSelected(int itemPosition) {
			// While a restore is pending, the stored index changes only when the selection matches
			// it. The filter below is still applied for any selection.
			if(applyLastSelectedItem == false || (applyLastSelectedItem == true && itemPosition == getSpinnerItemSelected())) {
				applyLastSelectedItem = false;
				setSpinnerItemSelected(itemPosition);
			}
			// filter is cleared first, so choosing the "all" entry, which is a String, or a
			// favorites entry reloads the list with no spinner condition.
			Object object = filterAdapter.getItem(itemPosition);
			boolean handled = true;
			filter = null;
			if(object instanceof Cursor) {
				if(isTrackFilterEnabled(getListQueryProviderQuery()) == true) {
					String trackUUID = ((Cursor)object).getString(((Cursor)object).getColumnIndex(TRACK.UUID));
					// For example, a track UUID of a'b in a BOOTH list gives the condition booth
					// table dot track UUID column ='a''b', with the quote doubled for SQL.
					filter = DatabaseEntityHelper.getTableName(getEntity())+"."+EntityColumns.TRACK_UUID+"='"+(trackUUID == null ? null : trackUUID.replace("'", "''"))+"'";
				} else {
					if(isBoothLocationFilterEnabled() == true) {
						String locationTitle = ((Cursor)object).getString(((Cursor)object).getColumnIndex(BOOTH.LOCATION_TITLE));
						filter = DatabaseEntityHelper.getTableName(getEntity())+"."+EntityColumns.LOCATION_TITLE+"='"+(locationTitle == null ? null : locationTitle.replace("'", "''"))+"'";
					}
				}
			} else if(object instanceof FavoritesFilterItem) {
                // A favorites sort choice rewrites the providers' queries before the reload below.
                filterType = ((FavoritesFilterItem)object).getFilterType();
                updateFavoritesListQueryProviders();
            } else if(!(object instanceof String)) {
                return false;
            }
			restartListLoaders();
				
			return handled;
		}

	    public void setTabListViewOnItemOnClickListener(ListViewItemClickListener listViewItemClickListener) {
	        onItemClickListener = listViewItemClickListener;
	    }

        public void setOnItemOnClickListener(ListViewItemClickListener listViewItemClickListener) {
            onItemClickListener = listViewItemClickListener;
        }

	    @Override
	    public void onItemClick(AdapterView< ? > parent, View view, int position, long id) {
	    	if(getView() != null) {
	    		Utils.hideKeyBoard(getActivity(), getView().getWindowToken());
                if(CurrentEventConfigurationProvider.isActionBarIconEnabled() && getActivity() != null && getActivity().getActionBar() != null) {
                }
            }
	        if (onItemClickListener != null) {
                int selectedPosition = position - listView.getHeaderViewsCount();
                setListItemSelectedPosition(selectedPosition);
	         	onItemClickListener.onItemClick(getActivity(), parent, view, selectedPosition, searchQueriesArray);
	        }
	    }

	    public void setAdViewInListItemsEnabled(boolean enabled) {
	    	adapter.setAdViewEnabled(enabled);
		}

		public void setBottomAdViewEnabled(boolean enabled) {
			this.bottomAdViewEnabled = enabled;
		}

        public void setListHeaderRightButtonParameters(boolean displayButton, String buttonText, int imageIconReferenceId) {
            this.displayHeaderRightButton = displayButton;
            this.headerButtonText = buttonText;
            this.headerButtonIcon = imageIconReferenceId;
        }

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (searchEditBox != null) {
				Utils.hideKeyBoard(getActivity(), searchEditBox.getWindowToken());
			}

			if(bottomAdViewEnabled == false || scrollState == SCROLL_STATE_IDLE || adViewBottom == null) {
				return;
			}

			mHandler.removeCallbacks(unhideRunnable);
			if(outAnimRunning == false) {
				adViewBottomImage.setImageBitmap(CurrentEventConfigurationProvider.getBottomBannerAdsImage());
				outAnimRunning = true;
				unhideAllowed = false;
				final ViewPropertyAnimator animator = ViewPropertyAnimator.animate(adViewBottomImage);
				animator.y(adViewBottom.getHeight()).setDuration(500).setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}
					@Override
					public void onAnimationRepeat(Animator animation) {
					}
					@Override
					public void onAnimationEnd(Animator animation) {
						animator.setListener(null);
						if(outAnimRunning == true) {
							outAnimRunning = false;
							unhideAllowed = true;
							mHandler.postDelayed(unhideRunnable, 200);
						}
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						// A cancel only clears outAnimRunning; unhideAllowed keeps its value.
						outAnimRunning = false;
					}
				});
				animator.start();
			}

			if(unhideAllowed == true) {
				mHandler.postDelayed(unhideRunnable, 200);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if(bottomAdViewEnabled == false || adViewBottomImage == null) { return; }
			mHandler.removeCallbacks(unhideRunnable);
			if(unhideAllowed == true) {
				mHandler.postDelayed(unhideRunnable, 200);
			}
		}

        /**
         * Before the view exists this does nothing, not even store the flag; onActivityCreated
         * applies the stored flag again. Showing the box focuses it and forces the soft keyboard
         * open; hiding the box forces the keyboard closed.
         */
        public void setShowSearchBox(boolean showSearchBox) {
	    	if(getView() == null) { return; }

	    	this.showSearchBox = showSearchBox;
            if(searchBoxLayout != null) {
                if(this.showSearchBox == true && searchEditBox != null) {
                    searchEditBox.requestFocus();
					getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchEditBox, 0);
                    searchBoxLayout.setVisibility(View.VISIBLE);
                } else {
	    				getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    searchBoxLayout.setVisibility(View.GONE);
	    		}
	    	}
		}

    @Override
    public void toggleSearchBoxVisibility() {
            // Flips the stored flag; this has no effect until the view exists.
            setShowSearchBox(!this.showSearchBox);
    }

        /**
         * The flag and text are always stored. The widget updates only for non-empty text once it
         * exists, so null or empty text leaves its visibility as it was.
         */
        public void setShowTopListViewText(boolean showTopListViewText, String text) {
            this.showTopListViewText = showTopListViewText;
            this.topListViewText = text;
            if(text != null && !TextUtils.isEmpty(text) && listViewTopText != null) {
                listViewTopText.setVisibility(this.showTopListViewText ? View.VISIBLE : View.GONE);
                listViewTopText.setText(text);
            }
	}

        public void setShowToolbarSearch(boolean showToolbarSearch) {
            this.showToolbarSearch = showToolbarSearch;
        }

		/**
		 * Restarts loader i for each adapter index i, unless the fragment is hidden. Any exception
		 * is printed, and the remaining loaders are then skipped.
		 */
		public void restartListLoaders() {
		try {
			if(getQueryProviderVector() != null) {
				int size = getQueryProviderVector().size();
				for(int i = 0; i < size; i++) {
					if(isHidden() == false) {
						getLoaderManager().restartLoader(i, null, this);
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	// Text Watcher for the search box
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(searchEditBox != null) {
			// Reads the whole box text rather than the changed range, and builds the same
			// quote-doubled case variants as the toolbar search.
			String newText = searchEditBox.getText().toString();
			boolean isTextEmpty = TextUtils.isEmpty(newText) == true;
			if(isTextEmpty == false) {
				// quotes are doubled so the text stays inside the SQL literal
				String escapedText = newText.replace("'", "''");
				searchQueriesArray = new String[] {" like '%"+escapedText.toLowerCase()+"%'", " like '%"+escapedText.toUpperCase()+"%'"};
			} else {
				searchQueriesArray = null;
			}
			restartListLoaders();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
    }
    	
    // Broadcast receivers

    private void registerBroadcastReceivers() {
        // Called from onResume; onDestroy undoes it.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED"));
     	getActivity().registerReceiver(favoritesBroadcastReceiver, new IntentFilter("BROADCAST_ENTITY_ITEM_FAVORITED"));
    }

    private void unregisterBroadcastReceivers() {
        // Errors while unregistering, such as a receiver that is not registered, are only logged.
        try {
                if(favoritesBroadcastReceiver != null) {
                    getActivity().unregisterReceiver(favoritesBroadcastReceiver);
                }
            if(broadcastReceiver != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
            }
        } catch(Exception ex) {
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
    }


    /**
     * Rewrites each list provider's query for favoriteListType. On favorites lists it also sets
     * the section column, sort order and filter column from filterType. Only the adapters are
     * notified here; handleSpinnerItemSelected restarts the loaders afterwards.
     */
    private void updateFavoritesListQueryProviders() {
        if(getQueryProviderVector() != null) {
            for(CustomSimpleCursorAdapter adapter: getQueryProviderVector()) {
                ListQueryProvider queryProvider = adapter.getQueryProvider();
                queryProvider.query = EntityUtils.getListQuery(getActivity(), queryProvider.entity, favoriteListType);
	            if(isFavoritesList) {
                	queryProvider.sectionColumnName = DatabaseEntityHelper.getSectionColumnFromFavoriteFilterType(entity, filterType);
                	queryProvider.sortOrder = DatabaseEntityHelper.getFavoritesFilterSortOrder(entity, filterType);
	                queryProvider.filterColumn = DatabaseEntityHelper.getSectionColumnFromFavoriteFilterType(entity, filterType);
		    		adapter.setDisplaySection(true, DatabaseEntityHelper.getSectionColumnFromFavoriteFilterType(queryProvider.entity, filterType));
	            }
                adapter.notifyDataSetChanged();
            }
        }
    }

    public Spinner getListHeaderLeftSpinner() {
        return listHeaderLeftSpinner;
    }

    public Spinner getListHeaderRightSpinner() {
        return listHeaderRightSpinner;
    }

    private int getHeaderViewIcon() {
        // Favorites lists get the sort icon attribute; all other lists get the filter icon
        // attribute.
        int headerViewIcon = isFavoritesList == true ? R.styleable.MEGAppList_sortListSectionIcon : R.styleable.MEGAppList_filterListSectionIcon;
        return headerViewIcon;
    }

    private String getHeaderViewTitle() {
        // Favorites lists get the sort caption. BOOTH lists get the track caption, else the
        // location caption when that filter is on. SESSION lists get the date caption, and other
        // entities get an empty string.
        String headerTitle = "";
		if(isFavoritesList) {
            headerTitle = LocalizationManager.getString("sort_list");
        } else {
           if(entity != null) {
                switch(entity) {
                    case BOOTH:
                        if(isTrackFilterEnabled(getListQueryProviderQuery())) {
                            headerTitle = LocalizationManager.getString("track_select_title_caption_booth");
                        } else {
                            if(isBoothLocationFilterEnabled()) {
                                headerTitle = LocalizationManager.getString("location_filter_title");
                            }
                        }
                        break;
                    case SESSION: {
                        headerTitle = LocalizationManager.getString("date_filter_title");
                        break;
                    }
                }
            }
        }
        return headerTitle;
    }

    private boolean isBoothLocationFilterEnabled() {
        boolean locationFilterEnabled = false;
        if(entity != null) {
            // True only for BOOTH or PRODUCT lists outside favorites, and only when the event
            // enables the exhibitor location filter.
            boolean boothFilterEnabled = entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH.name()) && CurrentEventConfigurationProvider.isExhibitorLocationFilterEnabled() == true;
            boolean productFilterEnabled = entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT.name()) && CurrentEventConfigurationProvider.isExhibitorLocationFilterEnabled() == true;
            if((boothFilterEnabled == true && isFavoritesList == false) || (productFilterEnabled == true && isFavoritesList == false)) {
                locationFilterEnabled = true;
            }
        }
        return locationFilterEnabled;
    }
}
