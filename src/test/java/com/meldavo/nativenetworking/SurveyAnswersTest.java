package com.meldavo.nativenetworking;

import static org.junit.Assert.assertEquals;

import com.meldavo.database.MySurveyState;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.detail_view.SurveyDetailViewFragment;
import com.meldavo.nativenetworking.editprofile.FetchLoggedAttendeeDetailsFromServerTask;
import com.meldavo.nativenetworking.json.SurveyPage;
import com.meldavo.nativenetworking.json.SurveyQuestion;
import com.meldavo.utils.FragmentUtils;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Answers to the bundled survey (sv-0001), stored and posted as its question views do it, reach
 * the stand-in and come back on the own profile.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyAnswersTest {

    @Rule
    public NetworkingSession session = new NetworkingSession();

    @Test
    public void answersAreSentAndShownOnTheProfile() throws Exception {
        session.logIn("lena.hartmann@datenwerk.example", "meet-2027");
        session.startMainActivity();
        FragmentUtils.openSurveyScreen(session.activity, "sv-0001", null);
        // Both conditions are needed: the fragment can be on top before its view exists. settle
        // then lets the tasks it started on opening run before the state is read.
        session.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return session.topFragment() instanceof SurveyDetailViewFragment && session.topFragment().getView() != null;
            }
        });
        session.settle();

        MySurveyState state = MySurveyState.getInstanceForMySurvey("sv-0001", session.activity);
        for (SurveyPage page : state.getData().getPages()) {
            for (SurveyQuestion question : page.getElements()) {
                if (question.getName().equals("q-role")) {
                    // Option index 0 of q-role is expected to go out as "engineer", as the
                    // assertion further down checks.
                    question.setAnswerIndex(0);
                    persist(state, question);
                } else if (question.getName().equals("q-rating")) {
                    question.setAnswerValue("5");
                    persist(state, question);
                }
            }
        }
        // The uploads run in the background, so this polls with the app's own token; waitFor fails
        // after 60 s without the rating.
        session.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return session.call("GET", "surveys/sv-0001/answers", session.appToken(), null).has("q-rating");
            }
        });
        // The response text starts with "{", so call returns the answers as top-level keys, with
        // "status" added beside them.
        JSONObject sent = session.call("GET", "surveys/sv-0001/answers", session.appToken(), null);
        assertEquals("5", sent.getString("q-rating"));
        assertEquals("engineer", sent.getString("q-role"));

        // the own profile, fetched again as the app does after editing it
        new FetchLoggedAttendeeDetailsFromServerTask(EventsManager.getInstance().getLoggedAttendee(), session.context, true).execute();
        // profileAnswers is read anew on each poll, so the check sees the payload once the fetch
        // has replaced it.
        session.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return profileAnswers().has("q-rating");
            }
        });
        assertEquals("5", profileAnswers().getString("q-rating"));
        assertEquals("engineer", profileAnswers().getString("q-role"));
    }

    /** The answers the logged attendee's profile holds (survey_answer_json_payload). */
    private static JSONObject profileAnswers() throws Exception {
        String payload = EventsManager.getInstance().getLoggedAttendee().getSurveyAnswerJsonPayload();
        // A null payload yields an empty object, so has() stays false and polling continues
        // instead of throwing. Otherwise the payload is an array whose first element holds the
        // answers as a string: [{"answers_json":"{\"q-rating\":\"5\"}"}] gives {"q-rating":"5"}.
        return payload == null ? new JSONObject()
                : new JSONObject(new JSONArray(payload).getJSONObject(0).getString("answers_json"));
    }

    /** What SurveyQuestionView.persistQuestion does once a question view changed its answer. */
    private static void persist(MySurveyState state, SurveyQuestion question) {
        // The upload runs only when persistQuestionOnUpdate returns true, and it sends the answer
        // wrapped by packageJSONAnswers. A question it declines to store is never sent, and the
        // polling above would then time out.
        if (state.persistQuestionOnUpdate(question.getAnswerJSON(), question.getName())) {
            state.uploadSurveyAnswerToBackend(question.getName(), MySurveyState.packageJSONAnswers(question.getAnswerJSON()));
        }
    }
}
