/*
 * Serves as the process-wide Application. It installs multidex first, then in onCreate publishes
 * itself and a weak reference to the application context through static fields. onCreate also sets
 * up the Google Analytics tracker, registers the content provider URI, ensures a stored Flurry
 * user id exists and starts the map-navigation executor. Other code reaches it through getInstance
 * and getAppContext, uses its public notification fields as shared state and takes single-thread
 * executors from it. The remaining helpers build the external storage layout and provider URI from
 * the package name, and restartApplication reopens the events list as a new task.
 */
package com.meldavo;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.meldavo.beacons.DalronorBeaconsBootstrapper;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.EventsListActivity;
import com.meldavo.provider.MultiEventContentProvider;
import com.meldavo.utils.FragmentUtils;
import com.dalronor.sdk.bootstrapper.BackgroundDetector;
import com.dalronor.sdk.bootstrapper.DalronorApplicationBootstrapper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MultiEventsApplication extends Application {
    private static MultiEventsApplication multiEventApplication;
    private static WeakReference<Context> weakContext;
    private boolean activityVisible;
    /**
     * These notification fields are public and unsynchronized, and their setters add no checks.
     */
    public String beaconNotificationContent;
    public String beaconNotificationTitle;
    public String beaconNotificationUUID;
    public String beaconNotificationUri;

    private boolean hardwareAccelerated;
    private Tracker mTracker;
    /**
     * Package-private and created lazily by the getters. Each executor runs its tasks one at a
     * time on its own thread.
     */
    ExecutorService mainExecutorService;
    ExecutorService mapNavigationExecutorService;
    public String pushNotificationMeglink;
    public String pushNotificationMessage;
    public String sessionReminder;
    public String sessionReminderEventIcon;
    public String sessionReminderEventIdentifier;
    public String sessionReminderEventName;
    public String sessionReminderUuid;
    private DalronorApplicationBootstrapper dalronorBootstrapper;

    @Override // android.content.ContextWrapper
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed before any class from a secondary dex is loaded, so it runs
        // here rather than in onCreate.
        MultiDex.install(this);
    }

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        multiEventApplication = this;
        weakContext = new WeakReference<>(getApplicationContext());
        // Runs before the content provider and Flurry steps. If the event's analytics key is not
        // yet available, the tracker stays null and getDefaultTracker creates it later.
        initializeGoogleAnalytics();
        MultiEventContentProvider.addContentProviderURI();
        // Writes a new random id only when none is stored yet.
        generateFlurryUserId();
        this.mapNavigationExecutorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Until onCreate sets the field, this returns a new instance with no base context. Methods
     * that need a context, such as getApplicationPackage, cannot be used on that instance.
     */
    public static MultiEventsApplication getInstance() {
        if (multiEventApplication == null) {
            multiEventApplication = new MultiEventsApplication();
        }
        return multiEventApplication;
    }

    /**
     * Throws NullPointerException if called before onCreate, and returns null once the context has
     * been collected.
     */
    public static Context getAppContext() {
        return weakContext.get();
    }

    /**
     * Not recreated after shutdownNow: the field still holds the stopped executor, which rejects
     * new tasks.
     */
    public ExecutorService getMapNavigationExecutorService() {
        if (this.mapNavigationExecutorService == null) {
            this.mapNavigationExecutorService = Executors.newSingleThreadExecutor();
        }
        return this.mapNavigationExecutorService;
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones. The null and isShutdown checks
     * turn a repeat call into a no-op.
     */
    public void shutdownNowMapNavigationExecutorService() {
        if (this.mapNavigationExecutorService != null && !this.mapNavigationExecutorService.isShutdown()) {
            this.mapNavigationExecutorService.shutdownNow();
        }
    }

    public ExecutorService getMainExecutorService() {
        if (this.mainExecutorService == null) {
            this.mainExecutorService = Executors.newSingleThreadExecutor();
        }
        return this.mainExecutorService;
    }

    public void shutdownMainExecutorService() {
        if (this.mainExecutorService != null && !this.mainExecutorService.isShutdown()) {
            this.mainExecutorService.shutdownNow();
        }
    }

    public void generateFlurryUserId() {
        // TextUtils.isEmpty treats an empty stored string the same as a missing one, so both cases
        // get a new id.
        if (!TextUtils.isEmpty(ApplicationManager.getAppSharedPreferences(this).getString(Constants.FLURRY_ID, null))) {
            return;
        }
        String flurryUserId = UUID.randomUUID().toString();
        ApplicationManager.getAppSharedPreferences(this).edit().putString(Constants.FLURRY_ID, flurryUserId).apply();
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public int currentVersionCode(Context context) {
        int code = 0;
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = pkgInfo.versionCode;
            return code;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return code;
        }
    }

    private GoogleAnalytics getGoogleAnalyticsInstance() {
        return GoogleAnalytics.getInstance(this);
    }

    /**
     * Synchronized so that concurrent callers create at most one tracker. While the key is empty
     * it returns null and tries again on the next call.
     */
    public synchronized Tracker getDefaultTracker() {
        if (this.mTracker == null) {
            String gaKey = CurrentEventConfigurationProvider.getGoogleAnalyticsKey();
            if (!TextUtils.isEmpty(gaKey)) {
                this.mTracker = getGoogleAnalyticsInstance().newTracker(gaKey);
            }
        }
        return this.mTracker;
    }

    private void initializeGoogleAnalytics() {
        try {
            // The dispatch period is given in seconds, so stored hits are sent every 30 minutes.
            getGoogleAnalyticsInstance().setLocalDispatchPeriod(1800);
            this.mTracker = getDefaultTracker();
            // These three settings apply only to a tracker created here. A tracker created later
            // by getDefaultTracker does not get them.
            if (this.mTracker != null) {
                this.mTracker.enableExceptionReporting(true);
                this.mTracker.enableAdvertisingIdCollection(false);
                this.mTracker.enableAutoActivityTracking(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new bootstrapper and registers another lifecycle callback, so it should
     * run once. The service is activated and marked as in the foreground before the
     * BackgroundDetector is registered.
     */
    public void initializeDalronorBeacons() {
        String beaconsApiKey = EventsManager.getInstance().getBeaconApiKey();
        this.dalronorBootstrapper = new DalronorBeaconsBootstrapper(this);
        this.dalronorBootstrapper.activateService(beaconsApiKey);
        this.dalronorBootstrapper.hostApplicationInForeground();
        BackgroundDetector backgroundDetector = new BackgroundDetector(this.dalronorBootstrapper);
        registerActivityLifecycleCallbacks(backgroundDetector);
    }

    public DalronorApplicationBootstrapper getDalronorBootstrapper() {
        return this.dalronorBootstrapper;
    }

    public void setBeaconNotificationContent(String beaconNotificationContent) {
        this.beaconNotificationContent = beaconNotificationContent;
    }

    public void setBeaconNotificationTitle(String beaconNotificationTitle) {
        this.beaconNotificationTitle = beaconNotificationTitle;
    }

    public String getBeaconNotificationUri() {
        return this.beaconNotificationUri;
    }

    public void setBeaconNotificationUri(String beaconNotificationUri) {
        this.beaconNotificationUri = beaconNotificationUri;
    }

    public void setBeaconNotificationUUID(String beaconNotificationUUID) {
        this.beaconNotificationUUID = beaconNotificationUUID;
    }

    public boolean isActivityVisible() {
        return this.activityVisible;
    }

    public void setActivityVisible(boolean eventsListActivityVisible) {
        this.activityVisible = eventsListActivityVisible;
    }

    /**
     * Reads the flag from the application instance reached through the context, not from this
     * object. The cast fails if that application is a different class.
     */
    public boolean isHardwareAccelerated(Context context) {
        return ((MultiEventsApplication) context.getApplicationContext()).hardwareAccelerated;
    }

    public void setHardwareAccelerated(Context context, boolean hardwareAccelerated) {
        ((MultiEventsApplication) context.getApplicationContext()).hardwareAccelerated = hardwareAccelerated;
    }

    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // The literal matches Environment.MEDIA_MOUNTED, so any other state, including read-only,
        // counts as not writable.
        return state != null && "mounted".equals(state);
    }

    public boolean isApplicationFilesExistsInDocumentsFolder() {
        // Always checks the public documents folder, even when getExternalStorageDirectory would
        // pick the app-specific directory.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/documents/" + getInstance().getApplicationPackage());
        return file.exists();
    }

    public File applicationFileInDocumentsFolder() {
        return new File(Environment.getExternalStorageDirectory().getPath() + "/documents/" + getInstance().getApplicationPackage() + "/");
    }

    public File applicationUserFileInDocumentsFolder() {
        return new File(Environment.getExternalStorageDirectory().getPath() + "/documents/" + getInstance().getApplicationPackage() + "_user_data/");
    }

    /**
     * Uses the app-specific external files directory when storage is mounted, otherwise public
     * storage plus documents/. Returns null once the weak context is cleared. Example: with
     * directory /x/files and package a.b, getExternalStoragePath gives /x/files/a.b, user data
     * /x/files/a.b_user_data/, content /x/files/a.b/content and the log /x/files/a.b/content/log.
     */
    public String getExternalStorageDirectory() {
        if (weakContext.get() != null) {
            if (isExternalStorageWritable()) {
                return weakContext.get().getExternalFilesDir(null).getAbsolutePath() + "/";
            }
            return Environment.getExternalStorageDirectory().getPath() + "/documents/";
        }
        return null;
    }

    public String getExternalStoragePath() {
        return getExternalStorageDirectory() + getInstance().getApplicationPackage();
    }

    public String getExternalUserDataStoragePath() {
        return getExternalStoragePath() + "_user_data/";
    }

    public String getExternalEventContentStoragePath() {
        return getExternalStoragePath() + "/content";
    }

    public String getExternalAppConfigStoragePath() {
        return getExternalStoragePath() + "/config";
    }

    public String getPermissionsStoragePath() {
        return getExternalStoragePath() + "/permissions";
    }

    public String getExternalEventLogFilePath() {
        return getExternalEventContentStoragePath() + "/log";
    }

    /**
     * With a current event whose identifier is 7, this gives .../a.b/content/7/assets. With no
     * current event it falls back to .../a.b/content/ with a trailing slash.
     */
    public String getExternalEventAssetsStoragePath() {
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            return getExternalEventContentStoragePath() + "/" + currentEvent.getIdentifier() + "/assets";
        }
        return getExternalEventContentStoragePath() + "/";
    }

    public String getApplicationPackage() {
        return getApplicationContext().getPackageName();
    }

    public String getContentProvider() {
        return getInstance().getApplicationPackage() + ".provider.ContentProvider";
    }

    public Uri getContentURI() {
        return Uri.parse("content://" + getContentProvider());
    }

    /**
     * Clears the fragment back stack and finishes the activity before starting EventsListActivity.
     * A null activity does nothing.
     */
    public void restartApplication(FragmentActivity activity) {
        if (activity != null) {
            FragmentUtils.clearFragmentBackStack(activity);
            activity.finish();
            Intent eventsListIntent = new Intent(activity, EventsListActivity.class);
            // SINGLE_TOP | NEW_TASK | CLEAR_TOP | CLEAR_TASK
            eventsListIntent.addFlags(872448000);
            activity.startActivity(eventsListIntent);
        }
    }
}
