/*
 * Backs map navigation between favorite booths and the favorite star on attendee rows. One path
 * builds a list fragment of favorite booths, ordered by a given list of booth location uuids or
 * else by title. A second stores computed ShortestPath rows through the content resolver, keyed by
 * a "source|destination" uuid string. A third colors and shows the star indicator, then toggles
 * the attendee favorite on click. configureMyPlanForItem stores the uuid and entity as view tags,
 * and the click listener reads those tags back, so a view must be configured before its clicks can
 * resolve a uuid.
 */
package com.meldavo.map.navigation.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldavo.R;
import com.meldavo.adapters.MapFavoriteNavigationAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.listview.MapFavoritesNavigationListViewFragment;
import com.meldavo.map.Vertex;
import com.meldavo.map.navigation.ShortestPath;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.utils.FragmentUtils;

import java.util.ArrayList;

public class FavoritesNavigationUtils {

    /**
     * Column aliases used in the projection below. getSortOrderForMapFavorites writes the literal
     * boothLocationUuid, so BOOTH_LOCATION_UUID_COLUMN must keep that value.
     */
    public static String BOOTH_LOCATION_UUID_COLUMN = "boothLocationUuid";
    public static String ANNOTATION_UUID_COLUMN = "annotationUuid";
    public static String LOCATION_UUID_COLUMN = "locationUuid";

    public static ListViewFragment getMapNavigationFavoritesListFragment(Context context, boolean useBoothLocationUuidList, boolean startNavigationIsEnabled, boolean showPosition) {

        ArrayList<String> favoritesBoothLocationUuidList = MapFavoritesNavigationManager.getInstance(context).getFavoritesBoothLocationUuidList();
        // The context must be a FragmentActivity because of the cast. Passing null instead of the
        // list makes the adapter sort by title.
        MapFavoriteNavigationAdapter adapter = getMapNavigationFavoriteExhibitorsAdapter((FragmentActivity) context, !useBoothLocationUuidList ? null : favoritesBoothLocationUuidList);
        adapter.setEnabled(startNavigationIsEnabled);
        adapter.showPosition(showPosition);

        // The fragment flag is the inverse of useBoothLocationUuidList.
        ListViewFragment mapFavoriteBoothsListFragment = MapFavoritesNavigationListViewFragment.newInstance(null, !useBoothLocationUuidList);
        mapFavoriteBoothsListFragment.addListQueryProvider(adapter);
        mapFavoriteBoothsListFragment.addAdapter(adapter);

        return mapFavoriteBoothsListFragment;
    }

    public static void saveShortestPathInDB(Context context, ShortestPath shortestPathItem) {
        // A null path is ignored and nothing is written.
        if (shortestPathItem != null) {

            ContentValues cv = getContentValuesForShortestPathItem(shortestPathItem);

            insertShortestPathInDatabase(context, cv);
        }
    }

    /**
     * Example: source "a" and destination "b" give "a|b", while the reverse pair gives "b|a", so
     * direction is part of the key. Both uuids must be non-null or concat throws
     * NullPointerException.
     */
    public static String getShortestPathUuidForVertexes(Vertex source, Vertex destination) {
        String sourceUuid = source.getUuid();
        String destinationUuid = destination.getUuid();
        return sourceUuid.concat("|").concat(destinationUuid);
    }

    /**
     * Creates the adapter for the favorite booths list,
     * ordered by the given booth location uuids or else by title.
     */
    private static MapFavoriteNavigationAdapter getMapNavigationFavoriteExhibitorsAdapter(FragmentActivity activity, ArrayList<String> favoritesBoothLocationUuidList) {

        // Restricts the booth rows to the uuids held in the booth favorites.
        String query = FavoritesManager.getInstance(activity).getFavoriteUuidsQueryForEntity(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);

        ListQueryProvider boothListQuery = new ListQueryProvider();
        boothListQuery.entity = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
        boothListQuery.query = query;

        // Aliased columns let rows expose booth location, location and annotation uuids under
        // fixed names, followed by all booth columns.
        boothListQuery.projection = new String[]{
                DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION + "." + EntityColumns.BOOTH_LOCATION.UUID + " as " + BOOTH_LOCATION_UUID_COLUMN,
                DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION + "." + EntityColumns.BOOTH_LOCATION.BOOTH_NUMBER,
                DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION + "." + EntityColumns.BOOTH_LOCATION.LOCATION + " as " + LOCATION_UUID_COLUMN,
                "annot." + EntityColumns.UUID + " as " + ANNOTATION_UUID_COLUMN,
                EntityColumns.BOOTH + ".*"
        };

        boothListQuery.join = "  JOIN " +
                DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION + " ON " + DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION + "." + EntityColumns.BOOTH + "=" + DatabaseEntityHelper.DatabaseEntityAliases.BOOTH + "." + EntityColumns.UUID + "  JOIN " +
                DatabaseEntityHelper.DatabaseEntityAliases.LOCATION + " ON annot." + EntityColumns.MAP_LOCATION + "=" + EntityColumns.LOCATION + "." + EntityColumns.UUID + "  JOIN " +
                DatabaseEntityHelper.DatabaseEntityAliases.ANNOTATION + " annot ON annot." + EntityColumns.UUID + "=" + DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION + "." + EntityColumns.ANNOTATION;

        // A null or empty list falls back to alphabetical order by title.
        if (favoritesBoothLocationUuidList != null && favoritesBoothLocationUuidList.size() > 0) {
            boothListQuery.sortOrder = getSortOrderForMapFavorites(favoritesBoothLocationUuidList);
        } else {
            boothListQuery.sortOrder = EntityColumns.TITLE + " ASC";
        }
        MapFavoriteNavigationAdapter boothAdapter = new MapFavoriteNavigationAdapter(activity, R.layout.map_favorite_navigation_list_item, null, new String[]{}, new int[]{});
        boothAdapter.setQueryProvider(boothListQuery);
        boothAdapter.setDisplaySection(false, null);
        // Sections are turned off, and the first-section shadow setting is set explicitly to
        // false.
        boothAdapter.setHideFirstSectionTopShadow(false);

        return boothAdapter;
    }

    private static ContentValues getContentValuesForShortestPathItem(ShortestPath shortestPathItem) {
        ContentValues cv = new ContentValues();

        cv.put(EntityColumns.SHORTEST_PATH.UUID, shortestPathItem.getUuid());
        cv.put(EntityColumns.SHORTEST_PATH.SOURCE, shortestPathItem.getSource().getUuid());
        cv.put(EntityColumns.SHORTEST_PATH.DESTINATION, shortestPathItem.getDestination().getUuid());
        cv.put(EntityColumns.SHORTEST_PATH.WEIGHT, shortestPathItem.getWeight());
        cv.put(EntityColumns.SHORTEST_PATH.EDGES, shortestPathItem.getCommaSeparatedListString());
        // Every stored path gets an access value of 1.
        cv.put(EntityColumns.SHORTEST_PATH.ACCESS, 1);
        return cv;
    }

    private static void insertShortestPathInDatabase(Context context, ContentValues cv) {
        // The inserted row's uri returned by insert is not used.
        context.getContentResolver().insert(DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.SHORTEST_PATH), cv);
    }

    /**
     * Builds an SQL CASE that ranks rows by list position. For example, ["x","y"] gives " CASE
     * boothLocationUuid  when 'x' then 0 when 'y' then 1 END ". Rows not in the list get NULL,
     * which SQLite sorts first in ascending order.
     */
    private static String getSortOrderForMapFavorites(ArrayList<String> favoritesBoothLocationUuidList) {
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append(" CASE boothLocationUuid ");
        for (int i = 0; i < favoritesBoothLocationUuidList.size(); i++) {
            String boothLocationUuid = favoritesBoothLocationUuidList.get(i);
            queryBuilder.append(" when '").append(boothLocationUuid).append("' then ").append(i);
        }
        queryBuilder.append(" END ");
        return queryBuilder.toString();
    }

    public static void configureMyPlanForItem(View v, String uuid, View.OnClickListener callback) {
        // If the row has no indicator view, the overload receives null and does nothing.
        ImageView myplanView = (ImageView) v.findViewById(R.id.my_favorit_indicator);
        configureMyPlanForItem(myplanView, uuid, callback);
    }

    public static void configureMyPlanForItem(ImageView myplanView, String uuid, View.OnClickListener callback) {

        if (myplanView != null) {
            // Tints the view itself; setMyPlanIcon then tints the drawable according to the
            // favorite state.
            myplanView.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());

            // The favorite state is always looked up under the attendees entity, whatever the row
            // shows.
            boolean isFavorited = FavoritesManager.getInstance(myplanView.getContext()).itemIsInFavorites(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES, uuid);
            setMyPlanIcon(myplanView, isFavorited);

            myplanView.setOnClickListener(callback);
            // These tags are what the click listener reads to know which item and entity to
            // toggle.
            myplanView.setTag(R.id.myPlanTagUuid, uuid); // needed for callback
            myplanView.setTag(R.id.myPlanTagEntity, DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES); // needed for callback
            // Visibility is reset to VISIBLE first so a reused view that was hidden for a
            // logged-in attendee shows again for other rows.
            myplanView.setVisibility(View.VISIBLE);

            // The logged-in attendee's own row never shows the star.
            if (NativeNetworkingManager.getInstance(myplanView.getContext()).isLoggedAttendee(uuid)) {
                myplanView.setVisibility(View.GONE);
            }
        }
    }

    private static void setMyPlanIcon(ImageView v, boolean isMyPlan) {
        Drawable starDrawable = v.getDrawable();


        if (starDrawable != null) {
            // mutate() gives this view its own drawable state, so the tint does not spread to
            // other views sharing the same resource.
            starDrawable = starDrawable.mutate();

            // Event primary color when favorited, system darker gray otherwise.
            starDrawable.setColorFilter(isMyPlan ? CurrentEventConfigurationProvider.getEventPrimaryColor() : v.getContext().getResources().getColor(android.R.color.darker_gray), PorterDuff.Mode.SRC_IN);
        }

        // Sets the tinted copy back on the view; when there was no drawable, null is set.
        v.setImageDrawable(starDrawable);
    }

    public static View.OnClickListener getFavoritesOnClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Context context = v.getContext();

                // There are two click sources: the star itself, or an image whose grandparent is a
                // RelativeLayout containing the star.
                if (v.getId() == R.id.my_favorit_indicator) {
                    String uuid = (String) v.getTag(R.id.myPlanTagUuid);
                    boolean isFavorited = FavoritesManager.getInstance(context).itemIsInFavorites(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES, uuid);
                    if (!isFavorited) {
                        FavoritesManager.getInstance(context).addItemToFavorites(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES, uuid);
                    } else {
                        FavoritesManager.getInstance(context).removeItemFromFavorites(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES, uuid);
                    }

                    // Broadcast goes out before the star is redrawn so other screens drop cached
                    // favorites.
                    FragmentUtils.sendFavoritesBroadcast(context); // send broadcast to update remove cached favorites items
                    // Passing this keeps the same listener on the view after it is reconfigured.
                    FavoritesNavigationUtils.configureMyPlanForItem(v, uuid, this);
                } else if (v.getId() == R.id.image) {
                    // attendees case
                    View parentView = (View) v.getParent();
                    // Climbs two levels from the clicked image; the cast on the next line requires
                    // that ancestor to be a RelativeLayout.
                    parentView = (View) parentView.getParent();
                    if (parentView != null) {
                        ImageView imageView = ((ImageView) (((RelativeLayout) parentView).findViewById(R.id.my_favorit_indicator)));
                        if (imageView != null) {
                            // The uuid comes from the star's tag, not from the clicked image, so
                            // the star must have been configured first.
                            String uuid = (String) imageView.getTag(R.id.myPlanTagUuid);
                            boolean isFavorited = FavoritesManager.getInstance(context).itemIsInFavorites(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES, uuid);
                            if (!isFavorited) {
                                FavoritesManager.getInstance(context).addItemToFavorites(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES, uuid);
                            } else {
                                FavoritesManager.getInstance(context).removeItemFromFavorites(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES, uuid);
                            }

                            FragmentUtils.sendFavoritesBroadcast(context); // send broadcast to update remove cached favorites items
                            // Reconfigures through the row, which finds the star by id again and
                            // applies the new state.
                            FavoritesNavigationUtils.configureMyPlanForItem(((RelativeLayout) parentView), uuid, this);
                        }
                    }
                }
            }

        };
    }
}
