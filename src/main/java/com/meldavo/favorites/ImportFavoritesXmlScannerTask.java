/*
 * An AsyncTask whose doInBackground parses the XML passed as the first parameter with a pull
 * parser. Each entry it reads is replayed into FavoritesManager and NotesManager, and
 * onPostExecute reports the result on the UI thread. The alias and uuid of the latest entry
 * element are kept across iterations for the note elements that follow it. Storing to disk happens
 * once, after the whole document is read. Well-formed XML with no entry elements returns 0, not
 * -1.
 */
package com.meldavo.favorites;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Xml;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.utils.FragmentUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Imports the favourites and notes that a scanned text carries, in the form ExportFavoritesXml
 * writes, into the current event. Returns the number of imported entries, or -1 when the text is
 * not such a document.
 */
public class ImportFavoritesXmlScannerTask extends AsyncTask<String, Void, Integer> {

    private final FragmentActivity activity;

    public ImportFavoritesXmlScannerTask(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(String... params) {
        FavoritesManager favoritesManager = FavoritesManager.getInstance(activity);
        NotesManager notesManager = NotesManager.getInstance(activity);
        int imported = 0;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(params[0]));
            DatabaseEntityAliases alias = null;
            String uuid = null;
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                if (ExportFavoritesXml.TAG_ENTRY.equals(parser.getName())) {
                    alias = aliasOf(parser.getAttributeValue(null, ExportFavoritesXml.ATTRIBUTE_TYPE));
                    uuid = parser.getAttributeValue(null, ExportFavoritesXml.ATTRIBUTE_UUID);
                    // An entry with an unknown type or no uuid clears alias, so its note children
                    // fail the alias != null check below, and the entry is not counted.
                    if (alias == null || uuid == null) {
                        alias = null;
                        continue;
                    }
                    imported++;
                    // parseBoolean is true only for "true" in any letter case. A missing or other
                    // value imports the entry without favouriting it, but it is still counted.
                    if (Boolean.parseBoolean(parser.getAttributeValue(null, ExportFavoritesXml.ATTRIBUTE_FAVORITE))) {
                        favoritesManager.addItemToFavorites(alias, uuid);
                        String timestamp = parser.getAttributeValue(null, ExportFavoritesXml.ATTRIBUTE_TIMESTAMP);
                        if (timestamp != null) {
                            favoritesManager.updateFavoriteTimestampForEntity(alias, uuid, timestamp);
                        }
                    }
                } else if (ExportFavoritesXml.TAG_NOTE.equals(parser.getName()) && alias != null) {
                    String title = parser.getAttributeValue(null, ExportFavoritesXml.ATTRIBUTE_TITLE);
                    // nextText reads the note's text and moves the parser to its end tag; the note
                    // goes to the alias and uuid of the latest accepted entry.
                    notesManager.addNoteForItem(alias, uuid, title, parser.nextText());
                }
            }
        } catch (Exception e) {
            // Any exception from parsing or the managers, including a missing first parameter,
            // ends with -1, and storeFavoritesAndNotesToDisk is not called.
            LoggingUtils.loge("Favorites import failed", e);
            return -1;
        }
        favoritesManager.storeFavoritesAndNotesToDisk();
        return imported;
    }

    private static DatabaseEntityAliases aliasOf(String name) {
        try {
            // valueOf needs the exact constant name the export writes, e.g. "SESSION"; "session"
            // or an unknown name gives null.
            return name == null ? null : DatabaseEntityAliases.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Integer imported) {
        if (imported < 0) {
            Toast.makeText(activity, LocalizationManager.getString("error_occured"), Toast.LENGTH_SHORT).show();
            return;
        }
        // Any count that is not negative sends the favourites broadcast, 0 included.
        FragmentUtils.sendFavoritesBroadcast(activity);
    }
}
