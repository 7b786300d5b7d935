/*
 * Switches the app between events and opens screens by building meglink strings that it hands to
 * FragmentLauncher. launchEvent sets the current event, reopens the content provider database,
 * reapplies permissions and favorites, and then starts MainActivity. Several callers finish their
 * own activity through a Handler post delayed by 2000 ms, so the new activity starts first. The
 * back-stack helpers read the fragment in R.id.fragment_container and pop entries, and
 * isNetworkingFragment decides which screens count as networking. The other methods send
 * broadcasts by action string, open documents through DocumentDownloadProgressFragment, and route
 * a brand click to one booth or to a booth-choice dialog.
 */
package com.meldavo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DBQuery;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.fragments.DocumentDownloadProgressFragment;
import com.meldavo.fragments.WebviewFragment;
import com.meldavo.homescreen.CardSliceFragment;
import com.meldavo.listview.EventsListFragment;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.EventsListActivity;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;
import com.meldavo.map.MapUtils;
import com.meldavo.map.navigation.NavigationUtils;
import com.meldavo.message.InboxFragment;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.nativenetworking.availability.AttendeeMeetingsAvailabilityFragment;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.detail_view.AttendeeDetailViewFragment;
import com.meldavo.nativenetworking.editprofile.EditProfileFragment;
import com.meldavo.nativenetworking.list.AttendeesListFragment;
import com.meldavo.nativenetworking.login.AccessCodeAuthenticationFragment;
import com.meldavo.nativenetworking.login.LoginScreenManager;
import com.meldavo.nativenetworking.login.LoginSocialFragment;
import com.meldavo.nativenetworking.login.SignupFragment;
import com.meldavo.nativenetworking.meeting.MeetingDetailViewFragment;
import com.meldavo.nativenetworking.meeting.MeetingsListFragment;
import com.meldavo.nativenetworking.messaging.conversation.ConversationFragment;
import com.meldavo.permissions.PermissionsManager;
import com.meldavo.provider.MultiEventContentProvider;

import java.util.List;

public class FragmentUtils {

    /**
     * A null event makes this a no-op. Otherwise the steps run in a fixed order: read the previous
     * event, set the new one, reopen the database, reload permissions and favorites, and start
     * MainActivity.
     */
    public static void launchEvent(Event event, final Context context, String meglink) {
        if (event != null) {

            // This read must happen before setCurrentEvent below overwrites it. Map navigation is
            // initialized with true only when an earlier event existed and is not equal to the new
            // one.
            Event previousEvent = EventsManager.getInstance().getCurrentEvent();
            if (previousEvent == null) {
                //If no other event selected before, than no need to initialize new Map.
                NavigationUtils.initializeMapNavigation(context, false);
            } else {
                //check if selected event is different and initialize Map.
                NavigationUtils.initializeMapNavigation(context, !previousEvent.equals(event));
            }

            EventsManager.getInstance().setCurrentEvent(event);

            // The close and reopen run after setCurrentEvent, so any reopening that depends on the
            // current event already sees the new one.
            MultiEventContentProvider.closeDatabase(context);
            MultiEventContentProvider.openDatabase(context);

            // Permissions and favorites are applied to the current event, so these calls must
            // follow both setCurrentEvent and the database reopen.
            PermissionsManager.getInstance(context).applyContentPermissionsToCurrentEvent();
            FavoritesManager.getInstance(context).loadAllFavoritesAndNotesOfCurrentEvent();
            FavoritesManager.getInstance(context).copyFavoritesAndNotes();

            Intent intent = new Intent(context, MainActivity.class);

            // When a meglink is given, MainActivity gets the action and the meglink extra, and the
            // caller is not finished here. With an empty or null meglink and the events list
            // enabled, the intent is started plain.
            if (!TextUtils.isEmpty(meglink)) {
                intent.setAction("MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT");
                intent.putExtra("MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT_MEGLINK", meglink);
            } else {
                //If the events list is available, that don't need to finish current EventsListActivity
                if (!EventsManager.getInstance().isEventsListEnabled()) {
                    // Runs only without a meglink and with the events list disabled. The context
                    // is cast to Activity inside the delayed runnable, so a non-Activity context
                    // here fails with ClassCastException 2000 ms later, after startActivity has
                    // already run.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    //Need to finish current EventsListActivity
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((Activity) context).finish();
                        }
                    }, 2000);
                }

            }

            context.startActivity(intent);
        }
    }

    /**
     * Does nothing when there is no default event or PermissionsManager reports it as not
     * accessible. launchEvent is called with a null meglink, so when the events list is disabled
     * it posts a second delayed finish of the same activity.
     */
    public static void launchDefaultEvent(final FragmentActivity activity) {
        Event defaultEvent = EventsManager.getInstance().getDefaultEvent();

        if (defaultEvent != null && PermissionsManager.getInstance(activity).isEventAccessible(defaultEvent)) {
            // new Handler() binds to the calling thread's Looper, so this method, like the other
            // methods that post delayed finishes, must be called on a thread that has one, such as
            // the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            }, 2000);

            launchEvent(defaultEvent, activity, null);
        }
    }

    /**
     * The meglink is put as an extra even when it is null; the action string is the only thing a
     * receiver can filter on.
     */
    public static void sendBroadcastToLaunchEventsList(Context context, String meglink) {
        Intent broadcastIntent = new Intent("MULTI_EVENT_LAUNCH_EVENTS_LIST");
        broadcastIntent.putExtra("MULTI_EVENT_LAUNCH_EVENTS_LIST_MEGLINK", meglink);
        context.sendBroadcast(broadcastIntent);
    }

    /**
     * The context must be a MainActivity, because the runnable casts it 2000 ms later.
     * EventsListActivity receives the same action and extra key names that launchEvent uses for
     * MainActivity.
     */
    public static void launchEventsList(final Context context, String meglink) {
        //Need to finish current MainActivity
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) context).finish();
            }
        }, 2000);

        Intent intent = new Intent(context, EventsListActivity.class);
        intent.setAction("MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT");
        intent.putExtra("MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT_MEGLINK", meglink);
        context.startActivity(intent);
    }

    /**
     * The title is the current event's display name; 0 and null are passed to handleMeglink
     * unchanged.
     */
    public static void openHomeScreeenFragment(FragmentActivity activity) {
        FragmentLauncher.handleMeglink(activity, CurrentEventConfigurationProvider.getEventDisplayName(), "meglink://home_screen/collection", 0, null);
    }

    public static void downloadFile(FragmentActivity activity, String url) {
        // The last "/"-separated segment of the URL is used as both the title and the file path.
        // The MIME type is always the one for "pdf", whatever the URL's extension.
        String fileName = Utils.splitAndGetLast(url, "/");
        DocumentDownloadProgressFragment.openDocument(activity, fileName, url, fileName,
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf"));
    }

    public static void openAttendeesListScreen(FragmentActivity activity) {
        String attendeesListMeglink = "meglink://attendees/collection";
        String title = LocalizationManager.getString("menu_section_networking_attendees");
        // Among these openers, only the attendees list passes true as the last argument of
        // handleNetworkingFragment.
        FragmentLauncher.handleNetworkingFragment(activity, attendeesListMeglink, attendeesListMeglink, title, true);
    }

    public static void openMeetingsCreateRequestScreen(FragmentActivity activity, String attendeeUuid) {
        // attendeeUuid is concatenated without encoding; a null uuid yields "attendee_uuid=null".
        String meglink = "meglink://networking/create_meeting?attendee_uuid=" + attendeeUuid;

        String title = LocalizationManager.getString("meeting_creation_confirmation");
        FragmentLauncher.handleNetworkingFragment(activity, meglink, meglink, title, false);
    }

    public static void openMeetingsCreateRequestWithRedirectScreen(FragmentActivity activity, String attendeeUuid) {
        // Same as openMeetingsCreateRequestScreen except for the create_meeting_with_redirect
        // path.
        String meglink = "meglink://networking/create_meeting_with_redirect?attendee_uuid=" + attendeeUuid;

        String title = LocalizationManager.getString("meeting_creation_confirmation");
        FragmentLauncher.handleNetworkingFragment(activity, meglink, meglink, title, false);
    }

    public static BaseFragment openAttendeesDetailViewScreen(FragmentActivity activity, String meglink) {
        // Returns whatever FragmentLauncher returns, with an empty title.
        return FragmentLauncher.handleNetworkingFragment(activity, meglink, meglink, "", false);
    }

    public static void openMyProfileScreen(FragmentActivity activity) {
        Attendee loggedAttendee = EventsManager.getInstance().getLoggedAttendee();

        if (loggedAttendee != null) {
            String attendeeMeglink = "meglink://attendees/" + loggedAttendee.getUuid();
            FragmentLauncher.handleNetworkingFragment(activity, attendeeMeglink, attendeeMeglink, "", false);
        }
    }

    public static void openEditProfileScreen(FragmentActivity activity, boolean isNetworkingMeetingsEnabled, boolean showAttendeesList, String redirectMeglink) {
        // For example, isNetworkingMeetingsEnabled true and showAttendeesList false give
        // "...?showAttendeesList=false&isNetworkingMeetingsEnabled=true". The caller's
        // redirectMeglink is passed in place of this meglink as the second argument.
        String meglink = "meglink://networking/edit_profile?showAttendeesList=" + showAttendeesList
                + "&isNetworkingMeetingsEnabled=" + isNetworkingMeetingsEnabled;

        FragmentLauncher.handleNetworkingFragment(activity, meglink, redirectMeglink, "", false);
    }

    public static void openSurveyScreen(FragmentActivity activity, final String uuid, final String questionUUID) {
        final Event currentEvent = EventsManager.getInstance().getCurrentEvent();

        if (currentEvent != null && uuid != null) {
            String meglink = String.format("meglink://events/%s/surveys/%s", currentEvent.getUuid(), uuid);
            if (!TextUtils.isEmpty(questionUUID)) {
                meglink = String.format("meglink://events/%s/surveys/%s/question/%s", currentEvent.getUuid(), uuid, questionUUID);
            }
            FragmentLauncher.handleNetworkingFragment(activity, meglink, meglink, LocalizationManager.getString("menu_section_networking_surveys"), false);
        }
    }

    public static void openProfileMatchingScreen(FragmentActivity activity) {
        String pmuMeglink = "meglink://match_making/collection";
        FragmentLauncher.handleMeglink(activity, LocalizationManager.getString("menu_section_networking_profile_matching"), pmuMeglink, 0, null);
    }

    public static void openAvailabilityScreen(FragmentActivity activity, boolean showAttendeesList, String redirectMeglink) {
        // Boolean.toString yields "true" or "false" in the query.
        String meglink = "meglink://networking/availability?showAttendeesList=" + Boolean.toString(showAttendeesList);

        FragmentLauncher.handleNetworkingFragment(activity, meglink, redirectMeglink, LocalizationManager.getString("attendee_details_button_title_availability"), false);
    }

    public static void openConversationScreen(FragmentActivity activity, String attendeeUuid) {
        String meglink = "meglink://networking/conversation?attendee_uuid=" + attendeeUuid;

        FragmentLauncher.handleNetworkingFragment(activity, meglink, meglink, LocalizationManager.getString("screen_title_conversation"), false);
    }

    public static void openInboxScreen(FragmentActivity activity) {
        String meglink = "meglink://networking/inbox";

        FragmentLauncher.handleNetworkingFragment(activity, meglink, meglink, "", false);
    }

    public static void openMeetingDetailViewScreen(FragmentActivity activity, String meetingUuid) {
        // meetingUuid is appended raw, as in the other networking meglinks.
        String meglink = "meglink://networking/meetings?meeting_uuid=" + meetingUuid;

        FragmentLauncher.handleNetworkingFragment(activity, meglink, meglink, "", false);
    }

    public static void openMeetingListView(FragmentActivity activity) {
        String meglink = "meglink://networking/meetings";

        FragmentLauncher.handleNetworkingFragment(activity, meglink, meglink, "", false);
    }

    public static void openSessionsListView(FragmentActivity activity) {
        String meglink = "meglink://sessions/collection";
        FragmentLauncher.handleMeglink(activity, CurrentEventConfigurationProvider.getEventDisplayName(), meglink, 0, null);
    }

    public static void openSessionView(FragmentActivity activity, String uuid) {
        String meglink = "meglink://SESSION/" + uuid;
        FragmentLauncher.handleMeglink(activity, CurrentEventConfigurationProvider.getEventDisplayName(), meglink, 0, null);
    }

    /**
     * With the events list enabled, it only swaps in the list fragment. Otherwise it checks the
     * default event's access and either launches that event or logs the user out.
     */
    public static void openEventsListOrDefaultEvent(final FragmentActivity activity) {
        if (EventsManager.getInstance().isEventsListEnabled()) {
            showEventsListFragment(activity);
        } else {
            Event defaultEvent = EventsManager.getInstance().getDefaultEvent();
            Event previousEvent = EventsManager.getInstance().getCurrentEvent();
            // The default event is made current only for a moment, so the accessibility check
            // below reads it as curentEvent.
            EventsManager.getInstance().setCurrentEvent(defaultEvent);

            Event curentEvent = EventsManager.getInstance().getCurrentEvent();
            boolean networkingEventAccessible = true;

            // Access is checked only when app-level login and networking attendee management are
            // both enabled and an event exists; in every other case the event is treated as
            // accessible.
            if (EventsManager.getInstance().isAppLevelLoginEnabled() && EventsManager.getInstance().isNetworkingAttendeeManagementEnabled() && curentEvent != null) {
                networkingEventAccessible = PermissionsManager.getInstance(activity).isEventAccessible(curentEvent);
            }

            // On this path the default event stays current, because the restore below is never
            // reached.
            if (!networkingEventAccessible) {
                Toast.makeText(activity, LocalizationManager.getString("event_not_accessible"), Toast.LENGTH_LONG).show();

                NetworkingUtils.logoutUser(activity);
                LoginScreenManager.getInstance(activity).openLoginScreen(activity, "meglink://attendees/collection");
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                }, 2000);

                // The previous event is restored before launchEvent so that its comparison, and
                // the map reinitialization it decides, see the real earlier event rather than the
                // default one.
                EventsManager.getInstance().setCurrentEvent(previousEvent);
                launchEvent(defaultEvent, activity, null);
            }
        }
    }

    public static void showEventsListFragment(FragmentActivity activity) {
        EventsListFragment eventsListFragment = new EventsListFragment();

        // The transaction is not added to the back stack, so Back does not return to the fragment
        // it replaces.
        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, eventsListFragment)
                .commit();
    }

    /**
     * The caller supplies the title and file path; the MIME type is always the one for "pdf".
     */
    public static void downloadPdfDocument(FragmentActivity context, String title, String urlString, String filePath) {
        DocumentDownloadProgressFragment.openDocument(context, title, urlString, filePath,
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf"));
    }

    public static void downloadDocumentFromUuid(FragmentActivity context, String documentUuid) {
        ContentValues cv = DBQueriesProvider.getDocumentFirstRowQuery(context, documentUuid).toContentValues(context);

        if (cv != null) {
            String title = cv.getAsString(EntityColumns.TITLE);
            String urlString = cv.getAsString(EntityColumns.DOCUMENT.FILE_FULL_URL);
            String filePath = cv.getAsString(EntityColumns.DOCUMENT.FILE_FULL_URL);

            String extension = MimeTypeMap.getFileExtensionFromUrl(filePath).toLowerCase();
            filePath = filePath.replace("?", "").replace("%", "").replace(":", "");
            filePath += "." + extension.toLowerCase();

            DocumentDownloadProgressFragment.openDocument(context, title, urlString, filePath,
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));

        }
    }

    //Meglinks for deeplinking, notifications etc can be of general structure, not related to specific event, so need to target them to specific event.
    public static boolean isMeglinkFromCurrentEvent(String meglink) {
        // Starts as true. Only a meglink containing "events" anywhere, with a current event
        // present, can turn it false. A null meglink or a missing current event gives true.
        boolean meglinkFromCurrentEvent = true;

        if (meglink != null && meglink.contains("events")) {
            Event currentEvent = EventsManager.getInstance().getCurrentEvent();
            if (currentEvent != null) {
                String currentEventIdentifier = currentEvent.getIdentifier();

                if ((currentEventIdentifier == null || !meglink.contains(currentEventIdentifier))
                        //meglinks like meglink://events without event identifier should be supported
                        && (currentEventIdentifier == null || !meglink.equals("meglink://events")
                        && !meglink.equals("meglink://events/"))) {
                    meglinkFromCurrentEvent = false;
                }
            }
        }
        return meglinkFromCurrentEvent;
    }

    public static void removeLastFragmentFromStack(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();

        // At most one entry is popped, synchronously. executePendingTransactions then runs
        // anything still queued, so later findFragmentById calls see the new top.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStackImmediate();
        }

        manager.executePendingTransactions();
    }

    public static void removeLastNetworkingFragmentFromStack(FragmentActivity activity) {
        // The cast assumes the container holds a BaseFragment; any other fragment type throws
        // ClassCastException. The stack is popped only when the top fragment is a networking
        // screen.
        BaseFragment lastFragment = (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        if (lastFragment != null && isNetworkingFragment(lastFragment)) {
            removeLastFragmentFromStack(activity);
        }
    }

    public static void removeAllNetworkingFragmentsFromStack(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();

        // If any non-null fragment is a networking screen, the whole back stack is cleared, not
        // just the networking entries, and the loop stops. Every fragment reached must be a
        // BaseFragment for the cast to succeed.
        List<Fragment> stackFragments = manager.getFragments();
        if (stackFragments != null) {
            for (Fragment fragment : stackFragments) {
                if (fragment != null) {
                    BaseFragment baseFragment = (BaseFragment) fragment;

                    if (isNetworkingFragment(baseFragment)) {
                        clearFragmentBackStack(activity);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns true for exactly eleven fragment classes across the two branches, which give the
     * same result; null and every other class give false.
     */
    public static boolean isNetworkingFragment(BaseFragment lastFragment) {
        boolean networkingFragment = false;

        if (lastFragment != null) {
            if (lastFragment instanceof SignupFragment || lastFragment instanceof LoginSocialFragment || lastFragment instanceof AccessCodeAuthenticationFragment ||
                    lastFragment instanceof EditProfileFragment || lastFragment instanceof InboxFragment || lastFragment instanceof ConversationFragment) {
                networkingFragment = true;
            } else if (lastFragment instanceof AttendeeMeetingsAvailabilityFragment || lastFragment instanceof AttendeeDetailViewFragment || lastFragment instanceof AttendeesListFragment
                    || lastFragment instanceof MeetingDetailViewFragment || lastFragment instanceof MeetingsListFragment) {
                networkingFragment = true;
            }
        }

        return networkingFragment;
    }

    public static BaseFragment getLastFragmentFromStack(FragmentActivity activity) {
        // Returns null when the container is empty.
        return (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Pops until no entries remain; a null activity is ignored. Any exception from popping, such
     * as the IllegalStateException popBackStackImmediate throws after state is saved, is swallowed
     * and leaves the remaining entries in place.
     */
    public static void clearFragmentBackStack(final FragmentActivity activity) {
        if (activity != null) {
            try {
                FragmentManager fm = activity.getSupportFragmentManager();
                while (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStackImmediate();
                }
            } catch (Exception e) {

            }
        }
    }

    //Check if current displayed fragment is still accessible after content permission update. If not, clear the fragments back stack
    public static void handleContentPermissionsUpdate(FragmentActivity activity) {
        // The first fragment that is a map, or whose meglink DatabaseUtils reports as not
        // accessible, clears the whole stack and ends the scan. Fragments checked before it have
        // already been updated, and a CardSliceFragment is never updated.
        List<Fragment> stackFragments = activity.getSupportFragmentManager().getFragments();
        if (stackFragments != null) {
            for (Fragment fragment : stackFragments) {
                if (fragment != null) {
                    BaseFragment baseFragment = (BaseFragment) fragment;
                    String meglink = baseFragment.getFragmentMegLink();

                    //MapFragment meglink doesn't exists and will not be accessible without database
                    if (MapUtils.isMapFragment(fragment) || !DatabaseUtils.isMeglinkAccessible(activity, meglink)) {
                        clearFragmentBackStack(activity);
                        return;
                    } else {
                        //CardSliceFragment is not updated from here
                        if (!(baseFragment instanceof CardSliceFragment)) {
                            baseFragment.updateFragment();
                        }
                    }
                }
            }
        }
    }

    public static void removeLastWebviewNetworkingFragmentFromStack(FragmentActivity activity) {
        BaseFragment lastFragment = (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        // The only test is whether the top fragment is a WebviewFragment; any such fragment is
        // popped.
        if (lastFragment instanceof WebviewFragment) {
            removeLastFragmentFromStack(activity);
        }
    }

    public static boolean isEditModeEnabled(FragmentActivity activity) {
        BaseFragment lastFragment = (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A null or empty container gives false, because instanceof is false for null.
        return lastFragment instanceof EditProfileFragment || lastFragment instanceof AttendeeMeetingsAvailabilityFragment;
    }

    public static void handleLogout(FragmentActivity activity) {
        // Order of steps: unregister the device, log out, clear user data, clear the back stack,
        // restart the application if app-level login is on, and then broadcast. The broadcast is
        // sent even after a restart call.
        NativeNetworkingManager.getInstance(activity).unregisterDeviceFromNetworking();
        NetworkingUtils.logoutUserCompletely(activity);
        NetworkingUtils.clearAllUserData(activity);
        clearFragmentBackStack(activity);

        // restart the application when login is required on app level
        if (EventsManager.getInstance().isAppLevelLoginEnabled()) {
            MultiEventsApplication.getInstance().restartApplication(activity);
        }

        Intent intent = new Intent("BROADCAST_LOGOUT_SUCCESSFUL");
        activity.sendBroadcast(intent);
    }

    public static void sendFavoritesBroadcast(Context context) {
        // This broadcast and the two after it carry no extras, only the action string.
        Intent intent = new Intent("BROADCAST_ENTITY_ITEM_FAVORITED");
        context.sendBroadcast(intent);
    }

    public static void sendRateBroadcast(Context context) {
        Intent intent = new Intent("BROADCAST_ENTITY_ITEM_RATED");
        context.sendBroadcast(intent);
    }

    public static void sendRefreshMenuBroadcast(Context context) {
        Intent broadcastIntent = new Intent("BROADCAST_UPDATE_MENU_ADAPTER");
        context.sendBroadcast(broadcastIntent);
    }

    public static void handleBrandsListClickListener(final Context context, String brandUuid) {
        // With more than one booth, a chooser dialog opens and the method returns without closing
        // the cursor, because the dialog's adapter still reads it. With exactly one booth, its
        // detail view opens. In the one-booth, zero-booth and null cases the cursor is closed
        // here.
        DBQuery brandsQuery = DBQueriesProvider.getBoothsForBrandQuery(context, brandUuid);
        final Cursor boothsCursor = brandsQuery.toCursor(context);

        if (boothsCursor != null && boothsCursor.moveToFirst()) {
            int boothsCursorCount = boothsCursor.getCount();
            if (boothsCursorCount > 1) {
                launchBoothsDialogue(context, boothsCursor, brandsQuery);
                return;
            } else if (boothsCursorCount == 1) {
                // moveToFirst above has positioned the cursor, so the single row is converted to
                // ContentValues.
                ContentValues boothContentValues = brandsQuery.fromCursorToContentValues(boothsCursor);
                if (boothContentValues != null) {
                    String boothUuid = boothContentValues.getAsString(EntityColumns.UUID);
                    FragmentLauncher.launchEntityDetailViewFromUuid(context, boothUuid, DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
                }
            }
        }
        if (boothsCursor != null) {
            boothsCursor.close();
        }
    }

    private static void launchBoothsDialogue(final Context context, final Cursor boothsCursor, DBQuery dbQuery) {
        final ListQueryProvider queryProvider = DBQueriesProvider.getListQueryProviderFromDBQuery(dbQuery);
        // The adapter reads the passed cursor, which stays open after this method returns. A click
        // takes the UUID from the row at the clicked position and opens that booth's detail view.
        final CustomSimpleCursorAdapter adapter = AdapterFactory.getBoothsDialogueAdapter(context, queryProvider, boothsCursor);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        Cursor booth = (Cursor) adapter.getItem(position);
                        String boothUuid = booth.getString(booth.getColumnIndex(EntityColumns.UUID));
                        FragmentLauncher.launchEntityDetailViewFromUuid(context, boothUuid, DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
                    }
                })
                .create();
        dialog.show();
    }

    public static boolean entityHasRecurringSessions(DatabaseEntityHelper.DatabaseEntityAliases entity, Cursor cursor) {
        // Compares the enum names ignoring case. Only a SESSION entity reads the cursor, and it
        // returns true when the current row's RECURRING_SESSION value is non-empty; every other
        // entity gives false.
        if (entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name())) {
            String recurringSessions = cursor.getString(cursor.getColumnIndex(EntityColumns.RECURRING_SESSION));
            if (!TextUtils.isEmpty(recurringSessions)) {
                return true;
            }
        }
        return false;
    }
}
