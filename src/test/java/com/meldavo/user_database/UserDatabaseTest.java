/*
 * Runs the app's database queries under Robolectric against a SQLite database that lives for the
 * whole process, so each test first empties the tables it counts. The first test stores meetings
 * and checks that only those whose start is before the current time come back as expired. The
 * second test sets a current event, fills two attendee sections and deletes one section's
 * attendees except a kept list.
 */
package com.meldavo.user_database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.database.AttendeeSectionQueries;
import com.meldavo.nativenetworking.database.MeetingQueries;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDatabaseTest {

    /**
     * EventsManager is a process-wide singleton, so clearing the current event here means each
     * test starts with none set, whatever ran before.
     */
    @After
    public void closeEvent() {
        EventsManager.getInstance().setCurrentEvent(null);
    }

    /**
     * Builds one MEETING row that lasts 1800000 ms, so a start of 1000 gives an END_DATE of
     * 1801000; STATUS is the same for every row.
     */
    private static ContentValues meeting(String uuid, long startMillis) {
        ContentValues values = new ContentValues();
        values.put("UUID", uuid);
        values.put("START_DATE", startMillis);
        values.put("END_DATE", startMillis + 1800000L);
        values.put("STATUS", 2);
        return values;
    }

    /**
     * getAllExpiredMeetingsCursor compares START_DATE with a quoted millisecond literal; only an
     * INTEGER column compares it as a number (as text, "99..." sorts after "17...").
     */
    @Test
    public void expiredMeetingsAreThoseStartedBeforeNow() {
        MeetingQueries queries = MeetingQueries.getInstance(RuntimeEnvironment.getApplication());
        // The helper is one database for the whole process.
        queries.deleteAllMeetings();
        long now = System.currentTimeMillis();
        // One hour before now, so expired, while the next row starts one hour after now.
        queries.insertMeetingRequest(meeting("past", now - 3600000L));
        queries.insertMeetingRequest(meeting("future", now + 3600000L));
        // This value has 9 digits against the 13 of the current time, so only a numeric comparison
        // counts it as earlier.
        queries.insertMeetingRequest(meeting("far-past", 999999999L));
        // The same uuid again replaces the stored meeting.
        queries.insertMeetingRequest(meeting("future", now + 7200000L));

        Cursor cursor = queries.getAllExpiredMeetingsCursor();
        // Only "past" and "far-past" are expected; "future" stays one hour and then two hours
        // ahead.
        assertEquals(2, cursor.getCount());
        while (cursor.moveToNext()) {
            String uuid = cursor.getString(cursor.getColumnIndex("UUID"));
            assertTrue(uuid.equals("past") || uuid.equals("far-past"));
        }
        cursor.close();
        Cursor all = UserDatabaseHelper.getInstance(null).query("MEETING", "");
        // Three rows, not four, because the second "future" insert replaced the first one instead
        // of adding a row.
        assertEquals(3, all.getCount());
        all.close();
    }

    /**
     * LAST_NAME is given the uuid only so that the row has a name.
     */
    private static ContentValues attendee(String uuid) {
        ContentValues values = new ContentValues();
        values.put("UUID", uuid);
        values.put("LAST_NAME", uuid);
        return values;
    }

    /**
     * deleteAttendeesByLabel: only the section's attendees outside the kept list go; one that is
     * also in another section keeps its row there.
     */
    @Test
    public void deletingBySectionLabelKeepsTheListedAndOtherSectionsAttendees() throws Exception {
        // The section keys passed below, such as E1_Speakers, begin with this event's "E1", while
        // deleteAttendeesByLabel is given only the label.
        EventsManager.getInstance().setCurrentEvent(new Event("expo", "E1", "2026-05-04", 0L, "2026-05-06", 0L, null, null,
                "Expo", "Berlin", "Europe/Berlin", Event.EventAccessibilityStatus.Accessible));
        AttendeeQueries attendees = AttendeeQueries.getInstance(RuntimeEnvironment.getApplication());
        attendees.deleteAttendeeDatabaseContents();
        AttendeeSectionQueries.getInstance(RuntimeEnvironment.getApplication())
                .insertAttendeeSections(new JSONArray("[{\"label\":\"Speakers\"},{\"label\":\"Press\"}]"));
        // Inserting "kept" twice into the same section must still leave a single link row, which
        // is checked at the end.
        attendees.insertOrReplaceAttendee(attendee("kept"), "E1_Speakers", false);
        attendees.insertOrReplaceAttendee(attendee("kept"), "E1_Speakers", false);
        attendees.insertOrReplaceAttendee(attendee("dropped"), "E1_Speakers", false);
        attendees.insertOrReplaceAttendee(attendee("press"), "E1_Press", false);
        // "shared" is linked to both sections, so deleting Speakers must not remove its attendee
        // row.
        attendees.insertOrReplaceAttendee(attendee("shared"), "E1_Speakers", false);
        attendees.insertOrReplaceAttendee(attendee("shared"), "E1_Press", false);

        // The kept list is an SQL fragment of quoted uuids, not a Java list.
        attendees.deleteAttendeesByLabel("Speakers", "'kept'");

        Cursor left = UserDatabaseHelper.getInstance(null).query("ATTENDEES", "ORDER BY UUID");
        // After the delete, "kept" stays because it is listed, "press" and "shared" stay because
        // of Press, and only "dropped" is gone.
        assertEquals(3, left.getCount());
        left.moveToFirst();
        assertEquals("kept", left.getString(left.getColumnIndex("UUID")));
        left.moveToNext();
        assertEquals("press", left.getString(left.getColumnIndex("UUID")));
        left.moveToNext();
        assertEquals("shared", left.getString(left.getColumnIndex("UUID")));
        left.close();
        Cursor links = UserDatabaseHelper.getInstance(null).query("ATTENDEE_SECTION_ATTENDEES", "WHERE ATTENDEE_UUID='kept'");
        assertEquals(1, links.getCount());
        links.close();
        Cursor sharedLinks = UserDatabaseHelper.getInstance(null).query("ATTENDEE_SECTION_ATTENDEES", "WHERE ATTENDEE_UUID='shared'");
        // Only the Press link of "shared" is expected to remain after its Speakers link is
        // removed.
        assertEquals(1, sharedLinks.getCount());
        sharedLinks.close();
    }
}
