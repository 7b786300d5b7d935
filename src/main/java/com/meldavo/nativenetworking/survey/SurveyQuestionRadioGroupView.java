/*
 * Shows a single-choice question as a RadioGroup with one button per choice, each button's id
 * being the choice's position. The group's check-change callback stores the checked id as the
 * answer index and hands the question to persistQuestion. A click on any button moves the pager to
 * the next page.
 */
package com.meldavo.nativenetworking.survey;

import android.support.annotation.IdRes;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.internal.LinkedTreeMap;
import com.meldavo.R;
import com.meldavo.database.MySurveyState;
import com.meldavo.nativenetworking.detail_view.PageChanger;
import com.meldavo.nativenetworking.json.SurveyQuestion;
import com.meldavo.nativenetworking.json.SurveyRow;
import com.meldavo.nativenetworking.json.SurveyScreen;

public class SurveyQuestionRadioGroupView extends SurveyQuestionView implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    SurveyQuestionRadioGroupView(FragmentActivity fragmentActivity, LayoutInflater inflator, ViewGroup surveyDetailPageView, String surveyUuid, PageChanger pageChanger, int pageId) {
        super(fragmentActivity,inflator,surveyDetailPageView, surveyUuid,pageChanger, pageId);
    }

    @Override
    public void inflateQuestion() {
        MySurveyState state = MySurveyState.getInstanceForMySurvey(questionUuid, fragmentActivity);
        SurveyScreen screen = state.getScreen(pageId);
        SurveyQuestion question = screen.question;
        final View radioGroup = inflater.inflate(R.layout.survey_question_radio_group, surveyDetailPageView, false);
        surveyDetailPageView.addView(radioGroup);
        configureTitle(radioGroup, question.getTitle());
        final RadioGroup surveyRadioGroup = (RadioGroup) surveyDetailPageView.findViewById(R.id.surveyradiogroup);
        // The listener is set before the buttons are added, so when an already checked button is
        // added, RadioGroup reports its id through onCheckedChanged, and restoring an answer also
        // stores it again.
        surveyRadioGroup.setOnCheckedChangeListener(this);
        int i = 0;
        String answerValue = question.getAnswer().getValue();
        for (Object choiceObject : question.getChoices()) {
            String text = "";
            String value = "";
            // Each choice is sent through Gson as a map and read back as a SurveyRow to get its
            // text and value; if that throws, the choice's string form is used as the value and,
            // trimmed, as the text.
            try {
                String json = MySurveyState.getInstanceForMySurvey(questionUuid, fragmentActivity).getGson().toJson(choiceObject, LinkedTreeMap.class);
                SurveyRow choice = MySurveyState.getInstanceForMySurvey(questionUuid, fragmentActivity).getGson().fromJson(json, SurveyRow.class);
                text = choice.getText();
                value = choice.getValue();
            } catch (Exception e) {
                try {
                    text = String.valueOf(choiceObject);
                    text = text.trim();
                    value = String.valueOf(choiceObject);
                } catch (Exception cde) {

                }
            }
            // Inflated without a parent, so the layout params come from the addView call below.
            // The stored answer value must be non-null for the comparison that sets the checked
            // state.
            RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.survey_question_radio_button, null);
            radioButton.setText(text);
            radioButton.setId(i);
            radioButton.setOnClickListener(this);
            setCompoundButtonSet(radioButton);
            if (answerValue.equals(value)) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }
            surveyRadioGroup.addView(radioButton, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            i++;

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
        SurveyQuestion question = MySurveyState.getInstanceForMySurvey(questionUuid, fragmentActivity).getQuestion(pageId);
        question.setAnswerIndex(checkedId);
        persistQuestion(question);
    }

    @Override
    public void onClick(View view) {
        pageChanger.goToNextPage();
    }
}
