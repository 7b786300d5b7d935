/*
 * Holds one survey's record as eight strings and builds it from one of three sources: a JSON
 * object, a database cursor row or a ContentValues map. Static helpers run queries from
 * DBQueriesProvider through DBQuery.toCursor. They either hand the open cursor to the caller or
 * read its first row into a Survey and close it. Fields are set only in the constructor and read
 * through getters. SurveyState parses the data string and copies the page texts from here.
 */
package com.meldavo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meldavo.database.generated.EntityColumns;
import com.meldavo.utils.Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Survey implements Serializable {

    private String uuid;
    /**
     * Survey body as text, kept unparsed; SurveyState turns it into SurveyData with Gson.
     */
    private String data;
    private String title;
    private String firstPageHtml;
    private String firstPageButtonText;
    private String lastPageHtml;
    private String lastPageButtonText;
    private String lastPageButtonTarget;

    public Survey(String uuid, String title, String data, String firstPageHtml, String firstPageButtonText, String lastPageHtml, String lastPageButtonText, String lastPageButtonTarget) {
        this.uuid = uuid;
        // Only the title goes through Utils.getNonNullString; the other seven are stored as given,
        // so they can be null, for example when a ContentValues key is absent or a cursor column
        // holds null.
        this.title = Utils.getNonNullString(title);
        this.data = data;
        this.firstPageHtml = firstPageHtml;
        this.firstPageButtonText = firstPageButtonText;
        this.lastPageHtml = lastPageHtml;
        this.lastPageButtonText = lastPageButtonText;
        this.lastPageButtonTarget = lastPageButtonTarget;
    }

    /**
     * Reads the UUID column from the first row of the all-surveys query, and returns null when the
     * cursor is null or empty. The cursor is closed before returning.
     */
    public static String getFirstSurveyUUID(Context context) {
        String surveyUUID = null;
        Cursor cursor = getSurveyCursor(context);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                surveyUUID = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));
            }
            cursor.close();
        }
        return surveyUUID;
    }

    /**
     * The caller owns the returned cursor and must close it; callers in this class check it for
     * null first.
     */
    public static Cursor getSurveyCursor(Context context) {
        DBQuery dbQuery = DBQueriesProvider.getAllSurveyQuery(context);
        return dbQuery.toCursor(context);
    }

    /**
     * Same contract as getSurveyCursor, limited to the survey with the given UUID; getSurveyFromDB
     * runs the same query.
     */
    public static Cursor getCursor(Context context, String uuid) {
        DBQuery dbQuery = DBQueriesProvider.getSurveyQuery(context, uuid);
        return dbQuery.toCursor(context);
    }

    /**
     * Reads the first row through getSurveyFromCursor and closes the cursor; returns null when the
     * cursor is null or has no rows.
     */
    public static Survey getSurveyFromDB(Context context, String uuid) {
        DBQuery dbQuery = DBQueriesProvider.getSurveyQuery(context, uuid);
        Cursor cursor = dbQuery.toCursor(context);
        Survey survey = null;
        if (cursor != null) {
            survey = getSurveyFromCursor(cursor);
            cursor.close();
        }
        return survey;
    }

    /**
     * A null object gives null. Otherwise eight snake_case keys, such as first_page_button_text,
     * are read through Utils.getStringFromJSON and passed in constructor order, where title comes
     * before data.
     */
    public static Survey getSurveyFromJSON(JSONObject jsonObject) throws JSONException {
        Survey survey = null;
        if (jsonObject != null) {
            String uuid = Utils.getStringFromJSON(jsonObject, "uuid");
            String data = Utils.getStringFromJSON(jsonObject, "data");
            String title = Utils.getStringFromJSON(jsonObject, "title");
            String firstPageHtml = Utils.getStringFromJSON(jsonObject, "first_page_html");
            String firstPageButtonText = Utils.getStringFromJSON(jsonObject, "first_page_button_text");
            String lastPageHtml = Utils.getStringFromJSON(jsonObject, "last_page_html");
            String lastPageButtonText = Utils.getStringFromJSON(jsonObject, "last_page_button_text");
            String lastPageButtonTarget = Utils.getStringFromJSON(jsonObject, "last_page_button_target");
            survey = new Survey(
                    uuid,
                    title,
                    data,
                    firstPageHtml,
                    firstPageButtonText,
                    lastPageHtml,
                    lastPageButtonText,
                    lastPageButtonTarget);
        }
        return survey;
    }

    /**
     * Moves to the first row itself, so the cursor's earlier position does not matter and only one
     * row is read; an empty cursor gives null. The cursor is left open for the caller to close.
     * The query is expected to select all eight columns, since getColumnIndex returns -1 for a
     * column the cursor lacks.
     */
    public static Survey getSurveyFromCursor(Cursor cursor) {
        Survey result = null;
        if (cursor.moveToFirst()) {
            String uuid = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));
            String title = cursor.getString(cursor.getColumnIndex(EntityColumns.TITLE));
            String data = cursor.getString(cursor.getColumnIndex(EntityColumns.SURVEY_DATA));
            String firstPageHtml = cursor.getString(cursor.getColumnIndex(EntityColumns.FIRST_PAGE_HTML));
            String firstPageButtonText = cursor.getString(cursor.getColumnIndex(EntityColumns.FIRST_PAGE_BUTTON_TEXT));
            String lastPageHtml = cursor.getString(cursor.getColumnIndex(EntityColumns.LAST_PAGE_HTML));
            String lastPageButtonText = cursor.getString(cursor.getColumnIndex(EntityColumns.LAST_PAGE_BUTTON_TEXT));
            String lastPageButtonTarget = cursor.getString(cursor.getColumnIndex(EntityColumns.LAST_PAGE_BUTTON_TARGET));

            result = new Survey(
                    uuid,
                    title,
                    data,
                    firstPageHtml,
                    firstPageButtonText,
                    lastPageHtml,
                    lastPageButtonText,
                    lastPageButtonTarget);
        }
        return result;
    }


    /**
     * Never returns null: each absent key simply becomes a null field.
     */
    public static Survey getSurveyFromContentValues(ContentValues contentValues) {
        String uuid = contentValues.getAsString(EntityColumns.UUID);
        String title = contentValues.getAsString(EntityColumns.TITLE);
        String data = contentValues.getAsString(EntityColumns.SURVEY_DATA);
        String firstPageHtml = contentValues.getAsString(EntityColumns.FIRST_PAGE_HTML);
        String firstPageButtonText = contentValues.getAsString(EntityColumns.FIRST_PAGE_BUTTON_TEXT);
        String lastPageHtml = contentValues.getAsString(EntityColumns.LAST_PAGE_HTML);
        String lastPageButtonText = contentValues.getAsString(EntityColumns.LAST_PAGE_BUTTON_TEXT);
        String lastPageButtonTarget = contentValues.getAsString(EntityColumns.LAST_PAGE_BUTTON_TARGET);

        return new Survey(
                uuid,
                title,
                data,
                firstPageHtml,
                firstPageButtonText,
                lastPageHtml,
                lastPageButtonText,
                lastPageButtonTarget);
    }

    public String getUuid() {
        return uuid;
    }

    public String getData() {
        return data;
    }

    /**
     * Returns a shortened copy; the stored title keeps its full text, including for serialization.
     * Titles of 8 characters or fewer are kept. "Customer Survey" becomes "Customer...". Every call
     * cuts from the stored title, so the result is stable.
     */
    public String getTitle() {
        // The cut is trimmed before the ellipsis is added, so "Event A Feedback" is cut to "Event
        // A ", which becomes "Event A...".
        if (title != null && title.length() > 8) {
            return title.substring(0, 8).trim() + "...";
        }
        return title;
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
}
