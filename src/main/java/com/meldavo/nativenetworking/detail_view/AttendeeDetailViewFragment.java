/*
 * Shows one attendee's detail screen as an expandable list of sections, built from a database
 * cursor and refreshed from the server. The constructor, or onCreate for a re-created fragment,
 * derives uuid and alias from the meglink, and every later step reads them. onCreateView builds
 * the list and its wrapper adapter and sends the detail request through Volley. onResume registers
 * three broadcast receivers and restarts the loader, and onLoadFinished walks the configured
 * section names, adding or removing one group per section by its index. Volley responses clear the
 * in-flight flag, and contact items, the header callbacks and the meeting button lead to other
 * screens, intents or dialogs.
 */
package com.meldavo.nativenetworking.detail_view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldavo.ApplicationManager;
import com.meldavo.Constants;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.ContactDetailAdapter;
import com.meldavo.adapters.DetailViewWrapperExpandableListAdapter;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.ContactDetail;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.ActionBarCallbacks;
import com.meldavo.detailview.DetailViewFloatingGroupExpandableListView;
import com.meldavo.detailview.DetailViewSectionAdapterFactory;
import com.meldavo.detailview.DetailViewSectionManager;
import com.meldavo.detailview.sections.DescriptionInTextViewSectionAdapter;
import com.meldavo.detailview.sections.ImageTitleSectionAdapter;
import com.meldavo.detailview.sections.NetworkingButtonsAdapter;
import com.meldavo.detailview.sections.NetworkingTagsAdapter;
import com.meldavo.detailview.sections.NoteSectionAdapter;
import com.meldavo.detailview.sections.SurveySectionAdapter;
import com.meldavo.detailview.sections.TopicsSectionAdapter;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.fragments.NoteFragment;
import com.meldavo.fragments.WebviewFragment;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkingBaseFragment;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.meeting.CreateMeetingRequest;
import com.meldavo.nativenetworking.meeting.MeetingResponseHandler;
import com.meldavo.nativenetworking.tags.TagsManager;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.utils.StylesAndThemesUtils;
import com.meldavo.utils.Utils;

import java.util.List;

public class AttendeeDetailViewFragment extends NetworkingBaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener,
        NetworkingButtonsAdapter.OnMeetingRequestListener {
/**
 * Hidden in onCreateView; handledNetworkStateChange appends connection messages to it on the UI
 * thread.
 */
private TextView txtVwDebug;

    /**
     * Pull-to-refresh calls refreshContent; both Volley callbacks stop the spinner when the detail
     * request finishes.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private DetailViewFloatingGroupExpandableListView listView;
    /**
     * Wraps attendeeDetailViewAdapter for the list view, and is notified once all sections of a
     * load have been rebuilt.
     */
    private DetailViewWrapperExpandableListAdapter wrapperAdapter;
    /**
     * Holds one group adapter per section, addressed by the section's index in
     * detailViewSectionTitlesList.
     */
    private AttendeeDetailViewAdapter attendeeDetailViewAdapter;

    /**
     * Section names configured for ATTENDEES; their order sets the group positions used in
     * onLoadFinished.
     */
    private List<String> detailViewSectionTitlesList;

    /**
     * Source of uuid and alias, and the only value kept across re-creation, under the key
     * "meglink".
     */
    private String meglink;

    private String uuid;

    private DatabaseEntityHelper.DatabaseEntityAliases alias;

    private boolean didSomething;

    private Attendee attendee;

    ContactDetail contactDetails;

    /**
     * Set before the detail request is sent and cleared in onResponse or onErrorResponse, so a
     * second fetch while one is pending does nothing.
     */
    private boolean detailViewRequestSent;

    /**
     * Starts true and is not reassigned in this class, so the group indicator is removed and group
     * clicks never collapse a section.
     */
    private boolean isCollapseDisabled = true;

    /**
     * Points at the note section adapter once it exists; scrollToNoteListener forwards clicks to
     * it.
     */
    private View.OnClickListener onNoteClickListener;

    /**
     * True for any network state except Offline, and passed to the networking buttons section.
     */
    boolean isConnected;
    /**
     * Kept in a field so handledNetworkStateChange can push connectivity changes into the buttons
     * already shown.
     */
    NetworkingButtonsAdapter networkingButtonsAdapter;

    /**
     * Used when the framework re-creates the fragment; meglink, uuid and alias are then filled in
     * by onCreate from the saved bundle.
     */
    public AttendeeDetailViewFragment() {

    }

    /**
     * uuid and alias are derived once from the meglink. onStart calls alias.name(), so a new
     * fragment must be built through this constructor or getInstance. A re-created fragment
     * restores the meglink from its saved state in onCreate.
     */
    public AttendeeDetailViewFragment(String meglink) {
        this.meglink = meglink;
        uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
        alias = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
        // Hands the meglink to the base class as well.
        this.setFragmentMegLink(meglink);
    }

    public static AttendeeDetailViewFragment getInstance(String meglink) {
        return new AttendeeDetailViewFragment(meglink);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only when no meglink is set yet, so a fragment built with a meglink keeps it
        // even if a bundle is present.
        if (meglink == null && savedInstanceState != null
                && savedInstanceState.getString("meglink") != null) {
            meglink = savedInstanceState.getString("meglink");
            uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
            alias = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
            this.setFragmentMegLink(meglink);
        }
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);
        // Writes the meglink under the same key that onCreate reads back.
        outState.putString("meglink", meglink);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs a view name such as "Detail view (ATTENDEES):abc" for alias ATTENDEES and uuid
        // "abc"; alias must be non-null here.
        LoggingUtils.logViewInGA(
                new StringBuilder("Detail view (").append(alias.name()).append("):").append(uuid).toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = View.inflate(getActivity(), R.layout.nn_attendee_detail_view_layout, null);

        // Section names always come from the ATTENDEES configuration, whatever alias the meglink
        // carried.
        detailViewSectionTitlesList = DetailViewSectionManager
                .getDetailViewSectionTitlesList(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES);
        // The detail adapter is created with the uuid, so uuid must be set before the view is
        // built.
        attendeeDetailViewAdapter = new AttendeeDetailViewAdapter(getActivity(), uuid);
        wrapperAdapter = new DetailViewWrapperExpandableListAdapter(attendeeDetailViewAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.nn_attendee_details_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });

        listView = (DetailViewFloatingGroupExpandableListView) view.findViewById(R.id.lvwDetails);
        // A zero cache color hint keeps the list from drawing an opaque background while
        // scrolling.
        listView.setCacheColorHint(0);
        listView.setAdapter(wrapperAdapter);
        listView.setFastScrollEnabled(true);

        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);
        // Keeps the header of the current section floating at the top while its rows scroll.
        listView.setFloatingGroupEnabled(true);
        listView.setOnAdsTitleBarListener(getAdsTitleBarListener());
        listView.setContext(getActivity());

        // With collapsing disabled, no expand/collapse indicator is drawn; otherwise the indicator
        // is tinted with the event's primary color.
        if(isCollapseDisabled) {
            listView.setGroupIndicator(null);
        }
        else {
            listView.setGroupIndicator(StylesAndThemesUtils.getDrawableWithColorFilling(getContext(),
                    R.drawable.detail_view_group_indicator_selector,
                    CurrentEventConfigurationProvider.getEventPrimaryColor()));
        }


        txtVwDebug=(TextView)view.findViewById(R.id.txtVwDebug);
        txtVwDebug.setVisibility(View.GONE);

        // Starts a server fetch whenever the view is built; the in-flight flag stops a duplicate
        // request.
        fetchAttendeeFromServer();

        return view;
    }

    /**
     * Fills title from the attendee's full name only when no title is set yet, so a title given
     * from outside takes precedence.
     */
    public void setTitle() {
        if(TextUtils.isEmpty(title) && attendee != null) {
            title = attendee.getAttendeeFullName();
        }

        if(getActivity() != null)
            getActivity().setTitle(title);
    }

    /**
     * Asks NativeNetworkingManager whether uuid belongs to the logged-in attendee;
     * profileUpdateBroadcastReceiver uses this to react only on the own profile.
     */
    public boolean isMyProfileLoaded() {
        return NativeNetworkingManager.getInstance(getContext()).isLoggedAttendee(uuid);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        configureDrawerIndicatorVisibility(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on each resume because network changes while paused reach no receiver.
        isConnected=NetworkStateManager.getInstance().getCurrentNetworkState() != NetworkStateManager.NetworkState.Offline;

        // Unregistering first keeps repeated resumes from registering the same receivers twice;
        // the exception thrown for a receiver not yet registered is caught and logged.
        unregisterBroadcastReceivers();
        registerBroadcastReceivers();
        // Restarting the loader on every resume makes the sections re-read the attendee row.
        startLoadersForSections();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Receivers stay registered from onResume until here, since onPause does not unregister
        // them.
        unregisterBroadcastReceivers();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Takes the uuid from the meglink again rather than from the field; both come from the
        // same meglink.
        String uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
        return new AttendeeDetailsLoader(getActivity(), uuid);

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null or empty cursor leaves the existing sections untouched, but the title is still
        // set below.
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                // attendee and contactDetails come from the first row, and the header callbacks
                // and email action read them later.
                attendee = Attendee.attendeeFromCursor(cursor);
                contactDetails = ContactDetail.getContactDetailsForEntityFromCursor(cursor,
                        DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES);

                // position is the section's index in the configured list and is incremented for
                // every name, matched or not; each add method passes it to addGroup or
                // removeGroup.
                int position = 0;
                for (String section : detailViewSectionTitlesList) {
                    String sectionTitle = LocalizationManager.getString(section);
                    // Names are matched ignoring case, and a name that matches no branch adds
                    // nothing but still uses up a position.
                    if (section.equalsIgnoreCase("ImageAndTitle")) {

                        addImageTitleSectionAdapterInDetailViewAdapter(
                                cursor, section, position, sectionTitle);

                    } else if (section.equalsIgnoreCase("NetworkingButtons")) {

                        addNetworkingButtonsSectionAdapterInDetailViewAdapter(
                                cursor, section, position, sectionTitle);

                    } else if (section.equalsIgnoreCase("AboutMe")) {

                        addDescriptionInTextViewSectionAdapterInDetailViewAdapter(
                                cursor, section, position, sectionTitle, "ABOUT_ME");

                    } else if (section.equalsIgnoreCase("AboutMyCompany")) {

                        addDescriptionInTextViewSectionAdapterInDetailViewAdapter(
                                cursor, section, position, sectionTitle,
                                "ABOUT_MY_COMPANY");

                    } else if (section.equalsIgnoreCase("Tags")) {

                        addTagsSectionAdapterInDetailViewAdapter(cursor, section, position,
                                sectionTitle,
                                "TAGS");

                    }else if (section.equalsIgnoreCase("AttendeeContactDetails")) {

                        addAttendeesContactDetailsSectionAdapterInAdapter(cursor, section, position,
                                sectionTitle);
                    } else if (section.equalsIgnoreCase("note")) {
                        // The localized section name is passed as the section parameter, and the
                        // localized "tab_title_note" string becomes the displayed title.
                        addNoteSectionAdapterInDetailViewAdapter(sectionTitle, position, LocalizationManager.getString("tab_title_note"));
                    } else if (section.equalsIgnoreCase("survey")) {
                        // The survey section is added only for a payload longer than two
                        // characters, so a two-character payload such as "{}" is skipped; unlike
                        // the other sections, nothing is removed when it is skipped.
                        if (!TextUtils.isEmpty(attendee.getSurveyAnswerJsonPayload()) && attendee.getSurveyAnswerJsonPayload().length() > 2)
                            addSurveySectionAdapterInDetailViewAdapter(sectionTitle, position, LocalizationManager.getString("matrix_topics_profile"), attendee.getUuid(), attendee.getSurveyAnswerJsonPayload());
                    }

                    position++;
                }

                // Notifies once after all groups are rebuilt, then expands every group, since the
                // sections are meant to stay open.
                wrapperAdapter.notifyDataSetChanged();
                expandSections();

                // Rebuilds the options menu now that the attendee has been loaded.
                if(getActivity() != null)
                    getActivity().invalidateOptionsMenu();
            }
        }
        setTitle();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if(!isCollapseDisabled) {
            if (parent.isGroupExpanded(groupPosition)) {
                parent.collapseGroup(groupPosition);
            } else {
                parent.expandGroup(groupPosition);
            }
        }
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition,
            long id) {
        // Only groups backed by ContactDetailAdapter react to row clicks; every other child click
        // is consumed with no action.
        MegCursorAdapter cursorAdapter = attendeeDetailViewAdapter.getGroup(groupPosition);
        // For the contact section this is CONTACT_DETAIL, set in
        // addAttendeesContactDetailsSectionAdapterInAdapter, and it becomes the alias used in that
        // method's analytics labels.
        DatabaseEntityHelper.DatabaseEntityAliases entity = cursorAdapter.getDetailSectionEntity();

        if (cursorAdapter instanceof ContactDetailAdapter) {
            contactDetailClickListener(entity, cursorAdapter, childPosition);
        }
        return true;
    }

    @Override
    protected void handleNetworkStateChange(boolean previousStateOnline, boolean currentStateOnline) {
        super.handleNetworkStateChange(previousStateOnline, currentStateOnline);

        // Refetches only when the online flag actually flipped, in either direction.
        if (currentStateOnline != previousStateOnline) {
            fetchAttendeeFromServer();
        }
    }

    private void startLoadersForSections() {
        // restartLoader with id 0 drops any earlier load for this id and starts a fresh query, so
        // onLoadFinished runs again.
        getLoaderManager().restartLoader(0, null, this);
    }

    private void expandSections() {
        for (int i = 0; i < attendeeDetailViewAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }





    /**
     * Runs from networkStateBroadcastReceiver and reads both states from the NetworkStateManager
     * singleton rather than from the intent.
     */
    private void handledNetworkStateChange(){


        NetworkStateManager.NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();
        NetworkStateManager.NetworkState previousNetworkState = NetworkStateManager.getInstance().getPreviousNetworkState();



        // Online now; refetch if the previous state was Offline
        if (currentNetworkState == NetworkStateManager.NetworkState.Online)
        {
            isConnected = true;
            // Only the move from Offline to Online triggers a refetch; other earlier states just
            // mark the screen connected.
            if (previousNetworkState == NetworkStateManager.NetworkState.Offline)
            {
                fetchAttendeeFromServer();
            }

        }

        else if (currentNetworkState == NetworkStateManager.NetworkState.Offline)
        {
            isConnected = false;
        }

        // The buttons adapter exists only after a load that contained the NetworkingButtons
        // section.
        if(networkingButtonsAdapter != null) {
            networkingButtonsAdapter.setIsConntected(isConnected);
            networkingButtonsAdapter.notifyDataSetChanged();
        }



        if (currentNetworkState == NetworkStateManager.NetworkState.Online)
        {
            // The debug text is appended on the UI thread and only while an activity is attached;
            // the view itself stays hidden.
            if(getActivity()!=null)
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        txtVwDebug.append("Connected to Internet.\n");

                    }
                });
        }
        else if (currentNetworkState == NetworkStateManager.NetworkState.Offline)
        {
            if(getActivity()!=null)
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        txtVwDebug.append("No Internet connection.\n");

                    }
                });
        }
    }

    /**
     * The row's ContactDetailItem type selects the action; when the fragment is detached, nothing
     * happens.
     */
    private void contactDetailClickListener(DatabaseEntityHelper.DatabaseEntityAliases alias,
            MegCursorAdapter cursorAdapter, int childPosition) {
        ContactDetailAdapter.ContactDetailItem item = (ContactDetailAdapter.ContactDetailItem) cursorAdapter.getItem(childPosition);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            switch (item.type) {

                case PHONE:
                    // Rows whose value yields no phone number do nothing; ACTION_DIAL only opens
                    // the dialer with the number filled in, and a failure to start it is printed,
                    // not shown.
                    if (Utils.getPhoneNumber(item.value) != null) {
                        LoggingUtils.
                                logInAnalytics("attempted_phone_call|");
                        LoggingUtils.logEventInGA("Detail view", "Call",
                                "("+alias+"):" + uuid);
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri
                                    .parse("tel:" + Utils.getPhoneNumber(item.value))));
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case EMAIL:
                    // Opens a send chooser with the row's address as the only recipient and a
                    // text/html type.
                    Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    mailIntent.setType("text/html");
                    mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ item.value });
                    // The entity alias and uuid are written to the event preferences before the
                    // mail app starts. The result returns under request code
                    // DETAIL_VIEW_SEND_EMAIL_RESULT.
                    EventsManager.getEventSharedPreferences(activity)
                            .edit()
                            .putString("alias", alias.name())
                            .putString("uuid", uuid)
                            .apply();
                    // Unlike the other actions, this launch is not wrapped in try/catch.
                    activity.startActivityForResult(mailIntent, Constants.DETAIL_VIEW_SEND_EMAIL_RESULT);
                    break;

                case ADDRESS:
                    try {
                        LoggingUtils.logInAnalytics(
                                new StringBuilder().append("viewed_location_in_google_maps|")
                                        .append("meglink://").append(alias).append("/")
                                        .append(uuid).toString());
                        LoggingUtils.logEventInGA("Detail view",
                                "Show in Google maps",
                                "("+alias+"):" + uuid);

                        // The address is URI-encoded into a geo query, e.g. "Main St 1" gives
                        // "geo:0,0?q=Main%20St%201"; a missing handler is caught and printed.
                        Intent addressIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("geo:0,0?q=" + Uri.encode(item.value)));
                        activity.startActivity(addressIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case WEBSITE:
                    LoggingUtils.logInAnalytics(
                            new StringBuilder().append("visited_website|")
                                    .append("meglink://").append(alias).append("/").append(uuid)
                                    .toString());
                    LoggingUtils.logEventInGA("Detail view", "Open website",
                            "("+alias+"):" + uuid);

                    BaseFragment.replaceFragmentInBackStack(activity.getSupportFragmentManager(),
                            WebviewFragment.newInstance(null, item.value, null),
                            new StringBuilder("meglink://").append(alias).append("/").append(uuid)
                                    .toString(), activity);

                    break;

                case XING:
                    LoggingUtils.logInAnalytics(
                            new StringBuilder().append("visited_website|")
                                    .append("meglink://").append(alias).append("/").append(uuid)
                                    .toString());
                    LoggingUtils.logEventInGA("Detail view", "Open website",
                            "("+alias+"):" + uuid);
                    BaseFragment.replaceFragmentInBackStack(activity.getSupportFragmentManager(),
                            WebviewFragment.newInstance(null, item.value, null),
                            new StringBuilder("meglink://").append(alias).append("/").append(uuid)
                                    .toString(), activity);
                    break;

                case TWITTER:
                    LoggingUtils.logInAnalytics(
                            new StringBuilder().append("visited_website|")
                                    .append("meglink://").append(alias).append("/").append(uuid)
                                    .toString());
                    LoggingUtils.logEventInGA("Detail view", "Open website",
                            "("+alias+"):" + uuid);
                    BaseFragment.replaceFragmentInBackStack(activity.getSupportFragmentManager(),
                            WebviewFragment.newInstance(null, item.value, null),
                            new StringBuilder("meglink://").append(alias).append("/").append(uuid)
                                    .toString(), activity);
                    break;

                case LINKEDIN:
                    LoggingUtils.logInAnalytics(
                            new StringBuilder().append("visited_website|")
                                    .append("meglink://").append(alias).append("/").append(uuid)
                                    .toString());
                    LoggingUtils.logEventInGA("Detail view", "Open website",
                            "("+alias+"):" + uuid);
                    BaseFragment.replaceFragmentInBackStack(activity.getSupportFragmentManager(),
                            WebviewFragment.newInstance(null, item.value, null),
                            new StringBuilder("meglink://").append(alias).append("/").append(uuid)
                                    .toString(), activity);
                    break;

                // Any other item type is ignored.
                default:
                    break;
            }
        }
    }

    private void addNetworkingButtonsSectionAdapterInDetailViewAdapter(Cursor cursor,
            String section, int sectionPosition, String sectionTitle) {

         // Gets scrollToNoteListener so a button can jump to the note section at the end of the
         // list.
         networkingButtonsAdapter = DetailViewSectionAdapterFactory
                .getNetworkingButtonsSection(getActivity(), scrollToNoteListener);
        // Seeds the current connectivity; later changes arrive through handledNetworkStateChange.
        networkingButtonsAdapter.setIsConntected(isConnected);

        networkingButtonsAdapter.swapCursor(cursor);
        networkingButtonsAdapter.setDetailSectionTitle(sectionTitle);
        networkingButtonsAdapter.setDetailSection(section);
        // The avoidLoop flag comes from the fragment parameters and defaults to false.
        networkingButtonsAdapter.setAvoidLooping(getParameters().getBoolean("avoidLoop", false));
        // Meeting requests from the buttons come back to onMeetingRequest.
        networkingButtonsAdapter.setMeetingRequestListener(this);
        if (networkingButtonsAdapter.getCount() > 0) {
            attendeeDetailViewAdapter.addGroup(sectionPosition, networkingButtonsAdapter);
        } else {
            attendeeDetailViewAdapter.removeGroup(sectionPosition);
        }
    }

    /**
     * Adds the topics section only when the shown attendee is not the logged-in one; for the own
     * profile, the slot at this position is left as it is.
     */
    private void addTopicsSectionAdapterInDetailViewAdapter(Cursor cursor, String section,
            int sectionPosition, String sectionTitle, String databaseColumn) {

        if (!NativeNetworkingManager.getInstance(getContext()).isLoggedAttendee(attendee)) {

            TopicsSectionAdapter adapter = DetailViewSectionAdapterFactory
                    .getTopicsSectionAdapter(getActivity(), databaseColumn);

            adapter.swapCursor(cursor);
            adapter.setDetailSectionTitle(sectionTitle);
            adapter.setDetailSection(section);
            if (adapter.getCount() > 0) {
                attendeeDetailViewAdapter.addGroup(sectionPosition, adapter);
            } else {
                attendeeDetailViewAdapter.removeGroup(sectionPosition);
            }
        }
    }

    private void addImageTitleSectionAdapterInDetailViewAdapter(Cursor cursor, String section,
            int sectionPosition, String sectionTitle) {
        // An existing ImageTitleSectionAdapter at this position is reused across reloads instead
        // of being replaced.
        MegCursorAdapter group = (attendeeDetailViewAdapter.getGroupCount() > sectionPosition) ?
                attendeeDetailViewAdapter.getGroup(sectionPosition) :
                null;
        ImageTitleSectionAdapter imageTitleSectionAdapter;
        if (group == null || !(group instanceof ImageTitleSectionAdapter)) {
            imageTitleSectionAdapter = DetailViewSectionAdapterFactory
                    .getImageTitleSection(getActivity(), meglink, true, actionBarCallbacks);
        } else {
            imageTitleSectionAdapter = (ImageTitleSectionAdapter) group;
        }

        // The placeholder shows the initials of the attendee on the cursor's current row, the
        // first row after moveToFirst.
        imageTitleSectionAdapter.setImagePlaceHolderText(
                Attendee.attendeeFromCursor(cursor).getInitials());
        imageTitleSectionAdapter.setTitle(null);
        // Images are fetched through the shared Volley image loader.
        imageTitleSectionAdapter.setImageLoader(getVolley().getImageLoader());

        imageTitleSectionAdapter.swapCursor(cursor);
        imageTitleSectionAdapter.setDetailSectionTitle(sectionTitle);
        imageTitleSectionAdapter.setDetailSection(section);

        if (imageTitleSectionAdapter.getCount() > 0) {
            attendeeDetailViewAdapter.addGroup(sectionPosition, imageTitleSectionAdapter);
        } else {
            attendeeDetailViewAdapter.removeGroup(sectionPosition);
        }
    }

    private void addDescriptionInTextViewSectionAdapterInDetailViewAdapter(Cursor cursor,
            String section, int sectionPosition, String sectionTitle, String databaseColumn) {
        // databaseColumn selects the text column shown, "ABOUT_ME" or "ABOUT_MY_COMPANY" in this
        // screen.
        DescriptionInTextViewSectionAdapter adapter = DetailViewSectionAdapterFactory
                .getDescriptionInTextViewSectionAdapter(getActivity(), databaseColumn);
        adapter.swapCursor(cursor);
        adapter.setDetailSectionTitle(sectionTitle);
        adapter.setDetailSection(section);
        if (adapter.getCount() > 0) {
            attendeeDetailViewAdapter.addGroup(sectionPosition, adapter);
        } else {
            attendeeDetailViewAdapter.removeGroup(sectionPosition);
        }
    }

    private void addNoteSectionAdapterInDetailViewAdapter(String section, int sectionPosition, String sectionTitle) {

            // The note section is always added, with no count check, so it keeps a group even when
            // empty.
            NoteSectionAdapter adapter = DetailViewSectionAdapterFactory
                    .getNoteSection(getActivity(), meglink);
            adapter.setDetailSectionTitle(sectionTitle);
            adapter.setDetailSection(section);
            // Makes this adapter the target of the scroll-to-note button.
            onNoteClickListener = adapter;
            adapter.setMeglink(meglink);
            attendeeDetailViewAdapter.addGroup(sectionPosition, adapter);

    }

    private void addTagsSectionAdapterInDetailViewAdapter(Cursor cursor, String section,
            int sectionPosition, String sectionTitle, String databaseColumn) {

        NetworkingTagsAdapter adapter = DetailViewSectionAdapterFactory.getNetworkingTagsSectionAdapter(getActivity(), databaseColumn);
        adapter.swapCursor(cursor);
        // Reads the raw TAGS value of the current row; the adapter gets both the string and the
        // list parsed from it by TagsManager.
        String attendeeTags = cursor.getString(cursor.getColumnIndex("TAGS"));
        adapter.setAttendeeTags(attendeeTags);
        adapter.setAttendeeTagsList(TagsManager.getAttendeeTagsList(attendeeTags));
        adapter.setDetailSectionTitle(sectionTitle);
        adapter.setDetailSection(section);
        if (adapter.getCount() > 0) {
            attendeeDetailViewAdapter.addGroup(sectionPosition, adapter);
        } else {
            attendeeDetailViewAdapter.removeGroup(sectionPosition);
        }
    }

    private void addAttendeesContactDetailsSectionAdapterInAdapter(Cursor cursor, String section,
            int sectionPosition, String sectionTitle) {
        ContactDetailAdapter adapter = DetailViewSectionAdapterFactory
                .getContactDetailsSection(getActivity(), meglink);
        // The adapter builds its items from the cursor row as an ATTENDEES entity rather than by
        // binding the cursor directly.
        adapter.initContactDetails(cursor, DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES);
        adapter.setDetailSectionTitle(sectionTitle);
        adapter.setDetailSection(section);
        // onChildClick reads this entity back to route row clicks to contactDetailClickListener.
        adapter.setDetailSectionEntity(DatabaseEntityHelper.DatabaseEntityAliases.CONTACT_DETAIL);

        if (adapter.getCount() > 0) {
            attendeeDetailViewAdapter.addGroup(sectionPosition, adapter);
        } else {
            attendeeDetailViewAdapter.removeGroup(sectionPosition);
        }
    }

    private void addSurveySectionAdapterInDetailViewAdapter(String section, int sectionPosition, String sectionTitle, String attendeeUUID, String surveyAnswersObjectString) {

        // The survey adapter is built from the attendee's uuid and raw answer payload and is
        // always added when this runs.
        SurveySectionAdapter adapter = DetailViewSectionAdapterFactory.getSurveySection(getActivity(), attendeeUUID, surveyAnswersObjectString);
        adapter.setDetailSectionTitle(sectionTitle);
        adapter.setDetailSection(section);
        adapter.setMeglink(meglink);
        attendeeDetailViewAdapter.addGroup(sectionPosition, adapter);

    }

    /**
     * Each header action forwards to the matching private handler below.
     */
    ActionBarCallbacks actionBarCallbacks = new ActionBarCallbacks() {
        @Override
        public void addToContacts() {
           addToContactsClickListener();
        }

        @Override
        public void shareContact() {
            shareClickListener();
        }

        @Override
        public void emailContact() {
            emailClickListener();
        }

        @Override
        public void addToFavorites() {
            favoritesClickListener();
        }

        @Override
        public void notes() {
            notesClickListener();
        }
    };

    private void favoritesClickListener() {
        boolean isFavorited = FavoritesManager.getInstance(getActivity()).itemIsInFavorites(alias, uuid);
        String logEventFormat = "%s|meglink://%s/%s";
        LoggingUtils.logInAnalytics(String.format(logEventFormat, isFavorited ? "removed_from_favorites" : "added_to_favorites", alias, uuid));
        if (!isFavorited){
            FavoritesManager.getInstance(getActivity()).addItemToFavorites(alias, uuid);
        } else{
            FavoritesManager.getInstance(getActivity()).removeItemFromFavorites(alias, uuid);
        }
    }

    private void notesClickListener() {
        LoggingUtils.logEventInGA("Detail view", "Add a note", "(" + alias + "):" + uuid);
        // attendee is set here because this handler is reached only through actionBarCallbacks,
        // which exist only after onLoadFinished has assigned it.
        String name = attendee.getAttendeeFullName();
        BaseFragment fragment = NoteFragment
                .newNotesEditor(getActivity(), uuid, name, alias);
        // This local meglink shadows the field and serves as the back stack tag of the note
        // editor.
        String meglink = new StringBuilder("meglink://")
                .append(alias).append("/").append(uuid).toString();

        if (getActivity() != null) {
            BaseFragment.replaceFragmentInBackStack(getActivity().getSupportFragmentManager(),
                    fragment, meglink, getActivity());
        }
    }

    View.OnClickListener scrollToNoteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Scroll to the last section (the note) before passing the click on
            if(listView != null){
                // Selecting the last row scrolls the list to the end.
                listView.setSelection(listView.getCount() - 1);
            }

            if(onNoteClickListener != null){
                onNoteClickListener.onClick(v);
            }
        }
    };

    private void emailClickListener() {
        if (attendee != null && contactDetails != null) {
            // Does nothing when no email address is stored; only the first address is used.
            if (contactDetails.getEmail() != null && contactDetails.getEmail().size() > 0) {
                LoggingUtils.logEventInGA("Detail view", "Send email",
                        "(" + alias + "):" + uuid);
                String address = contactDetails.getEmail().firstElement().getAddress();
                Event event = EventsManager.getInstance().getCurrentEvent();
                // The current event's list title becomes the mail subject, or an empty string when
                // there is no current event.
                String eventName = "";
                if (event != null) {
                    eventName = event.getListItemTitleText();
                }

                Utils.sendEmail(getActivity(), address, eventName, null);
            }
        }
    }

    private void addToContactsClickListener() {
        if (attendee != null && contactDetails != null) {
            LoggingUtils.logInAnalytics("added_to_contacts|meglink://"
                    + alias + "/" + uuid);
            LoggingUtils.logEventInGA("Detail view", "Add to contacts",
                    "("+alias+"):" + uuid);
            if (getActivity() != null) {
                // Passes the contact details loaded with the attendee to
                // Utils.exportToAddressBook, only while an activity is attached.
                Utils.exportToAddressBook(getActivity(), contactDetails);
            }
        }
    }

    private void shareClickListener() {

        if (attendee != null) {
            LoggingUtils.logInAnalytics("shared_info_using_activity|" +
                    "meglink://" + alias + "/" + uuid);
            LoggingUtils.logEventInGA("Detail view", "Share",
                    "("+alias+"):" + uuid);

            Event event = EventsManager.getInstance().getCurrentEvent();
            // Nothing is shared when there is no current event, although the share was already
            // logged.
            if (event != null) {
                ContentValues eventCV = event.getSelectedEvent(getActivity());
                // The localized template is formatted with the event name from the selected
                // event's NAME column.
                String shareString = LocalizationManager
                        .getString("sharing_main_text_with_event_title");
                String shareText = String.format(shareString,
                        eventCV.getAsString(EntityColumns.NAME));

                String name = attendee.getAttendeeFullName();

                // With a name, it follows on a new line; e.g. name "Ann Lee", position "CTO" and
                // company "Acme" give "<text> \nAnn Lee, \nCTO Acme".
                if (!TextUtils.isEmpty(name)) {
                    shareText = shareText.concat(" \n").concat(name);
                } else {
                    shareText = shareText.concat(" ");
                }

                String positionInCompany = "";
                if (!TextUtils.isEmpty(attendee.getPosition())) {
                    positionInCompany = positionInCompany.concat(attendee.getPosition());
                }
                // With no position, the company still gets a leading space, e.g. " Acme".
                if (!TextUtils.isEmpty(attendee.getCompany())) {
                    positionInCompany = positionInCompany
                            .concat(" " + attendee.getCompany());
                }

                // The position line is added only when a name is present as well.
                if (!TextUtils.isEmpty(positionInCompany) && !TextUtils
                        .isEmpty(name)) {
                    shareText = shareText.concat(", \n").concat(positionInCompany);
                } else {
                    shareText = shareText.concat("");
                }

                Utils.share(getActivity(), shareText, null);
            }
        }
    }

    /**
     * Called from pull-to-refresh; the spinner stops when the request returns.
     */
    private void refreshContent() {
        if (mSwipeRefreshLayout != null) {
            fetchAttendeeFromServer();
        }
    }

    private void fetchAttendeeFromServer() {
        if (!detailViewRequestSent) {
            detailViewRequestSent = true;
            if(getActivity() != null) {
                // This fragment is both the success and error listener, so results arrive in
                // onResponse and onErrorResponse.
                AttendeeDetailsRequest request = AttendeeDetailsRequest
                        .newRequest(getActivity().getApplicationContext(), uuid, null, this, this);
                getVolley().sendJSONRequest(request);
            }
        }
    }

    private void registerBroadcastReceivers(){
        try {
            // Each receiver listens for one custom action string; registration happens only while
            // an activity is attached.
            if(getActivity() != null)
                getActivity().registerReceiver(networkStateBroadcastReceiver,
                    new IntentFilter("BROADCAST_NETWORK_STATE_CHANGED"));
            if(getActivity() != null)
                getActivity().registerReceiver(broadcastReceiver,
                    new IntentFilter("BROADCAST_IMPORT_LINKEDIN_FINISHED"));
            if(getActivity() != null)
                getActivity().registerReceiver(profileUpdateBroadcastReceiver,
                    new IntentFilter("BROADCAST_ATTENDEE_DETAILS_UPDATE_FINISHED"));
        }catch (Exception e){
            LoggingUtils.logMessage("Error unregistering broadcast receivers",null);
        }
    }

    private void unregisterBroadcastReceivers(){
        try {

            // The receiver fields are initialized at construction, so all three unregister calls
            // are attempted together.
            if ((networkStateBroadcastReceiver != null)) {
                if (getActivity() != null)
                    getActivity().unregisterReceiver(networkStateBroadcastReceiver);
                if (getActivity() != null)
                    getActivity().unregisterReceiver(broadcastReceiver);
                if (getActivity() != null)
                    getActivity().unregisterReceiver(profileUpdateBroadcastReceiver);
            }
        }catch(Exception e){
            LoggingUtils.logMessage("Error unregistering broadcast receivers",null);
        }
    }



    /**
     * Handles the result broadcast of a LinkedIn import
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && intent.getAction()
                    .equals("BROADCAST_IMPORT_LINKEDIN_FINISHED")) {

                // The import result arrives as a serializable extra under
                // "BROADCAST_PARAM_RESULT".
                NetworkingConstants.LinkedinAccessTokenResult result = (NetworkingConstants.LinkedinAccessTokenResult) intent.getSerializableExtra("BROADCAST_PARAM_RESULT");

                SharedPreferences preferences = ApplicationManager
                        .getAppSharedPreferences(AttendeeDetailViewFragment.this.getActivity());
                // The in-progress preference is cleared for every import result before the outcome
                // is handled.
                if (preferences != null) {
                    preferences.edit()
                            .putBoolean("SHARED_PREFERENCE_LINKEDIN_IMPORT_IN_PROGRESS",
                                    false).apply();
                }

                // Success refetches the profile; Invalid and RequestFailed show different toasts;
                // other values are ignored.
                switch (result){

                    case Succeeded:
                        handleSuccessfulImport();
                        break;
                    case Invalid:
                        displayImportWithLinkedinFailedValidationMessage();
                        break;
                    case RequestFailed:
                        displayCommunicationFailureMessage();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Fetches the own profile again once the profile editor saved it, so that its row and this
     * screen show the saved values.
     */
    private BroadcastReceiver profileUpdateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only when this screen shows the logged-in attendee and the update succeeded;
            // the enum extra is compared by identity.
            if (isMyProfileLoaded() && intent.getSerializableExtra("BROADCAST_PARAM_RESULT") == NetworkingConstants.AttendeeDetailsUpdateResult.Succeeded) {
                fetchAttendeeFromServer();
            }
        }
    };

    private BroadcastReceiver networkStateBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every network broadcast is routed to handledNetworkStateChange, which reads the
            // states itself.
            handledNetworkStateChange();

        }
    };

    /**
     * Displays a message in toast to let the user know the LinkedIn validation failed
     */
    private void displayImportWithLinkedinFailedValidationMessage(){
        String validationMessage =   LocalizationManager.getString("validation_message_invalid_linkedin_credentials");
        Toast.makeText(getActivity(),validationMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Displays an error message in a toast to let the user know that an error occurred while communicating with the server
     */
    private void displayCommunicationFailureMessage(){
        String errorMessage = LocalizationManager.getString("error_message_request_failed");
        Toast.makeText(getActivity(),errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Handles a successful import from linkedin for the user
     */
    private void handleSuccessfulImport(){
        String errorMessage = LocalizationManager.getString("edit_profile_status_message_success");
        Toast.makeText(getActivity(),errorMessage, Toast.LENGTH_LONG).show();
        // Refetches so the screen reflects the imported data; the in-flight flag prevents a
        // duplicate request.
        fetchAttendeeFromServer();
    }

    /**
     * Used for meeting request failures that carry no network response.
     */
    private void showServerCausedMeetingError(){
        String sendingFailedMessage = LocalizationManager.getString("error_meeting_request_failed");
        Toast.makeText(getActivity(), sendingFailedMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onErrorResponse(Request request, VolleyError error) {
        super.onErrorResponse(request, error);
        LoggingUtils.logd("onErrorResponse AttendeeDetailViewFragment " + error.getMessage());

        if(request instanceof AttendeeDetailsRequest) {
            // Clearing the flag lets a later refresh or network change retry the fetch.
            detailViewRequestSent = false;

            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            NetworkResponse networkResponse = error.networkResponse;

            if (networkResponse != null) {
                // A 404 for the detail request removes this screen from the stack and opens the
                // attendees list.
                if(networkResponse.statusCode == 404){
                    FragmentUtils.removeLastFragmentFromStack(getActivity());
                    FragmentUtils.openAttendeesListScreen(getActivity());
                }
            }
        }
        else if (request instanceof CreateMeetingRequest) {
            // With a network response, MeetingResponseHandler decides what to show, given the
            // response and the loaded attendee; without one, a short toast is shown.
            if(error.networkResponse != null) {
                MeetingResponseHandler.handleFailedCreateMeetingResponse(getActivity(), error.networkResponse, attendee);
            }
            else {
                showServerCausedMeetingError();
            }

        }
    }

    @Override
    public void onResponse(Request request, Object response, Response cacheResponse) {
        super.onResponse(request, response, cacheResponse);

        LoggingUtils.logd("onResponse AttendeeDetailViewFragment");

        // For the detail request only the flag and spinner are reset; the response body is not
        // read here.
        if(request instanceof AttendeeDetailsRequest) {
            detailViewRequestSent = false;
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
        else if(request instanceof CreateMeetingRequest) {


            final CreateMeetingRequest createRequest = (CreateMeetingRequest) request;

            // Formats the start as e.g. "Mar. 03" and "09:05" in an English locale; "kk" counts
            // hours 1 to 24.
            String meetingDate = DateFormat
                    .format("MMM. dd", createRequest.getMeeting().getStartDate()).toString();
            String meetingTime = DateFormat
                    .format("kk:mm", createRequest.getMeeting().getStartDate()).toString();
            // This local attendee comes from the meeting request and shadows the field.
            Attendee attendee = createRequest.getAttendee();
            String attendeeFullName = Attendee.getFullName(attendee.getTitle(), attendee.getFirstName(), attendee.getLastName());

            // The localized template takes its arguments in the order name, date, time and
            // location.
            String message = String.format(LocalizationManager.getString("meeting_request_sent_description"),
                    attendeeFullName, meetingDate, meetingTime, createRequest.getMeeting().getLocation());

            // "ok" only dismisses; "view" opens the detail screen of the created meeting by its
            // uuid.
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(LocalizationManager.getString("meeting_request_sent"))
                    .setMessage(message)
                    .setNegativeButton(LocalizationManager.getString("ok"), null)
                    .setPositiveButton(LocalizationManager.getString("view"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String meetingUuid = createRequest.getMeeting().getUuid();
                            FragmentUtils.openMeetingDetailViewScreen(getActivity(), meetingUuid);
                        }


                    })
                    .create();

            // The message view is looked up after show(), once the dialog content is installed,
            // and limited to six lines.
            dialog.show();
            ((TextView) dialog.findViewById(android.R.id.message)).setMaxLines(6);
        }
    }

    /**
     * Called by the networking buttons section and opens the meeting request screen for that
     * attendee's uuid.
     */
    @Override
    public void onMeetingRequest(Attendee attendee) {
        FragmentUtils.openMeetingsCreateRequestWithRedirectScreen(getActivity(), attendee.getUuid());
    }
}
