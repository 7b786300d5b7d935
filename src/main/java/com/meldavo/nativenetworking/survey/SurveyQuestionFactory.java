/*
 * Picks and builds the view for the single question on one survey page. addQuestions reads the
 * page's screen from the per-survey state and synchronizes its answers. It then maps the
 * question's type string to a SurveyQuestionView subclass and calls inflateQuestion on it, which
 * adds the question's widgets to the given page view. The factory holds the activity, page
 * changer, survey uuid and page id, and passes the same values to every view it creates.
 */
package com.meldavo.nativenetworking.survey;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.meldavo.database.MySurveyState;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.detail_view.PageChanger;
import com.meldavo.nativenetworking.json.SurveyQuestion;
import com.meldavo.nativenetworking.json.SurveyScreen;

public class SurveyQuestionFactory {
    private PageChanger pageChanger;
    private FragmentActivity fragmentActivity;
    /**
     * Holds the surveyUuid constructor argument; the state lookup and every created view receive
     * it under this name.
     */
    private String questionUuid;
    private int pageId;

    public SurveyQuestionFactory(FragmentActivity fragmentActivity, PageChanger pageChanger, String surveyUuid, int pageId) {
        this.fragmentActivity = fragmentActivity;
        this.pageChanger = pageChanger;
        this.questionUuid = surveyUuid;
        this.pageId = pageId;
    }

    public void addQuestions(LayoutInflater inflater, ViewGroup surveyDetailPageView) {
        SurveyQuestionView surveyQuestionView;
        LoggingUtils.logd("adding questions to page " + pageId + " for survey uuid " + questionUuid);
        MySurveyState state = MySurveyState.getInstanceForMySurvey(questionUuid, fragmentActivity);
        SurveyScreen screen = state.getScreen(pageId);
        SurveyQuestion question = screen.question;
        // The sync runs before any view is built, so inflateQuestion later reads the question
        // after it.
        state.synchronizeMyQuestionAnswersWithLocal(question);
        surveyQuestionView = null;
        if (question != null && question.getType() != null) {
            // Matching is case-sensitive on the exact type string. Two pairs share a view:
            // "matrixdropdown" and "matrix" both use the matrix view, and "comment" and "text"
            // both use the text view. A null question, a null type or any other type string leaves
            // surveyQuestionView null, so nothing is added to the page.
            switch (question.getType()) {
                case "matrixdropdown":
                case "matrix": {
                    surveyQuestionView = new SurveyMatrixQuestionView(fragmentActivity, inflater, surveyDetailPageView, questionUuid, pageChanger, pageId);
                    break;
                }
                case "multipletext": {
                    surveyQuestionView = new SurveyQuestionMultipleTextView(fragmentActivity, inflater, surveyDetailPageView, questionUuid, pageChanger, pageId);
                    break;
                }
                case "rating": {
                    surveyQuestionView = new SurveyQuestionRatingView(fragmentActivity, inflater, surveyDetailPageView, questionUuid, pageChanger, pageId);
                    break;
                }
                case "radiogroup": {
                    surveyQuestionView = new SurveyQuestionRadioGroupView(fragmentActivity, inflater, surveyDetailPageView, questionUuid, pageChanger, pageId);
                    break;
                }
                case "comment":
                case "text": {
                    surveyQuestionView = new SurveyQuestionTextView(fragmentActivity, inflater, surveyDetailPageView, questionUuid, pageChanger, pageId);
                    break;
                }
                case "dropdown": {
                    surveyQuestionView = new SurveyQuestionDropdownView(fragmentActivity, inflater, surveyDetailPageView, questionUuid, pageChanger, pageId);
                    break;
                }
                case "checkbox": {
                    surveyQuestionView = new SurveyQuestionCheckBoxView(fragmentActivity, inflater, surveyDetailPageView, questionUuid, pageChanger, pageId);
                    break;
                }
            }
        }
        if (surveyQuestionView != null) {
            surveyQuestionView.inflateQuestion();
        }
    }
}
