/*
 * Shows one attendee's survey answers as a single list row: a two-column RecyclerView of questions
 * plus a button that opens the survey screen. The button is shown only when that attendee is the
 * logged-in user. The constructor loads two SurveyState instances, one for the viewed attendee
 * from the given payload and one for the logged-in attendee from their own payload. The question
 * list passed to SurveyQuestionAdapter is built from the displayable questions of both. As an
 * Observer, update() rebuilds that adapter on the main thread, but only after getView has stored
 * the views it needs in fields.
 */
package com.meldavo.detailview.sections;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.adapters.SurveyQuestionAdapter;
import com.meldavo.database.SurveyState;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.json.SurveyQuestion;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.SurveyUtils;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class SurveySectionAdapter extends MegCursorAdapter implements Observer {
    private HashMap<String, SurveyQuestion> questionUUIDToQuestion;
    private FragmentActivity fragmentActivity;
    private SurveyQuestionAdapter surveySectionAdapter;
    private String surveyUUID;
    private String attendeeUUID;
    private TextView takeMeToSurvey;
    private boolean showTakeMeToSurveyButton;
    private RecyclerView questionRecyclerView;
    private SurveyState surveyState, mySurveyState;

    public SurveySectionAdapter(FragmentActivity fragmentActivity, String surveyUUID, String attendeeUUID, String surveyAnswersObject) {
        super(fragmentActivity, R.layout.detail_view_survey_questions_section_layout, null, new String[]{}, new int[]{}, 0);
        this.fragmentActivity = fragmentActivity;
        this.surveyUUID = surveyUUID;
        this.attendeeUUID = attendeeUUID;
        surveyState = SurveyState.getInstanceForSurvey(fragmentActivity, attendeeUUID, surveyUUID, surveyAnswersObject, true);
        // Requires a logged-in attendee: getLoggedAttendee() is dereferenced here and again on
        // every rebuild.
        mySurveyState = SurveyState.getInstanceForSurvey(fragmentActivity, EventsManager.getInstance().getLoggedAttendee().getUuid(), surveyUUID, EventsManager.getInstance().getLoggedAttendee().getSurveyAnswerJsonPayload(), false);
        // Compared case-insensitively, so UUIDs that differ only in letter case count as the same
        // attendee.
        showTakeMeToSurveyButton =  EventsManager.getInstance().getLoggedAttendee().getUuid().equalsIgnoreCase(attendeeUUID);
        // Used only by getCount. When surveyState has no data the map is empty, and the whole
        // section is hidden.
        questionUUIDToQuestion = surveyState.getData() != null ? surveyState.getData().getQuestionUUIDToQuestion() : new HashMap<String, SurveyQuestion>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // reuse views
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                convertView = inflater.inflate(R.layout.detail_view_survey_questions_section_layout, parent, false);
            }
        }
        if (convertView != null) {
            // Views are looked up and a fresh adapter is built on every call, even for a recycled
            // convertView, and the views found are kept in fields for update() to use.
            questionRecyclerView = (RecyclerView) convertView.findViewById(R.id.survey_recycler);
            // Nested scrolling is turned off so the question grid does not scroll on its own
            // inside the enclosing scrolling list.
            questionRecyclerView.setNestedScrollingEnabled(false);
            takeMeToSurvey = (TextView) convertView.findViewById(R.id.take_to_survey);
            takeMeToSurvey.setText(LocalizationManager.getString("take_me_to_survey"));
            takeMeToSurvey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentUtils.openSurveyScreen(fragmentActivity, surveyUUID, null);
                }
            });
            takeMeToSurvey.setVisibility(showTakeMeToSurveyButton ? View.VISIBLE : View.GONE);
            // The final list is built from questions displayable for the viewed attendee and for
            // the logged-in attendee, each read from its own SurveyState.
            surveySectionAdapter = new SurveyQuestionAdapter(fragmentActivity, surveyState, SurveyUtils.getFinalDisplayableList(SurveyUtils.getDisplayableQuestionsList(surveyState, attendeeUUID), SurveyUtils.getDisplayableQuestionsList(mySurveyState, EventsManager.getInstance().getLoggedAttendee().getUuid())), surveyUUID, attendeeUUID, true, false);
            questionRecyclerView.setAdapter(surveySectionAdapter);
            questionRecyclerView.setLayoutManager(new GridLayoutManager(questionRecyclerView.getContext(), 2));
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // Either one row or none: the questions sit inside the row's RecyclerView, not as separate
        // list items.
        return questionUUIDToQuestion.size() > 0 ? 1 : 0;
    }

    @Override
    public void update(Observable observable, Object o) {
        // Observable may notify on any thread, but RecyclerView must be changed on the main
        // thread, so the rebuild is posted to the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Nothing is rebuilt until getView has run once. The rebuild reuses the same
                // SurveyState objects, so any refreshed answers must already be in them.
                if (surveySectionAdapter != null && questionRecyclerView != null) {
                    surveySectionAdapter = new SurveyQuestionAdapter(fragmentActivity, surveyState, SurveyUtils.getFinalDisplayableList(SurveyUtils.getDisplayableQuestionsList(surveyState, attendeeUUID), SurveyUtils.getDisplayableQuestionsList(mySurveyState, EventsManager.getInstance().getLoggedAttendee().getUuid())), surveyUUID, attendeeUUID, true, false);
                    questionRecyclerView.setAdapter(surveySectionAdapter);
                }
            }
        });
    }
}
