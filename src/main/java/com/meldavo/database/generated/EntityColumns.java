/*
 * Holds only string constants and one enum, which the database classes use to build SQL text and
 * to look up cursor columns by name. The values are plain strings, so the compiler does not check
 * them against the schema. Root constants serve any table that has the column. Nested interfaces
 * group one table's columns, and a nested value equals the root constant of the same name wherever
 * one exists.
 */
package com.meldavo.database.generated;

/**
 * Column names of the event database (src/main/sql/event_schema.sql). Each value is the lower-case
 * constant name. The nested types repeat the columns of one table; where a table's name is also a
 * column name (ANNOTATION, BOOTH, LOCATION, PERSON) the String constant hides the nested type in
 * a dotted expression, so those nested constants are read through a cast, e.g.
 * ((EntityColumns.PERSON) null).UUID.
 */
public final class EntityColumns {

    /**
     * The private constructor prevents instances; everything is static or nested.
     */
    private EntityColumns() {
    }

    /**
     * The entities that have their own detail screens.
     */
    public enum Entities {
        /**
         * resolveEntity maps an alias through getStoredEntity and getTableName, then matches these
         * names. Thus TOP_SPONSOR gives BOOTH, SPEAKER gives PERSON and MAP gives LOCATION, while
         * TRACK, with no entry, gives null. A value renamed here stops matching its table.
         */
        ATTENDEES, BOOTH, EVENT_NEWS, LOCATION, MORE_TAB, PERSON, PRODUCT, SESSION
    }

    /**
     * getSortOrder orders EVENT_NEWS by this column to keep the feed's order, and
     * isFavoritesFilterForEntityEnabled projects only this column.
     */
    public static final String _ID = "_id";
    /**
     * isMeglinkAccessible only queries the row when the alias's own table has this column;
     * otherwise the link counts as accessible.
     */
    public static final String ACCESS = "access";
    public static final String ANNOTATION = "annotation";
    public static final String BOOTH = "booth";
    public static final String BOOTHS = "booths";
    public static final String BOOTH_NUMBER = "booth_number";
    public static final String BOUNDING_BOX_NORMALIZED = "bounding_box_normalized";
    public static final String BRANDS = "brands";
    public static final String CATEGORY = "category";
    public static final String CENTROID_NORMALIZED = "centroid_normalized";
    /**
     * ContactDetail reads company from the joined row for every non-attendee alias.
     */
    public static final String COMPANY = "company";
    public static final String CONTACT_PERSON = "contact_person";
    public static final String DESCRIPTION = "description";
    public static final String DISPLAY_AS_MAP = "display_as_map";
    public static final String DOCUMENTS = "documents";
    public static final String END_TIME_EPOCH = "end_time_epoch";
    public static final String EXTERNAL_ID = "external_id";
    public static final String FILETYPE = "filetype";
    public static final String FILE_FULL_URL = "file_full_url";
    /**
     * This is the default section column of favourites lists and the first sort key of most entity
     * lists, followed by row_top.
     */
    public static final String FIRST_LETTER = "first_letter";
    public static final String FIRST_NAME = "first_name";
    public static final String FIRST_PAGE_BUTTON_TEXT = "first_page_button_text";
    public static final String FIRST_PAGE_HTML = "first_page_html";
    /**
     * The BY_CATEGORY filter sections and sorts favourites by this column.
     */
    public static final String FIRST_PRODUCT_CATEGORY = "first_product_category";
    /**
     * ContactDetail uses this as the title when title is empty.
     */
    public static final String FULL_NAME = "full_name";
    public static final String IMAGE_URL = "image_url";
    public static final String ISMODERATOR = "ismoderator";
    /**
     * MORE_TAB lists sort only by this column.
     */
    public static final String ITEM_ORDER = "item_order";
    public static final String KM_ART = "km_art";
    public static final String KM_DOZENT = "km_dozent";
    public static final String KM_THEMENSCHWERPUNKT = "km_themenschwerpunkt";
    public static final String LABEL = "label";
    public static final String LAST_NAME = "last_name";
    public static final String LAST_PAGE_BUTTON_TARGET = "last_page_button_target";
    public static final String LAST_PAGE_BUTTON_TEXT = "last_page_button_text";
    public static final String LAST_PAGE_HTML = "last_page_html";
    public static final String LOCATION = "location";
    /**
     * The BY_LOCATION filter sections and sorts favourites by this column.
     */
    public static final String LOCATION_TITLE = "location_title";
    public static final String MAP_LOCATION = "map_location";
    public static final String MEG_BASIC_DETAIL_IMAGE_FULL_URL = "meg_basic_detail_image_full_url";
    public static final String MEG_DETAIL_IMAGE_FULL_URL = "meg_detail_image_full_url";
    public static final String MEG_FULL_IMAGE_FULL_URL = "meg_full_image_full_url";
    public static final String MEG_TABLE_IMAGE_FULL_URL = "meg_table_image_full_url";
    public static final String MY_PLAN = "my_plan";
    public static final String NAME = "name";
    public static final String PARENT = "parent";
    public static final String PARENT_UUID = "parent_uuid";
    public static final String PERSON = "person";
    public static final String POSITION = "position";
    public static final String QUESTION_LINK = "question_link";
    /**
     * getRecommendedSortOrder puts this column first, descending, ahead of the list's usual order.
     */
    public static final String RECOMMENDED = "recommended";
    public static final String RECURRING_SESSION = "recurring_session";
    public static final String ROW_BOTTOM = "row_bottom";
    /**
     * Sorting on this column always uses COLLATE NOCASE, so case does not split equal titles.
     */
    public static final String ROW_TOP = "row_top";
    public static final String SESSIONUUID = "sessionuuid";
    public static final String SPONSORED_BY = "sponsored_by";
    /**
     * Session lists sort by this column first. getCursorForSessionDay keeps rows between the day's
     * start and end values inclusive, and with no filter sessions are sectioned by it.
     */
    public static final String START_TIME_EPOCH = "start_time_epoch";
    public static final String SURVEY_DATA = "survey_data";
    public static final String SURVEY_LINK = "survey_link";
    public static final String SVG_PATH_NORMALIZED = "svg_path_normalized";
    public static final String TIMESTAMP = "timestamp";
    /**
     * ContactDetail prefers this column for its title, and getMenuItemTitleFromDatabase returns it
     * from the first matching row.
     */
    public static final String TITLE = "title";
    public static final String TOPICS = "topics";
    public static final String TOP_SPONSOR = "top_sponsor";
    /**
     * The BY_TRACK filter sections and sorts favourites by this column.
     */
    public static final String TRACK_TITLE = "track_title";
    public static final String TRACK_UUID = "track_uuid";
    /**
     * Detail lookups such as getFirstRowQueryForEntity and getMenuItemTitleFromDatabase select the
     * row by this column.
     */
    public static final String UUID = "uuid";
    public static final String VALUE = "value";
    public static final String VERSION = "version";
    public static final String VOTING_LINK = "voting_link";
    public static final String PORTRAIT_TEXT = "portrait_text";
    public static final String PORTRAIT_SUMMARY = "portrait_summary";
    public static final String PORTRAIT_IMAGE_FULL_URL = "portrait_image_full_url";
    public static final String DETAIL_TITLE = "detail_title";

    public interface ANNOTATION {
        String UUID = "uuid";
        String LOCATION = "location";
        String MAP_LOCATION = "map_location";
        String CENTROID_NORMALIZED = "centroid_normalized";
    }

    public interface BOOTH {
        String UUID = "uuid";
        String TITLE = "title";
        String TRACK_UUID = "track_uuid";
        String RECOMMENDED = "recommended";
        String LOCATION_TITLE = "location_title";
        String PORTRAIT_TEXT = "portrait_text";
        String PORTRAIT_SUMMARY = "portrait_summary";
        String PORTRAIT_IMAGE_FULL_URL = "portrait_image_full_url";
    }

    public interface BOOTH_LOCATION {
        String UUID = "uuid";
        String BOOTH = "booth";
        String LOCATION = "location";
        String ANNOTATION = "annotation";
        String BOOTH_NUMBER = "booth_number";
    }

    public interface BRAND {
        String TITLE = "title";
    }

    public interface CONTACT_DETAIL {
        String UUID = "uuid";
        /**
         * The only CONTACT_DETAIL column ContactDetail names through a constant; it is one of the
         * columns checked for contact data and is split into websites.
         */
        String WEBSITE = "website";
    }

    public interface DOCUMENT {
        String ROW_TOP = "row_top";
        String FILE_FULL_URL = "file_full_url";
    }

    public interface EDGE {
        String UUID = "uuid";
        String NODE_A = "node_a";
        String NODE_B = "node_b";
    }

    public interface EVENT_NEWS {
        String UUID = "uuid";
        String TITLE = "title";
        String DESCRIPTION = "description";
        String SUMMARY = "summary";
        String LINK = "link";
        /**
         * getSortOrder does not sort news by this text; it uses _id instead.
         */
        String PUB_DATE = "pub_date";
        String IMAGE_URL = "image_url";
        String READ = "read";
    }

    public interface EVENT_NEWS_ENCLOSURES {
        String EVENT_NEWS_UUID = "event_news_uuid";
        String FILE_URL = "file_url";
        String FILE_TYPE = "file_type";
    }

    public interface LISTS {
        String UUID = "uuid";
        /**
         * resolveToDatabaseEntity turns these lower-case words into aliases through the same table
         * it uses for meglink words.
         */
        String ENTITY_TYPE = "entity_type";
        String ITEMS = "items";
        String HIGHLIGHT_ON_MAPS = "highlight_on_maps";
    }

    public interface LOCATION {
        String UUID = "uuid";
        String ROW_TOP = "row_top";
        String ANNOTATION = "annotation";
        String DETAIL_TITLE = "detail_title";
    }

    public interface MODERATOR {
        String PERSON = "person";
        String SESSIONUUID = "sessionuuid";
        String CATEGORY = "category";
    }

    public interface MORE_TAB {
        String UUID = "uuid";
        String TITLE = "title";
        String VALUE = "value";
        String TYPE = "type";
        String DESCRIPTION = "description";
        String PHONE = "phone";
        String EMAIL = "email";
        String WEBSITE = "website";
        String ACCESS = "access";
    }

    public interface NODE {
        String UUID = "uuid";
        String LABEL = "label";
        String LOCATION_UUID = "location_uuid";
        /**
         * getNodeForAnnotation selects the node whose value in this column equals the annotation's
         * uuid.
         */
        String ANNOTATION_UUID = "annotation_uuid";
        String X_NORMALIZED = "x_normalized";
        String Y_NORMALIZED = "y_normalized";
        String NODE_TYPE = "node_type";
    }

    public interface PERSON {
        String UUID = "uuid";
        String ACCESS = "access";
        String COMPANY = "company";
        String FULL_NAME = "full_name";
        String POSITION = "position";
    }

    public interface PRODUCT {
        String UUID = "uuid";
        String TITLE = "title";
        String BOOTH = "booth";
    }

    public interface PRODUCT_CATEGORY {
        String BOOTHS = "booths";
        String PARENT_UUID = "parent_uuid";
    }

    public interface SESSION {
        String UUID = "uuid";
        String TITLE = "title";
        String DESCRIPTION = "description";
        String START_TIME_EPOCH = "start_time_epoch";
        String END_TIME_EPOCH = "end_time_epoch";
        String LOCATION = "location";
        String LOCATION_TITLE = "location_title";
        String MODERATOR = "moderator";
        String MODERATOR_TITLES = "moderator_titles";
        String PARENT = "parent";
        String RECOMMENDED = "recommended";
        String ROW_TOP = "row_top";
        String ROW_BOTTOM = "row_bottom";
        String SPONSORED_BY = "sponsored_by";
        String TRACK_UUID = "track_uuid";
        String MEG_BASIC_DETAIL_IMAGE_FULL_URL = "meg_basic_detail_image_full_url";
    }

    /**
     * getShortestPathFromDB turns source and destination node uuids into vertices. A null weight
     * becomes -1.0, and edges is split on commas, with each uuid trimmed and unknown edges left
     * out.
     */
    public interface SHORTEST_PATH {
        String UUID = "uuid";
        String SOURCE = "source";
        String DESTINATION = "destination";
        String WEIGHT = "weight";
        String EDGES = "edges";
        String ACCESS = "access";
    }

    public interface TRACK {
        String UUID = "uuid";
        /**
         * Track lists sort by this column alone, with COLLATE NOCASE.
         */
        String TITLE = "title";
        String SHORT_TITLE = "short_title";
        String COLOR = "color";
    }
}
