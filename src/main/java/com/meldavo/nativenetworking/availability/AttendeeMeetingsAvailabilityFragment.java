/*
 * Fetches the availability on the first resume, then builds a title row and a grid section for
 * each day in the fetched data, all bound to one shared blocked list. The fetch, its failure and
 * the save result all arrive as broadcasts handled by a single receiver, registered in onResume
 * and unregistered in onPause. Saving sends a copy of the blocked list and disables the button
 * until the result comes back. Success pops this fragment and opens the follow-up screens; an
 * Invalid result clears the session token.
 */
package com.meldavo.nativenetworking.availability;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkingBaseFragment;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.NetworkingConstants.AttendeeAvailableMeetingTimesUpdateResult;
import com.meldavo.utils.AvailabilitiesUtils;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen where the logged attendee edits the own free and blocked meeting slots: the event's time
 * slots of each day come from the blocked-times call, a tap blocks or frees a slot, and saving
 * sends the blocked spans. Afterwards it opens the attendee list (showAttendeesList) and/or the
 * redirect meglink, as the profile editor does before it.
 */
public class AttendeeMeetingsAvailabilityFragment extends NetworkingBaseFragment {

    private boolean showAttendeesList;
    private String redirectMeglink;

    private LinearLayout daysContainer;
    private ProgressBar progressBar;
    private Button saveButton;
    /** Shared by the grids of all days; saving sends it. */
    private final ArrayList<AvailableTime> blockedTimesList = new ArrayList<AvailableTime>();
    /**
     * Set once the first fetch result is shown, so later resumes skip the fetch and keep the
     * edited grid instead of reloading it.
     */
    private boolean availabilityFetched;

    public static BaseFragment newInstance(boolean showAttendeesList, String redirectMeglink) {
        AttendeeMeetingsAvailabilityFragment fragment = new AttendeeMeetingsAvailabilityFragment();
        fragment.showAttendeesList = showAttendeesList;
        fragment.redirectMeglink = redirectMeglink;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nn_meetings_availability_layout, container, false);
        daysContainer = (LinearLayout) view.findViewById(R.id.availability_days_container);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        ((TextView) view.findViewById(R.id.availability_description)).setText(LocalizationManager.getString("attendee_details_button_title_availability"));
        saveButton = (Button) view.findViewById(R.id.availability_save_btn);
        saveButton.setText(LocalizationManager.getString("save"));
        // The button stays disabled until showAvailability has filled blockedTimesList, so a save
        // cannot run before the fetched spans are in place.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAction();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            getActivity().setTitle(LocalizationManager.getString("attendee_details_button_title_availability"));
        }
        // Registered on each resume and removed on each pause, so results that arrive while the
        // fragment is paused are not delivered here.
        registerBroadcastReceivers();
        if (!availabilityFetched) {
            new FetchLoggedAttendeeMeetingsAvailabilityFromServerTask(getActivity().getApplicationContext()).execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // and that exception is ignored here.
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            // not registered
        }
    }

    public void saveAction() {
        saveButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        // A copy is sent so that taps on the grid while the request runs do not change the list
        // the task is reading.
        new UpdateLoggedAttendeeMeetingsAvailabilityTask(getActivity().getApplicationContext(),
                new ArrayList<AvailableTime>(blockedTimesList)).execute();
    }

    private void showAvailability(String fetchedAttendeeAvailableTimes) {
        availabilityFetched = true;
        progressBar.setVisibility(View.GONE);
        daysContainer.removeAllViews();
        // Clearing before refilling makes a repeated fetch result replace the blocked spans
        // instead of adding to them; every grid built below shares this same list.
        blockedTimesList.clear();
        blockedTimesList.addAll(parseBlockedTimes(fetchedAttendeeAvailableTimes));

        // Each map entry is one day: its Long key is formatted as the day title and its value
        // holds that day's slots. A null map adds no grids but still enables saving.
        Map<Long, ArrayList<AvailableTime>> days = AvailabilitiesUtils.parseFetchedAttendeeAvailableTimes(getActivity(), fetchedAttendeeAvailableTimes);
        if (days != null) {
            for (Map.Entry<Long, ArrayList<AvailableTime>> day : days.entrySet()) {
                TextView dayTitle = (TextView) LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_1, daysContainer, false);
                dayTitle.setText(DateTimeUtils.getFormattedDate(getActivity(), day.getKey()));
                daysContainer.addView(dayTitle);

                MeetingsAvailabilityGridViewSectionAdapter section = new MeetingsAvailabilityGridViewSectionAdapter(getActivity(), day.getValue(), blockedTimesList);
                section.setSectionTitle(dayTitle.getText().toString());
                // Only position 0 of the section adapter is built, and that view is placed
                // straight into the container below its day title.
                daysContainer.addView(section.getView(0, null, daysContainer));
            }
        }
        saveButton.setEnabled(true);
    }

    /** The "blocked_time_spans" of the fetched availability, each as one span. */
    private ArrayList<AvailableTime> parseBlockedTimes(String fetchedAttendeeAvailableTimes) {
        ArrayList<AvailableTime> blockedTimes = new ArrayList<AvailableTime>();
        try {
            JSONObject availability = new JSONObject(fetchedAttendeeAvailableTimes).getJSONObject(NetworkingConstants.AVAILABLE_TIMES_AVAILABILITY);
            JSONArray spans = availability.optJSONArray(NetworkingConstants.AVAILABLE_TIMES_BLOCKED_TIME_SPANS);
            // A missing blocked_time_spans array gives an empty list, because the null check sits
            // in the loop condition.
            for (int i = 0; spans != null && i < spans.length(); i++) {
                JSONObject span = spans.getJSONObject(i);
                // Server times are epoch seconds in strings, and multiplying by 1000 gives the
                // milliseconds that AvailableTime uses, e.g. "1500000000" becomes 1500000000000;
                // the update task divides by 1000 again when sending.
                long start = Long.parseLong(span.getString(NetworkingConstants.AVAILABLE_TIMES_START_TIME)) * 1000;
                long end = Long.parseLong(span.getString(NetworkingConstants.AVAILABLE_TIMES_END_TIME)) * 1000;
                blockedTimes.add(new AvailableTime(getActivity(), start, end, 0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return blockedTimes;
    }

    private void closeAvailabilityFragment() {
        Activity activity = getActivity();
        // The whole close is skipped when the fragment is detached, since every step needs the
        // activity.
        if (activity != null) {
            FragmentUtils.removeLastNetworkingFragmentFromStack(getActivity());

            if (showAttendeesList)
                FragmentUtils.openAttendeesListScreen(getActivity());

            if (!TextUtils.isEmpty(redirectMeglink))
                FragmentLauncher.handleNetworkingFragment(getActivity(), redirectMeglink, redirectMeglink, "", false);
        }
    }

    private void registerBroadcastReceivers() {
        // One receiver object takes all three actions, and the single unregisterReceiver in
        // onPause removes every filter.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter(NetworkingConstants.BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_FETCHED_FROM_SERVER));
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter(NetworkingConstants.BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_NOT_FETCHED_FROM_SERVER_FAILURE));
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter(NetworkingConstants.BROADCAST_ATTENDEE_AVAILABLE_TIMES_UPDATE_FINISHED));
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (NetworkingConstants.BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_FETCHED_FROM_SERVER.equals(action)) {
                String fetched = intent.getStringExtra("BROADCAST_PARAM_RESULT");
                // An empty or missing result is ignored, which leaves the progress bar showing.
                if (!TextUtils.isEmpty(fetched)) {
                    showAvailability(fetched);
                }
            } else if (NetworkingConstants.BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_NOT_FETCHED_FROM_SERVER_FAILURE.equals(action)) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), LocalizationManager.getString("availability_error_message_fetch_failed"), Toast.LENGTH_SHORT).show();
            } else if (NetworkingConstants.BROADCAST_ATTENDEE_AVAILABLE_TIMES_UPDATE_FINISHED.equals(action)) {
                progressBar.setVisibility(View.GONE);
                // The button is enabled again for every result, so after a failure the user can
                // save again.
                saveButton.setEnabled(true);
                // A missing extra gives null, which is neither Succeeded nor Invalid, so it is
                // handled as a send failure.
                AttendeeAvailableMeetingTimesUpdateResult result = (AttendeeAvailableMeetingTimesUpdateResult) intent.getSerializableExtra("BROADCAST_PARAM_RESULT");
                if (result == AttendeeAvailableMeetingTimesUpdateResult.Succeeded) {
                    closeAvailabilityFragment();
                } else {
                    Toast.makeText(getActivity(), LocalizationManager.getString("availability_error_message_send_failed"), Toast.LENGTH_LONG).show();
                    if (result == AttendeeAvailableMeetingTimesUpdateResult.Invalid) {
                        // Invalid comes from a 401 response in the update task, so the stored
                        // session token is dropped.
                        NativeNetworkingManager.getInstance(getActivity()).setSessionToken(null);
                    }
                }
            }
        }
    };
}
