/*
 * Builds a survey session in two steps, which getInstanceForSurvey runs in order. First,
 * instantiateSurvey loads the Survey row, parses its data with Gson into SurveyData and copies the
 * first- and last-page texts. Then synchronizeAnswers walks an answers payload and applies each
 * key that matches a question. Applying an answer compares it with the question's current answer
 * text and rebuilds the question's answers only when they differ. For remote syncs it also stores
 * the new JSON and broadcasts a refresh for each page showing the question. Methods that touch
 * preferences skip their work, returning null or false where they return a value, when the context
 * is null.
 */
package com.meldavo.database;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.json.JSONValueParser;
import com.meldavo.nativenetworking.json.SurveyColumn;
import com.meldavo.nativenetworking.json.SurveyData;
import com.meldavo.nativenetworking.json.SurveyQuestion;
import com.meldavo.nativenetworking.json.SurveyRow;
import com.meldavo.nativenetworking.json.SurveyScreen;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-survey working state. It parses the stored survey JSON into SurveyData and keeps answers in
 * the "surveyPreferences" SharedPreferences. It also merges remote or local answers into the
 * questions and uses the shared Volley request queue.
 */
public class SurveyState {

    /**
     * Intent extra key carrying the page id to refresh in the broadcasts sent by
     * synchronizeAnswers.
     */
    public static final String INTENT_SURVEY_PAGE_UPDATE = "intent_survey_page_update";

    /**
     * Not final, so assigning it changes the preferences file for every instance and for
     * clearSavedQuestionAnswers.
     */
    public static String SHARED_PREFERENCES_SURVEY = "surveyPreferences";
    /**
     * Prefix of answer keys: "pageResult_" plus the question name, with "_" and the attendee UUID
     * appended in the two-argument getAnswerJSON.
     */
    public static String PREFERENCE_PAGE_RESULT = "pageResult";
    public static String PREFERENCE_PAGE_SUMBITTAL_STATUS = "pageSubmittalStatus";

    private String surveyUUID;
    private String attendeeUUID;
    /**
     * Null until instantiateSurvey finds the survey in the database; getScreen, getQuestion and
     * the answer sync need it set.
     */
    private SurveyData surveyData;
    private Context context;

    private Gson gson;

    /**
     * Per-instance handle to the process-wide sharedRequestQueue, filled lazily by
     * getRequestQueue.
     */
    private RequestQueue requestQueue;

    /**
     * One queue for the process, created under the SurveyState class lock.
     */
    private static RequestQueue sharedRequestQueue;

    private String firstPageHtml;
    private String firstPageButtonText;
    private String lastPageHtml;
    private String lastPageButtonText;
    private String lastPageButtonTarget;

    /**
     * Order matters: answers can only be matched once instantiateSurvey has loaded surveyData. The
     * answers string goes to the JSON-array overload, which swallows parse failures, so a
     * malformed payload still returns the state, just without answers applied.
     */
    public static SurveyState getInstanceForSurvey(Context context, String attendeeUUID, String surveyUUID, String answersJsonObject, boolean syncFromRemote) {
        SurveyState surveyState = new SurveyState(context);

        surveyState.instantiateSurvey(attendeeUUID, surveyUUID);
        surveyState.synchronizeAnswers(answersJsonObject, syncFromRemote);

        return surveyState;
    }


    /**
     * Only stores the context; nothing is loaded until instantiateSurvey is called.
     */
    public SurveyState(Context context) {
        this.context = context;
        LoggingUtils.logi("Instantiating new MySurveyState singleton");

    }

    /**
     * With a null context nothing is set, not even the UUIDs. If the row is missing, the UUIDs and
     * queue are set but surveyData, gson and the page texts stay null, so getPageCount returns 0.
     */
    public void instantiateSurvey(String attendeeUUID, String surveyUUID) {
        if (context != null) {

            this.surveyUUID = surveyUUID;
            this.attendeeUUID = attendeeUUID;
            LoggingUtils.logi("Loading survey with uuid " + surveyUUID);

            requestQueue = getRequestQueue();
            Survey survey = Survey.getSurveyFromDB(context, surveyUUID);
            if (survey != null) {
                gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                surveyData = gson.fromJson(survey.getData(), SurveyData.class);

                firstPageHtml = survey.getFirstPageHtml();
                firstPageButtonText = survey.getFirstPageButtonText();
                lastPageHtml = survey.getLastPageHtml();
                lastPageButtonText = survey.getLastPageButtonText();
                lastPageButtonTarget = survey.getLastPageButtonTarget();

                surveyData.extrapolatePages();
            } else {
                LoggingUtils.logi("Could not find survey with " + surveyUUID + " in DB");
            }
        }
    }


    /**
     * Returns 0 before a survey is loaded, so callers can size page lists without a null check.
     */
    public int getPageCount() {
        return surveyData != null ? surveyData.getPageCount() : 0;
    }

    public SurveyData getData() {
        return surveyData;
    }

    public SurveyScreen getScreen(int pageId) {
        // Two lookups: the page id resolves to a question or row UUID, and that UUID resolves to
        // the screen. A null screen is logged and returned as is.
        String uuid = surveyData.getQuestionOrRowUUIDFromPageId(pageId);
        SurveyScreen screen = surveyData.getScreenForUUID(uuid);
        if (screen == null) {
            LoggingUtils.logi("no survey question found for pageId " + pageId);
        }

        return screen;
    }

    public SurveyQuestion getQuestion(int pageId) {
        return surveyData.getQuestionOfScreenPageId(pageId);
    }

    /**
     * Writes only when the stored string differs, and returns true just then. A missing key reads
     * as "", so an empty answerJSON over a missing entry writes nothing and returns false. apply
     * makes the disk write asynchronous.
     */
    public boolean persistQuestionOnUpdate(String answerJSON, String questionUUID) {
        if (context == null) {
            return false;
        }
        SharedPreferences sP = context.getSharedPreferences(
                SHARED_PREFERENCES_SURVEY, Context.MODE_PRIVATE);
        boolean result = false;

        String value = sP.getString(PREFERENCE_PAGE_RESULT + "_" + questionUUID, "");

        if (!value.equals(answerJSON)) {
            // Persist the answer JSON keyed off of the survey question.
            LoggingUtils.logd("Persisting question on update : " + answerJSON + " uuid: " + questionUUID);
            SharedPreferences.Editor editor = sP.edit();
            editor.putString(PREFERENCE_PAGE_RESULT + "_" + questionUUID, answerJSON);
            editor.apply();
            result = true;
        }
        return result;
    }

    /**
     * Unconditional write used by remote sync; unlike persistQuestionOnUpdate it does not compare
     * with the stored value first.
     */
    private void persistQuestion(String answerJSON, String questionUUID) {
        if (context == null) {
            return;
        }
        LoggingUtils.logd("Persisting json : " + answerJSON + " on questionUUID " + questionUUID);
        SharedPreferences sP = context.getSharedPreferences(SHARED_PREFERENCES_SURVEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sP.edit();
        editor.putString(PREFERENCE_PAGE_RESULT + "_" + questionUUID, answerJSON);
        editor.apply();

    }

    /**
     * Reads "pageResult_<question>_<attendee>". An absent key or the literal text "null" gives "".
     * A value without a leading brace is wrapped, so "q1":"yes" becomes {"q1":"yes"}, ready for
     * new JSONObject. Null is returned only when the context is null.
     */
    public String getAnswerJSON(String questionUUID, String attendeeUuid) {

        if (context == null) {
            return null;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                SHARED_PREFERENCES_SURVEY, Context.MODE_PRIVATE);

        String json = sharedPreferences.getString(PREFERENCE_PAGE_RESULT + "_" + questionUUID + "_" + attendeeUuid, "");
        if (json.equals("null")) json = "";
        if (!json.equals("") && !json.startsWith("{")) {
            json = "{" + json + "}";
        }
        return json;
    }

    public void synchronizeQuestionAnswersWithLocal(SurveyQuestion question, String attendeeUuid) {
        // An empty or "{}" stored value is skipped. The stored object is applied with
        // syncFromRemote false, so the question changes in memory only, with no write back and no
        // broadcast.
        String answerJSONLocal = getAnswerJSON(question.getName(), attendeeUuid);
        if (!answerJSONLocal.equals("") && !answerJSONLocal.equals("{}")) {
            try {
                JSONObject jsonLocal = new JSONObject(answerJSONLocal);
                synchronizeAnswers(question, jsonLocal, false);
            } catch (JSONException e) {
                LoggingUtils.logd("Could not parse JSON " + answerJSONLocal);
            }
        }
    }

    /**
     * Same normalisation as the two-argument form, on the key "pageResult_<question>" that
     * persistQuestion and persistQuestionOnUpdate write.
     */
    public String getAnswerJSON(String questionUUID) {
        if (context == null) {
            return null;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                SHARED_PREFERENCES_SURVEY, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(PREFERENCE_PAGE_RESULT + "_" + questionUUID, "");
        if (json.equals("null")) json = "";
        if (!json.equals("") && !json.startsWith("{")) {
            json = "{" + json + "}";
        }
        return json;
    }

    public void synchronizeMyQuestionAnswersWithLocal(SurveyQuestion question) {
        // Counterpart of synchronizeQuestionAnswersWithLocal for the key without an attendee
        // suffix; it is also memory-only, with parse errors just logged.
        String answerJSONLocal = getAnswerJSON(question.getName());
        if (!answerJSONLocal.equals("") && !answerJSONLocal.equals("{}")) {
            try {
                JSONObject jsonLocal = new JSONObject(answerJSONLocal);
                synchronizeAnswers(question, jsonLocal, false);
            } catch (JSONException e) {
                LoggingUtils.logd("Could not parse JSON " + answerJSONLocal);
            }
        }
    }


    public Gson getGson() {
        return gson;
    }

    /**
     * Stored in the same file as the answers, so clearSavedQuestionAnswers removes these values
     * too.
     */
    public void putIntSharedPreferences(String key, int value) {
        if (context != null) {
            SharedPreferences sP = context.getSharedPreferences(SHARED_PREFERENCES_SURVEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sP.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    /**
     * Created once on first use, started immediately and shared by all instances. It is built on the
     * application context. With a null context this returns null, and addToRequestQueue would then
     * throw.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null && context != null) {
            // Checked again under the class lock, so concurrent first calls create only one queue.
            synchronized (SurveyState.class) {
                if (sharedRequestQueue == null) {
                    sharedRequestQueue = Volley.newRequestQueue(this.context.getApplicationContext(), "survey", 2, false, false);
                    sharedRequestQueue.start();
                }
                requestQueue = sharedRequestQueue;
            }
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    // Expects a JSON array whose first element is the answer object as a string
    public void synchronizeAnswers(String jsonObjectString, boolean syncFromRemote) {
        try {
            JSONArray o = new JSONArray(jsonObjectString);
            // The first array element is read as text and parsed again as an object, e.g.
            // ["{\"answers_json\":\"...\"}"]. Any failure, including an empty array, is discarded
            // without a log.
            synchronizeAnswers(new JSONObject(o.getString(0)), syncFromRemote);
        } catch (Throwable t) {

        }
    }

    public void synchronizeAnswers(JSONObject jsonObject, boolean syncFromRemote) {
        try {
            // answers_json holds a JSON string, not an object, so it is parsed a second time. Keys
            // that match no question are skipped. Each matched question gets the whole answers
            // object and picks out its own value by name. An exception ends the loop and is only
            // logged, so questions handled earlier keep their updates.
            JSONObject answerJsonObject = new JSONObject(jsonObject.getString("answers_json"));
            Iterator<String> iter = answerJsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                SurveyQuestion question = surveyData.getQuestionByUUID(key);
                if (question != null) {
                    synchronizeAnswers(question, answerJsonObject, syncFromRemote);
                }
            }


        } catch (Exception e) {
            LoggingUtils.logd("Error while syncing synchronizeAnswers: " + e);
        }

    }

    public void synchronizeAnswers(SurveyQuestion question, JSONObject jsonObject, boolean syncFromRemote) {
        if (context != null) {
            LoggingUtils.logd("synchronize answers for question " + question.getName());
            String questionName = question.getName();
            // Builds a "name":value fragment to compare with the question's getAnswerJSON text:
            // strings are quoted, and arrays and objects are appended as their text. For example,
            // question q1 with value yes gives "q1":"yes". Only a mismatch resets and rebuilds the
            // answers, so a matching answer causes no write and no broadcast.
            JSONValueParser j = new JSONValueParser(jsonObject, questionName);

            String jsonCompare = null;

            LoggingUtils.logd("Question name found: " + questionName + ", value: " + j.stringValue);
            if (j.isArray) {
                jsonCompare = "\"" + questionName + "\":" + j.stringValue;
            } else if (j.isString) {
                jsonCompare = "\"" + questionName + "\":\"" + j.stringValue + "\"";
            } else {
                jsonCompare = "\"" + questionName + "\":" + j.stringValue;
            }
            String questionAnswerJSONLocal = question.getAnswerJSON();

            LoggingUtils.logd("json remote/local " + jsonCompare + " / " + questionAnswerJSONLocal);
            try {
                if (!questionAnswerJSONLocal.equals(jsonCompare)) {
                    LoggingUtils.logd("found different answer json, is remote: " + syncFromRemote);

                    // The reset comes first so parsed values replace the old answers instead of
                    // adding to them.
                    question.resetAnswers();
                    if (j.isArray) {
                        for (int i = 0; i < j.arrayValue.length(); i++) {
                            Object arrayValueObject = j.arrayValue.get(i);
                            // Array elements that are not strings, such as numbers, are dropped.
                            if (arrayValueObject instanceof String) {
                                String value = arrayValueObject.toString();
                                question.addAnswer(value);
                            }
                        }
                    } else if (j.isString) {
                        question.addAnswer(j.stringValue);
                    } else {
                        // An object value is read only for questions with rows and only for the
                        // types matrix and matrixdropdown; in any other case the question is left
                        // with its answers reset.
                        if(question.getRows() != null){
                            LoggingUtils.logd("parsing matrix type");
                            for (SurveyRow row : question.getRows()) {
                                if (question.getType().equals("matrix")) {
                                    // Matrix: each row key maps to a single value, and the column
                                    // is found by matching that value. For example, {"r1":"c2"}
                                    // fills the cell at c2's column and r1's row.
                                    if (j.objectValue.has(row.getValue())) {
                                        //it is a string value in a matrix
                                        String r = j.objectValue.getString(row.getValue());
                                        LoggingUtils.logd("found row value " + row.getValue() + " : " + r);
                                        int rowIx = question.getRowIx(row.getValue());
                                        int colIx = question.getColumnIx(r);
                                        question.setAnswerValue(colIx, rowIx, r);
                                    }
                                } else if (question.getType().equals("matrixdropdown")) {
                                    if (j.objectValue.has(row.getValue())) {
                                        JSONObject ansRow = j.objectValue.getJSONObject(row.getValue());
                                        // Matrixdropdown: each row key maps to an object keyed by
                                        // column name. colIx counts positions in getColumns and
                                        // advances for every column, even those without a value,
                                        // so it stays aligned with the column list.
                                        int colIx = 0;
                                        LoggingUtils.logd("matrix dropdown, found row object for " + row.getValue());
                                        for (SurveyColumn col : question.getColumns()) {
                                            if (ansRow.has(col.getName())) {
                                                int rowIx = question.getRowIx(row.getValue());
                                                LoggingUtils.logd("found value(s) for column " + col.getName());
                                                JSONArray ansRowValues = null;
                                                //try array value type
                                                try {
                                                    // An array value adds each entry found among the
                                                    // column's choices and ignores the rest. A non-array
                                                    // value throws and falls through to the string read,
                                                    // which sets one value with no choices check.
                                                    ansRowValues = ansRow.getJSONArray(col.getName());
                                                    LoggingUtils.logd("is an array value");
                                                    for (int i = 0; i < ansRowValues.length(); i++) {
                                                        String r = ansRowValues.getString(i);
                                                        if (col.getChoicesValues().contains(r)) {
                                                            LoggingUtils.logd("found answer " + r + " col " + colIx + " row " + rowIx);
                                                            question.addAnswerValue(colIx, rowIx, r);
                                                        }
                                                    }
                                                    //try string value type
                                                } catch (JSONException e) {
                                                    LoggingUtils.logd("not an array value");
                                                    try {
                                                        String r = ansRow.getString(col.getName());
                                                        question.setAnswerValue(colIx, rowIx, r);
                                                        LoggingUtils.logd("string value found " + r + " col " + colIx + " row " + rowIx);
                                                    } catch (JSONException e1) {
                                                        LoggingUtils.logd("not a string value");
                                                        try {
                                                            LoggingUtils.logd("type is " + ansRow.getClass());


                                                            String r = ansRow.getString(col.getName());
                                                            question.setAnswerValue(colIx, rowIx, r);
                                                            LoggingUtils.logd("string value found " + r + " col " + colIx + " row " + rowIx);

                                                        } catch (JSONException e12) {
                                                            LoggingUtils.logd("can't parse");
                                                        }
                                                    }
                                                }
                                            }
                                            colIx++;
                                        }

                                    }
                                }
                            }
                        }
                    }
                    // Only remote syncs persist and notify. The write uses the key without an
                    // attendee suffix, and one broadcast goes out per page that shows the
                    // question.
                    if (syncFromRemote) {
                        persistQuestion(question.getAnswerJSON(), question.getName());



                        //send notification to calling process to refresh the current page
                        for (int pageId : surveyData.getPagesOfQuestion(question.getName())) {
                            Intent intent = new Intent("BROADCAST_SURVEY_DOWNLOAD_FINISHED");
                            intent.putExtra(INTENT_SURVEY_PAGE_UPDATE, pageId);
                            context.sendBroadcast(intent);
                        }


                    }
                } else {
                    LoggingUtils.logd("no differences found in json");
                }

            } catch (JSONException j1) {
                LoggingUtils.loge("Error parsing json " + j1.getMessage(), j1);
            }
        }

    }

    public HashMap<String, Integer> convertToHashMap(String jsonArray) {
        // Expects an array of single-key objects such as [{"a":1},{"b":2}], which gives {a=1,
        // b=2}. Only the first key of each object is read, and a later duplicate key overwrites an
        // earlier one. On a parse error the entries read so far are returned.
        HashMap<String, Integer> myHashMap = new HashMap<String, Integer>();
        try {
            JSONArray jArray = new JSONArray(jsonArray);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObject = jArray.getJSONObject(i);
                String keyString = (String) jObject.names().get(0);
                myHashMap.put(keyString, jObject.getInt(keyString));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return myHashMap;
    }

    public String getFirstPageHtml() {
        return firstPageHtml;
    }

    public String getFirstPageButtonText() {
        return firstPageButtonText;
    }

    public String getLastPageHtml() {
        return lastPageHtml;
    }

    public String getLastPageButtonText() {
        return lastPageButtonText;
    }

    public String getLastPageButtonTarget() {
        return lastPageButtonTarget;
    }

    public String getSurveyUUID() {
        return surveyUUID;
    }

    /**
     * Static and clears the entire preferences file at once, covering every survey, attendee and
     * int value stored there.
     */
    public static void clearSavedQuestionAnswers(Context context){
        if(context != null){
            context.getSharedPreferences(SHARED_PREFERENCES_SURVEY, Context.MODE_PRIVATE).edit().clear().apply();
        }

    }
}
