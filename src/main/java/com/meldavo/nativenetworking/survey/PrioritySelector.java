/*
 * Shows three priority buttons inside a matrix cell's layout, highlights the chosen one and writes
 * the choice into the survey answer for that cell. The constructor sets the three description
 * texts from localization keys, registers itself as the click listener, then applies the initial
 * priority through selectPriority, which also persists it. A click parses the tapped button's
 * label into a priority, so user input takes the same path: redraw, store and possibly advance the
 * page. The matrix column and row under which the value is stored are read from tags on the
 * container view, so those tags must be set before construction.
 */
package com.meldavo.nativenetworking.survey;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.MySurveyState;
import com.meldavo.nativenetworking.json.SurveyQuestion;

/**
 * Control for selecting one of the first three priorities.
 */
public class PrioritySelector implements View.OnClickListener {
    private int selectedPriority;
    /**
     * Owning question view; it supplies the survey id, activity and page id used to look up the
     * question, and it persists the question and moves to the next page.
     */
    private SurveyQuestionView surveyQuestionView;
    /**
     * Container holding the buttons and descriptions; its matrix column and row tags locate the
     * answer cell.
     */
    private LinearLayout prioritySelectorView;
    private Button priorityOne;
    private Button priorityTwo;
    private Button priorityThree;
    private TextView priorityDescription1;
    private TextView priorityDescription2;
    private TextView priorityDescription3;

    public PrioritySelector(@NonNull SurveyQuestionView surveyQuestionView, @NonNull LinearLayout prioritySelectorView, int selectedPriority) {
        this.surveyQuestionView = surveyQuestionView;
        this.prioritySelectorView = prioritySelectorView;
        priorityOne = prioritySelectorView.findViewById(R.id.priority_selector_priority_1);
        priorityTwo = prioritySelectorView.findViewById(R.id.priority_selector_priority_2);
        priorityThree = prioritySelectorView.findViewById(R.id.priority_selector_priority_3);

        priorityDescription1 = prioritySelectorView.findViewById(R.id.priority_selector_priority_description1);
        priorityDescription2 = prioritySelectorView.findViewById(R.id.priority_selector_priority_description2);
        priorityDescription3 = prioritySelectorView.findViewById(R.id.priority_selector_priority_description3);

        priorityDescription1.setText(getSurveyTitleForPriority(1));
        priorityDescription2.setText(getSurveyTitleForPriority(2));
        priorityDescription3.setText(getSurveyTitleForPriority(3));

        priorityOne.setOnClickListener(this);
        priorityTwo.setOnClickListener(this);
        priorityThree.setOnClickListener(this);
        // Applying the initial value with gotoNext false redraws the buttons and writes the value
        // back to the survey state without changing the page, so an initial 0 is stored as "0".
        selectPriority(selectedPriority, false);
    }

    /**
     * Select the specified priority
     *
     * @param priority 0 - not set, 1 - first priority etc.
     */
    @SuppressWarnings("SameParameterValue")
    public void selectPriority(int priority, boolean gotoNext) {
        // Values other than 1 to 3, including 0, fall to default and leave every button
        // unselected.
        selectedPriority = priority;
        switch (priority) {
            case 1:
                priorityOne.setBackgroundResource(getPrioritySelectBackground());
                priorityTwo.setBackgroundResource(getPriorityNotSelectBackground());
                priorityThree.setBackgroundResource(getPriorityNotSelectBackground());
                break;
            case 2:
                priorityOne.setBackgroundResource(getPriorityNotSelectBackground());
                priorityTwo.setBackgroundResource(getPrioritySelectBackground());
                priorityThree.setBackgroundResource(getPriorityNotSelectBackground());
                break;
            case 3:
                priorityOne.setBackgroundResource(getPriorityNotSelectBackground());
                priorityTwo.setBackgroundResource(getPriorityNotSelectBackground());
                priorityThree.setBackgroundResource(getPrioritySelectBackground());
                break;
            default:
                priorityOne.setBackgroundResource(getPriorityNotSelectBackground());
                priorityTwo.setBackgroundResource(getPriorityNotSelectBackground());
                priorityThree.setBackgroundResource(getPriorityNotSelectBackground());
                break;
        }

        // Persisting runs on every call, so the highlight and the stored answer stay in step; it
        // comes before the page check so gotoNextIfNeeded sees the new value.
        persistPriority(priority);
        if (gotoNext) {
            surveyQuestionView.gotoNextIfNeeded();
        }
    }

    private void persistPriority(int priority) {
        SurveyQuestion surveyQuestion = MySurveyState.getInstanceForMySurvey(surveyQuestionView.questionUuid, surveyQuestionView.fragmentActivity).getQuestion(surveyQuestionView.pageId);
        // The tags are unboxed from Integer, so this throws NullPointerException if either tag was
        // never set on the container.
        int cIx = (Integer) prioritySelectorView.getTag(R.string.tag_matrix_column);
        int rIx = (Integer) prioritySelectorView.getTag(R.string.tag_matrix_row);
        // Stored as a decimal string, e.g. priority 2 becomes "2".
        surveyQuestion.setAnswerValue(cIx, rIx, "" + priority);
        surveyQuestionView.persistQuestion(surveyQuestion);
    }

    private int getPrioritySelectBackground() {
        return R.drawable.priority_circle_selected;
    }

    private int getPriorityNotSelectBackground() {
        return R.drawable.priority_circle_not_selected;
    }

    /**
     * Maps 1, 2 and 3 to the high, medium and low localization keys; any other number gets the
     * not-set key.
     */
    private static String getSurveyTitleForPriority(@SuppressWarnings("SameParameterValue") final int priority) {
        String s;
        switch (priority) {
            case 1:
                s = "survey_prio_high";
                break;
            case 2:
                s = "survey_prio_medium";
                break;
            case 3:
                s = "survey_prio_low";
                break;
            default:
                s = "survey_prio_not_set";
                break;
        }
        return LocalizationManager.getString(s);
    }

    @Override
    public void onClick(View v) {
        // The priority is parsed from the tapped button's label, so each label must be a plain
        // integer or parseInt throws NumberFormatException; gotoNext is true so a user choice may
        // advance the page.
        if (v == priorityOne) {
            selectPriority(Integer.parseInt(priorityOne.getText().toString()), true);
        } else if (v == priorityTwo) {
            selectPriority(Integer.parseInt(priorityTwo.getText().toString()), true);
        } else if (v == priorityThree) {
            selectPriority(Integer.parseInt(priorityThree.getText().toString()), true);
        }
    }
}
