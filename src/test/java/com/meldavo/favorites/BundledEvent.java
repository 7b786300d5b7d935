package com.meldavo.favorites;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.meldavo.MultiEventsApplication;
import com.meldavo.AppOnDevice;
import com.meldavo.R;
import com.meldavo.StartApp;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.StylesAndThemesUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test host for the favourites screens: the bundled event unpacked and opened as the events list
 * does on a first start (EventsManager set up as BaseActivity does, FragmentUtils.launchEvent), and
 * a plain activity whose fragment_container holds the screen under test.
 */
public class BundledEvent {

    /** The event that src/main/event-sources/bundled.txt bundles. */
    public static final String IDENTIFIER = "bigdata2027";

    public static class HostActivity extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The app's theme, as BaseActivity sets it.
            setTheme(StylesAndThemesUtils.getApplicationStyle());
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.fragment_container);
            setContentView(container);
        }
    }


    /**
     * Drops the singletons made for the test, so that tests run after it make their own.
     */
    public static void close() throws Exception {
        AppOnDevice.forgetSingletons();
    }

    /**
     * Opens the bundled event and returns a resumed host activity.
     */
    public static FragmentActivity open() throws Exception {
        AppOnDevice.forgetSingletons();
        StartApp.bindAppServices(RuntimeEnvironment.getApplication());
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        FragmentActivity activity = controller.get();

        EventsManager eventsManager = EventsManager.getInstance();
        eventsManager.setContext(activity.getApplicationContext());
        eventsManager.setAppConfigurationDirectory(new File(MultiEventsApplication.getInstance().getExternalAppConfigStoragePath()));
        eventsManager.setEventsContentDirectory(new File(MultiEventsApplication.getInstance().getExternalEventContentStoragePath()));
        eventsManager.setEventsContentBundleFilePathInAssets("android_events_content.tar");
        eventsManager.setEventsConfigurationPackageFilePathInAssets("android_app_config.tar");
        eventsManager.extractAppConfigurationPackage(true);
        eventsManager.loadDynamicAppConfiguration();
        eventsManager.prepareEvents();
        eventsManager.extractBundledEventsContentPackages();
        eventsManager.prepareEvents();

        Event bundled = eventsManager.getEventWithIdentifier(IDENTIFIER);
        FragmentUtils.launchEvent(bundled, activity, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The test shows the screens itself in the host, instead of in the main activity launched.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        return activity;
    }

    public static void show(FragmentActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
        idle();
    }

    /** Runs the main looper a while, for the loaders and tasks the screen started. */
    public static void idle() {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        }, 400);
    }

    /**
     * Runs the main looper until the condition holds (the screen's loaders work on background
     * threads), at most ten seconds.
     */
    public static void idleUntil(Callable<Boolean> condition) {
        idleUntil(condition, 10000);
    }

    private static void idleUntil(Callable<Boolean> condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            } catch (Exception e) {
                return;
            }
        }
    }

    /** The titles of the rows a list screen shows, in order. */
    public static List<String> titles(ListViewFragment list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Cursor) {
                Cursor row = (Cursor) item;
                titles.add(row.getString(row.getColumnIndex(EntityColumns.TITLE)));
            }
        }
        return titles;
    }
}
