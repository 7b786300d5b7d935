/*
 * Builds one contact card from a database row. getContactDetailsForEntity picks the query for the
 * alias through getContactDetailDBQueryForEntity, runs it, reads the first row with
 * getContactDetailsForEntityFromCursor and closes the cursor. The reader branches on ATTENDEES,
 * whose columns are upper-case and whose emails and websites split on "|". Every other alias reads
 * lower-case CONTACT_DETAIL columns and splits on whitespace, commas or semicolons. Empty phones
 * and blank email or website pieces are dropped. getContactDetailsSubQuery builds a SQL filter
 * over the same column names the non-attendee branch reads.
 */
package com.meldavo.database;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.meldavo.database.generated.EntityColumns;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The contact data of an exhibitor, person, product (its booth's), session organizer, more-tab
 * item or attendee. Event rows come from the CONTACT_DETAIL table joined to the owning row;
 * attendee rows from the user database (upper-case columns, websites separated by "|").
 */
public class ContactDetail {

    /**
     * These twelve columns are exactly the lower-case contact columns read in the non-attendee
     * branch, so the SQL filter and the reader stay in step only if both are changed together.
     */
    private static final String[] CONTACT_COLUMNS = {"phone", "mobile", "fax", "email", EntityColumns.CONTACT_DETAIL.WEBSITE,
            "address", "city", "zip", "country", "twitter", "xing", "linkedin"};

    /**
     * Comes from title with full name as fallback, or the reverse for attendees; stays null when
     * neither column has text.
     */
    private String title;
    private String company;
    /**
     * The four address parts start as "" and the reader maps null to "", so their getters never
     * return null; attendee rows leave them "".
     */
    private String address = "";
    private String city = "";
    private String zip = "";
    private String country = "";
    /**
     * The three lists start empty and are only appended to by the add helpers; the getters hand
     * out these same list objects.
     */
    private List<Phone> phones = new ArrayList<>();
    private Vector<Email> email = new Vector<>();
    private List<String> webSites = new ArrayList<>();
    /**
     * The three social fields hold the raw column text, null when the column is missing from the
     * cursor or holds NULL.
     */
    private String twitter;
    private String xing;
    private String linkedin;

    /**
     * SQL condition: the joined CONTACT_DETAIL row holds some contact data.
     */
    public static String getContactDetailsSubQuery() {
        // Each condition is qualified with this table name, so the query it is put into must join
        // CONTACT_DETAIL under that name.
        String table = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.CONTACT_DETAIL);
        StringBuilder query = new StringBuilder("(");
        for (String column : CONTACT_COLUMNS) {
            // The builder starts as "(" of length 1, so " or " goes before every column but the
            // first, giving "(length(CONTACT_DETAIL.phone) > 0 or length(CONTACT_DETAIL.mobile) >
            // 0 or ...)".
            if (query.length() > 1) {
                query.append(" or ");
            }
            // In SQLite length(NULL) is NULL, so a NULL column fails the test just as an empty one
            // does.
            query.append("length(").append(table).append(".").append(column).append(") > 0");
        }
        return query.append(")").toString();
    }

    /**
     * The query of the contact details of the entity's row with the uuid.
     */
    public static DBQuery getContactDetailDBQueryForEntity(Context context, String uuid, DatabaseEntityHelper.DatabaseEntityAliases alias) {
        // Person-like aliases share one query and both product aliases share another; every alias
        // not listed, BOOTH and TOP_SPONSOR included, falls to the booth query, which also
        // receives the alias.
        switch (alias) {
            case PERSON:
            case PEOPLE:
            case SPEAKER:
            case MODERATOR:
            case RELATED_MODERATORS:
                return DBQueriesProvider.getPersonContactDetailsQuery(uuid);
            case PRODUCT:
            case PRODUCT_SPECIAL:
                return DBQueriesProvider.getProductContactDetailsQuery(uuid);
            case MORE_TAB:
                return DBQueriesProvider.getMoreTabContactDetailsQuery(context, uuid);
            case SESSION:
                return DBQueriesProvider.getSessionOrganizerContactDetailsQuery(uuid);
            default:
                return DBQueriesProvider.getBoothContactDetailsQuery(uuid, alias);
        }
    }

    /**
     * The contact details of the entity's row with the uuid, or null when it has none.
     */
    public static ContactDetail getContactDetailsForEntity(Context context, String uuid, DatabaseEntityHelper.DatabaseEntityAliases alias) {
        ContactDetail contactDetail = null;
        // toCursor may give null, which leaves the result null.
        Cursor cursor = getContactDetailDBQueryForEntity(context, uuid, alias).toCursor(context);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactDetail = getContactDetailsForEntityFromCursor(cursor, alias);
            }
            // The cursor is closed whether or not a row was read; the returned object keeps no
            // reference to it.
            cursor.close();
        }
        return contactDetail;
    }

    /**
     * Reads the cursor's current row (its first when it stands before it), or gives null when it
     * has no row.
     */
    public static ContactDetail getContactDetailsForEntityFromCursor(Cursor cursor, DatabaseEntityHelper.DatabaseEntityAliases alias) {
        // A null, closed or empty cursor gives null rather than an empty ContactDetail.
        if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
            return null;
        }
        // A cursor already on a row is read where it stands; only one before the first or after
        // the last row is moved, so a fresh cursor at position -1 is read at row 0.
        if ((cursor.isBeforeFirst() || cursor.isAfterLast()) && !cursor.moveToFirst()) {
            return null;
        }
        ContactDetail contactDetail = new ContactDetail();
        if (alias == DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES) {
            // Attendees prefer FULL_NAME over TITLE, while the other branch prefers TITLE over
            // FULL_NAME.
            contactDetail.title = firstNonEmpty(getString(cursor, "FULL_NAME"), getString(cursor, "TITLE"));
            contactDetail.company = getString(cursor, "COMPANY");
            // Attendee rows give at most one phone, typed "phone", and no address parts.
            contactDetail.addPhone("phone", getString(cursor, "PHONE"));
            contactDetail.addEmails(getString(cursor, "EMAIL"), "\\|");
            contactDetail.addWebSites(getString(cursor, "WEBSITES"), "\\|");
            contactDetail.twitter = getString(cursor, "TWITTER");
            contactDetail.xing = getString(cursor, "XING");
            contactDetail.linkedin = getString(cursor, "LINKEDIN");
        } else {
            contactDetail.title = firstNonEmpty(getString(cursor, EntityColumns.TITLE), getString(cursor, EntityColumns.FULL_NAME));
            contactDetail.company = getString(cursor, EntityColumns.COMPANY);
            contactDetail.address = emptyIfNull(getString(cursor, "address"));
            contactDetail.city = emptyIfNull(getString(cursor, "city"));
            contactDetail.zip = emptyIfNull(getString(cursor, "zip"));
            contactDetail.country = emptyIfNull(getString(cursor, "country"));
            contactDetail.addPhone("phone", getString(cursor, "phone"));
            contactDetail.addPhone("mobile", getString(cursor, "mobile"));
            contactDetail.addPhone("fax", getString(cursor, "fax"));
            contactDetail.addEmails(getString(cursor, "email"), "[\\s,;]+");
            contactDetail.addWebSites(getString(cursor, EntityColumns.CONTACT_DETAIL.WEBSITE), "[\\s,;]+");
            contactDetail.twitter = getString(cursor, "twitter");
            contactDetail.xing = getString(cursor, "xing");
            contactDetail.linkedin = getString(cursor, "linkedin");
        }
        return contactDetail;
    }

    /**
     * getColumnIndex gives -1 for a column the query did not select; returning null then leaves
     * the field unset instead of throwing.
     */
    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    private static String firstNonEmpty(String first, String second) {
        // A null or empty first value gives the second, which may itself be null or empty.
        return TextUtils.isEmpty(first) ? second : first;
    }

    private static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    private void addPhone(String type, String number) {
        // Null or empty numbers are skipped; kept numbers are stored trimmed.
        if (!TextUtils.isEmpty(number)) {
            phones.add(new Phone(type, number.trim()));
        }
    }

    private void addEmails(String addresses, String separator) {
        if (!TextUtils.isEmpty(addresses)) {
            for (String address : addresses.split(separator)) {
                if (address.trim().length() > 0) {
                    email.add(new Email("email", address.trim()));
                }
            }
        }
    }

    private void addWebSites(String sites, String separator) {
        if (!TextUtils.isEmpty(sites)) {
            // Splits and trims as addEmails does, but keeps plain strings; duplicates are kept.
            for (String site : sites.split(separator)) {
                if (site.trim().length() > 0) {
                    webSites.add(site.trim());
                }
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public String getCompany() {
        return company;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getZip() {
        return zip;
    }

    public String getCountry() {
        return country;
    }

    public List<Phone> getPhones() {
        return phones;
    }

    public Vector<Email> getEmail() {
        return email;
    }

    public List<String> getWebSites() {
        return webSites;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getXing() {
        return xing;
    }

    public String getLinkedin() {
        return linkedin;
    }
}
