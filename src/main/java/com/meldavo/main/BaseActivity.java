package com.meldavo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.meldavo.ApplicationManager;
import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.beacons.BeaconsManager;
import com.meldavo.dialogs.MegDialogManager;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.messaging.NNMessagingManager;
import com.meldavo.nativenetworking.messaging.conversation.ConversationFragment;
import com.meldavo.notifications.Crouton;
import com.meldavo.permissions.PermissionsManager;
import com.meldavo.push.AmazonPushNotificationService;
import com.meldavo.utils.FileUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.utils.StylesAndThemesUtils;

import java.io.File;

public class BaseActivity extends AppCompatActivity {
	ApplicationManager applicationManager;
	EventsManager eventsManager;
	// -------------------- RATE APP
	private int RATE_APP = 1;
	private AlertDialog rateAppAlert;
	private final Handler rateAppHandler = new Handler();
	// -------------------- UPDATING PROCESSES
	private boolean appInitializing = false;
	private boolean appExtractingBundledEvents = false;
	private boolean appPerformingConfigurationUpdate = false;

	// -------------------- LIFECYCLE METHODS
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// keep track of state of activity
		MultiEventsApplication.getInstance().setActivityVisible(true);

		// set theme
		setApplicationTheme();
		// ensure hardware acceleration
		setHardwareAccelerated();
		// If current version is first run, delete all files from the
		// documents folder.
		if (isApplicationLaunchedForFirstTime()) {
			checkAndDeleteFilesInDocumentsFolder();
		}
		// setup airbrake library
		LoggingUtils.setupAirbrake(BaseActivity.this);
		// update preference key with current version code
		setApplicationCodeVersion();
		// get app manager instance
		setupApplicationManager();
		// get events manager instance - THIS MUST BE BEFORE ANY OTHER METHODS
		// ARE CALLED ON IT
		setupEventsManager();
		// start SNS service
		startAmazonSnsService();
		// start beacon service
		startBeaconService();
		// Update the security provider through Google Play Services when needed.
		updateAndroidSecurityProvider(BaseActivity.this);
		// register broadcast receivers
		registerBroadcastReceivers();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// keep track of state of activity
		MultiEventsApplication.getInstance().setActivityVisible(true);

		if (PermissionsManager.getInstance(BaseActivity.this).permissionsExist()) {
			// check if any updates for permissions exist
			PermissionsManager.getInstance(BaseActivity.this).checkForPermissionsUpdates();
		}
		// show rate this app dialog
		displayRateThisAppDialog();

		// fetch logged attendee from server
		if (EventsManager.getInstance().isNetworkingAttendeeManagementEnabled()) {
			// fetch the logged attendee details
			NativeNetworkingManager.getInstance(BaseActivity.this).fetchLoggedAttendeeDetailsFromServer(false);
		}
		// register the device to networking
		NativeNetworkingManager.getInstance(BaseActivity.this).registerDeviceToNetworking();

		performAppConfigurationUpdate(false, false);

	}

	@Override
	public void onStart() {
		super.onStart();
		// start Flurry session
		startFlurry();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// keep track of state of activity
		MultiEventsApplication.getInstance().setActivityVisible(false);
		// stop flurry session
		FlurryAgent.onEndSession(BaseActivity.this);
		// unregister broadcast receivers
		unregisterBroadcastReceivers();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregister broadcast receivers
		unregisterBroadcastReceivers();
		// cancel the pending rate app dialog
		rateAppHandler.removeCallbacksAndMessages(null);
		// dismiss alert
		if (rateAppAlert != null) {
			rateAppAlert.dismiss();
		}

		// keep track of state of activity
		MultiEventsApplication.getInstance().setActivityVisible(false);

		// cancel all croutons before destroying the activity
		Crouton.cancelAllCroutons();

	}

	// -------------------- PUBLIC METHODS
	public void setApplicationLaunchedForFirstTime(boolean firstTime) {
		// store the first launch flag
		ApplicationManager.getAppSharedPreferences(BaseActivity.this).edit().putBoolean("APPLICATION_LAUNCHED_FIRST_TIME", firstTime).apply();
	}

	public boolean isApplicationLaunchedForFirstTime() {
		return ApplicationManager.getAppSharedPreferences(BaseActivity.this).getBoolean("APPLICATION_LAUNCHED_FIRST_TIME", true);
	}

	public void displayDialog(int id) {
		ContextThemeWrapper context = new ContextThemeWrapper(BaseActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		switch (id) {
			case 1:
				alertDialogBuilder.setTitle(String.format(LocalizationManager.getString("rate_app_prompt_title"), getResources().getString(R.string.app_name)))
						.setMessage(LocalizationManager.getString("rate_app_prompt_message"))
						.setCancelable(false)
						.setNegativeButton(LocalizationManager.getString("rate_app_prompt_rate"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									ApplicationManager.getAppSharedPreferences(BaseActivity.this).edit().putBoolean("SHOW_RATE_DIALOG", false).apply();
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BaseActivity.this.getPackageName())));
								} catch (Exception e) {
									e.printStackTrace();
								}
								dialog.dismiss();
							}
						})
						.setNeutralButton(LocalizationManager.getString("rate_app_prompt_later"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// launch counter is reset
								ApplicationManager.getAppSharedPreferences(BaseActivity.this).edit().putInt("APPLICATION_RATE_APP_LAUNCH_COUNTER", 0).apply();
								dialog.dismiss();
							}
						})
						.setPositiveButton(LocalizationManager.getString("rate_app_prompt_cancel"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// cancel button does not show the dialog again
								ApplicationManager.getAppSharedPreferences(BaseActivity.this).edit().putBoolean("SHOW_RATE_DIALOG", false).apply();
								dialog.dismiss();
							}
						});

				if (rateAppAlert == null) {
					rateAppAlert = alertDialogBuilder.create();
				}
				if (!rateAppAlert.isShowing() && !((Activity) BaseActivity.this).isFinishing()) {
					rateAppAlert.show();
				}

				break;
		}
	}

	public void startBeaconService() {
		// get beacons manager instance
		BeaconsManager beaconsManager = BeaconsManager.getInstance(getApplicationContext());
		// check if beacon service is available and not already started
		if (beaconsManager.isBeaconServiceAvailable() && !beaconsManager.isBeaconServiceStarted()) {
			beaconsManager.startScanning(BaseActivity.this);
		}
	}

	public boolean extractAppConfigurationPackage() {
		// extract configuration package
		boolean installationSuccess = eventsManager.extractAppConfigurationPackage(true);
		// check for any errors
		if (!installationSuccess) {
			// try to update the configuration package
			performAppConfigurationUpdate(true, true);
			return false;
		} else {
			return true;
		}
	}

	public void performAppConfigurationUpdate(boolean requestedByUser, boolean updateRequestedByExtractionFailure) {
		boolean appLaunchedForFirstTime = isApplicationLaunchedForFirstTime();
		if ((!appLaunchedForFirstTime && appConfigurationUpdateCanBePerformed()) || (updateRequestedByExtractionFailure && !isAppPerformingConfigurationUpdate())) {
			// call check and download to see if any updates exist
			EventsManager.getInstance().checkAndDownloadAppConfigurationUpdates(requestedByUser, updateRequestedByExtractionFailure);
		}
	}
	// -------------------- SETTERS and GETTERS
	public void setAppInitializing(boolean initializing) {
		appInitializing = initializing;
	}

	public void setAppExtractingBundledEvents(boolean extractingBundledEvents) {
		appExtractingBundledEvents = extractingBundledEvents;
	}

	public boolean appConfigurationUpdateCanBePerformed() {
		return !isAppPerformingConfigurationUpdate() && !isAppInitializing() && !isAppExtractingBundledEvents() && !EventsManager.getInstance().eventContentIsBeingDownloadedOrExtracted();
	}

	public boolean isAppPerformingConfigurationUpdate() {
		return appPerformingConfigurationUpdate;
	}

	public void forceFinish() {
		setApplicationLaunchedForFirstTime(true);
		finish();
	}

	public void updateActivity() {

	}

	// -------------------- BROADCAST RECEIVERS
	private BroadcastReceiver networkingBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BROADCAST_UPDATE_PERMISSIONS_FINISHED")) {
				Event currentEvent = EventsManager.getInstance().getCurrentEvent();
				if (currentEvent == null) {
					// launch either events list OR default event
					FragmentUtils.openEventsListOrDefaultEvent(BaseActivity.this);
				} else {
					// check if current event is accessible
					boolean currentEventAccessible = true;
					if (EventsManager.getInstance().isAppLevelLoginEnabled() && EventsManager.getInstance().isNetworkingAttendeeManagementEnabled()) {
						currentEventAccessible = PermissionsManager.getInstance(BaseActivity.this).isEventAccessible(currentEvent);
					}
					if (!currentEventAccessible) {
						// not accessible so return to events list. if its not available, then log out and return to app root.
						Toast.makeText(BaseActivity.this, LocalizationManager.getString("event_not_accessible"), Toast.LENGTH_LONG).show();
						if (!EventsManager.getInstance().isEventsListEnabled()) {
							// logout
							NetworkingUtils.logoutUser(BaseActivity.this);
							// relaunches application
							MultiEventsApplication.getInstance().restartApplication(BaseActivity.this);
						} else {
							// return to events list
							finish();
						}
					} else {
						// networking only - so check if current event is
						// accessible
						boolean currentEventNetworkingAccessible = PermissionsManager.getInstance(BaseActivity.this).isNetworkingAccessibleForEvent(currentEvent);
						if (!currentEventNetworkingAccessible) {
							Toast.makeText(BaseActivity.this, LocalizationManager.getString("networking_not_accessible"), Toast.LENGTH_SHORT).show();
							// logout the attendee
							NetworkingUtils.logoutUser(BaseActivity.this);
						}
					}
				}

			}
		}
	};

	// receiver for android connectivity manager
	private BroadcastReceiver androidConnectivityManagerBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkStateManager.getInstance().updateNetworkState(intent, context.getApplicationContext());
		}
	};

	// receiver for updating network state
	private BroadcastReceiver networkStateBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkStateManager.NetworkState currentState = NetworkStateManager.getInstance().getCurrentNetworkState();
			NetworkStateManager.NetworkState previousState = NetworkStateManager.getInstance().getPreviousNetworkState();

			// connect to server only if it had been offline and networking attendee management is enabled
			if (previousState == NetworkStateManager.NetworkState.Offline && currentState == NetworkStateManager.NetworkState.Online && EventsManager.getInstance().isNetworkingAttendeeManagementEnabled()) {
				NNMessagingManager.getInstance(BaseActivity.this.getApplicationContext()).connectToMessagingServerImmediate();
			}
		}
	};

	// tracks the progress of app configuration updates
	private BroadcastReceiver appConfigurationUpdateBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
				case "BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_STARTED":
					appPerformingConfigurationUpdate = true;
					break;

				case "BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED":
					boolean updatesExist = intent.getBooleanExtra("BROADCAST_PARAM_ACTION_UPDATE_EXISTS", false);
					boolean extractionFail = intent.getExtras().getBoolean("BROADCAST_PARAM_ACTION_TRIGGERED_BY_EXTRACTION_FAIL", false);

					if (updatesExist) {
						// updates exist so install them
						installAppConfigurationUpdate(extractionFail);
					}
					// end config update
					appPerformingConfigurationUpdate = false;
					break;

				case "BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FAILED":
					boolean triggeredByAction = intent.getExtras().getBoolean("BROADCAST_PARAM_ACTION_TRIGGERED_BY_USER", false);
					boolean extractionFailure = intent.getExtras().getBoolean("BROADCAST_PARAM_ACTION_TRIGGERED_BY_EXTRACTION_FAIL", false);

					if (triggeredByAction) {
						// show error message
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, LocalizationManager.getString("app_update_error"), Toast.LENGTH_SHORT).show();
							}
						});
					}
					if (extractionFailure) {
						// extraction failed and we couldn't download the configuration so we cannot continue, quit the app
						forceFinish();
					}
					// end config update
					appPerformingConfigurationUpdate = false;
					break;
			}
		}
	};

	private BroadcastReceiver notificationsBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MegDialogManager megDialogManager = new MegDialogManager(context);

			// Push notification for Meglink to launch Events List
			if (intent.getAction().equals("MULTI_EVENT_LAUNCH_EVENTS_LIST")) {
				// meglink
				String meglink = intent.getStringExtra("MULTI_EVENT_LAUNCH_EVENTS_LIST_MEGLINK");

				// display dialog with meglink
				megDialogManager.showChangeEventDialog(meglink);
			}
			// Push notification actions
			else if (intent.getAction().equals("SINGLE_EVENT_PUSH_NOTIFICATION_INTENT_ACTION") || intent.getAction().equals("MULTI_EVENT_PUSH_NOTIFICATION_INTENT_ACTION")) {
				String message = intent.getStringExtra("PUSH_NOTIFICATION_MESSAGE_EXTRA");
				String meglink = intent.getStringExtra("PUSH_NOTIFICATION_MEGLINK_EXTRA");
				if (!TextUtils.isEmpty(message)) {
					megDialogManager.showPushNotificationDialog(message, meglink);
				}
			}
			// Message Received broadcast
			else if (intent.getAction().equals("BROADCAST_MESSAGE_RECEIVED")) {
				// get remote attendee uuid
                String remoteAttendeeUuid = intent.getStringExtra("BROADCAST_PARAM_RESULT");
				// check if conversation of the same sender is visible
				boolean displayMessageNotification = true;
				BaseFragment currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
				// check if current visible fragment is a conversation
				if (currentFragment instanceof ConversationFragment) {
					// get the conversation remote participant
					Attendee remoteParticipant = ((ConversationFragment) currentFragment).getRemoteParticipant();
					// check if the id of the remote participant matches that of the received message. If its valid, hide notification
					if (remoteParticipant != null && remoteAttendeeUuid.equalsIgnoreCase(remoteParticipant.getUuid())) {
						displayMessageNotification = false;
					}
				}
				// check if you need to display notification
				if (displayMessageNotification) {
					megDialogManager.showNetworkingMessageNotification(remoteAttendeeUuid);
				}
			}
			// Meeting Received broadcast
			else if (intent.getAction().equals("BROADCAST_NETWORKING_MEETING_RECEIVED")) {
                String meetingUuid = intent.getStringExtra("BROADCAST_PARAM_RESULT");
				int meetingInviteStatus = intent.getIntExtra("BROADCAST_SECOND_PARAM_RESULT", 0);
				megDialogManager.showNetworkingMeetingMessageNotification(meetingUuid, meetingInviteStatus);
			}
			// Session Reminder Notification
			else if (intent.getAction().equals("sessionReminderMessageReceived")) {
				String message = intent.getStringExtra(Intent.EXTRA_TEXT);
				String sessionUuid = intent.getStringExtra("NOTIFICATION_SESSION_UUID");
				String eventIdentifier = intent.getStringExtra("NOTIFICATION_SESSION_EVENT_IDENTIFIER");
				megDialogManager.showSessionReminderNotificationDialog(message, sessionUuid, eventIdentifier);
			} else if (intent.getAction().equals("BROADCAST_BEACON_EVENT")) {
				// message content
				String messageContent = intent.getStringExtra("BROADCAST_PARAM_MESSAGE_CONTENT");
				// message url
				String messageUrl = intent.getStringExtra("BROADCAST_PARAM_MESSAGE_URL");
				if (!TextUtils.isEmpty(messageUrl)) {
					messageUrl = MeglinkUtils.constructMeglinkWithEventIdentifier(messageUrl);
				}
				megDialogManager.showBeaconNotificationDialog(messageContent, messageUrl);
			}
		}
	};
	// -------------------- PRIVATE METHODS
	private void setApplicationTheme() {
		// set application theme
		int currentTheme = StylesAndThemesUtils.getApplicationStyle();
		if (currentTheme != -1) {
			setTheme(currentTheme);
		}
	}

	private void setHardwareAccelerated() {
		// enable hardware acceleration
		try {
			int FLAG_HARDWARE_ACCELERATED = WindowManager.LayoutParams.class.getField("FLAG_HARDWARE_ACCELERATED").getInt(null);
			getWindow().setFlags(FLAG_HARDWARE_ACCELERATED, FLAG_HARDWARE_ACCELERATED);
			MultiEventsApplication.getInstance().setHardwareAccelerated(BaseActivity.this, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkAndDeleteFilesInDocumentsFolder() {
		// check for existence of ME application files in documents folder.
		if (MultiEventsApplication.getInstance().isApplicationFilesExistsInDocumentsFolder() && MultiEventsApplication.getInstance().isExternalStorageWritable()) {
			// delete application folder from documents
			FileUtils.deleteRecursive(MultiEventsApplication.getInstance().applicationFileInDocumentsFolder());
			FileUtils.deleteRecursive(MultiEventsApplication.getInstance().applicationUserFileInDocumentsFolder());
			// make application launch for the first time
			setApplicationLaunchedForFirstTime(true);
		}
	}

	private void setupApplicationManager() {
		// get app manager instance
		if (applicationManager == null) {
			applicationManager = ApplicationManager.getInstance(getApplicationContext());
		}
	}

	private void setupEventsManager() {
		// get events manager instance - THIS MUST BE BEFORE ANY OTHER METHODS
		// ARE CALLED ON IT
		eventsManager = EventsManager.getInstance();
		eventsManager.setContext(getApplicationContext());
		eventsManager.setAppConfigurationDirectory(new File(MultiEventsApplication.getInstance().getExternalAppConfigStoragePath()));
		eventsManager.setEventsContentDirectory(new File(MultiEventsApplication.getInstance().getExternalEventContentStoragePath()));
		// android content and config files in assets
		eventsManager.setEventsContentBundleFilePathInAssets("android_events_content.tar");
		eventsManager.setEventsConfigurationPackageFilePathInAssets("android_app_config.tar");
	}

	private void setApplicationCodeVersion() {
		// update preference key with current version code
		int lastVersionCode = ApplicationManager.getAppSharedPreferences(BaseActivity.this).getInt("APPLICATION_CODE_VERSION", 0);
		int versionCode = MultiEventsApplication.getInstance().currentVersionCode(BaseActivity.this);
		// check if version code changed
		if (lastVersionCode != versionCode) {
			// update last version code.
			ApplicationManager.getAppSharedPreferences(BaseActivity.this).edit().putInt("APPLICATION_CODE_VERSION", versionCode).apply();
			// new version code, treat it as a first launch.
			setApplicationLaunchedForFirstTime(true);
		}
	}

	private void displayRateThisAppDialog() {
		boolean allowRatingDialog = EventsManager.getInstance().isAppRatingEnabled();
		boolean isRatingDialogToBeDisplayed = ApplicationManager.getAppSharedPreferences(BaseActivity.this).getBoolean("SHOW_RATE_DIALOG", true);
		if (allowRatingDialog && isRatingDialogToBeDisplayed) {
			// get launch counter
			int launchCounter = ApplicationManager.getAppSharedPreferences(BaseActivity.this).getInt("APPLICATION_RATE_APP_LAUNCH_COUNTER", 0);
			// increment the counter
			launchCounter += 1;
			// update sharedpreferences
			ApplicationManager.getAppSharedPreferences(BaseActivity.this).edit().putInt("APPLICATION_RATE_APP_LAUNCH_COUNTER", launchCounter).apply();
			// get number of uses
			int numberOfUsesRequired = EventsManager.getInstance().getAppRatingNoOfUses();
			if (launchCounter >= numberOfUsesRequired) {
				rateAppHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						displayDialog(RATE_APP);
					}
				}, 20 * 1000);
			}
		}
	}

	private void startAmazonSnsService() {
		String snsArn = ApplicationManager.getInstance(BaseActivity.this).getAmazonSnsArn();
		String snsTopicArn = ApplicationManager.getInstance(BaseActivity.this).getAmazonSnsTopicArn();

		if (TextUtils.isEmpty(snsArn) || TextUtils.isEmpty(snsTopicArn)) {
			return;
		}

		// start SNS service
		startService(new Intent(BaseActivity.this, AmazonPushNotificationService.class));
	}

	private void startFlurry() {
		String flurryKey = ApplicationManager.getInstance(BaseActivity.this).getFlurryKey();
		// initialize flurry
		if (!TextUtils.isEmpty(flurryKey)) {
			FlurryAgent.onStartSession(BaseActivity.this, flurryKey);
			FlurryAgent.onEvent("Activity Started " + getClass().getSimpleName());
			FlurryAgent.setUserId(ApplicationManager.getAppSharedPreferences(BaseActivity.this).getString("FLURRY_ID", ""));
		}
	}

	private void installAppConfigurationUpdate(boolean extractionFail) {
		// extract configuration package
		boolean installationStatus = EventsManager.getInstance().extractAppConfigurationPackage(false);
		if (!installationStatus) {
			forceFinish();
			return;
		}
		// load the appconfig data from downloaded file
		boolean isDynamicConfigLoaded = eventsManager.loadDynamicAppConfiguration();
		// if it did not work, failure
		if (!isDynamicConfigLoaded) {
			forceFinish();
			return;
		}
		// prepare the events after updating app configuration
		boolean isEventPrepared = eventsManager.prepareEvents();
		// if it did not work, failure
		if (!isEventPrepared) {
			forceFinish();
			return;
		}
		// set events content up to date value
		EventsManager.getInstance().updateEventsContentStatusFlag();

		if (extractionFail) {
			// the configuration is installed now, so the first launch is done
			setApplicationLaunchedForFirstTime(false);
		}

		updateActivity();
	}

	private boolean isAppInitializing() {
		return appInitializing;
	}

	private boolean isAppExtractingBundledEvents() {
		return appExtractingBundledEvents;
	}

	public void registerBroadcastReceivers() {
		// register for connectivity change broadcasts from android connectivity
		// manager
		registerReceiver(androidConnectivityManagerBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// register for network state change broadcasts
		registerAppReceiver(networkStateBroadcastReceiver, "BROADCAST_NETWORK_STATE_CHANGED");
		// register for app configuration broadcasts
		registerAppReceiver(appConfigurationUpdateBroadcastReceiver, "BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_STARTED");
		registerAppReceiver(appConfigurationUpdateBroadcastReceiver, "BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED");
		registerAppReceiver(appConfigurationUpdateBroadcastReceiver, "BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FAILED");

		// register for networking attendee management changes
		registerAppReceiver(networkingBroadcastReceiver, "BROADCAST_UPDATE_PERMISSIONS_FINISHED");
		registerAppReceiver(networkingBroadcastReceiver, "BROADCAST_SESSION_TOKEN_INVALID");
		registerAppReceiver(networkingBroadcastReceiver, "BROADCAST_ATTENDEE_NOT_ACTIVATED");

		// register for notifications

		// meglink received
		registerAppReceiver(notificationsBroadcastReceiver, "MULTI_EVENT_LAUNCH_EVENTS_LIST");
		// push notification message received by app
		registerAppReceiver(notificationsBroadcastReceiver, "MULTI_EVENT_PUSH_NOTIFICATION_INTENT_ACTION");
		registerAppReceiver(notificationsBroadcastReceiver, "SINGLE_EVENT_PUSH_NOTIFICATION_INTENT_ACTION");
		// session reminder message received by app
		registerAppReceiver(notificationsBroadcastReceiver, "sessionReminderMessageReceived");
		// message received by app
		registerAppReceiver(notificationsBroadcastReceiver, "BROADCAST_MESSAGE_RECEIVED");
		// meeting received by app
		registerAppReceiver(notificationsBroadcastReceiver, "BROADCAST_NETWORKING_MEETING_RECEIVED");
		// beacon message received by app
		registerAppReceiver(notificationsBroadcastReceiver, "BROADCAST_BEACON_EVENT");
	}

	/**
	 * The app's own broadcasts. From Android 13 on, RECEIVER_NOT_EXPORTED limits delivery to
	 * broadcasts sent from within this app.
	 */
	protected void registerAppReceiver(BroadcastReceiver receiver, String action) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, new IntentFilter(action));
		}
	}

	public void unregisterBroadcastReceivers() {
		try {
			if (androidConnectivityManagerBroadcastReceiver != null) {
				unregisterReceiver(androidConnectivityManagerBroadcastReceiver);
			}
			if (networkStateBroadcastReceiver != null) {
				unregisterReceiver(networkStateBroadcastReceiver);
			}
			if (appConfigurationUpdateBroadcastReceiver != null) {
				unregisterReceiver(appConfigurationUpdateBroadcastReceiver);
			}
			if (networkingBroadcastReceiver != null) {
				unregisterReceiver(networkingBroadcastReceiver);
			}
			if (notificationsBroadcastReceiver != null) {
				unregisterReceiver(notificationsBroadcastReceiver);
			}
		} catch (Exception e) {
			LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
		}
	}

	public void updateAndroidSecurityProvider(Activity callingActivity) {
		try {
			ProviderInstaller.installIfNeeded(callingActivity);
		} catch (GooglePlayServicesRepairableException e) {
			// Indicates that Google Play Services is out of date, disabled, etc
			// Prompt the user to install/update/enable Google Play Services.
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), callingActivity, 0);
			if (errorDialog != null) {
				errorDialog.show();
			}
		} catch (GooglePlayServicesNotAvailableException e) {
			// Indicates a non-recoverable error
			LoggingUtils.loge("SecurityException Google Play Services not available. " + e.getMessage(), e);
		}
	}

}
