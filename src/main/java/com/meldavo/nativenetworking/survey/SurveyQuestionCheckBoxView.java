/*
 * Shows a checkbox question for one survey page: the question is read from the per-survey state,
 * each choice becomes a CheckBox whose view id is its position, and boxes whose choice value is
 * among the stored answer values start checked. Each click looks the question up again, updates
 * its answer indices by that position and hands it to persistQuestion.
 */
package com.meldavo.nativenetworking.survey;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.google.gson.internal.LinkedTreeMap;
import com.meldavo.R;
import com.meldavo.database.MySurveyState;
import com.meldavo.nativenetworking.detail_view.PageChanger;
import com.meldavo.nativenetworking.json.SurveyQuestion;
import com.meldavo.nativenetworking.json.SurveyRow;
import com.meldavo.nativenetworking.json.SurveyScreen;

import java.util.List;

public class SurveyQuestionCheckBoxView extends SurveyQuestionView {

    SurveyQuestionCheckBoxView(FragmentActivity fragmentActivity, LayoutInflater inflator, ViewGroup surveyDetailPageView, String surveyUuid, PageChanger pageChanger, int pageId) {
        super(fragmentActivity, inflator, surveyDetailPageView, surveyUuid, pageChanger, pageId);
    }

    @Override
    public void inflateQuestion() {
        MySurveyState state = MySurveyState.getInstanceForMySurvey(questionUuid, fragmentActivity);
        SurveyScreen screen = state.getScreen(pageId);
        SurveyQuestion question = screen.question;

        View checkboxGroup = inflater.inflate(R.layout.survey_question_checkbox_group, surveyDetailPageView, false);
        surveyDetailPageView.addView(checkboxGroup);
        configureTitle(checkboxGroup, question.getTitle());

        // The lookup searches the whole page view, not just checkboxGroup, and takes the first
        // view found with this id.
        final LinearLayout surveyCheckboxGroup = (LinearLayout) surveyDetailPageView.findViewById(R.id.surveycheckboxgroup);
        final List<String> answerValues = question.getAnswer().getValues();
        int i = 0;
        // Choices arrive as raw Gson LinkedTreeMap objects, and String.valueOf turns a missing
        // TEXT or VALUE key into the text "null". The id set from i is the index the click
        // listener stores, so restoring matches by value while clicks store by position. Example:
        // with choices A, B and C and stored values holding B's value, box 1 starts checked.
        for (Object choiceObject : question.getChoices()) {
            String text = String.valueOf(((LinkedTreeMap)choiceObject).get(SurveyRow.TEXT));
            String value = String.valueOf(((LinkedTreeMap)choiceObject).get(SurveyRow.VALUE));
            CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.survey_question_checkbox, surveyCheckboxGroup, false);
            checkBox.setText(text);
            checkBox.setId(i);
            if (answerValues.contains(value)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            checkBox.setOnClickListener(createOnClickListener(pageId));
            surveyCheckboxGroup.addView(checkBox, i);
            i++;

        }
    }

    private View.OnClickListener createOnClickListener(final int pageId) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CompoundButton toggles its checked state before it calls the click listener, so
                // isChecked is the state after this click; the question is fetched fresh here
                // rather than captured during inflateQuestion.
                CheckBox checkBox = (CheckBox) v;
                SurveyQuestion question = MySurveyState.getInstanceForMySurvey(questionUuid, fragmentActivity).getQuestion(pageId);
                if (checkBox.isChecked()) {
                    // The checked path calls removeAnswer before addAnswer with the same index,
                    // which is the box's position from inflateQuestion.
                    question.removeAnswer(checkBox.getId());
                    question.addAnswer(checkBox.getId());
                } else {
                    question.removeAnswer(checkBox.getId());
                }
                persistQuestion(question);
            }
        };
        return listener;
    }
}
