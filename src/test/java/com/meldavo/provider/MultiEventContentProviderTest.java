/*
 * The test builds an event database from the SQL schema inside the android_data subpackage of a
 * test event, with a few booths, a contact detail and two sessions. It makes that event current
 * and reopens MultiEventContentProvider on it. The tests then query through DBQueriesProvider and
 * ContactDetail, and update through the content resolver. setUp must finish writing and closing
 * the database before the provider reopens it. tearDown closes the provider's database so the next
 * test can open its own.
 */
package com.meldavo.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.ContactDetail;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.packagemanager.PackageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The provider on an event database built from src/main/sql/event_schema.sql, laid out as an
 * unpacked event package, with the event made current as FragmentUtils.launchEvent does.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiEventContentProviderTest {

    private Context context;

    /**
     * The events content directory is set first because getSubpackageDirectory resolves the
     * subpackage path under it.
     */
    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        EventsManager.getInstance().setEventsContentDirectory(new File(MultiEventsApplication.getInstance().getExternalEventContentStoragePath()));
        File dataDir = PackageManager.getInstance().getSubpackageDirectory("testevent", "android_data");
        dataDir.mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dataDir, "database.sqlite"), null);
        String schema = new String(Files.readAllBytes(new File("src/main/sql/event_schema.sql").toPath()), StandardCharsets.UTF_8);
        // Comments are stripped from each "--" to the end of the line before splitting on ";", so
        // a semicolon inside a comment does not split a statement. Empty pieces, such as the text
        // after the final semicolon, are skipped.
        for (String statement : schema.replaceAll("--[^\n]*", "").split(";")) {
            if (statement.trim().length() > 0) {
                db.execSQL(statement);
            }
        }
        // Only b2 is a top sponsor (TOP_SPONSOR 0 for b1, 1 for b2). This gives the sponsor filter
        // below exactly one row to find.
        insert(db, "BOOTH", "b1", "Alpha", EntityColumns.TOP_SPONSOR, "0");
        insert(db, "BOOTH", "b2", "Beta", EntityColumns.TOP_SPONSOR, "1");
        // The contact detail row is linked to booth b2 by its UUID.
        ContentValues contact = new ContentValues();
        contact.put(EntityColumns.UUID, "b2");
        contact.put("phone", "+49 30 1");
        contact.put("email", "b@example.org");
        db.insert("CONTACT_DETAIL", null, contact);
        // Sessions s1 and s2 start at epochs 1000 and 2000; the access test hides s1 and expects
        // only s2 to remain.
        insert(db, "SESSION", "s1", "Opening", EntityColumns.START_TIME_EPOCH, "1000");
        insert(db, "SESSION", "s2", "Closing", EntityColumns.START_TIME_EPOCH, "2000");
        db.close();

        // The event id "testevent" matches the subpackage directory used above, so the provider
        // opens the database just written.
        EventsManager.getInstance().setCurrentEvent(new Event("testevent", "key", "", 0, "", 0, null, null, "Test", "Here", "UTC",
                Event.EventAccessibilityStatus.Accessible));
        // Closing before opening drops any database a previous test left open, so the provider
        // reads this event's file.
        MultiEventContentProvider.closeDatabase(context);
        MultiEventContentProvider.openDatabase(context);
    }

    /**
     * Each row gets a UUID, a title copied into ROW_TOP, and one extra column/value pair.
     */
    private static void insert(SQLiteDatabase db, String table, String uuid, String title, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(EntityColumns.UUID, uuid);
        values.put(EntityColumns.TITLE, title);
        values.put(EntityColumns.ROW_TOP, title);
        values.put(column, value);
        db.insert(table, null, values);
    }

    @After
    public void tearDown() {
        MultiEventContentProvider.closeDatabase(context);
    }

    @Test
    public void aPseudoAliasListIsReadFromItsTableWithSearch() {
        assertTrue(MultiEventContentProvider.isDatabaseOpen());
        ListQueryProvider sponsors = new ListQueryProvider();
        sponsors.entity = DatabaseEntityAliases.TOP_SPONSOR;
        // Both filters are traced for the two booths. The sponsor condition keeps only b2 (Beta),
        // and the search suffix " like '%et%'" also matches "Beta" but not "Alpha". The result is
        // the single row b2.
        sponsors.query = " (" + EntityColumns.TOP_SPONSOR + " = 1) ";
        Cursor cursor = DBQueriesProvider.getQueryForListQueryProvider(context, sponsors, new String[]{" like '%et%'"}, null).toCursor(context);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("b2", cursor.getString(cursor.getColumnIndex(EntityColumns.UUID)));
        cursor.close();
    }

    @Test
    public void rawStatementsRunAsWrittenAndAFailingOneGivesNull() {
        // The booth's title comes from the BOOTH table, and the phone and e-mail come from the
        // CONTACT_DETAIL row inserted with b2's UUID.
        ContactDetail contact = ContactDetail.getContactDetailsForEntity(context, "b2", DatabaseEntityAliases.BOOTH);
        assertEquals("Beta", contact.getTitle());
        assertEquals("+49 30 1", contact.getPhones().get(0).getNumber());
        assertEquals("b@example.org", contact.getEmail().firstElement().getAddress());

        // The event database has no ATTENDEES table; FavoritesManager asks it anyway.
        assertNull(DBQueriesProvider.getQueryForEntity(context, DatabaseEntityAliases.ATTENDEES, null, EntityColumns.MY_PLAN + "= 1", null).toCursor(context));
    }

    @Test
    public void updateOfAccessHidesRows() {
        ContentValues values = new ContentValues();
        // The update sets ACCESS to 0 on the sessions that the BLACKLIST permission clause selects
        // for the UUID list ["s1"]. One row changing confirms that the clause matched s1 alone.
        values.put(EntityColumns.ACCESS, 0);
        int updated = context.getContentResolver().update(DatabaseUtils.getContentUri(DatabaseEntityAliases.SESSION), values,
                DBQueriesProvider.getPermissionQuery("BLACKLIST", new ArrayList<>(Arrays.asList("s1"))), null);
        assertEquals(1, updated);

        // The plain session query returns only s2, so rows whose ACCESS is 0 are left out of it.
        Cursor cursor = DBQueriesProvider.getSessionQuery(context, null, null, null).toCursor(context);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("s2", cursor.getString(cursor.getColumnIndex(EntityColumns.UUID)));
        cursor.close();
    }
}
