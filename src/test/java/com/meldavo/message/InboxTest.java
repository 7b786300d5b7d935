/*
 * Robolectric test of the message inbox. Messages are written straight into the user database's
 * MESSAGES table, the inbox is opened through its meglink, and ContentScreens.idleUntil waits
 * until the list shows the rows before any are touched. The test then opens the newest message,
 * checks its READ flag through MessageQueries, reopens the inbox and deletes one row through the
 * fragment's multi-choice listener. Teardown forgets the app singletons so database helpers and
 * stored rows do not reach other tests.
 */
package com.meldavo.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.ActionMode;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavo.AppOnDevice;
import com.meldavo.R;
import com.meldavo.listview.ContentScreens;
import com.meldavo.nativenetworking.database.MessageQueries;
import com.meldavo.user_database.UserDatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    @After
    public void closeEvent() throws Exception {
        AppOnDevice.forgetSingletons();
    }

    private static void storeMessage(FragmentActivity activity, String uuid, String title, String text, long date) {
        ContentValues message = new ContentValues();
        message.put("UUID", uuid);
        message.put("TYPE", 3);
        message.put("TITLE", title);
        message.put("TEXT", text);
        message.put("DATE", date);
        // Every stored message starts unread; DATE sets the order, so 2000 lists before 1000.
        message.put("READ", 0);
        message.put("URL", "meglink://message/" + uuid);
        // Inserted through the writable user database, without going through any message sync.
        UserDatabaseHelper.getInstance(activity).getWritableDatabase().insert("MESSAGES", null, message);
    }

    private static Callable<Boolean> listed(final FragmentActivity activity, final int rows) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) activity.findViewById(R.id.listViewMeetings);
                // Both counts must match because the adapter can hold rows before the ListView has
                // laid out child views, and the test reads rows with getChildAt.
                return list != null && list.getAdapter().getCount() == rows && list.getChildCount() == rows;
            }
        };
    }

    private static int count(FragmentActivity activity) {
        // Counts all rows in MESSAGES, read or not.
        return (int) android.database.DatabaseUtils.queryNumEntries(UserDatabaseHelper.getInstance(activity).getReadableDatabase(), "MESSAGES");
    }

    /** The inbox lists the messages newest first, opens one (marking it read) and deletes the selected ones. */
    @Test
    public void inboxListsOpensAndDeletesMessages() throws Exception {
        final FragmentActivity activity = ContentScreens.openBundledEvent();
        storeMessage(activity, "m-1", "Welcome", "Doors open at 8:30.", 1000L);
        storeMessage(activity, "m-2", "Room change", "The panel moves to Room 2.", 2000L);
        InboxFragment inbox = (InboxFragment) ContentScreens.open(activity, "meglink://general/inbox");
        ContentScreens.idleUntil(listed(activity, 2));

        ListView list = (ListView) activity.findViewById(R.id.listViewMeetings);
        assertEquals(2, list.getAdapter().getCount());
        // Position 0 is "Room change", stored with DATE 2000 against 1000, so the list runs newest
        // first.
        assertEquals("Room change", ((TextView) list.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        ContentScreens.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.message_detail_text) != null;
            }
        });
        assertTrue(((TextView) activity.findViewById(R.id.message_detail_text)).getText().toString().contains("Room 2"));
        Cursor opened = MessageQueries.getInstance(activity).getMessageCursor("m-2");
        // Opening the message moved READ from 0 to 1.
        assertEquals(1, opened.getInt(opened.getColumnIndex("READ")));
        opened.close();

        // The detail screen replaced the list, so the inbox is opened again and a fresh list is
        // looked up.
        inbox = (InboxFragment) ContentScreens.open(activity, "meglink://general/inbox");
        ContentScreens.idleUntil(listed(activity, 2));
        list = (ListView) activity.findViewById(R.id.listViewMeetings);
        // The listener is a private field, read by reflection so the test can drive the selection
        // mode itself.
        Field field = InboxFragment.class.getDeclaredField("inboxMultiChoiceModeListener");
        field.setAccessible(true);
        InboxMultiChoiceModeListener selection = (InboxMultiChoiceModeListener) field.get(inbox);
        ActionMode mode = activity.startActionMode(selection);
        // Row 1 is the older "Welcome" message.
        list.setItemChecked(1, true);
        selection.onActionItemClicked(mode, new RoboMenuItem(R.id.deleteMyNotes));
        ContentScreens.idle(2000);

        // One row remains, both in the table and in the refreshed adapter.
        assertEquals(1, count(activity));
        assertEquals(1, list.getAdapter().getCount());
    }
}
