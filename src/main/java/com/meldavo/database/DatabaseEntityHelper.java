package com.meldavo.database;

import com.meldavo.database.generated.EntityColumns;
import com.meldavo.favorites.FavoritesFilterItem;

import java.util.HashMap;
import java.util.Locale;

/**
 * Names the entities of the event database. An alias names a table, a screen's view of a table
 * (TOP_SPONSOR is a view of BOOTH), or a screen with no table of its own (MY_FAVORITES, NONE).
 */
public class DatabaseEntityHelper {

    /**
     * toString() is name(): aliases are written into SQL as table qualifiers.
     */
    public enum DatabaseEntityAliases {
        ANNOTATION, ATTENDEES, ATTENDEES_COLLECTION, BOOTH, BOOTH_LOCATION, BRAND, CONTACT_DETAIL, DOCUMENT, EDGE,
        EVENT, EVENT_NEWS, EVENT_NEWS_ENCLOSURES, LISTS, LOCATION, MAP, MODERATOR, MORE_TAB, MY_FAVORITES,
        MY_FAVORITES_ONLY, MY_NOTES_FAVORITES, MY_NOTES_ONLY, NODE, NONE, PEOPLE, PERSON, PRODUCT,
        PRODUCT_CATEGORY, PRODUCT_SPECIAL, RELATED_MODERATORS, SESSION, SESSION_LOCATION, SHORTEST_PATH,
        SOCIAL_MEDIA, SPEAKER, SURVEY, TOP_SPONSOR, TRACK, VERSION
    }

    /**
     * The lower-case words of meglinks ("meglink://sessions/collection") and of the LISTS table's
     * entity types. Other names are matched to the alias of the same name.
     */
    private static final HashMap<String, DatabaseEntityAliases> meglinkWords = new HashMap<>();

    static {
        meglinkWords.put("sessions", DatabaseEntityAliases.SESSION);
        meglinkWords.put("speakers", DatabaseEntityAliases.SPEAKER);
        meglinkWords.put("persons", DatabaseEntityAliases.PERSON);
        meglinkWords.put("exhibitors", DatabaseEntityAliases.BOOTH);
        meglinkWords.put("top_sponsors", DatabaseEntityAliases.TOP_SPONSOR);
        meglinkWords.put("products", DatabaseEntityAliases.PRODUCT);
        meglinkWords.put("categories", DatabaseEntityAliases.PRODUCT_CATEGORY);
        meglinkWords.put("brands", DatabaseEntityAliases.BRAND);
        meglinkWords.put("documents", DatabaseEntityAliases.DOCUMENT);
        meglinkWords.put("maps", DatabaseEntityAliases.MAP);
        meglinkWords.put("locations", DatabaseEntityAliases.LOCATION);
        meglinkWords.put("news", DatabaseEntityAliases.EVENT_NEWS);
        meglinkWords.put("types", DatabaseEntityAliases.TRACK);
        meglinkWords.put("tracks", DatabaseEntityAliases.TRACK);
        meglinkWords.put("more", DatabaseEntityAliases.MORE_TAB);
        meglinkWords.put("surveys", DatabaseEntityAliases.SURVEY);
        meglinkWords.put("favorites", DatabaseEntityAliases.MY_FAVORITES);
    }

    /**
     * The table that holds the rows of the alias. Aliases with no table of their own give their
     * own name.
     */
    public static String getTableName(DatabaseEntityAliases alias) {
        if (alias == null) {
            return null;
        }
        switch (alias) {
            case TOP_SPONSOR:
                return DatabaseEntityAliases.BOOTH.name();
            case SPEAKER:
            case PEOPLE:
            case RELATED_MODERATORS:
                return DatabaseEntityAliases.PERSON.name();
            case MAP:
            case SESSION_LOCATION:
                return DatabaseEntityAliases.LOCATION.name();
            case PRODUCT_SPECIAL:
                return DatabaseEntityAliases.PRODUCT.name();
            case ATTENDEES_COLLECTION:
                return DatabaseEntityAliases.ATTENDEES.name();
            default:
                return alias.name();
        }
    }

    /**
     * The alias under which favourites and notes of the alias's rows are stored: the persons' views
     * fold onto PERSON, TOP_SPONSOR onto BOOTH, ATTENDEES_COLLECTION onto ATTENDEES.
     */
    private static DatabaseEntityAliases getStoredEntity(DatabaseEntityAliases alias) {
        switch (alias) {
            case PEOPLE:
            case MODERATOR:
            case SPEAKER:
            case RELATED_MODERATORS:
                return DatabaseEntityAliases.PERSON;
            case TOP_SPONSOR:
                return DatabaseEntityAliases.BOOTH;
            case ATTENDEES_COLLECTION:
                return DatabaseEntityAliases.ATTENDEES;
            default:
                return alias;
        }
    }

    /**
     * Resolves a name to its alias, or null when none matches. An alias's own name (as name()
     * writes it: stored favourites, notes, tab names, permissions) gives the alias that stores its
     * rows; any other spelling (meglink words such as "sessions" or "speaker") gives the alias it
     * names.
     */
    public static DatabaseEntityAliases resolveToDatabaseEntity(String name) {
        if (name == null) {
            return null;
        }
        String trimmed = name.trim();
        DatabaseEntityAliases alias = meglinkWords.get(trimmed.toLowerCase(Locale.US));
        if (alias == null) {
            try {
                alias = DatabaseEntityAliases.valueOf(trimmed.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        if (trimmed.equals(alias.name())) {
            alias = getStoredEntity(alias);
        }
        return alias;
    }

    /**
     * The entity whose detail screen shows the alias's rows, or null when it has none.
     */
    public static EntityColumns.Entities resolveEntity(DatabaseEntityAliases alias) {
        if (alias == null) {
            return null;
        }
        String table = getTableName(getStoredEntity(alias));
        for (EntityColumns.Entities entity : EntityColumns.Entities.values()) {
            if (entity.name().equals(table)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * The default ORDER BY text of the alias's lists. Columns are qualified with the table name, as
     * the text is also appended to joins.
     */
    public static String getSortOrder(DatabaseEntityAliases alias) {
        if (alias == null) {
            return null;
        }
        String table = getTableName(alias) + ".";
        switch (alias) {
            case SESSION:
                return table + EntityColumns.START_TIME_EPOCH + ", " + table + EntityColumns.ROW_TOP + " COLLATE NOCASE";
            case EVENT_NEWS:
                // pub_date is the feed's RFC 822 text, which does not sort; rows keep the feed's order.
                return table + EntityColumns._ID;
            case TRACK:
                return table + EntityColumns.TRACK.TITLE + " COLLATE NOCASE";
            case MORE_TAB:
                return table + EntityColumns.ITEM_ORDER;
            case LOCATION:
            case MAP:
            case SESSION_LOCATION:
                return table + EntityColumns.ROW_TOP + " COLLATE NOCASE";
            case BOOTH:
            case TOP_SPONSOR:
            case PERSON:
            case PEOPLE:
            case SPEAKER:
            case RELATED_MODERATORS:
            case PRODUCT:
            case PRODUCT_SPECIAL:
            case PRODUCT_CATEGORY:
            case DOCUMENT:
            case BRAND:
                return table + EntityColumns.FIRST_LETTER + ", " + table + EntityColumns.ROW_TOP + " COLLATE NOCASE";
            default:
                return null;
        }
    }

    /**
     * The order of a list's recommended section: as the list, recommended rows first.
     */
    public static String getRecommendedSortOrder(DatabaseEntityAliases alias) {
        String sortOrder = getSortOrder(alias);
        String recommended = getTableName(alias) + "." + EntityColumns.RECOMMENDED + " DESC";
        return sortOrder == null ? recommended : recommended + ", " + sortOrder;
    }

    /**
     * The column a favourites list is sectioned and searched by under the filter.
     */
    public static String getSectionColumnFromFavoriteFilterType(DatabaseEntityAliases alias, FavoritesFilterItem.FavoritesFilterType filterType) {
        if (filterType == null) {
            return alias == DatabaseEntityAliases.SESSION ? EntityColumns.START_TIME_EPOCH : EntityColumns.FIRST_LETTER;
        }
        switch (filterType) {
            case BY_DATE:
                return EntityColumns.START_TIME_EPOCH;
            case BY_LOCATION:
                return EntityColumns.LOCATION_TITLE;
            case BY_TRACK:
                return EntityColumns.TRACK_TITLE;
            case BY_CATEGORY:
                return EntityColumns.FIRST_PRODUCT_CATEGORY;
            default:
                return EntityColumns.FIRST_LETTER;
        }
    }

    /**
     * Orders a favourites list by its section column, then as the entity's list.
     */
    public static String getFavoritesFilterSortOrder(DatabaseEntityAliases alias, FavoritesFilterItem.FavoritesFilterType filterType) {
        String sectionOrder = getTableName(alias) + "." + getSectionColumnFromFavoriteFilterType(alias, filterType) + " COLLATE NOCASE";
        String sortOrder = getSortOrder(alias);
        return sortOrder == null ? sectionOrder : sectionOrder + ", " + sortOrder;
    }
}
