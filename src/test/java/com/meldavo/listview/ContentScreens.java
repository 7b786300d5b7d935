package com.meldavo.listview;

import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.StartApp;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseActivity;
import com.meldavo.main.EventsListActivity;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;
import com.meldavo.utils.FragmentUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Brings the app, as it starts, to the main screen of the bundled event, and reads what the
 * content screens show.
 */
public final class ContentScreens {

    public static final String BUNDLED_EVENT = "bigdata2027";

    private ContentScreens() {
    }

    /**
     * The activity as the system makes it again after a rotation: the old one pauses, stops,
     * saves its state and is destroyed, and a new one is created from that state.
     */
    public static <T extends FragmentActivity> T recreate(T activity) throws InterruptedException {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        Bundle state = new Bundle();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnSaveInstanceState(activity, state);
        instrumentation.callActivityOnDestroy(activity);
        @SuppressWarnings("unchecked")
        T recreated = Robolectric.buildActivity((Class<T>) activity.getClass(), activity.getIntent()).setup(state).get();
        idle(500);
        return recreated;
    }

    /**
     * Starts the app from the manifest's launcher intent (the system's part of bindService done
     * first) and waits until the bundled event is unpacked and the first start's work is done;
     * returns the events list.
     */
    public static EventsListActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StartApp.bindAppServices(context);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        EventsListActivity eventsList = Robolectric.buildActivity(EventsListActivity.class, launch).setup().get();
        Event event = null;
        for (int i = 0; i < 400 && (event == null || event.getContentStatus() != Event.EventContentStatus.ContentOnDevice
                || eventsList.isApplicationLaunchedForFirstTime()); i++) {
            idle(100);
            event = EventsManager.getInstance().getEventWithIdentifier(BUNDLED_EVENT);
        }
        return eventsList;
    }

    /**
     * Starts the app (launch), opens the bundled event the way the events list does
     * (FragmentUtils.launchEvent) and returns the MainActivity that starts.
     */
    public static MainActivity openBundledEvent() throws Exception {
        EventsListActivity eventsList = launch();
        while (shadowOf(eventsList.getApplication()).getNextStartedActivity() != null) {
            // activities the events list started on its own
        }
        FragmentUtils.launchEvent(EventsManager.getInstance().getEventWithIdentifier(BUNDLED_EVENT), eventsList, null);
        Intent main = shadowOf(eventsList.getApplication()).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle(500);
        return activity;
    }

    /**
     * Follows a link as the menu and the screens do, and returns the screen it shows.
     */
    public static Fragment open(FragmentActivity activity, String meglink) throws InterruptedException {
        FragmentLauncher.handleMeglink(activity, null, meglink, 0, null);
        idle(1500);
        return shownFragment(activity);
    }

    /**
     * Hands the activity's notifications receiver the last broadcast of the action again, with the
     * activity as its context as on a device (Robolectric hands it a base context).
     */
    public static void receiveInActivity(FragmentActivity activity, String action) throws Exception {
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        int last = sent.size() - 1;
        while (!action.equals(sent.get(last).getAction())) {
            last--;
        }
        Field receiver = BaseActivity.class.getDeclaredField("notificationsBroadcastReceiver");
        receiver.setAccessible(true);
        ((BroadcastReceiver) receiver.get(activity)).onReceive(activity, sent.get(last));
    }

    public static void idle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /**
     * Runs the main looper (its clock too) until the condition holds (the screens' loaders work on
     * background threads), at most about ten seconds.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int round = 0; round < 500 && !condition.call(); round++) {
            idle(50);
            Thread.sleep(10);
        }
    }

    public static Fragment shownFragment(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The titles of the rows a list screen shows, in order. */
    public static List<String> titles(ListViewFragment list) {
        List<String> titles = new ArrayList<String>();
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

    /**
     * The texts of each row the adapter makes, a row's texts joined by "|".
     */
    public static List<String> rows(Adapter adapter, ViewGroup parent) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(texts(adapter.getView(i, null, parent)));
        }
        return rows;
    }

    /**
     * The shown texts of a view and its children, joined by "|".
     */
    public static String texts(View view) {
        StringBuilder builder = new StringBuilder();
        collectTexts(view, builder);
        return builder.toString();
    }

    private static void collectTexts(View view, StringBuilder builder) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            builder.append(builder.length() > 0 ? "|" : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), builder);
            }
        }
    }
}
