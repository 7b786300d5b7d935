/*
 * Builds SQL fragments and whole statements for the app's local database, returned as DBQuery
 * objects (entity alias, projection, where part, order part) or as plain strings. Most builders
 * compose a where clause and pass it through getAccessQuery, which ANDs an access = 1 test when
 * the entity's table has that column, and take the entity's default sort from
 * DatabaseEntityHelper. Builders that need joins, grouping or column aliases put a complete select
 * into wherePart and set orderByPart to "raw", the same marker getQueryForListQueryProvider sets
 * after it has built a joined select. Values the builders wrap in quotes have their single quotes
 * doubled, while caller-supplied column names, operator fragments and custom clauses go in as
 * given. A few helpers read the database through cursors to collect uuids for in and not in lists,
 * and getBoothsInMapQuery4Venues reads static state held in MapUtils.
 */
package com.meldavo.database;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meldavo.database.generated.EntityColumns;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.map.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Holds no state: every member is static, and each call builds a fresh DBQuery or string. The only
 * exceptions are the helpers that first read rows through a cursor.
 */
public class DBQueriesProvider {


    /**
     * Selects every row of the event entity. Only the alias is set, so the query has no where
     * part, no projection, no sort and no access filter.
     */
    public static DBQuery getDBEventQuery() {

        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.EVENT;

        DBQuery dbquery = new DBQuery();
        dbquery.alias = alias;

        return dbquery;
    }

    /**
     * Same shape as getDBEventQuery, for the version entity: alias only, so it covers all rows and
     * adds no access filter.
     */
    public static DBQuery getDBVersionQuery() {

        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.VERSION;

        DBQuery dbquery = new DBQuery();
        dbquery.alias = alias;

        return dbquery;
    }


    /**
     * Copies only the four fields both types share: entity, where part, projection and sort. Join,
     * groupBy, filter columns and the search flag are not set here. A raw DBQuery therefore
     * carries its "raw" marker into sortOrder, and getQueryForListQueryProvider replaces that
     * marker with the default sort when no join is set.
     */
    public static ListQueryProvider getListQueryProviderFromDBQuery(DBQuery dbQuery) {

        ListQueryProvider listQueryProvider = new ListQueryProvider();
        listQueryProvider.entity = dbQuery.alias;
        listQueryProvider.query = dbQuery.wherePart;
        listQueryProvider.projection = dbQuery.selectPart;
        listQueryProvider.sortOrder = dbQuery.orderByPart;

        return listQueryProvider;

    }
    /**
     * Reverses getListQueryProviderFromDBQuery for the same four fields. The provider's join and
     * groupBy are dropped here; getQueryForListQueryProvider is the path that folds them into the
     * query.
     */
    public static DBQuery getDBQueryFromListQueryProvider(ListQueryProvider listQueryProvider) {

        DBQuery dbQuery = new DBQuery();

        dbQuery.alias = listQueryProvider.entity;
        dbQuery.wherePart = listQueryProvider.query;
        dbQuery.selectPart = listQueryProvider.projection ;
        dbQuery.orderByPart = listQueryProvider.sortOrder ;

        return dbQuery ;

    }

    /**
     * Turns a list provider, plus the current search terms and filter, into a DBQuery. The where
     * part grows in a fixed order: provider query, then the OR-ed search group, then the filter,
     * then the access test. Only after that is it either wrapped into a full select (when a join
     * is set) or given its group by. Each filterQuery entry is an operator-and-operand fragment
     * appended straight after a column name, such as " like '%ab%'".
     */
    public static DBQuery getQueryForListQueryProvider(Context context, ListQueryProvider listQueryProvider, String[] filterQuery, String filter) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = listQueryProvider.entity;
        String entityTable = DatabaseEntityHelper.getTableName(alias);
        String[] projection = listQueryProvider.projection;
        String query = listQueryProvider.query;
        String join = listQueryProvider.join;
        String groupBy = listQueryProvider.groupBy;
        String sortOrder = listQueryProvider.sortOrder;

        // An empty provider sort falls back to the entity default, so both branches below start
        // with an order.
        if (TextUtils.isEmpty(sortOrder)) {
            sortOrder = DatabaseEntityHelper.getSortOrder(alias);
        }

        //Adding search query
        if (!listQueryProvider.disableSearch) {
            // Search terms are OR-ed across filterColumn and every entry of filterColumns. The
            // whole group sits inside one pair of parentheses and is ANDed with the existing
            // query, so its ORs cannot widen that query.
            if (filterQuery != null && filterQuery.length > 0) {
                if (!TextUtils.isEmpty(query)) {
                    query += " and (";
                } else {
                    query = "(";
                }
                // Example: table T, filterColumn title and filterQuery {" like '%a%'", " like
                // '%b%'"} give "(T.title like '%a%' or T.title like '%b%' or ". The substring
                // below then cuts the trailing four-character " or ".
                for (String searchString : filterQuery) {
                    query += entityTable + "." + listQueryProvider.filterColumn + searchString + " or ";
                }
                // remove last or
                query = query.substring(0, query.length() - 4);

                // filterColumns must be non-null at this point. Each extra column adds " or " and
                // then its own run of terms, trimmed the same way. With filterColumns {city}, the
                // group ends "... or T.city like '%a%' or T.city like '%b%'" before the closing
                // parenthesis is added.
                if (listQueryProvider.filterColumns.length > 0) {
                    for (String filterColumn : listQueryProvider.filterColumns) {
                        query += " or ";
                        for (String searchString : filterQuery) {
                            query += entityTable + "." + filterColumn + searchString + " or ";
                        }
                        // remove last or
                        query = query.substring(0, query.length() - 4);
                    }
                }
                query = query.concat(")");
            }
        }


        if (!TextUtils.isEmpty(filter)) {
            if (!TextUtils.isEmpty(query)) {

                // Once a filter is set, any "and <SESSION.PARENT> is null" text is removed from
                // the query before the filter is appended, so that restriction no longer applies.
                // replaceAll reads its first argument as a regular expression.
                query = query.replaceAll("and " + EntityColumns.SESSION.PARENT.concat(" is null"), "");

                query += " and "; // combine with AND method
            } else {

                // TextUtils.isEmpty is also true for null. Resetting to "" keeps the += below from
                // producing the text "null" followed by the filter.
                query = "";
            }
            query += filter;
        }


        // Adding access query
        query = getAccessQuery(context, alias, query);

        StringBuilder sb = new StringBuilder();
        // A full select is built only when a join is configured and the where part does not
        // already contain "join". That test is a case-sensitive substring check; when it fails,
        // the join is not used at all.
        if (!TextUtils.isEmpty(join) && (query == null || !query.contains("join"))) {
            //The join is only supported in raw queries
            sb.append("select ");
            // With a projection, the columns are listed comma-separated and the last comma is
            // removed. Without one, only T.* is selected, so columns from the joined tables are
            // not added.
            if (projection != null && projection.length > 0) {
                for (String column : projection) {
                    sb.append(column).append(",");
                }
                sb.deleteCharAt(sb.length() - 1); // remove the last comma
            } else {
                sb.append(entityTable).append(".").append("*");
            }
            sb.append(" from ").append(entityTable).append(" ");
            sb.append(join);
            if (!TextUtils.isEmpty(query)) {
                sb.append(" where ").append(query);
            }
            if (!TextUtils.isEmpty(groupBy)) {
                sb.append(" group by ").append(groupBy);
            }
            if (!TextUtils.isEmpty(sortOrder)) {
                sb.append(" order by ").append(sortOrder);
            }
            // The where part now holds the whole statement. "raw" replaces the sort, the same
            // marker the other raw builders in this class set.
            query = sb.toString();
            sortOrder = "raw";
        } else {
            // With no raw statement, a group by can only travel on the where text, for example "x
            // = 1 group by y".
            if (!TextUtils.isEmpty(groupBy)) {
                sb.append(query);
                sb.append(" group by ").append(groupBy);
                query = sb.toString();
            }
            // A "raw" marker can arrive from a DBQuery converted by
            // getListQueryProviderFromDBQuery. Since no raw statement was built on this path, the
            // entity's default sort is restored.
            if (TextUtils.isEmpty(sortOrder) || sortOrder.equals("raw")) {
                sortOrder = DatabaseEntityHelper.getSortOrder(alias);
            }
        }
        // selectPart keeps the provider projection even in the raw case, where the columns are
        // already written into the statement.
        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = alias;
        dbQuery.selectPart = projection;
        dbQuery.wherePart = query;
        dbQuery.orderByPart = sortOrder;

        return dbQuery;
    }

    /**
     * Generic builder: the caller's where clause gets only the access test. Projection and sort
     * pass through unchanged, and a null sort stays null.
     */
    public static DBQuery getQueryForEntity(Context context, DatabaseEntityHelper.DatabaseEntityAliases alias, String[] projection, String query, String sortOrder) {
        query = getAccessQuery(context, alias, query);
        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = alias;
        dbQuery.selectPart = projection;
        dbQuery.wherePart = query;
        dbQuery.orderByPart = sortOrder;
        return dbQuery;
    }

    /**
     * Looks up rows where entityColumn equals entityValue, ordered by the entity default sort.
     * When shouldGetFullData is false, only _id and uuid are selected. When it is true, the
     * projection stays null.
     */
    public static DBQuery getFirstRowQueryForEntity(Context context, DatabaseEntityHelper.DatabaseEntityAliases alias, String entityColumn, String entityValue, boolean shouldGetFullData) {
        String[] projection = null;
        if (!shouldGetFullData) {
            projection = new String[]{EntityColumns._ID, EntityColumns.UUID};
        }
        // escapeLiteral doubles single quotes, so an entityValue of O'Hara is written as 'O''Hara'
        // and stays one literal.
        String query = entityColumn + " = '" + escapeLiteral(entityValue) + "'";
        query = getAccessQuery(context, alias, query);
        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = alias;
        dbQuery.selectPart = projection;
        dbQuery.wherePart = query;
        dbQuery.orderByPart = DatabaseEntityHelper.getSortOrder(alias);
        return dbQuery;

    }

    /**
     * customQuery is treated as a column name when uuid is given: customQuery "uuid" with uuid
     * "b1" gives uuid='b1'. If either is empty, customQuery is used alone as the whole clause, or
     * stays null, which leaves only the access test.
     */
    public static DBQuery getBoothQuery(Context context, String uuid, String customQuery) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
        String query;
        if (TextUtils.isEmpty(customQuery) || TextUtils.isEmpty(uuid)) {
            query = customQuery;
        } else {
            query = customQuery + "='" + escapeLiteral(uuid) + "'";
        }
        query = getAccessQuery(context, alias, query);

        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = alias;
        dbQuery.wherePart = query;

        dbQuery.orderByPart = DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);

        return dbQuery;
    }


    /**
     * Same column-or-clause rule as getBoothQuery, applied to sessions, with the caller's
     * projection and the session default sort.
     */
    public static DBQuery getSessionQuery(Context context, String[] projection, String uuid, String customQuery) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.SESSION;

        String query;
        if (TextUtils.isEmpty(customQuery) || TextUtils.isEmpty(uuid)) {
            query = customQuery;
        } else {
            query = customQuery + "='" + escapeLiteral(uuid) + "'";
        }
        query = getAccessQuery(context, alias, query);
        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = alias;
        dbQuery.selectPart = projection;
        dbQuery.wherePart = query;
        dbQuery.orderByPart = DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.SESSION);

        return dbQuery;
    }

    /**
     * Matches sessions whose end time is after todayEpochTime, so sessions that are still running
     * count here. The bound is written as a quoted literal.
     */
    public static DBQuery getFutureSessionQuery(Context context, String[] projection, String todayEpochTime) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.SESSION;
        String query = EntityColumns.END_TIME_EPOCH + ">" + "'" + escapeLiteral(todayEpochTime) + "'";

        query = getAccessQuery(context, alias, query);
        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = alias;
        dbQuery.selectPart = projection;
        dbQuery.wherePart = query;
        dbQuery.orderByPart = DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.SESSION);

        return dbQuery;
    }

    /**
     * Matches sessions whose end time is before todayEpochTime. A session ending exactly at that
     * value is in neither this query nor getFutureSessionQuery.
     */
    public static DBQuery getPastSessionQuery(Context context, String[] projection, String todayEpochTime) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.SESSION;
        String query = EntityColumns.END_TIME_EPOCH + "<" + "'" + escapeLiteral(todayEpochTime) + "'";
        query = getAccessQuery(context, alias, query);
        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = alias;
        dbQuery.selectPart = projection;
        dbQuery.wherePart = query;
        dbQuery.orderByPart = DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.SESSION);

        return dbQuery;
    }

    public static DBQuery getPastUnratedSessionQuery(Context context, String[] projection, String todayEpochTime) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.SESSION;

        String query = EntityColumns.END_TIME_EPOCH + "<" + "'" + escapeLiteral(todayEpochTime) + "'";

        query = getAccessQuery(context, alias, query);
        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = alias;
        dbQuery.selectPart = projection;
        dbQuery.wherePart = query;
        dbQuery.orderByPart = DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.SESSION);

        return dbQuery;

    }


    /**
     * SQL gives AND precedence over OR, so the clause reads (same recurring id and a different
     * calendar day) or uuid equals the given session. The second part keeps the session itself in
     * the result. The stored column is divided by 1000 before 'unixepoch', so it holds
     * milliseconds; epochStartTime is not divided, so it must already be in seconds. Both dates
     * are computed in UTC, and no access test is added.
     */
    public static DBQuery getSessionRecurringSiblingsDifferentDay(String uuid, String recurringId, String epochStartTime) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.SESSION;
        String query = EntityColumns.RECURRING_SESSION + " = " + "'" + escapeLiteral(recurringId) + "'";
        query += " AND date(" + EntityColumns.START_TIME_EPOCH + "/1000, 'unixepoch')<>date('" + escapeLiteral(epochStartTime) + "', 'unixepoch')";
        query += " OR " + EntityColumns.UUID + "='" + escapeLiteral(uuid) + "'";

        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = alias;
        dbQuery.wherePart = query;
        dbQuery.orderByPart = DatabaseEntityHelper.getSortOrder(alias);
        return dbQuery;
    }

    /**
     * Same shape as getSessionRecurringSiblingsDifferentDay, but siblings qualify when their start
     * hour and minute differ. The comparison uses strftime '%H%M' in UTC; for example, 09:30
     * becomes "0930".
     */
    public static DBQuery getSessionRecurringSiblingsDifferentTime(String uuid, String recurringId, String epochStartTime) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.SESSION;
        String query = EntityColumns.RECURRING_SESSION + " = " + "'" + escapeLiteral(recurringId) + "'";
        query += " AND strftime('%H%M', " + EntityColumns.START_TIME_EPOCH + "/1000, 'unixepoch')<>strftime('%H%M', '" + escapeLiteral(epochStartTime) + "', 'unixepoch')";
        query += " OR " + EntityColumns.UUID + "='" + escapeLiteral(uuid) + "'";
        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = alias;
        dbQuery.wherePart = query;
        dbQuery.orderByPart = DatabaseEntityHelper.getSortOrder(alias);
        return dbQuery;
    }


    //PERSON QUERIES
    public static DBQuery getPersonQuery(Context context, String[] projection, String uuid, String customQuery) {

        // Same column-or-clause rule as getBoothQuery, applied to persons.
        // getSpeakersCollectionQuery passes a null uuid, so its clause is used whole.
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.PERSON;
        String query;
        if (TextUtils.isEmpty(customQuery) || TextUtils.isEmpty(uuid)) {
            query = customQuery;
        } else {
            query = customQuery + "='" + escapeLiteral(uuid) + "'";
        }
        query = getAccessQuery(context, alias, query);
        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = alias;
        dbQuery.selectPart = projection;
        dbQuery.wherePart = query;
        dbQuery.orderByPart = DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.PERSON);
        return dbQuery;
    }

    /**
     * Fetches the id, title and full file URL of the document with this uuid, with the access test
     * added and no sort set.
     */
    public static DBQuery getDocumentFirstRowQuery(Context context, String uuid) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT;
        String projection[] = new String[]{EntityColumns._ID, EntityColumns.TITLE, EntityColumns.FILE_FULL_URL};
        String query = EntityColumns.UUID + " = '" + escapeLiteral(uuid) + "'";
        query = getAccessQuery(context, alias, query);

        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = alias;
        dbQuery.selectPart = projection;
        dbQuery.wherePart = query;
        return dbQuery;

    }

    /**
     * Matches id against the uuid column of product categories, with the access test and the
     * default sort.
     */
    public static DBQuery getProductCategoriesQuery(Context context, String id) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY;
        String query = EntityColumns.UUID + " = '" + escapeLiteral(id) + "'";
        query = getAccessQuery(context, alias, query);
        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = alias;
        dbQuery.wherePart = query;
        dbQuery.orderByPart = DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY);

        return dbQuery;

    }

    /**
     * Matches event news by uuid, ordered by the PUB_DATE column. No access test is added.
     */
    public static DBQuery getEventNewsFirstRowQuery(String eventNewsUUID) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS;
        String query = EntityColumns.UUID + "='" + escapeLiteral(eventNewsUUID) + "'";
        String sortOrder = EntityColumns.EVENT_NEWS.PUB_DATE;
        DBQuery dbquery = new DBQuery();
        dbquery.alias = alias;
        dbquery.wherePart = query;
        dbquery.orderByPart = sortOrder;
        return dbquery;
    }

    /**
     * Looks up shortest-path rows by uuid, with no access test and no sort.
     */
    public static DBQuery getShortestPathFirstRowQuery(String uuid) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.SHORTEST_PATH;
        String query = EntityColumns.UUID + "='" + escapeLiteral(uuid) + "'";
        DBQuery dbquery = new DBQuery();
        dbquery.alias = alias;
        dbquery.wherePart = query;
        return dbquery;
    }


    /**
     * READ = 0 selects the unread event news; only _id is fetched, in the default event-news
     * order.
     */
    public static DBQuery getUnReadEventNewsQuery() {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS;
        String projection[] = new String[]{EntityColumns._ID};
        String query = EntityColumns.EVENT_NEWS.READ + "= 0";
        String sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS);
        DBQuery dbquery = new DBQuery();
        dbquery.alias = alias;
        dbquery.selectPart = projection;
        dbquery.wherePart = query;
        dbquery.orderByPart = sortOrder;

        return dbquery;
    }


    /**
     * Enclosure rows are matched on their EVENT_NEWS_UUID column. No access test or sort is added.
     */
    public static DBQuery getEventNewsEnclosureQuery(String eventNewsUUID) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS_ENCLOSURES;
        String query = EntityColumns.EVENT_NEWS_ENCLOSURES.EVENT_NEWS_UUID + "='" + escapeLiteral(eventNewsUUID) + "'";
        DBQuery dbquery = new DBQuery();
        dbquery.alias = alias;
        dbquery.wherePart = query;
        return dbquery;
    }

    /**
     * Deletes every enclosure row whose EVENT_NEWS_UUID equals the argument, directly through the
     * content resolver. Any exception is caught and dropped, so a failed delete returns normally
     * and the rows stay in place.
     */
    public static void deleteEventNewsEnclosures(Context context, String EventNewsEnclosureUUID) {
        String query = EntityColumns.EVENT_NEWS_ENCLOSURES.EVENT_NEWS_UUID + "='" + escapeLiteral(EventNewsEnclosureUUID) + "'";
        try {
            context.getContentResolver().delete(DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS_ENCLOSURES), query, null);
        } catch (Exception ignored) {
        }

    }

    /**
     * Looks up one list by uuid and returns its entity type, item string and map-highlight flag,
     * with the access test added.
     */
    public static DBQuery getListsQuery(Context context, String uuid) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.LISTS;
        String[] projection = new String[]{EntityColumns._ID, EntityColumns.LISTS.ENTITY_TYPE, EntityColumns.LISTS.ITEMS, EntityColumns.LISTS.HIGHLIGHT_ON_MAPS};
        String query = EntityColumns.LISTS.UUID + "='" + escapeLiteral(uuid) + "'";
        query = getAccessQuery(context, alias, query);
        DBQuery dbquery = new DBQuery();
        dbquery.alias = alias;
        dbquery.selectPart = projection;
        dbquery.wherePart = query;
        return dbquery;
    }

    /**
     * Here customQuery is a flag: true adds entityColumn = entityColumnValue, while false leaves
     * only the access test. When shouldGetFullData is false, only uuid and value are selected. The
     * caller's sortOrder is used as given.
     */
    public static DBQuery getMoreTabQuery(Context context, String entityColumn, String entityColumnValue, String sortOrder, boolean shouldGetFullData, boolean customQuery) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.MORE_TAB;
        String[] projection = null;
        String query = null;
        if (!shouldGetFullData) {
            projection = new String[]{EntityColumns.UUID, EntityColumns.VALUE};
        }
        if (customQuery) {
            query = entityColumn + " ='" + escapeLiteral(entityColumnValue) + "'";
        }
        query = getAccessQuery(context, alias, query);
        DBQuery dbquery = new DBQuery();
        dbquery.alias = alias;
        dbquery.selectPart = projection;
        dbquery.wherePart = query;
        dbquery.orderByPart = sortOrder;
        return dbquery;
    }

    /**
     * query is the caller's whole where clause. Rows are ordered by ITEM_ORDER rather than by the
     * entity default.
     */
    public static DBQuery getMoreTabListQuery(Context context, String query) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.MORE_TAB;
        String[] projection = null;
        query = getAccessQuery(context, alias, query);
        DBQuery dbquery = new DBQuery();
        dbquery.alias = alias;
        dbquery.selectPart = projection;
        dbquery.wherePart = query;
        dbquery.orderByPart = EntityColumns.ITEM_ORDER;
        return dbquery;

    }

    /**
     * Raw join from product to contact detail for one product uuid, matching the contact-detail
     * uuid to the product's BOOTH column. It adds the shared condition from
     * ContactDetail.getContactDetailsSubQuery. product access = 1 is written directly rather than
     * through getAccessQuery.
     */
    public static DBQuery getProductContactDetailsQuery(String uuid) {
        String productTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT);
        String contactDetailTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.CONTACT_DETAIL);
        String combinedQuery = ContactDetail.getContactDetailsSubQuery();

        // Each null cast to a nested EntityColumns type only picks which type's constant is read.
        // Java resolves a static member from the expression's static type without dereferencing
        // the expression.
        String query = " select " + contactDetailTable + ".*," + productTable + "." + EntityColumns.PRODUCT.TITLE + "  from " + productTable + " join " + contactDetailTable
                + " on " + contactDetailTable + "." + EntityColumns.CONTACT_DETAIL.UUID + "=" + productTable + "." + EntityColumns.PRODUCT.BOOTH + " where " + productTable + "." + ((EntityColumns.PERSON) null).UUID + " ='" + escapeLiteral(uuid) + "' and " + combinedQuery;
        String query1 = " and " + productTable + "." + ((EntityColumns.PERSON) null).ACCESS + " = 1";
        query = query.concat(query1);

        DBQuery dbquery = new DBQuery();
        dbquery.alias = DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT;
        dbquery.wherePart = query;
        dbquery.orderByPart = "raw";

        return dbquery;

    }


    /**
     * Raw select of more-tab rows with this uuid that have at least one non-empty phone, email or
     * website value. access = 1 is added in parentheses at the end, and mContext is not read.
     */
    public static DBQuery getMoreTabContactDetailsQuery(Context mContext, String uuid) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.MORE_TAB;
        String moreTabTableName = DatabaseEntityHelper.getTableName(alias);
        String combinedQuery = " (" + "length(" + EntityColumns.MORE_TAB.PHONE + ") >0 or  " + "length(" + EntityColumns.MORE_TAB.EMAIL + ") >0  " + "or  " + "length(" + EntityColumns.CONTACT_DETAIL.WEBSITE + ") >0)";
        String whereClause = EntityColumns.UUID + " ='" + escapeLiteral(uuid) + "' and " + combinedQuery;
        String query = " select " + moreTabTableName + ".*   from " + moreTabTableName + " where " + whereClause;
        String query1 = " and (" + moreTabTableName + "." + EntityColumns.MORE_TAB.ACCESS + " = 1)";
        query = query.concat(query1);
        DBQuery dbquery = new DBQuery();
        dbquery.alias = alias;
        dbquery.wherePart = query;
        dbquery.orderByPart = "raw";
        return dbquery;
    }


    /**
     * Contact details for any entity table that references them: the referencing row's uuid is
     * joined to the contact-detail uuid. Column names come from the BOOTH and PERSON constants, so
     * the referencing table needs columns with those names. The returned alias is the referencing
     * entity.
     */
    public static DBQuery getBoothContactDetailsQuery(String contactDetailRefEntityUuid, DatabaseEntityHelper.DatabaseEntityAliases refEntityAlias) {
        String combinedQuery = ContactDetail.getContactDetailsSubQuery();
        String refEntityTable = DatabaseEntityHelper.getTableName(refEntityAlias);
        String contactDetailTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.CONTACT_DETAIL);
        String query = " select " + contactDetailTable + ".*," + refEntityTable + "." + ((EntityColumns.BOOTH) null).TITLE + "  from " + refEntityTable + " join " + contactDetailTable
                + " on " + contactDetailTable + "." + EntityColumns.CONTACT_DETAIL.UUID + "=" + refEntityTable + "." + ((EntityColumns.BOOTH) null).UUID + " where " + refEntityTable + "." + ((EntityColumns.PERSON) null).UUID + " ='" + escapeLiteral(contactDetailRefEntityUuid) + "' and " + combinedQuery;
        String query1 = " and (" + refEntityTable + "." + ((EntityColumns.PERSON) null).ACCESS + " = 1)";
        query = query.concat(query1);
        DBQuery dbquery = new DBQuery();
        dbquery.alias = refEntityAlias;
        dbquery.wherePart = query;
        dbquery.orderByPart = "raw";
        return dbquery;
    }

    /**
     * Returns a ListQueryProvider with only query set, not a DBQuery. The query is a full select
     * on the table named ATTENDEES.name() for one UUID, ANDed with a check over the phone, email,
     * website, twitter, xing and linkedin lengths. The uuid is passed to String.format as an
     * argument, so a % inside it is not read as a format code.
     */
    public static ListQueryProvider getAttendeeContactDetailsQuery(String contactDetailRefEntityUuid) {
        String query = String.format("SELECT * FROM " + DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES.name()
                + " WHERE UUID = '%s'", escapeLiteral(contactDetailRefEntityUuid));

        String phone = "PHONE";
        String email = "EMAIL";
        String websites = "WEBSITES";
        String twitter = "TWITTER";
        String xing = "XING";
        String linkedin = "LINKEDIN";

        String combinedQuery = "(" + "length(" + phone + ") >0 or "
                + "length(" + email + ") >0 or "
                + "length(" + websites + ") >0 or "
                + "length(" + twitter + ") >0 or "
                + "length(" + xing + ") >0 or " +
                "length(" + linkedin + "))";

        ListQueryProvider listQueryProvider = new ListQueryProvider();
        listQueryProvider.query = query.concat(" AND ").concat(combinedQuery);
        // Logs the same combined statement that is stored in the provider.
        LoggingUtils.logd("getAttendeeContactDetailsQuery " + query.concat(" AND ").concat(combinedQuery));
        return listQueryProvider;
    }

    /**
     * Organizer contacts for one session. Moderator rows with category 'organizer' are joined to
     * their person, and the person uuid is joined to contact detail. The select returns all
     * contact-detail columns plus the person's company and full name, with person access = 1
     * appended last.
     */
    public static DBQuery getSessionOrganizerContactDetailsQuery(String contactDetailRefEntityUuid) {
        String combinedQuery = ContactDetail.getContactDetailsSubQuery();
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.PERSON;
        String moderatorTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.MODERATOR);
        String personTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.PERSON);
        String contactDetailTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.CONTACT_DETAIL);
        String query = " select " + contactDetailTable + ".*," + personTable + "." + ((EntityColumns.PERSON) null).COMPANY + ", " + personTable + "." + ((EntityColumns.PERSON) null).FULL_NAME + "  from " + moderatorTable + " join " + personTable
                + " on " + moderatorTable + "." + ((EntityColumns.MODERATOR) null).PERSON + "=" + personTable + "." + ((EntityColumns.PERSON) null).UUID
                + " join " + contactDetailTable + " on " + contactDetailTable + "." + EntityColumns.CONTACT_DETAIL.UUID + "=" + personTable + "." + ((EntityColumns.PERSON) null).UUID
                + " where " + ((EntityColumns.MODERATOR) null).SESSIONUUID + " ='" + escapeLiteral(contactDetailRefEntityUuid) + "' and " + ((EntityColumns.MODERATOR) null).CATEGORY + " ='organizer' and " + combinedQuery;
        String query1 = " and " + personTable + "." + ((EntityColumns.PERSON) null).ACCESS + " = 1";
        query = query.concat(query1);
        DBQuery dbquery = new DBQuery();
        dbquery.alias = alias;
        dbquery.wherePart = query;
        dbquery.orderByPart = "raw";
        return dbquery;

    }


    /**
     * Contact details for one person, with the person's company and full name added. The result is
     * limited to person access = 1.
     */
    public static DBQuery getPersonContactDetailsQuery(String uuid) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.PERSON;
        String personTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.PERSON);
        String contactDetailTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.CONTACT_DETAIL);
        String combinedQuery = ContactDetail.getContactDetailsSubQuery();
        String query = " select " + contactDetailTable + ".*," + personTable + "." + ((EntityColumns.PERSON) null).COMPANY + ", " + personTable + "." + ((EntityColumns.PERSON) null).FULL_NAME + "  from " + personTable + " join " + contactDetailTable
                + " on " + contactDetailTable + "." + EntityColumns.CONTACT_DETAIL.UUID + "=" + personTable + "." + ((EntityColumns.PERSON) null).UUID
                + " where " + personTable + "." + ((EntityColumns.PERSON) null).UUID + " ='" + escapeLiteral(uuid) + "' and " + combinedQuery;
        String query1 = " and " + personTable + "." + ((EntityColumns.PERSON) null).ACCESS + " = 1";
        query = query.concat(query1);
        DBQuery dbquery = new DBQuery();
        dbquery.alias = alias;
        dbquery.wherePart = query;
        dbquery.orderByPart = "raw";
        return dbquery;
    }


    /**
     * Tracks that at least one row of the entity references through its TRACK_UUID column.
     * Grouping by track uuid collapses duplicates, so each track appears once. accessQuery, after
     * getAccessQuery adds the entity's access test, filters the entity rows, not the tracks.
     */
    public static DBQuery getTracksQueryForEntity(Context context, DatabaseEntityHelper.DatabaseEntityAliases entity, String accessQuery) {
        String trackTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.TRACK);
        String entityRefTable = DatabaseEntityHelper.getTableName(entity);
        accessQuery = getAccessQuery(context, entity, accessQuery);
        String query;
        // If getAccessQuery returns empty (no clause and no access column), the else branch builds
        // the same join without a where.
        if (!TextUtils.isEmpty(accessQuery)) {
            query = "select " + trackTable + ".*" + " from " + trackTable + " join "
                    + entityRefTable + " on " + entityRefTable + "." + EntityColumns.TRACK_UUID
                    + "=" + trackTable + "." + EntityColumns.TRACK.UUID + " where " + accessQuery +
                    " group by " + trackTable + "." + EntityColumns.TRACK.UUID + " order by " + DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.TRACK);
        } else {
            query = "select " + trackTable + ".*" + " from " + trackTable + " join "
                    + entityRefTable + " on " + entityRefTable + "." + EntityColumns.TRACK_UUID
                    + "=" + trackTable + "." + EntityColumns.TRACK.UUID + " group by " + trackTable + "." + EntityColumns.TRACK.UUID + " order by " + DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.TRACK);
        }

        // The alias is TRACK because the rows the statement returns are tracks, even though entity
        // drives the join.
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.TRACK;
        DBQuery dbquery = new DBQuery();
        dbquery.alias = alias;
        dbquery.wherePart = query;
        dbquery.orderByPart = "raw";
        return dbquery;
    }

    /**
     * Returns distinct pairs of id and location title for booths, ordered by title. The table name
     * comes from concatenating the alias enum itself.
     */
    public static DBQuery getBoothLocationFilterQuery(Context context, String accessQuery) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
        accessQuery = getAccessQuery(context, alias, accessQuery);
        String query = "select distinct " + EntityColumns._ID + ", " + EntityColumns.LOCATION_TITLE + " from " + alias + " where " + accessQuery + " order by " + EntityColumns.LOCATION_TITLE;
        DBQuery dbquery = new DBQuery();
        dbquery.alias = alias;
        dbquery.wherePart = query;
        dbquery.orderByPart = "raw";
        return dbquery;

    }

    /**
     * FavoritesManager supplies the where clause for this entity's favorites. The sort is the
     * entity default.
     */
    public static DBQuery getFavoritesQueryForEntity(Context context, DatabaseEntityHelper.DatabaseEntityAliases alias) {
        String query = FavoritesManager.getInstance(context).getFavoriteUuidsQueryForEntity(alias);
        DBQuery dbquery = new DBQuery();
        dbquery.alias = alias;
        dbquery.wherePart = query;
        dbquery.orderByPart = DatabaseEntityHelper.getSortOrder(alias);
        return dbquery;
    }


    /**
     * Normalized centroids of annotations that hold a favorite booth: annotation joins booth
     * location, whose BOOTH column joins the booth table. customQuery is appended right after
     * "annotation." inside the first join's ON, so it must begin with an annotation column, for
     * example "location = 'L1'". Grouping by annotation uuid returns one centroid per annotation
     * even when several favorite booths share it.
     */
    public static DBQuery getFavoriteBoothsInMapQuery(Context context, String customQuery) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
        String favoritedBoothsQuery = FavoritesManager.getInstance(context).getFavoriteUuidsQueryForEntity(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
        String annotationTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.ANNOTATION);
        String boothLocationTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION);
        String boothTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);

        String
                query = "select " + ((EntityColumns.ANNOTATION) null).CENTROID_NORMALIZED + " from " + annotationTable + " join "
                + boothLocationTable + " on " + boothLocationTable + "." + EntityColumns.BOOTH_LOCATION.ANNOTATION + "=" + annotationTable + "." + ((EntityColumns.ANNOTATION) null).UUID + "  and " + annotationTable + "." +
                customQuery + " join " + boothTable + " on "
                + boothTable + "." + ((EntityColumns.BOOTH) null).UUID
                + "=" +

                boothLocationTable + "." + EntityColumns.BOOTH_LOCATION.BOOTH + " where " + favoritedBoothsQuery + " group by " + annotationTable + "." + ((EntityColumns.ANNOTATION) null).UUID;

        DBQuery dbquery = new DBQuery();
        dbquery.alias = alias;
        dbquery.wherePart = query;
        dbquery.orderByPart = "raw";
        return dbquery;
    }

    /**
     * Builds the same statement as getFavoriteBoothsInMapQuery, but the booth condition comes from
     * MapUtils.myQuery instead of favorites.
     */
    public static DBQuery getBoothsInMapQuery4Venues(Context context, String customQuery) {

        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
        String annotationTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.ANNOTATION);
        String boothLocationTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION);
        String boothTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);

        String favoritedBoothsQuery = MapUtils.myQuery;
        // MapUtils.myQuery and MapUtils.comingFromProduct are static fields read at call time, so
        // their values must be in place before this runs. With the flag set, myQuery is treated as
        // a product where clause and turned into a booth uuid in (...) test over the text that
        // getProductBoothQuery renders.
        if (MapUtils.comingFromProduct) {
            //get query for product booths
            favoritedBoothsQuery = getProductBoothQuery(context, favoritedBoothsQuery);

            //format this query for using it in the booth list query later
            favoritedBoothsQuery = boothTable + "." + ((EntityColumns.BOOTH) null).UUID + " in (" + favoritedBoothsQuery + ") ";
        }

        String
                query = "select " + ((EntityColumns.ANNOTATION) null).CENTROID_NORMALIZED + " from " + annotationTable + " join "
                + boothLocationTable + " on " + boothLocationTable + "." + EntityColumns.BOOTH_LOCATION.ANNOTATION + "=" + annotationTable + "." + ((EntityColumns.ANNOTATION) null).UUID + "  and " + annotationTable + "." +
                customQuery + " join " + boothTable + " on "
                + boothTable + "." + ((EntityColumns.BOOTH) null).UUID
                + "=" +
                boothLocationTable + "." + EntityColumns.BOOTH_LOCATION.BOOTH + " where " + favoritedBoothsQuery + " group by " + annotationTable + "." + ((EntityColumns.ANNOTATION) null).UUID;

        DBQuery dbquery = new DBQuery();
        dbquery.alias = alias;
        dbquery.wherePart = query;
        dbquery.orderByPart = "raw";
        return dbquery;

    }


    /**
     * Annotation values from the booth-location rows of one booth. Grouping by booth uuid
     * collapses several locations into one row.
     */
    public static DBQuery getAnnotationForBooth(String boothUuid) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
        String boothLocationTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION);
        String boothTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
        String query = "select " + boothLocationTable + "." + EntityColumns.ANNOTATION + "  from " + boothTable + " join "
                + boothLocationTable + " on "
                + boothLocationTable + "." + EntityColumns.BOOTH_LOCATION.BOOTH + "=" + boothTable + "." + ((EntityColumns.BOOTH) null).UUID
                + " where " + boothTable + "." + ((EntityColumns.BOOTH) null).UUID + "= '" + escapeLiteral(boothUuid) + "' group by " + boothTable + "." + ((EntityColumns.BOOTH) null).UUID;
        DBQuery dbquery = new DBQuery();
        dbquery.alias = alias;
        dbquery.wherePart = query;
        dbquery.orderByPart = "raw";

        return dbquery;
    }

    /**
     * Reads the annotation of one booth location, looked up by its uuid.
     */
    public static DBQuery getAnnotationForBoothLocation(String boothUuid) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION;
        String boothLocationTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION);
        String query = "select " + boothLocationTable + "." + EntityColumns.ANNOTATION + "  from "
                + boothLocationTable + " where " + boothLocationTable + "." + EntityColumns.BOOTH_LOCATION.UUID
                + "= '" + escapeLiteral(boothUuid) + "' group by " + boothLocationTable + "." + ((EntityColumns.BOOTH) null).UUID;
        DBQuery dbquery = new DBQuery();
        dbquery.alias = alias;
        dbquery.wherePart = query;
        dbquery.orderByPart = "raw";

        return dbquery;
    }

    /**
     * Booth title for a booth-location uuid: the location row's BOOTH column is joined to the
     * booth uuid.
     */
    public static DBQuery getBoothTitleFromBoothLocationUuid(String uuid) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
        String boothTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
        String boothLocationTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION);

        String query = "select " + boothTable + "." + EntityColumns.TITLE + "  from " + boothLocationTable + " join "
                + boothTable + " on "
                + boothLocationTable + "." + EntityColumns.BOOTH_LOCATION.BOOTH + "=" + boothTable + "." + ((EntityColumns.BOOTH) null).UUID
                + " where " + boothLocationTable + "." + ((EntityColumns.BOOTH) null).UUID + "= '" + escapeLiteral(uuid) + "' group by " + boothTable + "." + ((EntityColumns.BOOTH) null).UUID;
        DBQuery dbquery = new DBQuery();
        dbquery.alias = alias;
        dbquery.wherePart = query;
        dbquery.orderByPart = "raw";

        return dbquery;
    }

    /**
     * Builds the same select as getBoothTitleFromBoothLocationUuid, so it also returns only the
     * booth title.
     */
    public static DBQuery getBoothFromBoothLocationUuidQuery(String uuid) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
        String boothTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
        String boothLocationTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION);

        String query = "select " + boothTable + "." + EntityColumns.TITLE + "  from " + boothLocationTable + " join "
                + boothTable + " on "
                + boothLocationTable + "." + EntityColumns.BOOTH_LOCATION.BOOTH + "=" + boothTable + "." + ((EntityColumns.BOOTH) null).UUID
                + " where " + boothLocationTable + "." + ((EntityColumns.BOOTH) null).UUID + "= '" + escapeLiteral(uuid) + "' group by " + boothTable + "." + ((EntityColumns.BOOTH) null).UUID;
        DBQuery dbquery = new DBQuery();
        dbquery.alias = alias;
        dbquery.wherePart = query;
        dbquery.orderByPart = "raw";

        return dbquery;
    }


    /**
     * For one annotation uuid, lists each booth placed on it. Each row has the annotation label,
     * the location's ROW_TOP, and the booth's uuid, ROW_TOP and image URL, with one row per booth
     * after the group by.
     */
    public static DBQuery getBoothAnnotationQuery(String annotationUuid) {

        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
        String annotationTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.ANNOTATION);
        String boothLocationTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION);
        String boothTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
        String locationTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.LOCATION);
        String query = "select " +
                EntityColumns.ANNOTATION + "." + EntityColumns.LABEL + ", " +
                EntityColumns.LOCATION + "." + EntityColumns.ROW_TOP + ", " +
                EntityColumns.BOOTH + "." + EntityColumns.UUID + ", " +
                EntityColumns.BOOTH + "." + EntityColumns.ROW_TOP + ", " +
                EntityColumns.BOOTH + "." + EntityColumns.MEG_TABLE_IMAGE_FULL_URL + " from " + boothTable + " join "
                + annotationTable + " on "
                + annotationTable + "." + ((EntityColumns.ANNOTATION) null).UUID + "=" + boothLocationTable + "." + EntityColumns.BOOTH_LOCATION.ANNOTATION
                + " join " + locationTable + " on " + locationTable + "." + ((EntityColumns.LOCATION) null).UUID + "=" + annotationTable + "." + ((EntityColumns.ANNOTATION) null).LOCATION +
                " join " + boothLocationTable + " on "
                + boothLocationTable + "." + EntityColumns.BOOTH_LOCATION.BOOTH + "=" + boothTable + "." + ((EntityColumns.BOOTH) null).UUID
                + " where " + boothLocationTable + "." + EntityColumns.BOOTH_LOCATION.ANNOTATION + "= '" + escapeLiteral(annotationUuid) + "' group by " + boothTable + "." + ((EntityColumns.BOOTH) null).UUID;
        DBQuery dbquery = new DBQuery();
        dbquery.alias = alias;
        dbquery.wherePart = query;
        dbquery.orderByPart = "raw";

        return dbquery;

    }


    /**
     * Annotations of booths with a non-null, non-empty image URL, along with the geometry columns
     * a map needs to draw them. customQuery follows the same annotation-column rule as
     * getFavoriteBoothsInMapQuery. Rows are ordered by annotation uuid and not grouped, so an
     * annotation holding two such booths appears twice.
     */
    public static DBQuery getBoothsWithLogosInMapQuery(String customQuery) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
        String boothsQuery = EntityColumns.BOOTH + "." + EntityColumns.MEG_TABLE_IMAGE_FULL_URL + " is not null and " + EntityColumns.BOOTH + "." + EntityColumns.MEG_TABLE_IMAGE_FULL_URL + " not LIKE ''";
        String annotationTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.ANNOTATION);
        String boothLocationTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION);
        String boothTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);

        String
                query = "select " +
                        EntityColumns.ANNOTATION + "." + EntityColumns.UUID + ", " +
                        EntityColumns.ANNOTATION + "." + EntityColumns.MAP_LOCATION + ", " +
                        EntityColumns.ANNOTATION + "." + EntityColumns.LABEL + ", " +
                EntityColumns.ANNOTATION + "." + EntityColumns.CENTROID_NORMALIZED + ", " +
                EntityColumns.ANNOTATION + "." + EntityColumns.SVG_PATH_NORMALIZED + ", " +
                EntityColumns.ANNOTATION + "." + EntityColumns.BOUNDING_BOX_NORMALIZED + ", " +
                EntityColumns.BOOTH + "." + EntityColumns.UUID + ", " +
                EntityColumns.BOOTH + "." + EntityColumns.MEG_TABLE_IMAGE_FULL_URL + " from " + annotationTable + " join "
                + boothLocationTable + " on " + boothLocationTable + "." + EntityColumns.BOOTH_LOCATION.ANNOTATION + "=" + annotationTable + "." + ((EntityColumns.ANNOTATION) null).UUID + "  and " + annotationTable + "." +
                customQuery + " join " + boothTable + " on "
                + boothTable + "." + ((EntityColumns.BOOTH) null).UUID
                + "=" +
                boothLocationTable + "." + EntityColumns.BOOTH_LOCATION.BOOTH + " where " + boothsQuery + " order by " + annotationTable + "." + ((EntityColumns.ANNOTATION) null).UUID;
        DBQuery dbquery = new DBQuery();
        dbquery.alias = alias;
        dbquery.wherePart = query;
        dbquery.orderByPart = "raw";

        return dbquery;
    }


    /**
     * locationUUid is used as the whole where clause, not compared with a column, so it must be
     * condition text. sortOrder passes through unchanged.
     */
    public static DBQuery getLocationQuery(Context context, String[] projection, String locationUUid, String sortOrder) {

        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.LOCATION;
        String query = getAccessQuery(context, alias, locationUUid);
        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = alias;
        dbQuery.selectPart = projection;
        dbQuery.wherePart = query;
        dbQuery.orderByPart = sortOrder;
        return dbQuery;
    }


    /**
     * Same column-or-clause rule as getBoothQuery, applied to locations. The narrow projection is
     * _id and ROW_TOP.
     */
    public static DBQuery getLocationFirstRowQuery(Context context, String uuid, String customQuery, boolean shouldGetFullData) {

        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.LOCATION;
        String[] projection = null;
        if (!shouldGetFullData) {
            projection = new String[]{EntityColumns._ID, EntityColumns.ROW_TOP};
        }
        String query;
        if (TextUtils.isEmpty(customQuery) || TextUtils.isEmpty(uuid)) {
            query = customQuery;
        } else {
            query = customQuery + "='" + escapeLiteral(uuid) + "'";
        }
        query = getAccessQuery(context, alias, query);
        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = alias;
        dbQuery.selectPart = projection;
        dbQuery.wherePart = query;
        dbQuery.orderByPart = DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.LOCATION);

        return dbQuery;
    }

    /**
     * Annotation lookup using the column-or-clause rule. The narrow projection is _id and
     * MAP_LOCATION, and no sort is set.
     */
    public static DBQuery getAnnotationQuery(Context context, String uuid, String customQuery, boolean shouldGetFullData) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.ANNOTATION;
        String[] projection = null;
        if (!shouldGetFullData) {
            projection = new String[]{EntityColumns._ID, ((EntityColumns.ANNOTATION) null).MAP_LOCATION};
        }

        String query;
        if (TextUtils.isEmpty(customQuery) || TextUtils.isEmpty(uuid)) {
            query = customQuery;
        } else {
            query = customQuery + "='" + escapeLiteral(uuid) + "'";
        }
        query = getAccessQuery(context, alias, query);
        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = alias;
        dbQuery.selectPart = projection;
        dbQuery.wherePart = query;

        return dbQuery;

    }


    /**
     * Booth locations selected by the column-or-clause rule, sorted by booth number ascending
     * instead of the entity default.
     */
    public static DBQuery getBoothLocationQuery(Context context, String uuid, String customQuery, String[] projection) {

        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION;
        String query;
        if (TextUtils.isEmpty(customQuery) || TextUtils.isEmpty(uuid)) {
            query = customQuery;
        } else {
            query = customQuery + "='" + escapeLiteral(uuid) + "'";
        }
        query = getAccessQuery(context, alias, query);
        String sortOrder = EntityColumns.BOOTH_NUMBER + " ASC";
        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = alias;
        dbQuery.selectPart = projection;
        dbQuery.wherePart = query;
        dbQuery.orderByPart = sortOrder;
        return dbQuery;
    }


    /**
     * Booths whose BRANDS text contains brandUuid anywhere, using LIKE '%...%'. Only quotes are
     * escaped, so a % or _ in brandUuid still acts as a wildcard.
     */
    public static DBQuery getBoothsForBrandQuery(Context context, String brandUuid) {

        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
        String query = EntityColumns.BRANDS + " like '%" + escapeLiteral(brandUuid) + "%'";
        query = getAccessQuery(context, alias, query);
        String sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);

        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = alias;
        dbQuery.wherePart = query;
        dbQuery.orderByPart = sortOrder;

        return dbQuery;
    }

    /**
     * Location row for a uuid, returning _id and the location's ANNOTATION column.
     */
    public static DBQuery getSessionLocationFirstRowQuery(Context context, String uuid) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.LOCATION;
        String[] projection = new String[]{EntityColumns._ID, ((EntityColumns.LOCATION) null).ANNOTATION};
        String query = EntityColumns.UUID + " = '" + escapeLiteral(uuid) + "'";
        query = getAccessQuery(context, alias, query);
        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = alias;
        dbQuery.selectPart = projection;
        dbQuery.wherePart = query;
        return dbQuery;
    }


    /**
     * Halls with their booth-location counts. Each location is joined to its booth-location rows
     * (boothTableName holds the booth-location table name), counted as counted_elements, and
     * grouped by location uuid. The inner join drops locations that have no booth location, and
     * access = 1 is written directly on the location table.
     */
    public static DBQuery getMapHallsQuery() {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.LOCATION;

        String locationTableName = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.LOCATION);
        String boothTableName = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION);
        String query = "select " + locationTableName + "._id," + locationTableName + "." + ((EntityColumns.LOCATION) null).ROW_TOP + ", " + "count" + "(" + boothTableName + "." + EntityColumns.BOOTH_LOCATION.UUID + ") as counted_elements, " + locationTableName + "." + ((EntityColumns.LOCATION) null).UUID + " from " + locationTableName + " join "
                + boothTableName + " on "
                + boothTableName + "." + EntityColumns.BOOTH_LOCATION.LOCATION + "=" + locationTableName + "." + ((EntityColumns.LOCATION) null).UUID + " where " + locationTableName + "." + EntityColumns.ACCESS + " = 1 group by " + locationTableName + "." + ((EntityColumns.LOCATION) null).UUID;
        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = alias;
        dbQuery.wherePart = query;
        dbQuery.orderByPart = EntityColumns.ROW_TOP + " raw";

        return dbQuery;
    }

    /**
     * eColumn = customQuery is added only when both are non-empty. Otherwise the query holds just
     * the access test, or null if NODE has no access column. sortOrder passes through unchanged.
     */
    public static DBQuery getNodeQuery(Context context, String eColumn, String customQuery, String sortOrder) {
        String query = null;
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.NODE;
        if (!TextUtils.isEmpty(eColumn) && !TextUtils.isEmpty(customQuery)) {
            query = eColumn + "='" + escapeLiteral(customQuery) + "'";
        }

        query = getAccessQuery(context, alias, query);
        DBQuery dbquery = new DBQuery();
        dbquery.alias = alias;
        dbquery.wherePart = query;
        dbquery.orderByPart = sortOrder;
        return dbquery;
    }


    /**
     * Renders a product query that selects only the BOOTH column, filtered by productQuery, to
     * text through DBQuery.toString(context). getBoothsInMapQuery4Venues embeds that text inside
     * in (...). No access test is added here.
     */
    public static String getProductBoothQuery(Context context, String productQuery){
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT;

        String projection[] = {EntityColumns.BOOTH} ;
        String query = productQuery ;

        DBQuery dbquery = new DBQuery();
        dbquery.selectPart = projection ;
        dbquery.alias = alias ;
        dbquery.wherePart = query ;

        return dbquery.toString(context);
    }


    /**
     * All edges, filtered only by the access test when that column exists.
     */
    public static DBQuery getEdgesQuery(Context context) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.EDGE;

        String query = null;
        query = getAccessQuery(context, alias, query);
        DBQuery dbquery = new DBQuery();
        dbquery.alias = alias;
        dbquery.wherePart = query;

        return dbquery;

    }

    /**
     * One edge by uuid, with the access test added and no sort.
     */
    public static DBQuery getEdgeQuery(Context context, String edgeUuid) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.EDGE;
        String query = EntityColumns.EDGE.UUID + "='" + escapeLiteral(edgeUuid) + "'";
        query = getAccessQuery(context, alias, query);
        DBQuery dbquery = new DBQuery();
        dbquery.alias = alias;
        dbquery.wherePart = query;

        return dbquery;

    }


    //SURVEY
    public static DBQuery getSurveyQuery(Context context, String uuid) {

        // One survey by uuid, with its page HTML, button texts and last-page button target. No
        // access test or sort is added.
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.SURVEY;

        String projection[] = new String[]{EntityColumns.UUID, EntityColumns.TITLE, EntityColumns.SURVEY_DATA, EntityColumns.FIRST_PAGE_HTML,
                EntityColumns.FIRST_PAGE_BUTTON_TEXT, EntityColumns.LAST_PAGE_HTML,
                EntityColumns.LAST_PAGE_BUTTON_TEXT, EntityColumns.LAST_PAGE_BUTTON_TARGET};

        String query = EntityColumns.UUID + "='" + escapeLiteral(uuid) + "'";
        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = alias;
        dbQuery.wherePart = query;
        dbQuery.selectPart = projection;
        return dbQuery;
    }


    //SESSIONS
    public static DBQuery getSessionsQuery(Context context, List<String> favoriteSessionsUUIDS) {

        // Sessions whose uuid is in favoriteSessionsUUIDS, written as an OR chain by getORString.
        // The list must be non-empty.
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.SESSION;
        String projection[] = new String[]{EntityColumns.SESSION.UUID, EntityColumns.SESSION.TITLE, EntityColumns.SESSION.START_TIME_EPOCH,
                EntityColumns.SESSION.END_TIME_EPOCH, EntityColumns.SESSION.DESCRIPTION, EntityColumns.SESSION.LOCATION_TITLE,
                EntityColumns.SESSION.MEG_BASIC_DETAIL_IMAGE_FULL_URL, EntityColumns.SESSION.MODERATOR_TITLES};

        String query = getORString(favoriteSessionsUUIDS);
        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = alias;
        dbQuery.wherePart = query;
        dbQuery.selectPart = projection;
        return dbQuery;
    }

    public static DBQuery getAllSurveyQuery(Context context) {

        // All surveys, with the same columns as getSurveyQuery and no where part.
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.SURVEY;

        String projection[] = new String[]{EntityColumns.UUID, EntityColumns.TITLE, EntityColumns.SURVEY_DATA, EntityColumns.FIRST_PAGE_HTML,
                EntityColumns.FIRST_PAGE_BUTTON_TEXT, EntityColumns.LAST_PAGE_HTML,
                EntityColumns.LAST_PAGE_BUTTON_TEXT, EntityColumns.LAST_PAGE_BUTTON_TARGET};


        DBQuery dbQuery = new DBQuery();
        dbQuery.alias = alias;
        dbQuery.selectPart = projection;
        return dbQuery;

    }


    /**
     * Map search over booths by title or booth number, returning each booth's track short title
     * and color as well. Left joins keep booths that have no booth location or no track.
     */
    public static DBQuery getSearchInMapQuery(Context context, String searchQuery) {

        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;

        String boothTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);

        String boothLocationTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION);
        String trackTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.TRACK);
        // With no search text, the operand is LIKE NULL, which SQLite evaluates to NULL, so no
        // booth matches.
        String query1 = " like null ";
        if (!TextUtils.isEmpty(searchQuery)) {
            // escape single quotes so the search text stays inside the literal
            query1 = " like '%" + searchQuery.replace("'", "''") + "%'";
        }
        String query2 = boothTable + "." + ((EntityColumns.BOOTH) null).TITLE + query1;
        query2 = getAccessQuery(context, DatabaseEntityHelper.DatabaseEntityAliases.BOOTH, query2);
        // boothNumber is the result alias declared in the select below, and SQLite lets a WHERE
        // clause refer to such an alias.
        String query4 = " boothNumber" + query1;
        query4 = getAccessQuery(context, DatabaseEntityHelper.DatabaseEntityAliases.BOOTH, query4);
        // Each half already carries its own access test, and AND binds tighter than OR. The result
        // is therefore (title match and access) or (booth number match and access).
        String combinedQuery = query2.concat(" or ").concat(query4);

        String query = "select " + boothTable + ".*," + boothLocationTable + "." + EntityColumns.BOOTH_LOCATION.BOOTH_NUMBER + " as boothNumber, " + trackTable + "." + EntityColumns.TRACK.SHORT_TITLE + " as trackName, " + trackTable + "." + EntityColumns.TRACK.COLOR + " as trackColor from " + boothTable + " left join "
                + boothLocationTable + " on "
                + boothLocationTable + "." + EntityColumns.BOOTH_LOCATION.BOOTH + "=" + boothTable + "." + ((EntityColumns.BOOTH) null).UUID + " left join "
                + trackTable + " on " + trackTable + "." + EntityColumns.TRACK.UUID + "=" + boothTable + "." + ((EntityColumns.BOOTH) null).TRACK_UUID + " where " + combinedQuery + " order by " + DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
        DBQuery dbquery = new DBQuery();
        dbquery.alias = alias;
        dbquery.wherePart = query;
        dbquery.orderByPart = "raw";

        return dbquery;


    }


    /**
     * When the entity's table has the access column, ANDs "<enum name()>.<ACCESS> = 1" onto
     * customQuery. With no access column, customQuery comes back unchanged, possibly null. An
     * empty or null customQuery becomes just the access test.
     */
    public static String getAccessQuery(Context mContext, DatabaseEntityHelper.DatabaseEntityAliases entity, String customQuery) {

        if (DatabaseUtils.columnInDBTableExists(mContext, entity, EntityColumns.ACCESS)) {
            String query = entity.name().concat(".").concat(EntityColumns.ACCESS).concat(" = 1");

            if (!TextUtils.isEmpty(customQuery)) {
                // customQuery is wrapped in parentheses so an OR inside it stays grouped. For
                // SESSION, "a=1 or b=2" becomes "(a=1 or b=2) and SESSION.<ACCESS> = 1".
                customQuery = "(".concat(customQuery).concat(")").concat(" and ").concat(query);
            } else {
                customQuery = query;
            }

        }

        return customQuery;

    }


    /**
     * Returns "<UUID> in ('p1','p2')" with each entry escaped, or null when permList is null or
     * empty.
     */
    public static String getPermissionQuery(String entityName, ArrayList<String> permList) {

        StringBuilder permQuery = new StringBuilder();
        String query = null;

        if (permList != null && permList.size() > 0) {
            for (String perm : permList) {
                permQuery.append("'").append(escapeLiteral(perm)).append("',");
            }

            // This is always true once the loop has run. The trailing comma is dropped before the
            // in (...) wrapper is inserted around the list.
            if (permQuery.length() > 0) {
                permQuery.deleteCharAt(permQuery.length() - 1);
                permQuery.insert(0, EntityColumns.UUID + " in (").append(")");

                query = permQuery.toString();
            }
        }

        return query;
    }

    /**
     * Builds "<alias>.uuid in ('u1','u2') and <alias>.<ACCESS> = '1'" from the uuid keys stored
     * for alias in favoritesMap. ATTENDEES uses the upper-case UUID column and gets no access
     * test. Null or empty keys are skipped. With no map, no entry or no usable key, the list is
     * empty: "... in ()".
     */
    public static String getFavoriteUuidsQueryForEntity(DatabaseEntityHelper.DatabaseEntityAliases alias, HashMap<DatabaseEntityHelper.DatabaseEntityAliases, HashMap<String, String>> favoritesMap) {

        StringBuilder sb = new StringBuilder();

        if (alias == null) {
            sb.append(" uuid in (");
        } else if (alias.equals(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES)) {
            sb.append(alias).append(".UUID in (");
        } else {
            sb.append(alias).append(".uuid in (");
        }
        if (favoritesMap != null) {
            HashMap<String, String> aliasFavRowsHashMap = favoritesMap.get(alias);
            if (aliasFavRowsHashMap != null) {
                List<String> uuidsForAlias = new ArrayList<>(aliasFavRowsHashMap.keySet());
                for (String uuid : uuidsForAlias) {
                    if (!TextUtils.isEmpty(uuid)) {//adding a check in case there was any null or empty favorites parsed
                        sb.append("'").append(escapeLiteral(uuid)).append("',");
                    }
                }
                // Drops the comma after the last uuid. If none was added, the last character is
                // "(" and nothing is removed.
                String lastCharacter = sb.toString().substring(sb.length() - 1, sb.length());
                if (lastCharacter.equals(",")) {
                    sb.deleteCharAt(sb.length() - 1);
                }
            }
        }

        sb.append(")");

        if (alias != null && alias.equals(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES)) {
            sb.append("");
        } else {
            sb.append(" and ").append(alias).append(".").append(EntityColumns.ACCESS).append(" = ").append("'").append(1).append("'");
        }

        return sb.toString();

    }

    /**
     * Joins the favorite uuids for alias with commas, without quotes or escaping, for example
     * "u1,u2". The order is the HashMap key order, which is unspecified. Returns "" when alias or
     * the map is null or no entry exists.
     */
    public static String getFavoriteUuidsStringForEntity(DatabaseEntityHelper.DatabaseEntityAliases alias, HashMap<DatabaseEntityHelper.DatabaseEntityAliases, HashMap<String, String>> favoritesMap) {
        StringBuilder favoritesString = new StringBuilder();
        if (alias != null && favoritesMap != null) {
            HashMap<String, String> aliasFavoritesMap = favoritesMap.get(alias);
            if (aliasFavoritesMap != null) {
                List<String> listOfFravoriteSessionUuids = new ArrayList<>((aliasFavoritesMap).keySet());
                for (String uuid : listOfFravoriteSessionUuids) {
                    favoritesString.append(uuid).append(",");
                }
                if (favoritesString.length() > 0) {
                    favoritesString.deleteCharAt(favoritesString.length() - 1);
                }

            }

        }

        return favoritesString.toString();

    }

    /**
     * Returns "uuid in ('a','b')" with escaped ids, or "" for an empty list. favoriteIds must be
     * non-null.
     */
    public static String getExportFavoritesQuery(ArrayList<String> favoriteIds) {

        StringBuilder query = new StringBuilder();

        StringBuilder ids = new StringBuilder();

        for (String favId : favoriteIds) {
            ids.append("'").append(escapeLiteral(favId)).append("',");

        }
        if (ids.length() > 0) {
            ids.deleteCharAt(ids.length() - 1);
            query.append("uuid in (").append(ids).append(")");
        }

        return query.toString();
    }

    /**
     * Turns a space-separated uuid string into "<entity>.<UUID> in ('a','b')". The qualifier comes
     * from DatabaseEntityHelper.resolveToDatabaseEntity on the lower-cased entity name. An empty
     * item string yields "in ()", which matches nothing. Sessions also get " and <PARENT> is null
     * ".
     */
    public static String getFlexibleListsQuery(String entityName, String listItemsUuids) {

        StringBuilder querySb = new StringBuilder();
        String uuid;
        Vector<String> listItemVec = DatabaseUtils.getVectorFromSpaceSeparatedString(listItemsUuids);
        for (String item : listItemVec) {
            querySb.append("'").append(escapeLiteral(item)).append("',");
        }
        if (querySb.length() > 0) {
            querySb.deleteCharAt(querySb.length() - 1);
        }
        uuid = DatabaseEntityHelper.resolveToDatabaseEntity(entityName.toLowerCase()) + "." + EntityColumns.LISTS.UUID;
        querySb.insert(0, uuid + " in (").append(")");
        //For sessions, only include sessions without a parent
        if (entityName.equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name())) {
            querySb.append(" and ").append(EntityColumns.PARENT).append(" is null ");
        }
        return querySb.toString();
    }

    /**
     * Appends an OR group of title conditions to query. Each titles entry is an
     * operator-and-operand fragment appended after <alias>.<TITLE>, and entries are not escaped.
     * With query "a=1" and titles {" = 'X'", " = 'Y'"}, the result is "a=1 and (A.<TITLE> = 'X' or
     * A.<TITLE> = 'Y')". With no titles, query is returned as is, or "" when it is empty too.
     */
    public static String getOnClickProductCategoryQuery(DatabaseEntityHelper.DatabaseEntityAliases entityAlias, String query, String[] titles) {

        StringBuilder queryBuilder = new StringBuilder();

        if (!TextUtils.isEmpty(query)) {
            queryBuilder.append(query);
        }

        if (titles != null && titles.length > 0) {
            if (queryBuilder.length() > 0) {
                queryBuilder.append(" and (");
            } else {
                queryBuilder.append("(");
            }
            String discarting = " or ";
            for (String title : titles) {
                queryBuilder.append(entityAlias).append(".").append(EntityColumns.TITLE).append(title).append(discarting);
            }

            // Removes the final " or " by the separator's own length, which is four characters.
            queryBuilder.delete(queryBuilder.length() - discarting.length(), queryBuilder.length()); //discarting the 'or' at the end of last category

            queryBuilder.append(")");
        }

        return queryBuilder.toString();

    }


    /**
     * Limits a documents list to documents that no booth, session, person or product references,
     * putting that clause before the caller's query with AND. An empty query returns the clause
     * alone, possibly null. A non-empty query with no referenced documents returns null.
     */
    public static String getDocumentsCollectionQuery(String query, FragmentActivity fragmentActivity) {
        String documentsCollectionQuery;
        String documentsQuery;
        documentsQuery = documentsQuery(fragmentActivity);
        if (TextUtils.isEmpty(query)) {
            documentsCollectionQuery = documentsQuery;
        } else {
            if (TextUtils.isEmpty(documentsQuery)) {
                documentsCollectionQuery = null;
            } else {
                documentsCollectionQuery = documentsQuery.concat(" and ") + query;
            }
        }

        return documentsCollectionQuery;
    }

    /**
     * Collects the referenced document uuids from four entity tables into one "<UUID> not in
     * (...)" clause. Each per-entity string already ends in a comma: "'d1'," from booths and
     * "'d2'," from sessions join to "'d1','d2',", so only the last comma needs removing. Returns
     * null when none of the four tables references a document; a uuid referenced twice is listed
     * twice.
     */
    public static String documentsQuery(Context context) {

        String query = null;
        StringBuilder builder = new StringBuilder();

        builder.append(getDocumentsQueryForEntity(context, DatabaseEntityHelper.DatabaseEntityAliases.BOOTH));
        builder.append(getDocumentsQueryForEntity(context, DatabaseEntityHelper.DatabaseEntityAliases.SESSION));
        builder.append(getDocumentsQueryForEntity(context, DatabaseEntityHelper.DatabaseEntityAliases.PERSON));
        builder.append(getDocumentsQueryForEntity(context, DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT));


        if (builder.length() > 0) {

            builder.deleteCharAt(builder.length() - 1);
            builder.insert(0, EntityColumns.UUID + " not in (").append(")");


            query = builder.toString();
        }

        return query;
    }

    /**
     * Reads the rows of entity whose DOCUMENTS column is non-empty, with the access test applied.
     * It splits that column on spaces into quoted, escaped uuids, each followed by a comma. The
     * cursor is closed after the loop, and a null cursor gives "".
     */
    private static String getDocumentsQueryForEntity(Context context, DatabaseEntityHelper.DatabaseEntityAliases entity) {
        final StringBuilder boothsWithDocumentsSb = new StringBuilder();
        boothsWithDocumentsSb.append("");
        final String boothsWithDocumentsQuery = EntityColumns.DOCUMENTS + " is not null and " + EntityColumns.DOCUMENTS + " not LIKE ''";
        final String[] boothsWithDocumentsProjection = new String[]{EntityColumns._ID, EntityColumns.DOCUMENTS};
        Cursor c = getQueryForEntity(context, entity, boothsWithDocumentsProjection, boothsWithDocumentsQuery, null).toCursor(context);
        if (c != null) {
            while (c.moveToNext()) {
                // booths holds the row's space-separated document uuids. Empty pieces from
                // repeated spaces are skipped below.
                String booths = c.getString(c.getColumnIndex(EntityColumns.DOCUMENTS));
                if (!TextUtils.isEmpty(booths)) {
                    for (String boothUuid : booths.split(" ")) {
                        if (!TextUtils.isEmpty(boothUuid)) {
                            boothsWithDocumentsSb.append("'").append(escapeLiteral(boothUuid)).append("',");
                        }
                    }
                }
            }

            c.close();
        }
        return boothsWithDocumentsSb.toString();
    }


    /**
     * Limits a person list to speakers. Persons with ISMODERATOR = 1, plus the access test through
     * getPersonQuery, become "<UUID> in (...)", placed before the caller's query with AND. With no
     * speakers the in-list is "": an empty query then returns "", and a non-empty query returns
     * null.
     */
    public static String getSpeakersCollectionQuery(String query, FragmentActivity fragmentActivity) {
        String speakersCollectionQuery;
        final StringBuilder speakersSb = new StringBuilder();
        speakersSb.append("");
        final String[] speakersProjection = new String[]{EntityColumns._ID, EntityColumns.UUID};
        final String speakerQuery = EntityColumns.ISMODERATOR + " = 1";
        Cursor c = getPersonQuery(fragmentActivity, speakersProjection, null, speakerQuery).toCursor(fragmentActivity);
        if (c != null) {
            while (c.moveToNext()) {
                String personUuid = c.getString(c.getColumnIndex(EntityColumns.UUID));
                speakersSb.append("'").append(escapeLiteral(personUuid)).append("',");
            }

            c.close();
        }

        if (speakersSb.length() > 0) {

            speakersSb.deleteCharAt(speakersSb.length() - 1);
            speakersSb.insert(0, EntityColumns.UUID + " in (").append(")");
        }
        String speakersTabQuery = speakersSb.toString();


        if (TextUtils.isEmpty(query)) {
            speakersCollectionQuery = speakersTabQuery;
        } else {
            if (TextUtils.isEmpty(speakersTabQuery)) {
                speakersCollectionQuery = null;
            } else {
                speakersCollectionQuery = speakersTabQuery.concat(" and ") + query;
            }
        }

        return speakersCollectionQuery;
    }

    /**
     * Builds "<booth table>.<UUID> in (...)" from a space-separated uuid string, adding
     * RECOMMENDED = 1 when showRecommendedBoothsOnly is set. split(" ") on "" yields one empty
     * element, so an empty input gives "in ('')". Empty pieces between double spaces likewise
     * become ''.
     */
    public static String getCategoryExhibitorsQuery(String categoryBooths, boolean showRecommendedBoothsOnly) {
        StringBuilder query = new StringBuilder();

        for (String uuid : categoryBooths.split(" ")) {
            query.append("'").append(escapeLiteral(uuid)).append("',");
        }

        if (query.length() > 0) {
            query.deleteCharAt(query.length() - 1);
            query.insert(0, DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH) + "." + EntityColumns.UUID + " in (").append(")");


            if (showRecommendedBoothsOnly) {
                query.append(" and ").append(DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH)).append(".").append(EntityColumns.RECOMMENDED).append(" = 1");
            }
        }

        return query.toString();
    }

    /**
     * Doubles each single quote, which is how SQL escapes a quote inside a quoted literal: it's
     * becomes it''s. Null stays null, so a caller that concatenates the result writes 'null'.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds "( 'a', 'b' )": each id is followed by ", ", the two deletions remove the final
     * separator, and " )" closes the list. An empty list leaves only " )", since the two deletions
     * consume the opening "( ".
     */
    private static String getINString(List<String> favoriteSessionsUUIDS) {
        StringBuilder stringBuilder = new StringBuilder("( ");

        for (String id : favoriteSessionsUUIDS) {
            stringBuilder.append("'").append(escapeLiteral(id)).append("'").append(", ");
        }
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        stringBuilder.append(" )");

        return stringBuilder.toString();
    }

    /**
     * Builds "<UUID>='a' OR <UUID>='b' ": the three deletions remove the final "OR " and leave one
     * trailing space. An empty list makes the first deleteCharAt throw
     * StringIndexOutOfBoundsException.
     */
    private static String getORString(List<String> favoriteSessionsUUIDS) {
        StringBuilder stringBuilder = new StringBuilder();

        for (String id : favoriteSessionsUUIDS) {
            stringBuilder.append(EntityColumns.UUID).append("=").append("'").append(escapeLiteral(id)).append("'").append(" OR ");
        }

        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);

        return stringBuilder.toString();
    }


}
