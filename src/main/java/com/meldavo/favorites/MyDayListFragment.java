/*
 * Shows one list that combines accepted meetings and favorite sessions, ordered by start date
 * under date section headers. onViewCreated starts a MeetingLoader and a network request for
 * meetings. When the loader delivers a cursor, onLoadFinished copies its meetings into
 * MyDayListItems, adds favorite sessions read from the database, sorts the result, and replaces
 * the RecyclerView's adapter and section decoration together over that one list. Taps go through a
 * touch listener to the meeting or session screen, found by UUID. Between onStart and onStop,
 * favorite and rating broadcasts ask the loader again, and going back online sends the network
 * request again.
 */
package com.meldavo.favorites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.database.Session;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.NetworkingBaseFragment;
import com.meldavo.nativenetworking.database.SessionQueries;
import com.meldavo.nativenetworking.meeting.GetAllMeetingRequest;
import com.meldavo.nativenetworking.meeting.Meeting;
import com.meldavo.nativenetworking.meeting.MeetingLoader;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.widget.PlaceholderScreen;
import com.meldavo.widget.RecyclerSectionItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyDayListFragment extends  NetworkingBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Identifies this fragment's one loader; onViewCreated and refreshFavoritesView both refer to
     * it.
     */
    private static final int MEETINGS_LIST_LOADER_ID = 1338;
    private static final String ARG_MEETING_STATUSES = "meeting_statuses";
    private MyDayAdapter myDayAdapter;
    private String[] meetingStatuses;
    private PlaceholderScreen placeHolder;
    private RecyclerView mRecyclerView;
    private RecyclerSectionItemDecoration sectionItemDecoration;

    /**
     * Stores the statuses both in the field and in the arguments Bundle. The field is lost when
     * the system recreates the fragment, but the arguments survive, and onCreateLoader reads them
     * back.
     */
    public static MyDayListFragment newInstance(String[] meetingStatuses) {
        MyDayListFragment meetingsListFragment = new MyDayListFragment();
        meetingsListFragment.meetingStatuses = meetingStatuses;
        Bundle args = new Bundle();
        args.putStringArray(ARG_MEETING_STATUSES, meetingStatuses);
        meetingsListFragment.setArguments(args);
        return meetingsListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_day, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.my_day_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addOnItemTouchListener(myDayRecyclerViewTouchListener);
        placeHolder = new PlaceholderScreen(view);
        // The placeholder text and button send the user to the session list.
        placeHolder.getPlaceholderText().setText(LocalizationManager.getString("empty_myPlan_text"));
        placeHolder.getPlaceholderButton().setText(LocalizationManager.getString("open_sessions"));
        placeHolder.getPlaceholderButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentUtils.openSessionsListView(getActivity());
            }
        });
        // Shown from the start so the empty list stays covered until onLoadFinished finds at least
        // one item.
        placeHolder.showPlaceholder();
        getLoaderManager().initLoader(MEETINGS_LIST_LOADER_ID, null, this);
        sendMeetingsRequest();
    }

    @Override
    protected void handleNetworkStateChange(boolean previousStateOnline, boolean currentStateOnline) {
        super.handleNetworkStateChange(previousStateOnline, currentStateOnline);
        // Refetches only on becoming online; going offline does nothing beyond the superclass's
        // handling.
        if (currentStateOnline) {
            sendMeetingsRequest();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Receivers are live only between onStart and onStop, so broadcasts sent while the
        // fragment is stopped are not seen.
        registerBroadcastReceivers();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterBroadcastReceivers();
    }

    @Override
    public void onCreateOptionsMenu(ActionBarMenu actionBarMenu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(actionBarMenu, menuInflater);
        if (EventsManager.getInstance().isHomeButtonVisibleInApp()) {
            addHomeMenuItem(actionBarMenu);
        }
    }

    @Override
    public void onErrorResponse(Request request, VolleyError error) {
        super.onErrorResponse(request, error);
        // The error can arrive after the fragment has detached, when getActivity is null; in that
        // case the toast is skipped.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), LocalizationManager.getString("error_meeting_request_failed"),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void sendMeetingsRequest() {
        // The application context, not the activity, is handed to the request, and this fragment
        // is passed for both listener arguments.
        getVolley().sendJSONRequest(GetAllMeetingRequest.createRequest(getActivity().getApplicationContext(), null,
                this, this));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // After recreation the field is null, so the statuses are taken from the arguments set in
        // newInstance.
        if (meetingStatuses == null && getArguments() != null) {
            meetingStatuses = getArguments().getStringArray(ARG_MEETING_STATUSES);
        }
        // Only the status filter is given; the loader's other two arguments are null.
        return new MeetingLoader(getActivity(), null, meetingStatuses, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A new list is built on every load, so the new adapter never shares items with the
        // previous one.
        List<MyDayListItem> myDayListItems = new ArrayList<MyDayListItem>();
        addAcceptedMeetings(myDayListItems, cursor);
        addFavoriteSessions(myDayListItems);
        // Sorting happens after both sources are added, so meetings and sessions interleave by
        // start time.
        sortAccordingToStartDate(myDayListItems);
        if (myDayListItems.size() > 0) {
            hidePlaceholders();
        } else if (placeHolder != null) {
            placeHolder.showPlaceholder();
        }
        // The previous adapter is released before it is replaced.
        if (myDayAdapter != null) {
            myDayAdapter.onDestroy();
        }
        myDayAdapter = new MyDayAdapter(myDayListItems);
        mRecyclerView.setAdapter(myDayAdapter);
        // Removed first; otherwise each load would stack another decoration and draw the headers
        // again.
        if (sectionItemDecoration != null) {
            mRecyclerView.removeItemDecoration(sectionItemDecoration);
        }
        // The callback captures this same list that the new adapter holds, so positions in the
        // headers and the rows agree.
        sectionItemDecoration = new RecyclerSectionItemDecoration((int) mRecyclerView.getContext().getResources()
                .getDimension(R.dimen.recycler_section_header_height), true, getSectionCallback(myDayListItems));
        mRecyclerView.addItemDecoration(sectionItemDecoration);
        scrollToFirstOngoingEvent(myDayListItems);
    }

    private void addAcceptedMeetings(List<MyDayListItem> myDayListItems, Cursor cursor) {
        // Uses moveToFirst so the walk starts at row 0 wherever the cursor was left; a null or
        // empty cursor adds nothing.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Meeting meeting = Meeting.fromCursor(cursor);
                myDayListItems.add(new MyDayListItem(getContext(), meeting));
            } while (cursor.moveToNext());
        }
    }

    private void addFavoriteSessions(List<MyDayListItem> myDayListItems) {
        // Read fresh on every load, so favorites changed since the last load show up.
        List<Session> sessionsToAdd = SessionQueries.getInstance(getContext()).getAllFavoriteSessions();
        if (sessionsToAdd != null) {
            addAllSession(myDayListItems, sessionsToAdd);
        }
    }

    private void sortAccordingToStartDate(List<MyDayListItem> myDayListItems) {
        if (myDayListItems == null || myDayListItems.size() < 1) {
            return;
        }
        // Long.compare orders by ascending start date. Collections.sort is stable, so items with
        // equal start times keep their insertion order, which keeps meetings from the cursor ahead
        // of sessions.
        Collections.sort(myDayListItems, new Comparator<MyDayListItem>() {
            @Override
            public int compare(final MyDayListItem object1, final MyDayListItem object2) {
                return Long.compare(object1.getStartDate(), object2.getStartDate());
            }
        });
    }

    private void scrollToFirstOngoingEvent(List<MyDayListItem> myDayListItems) {
        // Example: items [passed, ongoing, future] stop at position 1. If no item is ongoing,
        // position ends equal to the list size, and an empty list gives 0.
        int position = 0;
        for(MyDayListItem myDayListItem : myDayListItems) {
            if(myDayListItem.isOngoing()) break;
            position++;
        };
        mRecyclerView.scrollToPosition(position);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void addAllSession(List<MyDayListItem> myDayListItems, List<Session> sessionsToAdd) {
        for(Session session : sessionsToAdd){
            myDayListItems.add(new MyDayListItem(getContext(), session));
        }
    }

    private void hidePlaceholders() {
        if (placeHolder != null) {
            placeHolder.hidePlaceholder();
        }
    }

    private RecyclerSectionItemDecoration.SectionCallback getSectionCallback(final List<MyDayListItem> items) {
        return new RecyclerSectionItemDecoration.SectionCallback() {
            @Override
            public boolean isSection(int position) {
                // A header starts at position 0 or wherever getDate differs from the previous
                // item. This depends on the sort by start date, which keeps items of the same date
                // next to each other.
                return position==0 || items.get(position).getDate() != items.get(position - 1).getDate();
            }

            @Override
            public CharSequence getSectionHeader(int position) {
                return items.get(position).getDateString();
            }

            @Override
            public int getSectionHeaderLineColor(int position) {
                int sectionColor = 0;

                // The first header gets 0. Later headers use accept_color when the item just
                // before is ongoing, and the event primary color otherwise.
                if (position != 0) {
                    if (items.get(position - 1).isOngoing()) {
                        sectionColor = ContextCompat.getColor(getContext(), R.color.accept_color);
                    } else {
                        sectionColor = CurrentEventConfigurationProvider.getEventPrimaryColor();
                    }
                }
                return sectionColor;
            }

            @Override
            public float getSectionHeaderLineAlpha(int position) {
                // Dimmed to 0.3 at the top of the list or after a passed item, and drawn at full
                // alpha otherwise.
                return (position == 0 || items.get(position - 1).isPassed())
                        ? 0.3f : 1;
            }
        };
    }


    /**
     * Routes taps by item type: a meeting opens the meeting detail screen and a session opens the
     * session screen, both by the item's UUID. Any other type, and every long press, does nothing.
     * The adapter is read at tap time, so the one last built by onLoadFinished answers.
     */
    MyDayRecyclerViewTouchListener myDayRecyclerViewTouchListener = new MyDayRecyclerViewTouchListener (getContext(), mRecyclerView, new MyDayRecyclerViewTouchListener.ClickListener() {
        @Override
        public void onClick(View view, int position) {
            MyDayListItem myDayListItem = myDayAdapter.getItemAtPosition(position);
            if(myDayListItem.getType().equals(MyDayListItem.TYPE.MEETING)) {
                FragmentUtils.openMeetingDetailViewScreen(getActivity(), myDayListItem.getUuid());
            } else if (myDayListItem.getType().equals(MyDayListItem.TYPE.SESSION)) {
                FragmentUtils.openSessionView(getActivity(), myDayListItem.getUuid());
            }
        }

        @Override
        public void onLongClick(View view, int position) {
        }
    });

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter last built by onLoadFinished.
        if (myDayAdapter != null) {
            myDayAdapter.onDestroy();
        }
    }

    private void registerBroadcastReceivers() {
        if (getActivity() != null) {
            // The same receiver is registered twice, once for each action.
            getActivity().registerReceiver(refreshBroadcastReceiver, new IntentFilter(
                    "BROADCAST_ENTITY_ITEM_FAVORITED"));
            getActivity().registerReceiver(refreshBroadcastReceiver, new IntentFilter(
                    "BROADCAST_ENTITY_ITEM_RATED"));
        }
    }

    private void unregisterBroadcastReceivers() {
        try {
            if (refreshBroadcastReceiver != null && getActivity() != null) {
                // One unregister call removes the receiver from both registrations. An exception,
                // such as the one thrown for a receiver that is not registered, is logged instead
                // of propagating.
                getActivity().unregisterReceiver(refreshBroadcastReceiver);
            }
        } catch (Exception e) {
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
    }

    private BroadcastReceiver refreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or action is ignored; both registered actions lead to the same
            // refresh.
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("BROADCAST_ENTITY_ITEM_FAVORITED")
                        || intent.getAction().equals("BROADCAST_ENTITY_ITEM_RATED")) {
                    refreshFavoritesView();
                }
            }
        }
    };

    /**
     * Handle event of favorite or rating change. Reloads the current list
     */
    private void refreshFavoritesView() {
        // Reuses the loader under MEETINGS_LIST_LOADER_ID if it already exists. Each result that
        // loader delivers to onLoadFinished rebuilds the list and reads favorite sessions again.
        getLoaderManager().initLoader(MEETINGS_LIST_LOADER_ID, null, this);
    }
}
