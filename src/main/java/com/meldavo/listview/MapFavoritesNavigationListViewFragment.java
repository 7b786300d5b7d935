package com.meldavo.listview;

/**
 * The list of favourite booths for the tour on the map, with the "start" view
 * (R.id.favorites_navigation_layout) that opens the tour when it is shown.
 */
public class MapFavoritesNavigationListViewFragment extends ListViewFragment {

    public MapFavoritesNavigationListViewFragment() {
        super();
    }

    public static MapFavoritesNavigationListViewFragment newInstance(String meglink, boolean showMapFavoritesNavigationButton) {
        MapFavoritesNavigationListViewFragment fragment = new MapFavoritesNavigationListViewFragment();
        fragment.setFragmentMegLink(meglink);
        fragment.setShowMapFavoritesNavigationButton(showMapFavoritesNavigationButton);
        return fragment;
    }
}
