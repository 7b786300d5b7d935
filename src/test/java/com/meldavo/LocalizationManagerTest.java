/*
 * Checks how LocalizationManager.getString picks a text. It builds an event package in a temporary
 * folder with i18n texts for English and German, a data configuration whose default language is
 * German, and an app configuration with English texts. It then points PackageManager and
 * EventsManager at those folders and opens an event whose first constructor argument matches the
 * package folder "expo". The @After step closes the event again, so a later test in the same
 * process does not find it still open.
 */
package com.meldavo;

import static org.junit.Assert.assertEquals;


import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.packagemanager.PackageManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class LocalizationManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Missing parent folders are created first, because these paths nest below folders
     * TemporaryFolder never made. The result of mkdirs is ignored, so a failure only shows up as
     * the write's exception.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void closeEvent() {
        EventsManager.getInstance().setCurrentEvent(null);
    }

    @Test
    public void textsComeFromTheOpenEventsI18nPackageThenTheAppConfiguration() throws Exception {
        File content = folder.newFolder("content");
        write(new File(content, "expo/android_i18n/config.json"),
                "{\"version\":1,\"config\":{\"en\":{\"ok\":\"Fine\"},\"de\":{\"ok\":\"Gut\",\"note\":\"Notiz\"}}}");
        write(new File(content, "expo/android_data/config.json"), "{\"version\":1,\"config\":{\"default_language\":\"de\"}}");
        File config = folder.newFolder("config");
        write(new File(config, "android_app_config/config.json"),
                "{\"version\":1,\"config\":{\"i18n\":{\"en\":{\"ok\":\"OK\",\"search\":\"Search\"}}}}");
        PackageManager.getInstance().setPackagesRootDirectory(content);
        EventsManager.getInstance().setAppConfigurationDirectory(config);
        EventsManager.getInstance().setCurrentEvent(new Event("expo", "uuid-1", "2026-05-04", 0L, "2026-05-06", 0L, null, null,
                "Expo", "Berlin", "Europe/Berlin", Event.EventAccessibilityStatus.Accessible));

        // The device language (English) first, then the event's default language.
        assertEquals("Fine", LocalizationManager.getString("ok"));
        // "note" exists only under "de", so this passes only if the lookup falls back to the
        // event's default language after English lacks the key.
        assertEquals("Notiz", LocalizationManager.getString("note"));
        // Keys the event lacks come from the app configuration; a key without any text stays as it is.
        assertEquals("Search", LocalizationManager.getString("search"));
        assertEquals("no_such_key", LocalizationManager.getString("no_such_key"));

        // Without an open event only the app configuration's texts remain.
        EventsManager.getInstance().setCurrentEvent(null);
        assertEquals("OK", LocalizationManager.getString("ok"));
    }
}
