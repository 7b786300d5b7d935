/*
 * Keeps one shared instance that unpacks the app configuration archive and a bundled events
 * content archive, reads android_app_config/config.json into settings fields and Event lists, and
 * relays extraction progress as broadcasts for the UI. Call setContext and the directory and
 * asset-path setters first, because nearly every method reads weakContext,
 * appConfigurationDirectory or eventsContentDirectory. Extraction, loadDynamicAppConfiguration and
 * prepareEvents then fill the state that the getters return. A receiver registered in setContext
 * turns the low-level BROADCAST_EXTRACT_* intents into UI-facing broadcasts and updates each
 * Event's content status and progress. The per-event SharedPreferences helpers choose a file by
 * the current event's identifier and fall back to the app-wide preferences when no event is set.
 */
package com.meldavo.eventsmanager;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meldavo.ApplicationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.database.MySurveyState;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.permissions.PermissionsManager;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.FileUtils;
import com.meldavo.utils.MeglinkUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are declared at the bottom of the class. They are filled by the setters,
 * loadDynamicAppConfiguration and prepareEvents, and read through the getters, so a getter returns
 * null, false or 0 until the matching loader has run.
 */
public class EventsManager
{
    // singleton implementation
    public static EventsManager getInstance()
    {
        // The instance is created on the first call and returned on every later call, so all
        // callers share the same lists, settings and context.
        if (instance == null) {
            instance = new EventsManager();
        }
        return instance;
    }

    /**
     * With isBundlePackage true, the archive is copied out of the assets and extracted straight
     * into appConfigurationDirectory. With it false, the archive is expected to be there already
     * as android_app_config.tar.gz, and the current android_app_config folder is backed up before
     * extracting. It returns false when the asset copy fails, when the bundled extraction fails,
     * or when the backup cannot be restored after a failed extraction.
     */
    public boolean extractAppConfigurationPackage(boolean isBundlePackage)
    {
        // Start time for the log at the end, which divides the elapsed milliseconds by 1000; for
        // example, 2500 ms prints as 2.500000.
        long t1 = System.currentTimeMillis();
        System.out.println("********** extractAppConfigurationPackage STARTED EXECUTION **********");

        File appConfigurationPackage;

        if (isBundlePackage) {
            // mkdirs also creates missing parent folders, so the asset copy always has a
            // destination.
            if (!appConfigurationDirectory.exists()) {
                appConfigurationDirectory.mkdirs();
            }

            // copy the packaged asset into the app configuration directory
            try {
                // copyAsset returns the copied file, and that copy is the archive extracted
                // further down.
                appConfigurationPackage = FileUtils.copyAsset(weakContext.get(), eventsConfigurationPackageFilePathInAssets, appConfigurationDirectory);
            } catch (IOException e) {
                LoggingUtils.logMessage("Error copying asset while extracting app configuration package", e);
                return false;
            }
        } else {
            // The name is fixed, so a downloaded package must be saved under exactly this name in
            // appConfigurationDirectory before this call.
            appConfigurationPackage = new File(appConfigurationDirectory, "android_app_config.tar.gz");
        }

        if (!isBundlePackage) {

            // The extracted configuration folder is created empty when absent, so the backup copy
            // below always has a source folder.
            File destFile = new File(appConfigurationDirectory,"android_app_config");

            if (destFile != null && !destFile.exists()) {
                if (!destFile.exists()) {
                    destFile.mkdir();
                }
            }

            // The backup lives beside the original with a _tmp suffix, for example
            // .../android_app_config_tmp.
            File destTempFile = new File(destFile.toString() + "_tmp");
            boolean succ = FileUtils.copyFolder(destFile, destTempFile);

            // When the backup cannot be made, the partial copy is removed and the method returns
            // true without extracting, so the configuration already on disk stays in use.
            if (!succ) {
                LoggingUtils.logMessage("APPLY LOG: Failed to copy app config to tmp.", null);
                FileUtils.deleteRecursive(destTempFile);
                return true;
            }

            // When extraction fails, the downloaded package file is deleted and the copy is moved
            // back to the config folder; false only if that restore fails.
            if (!extractAppConfigurationPackageToDirectory(appConfigurationPackage)) {
                FileUtils.deleteRecursive(appConfigurationPackage);
                // The possibly half-extracted folder is deleted first so that the backup can be
                // renamed into a free target path.
                FileUtils.deleteRecursive(destFile);
                if (!destTempFile.renameTo(destFile)) {
                    LoggingUtils.logMessage("APPLY LOG: Failed to revert temp app config.", null);
                    return false;
                } else {
                    return true;
                }
            }

            // The extraction succeeded, so the backup copy is no longer needed.
            FileUtils.deleteRecursive(destTempFile);

        } else {
            // The bundled path makes no backup, so a failed extraction just reports false.
            if (!extractAppConfigurationPackageToDirectory(appConfigurationPackage)) {
                return false;
            }
        }

        long t2 = System.currentTimeMillis();
        System.out.println(String.format("********** extractAppConfigurationPackage FINISHED EXECUTION (%f) **********", (t2 - t1) / 1000.0f));
        
        return true;
    }

    /**
     * Extraction is handed to PackageManager with a fixed false third argument. Any exception it
     * throws is logged and turned into a false return, so callers never see it.
     */
    private boolean extractAppConfigurationPackageToDirectory(File appConfigurationPackage) {
        boolean success = false;

        try {
            PackageManager.getInstance().extractPackageToDirectory(appConfigurationPackage, appConfigurationDirectory, false);
            success = true;
        } catch (Exception exception) {
            LoggingUtils.logMessage("Error extracting the contents of the app configuration package", exception);
            exception.printStackTrace();
        }

        return success;
    }

    /**
     * Reads config.json below appConfigurationDirectory. The keys version, server_url, app_type,
     * show_events_list, primary_color and beacons_enabled are required. When one is missing, a
     * JSONException is caught and false is returned, and the fields assigned before the failing
     * key keep their new values.
     */
    public boolean loadDynamicAppConfiguration()
    {
        boolean success = true;

        try {
            // Any failure while reading or parsing the file ends in the catch block below, and the
            // method returns false.
            JSONObject appConfiguration = FileUtils.getJSONObjectFromJSONFile(new File(appConfigurationDirectory, "android_app_config/config.json"));

            appConfigurationVersion = appConfiguration.getInt("version");

            JSONObject configAttributes = appConfiguration.getJSONObject("config");

            serverUrl = configAttributes.getString("server_url");
            appType = configAttributes.getString("app_type");
            showEventsList = configAttributes.getBoolean("show_events_list");
            // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB. A malformed value
            // throws IllegalArgumentException, which the catch below turns into false.
            primaryColor = Color.parseColor(configAttributes.getString("primary_color"));

            // Each optional key is first reset to its default and then overridden, so a key
            // dropped from a newer config does not keep the value from a previous load.
            appRatingEnabled = false;
            if (configAttributes.has("app_rating_enabled")) {
                appRatingEnabled = configAttributes.getBoolean("app_rating_enabled");
            }

            // 0 is used when app_rating_frequency is absent.
            appRatingNoOfUses = 0;
            if (configAttributes.has("app_rating_frequency")) {
                appRatingNoOfUses = configAttributes.getInt("app_rating_frequency");
            }

            beaconsEnabled = configAttributes.getBoolean("beacons_enabled");

            // An absent beacons_api_key leaves an empty string rather than null, so callers can
            // use the value directly.
            beaconApiKey = "";
            if (configAttributes.has("beacons_api_key")) {
                beaconApiKey = configAttributes.getString("beacons_api_key");
            }

            // A fixed service name is used when beacons_service is absent.
            beaconService = "dalronor";
            if (configAttributes.has("beacons_service")) {
                beaconService = configAttributes.getString("beacons_service");
            }

            beaconsShowInfoScreen = false;
            if (configAttributes.has("beacons_show_info_screen")) {
                beaconsShowInfoScreen = configAttributes.getBoolean("beacons_show_info_screen");
            }

            // networking settings

            networkingXingCallBackUrl = "https://login.oauth-provider.example";
            if (configAttributes.has("xing_callback_url")) {
                networkingXingCallBackUrl = configAttributes.getString("xing_callback_url");
            }

            networkingXingEnabled = true;
            if (configAttributes.has("xing_enabled")) {
                networkingXingEnabled = configAttributes.getBoolean("xing_enabled");
            }

            // The consumer keys and secrets get no reset, so an absent key keeps whatever value an
            // earlier load set, or null on the first load.
            if (configAttributes.has("xing_consumer_key")) {
                networkingXingConsumerKey = configAttributes.getString("xing_consumer_key");
            }

            if (configAttributes.has("xing_consumer_secret")) {
                networkingXingConsumerSecretKey = configAttributes.getString("xing_consumer_secret");
            }

            networkingLinkedinCallBackUrl = "https://login.oauth-provider.example";
            if (configAttributes.has("linkedin_callback_url")) {
                networkingLinkedinCallBackUrl = configAttributes.getString("linkedin_callback_url");
            }

            // linkedin_enabled has no default here; without the key the field keeps its previous
            // value, which is false on the first load.
            if (configAttributes.has("linkedin_enabled")) {
                networkingLinkedinEnabled = configAttributes.getBoolean("linkedin_enabled");
            }

            if (configAttributes.has("linkedin_consumer_key")) {
                networkingLinkedinConsumerKey = configAttributes.getString("linkedin_consumer_key");
            }

            if (configAttributes.has("linkedin_consumer_secret")) {
                networkingLinkedinConsumerSecretKey = configAttributes.getString("linkedin_consumer_secret");
            }

            // The facebook callback is not reset either; getNetworkingFacebookCallBackUrl falls
            // back to a fixed URL when this value is null or empty.
            if (configAttributes.has("facebook_callback_url")) {
                networkingFacebookCallBackUrl = configAttributes.getString("facebook_callback_url");
            }

            if (configAttributes.has("facebook_enabled")) {
                networkingFacebookEnabled = configAttributes.getBoolean("facebook_enabled");
            }

            if (configAttributes.has("facebook_consumer_key")) {
                networkingFacebookConsumerKey = configAttributes.getString("facebook_consumer_key");
            }

            if (configAttributes.has("facebook_consumer_secret")) {
                networkingFacebookConsumerSecretKey = configAttributes.getString("facebook_consumer_secret");
            }

            // app_level_login applies only when the attendee_management block is present, because
            // the else branch below forces it to false.
            if (configAttributes.has("app_level_login")) {
                appLevelLoginEnabled = configAttributes.getBoolean("app_level_login");
            }

            networkingXmppHost = "xmpp.event-platform.example";
            if (configAttributes.has("xmpp_server_host")) {
                networkingXmppHost = configAttributes.getString("xmpp_server_host");
            }

            // 5222 is the port used when xmpp_server_port is absent.
            networkingXmppPort = 5222;
            if (configAttributes.has("xmpp_server_port")) {
                networkingXmppPort = configAttributes.getInt("xmpp_server_port");
            }

            // attendee_management is a nested object, and enabled, uuid, api_host and close_event
            // are all read from inside it.
            if (configAttributes.has("attendee_management")) {
                JSONObject attendeeManagementObj = configAttributes.getJSONObject("attendee_management");

                if (attendeeManagementObj.has("enabled")) {
                    networkingAttendeeManagementEnabled = attendeeManagementObj.getBoolean("enabled");
                }

                if (attendeeManagementObj.has("uuid")) {
                    // The uuid is stored as networkingApiKey, which getNetworkApiKey and
                    // getAppIdOfFirstEvent both return. isNetworkingAttendeeManagementEnabled also
                    // requires it to be non-empty.
                    networkingApiKey = attendeeManagementObj.getString("uuid");
                }

                // The API host is reset to the fixed default only when the block exists; without
                // the block, the previous value stays.
                networkingApiHost = "https://cms.event-platform.example/";
                if (attendeeManagementObj.has("api_host")) {
                    networkingApiHost = attendeeManagementObj.getString("api_host");
                }

                networkingCloseEvent = true;
                if (attendeeManagementObj.has("close_event")) {
                    networkingCloseEvent = attendeeManagementObj.getBoolean("close_event");
                }
            } else {
                networkingAttendeeManagementEnabled = false;
                appLevelLoginEnabled = false;
            }

        } catch (Exception exception) {
            // The exception is logged and swallowed, so the caller sees only the false return.
            LoggingUtils.logMessage("Error loading dynamic app configuration. The app did not crash. ", exception);
            success = false;
        }

        return success;
    }

    /**
     * Rebuilds events, upComingEvents, pastEvents and upcomingAndPastEvents from config.events.
     * The first three lists are replaced at the start, so a failure partway leaves them holding
     * only the events parsed so far. upcomingAndPastEvents is replaced only at the end, so after a
     * failure it still holds the previous list.
     */
    public boolean prepareEvents()
    {
        boolean success;
        try {

            // parse the main JSON configuration file
            JSONObject appConfiguration = FileUtils.getJSONObjectFromJSONFile(new File(appConfigurationDirectory, "android_app_config/config.json"));

            // we start by getting the base attributes within "config", since we're interested in basic event info at this point
            JSONObject configAttributes = appConfiguration.getJSONObject("config");

            // from the "events" key, we will get all the event information
            JSONArray eventsList = configAttributes.getJSONArray("events");

            // initialize the events, past events and upcoming events arrays
            events = new ArrayList<>();
            // New list objects are assigned rather than cleared, so callers still holding an older
            // list keep its old contents.
            pastEvents = new ArrayList<>();
            upComingEvents = new ArrayList<>();

            // Each entry needs identifier, api_key, timezone, start_date, end_date, title_text,
            // location_text and show_in_events_list. One missing key aborts the whole preparation
            // and returns false.
            for (int i = 0; i < eventsList.length(); i++) {

                // get the JSON object of the current event
                JSONObject nextEventInfo = eventsList.getJSONObject(i);

                // extract data from the current event JSON object
                String identifier = nextEventInfo.getString("identifier");
                String api_key = nextEventInfo.getString("api_key");
                String timeZone = nextEventInfo.getString("timezone");

                // convert UNIX timestamp in seconds to milliseconds
                long startDate = Long.parseLong(nextEventInfo.getString("start_date")) * 1000;
                // start_date is a numeric string in seconds; for example, "90" becomes 90000 ms.
                // The formatted text uses the event's own time zone, not the device's.
                String formattedStartDate = DateTimeUtils.getFormattedDate(weakContext.get(), startDate, timeZone);
                // A value that is not numeric throws NumberFormatException from parseLong, which
                // is caught below and turns the result into false.
                long endDate = Long.parseLong(nextEventInfo.getString("end_date")) * 1000;
                String formattedEndDate = DateTimeUtils.getFormattedDate(weakContext.get(), endDate, timeZone);
                // The image file names are optional and stay null when their keys are absent.
                String listImageFileName = null;
                if (nextEventInfo.has("list_image_filename")) {
                    listImageFileName = nextEventInfo.getString("list_image_filename");
                }

                String landScapeImageFileName = null;
                if (nextEventInfo.has("landscape_image_filename")) {
                    landScapeImageFileName = nextEventInfo.getString("landscape_image_filename");
                }
                String listItemTitle = nextEventInfo.getString("title_text");
                String listItemLocation = nextEventInfo.getString("location_text");
                String showInEventsListString = nextEventInfo.getString("show_in_events_list");
                // The text is mapped to an accessibility status, which getNonHiddenEvents later
                // uses to decide what is shown.
                Event.EventAccessibilityStatus showInEventsList = Event.getAccessibilityStatusFromString(showInEventsListString);

                // create the corresponding "Event" object
                Event currentEvent = new Event(identifier, api_key, formattedStartDate, startDate, formattedEndDate, endDate,
                                               listImageFileName, landScapeImageFileName, listItemTitle, listItemLocation,
                                               timeZone, showInEventsList);

                events.add(currentEvent);

                // separate "this event" into the corresponding past/upcoming event array
                if (currentEvent.isUpcoming()) {
                    // isUpcoming is decided by Event, and each event goes into exactly one of the
                    // two lists.
                    upComingEvents.add(currentEvent);
                } else {
                    pastEvents.add(currentEvent);
                }
            }

            // Each list is sorted by its own comparator before the two are joined, so the combined
            // list holds all upcoming events first and then all past events.
            Collections.sort(upComingEvents, new UpcomingEventsComparator());
            Collections.sort(pastEvents, new PastEventsComparator());

            // The combined list is a new list holding the same Event objects, so adding or
            // removing entries does not affect upComingEvents or pastEvents.
            upcomingAndPastEvents = new ArrayList<>(getUpComingEvents());
            upcomingAndPastEvents.addAll(getPastEvents());

            success = true;

        } catch (Exception exception) {
            LoggingUtils.logMessage("Error preparing events", exception);
            success = false;
        }

        return success;
    }

    /**
     * Copies the events content bundle out of the assets into eventsContentDirectory, then
     * extracts every package in it through PackageManager. On a copy failure it refreshes the
     * content flags at once and broadcasts BROADCAST_COPY_PREBUNDLED_EVENTS_BUNDLE_FAILED. On an
     * extraction failure it broadcasts BROADCAST_EXTRACT_BUNDLE_FAILED and deletes the copied
     * bundle.
     */
    public boolean extractBundledEventsContentPackages()
    {
        long t1 = System.currentTimeMillis();
        System.out.println("********** extractBundledEventsContentPackages STARTED EXECUTION **********");

        long t1copyZip = System.currentTimeMillis();

        // create the events content directory if it does not exist
        if (!eventsContentDirectory.exists()) {
            // mkdirs creates any missing parent folders, so the copy has somewhere to go.
            eventsContentDirectory.mkdirs();
        }

        // copy events content bundle from the assets into the events content directory
        File eventsBundle;
        try {
            eventsBundle = FileUtils.copyAsset(weakContext.get(), eventsContentBundleFilePathInAssets, eventsContentDirectory);
        } catch (IOException e) {
            // The flags are refreshed so that each event reports whether its content folder
            // already exists on the device.
            updateEventsContentStatusFlag();
            LoggingUtils.logMessage("Error copying asset while extracting bundle events content packages", e);

            Intent extractEventsContentBundleFailedIntent = new Intent(EventsManager.BROADCAST_COPY_PREBUNDLED_EVENTS_BUNDLE_FAILED);
            weakContext.get().sendBroadcast(extractEventsContentBundleFailedIntent);

            return false;
        }

        long t2copyZip = System.currentTimeMillis();
        System.out.println(String.format("PERFORMANCE_LOG: Copy events bundle ZIP from Android bundle time: %f sec **********",
                                         (float)(t2copyZip - t1copyZip) / 1000.0f));

        long t1extractZip = System.currentTimeMillis();

        // The return value is the only failure signal from this call; extraction exceptions are
        // not seen here.
        boolean packagesExtractedSuccessfully = PackageManager.getInstance().extractPackagesBundleToDirectory(eventsBundle, eventsContentDirectory);

        if (!packagesExtractedSuccessfully) {

            // refresh the content status flags shortly afterwards, on the main thread
            Handler handler = new Handler(Looper.getMainLooper());

            // The refresh is posted to the main looper with a 500 ms delay, so it runs on the main
            // thread whichever thread made this call.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateEventsContentStatusFlag();
                }
            }, 500);

            // This action is also in the receiver's filter, so the receiver re-sends it as
            // BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FAILED for the UI.
            Intent extractEventsContentBundleFailedIntent = new Intent(EventsManager.BROADCAST_EXTRACT_BUNDLE_FAILED);
            weakContext.get().sendBroadcast(extractEventsContentBundleFailedIntent);
            // Only the copied archive is deleted; whatever was already extracted into
            // eventsContentDirectory stays.
            FileUtils.deleteRecursive(eventsBundle);
            return false;
        }

        long t2extractZip = System.currentTimeMillis();
        System.out.println(String.format("PERFORMANCE_LOG: Total events bundle ZIP extraction time: %f sec **********",
                                         (float)(t2extractZip - t1extractZip) / 1000.0f));

        long t2 = System.currentTimeMillis();
        System.out.println(String.format("********** extractBundledEventsContentPackages FINISHED EXECUTION (%f) **********", (float)(t2 - t1) / 1000.0f));

        return true;
    }

    /**
     * Each call builds a new task from the current context and passes both flags to execute in the
     * same order.
     */
    public void checkAndDownloadAppConfigurationUpdates(boolean userInitiatedCheck, boolean forceUpdateDueToExtractionFailure)
    {
        // check for app configuration updates (will also download, extract and load app config updates)
        DownloadAppConfigurationPackageTask updateDownloadTask = new DownloadAppConfigurationPackageTask(weakContext.get());
        updateDownloadTask.execute(userInitiatedCheck, forceUpdateDueToExtractionFailure);
    }

    /**
     * For each event, sets ContentOnDevice or ContentNotOnDevice depending on whether a folder
     * named by its identifier exists under the external event content path. It sends one
     * BROADCAST_EVENT_STATUS_UPDATED per event and does nothing while events is still null.
     */
    public void updateEventsContentStatusFlag()
    {
        if (events != null) {
            for (Event event : events) {
                // The path is the storage root plus a separator plus the identifier; for example,
                // identifier conf1 gives <root>/conf1.
                File eventContentDirectory = new File(MultiEventsApplication.getInstance().getExternalEventContentStoragePath() + File.separator + event.getIdentifier());
                if (eventContentDirectory.exists()) {
                    event.setContentStatus(Event.EventContentStatus.ContentOnDevice);
                } else {
                    event.setContentStatus(Event.EventContentStatus.ContentNotOnDevice);
                }

                Intent sendEventStatusToUiIntent = new Intent(EventsManager.BROADCAST_EVENT_STATUS_UPDATED);
                sendEventStatusToUiIntent.putExtra(EventsManager.BROADCAST_PARAM_EVENT_IDENTIFIER, event.getIdentifier());
                weakContext.get().sendBroadcast(sendEventStatusToUiIntent);
            }
        }
    }

    /**
     * Broadcasts the error, then clears the in-progress flag in the preferences chosen by
     * getEventSharedPreferences, which are the current event's file or the app-wide one.
     */
    public void sendEventPackagesUpdateErrorBroadcast()
    {
        Intent event_update_error = new Intent(EventsManager.BROADCAST_EVENT_UPDATE_ERROR);
        weakContext.get().sendBroadcast(event_update_error);

        // update flag to indicate updates are no longer in progress
        getEventSharedPreferences(this.weakContext.get()).edit().
            putBoolean(EventsManager.SHARED_PREF_CONTENT_UPDATE_IN_PROGRESS, false).apply();
    }

    /**
     * This only broadcasts; the in-progress flag is left alone, unlike in the error and installed
     * variants.
     */
    public void sendEventPackagesUpdateFinishedBroadcast()
    {
        Intent event_update_finished = new Intent(EventsManager.BROADCAST_EVENT_UPDATE_FINISHED);
        weakContext.get().sendBroadcast(event_update_finished);
    }

    /**
     * Sets the in-progress flag to true; sendEventPackagesUpdateErrorBroadcast and
     * sendEventPackageUpdateInstalledBroadcast set it back to false.
     */
    public void sendEventPackagesUpdateInProgressBroadcast()
    {
        Intent event_update_in_progress = new Intent(EventsManager.BROADCAST_PACKAGE_UPDATE_IN_PROGRESS);
        weakContext.get().sendBroadcast(event_update_in_progress);

        // update flag to indicate updates are in progress
        getEventSharedPreferences(this.weakContext.get()).edit().
            putBoolean(EventsManager.SHARED_PREF_CONTENT_UPDATE_IN_PROGRESS, true).apply();
    }

    public void sendEventPackagesNoUpdatesFoundBroadcast()
    {
        Intent no_updates_found = new Intent(EventsManager.BROADCAST_EVENT_NO_UPDATES);
        weakContext.get().sendBroadcast(no_updates_found);
    }

    public void sendEventUpdateCheckedBroadcast()
    {
        Intent event_update_checked = new Intent(EventsManager.BROADCAST_EVENT_UPDATE_CHECKED);
        weakContext.get().sendBroadcast(event_update_checked);
    }

    /**
     * The event identifier and the package name travel as two separate string extras under the
     * BROADCAST_PARAM_* keys.
     */
    public void sendEventPackageUpdateReadyToInstallBroadcast(String eventIdentifier, String apkPackageName)
    {
        Intent broadcastIntent = new Intent(EventsManager.BROADCAST_EVENT_PACKAGE_UPDATE_READY_TO_INSTALL);
        broadcastIntent.putExtra(EventsManager.BROADCAST_PARAM_EVENT_IDENTIFIER, eventIdentifier);
        broadcastIntent.putExtra(EventsManager.BROADCAST_PARAM_PACKAGE_NAME, apkPackageName);
        weakContext.get().sendBroadcast(broadcastIntent);
    }

    /**
     * The survey state is invalidated and the in-progress flag cleared before the broadcast goes
     * out. Because apply updates the in-memory preferences at once, receivers that read the flag
     * already see false.
     */
    public void sendEventPackageUpdateInstalledBroadcast(String eventIdentifier, String apkPackageName)
    {
        Intent broadcastIntent = new Intent(EventsManager.BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED);
        broadcastIntent.putExtra(EventsManager.BROADCAST_PARAM_EVENT_IDENTIFIER, eventIdentifier);
        broadcastIntent.putExtra(EventsManager.BROADCAST_PARAM_PACKAGE_NAME, apkPackageName);

        // invalidate survey contents as they may have changed with the update
        MySurveyState.invalidateSurveyState();

        getEventSharedPreferences(this.weakContext.get()).edit().
                putBoolean(EventsManager.SHARED_PREF_CONTENT_UPDATE_IN_PROGRESS, false).apply();
        weakContext.get().sendBroadcast(broadcastIntent);
    }

    // updates the UI (navigation bar) from EventsManager when an event package got installed
    public void sendEventPackageUpdateUIBroadcast(String eventIdentifier, String apkPackageName)
    {
        // The event identifier is put under BROADCAST_UPDATE_NAVIGATION_BAR and the package name
        // under BROADCAST_PARAM_IS_USER_APP_ONLY, whose key text equals PACKAGE_NAME_GENERAL.
        Intent broadcastIntent = new Intent(EventsManager.BROADCAST_UPDATE_UI);
        broadcastIntent.putExtra(EventsManager.BROADCAST_UPDATE_NAVIGATION_BAR, eventIdentifier);
        broadcastIntent.putExtra(EventsManager.BROADCAST_PARAM_IS_USER_APP_ONLY, apkPackageName);
        weakContext.get().sendBroadcast(broadcastIntent);
    }

    /**
     * Returns true as soon as one event is Downloading or Extracting. It expects prepareEvents to
     * have filled events first.
     */
    public boolean eventContentIsBeingDownloadedOrExtracted()
    {
        for (Event event: events) {
            if (event.getContentStatus() == Event.EventContentStatus.Downloading ||
                event.getContentStatus() == Event.EventContentStatus.Extracting) {
                return true;
            }
        }
        return false;
    }


    /**
     * Reads END_TIME_EPOCH from the current event's selected-event row. It returns 0 when there is
     * no current event or the row is null.
     */
    public long getEventEndTimeInMillis() {

        EventsManager eventsManager = EventsManager.getInstance();
        Event event = eventsManager.getCurrentEvent();
        if (event != null) {
            ContentValues selectedEvent = event.getSelectedEvent(weakContext.get());
            if (selectedEvent != null) {
                Calendar endTime = DateTimeUtils.parseDatabaseTimeToCalendar(selectedEvent.getAsString(EntityColumns.END_TIME_EPOCH));
                return endTime.getTimeInMillis();
            }
        }

        return 0;
    }

    /**
     * Mirrors getEventEndTimeInMillis but reads START_TIME_EPOCH; it also returns 0 when there is
     * no current event or row.
     */
    public long getEventStartTimeInMillis() {

        EventsManager eventsManager = EventsManager.getInstance();
        Event event = eventsManager.getCurrentEvent();
        if (event != null) {
            ContentValues selectedEvent = event.getSelectedEvent(weakContext.get());
            if (selectedEvent != null) {
                Calendar startTime = DateTimeUtils.parseDatabaseTimeToCalendar(selectedEvent.getAsString(EntityColumns.START_TIME_EPOCH));
                return startTime.getTimeInMillis();
            }
        }

        return 0;
    }

    // returns the number of days of the current event
    public float getTotalEventDays()
    {
        // compute the start of the first day and the end of the last day, and calculate the difference between them
        long eventBeginningOfDay = DateTimeUtils.getStartOfDay(getEventStartTimeInMillis());
        // Both bounds come from the current event, so the result depends on setCurrentEvent having
        // been called.
        long eventEndOfDay = DateTimeUtils.getEndOfDay(getEventEndTimeInMillis());

        long eventDurationInMillis = eventEndOfDay - eventBeginningOfDay;

        // The divisor is 86,400,000 ms per day; for example, a span of 129,600,000 ms gives 1.5.
        float eventDurationInDays = (float)eventDurationInMillis / (1000.0f * 60.0f * 60.0f * 24);
        return eventDurationInDays;
    }

    // returns true if the current event is running now, false otherwise
    public boolean isCurrentEventRunningNow()
    {
        // Now is compared against the day bounds built from the event's start and end times.
        long currentTimeInMillis = System.currentTimeMillis();
        long eventBeginningOfDay = DateTimeUtils.getStartOfDay(getEventStartTimeInMillis());
        long eventEndOfDay = DateTimeUtils.getEndOfDay(getEventEndTimeInMillis());

        // Both ends are inclusive, so a time exactly equal to either bound counts as running.
        return (currentTimeInMillis >= eventBeginningOfDay && currentTimeInMillis <= eventEndOfDay);
    }

    // returns true if the day that corresponds to the given time in milliseconds is the current day, false otherwise
    public boolean isCurrentDay(long day)
    {
        long currentTimeInMillis = System.currentTimeMillis();
        // The bounds are built around the current time, so the given value is tested against
        // today's start and end, inclusively.
        long startOfDay = DateTimeUtils.getStartOfDay(currentTimeInMillis);
        long endOfDay = DateTimeUtils.getEndOfDay(currentTimeInMillis);

        return (day >= startOfDay && day <= endOfDay);
    }

    /**
     * A linear search that returns the first event whose identifier matches exactly and
     * case-sensitively. It returns null when nothing matches, including when the identifier is
     * null, since equals(null) is false.
     */
    public Event getEventWithIdentifier(String identifier)
    {
        Event returnedEvent = null;

        for (Event currentEvent : events) {
            if (currentEvent.getIdentifier().equals(identifier)) {
                returnedEvent = currentEvent;
                break;
            }
        }

        return returnedEvent;
    }

    /**
     * The same linear search but by uuid; it returns the first match or null.
     */
    public Event getEventWithUuid(String uuid)
    {
        Event returnedEvent = null;

        for (Event currentEvent : events) {
            if (currentEvent.getUuid().equals(uuid)) {
                returnedEvent = currentEvent;
                break;
            }
        }

        return returnedEvent;
    }

    /**
     * Returns the first event in config order, so events must be loaded and non-empty.
     */
    public Event getDefaultEvent()
    {
        return getEvents().get(0);
    }


    public Event getEventFromMeglink(String eventURL){
        if (!eventURL.contains("meglink") && !eventURL.contains("meg-")) {
            eventURL = "meglink://".concat(eventURL);
        }

        String eventName;

        if (eventURL.contains("meglink://") && !eventURL.contains("meglink://events") || eventURL.contains("meg-") && !eventURL.contains("meglink://events")) {
            Event event = EventsManager.getInstance().getCurrentEvent();

            if (event != null) {
                eventName = event.getIdentifier();
            } else {
                eventName = EventsManager.getInstance().getDefaultEvent().getIdentifier();
            }
        } else {
            Event currentEvent = EventsManager.getInstance().getCurrentEvent();
            Event linkedEvent = getEventWithIdentifier(MeglinkUtils.getEventIdentifierFromMeglink(eventURL));

            if (linkedEvent != null) {
                eventName = linkedEvent.getIdentifier();
            } else if (currentEvent == null) {
                eventName = EventsManager.getInstance().getDefaultEvent().getIdentifier();
            } else {
                eventName = currentEvent.getIdentifier();
            }
        }

        // The chosen identifier is looked up again, so the result is the first event with that
        // identifier.
        return getEventWithIdentifier(eventName);
    }

    /**
     * Only the actions added here reach broadcastReceiver, and it is registered on the context
     * supplied through setContext.
     */
    private void registerBroadcastReceivers()
    {
        // register broadcast receivers
        IntentFilter filter = new IntentFilter();
        filter.addAction(EventsManager.BROADCAST_EXTRACT_BUNDLE_STARTED);
        filter.addAction(EventsManager.BROADCAST_EXTRACT_BUNDLE_FINISHED);
        filter.addAction(EventsManager.BROADCAST_EXTRACT_BUNDLE_PROGRESS_INFO);
        filter.addAction(EventsManager.BROADCAST_EXTRACT_BUNDLE_FAILED);
        filter.addAction(EventsManager.BROADCAST_EXTRACT_PACKAGE_STARTED);
        filter.addAction(EventsManager.BROADCAST_EXTRACT_PACKAGE_PROGRESS_INFO);
        filter.addAction(EventsManager.BROADCAST_EXTRACT_PACKAGE_FINISHED);
        filter.addAction(EventsManager.BROADCAST_EXTRACT_APP_CONFIGURATION_STARTED);
        weakContext.get().registerReceiver(broadcastReceiver, filter);
    }

    /**
     * The attendee is stored in the app-wide preferences rather than a per-event file, so it stays
     * available whichever event is current.
     */
    private void saveLoggedAttendeeToDisk(JSONObject loggedAttendeeJsonObject) {

        ApplicationManager.getAppSharedPreferences(weakContext.get()).edit().
                putString(EventsManager.SHARED_PREF_LOGGED_ATTENDEE, loggedAttendeeJsonObject.toString()).apply();
    }

    /**
     * The in-memory attendee and its stored JSON are updated together; the caller supplies both
     * forms.
     */
    public void setLoggedAttendee(Attendee loggedAttendee, JSONObject loggedAttendeeJsonObject) {

        this.loggedAttendee = loggedAttendee;
        saveLoggedAttendeeToDisk(loggedAttendeeJsonObject);
    }

    /**
     * Restores loggedAttendee from the stored JSON. When the key is absent or the JSON is
     * malformed, loggedAttendee is left as it was.
     */
    private void loadLoggedAttendeeFromDisk() {

        String loggedAttendeeJson = ApplicationManager.getAppSharedPreferences(weakContext.get()).
                getString(EventsManager.SHARED_PREF_LOGGED_ATTENDEE, null);

        if (loggedAttendeeJson != null) {
            try {

                JSONObject loggedAttendeeJSONObject = new JSONObject(loggedAttendeeJson);
                loggedAttendee = Attendee.attendeeFromJSON(weakContext.get(), loggedAttendeeJSONObject, null);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // **************************************************************************************************************
    // getters and setters
    // **************************************************************************************************************

    public void setContext(Context context)
    {
        // Only a weak reference is kept, so this object does not hold the context alive, and
        // weakContext.get() returns null once the context is collected. PackageManager receives
        // the same context.
        this.weakContext = new WeakReference<>(context);
        PackageManager.getInstance().setContext(weakContext.get());

        // The attendee is restored before the receiver is registered; both steps need the context
        // set just above.
        loadLoggedAttendeeFromDisk();
        registerBroadcastReceivers();
    }

    public void setAppConfigurationDirectory(File directory)
    {
        this.appConfigurationDirectory = directory;
    }

    public void setEventsContentDirectory(File directory)
    {
        // The same folder also becomes PackageManager's packages root, so both work on one tree.
        this.eventsContentDirectory = directory;

        // inform the package manager of the packages root directory
        PackageManager.getInstance().setPackagesRootDirectory(directory);
    }

    public void setEventsConfigurationPackageFilePathInAssets(String filePathInAssets)
    {
        this.eventsConfigurationPackageFilePathInAssets = filePathInAssets;
    }

    public void setEventsContentBundleFilePathInAssets(String filePathInAssets)
    {
        this.eventsContentBundleFilePathInAssets = filePathInAssets;
    }

    /**
     * The current event decides which preference file the static helpers pick and which event the
     * start and end time methods read.
     */
    public void setCurrentEvent(Event event)
    {
        this.currentEvent = event;
    }

    /**
     * The temp lists are stored and returned exactly as given; prepareEvents never fills them.
     */
    public void setTempUpComingEvents(ArrayList<Event> upcomingEvents) {
        this.tempUpComingEvents = upcomingEvents;
    }

    public void setTempPastEvents(ArrayList<Event> pastEvents) {
        this.tempPastEvents = pastEvents;
    }

    public void clearLoggedAttendee() {
        this.loggedAttendee = null;
        // Putting a null string removes the key, so a later loadLoggedAttendeeFromDisk finds
        // nothing to restore.
        ApplicationManager.getAppSharedPreferences(weakContext.get()).edit().putString(EventsManager.SHARED_PREF_LOGGED_ATTENDEE, null).apply();
    }

    //*************************************************** Getters ****************************************************

    public File getAppConfigurationDirectory() {
        return appConfigurationDirectory;
    }

    public ArrayList<Event> getEvents() {
        return events;
    }

    public ArrayList<Event> getUpcomingAndPastEvents() {
        return upcomingAndPastEvents;
    }

    public boolean isEventAccessible(Event event) {
        // The given event is matched case-insensitively against the visible subset of
        // upcomingAndPastEvents, so a hidden event is reported as not accessible.
        ArrayList<Event> events = getNonHiddenEvents(getUpcomingAndPastEvents());
        for (Event currentEvent : events) {
            if (event.getIdentifier().equalsIgnoreCase(currentEvent.getIdentifier())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Filters in two steps. First, when app-level login is on and permissions exist, only events
     * that PermissionsManager allows are kept. Then only events with status Accessible or
     * ComingSoon remain.
     */
    public ArrayList<Event> getNonHiddenEvents(ArrayList<Event> eventsArray) {

        ArrayList<Event> listOfEvents = new ArrayList<>();
        ArrayList<Event> eventsWithPermissions = new ArrayList<>();

        if (EventsManager.getInstance().isAppLevelLoginEnabled() &&
                PermissionsManager.getInstance(weakContext.get()).permissionsExist()) {

            for (Event currentEvent : eventsArray) {

                boolean eventHasPermissions = PermissionsManager.getInstance(weakContext.get()).isEventAccessible(currentEvent);
                if (eventHasPermissions) {
                    eventsWithPermissions.add(currentEvent);
                }
            }
        } else {
            // Without login filtering the input list is used directly, and a null input gives an
            // empty result through the null check below.
            eventsWithPermissions = eventsArray;
        }

        if (eventsWithPermissions!= null) {
            for (Event currentEvent : eventsWithPermissions) {
                switch (currentEvent.getAccessibilityStatus()) {
                    case Accessible:
                    case ComingSoon:
                        listOfEvents.add(currentEvent);
                        break;
                    default:
                        break;
                }
            }
        }

        return listOfEvents;
    }

    public ArrayList<Event> getPastEvents() {
        return pastEvents;
    }

    public ArrayList<Event> getUpComingEvents() {
        return upComingEvents;
    }

    public Event getCurrentEvent() {
        return currentEvent;
    }

    public String getServerUrl() {
        String serverURL = this.serverUrl;
        // An empty or null serverUrl, for example before any config load, falls back to the fixed
        // host.
        if (TextUtils.isEmpty(serverURL)) {
            serverURL = "https://fis.event-platform.example";
        }
        return serverURL;
    }

    public ArrayList<Event> getTempUpComingEvents() {
        return tempUpComingEvents;
    }

    public ArrayList<Event> getTempPastEvents() {
        return tempPastEvents;
    }

    public String getAppType() {
        return this.appType;
    }

    public boolean isKMApp() {
        // The compare is case-insensitive, so KM and km both match; appType must be loaded before
        // this call.
        return EventsManager.getInstance().getAppType().equalsIgnoreCase("KM");
    }

    public boolean isHomeButtonVisibleInApp() {
        return false;
    }

    public int getAppRatingNoOfUses() {
        return appRatingNoOfUses;
    }

    public boolean isAppRatingEnabled() {
        return appRatingEnabled;
    }

    public int getPrimaryColor() {
        return this.primaryColor;
    }

    public boolean isEventsListEnabled() {
        // For example: show_events_list false with exactly one event gives false; false with three
        // events gives true; true always gives true; null events gives true.
        return isAppEventsListEnabled() || getEvents() == null || getEvents().size() != 1;
    }

    public boolean isMatchingScoreAvailable() {
        return true;
    }

    public boolean isAppEventsListEnabled() {
        return this.showEventsList;
    }

    public boolean isBeaconsEnabled() {
        return this.beaconsEnabled;
    }

    public String getBeaconApiKey() {
        return this.beaconApiKey;
    }

    public String getBeaconService() {
        return this.beaconService;
    }

    public boolean isBeaconsShowInfoScreenEnabled() {
        return beaconsShowInfoScreen;
    }

    public boolean isNetworkingAttendeeManagementEnabled() {
        // Returns true only when enabled was set from attendee_management and a non-empty uuid was
        // loaded.
        return this.networkingAttendeeManagementEnabled && !TextUtils.isEmpty(networkingApiKey) && networkingApiKey.length() > 0;
    }

    public int getAppConfigurationVersion() {
        return this.appConfigurationVersion;
    }

    public boolean isAppLevelLoginEnabled() {
        return this.appLevelLoginEnabled;
    }

    public boolean isNetworkingCloseEvent() {
        return this.networkingCloseEvent;
    }

    public String getNetworkApiHost() {
        return this.networkingApiHost;
    }

    public String getNetworkApiKey() {
        return this.networkingApiKey;
    }

    /**
     * Returns the same uuid as getNetworkApiKey.
     */
    public String getAppIdOfFirstEvent() {
        return this.networkingApiKey;
    }

    public boolean isNetworkingXingEnabled() {
        return true;
    }

    public String getXingConsumerKey() {
        return this.networkingXingConsumerKey;
    }

    public String getXingConsumerSecretKey() {
        return this.networkingXingConsumerSecretKey;
    }

    public boolean isNetworkingLinkedinEnabled() {
        return true;
    }

    public boolean isNetworkingFacebookEnabled() {
        return true;
    }

    public String getLinkedinConsumerKey() {
        return this.networkingLinkedinConsumerKey;
    }

    public String getLinkedinConsumerSecretKey() {
        return this.networkingLinkedinConsumerSecretKey;
    }

    public Attendee getLoggedAttendee() {
        return this.loggedAttendee;
    }

    public String getLoggedAttendeeEmail() {
        return loggedAttendee != null ? loggedAttendee.getEmail() : null;
    }

    public String getNetworkingXingCallBackUrl() {
        return this.networkingXingCallBackUrl;
    }

    public String getNetworkingLinkedinCallBackUrl() {
        // A null or empty value falls back to the fixed LinkedIn default.
        if (this.networkingLinkedinCallBackUrl != null && networkingLinkedinCallBackUrl.length() >= 1) {
            return this.networkingLinkedinCallBackUrl;
        }
        return getDefaultLinkedInCallBackUrl();
    }

    public String getFacebookConsumerKey() {
        return this.networkingFacebookConsumerKey;
    }

    public String getFacebookConsumerSecretKey() {
        return this.networkingFacebookConsumerSecretKey;
    }

    public String getNetworkingFacebookCallBackUrl() {
        // A null or empty value falls back to the fixed Facebook default.
        if (this.networkingFacebookCallBackUrl != null && this.networkingFacebookCallBackUrl.length() >= 1) {
            return this.networkingFacebookCallBackUrl;
        }

        return getDefaultFacebookCallBackUrl();

    }

    private String getDefaultLinkedInCallBackUrl() {
        return "https://event-platform.example/linkedin_import";
    }

    private String getDefaultFacebookCallBackUrl() {
        return "https://event-platform.example/facebook_import";
    }

    public String getNetworkXmppHost() {
        return this.networkingXmppHost;
    }

    public int getNetworkXmppPort() {
        return this.networkingXmppPort;
    }

    //**********************************************************************************************
    //Shared preferences
    //**********************************************************************************************

    public static SharedPreferences getEventSharedPreferences(Context context) {
        // The file name is the eventPreferences prefix followed by the current identifier; for
        // example, conf1 gives eventPreferencesconf1. Without a current event, the app-wide
        // preferences are returned, so values written then are stored there.
        SharedPreferences sharedPreferences;
        Event event = EventsManager.getInstance().getCurrentEvent();
        if (event != null) {
            String identifier = event.getIdentifier();
            sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_MOBILE_EVENT_GUIDE.concat(identifier), Context.MODE_PRIVATE);
        } else {
            sharedPreferences = ApplicationManager.getAppSharedPreferences(context);
        }

        return sharedPreferences;
    }

    public static SharedPreferences getEventNotesSharedPreferences(Context context) {
        SharedPreferences sharedPreferences;
        Event event = EventsManager.getInstance().getCurrentEvent();
        if (event != null) {
            String identifier = event.getIdentifier();
            // Notes use the eventNotes prefix, so notes and other event settings are kept in
            // separate files per event.
            sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_MOBILE_EVENT_GUIDE_NOTES.concat(identifier), Context.MODE_PRIVATE);
        } else {
            sharedPreferences = ApplicationManager.getAppSharedPreferences(context);
        }

        return sharedPreferences;
    }

    public static SharedPreferences getNotesSharedPreferencesForEvent(Context context, String identifier) {
        SharedPreferences sharedPreferences;
        // The file is named the same way as getEventNotesSharedPreferences, but the identifier is
        // given explicitly and there is no fallback, so notes of any event can be read.
        sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_MOBILE_EVENT_GUIDE_NOTES.concat(identifier), Context.MODE_PRIVATE);

        return sharedPreferences;
    }

    // **************************************************************************************************************
    // member variables
    // **************************************************************************************************************
    private static EventsManager instance = null;

    /**
     * These prefixes are joined with an event identifier to form per-event preference file names.
     */
    public static final String SHARED_PREFERENCES_MOBILE_EVENT_GUIDE = "eventPreferences";
    public static final String SHARED_PREFERENCES_MOBILE_EVENT_GUIDE_NOTES = "eventNotes";

    /**
     * The key is written to the current event's preferences, or the app-wide ones when no event is
     * set.
     */
    public static final String SHARED_PREF_CONTENT_UPDATE_IN_PROGRESS = "CONTENT_UPDATE_IN_PROGRESS";

    /**
     * The receiver compares package identifiers against this value to tell the configuration
     * package apart from event packages.
     */
    public static final String PACKAGE_NAME_APP_CONFIGURATION = "android_app_config";
    public static final String PACKAGE_NAME_GENERAL = "android_general";

    /**
     * These low-level actions are the ones registered in the filter and handled by
     * broadcastReceiver.
     */
    public static final String BROADCAST_EXTRACT_BUNDLE_STARTED = "BROADCAST_EXTRACT_BUNDLE_STARTED";
    public static final String BROADCAST_EXTRACT_BUNDLE_FINISHED = "BROADCAST_EXTRACT_BUNDLE_FINISHED";
    public static final String BROADCAST_EXTRACT_BUNDLE_PROGRESS_INFO = "BROADCAST_EXTRACT_BUNDLE_PROGRESS_INFO";
    public static final String BROADCAST_EXTRACT_BUNDLE_FAILED = "BROADCAST_EXTRACT_BUNDLE_FAILED";
    public static final String BROADCAST_EXTRACT_PACKAGE_STARTED = "BROADCAST_EXTRACT_PACKAGE_STARTED";
    public static final String BROADCAST_EXTRACT_PACKAGE_PROGRESS_INFO = "BROADCAST_EXTRACT_PACKAGE_PROGRESS_INFO";
    public static final String BROADCAST_EXTRACT_PACKAGE_FINISHED = "BROADCAST_EXTRACT_PACKAGE_FINISHED";
    /**
     * The extras carry the package identifier and the progress value in the low-level intents.
     */
    public static final String BROADCAST_PARAM_PACKAGE_IDENTIFIER = "BROADCAST_PARAM_PACKAGE_IDENTIFIER";
    public static final String BROADCAST_PARAM_PROGRESS = "BROADCAST_PARAM_PROGRESS";

    /**
     * These UI-facing actions are re-sent by the receiver when a BROADCAST_EXTRACT_BUNDLE_* action
     * arrives.
     */
    public static final String BROADCAST_EXTRACT_PREBUNDLED_EVENTS_STARTED = "BROADCAST_EXTRACT_PREBUNDLED_EVENTS_STARTED";
    public static final String BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FINISHED = "BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FINISHED";
    public static final String BROADCAST_EXTRACT_PREBUNDLED_EVENTS_PROGRESS_INFO = "BROADCAST_EXTRACT_PREBUNDLED_EVENTS_PROGRESS_INFO";
    public static final String BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FAILED = "BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FAILED";
    /**
     * Sent only when copying the events bundle out of the assets fails.
     */
    public static final String BROADCAST_COPY_PREBUNDLED_EVENTS_BUNDLE_FAILED = "BROADCAST_COPY_PREBUNDLED_EVENTS_BUNDLE_FAILED";

    public static final String BROADCAST_EXTRACT_APP_CONFIGURATION_STARTED = "BROADCAST_EXTRACT_APP_CONFIGURATION_STARTED";
    public static final String BROADCAST_EXTRACT_APP_CONFIGURATION_FINISHED = "BROADCAST_EXTRACT_APP_CONFIGURATION_FINISHED";

    /**
     * These per-event actions carry BROADCAST_PARAM_EVENT_IDENTIFIER so the UI can update a single
     * event.
     */
    public static final String BROADCAST_EXTRACT_EVENT_CONTENT_STARTED = "BROADCAST_EXTRACT_EVENT_CONTENT_STARTED";
    public static final String BROADCAST_EXTRACT_EVENT_CONTENT_PROGRESS_INFO = "BROADCAST_EXTRACT_EVENT_CONTENT_PROGRESS_INFO";
    public static final String BROADCAST_EXTRACT_EVENT_CONTENT_FINISHED = "BROADCAST_EXTRACT_EVENT_CONTENT_FINISHED";
    public static final String BROADCAST_EVENT_UPDATE_CHECKED = "BROADCAST_EVENT_UPDATE_CHECKED";
    public static final String BROADCAST_EVENT_UPDATE_ERROR = "BROADCAST_EVENT_UPDATE_ERROR";
    public static final String BROADCAST_EVENT_UPDATE_FINISHED = "BROADCAST_EVENT_UPDATE_FINISHED";
    public static final String BROADCAST_PACKAGE_UPDATE_IN_PROGRESS = "BROADCAST_PACKAGE_UPDATE_IN_PROGRESS";
    public static final String BROADCAST_EVENT_NO_UPDATES = "BROADCAST_EVENT_NO_UPDATES";
    public static final String BROADCAST_EVENT_STATUS_UPDATED = "BROADCAST_EVENT_STATUS_UPDATED";
    public static final String BROADCAST_EVENT_PACKAGE_UPDATE_READY_TO_INSTALL = "BROADCAST_EVENT_PACKAGE_UPDATE_READY_TO_INSTALL";
    public static final String BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED = "BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED";
    public static final String BROADCAST_PARAM_EVENT_IDENTIFIER = "BROADCAST_PARAM_EVENT_IDENTIFIER";
    public static final String BROADCAST_PARAM_PACKAGE_NAME = "BROADCAST_PARAM_PACKAGE_NAME";

    public static final String BROADCAST_UPDATE_UI = "BROADCAST_UPDATE_UI";
    public static final String BROADCAST_UPDATE_NAVIGATION_BAR = "BROADCAST_UPDATE_NAVIGATION_BAR";
    /**
     * The key text equals PACKAGE_NAME_GENERAL.
     */
    public static final String BROADCAST_PARAM_IS_USER_APP_ONLY = "android_general";

    // broadcast receiver that will trigger UI updates and notify the UI about extraction progress
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        // Each branch maps one incoming action to a UI broadcast. The package branches also update
        // the matching Event's status and progress.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The bundle-level branches pass events through unchanged apart from copying the
            // progress value.
            if (intent.getAction().equals(EventsManager.BROADCAST_EXTRACT_BUNDLE_STARTED)) {

                // notify the UI about this event
                Intent updateMainActivityUIIntent = new Intent(EventsManager.BROADCAST_EXTRACT_PREBUNDLED_EVENTS_STARTED);
                EventsManager.this.weakContext.get().sendBroadcast(updateMainActivityUIIntent);

            } else if (intent.getAction().equals(EventsManager.BROADCAST_EXTRACT_BUNDLE_FINISHED)) {

                // notify the UI about this event
                Intent updateMainActivityUIIntent = new Intent(EventsManager.BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FINISHED);
                EventsManager.this.weakContext.get().sendBroadcast(updateMainActivityUIIntent);

            } else if (intent.getAction().equals(EventsManager.BROADCAST_EXTRACT_BUNDLE_PROGRESS_INFO)) {

                // extract progress information (percentage)
                float progress = intent.getFloatExtra(EventsManager.BROADCAST_PARAM_PROGRESS, 0.0f);

                // notify the UI about this event, transmit progress
                Intent updateMainActivityUIIntent = new Intent(EventsManager.BROADCAST_EXTRACT_PREBUNDLED_EVENTS_PROGRESS_INFO);
                // A progress extra that is missing is forwarded as 0.0.
                updateMainActivityUIIntent.putExtra(EventsManager.BROADCAST_PARAM_PROGRESS, progress);
                EventsManager.this.weakContext.get().sendBroadcast(updateMainActivityUIIntent);

            }else if (intent.getAction().equals(EventsManager.BROADCAST_EXTRACT_BUNDLE_FAILED)) {

                // notify the UI about this event
                Intent updateMainActivityUIIntent = new Intent(EventsManager.BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FAILED);
                EventsManager.this.weakContext.get().sendBroadcast(updateMainActivityUIIntent);

            } else if (intent.getAction().equals(EventsManager.BROADCAST_EXTRACT_PACKAGE_STARTED)) {

                // check if this is an extraction start broadcast for an app configuration package
                String packageIdentifier = intent.getStringExtra(EventsManager.BROADCAST_PARAM_PACKAGE_IDENTIFIER);
                // The configuration package only gets a started notice. Other identifiers are
                // looked up as events, and ones that match no event are ignored.
                if (packageIdentifier.equals(EventsManager.PACKAGE_NAME_APP_CONFIGURATION)) {

                    // notify the UI
                    Intent updateMainActivityUIIntent = new Intent(EventsManager.BROADCAST_EXTRACT_APP_CONFIGURATION_STARTED);
                    EventsManager.this.weakContext.get().sendBroadcast(updateMainActivityUIIntent);
                } else {

                    // Exceptions in the event branches are printed and dropped, so one bad intent
                    // does not stop later ones.
                    try {
                        // this was an event package, so find the corresponding event in the data source
                        Event eventInPackage = EventsManager.this.getEventWithIdentifier(packageIdentifier);
                        if (eventInPackage != null) {

                            // set flag to "extracting" and progress to 0%
                            eventInPackage.setContentStatus(Event.EventContentStatus.Extracting);
                            // Progress starts at 0 so the UI does not show a value left over from
                            // an earlier extraction.
                            eventInPackage.setContentExtractionProgress(0.0f);

                            // notify the UI about this event
                            Intent updateMainActivityUIIntent = new Intent(EventsManager.BROADCAST_EXTRACT_EVENT_CONTENT_STARTED);
                            updateMainActivityUIIntent.putExtra(EventsManager.BROADCAST_PARAM_EVENT_IDENTIFIER, packageIdentifier);
                            EventsManager.this.weakContext.get().sendBroadcast(updateMainActivityUIIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else if (intent.getAction().equals(EventsManager.BROADCAST_EXTRACT_PACKAGE_FINISHED)) {

                LoggingUtils.logd("inside BROADCAST_EXTRACT_PACKAGE_FINISHED");

                // check if this is an extraction finish broadcast for an app configuration package
                String packageIdentifier = intent.getStringExtra(EventsManager.BROADCAST_PARAM_PACKAGE_IDENTIFIER);
                // The configuration package gets its own finished action; event packages are
                // marked ContentOnDevice below.
                if (packageIdentifier.equals(EventsManager.PACKAGE_NAME_APP_CONFIGURATION)) {
                    LoggingUtils.logd("is PACKAGE_NAME_APP_CONFIGURATION");

                    // notify the UI
                    Intent updateMainActivityUIIntent = new Intent(EventsManager.BROADCAST_EXTRACT_APP_CONFIGURATION_FINISHED);
                    EventsManager.this.weakContext.get().sendBroadcast(updateMainActivityUIIntent);
                } else {
                    LoggingUtils.logd("is event content package");

                    try {
                        // this was an event package, so find the corresponding event in the data source
                        Event eventInPackage = EventsManager.this.getEventWithIdentifier(packageIdentifier);
                        if (eventInPackage != null) {

                            // set flag to "content on device" and reset the progress to 0%
                            eventInPackage.setContentStatus(Event.EventContentStatus.ContentOnDevice);
                            // Progress is reset to 0 after finishing, so the next extraction of
                            // this event starts from zero.
                            eventInPackage.setContentExtractionProgress(0.0f);

                            // notify the UI about this event
                            Intent updateMainActivityUIIntent = new Intent(EventsManager.BROADCAST_EXTRACT_EVENT_CONTENT_FINISHED);
                            updateMainActivityUIIntent.putExtra(EventsManager.BROADCAST_PARAM_EVENT_IDENTIFIER, packageIdentifier);
                            EventsManager.this.weakContext.get().sendBroadcast(updateMainActivityUIIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else if (intent.getAction().equals(EventsManager.BROADCAST_EXTRACT_PACKAGE_PROGRESS_INFO)) {

                // check if this is an extraction progress broadcast for an app configuration package
                String packageIdentifier = intent.getStringExtra(EventsManager.BROADCAST_PARAM_PACKAGE_IDENTIFIER);

                // Progress for the configuration package is dropped; only event packages forward
                // progress.
                if (!packageIdentifier.equals(EventsManager.PACKAGE_NAME_APP_CONFIGURATION)) {

                    try {
                        // this was an event package, so find the corresponding event in the data source
                        float progress = intent.getFloatExtra(EventsManager.BROADCAST_PARAM_PROGRESS, 0.0f);
                        Event eventInPackage = EventsManager.this.getEventWithIdentifier(packageIdentifier);
                        if (eventInPackage != null) {

                            // set the progress to the received value
                            eventInPackage.setContentExtractionProgress(progress);

                            // notify the UI about this event
                            Intent updateMainActivityUIIntent = new Intent(EventsManager.BROADCAST_EXTRACT_EVENT_CONTENT_PROGRESS_INFO);
                            updateMainActivityUIIntent.putExtra(EventsManager.BROADCAST_PARAM_EVENT_IDENTIFIER, packageIdentifier);
                            updateMainActivityUIIntent.putExtra(EventsManager.BROADCAST_PARAM_PROGRESS, progress);
                            EventsManager.this.weakContext.get().sendBroadcast(updateMainActivityUIIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    public static final String SHARED_PREF_LOGGED_ATTENDEE = "SHARED_PREF_LOGGED_ATTENDEE";

    /**
     * A weak reference, set in setContext, through which every broadcast and preference access
     * goes.
     */
    private WeakReference<Context> weakContext;

    /**
     * Set through setAppConfigurationDirectory; config.json is read from android_app_config inside
     * it.
     */
    private File appConfigurationDirectory;
    private File eventsContentDirectory;
    /**
     * The asset paths are set from outside and read by the two extraction methods.
     */
    private String eventsConfigurationPackageFilePathInAssets;
    private String eventsContentBundleFilePathInAssets;

    /**
     * events keeps config order. upComingEvents and pastEvents split it into two sorted parts, and
     * upcomingAndPastEvents joins those parts.
     */
    private ArrayList<Event> events;
    private ArrayList<Event> upcomingAndPastEvents;
    private ArrayList<Event> pastEvents;
    private ArrayList<Event> upComingEvents;
    /**
     * The temp lists are set and read only through their setter and getter here.
     */
    private ArrayList<Event> tempUpComingEvents;
    private ArrayList<Event> tempPastEvents;
    /**
     * Null until setCurrentEvent is called; while null, the preference helpers use the app-wide
     * file.
     */
    private Event currentEvent;

    private String serverUrl;
    private String appType;
    /**
     * 0 until loadDynamicAppConfiguration reads version.
     */
    private int appConfigurationVersion = 0;
    private boolean appLevelLoginEnabled;
    private int appRatingNoOfUses;
    private boolean appRatingEnabled;
    /**
     * A packed color int produced by Color.parseColor from primary_color.
     */
    private int primaryColor;
    private boolean showEventsList;
    private boolean beaconsEnabled;
    private String beaconApiKey;
    private String beaconService;
    private boolean beaconsShowInfoScreen;
    private boolean networkingAttendeeManagementEnabled;
    private String networkingApiHost;
    /**
     * Holds the attendee_management uuid and stays null when the block was never present.
     */
    private String networkingApiKey;
    public boolean networkingXingEnabled;
    public String networkingXingConsumerKey;
    public String networkingXingConsumerSecretKey;
    public boolean networkingLinkedinEnabled;
    public String networkingLinkedinConsumerKey;
    public String networkingLinkedinConsumerSecretKey;
    public boolean networkingFacebookEnabled;
    public String networkingFacebookConsumerKey;
    public String networkingFacebookConsumerSecretKey;

    /**
     * The callback URLs may be null before loading; the LinkedIn and Facebook getters substitute
     * defaults when they are null or empty.
     */
    public String networkingXingCallBackUrl;
    public String networkingLinkedinCallBackUrl;
    public String networkingFacebookCallBackUrl;

    private String networkingXmppHost;
    /**
     * 0 before the first load and 5222 when the key is absent.
     */
    private int networkingXmppPort;

    private boolean networkingCloseEvent;
    /**
     * Mirrors the JSON stored under SHARED_PREF_LOGGED_ATTENDEE; it is set, restored and cleared
     * together with that entry.
     */
    private Attendee loggedAttendee;
}
