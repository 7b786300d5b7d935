package com.meldavo.user_database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.meldavo.nativenetworking.database.MeetingQueries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserDatabaseTest {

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
        long now = System.currentTimeMillis();
        queries.insertMeetingRequest(meeting("past", now - 3600000L));
        queries.insertMeetingRequest(meeting("future", now + 3600000L));
        queries.insertMeetingRequest(meeting("far-past", 999999999L));
        // The same uuid again replaces the stored meeting.
        queries.insertMeetingRequest(meeting("future", now + 7200000L));

        Cursor cursor = queries.getAllExpiredMeetingsCursor();
        assertEquals(2, cursor.getCount());
        while (cursor.moveToNext()) {
            String uuid = cursor.getString(cursor.getColumnIndex("UUID"));
            assertEquals(true, uuid.equals("past") || uuid.equals("far-past"));
        }
        cursor.close();
        Cursor all = UserDatabaseHelper.getInstance(null).query("MEETING", "");
        assertEquals(3, all.getCount());
        all.close();
    }
}
