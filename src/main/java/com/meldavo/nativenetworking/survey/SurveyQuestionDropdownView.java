/*
 * Shows a dropdown question as a text view that opens a list-chooser dialog, with the text showing
 * the stored answer value or a localized prompt. This view is passed to the dialog as its
 * StringSetter, and setString writes a chosen position into the page's question as the answer
 * index before handing it to persistQuestion.
 */
package com.meldavo.nativenetworking.survey;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.database.MySurveyState;
import com.meldavo.dialogs.CreateSurveyListChooserDialog;
import com.meldavo.nativenetworking.detail_view.PageChanger;
import com.meldavo.nativenetworking.json.SurveyQuestion;
import com.meldavo.nativenetworking.json.SurveyScreen;
import com.meldavo.nativenetworking.meeting.StringSetter;

public class SurveyQuestionDropdownView extends SurveyQuestionView implements StringSetter {

    SurveyQuestionDropdownView(FragmentActivity fragmentActivity, LayoutInflater inflator, ViewGroup surveyDetailPageView, String surveyUuid, PageChanger pageChanger, int pageId) {
        super(fragmentActivity,inflator,surveyDetailPageView,surveyUuid,pageChanger, pageId);
    }

    @Override
    public void inflateQuestion() {
        MySurveyState state = MySurveyState.getInstanceForMySurvey(questionUuid, fragmentActivity);
        SurveyScreen screen = state.getScreen(pageId);
        SurveyQuestion question = screen.question;
        View dropdownGroup = inflater.inflate(R.layout.survey_question_dropdown_group, surveyDetailPageView, false);
        surveyDetailPageView.addView(dropdownGroup);
        configureTitle(dropdownGroup, question.getTitle());
        final TextView listChooserTextView =(TextView) surveyDetailPageView.findViewById(R.id.survey_list_dialog_group);
        // The click handler reads the state again instead of reusing the question above, so the
        // dialog gets the question as it is at click time; the dialog is shown under the tag
        // "locationChooser".
        listChooserTextView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MySurveyState state = MySurveyState.getInstanceForMySurvey(questionUuid, fragmentActivity);
                SurveyScreen screen = state.getScreen(pageId);
                SurveyQuestion question = screen.question;
                CreateSurveyListChooserDialog newFragment = new CreateSurveyListChooserDialog(listChooserTextView, SurveyQuestionDropdownView.this,question,pageChanger);
                newFragment.show(SurveyQuestionDropdownView.this.fragmentActivity.getSupportFragmentManager(), "locationChooser");
            }
        });
        // Both the answer object and its value are null-checked, and if either is missing the
        // localized choose string is shown instead.
        if (question.getAnswer() != null && question.getAnswer().getValue()!= null) {
            String answerValue = question.getAnswer().getValue();
            listChooserTextView.setText(answerValue);
        } else {
            listChooserTextView.setText(listChooserTextView.getContext().getResources().getString(R.string.choose));
        }
    }

    @Override
    public void setString(int pos) {
        SurveyQuestion question = MySurveyState.getInstanceForMySurvey(questionUuid, fragmentActivity).getQuestion(pageId);
        question.setAnswerIndex(pos);
        persistQuestion(question);
    }
}
