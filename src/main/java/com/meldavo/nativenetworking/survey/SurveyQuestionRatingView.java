/*
 * Shows a rating question as a RatingBar beneath a line that joins the minimum and maximum rate
 * descriptions. Rating changes are written to the page's question as a whole-number answer value
 * and handed to persistQuestion.
 */
package com.meldavo.nativenetworking.survey;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.database.MySurveyState;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.detail_view.PageChanger;
import com.meldavo.nativenetworking.json.SurveyQuestion;
import com.meldavo.nativenetworking.json.SurveyScreen;

public class SurveyQuestionRatingView extends SurveyQuestionView implements RatingBar.OnRatingBarChangeListener {

    SurveyQuestionRatingView(FragmentActivity fragmentActivity, LayoutInflater inflator, ViewGroup surveyDetailPageView, String surveyUuid, PageChanger pageChanger, int pageId) {
        super(fragmentActivity,inflator,surveyDetailPageView,surveyUuid,pageChanger, pageId);
    }

    @Override
    public void inflateQuestion() {
        MySurveyState state = MySurveyState.getInstanceForMySurvey(questionUuid, fragmentActivity);
        SurveyScreen screen = state.getScreen(pageId);
        SurveyQuestion question = screen.question;
        final View ratingGroup = inflater.inflate(R.layout.survey_question_rating_group, surveyDetailPageView, false);
        surveyDetailPageView.addView(ratingGroup);
        configureTitle(ratingGroup, question.getTitle());

        final TextView textView = (TextView) ratingGroup.findViewById(R.id.question_explanation);
        // Example: the descriptions "Poor" and "Great" give "Poor .. Great".
        String explanation = question.getMininumRateDescription() + " .. " + question.getMaximumRateDescription();
        textView.setText(explanation);
        final RatingBar ratingBar = (RatingBar) surveyDetailPageView.findViewById(R.id.surveyratinggroup);
        ratingBar.setOnRatingBarChangeListener(this);

        // An empty stored value leaves the bar at its layout default, and any other value must
        // parse as a float. The listener is already set, so setRating reports a changed rating
        // through onRatingChanged, which stores it again.
        String answerValue = question.getAnswer().getValue();
        if (!answerValue.equals("")) {
            ratingBar.setRating(Float.parseFloat(answerValue));
        }

    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        SurveyQuestion question = MySurveyState.getInstanceForMySurvey(questionUuid, fragmentActivity).getQuestion(pageId);
        LoggingUtils.logd("Rating checked " + rating + " on question " + question.getType());
        // fromUser is not checked, so programmatic changes are stored too; the cast drops the
        // fraction, so a rating of 3.5 is stored as "3".
        question.setAnswerValue(String.valueOf((int) rating));
        persistQuestion(question);
    }
}
