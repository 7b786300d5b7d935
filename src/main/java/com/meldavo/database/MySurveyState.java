/*
 * Loads one survey definition from the local database into SurveyData and keeps each question's
 * answers and submittal status in preferences keyed by question UUID. instantiateSurvey must run
 * before most other calls, because it sets the endpoint URLs, the request queue and surveyData.
 * getInstanceForMySurvey does this lazily for one shared instance and reloads it whenever the
 * requested survey UUID changes. Downloaded answers pass through synchronizeAnswers, which
 * rebuilds the matching question objects, persists them and broadcasts one update per affected
 * page. Uploads mark a question SUBMITTING, then CLEAN on success or DIRTY on error, and
 * submitDirtyQuestions posts again any question still DIRTY or SUBMITTING.
 */
package com.meldavo.database;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.communication.SurveyJsonObjectRequest;
import com.meldavo.nativenetworking.json.JSONValueParser;
import com.meldavo.nativenetworking.json.SurveyColumn;
import com.meldavo.nativenetworking.json.SurveyData;
import com.meldavo.nativenetworking.json.SurveyPage;
import com.meldavo.nativenetworking.json.SurveyQuestion;
import com.meldavo.nativenetworking.json.SurveyRow;
import com.meldavo.nativenetworking.json.SurveyScreen;

import java.util.Iterator;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Survey state backed by a survey definition stored in the database. Answers are kept in the
 * "surveyPreferences" shared preferences and synced with the backend over the shared Volley queue.
 * One shared instance serves the logged attendee's survey, while getInstanceForSurvey builds
 * separate instances.
 */
public class MySurveyState extends SurveyState {

    /**
     * Instance handed out by getInstanceForMySurvey and cleared by invalidateSurveyState.
     */
    private static MySurveyState ourInstance;

    private String surveyUUID;
    /**
     * Null until a survey is found in the database, and reset to null when a later load finds
     * none.
     */
    private SurveyData surveyData;
    private Context context;

    private Gson gson;
    /**
     * Both endpoints are built from the same format in instantiateSurvey, so GET and POST go to
     * the same answers URL; both are null until that method runs with a context.
     */
    private String urlGet, urlPost;
    /**
     * These first and last page values are copied from the stored Survey row, and all are null
     * when the row is missing.
     */
    private String firstPageHtml, lastPageHtml;
    private String firstPageButtonText, lastPageButtonText;
    private String lastPageButtonTarget;

    public static final String INTENT_SURVEY_PAGE_UPDATE = "intent_survey_page_update";

    /**
     * Preference keys are built as prefix + "_" + question UUID, for example "pageResult_" + uuid;
     * the attendee variant of getAnswerJSON appends a further "_" + attendee UUID.
     */
    public static String SHARED_PREFERENCES_SURVEY = "surveyPreferences";
    public static String PREFERENCE_PAGE_RESULT = "pageResult";
    public static String PREFERENCE_PAGE_SUMBITTAL_STATUS = "pageSubmittalStatus";

    // 0 = clean, 1 = submitting, 2 = dirty
    public static int SUBMITTAL_STATUS_UNDEFINED = -1;
    public static final int SUBMITTAL_STATUS_CLEAN = 0;
    public static final int SUBMITTAL_STATUS_SUBMITTING = 1;
    /**
     * Only DIRTY and SUBMITTING make submitDirtyQuestions post a question again.
     */
    public static final int SUBMITTAL_STATUS_DIRTY = 2;

    /**
     * Survey UUID the shared instance was last loaded for. It is static like ourInstance, so
     * invalidateSurveyState can reset both together.
     */
    private static String lastUUID;
    private RequestQueue requestQueue;

    /**
     * Creates the shared instance on the first call and reloads it only when the UUID differs from
     * the last one, so repeated calls with the same UUID reuse the loaded data. A reload uses the
     * logged attendee's UUID from EventsManager. The context argument matters only on first
     * creation, and later calls keep the first context.
     */
    public static MySurveyState getInstanceForMySurvey(String myEventsSurveyUUID, Context context) {
        if (ourInstance == null) {
            ourInstance = new MySurveyState(context);
        }
        if (lastUUID == null || !lastUUID.equals(myEventsSurveyUUID)) {
            String attendeeUuid = EventsManager.getInstance().getLoggedAttendee().getUuid();
            ourInstance.instantiateSurvey(attendeeUuid, myEventsSurveyUUID);
            lastUUID = myEventsSurveyUUID;
        }

        return ourInstance;
    }

    /**
     * Builds a new, unshared instance on every call, for any attendee, and leaves ourInstance and
     * lastUUID untouched.
     */
    public static MySurveyState getInstanceForSurvey(String attendeeUUID, String surveyUUID, Context context) {
        MySurveyState result = new MySurveyState(context);
        result.instantiateSurvey(attendeeUUID, surveyUUID);
        return result;
    }

    /**
     * The next getInstanceForMySurvey call then builds and loads a fresh instance.
     */
    public static void invalidateSurveyState() {
        ourInstance = null;
        lastUUID = null;
    }

    /**
     * Private, so instances come only from the two static factories.
     */
    private MySurveyState(Context context) {
        super(context);
        this.context = context;

        LoggingUtils.logi("Instantiating new MySurveyState singleton");
    }

    @Override
    public void instantiateSurvey(final String attendeeUUID, final String surveyUUID) {
        // Without a context nothing is set, so the fields keep their earlier values, which are
        // null on a new instance.
        if (context == null)
            return;

        this.surveyUUID = surveyUUID;
        LoggingUtils.logi("Loading survey with uuid " + surveyUUID);
        String host = NativeNetworkingManager.getInstance(context).getApiHost();
        String apiKey = NativeNetworkingManager.getInstance(context).getApiKey();
        // Example: host "h", key "k" and survey "s" give "h/v1/networks/k/surveys/s/answers".
        this.urlGet = String.format("%s/v1/networks/%s/surveys/%s/answers", host, apiKey, surveyUUID);
        this.urlPost = String.format("%s/v1/networks/%s/surveys/%s/answers", host, apiKey, surveyUUID);

        requestQueue = getRequestQueue();

        Survey survey = Survey.getSurveyFromDB(context, surveyUUID);
        if (survey != null) {
            // This Gson maps only fields marked with @Expose. It is created only when the survey
            // row exists, so getGson stays null otherwise.
            this.gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();
            surveyData = gson.fromJson(survey.getData(), SurveyData.class);
            firstPageHtml = survey.getFirstPageHtml();
            firstPageButtonText = survey.getFirstPageButtonText();
            lastPageHtml = survey.getLastPageHtml();
            lastPageButtonText = survey.getLastPageButtonText();
            lastPageButtonTarget = survey.getLastPageButtonTarget();
            // Runs on the freshly parsed data before any page lookup such as getPageCount or
            // getScreen.
            surveyData.extrapolatePages();
        } else {
            // Every survey field is reset here, so reloading the shared instance for a missing
            // survey does not leave the previous survey's content in place.
            LoggingUtils.logi("Could not find survey with " + this.surveyUUID + " in DB");
            surveyData = null;
            firstPageHtml = null;
            firstPageButtonText = null;
            lastPageHtml = null;
            lastPageButtonText = null;
            lastPageButtonTarget = null;
        }
    }

    @Override
    public int getPageCount() {
        // A survey that was never found reports zero pages.
        return surveyData != null ? surveyData.getPageCount() : 0;
    }

    @Override
    public SurveyData getData() {
        return surveyData;
    }

    @Override
    public SurveyScreen getScreen(int pageId) {

        // The page id is first mapped to a question or row UUID, and that UUID is then resolved to
        // a screen. Precondition: a survey is loaded, because surveyData is used directly.
        String questionUuid = surveyData.getQuestionOrRowUUIDFromPageId(pageId);
        SurveyScreen result = surveyData.getScreenForUUID(questionUuid);

        // A missing screen is only logged, and null is returned to the caller.
        if (result == null)
            LoggingUtils.logi("no survey question found for pageId " + pageId);

        return result;
    }

    @Override
    public SurveyQuestion getQuestion(int pageId) {
        // Needs a loaded survey, like getScreen.
        return surveyData.getQuestionOfScreenPageId(pageId);
    }

    /**
     * Writes the answer under "pageResult_<uuid>" only when it differs from the stored value,
     * where a missing value reads as "". It returns true only when it wrote. A write also sets a
     * flag keyed by the logged attendee's email. Without a context it returns false.
     */
    @Override
    public boolean persistQuestionOnUpdate(String answersJson, String questionUuid) {
        boolean result = false;
        if (context == null) return result;

        SharedPreferences sP = context.getSharedPreferences(SHARED_PREFERENCES_SURVEY, Context.MODE_PRIVATE);
        String oldAnswersJson = sP.getString(PREFERENCE_PAGE_RESULT + "_" + questionUuid, "");
        if (!oldAnswersJson.equals(answersJson)) {
            LoggingUtils.logd("Persisting question on update : " + answersJson + " uuid: " + questionUuid);
            SharedPreferences.Editor e = sP.edit();
            e.putString(PREFERENCE_PAGE_RESULT + "_" + questionUuid, answersJson);
            e.putBoolean("HAVE_AT_LEAST_ONE_ANSWER"+EventsManager.getInstance().getLoggedAttendeeEmail(), true);
            // apply() updates the in-memory preferences at once and saves to disk in the
            // background.
            e.apply();
            result = true;
        }

        return result;
    }

    // persists the question's results into shared preferences for local persist
    private void persistQuestion(String json, String questionUuid) {

        // Unlike persistQuestionOnUpdate, this writes unconditionally and sets no answer flag.
        // synchronizeAnswers uses it for answers that came from the backend.
        if (context == null) return;

        LoggingUtils.logd("Persisting json : " + json + " on questionUUID " + questionUuid);

        SharedPreferences sP = context.getSharedPreferences(SHARED_PREFERENCES_SURVEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sP.edit();
        e.putString(PREFERENCE_PAGE_RESULT + "_" + questionUuid, json);
        e.apply();
    }

    /**
     * Reads the per-attendee key "pageResult_<question>_<attendee>". A missing value or a stored
     * literal "null" becomes "". A value that does not start with "{" is wrapped in braces, for
     * example "q1":"a" becomes {"q1":"a"}. It returns null only when there is no context.
     */
    @Override
    public String getAnswerJSON(String questionUuid, String attendeeUuid) {
        if (context == null)
            return null;

        SharedPreferences sP = context.getSharedPreferences(SHARED_PREFERENCES_SURVEY, Context.MODE_PRIVATE);
        String json = sP.getString(PREFERENCE_PAGE_RESULT + "_" + questionUuid + "_" + attendeeUuid, "");
        if (json.equals("null"))
            json = "";

        if (!json.equals("") && !json.startsWith("{"))
            json = "{" + json + "}"; // TODO: get rid of unpacketized json
        return json;
    }


    /**
     * Feeds the attendee's stored answer into synchronizeAnswers with fromRemote false, so the
     * question object is updated but nothing is persisted again or broadcast. A stored answer of
     * "" or "{}" leaves the question as it is. A parse failure is only logged.
     */
    @Override
    public void synchronizeQuestionAnswersWithLocal(SurveyQuestion question, String attendeeUuid) {
        String json = getAnswerJSON(question.getName(), attendeeUuid);
        if (json.equals("") || json.equals("{}"))
            return;

        try {
            JSONObject obj = new JSONObject(json);
            synchronizeAnswers(question, obj, false);
        } catch (JSONException e) {
            LoggingUtils.logd("Could not parse JSON " + json);
        }
    }

    /**
     * Same normalisation as the attendee variant, but it reads "pageResult_<question>", the key
     * that persistQuestion and persistQuestionOnUpdate write.
     */
    @Override
    public String getAnswerJSON(String questionUuid) {
        if (context == null)
            return null;

        SharedPreferences sP = context.getSharedPreferences(SHARED_PREFERENCES_SURVEY, Context.MODE_PRIVATE);
        String json = sP.getString(PREFERENCE_PAGE_RESULT + "_" + questionUuid, "");
        if (json.equals("null"))
            json = "";
        if (!json.equals("") && !json.startsWith("{"))
            json = "{" + json + "}"; // TODO: get rid of unpacketized json
        return json;
    }

    /**
     * Local sync of the current user's own answer under the question name, with the same empty and
     * parse-failure handling as synchronizeQuestionAnswersWithLocal.
     */
    @Override
    public void synchronizeMyQuestionAnswersWithLocal(SurveyQuestion question) {
        String json = getAnswerJSON(question.getName());
        if (json.equals("") || json.equals("{}"))
            return;

        try {
            JSONObject obj = new JSONObject(json);
            synchronizeAnswers(question, obj, false);
        } catch (JSONException e) {
            LoggingUtils.logd("Could not parse JSON " + json);
        }
    }

    @Override
    public Gson getGson() {
        return gson;
    }

    /**
     * Used through setQuestionSubmittalStatus to store "pageSubmittalStatus_<uuid>" values in the
     * survey preferences.
     */
    @Override
    public void putIntSharedPreferences(String key, int value) {
        if (context == null) return;

        SharedPreferences sP = context.getSharedPreferences(SHARED_PREFERENCES_SURVEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sP.edit();
        e.putInt(key, value);
        e.apply();
    }

    @Override
    public RequestQueue getRequestQueue() {
        // The shared queue, taken on first use. It stays null without a context, so
        // addToRequestQueue needs one.
        if (requestQueue == null && context != null) {
            requestQueue = super.getRequestQueue();
        }
        return requestQueue;
    }

    /**
     * Every request goes to the queue from getRequestQueue, which is null when there is no
     * context.
     */
    @Override
    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    // packetize json results
    public static String packageJSONAnswers(String answersJSON) {
        // Wraps the answer fragment as an escaped string inside
        // {"survey_answer":{"answers_json":...}}. Backslashes are doubled before quotes are
        // escaped, so the backslashes added for quotes are not doubled again. "[]" is embedded as
        // it is, and anything else gets braces: "q1":"a" becomes
        // {"survey_answer":{"answers_json":"{\"q1\":\"a\"}"}}.
        if (answersJSON.equals("[]"))
            answersJSON = "{\"survey_answer\":{\"answers_json\":\"" + answersJSON.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}}";
        else
            answersJSON = "{\"survey_answer\":{\"answers_json\":\"{" + answersJSON.replace("\\", "\\\\").replace("\"", "\\\"") + "}\"}}";

        return answersJSON;
    }

    /**
     * Records the status in two places: in preferences through the shared instance, and on this
     * instance's question object. Calling getInstanceForMySurvey can reload the shared instance
     * when its last UUID differs from this survey's. The question must exist in surveyData,
     * because the lookup result is used directly.
     */
    public void setQuestionSubmittalStatus(String questionUuid, int submittalStatus) {
        if (context == null)
            return;

        LoggingUtils.logd("Setting submittal status for questionUUID " + questionUuid + " to " + submittalStatus);

        MySurveyState st1 = MySurveyState.getInstanceForMySurvey(surveyUUID, context);
        st1.putIntSharedPreferences(PREFERENCE_PAGE_SUMBITTAL_STATUS + "_" + questionUuid, submittalStatus);
        SurveyQuestion pageQuestion = surveyData.getQuestionByUUID(questionUuid);
        pageQuestion.setSubmittalStatus(submittalStatus);
    }

    /**
     * Treats each top-level key as a question UUID and skips keys with no matching question. The
     * whole object is passed on, so the per-question parser picks out its own value. The flag is
     * forwarded as fromRemote. Any exception ends the loop and is only logged, so later keys are
     * not processed.
     */
    @Override
    public void synchronizeAnswers(JSONObject obj, boolean bUpload) {
        try {
            Iterator<String> it = obj.keys();
            while (it.hasNext()) {
                String questionUuid = it.next();
                SurveyQuestion question = surveyData.getQuestionByUUID(questionUuid);
                if (question != null)
                    synchronizeAnswers(question, obj, bUpload);
            }
        } catch (Exception e) {
            LoggingUtils.logd("Error while syncing synchronizeAnswers: " + e);
        }
    }

    /**
     * Extracts the value stored under the question's name and rebuilds it as a "name":value
     * fragment. When that text differs from the question's current answer JSON, the question's
     * answers are rebuilt from the value. With fromRemote set, the rebuilt answer is also
     * persisted and every page showing the question is broadcast.
     */
    @Override
    public void synchronizeAnswers(SurveyQuestion question, JSONObject obj, boolean fromRemote) {
        if (context == null)
            return;

        LoggingUtils.logd("synchronize answers for question " + question.getName());

        String questionName = question.getName();
        // The parser reports whether the value is an array, a string, or an object, which is read
        // through objectValue.
        JSONValueParser parser = new JSONValueParser(obj, questionName);

        LoggingUtils.logd("Question name found: " + questionName + ", value: " + parser.stringValue);

        // format
        String remoteJson;
        // Builds the text that is compared with question.getAnswerJSON(). Only string values are
        // quoted: string a gives "q1":"a", and an array gives "q1":["a","b"].
        if (parser.isArray)
            remoteJson = "\"" + questionName + "\":" + parser.stringValue;
        else if (parser.isString)
            remoteJson = "\"" + questionName + "\":\"" + parser.stringValue + "\"";
        else
            remoteJson = "\"" + questionName + "\":" + parser.stringValue;

        String localJson = question.getAnswerJSON();
        LoggingUtils.logd("json remote/local " + remoteJson + " / " + localJson);

        try {

            // if not equal, parse result from server
            if (!localJson.equals(remoteJson)) {
                // The reset that follows clears the old answers, so the question ends up holding
                // only the incoming values.
                LoggingUtils.logd("found different answer json, is remote: " + fromRemote);

                // question check box of server and local
                question.resetAnswers();

                if (parser.isArray) {
                    // array was returned
                    for (int i = 0; i < parser.arrayValue.length(); i++) {
                        // Only string elements become answers, so numbers or nested values in the
                        // array are dropped.
                        Object o = parser.arrayValue.get(i);
                        if (o instanceof String)
                            question.addAnswer((String) o);
                    }
                } else if (parser.isString)
                    question.addAnswer(parser.stringValue);
                else {
                    // not an array/json, matrix possibly
                    if (question.getRows() != null) {
                        // Matrix values map row value to column answer, so {"r1":"c2"} sets "c2"
                        // at the column index of c2 and the row index of r1. Rows missing from the
                        // object are left empty.
                        LoggingUtils.logd("parsing matrix type");
                        for (SurveyRow row : question.getRows()) {
                            if (question.getType().equals("matrix")) {
                                if (parser.objectValue.has(row.getValue())) {
                                    String columnAnswer = parser.objectValue.getString(row.getValue());
                                    LoggingUtils.logd("found row value " + row.getValue() + " : " + columnAnswer);
                                    int rowIx = question.getRowIx(row.getValue());
                                    int columnIx = question.getColumnIx(columnAnswer);
                                    question.setAnswerValue(columnIx, rowIx, columnAnswer);
                                }
                            } else if (question.getType().equals("matrixdropdown")) {
                                // In matrixdropdown each row maps to an object keyed by column
                                // name, and the value is either an array of choices or a single
                                // value.
                                if (!parser.objectValue.has(row.getValue()))
                                    continue;
                                JSONObject object = parser.objectValue.getJSONObject(row.getValue());
                                LoggingUtils.logd("matrix dropdown, found row object for " + row.getValue());

                                // The column index comes from position in getColumns(). Because i
                                // advances for every column, including ones with no value, it
                                // keeps matching that position.
                                int i = 0;
                                for (SurveyColumn col : question.getColumns()) {
                                    if (object.has(col.getName())) {
                                        int rowIx = question.getRowIx(row.getValue());
                                        LoggingUtils.logd("found value(s) for column " + col.getName());
                                        try {
                                            // getJSONArray throws when the value is not an array,
                                            // and control then falls through to the single-value
                                            // branch.
                                            JSONArray objectArray = object.getJSONArray(col.getName());
                                            LoggingUtils.logd("is an array value");
                                            for (int j = 0; j < objectArray.length(); j++) {
                                                String strValue = objectArray.getString(j);
                                                // Array entries that are not among the column's
                                                // choice values are skipped.
                                                if (col.getChoicesValues().contains(strValue)) {
                                                    LoggingUtils.logd("found answer " + strValue + " col " + i + " row " + rowIx);
                                                    question.addAnswerValue(i, rowIx, strValue);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            // not an array
                                            LoggingUtils.logd("not an array value");
                                            try {
                                                // Android's org.json getString converts numbers and
                                                // booleans to text, so a non-string scalar is also
                                                // stored here.
                                                String strValue = object.getString(col.getName());
                                                question.setAnswerValue(i, rowIx, strValue);
                                                LoggingUtils.logd("string value found " + strValue + " col " + i + " row " + rowIx);
                                            }
                                            catch (JSONException ex) {
                                                // not a string
                                                LoggingUtils.logd("not a string value");
                                                try {
                                                    Class type = object.getClass();
                                                    LoggingUtils.logd("type is " + String.valueOf(type));
                                                    String value = null;
                                                    value = object.getString(col.getName());
                                                    question.setAnswerValue(i, rowIx, value);
                                                    LoggingUtils.logd("string value found " + value + " col " + i + " row " + rowIx);
                                                } catch (JSONException ex1) {
                                                    // neither json array or string
                                                    LoggingUtils.logd("can't parse");
                                                }
                                            }
                                        }
                                    }
                                    i++;
                                }
                            }
                        }
                    }
                }

                // Only downloaded answers are written back to preferences and announced. A local
                // sync just refreshes the question object.
                if (fromRemote) {
                    // persist questions
                    persistQuestion(question.getAnswerJSON(), question.getName());

                    // update all pages affected
                    for (int pageId : surveyData.getPagesOfQuestion(question.getName())) {
                        // Each broadcast carries one page id under INTENT_SURVEY_PAGE_UPDATE, so
                        // receivers can refresh only the pages that show this question.
                        Intent intent = new Intent("BROADCAST_SURVEY_DOWNLOAD_FINISHED");
                        intent.putExtra(INTENT_SURVEY_PAGE_UPDATE, pageId);
                        context.sendBroadcast(intent);
                    }
                }
            } else
                LoggingUtils.logd("no differences found in json");

        } catch (JSONException e) {
            // A JSONException during the rebuild ends it for this question, which keeps only the
            // answers set before the failure.
            LoggingUtils.loge("Error parsing json " + e.getMessage(), e);
        }
    }

    /**
     * Walks every element of every page and posts each one whose stored status is DIRTY or
     * SUBMITTING and whose answer JSON is not empty. Each post marks the question SUBMITTING, then
     * CLEAN on success or DIRTY on error, so a failed question is picked up again on the next
     * call.
     */
    public void submitDirtyQuestions() {
        // Nothing is sent while no survey is loaded.
        if (context == null || surveyData == null)
            return;

        for (SurveyPage page : surveyData.getPages()) {
            for (final SurveyQuestion question : page.getElements()) {

                // The status is read from preferences rather than from the question object.
                if (question.getSubmittalStatus(context) == SUBMITTAL_STATUS_DIRTY || question.getSubmittalStatus(context) == SUBMITTAL_STATUS_SUBMITTING) {
                    // note that question.getSubmittalStatus retrieves data from SharePreference
                    // which the current question object does not carry

                    // not uploaded or dirty
                    String json = question.getAnswerJSON();
                    if (json.equals("")) {
                        LoggingUtils.logd("No dirty questions found in question " + question.getName());
                        continue;
                    }

                    // Turns the fragment into the request body format; see packageJSONAnswers for
                    // an example.
                    json = packageJSONAnswers(json);
                    LoggingUtils.logd("Answer json is " + json);

                    // A parse failure is only logged, and the request is still built with a null
                    // body object.
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(json);
                    } catch (JSONException e) {
                        LoggingUtils.logd("Cannot parse json " + e.getMessage());
                    }

                    SurveyJsonObjectRequest jsObjRequest = new SurveyJsonObjectRequest
                            (context, Request.Method.POST, urlPost, jsonObj,
                                    new Response.Listener<JSONObject>() {

                                        @Override
                                        public void onResponse(Request request, JSONObject response, Response networkResponse) {
                                            // Success sets CLEAN whatever status is stored,
                                            // including for cached responses, unlike the check in
                                            // uploadSurveyAnswerToBackend.
                                            LoggingUtils.logd("Response JSON " + response);

                                            // set status
                                            setQuestionSubmittalStatus(question.getName(), SUBMITTAL_STATUS_CLEAN);
                                        }
                                    }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(Request request, VolleyError error) {
                                    LoggingUtils.logd("Response json ERROR submitDirtyQuestions " + error.getMessage());
                                    // state dirty
                                    setQuestionSubmittalStatus(question.getName(), SUBMITTAL_STATUS_DIRTY);

                                    NetworkResponse networkResponse = error.networkResponse;
                                    if (error.networkResponse != null) {
                                        LoggingUtils.logd("Status code: " + networkResponse.statusCode);
                                        int status = networkResponse.statusCode;
                                    }
                                }
                            });

                    // Set before queuing, so the status is already SUBMITTING when either callback
                    // runs.
                    setQuestionSubmittalStatus(question.getName(), SUBMITTAL_STATUS_SUBMITTING);

                    addToRequestQueue(jsObjRequest);

                }
            }
        }

    }


    /**
     * Same download with no observer to notify.
     */
    public void downloadSurveyAnswersFromBackend() {
        downloadSurveyAnswersFromBackend(null);
    }

    /**
     * Sends a GET for all of this survey's answers. The fresh object goes to synchronizeAnswers as
     * remote data, so changed questions are persisted and broadcast. The observer is then called
     * with a null Observable and the response. Errors are only logged, and the observer is not
     * called.
     */
    public void downloadSurveyAnswersFromBackend(final Observer observer) {
        if (context == null) return;

        LoggingUtils.logd("downloadSurveyAnswersFromBackend ... " + urlGet);

        SurveyJsonObjectRequest jsObjRequest = new SurveyJsonObjectRequest
                (context, Request.Method.GET, urlGet, null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(Request request, JSONObject response, Response networkResponse) {
                                // Responses marked as cached are ignored, so neither the sync nor
                                // the observer runs for them.
                                if (networkResponse.isCachedResponse())
                                    return;

                                LoggingUtils.logd("Response JSON " + response);
                                synchronizeAnswers(response, true);

                                // notify observer
                                if (observer != null)
                                    observer.update(null, networkResponse);
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(Request request, VolleyError error) {

                        LoggingUtils.logd("Response json ERROR downloadSurveyAnswersFromBackend " + error.getMessage());

                        NetworkResponse networkResponse = error.networkResponse;
                        if (error.networkResponse != null) {
                            LoggingUtils.logd("Status code: " + networkResponse.statusCode);
                        }
                    }
                });
        addToRequestQueue(jsObjRequest);
    }

    /**
     * Posts one question's JSON, which should already be in packaged form. If it does not parse as
     * an object, the body is null. Errors always set DIRTY, so submitDirtyQuestions retries the
     * question later.
     */
    public void uploadSurveyAnswerToBackend(final String questionUuid, String json) {
        if (context == null) return;

        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(json);
        } catch (JSONException e) {
            LoggingUtils.logd("Cannot parse json " + e.getMessage());
        }

        SurveyJsonObjectRequest jsObjRequest = new SurveyJsonObjectRequest
                (context, Request.Method.POST, urlPost, jsonObj,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(Request request, JSONObject response, Response networkResponse) {
                                // A cached response leaves the status at SUBMITTING, so the next
                                // submitDirtyQuestions call posts the question again.
                                if (networkResponse.isCachedResponse())
                                    return;

                                LoggingUtils.logd("Response JSON " + response);
                                SharedPreferences sP = context.getSharedPreferences(SHARED_PREFERENCES_SURVEY, Context.MODE_PRIVATE);
                                // Success clears the status only if it is still SUBMITTING, so a
                                // DIRTY mark set in the meantime survives. A missing status reads
                                // as CLEAN.
                                if (sP.getInt(PREFERENCE_PAGE_SUMBITTAL_STATUS + "_" + questionUuid, SUBMITTAL_STATUS_CLEAN) ==
                                        SUBMITTAL_STATUS_SUBMITTING) {
                                    MySurveyState st1 = MySurveyState.getInstanceForMySurvey(surveyUUID, context);
                                    st1.setQuestionSubmittalStatus(questionUuid, SUBMITTAL_STATUS_CLEAN);
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(Request request, VolleyError error) {

                        LoggingUtils.logd("Response json ERROR submitDirtyQuestions " + error.getMessage());
                        // state dirty
                        MySurveyState st1 = MySurveyState.getInstanceForMySurvey(surveyUUID, context);
                        st1.setQuestionSubmittalStatus(questionUuid, SUBMITTAL_STATUS_DIRTY);

                        NetworkResponse networkResponse = error.networkResponse;
                        if (error.networkResponse != null) {
                            LoggingUtils.logd("Status code: " + networkResponse.statusCode);
                            int status = networkResponse.statusCode;
                        }
                    }
                });


        // Marked SUBMITTING before queuing, which is the value the success check above compares
        // against.
        MySurveyState st1 = MySurveyState.getInstanceForMySurvey(surveyUUID, context);
        st1.setQuestionSubmittalStatus(questionUuid, SUBMITTAL_STATUS_SUBMITTING);

        addToRequestQueue(jsObjRequest);
    }

    @Override
    public String getFirstPageHtml() {
        return firstPageHtml;
    }

    @Override
    public String getFirstPageButtonText() {
        return firstPageButtonText;
    }

    @Override
    public String getLastPageHtml() {
        return lastPageHtml;
    }

    @Override
    public String getLastPageButtonText() {
        return lastPageButtonText;
    }

    @Override
    public String getLastPageButtonTarget() {
        return lastPageButtonTarget;
    }

    /**
     * The UUID last passed to instantiateSurvey, set even when that survey was not found in the
     * database.
     */
    @Override
    public String getSurveyUUID() {
        return this.surveyUUID;
    }
}
