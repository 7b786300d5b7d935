package com.meldavo;

import android.support.v4.content.FileProvider;

import com.meldavo.eventsmanager.EventsManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

/**
 * What the app's process holds besides the screens (with listview.ContentScreens, which starts the
 * app and opens the bundled event): its singletons, and the unpacked app configuration.
 */
public class AppOnDevice {

    private static final String[] SINGLETONS = {
            "com.meldavo.eventsmanager.EventsManager", "com.meldavo.packagemanager.PackageManager",
            "com.meldavo.ApplicationManager", "com.meldavo.favorites.FavoritesManager",
            "com.meldavo.favorites.NotesManager", "com.meldavo.favorites.SessionReminderManager",
            "com.meldavo.permissions.PermissionsManager", "com.meldavo.beacons.BeaconsManager",
            "com.meldavo.nativenetworking.NativeNetworkingManager", "com.meldavo.message.MessageManager",
            "com.meldavo.user_database.UserDatabaseHelper",
            "com.meldavo.nativenetworking.database.MessageQueries",
            "com.meldavo.nativenetworking.database.AttendeeQueries",
            "com.meldavo.nativenetworking.database.MeetingQueries",
            "com.meldavo.nativenetworking.database.SessionQueries",
            "com.meldavo.nativenetworking.database.RatingQueries",
            "com.meldavo.nativenetworking.list.VolleyNetworkQueue", "com.meldavo.utils.KMShortcutsManager",
            "com.meldavo.nativenetworking.NetworkStateManager",
            "com.meldavo.nativenetworking.login.LoginScreenManager",
            "com.meldavo.nativenetworking.list.AttendeesSyncManager",
            "com.meldavo.nativenetworking.database.AttendeeSectionQueries",
            "com.meldavo.nativenetworking.messaging.NNMessagingManager"};

    /**
     * Each test has a new application, as a new process would: the singletons that an earlier test
     * made (with its configuration and context) are forgotten, and so are FileProvider's paths of
     * that test's folders.
     */
    public static void forgetSingletons() throws Exception {
        Field fileProviderPaths = FileProvider.class.getDeclaredField("sCache");
        fileProviderPaths.setAccessible(true);
        ((Map<?, ?>) fileProviderPaths.get(null)).clear();
        for (String className : SINGLETONS) {
            Class<?> type = Class.forName(className);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Sets values in the unpacked app configuration and has the app read it again. */
    public static void configure(JSONObject values) throws Exception {
        File file = new File(EventsManager.getInstance().getAppConfigurationDirectory(), "android_app_config/config.json");
        JSONObject appConfiguration = new JSONObject(FileUtils.readFileToString(file, StandardCharsets.UTF_8));
        JSONObject config = appConfiguration.getJSONObject("config");
        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String key = keys.next();
            config.put(key, values.get(key));
        }
        FileUtils.writeStringToFile(file, appConfiguration.toString(), StandardCharsets.UTF_8);
        EventsManager.getInstance().loadDynamicAppConfiguration();
    }
}
