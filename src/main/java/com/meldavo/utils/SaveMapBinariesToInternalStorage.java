/*
 * Looks up a hall's map url in its LOCATION row and searches the current event's content folder
 * for a file named like the url's last path segment. When found, the file is copied into the
 * assets folder under a name derived from the url. The two public entry points differ only in the
 * extensions they accept: images or pdf. A missing row, url, current event, accepted extension or
 * source file yields false rather than an exception, and only I/O failures while copying are
 * thrown.
 */
package com.meldavo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.EventsManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Saves the map binary of a hall (the file its LOCATION row links to) into the event's assets
 * folder, under the name DocumentDownloadProgressFragment.downloadMap looks for, when the event's
 * content on the device already holds that file. Returns false when it does not, so the map is
 * downloaded instead.
 */
public class SaveMapBinariesToInternalStorage {

    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("png", "jpg", "jpeg", "gif", "webp");
    private static final List<String> PDF_EXTENSIONS = Arrays.asList("pdf");

    public static boolean downloadMapImageBinaries(Context context, String locationUuid) throws IOException {
        return saveMapBinary(context, locationUuid, IMAGE_EXTENSIONS);
    }

    public static boolean downloadMapPdfBinaries(Context context, String locationUuid) throws IOException {
        return saveMapBinary(context, locationUuid, PDF_EXTENSIONS);
    }

    private static boolean saveMapBinary(Context context, String locationUuid, List<String> extensions) throws IOException {
        ContentValues location = DBQueriesProvider.getLocationFirstRowQuery(context, locationUuid, EntityColumns.UUID, true).toContentValues(context);
        String mapUrl = location == null ? null : location.getAsString(EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL);
        if (TextUtils.isEmpty(mapUrl) || EventsManager.getInstance().getCurrentEvent() == null) {
            return false;
        }
        // The extension is lower-cased so that "PNG" matches the list, and an extension outside
        // the list returns false before the disk is touched.
        String extension = MimeTypeMap.getFileExtensionFromUrl(mapUrl).toLowerCase();
        if (!extensions.contains(extension)) {
            return false;
        }
        String eventContentPath = MultiEventsApplication.getInstance().getExternalEventContentStoragePath() + "/" + EventsManager.getInstance().getCurrentEvent().getIdentifier();
        // Only the text after the last slash is searched for, so a file with that name in any
        // subfolder of the event content is taken.
        File source = findFile(new File(eventContentPath), mapUrl.substring(mapUrl.lastIndexOf('/') + 1));
        if (source == null) {
            return false;
        }
        // The same name downloadMap gives the downloaded file.
        String fileName = mapUrl.replace("?", "").replace(":", "").replace("%", "") + "." + extension;
        File target = new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath() + "/" + fileName);
        target.getParentFile().mkdirs();
        InputStream input = new FileInputStream(source);
        OutputStream output = null;
        try {
            output = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } finally {
                input.close();
            }
        }
        // An empty source leaves an empty target, which is also reported as false.
        return target.length() > 0;
    }

    /**
     * The first file of that name in the folder or below it, or null.
     */
    private static File findFile(File folder, String name) {
        File[] files = folder.listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            // The search is depth first: a subfolder is searched fully before the later entries of
            // its parent, and the first match in listFiles order wins.
            File found = file.isDirectory() ? findFile(file, name) : (file.getName().equals(name) ? file : null);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
