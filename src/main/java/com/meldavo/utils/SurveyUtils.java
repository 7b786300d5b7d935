/*
 * Builds display lists of survey questions, turns stored answer JSON into flat key/value answers,
 * scores how closely two attendees' answers agree, and finds where a job-level answer sits among
 * its choices. The two getDisplayableQuestionsList overloads walk a survey state's question map:
 * matrix-dropdown questions go to addMatrixQuestions, and other questions are filtered by
 * isDisplayable. getFinalDisplayableList then flags and sorts those placeholders. The JSON readers
 * expect an array whose first element holds an "answers_json" string, and they recurse into nested
 * objects, joining the outer and inner keys with a dot. calculateMatchingSurveyScore and the
 * job-level helpers build on those readers.
 */
package com.meldavo.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.meldavo.database.MySurveyState;
import com.meldavo.database.SurveyState;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.json.SurveyAnswer;
import com.meldavo.nativenetworking.json.SurveyData;
import com.meldavo.nativenetworking.json.SurveyPage;
import com.meldavo.nativenetworking.json.SurveyQuestion;
import com.meldavo.nativenetworking.json.SurveyRow;
import com.meldavo.nativenetworking.survey.SurveyQuestionPlaceholder;
import com.meldavo.nativenetworking.survey.SurveyQuestionPlaceholder.TYPE;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SurveyUtils {
    /**
     * Serializes and deserializes only fields marked with Gson's Expose annotation.
     */
    private static Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /**
     * Flags each placeholder in the first list as a match when the second list contains it, as
     * judged by the placeholder's equals. It then sorts the first list in place and returns that
     * same list object.
     */
    public static List<SurveyQuestionPlaceholder> getFinalDisplayableList(List<SurveyQuestionPlaceholder> displayableQuestionList, List<SurveyQuestionPlaceholder> myDisplayableQuestionList) {
        for (SurveyQuestionPlaceholder surveyQuestionPlaceholder : displayableQuestionList) {
            if (myDisplayableQuestionList.contains(surveyQuestionPlaceholder)) {
                surveyQuestionPlaceholder.setIsMatch(true);
            } else {
                surveyQuestionPlaceholder.setIsMatch(false);
            }
        }

        Collections.sort(displayableQuestionList, new Comparator<SurveyQuestionPlaceholder>() {
            @Override
            public int compare(SurveyQuestionPlaceholder obj1, SurveyQuestionPlaceholder obj2) {
                // Ascending priority, so for priorities 3 and 1 the result is 2 and the priority-1
                // item sorts first.
                return obj1.getPriority() - obj2.getPriority();
            }
        });

        return displayableQuestionList;
    }

    /**
     * The placeholder type is PROFILE when attendeeUUID matches the logged-in attendee, ignoring
     * case, and MATCHING otherwise. The result follows HashMap iteration order, so it is unordered
     * until getFinalDisplayableList sorts it.
     */
    public static List<SurveyQuestionPlaceholder> getDisplayableQuestionsList(SurveyState surveyState,
                                                                              String attendeeUUID) {
        HashMap<String, SurveyQuestion> questionUUIDToQuestion;
        if(surveyState.getData() != null) {
            questionUUIDToQuestion = surveyState
                    .getData().getQuestionUUIDToQuestion();
        } else {
            // With no survey data the loop runs zero times and an empty list is returned.
            questionUUIDToQuestion = new HashMap<>();
        }
        TYPE type;
        if(EventsManager.getInstance().getLoggedAttendee().getUuid().equalsIgnoreCase(attendeeUUID)) {
            type = TYPE.PROFILE;
        } else {
            type = TYPE.MATCHING;
        }
        List<SurveyQuestionPlaceholder> questionHolders = new ArrayList<>();
        for(String key : questionUUIDToQuestion.keySet()){
            SurveyQuestion question = questionUUIDToQuestion.get(key);
            // This must run before the type checks, because isDisplayable and addMatrixQuestions
            // both read the answer values it updates.
            surveyState.synchronizeQuestionAnswersWithLocal(question, attendeeUUID);
            // Matrix-dropdown questions skip isDisplayable and are expanded into one placeholder
            // per answered row.
            if(question.getType().equals("matrixdropdown")) {
                addMatrixQuestions(questionHolders, question);
            } else {
                if(isDisplayable(question)) {
                    questionHolders.add(new SurveyQuestionPlaceholder(question, type, key));
                }
            }
        }
        return questionHolders;
    }

    /**
     * Same walk as the attendee overload, but it does no local answer sync and always uses
     * PROFILE.
     */
    public static List<SurveyQuestionPlaceholder> getDisplayableQuestionsList(MySurveyState surveyState) {
        HashMap<String, SurveyQuestion> questionUUIDToQuestion;
        if(surveyState.getData() != null) {
            questionUUIDToQuestion = surveyState
                    .getData().getQuestionUUIDToQuestion();
        } else {
            questionUUIDToQuestion = new HashMap<>();
        }
        List<SurveyQuestionPlaceholder> questionHolders = new ArrayList<>();
        for(String key : questionUUIDToQuestion.keySet()){
            SurveyQuestion question = questionUUIDToQuestion.get(key);
            if(question.getType().equals("matrixdropdown")) {
                addMatrixQuestions(questionHolders, question);
            } else {
                if(isDisplayable(question)) {
                    questionHolders.add(new SurveyQuestionPlaceholder(question, TYPE.PROFILE, key));
                }
            }
        }
        return questionHolders;
    }

    /**
     * Only the seven listed types can be displayed, and only when they carry a non-null answer
     * with a non-null value. Any other type, such as "html", returns false.
     */
    private static boolean isDisplayable(SurveyQuestion surveyQuestion) {
        boolean displayable = true;
        switch (surveyQuestion.getType()) {
            case "radiogroup":
            case "checkbox":
            case "dropdown":
            case "rating":
            case "comment":
            case "text":
            case "multipletext":
                if(surveyQuestion.getAnswer() == null || surveyQuestion.getAnswer().getValue() == null) {
                    displayable = false;
                }
                break;
            default:
                displayable = false;
        }
        return displayable;
    }

    /**
     * Adds one placeholder for each row whose answer value is non-empty, using the row's value as
     * its identifier and the question's name as its matrix question UUID. Each placeholder is
     * inserted at index 0, so rows end up in reverse order ahead of anything already in the list.
     */
    private static void addMatrixQuestions(List<SurveyQuestionPlaceholder> questionHolders, SurveyQuestion surveyQuestion) {
        for(SurveyRow surveyRow : surveyQuestion.getRows()) {
            String value = surveyQuestion.getAnswerValueForRowUUID(surveyRow.getValue());
            String priority = surveyQuestion.getPriorityValueForRowUUID(surveyRow.getValue());
            int priorityValue = 2;
            if(!TextUtils.isEmpty(value)) {
                if(priority != null) {
                    try{
                        priorityValue = Integer.parseInt(priority);
                    } catch (Exception e) {}

                } else {
                    priorityValue = 2;
                }
                SurveyQuestionPlaceholder surveyQuestionPlaceholder = new SurveyQuestionPlaceholder(surveyRow.getText(),
                        null, surveyRow.getValue(), priorityValue);
                surveyQuestionPlaceholder.setMatrixQuestionUUID(surveyQuestion.getName());
                questionHolders.add(0, surveyQuestionPlaceholder);
            }
        }
    }

    /**
     * Returns the percentage of the first map's keys whose answer equals the second map's answer
     * for the same key. Only the first map sets the denominator, so extra answers in the second do
     * not lower the score. For example, 3 matches out of 4 keys gives 75, and 2 of 3 truncates to
     * 66. The result is 0 when either string is null or empty.
     */
    public static int calculateMatchingSurveyScore(String jsonSurveyAnswersString1, String jsonSurveyAnswersString2) {
        double score = 0;
        int scorePercent = 0;
        if (!TextUtils.isEmpty(jsonSurveyAnswersString1) && !TextUtils.isEmpty(jsonSurveyAnswersString2)) {
            HashMap<String, String> questionAnswerPairs1 = SurveyUtils.getAnswersFromJsonQuestionAnswerString(jsonSurveyAnswersString1);
            HashMap<String, String> questionAnswerPairs2 = SurveyUtils.getAnswersFromJsonQuestionAnswerString(jsonSurveyAnswersString2);


            double maxPossibleScore = questionAnswerPairs1.size();

            for (String key : questionAnswerPairs1.keySet()) {
                if (questionAnswerPairs2.containsKey(key)) {
                    if (questionAnswerPairs2.get(key).equals(questionAnswerPairs1.get(key))) {
                        score++;
                    }
                }
            }

            // If the first map is empty this is 0/0, which is NaN, and casting NaN to int gives 0.
            scorePercent = (int) (score / maxPossibleScore * 100);
        }
        return scorePercent;
    }

    /**
     * Parses the outer array, reads "answers_json" from its first element and flattens that
     * object. Any parse failure is logged and yields an empty list.
     */
    public static List<SurveyAnswer> getAnswersFromJsonString(String jsonObjectString) {
        List<SurveyAnswer> answersList = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(jsonObjectString);
            answersList.addAll(getAnswersFromJsonAnswersString(new JSONObject(new JSONObject(jsonArray.getString(0)).getString("answers_json")), ""));
        } catch (Exception e) {
            LoggingUtils.logd("Error while syncing synchronizeAnswers: " +e);
        }

        return answersList;
    }

    /**
     * Each value is read as text and tokenized. Object values recurse with their key as the
     * prefix, and string values become answers named "prefix.key", or just "key" when there is no
     * prefix. For example, {"q1":{"r1":"a"}} yields q1.r1 = a. Empty values and values that
     * tokenize to neither an object nor a string are skipped. An exception stops the loop, but
     * answers added before it are kept.
     */
    public static List<SurveyAnswer> getAnswersFromJsonAnswersString(JSONObject jsonObjectString, String uuid) {
        List<SurveyAnswer> answersList = new ArrayList<>();

        try {
            Iterator<String> keys = jsonObjectString.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObjectString.getString(key);

                JSONTokener tokener = new JSONTokener(value);
                if (tokener.more()) {
                    Object json = tokener.nextValue();
                    if (json instanceof JSONObject) {
                        JSONObject jsonObject = new JSONObject(json.toString());
                        // Only the immediate key is passed as the prefix, so deeper nesting keeps
                        // just the nearest parent key.
                        answersList.addAll(getAnswersFromJsonAnswersString(jsonObject, key));
                    } else if (json instanceof String) {
                        SurveyAnswer surveyAnswer = new SurveyAnswer();
                        surveyAnswer.setName(TextUtils.isEmpty(uuid) ? key : uuid + "." + key);
                        surveyAnswer.setRowName(TextUtils.isEmpty(uuid) ? key : uuid + "." + key);
                        surveyAnswer.setValue(value);
                        answersList.add(surveyAnswer);
                    }
                }
            }
        } catch (Exception e) {
            LoggingUtils.logd("Error while syncing synchronizeAnswers: " +e);
        }

        return answersList;
    }

    /**
     * Map form of getAnswersFromJsonString, keyed by flattened question name. Parse failures yield
     * an empty map.
     */
    public static HashMap<String, String> getAnswersFromJsonQuestionAnswerString(String jsonObjectString) {
        HashMap<String, String> questionAnswerPairs = new HashMap<>();

        try {
            JSONArray jsonArray = new JSONArray(jsonObjectString);
            questionAnswerPairs.putAll(getAnswersFromJsonQuestionAnswerString(new JSONObject(new JSONObject(jsonArray.getString(0)).getString("answers_json")), ""));
        } catch (Exception e) {
            LoggingUtils.logd("Error while syncing synchronizeAnswers: " +e);
        }

        return questionAnswerPairs;
    }

    /**
     * Same flattening as getAnswersFromJsonAnswersString. When two flattened keys collide, the
     * value written last wins.
     */
    public static HashMap<String, String> getAnswersFromJsonQuestionAnswerString(JSONObject jsonObjectString, String uuid) {
        HashMap<String, String> answersList = new HashMap<>();

        try {
            Iterator<String> keys = jsonObjectString.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObjectString.getString(key);

                JSONTokener tokener = new JSONTokener(value);
                if (tokener.more()) {
                    Object json = tokener.nextValue();
                    if (json instanceof JSONObject) {
                        JSONObject jsonObject = new JSONObject(json.toString());
                        answersList.putAll(getAnswersFromJsonQuestionAnswerString(jsonObject, key));
                    } else if (json instanceof String) {
                        answersList.put(TextUtils.isEmpty(uuid) ? key : uuid + "." + key, value);
                    }
                }
            }
        } catch (Exception e) {
            LoggingUtils.logd("Error while syncing synchronizeAnswers: " +e);
        }

        return answersList;
    }

    /**
     * Concatenates the questions of every page in page order.
     */
    public static List<SurveyQuestion> getAllQuestions(SurveyData survey) {
        List<SurveyQuestion> surveyQuestions = new ArrayList<>();
        
        for(SurveyPage page : survey.getPages()) {
            surveyQuestions.addAll(page.getQuestions());
        }
        
        return surveyQuestions;
    }

    /**
     * Matches a question when its title contains either of the two fragments. If several match,
     * the last one in page order wins, and null is returned when none do.
     */
    public static String getJobTitleUuid(SurveyData survey) {
        String jobLevelQuestionUuid = null;


        Map<String, String> questionUUIDs = new HashMap<>();


        for (SurveyQuestion question : getAllQuestions(survey)) {
            if (question.getTitle() != null) {
                if (question.getTitle().contains("job_level") || question.getTitle().contains("How would you best describe your job level")) {
                    jobLevelQuestionUuid = question.getName();
                }
            }
        }

        return jobLevelQuestionUuid;
    }

    /**
     * Returns the position of the job-level answer among its question's choices, or 10 when the
     * answer is missing or not found. Choice values go into one map across all questions, so a value
     * repeated in a later question overwrites the earlier position.
     */
    public static int getJobTitleIndex(Context context, String answersString) {
        Map<String, Integer> indexMap = new HashMap<>();
        int orderPosition = 10;
        String value = null;

        try {
            // Any failure here, including missing survey data, is printed. The map keeps whatever
            // was built so far, and value may stay null.
            SurveyData survey = MySurveyState.getInstanceForMySurvey(Utils.getDefaultSurveyUUID(context), context).getData();
            value = SurveyUtils.getJobTitleFromAnswersString(answersString, SurveyUtils.getJobTitleUuid(survey));

            for (SurveyQuestion question : getAllQuestions(survey)) {
                List<String> choices = question.getChoicesValues();
                // choice positions are counted per question
                int counter = 0;
                for (String choice : choices) {
                    // A null choice neither gets an entry nor advances the counter, so ["A", null,
                    // "B"] maps "B" to 1.
                    if (choice != null) {
                        indexMap.put(choice, counter++);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null choices never become keys, so a null value always falls through to the default of
        // 10. For example, choices ["Junior", "Senior"] with answer "Senior" give 1.
        if (indexMap.containsKey(value)) {
            orderPosition = indexMap.get(value);
        }

        return orderPosition;
    }

    /**
     * Returns the raw answer text stored under the given question key in the first element's
     * "answers_json" object. A missing or empty answer gives null. Malformed input is printed and
     * also gives null.
     */
    public static String getJobTitleFromAnswersString(String answersString, String jobLevelQuestionUuid) {
        String value = null;

        if (answersString != null) {
            try {
                String answersJsonString = new JSONArray(answersString).optJSONObject(0).optString("answers_json");
                JSONObject answersObject = new JSONObject(answersJsonString);
                value = answersObject.optString(jobLevelQuestionUuid);

                if(TextUtils.isEmpty(value)) {
                    value = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return value;
    }
}
