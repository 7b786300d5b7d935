/*
 * Lists meetings stored locally, filtered by the status strings it was created with, and fetches
 * all meetings from the server whenever its view is created or the network comes back online.
 * onCreate restores the statuses and builds the adapter; onViewCreated binds the list and
 * placeholder, starts the cursor loader and sends the request. Rows reach the screen only through
 * onLoadFinished, which hands the cursor to MeetingsAdapter, records meeting UUIDs in row order
 * and switches between list and placeholder. The fragment is both listener and error listener of
 * the request, and on failure it shows a toast.
 */
package com.meldavo.nativenetworking.meeting;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NetworkingBaseFragment;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.widget.PlaceholderScreen;

import java.util.ArrayList;

public class MeetingsListFragment extends NetworkingBaseFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    private static final int MEETINGS_LIST_LOADER_ID = 1337;
    private static final String ARG_MEETING_STATUSES = "meetingStatuses";

    private ListView lstVwMeetings;
    private String[] meetingStatuses;

    private PlaceholderScreen placeHolder;
    private MeetingsAdapter meetingsAdapter;
    /**
     * UUIDs in cursor row order, rebuilt on every load and searched by getMeetingPosition.
     */
    private ArrayList<String> meetingsUUIDs;
    private String title;

    /**
     * Statuses are kept in the arguments, read into a field and passed straight to MeetingLoader.
     * The tab container passes null for its first tab.
     */
    public static MeetingsListFragment newInstance(String[] meetingStatuses) {
        MeetingsListFragment meetingsListFragment = new MeetingsListFragment();
        Bundle args = new Bundle();
        args.putStringArray(ARG_MEETING_STATUSES, meetingStatuses);
        meetingsListFragment.setArguments(args);
        // The arguments set above outlive recreation of the fragment, and onCreate reads the
        // statuses back from them; this direct assignment only covers use before onCreate runs.
        meetingsListFragment.meetingStatuses = meetingStatuses;
        return meetingsListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            meetingStatuses = getArguments().getStringArray(ARG_MEETING_STATUSES);
        }

        meetingsAdapter = new MeetingsAdapter(getActivity().getApplicationContext(), null);
        meetingsAdapter.setImageLoader(getVolley().getImageLoader());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewParent = inflater.inflate(R.layout.fragment_meetings, container, false);

        placeHolder = new PlaceholderScreen(viewParent);
        placeHolder.hideImage();
        // The placeholder starts visible; handlePlaceholder later decides between it and the list.
        placeHolder.showPlaceholder();

        return viewParent;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lstVwMeetings = (ListView) view.findViewById(R.id.listViewMeetings);
        lstVwMeetings.setAdapter(meetingsAdapter);
        lstVwMeetings.setOnItemClickListener(this);
        lstVwMeetings.setOnScrollListener(this);
        placeHolder.getPlaceholderText().setText(LocalizationManager.getString("no_meetings"));
        placeHolder.getPlaceholderButton().setText(LocalizationManager.getString("open_match_finder"));
        placeHolder.getPlaceholderButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentUtils.openProfileMatchingScreen(getActivity());
            }
        });

        // initLoader reuses a loader already registered under this id, as after a configuration
        // change, and only otherwise calls onCreateLoader.
        getLoaderManager().initLoader(MEETINGS_LIST_LOADER_ID, null, this);
        sendMeetingsRequest();
        handlePlaceholder();
    }

    @Override
    protected void handleNetworkStateChange(boolean previousStateOnline, boolean currentStateOnline) {
        super.handleNetworkStateChange(previousStateOnline, currentStateOnline);

        // Refetches whenever the new state is online, whatever the previous state was.
        if (currentStateOnline) {
            sendMeetingsRequest();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (EventsManager.getInstance().isHomeButtonVisibleInApp()) {
            addHomeMenuItem(menu);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item is the Cursor moved to the clicked row, which must carry a UUID column.
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        int uuidColumnIndex = cursor.getColumnIndex("UUID");
        String meetingUuid = cursor.getString(uuidColumnIndex);
        FragmentUtils.openMeetingDetailViewScreen(getActivity(), meetingUuid);
    }

    @Override
    public void onErrorResponse(Request request, VolleyError error) {
        super.onErrorResponse(request, error);

        // The error can arrive after the fragment has detached, so the toast needs an activity.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), LocalizationManager.getString("error_meeting_request_failed"), Toast.LENGTH_SHORT).show();
        }
    }

    private void sendMeetingsRequest() {
        // Passing this twice routes success through the base fragment's listener and failure to
        // onErrorResponse above.
        getVolley().sendJSONRequest(GetAllMeetingRequest.createRequest(getActivity(), null, this, this));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Matches case-insensitively and returns the first hit; no match and a match at index 0 both
     * give 0, and before any load the result is also 0.
     */
    private int getMeetingPosition(String meetingUuid) {
        int result = 0;
        if (meetingsUUIDs != null) {
            for (int i = 0; i < meetingsUUIDs.size(); i++) {
                if (meetingUuid.equalsIgnoreCase(meetingsUUIDs.get(i))) {
                    result = i;
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Ignores id and args; the one loader started here is MEETINGS_LIST_LOADER_ID, filtered by
        // meetingStatuses.
        return new MeetingLoader(getActivity(), null, meetingStatuses, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        ArrayList<String> meetingsUUIDs = new ArrayList<>();
        // moveToFirst is false for an empty cursor, so the loop body never runs and the UUID list
        // stays empty.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Meeting m = Meeting.fromCursor(cursor);
                ContentValues contentValues = new ContentValues();
                meetingsUUIDs.add(m.getUuid());
                DatabaseUtils.copyCursorToContentValues(cursor, contentValues);
            } while (cursor.moveToNext());
        }
        // The list is replaced as a whole rather than appended to, so it mirrors only the latest
        // cursor.
        this.meetingsUUIDs = meetingsUUIDs;
        meetingsAdapter.changeCursor(cursor);
        meetingsAdapter.notifyDataSetChanged();
        handlePlaceholder();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void handlePlaceholder() {
        // List and placeholder are kept opposite: an empty adapter hides the list and shows the
        // placeholder. The null check covers calls before onCreateView has built the placeholder.
        if (meetingsAdapter.isEmpty()) {
            if (placeHolder != null) {
                placeHolder.showPlaceholder();
                lstVwMeetings.setVisibility(View.GONE);
            }
        } else {
            if (placeHolder != null) {
                placeHolder.hidePlaceholder();
                lstVwMeetings.setVisibility(View.VISIBLE);
            }
        }
    }
}
