/*
 * Exercises the My Event screen behind the favourites link. It covers the tab pager, a favourite
 * shown in the sessions tab, delete-all with its confirmation dialog and reminder cancelling, and
 * the filter that reorders the favourites list. Each test opens the bundled event and seeds
 * favourites, and reminders where needed, before opening the screen. shows polls the first cached
 * page of FavoritesTabViewFragment, because list pages fill in after they open. showFavourites
 * reaches that fragment through the side menu's favourites location.
 */
package com.meldavo.favorites;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.meldavo.AppOnDevice;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.listview.ContentScreens;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.menu.MenuSection;
import com.meldavo.menu.MenuShortcutItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyEventTest {

    @After
    public void closeEvent() throws Exception {
        AppOnDevice.forgetSingletons();
    }

    private static Callable<Boolean> shows(final FavoritesTabViewFragment tab, final List<String> titles) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment page = tab.getCachedFragment(0);
                // Holds only when page 0 is a list fragment with an adapter and exactly these
                // titles in this order; a null page fails the instanceof check.
                return page instanceof ListViewFragment && ((ListViewFragment) page).getAdapter() != null
                        && ContentScreens.titles((ListViewFragment) page).equals(titles);
            }
        };
    }

    /** Opens the favourites list by the link of the side menu's favourites item. */
    private static FavoritesTabViewFragment showFavourites(FragmentActivity activity) throws Exception {
        // Every menu section is walked, and the first item titled with that key gives the
        // location. If none matches, null is returned and the test fails when it uses the result.
        for (MenuSection section : CurrentEventConfigurationProvider.getMenuJson()) {
            for (MenuShortcutItem item : section.getMenuItems()) {
                if ("menu_section_your_event_favorites".equals(item.getTitle())) {
                    return (FavoritesTabViewFragment) ContentScreens.open(activity, item.getLocation());
                }
            }
        }
        return null;
    }

    /** My Event has the My Day tab and one tab per kind of favourite, titled from the event's texts. */
    @Test
    public void myEventShowsItsTabs() throws Exception {
        FragmentActivity activity = ContentScreens.openBundledEvent();
        ContentScreens.open(activity, "meglink://favorites/collection");

        ViewPager pager = (ViewPager) activity.findViewById(R.id.my_event_sliding_viewpager);
        // Seven pages: My Day plus one per kind of favourite.
        assertEquals(7, pager.getAdapter().getCount());
        // Titles are looked up through LocalizationManager, so the test follows the event's own
        // texts.
        assertEquals(LocalizationManager.getString("my_event_day_tab"), pager.getAdapter().getPageTitle(0));
        assertEquals(LocalizationManager.getString("my_event_sessions_tab"), pager.getAdapter().getPageTitle(1));
    }

    /** A session favourited (as its star does) is listed in My Event's sessions tab. */
    @Test
    public void favouriteSessionIsSeenInMyEvent() throws Exception {
        FragmentActivity activity = ContentScreens.openBundledEvent();
        FavoritesManager.getInstance(activity).addItemToFavorites(DatabaseEntityAliases.SESSION, "s-0002");
        ContentScreens.open(activity, "meglink://favorites/collection");

        ViewPager pager = (ViewPager) activity.findViewById(R.id.my_event_sliding_viewpager);
        pager.setCurrentItem(1);
        // After selecting page 1, instantiateItem hands back the sessions page's fragment so that
        // its titles can be polled.
        final ListViewFragment sessions = (ListViewFragment) pager.getAdapter().instantiateItem(pager, 1);
        ContentScreens.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ContentScreens.titles(sessions).isEmpty();
            }
        });
        // Only s-0002 was favourited, so exactly one title is listed.
        assertEquals(Arrays.asList("Hands-on: Feature stores"), ContentScreens.titles(sessions));
    }

    /** Delete asks first; confirmed, it clears the favourites and cancels the session reminders. */
    @Test
    public void deleteAllAsksThenClearsFavouritesAndReminders() throws Exception {
        FragmentActivity activity = ContentScreens.openBundledEvent();
        FavoritesManager favorites = FavoritesManager.getInstance(activity);
        favorites.addItemToFavorites(DatabaseEntityAliases.SESSION, "s-0001");
        favorites.addItemToFavorites(DatabaseEntityAliases.BOOTH, "b-0001");
        // A reminder alarm is scheduled for s-0001 so that delete-all has one to cancel.
        SessionReminderManager.getInstance(activity).createSessionReminders("s-0001");
        FavoritesTabViewFragment tab = showFavourites(activity);

        tab.onOptionsItemSelected(new RoboMenuItem(R.id.deleteMyPlan));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Both favourites are still there after the menu item, so the item only opens the dialog.
        assertEquals(2, favorites.getFavoritesCountForEntity(DatabaseEntityAliases.SESSION) + favorites.getFavoritesCountForEntity(DatabaseEntityAliases.BOOTH));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ContentScreens.idle(2000);

        assertEquals(0, favorites.getFavoritesCountForEntity(DatabaseEntityAliases.SESSION));
        assertEquals(0, favorites.getFavoritesCountForEntity(DatabaseEntityAliases.BOOTH));
        // The reminder is cancelled by the close broadcast due a second later.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Only alarms before this threshold are fired. The s-0001 reminder is set at
            // 1810020600000L less 15 minutes (see SessionReminderTest), which is above it.
            if (alarm.triggerAtTime < 1800000000000L) {
                alarm.operation.send();
            }
        }
        ContentScreens.idle(2000);
        // After the fired alarms run, every alarm left must be below the threshold, so no session
        // reminder remains.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertTrue("a reminder is left", alarm.triggerAtTime < 1800000000000L);
        }
    }

    /** The favourites filter orders the list: by date, then by location. */
    @Test
    public void filterOrdersTheFavourites() throws Exception {
        FragmentActivity activity = ContentScreens.openBundledEvent();
        FavoritesManager favorites = FavoritesManager.getInstance(activity);
        // Added as 3, 1, 2; by date they list as 1, 2, 3.
        favorites.addItemToFavorites(DatabaseEntityAliases.SESSION, "s-0003");
        favorites.addItemToFavorites(DatabaseEntityAliases.SESSION, "s-0001");
        favorites.addItemToFavorites(DatabaseEntityAliases.SESSION, "s-0002");
        FavoritesTabViewFragment tab = showFavourites(activity);

        List<String> byDate = Arrays.asList("Opening keynote: Data at scale", "Hands-on: Feature stores", "Panel: Responsible AI");
        ContentScreens.idleUntil(shows(tab, byDate));
        assertEquals(byDate, ContentScreens.titles((ListViewFragment) tab.getCachedFragment(0)));

        // Stays -1 if no filter item is BY_LOCATION; if several match, the last one wins.
        int byLocation = -1;
        for (int i = 0; i < tab.getFavoritesFilterAdapter().getCount(); i++) {
            if (((FavoritesFilterItem) tab.getFavoritesFilterAdapter().getItem(i)).getFilterType() == FavoritesFilterItem.FavoritesFilterType.BY_LOCATION) {
                byLocation = i;
            }
        }
        tab.onNavigationItemSelected(byLocation, 0);
        // By location the order becomes 1, 3, 2, unlike the date order.
        List<String> byRoom = Arrays.asList("Opening keynote: Data at scale", "Panel: Responsible AI", "Hands-on: Feature stores");
        ContentScreens.idleUntil(shows(tab, byRoom));
        assertEquals(byRoom, ContentScreens.titles((ListViewFragment) tab.getCachedFragment(0)));
    }
}
