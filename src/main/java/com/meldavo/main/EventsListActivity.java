/*
 * Runs the app's start screen: on creation it either prepares a first launch (wiping the app
 * directory, extracting the configuration package, then extracting bundled events on a background
 * thread) or loads the stored events, then loads saved permissions and picks the first fragment
 * from the login and events-list settings. Extraction progress arrives as broadcasts, and the
 * extraction receiver completes the first launch by refreshing the configuration, opening the
 * default event or showing a crash dialog. A second receiver logs the user out when a session or
 * attendee error is broadcast. Both receivers are registered in onStart and unregistered in
 * onStop. Links and notification intents are routed through handleIntents, both at creation and in
 * onNewIntent.
 */
package com.meldavo.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.meldavo.ApplicationManager;
import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.dialogs.MegDialogManager;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.nativenetworking.login.LoginScreenManager;
import com.meldavo.notifications.NotificationLauncher;
import com.meldavo.permissions.PermissionsManager;
import com.meldavo.utils.FileUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.MeglinkUtils;

import java.io.File;

public class EventsListActivity extends BaseActivity
{
    /**
     * Set to true only by removeLoadingScreenView, so once the overlay has been removed, later
     * resumes of this instance skip it.
     */
    private boolean loadingScreenDisplayed;
    /**
     * The overlay currently added over the content; removeLoadingScreenView nulls it once it is
     * detached from its parent.
     */
    private View loadingScreenView;

    /**
     * Receives the four bundled-extraction actions registered in registerBroadcastReceivers; the
     * extraction itself runs on the thread started in performFirstTimeLaunchActions.
     */
    private BroadcastReceiver extractBunldedEventsBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            switch (action)
            {
                case "BROADCAST_EXTRACT_PREBUNDLED_EVENTS_STARTED":

                    Toast.makeText(context, LocalizationManager.getString("bundled_events_extraction_wait"), Toast.LENGTH_SHORT).show();
                    break;

                // Completion clears the first-launch state, so the next onCreate goes through
                // loadEvents instead of extracting again.
                case "BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FINISHED":

                    setAppExtractingBundledEvents(false);
                    setApplicationLaunchedForFirstTime(false);

                    // With the events list enabled the configuration is refreshed. Without it, the
                    // default event opens directly, unless app-level login is enabled, in which
                    // case the fragment chosen by loadFragment stays.
                    if (EventsManager.getInstance().isEventsListEnabled())
                    {
                        performAppConfigurationUpdate(false, false);
                    }
                    else
                    {
                        if (!EventsManager.getInstance().isAppLevelLoginEnabled())
                        {
                            FragmentUtils.launchDefaultEvent(EventsListActivity.this);
                        }
                    }
                    break;

                // A failed copy and a failed extraction share one branch.
                case "BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FAILED":
                case "BROADCAST_COPY_PREBUNDLED_EVENTS_BUNDLE_FAILED":
                    // If the events list is enabled, update the configuration and proceed despite the failure.
                    if (EventsManager.getInstance().isEventsListEnabled())
                    {
                        setApplicationLaunchedForFirstTime(false);
                        performAppConfigurationUpdate(false, false);
                        break;
                    }

                    // Without the events list, the failure is shown in a dialog whose button
                    // force-finishes the activity.
                    MegDialogManager megDialogManager = new MegDialogManager(context);
                    megDialogManager.showExtractionCrashDialogue(new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            forceFinish();
                        }
                    });

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Registered through registerAppReceiver for two actions. An invalid session token calls
     * logoutUser, while a not-activated attendee calls logoutUserCompletely. In both cases the
     * application is restarted only when app-level login is enabled.
     */
    private BroadcastReceiver networkingBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("BROADCAST_SESSION_TOKEN_INVALID"))
            {
                NetworkingUtils.logoutUser(EventsListActivity.this);

                if (EventsManager.getInstance().isAppLevelLoginEnabled())
                {
                    MultiEventsApplication.getInstance().restartApplication(EventsListActivity.this);
                }
            }
            else if (intent.getAction().equals("BROADCAST_ATTENDEE_NOT_ACTIVATED"))
            {
                NetworkingUtils.logoutUserCompletely(EventsListActivity.this);

                if (EventsManager.getInstance().isAppLevelLoginEnabled())
                {
                    MultiEventsApplication.getInstance().restartApplication(EventsListActivity.this);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events_list_activity);

        // The initializing flag stays set only while events and permissions load, and is cleared
        // before the background and first fragment are set up.
        setAppInitializing(true);

        // Execute first time launch actions for example extracting bundled events.
        if (isApplicationLaunchedForFirstTime())
        {
            performFirstTimeLaunchActions();
        }
        else
        {
            // Load existing events.
            loadEvents();
        }

        // Load stored permissions from disk.
        loadPermissionsFromDisk();

        setAppInitializing(false);

        // Set the main background image.
        findViewById(R.id.event_list_main_content_view).setBackground(new BitmapDrawable(getResources(), ApplicationManager.getLoadingBackgroundImage(this)));

        // On a first launch without app-level login this shows the events list even when the list
        // is disabled, because the extraction receiver opens the default event once bundled
        // content is ready.
        loadFragment();

        // A link that starts the activity is handled as one that reaches it while it runs (once
        // the events are on the device; the launcher's own start is handled by loadFragment).
        if (!isApplicationLaunchedForFirstTime() && !Intent.ACTION_MAIN.equals(getIntent().getAction()))
        {
            handleIntents();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The receivers exist only between onStart and onStop, so extraction broadcasts sent while
        // the activity is stopped are not received here.
        registerBroadcastReceivers();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        displayLoadingScreen();

        if (EventsManager.getInstance().isEventsListEnabled())
        {
            // Display Beacon notifications.
            NotificationLauncher mBeaconNotificationLauncher = new NotificationLauncher(this);
            // Beacon notifications are launched on every resume, but only when the events list is
            // enabled.
            mBeaconNotificationLauncher.launch();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // handleIntents reads getIntent(), so the stored intent must be replaced before the call.
        setIntent(intent);

        // handle the intent here.
        handleIntents();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Remove loading view.
        removeLoadingScreenView();
        // The overlay is removed before the receivers are unregistered, so a stopped activity
        // leaves no overlay behind even if its delayed removal has not run yet.
        unregisterBroadcastReceivers();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        loadingScreenDisplayed = false;
    }

    @Override
    public void onBackPressed()
    {

        try
        {
            // With more than one back-stack entry, the current fragment may consume the key by
            // returning true from onKey; otherwise the default handling pops the stack. With one
            // entry or none, the activity finishes instead of showing an empty container.
            int backStackFragmentCount = getSupportFragmentManager().getBackStackEntryCount();
            if (backStackFragmentCount > 1)
            {
                BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                // When no fragment is found in the container, the press does nothing.
                if (fragment != null)
                {
                    // A synthetic ACTION_UP back key is passed, together with the window's decor
                    // view as the source view.
                    if (fragment.onKey(getWindow().getDecorView(), KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)))
                    {
                        // handled by fragment
                    }
                    else
                    {
                        super.onBackPressed();
                    }
                }
            }
            else
            {
                finish();
            }
        } catch (Exception exception)
        {
            // Errors while handling the back press are ignored.
        }
    }

    /**
     * Load events data.
     */
    private void loadEvents()
    {
        // Load the application dynamic configuration.
        boolean dynamicAppConfigurationLoaded = eventsManager.loadDynamicAppConfiguration();
        // The result of forceFinish is not waited for; the method goes on to prepare events and
        // update the status flag in the same call.
        if (!dynamicAppConfigurationLoaded)
        {
            // The app needs to finish if the configuration is not loaded.
            forceFinish();
        }

        // Prepare all loaded events.
        boolean eventsPrepared = eventsManager.prepareEvents();
        if (!eventsPrepared)
        {
            // The app needs to finish if the events are not prepared.
            forceFinish();
        }

        // Recomputes the events content status flag after the configuration and events have been
        // loaded.
        EventsManager.getInstance().updateEventsContentStatusFlag();
    }

    /**
     * According to app configuration, start one fragment at a time
     */
    private void loadFragment()
    {
        // Decision example: login enabled and permissions on disk leads to the list or the default
        // event; login enabled without permissions leads to the login screen; no login, list
        // disabled and not a first launch leads to the default event; every other case shows the
        // events list.
        boolean eventsListEnabled = EventsManager.getInstance().isEventsListEnabled();
        boolean appLaunchedForTheFirstTime = isApplicationLaunchedForFirstTime();

        boolean isAppLevelLoginEnabled = EventsManager.getInstance().isAppLevelLoginEnabled();
        if (isAppLevelLoginEnabled)
        {
            NetworkStateManager networkStateManager = NetworkStateManager.getInstance();
            networkStateManager.getCurrentNetworkState();
            // Check if user has already logged in.
            boolean hasLoggedIn = PermissionsManager.getInstance(this).permissionsExist();

            if (hasLoggedIn)
            {
                // If the user already logged in with app level login,
                // check to show the first event or events list.
                FragmentUtils.openEventsListOrDefaultEvent(this);
            }
            else
            {
                // If there is no user logged and the app requires login open the login screen.
                LoginScreenManager.getInstance(this).openLoginScreen(this, null);
            }
        }
        else
        {
            if (!eventsListEnabled && !appLaunchedForTheFirstTime)
            {
                FragmentUtils.launchDefaultEvent(this);
            }
            else
            {
                FragmentUtils.showEventsListFragment(this);
            }
        }
    }

    @Override
    public void updateActivity()
    {
        super.updateActivity();

        // Restart the application if a networking fragment is shown without app level login, otherwise update the fragment.
        BaseFragment lastFragment = FragmentUtils.getLastFragmentFromStack(this);
        // For example, a networking fragment left on top after app-level login has been turned off
        // triggers a full restart instead of an update.
        if (!EventsManager.getInstance().isAppLevelLoginEnabled() && lastFragment != null && FragmentUtils.isNetworkingFragment(lastFragment))
        {
            MultiEventsApplication.getInstance().restartApplication(this);
        }
        else if (lastFragment != null)
        {
            lastFragment.updateFragment();
        }
    }

    /**
     * Execute first application launch actions.
     */
    private void performFirstTimeLaunchActions()
    {
        // Delete old application document directory recursively.
        deleteExistingAppDirectoryStructure();

        // Extract app configuration files.
        boolean extractSuccess = extractAppConfigurationPackage();
        // loadEvents needs the extracted configuration; when extraction fails, nothing is loaded
        // and no bundled extraction starts.
        if (extractSuccess)
        {
            // Load the dynamic content.
            loadEvents();

            // Extract the bundled content if any.
            Thread extractBundledEventsThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    extractBundledEventsContent();
                }
            });
            extractBundledEventsThread.start();
        }
    }

    /**
     * Deletes the existing app directory structure recursively.
     */
    private void deleteExistingAppDirectoryStructure()
    {
        // The whole external storage path of the application is removed, including any event
        // content from earlier runs.
        File appDirectory = new File(MultiEventsApplication.getInstance().getExternalStoragePath());
        if (appDirectory.exists())
        {
            FileUtils.deleteRecursive(appDirectory);
        }
    }

    /**
     * Extracts all the bundled event content packages.
     */
    private void extractBundledEventsContent()
    {
        // Set the app is extracting events.
        setAppExtractingBundledEvents(true);

        // Extract all the existing bundled events documents.
        EventsManager.getInstance().extractBundledEventsContentPackages();
    }

    /**
     * Loads the stored permissions from disk if available.
     */
    private void loadPermissionsFromDisk()
    {
        // Permissions are loaded only when a stored copy exists, so a fresh install starts with
        // none.
        boolean permissionsExist = PermissionsManager.getInstance(this).permissionsExist();
        if (permissionsExist)
        {
            PermissionsManager.getInstance(this).loadPermissionsFromDisk();
        }
    }

    /**
     * Displays loading screen for a short period of time when the user start another activity and then comes back to start screen.
     */
    private void displayLoadingScreen()
    {
        // With the events list or app-level login, the overlay is removed after 2000 ms. Otherwise
        // it stays until removeLoadingScreenView runs from onStop. Until the first removal, each
        // resume shows it again.
        if (EventsManager.getInstance().isEventsListEnabled() || EventsManager.getInstance().isAppLevelLoginEnabled())
        {
            if (!loadingScreenDisplayed)
            {
                showLoadingScreenView();

                // Will display the screen for 2 seconds.
                final int loadingScreenDelay = 2000;
                // The Handler is created on the main thread in onResume, so the removal also runs
                // there.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        removeLoadingScreenView();
                    }
                }, loadingScreenDelay);
            }
        }
        else
        {
            if (!loadingScreenDisplayed)
            {
                showLoadingScreenView();
            }
        }
    }

    private void showLoadingScreenView()
    {
        // Inflated without a parent and added over the content with MATCH_PARENT, so it covers the
        // whole screen.
        loadingScreenView = View.inflate(this, R.layout.main_loading_screen, null);
        ImageView mainBackgroundImageView = (ImageView) loadingScreenView.findViewById(R.id.mainBackground);
        mainBackgroundImageView.setImageDrawable(new BitmapDrawable(ApplicationManager.getLoadingBackgroundImage(this)));

        addContentView(loadingScreenView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Removes the custom loading screen from the application start.
     */
    private void removeLoadingScreenView()
    {
        if (loadingScreenView != null)
        {
            // The flag is set even when the view is already detached, which stops further overlays
            // for this instance.
            loadingScreenDisplayed = true;

            if (loadingScreenView.getParent() != null)
            {
                ViewGroup vg = (ViewGroup) loadingScreenView.getParent();
                // Invalidating the menu makes the framework call onCreateOptionsMenu again, so the
                // current fragment's items are rebuilt once the overlay is gone.
                supportInvalidateOptionsMenu();
                vg.removeView(loadingScreenView);

                loadingScreenView = null;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Menu creation is delegated to the fragment in the container through an ActionBarMenu
        // wrapper; without a fragment, only the default menu is built.
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null)
        {
            ActionBarMenu actionBarMenu = new ActionBarMenu(menu, this.getResources(), this);
            MenuInflater menuInflater = getMenuInflater();
            fragment.onCreateOptionsMenu(actionBarMenu, menuInflater);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Any item counts as handled whenever a fragment is present; without one, false lets the
        // framework handle the item.
        boolean handled = false;
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null)
        {
            fragment.onOptionsItemSelected(item);
            handled = true;
        }
        return handled;
    }

    // region - intent handler

    private void handleIntents()
    {
        boolean eventsListEnabled = EventsManager.getInstance().isEventsListEnabled();

        String intentAction = getIntent().getAction();
        if (intentAction != null)
        {
            switch (intentAction)
            {
                // Opens another event from an extra meglink. The lookup happens twice: first the
                // meglink is resolved, then the listed instance is fetched by its identifier.
                case "MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT":
                    String meglinkOpenEvent = getIntent().getExtras().getString("MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT_MEGLINK");

                    // If the minimum form meglink is received just ignore it, no action required.
                    if (meglinkOpenEvent.equals("meglink://events") ||
                            meglinkOpenEvent.equals("meglink://events/"))
                    {
                        break;
                    }

                    // Get the event from the meglink.
                    Event eventToOpen = EventsManager.getInstance().getEventFromMeglink(meglinkOpenEvent);
                    // Get the listed instance of the event.
                    eventToOpen = EventsManager.getInstance().getEventWithIdentifier(eventToOpen.getIdentifier());

                    // The activity is finished before the event is launched, so going back from
                    // the event does not return to this screen.
                    finish();
                    FragmentUtils.launchEvent(eventToOpen, this, meglinkOpenEvent);

                    // Reset the action to avoid double handling the same request.
                    getIntent().setAction("");

                    break;
                // onCreate skips handleIntents for ACTION_MAIN, so this branch runs only through
                // onNewIntent.
                case Intent.ACTION_MAIN:
                    FragmentUtils.openEventsListOrDefaultEvent(this);
                    break;

                case Intent.ACTION_VIEW:
                    Uri intentData = getIntent().getData();
                    if (intentData != null)
                    {
                        String meglink = intentData.toString();
                        String decodedBarcode;
                        Event eventFromMeglink;

                        // Links containing "service" carry the event identifier in the
                        // eventIdentifier query parameter. An authentication-in-progress
                        // preference is stored before the event is looked up.
                        if (meglink.contains("service"))
                        {
                            meglink = MeglinkUtils.reconstructMeglinkWithParametersFromUri(intentData);

                            decodedBarcode = intentData.getQueryParameter("eventIdentifier");
                            ApplicationManager.getAppSharedPreferences(this).edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", true).apply();

                            // Get the event from the barcode.
                            eventFromMeglink = EventsManager.getInstance().getEventWithIdentifier(decodedBarcode);

                            // Launch the event directly if it is accessible without app level login and events list,
                            // otherwise open the networking fragment to execute the service request.
                            if (eventFromMeglink != null && !EventsManager.getInstance().isAppLevelLoginEnabled() && !eventsListEnabled && PermissionsManager.getInstance(this).isEventAccessible(eventFromMeglink))
                            {
                                finish();
                                FragmentUtils.launchEvent(eventFromMeglink, this, meglink);
                                // reset the action to avoid double handling the same request
                                getIntent().setAction("");
                            }
                            else
                            {
                                FragmentLauncher.handleNetworkingFragment(this, meglink, null, "", true);
                            }
                        }
                        else
                        {
                            // Reconstruct the meglink to a new form that uses an event id.
                            meglink = MeglinkUtils.constructMeglinkWithEventIdentifier(meglink);

                            // Get the event identifier from the meglink.
                            decodedBarcode = MeglinkUtils.getEventIdentifierFromMeglink(meglink);

                            // Get the event from the barcode.
                            eventFromMeglink = EventsManager.getInstance().getEventWithIdentifier(decodedBarcode);

                            if (eventFromMeglink != null)
                            {
                                if (PermissionsManager.getInstance(this).isEventAccessible(eventFromMeglink))
                                {
                                    // The activity is finished only when the events list is
                                    // disabled; with the list enabled it stays in place under the
                                    // launched event.
                                    if (!eventsListEnabled)
                                    {
                                        finish();
                                    }

                                    FragmentUtils.launchEvent(eventFromMeglink, this, meglink);
                                }
                                
                                // reset the action to avoid double handling the same request
                                getIntent().setAction("");
                            }
                        }
                    }
                    break;

                case "BEACON_NOTIFICATION":
                    // The message URL is stored on the application for later use; nothing is
                    // opened here.
                    String uri = getIntent().getExtras().getString("BROADCAST_PARAM_MESSAGE_URL");
                    if (uri != null)
                    {
                        MultiEventsApplication.getInstance().setBeaconNotificationUri(uri);
                    }
                    break;
            }
        }
    }

    @Override
    public void registerBroadcastReceivers()
    {
        super.registerBroadcastReceivers();

        // The four extraction actions are registered one filter at a time on the same receiver.
        registerReceiver(extractBunldedEventsBroadcastReceiver, new IntentFilter("BROADCAST_COPY_PREBUNDLED_EVENTS_BUNDLE_FAILED"));
        registerReceiver(extractBunldedEventsBroadcastReceiver, new IntentFilter("BROADCAST_EXTRACT_PREBUNDLED_EVENTS_STARTED"));
        registerReceiver(extractBunldedEventsBroadcastReceiver, new IntentFilter("BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FINISHED"));
        registerReceiver(extractBunldedEventsBroadcastReceiver, new IntentFilter("BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FAILED"));

        registerAppReceiver(networkingBroadcastReceiver, "BROADCAST_SESSION_TOKEN_INVALID");
        registerAppReceiver(networkingBroadcastReceiver, "BROADCAST_ATTENDEE_NOT_ACTIVATED");
    }

    @Override
    public void unregisterBroadcastReceivers()
    {
        super.unregisterBroadcastReceivers();

        try
        {
            // An exception from unregistering is logged with a fixed message instead of being
            // propagated.
            if (extractBunldedEventsBroadcastReceiver != null)
            {
                unregisterReceiver(extractBunldedEventsBroadcastReceiver);
            }

            if (networkingBroadcastReceiver != null)
            {
                unregisterReceiver(networkingBroadcastReceiver);
            }
        } catch (Exception e)
        {
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
    }

    // endregion
}
