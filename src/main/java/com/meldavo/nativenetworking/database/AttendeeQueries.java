/*
 * Stores and reads event attendees in the ATTENDEES table of the shared user database, together
 * with their links to event sections in ATTENDEE_SECTION_ATTENDEES. getInstance hands out one
 * shared object and refreshes the application context kept on it. That context is used to parse
 * attendees from JSON and to start a matching-score recalculation whenever the logged attendee's
 * own row is stored. insertAttendees syncs a section: each JSON entry is updated in place or
 * inserted, linked to the section, and attendees no longer listed under that section label are
 * then removed. Read methods either build attendee lists and close their cursors, or return open
 * cursors ordered by attendeeOrderSubQuery.
 */
package com.meldavo.nativenetworking.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.nativenetworking.communication.UpdateMatchingScoreForAllTask;
import com.meldavo.user_database.UserDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeQueries {

    /**
     * The database used as the underlying data store
     */
    private UserDatabaseHelper userDb = null;
    /**
     * Only getInstance assigns this, as the caller's application context. When it is null,
     * attendeeFromJSON receives null and no matching-score task is started.
     */
    private Context context = null;

    /**
     * Column definitions in "NAME TYPE" form. UUID is the primary key with ON CONFLICT REPLACE, so
     * in SQLite a second row with the same UUID replaces the stored one instead of failing.
     */
    public final static String[] columns = {
            "_id INTEGER"
            , "UUID TEXT PRIMARY KEY ON CONFLICT REPLACE"
            , "TITLE TEXT"
            , "FULL_NAME TEXT"
            , "FIRST_NAME TEXT"
            , "LAST_NAME TEXT"
            , "COMPANY TEXT"
            , "POSITION TEXT"
            , "TAGS TEXT"
            , "URL TEXT"
            , "TABLE_IMAGE_URL TEXT"
            , "IMAGE_URL TEXT"
            , "DETAIL_IMAGE_URL TEXT"
            , "ABOUT_ME TEXT"
            , "ABOUT_MY_COMPANY TEXT"
            , "PHONE TEXT"
            , "EMAIL TEXT"
            , "WEBSITES TEXT"
            , "TWITTER TEXT"
            , "XING TEXT"
            , "LINKEDIN TEXT"
            , "ETAG TEXT"
            , "DETAILS_FETCHED INTEGER"
            , "MATCHING_SCORE INTEGER"
            , "SURVEY_ANSWERS_JSON_PAYLOAD TEXT"
            , "JOB_TITLE INTEGER"
    };

    /**
     * volatile so the double-checked locking in getInstance never exposes a half-built instance to
     * another thread.
     */
    private static volatile AttendeeQueries instance = null;

    /**
     * Keeps the shared UserDatabaseHelper. The context field is left null here and is filled in by
     * getInstance.
     */
    public AttendeeQueries(Context context){
        this.userDb = UserDatabaseHelper.getInstance(context);
    }

    /**
     * The instance is created once under the class lock; the context given on that first call only
     * reaches UserDatabaseHelper.getInstance. Every call, including later ones, overwrites the
     * stored context with the caller's application context, or with null when null is passed.
     */
    public static AttendeeQueries getInstance(Context context) {
        if (instance == null) {
            synchronized (AttendeeQueries.class) {
                if (instance == null) {
                    instance = new AttendeeQueries(context);
                }
            }
        }
        instance.context = context == null ? null : context.getApplicationContext();
        return instance;
    }

    /**
     * A null uuid returns null without querying. Only the first matching row is read, and the
     * cursor is closed whether or not a row was found.
     */
    public Attendee getAttendee(String theUuid){
        if (theUuid == null) return null;
        LoggingUtils.logd("getAttendee 1 " + theUuid);
        Cursor aCursor = this.userDb.query("ATTENDEES"
            , " WHERE UUID=" + DatabaseUtils.sqlEscapeString(theUuid));
        Attendee anAttendee = null;
        if (aCursor != null && aCursor.moveToFirst()) {
            anAttendee = Attendee.attendeeFromCursor(aCursor);
        }
        if (aCursor != null) aCursor.close();
        return anAttendee;
    }

    /**
     * Lists every attendee except the logged one, leaving out anyone who is the remote attendee of
     * a meeting with STATUS 1 or 2. The highest MATCHING_SCORE comes first. Returns null when
     * rawQuery gives no cursor, otherwise a list that may be empty.
     */
    public List<Attendee> getAllOtherAttendeesWithoutMeetings(){
        String theUUID = null;
        if (EventsManager.getInstance().getLoggedAttendee() == null) {
            theUUID = null;
        } else {
            theUUID = EventsManager.getInstance().getLoggedAttendee().getUuid();
        }
        String theQuery = "";
        // The fragment ends in " AND " so it chains onto the NOT IN condition. For uuid a1 the
        // clause reads " WHERE ate.UUID <> 'a1' AND  ate.UUID NOT IN (...)". With no logged
        // attendee the WHERE starts directly with NOT IN.
        if(theUUID != null){
            theQuery = " ate.UUID <> '" + theUUID + "' AND ";
        }
        String query = "SELECT ate.* FROM ATTENDEES ate"
                + " WHERE" + theQuery + " ate.UUID NOT IN ( "
                + "SELECT mea.REMOTE_ATTENDEE_UUID FROM MEETING mea"
                + " WHERE mea.STATUS = 1 OR mea.STATUS = 2 )"
                + " ORDER By MATCHING_SCORE DESC";
        Cursor cursor = userDb.rawQuery(query);
        if (cursor == null) {
            return null;
        }
        List<Attendee> attendees = new ArrayList<Attendee>();
        while (cursor.moveToNext()) {
            attendees.add(Attendee.attendeeFromCursor(cursor));
        }
        cursor.close();
        return attendees;
    }

    /**
     * Reads every stored attendee regardless of event or section, highest MATCHING_SCORE first.
     */
    public List<Attendee> getAllAttendees(){
        String query = "SELECT * FROM ATTENDEES"
                + " ORDER By MATCHING_SCORE DESC";
        Cursor cursor = userDb.rawQuery(query);
        if (cursor == null) {
            return null;
        }
        List<Attendee> attendees = new ArrayList<Attendee>();
        while (cursor.moveToNext()) {
            attendees.add(Attendee.attendeeFromCursor(cursor));
        }
        cursor.close();
        return attendees;
    }

    /**
     * A non-null argument is inserted verbatim after WHERE, before the LAST_NAME ordering. A null
     * argument passes only the ordering clause.
     */
    public List<Attendee> getAttendeesInAlphabeticOrder(String theWhereOrEmpty){
        String theQuery = " ORDER By LAST_NAME ASC";
        if (theWhereOrEmpty != null) {
            theQuery = " WHERE " + theWhereOrEmpty + theQuery;
        }
        Cursor cursor = userDb.query("ATTENDEES", theQuery);
        if (cursor == null) {
            return null;
        }
        List<Attendee> attendees = new ArrayList<Attendee>();
        while (cursor.moveToNext()) {
            attendees.add(Attendee.attendeeFromCursor(cursor));
        }
        cursor.close();
        return attendees;
    }

    /**
     * theWhere is used as a raw SQL condition. With null, SQLiteDatabase.delete removes every row.
     * Returns true only if at least one row was deleted.
     */
    public boolean deleteAttendees(String theWhere){
        SQLiteDatabase db = userDb.getWritableDatabase();

        int deletedRows = db.delete("ATTENDEES", theWhere, null);
        return deletedRows > 0;
    }

    // Deletes the attendees of the labelled section of the current event, keeping the given ones.
    // attendeeUuidAsCommaSeparatedString format: 'uuid1','uuid2'
    public boolean deleteAttendeesByLabel(String theAttributeName, String theAttendeeUuidAsCommaSeparatedString){
        // Without a current event nothing is deleted and false is returned. String.valueOf turns a
        // null label or event uuid into the text null before escaping.
        Event event = EventsManager.getInstance().getCurrentEvent();
        if(event == null) return false;
        String theEventUUID = event.getUuid();

        String theSections = "(SELECT UUID FROM ATTENDEE_SECTIONS"
                + " WHERE LABEL=" + DatabaseUtils.sqlEscapeString(String.valueOf(theAttributeName))
                + " AND EVENT_UUID=" + DatabaseUtils.sqlEscapeString(String.valueOf(theEventUUID)) + ")";
        String theLinks = "ATTENDEE_SECTION_UUID IN " + theSections;

        // When the keep list is null, every link to the labelled sections is targeted, not just
        // the links of unlisted attendees.
        if(theAttendeeUuidAsCommaSeparatedString != null){
            theLinks += " AND ATTENDEE_UUID NOT IN (" +theAttendeeUuidAsCommaSeparatedString + ")";
        }

        // Attendees still related to another section keep their row; only their relation to this section is removed
        String where = "UUID IN (SELECT ATTENDEE_UUID FROM ATTENDEE_SECTION_ATTENDEES WHERE " + theLinks + ")"
                + " AND UUID NOT IN (SELECT ATTENDEE_UUID FROM ATTENDEE_SECTION_ATTENDEES"
                + " WHERE ATTENDEE_SECTION_UUID NOT IN " + theSections + ")";

        // Attendee rows must be deleted before the links, because the WHERE reads
        // ATTENDEE_SECTION_ATTENDEES. Removing the links first would leave the IN subquery empty,
        // and no attendee row would be deleted. True is returned if either step removed something.
        boolean isDeletedAttendeesByLabel = this.deleteAttendees(where);
        int deletedLinks = userDb.getWritableDatabase().delete("ATTENDEE_SECTION_ATTENDEES", theLinks, null);
        return isDeletedAttendeesByLabel || deletedLinks > 0;
    }

    /** An attendee may be present in more than one section, so the same attendee uuid can be fetched for each of those sections.
     * The update-or-insert step updates an already stored attendee instead of inserting it again.
     * @param theAttendees is the list of attendees to be related to this theSectionLabel
     * @throws JSONException
     */
    public void insertAttendees(String theAttendeeMeetingsSectionUuid, String theSectionLabel, JSONArray theAttendees, boolean notify) throws JSONException {
        // Opens the writable database before the loop; the returned handle is not kept.
        userDb.getWritableDatabase();
        JSONObject aJson = null;
        Attendee newAttendee = null;
        StringBuilder theNewAttendeesAsCommaSeparatedString = new StringBuilder();
        for (int i = 0; i < theAttendees.length(); i++){
            // optJSONObject gives null for a missing or non-object entry, and that null is passed
            // on to attendeeFromJSON.
            aJson = theAttendees.optJSONObject(i);
            newAttendee = Attendee.attendeeFromJSON(this.context, aJson , null);

            // Only list-level columns go into these values. An update therefore leaves detail
            // columns of an existing row untouched, such as ABOUT_ME, ETAG and DETAILS_FETCHED.
            ContentValues contentValues =  this.getContentValuesFromPartialAttendee(newAttendee);
            // Insert or update the attendee
            updateOrInsertAttendeeContentValues(contentValues, theAttendeeMeetingsSectionUuid, notify);

            // Each uuid is escaped and quoted, so the finished string looks like 'u1','u2', which
            // is the format deleteAttendeesByLabel expects for its keep list.
            theNewAttendeesAsCommaSeparatedString.append(DatabaseUtils.sqlEscapeString(String.valueOf(newAttendee.getUuid()))).append(",");

            // Starts a matching-score recalculation if this entry is the logged attendee.
            doSomethingIfLoggedAttendee(newAttendee);
        }

        // Deleting the attendees which were not in the list of new attendees.
        if(theNewAttendeesAsCommaSeparatedString.length() > 0) {
            theNewAttendeesAsCommaSeparatedString.deleteCharAt(theNewAttendeesAsCommaSeparatedString.length() - 1); // remove the extra comma after the last entry
            deleteAttendeesByLabel(theSectionLabel, theNewAttendeesAsCommaSeparatedString.toString());
        }
        // Sends one notification keyed by the section label. Notifications per attendee, keyed by
        // uuid, were already sent inside the loop when notify is true and the row was stored.
        if (notify) {
            userDb.notifyObserversOnUIThread(theSectionLabel);
        }
    }

    // Update the matching score for this user
    public void doSomethingIfLoggedAttendee(Attendee newAttendee){
        if (newAttendee != null && EventsManager.getInstance().getLoggedAttendee() != null) {
            if(EventsManager.getInstance().getLoggedAttendee().getUuid().equals(newAttendee.getUuid()) && this.context != null){
                    new UpdateMatchingScoreForAllTask(this.context).execute();
            }
        }
    }

    /**
     * Same check as the Attendee overload but on a bare uuid. insertOrReplaceAttendee uses it, so
     * it also works when only ContentValues are at hand.
     */
    public void doSomethingIfLoggedAttendee(String newAttendeeUuid){
        if (newAttendeeUuid != null && EventsManager.getInstance().getLoggedAttendee() != null) {
            if(EventsManager.getInstance().getLoggedAttendee().getUuid().equals(newAttendeeUuid) && this.context != null){
                new UpdateMatchingScoreForAllTask(this.context).execute();
            }
        }
    }

    /**
     * Full values include every detail column and set DETAILS_FETCHED to 1.
     */
    public void insertOrReplaceFullAttendee(Attendee theAttendee, String theSectionUuid, boolean notify){
        ContentValues contentValues = this.getContentValuesFromFullAttendee(theAttendee);
        insertOrReplaceAttendee(contentValues, theSectionUuid, notify);
    }

    /**
     * Stores through the helper's insertOrReplace rather than update-then-insert. The section link
     * is written only when both uuids are non-empty. When notify is true the notification is sent
     * without checking whether the store succeeded.
     */
    public void insertOrReplaceAttendee(ContentValues cvAttendee, String theSectionUuid, boolean notify) {
        String theAttendeeUuid = cvAttendee.getAsString("UUID");
        userDb.insertOrReplace("ATTENDEES", cvAttendee );
        LoggingUtils.logd("###insertOrReplaceAttendee " + theAttendeeUuid + " " + theSectionUuid);
        if(!TextUtils.isEmpty(theAttendeeUuid) && !TextUtils.isEmpty(theSectionUuid)){
            ContentValues meetingContentValues = new ContentValues();
            meetingContentValues.put("ATTENDEE_UUID", theAttendeeUuid);
            meetingContentValues.put("ATTENDEE_SECTION_UUID", theSectionUuid);
            userDb.insertOrReplace("ATTENDEE_SECTION_ATTENDEES", meetingContentValues);
        }
        if (notify)  {
            userDb.notifyObserversOnUIThread(cvAttendee.getAsString("UUID"));
        }
        // Update the matching score for this user
        doSomethingIfLoggedAttendee(theAttendeeUuid);
    }


    /**
     * Passes straight through to updateOrInsertAttendee with the same arguments.
     */
    private void updateOrInsertAttendeeContentValues(ContentValues cvAttendee, String theAttendeeMeetingsSectionUuid, boolean notify){
        updateOrInsertAttendee(cvAttendee, theAttendeeMeetingsSectionUuid, notify);
    }

    /**
     * The uuid notification depends on the update or insert having succeeded. The section link,
     * however, is written even when both failed.
     */
    private void updateOrInsertAttendee(ContentValues cvAttendee, String theAttendeeMeetingsSectionUuid, boolean notify) {
        boolean isUpdatedNotification = false;
        String theAttendeeUuid = cvAttendee.getAsString("UUID");
        isUpdatedNotification = this.insertOrUpdateAttendee(cvAttendee);
        LoggingUtils.logd("###updateOrInsertAttendee " + theAttendeeUuid + " " + theAttendeeMeetingsSectionUuid);
        if(!TextUtils.isEmpty(theAttendeeUuid) && !TextUtils.isEmpty(theAttendeeMeetingsSectionUuid)){
            ContentValues meetingContentValues = new ContentValues();
            meetingContentValues.put("ATTENDEE_UUID", theAttendeeUuid);
            meetingContentValues.put("ATTENDEE_SECTION_UUID", theAttendeeMeetingsSectionUuid);
            userDb.insertOrReplace("ATTENDEE_SECTION_ATTENDEES", meetingContentValues);
        }
        if(notify && isUpdatedNotification){
            userDb.notifyObserversOnUIThread(cvAttendee.getAsString("UUID"));
        }
    }

    /**
     * insert returns -1 on failure. On success the "allConversations" observers are notified
     * whatever notify flag the caller passed.
     */
    private boolean insertAttendee(ContentValues cvAttendee) {
        SQLiteDatabase writableDatabase = userDb.getWritableDatabase();
        long insertResult = writableDatabase.insert("ATTENDEES",
                null,
                cvAttendee
        );
        if (insertResult == -1) return false;
        userDb.notifyObserversOnUIThread("allConversations");
        return true;
    }

    /**
     * Tries the update first, so an existing row keeps the columns that are absent from
     * cvAttendee. It inserts only when no row matched. Returns true if either step stored the row.
     */
    private boolean insertOrUpdateAttendee(ContentValues cvAttendee) {
        boolean wasSuccessfullyUpdated = this.updateAttendeeContentValues(cvAttendee);

        if (!wasSuccessfullyUpdated) {
            wasSuccessfullyUpdated = this.insertAttendee(cvAttendee);
        }

        return wasSuccessfullyUpdated;
    }

    /**
     * Rows are matched on the UUID inside the values themselves, so that column is rewritten with
     * its own value. Zero rows updated means no stored attendee has this uuid.
     */
    private boolean updateAttendeeContentValues(ContentValues cvAttendee) {
        SQLiteDatabase writableDatabase = userDb.getWritableDatabase();

        int updatedRowsCount = writableDatabase.update(
                "ATTENDEES"
                , cvAttendee
                , "UUID = ? "
                , new String[]{cvAttendee.getAsString("UUID")}
        );

        if (updatedRowsCount == 0) {
            return false;
        }

        return true;
    }

    /**
     * Inserts the full column set. On success it notifies "allConversations", as the private
     * overload does.
     */
    public boolean insertAttendee(Attendee attendee){
        SQLiteDatabase writableDatabase = userDb.getWritableDatabase();
        ContentValues cv = getContentValuesFromFullAttendee(attendee);

        long insertResult = writableDatabase.insert("ATTENDEES", null, cv);
        if (insertResult == -1) return false;
        userDb.notifyObserversOnUIThread("allConversations");
        return true;
    }

    /**
     * Every mapped column is overwritten, nulls included. WEBSITES is the exception: a null list
     * leaves out that column and keeps the stored value.
     */
    public boolean updateAttendee(Attendee attendee){
        SQLiteDatabase writableDatabase = userDb.getWritableDatabase();
        ContentValues cv = getContentValuesFromFullAttendee(attendee);

        String selection = "UUID = ? ";
        String[] args = new String[] {attendee.getUuid()};
        int updatedRowsCount = writableDatabase.update(
                "ATTENDEES"
                , cv
                , selection
                , args
        );

        if (updatedRowsCount == 0) return false;
        return true;
    }

    /**
     * Update comes first, so a new row is inserted only when no stored row had this uuid.
     */
    public boolean insertOrUpdateAttendee(Attendee attendee){
        boolean wasSuccessfullyInsertedOrUpdated = this.updateAttendee(attendee);
        if (!wasSuccessfullyInsertedOrUpdated) {
            wasSuccessfullyInsertedOrUpdated = this.insertAttendee (attendee);
        }
        return wasSuccessfullyInsertedOrUpdated;
    }

    /**
     * Returns an open cursor that the caller must close, or null when there is no current event.
     * The LEFT JOIN adds meeting columns, which are null for attendees without a meeting. DISTINCT
     * includes UUID_MEETING, so an attendee with two meetings yields two rows.
     */
    public Cursor getAttendeesWithSectionLabel(String theSectionLabel, String theWhereAdditionalParameters) {
        Event event = EventsManager.getInstance().getCurrentEvent();
        if (event == null) return null;
        String theEventUUID = event.getUuid();

        String query = "SELECT DISTINCT ATTENDEES.*"
                + ", MEETING.STATUS"
                + ", MEETING.INITIATED_BY_REMOTE_ATTENDEE"
                + ", MEETING.UUID AS UUID_MEETING"
                + " FROM ATTENDEES"
                + " INNER JOIN ATTENDEE_SECTION_ATTENDEES"
                + " ON ATTENDEES.UUID"
                + "=ATTENDEE_SECTION_ATTENDEES.ATTENDEE_UUID"
                + " INNER JOIN ATTENDEE_SECTIONS"
                + " ON ATTENDEE_SECTION_ATTENDEES.ATTENDEE_SECTION_UUID"
                + "=ATTENDEE_SECTIONS.UUID"
                + " LEFT JOIN MEETING"
                + " ON ATTENDEES.UUID"
                + "=MEETING.REMOTE_ATTENDEE_UUID"
                + " WHERE ATTENDEE_SECTIONS.LABEL='" + theSectionLabel + "'"
                + " AND ATTENDEE_SECTIONS.EVENT_UUID='" + theEventUUID + "'";
        // The extra condition is wrapped in parentheses so that an OR inside it cannot bypass the
        // label and event filters.
        if (!TextUtils.isEmpty(theWhereAdditionalParameters)) {
            query += " AND (";
            query += theWhereAdditionalParameters;
            query += ")";
        }
        // Produces " ORDER BY MATCHING_SCORE COLLATE LOCALIZED DESC, LAST_NAME COLLATE LOCALIZED
        // ASC, FIRST_NAME ..., UUID ...". UUID is the final tie-breaker, so equal names still get
        // a stable order.
        query += " ORDER BY" + this.attendeeOrderSubQuery(new String[]{"MATCHING_SCORE", "LAST_NAME", "FIRST_NAME", "UUID"});
        return userDb.rawQuery(query);
    }

    /**
     * theFirstSortField e.g. MATCHING_SCORE
     */
    public Cursor getAllAttendees(String theWhereAdditionalParameters, String theFirstSortField) {
        Event event = EventsManager.getInstance().getCurrentEvent();
        if(event == null) return null;
        String theEventUUID = event.getUuid();

        String query = "SELECT DISTINCT ATTENDEES.*  FROM ATTENDEES"
                + " INNER JOIN ATTENDEE_SECTION_ATTENDEES"
                + " ON ATTENDEES.UUID"
                + "=ATTENDEE_SECTION_ATTENDEES.ATTENDEE_UUID"
                + " INNER JOIN ATTENDEE_SECTIONS"
                + " ON ATTENDEE_SECTION_ATTENDEES.ATTENDEE_SECTION_UUID"
                + "=ATTENDEE_SECTIONS.UUID"
                + " LEFT JOIN MEETING"
                + " ON ATTENDEES.UUID=MEETING.REMOTE_ATTENDEE_UUID"
                + " WHERE ATTENDEE_SECTIONS.EVENT_UUID"
                + "='" + theEventUUID + "'";
        if (!TextUtils.isEmpty(theWhereAdditionalParameters)) {
            query += " AND (";
            query += theWhereAdditionalParameters;
            query += ")";
        }
        // With no first sort field the order is by name, with UUID as the tie-breaker. Otherwise
        // the given field comes first and takes its direction from attendeeOrderSubQuery.
        if (theFirstSortField == null) {
            query += " ORDER BY" + this.attendeeOrderSubQuery(new String[]{"LAST_NAME", "FIRST_NAME", "UUID"});
        } else {
            query += " ORDER BY" + this.attendeeOrderSubQuery(new String[]{theFirstSortField, "LAST_NAME", "FIRST_NAME", "UUID"});
        }
        return userDb.rawQuery(query);
    }

    /**
     * Reads the same row as getAttendee but through a raw SELECT. A null uuid is not rejected
     * here: String.valueOf makes it the literal 'null', which normally matches nothing.
     */
    public Attendee retrieveAttendeeWithDetails(String theAttendeeUuid) {
        LoggingUtils.logd("getAttendee 2 " + theAttendeeUuid);
        String queryForAttendeeWithDetails = String.format("SELECT * FROM ATTENDEES WHERE UUID = %s",
                                                DatabaseUtils.sqlEscapeString(String.valueOf(theAttendeeUuid)));
        Cursor anAttendeeCursor = this.userDb.rawQuery(queryForAttendeeWithDetails);

        Attendee anAttendee = null;
        if (anAttendeeCursor != null && anAttendeeCursor.moveToFirst()) {
            anAttendee = Attendee.attendeeFromCursor(anAttendeeCursor);
        }
        if (anAttendeeCursor != null) anAttendeeCursor.close();
        return anAttendee;
    }

    /**
     * Removes links first, then sections, then attendees, clearing every row of all three tables.
     * Returns true whatever the delete counts were.
     */
    public boolean deleteAttendeeDatabaseContents(){
        SQLiteDatabase writableDatabase = userDb.getWritableDatabase();
        writableDatabase.delete(
                "ATTENDEE_SECTION_ATTENDEES"
                , null
                , null
        );
        writableDatabase.delete(
                "ATTENDEE_SECTIONS"
                , null
                , null
        );
        writableDatabase.delete(
                "ATTENDEES"
                , null
                , null
        );
        return true;
    }

    // Content values and attendees
    private ContentValues getContentValuesFromPartialAttendee(Attendee attendee){
        ContentValues cv = new ContentValues();
        cv.put("UUID", attendee.getUuid());
        cv.put("TITLE", attendee.getTitle());
        cv.put("FULL_NAME", attendee.getFullName());
        cv.put("FIRST_NAME", attendee.getFirstName());
        cv.put("LAST_NAME", attendee.getLastName());
        cv.put("COMPANY", attendee.getCompany());
        cv.put("POSITION", attendee.getPosition());
        cv.put("TAGS", attendee.getTags());
        cv.put("URL", attendee.getUrl());
        cv.put("MATCHING_SCORE", attendee.getMatchingScore());
        cv.put("TABLE_IMAGE_URL", attendee.getTableImageUrl());
        return cv;
    }

    /**
     * Always sets DETAILS_FETCHED to 1, marking the row as holding the full detail set.
     */
    private ContentValues getContentValuesFromFullAttendee(Attendee attendee){
        ContentValues cv = new ContentValues();
        cv.put("UUID", attendee.getUuid());
        cv.put("TITLE", attendee.getTitle());
        cv.put("FULL_NAME", attendee.getFullName());
        cv.put("FIRST_NAME", attendee.getFirstName());
        cv.put("LAST_NAME", attendee.getLastName());
        cv.put("COMPANY", attendee.getCompany());
        cv.put("POSITION", attendee.getPosition());
        cv.put("URL", attendee.getUrl());
        cv.put("MATCHING_SCORE", attendee.getMatchingScore());
        cv.put("TABLE_IMAGE_URL", attendee.getTableImageUrl());

        cv.put("IMAGE_URL", attendee.getImageUrl());
        cv.put("DETAIL_IMAGE_URL", attendee.getDetailImageUrl());
        cv.put("ABOUT_ME", attendee.getAboutMe());
        cv.put("ABOUT_MY_COMPANY", attendee.getAboutMyCompany());
        cv.put("TAGS", attendee.getTags());

        cv.put("PHONE", attendee.getPhone());
        cv.put("EMAIL", attendee.getEmail());
        // The website list is joined with "|" as the separator. When the list is null the column
        // is left out rather than cleared.
        if (attendee.getWebSites() != null) {
            cv.put("WEBSITES", NetworkingUtils.arrayListToString(attendee.getWebSites(), "|"));
        }

        cv.put("TWITTER", attendee.getTwitter());
        cv.put("XING", attendee.getXing());
        cv.put("LINKEDIN", attendee.getLinkedInd());

        cv.put("SURVEY_ANSWERS_JSON_PAYLOAD", attendee.getSurveyAnswerJsonPayload());
        cv.put("JOB_TITLE", attendee.getJobTitleIndex());


        cv.put("ETAG", attendee.getEtag());
        cv.put("DETAILS_FETCHED", 1);
        return cv;
    }


    /**
     * Turns each field into one ORDER BY term, separated by commas with none after the last.
     * MATCHING_SCORE and JOB_TITLE sort descending and every other field ascending, all with
     * Android's LOCALIZED collation. For {"COMPANY","UUID"} the result is " case when COMPANY is
     * null then 1 else 0 end,COMPANY COLLATE LOCALIZED ASC, UUID COLLATE LOCALIZED ASC".
     */
    private String attendeeOrderSubQuery(String[] theFields){
        String theSubQueryOrderBy = "";
        for (int i = 0; i < theFields.length; i += 1) {
            String theField = theFields[i];
            if(theField.equals("MATCHING_SCORE") ){
                theSubQueryOrderBy += " " + theField + " COLLATE LOCALIZED DESC";
            } else if (theField.equals("COMPANY")) {
                // companies that are null are sorted last
                theSubQueryOrderBy += " case when COMPANY is null then 1 else 0 end," + theField + " COLLATE LOCALIZED ASC";
            } else if (theField.equals("JOB_TITLE") ){
                theSubQueryOrderBy += " " + theField + " COLLATE LOCALIZED DESC";
            } else {
                theSubQueryOrderBy += " " + theField + " COLLATE LOCALIZED ASC";
            }
            if (i != theFields.length - 1) {
                theSubQueryOrderBy += ",";
            }
        }
        return theSubQueryOrderBy;
    }


    /**
     * Returns an open cursor only when it has rows; otherwise it returns null, so callers need not
     * test for an empty result.
     */
    public Cursor retrieveAttendeesForQuery(String whereClause) {
        Cursor attendeesQueryCursor = userDb.query(null, whereClause, null, null);
        // An empty cursor is closed here because it is not handed back.
        if (attendeesQueryCursor != null && attendeesQueryCursor.getCount() == 0) {
            attendeesQueryCursor.close();
        }

        return (attendeesQueryCursor != null && attendeesQueryCursor.getCount() > 0) ?  attendeesQueryCursor : null;
    }
}
