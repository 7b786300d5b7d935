/*
 * Base for the survey question views: it holds the activity, inflater, page container, survey key
 * and page id that subclasses draw with, and the helpers they share. The write path runs from the
 * EditText listeners through handleEditTextUpdate, which puts the text into the SurveyQuestion
 * according to its type, and on to persistQuestion. persistQuestion uploads only when
 * MySurveyState.persistQuestionOnUpdate returns true. Every state lookup goes through
 * MySurveyState.getInstanceForMySurvey with questionUuid, so all views built with the same key
 * share one survey state.
 */
package com.meldavo.nativenetworking.survey;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.database.MySurveyState;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.detail_view.PageChanger;
import com.meldavo.nativenetworking.json.SurveyQuestion;
import com.meldavo.nativenetworking.json.SurveyScreen;

/**
 * This class holds util methods used by the survey classes
 * and the function to inflate a question. It is extended
 * by the different types of question views
 */
public abstract class SurveyQuestionView {
    protected FragmentActivity fragmentActivity;
    protected LayoutInflater inflater;
    protected ViewGroup surveyDetailPageView;
    protected String questionUuid;
    PageChanger pageChanger;
	protected int pageId;
	
	boolean isSpinnerInitialization;

    SurveyQuestionView(FragmentActivity fragmentActivity,
                       LayoutInflater inflater, ViewGroup surveyDetailPageView,
                       String questionUuid, PageChanger pageChanger, int pageId) {
        this.fragmentActivity = fragmentActivity;
        this.inflater = inflater;
        this.surveyDetailPageView = surveyDetailPageView;
        this.questionUuid = questionUuid;
        this.pageChanger = pageChanger;
	    this.pageId = pageId;
    }

    /**
     * A ColorStateList uses the first state set that matches, so pressed, checked, selected and
     * activated all tint with the event's primary color, and the empty set at the end catches
     * every other state as dark gray. The tint is applied only on API 21 and above; older versions
     * keep the default button look. A null button is ignored.
     */
    public static void setCompoundButtonSet(CompoundButton compoundButton) {
        if (compoundButton != null) {
            ColorStateList colorStateList = new ColorStateList(new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_checked},
                    new int[]{android.R.attr.state_selected},
                    new int[]{android.R.attr.state_activated},
                    new int[]{} // default
            }, new int[]{
                    EventsManager.getInstance().getPrimaryColor(),
                    EventsManager.getInstance().getPrimaryColor(),
                    EventsManager.getInstance().getPrimaryColor(),
                    EventsManager.getInstance().getPrimaryColor(),
                    Color.DKGRAY,
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                compoundButton.setButtonTintList(colorStateList);
            }
        }
    }

    public abstract void inflateQuestion();

    // meant to be overridden so each class can change the page if it needs
    protected void gotoNextIfNeeded() {
    }

    /**
     * The view passed in must contain R.id.question_title; the title is made visible even if the
     * layout hides it by default.
     */
    void configureTitle(View v, String title) {
        TextView titleTextView = (TextView) v.findViewById(R.id.question_title);
        titleTextView.setText(title);
        titleTextView.setVisibility(View.VISIBLE);
    }

    void configureTitle(View v, String title, String subtitle) {
        // the subtitle goes into the question title view
        configureTitle(v, subtitle);
        // configureTitle sets the subtitle at the title, so now configure the upper title
        TextView subtitleTextView = (TextView) v.findViewById(R.id.matrix_question_title);
        // Layouts without the matrix header view simply skip the upper title; the subtitle has
        // already been set in either case.
        if (subtitleTextView != null) {
            subtitleTextView.setText(title);
        }
    }

    void addHorizontalSeparator(ViewGroup viewGroup) {
        // With no inflater, no separator is added and the call does nothing.
        if (inflater != null) {
            View horizontalSeparator = inflater.inflate(R.layout.horizontal_separator_view, viewGroup, false);
            viewGroup.addView(horizontalSeparator);
        }
    }

    /**
     * handleEditTextUpdate reads these two tags back as Integers to find the matrix cell an
     * EditText belongs to, so matrix and multiple-text fields must be tagged here before they can
     * be edited.
     */
    void SetMatrixTagsOnView(View v, int colIx, int rowIx) {
        v.setTag(R.string.tag_matrix_column, colIx);
        v.setTag(R.string.tag_matrix_row, rowIx);
    }


    void setViewVisible(View view, boolean shouldShowView) {
        if (view != null) {
            view.setVisibility(shouldShowView ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only the answers of the row named by the current screen are reset, and the reset goes
     * through persistQuestion, so the cleared answer is uploaded like any other change.
     */
    void clearAnswersForSurveyQuestion(SurveyQuestion question, int pageId) {
        // get the current screen
        MySurveyState mySurveyState = MySurveyState.getInstanceForMySurvey(questionUuid, fragmentActivity);
        SurveyScreen screen = mySurveyState.getScreen(pageId);
        question.resetAnswersForQuestionAtRow(screen.row.getValue());
        persistQuestion(question);
    }

    /**
     * The question's answer JSON is handed to persistQuestionOnUpdate together with the question
     * name. When that returns true, the answer is wrapped by packageJSONAnswers, logged and
     * uploaded under the question name. When it returns false, nothing is sent.
     */
    void persistQuestion(SurveyQuestion question) {
        String answerJSON = question.getAnswerJSON();
        if (MySurveyState.getInstanceForMySurvey(questionUuid, fragmentActivity)
                .persistQuestionOnUpdate(answerJSON, question.getName())) {
            // question has changed, persist change

            answerJSON = MySurveyState.packageJSONAnswers(answerJSON);
            LoggingUtils.logd("question answer has changed, posting result " + answerJSON);

            // post the new answer
            MySurveyState.getInstanceForMySurvey(questionUuid, fragmentActivity).uploadSurveyAnswerToBackend(question.getName(), answerJSON);
        }

    }

    /**
     * Only losing focus acts: the text is saved first, then the soft keyboard is hidden. The cast
     * assumes the listener is attached to an EditText.
     */
    View.OnFocusChangeListener createOnFocusChangeListener(final int pageId) {
        return new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                final EditText editText = (EditText) v;
                if (!hasFocus) {
                    handleEditTextUpdate(v, pageId);
                    // hide keyboard on focus change for edit texts
                    InputMethodManager imm = (InputMethodManager) fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                }
            }
        };
    }

    /**
     * Every editor action is consumed by returning true, so the IME's default handling, such as
     * moving to the next field, never runs. Clearing focus also fires any focus listener on the
     * same field, which saves the same text a second time; persistQuestionOnUpdate then decides
     * whether that second save is uploaded.
     */
    TextView.OnEditorActionListener createOnEditorActionListener(final int pageId) {
        return new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                handleEditTextUpdate(v, pageId);
                // lose focus since the user is done changing the value
                v.clearFocus();

                // hide keyboard
                final EditText editText = (EditText) v;
                InputMethodManager imm = (InputMethodManager) fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }

                return true;
            }
        };
    }

    /**
     * The question type decides where the text goes. "matrixdropdown" uses the column and row
     * tags, so a field tagged column 2, row 1 calls setAnswerValue(2, 1, text). "multipletext"
     * uses only the column tag. Any other type stores a single value. For the two matrix types the
     * tags must have been set by SetMatrixTagsOnView, because unboxing a missing tag throws.
     */
    private void handleEditTextUpdate(View v, int pageId) {
        final EditText editText = (EditText) v;
        MySurveyState mySurveyState = MySurveyState.getInstanceForMySurvey(questionUuid, fragmentActivity);
        SurveyQuestion question = mySurveyState.getQuestion(pageId);
        if (question.getType().equals("matrixdropdown")) {
            int col = (Integer) editText.getTag(R.string.tag_matrix_column);
            int row = (Integer) editText.getTag(R.string.tag_matrix_row);
            question.setAnswerValue(col, row, editText.getText().toString());

        } else if (question.getType().equals("multipletext")) {
            int col = (Integer) editText.getTag(R.string.tag_matrix_column);
            question.setAnswerValue(col, editText.getText().toString());

        } else {
            question.setAnswerValue(editText.getText().toString());
        }
        persistQuestion(question);
    }
}
