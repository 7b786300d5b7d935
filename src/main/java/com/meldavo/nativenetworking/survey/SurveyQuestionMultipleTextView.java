/*
 * Shows a multiple-text question as a single table row in which each item gets a title label
 * followed by a one-line text field, with all these cells sharing the screen width evenly. Fields
 * are tagged with their column index, prefilled from the stored answer for that index, and wired
 * to focus and editor-action listeners built for this page. setString writes a position into the
 * page's question as the answer index and hands it to persistQuestion.
 */
package com.meldavo.nativenetworking.survey;

import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.database.MySurveyState;
import com.meldavo.nativenetworking.detail_view.PageChanger;
import com.meldavo.nativenetworking.json.SurveyColumn;
import com.meldavo.nativenetworking.json.SurveyQuestion;
import com.meldavo.nativenetworking.json.SurveyScreen;
import com.meldavo.nativenetworking.meeting.StringSetter;

import java.util.List;

public class SurveyQuestionMultipleTextView extends SurveyQuestionView implements StringSetter {

    /**
     * Screen width in pixels, read once at construction and divided among the cells in
     * inflateQuestion.
     */
    private final int screenWidth;
    /**
     * Row heights are in density-independent units, and inflateQuestion multiplies them by display
     * density, so with a density of 2.0 the field row is 120 px and the label height is 60 px.
     */
    private static int MATRIX_LINE_HEIGHT = 60;
    private static int MATRIX_DESCRIPTION_LINE_HEIGHT = 30;


    SurveyQuestionMultipleTextView(FragmentActivity fragmentActivity, LayoutInflater inflator, ViewGroup surveyDetailPageView, String surveyUuid, PageChanger pageChanger, int pageId) {
        super(fragmentActivity,inflator,surveyDetailPageView, surveyUuid,pageChanger, pageId);
        isSpinnerInitialization = true;

        DisplayMetrics display = fragmentActivity.getResources().getDisplayMetrics();
        screenWidth = display.widthPixels;

    }

    @Override
    public void inflateQuestion() {
        MySurveyState state = MySurveyState.getInstanceForMySurvey(questionUuid, fragmentActivity);
        SurveyScreen screen = state.getScreen(pageId);
        SurveyQuestion question = screen.question;

        final View matrixView = inflater.inflate(R.layout.survey_question_matrix, surveyDetailPageView, false);
        surveyDetailPageView.addView(matrixView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        configureTitle(matrixView, question.getTitle());
        // Looked up from the whole page view, so the first surveymatrixgroup found there is used.
        final TableLayout multipleTextGroup = (TableLayout) surveyDetailPageView.findViewById(R.id.surveymatrixgroup);
        multipleTextGroup.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        final List<SurveyColumn> items = question.getItems();

            float scale = fragmentActivity.getResources().getDisplayMetrics().density;
            int matrixLineLineHeightInPixels = (int) (MATRIX_LINE_HEIGHT * scale);
            int matrixDescriptionLineLineHeightInPixels = (int) (MATRIX_DESCRIPTION_LINE_HEIGHT * scale);

            // Each item takes two cells, a label and a field, hence items.size()*2. Example: a
            // screen 1080 px wide with 3 items gives 1080 / 6 = 180 px per cell.
            final int columnWidth = screenWidth / (items.size()*2);
            // The items are also stored as the question's columns, and colIx below counts in the
            // same order, so the tag and getAnswerValue(colIx) refer to these columns.
            question.setColumns(items);

            TableRow tableRow = new TableRow(fragmentActivity);

            int colIx = 0;

            for ( SurveyColumn col : items) {
                final TextView textView = new TextView(fragmentActivity);
                final String description = col.getTitle();
                textView.setLayoutParams(new TableRow.LayoutParams(columnWidth, matrixDescriptionLineLineHeightInPixels));
                textView.setText(description);
                tableRow.addView(textView);

                final EditText editText = new EditText(fragmentActivity);
                editText.setTag(R.string.tag_matrix_column, colIx);
                editText.setSingleLine(true);
                editText.setLines(1);
                editText.setMaxLines(1);
                String answerValue = question.getAnswerValue(colIx);
                // With no stored answer, the field shows the question's placeholder as
                // its hint.
                if (!answerValue.equals("")) {
                    editText.setText(answerValue);
                }
                else {
                    editText.setHint(question.getPlaceHolder());
                }
                editText.setOnFocusChangeListener(createOnFocusChangeListener(pageId));
                editText.setOnEditorActionListener(createOnEditorActionListener(pageId));
                editText.setLayoutParams(new TableRow.LayoutParams(columnWidth, matrixLineLineHeightInPixels));

                tableRow.addView(editText);
                colIx++;
            }

            // All labels and fields go into this one row, so the table's height is set to one
            // field-row height; setLayoutParams is called again so that the changed height is
            // applied.
            multipleTextGroup.addView(tableRow);
            ViewGroup.LayoutParams params = multipleTextGroup.getLayoutParams();
            params.height = matrixLineLineHeightInPixels;

            multipleTextGroup.setLayoutParams(params);
    }



    @Override
    public void setString(int pos) {
        SurveyQuestion question = MySurveyState.getInstanceForMySurvey(questionUuid, fragmentActivity).getQuestion(pageId);
        question.setAnswerIndex(pos);
        persistQuestion(question);
    }
}
