package com.meldavo.listview;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.EventsListActivity;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.ImageService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
     * Starts the launcher, waits until the bundled event is unpacked and opens it the way the
     * events list does (FragmentUtils.launchEvent); returns the MainActivity that starts.
     */
    public static MainActivity openBundledEvent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The host's part: Robolectric hands bound services only the binder it is given.
        ImageService imageService = Robolectric.buildService(ImageService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, ImageService.class), imageService.onBind(new Intent(context, ImageService.class)));

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        EventsListActivity eventsList = Robolectric.buildActivity(EventsListActivity.class, launch).setup().get();
        Event event = null;
        for (int i = 0; i < 400 && (event == null || event.getContentStatus() != Event.EventContentStatus.ContentOnDevice); i++) {
            idle(100);
            event = EventsManager.getInstance().getEventWithIdentifier(BUNDLED_EVENT);
        }
        while (shadowOf(eventsList.getApplication()).getNextStartedActivity() != null) {
            // activities the events list started on its own
        }
        FragmentUtils.launchEvent(event, eventsList, null);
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

    public static void idle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    public static Fragment shownFragment(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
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
