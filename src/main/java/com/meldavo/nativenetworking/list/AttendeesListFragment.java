/*
 * Shows the event's attendees in a searchable, sortable list that is filled by a cursor loader.
 * Text from the layout's search box or from the action bar search view becomes SQL LIKE patterns.
 * getSearchQuery joins these into one selection over several attendee columns, plus an optional
 * filterQuery. Each change calls restartSearchQuery, which restarts loader ALL_ATTENDEES_LOADER_ID
 * with the current sort order. onLoadFinished swaps the cursor into the adapter, then
 * handleViewLayout picks between the list, its empty view and the placeholder, based on the row
 * count, the network state and whether this is the favorites list. Broadcasts received while
 * resumed, a return to online and the sort popup also reload the list.
 */
package com.meldavo.nativenetworking.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.widget.ListPopupWindow;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkingBaseFragment;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.PlaceholderScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"HardcodedFileSeparator"})
public class AttendeesListFragment extends NetworkingBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, TextWatcher {
    // Fixed id of the single attendees loader; every reload restarts this same id, so the previous
    // query is replaced rather than run alongside.
    public static final int ALL_ATTENDEES_LOADER_ID = 999;
    // Created in onCreate with a null cursor; the first cursor arrives in onLoadFinished.
    private AllAttendeesAdapter allAttendeesAdapter;
    // A value of -1 means there is no scroll position to restore; onResume applies any value above
    // 0 once.
    private int firstVisiblePosition = -1;
    private ListView listView;
    private EditText searchEditBox;
    private ImageView searchIcon;
    private ImageView searchCancelButton;
    private String title;
    // Cached SQL selection. Setting it to null or empty makes getSearchQuery rebuild it from
    // searchQueriesArray.
    private String query;
    private ImageButton sortButton;
    private SortType sortOrder = SortType.ALPHABETICAL;
    // Holds the two LIKE suffixes (lower-case and upper-case) for the current search text, or null
    // when the text is empty.
    private String[] searchQueriesArray;
    private boolean hideActionBarList = false;
    private PlaceholderScreen placeHolder;
    private View emptyView;
    // Extra SQL condition that getSearchQuery ANDs onto the selection. It is kept only in this
    // field; the arguments bundle stays empty.
    private String filterQuery;
    private boolean isFavoritesList = false;

    // Registered in onResume and unregistered in onPause, so it only reloads the list while the
    // fragment is resumed.
    private BroadcastReceiver favoritesBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A favorite change replaces the selection with the favorites UUID query for
            // attendees. The receiver only listens for this action when isFavoritesList is set.
            if (intent != null && intent.getAction() != null &&
                    intent.getAction().equals("BROADCAST_ENTITY_ITEM_FAVORITED")) {
                AttendeesListFragment.this.setSearchQuery(FavoritesManager.getInstance(getActivity())
                        .getFavoriteUuidsQueryForEntity(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES));
                restartSearchQuery();
            }

            if (intent != null && intent.getAction() != null &&
                    intent.getAction().equals("BROADCAST_RECALCULATE_FINISHED")) {
                // The list reloads only when the sender reports with a true result; if the extra
                // is missing, it defaults to false and nothing happens.
                Boolean updated = intent.getBooleanExtra("BROADCAST_PARAM_RESULT", false);
                if (updated) {
                    restartSearchQuery();
                }
            }
        }
    };

    // Popup labels indexed by SortType value: row 0 is ALPHABETICAL through row 3 JOB_TITLE. The
    // popup maps a clicked position straight to that value.
    final String[] sorting = new String[]{
            LocalizationManager.getString("by_name"),
            LocalizationManager.getString("by_matching_score"),
            LocalizationManager.getString("by_company"),
            LocalizationManager.getString("by_job_level")
    };

    // Icons for the popup rows, in the same order as sorting.
    final int[] sortingIcon = new int[]{
            R.drawable.we_sorting_alphabet,
            R.drawable.we_app_machfinder,
            R.drawable.we_sorting_company,
            R.drawable.we_training_session
    };

    // Each value's int is its popup row and the index into sorting and sortingIcon. It is also
    // stored in the loader bundle and in saved state.
    public enum SortType {
        ALPHABETICAL(0),
        MATCHING(1),
        COMPANY(2),
        JOB_TITLE(3);
        private int value;
        /**
         * Filled once in the static block so valueOf(int) can map a stored int back to its
         * constant.
         */
        private static Map<Integer, SortType> map = new HashMap<>();

        static {
            for (SortType pageType : SortType.values()) {
                map.put(pageType.value, pageType);
            }
        }

        SortType(int value) {
            this.value = value;
        }

        /**
         * Overloads the built-in valueOf(String). It looks the int up in map, so an int without a
         * constant, such as 4, returns null.
         */
        public static SortType valueOf(int cardTypeInt) {
            return map.get(cardTypeInt);
        }

        public int getValue() {
            return value;
        }
    }

    // Empty constructor
    public AttendeesListFragment() {
    }

    // Stores filterQuery directly on the new instance; the arguments bundle passed to setArguments
    // is empty.
    public static AttendeesListFragment newInstance(String filterQuery) {
        Bundle args = new Bundle();
        AttendeesListFragment fragment = new AttendeesListFragment();
        fragment.filterQuery = filterQuery;
        fragment.setArguments(args);
        return fragment;
    }

    // Labels whose hashCode is used as a loader id; onDestroyView destroys each of those loaders
    // and then empties the set.
    private Set<String> sectionContentLoaderSet = new HashSet<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter exists before the view, so onViewCreated can attach it. It starts with no
        // cursor and with the current sort order.
        allAttendeesAdapter = new AllAttendeesAdapter(getActivity(), null, sortOrder);
        allAttendeesAdapter.setImageLoader(getVolley().getImageLoader());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nn_attendees_list_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        searchEditBox = (EditText) view.findViewById(R.id.searchEditBox);
        searchIcon = (ImageView) view.findViewById(R.id.searchIcon);
        searchCancelButton = (ImageView) view.findViewById(R.id.searchCancelButton);
        emptyView = view.findViewById(android.R.id.empty);
        sortButton = (ImageButton) view.findViewById(R.id.sort_button);
        placeHolder = new PlaceholderScreen(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment handles both row clicks and text changes in the layout search box.
        listView.setAdapter(allAttendeesAdapter);
        listView.setOnItemClickListener(this);
        searchEditBox.addTextChangedListener(this);

        searchIcon.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
        searchCancelButton.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
        // Clicks on the cancel button go to onClick, which clears the box.
        searchCancelButton.setOnClickListener(this);

        placeHolder.getPlaceholderText().setText(getEmptyListText());
        if (isFavoritesList) {
            placeHolder.showImage();
            placeHolder.showButton();
            placeHolder.getPlaceholderButton().setText(LocalizationManager.getString("open_attendees"));
            placeHolder.getPlaceholderButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentUtils.openAttendeesListScreen(getActivity());
                }
            });
        } else {
            placeHolder.hideImage();
            placeHolder.hideButton();
        }
        // Start with placeholder shown and hide it in case data is available (from cursor load)
        placeHolder.showPlaceholder();
        NetworkStateManager.NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();
        handleViewLayout(currentNetworkState == NetworkStateManager.NetworkState.Online);

        // Besides wiring the button, this starts the first load through
        // reloadListAccordingToSortType.
        setUpSortButton(sortOrder);
    }

    @Override
    public void onResume() {
        registerBroadcastReceivers();
        getActivity().setTitle(title);

        // Restores a saved scroll position once, then resets the field to -1 so later resumes do
        // not jump back.
        if (firstVisiblePosition > 0) {
            listView.setSelectionFromTop(firstVisiblePosition, 0);
            firstVisiblePosition = -1;
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        // Collapses the search view inherited from the base fragment before pausing.
        if (searchMenuItem != null) {
            searchMenuItem.collapseActionView();
        }
        unregisterBroadcastReceivers();

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Cancels Volley requests tagged with this fragment's hashCode, so their responses do not
        // reach a view that has been destroyed.
        getVolley().cancelAllWithTag(hashCode());
        // Unload cursor loaders so that they don't try to refresh views that no longer exist
        for (String sectionLabel : sectionContentLoaderSet) {
            Bundle params = new Bundle();
            params.putString("label", sectionLabel);
            getLoaderManager().destroyLoader(sectionLabel.hashCode());
        }
        sectionContentLoaderSet.clear();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroadcastReceivers();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        if (view.getId() == R.id.searchCancelButton) {
            searchEditBox.setText(null);
            Utils.hideKeyBoard(getActivity(), searchEditBox.getWindowToken());
        }
    }

    // Both the sort value and the selection are read when the loader is created. A restart is
    // therefore needed for new search text or a new sort order to take effect.
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The key is the SortType class name, the same key reloadListAccordingToSortType writes.
        int sortType = args.getInt(SortType.class.toString());
        return new AllAttendeeContentCursorLoader(getContext(), getSearchQuery(), SortType.valueOf(sortType));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Swapping changes the adapter count, so the layout is re-evaluated right after.
        allAttendeesAdapter.swapCursor(cursor);
        NetworkStateManager.NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();
        handleViewLayout(currentNetworkState == NetworkStateManager.NetworkState.Online);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Do nothing
    }

    @SuppressWarnings({"MagicNumber"})
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor attendeeCursor = allAttendeesAdapter.getCursor();
        // List positions match cursor rows one to one, so the clicked row is read by moving the
        // cursor to the same position.
        if (attendeeCursor != null && attendeeCursor.moveToPosition(position)) {
            // Get attendee uuid from cursor
            String attendeeUuid = attendeeCursor.getString(attendeeCursor.getColumnIndex("UUID"));
            // The detail screen is opened through a meglink URI built from the attendee's UUID
            // column.
            String meglink = "meglink://attendees/" + attendeeUuid;
            FragmentUtils.openAttendeesDetailViewScreen(getActivity(), meglink);
        }
    }

    @Override
    protected void handleNetworkStateChange(boolean previousStateOnline, boolean currentStateOnline) {
        super.handleNetworkStateChange(previousStateOnline, currentStateOnline);

        handleViewLayout(currentStateOnline);
        // Re-queries only on the change from offline to online; other changes only update the
        // visibility of the views.
        if (!previousStateOnline && currentStateOnline) {
            reloadListAccordingToSortType(sortOrder);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Utils.hideKeyBoard(getActivity(), getView().getWindowToken());
        searchView.clearFocus();
        // Returning false lets the SearchView carry out its default submit handling after the
        // keyboard is hidden.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Every change rebuilds the patterns. For example, O'Neil becomes " like '%o''neil%'" and
        // " like '%O''NEIL%'"; empty text clears them so no search condition is added.
        if (query != null && !TextUtils.isEmpty(query)) {
            searchMenuItem.expandActionView();
            // Escape single quotes so the text stays inside the SQL string literal
            String escaped = query.replace("'", "''");
            searchQueriesArray = new String[]{
                    " like '%" + escaped.toLowerCase() + "%'",
                    " like '%" + escaped.toUpperCase() + "%'"};  // DB is case sensitive, so do the 'upper' and 'lower' case in the 'like'
        } else {
            searchQueriesArray = null;
        }
        // Clearing the cached selection forces getSearchQuery to rebuild it from the new patterns
        // when the loader restarts.
        setSearchQuery(null);
        restartSearchQuery();
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Same path as onQueryTextChange, but for the search box in the layout. The empty check
        // uses the raw text, before quotes are doubled.
        if (searchEditBox != null) {
            if (s != null) {
                // Escape single quotes so the text stays inside the SQL string literal
                String text = s.toString().replace("'", "''");
                boolean textEmpty = TextUtils.isEmpty(s);

                if (!textEmpty) {
                    searchQueriesArray = new String[]{
                            " like '%" + text.toLowerCase() + "%'",
                            " like '%" + text.toUpperCase() + "%'"}; // DB is case sensitive, so do the 'upper' and 'lower' case in the 'like'
                } else {
                    searchQueriesArray = null;
                }
                setSearchQuery(null);
                restartSearchQuery();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Do nothing
    }

    @Override
    public void setTitle(String title) {
        // A non-empty title is treated as a localization key, not as display text. An empty title
        // falls back to the default attendees title, which onResume applies.
        if (TextUtils.isEmpty(title)) {
            this.title = LocalizationManager.getString("menu_section_networking_attendees");
        } else {
            this.title = LocalizationManager.getString(title);
        }
    }

    public void enableHideDisableActionBarList(boolean hideActionBarList) {
        this.hideActionBarList = hideActionBarList;
    }

    public void restartSearchQuery() {
        reloadListAccordingToSortType(sortOrder);
    }

    public void setSearchQuery(String query) {
        this.query = query;
    }

    // Rebuilds the selection only when the cache is empty and patterns exist. Each column is
    // tested against both patterns, joined by " or ", and the whole is wrapped in parentheses.
    private String getSearchQuery() {
        if (TextUtils.isEmpty(query) && searchQueriesArray != null && searchQueriesArray.length > 0) {
            // Starts from an empty string so the += steps below do not produce "null".
            setSearchQuery("");

            String[] columns = getAttendeesSearchFilterColumns();

            if (columns.length > 0) {
                for (int i = 0; i < columns.length; i++) {
                    String column = columns[i];

                    if (i > 0) {
                        query += " or ";
                    }

                    for (String searchQuery : searchQueriesArray) {
                        // After the inner loop for FULL_NAME with the text ab, query ends
                        // "FULL_NAME like '%ab%' or FULL_NAME like '%AB%' or ". The trailing four
                        // characters " or " are then cut off.
                        query += column + searchQuery + " or ";
                    }

                    //Clean extra " or" at query end (when searchQuery has more than one field)
                    if (query != null && query.length() > 3) {
                        query = query.substring(0, query.length() - 4);
                    }
                }

                // For a search on ab, the result looks like "(FULL_NAME like '%ab%' or FULL_NAME
                // like '%AB%' or LAST_NAME like ... or TAGS like '%AB%')".
                query = "(".concat(query).concat(")");
            }
        }

        // The filter is ANDed onto a non-empty selection; with no search text, it becomes the
        // whole selection.
        if (filterQuery != null) {
            if (query != null && query.length() > 0) {
                query = query + " AND " + filterQuery;
            } else {
                query = filterQuery;
            }
        }

        setSearchQuery(query);

        return query;
    }

    // Columns searched by getSearchQuery, in the order their conditions appear in the selection.
    private String[] getAttendeesSearchFilterColumns() {
        List<String> filterColumnsList = new ArrayList<>();

        filterColumnsList.add("FULL_NAME");
        filterColumnsList.add("LAST_NAME");
        filterColumnsList.add("FIRST_NAME");
        filterColumnsList.add("POSITION");
        filterColumnsList.add("COMPANY");
        filterColumnsList.add("TITLE");
        filterColumnsList.add("TAGS");

        String[] filterColumns = new String[filterColumnsList.size()];
        filterColumnsList.toArray(filterColumns);

        return filterColumns;
    }

    private void handleViewLayout(boolean currentStateOnline) {
        // Offline with no rows: the list and its empty view are hidden and the placeholder shows
        // the offline empty text. Otherwise, outside favorites, the list is shown with emptyView
        // as its empty view.
        if (allAttendeesAdapter != null && allAttendeesAdapter.getCount() == 0 && !currentStateOnline) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            listView.setEmptyView(null);
            placeHolder.getPlaceholderText().setText(LocalizationManager.getString("attendees_list_empty_text"));
            placeHolder.showPlaceholder();
        } else if (!isFavoritesList) {
            listView.setVisibility(View.VISIBLE);
            listView.setEmptyView(emptyView);
            placeHolder.getPlaceholderText().setVisibility(View.GONE);
        }

        // A favorites list with no rows shows the favorites placeholder text; every other case
        // hides the placeholder.
        if (isFavoritesList && allAttendeesAdapter != null && allAttendeesAdapter.getCount() == 0) {
            placeHolder.getPlaceholderText().setText(LocalizationManager.getString("empty_myPlan_text"));
            placeHolder.showPlaceholder();
        } else {
            placeHolder.hidePlaceholder();
        }
    }

    public void setIsFavoritesList(boolean isFavoritesList) {
        this.isFavoritesList = isFavoritesList;
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        // The sort order is saved as its int value, and restoreInstanceState maps it back with
        // SortType.valueOf(int).
        outState.putInt("spinnerItemSelected", sortOrder.getValue());
        super.saveInstanceState(outState);
    }

    @Override
    protected void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
        // The value is restored only once the view exists.
        if (savedInstanceState != null && getView() != null) {
            sortOrder = SortType.valueOf(savedInstanceState.getInt("spinnerItemSelected"));
        }
    }

    //region Broadcast calls

    private void registerBroadcastReceivers() {
        // The same receiver is registered a second time with another filter. A single
        // unregisterReceiver call removes every registration of that receiver.
        if (isFavoritesList) {
            getActivity().registerReceiver(favoritesBroadcastReceiver,
                    new IntentFilter("BROADCAST_ENTITY_ITEM_FAVORITED"));
        }

        getActivity().registerReceiver(favoritesBroadcastReceiver,
                new IntentFilter("BROADCAST_RECALCULATE_FINISHED"));
    }

    private void unregisterBroadcastReceivers() {
        // onPause and onDestroy both unregister. Android throws when a receiver is not registered,
        // so the second call ends up here and is only logged.
        try {
            if (favoritesBroadcastReceiver != null) {
                getActivity().unregisterReceiver(favoritesBroadcastReceiver);
            }
        } catch (Exception e) {
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
    }

    //endregion

    //sorting part
    private void reloadListAccordingToSortType(SortType sortOrder) {

        // The parameter shadows the field; callers pass the field itself or a newly chosen value.
        allAttendeesAdapter.setSortOrder(sortOrder);
        // Reapply the database query below
        Bundle bundle = new Bundle();
        // The sort value travels to onCreateLoader in this bundle. The restart also picks up the
        // current selection from getSearchQuery.
        bundle.putInt(SortType.class.toString(), sortOrder.getValue());
        getLoaderManager().restartLoader(ALL_ATTENDEES_LOADER_ID, bundle, this);

        int sortOrderIndex = sortOrder.getValue();
        // Every valid sort index below 4 shows the same generic sorting drawable on the button.
        if (sortOrderIndex < sortingIcon.length) {
            sortButton.setImageResource(R.drawable.we_sorting_filter);
        }
    }

    private void setUpSortButton(SortType sortOrder) {
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openListPopup(sortButton);
            }
        });
        reloadListAccordingToSortType(sortOrder);
    }

    private void openListPopup(View view) {
        final ListPopupWindow popupWindow = new ListPopupWindow(getActivity());
        popupWindow.setAnchorView(view);
        popupWindow.setWidth(Utils.dpToPx(150));
        popupWindow.setAdapter(createArrayAdapter(getActivity()));
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Popup rows follow the order of sorting, so position 2 maps to COMPANY. The
                // chosen order is stored before reloading, so it is saved and highlighted next
                // time.
                sortOrder = SortType.valueOf(position);
                reloadListAccordingToSortType(sortOrder);
                popupWindow.dismiss();
            }
        });
        popupWindow.show();
    }

    private ArrayAdapter<String> createArrayAdapter(final FragmentActivity context) {
        // Each row's text and icon come from sorting and sortingIcon at its position. The current
        // sortOrder row is tinted with the event's primary color and all other rows with black.
        return new ArrayAdapter<String>(context, R.layout.attendee_filter_spinner_item, R.id.sort_text, sorting) {

            @NonNull
            @Override
            public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.setTag(position);
                TextView sortText = (TextView) view.findViewById(R.id.sort_text);
                if (sortText != null) {
                    sortText.setVisibility(View.VISIBLE);
                    sortText.setText(sorting[position]);
                    // change the color
                    if (position == sortOrder.getValue()) {
                        sortText.setTextColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
                    } else {
                        sortText.setTextColor(ContextCompat.getColor(context, android.R.color.black));
                    }
                }
                ImageView sortIcon = (ImageView) view.findViewById(R.id.sort_icon);
                if (sortIcon != null) {
                    sortIcon.setVisibility(View.VISIBLE);
                    if (position < sortingIcon.length) {
                        sortIcon.setImageResource(sortingIcon[position]);
                    }
                    if (position == sortOrder.getValue()) {
                        sortIcon.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
                    } else {
                        sortIcon.setColorFilter(ContextCompat.getColor(context, android.R.color.black));
                    }
                }
                return view;
            }
        };
    }

}
