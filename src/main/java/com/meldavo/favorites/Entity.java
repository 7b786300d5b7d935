package com.meldavo.favorites;

import android.support.annotation.NonNull;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;

/**
 * This class represents a simple entity, in a particular database.
 *
 */
class Entity implements Comparable<Entity> {

    private DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias;
    private String name; // entity name
    private int entityCount;
    
    /**
     * Maps an alias to its localized section title. Aliases without a case here get an empty
     * string, and a null alias makes the switch throw NullPointerException.
     */
    public static String databaseEntityToTitle(DatabaseEntityHelper.DatabaseEntityAliases dbEntityAlias) {
        String title;
        switch (dbEntityAlias) {
            case SESSION:
                title = LocalizationManager.getString("menu_section_your_event_sessions");
                break;
            case DOCUMENT:
                title = LocalizationManager.getString("menu_section_your_event_documents");
                break;
            case BOOTH:
                title = LocalizationManager.getString("menu_section_your_event_exhibitors");
                break;
            case PRODUCT:
                title = LocalizationManager.getString("menu_section_your_event_products");
                break;
            case PERSON:
                title = LocalizationManager.getString("menu_section_meg_persons");
                break;
            case ATTENDEES:
                title = LocalizationManager.getString("menu_section_networking_attendees");
                break;
            case BRAND:
                title = LocalizationManager.getString("menu_section_your_event_brands");
                break;
            default:
                title = "";
                break;
        }
        return title;
    }
  

    /**
     * Constructor based on database entity, name and row count.
     *
     * @param alias  alias of the database entity
     * @param name  name of the entity
     * @param entityCount  number of the entity rows
     */
    public Entity(DatabaseEntityHelper.DatabaseEntityAliases alias, String name, int entityCount ) {
        this.databaseEntityAlias = alias;
        this.name = name;
        // entityCount alone decides the order in compareTo and the badge text in
        // getEntityCountAsString.
        this.entityCount = entityCount;
    }
    
    /**
     * Returns a proper icon resource id.
     *
     * @return int id of the icon 
     */
    public int getIconId() {
        // PERSON and ATTENDEES share one icon. Aliases without a case return 0, which is never a
        // valid resource id, so callers get no drawable for them.
        int icon;
        switch (databaseEntityAlias) {
            case SESSION:
                icon = R.drawable.km_favorites_list_session_icon;
                break;
            case DOCUMENT:
                icon = R.drawable.menu_icons_documents_normal;
                break;
            case BOOTH:
                icon = R.drawable.km_favorites_list_exhibitor_icon;
                break;
            case PRODUCT:
                icon = R.drawable.km_favorites_list_product_icon;
                break;
            case PERSON:
                icon = R.drawable.menu_icons_person_normal;
                break;
            case ATTENDEES:
                icon = R.drawable.menu_icons_person_normal;
                break;
            case BRAND:
                icon = R.drawable.km_favorites_list_brand_icon;
                break;
            default:
                icon = 0;
                break;
        }
        return icon;
    }
    
    /**
     * Returns entity name.
     *
     * @return name of the entity
     */
    public String getName() {
        return name;
    }
    
    /**
     * Returns database entity alias.
     *
     * @return alias of reference database entity  
     */
    public DatabaseEntityHelper.DatabaseEntityAliases getDatabaseEntityAlias() {
        return databaseEntityAlias;
    }
    
    /**
     * Returns a string representing the count value, "99+" for counts above 99.
     *
     * @return entity count value to be displayed 
     */
    public String getEntityCountAsString() {
        String prettyCount;
        // Only counts above 99 are capped: 150 gives "99+", 99 gives "99", and zero or negative
        // counts are shown as plain numbers.
        if (entityCount > 99) {
            prettyCount = "99+";
        }
        else {
            prettyCount = String.valueOf(entityCount);
        }
        
        return prettyCount;
    }
    
    /**
     * Returns entity count value.
     *
     * @return entity count value 
     */    
    public int getEntityCount() {
        return entityCount;
    }

    /**
     * Compare Entity objects.
     *
     * @return the difference between the entities count
     */    
    @Override
    public int compareTo(@NonNull Entity otherEntity) {
        // Put the entities with greater counts first
        return otherEntity.entityCount - this.entityCount;
    }
}
