/*
 * Routes meglink strings to screens. handleMeglink first applies a survey gate, an events-list
 * shortcut, and access and current-event checks. It then sends networking, attendee and survey
 * links to handleNetworkingFragment and all other links to getFragmentFromMeglink.
 * getFragmentFromMeglink tests the link by prefix and substring in a fixed order, where the first
 * match wins, and hands lists, collection, general, detail and more-tab links to helpers, several
 * of which read one database row. Some links start an external activity, a download or a dialog
 * instead and yield no fragment. A resulting fragment is tagged with its meglink and pushed onto,
 * or replaced in, the back stack through BaseFragment.
 */
package com.meldavo.main;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.meldavo.ApplicationManager;
import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.beacons.BeaconsManager;
import com.meldavo.beacons.BeaconsSettingsFragment;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.MySurveyState;
import com.meldavo.database.Survey;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.DetailImageViewFragment;
import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.detailview.TabsViewFragment;
import com.meldavo.dialogs.MegDialogManager;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.FavoritesListViewFragment;
import com.meldavo.favorites.MyEventTabFragment;
import com.meldavo.fragments.ContactMEGFragment;
import com.meldavo.fragments.MoreTabFragment;
import com.meldavo.fragments.MoreTabSpinnerFragment;
import com.meldavo.fragments.SerokiFragment;
import com.meldavo.fragments.SettingsFragment;
import com.meldavo.fragments.WebviewFragment;
import com.meldavo.fragments.WelcomeVideoFragment;
import com.meldavo.homescreen.HomeScreenFragment;
import com.meldavo.licenses.LicenseFragment;
import com.meldavo.listview.CategoriesListViewFragment;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.listview.ListViewFragmentFactory;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.map.MapParentViewFragment;
import com.meldavo.map.MapUtils;
import com.meldavo.message.InboxFragment;
import com.meldavo.message.MessageDetailViewFragment;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.availability.AttendeeMeetingsAvailabilityFragment;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.detail_view.AttendeeDetailViewFragment;
import com.meldavo.nativenetworking.detail_view.SurveyDetailViewFragment;
import com.meldavo.nativenetworking.editprofile.EditProfileFragment;
import com.meldavo.nativenetworking.list.AttendeesTabFragment;
import com.meldavo.nativenetworking.login.AccessCodeAuthenticationFragment;
import com.meldavo.nativenetworking.login.LoginScreenManager;
import com.meldavo.nativenetworking.login.ResendCredentialsFragment;
import com.meldavo.nativenetworking.meeting.MeetingDetailViewFragment;
import com.meldavo.nativenetworking.meeting.MeetingsCreateRequestViewFragment;
import com.meldavo.nativenetworking.meeting.MeetingsTabFragment;
import com.meldavo.nativenetworking.messaging.conversation.ConversationFragment;
import com.meldavo.nativenetworking.profilematching.ProfileMatchingHolderView;
import com.meldavo.permissions.PermissionsManager;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.Meglink;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.utils.Utils;

import java.util.Hashtable;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Stateless entry point: every member is static, and the only state it writes outside the
 * fragments is shared preferences and static fields of MapUtils.
 */
public class FragmentLauncher
{
	/**
	 * Bundle keys read by handleMeglink(Bundle); whoever builds the launch bundle must store
	 * title, meglink, list position and query provider under these same keys.
	 */
	public static String LAUNCH_FRAGMENT_BUNDLE_TITLE			    = "title";
	public static String LAUNCH_FRAGMENT_BUNDLE_MEGLINK		  	    = "meglink";
	public static String LAUNCH_FRAGMENT_BUNDLE_POSITION	    	= "position";
	public static String	LAUNCH_FRAGMENT_BUNDLE_LIST_QUERY_PROVIDER  	 = "list_query_provider";

    // ========================================================
    // Fragment handling
    // ========================================================

    public static void handleMeglink(FragmentActivity activity, Bundle data)
    {
        // A null bundle does nothing: no drawer is closed and no favorites are saved.
        if(data != null)
        {
            // set values from bundle to the fragment parameters
            String title = data.getString(LAUNCH_FRAGMENT_BUNDLE_TITLE);
            String fragmentMegLink = data.getString(LAUNCH_FRAGMENT_BUNDLE_MEGLINK);
            // getInt yields 0 when the key is absent, so a missing position behaves like the first
            // list row.
            int position = data.getInt(LAUNCH_FRAGMENT_BUNDLE_POSITION);
            // The query provider is read as a plain object and cast, so a missing key gives null,
            // which the detail helpers accept.
            ListQueryProvider queryProvider = (ListQueryProvider) data.get(LAUNCH_FRAGMENT_BUNDLE_LIST_QUERY_PROVIDER);

            handleMeglink(activity, title, fragmentMegLink, position, queryProvider);
        }
    }

    /**
     * Main router. Side effects come first (save favorites, close the drawer), then the survey
     * gate, then the events-list case, and finally the access and event checks that pick between
     * networking routing and generic fragment creation.
     */
    public static void handleMeglink(FragmentActivity activity, String title, String fragmentMegLink, int position, ListQueryProvider queryProvider)
    {
        // Persists favorites and notes before any navigation, so edits survive even when the
        // branches below restart the application or finish the activity.
        FavoritesManager.getInstance(activity).storeFavoritesAndNotesToDisk();

        Utils.closeNavigationDrawer(activity);

        // Check if the logged in user has to fill the survey.
        try
        {
            // The survey answer flag lives in its own preferences file and is kept per attendee.
            SharedPreferences sharedPreferences = activity.getSharedPreferences(MySurveyState.SHARED_PREFERENCES_SURVEY, Context.MODE_PRIVATE);
            // The key is the literal prefix followed by the logged attendee's email, so each
            // attendee who signs in on the device has a separate flag; it defaults to false when
            // never written.
            boolean hasAtLeastOneAnswer = sharedPreferences.getBoolean("HAVE_AT_LEAST_ONE_ANSWER" + EventsManager.getInstance().getLoggedAttendeeEmail(), false);
            // Because && binds tighter than ||, the gate fires when no answer is stored and the
            // link is an attendees collection link, or mentions "meetings", or mentions
            // "match_making".
            if(!hasAtLeastOneAnswer && (fragmentMegLink.contains(Meglink.ATTENDEES) && fragmentMegLink.contains(Meglink.ATTENDEES_COLLECTION) || fragmentMegLink.contains("meetings") || fragmentMegLink.contains("match_making")))
            {
                // The first survey opens in place of the requested screen, and the return stops
                // routing, so the original link is not opened at all.
                String surveyUUID = Survey.getFirstSurveyUUID(activity);
                FragmentUtils.openSurveyScreen(activity, surveyUUID, null);
                return;
            }
        }
        catch (Exception e)
        {

        }

        // If the meglink is for the events list close the current event's activity and open the events activity.
        if(fragmentMegLink.equalsIgnoreCase("meglink://events") || fragmentMegLink.equalsIgnoreCase("meglink://events/"))
        {
            // Go to the events list activity.
            if(EventsManager.getInstance().isAppEventsListEnabled())
            {
                // With an app-level events list the whole application restarts to reach it;
                // otherwise finishing this activity returns to whatever launched it.
                MultiEventsApplication.getInstance().restartApplication(activity);
            }
            else
            {
                activity.finish();
            }
        }
        // Else handle the meglink and create the fragment.
        else
        {
            // Links that fail the accessibility check are dropped with no message.
            if(DatabaseUtils.isMeglinkAccessible(activity, fragmentMegLink))
            {
                // Links belonging to another event are broadcast so the events list can switch
                // events, instead of being opened in this activity.
                if(FragmentUtils.isMeglinkFromCurrentEvent(fragmentMegLink))
                {
                    // Web addresses are excluded even when they contain these words, so an http
                    // link mentioning "attendee" still goes to a webview below.
                    if ((fragmentMegLink.contains("networking") || fragmentMegLink.contains("attendee") || fragmentMegLink.contains("survey")) && !fragmentMegLink.startsWith("http") )
                    {
                        // if attendee details are null, user is no longer logged in. Show a Toast with a message;
                        // the log-in links still open the log-in, and lead to the attendees list after it.
                        boolean loginMegLink = fragmentMegLink.contains("networking/login") || fragmentMegLink.contains("networking/social_login");
                        // Login links are exempt from the logged-in check because they are how a
                        // user gets logged in; for them no redirect is passed, so the login flow
                        // takes its default destination.
                        if (EventsManager.getInstance().getLoggedAttendee() == null && !loginMegLink)
                        {
                            handleMissingLoggedInAttendee(activity);
                        }
                        else
                        {
                            // Networking screens replace the current fragment
                            // (replaceCurrentFragment is true) instead of stacking on it.
                            handleNetworkingFragment(activity, fragmentMegLink, loginMegLink ? null : fragmentMegLink, title, true);
                        }
                    }
                    else
                    {
                        // A null fragment is normal here: mailto, tel, PDF, documents, updates and
                        // some networking links act directly and create no screen.
                        BaseFragment newFragment = getFragmentFromMeglink(activity, title, fragmentMegLink, position, queryProvider);
                        if (newFragment != null)
                        {
                            pushDetailsFragmentToBackStack(activity, newFragment, fragmentMegLink);
                        }
                    }
                }
                else
                {
                    //the meglink is meant to be handle in another app event
                    FragmentUtils.sendBroadcastToLaunchEventsList(activity, fragmentMegLink);
                }
            }
        }
    }

	/**
	 * Shows an error message when no logged in attendee is available.
	 */
	private static void handleMissingLoggedInAttendee(FragmentActivity activity)
	{
		// The toast is shown first and unconditionally; the refetch below runs only when attendee
		// management is enabled, so the user has to navigate again once the details arrive.
		Toast.makeText(activity, LocalizationManager.getString("error_occured"), Toast.LENGTH_LONG).show();

		// fetch the logged attendee details again if attendee management is enabled
		if (EventsManager.getInstance().isNetworkingAttendeeManagementEnabled())
		{
			// The false argument is forwarded unchanged to the fetch; its effect is decided inside
			// NativeNetworkingManager.
			NativeNetworkingManager.getInstance(activity).fetchLoggedAttendeeDetailsFromServer(false);
		}
	}

	/**
	 * Replace the current fragment in the back stack by the given one.
	 */
	public static void replaceFragmentToBackStack(FragmentActivity activity, BaseFragment fragment, String meglink)
	{
		// A null meglink keeps any link the fragment already carries, but null is still passed on
		// to BaseFragment.
		if (meglink != null)
		{
			fragment.setFragmentMegLink(meglink);
		}
		// Title updates are enabled on every fragment shown through this class, in both the
		// replace and the push path.
		fragment.setTitleUpdateAllowed(true);

		BaseFragment.replaceFragmentInBackStack(activity.getSupportFragmentManager(), fragment, meglink, activity);
	}

	/**
	 * Method for handling native networking meglinks
	 *
	 * @param meglink
	 * @return the fragment created for the meglink, or null if none was created
	 */
	public static BaseFragment handleNetworkingFragment(FragmentActivity fragmentActivity, String meglink, String redirectMeglink, String title, boolean replaceCurrentFragment)
	{
		// Stays null for logout, my_profile and unmatched links; a null result means nothing was
		// put on the back stack.
		BaseFragment fragment = null;

		// Closed here as well as in handleMeglink because handleNetworkingMeglink calls this
		// method directly.
		Utils.closeNavigationDrawer(fragmentActivity);

		// The substring checks run in order and the first match wins, so a link containing both
		// "logout" and "password_resend" only shows the logout dialog.
		if (meglink.contains("logout"))
		{
			MegDialogManager megDialogManager = new MegDialogManager(fragmentActivity);
			megDialogManager.showLogoutDialog(fragmentActivity);
		}
		else if (meglink.contains("my_profile"))
		{
			FragmentUtils.openMyProfileScreen(fragmentActivity);
		}
		else if (meglink.contains("meglink://networking/access_code_validation"))
		{
			fragment = AccessCodeAuthenticationFragment.newInstance(redirectMeglink);
			fragment.setTitle(title);
		}
		else if (meglink.contains("access_code_resend"))
		{
			fragment = ResendCredentialsFragment.newInstance(ResendCredentialsFragment.ResendCredentialsType.ACCESS_CODE, redirectMeglink);
			fragment.setTitle(title);
		}
		else if (meglink.contains("password_resend"))
		{
			fragment = ResendCredentialsFragment.newInstance(ResendCredentialsFragment.ResendCredentialsType.PASSWORD, redirectMeglink);
			fragment.setTitle(title);
		}
		else
		{
			// Any other link is offered to the login helper, which returns a fragment only for
			// login and social_login links.
			fragment = getLoginNetworkingFragment(fragmentActivity, title, meglink, redirectMeglink);
		}

		// Logout and my_profile also leave the fragment null, so they too reach this logged-in
		// routing after their dialog or screen has been started.
		if (fragment == null)
		{
			// if the user is already logged in the native networking screens below can be accessed
			if (NativeNetworkingManager.getInstance(fragmentActivity).isUserLoggedIn())
			{
				// check for permissions updates
				PermissionsManager.getInstance(fragmentActivity).checkForPermissionsUpdates();

				// In the events list activity no networking fragment is built; a logged-in user
				// goes to the events list or default event, and only when app-level login is
				// enabled.
				if (fragmentActivity instanceof EventsListActivity)
				{
					if (EventsManager.getInstance().isAppLevelLoginEnabled())
					{
						FragmentUtils.openEventsListOrDefaultEvent(fragmentActivity);
					}
				}
				else if (fragmentActivity instanceof MainActivity)
				{
					// As above, the first matching substring wins, so a conversation link that
					// also mentions "inbox" opens the conversation.
					if (meglink.contains("conversation"))
					{
						Uri meglinkUri = Uri.parse(meglink);
						// The remote attendee comes from the attendee_uuid query parameter, e.g.
						// ...conversation?attendee_uuid=X gives X, and is loaded with details from
						// the local attendee table.
						String remoteParticipantUUID = meglinkUri.getQueryParameter("attendee_uuid");
						Attendee remoteAttendee = AttendeeQueries.getInstance(fragmentActivity).retrieveAttendeeWithDetails(remoteParticipantUUID);

						Bundle args = new Bundle();
						// The conversation receives its partner twice: the uuid as an argument
						// under REMOTE_PARTICIPANT_UUID and the full attendee object through the
						// setter.
						args.putString("REMOTE_PARTICIPANT_UUID", remoteAttendee.getUuid());

						ConversationFragment messagingFragment = new ConversationFragment();
						messagingFragment.setRemoteParticipant(remoteAttendee);

						messagingFragment.setArguments(args);

						fragment = messagingFragment;
					}
                    else if (meglink.contains("inbox"))
					{
						fragment = new InboxFragment();
					}
					else if (meglink.contains("meetings"))
					{
						Uri meglinkUri = Uri.parse(meglink);
						String meetingUUID = meglinkUri.getQueryParameter("meeting_uuid");

						// A meeting_uuid query parameter selects one meeting's detail view;
						// without it the meetings tab list opens and gets the title.
						if (!TextUtils.isEmpty(meetingUUID))
						{
							fragment = new MeetingDetailViewFragment();
							fragment.getParameters().putString("meetingUuid", meetingUUID);
						}
						else
						{
							fragment = new MeetingsTabFragment(meglink);
							fragment.setTitle(title);
						}
					}
					else if (meglink.contains("create_meeting"))
					{
						Uri meglinkUri = Uri.parse(meglink);
						String remoteAttendeeUUID = meglinkUri.getQueryParameter("attendee_uuid");

						Attendee remoteAttendee = AttendeeQueries.getInstance(fragmentActivity).retrieveAttendeeWithDetails(remoteAttendeeUUID);

						// The create_meeting_with_redirect variant also contains create_meeting,
						// so both reach this branch and differ only in this flag.
						boolean replaceLastMeetingsFragment = meglink.contains("create_meeting_with_redirect");

						fragment = new MeetingsCreateRequestViewFragment(remoteAttendee.getUuid(), replaceLastMeetingsFragment);
						fragment.setTitle(title);
					}
					else if (meglink.contains("edit_profile"))
					{
						Uri meglinkUri = Uri.parse(meglink);
						String showAttendeesListString = meglinkUri.getQueryParameter("showAttendeesList");
						String isNetworkingMeetingsEnabledString = meglinkUri.getQueryParameter("isNetworkingMeetingsEnabled");

						// Boolean.parseBoolean returns false for a null or absent parameter and
						// true only for "true" in any case, so both options default to off.
						boolean showAttendeesList = Boolean.parseBoolean(showAttendeesListString);
						boolean isNetworkingMeetingsEnabled = Boolean.parseBoolean(isNetworkingMeetingsEnabledString);

						fragment = EditProfileFragment.newInstance(showAttendeesList, isNetworkingMeetingsEnabled, redirectMeglink);
					}
					else if (meglink.contains("availability"))
					{
						Uri meglinkUri = Uri.parse(meglink);
						String showAttendeesListString = meglinkUri.getQueryParameter("showAttendeesList");

						boolean showAttendeesList = Boolean.parseBoolean(showAttendeesListString);

						fragment = AttendeeMeetingsAvailabilityFragment.newInstance(showAttendeesList, redirectMeglink);
					}
					else if (meglink.contains(Meglink.ATTENDEES) && !meglink.contains(Meglink.ATTENDEES_COLLECTION))
					{
						fragment = AttendeeDetailViewFragment.getInstance(meglink);
					}
					else if (meglink.contains(Meglink.SURVEYS))
					{
						fragment = SurveyDetailViewFragment.getInstance(meglink);
					}
					else if (meglink.contains(Meglink.ATTENDEES) && meglink.contains(Meglink.ATTENDEES_COLLECTION))
					{
						// The attendees list receives the whole meglink, so filters carried in the
						// link reach the tab fragment.
						AttendeesTabFragment attendeesTabFragment = new AttendeesTabFragment(meglink);
						fragment = attendeesTabFragment;
					}
				}
			}
		}

		if (fragment != null)
		{
			// Whatever currently sits in the main fragment container is assumed to be a
			// BaseFragment.
			BaseFragment currentFragment = (BaseFragment) fragmentActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			// If the current fragment equals the new one, nothing is pushed, but the new fragment
			// is still returned to the caller.
			if (currentFragment == null || !currentFragment.equals(fragment))
			{
				// The redirect is stored on the fragment so the screen can continue to it after
				// login or editing; it may be null for login links.
				fragment.setRedirectMeglink(redirectMeglink);

				// Query parameters of the meglink are handed to the fragment only when
				// MeglinkUtils finds any.
				Hashtable<String, String> megLinkParameters = MeglinkUtils.getMegLinkParameters(meglink);
				if (megLinkParameters != null)
				{
					fragment.setMegLinkParameters(megLinkParameters);
				}

				// handleMeglink and handleNetworkingMeglink both pass true, so the new screen
				// takes the place of the current one.
				if (replaceCurrentFragment)
				{
					replaceFragmentToBackStack(fragmentActivity, fragment, meglink);
				}
				else
				{
					pushDetailsFragmentToBackStack(fragmentActivity, fragment, meglink);
				}

			}
		}

		return fragment;
	}

	/**
	 * Method for adding the fragment to the back stack.
	 *
	 * @param fragment the fragment to load
	 * @param meglink  the meglink associated
	 */
	public static void pushDetailsFragmentToBackStack(FragmentActivity activity, BaseFragment fragment, String meglink)
	{

		// Same steps as replaceFragmentToBackStack, but the fragment is added on top so Back
		// returns to the previous screen.
		if (meglink != null)
		{
			fragment.setFragmentMegLink(meglink);
		}
		fragment.setTitleUpdateAllowed(true);

		BaseFragment.pushDetailsFragmentToBackStack(activity.getSupportFragmentManager(), fragment, meglink, activity);
	}

	/**
	 * Opens the detail view of the entity with the given uuid.
	 *
	 * @param uuid          : the uuid of the entity
	 * @param entityAlias   : the alias of the entity type
	 */
	public static void launchEntityDetailViewFromUuid(Context context, String uuid, DatabaseEntityHelper.DatabaseEntityAliases entityAlias)
	{
		// An empty uuid or missing alias does nothing.
		if (!TextUtils.isEmpty(uuid) && (entityAlias != null))
		{
            // Builds a detail link from the alias's toString and the uuid, then routes it through
            // handleMeglink with no title, position 0 and no query provider. The context must be a
            // FragmentActivity for the cast below.
            String meglink = "meglink://" + entityAlias + "/" + uuid;
            FragmentLauncher.handleMeglink((FragmentActivity) context, null, meglink, 0, null);
		}
	}

    /**
     * Method for getting a fragment to be displayed in the content view.
     *
     * @param meglink       : the meglink for which the fragment should be created.
     * @param title         : title of the fragment
     * @return a fragment
     */

    public static BaseFragment getFragmentFromMeglink(FragmentActivity fragmentActivity, String title, String meglink, final int listPosition, ListQueryProvider queryProvider)
    {
        // Holds the link with its scheme and current-event prefix stripped; the unstripped meglink
        // is still what lists, collection and detail helpers receive.
        String meglinkToImport = meglink;
        BaseFragment contentFragment = null;

        // Check whether the meglink carries a native networking service
        try 
        {
	        Uri meglinkUri = Uri.parse(meglink);
	        // A service query parameter marks the return from an external sign-in; such links are
	        // always consumed here and give no fragment.
	        String service = meglinkUri.getQueryParameter("service");
	        if (!TextUtils.isEmpty(service))
	        {
	        	// if it is a native networking meglink, handle it here
				handleNetworkingMeglink(fragmentActivity, meglinkUri, service);
				return null;
	        }
        }
        catch (Exception e)
        {
        	// A parse failure is only printed, and the link is routed as a normal meglink.
        	e.printStackTrace();
        }

        if (!TextUtils.isEmpty(meglink))
        {
			// Every non-empty link is logged as a screen switch, including links that only start a
			// download or an intent.
			LoggingUtils.logInAnalytics("switched_to_screen|"+meglink);

            
            // Mail and phone links hand off to the system through ACTION_VIEW; no fragment is
            // created, and a failure to start the activity is only printed.
            if(meglink.startsWith("mailto:") || meglink.startsWith("tel:"))
            {
            	// open the mail client or the dialer
            	try
            	{
            		Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(meglink));
            		fragmentActivity.startActivity(emailIntent);
            	}
            	catch(Exception e)
            	{
            		e.printStackTrace();
            	}
            }
            else if(meglink.contains(".pdf") || meglink.endsWith(".pdf") || meglink.endsWith(".PDF"))
            {
                FragmentUtils.downloadPdfDocument(fragmentActivity , "", meglink, meglink);
            }
            else if (meglink.contains("home_screen"))
            {
                // The home screen check runs before the web check, so even an http link containing
                // home_screen opens the home screen.
                contentFragment = new HomeScreenFragment();
            }
            // If the meglink is a website show a webview with the link.
            else if ((meglink.startsWith("http") || meglink.startsWith("https") || meglink.startsWith("www")))
            {
                // The http prefix also covers https. Seroki pages get their own fragment unless
                // the link involves LinkedIn or XING; those and all other sites open in a webview
                // that may update its title.
                if (meglink.contains("seroki") && !meglink.contains("linkedin") && !meglink.contains("xing"))
                {
                    contentFragment = SerokiFragment.newInstance(meglink);
                }
                else
                {
                    contentFragment = WebviewFragment.newInstance(title, meglink, null);
                    contentFragment.setTitleUpdateAllowed(true);
                }
            }
            else
            {
                // Non-web seroki links also get the seroki fragment.
                if (meglink.contains("seroki"))
                {
                    contentFragment = SerokiFragment.newInstance(meglink);
                }
                else if (meglink.contains("ibeacons"))
                {
                    // If the beacon service is not available, no fragment is created and the link
                    // does nothing.
                    if (BeaconsManager.getInstance(fragmentActivity).isBeaconServiceAvailable())
                    {
                        contentFragment = BeaconsSettingsFragment.newInstance();
                    }
                }
                else if (meglink.contains("licenses"))
                {
                    contentFragment = new LicenseFragment();
                }
                // navigation between favorites on the map
                else if (meglink.contains("favorites_navigation|"))
                {
                    // Everything after the last '|' is passed on as the favorites to navigate
                    // between.
                    String eventsToNavigate = meglink.substring(meglink.lastIndexOf("|") + 1, meglink.length());
                    contentFragment = MapParentViewFragment.openMapAndStartFavoritesNavigation(fragmentActivity, eventsToNavigate);
                }
                else if (meglink.contains("navigation?"))
                {
                    // The origin is the text between the first '=' and the first '&', and the
                    // destination is everything after the last '='; e.g. "navigation?from=A&to=B"
                    // gives origin "A" and destination "B". The link must carry an '&' after its
                    // first '='.
                    String originMeglink = meglink.substring(meglink.indexOf("=") + 1, meglink.indexOf("&"));
                    String destinationMeglink = meglink.substring(meglink.lastIndexOf("=") + 1, meglink.length());

                    contentFragment = MapParentViewFragment.openMapAndStartNavigation(originMeglink, destinationMeglink);
                }
                // launch the favorites fragment for Favorites megLinks only
                else if (meglink.contains("favorites") || meglink.contains("Only"))
                {
                    contentFragment = getFavoritesFragment(meglink);
                }
                else
                {
                    if (meglink.contains("meglink") || meglink.contains("meg-"))
                    {
                        meglinkToImport = meglink.replace(meglink.substring(0, meglink.indexOf("/") + 2), "");
                    }
                    if (meglinkToImport.contains("events"))
                    {
                        // Strip the current event's prefix, e.g. events/<identifier>/sessions/collection
                        // becomes sessions/collection
                        Event eventToLaunch = EventsManager.getInstance().getCurrentEvent();

                        if (eventToLaunch != null)
                        {
                            String eventIdentifier = eventToLaunch.getIdentifier();

                            // Only the current event's own prefix is removed; a link naming
                            // another event keeps "events" as its first segment.
                            meglinkToImport = meglinkToImport.replace("events/"+eventIdentifier+"/", "");
                        }
                    }
                    // The stripped link must contain a '/'. The first segment picks the kind of
                    // screen and the last one carries the id or "collection"; e.g. "lists/L1"
                    // gives "lists" and "L1", and "general/settings" gives "general" and
                    // "settings".
                    String firstWordString = meglinkToImport.substring(0, meglinkToImport.indexOf("/"));
                    String lastWordString = meglinkToImport.substring(meglinkToImport.lastIndexOf("/") + 1);

                    if (firstWordString.equals("lists"))
                    {
                        // For flexible lists the last segment is the list's uuid, while the full
                        // original meglink is passed along.
                        contentFragment = getFlexibleListFragment(fragmentActivity, meglink, lastWordString, title);
                    }
                    else if (firstWordString.equals("message") && lastWordString.equals("collection"))
                    {
                        contentFragment = new InboxFragment();
                    }
                    else if (firstWordString.equals("match_making") && lastWordString.equals("collection"))
                    {
                        // if attendee details are null, user is no longer logged in. Show a Toast with a message.
                        if (EventsManager.getInstance().getLoggedAttendee() == null)
                        {
                            handleMissingLoggedInAttendee(fragmentActivity);
                        }
                        else
                        {
                            contentFragment = ProfileMatchingHolderView.newInstance(meglinkToImport);
                        }
                    }
                    // Search by entity type
                    else if (lastWordString.equals("collection"))
                    {
                        DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias = DatabaseEntityHelper.resolveToDatabaseEntity(firstWordString);
                        contentFragment = getFragmentFromCollectionMeglink(fragmentActivity, null, meglink, databaseEntityAlias, title);
                    }
                    else if (firstWordString.equals("general"))
                    {
                        contentFragment = getFragmentFromGeneralMeglink(fragmentActivity, lastWordString, title);
                    }
                    // Check to see if the uri contains message
                    else if (meglinkToImport.contains("message"))
                    {
                        // Any remaining link that mentions message opens a message detail, built
                        // from the stripped link.
                        contentFragment = new MessageDetailViewFragment(meglinkToImport);
                    }
                    else
                    {
                        contentFragment = getFragmentFromDetailMeglink(fragmentActivity, meglink, queryProvider, title);
                    }
                }
            }
        }
        return contentFragment;
    }

    /**
     * Builds a native networking fragment according to the authentication service and pushes it to the back stack
     *
     */
    private static void handleNetworkingMeglink(FragmentActivity fragmentActivity, Uri meglinkUri, String service)
    {
        // before handling native networking meglinks we have to remove the last web view fragment which did the authentication request so that we avoid having it on the back stack
    	FragmentUtils.removeLastWebviewNetworkingFragmentFromStack(fragmentActivity);
		// The link is rebuilt with its parameters from the parsed Uri and is used both for routing
		// and as the fallback redirect.
		String meglink = MeglinkUtils.reconstructMeglinkWithParametersFromUri(meglinkUri);
		String eventIdentifier = meglinkUri.getQueryParameter("eventIdentifier");
		// Only XING, LINKEDIN and FACEBOOK services are processed. The webview was already removed above
		// even when the service is ignored.
		if(service != null && (service.equalsIgnoreCase(NativeNetworkingManager.NetworkingAuthenticationService.XING.name()) || service.equalsIgnoreCase(NativeNetworkingManager.NetworkingAuthenticationService.LINKEDIN.name()) || service.equalsIgnoreCase(NativeNetworkingManager.NetworkingAuthenticationService.FACEBOOK.name())))
		{
			// indicate the app that an external authentication request started
			SharedPreferences prefs = ApplicationManager.getAppSharedPreferences(fragmentActivity);
			// The flag is written asynchronously with apply(), and before the service and event
			// checks below can stop processing.
			prefs.edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", true).apply();
			Event event = EventsManager.getInstance().getEventWithIdentifier(eventIdentifier);
			// do not process the meglink if the attendee doesn't have a permission for the event
			if(event != null && PermissionsManager.getInstance(fragmentActivity).isEventAccessible(event))
			{
				// The redirect query parameter decides where to go after sign-in; when absent, the
				// rebuilt link itself is used.
				String redirectMeglink = meglinkUri.getQueryParameter("redirectMeglink");
				if(TextUtils.isEmpty(redirectMeglink))
				{
					redirectMeglink = meglink;
				}
				// Routed with an empty title and replaceCurrentFragment set to true.
				handleNetworkingFragment(fragmentActivity, meglink, redirectMeglink, "", true);
			}
		}
	}

    /**
     * get the fragment for a detail meglink nature meglink: meglink://images/S_SS12345/
     */
	private static BaseFragment getFragmentFromDetailMeglink(FragmentActivity fragmentActivity, String meglink, ListQueryProvider queryProvider, String title)
	{
		DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
		String uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
		
		// The log entry rebuilds a normalized link from alias and uuid, so any extra path or
		// parameters of the original are left out.
		LoggingUtils.logInAnalytics("switched_to_screen|meglink://"+databaseEntityAlias.toString()+ "/"+uuid);

		BaseFragment contentFragment = null;

		switch (databaseEntityAlias)
		{
			case DOCUMENT:
				LoggingUtils.logEventInGA("List view", "Show document", "("+databaseEntityAlias+"):" + uuid);
				LoggingUtils.logInAnalytics("show_document|meglink://"+databaseEntityAlias+ "/"+uuid);

				// Documents are downloaded and opened outside the app, and this branch returns
				// null, so nothing is put on the back stack.
				FragmentUtils.downloadDocumentFromUuid(fragmentActivity, uuid);

				break;
			case PRODUCT_CATEGORY:
				String categoriesWhereClause = null;
				if (queryProvider != null)
				{
					// The caller's list query becomes the category list's where clause; without a
					// provider no extra filter applies.
					categoriesWhereClause = queryProvider.query;
				}
				
				String boothsForCategories = null;
				//get booths for category
				Cursor boothsCursor = DBQueriesProvider.getProductCategoriesQuery(fragmentActivity, uuid).toCursor(fragmentActivity);
				
				//get booths from categories
				if(boothsCursor != null && boothsCursor.moveToFirst())
				{
					// Only the first row's BOOTHS column is read, as the booths belonging to this
					// category.
					boothsForCategories = boothsCursor.getString(boothsCursor.getColumnIndex(EntityColumns.PRODUCT_CATEGORY.BOOTHS));
				}
				if (boothsCursor != null)
				{
					// The cursor is closed on every path, including when it returned no row.
					boothsCursor.close();
				}
				CategoriesListViewFragment categoriesListViewFragment = CategoriesListViewFragment.newInstance(null, categoriesWhereClause, uuid, boothsForCategories);
				// The title is used as a localization key here, while detail views built by this
				// class keep the raw title.
				categoriesListViewFragment.setTitle(LocalizationManager.getString(title));
				contentFragment = categoriesListViewFragment;
				break;
			case MORE_TAB:
				// More-tab details are looked up by the uuid inside the meglink, because the
				// identifier argument is null.
				contentFragment = getMoreTabItemFragment(fragmentActivity, null, title, meglink);
				break;
			default:
				// Every other entity type opens the sectioned detail view for the normalized
				// alias-plus-uuid link.
				contentFragment = DetailViewWithSectionsFragment.getInstance("meglink://" + databaseEntityAlias.toString()+ "/" + uuid);
				break;
		}
		return contentFragment;
	}

    /**
     * get the fragment for a general meglink nature meglink: meglink://general/settings
     */
    private static BaseFragment getFragmentFromGeneralMeglink(FragmentActivity fragmentActivity, String lastPart, String title)
    {
        BaseFragment contentFragment = null;
        // Both the "messages_inbox" and "inbox" spellings open the inbox.
        if (ArrayUtils.contains(new String[]{"messages_inbox", "inbox"}, lastPart))
        {
            contentFragment = new InboxFragment();
        }
        else if (lastPart.equals("meg"))
        {
            contentFragment = new ContactMEGFragment();
        }
        else if (lastPart.equals("welcome_video"))
        {
            contentFragment = new WelcomeVideoFragment();
        }
        else if(lastPart.equals("settings"))
        {
            contentFragment = new SettingsFragment();
        }
        else if (lastPart.equals("update"))
        {
        	// update the content
        	Toast.makeText(fragmentActivity, LocalizationManager.getString("looking_for_updates"), Toast.LENGTH_SHORT).show();
        	// The update action shows a toast and checks for content updates, then returns no
        	// fragment; with no current event, only the toast appears.
        	Event currentEvent = EventsManager.getInstance().getCurrentEvent();

			if (currentEvent != null)
			{
				// The app configuration update needs the activity to be a BaseActivity, which the
				// cast below assumes.
				currentEvent.checkForContentUpdates(fragmentActivity, true);
				((BaseActivity) fragmentActivity).performAppConfigurationUpdate(true, false);
			}
        }
        else
        {
            // Any other last segment is taken as a more-tab item title, so "general/<title>" opens
            // that more-tab entry.
            contentFragment = getMoreTabItemFragment(fragmentActivity, lastPart, title, null);
        }


        return contentFragment;
    }

	/**
	 * get the fragment for a more tab item
	 */
	public static BaseFragment getMoreTabItemFragment(FragmentActivity fragmentActivity, String moreTabItemIdentifier, String title, String meglink)
	{
		BaseFragment contentFragment = null;

		// Always null here; it is passed to the query builder as the extra filter.
		String moreTabQuery = null;
		Cursor cursor = null;

		if (!TextUtils.isEmpty(meglink))
		{
			String uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
			// With a meglink the row is found by the uuid inside it; otherwise by the URL-decoded
			// identifier compared with the title column.
			cursor = DBQueriesProvider.getMoreTabQuery(fragmentActivity, EntityColumns.UUID, uuid, moreTabQuery, true, true).toCursor(fragmentActivity);
		}
		else
		{
			cursor = DBQueriesProvider.getMoreTabQuery(fragmentActivity, EntityColumns.TITLE, Uri.decode(moreTabItemIdentifier), moreTabQuery, true, true).toCursor(fragmentActivity);
		}

		// only one row is expected
		if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
		{
			ContentValues cv = new ContentValues();

			DatabaseUtils.copyCursorToContentValues(cursor, cv);

			// A plain MoreTabFragment is the default result; the link type below may replace it,
			// and when no case applies (market, phone, an unknown type, a PDF with a description
			// but no detail type) it stays the result.
			contentFragment = new MoreTabFragment();

			String localizedTitle = LocalizationManager.getString(title);
			contentFragment.setValues(localizedTitle, cv);
			contentFragment.setTitle(title);


			String meglinkValue = cv.getAsString(EntityColumns.MORE_TAB.VALUE);
			String linkType = cv.getAsString(EntityColumns.MORE_TAB.TYPE);
			String description = cv.getAsString(EntityColumns.MORE_TAB.DESCRIPTION);
			String phoneValue = cv.getAsString(EntityColumns.MORE_TAB.PHONE);
			String web = cv.getAsString(EntityColumns.MORE_TAB.WEBSITE);
			String emailValue = cv.getAsString(EntityColumns.MORE_TAB.EMAIL);
			if (!TextUtils.isEmpty(meglinkValue))
			{
				// PDF values take priority over the link type. With a description and the detail
				// type, the detail view is shown instead of the file; with no description the PDF
				// is downloaded and the default fragment is still returned.
				if (meglinkValue.contains(".pdf") || meglinkValue.endsWith(".pdf") || meglinkValue.endsWith(".PDF"))
				{
					if (description != null && !TextUtils.isEmpty(description))
					{
						if (linkType.equalsIgnoreCase("detail"))
						{
							String image = "meglink://"+DatabaseEntityHelper.DatabaseEntityAliases.MORE_TAB+"/"+cv.getAsString(EntityColumns.UUID);
							DetailViewWithSectionsFragment d = DetailViewWithSectionsFragment.getInstance(image);
							d.setTitle(localizedTitle);
							contentFragment = d;
						}
					}
					else
					{
                        FragmentUtils.downloadPdfDocument(fragmentActivity , localizedTitle, meglinkValue, meglinkValue);
					}
				}
				else if (linkType.equalsIgnoreCase("link"))
				{
					// A link-type item is routed again through getFragmentFromMeglink with its
					// stored value and the localized title, so it may open any screen that method
					// supports.
					contentFragment = getFragmentFromMeglink(fragmentActivity, localizedTitle, meglinkValue, 0, null);
				}
				else if (linkType.equalsIgnoreCase("image"))
				{
					contentFragment = DetailImageViewFragment.newInstance(fragmentActivity, meglinkValue, DatabaseEntityHelper.DatabaseEntityAliases.MORE_TAB, cv.getAsString(EntityColumns.MORE_TAB.UUID), true,
							localizedTitle);
				}
		        else if (linkType.equalsIgnoreCase("market"))
		        {
		            Intent goToMarket = new Intent(Intent.ACTION_VIEW);
		            // Opens the store page for this application's own package, not for the value
		            // stored in the row.
		            goToMarket.setData(Uri.parse("market://details?id=" + MultiEventsApplication.getInstance().getApplicationPackage() + "&feature=featured-apps"));
		            fragmentActivity.startActivity(goToMarket);
		        }
		        else if (linkType.equalsIgnoreCase("phone"))
		        {
		            // The stored value is used as the phone number and opened in the dialer
		            // without calling it.
		            Uri phone = Uri.parse("tel:" + meglinkValue);
		            Intent intent = new Intent(Intent.ACTION_DIAL, phone);
		            fragmentActivity.startActivity(intent);
		        }
				else if (linkType.equalsIgnoreCase("detail"))
				{
					String image = "meglink://"+DatabaseEntityHelper.DatabaseEntityAliases.MORE_TAB+"/"+cv.getAsString(EntityColumns.UUID);
                    DetailViewWithSectionsFragment d = DetailViewWithSectionsFragment.getInstance(image);
					d.setTitle(localizedTitle);
					contentFragment = d;
				}
			}
			else if (linkType.equalsIgnoreCase("detail") && (!TextUtils.isEmpty(phoneValue) || !TextUtils.isEmpty(web) || !TextUtils.isEmpty(emailValue)))
			{
				String image = "meglink://"+DatabaseEntityHelper.DatabaseEntityAliases.MORE_TAB+"/"+cv.getAsString(EntityColumns.UUID);
                DetailViewWithSectionsFragment d = DetailViewWithSectionsFragment.getInstance(image);
				d.setTitle(localizedTitle);
				contentFragment = d;
			}
		}

		if (cursor != null)
		{
			// Closed once here for every path, including when the row was not found.
			cursor.close();
		}

		return contentFragment;
	}

    /**
     * get the fragment for a collection meglink nature meglink: meglink://sessions/collection
     */

    private static BaseFragment getFragmentFromCollectionMeglink(FragmentActivity fragmentActivity, String moreTabQuery, String meglink, DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias, String title)
    {
        // Builds the list screen for an entity collection. moreTabQuery is a prepared where clause
        // from flexible lists, or null for a plain collection link.
        BaseFragment contentFragment = null;
        
        String emptyViewText = LocalizationManager.getString("empty_table_view_text");

        String query;
        
        if(moreTabQuery != null)
        {
        	query = moreTabQuery;

        	// store the query for filtering for maps
			MapUtils.myQuery = query;
        }
        else
        {
        	query = null;
        }

        boolean favoritesOnly = false;

        switch (databaseEntityAlias)
        {
            case BOOTH :
            	emptyViewText = LocalizationManager.getString("empty_table_view_text_companies");
            	break;
            case MORE_TAB:
            	// More-tab collections return early with a spinner fragment, so none of the list
            	// settings below apply to them.
            	return MoreTabSpinnerFragment.newInstance(query, meglink, title);
            case PRODUCT_CATEGORY:
            	// Replaces any passed query with a filter for top-level categories, those whose
            	// parent uuid is NULL or empty.
            	query = " ("+EntityColumns.PARENT_UUID+" is NULL or "+EntityColumns.PARENT_UUID+" is '' )";
            	emptyViewText = LocalizationManager.getString("empty_table_view_text_categories");
            	break;
            case PRODUCT:
                emptyViewText = LocalizationManager.getString("empty_table_view_text_products");
    			break;
            case PEOPLE :
            case PERSON:
            	emptyViewText = LocalizationManager.getString("empty_table_view_text_speakers");
            	break;
            case SPEAKER:
            	// Speaker and document collections get their own query built around the current
            	// one, except for links from flexible lists, which keep the list's query.
            	if (!meglink.contains("lists"))
				{
					query = DBQueriesProvider.getSpeakersCollectionQuery(query, fragmentActivity);
				}
				emptyViewText = LocalizationManager.getString("empty_table_view_text_speakers");
            	break;
            case DOCUMENT:
            	if (!meglink.contains("lists"))
				{
					query = DBQueriesProvider.getDocumentsCollectionQuery(query, fragmentActivity);
				}
				emptyViewText = LocalizationManager.getString("empty_table_view_text_documents");
            	break;
            case SESSION:
                emptyViewText = LocalizationManager.getString("empty_table_view_text_sessions");
                break;
            case BRAND:
            	emptyViewText = LocalizationManager.getString("empty_table_view_text_brands");
                break;
            case TOP_SPONSOR:
            	// Top sponsors always show only rows flagged as top sponsor, ignoring any query
            	// that was passed in.
            	query = " (" + EntityColumns.TOP_SPONSOR + " = 1) ";
            	emptyViewText = LocalizationManager.getString("empty_table_view_text_top_sponsors");
            	break;
            case TRACK:
            case EVENT_NEWS:
            	emptyViewText = LocalizationManager.getString("empty_table_view_text_news");
                break;
            case LISTS:
            	emptyViewText = LocalizationManager.getString("empty_table_view_text");
                break;
            case MY_FAVORITES_ONLY:
            case MY_FAVORITES:
            case MY_NOTES_ONLY:
            case MY_NOTES_FAVORITES:
                // The favorites and notes aliases keep the default empty text and only switch on
                // the favorites filter, which is applied to tab view fragments only.
                favoritesOnly = true;
                break;
            default:
            	break;
        }

        // The factory decides the fragment class from the alias; a null result leads to a null
        // return with nothing applied.
        contentFragment = ListViewFragmentFactory.getListViewFragment(fragmentActivity, databaseEntityAlias, query, true, meglink);

        if(contentFragment != null)
        {
        	contentFragment.setEmptyListText(emptyViewText);
        	// The title is passed through localization, and the entity alias is recorded only when
        	// a title was supplied.
        	if(title != null)
        	{
        		contentFragment.setTitle(LocalizationManager.getString(title));
        		contentFragment.entity = databaseEntityAlias;
        	}
        	
        	if(contentFragment instanceof TabsViewFragment)
        	{
        		((TabsViewFragment)contentFragment).setFavoritesFilterEnabled(favoritesOnly);
        	}
        }
        
        return contentFragment;
    }

	/**
	 * Builds a flexible list: the list row named by uuid supplies an entity type and the items it
	 * contains, and these become a query for that entity's collection screen.
	 */
	private static BaseFragment getFlexibleListFragment(FragmentActivity fragmentActivity, String meglink, String uuid, String title)
    {
        Cursor listsCursor = DBQueriesProvider.getListsQuery(fragmentActivity, uuid).toCursor(fragmentActivity);
        BaseFragment contentFragment = null;

        if (listsCursor != null && listsCursor.moveToFirst())
        {
            // data gotten from the lists table
            String entityType = listsCursor.getString(listsCursor.getColumnIndex(EntityColumns.LISTS.ENTITY_TYPE));
            // The stored entity type is lower-cased before resolving, while the original casing is
            // what goes into the query builder.
            DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias = DatabaseEntityHelper.resolveToDatabaseEntity(entityType.toLowerCase());
            String listItems = listsCursor.getString(listsCursor.getColumnIndex(EntityColumns.LISTS.ITEMS));

            String newQuery = DBQueriesProvider.getFlexibleListsQuery(entityType, listItems);

            ContentValues cv = new ContentValues();
            DatabaseUtils.copyCursorToContentValues(listsCursor, cv);

            // check the value of HighlightOnMaps for the flexible lists query
			MapUtils.highlightMaps = cv.getAsInteger(EntityColumns.LISTS.HIGHLIGHT_ON_MAPS);
			if(MapUtils.highlightMaps == 1)
			{
				MapUtils.myTitle = title;
			}

            // The cursor is closed before delegating, since every needed value has already been
            // copied into local variables.
            listsCursor.close();

            contentFragment = getFragmentFromCollectionMeglink(fragmentActivity, newQuery, meglink, databaseEntityAlias, title);
        }
        else if (listsCursor != null)
        {
            listsCursor.close();
        }

        return contentFragment;
    }

    private static BaseFragment getFavoritesFragment(String meglink)
    {
        DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias;
        // "notesOnly" is tested before "favoritesOnly"; any other favorites link shows both notes
        // and favorites.
        if (meglink.contains("notesOnly"))
        {
            databaseEntityAlias = DatabaseEntityHelper.DatabaseEntityAliases.MY_NOTES_ONLY;
        }
        else if (meglink.contains("favoritesOnly"))
        {
            databaseEntityAlias = DatabaseEntityHelper.DatabaseEntityAliases.MY_FAVORITES_ONLY;
        }
        else
        {
            databaseEntityAlias = DatabaseEntityHelper.DatabaseEntityAliases.MY_NOTES_FAVORITES;
        }

		// The alias is used only by the favorites list built for the KM app; the other path passes
		// the raw meglink to the tab fragment.
		if (EventsManager.getInstance().isKMApp()) {
			FavoritesListViewFragment favoritesListViewFragment = new FavoritesListViewFragment();
			favoritesListViewFragment.setListType(databaseEntityAlias);
			return favoritesListViewFragment;
		}
		return MyEventTabFragment.newInstance(meglink);
	}

	/**
	 * Create and return the correct login fragment, according to the desired behavior
	 * @param fragmentActivity
	 * @param title
	 * @param meglink
	 * @param redirectMeglink
	 */
	private static BaseFragment getLoginNetworkingFragment(FragmentActivity fragmentActivity, String title, String meglink,
																				String redirectMeglink)
	{
		BaseFragment nativeNetworkingFragment = null;

		// First we get the current session token, this helps with the login.
		NativeNetworkingManager.getInstance(fragmentActivity).getSessionToken();

		// Only login and social_login links, also in the event form meglink://events/<id>/networking/..
		// that a sign-in callback is rebuilt into, produce a fragment here. Other links return null,
		// and the caller's logged-in routing handles them.
		if (meglink.contains("networking/login")
				|| meglink.contains("networking/social_login"))
		{
			// The redirect is handed to the login screen, so after login the user goes there; for
			// login links from handleMeglink it is null.
			nativeNetworkingFragment =  LoginScreenManager.getInstance(fragmentActivity).getLoginFragment(fragmentActivity, redirectMeglink);

		}

		return nativeNetworkingFragment;
	}

}
