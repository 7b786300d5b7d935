package com.meldavo.listview;

import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;

import java.io.Serializable;

/**
 * What a list shows: the entity, its condition, columns, order, an optional join and group by,
 * the columns a search looks in, and the column its sections come from. DBQueriesProvider turns it
 * into a query. Serializable, so that it can travel in a fragment's Bundle.
 */
public class ListQueryProvider implements Serializable {

    public DatabaseEntityHelper.DatabaseEntityAliases entity;
    public String query;
    public String[] projection;
    public String sortOrder;
    public String join;
    public String groupBy;
    public boolean disableSearch;
    /**
     * The column a search looks in first (by default the title a row shows); filterColumns are
     * searched as well.
     */
    public String filterColumn = EntityColumns.ROW_TOP;
    public String[] filterColumns = new String[0];
    public String sectionColumnName;
    public String entityTitle;
    public int listId;

    public ListQueryProvider() {
    }

    public ListQueryProvider(ListQueryProvider other) {
        entity = other.entity;
        query = other.query;
        projection = other.projection == null ? null : other.projection.clone();
        sortOrder = other.sortOrder;
        join = other.join;
        groupBy = other.groupBy;
        disableSearch = other.disableSearch;
        filterColumn = other.filterColumn;
        filterColumns = other.filterColumns == null ? null : other.filterColumns.clone();
        sectionColumnName = other.sectionColumnName;
        entityTitle = other.entityTitle;
        listId = other.listId;
    }
}
