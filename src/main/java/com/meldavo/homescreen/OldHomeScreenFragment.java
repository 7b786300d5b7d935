/*
 * Builds the current event's home screen: background colors, the event image, a horizontal strip
 * of shortcuts centered on its middle item, and a search box whose text drives a search over
 * several result sections. onCreateView inflates the layout and creates the handler,
 * onActivityCreated wires the search list and its section adapters, and onResume and
 * updateFragment apply the configured colors and shortcuts through createOrUpdateViews. Each text
 * change switches the layout between home and search mode at once; 100 ms later, unless replaced,
 * it builds LIKE clauses into searchQuery and starts loader 0. Each finished loader updates its
 * section and restarts the next id, so a loader id is also an index into searchResultOrder. A
 * broadcast receiver registered on resume reruns updateFragment when certain configuration
 * packages are installed.
 */
package com.meldavo.homescreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.SearchAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.fragments.SettingsFragment;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseActivity;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.OmniSearchUtils;
import com.meldavo.menu.MenuShortcutItem;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.CenterLockHorizontalScrollview;
import com.meldavo.widget.MegEditText;

import java.util.ArrayList;

@Deprecated
public class OldHomeScreenFragment extends BaseFragment implements TextWatcher, LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, AbsListView.OnScrollListener, ExpandableListView.OnChildClickListener, View.OnLongClickListener {

	/**
	 * Root view inflated in onCreateView and used for every view lookup. It is nulled in
	 * onDestroyView, so code that can run later, such as createOrUpdateViews and the delayed
	 * search runnable, checks it first.
	 */
	View view;
	private SearchAdapter searchListAdapter;
	/**
	 * Section adapters in the order their loaders run; a loader id is used directly as an index
	 * into this list, in onCreateLoader and onLoadFinished alike.
	 */
	private ArrayList<CustomSimpleCursorAdapter> searchResultOrder;
	/**
	 * Created in onCreateView and used only to delay search queries.
	 */
	private Handler mHandler;
	private Runnable searchQueryRunnable;
	/**
	 * SQL condition fragments passed to every section query. They are rebuilt from the typed text,
	 * or set to a fixed placeholder clause if a load starts before anything is typed.
	 */
	String[] searchQuery;
	OldHomeScreenAdapter adapter;
	TextView txtSearchResultsTextView;
	/**
	 * Counts beforeTextChanged calls so the search analytics events are sent only on the first
	 * text change of this instance; nothing in the class resets it.
	 */
	int counter =0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		addOmniSearch();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		LoggingUtils.logViewInGA("Home screen");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		view = inflater.inflate(R.layout.home_screen_fragment, container, false);
		mHandler  = new Handler();
		// Forces the options menu to be rebuilt so onCreateOptionsMenu adds this screen's items.
		getActivity().supportInvalidateOptionsMenu(); 
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Destroy all hard links to views since Fragments pattern recycles views on backstack and we may create a memory leak
		view = null;
		searchResultOrder = null;
		searchListAdapter = null;
		adapter = null;
		searchQueryRunnable = null;
	}

	@Override
	public void onResume() {			
		super.onResume();
		// Title, receiver and views are refreshed on each resume, so configuration changes made
		// while paused show up. The loader restarted here has id 1, which onCreateLoader reads as
		// index 1 of searchResultOrder.
		getActivity().setTitle(CurrentEventConfigurationProvider.getEventDisplayName());
		registerBroadcastReceivers();
		createOrUpdateViews();
		getLoaderManager().restartLoader( 1, null, this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Registration happens in every onResume but removal only here, so the receiver can still
		// call updateFragment while paused; createOrUpdateViews then skips its work if the view is
		// gone.
		unregisterBroadcastReceivers();
	}

	@Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);        
        // Each item uses group Menu.FIRST and order 0, so the items appear in insertion order;
        // their ids are matched in onOptionsItemSelected.
        menu.add(Menu.FIRST, R.id.menu_section_general_settings, 0, LocalizationManager.getString("menu_section_general_settings"))
				.setIcon(R.drawable.menu_icons_settings_normal)
				.setTitle(LocalizationManager.getString("menu_section_general_settings")) 
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        menu.add(Menu.FIRST, R.id.updateOnWifiButton, 0, LocalizationManager.getString("update"))
        		.setIcon(R.drawable.menu_icons_update_normal)
        		.setTitle(LocalizationManager.getString("update")) 
        		.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // Add the All Events link to the menu, if these are enabled in the app.
        if (EventsManager.getInstance().isEventsListEnabled()) {
       	 menu.add(Menu.FIRST, R.id.all_events, 0, LocalizationManager.getString("all_events"))
       	 .setTitle(LocalizationManager.getString("all_events")) 
        	 .setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
    }
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemActionPerformed;
		// Update logs, shows a toast, and asks the current event, if there is one, to check for
		// content updates. It then runs the app configuration update even when there is no current
		// event.
		if (item.getItemId() == R.id.updateOnWifiButton) {
			LoggingUtils.logEventInGA("Home screen", "Update", null); 
			LoggingUtils.logInAnalytics("switched_to_screen|meglink://home_screen/update/");
        	 Toast.makeText(getActivity(), LocalizationManager.getString("looking_for_updates"), Toast.LENGTH_SHORT).show();
       		 Event currentEvent = EventsManager.getInstance().getCurrentEvent();
       		 if (currentEvent != null) {       			 
       			 currentEvent.checkForContentUpdates(getActivity(),true); 
       		 }
       		 ((BaseActivity)getActivity()).performAppConfigurationUpdate(true, false);
       	 itemActionPerformed = true;
        } else if (item.getItemId() == R.id.menu_section_general_settings) {
        	LoggingUtils.logEventInGA("Home screen", "Settings", null); 
        	LoggingUtils.logInAnalytics("switched_to_screen|meglink://home_screen/settings/");
        	// The settings screen is pushed on the back stack, so Back returns to this screen.
        	BaseFragment.replaceFragmentInBackStack(getActivity().getSupportFragmentManager(), new SettingsFragment(),"meglink://general/settings",getActivity()); 
        	itemActionPerformed = true;    
        } else if (item.getItemId() == R.id.all_events) {
        	LoggingUtils.logEventInGA("Home screen", "All Events", null); 
        	LoggingUtils.logInAnalytics("switched_to_screen|All Events");
        	FragmentLauncher.handleMeglink(getActivity(), null, "meglink://events", 0, null);
        	itemActionPerformed = true;
        } 
		else {
            // Whatever other actions we don't care 
            itemActionPerformed = super.onOptionsItemSelected(item);
        }	   
        // Items not handled above fall through to the base class, and its result is returned
        // unchanged.
        return itemActionPerformed;
    }
	
	@Override
	public boolean onLongClick(View v) {
		String ds = Event.getVersion(getActivity());
		if (ds != null)
			Toast.makeText(getActivity(),"Database Version: " + ds ,Toast.LENGTH_SHORT).show();
		// Returns true to consume the long press, even when no version is available and no toast
		// is shown.
		return true;
	}

	@Override
    public void updateFragment() {
		// Does nothing without a current event; otherwise it refreshes the home screen
		// configuration first, so the views rebuilt next read the new values.
		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		if (currentEvent != null) {
			currentEvent.getConfiguration("android_home_screen").update();

			createOrUpdateViews();
		}
	}

	/*  These are the function to init and configure all the views dynamically 
	 * 
	 */
	private void createOrUpdateViews() {

    	// The colors are read before the null check, so they are fetched even when no view exists
    	// to receive them.
    	int home_screen_background_color =CurrentEventConfigurationProvider.getHomeScreenBackgroundColor(); 
    	int home_screen_shortcuts_background_color = CurrentEventConfigurationProvider.getHomeScreenShortcutsBackgroundColor();
    	                
        // view is null before onCreateView and after onDestroyView; in those states nothing is
        // touched.
        if (view != null) {
    	view.findViewById(R.id.home_screen).setBackgroundColor(home_screen_background_color);
    	view.findViewById(R.id.gallery_layout).setBackgroundColor(home_screen_shortcuts_background_color);

		
		ImageView homeScreenEventLogo = (ImageView) view.findViewById(R.id.homeScreenEventLogo);
		Bitmap homeScreenImage = CurrentEventConfigurationProvider.getHomeScreenEventImage();
		homeScreenEventLogo.setImageBitmap(homeScreenImage);
		//display a toast on long press to show the database version
		homeScreenEventLogo.setOnLongClickListener(this);
		
		// The result list and the empty-results text start hidden; onTextChanged and
		// onLoadFinished show them again.
		view.findViewById(R.id.omniSearchList).setVisibility(View.GONE);
		MegEditText searchLeftBox = (MegEditText) view.findViewById(R.id.searchLeftBox);
		searchLeftBox.setHint(LocalizationManager.getString("search_hint_home_screen")); 
		
		txtSearchResultsTextView = (TextView) view.findViewById(R.id.txtEmptySearchResults);
		txtSearchResultsTextView.setText(LocalizationManager.getString("empty_search_text"));
		txtSearchResultsTextView.setTextColor(ColorUtils.getMatchingForegroundColorForBackgroundColor(CurrentEventConfigurationProvider.getHomeScreenBackgroundColorString()));
		txtSearchResultsTextView.setVisibility(View.GONE);
        
        // Exceptions from the gallery setup are printed and swallowed, so the colors, image and
        // hint set above stay in place even if the shortcut strip fails.
        try{
        	// this part deals with the second layer
        	addGalleryLayout();   		
        } catch (Exception e) {
        	e.printStackTrace();
        }
        }
	}
    
	private void addGalleryLayout()  throws Exception
    {	
            
		//Set view positions to fit the desired layout
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// setMargins takes pixel values; the ABOVE rule keeps the search box just over the
		// shortcut strip.
		params.setMargins(10, 0, 10, 10);
		params.addRule(RelativeLayout.ABOVE, R.id.gallery_layout);
		view.findViewById(R.id.search_layout).setLayoutParams(params);
		view.findViewById(R.id.search_layout).setVisibility(View.VISIBLE);
		
		ArrayList<MenuShortcutItem> homeScreenMenuItems = CurrentEventConfigurationProvider.getHomeJson();
		
		// A new adapter is built on every call, so updateFragment picks up a changed shortcut
		// list.
		adapter = new OldHomeScreenAdapter(getActivity(), homeScreenMenuItems, true);
		
		
		View galleryLayout = view.findViewById(R.id.gallery_layout);
		galleryLayout.setVisibility(View.VISIBLE);
		
	    CenterLockHorizontalScrollview centerLockHorizontalScrollview = (CenterLockHorizontalScrollview) view.findViewById(R.id.scrollView);	    		   
        centerLockHorizontalScrollview.setAdapter(adapter); 
        // Centers on the middle item by integer division: 5 shortcuts give index 2, 4 shortcuts
        // also give 2, and an empty list gives 0.
        centerLockHorizontalScrollview.setCenter(adapter.getCount()/2);
                  
    }
	
    private void addOmniSearch() {
    	// Runs from onActivityCreated, after onCreateView has set view. The order of the returned
    	// adapters fixes which loader id serves which section.
    	searchResultOrder = OmniSearchUtils.getOmniSearchAdaptersList(getActivity());
    	searchListAdapter = new SearchAdapter(searchResultOrder);

    	ExpandableListView searchListView = (ExpandableListView)view.findViewById(R.id.omniSearchList);              
        // A cache color hint of 0 (transparent) keeps the list from painting a solid block behind
        // rows while scrolling.
        searchListView.setCacheColorHint(0);
        searchListView.setAdapter(searchListAdapter);
        searchListView.setOnChildClickListener(this);
        searchListView.setOnScrollListener(this);
        searchListView.setFastScrollEnabled(true);
       
        
        ImageView cancel_button = ((ImageView)view.findViewById(R.id.cancel_button));
        cancel_button.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
        // The cancel button stays hidden until changeSearchBoxPosition(0) enters search mode.
        cancel_button.setVisibility(View.GONE);
        ImageView search_icon = ((ImageView)view.findViewById(R.id.search_icon));
        search_icon.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
        
        view.findViewById(R.id.cancel_button).setOnClickListener(this);
       
	       // The search box border is a stroke-only rectangle 1 px wide, colored as the background
	       // darkened through darkerColor with a factor of 0.7.
	       ShapeDrawable rectShapeDrawable = new ShapeDrawable(new RectShape()); // pre defined border
	       
	       Paint paint = rectShapeDrawable.getPaint(); 

	       // set border color, stroke and stroke width
	       paint.setColor(ColorUtils.darkerColor(CurrentEventConfigurationProvider.getHomeScreenBackgroundColor(), 0.7f));
	       paint.setStyle(Paint.Style.STROKE);
	       paint.setStrokeWidth(1f);

	       // set drawable as background for the search box
	       view.findViewById(R.id.search).setBackgroundDrawable(rectShapeDrawable);
    	
        ((TextView) view.findViewById(R.id.searchLeftBox)).addTextChangedListener(this);
        // The watcher is registered first, so typing reaches onTextChanged. If nothing has been
        // typed, this load runs with the placeholder clause set in onCreateLoader.
        getLoaderManager().restartLoader(1, null, this);
    }
    
    /**
     * 0 enters search mode: it hides the logo and shortcut strip, shows cancel, pins the box to
     * the top and opens the keyboard. 1 restores the home layout and hides the keyboard. Any other
     * value changes no visibility but still gives the search box rule-free parameters.
     */
    public void changeSearchBoxPosition (int newPosition){
    	
    	//Set view positions to fit the desired layout
    	 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	 
    	 View galleryLayout = view.findViewById(R.id.gallery_layout);
    	 
    	if (newPosition == 0) {
    		//Move search box to top and init environ to search
    		view.findViewById(R.id.home_screen_logo_layout).setVisibility(View.GONE);
    		galleryLayout.setVisibility(View.GONE);
    		view.findViewById(R.id.cancel_button).setVisibility(View.VISIBLE);
    		
    		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    		params.setMargins(10, 10, 10, 0);
		
    		// Focus comes before showKeyBoard so the keyboard attaches to the search field.
    		view.findViewById(R.id.searchLeftBox).requestFocus();
    		Utils.showKeyBoard(getActivity(),view.findViewById(R.id.searchLeftBox));
    		
    	} 
    	else if(newPosition == 1){
    		
    		view.findViewById(R.id.home_screen_logo_layout).setVisibility(View.VISIBLE);
    		galleryLayout.setVisibility(View.VISIBLE);
    		
    		//Set view positions to fit the desired layout
    		 RelativeLayout.LayoutParams searchLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    		 searchLayoutParams.setMargins(10, 0, 10, 10);
    		 searchLayoutParams.addRule(RelativeLayout.ABOVE, R.id.gallery_layout);
    		 // Reapplies the placement that addGalleryLayout gives the outer search layout.
    		 view.findViewById(R.id.search_layout).setLayoutParams(searchLayoutParams);
    		
    		params.addRule(RelativeLayout.CENTER_VERTICAL);
    		params.addRule(RelativeLayout.BELOW, R.id.home_screen_logo_layout);
    		 
    		Utils.hideKeyBoard(getActivity(), view.findViewById(R.id.searchLeftBox).getWindowToken());
    		
    	}
    		// Runs for every value of newPosition, applying the parameters built in the chosen
    		// branch to the inner search box.
    		view.findViewById(R.id.search).setLayoutParams(params);
    }
    
    /**
     * Registered only on the cancel button. Clearing the text makes the TextWatcher run
     * onTextChanged with empty text, which hides the results after the delay. onScrollStateChanged
     * is called only to hide the keyboard; its list argument is unused.
     */
    @Override
    public void onClick(View arg0) {
    	
    	//Move search box back down
		changeSearchBoxPosition(1);
		((EditText) view.findViewById(R.id.searchLeftBox)).setText("");
    	onScrollStateChanged(null, 0);
    }

	
	@Override
	public boolean onChildClick(final ExpandableListView parent,
			final View v, final int groupPosition, final int childPosition,
			final long id) {
		// The keyboard is hidden before the click is handed off, and the handler gets the
		// searchQuery most recently built.
		onScrollStateChanged(null, 0);
		OmniSearchUtils.handleSearchOnClick(getActivity(), searchListAdapter, searchQuery, groupPosition, childPosition);
		return true;
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count,
			final int after) {
		if (counter==0){
			LoggingUtils.logInAnalytics("omni_search|");
			LoggingUtils.logEventInGA("Home screen", "Omni search", null);
		}
		counter++;
	}

	@Override
	public void onTextChanged(final CharSequence charSequence, final int start, final int before,
			final int count) {
		final String text = charSequence.toString();
		// Removing the pending runnable first means only the last change within 100 ms runs a
		// query; typing "abc" quickly queries only for "abc".
		mHandler.removeCallbacks(searchQueryRunnable);
		// The layout switch happens at once on every change; only the query waits for the delay.
		if (TextUtils.isEmpty(text)) {
			if (txtSearchResultsTextView != null){
				txtSearchResultsTextView.setVisibility(View.GONE);				
			} 
			changeSearchBoxPosition(1);	
		} else {
			changeSearchBoxPosition(0);
		}
		searchQueryRunnable = new Runnable() {
			public void run() {
				// The runnable can fire after onDestroyView has nulled view, so it returns without
				// touching views.
				if (view == null) {
						return;
				}
				if (TextUtils.isEmpty(text)) {
					view.findViewById(R.id.omniSearchList).setVisibility(View.GONE);
				} else {
					view.findViewById(R.id.omniSearchList).setVisibility(View.VISIBLE);
					
					// escape single quotes so the text stays inside the SQL literal
					String escapedText = text.replace("'", "''");
					// Both a lowercase and an uppercase pattern are built; typing Ab gives " like
					// '%ab%'" and " like '%AB%'".
					searchQuery = new String[] { " like '%" + escapedText.toLowerCase() + "%'" , 
												 " like '%" + escapedText.toUpperCase() + "%'"}; 
					// Only loader 0 is started here; onLoadFinished chains the rest. This is
					// skipped when there are no sections or the fragment is detached, since
					// getLoaderManager needs an attached fragment.
					if (searchResultOrder.size() > 0 && isAdded()) {
						getLoaderManager().restartLoader( 0, null, OldHomeScreenFragment.this);
					}
				}
			}
		};
		mHandler.postDelayed(searchQueryRunnable,100);
		
	}

	@Override
	public void afterTextChanged(final Editable editable) {
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int i, final Bundle bundle) {    
		if (searchQuery == null) { // In case i is not 0 and there is no text. Because this method gets called once before anything is typed.
			searchQuery = new String[]{" = '---'"};
		}
		
		// Loader id i picks the section adapter; its query provider combined with searchQuery
		// produces the cursor loader.
		CustomSimpleCursorAdapter customSimpleCursorAdapter = searchResultOrder.get(i);
		ListQueryProvider queryProvider = customSimpleCursorAdapter.getQueryProvider();
		return DBQueriesProvider.getQueryForListQueryProvider(getActivity(), queryProvider, searchQuery,null).toCursorLoader(getActivity()); 

	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {

		// The empty-results text is hidden at the start of every load and shown again only at the
		// end, if no groups remain.
		if (txtSearchResultsTextView != null) {
			txtSearchResultsTextView.setVisibility(View.GONE);
		} 
		
		ExpandableListView searchListView = ((ExpandableListView) view.findViewById(R.id.omniSearchList));		
		int loderId = loader.getId();
		CustomSimpleCursorAdapter customSimpleCursorAdapter = searchResultOrder.get(loader.getId());
		// A section with rows swaps in the new cursor and is added as a group; a null or empty
		// cursor removes its group, so sections without hits disappear.
		if (cursor != null && cursor.getCount() > 0) {
			customSimpleCursorAdapter.changeCursor(cursor);
			int index = searchListAdapter.addGroup(customSimpleCursorAdapter);
			// expand the group only if it is not expanded yet
			if (searchListView.getCount() > index && !searchListView.isGroupExpanded(index)) {
				searchListView.expandGroup(index);
			}
			
		} else {
			searchListAdapter.removeGroup(customSimpleCursorAdapter);
			
		}
		// Sums rows plus one header for each earlier non-empty section. For loader id 2, where
		// section 0 has 3 rows and section 1 has none, the offset is 4 and 5 is passed below.
		int positionOffset = 0;
		for (int i = 0; i < loderId; i++) {
			int count = searchResultOrder.get(i).getCount();
			if (count > 0) {
				positionOffset += (count+1); //the +1 is for group item
			}
		}
		
		customSimpleCursorAdapter.setImageServiceComponents((ExpandableListView) view.findViewById(R.id.omniSearchList), activityComponent, positionOffset+1);
		searchListAdapter.notifyDataSetChanged();
		
		//Recursive call to the load manager. This will continue until all loaders are processed.
		if (searchResultOrder.size() > loader.getId() + 1) {
			getLoaderManager().restartLoader( loader.getId() + 1, null, this);
		}
		
		
		// This runs after every section, so it reflects only the sections loaded so far; the next
		// onLoadFinished hides the text again before checking.
		if (searchListAdapter.getGroupCount() == 0) {
			searchListView.setVisibility(View.GONE);
			EditText searchBox = (EditText) view.findViewById(R.id.searchLeftBox);
			String query = searchBox.getText().toString();
			if (txtSearchResultsTextView != null && !TextUtils.isEmpty(query)) {
				txtSearchResultsTextView.setVisibility(View.VISIBLE);
			}
		}
		
	}

	@Override
	public void onLoaderReset(final Loader<Cursor> loader) {
	}

	@Override
	public void onScroll(final AbsListView listView, final int firstVisibleItem, final int visibleItemCount,
			final int totalItemCount) {
	
		
		
	}

	@Override
	public void onScrollStateChanged(final AbsListView listView, final int scrollState) {
		// Hides the soft keyboard on any scroll state change. Other handlers also call it
		// directly, with a null list, for the same purpose.
		InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(view.findViewById(R.id.searchLeftBox).getWindowToken(), 0);  
	}
	
	// Register to the configuration related broadcast receivers for events updates
	private void registerBroadcastReceivers() {
		// Listens for one custom action string; onReceive checks the same action before acting.
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED"));
	}
	
	// Unregister to the configuration related broadcast receivers for events updates
	private void unregisterBroadcastReceivers() {
		// unregisterReceiver throws when the receiver is not registered; that failure is logged
		// and ignored.
		try {
			if (broadcastReceiver != null)
				getActivity().unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
			LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
		}
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {	
		@Override
		public void onReceive(Context context,Intent intent) {
			// Only installs of the three packages named below trigger a refresh; any other package
			// name is ignored.
			if (intent.getAction().equals("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED")) {
                String packageName = intent.getStringExtra("BROADCAST_PARAM_PACKAGE_NAME");
				String CODE_i18n_BUNDLE = "android_i18n";
				String CODE_HOME_SCREEN_CODE = "android_home_screen";
				String CODE_DATA_BUNDLE = "android_data";
                if (packageName.equals(CODE_i18n_BUNDLE) ||	packageName.equals(CODE_HOME_SCREEN_CODE) || packageName.equals(CODE_DATA_BUNDLE))
				updateFragment();
		    }
		}
	};

	/**
	 * Adds a search view to the action bar menu that feeds the omni search
	 */
	private void addKMSearch(ActionBarMenu menu) {        
        // addSearchView from the base class must set searchView and searchMenuItem before the
        // listeners below use them.
        addSearchView(menu);
        
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					// Losing focus collapses the action view, so the search field closes when the
					// user leaves it.
					searchMenuItem.collapseActionView();
				}
			}
		});
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String s) {
            	
				// Returning false leaves submit handling to the SearchView's default behavior.
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String text) {
				// Forwards the text with zero positions, reusing the same delay, layout switch and
				// query building as the box in the layout.
				onTextChanged(text,0,0,0);
				return true;
			}
		});
		
	}
	
	/**
	 * Sets the opacity of the home screen gradient according to home screen background color
	 */
	private void setGradientAlpha(){
		// Requires the homeScreenGradient view's background to be a GradientDrawable; another
		// drawable type makes this cast fail.
		int bgColor=CurrentEventConfigurationProvider.getHomeScreenBackgroundColor();
		int gradientAlpha=calcGradientAlpha(bgColor);
		//set alpha value of home screen gradient
		GradientDrawable bgShape = (GradientDrawable)view.findViewById(R.id.homeScreenGradient).getBackground();
		bgShape.setAlpha(gradientAlpha);
		
	}
	
	private int calcGradientAlpha(int bgColor) {
		int red = Color.red(bgColor);
		int green = Color.green(bgColor);
		int blue = Color.blue(bgColor);
		
		// Channel sum over 765 is brightness from 0 to 1. Black gives 1.3, which is capped to 1
		// and yields alpha 255; white gives about 0.3, which yields alpha near 76.
		float relativeLum = 1.3f - (red + green + blue) / 765f; //darker backgrounds give higher values
		relativeLum = relativeLum > 1 ? 1 : relativeLum; //value should not be greater than 1
		float alpha = relativeLum * 255;
		int alphaRounded = Math.round(alpha);
		
		return alphaRounded;
	}
	
	/**
	 * The view must sit in a LinearLayout for this cast to hold; the weight sets its share of the
	 * parent's free space, and the view is made visible as well.
	 */
	private void configureLogoSpace(View logoSpace, float weight) {
		logoSpace.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) logoSpace.getLayoutParams();
		lp.weight = weight;
		logoSpace.setLayoutParams(lp);
	}


}
