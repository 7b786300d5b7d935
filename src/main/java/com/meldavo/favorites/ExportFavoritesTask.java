/*
 * Builds an HTML summary of the user's favorited and noted items in the background, then hands it
 * to an email composer. doInBackground merges note UUIDs with favorite UUIDs, asks
 * DBQueriesProvider for one export query over them, and runs that query once per entity kind, or
 * only for the kind given to the constructor. Each kind with matching rows gets an h3 heading and
 * numbered entries, built by per-kind helpers that may run extra lookups for booth, location or
 * contact data. An entry is followed by its note text when one exists. The shared counter field
 * numbers entries and is reset at the start of every section. onPostExecute sends the email only
 * for a non-empty result, and any exception yields null, so nothing is sent.
 */
package com.meldavo.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.meldavo.LocalizationManager;
import com.meldavo.database.ContactDetail;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DBQuery;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.Email;
import com.meldavo.database.Phone;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * AsyncTask with no input or progress values; the String result is the finished HTML body, or null
 * after a failure.
 */
public class ExportFavoritesTask extends AsyncTask<Void, Void, String> {

    /**
     * Used for every database lookup, for the manager singletons and for launching the email, and
     * held for the task's whole lifetime.
     */
    private Context context;
    /**
     * 1-based number of the current entry within the section being built; written by the two
     * section builders and passed to the row formatters.
     */
    private int counter = 0;
    /**
     * Null means export all six kinds in a fixed order; any other value limits the export to that
     * single kind.
     */
    private DatabaseEntityHelper.DatabaseEntityAliases alias;

    public ExportFavoritesTask(Context context, DatabaseEntityHelper.DatabaseEntityAliases alias) {
        this.context = context;
        this.alias = alias;
    }

    public Context getContext() {
        return context;
    }

    @Override
    protected void onPostExecute(String result) {
        // isEmpty covers both null, after an exception, and "", when there were no favorites or
        // notes. If there were UUIDs but no row matched, the result still holds the main heading,
        // so an email with only that heading is sent.
        if (!TextUtils.isEmpty(result)) {
            String eventName = CurrentEventConfigurationProvider.getEventDisplayName();
            // For an event named "Expo" the subject becomes "Expo - " followed by the localized
            // favorites title.
            String subject = eventName + " - " + LocalizationManager.getString("menu_section_your_event_favorites");
            Utils.sendEmail(context, null, subject, result, null, FavoritesManager.RESULT_EXPORT);
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            StringBuilder exportBuilder = new StringBuilder();

            String query = null;
            // Favorites and notes are tracked separately, so both lists feed the query. An item
            // that is both favorited and noted appears twice in the merged list.
            ArrayList<String> favoritedUuids = FavoritesManager.getInstance(context).getFavoriteUuids();
            ArrayList<String> uuidsSet = NotesManager.getInstance(context).getNotesUUIDs();
            // Adds favorites onto the list returned by NotesManager, so notes come first, then
            // favorites.
            uuidsSet.addAll(favoritedUuids);

            // only make the header section and query if there are items.
            if (uuidsSet.size() > 0) {
                // The main heading is written only here, so an empty UUID list leaves query null.
                // The check below then skips every section and the result is an empty string.
                exportBuilder.append("<h2>").append(LocalizationManager.getString("menu_section_your_event_favorites")).append("</h2>");
                exportBuilder.append("\n\n");

                query = DBQueriesProvider.getExportFavoritesQuery(uuidsSet);
            }

            if (!TextUtils.isEmpty(query)) {
                // Without an alias, sections come out in this order: booths, sessions, products,
                // persons, brands, attendees. Attendees go through their own builder because their
                // rows come from AttendeeQueries, not DBQueriesProvider.
                if (alias == null) {
                    exportBuilder.append(getExportDataForEntity(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH, query, getSectionNameForEntity(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH)));
                    exportBuilder.append(getExportDataForEntity(DatabaseEntityHelper.DatabaseEntityAliases.SESSION, query, getSectionNameForEntity(DatabaseEntityHelper.DatabaseEntityAliases.SESSION)));
                    exportBuilder.append(getExportDataForEntity(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT, query, getSectionNameForEntity(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT)));
                    exportBuilder.append(getExportDataForEntity(DatabaseEntityHelper.DatabaseEntityAliases.PERSON, query, getSectionNameForEntity(DatabaseEntityHelper.DatabaseEntityAliases.PERSON)));
                    exportBuilder.append(getExportDataForEntity(DatabaseEntityHelper.DatabaseEntityAliases.BRAND, query, getSectionNameForEntity(DatabaseEntityHelper.DatabaseEntityAliases.BRAND)));
                    exportBuilder.append(getAttendeeExportData(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES, query, getSectionNameForEntity(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES)));

                } else {
                    exportBuilder.append(getExportDataForEntity(alias, query, getSectionNameForEntity(alias)));
                }
            }

            return exportBuilder.toString();

        } catch (Exception ex) {
            // Any failure, including one from a database lookup, turns the whole result into null.
            // onPostExecute then skips the email entirely, with no partial export.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the localization key, not the translated text; the section builders translate it.
     * Aliases without a case, such as DOCUMENT, give null.
     */
    private String getSectionNameForEntity(DatabaseEntityHelper.DatabaseEntityAliases alias) {
        String section = null;
        switch (alias) {
            case BOOTH:
                section = "menu_section_your_event_exhibitors";
                break;
            case SESSION:
                section = "menu_section_your_event_sessions";
                break;
            case PRODUCT:
                section = "menu_section_your_event_products";
                break;
            case PERSON:
                section = "menu_section_meg_persons";
                break;
            case BRAND:
                section = "menu_section_your_event_brands";
                break;
            case ATTENDEES:
                section = "menu_section_networking_attendees";
                break;
        }
        return section;
    }

    /**
     * Runs the shared export query narrowed to one entity kind, sorted by that kind's sort order.
     * When there are rows, it writes a line break, an h3 section heading and one entry per row.
     * The finally block closes the cursor even if a row formatter throws.
     */
    private String getExportDataForEntity(DatabaseEntityHelper.DatabaseEntityAliases alias, String query, String sectionNameString) {
        StringBuilder exportBuilder = new StringBuilder();
        String exportNoteLabel = LocalizationManager.getString("export_note");

        Cursor cursor = DBQueriesProvider.getQueryForEntity(getContext(), alias, null, query,  DatabaseEntityHelper.getSortOrder(alias)).toCursor(getContext());
        try {
        if (cursor != null && cursor.getCount() > 0) {
            exportBuilder.append("<br>").append("<h3>").append(LocalizationManager.getString(sectionNameString)).append("</h3>").append("\n");
            // Resets numbering for each section. For example, three booths followed by two
            // sessions are numbered 1, 2, 3 and then 1, 2.
            counter = 0;

            while (cursor.moveToNext()) {
                counter++;
                // An alias with no case here writes no entry line, but the counter still advances
                // and any note is still appended.
                switch (alias) {
                    case BOOTH:
                        exportBuilder.append(getBoothExportData(cursor, counter));
                        break;
                    case SESSION:
                        exportBuilder.append(getSessionExportData(cursor, counter));
                        break;
                    case PRODUCT:
                        exportBuilder.append(getProductExportData(cursor, counter));
                        break;
                    case PERSON:
                        exportBuilder.append(getPersonExportData(cursor, counter));
                        break;
                    case BRAND:
                        exportBuilder.append(getBrandsExportData(cursor, counter));
                        break;
                }
                // Check for notes too...
                String uuid = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));
                // Looks up the note by entity kind and row UUID. A non-empty note is appended
                // after the entry as a further-indented paragraph with an italic label.
                String noteBody = NotesManager.getInstance(context).getNoteBodyForItem(alias, uuid);
                if (!TextUtils.isEmpty(noteBody)) {
                    exportBuilder.append("<P> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; -<i>").append(exportNoteLabel).append("</i> ").append(noteBody);
                }
            }
        }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exportBuilder.toString();
    }

    /**
     * Writes the bold number and full name, then ", position" only when a position is set. For
     * counter 2, name "Ann" and position "CTO", the output ends "<b>2.</b> <b>Ann</b>, CTO".
     */
    private String getPersonExportData(Cursor cursor, int counter) {
        StringBuilder exportBuilder = new StringBuilder();

        // #. - Bold Title/title.
        exportBuilder.append("<P> &nbsp;&nbsp;&nbsp;<b>").append(counter).append(".</b> ").append("<b>").append(cursor.getString(cursor.getColumnIndex(EntityColumns.FULL_NAME))).append("</b>");
        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(EntityColumns.POSITION)))) {
            exportBuilder.append(", ").append(cursor.getString(cursor.getColumnIndex(EntityColumns.POSITION)));
        }
        return exportBuilder.toString();
    }

    /**
     * Writes the bold number and title, then the title of the product's booth, resolved through
     * the UUID stored in the product's booth column.
     */
    private String getProductExportData(Cursor cursor, int counter) {
        StringBuilder exportBuilder = new StringBuilder();

        // #. - Bold Title/title.
        exportBuilder.append("<P> &nbsp;&nbsp;&nbsp;<b>").append(counter).append(".</b> ").append("<b>").append(cursor.getString(cursor.getColumnIndex(EntityColumns.TITLE))).append("</b>");

        // Get product exhibit
        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(EntityColumns.PRODUCT.BOOTH)))) {
            String boothUuid = cursor.getString(cursor.getColumnIndex(EntityColumns.PRODUCT.BOOTH));
            Cursor boothCursor = DBQueriesProvider.getBoothQuery(context, boothUuid, EntityColumns.UUID).toCursor(context);
            // Only the first booth row is read. A booth without a title adds nothing after the
            // product title.
            if (boothCursor != null && boothCursor.moveToFirst() && boothCursor.getCount() > 0) {
                ContentValues cv = new ContentValues();
                DatabaseUtils.copyCursorToContentValues(boothCursor, cv);
                String title = cv.getAsString(EntityColumns.TITLE);
                if (!TextUtils.isEmpty(title)) {
                    exportBuilder.append(", ").append(title);
                }
            }
            if (boothCursor != null) {
                boothCursor.close();
            }
        }

        return exportBuilder.toString();
    }

    /**
     * Writes the bold number and title, then the date and time range, then the location's ROW_TOP
     * value when present.
     */
    private String getSessionExportData(Cursor cursor, int counter) {
        StringBuilder exportBuilder = new StringBuilder();
        // #. - Bold Title/Session.
        exportBuilder.append("<P> &nbsp;&nbsp;&nbsp;<b>").append(counter).append(".</b> ").append("<b>").append(cursor.getString(cursor.getColumnIndex(EntityColumns.TITLE))).append("</b>");

        // get sessions date and time
        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(EntityColumns.SESSION.START_TIME_EPOCH)))
                && !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(EntityColumns.SESSION.END_TIME_EPOCH)))) {
            final String timeFormat;
            // Follows the device's 12/24-hour setting. The same moment reads "02:30 PM" with
            // "hh:mm a" and "14:30" with "kk:mm".
            if (DateTimeUtils.is12HoursFormat(context)) {
                timeFormat = "hh:mm a";
            } else {
                timeFormat = "kk:mm";
            }
            Calendar startTime = DateTimeUtils.parseDatabaseTimeToCalendar(cursor.getString(cursor.getColumnIndex(EntityColumns.SESSION.START_TIME_EPOCH)));
            Calendar endTime = DateTimeUtils.parseDatabaseTimeToCalendar(cursor.getString(cursor.getColumnIndex(EntityColumns.SESSION.END_TIME_EPOCH)));

            // Only the start time's date is printed, followed by "start - end" times, as in
            // "Keynote, <date>, 09:00 - 10:30".
            exportBuilder.append(", ").
                    append(DateTimeUtils.getFormattedDate(context, startTime.getTimeInMillis()))
                    .append(", ").append(DateFormat.format(timeFormat, startTime)).append(" - ").append(DateFormat.format(timeFormat, endTime));
        }

        // get sessions location
        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(EntityColumns.LOCATION)))) {
            String locationUuid = cursor.getString(cursor.getColumnIndex(EntityColumns.LOCATION));
            // Loads the first location row for the session's location UUID. Its ROW_TOP value is
            // the text appended to the entry.
            Cursor locationCursor = DBQueriesProvider.getLocationFirstRowQuery(context, locationUuid, EntityColumns.UUID, true).toCursor(context);
            if (locationCursor != null && locationCursor.moveToFirst() && locationCursor.getCount() > 0) {
                ContentValues cv = new ContentValues();
                DatabaseUtils.copyCursorToContentValues(locationCursor, cv);
                String rowTop = cv.getAsString(EntityColumns.ROW_TOP);
                if (!TextUtils.isEmpty(rowTop)) {
                    exportBuilder.append(", ").append(rowTop);
                }
            }
            if (locationCursor != null) {
                locationCursor.close();
            }
        }
        return exportBuilder.toString();
    }

    /**
     * Writes the bold number and title, then the booth number and location from the booth-location
     * row. After those come the address, city, zip, country, every phone, email address and
     * website, each with a leading ", ".
     */
    private String getBoothExportData(Cursor cursor, int counter) {
        StringBuilder exportBuilder = new StringBuilder();

        // #. - Bold Title/exhibitor.
        exportBuilder.append("<P> &nbsp;&nbsp;&nbsp;<b>").append(counter).append(".</b> ").append("<b>").append(cursor.getString(cursor.getColumnIndex(EntityColumns.TITLE))).append("</b>");
        String uuid = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));
        // Without a UUID none of the location or contact lookups can run, so the entry is the
        // title alone.
        if (!TextUtils.isEmpty(uuid)) {
            // Get booth location
            Cursor boothLocationCursor = DBQueriesProvider.getBoothLocationQuery(context, uuid, EntityColumns.BOOTH, null).toCursor(context);
            if (boothLocationCursor != null && boothLocationCursor.moveToFirst() && boothLocationCursor.getCount() > 0) {
                ContentValues boothLocationCV = new ContentValues();
                DatabaseUtils.copyCursorToContentValues(boothLocationCursor, boothLocationCV);
                String boothNumber = boothLocationCV.getAsString(EntityColumns.BOOTH_NUMBER);
                // The location is looked up only when a booth number exists. A booth with a
                // location but no number shows neither.
                if (!TextUtils.isEmpty(boothNumber)) {
                    exportBuilder.append(", ").append(boothNumber);

                    // Booth location might have a location
                    String location = boothLocationCV.getAsString(EntityColumns.LOCATION);
                    if (!TextUtils.isEmpty(location)) {
                        // The LOCATION value is itself a UUID, used to load the location row whose
                        // ROW_TOP is appended.
                        String locationUuid = boothLocationCV.getAsString(EntityColumns.LOCATION);
                        Cursor locationCursor = DBQueriesProvider.getLocationFirstRowQuery(context, locationUuid, EntityColumns.UUID, true).toCursor(context);
                        if (locationCursor != null && locationCursor.moveToFirst() && locationCursor.getCount() > 0) {
                            ContentValues locationCV = new ContentValues();
                            DatabaseUtils.copyCursorToContentValues(locationCursor, locationCV);
                            String rowTop = locationCV.getAsString(EntityColumns.ROW_TOP);
                            if (!TextUtils.isEmpty(rowTop)) {
                                exportBuilder.append(", ").append(rowTop);
                            }
                        }
                        if (locationCursor != null) {
                            locationCursor.close();
                        }
                    }
                }
            }
            if (boothLocationCursor != null) {
                boothLocationCursor.close();
            }

            // get booth contact details
            ContactDetail contactDetails = ContactDetail.getContactDetailsForEntity(context, uuid, DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
            // Each contact field is appended only when non-empty. Lists are iterated in their own
            // order, skipping blank entries.
            if (contactDetails != null) {
                if (contactDetails.getAddress() != null && !TextUtils.isEmpty(contactDetails.getAddress())) {
                    exportBuilder.append(", ").append(contactDetails.getAddress());
                }
                if (contactDetails.getCity() != null && !TextUtils.isEmpty(contactDetails.getCity())) {
                    exportBuilder.append(", ").append(contactDetails.getCity());
                }
                if (contactDetails.getZip() != null && !TextUtils.isEmpty(contactDetails.getZip())) {
                    exportBuilder.append(", ").append(contactDetails.getZip());
                }

                if (contactDetails.getCountry() != null && !TextUtils.isEmpty(contactDetails.getCountry())) {
                    exportBuilder.append(", ").append(contactDetails.getCountry());
                }

                if (contactDetails.getPhones() != null && contactDetails.getPhones().size() > 0) {
                    for (Phone phone : contactDetails.getPhones()) {
                        if (!TextUtils.isEmpty(phone.getNumber())) {
                            exportBuilder.append(", ").append(phone.getNumber());
                        }
                    }
                }

                if (contactDetails.getEmail() != null && contactDetails.getEmail().size() > 0) {
                    for (Email email : contactDetails.getEmail()) {
                        if (!TextUtils.isEmpty(email.getAddress())) {
                            exportBuilder.append(", ").append(email.getAddress());
                        }
                    }
                }

                if (contactDetails.getWebSites() != null && contactDetails.getWebSites().size() > 0) {
                    for (String website : contactDetails.getWebSites()) {
                        if (!TextUtils.isEmpty(website)) {
                            exportBuilder.append(", ").append(website);
                        }
                    }
                }
            }
        }

        return exportBuilder.toString();
    }

    /**
     * Writes the bold number and title, then a paragraph break. After that, each booth linked to
     * the brand is written by title, each followed by its own paragraph break.
     */
    private String getBrandsExportData(Cursor cursor, int counter) {
        StringBuilder exportBuilder = new StringBuilder();

        // #. - Bold Title/Brands.
        exportBuilder.append("<P> &nbsp;&nbsp;&nbsp;<b>").append(counter).append(".</b> ").append("<b>").append(cursor.getString(cursor.getColumnIndex(EntityColumns.TITLE))).append("</b> <P>");

        String brandUuid = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));
        DBQuery brandsQuery = DBQueriesProvider.getBoothsForBrandQuery(context, brandUuid);
        Cursor boothsCursor = brandsQuery.toCursor(context);
        // moveToFirst only tests for a non-empty result. Rewinding to -1 next lets the first
        // moveToNext land on row 0, so the first booth is not skipped.
        if (boothsCursor != null && boothsCursor.moveToFirst()) {
            try {
                boothsCursor.moveToPosition(-1);
                while (boothsCursor.moveToNext()) {
                    ContentValues boothContentValues = new ContentValues();
                    // Copies the current booth row so its title can be read by column name.
                    DatabaseUtils.copyCursorToContentValues(boothsCursor, boothContentValues);

                    if (boothContentValues != null) {
                        String boothΤitle = boothContentValues.getAsString(EntityColumns.TITLE);
                        exportBuilder.append(boothΤitle).append(" <P> ");
                    }
                }
            } finally {
                if (boothsCursor != null) {
                    boothsCursor.close();
                }
            }
        }
        return exportBuilder.toString();
    }
    
    /**
     * Builds the attendee section from AttendeeQueries, using the same export query. Each row's
     * "UUID" column loads the full attendee record. Its entry lists name, position, company,
     * email, phone, websites and the two social profile values, skipping empty ones.
     */
    private String getAttendeeExportData(DatabaseEntityHelper.DatabaseEntityAliases alias, String query, String sectionNameString) {
        StringBuilder exportBuilder = new StringBuilder();
        String exportNoteLabel = LocalizationManager.getString("export_note");

        Cursor cursor = AttendeeQueries.getInstance(context).retrieveAttendeesForQuery(query);
        try {
        // The heading and numbering mirror getExportDataForEntity, so attendee entries also start
        // at 1.
        if (cursor != null && cursor.getCount() > 0) {
            exportBuilder.append("<br>").append("<h3>").append(LocalizationManager.getString(sectionNameString)).append("</h3>").append("\n");
            counter = 0;
            // Because the count check guarantees at least one row, moving to the first row and
            // using do-while visits every row exactly once.
            cursor.moveToFirst();
            do {
                // The counter advances before the UUID check. A row with an empty UUID therefore
                // leaves a gap: if the first row has none, the next entry is numbered 2.
                counter++;
                
                String uuid = cursor.getString(cursor.getColumnIndex("UUID"));
                if (!TextUtils.isEmpty(uuid)) {
                    Attendee attendee = AttendeeQueries.getInstance(context).retrieveAttendeeWithDetails(uuid);
                    // When the attendee cannot be loaded, no entry line is written, but the note
                    // lookup below still runs and can add a note on its own.
                    if (attendee != null) {
                        // #. - Bold Title/title.
                        exportBuilder.append("<P> &nbsp;&nbsp;&nbsp;<b>").append(counter).append(".</b> ").append("<b>").append(attendee.getFullName()).append("</b>");
                        if (!TextUtils.isEmpty(attendee.getPosition())) {
                            exportBuilder.append(", ").append(attendee.getPosition());
                        }

                        if (!TextUtils.isEmpty(attendee.getCompany())) {
                            exportBuilder.append(", ").append(attendee.getCompany());
                        }
                        if (!TextUtils.isEmpty(attendee.getEmail())) {
                            exportBuilder.append(", ").append(attendee.getEmail());
                        }
                        if (!TextUtils.isEmpty(attendee.getPhone())) {
                            exportBuilder.append(", ").append(attendee.getPhone());
                        }

                        // Websites appear in the order returned by the attendee record, each blank
                        // one skipped.
                        for (String website : attendee.getWebSites()) {
                            if (!TextUtils.isEmpty(website)) {
                                exportBuilder.append(", ").append(website);
                            }
                        }
                        if (!TextUtils.isEmpty(attendee.getXing())) {
                            exportBuilder.append(", ").append(attendee.getXing());
                        }
                        if (!TextUtils.isEmpty(attendee.getLinkedInd())) {
                            exportBuilder.append(", ").append(attendee.getLinkedInd());
                        }
                    }
                    // Check for notes too...
                    String noteBody = NotesManager.getInstance(context).getNoteBodyForItem(alias, uuid);
                    // Same note format as the other sections: an indented paragraph with the
                    // italic note label and then the note body.
                    if (!TextUtils.isEmpty(noteBody)) {
                        exportBuilder.append("<P> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; -<i>").append(exportNoteLabel).append("</i> ").append(noteBody);
                    }
                }
            } while (cursor.moveToNext());
        }
        } finally {
            // Closing in finally releases the attendee cursor even when a detail lookup throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return exportBuilder.toString();
    }       
}
