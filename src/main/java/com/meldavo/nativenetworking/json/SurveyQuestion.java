/*
 * Models one survey question read from JSON by Gson and records the user's answers to it. For
 * matrixdropdown questions the choices arrive as plain values, and for other types as text/value
 * maps, so the choice accessors branch on type. Answers live in one flat list. Simple questions
 * use slot 0, while matrix cells use slot columns.size() * row + column, and the list is padded
 * with empty answers when needed. getAnswerJSON turns those answers into a JSON fragment keyed by
 * the question name, and getSubmittalStatus loads a status from shared preferences the first time
 * it is asked for.
 */
package com.meldavo.nativenetworking.json;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.Expose;
import com.google.gson.internal.LinkedTreeMap;
import com.meldavo.LocalizationManager;
import com.meldavo.database.MySurveyState;
import com.meldavo.logging.LoggingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SurveyQuestion {
    public static final String TYPE_TEXT="text";
    public static final String TYPE_DROPDOWN="dropdown";
    public static final String TYPE_RATING="rating";
    public static final String TYPE_MATRIX="matrix";
    public static final String TYPE_MATRIX_DROPDOWN="matrixdropdown";
    public static final String TYPE_CHECKBOX="checkbox";
    public static final String TYPE_COMMENT="comment";
    public static final String TYPE_RADIOGROUP="radiogroup";
    public static final String TYPE_MULTIPLE_TEXT="multipletext";

    /**
     * Suffixes added to the raw title to build the localization keys for the survey, profile and
     * matching variants of the title.
     */
    private static final String _PROFILE = "_profile";
    private static final String _MATCHING = "_matching";
    private static final String _SURVEY = "_survey";

    @Expose
    private String name;
    @Expose
    private String type;
    @Expose
    private List<Object> choices;
    @Expose
    private boolean isRequired;
    @Expose
    private String title;
    @Expose
    private String mininumRateDescription;
    @Expose
    private String maximumRateDescription;
    @Expose
    private int colCount;
    @Expose
    private String titleName;
    @Expose
    private String placeHolder;
    @Expose
    private List<SurveyRow> rows;
    @Expose
    private List<SurveyColumn> columns;
    @Expose
    private String inputType;
    @Expose
    private List<SurveyColumn> items;

    /**
     * resetAnswers seeds this with one empty answer so index 0 exists. The matrix setters grow it
     * with empty answers as needed.
     */
    private List<SurveyAnswer> answers;
    /**
     * Filled only by indexRows and null until then, so indexRows must run before getRowByUUID is
     * called.
     */
    private HashMap<String,SurveyRow> rowUUIDToRow;
    /**
     * UNDEFINED means the value has not yet been loaded from preferences; getSubmittalStatus
     * checks for it.
     */
    private int submittalStatus = MySurveyState.SUBMITTAL_STATUS_UNDEFINED;

    /**
     * Gson can use this no-arg constructor, which gives the answer list its first slot.
     */
    public SurveyQuestion() {
        resetAnswers();
    }

    public SurveyQuestion(String type, List<Object> choices) {
        this.type = type;
        this.choices = choices;
        resetAnswers();
    }

    public void setType(String type) {
        this.type=type;
    }
    public void setName(String name) {
        this.name=name;
    }
    public void setTitle(String title) {
        this.title=title;
    }

    public String getType() {
        return type;
    }
    public String getName() {
        return name;
    }
    public String getTitle() {
        // Looks up title + "_survey", so a title "age" gives the key "age_survey". If the lookup
        // returns that key unchanged, the raw title is used instead.
        String stringTitle = LocalizationManager.getString(this.title + _SURVEY);
        if (stringTitle.equals(this.title + _SURVEY)) stringTitle = this.title;
        return stringTitle;
    }
    public String getProfileTitle() {
        // Uses the same fallback as getTitle but with the "_profile" key; getMatchingTitle does
        // the same with "_matching".
        String stringTitle = LocalizationManager.getString(this.title + _PROFILE);
        if (stringTitle.equals(this.title + _PROFILE)) stringTitle = this.title;
        return stringTitle;
    }
    public String getMatchingTitle() {
        String stringTitle = LocalizationManager.getString(this.title + _MATCHING);
        if (stringTitle.equals(this.title + _MATCHING)) stringTitle = this.title;
        return stringTitle;
    }
    public String getTitleName() {
        return titleName;
    }
    public String getPlaceHolder() {
        return placeHolder;
    }
    public String getMininumRateDescription() {
        return mininumRateDescription;
    }
    public String getMaximumRateDescription() {
        return maximumRateDescription;
    }
    public List<SurveyAnswer> getAnswers() {
        return answers;
    }
    /**
     * Single-answer accessor for non-matrix questions. It reads slot 0, which resetAnswers
     * creates.
     */
    public SurveyAnswer getAnswer() {
        return answers.get(0);
    }
    public List<Object> getChoices() {
        return choices;
    }

    /**
     * matrixdropdown choices are plain values and are turned straight into strings. Other types
     * expect a Gson map and read its "text" entry, falling back to the choice as a string when the
     * cast or the lookup fails.
     */
    public List<String> getChoicesTexts () {
        List<String> choicesTexts = new ArrayList<String>();
        Iterator<Object> cIt = choices.iterator();
        while (cIt.hasNext()) {
            Object choice = cIt.next();
            if (type.equals(TYPE_MATRIX_DROPDOWN)) {
                choicesTexts.add(String.valueOf(choice));
            } else {
                try {
                    choicesTexts.add(String.valueOf(((LinkedTreeMap) choice).get(SurveyRow.TEXT)));
                } catch (Exception e) {
                    choicesTexts.add(String.valueOf(choice));
                }
            }
        }
        return choicesTexts;
    }
    /**
     * Branches the same way as getChoicesTexts but reads the "value" entry, so for the same choice
     * list the indices of the two lists line up.
     */
    public List<String> getChoicesValues () {
        List<String> choicesValues = new ArrayList<String>();
        Iterator<Object> cIt = choices.iterator();
        while (cIt.hasNext()) {
            Object choice = cIt.next();
            if (type.equals(TYPE_MATRIX_DROPDOWN)) {
                choicesValues.add(String.valueOf(choice));
            } else {
                try {
                    choicesValues.add(String.valueOf(((LinkedTreeMap) choice).get(SurveyRow.VALUE)));
                } catch (Exception e) {
                    choicesValues.add(String.valueOf(choice));
                }
            }
        }
        return choicesValues;
    }
    /**
     * Keys are choice texts and values are choice values. The TreeMap sorts by text, and a
     * repeated text keeps only the last value. Unlike the two list methods, nothing catches a
     * choice that is not a map here, so outside matrixdropdown it throws ClassCastException.
     */
    public Map<String,String> getChoicesMap () {
        Map<String,String> choicesMap = new TreeMap<String,String>();
        Iterator<Object> cIt = choices.iterator();
        while (cIt.hasNext()) {
            Object choice = cIt.next();
            if (type.equals(TYPE_MATRIX_DROPDOWN)) {
                choicesMap.put(String.valueOf(choice),String.valueOf(choice));
            } else {
                choicesMap.put(String.valueOf(((LinkedTreeMap)choice).get(SurveyRow.TEXT)),String.valueOf(((LinkedTreeMap)choice).get(SurveyRow.VALUE)));
            }
        }
        return choicesMap;
    }
    /**
     * Returns the position of value among getChoicesValues, or -1 when it is absent.
     */
    public int getChoiceIx(String value) {
        return getChoicesValues().indexOf(value);
    }
    /**
     * Looks the value up among the choices of the given column instead of the question's own
     * choices.
     */
    public int getChoiceIx(int answerCol, String value) {
        SurveyColumn surveyColumn = columns.get(answerCol);
        List<String> choicesValues = surveyColumn.getChoicesValues();
        return choicesValues.indexOf(value);
    }
    public boolean getIsRequired() {
        return isRequired;
    }
    public String getInputType() {
        return inputType;
    }
    public List<SurveyColumn> getColumns() {
        return columns;
    }

    public void setColumns(List<SurveyColumn> columns) {
        this.columns=columns;
    }
    public void setRows(List<SurveyRow> rows) {
        this.rows=rows;
    }

    public List<SurveyRow> getRows() {
        return rows;
    }

    public List<SurveyColumn> getItems() {
        return items;
    }

    /**
     * Keys each row by its value, and a repeated value keeps the later row. For non-matrix
     * questions the map stays empty, so getRowByUUID returns null.
     */
    public void indexRows() {
        rowUUIDToRow = new HashMap<String, SurveyRow>();
        if (isMatrix()) {
            Iterator<SurveyRow> rIt = rows.iterator();
            while (rIt.hasNext()) {
                SurveyRow row = rIt.next();
                rowUUIDToRow.put(row.getValue(),row);
            }
        }
    }
    public SurveyRow getRowByUUID(String rowUUID) {
        return rowUUIDToRow.get(rowUUID);
    }

    public void setAnswerValue(String value) {
        answers.get(0).setValue(value);
    }
    /**
     * Stores the chosen choice's value, not its text, in slot 0, using the same map-or-plain
     * fallback as getChoicesValues.
     */
    public void setAnswerIndex(int answerIx) {
        if (type.equals(TYPE_MATRIX_DROPDOWN)) {
            answers.get(0).setValue(String.valueOf(choices.get(answerIx)));
        } else {
            try {
                answers.get(0).setValue(String.valueOf(((LinkedTreeMap) choices.get(answerIx)).get(SurveyRow.VALUE)));
            } catch (Exception e) {
                answers.get(0).setValue(String.valueOf(choices.get(answerIx)));
            }
        }
    }
    /**
     * Here the answer's name is the row value and its value is the column value, unlike the
     * overloads below, which name the answer by column and put the row in rowName. Example: with 3
     * columns, row 2 and column 1 give slot 7, and the list is padded up to index 7.
     */
    public void setAnswerIndex(int answerCol, int answerRow) {
        // answers are stored row by row, one slot per column
        int ix = columns.size() * answerRow + answerCol;
        while (answers.size() <= ix) answers.add(new SurveyAnswer());
        answers.get(ix).setName(rows.get(answerRow).getValue());
        answers.get(ix).setValue(String.valueOf(columns.get(answerCol).getValue()));
    }
    /**
     * Records a dropdown cell. The choice comes from the column's own choice list and must be a
     * Gson map, because its "value" entry is read with no fallback.
     */
    public void setAnswerIndex(int answerCol, int answerRow, int answerIx) {
        int ix = columns.size() * answerRow + answerCol;
        while (answers.size() <= ix) answers.add(new SurveyAnswer());
        answers.get(ix).setName(columns.get(answerCol).getName());
        answers.get(ix).setRowName(rows.get(answerRow).getValue());
        String value = String.valueOf(((LinkedTreeMap)columns.get(answerCol).getChoices().get(answerIx)).get(SurveyRow.VALUE));
        answers.get(ix).setValue(value);
    }
    /**
     * Uses the same slot scheme for a free-text cell and stores the value as given.
     */
    public void setAnswerValue(int answerCol, int answerRow, String value) {
        int ix = columns.size() * answerRow + answerCol;
        while (answers.size() <= ix) answers.add(new SurveyAnswer());
        answers.get(ix).setName(columns.get(answerCol).getName());
        answers.get(ix).setRowName(rows.get(answerRow).getValue());
        answers.get(ix).setValue(value);
    }

    /**
     * Indexes by column alone, so slot i belongs to column i in a one-row layout.
     */
    public void setAnswerValue(int answerCol, String value) {
        while (answers.size() <= answerCol) answers.add(new SurveyAnswer());
        answers.get(answerCol).setName(columns.get(answerCol).getName());
        answers.get(answerCol).setValue(value);
    }

    /**
     * Returns an empty string for a slot that has not been created yet, instead of failing.
     */
    public String getAnswerValue(int answerCol) {
        String result = "";
        if (answerCol <= answers.size() - 1) result = answers.get(answerCol).getValue();
        return result;
    }

    /**
     * Collects, one per line, the titles of checkbox columns that have an answer entry in this
     * row. Entries are not filtered by hasValues. The result is an empty string when nothing
     * matches and null for a null uuid.
     */
    public String getAnswerValueForRowUUID(String uuid) {
        String result;
        if (uuid==null) {
            result = null;
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            Iterator<SurveyAnswer> aIt = answers.iterator();
            while (aIt.hasNext()) {
                SurveyAnswer answer = aIt.next();
                if (uuid.equals(answer.getRowName())) {
                    SurveyColumn sc = getColumnWithName(answer.getName());
                    if (sc != null && sc.getCellType() != null && sc.getCellType().equals("checkbox")) {
                        stringBuilder.append(sc.getTitle()).append("\n");
                    }
                }
            }
            result = stringBuilder.toString();
        }
        return result;
    }

    /**
     * Returns the value of the first answer in this row whose column cell type is "text", or null
     * if there is none.
     */
    public String getPriorityValueForRowUUID(String uuid) {
        if (uuid==null) return null;
        Iterator<SurveyAnswer> aIt = answers.iterator();
        while (aIt.hasNext()) {
            SurveyAnswer answer = aIt.next();
            if (uuid.equals(answer.getRowName())) {
                SurveyColumn sc = getColumnWithName(answer.getName());
                if (sc != null && sc.getCellType() != null && sc.getCellType().equals("text")) {
                    return answer.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Matches on column name and row name together and requires the answer to hold values. rowName
     * must be non-null once a name matches, because equals is called on it.
     */
    public boolean hasAnswerForColumnUUID(String uuid, String rowName) {
        if (uuid==null) return false;
        Iterator<SurveyAnswer> aIt = answers.iterator();
        while (aIt.hasNext()) {
            SurveyAnswer answer = aIt.next();
            if (uuid.equals(answer.getName())) {
                if (rowName.equals(answer.getRowName())) {
                    if (answer.hasValues()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Uses the same match as hasAnswerForColumnUUID but returns the values list of the first
     * match, or null.
     */
    public List<String> getAnswerValueForColumnUUID(String uuid, String rowName) {
        if (uuid==null) return null;
        Iterator<SurveyAnswer> aIt = answers.iterator();
        while (aIt.hasNext()) {
            SurveyAnswer answer = aIt.next();
            if (uuid.equals(answer.getName())) {
                if (rowName.equals(answer.getRowName())) {
                    if (answer.hasValues()) {
                        return answer.getValues();
                    }
                }
            }
        }
        return null;
    }
    /**
     * Searches the columns in order by name and returns null when none matches. Column names must
     * be non-null, since equals is called on them.
     */
    public SurveyColumn getColumnWithName(String name) {
        Iterator<SurveyColumn> scIt = columns.iterator();
        while (scIt.hasNext()) {
            SurveyColumn sc = scIt.next();
            if (sc.getName().equals(name)) return sc;
        }
        return null;
    }

    /**
     * Uses the same slot arithmetic as the setters; a slot past the end of the list yields "".
     */
    public String getAnswerValue(int answerCol, int answerRow) {
        String result = "";
        int ix = columns.size() * answerRow + answerCol;
        if (ix <= answers.size() - 1) result = answers.get(ix).getValue();
        return result;
    }

    /**
     * Returns the stored values list for that cell, or a new empty list when the slot does not
     * exist.
     */
    public List<String> getAnswerValues(int answerCol, int answerRow) {
        List<String> result = new ArrayList<String>();
        int ix = columns.size() * answerRow + answerCol;
        if (ix <= answers.size() - 1) result = answers.get(ix).getValues();
        return result;
    }

    /**
     * Returns the index of the first row whose value equals the argument, or -1 if none does;
     * getColumnIx does the same over the columns.
     */
    public int getRowIx(String value) {
        int ix = -1;
        Iterator<SurveyRow> rIt = rows.iterator();
        while (rIt.hasNext()) {
            SurveyRow row = rIt.next();
            if (row.getValue().equals(value)) {
                ix =rows.indexOf(row);
                break;
            }
        }
        return ix;
    }
    public int getColumnIx(String value) {
        int ix = -1;
        Iterator<SurveyColumn> cIt = columns.iterator();
        while (cIt.hasNext()) {
            SurveyColumn col = cIt.next();
            if (col.getValue().equals(value)) {
                ix =columns.indexOf(col);
                break;
            }
        }
        return ix;
    }


    /**
     * Appends the choice's value to slot 0 instead of replacing it, so repeated calls build up
     * several values. Outside matrixdropdown the choices must be Gson maps.
     */
    public void addAnswer(int answerId) {
        if (type.equals(TYPE_MATRIX_DROPDOWN)) {
            answers.get(0).addValue(String.valueOf(choices.get(answerId)));
        } else {
            answers.get(0).addValue(String.valueOf(((LinkedTreeMap)choices.get(answerId)).get(SurveyRow.VALUE)));
        }
    }

    /**
     * Adds a value to a matrix cell, taking it from that column's choice list; the slot is created
     * and labelled first.
     */
    public void addAnswer(int colIx, int rowIx, int answerId) {
        LoggingUtils.logd("adding answer col " + colIx + " row " + rowIx + " answer " + answerId);
        int ix = columns.size() * rowIx + colIx;
        while (answers.size() <= ix) answers.add(new SurveyAnswer());
        answers.get(ix).setName(columns.get(colIx).getName());
        answers.get(ix).setRowName(rows.get(rowIx).getValue());
        String choice = columns.get(colIx).getChoicesValues().get(answerId);
        answers.get(ix).addValue(choice);
    }

    /**
     * Appends a literal value instead of one looked up by choice index.
     */
    public void addAnswerValue(int colIx, int rowIx, String answerValue) {
        int ix = columns.size() * rowIx + colIx;
        while (answers.size() <= ix) answers.add(new SurveyAnswer());
        answers.get(ix).setName(columns.get(colIx).getName());
        answers.get(ix).setRowName(rows.get(rowIx).getValue());
        answers.get(ix).addValue(answerValue);
    }


    public void addAnswer(String choice) {
        answers.get(0).addValue(choice);
    }

    /**
     * Removes by the choice's value, mirroring addAnswer(int).
     */
    public void removeAnswer(int answerId) {
        if (type.equals(TYPE_MATRIX_DROPDOWN)) {
            answers.get(0).removeValue(String.valueOf(choices.get(answerId)));
        } else answers.get(0).removeValue(String.valueOf(((LinkedTreeMap)choices.get(answerId)).get(SurveyRow.VALUE)));
    }

    /**
     * If the answer slot was never created, the error is logged and ignored instead of thrown; the
     * choice lookup before it runs outside that guard.
     */
    public void removeAnswer(int colIx, int rowIx, int answerId) {
        int ix = columns.size() * rowIx + colIx;
        String choice = columns.get(colIx).getChoicesValues().get(answerId);
        LoggingUtils.logd("remove choice value "+choice+" answer id "+answerId+" ix "+ix);
        try {
            answers.get(ix).removeValue(choice);
        } catch (IndexOutOfBoundsException ioobe) {
            LoggingUtils.logd("IndexOutOfBounds exception");
        }
    }
    /**
     * Blanks the value of each answer whose row name matches, ignoring case; the answers stay in
     * the list with their names.
     */
    public void resetAnswersForQuestionAtRow(String rowName) {
        for(SurveyAnswer sa : answers) {
            if (sa.getRowName()!=null && sa.getRowName().equalsIgnoreCase(rowName)) {
                sa.setValue("");
            }
        }
    }

    /**
     * Replaces the list instead of clearing it and leaves one empty answer so the slot-0 methods
     * work.
     */
    public void resetAnswers() {
        answers = new ArrayList<SurveyAnswer>();
        answers.add(new SurveyAnswer());
    }

    /**
     * Produces "name": followed by the answers. Answers without a row name are written as arrays
     * separated by commas. Answers with a row name are grouped per row as "row":array and joined
     * by commas, and for matrixdropdown each row becomes "row":{...}. The outer braces appear only
     * for a matrix with more than one slot.
     */
    public String getAnswerJSON() {
        String result = "\"" + name + "\":";
        if (answers.size() > 1 && isMatrix()) {
            result = result + "{";
        }
        int i = 0;
        boolean hasNoValues = true;
        // Keyed by the quoted row name; each value builds up "row": followed by that row's arrays,
        // with a comma before every array after the first.
        HashMap<String,String> rowResults = new HashMap<String,String>();
        Iterator<SurveyAnswer> aIt = answers.iterator();
        while (aIt.hasNext()) {
            SurveyAnswer sA = aIt.next();
            if (sA.hasValues()) {
                if (sA.getRowName() == null || sA.getRowName().equals("")) {
                    if (i > 0) {
                        result = result + ",";
                    }
                    result = result + sA.getAnswerJSONArray();
                } else {
                    String rowName = "\"" + sA.getRowName() + "\"";
                    String rowResult = "";
                    // For a row seen before, only a comma is added in front. The first time, the
                    // entry starts with the row header, plus an opening brace for matrixdropdown.
                    if (rowResults.containsKey(rowName)) {
                        rowResult = rowResult + ",";
                    } else {
                        if (type.equals(TYPE_MATRIX_DROPDOWN)) {
                            rowResults.put(rowName,rowName+":{");
                        } else {
                            rowResults.put(rowName,rowName+":");
                        }

                    }
                    rowResult = rowResult + sA.getAnswerJSONArray((type.equals(TYPE_MATRIX_DROPDOWN)));
                    rowResults.put(rowName,rowResults.get(rowName)+rowResult);

                }
                hasNoValues = false;
                i++;
            }
        }
        // The order rows appear in the output is the HashMap's iteration order. Entries are
        // removed as they are written, so the map ends empty.
        if (rowResults.size()>0) {
            i = 0;
            Iterator<Map.Entry<String,String>> rsIt = rowResults.entrySet().iterator();
            while (rsIt.hasNext()) {
                Map.Entry pair = rsIt.next();

                if (i > 0) {
                    result = result + ",";
                }
                result = result + pair.getValue();
                if (type.equals(TYPE_MATRIX_DROPDOWN)) {
                    result = result + "}";
                }
                rsIt.remove();
                i++;
            }
        }
        // Closes the brace opened under the same condition at the start.
        if (answers.size() > 1 && isMatrix()) {
            result = result + "}";
        }
        // An unanswered checkbox question writes "name":[]; other types with no values end right
        // after the colon.
        if (hasNoValues && type.equals(TYPE_CHECKBOX)) {
            result = result + "[]";
        }
        return result;
    }

    public boolean isMatrix() {
        return type.equals(TYPE_MATRIX)||type.equals(TYPE_MATRIX_DROPDOWN);
    }

    /**
     * Reads the status once from the survey preferences, under the page status key plus "_" plus
     * the question name, with CLEAN as the default. Later calls return the cached field, and
     * setSubmittalStatus changes only that field without writing anything back.
     */
    public int getSubmittalStatus(Context context) {
        if (submittalStatus==MySurveyState.SUBMITTAL_STATUS_UNDEFINED) {
            SharedPreferences preferences = context.getSharedPreferences(MySurveyState.SHARED_PREFERENCES_SURVEY, Context.MODE_PRIVATE);
            submittalStatus = preferences.getInt(MySurveyState.PREFERENCE_PAGE_SUMBITTAL_STATUS + "_" + name, MySurveyState.SUBMITTAL_STATUS_CLEAN);
        }
        return submittalStatus;
    }

    public void setSubmittalStatus(int status) {
        this.submittalStatus = status;
    }
}
