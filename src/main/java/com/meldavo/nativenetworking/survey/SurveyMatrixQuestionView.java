/*
 * Renders one row of a survey matrix question as a page: a yes/no choice, then one table row per
 * column whose widget depends on the column's cell type, with answers restored from and written
 * back to the shared survey state. inflateQuestion builds everything and tags each widget with its
 * column and row so the shared listeners can find the answer cell. User actions then flow through
 * the radio, radio-group, spinner and checkbox callbacks, which update the question, persist it
 * and, in most cases, move to the next page once every column of the row has a value. The yes/no
 * buttons show or hide the table, and "no" also clears the question's answers and advances.
 * Restoring stored answers can fire listeners, so the firstViewed and spinner-initialization flags
 * swallow those first callbacks.
 */
package com.meldavo.nativenetworking.survey;

import android.graphics.Typeface;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.MySurveyState;
import com.meldavo.nativenetworking.detail_view.PageChanger;
import com.meldavo.nativenetworking.json.SurveyColumn;
import com.meldavo.nativenetworking.json.SurveyQuestion;
import com.meldavo.nativenetworking.json.SurveyRow;
import com.meldavo.nativenetworking.json.SurveyScreen;
import com.meldavo.utils.Utils;
import com.meldavo.widget.RadioButtonRight;

import java.util.ArrayList;
import java.util.List;

/**
 * The class is its own listener for spinners, loose radio buttons and radio groups; the
 * suppression covers the raw ArrayList and LinkedTreeMap casts.
 */
@SuppressWarnings({"unchecked"})
public class SurveyMatrixQuestionView extends SurveyQuestionView implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    private RadioButton yesButton;
    private RadioButton noButton;
    // Derived while building dropdown and checkbox cells from stored answers; null means no
    // restored evidence, so table visibility is left as inflated.
    private Boolean yesChecked = null;
    private ViewGroup matrixView;
    private TableLayout tableLayout;
    // Per-row lists of every radio button built for that row across all columns, so checking one
    // can uncheck the rest of its row.
    private List<List<RadioButton>> radioButtons;
    // True until inflation finishes or the first radio-group callback; while true, that callback
    // does not advance the page.
    private boolean firstViewed = true;
    private int rowIx = 0; //Current row index while displaying on layout.
    // Counts columns while building; afterwards it equals the number of columns and bounds the
    // scan in hasAllAnswers.
    private int colIx = 0;
    private LinearLayout prioritySelectorView;
    private PrioritySelector prioritySelector;

    SurveyMatrixQuestionView(FragmentActivity fragmentActivity, LayoutInflater inflater, ViewGroup surveyDetailPageView, String questionUuid, PageChanger pageChanger, int pageId) {
        super(fragmentActivity, inflater, surveyDetailPageView, questionUuid, pageChanger, pageId);
    }

    @Override
    public void inflateQuestion() {
        //Create array for checking Radio groups
        radioButtons = new ArrayList();
        // Thirty empty lists are preallocated, so the row index from the screen must be below 30
        // or radioButtons.get throws IndexOutOfBoundsException.
        for (int i = 0; i < 30; i++) {
            radioButtons.add(i, new ArrayList<RadioButton>());
        }

        //create base
        matrixView = (ViewGroup) inflater.inflate(R.layout.survey_question_matrix, surveyDetailPageView, false);
        MySurveyState mySurveyState = MySurveyState.getInstanceForMySurvey(questionUuid, fragmentActivity);
        SurveyScreen screen = mySurveyState.getScreen(pageId);
        SurveyQuestion surveyQuestion = screen.question;
        SurveyRow row = screen.row;
        configureTitle(matrixView, row.getText(), " " + LocalizationManager.getString("matrix_topics_survey"));

        tableLayout = matrixView.findViewById(R.id.surveymatrixgroup);
        initYesNoButtons(matrixView, tableLayout, surveyQuestion, pageId);
        prioritySelectorView = matrixView.findViewById(R.id.priority_selector);

        RadioGroup yesNoGroup = matrixView.findViewById(R.id.yesNoGroup);
        addHorizontalSeparator(yesNoGroup);
        // Must run before the loop: it replaces a null cell type with "dropdown", so the switch on
        // getCellType never receives null, and gives columns without choices a copy of the
        // question's choices.
        correctSurveyJSQuestion(surveyQuestion);
        List<SurveyColumn> surveyColumns = surveyQuestion.getColumns();

        // Only this one row of the matrix is shown; every widget built below is tagged with rowIx
        // and the current colIx.
        rowIx = screen.rowIx;
        colIx = 0;
        addHorizontalSubtitleInTableLayout(row.getText());

        for (SurveyColumn surveyColumn : surveyColumns) {
            TableRow tableRow = (TableRow) inflater.inflate(R.layout.table_row, tableLayout, false);
            tableRow.setPadding(Utils.dpToPx(2, tableRow.getContext()), 0, Utils.dpToPx(2, tableRow.getContext()), 0);
            // Only matrixdropdown questions use per-column cell types; any other type draws one
            // radio button per column. A cell type matching no case still adds an empty row.
            if (surveyQuestion.getType().equals("matrixdropdown")) {
                switch (surveyColumn.getCellType()) {
                    // The priority selector lives in its own view outside the table; the empty
                    // tableRow is still added below.
                    case "text": //Priority type
                            setUpPriority(surveyQuestion, colIx, rowIx); break;
                    case "dropdown": {
                        addHorizontalSeparatorInTableLayout();
                        addHorizontalSubtitleInTableLayout(surveyColumn.getTitle());
                        addDirectIndirectButtonLayout(tableRow, surveyQuestion, colIx, rowIx, surveyColumn);
                    } break;
                    case "checkbox":
                            addTypeCheckBox(tableRow, surveyQuestion, surveyColumn, colIx, rowIx); break;
                    case "radiogroup":
                            addTypeInnerRadioButtonGroup(tableRow, surveyQuestion, surveyColumn, colIx, rowIx); break;
                }
            } else {// Radio Group
                addTypeRadioButtonGroup(tableRow, surveyQuestion, colIx, rowIx);
            }
            colIx++;
            tableLayout.addView(tableRow);
        }

        // If any restored cell set yesChecked, the yes/no buttons and visibility are applied once,
        // after all cells are built.
        if (yesChecked != null) {
            setYesChecked(yesChecked);
        }
        // Cleared only after all restoring setChecked calls, so later radio-group callbacks from
        // the user can advance the page.
        firstViewed = false;

        surveyDetailPageView.addView(matrixView);
    }

    // The row is added to the table first, then the separator is inflated into it.
    private void addHorizontalSeparatorInTableLayout() {
        if (inflater != null) {
            TableRow tableRow = (TableRow) inflater.inflate(R.layout.table_row, tableLayout, false);
            tableLayout.addView(tableRow);
            View horizontalSeparator = inflater.inflate(R.layout.horizontal_separator_view, tableLayout, false);
            tableRow.addView(horizontalSeparator);
        }
    }

    // Adds a bold 16sp black title row; it is used for the row's own title and before each
    // dropdown column.
    private void addHorizontalSubtitleInTableLayout(String title) {
        if (inflater != null) {
            TableRow tableRow = (TableRow) inflater.inflate(R.layout.table_row, tableLayout, false);
            TextView subtitle = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, tableRow, false);
            subtitle.setText(title);
            subtitle.setWidth(Utils.dpToPx(390));
            subtitle.setTypeface(null, Typeface.BOLD);
            subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            subtitle.setTextColor(ContextCompat.getColor(tableRow.getContext(), android.R.color.black));

            tableRow.addView(subtitle, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            tableLayout.addView(tableRow);
        }
    }

    // Restores the cell's priority: an empty or non-numeric stored value becomes 0, while "2"
    // selects the second button. Tags are set first because PrioritySelector reads them to
    // persist, and constructing it writes the parsed value back to the cell.
    private void setUpPriority(SurveyQuestion surveyQuestion, int colIx, int rowIx) {
        if (prioritySelectorView != null) {
            prioritySelectorView.setVisibility(View.VISIBLE);
            SetMatrixTagsOnView(prioritySelectorView, colIx, rowIx);
            int selectedPriority = 0;
            String priorityAnswerValue = surveyQuestion.getAnswerValue(colIx, rowIx);
            if (!TextUtils.isEmpty(priorityAnswerValue)) {
                try {
                    selectedPriority = Integer.parseInt(priorityAnswerValue);
                } catch (Exception ignored) {
                }
            }

            prioritySelector = new PrioritySelector(this, prioritySelectorView, selectedPriority);
        }
    }

    // Used for questions other than matrixdropdown: one button per column, tagged with that
    // column's value, which onCheckedChanged stores as the answer.
    private void addTypeRadioButtonGroup(TableRow tableRow, SurveyQuestion surveyQuestion, int colIx, int rowIx) {
        RadioButton radioButton1 = (RadioButton) inflater.inflate(R.layout.survey_question_radio_button, tableLayout, false);
        setCompoundButtonSet(radioButton1);
        SetMatrixTagsOnView(radioButton1, colIx, rowIx);
        radioButton1.setTag(R.id.radioButton, surveyQuestion.getColumns().get(colIx).getValue());
        // Any non-empty stored value for this cell counts as checked; getAnswerValue must not
        // return null here.
        if (!surveyQuestion.getAnswerValue(colIx, rowIx).equals("")) {
            radioButton1.setChecked(true);
        } else {
            radioButton1.setChecked(false);
        }

        // The listener is attached after restoring the checked state, so restoring neither
        // persists nor navigates.
        radioButton1.setOnCheckedChangeListener(this);
        // Inserting at colIx works because in this branch each column adds exactly one button in
        // order, so the list size equals colIx.
        radioButtons.get(rowIx).add(colIx, radioButton1);
        radioButton1.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        tableRow.addView(radioButton1);
    }

    // Choices are plain values or Gson maps carrying a value and display text; each becomes a
    // radio button tagged with its value. Buttons join the row's shared list, so checking one
    // clears the other radio buttons of the row, across columns.
    private void addTypeInnerRadioButtonGroup(TableRow tableRow, SurveyQuestion surveyQuestion, SurveyColumn surveyColumn, int colIx, int rowIx) {
        List<String> choicesValueStr = surveyQuestion.getAnswerValues(colIx, rowIx);

        LinearLayout radioButtonGroup = (LinearLayout) inflater.inflate(R.layout.liner_layout, tableRow, false);

        int id = 0;

        for (Object choicesObject : surveyColumn.getChoices()) {
            String choiceValue = String.valueOf(choicesObject);
            String choiceStr = String.valueOf(choicesObject);

            if (choicesObject instanceof LinkedTreeMap) {
                choiceValue = String.valueOf(((LinkedTreeMap) choicesObject).get(SurveyRow.VALUE));
                choiceStr = String.valueOf(((LinkedTreeMap) choicesObject).get(SurveyRow.TEXT));
            }

            RadioButtonRight radioButton = (RadioButtonRight) inflater.inflate(R.layout.survey_question_radio_button, radioButtonGroup, false);
            radioButton.setText(choiceStr);
            radioButton.setTag(R.id.radioButton, choiceValue);
            setCompoundButtonSet(radioButton);
            SetMatrixTagsOnView(radioButton, colIx, rowIx);

            // With no stored answers the buttons keep their inflated state.
            if (choicesValueStr.size() >= 1) {
                if (choicesValueStr.contains(choiceValue)) {
                    radioButton.setChecked(true);
                } else {
                    radioButton.setChecked(false);
                }
            }

            radioButtons.get(rowIx).add(radioButton);
            radioButton.setOnCheckedChangeListener(this);
            // Disabling saved state keeps the framework from restoring a checked state over the
            // one taken from stored answers.
            radioButton.setSaveEnabled(false);
            radioButtonGroup.addView(radioButton);
            id++;
        }

        tableRow.addView(radioButtonGroup);
    }

    // One checkbox per choice, tagged with the choice's index, which the click listener adds to or
    // removes from the cell's answers; restored checks come from matching stored values against
    // each choice's value.
    private void addTypeCheckBox(TableRow tableRow, SurveyQuestion surveyQuestion, SurveyColumn surveyColumn, int colIx, int rowIx) {
        List<String> choicesValueStr = surveyQuestion.getAnswerValues(colIx, rowIx);
        int id = 0;

        for (Object choicesObject : surveyColumn.getChoices()) {
            String choiceValue = String.valueOf(choicesObject);
            String choiceStr = String.valueOf(choicesObject);

            if (choicesObject instanceof LinkedTreeMap) {
                choiceValue = String.valueOf(((LinkedTreeMap) choicesObject).get(SurveyRow.VALUE));
                choiceStr = String.valueOf(((LinkedTreeMap) choicesObject).get(SurveyRow.TEXT));
            }

            CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.survey_question_checkbox, tableRow, false);
            checkBox.setText(choiceStr);
            checkBox.setTag(R.id.checkBox, id);
            setCompoundButtonSet(checkBox);
            SetMatrixTagsOnView(checkBox, colIx, rowIx);

            // Once a stored choice of this cell sets yesChecked to true, later unmatched choices
            // keep it true.
            if (choicesValueStr.size() < 1) {
                // A cell with no stored answers resets yesChecked to null, even if an earlier cell
                // had set it.
                yesChecked = null;
            } else if (choicesValueStr.contains(choiceValue)) {
                yesChecked = true;
                checkBox.setChecked(true);
            } else {
                if (!Boolean.TRUE.equals(yesChecked)) {
                    yesChecked = false;
                }
                checkBox.setChecked(false);
            }

            // A click listener rather than a checked-change listener, so the restoring setChecked
            // calls above write nothing.
            checkBox.setOnClickListener(createOnClickListener(pageId));
            checkBox.setSaveEnabled(false);
            tableRow.addView(checkBox);
            id++;
        }
    }

    // Exactly two choices get the direct/indirect radio pair; any other count gets a spinner.
    // Choice maps are reduced to their value.
    private void addDirectIndirectButtonLayout(TableRow tableRow, SurveyQuestion surveyQuestion, int colIx, int rowIx, SurveyColumn surveyColumn) {
        List<String> stringChoices = new ArrayList<>();

        for (Object choicesObject : surveyColumn.getChoices()) {
            if (choicesObject instanceof LinkedTreeMap) {
                stringChoices.add(String.valueOf(((LinkedTreeMap) choicesObject).get(SurveyRow.VALUE)));
            } else {
                stringChoices.add(String.valueOf(choicesObject));
            }
        }

        if (stringChoices.size() == 2) {
            RadioGroup surveyRadioGroup = (RadioGroup) inflater.inflate(R.layout.survey_question_buttons, tableRow, false);
            surveyRadioGroup.setOnCheckedChangeListener(this);
            SetMatrixTagsOnView(surveyRadioGroup, colIx, rowIx);

            int id = 0;
            RadioButton radioButton1;
            RadioButton radioButton2;

            radioButton1 = surveyRadioGroup.findViewById(R.id.directButton);
            SetMatrixTagsOnView(radioButton1, colIx, rowIx);
            radioButton1.setText(stringChoices.get(id));
            // Ids are reset to 0 and 1 so the checkedId in onCheckedChanged(RadioGroup) is the
            // choice index stored by setAnswerIndex.
            radioButton1.setId(id);
            setCompoundButtonSet(radioButton1);

            radioButton2 = surveyRadioGroup.findViewById(R.id.indirectButton);
            SetMatrixTagsOnView(radioButton2, colIx, rowIx);
            id++;
            radioButton2.setText(stringChoices.get(id));
            radioButton2.setId(id);
            setCompoundButtonSet(radioButton2);

            String choice = surveyQuestion.getAnswerValue(colIx, rowIx);

            // A stored value equal to the first or second choice checks that button and marks the
            // row as answered yes; no match leaves both unchecked.
            if (stringChoices.size() > 0 && stringChoices.get(0) != null && stringChoices.get(0).equals(choice)) {
                radioButton1.setChecked(true);
                yesChecked = true;
            } else if (stringChoices.size() > 1 && stringChoices.get(1) != null && stringChoices.get(1).equals(choice)) {
                radioButton2.setChecked(true);
                yesChecked = true;
            } else {
                radioButton1.setChecked(false);
                radioButton2.setChecked(false);
            }

            tableRow.addView(surveyRadioGroup);
        } else {
            Spinner spiner = new Spinner(fragmentActivity);
            spiner.setOnItemSelectedListener(this);
            SetMatrixTagsOnView(spiner, colIx, rowIx);
            ArrayAdapter<String> spinerArrayAdapter = new ArrayAdapter<>(fragmentActivity, android.R.layout.simple_spinner_dropdown_item, stringChoices);
            spiner.setAdapter(spinerArrayAdapter);
            String choice = surveyQuestion.getAnswerValue(colIx, rowIx);

            // An empty answer leaves the spinner on its first item without storing it; otherwise
            // the stored value is turned into its choice index.
            if (!choice.equals("")) {
                spiner.setSelection(surveyQuestion.getChoiceIx(colIx, choice));
            }

            tableRow.addView(spiner);
        }
    }


    // Yes only reveals the table; no also clears the question's answers and moves straight to the
    // next page.
    private void initYesNoButtons(View containerView, TableLayout surveyMatrixGroup, SurveyQuestion surveyQuestion, final int pageId) {
        yesButton = containerView.findViewById(R.id.yesButton);
        setCompoundButtonSet(yesButton);
        yesButton.setText(LocalizationManager.getString("yes"));
        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setYesChecked(true);
            }
        });

        noButton = containerView.findViewById(R.id.noButton);
        setCompoundButtonSet(noButton);
        noButton.setText(LocalizationManager.getString("no"));
        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setYesChecked(false);
                clearAnswersForSurveyQuestion(surveyQuestion, pageId);
                pageChanger.goToNextPage();
            }
        });
    }

    // Keeps the two buttons opposite, and shows the table, plus the priority selector when one was
    // built, only for yes.
    private void setYesChecked(boolean yesChecked) {
        if (yesButton != null) {
            yesButton.setChecked(yesChecked);
        }
        if (noButton != null) {
            noButton.setChecked(!yesChecked);
        }
        setViewVisible(tableLayout, yesChecked);
        if (prioritySelector != null) {
            setViewVisible(prioritySelectorView, yesChecked);
        }
    }


    private void correctSurveyJSQuestion(SurveyQuestion surveyQuestion) {
        List<SurveyColumn> surveyColumnList = surveyQuestion.getColumns();
        for (SurveyColumn surveyColumn : surveyColumnList) {
            if (surveyColumn.getCellType() == null) {
                surveyColumn.setCellType("dropdown");
            }
            if (surveyColumn.getChoices() == null) {
                surveyColumn.setChoices(new ArrayList<>(surveyQuestion.getChoices()));
            }
        }
    }

    @SuppressWarnings("ResourceType")
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
        SurveyQuestion surveyQuestion = MySurveyState.getInstanceForMySurvey(questionUuid, fragmentActivity).getQuestion(pageId);

        int cIx = (Integer) radioGroup.getTag(R.string.tag_matrix_column);
        int rIx = (Integer) radioGroup.getTag(R.string.tag_matrix_row);

        // checkedId is the button id, 0 or 1 as set in addDirectIndirectButtonLayout, so it is
        // stored as the choice index.
        surveyQuestion.setAnswerIndex(cIx, rIx, checkedId);
        persistQuestion(surveyQuestion);
        // The two-choice RadioGroup gets its listener before its stored answer is checked, so
        // restoring an answer fires this once during inflation. firstViewed swallows that first
        // call and is cleared after inflation, so user choices advance the page.
        if (hasAllAnswers() && !firstViewed) {
            pageChanger.goToNextPage();
        } else {
            firstViewed = false;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int cIx = (Integer) buttonView.getTag(R.string.tag_matrix_column);
        int rIx = (Integer) buttonView.getTag(R.string.tag_matrix_row);

        // Unchecking the other buttons re-enters this method with isChecked false, which does
        // nothing, so only the tapped button's value is stored; e.g. tapping a button whose value
        // tag is "3" stores "3" for its cell.
        if (isChecked) {
            List<RadioButton> radioButtonList = radioButtons.get(rIx);
            for (RadioButton radioButton : radioButtonList) {
                if (!radioButton.equals(buttonView)) {
                    radioButton.setChecked(false);
                }
            }

            SurveyQuestion surveyQuestion = MySurveyState.getInstanceForMySurvey(questionUuid, fragmentActivity).getQuestion(pageId);
            surveyQuestion.setAnswerValue(cIx, rIx, String.valueOf(buttonView.getTag(R.id.radioButton)));
            persistQuestion(surveyQuestion);
            gotoNextIfNeeded();
        }
    }

    @SuppressWarnings("ResourceType")
    @Override
    public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
        // When the inherited flag is set, one callback is consumed and the flag cleared, so that
        // selection is neither stored nor used to move the page.
        if (isSpinnerInitialization) {
            isSpinnerInitialization = false;
            return;
        }

        Spinner spinner = (Spinner) parent;
        SurveyQuestion surveyQuestion = MySurveyState.getInstanceForMySurvey(questionUuid, fragmentActivity).getQuestion(pageId);
        int cIx = (Integer) spinner.getTag(R.string.tag_matrix_column);
        int rIx = (Integer) spinner.getTag(R.string.tag_matrix_row);

        // position indexes the choice list built for the adapter.
        surveyQuestion.setAnswerIndex(cIx, rIx, position);
        persistQuestion(surveyQuestion);
        gotoNextIfNeeded();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    View.OnClickListener createOnClickListener(final int pageId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                SurveyQuestion surveyQuestion = MySurveyState.getInstanceForMySurvey(questionUuid, fragmentActivity).getQuestion(pageId);
                int cIx = (Integer) view.getTag(R.string.tag_matrix_column);
                int rIx = (Integer) view.getTag(R.string.tag_matrix_row);
                // isChecked already holds the state after the click. Removing before adding keeps
                // an index from being stored twice: tapping choice 2 on stores 2 once, tapping it
                // off removes it. Checkbox changes are persisted but never advance the page.
                if (checkBox.isChecked()) {
                    surveyQuestion.removeAnswer(cIx, rIx, (Integer) checkBox.getTag(R.id.checkBox));
                    surveyQuestion.addAnswer(cIx, rIx, (Integer) checkBox.getTag(R.id.checkBox));
                } else {
                    surveyQuestion.removeAnswer(cIx, rIx, (Integer) checkBox.getTag(R.id.checkBox));
                }
                persistQuestion(surveyQuestion);
            }
        };
    }

    // Called by PrioritySelector and by the radio and spinner listeners after they persist an
    // answer.
    @Override
    protected void gotoNextIfNeeded() {
        if (hasAllAnswers()) {
            pageChanger.goToNextPage();
        }
    }

    // Scans columns 0 up to colIx of the shown row; a null or empty value in any column fails.
    // With three columns answered "1", "" and "2", the loop stops at column 1 and returns false.
    private boolean hasAllAnswers() {
        boolean hasAllAnswers = true;
        SurveyQuestion surveyQuestion = MySurveyState.getInstanceForMySurvey(questionUuid, fragmentActivity).getQuestion(pageId);
        for (int i = 0; i < colIx; i++) {
            String answer = surveyQuestion.getAnswerValue(i, rowIx);
            if (answer == null || answer.length() < 1) {
                hasAllAnswers = false;
                break;
            }
        }
        return hasAllAnswers;
    }
}
