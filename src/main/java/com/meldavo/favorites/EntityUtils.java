package com.meldavo.favorites;

import android.content.Context;

import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers for the favourites lists: the where clause of an entity's list and the entities that
 * hold favourites or notes, by list type (MY_FAVORITES, MY_FAVORITES_ONLY, MY_NOTES_ONLY,
 * MY_NOTES_FAVORITES).
 */
public class EntityUtils {

    /**
     * Where clause selecting the rows of the entity that belong to the list type: favourites,
     * notes, or favourites or notes.
     */
    public static String getListQuery(Context context, DatabaseEntityAliases entity, DatabaseEntityAliases listType) {
        if (listType == DatabaseEntityAliases.MY_NOTES_ONLY) {
            return NotesManager.getInstance(context).getAllNoteUuidsQueryForEntity(entity);
        }
        if (listType == DatabaseEntityAliases.MY_NOTES_FAVORITES) {
            return FavoritesFragmentFactory.getFavoritesListQuery(context, entity);
        }
        return FavoritesManager.getInstance(context).getFavoriteUuidsQueryForEntity(entity);
    }

    /**
     * The entities of the favourites tab order that have at least one item in the list type,
     * each with its title and count.
     */
    public static List<Entity> getMarkableEntitiesKM(Context context, DatabaseEntityAliases listType) {
        List<Entity> entities = new ArrayList<>();
        FavoritesManager favoritesManager = FavoritesManager.getInstance(context);
        NotesManager notesManager = NotesManager.getInstance(context);

        for (String name : favoritesManager.getFavoriteEntitiesArray()) {
            DatabaseEntityAliases alias = DatabaseEntityHelper.resolveToDatabaseEntity(name);
            if (alias == null) {
                continue;
            }
            int count;
            if (listType == DatabaseEntityAliases.MY_NOTES_ONLY) {
                count = notesManager.getNotesCountForEntity(alias);
            } else if (listType == DatabaseEntityAliases.MY_NOTES_FAVORITES) {
                // An item that is a favourite and has a note is one row of the list.
                Set<String> uuids = new HashSet<>(notesManager.getUuidsWithNotesForEntity(alias));
                if (favoritesManager.getFavoritesCountForEntity(alias) > 0) {
                    uuids.addAll(favoritesManager.getFavoriteUuidsForEntity(alias));
                }
                count = uuids.size();
            } else {
                count = favoritesManager.getFavoritesCountForEntity(alias);
            }
            if (count > 0) {
                entities.add(new Entity(alias, Entity.databaseEntityToTitle(alias), count));
            }
        }
        return entities;
    }
}
