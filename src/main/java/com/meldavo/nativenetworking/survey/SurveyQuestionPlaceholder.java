/*
 * Holds a named answer, a name and a value taken from a survey question or given directly. It also
 * keeps the uuid of its question or row, a priority, an optional matrix question uuid and a match
 * flag. Equality and hashing look only at name and value.
 */
package com.meldavo.nativenetworking.survey;

import com.meldavo.LocalizationManager;
import com.meldavo.nativenetworking.json.SurveyQuestion;

public class SurveyQuestionPlaceholder {
    public enum TYPE {SURVEY, PROFILE, MATCHING}
    private boolean isMatch;

    public SurveyQuestionPlaceholder(SurveyQuestion surveyQuestion, TYPE type,String questionOrRowUUID) {

        // The title set here is replaced in every case of the switch, which picks the survey,
        // profile or matching title by type.
        name = surveyQuestion.getTitle();
        switch (type) {
            case SURVEY: {
                name = surveyQuestion.getTitle();
                break;
            }
            case PROFILE: {
                name = surveyQuestion.getProfileTitle();
                break;
            }
            case MATCHING: {
                name = surveyQuestion.getMatchingTitle();
                break;
            }
        }
        // This constructor leaves priority at its default of 4.
        value = surveyQuestion.getAnswer().getValue();
        this.questionOrRowUUID = questionOrRowUUID;
    }
    public SurveyQuestionPlaceholder(String name, String value, String questionOrRowUUID, int priority) {
        this.name = name;
        this.value = value;
        this.questionOrRowUUID = questionOrRowUUID;
        this.priority = priority;
    }

    private String name;
    private String value;
    private String questionOrRowUUID;
    private int priority = 4;
    private String matrixQuestionUUID;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getQuestionOrRowUUID() {
        return questionOrRowUUID;
    }

    public String getMatrixQuestionUUID() {
        return matrixQuestionUUID;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Looks up a localized label by key for scores 1, 2 and 3; any other score, including the
     * default 4, returns an empty string.
     */
    public String getPriorityString() {
        int score = getPriority();

        String priority = "";
        switch (score) {
            case 1: {
                priority = LocalizationManager.getString("survey_prio_high");
                break;
            }
            case 2: {
                priority = LocalizationManager.getString("survey_prio_medium");
                break;
            }
            case 3: {
                priority = LocalizationManager.getString("survey_prio_low");
                break;
            }
        }
        return priority;
    }

    public void setMatrixQuestionUUID(String matrixQuestionUUID) {
        this.matrixQuestionUUID = matrixQuestionUUID;
    }

    public boolean isMatch() {
        return this.isMatch;
    }

    public void setIsMatch(boolean isMatch) { this.isMatch = isMatch; }

    /**
     * Compares name and value only, treating two null values as equal, and ignores the uuids,
     * priority and match flag; the argument's name must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if(o == this){
            return true;
        }
        if (!(o instanceof SurveyQuestionPlaceholder)) {
            return false;
        }
        SurveyQuestionPlaceholder user = (SurveyQuestionPlaceholder) o;
        return user.name.equals(this.name)
                && ((user.value == null && this.value == null)
                || (user.value != null && user.value.equals(this.value)));
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal placeholders hash alike, and a null
        // value adds 0. Example: name "a" (hash 97) with a null value gives 31 * (97 + 527) =
        // 19344.
        return 31 * (this.name.hashCode() + 527) + (this.value == null ? 0 : this.value.hashCode());
    }
}
