/*
 * Builds the app's list screens, choosing a fragment by entity alias. There are two public entry
 * points, one for favorites lists and one for ordinary lists; each switches on the alias and hands
 * off to private builders. Most builders create a ListViewFragment, set its banner flags and
 * attach one or more cursor adapters, whose query providers carry the selection, section column
 * and sort order; they then add a click listener and, when the event configuration asks for it, a
 * bottom banner section. The entry points then set the alias, title and favorites settings on the
 * result. Along the way they read the event configuration and event shared preferences and write
 * static MapUtils fields, and they return null whenever no fragment gets built.
 */
package com.meldavo.listview;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.BoothLocationAdapter;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.sections.ViewLayoutAsSection;
import com.meldavo.dialogs.MegDialogManager;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesFilterItem.FavoritesFilterType;
import com.meldavo.favorites.FavoritesTabViewFragment;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.map.MapParentViewFragment;
import com.meldavo.map.MapUtils;
import com.meldavo.nativenetworking.list.AttendeesListFragment;
import com.meldavo.utils.MeglinkUtils;

public class ListViewFragmentFactory
{


    /**
     * Builds a favorites list for the alias and marks it as a favorites list. alias must be
     * non-null because toString is called on it before the switch. favoriteListType must be
     * non-null whenever a ListViewFragment is produced, since name() is called on it. Aliases
     * without a case here, such as MAP or LISTS, leave the fragment null and null is returned.
     */
    public static BaseFragment getFavoritesListFragment(FragmentActivity activity, DatabaseEntityAliases alias, String query, boolean showRecommendation,
                                                        String meglink, FavoritesFilterType filterType, DatabaseEntityAliases favoriteListType)
    {
        // Each call logs a screen view named after the alias; for example, an alias whose string
        // form is BOOTH logs "List view (BOOTH)".
        LoggingUtils.logViewInGA("List view (" + alias.toString() + ")");
        BaseFragment listFragment = null;
        switch (alias)
        {
            case SESSION:
                // Only sessions and booths use the filtered builders, which section and sort by
                // filterType; documents, products, people and brands use the ordinary builders, so
                // filterType has no effect on them.
                listFragment = getFilteredSessionsListFragment(activity, query, meglink, filterType, alias);
                break;
            case
                    BOOTH:
                listFragment = getFilteredExhibitorsListFragment(activity, query, showRecommendation, meglink, filterType, alias);
                break;
            case DOCUMENT:
                if (CurrentEventConfigurationProvider.isDocumentsPasswordEnabled())
                {
                    // The flag is read from the event shared preferences under the alias's string
                    // form followed by "_authenticated". It defaults to false, so an event with no
                    // stored flag is treated as unauthenticated.
                    boolean authenticated = EventsManager.getEventSharedPreferences(activity).getBoolean(alias + "_authenticated", false);
                    if (authenticated)
                    {
                        listFragment = getDocumentsListFragment(activity, query, showRecommendation, meglink);
                    }
                    else
                    {
                        // Without authentication the favorites list is still built, but narrowed
                        // by the documents query from DBQueriesProvider; if that query is empty,
                        // no fragment is built and null is returned.
                        final String documentsQuery = DBQueriesProvider.documentsQuery(activity);
                        if (!TextUtils.isEmpty(documentsQuery))
                        {
                            // The caller's query and the documents query are joined with " and ".
                            // For example, query "a=1" with documents query D gives "a=1 and D",
                            // while an empty or null query leaves just D.
                            String documentsListQuery = TextUtils.isEmpty(query) ? documentsQuery : query + " and " + documentsQuery;
                            listFragment = getDocumentsListFragment(activity, documentsListQuery, showRecommendation, meglink);
                        }
                    }
                }
                else
                {
                    listFragment = getDocumentsListFragment(activity, query, showRecommendation, meglink);
                }
                break;
            case PRODUCT_CATEGORY://product categories use the same layout & data as products
            case PRODUCT:
                listFragment = getProductsListFragment(activity, query, showRecommendation, meglink);
                break;
            case SPEAKER:
            case PERSON:
                listFragment = getPeopleListFragment(activity, query, meglink);
                break;
            case
                    ATTENDEES:
                listFragment = getAttendeesListFragment(query);
                break;
            case                    BRAND:
                listFragment = getBrandsListFragment(activity, query, meglink);
                break;
        }


        // Only ListViewFragment results get the alias, the favorites flag, an empty-list text and
        // the favorites list type; fragments of other types are returned as their builder left
        // them.
        if (listFragment instanceof ListViewFragment)
        {
            ((ListViewFragment) listFragment).setEntity(alias);
            ((ListViewFragment) listFragment).setIsFavoritesList(true);
            // The names are compared ignoring case, so only MY_NOTES_ONLY selects the notes empty
            // text; every other type, MY_NOTES_FAVORITES included, gets the my-plan text.
            if (favoriteListType.name().equalsIgnoreCase(DatabaseEntityAliases.MY_NOTES_ONLY.name()))
            {
                listFragment.setEmptyListText(LocalizationManager.getString("empty_notes_text"));
            }
            else
            {
                listFragment.setEmptyListText(LocalizationManager.getString("empty_myPlan_text"));
            }
            ((ListViewFragment) listFragment).setFavoriteListType(favoriteListType);
        }

        return listFragment;
    }

    /**
     * Delegates to the five-argument overload, then replaces the title it chose whenever title is
     * non-null. A null title keeps the computed one, and a null fragment is returned unchanged.
     */
    public static BaseFragment getListViewFragment(FragmentActivity activity, DatabaseEntityAliases alias, String query, boolean showRecommendation, String meglink, String title)
    {
        BaseFragment fragment = getListViewFragment(activity, alias, query, showRecommendation, meglink);
        if (fragment != null && title != null)
        {
            fragment.setTitle(title);
        }
        return fragment;
    }


    /**
     * Builds the ordinary list screen for an alias, picks its title and sets the alias on
     * ListViewFragment results. It returns null for aliases with no case, and for documents when a
     * password is required but not yet entered, in which case an authentication dialog is shown
     * instead.
     */
    public static BaseFragment getListViewFragment(FragmentActivity activity, DatabaseEntityAliases alias, String query, boolean showRecommendation, String meglink)
    {
        LoggingUtils.logViewInGA("List view (" + alias.toString() + ")");
        BaseFragment listFragment = null;
        String title = null;
        //Lists reached through a meglink take their title from the database
        if (meglink != null && meglink.contains("lists"))
        {
            // The list uuid is read from any meglink containing "lists" and used to look up that
            // list's stored menu title. Most branches below only replace this title for meglinks
            // without "lists", but PRODUCT_CATEGORY, LISTS, EVENT_NEWS, MAP and LOCATION always
            // set their own.
            String listUuid  = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);

            title = DatabaseUtils.getMenuItemTitleFromDatabase(activity, listUuid, DatabaseEntityAliases.LISTS);
        }
        switch (alias)
        {
            case SESSION:
                // Sessions come from getAllDaySessionsListFragment. A null meglink leaves the
                // title null, and setTitle(null) is still called below.
                listFragment = getAllDaySessionsListFragment(meglink, query);
                if (meglink != null && !meglink.contains("lists"))
                {
                    title = LocalizationManager.getString("menu_section_your_event_sessions");
                }
                break;
            case BOOTH:
                listFragment = getExhibitorsListFragment(activity, query, showRecommendation, meglink);
                // When highlightMaps equals 1, the header gets a right-hand show-map button and
                // comingFromProduct is set to false; the PRODUCT case sets it to true, so this
                // static flag reflects whichever of the two lists was built last with highlighting
                // on. The cast holds because the exhibitors builder always returns a
                // ListViewFragment.
                if (MapUtils.highlightMaps == 1)
                {
                    ((ListViewFragment)listFragment).setListHeaderRightButtonParameters(true, LocalizationManager.getString("map_action_show_map"), R.drawable.km_menu_icons_maps_normal);
                    MapUtils.comingFromProduct = false;
                }
                if (meglink != null && !meglink.contains("lists"))
                {
                    title = LocalizationManager.getString("menu_section_your_event_exhibitors");
                }
                break;
            case DOCUMENT:
                if (meglink != null && !meglink.contains("lists"))
                {
                    title = LocalizationManager.getString("menu_section_your_event_documents");
                }
                if (CurrentEventConfigurationProvider.isDocumentsPasswordEnabled())
                {
                    // This uses the same preference key as the favorites path. When the flag is
                    // unset or false, no fragment is built: the dialog receives the alias, query
                    // and meglink, and this method returns null.
                    boolean authenticated = EventsManager.getEventSharedPreferences(activity).getBoolean(alias + "_authenticated", false);
                    if (authenticated)
                    {
                        listFragment = getDocumentsListFragment(activity, query, showRecommendation, meglink);
                    }
                    else
                    {
                        MegDialogManager.showDocumentsAuthenticationDialog(activity, alias, query, meglink);
                    }
                }
                else
                {
                    listFragment = getDocumentsListFragment(activity, query, showRecommendation, meglink);
                }
                break;
            case PRODUCT_CATEGORY:
                // Categories have their own builder here, whereas the favorites path treats them
                // as products; the categories title applies even to "lists" meglinks.
                listFragment = getProductCategoriesListFragment(activity, query, meglink);
                title = LocalizationManager.getString("menu_section_your_event_categories");
                break;
            case PRODUCT:
                listFragment = getProductsListFragment(activity, query, showRecommendation, meglink);
                if (MapUtils.highlightMaps == 1)
                {
                    ((ListViewFragment) listFragment).setListHeaderRightButtonParameters(true, LocalizationManager.getString("map_action_show_map"), R.drawable.km_menu_icons_maps_normal);
                    MapUtils.comingFromProduct = true;
                }
                if (meglink != null && !meglink.contains("lists"))
                {
                    title = LocalizationManager.getString("menu_section_your_event_products");
                }
                break;
            case SPEAKER:
            case PERSON:
            case PEOPLE:
                // Speakers, persons and people share the person builder and the speakers title.
                listFragment = getPeopleListFragment(activity, query, meglink);
                if (meglink != null && !meglink.contains("lists"))
                {
                    title = LocalizationManager.getString("menu_section_your_event_speakers");
                }
                break;
            case                    BRAND:
                listFragment = getBrandsListFragment(activity, query, meglink);
                if (meglink != null && !meglink.contains("lists"))
                {
                    title = LocalizationManager.getString("menu_section_your_event_brands");
                }
                break;
            case MY_NOTES_FAVORITES:
            case MY_NOTES_ONLY:
            case MY_FAVORITES_ONLY:
            case MY_FAVORITES:
                // Every favorites alias opens the tabbed favorites fragment. No title is chosen
                // here, so the title is the database list title for a "lists" meglink and null
                // otherwise.
                listFragment = FavoritesTabViewFragment.newInstance(alias, meglink);
                break;
            case TOP_SPONSOR:
                // Top sponsors reuse the exhibitor builder, so they get booth banner flags and
                // recommendation handling, but the alias set on the result below is TOP_SPONSOR.
                listFragment = getExhibitorsListFragment(activity, query, showRecommendation, meglink);
                if (meglink != null && !meglink.contains("lists"))
                {
                    title = LocalizationManager.getString("menu_section_your_event_top_sponsors");
                }
                break;
            case LISTS:
                listFragment = getFlexibleListsListFragment(activity, query, meglink);
                // The uuid and title are read from the meglink whether or not it contains "lists",
                // so a LISTS alias always shows the list's menu title from the database.
                String listUuid  = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
                title = DatabaseUtils.getMenuItemTitleFromDatabase(activity, listUuid , DatabaseEntityAliases.LISTS);
                break;
            case EVENT_NEWS:
                listFragment = getEventNewsListFragment(activity, meglink);
                title = LocalizationManager.getString("menu_section_notifications_eventnews");
                break;
            case MAP:
                // The maps screen is created directly and receives neither the query nor the
                // meglink.
                listFragment = new MapParentViewFragment();
                title = LocalizationManager.getString("menu_section_your_event_maps");
                break;
            case LOCATION:
                // The query argument is passed in as the booth uuid whose locations are listed,
                // with no navigation meglink and with toolbar search shown.
                listFragment = getLocationsListFragment(activity, query, meglink, null, true);
                title = LocalizationManager.getString("multiple_locations");
                break;
            // Unhandled aliases leave the fragment null, and null is returned.
            default:
                break;
        }

        if (listFragment instanceof ListViewFragment)
        {
            ((ListViewFragment) listFragment).setEntity(alias);
        }

        if (null != listFragment)
        {
            listFragment.setTitle(title);
        }

        return listFragment;

    }

    /**
     * Brand list: a single swipe-enabled adapter filtered by the query and sectioned by first
     * letter; its sort order is left as the adapter factory supplied it.
     */
    private static BaseFragment getBrandsListFragment(FragmentActivity activity, String query, String meglink)
    {
        ListViewFragment list = ListViewFragment.newInstance(meglink);
        // setupBanners turns both banner flags off for any alias other than BOOTH, brands
        // included.
        setupBanners(list, DatabaseEntityAliases.BRAND);
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.BRAND);
        //Query
        ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
        // The query is stored exactly as given; null or empty values are not replaced.
        listQuery.query = query;

        cursorAdapter.setCellSwipeEnabled(true);
        cursorAdapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);
        // The adapter is registered first as a query provider and then as an adapter; every cursor
        // adapter in this class goes through both calls in that order.
        list.addListQueryProvider(cursorAdapter);
        list.addAdapter(cursorAdapter);


        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled())
        {
            // The bottom banner layout is added as its own section after the list adapter; it
            // depends only on the event configuration, not on setupBanners.
            list.addAdapter(ViewLayoutAsSection.asSection(R.layout.bottom_banner_ads_view_layout, null));
        }

        list.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return list;
    }

    /**
     * Event news gets a bare adapter: no query, section, swipe or banner-flag setup, and no bottom
     * banner section.
     */
    private static ListViewFragment getEventNewsListFragment(FragmentActivity activity, String meglink)
    {
        ListViewFragment list = ListViewFragment.newInstance(meglink);
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.EVENT_NEWS);

        list.addListQueryProvider(cursorAdapter);
        list.addAdapter(cursorAdapter);
        list.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return list;
    }

    private static ListViewFragment getExhibitorsListFragment(FragmentActivity activity,
                                                              String query, boolean showRecommendations, String meglink)
    {
        ListViewFragment list = ListViewFragment.newInstance(meglink);
        setupBanners(list, DatabaseEntityAliases.BOOTH);
        if (showRecommendations)
        {
            CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.BOOTH);
            ListQueryProvider recommendedQuery = cursorAdapter.getQueryProvider();
            // The recommended filter is the recommended column equal to 1, plus the caller's query
            // when present. For example, query q gives "<recommended column>=1 and  q" (with two
            // spaces), and an empty query gives just "<recommended column>=1".
            StringBuilder queryBuilder = new StringBuilder(EntityColumns.SESSION.RECOMMENDED).append("=1");

            if (!TextUtils.isEmpty(query))
            {
                queryBuilder.append(" and  ").append(query);
            }

            recommendedQuery.query = queryBuilder.toString();
            recommendedQuery.sectionColumnName = EntityColumns.RECOMMENDED;
            // Recommended rows are sectioned by the recommended column and ordered by the booth
            // recommended sort order.
            recommendedQuery.sortOrder = DatabaseEntityHelper.getRecommendedSortOrder(DatabaseEntityAliases.BOOTH);

            cursorAdapter.setCellSwipeEnabled(true);
            cursorAdapter.setDisplaySection(true, EntityColumns.RECOMMENDED);
            list.addListQueryProvider(cursorAdapter);
            list.addAdapter(cursorAdapter);
        }


        // The main adapter keeps the caller's query unchanged, so rows in the recommended section
        // also match this query.
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.BOOTH);
        //Query
        ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
        listQuery.query = query;

        cursorAdapter.setCellSwipeEnabled(true);
        cursorAdapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);
        list.addListQueryProvider(cursorAdapter);
        list.addAdapter(cursorAdapter);


        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled())
        {
            list.addAdapter(ViewLayoutAsSection.asSection(R.layout.bottom_banner_ads_view_layout, null));
        }

        list.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return list;
    }

    /**
     * Favorites version of the exhibitor list: the same optional recommended section, then a
     * favorites adapter whose section column, filter column and sort order come from alias and
     * filterType.
     */
    private static ListViewFragment getFilteredExhibitorsListFragment(FragmentActivity activity,
                                                                      String query, boolean showRecommendations,
                                                                      String meglink,
                                                                      FavoritesFilterType filterType,
                                                                      DatabaseEntityAliases alias)
    {
        ListViewFragment list = ListViewFragment.newInstance(meglink);
        setupBanners(list, DatabaseEntityAliases.BOOTH);
        if (showRecommendations)
        {
            CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.BOOTH);

            ListQueryProvider listQuery = cursorAdapter.getQueryProvider();

            StringBuilder queryBuilder = new StringBuilder(EntityColumns.SESSION.RECOMMENDED).append("=1");

            if (!TextUtils.isEmpty(query))
            {
                queryBuilder.append(" and  ").append(query);
            }

            listQuery.query = queryBuilder.toString();
            listQuery.sectionColumnName = EntityColumns.RECOMMENDED;

            cursorAdapter.setCellSwipeEnabled(true);
            cursorAdapter.setDisplaySection(true, EntityColumns.RECOMMENDED);

            // Only this recommended adapter receives the fragment's Volley image loader; no other
            // adapter in this class is given one.
            cursorAdapter.setImageLoader(list.getVolley().getImageLoader());

            list.addListQueryProvider(cursorAdapter);
            list.addAdapter(cursorAdapter);
        }


        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.BOOTH);
        //Query
        ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
        cursorAdapter.setIsFavoritesAdapter(true);
        listQuery.query = query;
        // The section column is looked up three times with the same arguments and used as the
        // section, filter and display column, so all three stay identical.
        listQuery.sectionColumnName = DatabaseEntityHelper.getSectionColumnFromFavoriteFilterType(alias, filterType);
        listQuery.sortOrder = DatabaseEntityHelper.getFavoritesFilterSortOrder(alias, filterType);
        listQuery.filterColumn = DatabaseEntityHelper.getSectionColumnFromFavoriteFilterType(alias, filterType);
        // The provider's entity is set to BOOTH regardless of the alias passed in.
        listQuery.entity = DatabaseEntityAliases.BOOTH;
        cursorAdapter.setCellSwipeEnabled(true);
        cursorAdapter.setDisplaySection(true, DatabaseEntityHelper.getSectionColumnFromFavoriteFilterType(alias, filterType));
        list.addListQueryProvider(cursorAdapter);
        list.addAdapter(cursorAdapter);


        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled())
        {
            list.addAdapter(ViewLayoutAsSection.asSection(R.layout.bottom_banner_ads_view_layout, null));
        }

        list.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return list;
    }

    private static ListViewFragment getFlexibleListsListFragment(FragmentActivity activity, String query, String meglink)
    {
        ListViewFragment listViewFragment = ListViewFragment.newInstance(meglink);

        setupBanners(listViewFragment, DatabaseEntityAliases.LISTS);

        // Here the bottom banner section is added before the cursor adapter, so in adapter order
        // it comes ahead of the list rather than after it.
        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled())
        {
            listViewFragment.addAdapter(ViewLayoutAsSection.asSection(R.layout.bottom_banner_ads_view_layout, null));
        }

        final CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.LISTS);

        ListQueryProvider listQueryProvider = cursorAdapter.getQueryProvider();

        listQueryProvider.query = query;

        listViewFragment.addListQueryProvider(cursorAdapter);
        listViewFragment.addAdapter(cursorAdapter);
        listViewFragment.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return listViewFragment;
    }

    /**
     * Product categories get a single adapter whose provider section column and display section
     * both use the first-letter column, sorted by the category sort order.
     */
    private static ListViewFragment getProductCategoriesListFragment(FragmentActivity activity, String query, String meglink)
    {
        ListViewFragment list = ListViewFragment.newInstance(meglink);

        setupBanners(list, DatabaseEntityAliases.PRODUCT_CATEGORY);


        final CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.PRODUCT_CATEGORY);

        //Query
        ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
        listQuery.query = query;
        listQuery.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.PRODUCT_CATEGORY);
        listQuery.sectionColumnName = EntityColumns.FIRST_LETTER;

        cursorAdapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);

        list.addListQueryProvider(cursorAdapter);
        list.addAdapter(cursorAdapter);
        list.setOnItemOnClickListener(new ListViewItemClickListenerImpl());

        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled())
        {
            list.addAdapter(ViewLayoutAsSection.asSection(R.layout.bottom_banner_ads_view_layout, null));
        }

        return list;
    }

    /**
     * Documents list with an optional recommended section; both adapters use the document sort
     * order.
     */
    private static ListViewFragment getDocumentsListFragment(FragmentActivity activity, String query, boolean showRecommendations, String meglink)

    {
        ListViewFragment list = ListViewFragment.newInstance(meglink);
        // For DOCUMENT, setupBanners turns both banner flags off.
        setupBanners(list, DatabaseEntityAliases.DOCUMENT);
        if (showRecommendations)
        {
            CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.DOCUMENT);
            ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
            StringBuilder queryBuilder = new StringBuilder(EntityColumns.SESSION.RECOMMENDED).append("=1");
            if (!TextUtils.isEmpty(query))
            {
                queryBuilder.append(" and  ").append(query);
            }
            listQuery.query = queryBuilder.toString();
            listQuery.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.DOCUMENT);
            listQuery.sectionColumnName = EntityColumns.RECOMMENDED;
            cursorAdapter.setDisplaySection(true, EntityColumns.SESSION.RECOMMENDED);
            list.addListQueryProvider(cursorAdapter);
            list.addAdapter(cursorAdapter);
        }
        // The main adapter's provider is tagged with the DOCUMENT entity and sectioned by first
        // letter.
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.DOCUMENT);
        ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
        listQuery.query = query;
        listQuery.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.DOCUMENT);
        listQuery.entity = DatabaseEntityAliases.DOCUMENT;
        cursorAdapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);
        list.addListQueryProvider(cursorAdapter);
        list.addAdapter(cursorAdapter);
        list.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled())
        {
            list.addAdapter(ViewLayoutAsSection.asSection(R.layout.bottom_banner_ads_view_layout, null));
        }

        return list;
    }

    /**
     * Favorite sessions use one favorites-flagged sessions adapter, sectioned and sorted by
     * filterType. Banner flags follow alias, which is SESSION for this caller and so turns both
     * off.
     */
    private static BaseFragment getFilteredSessionsListFragment(FragmentActivity activity, String query, String meglink, FavoritesFilterType filterType, DatabaseEntityAliases alias)
    {
        ListViewFragment list = ListViewFragment.newInstance(meglink);
        setupBanners(list, alias);
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.SESSION);
        cursorAdapter.setIsFavoritesAdapter(true);
        ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
        listQuery.query = query;
        listQuery.entity = DatabaseEntityAliases.SESSION;
        listQuery.sectionColumnName = DatabaseEntityHelper.getSectionColumnFromFavoriteFilterType(alias, filterType);
        listQuery.sortOrder = DatabaseEntityHelper.getFavoritesFilterSortOrder(alias, filterType);
        cursorAdapter.setDisplaySection(true, DatabaseEntityHelper.getSectionColumnFromFavoriteFilterType(alias, filterType));
        list.addListQueryProvider(cursorAdapter);
        list.addAdapter(cursorAdapter);

        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled())
        {
            list.addAdapter(ViewLayoutAsSection.asSection(R.layout.bottom_banner_ads_view_layout, null));
        }

        list.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        return list;
    }

    private static BaseFragment getAllDaySessionsListFragment(String meglink, String query)
    {
        // Note the argument order: meglink first, then query.
        return SessionsTabViewFragment.newInstance(meglink, query);
    }

    /**
     * Public builder listing the locations of one booth. The search box is hidden, toolbar search
     * follows showToolbarSearch, and the adapter and its query provider are created here rather
     * than through AdapterFactory.
     */
    public static ListViewFragment getLocationsListFragment(FragmentActivity activity,
                                                            String uuid, String meglink, String navigationMeglink, boolean showToolbarSearch)
    {
        ListViewFragment list = ListViewFragment.newInstance(meglink);
        list.setShowSearchBox(false);
        list.setShowToolbarSearch(showToolbarSearch);

        setupBanners(list, DatabaseEntityAliases.LOCATION);

        int layoutId = R.layout.theme_tradeshow_list_item_myplan_common;

        // The adapter starts with a null cursor and empty column and view mappings, and is given a
        // new ListQueryProvider below.
        CustomSimpleCursorAdapter locationAdapter = new BoothLocationAdapter(activity, layoutId, null, new String[0], new int[0]);

        ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.entity = DatabaseEntityAliases.BOOTH_LOCATION;
        // sqlEscapeString wraps the uuid in single quotes and doubles any quote inside it; for
        // example, ab'c becomes 'ab''c'. A null uuid becomes the quoted text 'null' through
        // String.valueOf.
        queryProvider.query = EntityColumns.BOOTH_LOCATION.BOOTH + "=" + android.database.DatabaseUtils.sqlEscapeString(String.valueOf(uuid));

        locationAdapter.setQueryProvider(queryProvider);
        list.addListQueryProvider(locationAdapter);
        list.addAdapter(locationAdapter);

        // The click listener carries navigationMeglink, which is null when this is called from
        // getListViewFragment.
        ListViewItemClickListener nav = new ListViewItemClickListenerImpl(navigationMeglink);

        list.setOnItemOnClickListener(nav);

        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled())
        {
            list.addAdapter(ViewLayoutAsSection.asSection(R.layout.bottom_banner_ads_view_layout, null));
        }

        return list;
    }

    /**
     * People list: filtered by the query, with full name as the filter column, first-letter
     * sections and the PERSON entity.
     */
    private static ListViewFragment getPeopleListFragment(FragmentActivity activity, String query, String meglink)
    {
        ListViewFragment list = ListViewFragment.newInstance(meglink);
        setupBanners(list, DatabaseEntityAliases.PERSON);
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.PERSON);
        ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
        listQuery.query = query;
        listQuery.filterColumn = EntityColumns.FULL_NAME;
        listQuery.entity = DatabaseEntityAliases.PERSON;
        cursorAdapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);
        list.addListQueryProvider(cursorAdapter);
        list.addAdapter(cursorAdapter);
        list.setOnItemOnClickListener(new ListViewItemClickListenerImpl());

        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled())
        {
            list.addAdapter(ViewLayoutAsSection.asSection(R.layout.bottom_banner_ads_view_layout, null));
        }

        return list;
    }

    private static AttendeesListFragment getAttendeesListFragment(String query)
    {
        // The query goes both to newInstance and to setSearchQuery, enableHideDisableActionBarList
        // is switched on and the fragment is marked as a favorites list.
        AttendeesListFragment attendeesList = AttendeesListFragment.newInstance(query);
        attendeesList.setTitle("menu_section_your_event_favorites");
        attendeesList.setSearchQuery(query);
        attendeesList.enableHideDisableActionBarList(true);
        attendeesList.setIsFavoritesList(true);
        return attendeesList;

    }

    /**
     * Product list with an optional recommended section. The main adapter is tagged PRODUCT and
     * sectioned by first letter, and neither adapter gets a sort order here.
     */
    private static ListViewFragment getProductsListFragment(FragmentActivity activity, String query, boolean showRecommendations, String meglink)
    {
        ListViewFragment list = ListViewFragment.newInstance(meglink);
        setupBanners(list, DatabaseEntityAliases.PRODUCT);
        if (showRecommendations)
        {
            CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.PRODUCT);
            ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
            StringBuilder queryBuilder = new StringBuilder(EntityColumns.SESSION.RECOMMENDED).append("=1");
            if (!TextUtils.isEmpty(query))
            {
                queryBuilder.append(" and  ").append(query);
            }
            listQuery.query = queryBuilder.toString();
            listQuery.sectionColumnName = EntityColumns.RECOMMENDED;
            cursorAdapter.setDisplaySection(true, EntityColumns.SESSION.RECOMMENDED);
            list.addListQueryProvider(cursorAdapter);
            list.addAdapter(cursorAdapter);
        }
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.PRODUCT);
        cursorAdapter.getQueryProvider().query = query;
        cursorAdapter.getQueryProvider().entity = DatabaseEntityAliases.PRODUCT;
        cursorAdapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);
        list.addListQueryProvider(cursorAdapter);
        list.addAdapter(cursorAdapter);
        list.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled())
        {
            list.addAdapter(ViewLayoutAsSection.asSection(R.layout.bottom_banner_ads_view_layout, null));
        }

        return list;
    }


    /**
     * Favorites version of the product list, built like the favorites exhibitor list but without
     * swipe or an image loader.
     */
    private static BaseFragment getFilteredProductsListFragment(FragmentActivity activity, String query, boolean showRecommendation, String meglink, FavoritesFilterType filterType, DatabaseEntityAliases alias)
    {
        ListViewFragment list = ListViewFragment.newInstance(meglink);
        setupBanners(list, alias);
        if (showRecommendation)
        {
            CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.PRODUCT);
            ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
            StringBuilder queryBuilder = new StringBuilder(EntityColumns.SESSION.RECOMMENDED).append("=1");
            if (!TextUtils.isEmpty(query))
            {
                queryBuilder.append(" and  ").append(query);
            }
            listQuery.query = queryBuilder.toString();
            listQuery.sectionColumnName = EntityColumns.RECOMMENDED;
            cursorAdapter.setDisplaySection(true, EntityColumns.SESSION.RECOMMENDED);
            list.addListQueryProvider(cursorAdapter);
            list.addAdapter(cursorAdapter);
        }
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.PRODUCT);
        ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
        cursorAdapter.setIsFavoritesAdapter(true);
        listQuery.query = query;
        listQuery.sectionColumnName = DatabaseEntityHelper.getSectionColumnFromFavoriteFilterType(alias, filterType);
        listQuery.sortOrder = DatabaseEntityHelper.getFavoritesFilterSortOrder(alias, filterType);
        listQuery.filterColumn = DatabaseEntityHelper.getSectionColumnFromFavoriteFilterType(alias, filterType);
        listQuery.entity = DatabaseEntityAliases.PRODUCT;
        cursorAdapter.setDisplaySection(true, DatabaseEntityHelper.getSectionColumnFromFavoriteFilterType(alias, filterType));

        list.addListQueryProvider(cursorAdapter);
        list.addAdapter(cursorAdapter);
        list.setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        if (CurrentEventConfigurationProvider.isBottomBannerAdsEnabled())
        {
            list.addAdapter(ViewLayoutAsSection.asSection(R.layout.bottom_banner_ads_view_layout, null));
        }

        return list;

    }

    /**
     * Enables or disables the table and bottom list banners depending on the entity
     * @param listFragment The list fragment
     * @param alias The {@link com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases} of the entity
     */
    private static void setupBanners(ListViewFragment listFragment, DatabaseEntityAliases alias)
    {


        // Only BOOTH reads the event configuration for these flags, and every other alias turns
        // both off. Top sponsors still get configured flags because the exhibitor builder passes
        // BOOTH.
        switch (alias) {
            case BOOTH:
                listFragment.setAdViewInListItemsEnabled(CurrentEventConfigurationProvider.isTableBannerAdsEnabled());
                listFragment.setBottomAdViewEnabled(CurrentEventConfigurationProvider.isBottomBannerAdsEnabled());
                break;
            default:
                listFragment.setAdViewInListItemsEnabled(false);
                listFragment.setBottomAdViewEnabled(false);
                break;
        }

    }

}
