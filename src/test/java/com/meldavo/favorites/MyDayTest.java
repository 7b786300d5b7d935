/*
 * Checks the My Day list of the favourites screen: the sessions are ordered by start time, and a
 * past session shows a rate-me state before it is rated and its stars after. Favourites are added
 * through FavoritesManager before the favourites link opens. Each test then idles until listed
 * sees rows, because the RecyclerView fills after the screen opens. titles reads the adapter's
 * items, not only the rows laid out.
 */
package com.meldavo.favorites;

import android.content.ContentValues;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import com.meldavo.AppOnDevice;
import com.meldavo.R;
import com.meldavo.adapters.RatingDetailAdapter;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.listview.ContentScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyDayTest {

    @After
    public void closeEvent() throws Exception {
        AppOnDevice.forgetSingletons();
    }

    private static List<String> titles(FragmentActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_day_recycler_view);
        MyDayAdapter adapter = (MyDayAdapter) list.getAdapter();
        List<String> titles = new ArrayList<>();
        // A missing adapter gives an empty list instead of a null pointer.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            titles.add(adapter.getItemAtPosition(i).getTitle());
        }
        return titles;
    }

    private static Callable<Boolean> listed(final FragmentActivity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_day_recycler_view);
                // The condition is true once at least one row view is laid out; that may be before
                // every item is bound.
                return list != null && list.getChildCount() > 0;
            }
        };
    }

    /** My Day lists the favourite sessions by start time, whatever order they were favourited in. */
    @Test
    public void myDayListsFavouriteSessionsInTimeOrder() throws Exception {
        FragmentActivity activity = ContentScreens.openBundledEvent();
        FavoritesManager favorites = FavoritesManager.getInstance(activity);
        // Added as 3, 1, 2; the expected 1, 2, 3 shows the list is sorted and not kept in the
        // order they were added.
        favorites.addItemToFavorites(DatabaseEntityAliases.SESSION, "s-0003");
        favorites.addItemToFavorites(DatabaseEntityAliases.SESSION, "s-0001");
        favorites.addItemToFavorites(DatabaseEntityAliases.SESSION, "s-0002");

        // My Day is the first tab of My Event.
        ContentScreens.open(activity, "meglink://favorites/collection");

        ContentScreens.idleUntil(listed(activity));
        assertEquals(Arrays.asList("Opening keynote: Data at scale", "Hands-on: Feature stores", "Panel: Responsible AI"), titles(activity));
    }

    /** A past favourite session offers "rate it"; once rated, My Day shows its stars. */
    @Test
    public void ratingAPastSession() throws Exception {
        final FragmentActivity activity = ContentScreens.openBundledEvent();
        ContentValues past = new ContentValues();
        // Start two hours ago and end one hour ago, in epoch milliseconds, so the session is
        // already over when My Day reads it.
        past.put(EntityColumns.START_TIME_EPOCH, System.currentTimeMillis() - 2 * 3600000L);
        past.put(EntityColumns.END_TIME_EPOCH, System.currentTimeMillis() - 3600000L);
        // Only the row whose uuid is s-0001 is updated.
        activity.getContentResolver().update(DatabaseUtils.getContentUri(DatabaseEntityAliases.SESSION), past,
                EntityColumns.UUID + "=?", new String[]{"s-0001"});
        FavoritesManager.getInstance(activity).addItemToFavorites(DatabaseEntityAliases.SESSION, "s-0001");

        ContentScreens.open(activity, "meglink://favorites/collection");
        ContentScreens.idleUntil(listed(activity));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_day_recycler_view);
        View row = list.getChildAt(0);
        // Past and not yet rated: the prompt text shows and the star bar stays hidden.
        assertEquals(View.VISIBLE, row.findViewById(R.id.my_day_item_rate_me_text_view).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.my_day_item_rate_me_bar).getVisibility());

        // The session's rating section, as the detail screen shows it.
        RatingDetailAdapter rating = new RatingDetailAdapter(activity, new String[]{}, new int[]{}, 0, "s-0001", DatabaseEntityAliases.SESSION);
        // The adapter is built with empty arrays and 0 only to get the rating row for s-0001;
        // position 0 is laid out in a throwaway parent.
        View ratingView = rating.getView(0, null, new FrameLayout(activity));
        ((RatingBar) ratingView.findViewById(R.id.rate_me_bar)).setRating(4);

        // The stored rating is broadcast, and My Day shows it.
        ContentScreens.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View row = ((RecyclerView) activity.findViewById(R.id.my_day_recycler_view)).getChildAt(0);
                return row != null && row.findViewById(R.id.my_day_item_rate_me_bar).getVisibility() == View.VISIBLE;
            }
        });
        // The row is read again after the wait, as the earlier reference may be stale.
        row = ((RecyclerView) activity.findViewById(R.id.my_day_recycler_view)).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.my_day_item_rate_me_bar).getVisibility());
        // A delta of 0 demands exactly four stars.
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.my_day_item_rate_me_bar)).getRating(), 0f);
    }
}
