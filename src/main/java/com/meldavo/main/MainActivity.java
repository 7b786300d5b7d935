/*
 * Hosts one event's screens: a drawer menu built from the event's menu configuration, a fragment
 * container with a back stack, a flipping ads title bar and a bottom shortcuts bar. On a fresh
 * start it opens the home screen, plus any meglink passed with the intent. It then runs a chain of
 * callbacks: splash screen, loading screen, password dialog, welcome video, each started only when
 * the one before it ends. After recreation only the password step runs. Broadcasts refresh the
 * menu, apply content permission changes and install downloaded package updates. Menu entries,
 * start-screen taps and ad taps all open content through FragmentLauncher.handleMeglink.
 */
package com.meldavo.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.dialogs.AuthenticationDialog;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.eventsmanager.configurations.TitlebarAdsConfiguration;
import com.meldavo.fragments.WelcomeVideoFragment;
import com.meldavo.interfaces.OnAdsTitleBarListener;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.menu.MenuAdapter;
import com.meldavo.menu.MenuSection;
import com.meldavo.menu.MenuShortcutItem;
import com.meldavo.nativenetworking.availability.AttendeeMeetingsAvailabilityFragment;
import com.meldavo.nativenetworking.editprofile.EditProfileFragment;
import com.meldavo.permissions.PermissionsManager;
import com.meldavo.provider.MultiEventContentProvider;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.KMShortcutsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The screen of one event: the side menu of the event (drawer), the screens it opens in
 * R.id.fragment_container, the ads title bar and the bottom bar. On start it shows the event's
 * splash and loading screens when enabled, asks for the event password and plays the welcome video
 * once, then opens the home screen or the meglink it was started with.
 */
public class MainActivity extends BaseActivity implements OnAdsTitleBarListener {

	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private ExpandableListView menuListView;
	private MenuAdapter menuAdapter;
	private ViewFlipper adsTitleBar;
	private View startScreenView;
	/**
	 * Set in onStop and cleared in onStart, so the base receivers are registered again only after
	 * a stop.
	 */
	private boolean receiversUnregistered;

	/**
	 * One receiver serves every registered action. Whatever the action was, the menu is rebuilt
	 * last so that changed permissions and packages show at once.
	 */
	private BroadcastReceiver menuBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("BROADCAST_UPDATE_CONTENT_PERMISSIONS_FINISHED".equals(action)) {
				FragmentUtils.handleContentPermissionsUpdate(MainActivity.this);
			} else if ("BROADCAST_EVENT_PACKAGE_UPDATE_READY_TO_INSTALL".equals(action)) {
				// The package is installed before the refresh below, so the menu is built from the
				// new package.
				installPackageUpdate(intent.getStringExtra("BROADCAST_PARAM_PACKAGE_NAME"));
			}
			refreshMenuAdapter();
		}
	};

	/**
	 * Installs a downloaded package (android_data) with the event database closed, restores the
	 * previous package from its _tmp copy when that fails, and opens the database again with the
	 * content permissions applied, as opening the event does.
	 */
	private void installPackageUpdate(String packageName) {
		Event event = EventsManager.getInstance().getCurrentEvent();
		// The database is closed before any package file is swapped and reopened afterwards,
		// whichever branch runs, so no query reaches a file while it is being replaced.
		MultiEventContentProvider.closeDatabase(this);
		// On success, the _tmp and update copies are deleted. On failure, the current and update
		// files are deleted and the _tmp copy becomes the current file again.
		if (event.applyDownloadedUpdateForPackage(packageName)) {
			event.deleteTmpAndUpdatePackageFiles(packageName);
		} else {
			event.deleteCurrentAndUpdatePackageFiles(packageName);
			event.renameTmpToCurrentPackageFile(packageName);
		}
		MultiEventContentProvider.openDatabase(this);
		PermissionsManager.getInstance(this).applyContentPermissionsToCurrentEvent();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		setTitle(CurrentEventConfigurationProvider.getEventDisplayName());
		// setupDrawer must run before any fragment transaction, because the back stack listener
		// below and onPostCreate both use drawerToggle.
		setupDrawer();
		setupAdsTitleBar();
		setupShortcutsBar();

		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				updateDrawerIndicator();
			}
		});

		// Only a fresh start opens the start screen and shows the splash and loading screens.
		// After recreation the restored back stack is kept and only the password check runs.
		if (savedInstanceState == null) {
			openStartScreen();
			showStartScreens();
		} else {
			showEventPasswordDialog();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// BaseActivity registers its receivers in onCreate and unregisters them in onStop.
		if (receiversUnregistered) {
			registerBroadcastReceivers();
			receiversUnregistered = false;
		}

		registerAppReceiver(menuBroadcastReceiver, "BROADCAST_UPDATE_MENU_ADAPTER");
		registerAppReceiver(menuBroadcastReceiver, "BROADCAST_UPDATE_CONTENT_PERMISSIONS_FINISHED");
		registerAppReceiver(menuBroadcastReceiver, "BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED");
		registerAppReceiver(menuBroadcastReceiver, "BROADCAST_EVENT_PACKAGE_UPDATE_READY_TO_INSTALL");
		registerAppReceiver(menuBroadcastReceiver, "BROADCAST_LOGOUT_SUCCESSFUL");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Records that BaseActivity's receivers are now off, for the next onStart.
		receiversUnregistered = true;

		try {
			unregisterReceiver(menuBroadcastReceiver);
		} catch (Exception e) {
			// A failed unregister, for example when nothing was registered, is only logged.
			LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent in openStartScreen return the new intent instead of the one
		// the activity was created with.
		setIntent(intent);
		openStartScreen();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// After a restore, syncState makes the indicator match whether the drawer is open or
		// closed.
		drawerToggle.syncState();
		updateDrawerIndicator();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer and does nothing else.
		if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawers();
			return;
		}

		try {
			int backStackFragmentCount = getSupportFragmentManager().getBackStackEntryCount();
			// With more than one entry, the top fragment can consume back through onKey; otherwise
			// the back stack pops. With one entry or none, the activity finishes instead of
			// popping to an empty container.
			if (backStackFragmentCount > 1) {
				BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
				if (fragment == null || !fragment.onKey(getWindow().getDecorView(), KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))) {
					super.onBackPressed();
				}
			} else {
				finish();
			}
		} catch (Exception exception) {
			// Errors while handling the back press are ignored.
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The top fragment adds its own items first, and the Cancel and Save items below follow
		// them.
		BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (fragment != null) {
			ActionBarMenu actionBarMenu = new ActionBarMenu(menu, this.getResources(), this);
			MenuInflater menuInflater = getMenuInflater();
			fragment.onCreateOptionsMenu(actionBarMenu, menuInflater);
		}
		// The editors (FragmentUtils.isEditModeEnabled) are saved or cancelled from the action bar.
		if (FragmentUtils.isEditModeEnabled(this)) {
			menu.add(0, R.id.editModeCancel, 0, LocalizationManager.getString("cancel")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add(0, R.id.editModeSave, 1, LocalizationManager.getString("save")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// On the first screen the home button opens the menu; deeper it goes back.
		if (drawerToggle.isDrawerIndicatorEnabled() && drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		// Save and Cancel go to EditProfileFragment, and Save alone goes to
		// AttendeeMeetingsAvailabilityFragment. Every other item, including Cancel on the
		// availability screen, goes to the fragment's own handler. The result is false only when
		// the container holds no fragment.
		boolean handled = false;
		BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (item.getItemId() == R.id.editModeSave && fragment instanceof EditProfileFragment) {
			((EditProfileFragment) fragment).saveAction();
			handled = true;
		} else if (item.getItemId() == R.id.editModeCancel && fragment instanceof EditProfileFragment) {
			((EditProfileFragment) fragment).cancelAction();
			handled = true;
		} else if (item.getItemId() == R.id.editModeSave && fragment instanceof AttendeeMeetingsAvailabilityFragment) {
			((AttendeeMeetingsAvailabilityFragment) fragment).saveAction();
			handled = true;
		} else if (fragment != null) {
			fragment.onOptionsItemSelected(item);
			handled = true;
		}
		return handled;
	}

	@Override
	public void updateActivity() {
		super.updateActivity();

		refreshMenuAdapter();
		// After the base update, the menu is rebuilt and only the top fragment is told to update.
		BaseFragment lastFragment = FragmentUtils.getLastFragmentFromStack(this);
		if (lastFragment != null) {
			lastFragment.updateFragment();
		}
	}

	// region - navigation UI

	/**
	 * Shows the action bar and the bottom bar again, and leaves full screen.
	 */
	public void showNavigationUI() {
		// SYSTEM_UI_FLAG_VISIBLE clears any full-screen and hide-navigation flags set earlier.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.show();
		}
		findViewById(R.id.bottomActionBar).setVisibility(View.VISIBLE);
		// Unlocks the drawer, which setTopButtons may have locked.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	/**
	 * A survey shows the menu button only on its first page; on the question pages the menu is
	 * locked so that swipes turn the pages.
	 */
	public void setTopButtons(BaseFragment fragment, boolean firstPage) {
		drawerLayout.setDrawerLockMode(firstPage ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		// The indicator shows only on a survey's first page, and only when the back stack is at
		// most one entry deep. supportInvalidateOptionsMenu then rebuilds the action bar items.
		drawerToggle.setDrawerIndicatorEnabled(firstPage && getSupportFragmentManager().getBackStackEntryCount() <= 1);
		supportInvalidateOptionsMenu();
	}

	public void hideAdsTitleBar() {
		// The flipper is stopped before it is hidden, so it does not keep cycling ads while
		// invisible.
		adsTitleBar.stopFlipping();
		adsTitleBar.setVisibility(View.GONE);
	}

	@Override
	public void onUpScrolling() {
		BaseFragment fragment = FragmentUtils.getLastFragmentFromStack(this);
		// Shown again only if the top fragment allows title bar ads and setupAdsTitleBar added at
		// least one ad.
		if (fragment != null && fragment.isTitleBarAdsEnabled() && adsTitleBar.getChildCount() > 0) {
			adsTitleBar.setVisibility(View.VISIBLE);
			adsTitleBar.startFlipping();
		}
	}

	@Override
	public void onDownScrolling() {
		hideAdsTitleBar();
	}

	// endregion

	// region - start

	/**
	 * The home screen, and on top of it the meglink the event was opened with, if any.
	 */
	private void openStartScreen() {
		Intent intent = getIntent();
		// The home screen is pushed only onto an empty back stack, so a link from a new intent is
		// stacked on top of the screens already open.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			FragmentUtils.openHomeScreeenFragment(this);
		}

		if (intent != null && "MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT".equals(intent.getAction())) {
			String meglink = intent.getStringExtra("MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT_MEGLINK");
			// A link naming the home screen is skipped because the home screen is already open.
			if (!TextUtils.isEmpty(meglink) && !meglink.contains("home_screen")) {
				FragmentLauncher.handleMeglink(this, CurrentEventConfigurationProvider.getEventDisplayName(), meglink, 0, null);
			}
			// The link is opened once.
			intent.setAction("");
		}
	}

	/**
	 * The splash screen, then the loading screen, each for its configured number of seconds; then
	 * the event password and the welcome video.
	 */
	private void showStartScreens() {
		// Each step receives the next one as a Runnable: splash, then loading, then password, then
		// video.
		if (CurrentEventConfigurationProvider.isSplashScreenEnabled()) {
			showStartScreen(CurrentEventConfigurationProvider.getSplashScreenImage(), CurrentEventConfigurationProvider.getSplashScreenDuration(),
					CurrentEventConfigurationProvider.getSplashScreenLink(), new Runnable() {
						@Override
						public void run() {
							showLoadingScreen();
						}
					});
		} else {
			showLoadingScreen();
		}
	}

	private void showLoadingScreen() {
		if (CurrentEventConfigurationProvider.isLoadingScreenEnabled()) {
			showStartScreen(CurrentEventConfigurationProvider.getLoadingScreenImage(), CurrentEventConfigurationProvider.getLoadingScreenDuration(), null,
					new Runnable() {
						@Override
						public void run() {
							showEventPasswordDialog();
						}
					});
		} else {
			showEventPasswordDialog();
		}
	}

	private void showStartScreen(Bitmap image, int durationSeconds, final String link, final Runnable next) {
		startScreenView = View.inflate(this, R.layout.main_loading_screen, null);
		ImageView imageView = (ImageView) startScreenView.findViewById(R.id.mainBackground);
		if (image != null) {
			imageView.setImageBitmap(image);
		}
		// The overlay is added on top of the whole content view and covers the drawer and the
		// screens until it is removed.
		addContentView(startScreenView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Each overlay gets its own close runnable, bound to its own view.
		final View shownView = startScreenView;
		final Runnable close = new Runnable() {
			@Override
			public void run() {
				// The parent check makes close act only once. Whichever of the tap and the timer
				// comes second finds the view detached and does not run next again.
				if (shownView.getParent() != null) {
					((ViewGroup) shownView.getParent()).removeView(shownView);
					next.run();
				}
			}
		};

		if (!TextUtils.isEmpty(link)) {
			startScreenView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					close.run();
					FragmentLauncher.handleMeglink(MainActivity.this, CurrentEventConfigurationProvider.getEventDisplayName(), link, 0, null);
				}
			});
		}
		// A duration of 3 removes the overlay after 3000 ms. A tap on an overlay with a link
		// closes it earlier.
		new Handler().postDelayed(close, durationSeconds * 1000L);
	}

	/**
	 * Asks for the event password until it is given (Cancel leaves the event), then shows the
	 * welcome video.
	 */
	private void showEventPasswordDialog() {
		// The start chain can finish after the user has left, and no dialog is shown on a
		// finishing activity.
		if (isFinishing()) {
			return;
		}

		if (AuthenticationDialog.authenticationRequired(this)) {
			AuthenticationDialog authenticationDialog = new AuthenticationDialog(this);
			authenticationDialog.setCancelable(false);
			// The next step starts on dismissal, and setCancelable(false) stops back and outside
			// taps from closing the dialog.
			authenticationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					showWelcomeVideo();
				}
			});
			authenticationDialog.show();
		} else {
			showWelcomeVideo();
		}
	}

	private void showWelcomeVideo() {
		// authenticationRequired is checked again, so a dismissal that left the password
		// unconfirmed skips the video.
		if (!isFinishing() && !AuthenticationDialog.authenticationRequired(this) && WelcomeVideoFragment.shouldDisplayWelcomeVideo(this)) {
			WelcomeVideoFragment welcomeVideoFragment = WelcomeVideoFragment.newInstance(null);
			welcomeVideoFragment.show(getSupportFragmentManager(), "welcome_video");
		}
	}

	// endregion

	// region - side menu and ads title bar

	private void setupDrawer() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The two string resources are the accessibility descriptions for opening and closing the
		// drawer.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
		drawerLayout.addDrawerListener(drawerToggle);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		menuListView = (ExpandableListView) findViewById(R.id.menu_list);
		menuListView.setGroupIndicator(null);
		menuListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				MenuShortcutItem menuItem = (MenuShortcutItem) menuAdapter.getChild(groupPosition, childPosition);
				// Marks the tapped entry as selected before the drawer closes and the link opens.
				menuAdapter.setSelected(groupPosition, childPosition);
				drawerLayout.closeDrawers();

				// Menu titles are localization keys and are translated to become the new screen's
				// title.
				FragmentLauncher.handleMeglink(MainActivity.this, LocalizationManager.getString(menuItem.getTitle()), menuItem.getLocation(), 0, null);
				return true;
			}
		});
		menuListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// A section that cannot be folded ignores taps on its header.
				return !((MenuSection) menuAdapter.getGroup(groupPosition)).isExpandable();
			}
		});

		refreshMenuAdapter();
	}

	private void refreshMenuAdapter() {
		List<MenuSection> menuSections = null;
		try {
			menuSections = CurrentEventConfigurationProvider.getMenuJson();
		} catch (Exception e) {
			LoggingUtils.logMessage("Error reading the menu of the event", e);
		}
		// A missing or unreadable menu configuration gives an empty drawer instead of a crash.
		if (menuSections == null) {
			menuSections = new ArrayList<MenuSection>();
		}

		// A new adapter is built on each refresh, which is why the expansion below is applied
		// again.
		menuAdapter = new MenuAdapter(this, menuSections);
		Cursor unreadNews = DBQueriesProvider.getUnReadEventNewsQuery().toCursor(this);
		if (unreadNews != null) {
			// The unread news count is passed to the adapter for the menu to show.
			menuAdapter.setUnreadEventNewsitems(unreadNews.getCount());
			unreadNews.close();
		}
		menuListView.setAdapter(menuAdapter);
		for (int i = 0; i < menuSections.size(); i++) {
			// Sections configured as expanded open at once, and so does every section that cannot
			// be folded. The group click listener keeps those sections open.
			if (menuSections.get(i).isExpanded() || !menuSections.get(i).isExpandable()) {
				menuListView.expandGroup(i);
			}
		}
	}

	/**
	 * The shortcut bar at the bottom, built from the event's configured shortcuts (at most five).
	 */
	private void setupShortcutsBar() {
		KMShortcutsManager shortcutsManager = KMShortcutsManager.getInstance(this);
		// With no shortcuts, the bar is left untouched.
		if (shortcutsManager.getShortcuts().isEmpty()) {
			return;
		}
		View shortcutsBar = findViewById(R.id.shortcutsBar);
		shortcutsBar.setBackgroundColor(CurrentEventConfigurationProvider.getHomeScreenShortcutsBackgroundColor());
		// Old shortcut views are cleared before the manager is pointed at the bar and builds them
		// again.
		shortcutsManager.clearShortcutViews();
		shortcutsManager.setShortcutsLayoutView(shortcutsBar);
		shortcutsManager.customizeKMShortcutViews();
		shortcutsManager.showShortcutsBar();
	}

	private void updateDrawerIndicator() {
		// The menu indicator shows at the root screen (one entry or none). On deeper screens the
		// home button acts as up.
		drawerToggle.setDrawerIndicatorEnabled(getSupportFragmentManager().getBackStackEntryCount() <= 1);
	}

	/**
	 * The title bar ads of the event in their display order; each stays for its duration.
	 */
	private void setupAdsTitleBar() {
		adsTitleBar = (ViewFlipper) findViewById(R.id.adsTitleBar);
		// The bar is emptied and hidden, and it is shown only once at least one ad has been added.
		adsTitleBar.removeAllViews();
		adsTitleBar.setVisibility(View.GONE);
		if (!CurrentEventConfigurationProvider.isTitleBarAdsEnabled()) {
			return;
		}

		List<String> displayOrder = Arrays.asList(CurrentEventConfigurationProvider.getTitleBarAdsDisplayOrder());
		int flipInterval = 0;
		// Ads follow the display order. Each id is matched against every configured ad, so an id
		// with no ad adds nothing and an ad listed twice is added twice.
		for (String id : displayOrder) {
			for (final TitlebarAdsConfiguration.TitlebarAdItem adItem : CurrentEventConfigurationProvider.getTitleBarAdsList()) {
				if (adItem.getId().equals(id)) {
					final int adDuration = adItem.getDuration() * 1000;
					// When the flipper shows this ad, the override sets the flip interval to the
					// ad's own duration. A 4-second ad stays 4000 ms, and an ad with duration 0
					// stays 5000 ms.
					ImageView adView = new ImageView(this) {
						@Override
						public void setVisibility(int visibility) {
							super.setVisibility(visibility);
							if (visibility == View.VISIBLE) {
								adsTitleBar.setFlipInterval(adDuration > 0 ? adDuration : 5000);
							}
						}
					};
					adView.setImageBitmap(adItem.getAdFile());
					adView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					adView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// An ad without a link ignores taps.
							if (!TextUtils.isEmpty(adItem.getLink())) {
								FragmentLauncher.handleMeglink(MainActivity.this, null, adItem.getLink(), 0, null);
							}
						}
					});
					adsTitleBar.addView(adView);
					// The first interval is the longest duration. With ads of 3 and 8 seconds it
					// is 8000 ms until the per-ad values take over.
					flipInterval = Math.max(flipInterval, adItem.getDuration() * 1000);
				}
			}
		}
		if (adsTitleBar.getChildCount() > 0) {
			// When every duration is zero, the 5000 ms default is used.
			adsTitleBar.setFlipInterval(flipInterval > 0 ? flipInterval : 5000);
			adsTitleBar.setVisibility(View.VISIBLE);
			adsTitleBar.startFlipping();
		}
	}

	// endregion
}
