package com.meldavo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.EventsListActivity;
import com.meldavo.main.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app started from the manifest's launcher intent (first launch: the bundled configuration and
 * event unpacked), and the bundled event opened from the events list in MainActivity.
 */
public class AppOnDevice {

    /**
     * The app's process-wide singletons; each test has a new application (a new process, as it
     * were), so they are made again.
     */
    private static final String[] SINGLETONS = {
            "com.meldavo.eventsmanager.EventsManager", "com.meldavo.packagemanager.PackageManager",
            "com.meldavo.ApplicationManager", "com.meldavo.favorites.FavoritesManager", "com.meldavo.favorites.NotesManager",
            "com.meldavo.favorites.SessionReminderManager", "com.meldavo.permissions.PermissionsManager",
            "com.meldavo.beacons.BeaconsManager", "com.meldavo.nativenetworking.NativeNetworkingManager"};

    /** Starts the app and waits until the first launch has unpacked the bundled content. */
    public static ActivityController<EventsListActivity> launch() throws Exception {
        for (String className : SINGLETONS) {
            Class<?> type = Class.forName(className);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Context context = RuntimeEnvironment.getApplication();
        StartApp.bindAppServices(context);
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<EventsListActivity> controller = Robolectric.buildActivity(EventsListActivity.class, launchIntent).setup();
        for (int round = 0; round < 400 && controller.get().isApplicationLaunchedForFirstTime(); round++) {
            idle();
        }
        return controller;
    }

    /** Taps the bundled event (the first one listed) and starts the MainActivity the tap asks for. */
    public static ActivityController<MainActivity> openEvent(EventsListActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.events_list);
        shadowOf(list).performItemClick(0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, started).setup();
        idle();
        return controller;
    }

    /** Sets values in the unpacked app configuration and has the app read it again. */
    public static void configure(JSONObject values) throws Exception {
        File file = new File(EventsManager.getInstance().getAppConfigurationDirectory(), "android_app_config/config.json");
        JSONObject appConfiguration = new JSONObject(FileUtils.readFileToString(file, StandardCharsets.UTF_8));
        JSONObject config = appConfiguration.getJSONObject("config");
        for (java.util.Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String key = keys.next();
            config.put(key, values.get(key));
        }
        FileUtils.writeStringToFile(file, appConfiguration.toString(), StandardCharsets.UTF_8);
        EventsManager.getInstance().loadDynamicAppConfiguration();
    }

    /** Runs the main looper (and its clock) a little while the app's background work goes on. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
