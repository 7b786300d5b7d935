package com.meldavo.favorites;

/**
 * One entry of the favourites filter spinner: its title (shown by the adapter through toString),
 * its position id and the kind of sorting/sectioning it selects.
 */
public class FavoritesFilterItem {

    public enum FavoritesFilterType {
        BY_DATE,
        BY_LOCATION,
        BY_TRACK,
        ALPHABETICALLY,
        BY_CATEGORY
    }

    private String title;
    private int id;
    private FavoritesFilterType filterType;

    public FavoritesFilterItem(String title, int id, FavoritesFilterType filterType) {
        this.title = title;
        this.id = id;
        this.filterType = filterType;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    public FavoritesFilterType getFilterType() {
        return filterType;
    }

    @Override
    public String toString() {
        return title;
    }
}
