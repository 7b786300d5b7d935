package com.meldavo;

import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.eventsmanager.EventsManagerConstants;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.utils.FileUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.Locale;

/**
 * Every user-visible text of the app, by key.
 *
 * The texts come from the current event's android_i18n package, whose config.json holds one
 * object of texts per language under "config":
 * {"version": 1, "config": {"en": {"ok": "OK", ...}, "de": {"ok": "OK", ...}}}.
 * Keys the event does not hold, and every key while no event is open, come from the app
 * configuration (android_app_config/config.json), which may hold texts of the same form under
 * "config" / "i18n".
 *
 * The language is the device's when the texts have it, else the event's default language (the
 * "default_language" of its android_data package), else English. A key without a text in any
 * of them is returned as it is, which callers such as SurveyQuestion rely on.
 * The files are read again when they change (a package update replaces them).
 */
public class LocalizationManager {

    private static final String CONFIG = "config";
    private static final String APP_CONFIGURATION_TEXTS = "i18n";
    private static final String FALLBACK_LANGUAGE = "en";

    private static final CachedJsonFile eventTexts = new CachedJsonFile();
    private static final CachedJsonFile eventData = new CachedJsonFile();
    private static final CachedJsonFile appConfiguration = new CachedJsonFile();

    public static synchronized String getString(String key) {
        if (key == null) {
            return null;
        }
        JSONObject eventLanguages = null;
        String defaultLanguage = null;
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            PackageManager packageManager = PackageManager.getInstance();
            JSONObject i18n = eventTexts.read(packageManager.getSubpackageDirectory(currentEvent.getIdentifier(),
                    EventsManagerConstants.PACKAGE_NAME_I18N));
            eventLanguages = i18n != null ? i18n.optJSONObject(CONFIG) : null;
            JSONObject data = eventData.read(packageManager.getSubpackageDirectory(currentEvent.getIdentifier(),
                    EventsManagerConstants.PACKAGE_NAME_DATA));
            JSONObject dataConfig = data != null ? data.optJSONObject(CONFIG) : null;
            if (dataConfig != null) {
                defaultLanguage = dataConfig.optString(EventsManagerConstants.DATABASE_DEFAULT_LANGUAGE, null);
            }
        }
        String[] languages = { Locale.getDefault().getLanguage(), defaultLanguage, FALLBACK_LANGUAGE };

        String text = findText(eventLanguages, languages, key);
        if (text == null) {
            File appConfigurationDirectory = EventsManager.getInstance().getAppConfigurationDirectory();
            JSONObject app = appConfigurationDirectory == null ? null
                    : appConfiguration.read(new File(appConfigurationDirectory, EventsManagerConstants.PACKAGE_NAME_APP_CONFIGURATION));
            JSONObject appConfig = app != null ? app.optJSONObject(CONFIG) : null;
            text = findText(appConfig != null ? appConfig.optJSONObject(APP_CONFIGURATION_TEXTS) : null, languages, key);
        }
        return text != null ? text : key;
    }

    private static String findText(JSONObject textsByLanguage, String[] languages, String key) {
        if (textsByLanguage == null) {
            return null;
        }
        for (String language : languages) {
            JSONObject texts = language != null ? textsByLanguage.optJSONObject(language) : null;
            if (texts != null && !texts.isNull(key)) {
                return texts.optString(key);
            }
        }
        return null;
    }

    /**
     * The parsed config.json of one package folder, read again when the file changes.
     */
    private static class CachedJsonFile {
        private File file;
        private long lastModified;
        private JSONObject content;

        JSONObject read(File packageDirectory) {
            File configFile = new File(packageDirectory, "config.json");
            if (!configFile.exists()) {
                file = null;
                content = null;
                return null;
            }
            if (!configFile.equals(file) || configFile.lastModified() != lastModified) {
                file = configFile;
                lastModified = configFile.lastModified();
                try {
                    content = FileUtils.getJSONObjectFromJSONFile(configFile);
                } catch (Exception e) {
                    LoggingUtils.loge("Cannot read the texts in " + configFile, e);
                    content = null;
                }
            }
            return content;
        }
    }
}
