/*
 * Holds one event's list data (dates, images, title, location, timezone, accessibility) and drives
 * the update cycle for its content packages. Each package name is turned by reflection into a
 * configuration class, and those objects are cached one per class in eventConfigurations.
 * checkForAndDownloadUpdates loads every known configuration and then starts a
 * CheckForContentUpdatesTask, which shares the packageUpdatesInProgress table with this object.
 * Installing a downloaded package copies the current subpackage to a "<dir>_tmp" backup and then
 * copies the update over the content directory. Separate helpers later delete the backup and
 * update, or restore the backup. Download and extraction progress are combined into a single value
 * by getTotalProgress.
 */
package com.meldavo.eventsmanager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.FileUtils;
import com.meldavo.utils.NetworkUtils;
import com.meldavo.utils.Utils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class Event {

  /**
   * Used to locate this event's package directories and passed to each configuration constructor.
   */
  private String identifier;
  private String uuid;
  private EventContentStatus contentStatus;
  private EventAccessibilityStatus accessibilityStatus;

  private String startDate;
  private String endDate;
  private long startDateMillis;
  private long endDateMillis;
  private String listLogoImageFilename;
  private String listLandscapeImageFilename;

  private String listItemTitleText;
  private String listItemLocationText;
  private String timezone;
    
  private float contentDownloadProgress;
  private float contentExtractionProgress;
  /**
   * Replaced only when the previous task has FINISHED and no package updates remain in progress;
   * otherwise checkForAndDownloadUpdates leaves it alone.
   */
  CheckForContentUpdatesTask checkForContentUpdatesTask;

  /**
   * Zero means "not chosen yet": getSelectedDay then loads the value from the database.
   */
  private long selectedDay;

  /**
   * Holds at most one configuration per class, because getConfiguration adds an instance only
   * after finding none of that exact class.
   */
  private ArrayList<EventConfiguration> eventConfigurations = new ArrayList<EventConfiguration>();

  /**
   * The same table is handed to every CheckForContentUpdatesTask; while it has entries, no new
   * check is started.
   */
  private Hashtable<String, PackageUpdateInfo> packageUpdatesInProgress = new Hashtable<String, PackageUpdateInfo>();

  /**
   * Every name here is resolved to a configuration class by loadAllConfigurations before each
   * update check.
   */
  static String[] packageNames = new String[] { "android_analytics", "android_bottom_banner_ads", "android_data", "android_detail_screens",
      "android_eula_screen", "android_general", "android_home_screen", "android_i18n", "android_loading_screen", "android_maps", "android_menu",
      "android_passwords", "android_sessions_screen", "android_sessions_timetable_screen", "android_splash_screen", "android_table_banner_ads",
      "android_titlebar_ads", "android_welcome_video" };

  /**
   * getTotalProgress reports non-zero progress only for Downloading and Extracting.
   */
  public enum EventContentStatus
  {
    Undefined,
    ContentNotOnDevice,
    Downloading,
    Extracting,
    ContentOnDevice
  }

  /**
   * Built from server strings by getAccessibilityStatusFromString.
   */
  public enum EventAccessibilityStatus
  {
    Undefined,
    Accessible,
    ComingSoon,
    Hidden
  }


  /**
   * Content status starts as Undefined and both progress values start at 0.
   */
  public Event(String identifier, String uuid, String startDate, long startTimestampMillis, String endDate, long endTimestampMillis, String listLogoImageFilename,
               String listLandscapeImageFilename, String listItemTitleText, String listItemLocationText, String timezone,
      EventAccessibilityStatus accessibilityStatus)
  {
    this.identifier = identifier;
    this.uuid = uuid;
    this.startDate = startDate;
    this.startDateMillis = startTimestampMillis;
    this.endDate = endDate;
    this.endDateMillis = endTimestampMillis;
    this.listLogoImageFilename = listLogoImageFilename;
    this.listLandscapeImageFilename = listLandscapeImageFilename;
    this.listItemTitleText = listItemTitleText;
    this.listItemLocationText = listItemLocationText;
    this.eventConfigurations = new ArrayList<EventConfiguration>();
    this.timezone = timezone;

    this.accessibilityStatus = accessibilityStatus;
    setContentStatus(EventContentStatus.Undefined);
    setContentDownloadProgress(0.0f);
    setContentExtractionProgress(0.0f);
  }
  
  /*
  * Check for content updates, depending on the connection type and the only-wifi preference.
  * */

  public void checkForContentUpdates(Context context, boolean actionTriggeredByUser)
  {
    SharedPreferences eventPrefs = EventsManager.getEventSharedPreferences(context);
    // The "onlyWifi" preference is false when it has never been set.
    boolean onlyWifi = eventPrefs.getBoolean("onlyWifi", false);

    // Outcomes, with downloadEnabled in brackets: automatic with onlyWifi gives Wi-Fi (true) and
    // 3G (a log line only, no check); automatic without onlyWifi gives Wi-Fi (true) and 3G
    // (false); user with onlyWifi gives Wi-Fi (true) and 3G (false); user without onlyWifi gives
    // true on either. With no Wi-Fi or 3G connection, nothing happens.
    if (!actionTriggeredByUser)
    {
      if (onlyWifi)
      {
        if (NetworkUtils.isWifiConnected(context))
        {
          checkForAndDownloadUpdates(context, true, actionTriggeredByUser);
        }
        else if (NetworkUtils.is3GConnected(context)) {
            LoggingUtils.logMessage("UPDATES LOG: The user requested update, but preferences are in only wifi and he is on 3g.", null);
        }

      }
      else
      {
        if (NetworkUtils.isWifiConnected(context))
        {
          checkForAndDownloadUpdates(context, true, actionTriggeredByUser);
        }
        else if (NetworkUtils.is3GConnected(context))
        {
          checkForAndDownloadUpdates(context, false, actionTriggeredByUser);
        }
      }

    }
    else /* update requested by the user */
    {
      if (onlyWifi) /* if the user has selected the preference only wifi, apply it even when the download is called by the user */
      {
        if (NetworkUtils.isWifiConnected(context))
        {
          checkForAndDownloadUpdates(context, true, actionTriggeredByUser);
        }
        else if (NetworkUtils.is3GConnected(context))
        {
          checkForAndDownloadUpdates(context, false, actionTriggeredByUser);
        }
      } /* otherwise apply the update, wherever the connection is */
      else
      {
        if (NetworkUtils.isWifiConnected(context))
        {
          checkForAndDownloadUpdates(context, true, actionTriggeredByUser);
        }
        else if (NetworkUtils.is3GConnected(context))
        {
          checkForAndDownloadUpdates(context, true, actionTriggeredByUser);
        }
      }
    }
  }

  /*
 *
 *     Calls the asyncTask responsible to download and extract the Event content.
 *
*/
  public void downloadContent(Context context)
  {
    DownloadAndExtractEventContentTask downloadAndExtractEventContentTask = new DownloadAndExtractEventContentTask(context, this);
		/* execute with an executor to allow download of two events at the same time */
    downloadAndExtractEventContentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Synchronized on this Event, so two concurrent calls cannot both see an absent or finished task
   * and start two checks.
   */
  public synchronized void checkForAndDownloadUpdates(Context context, boolean downloadEnabled, boolean checkForUpdateTriggeredByUser)
  {

    // Every configuration is created and updated before the check task starts.
    loadAllConfigurations();

    // A pending or running task blocks a new one, and so does a finished task while package
    // updates are still recorded.
    if (checkForContentUpdatesTask != null)
    {
      if (checkForContentUpdatesTask.getStatus() == AsyncTask.Status.FINISHED)
      {
        Log.e("************", "Number of package updates in progress: " + packageUpdatesInProgress.size());

        if (packageUpdatesInProgress.size() == 0)
        {
          checkForContentUpdatesTask = new CheckForContentUpdatesTask(context, downloadEnabled, packageUpdatesInProgress, this, checkForUpdateTriggeredByUser);
          checkForContentUpdatesTask.execute();
        }
      }
    }
    else
    {
      checkForContentUpdatesTask = new CheckForContentUpdatesTask(context, downloadEnabled, packageUpdatesInProgress, this, checkForUpdateTriggeredByUser);
      checkForContentUpdatesTask.execute();
    }
  }

  /**
   * Returns false when there is no current event or when either copy fails. The source directories
   * use this event's identifier, while the directory created when missing uses the current event's
   * identifier.
   */
  public boolean applyDownloadedUpdateForPackage(String packageName)
  {
    boolean success = false;

    File eventPackageDirectory = PackageManager.getInstance().getSubpackageDirectory(identifier, packageName);
    File eventPackageUpdateDirectory = PackageManager.getInstance().getSubpackageUpdateDirectory(identifier, packageName);
    File eventContentDirectory = PackageManager.getInstance().getPackageDirectory(identifier);

    Event currentEvent = EventsManager.getInstance().getCurrentEvent();
    success = currentEvent != null ? true : false;

    if (success)
    {

      File packageFile = PackageManager.getInstance().getSubpackageDirectory(currentEvent.getIdentifier(), packageName);
      if (packageFile != null && !packageFile.exists()) {
        packageFile.mkdir();
      }

      // Backs up the live subpackage to a sibling directory named "<subpackage dir>_tmp" before
      // anything is overwritten.
      success = FileUtils.copyFolder(eventPackageDirectory, new File(eventPackageDirectory + "_tmp"));

      if (!success)
      {
        String message = String.format("APPLY LOG: Failed to copy current package to tmp for package '%s'.", packageName);
        LoggingUtils.logi(message);
      }
      else
      {
        // The update directory is copied into the event's package directory, not into the
        // subpackage directory.
        success = FileUtils.copyFolder(eventPackageUpdateDirectory, eventContentDirectory);

        if (!success)
        {
          String message = String.format("APPLY LOG: Failed to copy update to current for package '%s'.", packageName);
          LoggingUtils.logi(message);
        }
        else
        {
          // Calls update() on the cached or newly created configuration before broadcasting that
          // this package's update was installed.
          EventConfiguration configuration = getConfiguration(packageName);
          configuration.update();

          EventsManager.getInstance().sendEventPackageUpdateInstalledBroadcast(identifier, packageName);
        }
      }
    }

    return success;
  }

  /**
   * Removes the "_tmp" backup and the update directory. It does nothing when there is no current
   * event, and it uses the current event's identifier, not this event's.
   */
  public void deleteTmpAndUpdatePackageFiles(String packageName)
  {
    Event currentEvent = EventsManager.getInstance().getCurrentEvent();

    if (currentEvent != null)
    {
      String identifier = currentEvent.getIdentifier();
      File eventPackageDirectory = PackageManager.getInstance().getSubpackageDirectory(identifier, packageName);
      File eventPackageUpdateDirectory = PackageManager.getInstance().getSubpackageUpdateDirectory(identifier, packageName);

      File eventPackageTmpDirectory = new File(eventPackageDirectory + "_tmp");

      if (eventPackageTmpDirectory.exists()) {
        FileUtils.deleteRecursive(eventPackageTmpDirectory);
      }

      if (eventPackageUpdateDirectory.exists()) {
        FileUtils.deleteRecursive(eventPackageUpdateDirectory);
      }
    }
  }

  /**
   * Removes both the live subpackage directory and its update directory for the current event,
   * leaving only the "_tmp" backup if one exists.
   */
  public void deleteCurrentAndUpdatePackageFiles(String packageName)
  {
    Event currentEvent = EventsManager.getInstance().getCurrentEvent();

    if (currentEvent != null)
    {
      String identifier = currentEvent.getIdentifier();
      File eventPackageDirectory = PackageManager.getInstance().getSubpackageDirectory(identifier, packageName);
      File eventPackageUpdateDirectory = PackageManager.getInstance().getSubpackageUpdateDirectory(identifier, packageName);

      if (eventPackageDirectory.exists()) {
        FileUtils.deleteRecursive(eventPackageDirectory);
      }
      if (eventPackageUpdateDirectory.exists()) {
        FileUtils.deleteRecursive(eventPackageUpdateDirectory);
      }
    }
  }

  /**
   * Restores the backup by renaming "<subpackage dir>_tmp" to the subpackage directory. This
   * happens only when the backup exists and a current event is set.
   */
  public void renameTmpToCurrentPackageFile(String packageName)
  {
    Event currentEvent = EventsManager.getInstance().getCurrentEvent();
    if (currentEvent != null) {
      String identifier = currentEvent.getIdentifier();
      File eventPackageDirectory = PackageManager.getInstance().getSubpackageDirectory(identifier, packageName);
      File eventPackageTmpDirectory = new File(eventPackageDirectory + "_tmp");

      if (eventPackageTmpDirectory.exists()) {
        eventPackageTmpDirectory.renameTo(eventPackageDirectory);
      }
    }
  }

  /**
   * Maps the package name to a class name, returns the cached instance of exactly that class, or
   * else builds one, calls update() on it and caches it. Returns null when the class is missing or
   * cannot be built.
   */
  public EventConfiguration getConfiguration(String packageName)
  {
    EventConfiguration configuration = null;

    String configurationClassName = getConfigurationClassNameByPackageName(packageName);

    Class configurationClass;
    try {
      configurationClass = Class.forName(configurationClassName);
    } catch (ClassNotFoundException e) {
      String message = String.format("Cannot find appropriate configuration class for package with name '%s' ", packageName);
      LoggingUtils.logMessage(message, e);
      return null;
    }

    for (EventConfiguration nextEventConfiguration : eventConfigurations) {
      // Compares exact classes, so an instance of a subclass does not count as a match.
      if (nextEventConfiguration.getClass() == configurationClass) {
        configuration = nextEventConfiguration;
        break;
      }
    }

    if (configuration == null) {

      try {
        // The class needs a public constructor that takes a single String; this event's identifier
        // is passed to it.
        Constructor constructor = configurationClass.getConstructor(String.class);
        configuration = (EventConfiguration) constructor.newInstance(identifier);

        if (configuration != null) {
          configuration.update();
          eventConfigurations.add(configuration);
        }

      } catch (Exception e) {
        String message = String.format("Cannot find appropriate constructor or cannot instantiate configuration class for package with name '%s' ", configurationClass.getSimpleName());
        LoggingUtils.logMessage(message, e);
        configuration = null;
      }
    }

    return configuration;
  }

  public ArrayList<EventConfiguration> getEventConfigurations()
  {
    return eventConfigurations;
  }

  public boolean isPastEvent()
  {
    // An event whose end time equals the current time already counts as past.
    final long currentTimestamp = System.currentTimeMillis();
    return (currentTimestamp >= endDateMillis);
  }

  /**
   * Example: Downloading at 0.5 gives 0.375. Extracting with download at 1.0 and extraction at 0.4
   * gives 0.75 + 0.1 = 0.85. Extracting with download progress at 0 reports the extraction
   * progress alone. Any other status gives 0.
   */
  public float getTotalProgress()
  {
    float totalProgress = 0f;
    final float contentDownloadProgressProportion = 0.75f;
    float contentExtractionProgressProportion = 1 - contentDownloadProgressProportion;

    if (contentStatus == EventContentStatus.Downloading)
    {
      totalProgress = contentDownloadProgress * contentDownloadProgressProportion;
    }

    else if (contentStatus == EventContentStatus.Extracting)
    {
      totalProgress = contentDownloadProgress != 0f ? (contentDownloadProgressProportion + contentExtractionProgress * contentExtractionProgressProportion) : contentExtractionProgress;
    }

    return totalProgress;
  }

  public boolean isPackageUpdatesInProgress() {
    // True only when the shared table holds at least one entry.
    return packageUpdatesInProgress != null ? packageUpdatesInProgress.size() == 0 ? false : true : false;
  }

  public boolean isUpcoming() {
    // Compares against the end date, so an ongoing event is also upcoming; at exactly the end
    // time, both this and isPastEvent return true.
    final long currentTimestamp = System.currentTimeMillis();
    return (currentTimestamp <=  getEndDateMillis());
  }

  private void loadAllConfigurations() {

    for (String nextPackageName : packageNames) {
      getConfiguration(nextPackageName);
    }
  }

  /**
   * "android_sessions_timetable_screen" becomes
   * "com.meldavo.eventsmanager.configurations.SessionsTimetableScreenConfiguration".
   * Every "android_" occurrence is removed, and StringTokenizer skips empty tokens between
   * repeated underscores.
   */
  private String getConfigurationClassNameByPackageName(String packageName) {

    StringBuilder configurationClassName = new StringBuilder();
    configurationClassName.append("com.meldavo.eventsmanager.configurations.");

    String pkgName = packageName.replace("android_", "");
    StringTokenizer st = new StringTokenizer(pkgName, "_");

    while (st.hasMoreElements()) {
      StringBuilder nextToken = new StringBuilder(st.nextToken());
      // Only the first character of each token is upper-cased, e.g. "bottom_banner_ads" gives
      // "BottomBannerAds"; the rest of each token keeps its case.
      nextToken.setCharAt(0, Character.toUpperCase(nextToken.charAt(0)));
      configurationClassName.append(nextToken);
    }

    configurationClassName.append("Configuration");

    return configurationClassName.toString();
  }

  /* Get the Event ID */
  public String getIdentifier()
  {
    return identifier;
  }

  public String getUuid()
  {
    return uuid;
  }

  public long getEndDateMillis() {
    return endDateMillis;
  }

  public long getStartDateMillis() {
    return startDateMillis;
  }

  public String getStartDate() {
    return startDate;
  }

  public String getEndDate() {
    return endDate;
  }

  /* Get the image to display in the event list */
  public Bitmap getListItemImage()
  {
    // Looks in the "android_app_config" subfolder of the app configuration directory; a missing
    // file gives null rather than an exception.
    File appConfigDir = EventsManager.getInstance().getAppConfigurationDirectory();
    File imageFile = new File(appConfigDir, "android_app_config/" + listLogoImageFilename);

    if (!imageFile.exists())
    {
      return null;
    }

    return Utils.getDecodedBitmapFromFile(imageFile.getAbsolutePath());
  }

  /* Get the image to display in the event list */
  public Bitmap getListLandscapeImage() {
    // Resolved the same way as the list logo, but from the landscape file name.
    File appConfigDir = EventsManager.getInstance().getAppConfigurationDirectory();
    File imageFile = new File(appConfigDir, "android_app_config/" + listLandscapeImageFilename);

    if (!imageFile.exists()) {
      return null;
    }

    return Utils.getDecodedBitmapFromFile(imageFile.getAbsolutePath());
  }

  /* Get the title for the event in the list */
  public String getListItemTitleText()
  {
    return listItemTitleText;
  }

  public String getListItemLocationText()
  {
    return listItemLocationText;
  }

  public EventAccessibilityStatus getAccessibilityStatus()
  {
    return accessibilityStatus;
  }

  public EventContentStatus getContentStatus()
  {
    return contentStatus;
  }

  public void setContentExtractionProgress(float progress)
  {
    contentExtractionProgress = progress;
  }

  public void setContentStatus(EventContentStatus status)
  {
    contentStatus = status;
  }

  public void setContentDownloadProgress(float progress)
  {
    contentDownloadProgress = progress;
  }

  public float getContentDownloadProgress()
  {
    return contentDownloadProgress;
  }

  public ContentValues getSelectedEvent(Context context) {
    // The result comes from the database query alone and does not depend on this object's fields.
    return DBQueriesProvider.getDBEventQuery().toContentValues(context);
  }

  public static String getVersion(Context context) {
    String version = null;

    // Returns null when the version query yields no values.
    ContentValues values = DBQueriesProvider.getDBVersionQuery().toContentValues(context);
    if( values != null) {
      version = values.getAsString(EntityColumns.VERSION);
    }

    return version;
  }

  public TimeZone getTimeZone() {

    // A null or empty timezone falls back to "Europe/Berlin"; TimeZone.getTimeZone returns GMT for
    // an ID it does not recognise.
    String timeZoneId = !TextUtils.isEmpty(timezone) ? timezone : "Europe/Berlin";
    return TimeZone.getTimeZone(timeZoneId);
  }

  public long getSelectedDay(Context context) {

    Event currentEvent = EventsManager.getInstance().getCurrentEvent();

    // Loaded lazily from the current event's database start time and cached once it is non-zero;
    // if the query returns nothing, it stays 0 and is retried on the next call.
    if (selectedDay == 0 && currentEvent != null) {

      ContentValues selectedEventCv = currentEvent.getSelectedEvent(context);

      if (selectedEventCv != null) {
        Calendar calendar = DateTimeUtils.parseDatabaseTimeToCalendar(selectedEventCv.getAsString(EntityColumns.START_TIME_EPOCH));
        selectedDay = calendar.getTimeInMillis();
      }
    }
    return selectedDay;
  }

  public void setSelectedDay(long selectedDay) {
    // Setting 0 makes the next getSelectedDay call reload the value from the database.
    this.selectedDay = selectedDay;
  }

  public static EventAccessibilityStatus getAccessibilityStatusFromString(String accessibilityString)
  {
    // Matching ignores case: "visible" gives Accessible, "hidden" gives Hidden, "disabled" gives
    // ComingSoon, and any other string gives Undefined; a null argument throws.
    return (accessibilityString.equalsIgnoreCase("visible")) ? EventAccessibilityStatus.Accessible :
        (accessibilityString.equalsIgnoreCase("hidden")) ? EventAccessibilityStatus.Hidden :
            (accessibilityString.equalsIgnoreCase("disabled")) ? EventAccessibilityStatus.ComingSoon
                : EventAccessibilityStatus.Undefined;
  }
}
