/*
 * Builds an XML export of the current event's favourites and notes and hands it to an e-mail.
 * generateAndSendXml runs three steps in order. First, generateXml collects the favourite uuids
 * and the uuids with notes for each entity in EXPORTED_ENTITIES and serialises them. Then
 * writeXmlFile stores that string on disk, and FileProvider turns the file into a content Uri that
 * Utils.sendEmail attaches. An IOException or IllegalArgumentException at any step is logged and
 * shown as a short error toast, and no e-mail is started.
 */
package com.meldavo.favorites;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.Xml;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.ngn.services.ISO8601;
import com.meldavo.utils.Utils;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Writes the favourites and notes of the current event as an XML file and attaches it to an
 * e-mail (through GenericFileProvider, authority &lt;package&gt;.fileProvider).
 * <p>
 * The document:
 * <pre>
 * &lt;favorites event="identifier" creationDate="ISO 8601"&gt;
 *   &lt;entry type="SESSION" uuid="..." favorite="true" timestamp="..."&gt;
 *     &lt;note title="..."&gt;body&lt;/note&gt;
 *   &lt;/entry&gt;
 * &lt;/favorites&gt;
 * </pre>
 * One entry per favourited or noted item; favorite is false for an item that only has a note.
 */
public class ExportFavoritesXml {

    /**
     * Package-private so ImportFavoritesXmlScannerTask parses with the same names. Renaming one
     * here changes both writer and reader, and files written with the old name then no longer
     * import.
     */
    static final String TAG_FAVORITES = "favorites";
    static final String TAG_ENTRY = "entry";
    static final String TAG_NOTE = "note";
    static final String ATTRIBUTE_EVENT = "event";
    static final String ATTRIBUTE_CREATION_DATE = "creationDate";
    static final String ATTRIBUTE_TYPE = "type";
    static final String ATTRIBUTE_UUID = "uuid";
    static final String ATTRIBUTE_FAVORITE = "favorite";
    static final String ATTRIBUTE_TIMESTAMP = "timestamp";
    static final String ATTRIBUTE_TITLE = "title";

    /**
     * The entities whose favourites and notes are exported, in this order.
     */
    static final DatabaseEntityAliases[] EXPORTED_ENTITIES = new DatabaseEntityAliases[]{
            DatabaseEntityAliases.BOOTH, DatabaseEntityAliases.SESSION, DatabaseEntityAliases.PRODUCT,
            DatabaseEntityAliases.PERSON, DatabaseEntityAliases.BRAND, DatabaseEntityAliases.DOCUMENT,
            DatabaseEntityAliases.ATTENDEES};

    private FragmentActivity activity;

    public ExportFavoritesXml(FragmentActivity activity) {
        this.activity = activity;
    }

    public void generateAndSendXml() {
        try {
            File file = writeXmlFile(generateXml());
            // The authority has to match the FileProvider declared for the app. getUriForFile
            // throws IllegalArgumentException for an unknown authority or a file outside its
            // configured paths, and the catch below handles that.
            Uri attachment = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
            String subject = CurrentEventConfigurationProvider.getEventDisplayName() + " - "
                    + LocalizationManager.getString("menu_section_your_event_favorites");
            Utils.sendEmail(activity, null, subject, LocalizationManager.getString("export_text"), attachment,
                    FavoritesManager.RESULT_EXPORT_XML);
        } catch (IOException | IllegalArgumentException e) {
            LoggingUtils.logMessage("Favorites XML export failed: " + e.getMessage(), null);
            Toast.makeText(activity, LocalizationManager.getString("error_occured"), Toast.LENGTH_SHORT).show();
        }
    }

    String generateXml() throws IOException {
        FavoritesManager favoritesManager = FavoritesManager.getInstance(activity);
        NotesManager notesManager = NotesManager.getInstance(activity);
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();

        XmlSerializer xml = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        xml.setOutput(writer);
        xml.startDocument("UTF-8", true);
        xml.startTag("", TAG_FAVORITES);
        if (currentEvent != null) {
            xml.attribute("", ATTRIBUTE_EVENT, currentEvent.getIdentifier());
        }
        // Both root attributes are written before any child tag, as XmlSerializer accepts
        // attributes only directly after startTag. The event attribute is left out when there is
        // no current event.
        xml.attribute("", ATTRIBUTE_CREATION_DATE, ISO8601.now());

        for (DatabaseEntityAliases alias : EXPORTED_ENTITIES) {
            List<String> favoriteUuids = favoritesManager.getFavoriteUuidsForEntity(alias);
            // The LinkedHashSet lists favourites first in their own order, then items that only
            // have notes, and writes an item found in both lists once. Example: favourites [a, b]
            // and notes [b, c] give entries a (favorite=true), b (favorite=true, with note) and c
            // (favorite=false, with note).
            Set<String> uuids = new LinkedHashSet<>();
            if (favoriteUuids != null) {
                uuids.addAll(favoriteUuids);
            }
            uuids.addAll(notesManager.getUuidsWithNotesForEntity(alias));

            for (String uuid : new ArrayList<>(uuids)) {
                boolean favorite = favoriteUuids != null && favoriteUuids.contains(uuid);
                xml.startTag("", TAG_ENTRY);
                xml.attribute("", ATTRIBUTE_TYPE, alias.name());
                xml.attribute("", ATTRIBUTE_UUID, uuid);
                xml.attribute("", ATTRIBUTE_FAVORITE, String.valueOf(favorite));
                // The timestamp is only looked up for favourites; a noted-only item, or a
                // favourite without a stored timestamp, gets no timestamp attribute.
                String timestamp = favorite ? favoritesManager.getFavoriteTimestampForEntity(alias, uuid) : null;
                if (timestamp != null) {
                    xml.attribute("", ATTRIBUTE_TIMESTAMP, timestamp);
                }
                Note note = notesManager.getNoteForItem(alias, uuid);
                if (note != null) {
                    xml.startTag("", TAG_NOTE);
                    if (note.getTitle() != null) {
                        xml.attribute("", ATTRIBUTE_TITLE, note.getTitle());
                    }
                    // A null body is written as empty text, so the note element and its title are
                    // still emitted.
                    xml.text(note.getBody() == null ? "" : note.getBody());
                    xml.endTag("", TAG_NOTE);
                }
                xml.endTag("", TAG_ENTRY);
            }
        }

        xml.endTag("", TAG_FAVORITES);
        xml.endDocument();
        return writer.toString();
    }

    private File writeXmlFile(String xml) throws IOException {
        // getExternalFilesDir returns null when external storage is not available, and then the
        // app's internal files directory is used.
        File directory = activity.getExternalFilesDir(null);
        if (directory == null) {
            directory = activity.getFilesDir();
        }
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        // Example: event "abc" gives abc_favorites.xml, and with no current event the name is
        // favorites.xml. FileWriter truncates an existing file, so each export replaces the
        // previous one for that event.
        String name = (currentEvent != null ? currentEvent.getIdentifier() + "_" : "") + "favorites.xml";
        File file = new File(directory, name);
        FileWriter fileWriter = new FileWriter(file);
        try {
            fileWriter.write(xml);
        } finally {
            fileWriter.close();
        }
        return file;
    }
}
