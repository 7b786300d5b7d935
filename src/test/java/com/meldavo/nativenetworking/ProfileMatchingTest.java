package com.meldavo.nativenetworking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.meldavo.R;
import com.meldavo.adapters.CardStackAdapter;
import com.meldavo.database.MySurveyState;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.profilematching.ProfileMatchCard;
import com.meldavo.nativenetworking.profilematching.ProfileMatchingHolderView;
import com.meldavo.utils.CardStack;
import com.meldavo.utils.FragmentUtils;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The profile-matching deck, opened through the app's route after log-in: the attendees come
 * ordered by their matching score against the own survey answers, and a card swiped away is
 * counted for that attendee.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileMatchingTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private NetworkingSession session;

    @After
    public void stop() {
        if (session != null) {
            session.stop();
        }
    }

    @Test
    public void deckIsOrderedByMatchingScoreAndSwipeIsCounted() throws Exception {
        session = new NetworkingSession(temp.getRoot());
        // Lena's answers, given earlier: the same role and rating as Jonas, nothing in common with Amira
        String lenaToken = session.tokenOf("lena.hartmann@datenwerk.example", "meet-2027");
        JSONObject answers = new JSONObject().put("q-role", "engineer").put("q-rating", "4");
        session.call("POST", "surveys/sv-0001/answers", lenaToken,
                new JSONObject().put("survey_answer", new JSONObject().put("answers_json", answers.toString())));
        session.logIn("lena.hartmann@datenwerk.example", "meet-2027");
        session.syncAttendees(NetworkingSession.AMIRA);
        session.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AttendeeQueries.getInstance(session.context).getAttendee(NetworkingSession.JONAS).getMatchingScore() == 100;
            }
        });
        session.startMainActivity();
        // the flag the survey screen leaves once the attendee has answered on this device
        session.context.getSharedPreferences(MySurveyState.SHARED_PREFERENCES_SURVEY, Context.MODE_PRIVATE).edit()
                .putBoolean("HAVE_AT_LEAST_ONE_ANSWER" + EventsManager.getInstance().getLoggedAttendeeEmail(), true).commit();

        FragmentUtils.openProfileMatchingScreen(session.activity);
        session.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return session.topFragment() instanceof ProfileMatchingHolderView && session.topFragment().getView() != null;
            }
        });
        session.settle();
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

        // swipe the top card away to the left
        swipe(deck.getChildAt(deck.getChildCount() - 1), -400, 0);
        session.idle();

        assertEquals(1, deck.getCurrIndex());
        assertEquals(second, ((ProfileMatchCard) deck.getCurrObject()).getAttendeeUuid());
        assertEquals(1, session.context.getSharedPreferences(ProfileMatchingHolderView.SHARED_PREFERENCES_PROFILE_MATCHING,
                Context.MODE_PRIVATE).getInt(NetworkingSession.JONAS, 0));
    }

    private static Object readAdapter(CardStack deck) {
        return org.robolectric.util.ReflectionHelpers.getField(deck, "adapter");
    }

    private static void swipe(View card, float dx, float dy) {
        long time = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 500, 500, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 500 + dx / 2, 500 + dy / 2, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 500 + dx, 500 + dy, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, 500 + dx, 500 + dy, 0));
    }
}
