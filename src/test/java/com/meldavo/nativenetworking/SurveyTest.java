/*
 * Drives the survey screen for survey sv-0001 and checks, through the session's networking API,
 * which answers were stored, and that the screen is rebuilt after the activity is recreated. The
 * @Before step logs in, starts the main activity, opens the survey, waits for its fragment's view
 * and keeps that fragment's ViewPager. The tests move through the pager with page(). answer()
 * fills whatever input a page holds and then settles. answers() reads back what the server holds,
 * using the app's token.
 */
package com.meldavo.nativenetworking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TableLayout;

import com.meldavo.R;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.listview.ContentScreens;
import com.meldavo.nativenetworking.detail_view.SurveyDetailViewFragment;
import com.meldavo.utils.FragmentUtils;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The bundled event's survey (sv-0001) in the survey screen: its answers reach the stand-in, which
 * keeps them for the attendee's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    /**
     * Every step below goes through this rule: logIn, startMainActivity, waitFor, settle,
     * topFragment and call.
     */
    @Rule
    public NetworkingSession session = new NetworkingSession();
    /**
     * Reassigned after a rotation, because the recreated fragment has a new pager; page() always
     * reads the current one.
     */
    private ViewPager pager;

    /**
     * The order matters: log in before the activity starts, and open the survey before waiting.
     * findViewById is only used once waitFor has seen a non-null view on the top survey fragment.
     */
    @Before
    public void logIn() throws Exception {
        session.logIn("lena.hartmann@datenwerk.example", "meet-2027");
        session.startMainActivity();
        FragmentUtils.openSurveyScreen(session.activity, "sv-0001", null);
        session.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return session.topFragment() instanceof SurveyDetailViewFragment && session.topFragment().getView() != null;
            }
        });
        pager = (ViewPager) session.topFragment().getView().findViewById(R.id.pager);
        // the screen first downloads the answers already given
        session.settle();
    }

    @Test
    public void requiredQuestionLeftEmptyIsNotSent() throws Exception {
        // q-role is required; the screen lets the attendee go on without it
        page(1);
        answer(page(2));
        // Waiting until q-interests appears at the server proves a submission took place, so the
        // missing q-role below is not just an upload still in progress.
        session.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return answers().has("q-interests");
            }
        });
        assertFalse(answers().has("q-role"));
    }

    /** After a rotation the survey shows again, from its opening page to its questions. */
    @Test
    public void theSurveyComesBackAfterARotation() throws Exception {
        page(1);
        // recreate hands back a new activity, so the session's reference is replaced before
        // topFragment is asked again.
        session.activity = ContentScreens.recreate(session.activity);
        session.settle();
        assertTrue(session.topFragment() instanceof SurveyDetailViewFragment);
        pager = (ViewPager) session.topFragment().getView().findViewById(R.id.pager);
        // Page 0 must hold the HTML intro text and page 1 must hold question views, proving both
        // kinds of page were rebuilt.
        assertTrue(page(0).findViewById(R.id.surveyHtmlText) != null);
        assertTrue(((ViewGroup) page(1)).getChildCount() > 0);
    }

    /** The page at the position, once the pager (which makes its pages again on each change) shows it. */
    private View page(final int position) throws Exception {
        // Each poll asks the adapter for the page again and calls finishUpdate so the adapter
        // completes its pending change. Polling stops once that fragment has a view, and the same
        // lookup then returns it.
        pager.setCurrentItem(position, false);
        session.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
                pager.getAdapter().finishUpdate(pager);
                return page.getView() != null;
            }
        });
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /** Gives the first choice (a rating of 4, the text "Hello") to the question the page shows. */
    private void answer(View page) throws Exception {
        // Tries a radio group, then a checkbox group, then a rating bar, an edit text and a
        // matrix, and answers only the first kind found. A page with none of these is left as it
        // is.
        ViewGroup choices = page.findViewById(R.id.surveyradiogroup) != null ? (ViewGroup) page.findViewById(R.id.surveyradiogroup)
                : (ViewGroup) page.findViewById(R.id.surveycheckboxgroup);
        if (choices != null) {
            // a page the pager made again shows the choice already made
            if (!((CompoundButton) choices.getChildAt(0)).isChecked()) {
                // Clicking an already checked first choice could clear it, so the click happens
                // only when it is unchecked.
                choices.getChildAt(0).performClick();
            }
        } else if (page.findViewById(R.id.surveyratinggroup) != null) {
            ((RatingBar) page.findViewById(R.id.surveyratinggroup)).setRating(4);
        } else if (page.findViewById(R.id.surveyedittext) != null) {
            EditText text = (EditText) page.findViewById(R.id.surveyedittext);
            text.setText("Hello");
            // The field's focus listener is called directly with hasFocus false, as if the field
            // had just lost focus, so whatever it does on leaving runs.
            text.getOnFocusChangeListener().onFocusChange(text, false);
        } else if (page.findViewById(R.id.surveymatrixgroup) != null) {
            // The yes button is pressed before a cell is chosen; the first RadioButton anywhere in
            // the table is then clicked, and the test fails if there is none.
            page.findViewById(R.id.yesButton).performClick();
            TableLayout table = (TableLayout) page.findViewById(R.id.surveymatrixgroup);
            View firstCell = findRadioButton(table);
            assertTrue(firstCell != null);
            firstCell.performClick();
        }
        session.settle();
    }

    /**
     * Depth-first search in child order that returns the first RadioButton found, or null. A
     * subtree that holds one is searched a second time to return it.
     */
    private static View findRadioButton(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof android.widget.RadioButton) {
                return child;
            }
            if (child instanceof ViewGroup && findRadioButton((ViewGroup) child) != null) {
                return findRadioButton((ViewGroup) child);
            }
        }
        return null;
    }

    /**
     * GET with the app's token and no body; the returned JSON object is keyed by question id.
     */
    private JSONObject answers() throws Exception {
        return session.call("GET", "surveys/sv-0001/answers", session.appToken(), null);
    }
}
