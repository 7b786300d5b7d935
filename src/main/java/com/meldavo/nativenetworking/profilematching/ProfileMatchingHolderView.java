/*
 * Shows a swipeable stack of profile cards for the other attendees who have no meeting with the
 * logged-in attendee, and turns swipes and taps into navigation. onCreate opens the preferences,
 * keeps the logged-in attendee's displayable survey questions and starts an attendee sync.
 * onActivityCreated binds the views and fills the stack through loadTinderViewFromCursor, which
 * orders attendees by how often each was swiped away and puts the card last on top first. One
 * SharedPreferences file holds both the last viewed UUID, written in onPause, and one ignore
 * counter per attendee UUID, written in discarded and read when ordering. Sync or recalculation
 * broadcasts reload the stack while the fragment is resumed, and onTimerFinish swaps out the
 * countdown child fragment and reloads.
 */
package com.meldavo.nativenetworking.profilematching;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.CardStackAdapter;
import com.meldavo.database.SurveyState;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.list.AttendeesSyncManager;
import com.meldavo.nativenetworking.survey.SurveyQuestionPlaceholder;
import com.meldavo.utils.CardStack;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.SurveyUtils;
import com.meldavo.utils.TimerViewHandler;
import com.meldavo.utils.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This view contains the cardSwiper and handles logic between the stackAdapter and stackCardSwiper.
 */

public class ProfileMatchingHolderView extends BaseFragment implements CardStack.CardEventListener, TimerViewHandler.OnTimerFinished {
    /**
     * Name of the private SharedPreferences file; besides the LAST_VIEWED_CARD_UUID entry it also
     * stores ignore counts keyed by the raw attendee UUID.
     */
    public static String SHARED_PREFERENCES_PROFILE_MATCHING = "surveyPreferences";
    public static String LAST_VIEWED_CARD_UUID = "LAST_VIEWED_CARD_UUID";

    private CardStack cardStack;
    private TextView noMoreCardsText;
    private SharedPreferences preferences;
    private TimerViewFragment timerViewFragment;
    /**
     * Epoch milliseconds at which matching opens, one day before the event start; it is handed to
     * the countdown fragment.
     */
    private long matchingAvailableTime;
    /**
     * Holds the attendees in the same order as the adapter, so indexes reported by the stack
     * (getCurrIndex, the mIndex of discarded) map to entries here; after setAdapter it is replaced
     * by the ordered list.
     */
    private List<Attendee> allAttendeesWithoutMeetings;
    private List<SurveyQuestionPlaceholder> myDisplayableQuestionList;

    public static ProfileMatchingHolderView newInstance(String meglink) {
        ProfileMatchingHolderView sessionsViewFragment = new ProfileMatchingHolderView();
        sessionsViewFragment.setFragmentMegLink(meglink);
        return sessionsViewFragment;
    }

    // --------------------------------------------------
    // Lifecycle
    // --------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.profile_matching);

        if (getActivity() != null)
            preferences = getActivity().getSharedPreferences(SHARED_PREFERENCES_PROFILE_MATCHING, Context.MODE_PRIVATE);
        
        // Survey state for the default survey, built from the logged-in attendee's stored answer
        // payload; only its displayable questions are kept and passed to every card adapter.
        SurveyState mySurvey = SurveyState.getInstanceForSurvey(getContext(),
                EventsManager.getInstance().getLoggedAttendee().getUuid(),
                Utils.getDefaultSurveyUUID(getContext()),
                EventsManager.getInstance().getLoggedAttendee().getSurveyAnswerJsonPayload(), false);

        myDisplayableQuestionList = SurveyUtils.getDisplayableQuestionsList(mySurvey, EventsManager.getInstance().getLoggedAttendee().getUuid());
        // When this sync ends, a BROADCAST_SYNC_FINISHED with a true result reloads the cards,
        // provided the fragment is resumed and listening by then.
        AttendeesSyncManager.getInstance(getActivity()).sync();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpViewReferences(getView());
        Utils.setEventBlurredBackgroundImageToView(getView());

        // For example, an event start of 1,000,000,000 ms gives 1,000,000,000 − 86,400,000 =
        // 913,600,000 ms.
        matchingAvailableTime = EventsManager.getInstance().getEventStartTimeInMillis() - TimeUnit.DAYS.toMillis(1); // 24 hours before event start

        loadTinderViewFromCursor();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receivers registered here are removed again in onPause, so reloads happen only while
        // the fragment is in the foreground.
        registerBroadcastReceivers();
        setTitle();
    }

    public void setTitle() {
        // A default title is set only when none has been set already.
        if (TextUtils.isEmpty(title)) {
            this.title = LocalizationManager.getString("menu_section_networking_profile_matching");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cardStack != null) {
            cardStack.removeAllViews();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the UUID of the card now on top, so the next load can put it first; any exception
        // in the lookup, such as an index past the list end, is caught and then nothing is saved.
        unregisterBroadcastReceivers();
        try {
            String attendeeUuid = allAttendeesWithoutMeetings.get(cardStack.getCurrIndex()).getUuid();
            saveUuidOfViewedCard(attendeeUuid);
        } catch (Exception e) {

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        showNavigationUI();
    }

    // --------------------------------------------------
    // UI
    // --------------------------------------------------

    private void showTimerView() {
        // hide no more attendees label and add countdown holder
        noMoreCardsText.setVisibility(View.GONE);

        // The null check means repeated calls add only one countdown fragment; hideTimerView
        // clears the field so the countdown can be added again.
        if (timerViewFragment == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // The holder is passed as the callback, so its onTimerFinish runs when the countdown
            // ends.
            timerViewFragment = new TimerViewFragment(this, matchingAvailableTime);
            transaction.replace(R.id.timer_fragment_container, timerViewFragment).commit();
        }
    }

    private void hideTimerView() {
        // add back no more attendees label and remove countdown holder
        noMoreCardsText.setVisibility(View.VISIBLE);

        if (timerViewFragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(timerViewFragment).commit();
            timerViewFragment = null;
        }
    }

    /**
     * Inits the view references.
     */
    private void setUpViewReferences(View view) {
        if (view != null) {
            cardStack = (CardStack) view.findViewById(R.id.card_stack);

            // Converts 15 dp to pixels: a density of 2.0 gives 30 px and a stack margin of -30, so
            // the cards overlap. Without a context the density stays 1.
            int paddingPixel = 15;
            float density = 1;
            if(getContext()!=null)
                density=getContext().getResources().getDisplayMetrics().density;

            int paddingDp = (int)(paddingPixel * density);

            cardStack.setStackMargin(-paddingDp);
            // Routes swipe, discard and tap events from the stack to this fragment.
            cardStack.setListener(this);

            noMoreCardsText = (TextView) view.findViewById(R.id.no_more_cards_text);
            noMoreCardsText.setText(LocalizationManager.getString("no_more_attendees"));
        }
    }

    private void loadTinderViewFromCursor() {
        if (cardStack != null) {

            // Re-reads attendees from the local database on every call, so each reload reflects
            // the latest sync or recalculation.
            allAttendeesWithoutMeetings = AttendeeQueries.getInstance(getContext()).getAllOtherAttendeesWithoutMeetings();
            List<Attendee> orderedAttendees = getOrderAttendees(allAttendeesWithoutMeetings);

            // The adapter is set only when the query returned a list and the fragment is attached;
            // the no-more-cards label is made visible in either case.
            if (allAttendeesWithoutMeetings != null && getActivity() != null) {
                this.cardStack.setVisibility(View.VISIBLE);
                cardStack.setAdapter(new CardStackAdapter(getActivity(), cardStack, getVolley(), R.layout.profile_match_card_view, orderedAttendees, myDisplayableQuestionList));
                allAttendeesWithoutMeetings = orderedAttendees;
            }
             noMoreCardsText.setVisibility(View.VISIBLE);
        }
    }

    // order the list by ignore count and put the last attendee that a user viewed on the top of the deck
    private List<Attendee> getOrderAttendees(List<Attendee> allAttendeesWithoutMeetings) {

        // uuid of the attendee that was on top of the deck last session
        String attendeeUuid = preferences.getString(ProfileMatchingHolderView.LAST_VIEWED_CARD_UUID, null);

        // set counter for each attendee
        for (Attendee attendee : allAttendeesWithoutMeetings) {
            // Ignore count from the preferences; an attendee never swiped away gets 0.
            Integer theCounter = getCounter(attendee.getUuid());
            attendee.setIgnoreCount(theCounter);
        }
        // Reorder list
        Collections.sort(allAttendeesWithoutMeetings, new Comparator<Attendee>() {
            public int compare(Attendee p1, Attendee p2) {
                // Ascending order, fewer ignores first: counts 3, 0, 1 become 0, 1, 3.
                // Collections.sort is stable, so equal counts keep the query order.
                return p1.getIgnoreCount() - p2.getIgnoreCount();
            }
        });
        // In order to show the attendee on the top of the deck, which user viewed last session, we need to reorder the list again.
        if (attendeeUuid != null) {
            // we need to search for the object to get the index
            Attendee myAttendee = null;
            for (Attendee attendee : allAttendeesWithoutMeetings) {
                // UUIDs are compared ignoring case.
                if (attendeeUuid.equalsIgnoreCase(attendee.getUuid())) {
                    myAttendee = attendee;
                    break;
                }
            }
            if (myAttendee != null) {
                // Moving the match to index 0 puts it on top even with the highest count: A(0),
                // B(1), C(3) with C saved becomes C, A, B. If the saved UUID is not in the list,
                // the sorted order stays.
                allAttendeesWithoutMeetings.remove(myAttendee);
                allAttendeesWithoutMeetings.add(0,myAttendee);
            }
            // The list is sorted and reordered in place, so the returned list is the same object
            // that was passed in.
            return allAttendeesWithoutMeetings;
        } else
            return allAttendeesWithoutMeetings;
    }


        /**
         * Store the UUID of the attendee we last swiped in shared preferences in order to show that attendee to the user first the next time
         * @param attendeeUuid UUID of the attendee we last swiped
         */
    private void saveUuidOfViewedCard(String attendeeUuid) {
        // apply writes the value asynchronously; a null UUID or missing preferences leaves the
        // stored value unchanged.
        if (preferences != null && attendeeUuid != null)
            preferences.edit().putString(ProfileMatchingHolderView.LAST_VIEWED_CARD_UUID, attendeeUuid).apply();
    }

    // --------------------------------------------------
    // Broadcast receivers
    // --------------------------------------------------

    private void registerBroadcastReceivers() {

        if (getActivity() != null) {
            getActivity().registerReceiver(networkStateBroadcastReceiver, new IntentFilter("BROADCAST_NETWORK_STATE_CHANGED"));
            getActivity().registerReceiver(favoritesBroadcastReceiver, new IntentFilter("BROADCAST_RECALCULATE_FINISHED"));
            // One receiver serves both the recalculation and the sync action.
            getActivity().registerReceiver(favoritesBroadcastReceiver, new IntentFilter("BROADCAST_SYNC_FINISHED"));
        }
    }

    private void unregisterBroadcastReceivers() {
        try {
            if (networkStateBroadcastReceiver != null && getActivity() != null) {
                getActivity().unregisterReceiver(networkStateBroadcastReceiver);
                getActivity().unregisterReceiver(favoritesBroadcastReceiver);
            }
        } catch (Exception e) {
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
    }

    private BroadcastReceiver networkStateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handledNetworkStateChange();
        }
    };

    private void handledNetworkStateChange() {
        NetworkStateManager.NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();
        NetworkStateManager.NetworkState previousNetworkState = NetworkStateManager.getInstance().getPreviousNetworkState();
        // Converts the two states to online flags; this class's override uses only the current
        // flag.
        handleNetworkStateChange(previousNetworkState == NetworkStateManager.NetworkState.Online, currentNetworkState == NetworkStateManager.NetworkState.Online);
    }

    @Override
    protected void handleNetworkStateChange(boolean previousStateOnline, boolean currentStateOnline) {
        // Display "Not connected" message
        if (getView() != null) {
            View connectedView = getView().findViewById(R.id.layout_not_connected);
            if (connectedView != null) {
                // The not-connected banner is hidden while online and shown otherwise.
                connectedView.setVisibility(currentStateOnline ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Broadcast receiver is listening for finished recalculations and syncs
     * and reloads the tinder cards when the data was updated.
     */
    private BroadcastReceiver favoritesBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("BROADCAST_RECALCULATE_FINISHED") || intent.getAction().equals("BROADCAST_SYNC_FINISHED")) {
                    // Reloads only when the broadcast reports that data changed; a missing extra
                    // counts as false.
                    Boolean updated = intent.getBooleanExtra("BROADCAST_PARAM_RESULT", false);
                    if (updated)
                        loadTinderViewFromCursor();
                }
            }
        }
    };

    @Override
    public void onResponse(Request mRequest, Object mObj, Response mHTTPResponse) {
        super.onResponse(mRequest, mObj, mHTTPResponse);
    }

    // --------------------------------------------------
    // Stack Listener
    // --------------------------------------------------

    @Override
    public boolean swipeEnd(int section, float distance) {

        // Swipes shorter than 150 return false before any action is taken.
        if (distance < 150) {
            return false;
        }
        // Sections 1 and 3 open the meeting request screen for the top card's attendee; other
        // sections do nothing here but still return true.
        if (section == 1 || section == 3) {
            if (cardStack != null) {
                Object object = cardStack.getCurrObject();
                // Only a ProfileMatchCard carries an attendee UUID; any other top object is
                // ignored.
                if (object != null && object instanceof ProfileMatchCard) {
                    openCreateMeetingRequest(((ProfileMatchCard) object).getAttendeeUuid());
                }
            }
        }
        return true;
    }

    @Override
    public boolean swipeStart(int section, float distance) {
        return true;
    }

    @Override
    public boolean swipeContinue(int section, float distanceX, float distanceY) {
        return true;
    }

    /**
     * This method gets called whenever a card has moved below the visible stack
     *
     * @param mIndex index of the card which was discarded
     * @param direction direction in which the card was discarded
     */
    @Override
    public void discarded(int mIndex, int direction) {
        // Count how often the attendee was swiped away
        if (allAttendeesWithoutMeetings != null && allAttendeesWithoutMeetings.size() > mIndex) {
            // mIndex indexes this list, which shares the adapter's order.
            Attendee myAttendee = allAttendeesWithoutMeetings.get(mIndex);
            if (myAttendee != null) {
                // Only directions 0 and 2 raise the ignore count; discards in other directions are
                // not counted.
                if(direction==0 || direction==2) {
                    saveCounter(myAttendee.getUuid());
                }
            }
        }
    }

    @Override
    public void topCardTapped() {
        if (cardStack != null && allAttendeesWithoutMeetings != null) {
            Object obj = cardStack.getCurrObject();
            if (obj instanceof ProfileMatchCard) {
                openAttendeeDetailView(((ProfileMatchCard) obj).getAttendeeUuid());
            }
        }
    }

    private void openAttendeeDetailView(String attendeeUuid) {
        if (attendeeUuid != null) {
            // The detail screen is addressed by a meglink URI built from the attendee UUID.
            FragmentUtils.openAttendeesDetailViewScreen(getActivity(), "meglink://attendees/" + attendeeUuid);
        }
    }

    private void openCreateMeetingRequest(String attendeeUuid) {
        if (attendeeUuid != null) {
            FragmentUtils.openMeetingsCreateRequestScreen(getActivity(), attendeeUuid);
        }
    }

    /**
     * Function gets called after timer finished to hide the countdown and show the actual tinder stack
     */
    @Override
    public void onTimerFinish() {
        // The countdown is removed first, which also shows the no-more-cards label again, and then
        // the cards are loaded.
        hideTimerView();
        loadTinderViewFromCursor();
    }

    private void saveCounter(final String sessionId) {
        if(preferences!=null) {
            Integer oldValue = getCounter(sessionId);
            // Read, increment, write: a stored 2 becomes 3, which moves the attendee further back
            // on the next load.
            preferences.edit().putInt(sessionId, oldValue + 1).apply();
        }
    }

    private Integer getCounter(final String sessionId) {
        // Returns 0 when no count is stored for this UUID.
        return preferences.getInt(sessionId, 0);
    }
}
