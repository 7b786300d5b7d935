/*
 * Shows the user's favorited and/or noted items as tabs, one per entity type that has at least one
 * entry, inside the tabbed base fragment. The alias argument picks one of three modes (favorites
 * only, notes only, or both), which sets the layout, title, empty-state text, tab contents and
 * delete behaviour. refreshFavoritesView rebuilds the tab list from FavoritesManager and
 * NotesManager counts and runs on every resume and whenever the favorited broadcast arrives while
 * the fragment is resumed. The action-bar filter stores a filter type that getFragment passes into
 * each tab's list fragment, and the options menu offers export and, in some modes, delete-all.
 */
package com.meldavo.favorites;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.MEGArrayAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.detailview.TabsViewFragment;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.listview.ListViewFragmentFactory;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.list.AttendeesListFragment;
import com.meldavo.ngn.services.SyncMyplanService;
import com.meldavo.utils.KMShortcutsManager;
import com.meldavo.widget.MegTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class FavoritesTabViewFragment extends TabsViewFragment {

    /**
     * Argument keys under which newInstance stores the alias and link, read back in onCreate.
     */
    private static String ALIAS_BUNDLE = "alias";
    private static String MEGLINK_BUNDLE = "meglink";

    /**
     * Tab adapter over favoriteEntitiesTabNames; it is replaced on every refresh, and its count
     * decides between the empty screen and the tabs.
     */
    private MEGArrayAdapter radioAdapter;
    /**
     * Set by restoreInstanceState so onNavigationItemSelected keeps the restored selection until
     * that position is reported again.
     */
    private boolean applyLastSelectedItem;
    private int spinnerItemSelected;
    private String alias;
    private String meglink;

    /**
     * Enum constant names of the entity types currently shown as tabs, in FavoritesManager order;
     * null until the first refresh.
     */
    String[] favoriteEntitiesTabNames;
    /**
     * Stays null until a filter item is picked in the action bar, and is passed to every list
     * fragment built by getFragment.
     */
    FavoritesFilterItem.FavoritesFilterType filterType = null;

    /* Refreshes the view when an item gets favorited */
    private BroadcastReceiver favoritesBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The receiver is registered in onResume and unregistered in onPause, so favorites
            // changed while paused are picked up by the refresh in onResume instead.
            if (intent.getAction().equals("BROADCAST_ENTITY_ITEM_FAVORITED")) {
                refreshFavoritesView();
            }
        }
    };


    /**
     * Stores alias and link in the arguments Bundle, so onCreate can read them back when the
     * system recreates the fragment. The existing arguments are reused if the base class already
     * set some.
     */
    public static FavoritesTabViewFragment newInstance(DatabaseEntityHelper.DatabaseEntityAliases alias,
                                                       String meglink) {
        FavoritesTabViewFragment favoritesTabViewFragment = new FavoritesTabViewFragment();
        favoritesTabViewFragment.setFragmentMegLink(meglink);
        Bundle args = favoritesTabViewFragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putString(ALIAS_BUNDLE, alias.name());
        args.putString(MEGLINK_BUNDLE, meglink);
        favoritesTabViewFragment.setArguments(args);
        return favoritesTabViewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The filter flag and the two argument fields are set before super.onCreate runs.
        setFavoritesFilterEnabled(true);
        if (getArguments() != null) {
            this.alias = getArguments().getString(ALIAS_BUNDLE);
            this.meglink = getArguments().getString(MEGLINK_BUNDLE);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getAlias falls back to the favorites-only alias, so a missing alias gives the favorites
        // layout. An alias matching none of the three modes leaves the layout unset and skips the
        // empty-message text.
        if (isFavoritesList() || isFavoritesAndNotesList()) {
            this.setLayout(R.layout.my_favorites_screen);
        } else if (isNotesList()) {
            this.setLayout(R.layout.my_notes_screen);
        }

        View wrapperView = super.onCreateView(inflater, container, savedInstanceState);
        if (isFavoritesList() || isFavoritesAndNotesList()) {
            MegTextView txtVwFavoritesEmptyListMessage = (MegTextView) wrapperView.findViewById(R.id.txtVwFavoritesEmptyListMessage);
            txtVwFavoritesEmptyListMessage.setText(LocalizationManager.getString("empty_myPlan_text"));
        } else if (isNotesList()) {
            MegTextView txtVwNotesEmptyListMessage = (MegTextView) wrapperView.findViewById(R.id.txtVwNotesEmptyListMessage);
            txtVwNotesEmptyListMessage.setText(LocalizationManager.getString("empty_note_text"));
        }

        return wrapperView;
    }


    @Override
    public void onStart() {
        super.onStart();
        LoggingUtils.logViewInGA("Favorites screen");
    }

    @Override
    public void onResume() {
        // Set the title according to the list type.
        if (isTitleUpdateAllowed() && alias != null) {
            if (isNotesList()) {
                getActivity().setTitle(LocalizationManager.getString("menu_section_your_event_notes"));
            } else {
                getActivity().setTitle(LocalizationManager.getString("menu_section_your_event_favorites"));
            }
        }

        super.onResume();
        setFragmentMegLink(meglink);
        registerBroadcastReceivers();
        // Rebuilds tabs on every resume, since changes made while paused were not received.
        refreshFavoritesView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onDestroy calls this again after onPause has already unregistered; the try/catch there
        // absorbs the resulting exception.
        unregisterBroadcastReceivers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroadcastReceivers();
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // After a restore, the remembered selection is kept until that item is selected again.
        if (!applyLastSelectedItem || itemPosition == spinnerItemSelected) {
            applyLastSelectedItem = false;
            spinnerItemSelected = itemPosition;
        }

        // The chosen filter is stored and the pager adapter notified, so the pages are rebuilt
        // through getFragment with the new filterType.
        FavoritesFilterItem filterItem = (FavoritesFilterItem) getFavoritesFilterAdapter().getItem(itemPosition);
        this.filterType = filterItem.getFilterType();
        getFragment(getPageSelected());
        getViewPager().getAdapter().notifyDataSetChanged();

        return false;
    }

    /**
     * Pushes fresh favorites queries into the currently shown page, whose rebuild depends on its
     * type. List fragments get a new query per sub-adapter, derived from that adapter's own
     * entity. The attendees fragment gets the attendees query and restarts its search. Anything
     * else is told to update itself.
     */
    private void updateSelectedCachedFragment() {
        // update the selected page fragment with the new filter
        Fragment selectedFragment = getCachedFragment(getPageSelected());
        if (selectedFragment != null) {
            notifyDatasetChanged();
            if (selectedFragment instanceof ListViewFragment) {
                if (((ListViewFragment) selectedFragment).getAdapter() != null) {
                    Vector<CustomSimpleCursorAdapter> queryProviderVector = ((ListViewFragment) selectedFragment).getQueryProviderVector();
                    for (CustomSimpleCursorAdapter adapter : queryProviderVector) {
                        ListQueryProvider listQueryProvider = adapter.getQueryProvider();
                        listQueryProvider.query = FavoritesFragmentFactory.getFavoritesListQuery(this.getContext(), listQueryProvider.entity);
                        adapter.notifyDataSetChanged();
                    }
                    ((ListViewFragment) selectedFragment).getAdapter().notifyDataSetChanged();
                }
            } else if (selectedFragment instanceof AttendeesListFragment) {
                ((AttendeesListFragment) selectedFragment).setSearchQuery(FavoritesFragmentFactory.getFavoritesListQuery(this.getContext(), DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES));
                ((AttendeesListFragment) selectedFragment).restartSearchQuery();
            } else {
                ((BaseFragment) selectedFragment).updateFragment();
            }
        }
    }

    @Override
    protected Fragment getFragment(int position) {
        // With no tabs the fragment returns itself as the page. Otherwise the tab's enum name,
        // e.g. "BOOTH" at position 1 of ["SESSION","BOOTH"], is turned back into the enum to build
        // the favorites list fragment with the current filter and alias. valueOf throws if a name
        // is not an enum constant.
        Fragment fragment = this;
        if (radioAdapter.getCount() > 0) {
            String entityItemString = (String) this.radioAdapter.getItem(position);
            DatabaseEntityHelper.DatabaseEntityAliases entity = DatabaseEntityHelper.DatabaseEntityAliases.valueOf(entityItemString);
            String listQuery = FavoritesFragmentFactory.getFavoritesListQuery(this.getContext(), entity);
            fragment = ListViewFragmentFactory.getFavoritesListFragment(this.getActivity(), entity, listQuery, false, meglink, filterType, DatabaseEntityHelper.resolveToDatabaseEntity(alias));
        }

        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Delete-all needs the FavoritesManager setting, a mode other than notes-only, and at
        // least one tab. Share needs only a tab. Because refreshFavoritesView invalidates the
        // menu, both are re-evaluated whenever the tab list changes.
        boolean isFavoriteDeleteEnabled = FavoritesManager.getInstance(getActivity()).isDeleteFavoritesEnabled();
        /* added delete favorites button */
        if (isFavoriteDeleteEnabled && !isNotesList()) {

            if (favoriteEntitiesTabNames != null && favoriteEntitiesTabNames.length > 0) {
                menu.add(1, R.id.deleteMyPlan, 1, LocalizationManager.getString("settings_delete_button"))
                        .setIcon(R.drawable.action_delete).setTitle(LocalizationManager.getString("settings_delete_button"))
                        .setShowAsAction(0);
            }
        }
        /* added share favorites button */
        if (favoriteEntitiesTabNames != null && favoriteEntitiesTabNames.length > 0) {
            menu.add(1, R.id.share, 1, LocalizationManager.getString("export_text")).setIcon(R.drawable.we_mail)
                    .setTitle(LocalizationManager.getString("export_text"))
                    .setShowAsAction(0);
        }

        if (EventsManager.getInstance().isHomeButtonVisibleInApp()) {
            addHomeMenuItem(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.deleteMyPlan) {
            // The dialog only asks for confirmation; deletion happens in its positive button
            // handler.
            Dialog deleteFavoritesDialog = showDeleteFavoritesDialog();
            deleteFavoritesDialog.show();
            return true;
        }
        if (item.getItemId() == R.id.share) {
            LoggingUtils.logEventInGA("Favorites screen", "Export all", null);
            // Export runs as an asynchronous task built from the activity.
            new ExportFavoritesTask(getActivity(), null).execute();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        // Saved under the same key that restoreInstanceState reads.
        outState.putInt("spinnerItemSelected", this.spinnerItemSelected);
        super.saveInstanceState(outState);
    }

    @Override
    protected void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            this.spinnerItemSelected = savedInstanceState.getInt("spinnerItemSelected");
            // Marks the restored position as pending so the first navigation callbacks do not
            // overwrite it.
            applyLastSelectedItem = true;
        }
    }

    private void registerBroadcastReceivers(){
        getActivity().registerReceiver(favoritesBroadcastReceiver, new IntentFilter("BROADCAST_ENTITY_ITEM_FAVORITED"));
    }

    private void unregisterBroadcastReceivers() {
        try {
            if (favoritesBroadcastReceiver != null) {
                // Unregistering a receiver that is not registered throws on Android; the catch
                // logs it instead, which covers the second call from onDestroy.
                getActivity().unregisterReceiver(favoritesBroadcastReceiver);
            }
        } catch (Exception e) {
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
    }

    private void createRadioAdapter() {
        radioAdapter = new MEGArrayAdapter(getActivity(), R.layout.detail_view_tab_button, R.id.radio, favoriteEntitiesTabNames) {

            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                String entityItemString = (String) this.getItem(position);

                // valueOf maps the stored name back to the enum for the localized label. A type
                // outside the switch gets an empty label, and the view is tagged with the enum
                // itself.
                DatabaseEntityHelper.DatabaseEntityAliases entity = DatabaseEntityHelper.DatabaseEntityAliases.valueOf(entityItemString);
                String title = "";
                switch (entity) {
                    case SESSION:
                        title = LocalizationManager.getString("menu_section_your_event_sessions");
                        break;
                    case DOCUMENT:
                        title = LocalizationManager.getString("menu_section_your_event_documents");
                        break;
                    case BOOTH:
                        title = LocalizationManager.getString("menu_section_your_event_exhibitors");
                        break;
                    case PRODUCT:
                        title = LocalizationManager.getString("menu_section_your_event_products");
                        break;
                    case PERSON:
                        title = LocalizationManager.getString("menu_section_meg_persons");
                        break;
                    case ATTENDEES:
                        title = LocalizationManager.getString("menu_section_networking_attendees");
                        break;
                    case BRAND:
                        title = LocalizationManager.getString("menu_section_your_event_brands");
                    default:
                        break;
                }

                TextView tabButton = (TextView) view.findViewById(R.id.radio);
                tabButton.setText(title);
                view.setTag(entity);
                return view;
            }
        };
        setTabsAdapter(radioAdapter);
    }

    /**
     * Keeps an entity only if it has content for the current mode. Example in notes-only mode:
     * SESSION with 3 favorites and 0 notes is dropped, while BOOTH with 1 note is kept. The three
     * predicates compare the alias with different names, so at most one applies and no entity is
     * added twice.
     */
    private void setFavoriteEntitiesArray() {
        ArrayList<String> favoriteEntitiesList = new ArrayList<>();

        String[] favoriteEntitiesArray = FavoritesManager.getInstance(getActivity()).getFavoriteEntitiesArray();

        for (String entity : favoriteEntitiesArray) {
            int favoritesCount = FavoritesManager.getInstance(getActivity()).
                    getFavoritesCountForEntity(DatabaseEntityHelper.resolveToDatabaseEntity(entity));

            int notesCount = NotesManager.getInstance(getActivity()).
                    getNotesCountForEntity(DatabaseEntityHelper.resolveToDatabaseEntity(entity));

            if (isNotesList() && notesCount > 0) {
                favoriteEntitiesList.add(entity);
            }

            if (isFavoritesList() && favoritesCount > 0) {
                favoriteEntitiesList.add(entity);
            }

            if (isFavoritesAndNotesList() && (favoritesCount > 0 || notesCount > 0)) {
                favoriteEntitiesList.add(entity);
            }
        }

        favoriteEntitiesTabNames = new String[favoriteEntitiesList.size()];
        favoriteEntitiesList.toArray(favoriteEntitiesTabNames);
    }

    /**
     * Appends "ATTENDEES" as the last tab only when attendee networking is enabled, the user is
     * logged in, and attendees have a favorite or a note. Otherwise the input array is returned
     * unchanged.
     */
    private String[] addAttendeesToFavorites(String[] favoriteEntitiesArray) {
        if (EventsManager.getInstance().isNetworkingAttendeeManagementEnabled() &&
                NativeNetworkingManager.getInstance(getActivity()).isUserLoggedIn()) {

            int favoritesCount = FavoritesManager.getInstance(getActivity()).
                    getFavoritesCountForEntity(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES);

            int notesCount = NotesManager.getInstance(getActivity()).
                    getNotesCountForEntity(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES);

            if (favoritesCount > 0 || notesCount > 0) {
                List<String> favoritesListTabsOrderList = new ArrayList<>(Arrays.asList(favoriteEntitiesArray));
                favoritesListTabsOrderList.add("ATTENDEES");
                String listWithAdeededNewItem[] = new String[favoritesListTabsOrderList.size()];
                favoritesListTabsOrderList.toArray(listWithAdeededNewItem);

                return listWithAdeededNewItem;
            }
        }

        return favoriteEntitiesArray;
    }

    /**
     * Order matters: tab names are rebuilt before the adapter that wraps them, and the adapter
     * count then drives the empty-or-tabs visibility. getView is null before the view exists, so
     * visibility is only toggled once it does.
     */
    private void refreshFavoritesView() {
        setFavoriteEntitiesArray();
        createRadioAdapter();
        notifyDatasetChanged();

        if (getView() != null) {
            View emptyImageView = getView().findViewById(R.id.emptyScreenMessage);
            View tabsView = getView().findViewById(R.id.tabsScreen);

            if (this.radioAdapter.getCount() == 0) {
                emptyImageView.setVisibility(View.VISIBLE);
                tabsView.setVisibility(View.GONE);
            } else {
                emptyImageView.setVisibility(View.GONE);
                tabsView.setVisibility(View.VISIBLE);
            }
        }

        refreshFilterAdapterAndActionBar();
        // Runs after the new adapter is in place, so the visible page reloads with queries
        // matching the current data.
        updateSelectedCachedFragment();

        getActivity().invalidateOptionsMenu(); // this causes the menu to be redrawn, and is required for hiding delete favorites button
    }

    private Dialog showDeleteFavoritesDialog() {
        // The themed wrapper gives the dialog the Holo dialog look whatever the activity theme is.
        Context context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Dialog_NoActionBar);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(LocalizationManager.getString("settings_delete_myplan_alert_title"));
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.setMessage(LocalizationManager.getString("settings_delete_myplan_alert_message")).setPositiveButton(LocalizationManager.getString("yes"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoggingUtils.logEventInGA("Favorites screen", "Delete", null);
                // Session reminders are cleared together with favorites, in both modes that delete
                // favorites; notes-only mode leaves them.
                if (isFavoritesList()) {
                    SessionReminderManager.getInstance(getActivity()).deleteSesssionReminders();
                    deleteFavorites();
                } else if (isNotesList()) {
                    deleteNotes();
                } else if (isFavoritesAndNotesList()) {
                    SessionReminderManager.getInstance(getActivity()).deleteSesssionReminders();
                    deleteFavorites();
                    deleteNotes();
                }

                // Clears the link before the pager and tab refresh, so rebuilt pages are not
                // opened on an item that was just deleted.
                setFragmentMegLink(null);
                getViewPager().getAdapter().notifyDataSetChanged();
                notifyDatasetChanged();
                refreshFavoritesView();
            }
        }).setNegativeButton(LocalizationManager.getString("cancel"), null);

        // Returned without being shown; onOptionsItemSelected shows it.
        return alertDialogBuilder.create();
    }

    private void deleteNotes() {
        // Both delete helpers refresh the shortcut-bar favorites item after removing data.
        NotesManager.getInstance(getActivity()).deleteNotes();
        KMShortcutsManager.getInstance(getActivity()).refreshKMShortcutsBarFavoritesItem();
    }

    private void deleteFavorites() {
        FavoritesManager.getInstance(getActivity()).deleteFavorites();
        // Only favorites deletion also goes through SyncMyplanService.
        SyncMyplanService.executePostMyPlanIfLoggedIn(getActivity());
        KMShortcutsManager.getInstance(getActivity()).refreshKMShortcutsBarFavoritesItem();
    }

    private void refreshFilterAdapterAndActionBar(){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private boolean isFavoritesList() {
        // The three mode checks all go through getAlias, so a missing alias counts as
        // favorites-only.
        return getAlias().equals(DatabaseEntityHelper.DatabaseEntityAliases.MY_FAVORITES_ONLY.name());
    }

    private boolean isNotesList() {
        return getAlias().equals(DatabaseEntityHelper.DatabaseEntityAliases.MY_NOTES_ONLY.name());
    }

    private  boolean isFavoritesAndNotesList() {
        return getAlias().equals(DatabaseEntityHelper.DatabaseEntityAliases.MY_NOTES_FAVORITES.name());
    }

    private String getAlias() {
        // Null maps to the favorites-only name, so the mode checks never compare against null.
        return alias == null ? DatabaseEntityHelper.DatabaseEntityAliases.MY_FAVORITES_ONLY.name() : alias;
    }
}
