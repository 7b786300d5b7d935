/*
 * Checks DatabaseEntityHelper's name resolution. Lowercase meglink words map to the alias of the
 * same name. Upper-case alias names map to the entity that stores them, such as SPEAKER to PERSON
 * and TOP_SPONSOR to BOOTH. "general" gives null, and an alias's table name is that of its stored
 * entity.
 */
package com.meldavo.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;

import org.junit.Test;

public class DatabaseEntityHelperTest {

    @Test
    public void meglinkWordsNameTheirAliasWhileAliasNamesFoldOntoTheStoredEntity() {
        assertEquals(DatabaseEntityAliases.SPEAKER, DatabaseEntityHelper.resolveToDatabaseEntity("speakers"));
        assertEquals(DatabaseEntityAliases.SESSION, DatabaseEntityHelper.resolveToDatabaseEntity("sessions"));
        assertEquals(DatabaseEntityAliases.TOP_SPONSOR, DatabaseEntityHelper.resolveToDatabaseEntity("top_sponsor"));
        assertEquals(DatabaseEntityAliases.PERSON, DatabaseEntityHelper.resolveToDatabaseEntity("SPEAKER"));
        assertEquals(DatabaseEntityAliases.BOOTH, DatabaseEntityHelper.resolveToDatabaseEntity("TOP_SPONSOR"));
        assertEquals(DatabaseEntityAliases.ATTENDEES, DatabaseEntityHelper.resolveToDatabaseEntity("ATTENDEES_COLLECTION"));
        assertNull(DatabaseEntityHelper.resolveToDatabaseEntity("general"));
        assertEquals("BOOTH", DatabaseEntityHelper.getTableName(DatabaseEntityAliases.TOP_SPONSOR));
    }
}
