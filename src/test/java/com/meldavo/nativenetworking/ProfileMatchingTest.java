package com.meldavo.nativenetworking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.meldavo.R;
import com.artifex.mupdf.AsyncTask;
import com.meldavo.adapters.CardStackAdapter;
import com.meldavo.database.MySurveyState;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.list.AttendeesSyncManager;
import com.meldavo.nativenetworking.profilematching.ProfileMatchCard;
import com.meldavo.nativenetworking.profilematching.ProfileMatchingHolderView;
import com.meldavo.utils.CardStack;
import com.meldavo.utils.FragmentUtils;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The profile-matching deck, opened through the app's route after log-in: the attendees come
 * ordered by their matching score against the own survey answers, and a card swiped away is
 * counted for that attendee.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileMatchingTest {

    @Rule
    public NetworkingSession session = new NetworkingSession();
    private int syncsFinished;

    @Test
    public void deckIsOrderedByMatchingScoreAndSwipeIsCounted() throws Exception {
        // Lena's answers, given earlier: the same role and rating as Jonas, nothing in common with Amira
        String lenaToken = session.tokenOf("lena.hartmann@datenwerk.example", "meet-2027");
        JSONObject answers = new JSONObject().put("q-role", "engineer").put("q-rating", "4");
        session.call("POST", "surveys/sv-0001/answers", lenaToken,
                new JSONObject().put("survey_answer", new JSONObject().put("answers_json", answers.toString())));
        session.logIn("lena.hartmann@datenwerk.example", "meet-2027");
        session.startMainActivity();
        listenForSyncs();
        syncAndWait();
        assertEquals(100, AttendeeQueries.getInstance(session.context).getAttendee(NetworkingSession.JONAS).getMatchingScore().intValue());
        // the flag the survey screen leaves once the attendee has answered on this device
        session.context.getSharedPreferences(MySurveyState.SHARED_PREFERENCES_SURVEY, Context.MODE_PRIVATE).edit()
                .putBoolean("HAVE_AT_LEAST_ONE_ANSWER" + EventsManager.getInstance().getLoggedAttendeeEmail(), true).commit();

        // the deck syncs the attendees on opening and reloads when that sync and the score update end
        final int syncsBefore = syncsFinished;
        FragmentUtils.openProfileMatchingScreen(session.activity);
        waitUntilQuiet(syncsBefore);
        assertTrue(session.topFragment() instanceof ProfileMatchingHolderView);
        CardStack deck = (CardStack) session.topFragment().getView().findViewById(R.id.card_stack);
        CardStackAdapter adapter = (CardStackAdapter) readAdapter(deck);
        assertTrue(adapter.getCount() >= 2);
        assertEquals(NetworkingSession.JONAS, adapter.getItem(0).getAttendeeUuid());
        int previous = Integer.MAX_VALUE;
        for (int i = 0; i < adapter.getCount(); i++) {
            int score = AttendeeQueries.getInstance(session.context).getAttendee(adapter.getItem(i).getAttendeeUuid()).getMatchingScore();
            assertTrue(score <= previous);
            previous = score;
        }
        String second = adapter.getItem(1).getAttendeeUuid();

        // swipe the top card away to the left, from the middle of the card (its scrolling content)
        swipe(deck, -400, 0);
        session.idle();

        assertEquals(1, deck.getCurrIndex());
        assertEquals(second, ((ProfileMatchCard) deck.getCurrObject()).getAttendeeUuid());
        assertEquals(1, session.context.getSharedPreferences(ProfileMatchingHolderView.SHARED_PREFERENCES_PROFILE_MATCHING,
                Context.MODE_PRIVATE).getInt(NetworkingSession.JONAS, 0));
    }

    private void listenForSyncs() {
        session.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                syncsFinished++;
            }
        }, new IntentFilter("BROADCAST_SYNC_FINISHED"));
    }

    private void syncAndWait() throws Exception {
        int syncsBefore = syncsFinished;
        AttendeesSyncManager.getInstance(session.context).sync();
        waitUntilQuiet(syncsBefore);
    }

    /**
     * Waits for a sync that ended after syncsBefore with no rerun pending, then for every background
     * task queued until then (the score updates run one after another) to post its result.
     */
    private void waitUntilQuiet(final int syncsBefore) throws Exception {
        final AttendeesSyncManager sync = AttendeesSyncManager.getInstance(session.context);
        session.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return syncsFinished > syncsBefore && !ReflectionHelpers.<Boolean>getField(sync, "isRunning")
                        && !ReflectionHelpers.<Boolean>getField(sync, "refreshAgainOnceFinished")
                        && ReflectionHelpers.<Integer>getField(sync, "counter") == 0;
            }
        });
        final boolean[] drained = {false};
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                drained[0] = true;
            }
        }.execute();
        session.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return drained[0];
            }
        });
        session.settle();
    }

    private static Object readAdapter(CardStack deck) {
        return ReflectionHelpers.getField(deck, "adapter");
    }

    private static void swipe(View deck, float dx, float dy) {
        long time = SystemClock.uptimeMillis();
        float x = deck.getWidth() / 2f;
        float y = deck.getHeight() / 2f;
        deck.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        deck.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        deck.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        deck.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
