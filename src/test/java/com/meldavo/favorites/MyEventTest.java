package com.meldavo.favorites;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.listview.ListViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyEventTest {

    /** My Event has the My Day tab and one tab per kind of favourite, titled from the event's texts. */
    @Test
    public void myEventShowsItsTabs() throws Exception {
        FragmentActivity activity = BundledEvent.open();
        BundledEvent.show(activity, MyEventTabFragment.newInstance("meglink://favorites/collection"));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.my_event_sliding_viewpager);
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(com.meldavo.LocalizationManager.getString("my_event_day_tab"), pager.getAdapter().getPageTitle(0));
        assertEquals(com.meldavo.LocalizationManager.getString("my_event_sessions_tab"), pager.getAdapter().getPageTitle(1));
    }

    /** A session favourited (as its star does) is listed in My Event's sessions tab. */
    @Test
    public void favouriteSessionIsSeenInMyEvent() throws Exception {
        FragmentActivity activity = BundledEvent.open();
        FavoritesManager.getInstance(activity).addItemToFavorites(DatabaseEntityAliases.SESSION, "s-0002");
        BundledEvent.show(activity, MyEventTabFragment.newInstance("meglink://favorites/collection"));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.my_event_sliding_viewpager);
        pager.setCurrentItem(1);
        BundledEvent.idle();
        ListViewFragment sessions = (ListViewFragment) pager.getAdapter().instantiateItem(pager, 1);
        assertEquals(Arrays.asList("Hands-on: Feature stores"), BundledEvent.titles(sessions));
    }

    /** Delete asks first; confirmed, it clears the favourites and cancels the session reminders. */
    @Test
    public void deleteAllAsksThenClearsFavouritesAndReminders() throws Exception {
        FragmentActivity activity = BundledEvent.open();
        FavoritesManager favorites = FavoritesManager.getInstance(activity);
        favorites.addItemToFavorites(DatabaseEntityAliases.SESSION, "s-0001");
        favorites.addItemToFavorites(DatabaseEntityAliases.BOOTH, "b-0001");
        SessionReminderManager.getInstance(activity).createSessionReminders("s-0001");
        FavoritesTabViewFragment tab = FavoritesTabViewFragment.newInstance(DatabaseEntityAliases.MY_FAVORITES_ONLY, "meglink://favoritesOnly/collection");
        BundledEvent.show(activity, tab);

        tab.onOptionsItemSelected(new RoboMenuItem(R.id.deleteMyPlan));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, favorites.getFavoritesCountForEntity(DatabaseEntityAliases.SESSION) + favorites.getFavoritesCountForEntity(DatabaseEntityAliases.BOOTH));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BundledEvent.idle();

        assertEquals(0, favorites.getFavoritesCountForEntity(DatabaseEntityAliases.SESSION));
        assertEquals(0, favorites.getFavoritesCountForEntity(DatabaseEntityAliases.BOOTH));
        // The reminder is cancelled by the close broadcast due a second later.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.triggerAtTime < 1800000000000L) {
                alarm.operation.send();
            }
        }
        BundledEvent.idle();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertTrue("a reminder is left", alarm.triggerAtTime < 1800000000000L);
        }
    }

    /** The favourites filter orders the list: by date, then by location. */
    @Test
    public void filterOrdersTheFavourites() throws Exception {
        FragmentActivity activity = BundledEvent.open();
        FavoritesManager favorites = FavoritesManager.getInstance(activity);
        favorites.addItemToFavorites(DatabaseEntityAliases.SESSION, "s-0003");
        favorites.addItemToFavorites(DatabaseEntityAliases.SESSION, "s-0001");
        favorites.addItemToFavorites(DatabaseEntityAliases.SESSION, "s-0002");
        FavoritesTabViewFragment tab = FavoritesTabViewFragment.newInstance(DatabaseEntityAliases.MY_FAVORITES_ONLY, "meglink://favoritesOnly/collection");
        BundledEvent.show(activity, tab);

        Fragment page = tab.getCachedFragment(0);
        assertEquals(Arrays.asList("Opening keynote: Data at scale", "Hands-on: Feature stores", "Panel: Responsible AI"),
                BundledEvent.titles((ListViewFragment) page));

        int byLocation = -1;
        for (int i = 0; i < tab.getFavoritesFilterAdapter().getCount(); i++) {
            if (((FavoritesFilterItem) tab.getFavoritesFilterAdapter().getItem(i)).getFilterType() == FavoritesFilterItem.FavoritesFilterType.BY_LOCATION) {
                byLocation = i;
            }
        }
        tab.onNavigationItemSelected(byLocation, 0);
        BundledEvent.idle();
        assertEquals(Arrays.asList("Opening keynote: Data at scale", "Panel: Responsible AI", "Hands-on: Feature stores"),
                BundledEvent.titles((ListViewFragment) tab.getCachedFragment(0)));
    }
}
