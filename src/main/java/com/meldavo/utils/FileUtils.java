/*
 * Moves bytes between assets, folders, JSON files and archives on local storage. Each copy ends in
 * copyStream, which creates the target's parent folders, creates or truncates the target file and
 * streams it 8192 bytes at a time. The copy helpers differ only in how they open the source
 * InputStream, and each one closes its own stream in a finally block. Folder copies and deletes
 * walk the tree recursively, and each tar entry is checked against the target directory before
 * anything is written.
 */
package com.meldavo.utils;

import android.content.Context;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * File helpers for the packages: copying assets and folders, deleting, reading JSON files and
 * unpacking tar and gzip archives (through commons-compress).
 */
public class FileUtils {

    private static final int BUFFER_SIZE = 8192;

    /**
     * Copies the asset at assetPath into targetDirectory under its own file name and returns the
     * copy.
     */
    public static File copyAsset(Context context, String assetPath, File targetDirectory) throws IOException {
        // Only the last segment of assetPath names the copy, so "fonts/a.ttf" lands as
        // targetDirectory/a.ttf and replaces any file already there.
        File targetFile = new File(targetDirectory, new File(assetPath).getName());
        InputStream in = context.getAssets().open(assetPath);
        try {
            copyStream(in, targetFile);
        } finally {
            in.close();
        }
        return targetFile;
    }

    /**
     * Copies the contents of the source folder into the destination folder (created when
     * missing), merging with what is there; a single file is copied to the destination path.
     * Returns false when the source does not exist or a copy fails.
     */
    public static boolean copyFolder(File source, File destination) {
        // A missing source is reported as false here, and IOExceptions thrown further down also
        // become false, though files copied before the failure stay where they are.
        if (source == null || !source.exists()) {
            return false;
        }
        try {
            copyRecursive(source, destination);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void copyRecursive(File source, File destination) throws IOException {
        if (source.isDirectory()) {
            // An existing destination folder is reused, so copied files merge with or overwrite
            // what is already there.
            if (!destination.exists() && !destination.mkdirs()) {
                throw new IOException("Cannot create " + destination);
            }
            String[] children = source.list();
            // list() returns null when the folder cannot be read, and such a folder is then copied
            // as an empty one.
            if (children != null) {
                for (String child : children) {
                    copyRecursive(new File(source, child), new File(destination, child));
                }
            }
        } else {
            InputStream in = new FileInputStream(source);
            try {
                copyStream(in, destination);
            } finally {
                in.close();
            }
        }
    }

    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null || !fileOrDirectory.exists()) {
            return;
        }
        // Children go first because File.delete only removes empty directories.
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        fileOrDirectory.delete();
    }

    public static boolean deleteFile(File file) {
        // False when file is null or missing, or when the delete itself fails.
        return file != null && file.exists() && file.delete();
    }

    public static JSONObject getJSONObjectFromJSONFile(File file) throws IOException, JSONException {
        InputStream in = new FileInputStream(file);
        try {
            // The buffer is sized once from the file length. The loop is needed because read may
            // return fewer bytes than asked, and a stream that ends early gets only the bytes read
            // parsed.
            byte[] content = new byte[(int) file.length()];
            int read = 0;
            while (read < content.length) {
                int count = in.read(content, read, content.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            return new JSONObject(new String(content, 0, read, Charset.forName("UTF-8")));
        } finally {
            in.close();
        }
    }

    /**
     * Unpacks a gzip file into targetDirectory as the file's name without ".gz" and returns it.
     */
    public static File unGzip(File gzipFile, File targetDirectory) throws IOException {
        String name = gzipFile.getName();
        // For example "data.json.gz" becomes "data.json", while a name without the suffix is kept
        // unchanged.
        if (name.endsWith(".gz")) {
            name = name.substring(0, name.length() - ".gz".length());
        }
        File targetFile = new File(targetDirectory, name);
        // Decompressed bytes are streamed straight into the target file, so the whole content is
        // never held in memory.
        InputStream in = new GzipCompressorInputStream(new BufferedInputStream(new FileInputStream(gzipFile)));
        try {
            copyStream(in, targetFile);
        } finally {
            in.close();
        }
        return targetFile;
    }

    /**
     * Unpacks a tar file into targetDirectory, keeping the folders the archive holds.
     */
    public static void unTar(File tarFile, File targetDirectory) throws IOException, ArchiveException {
        InputStream fileStream = new BufferedInputStream(new FileInputStream(tarFile));
        TarArchiveInputStream tarStream = (TarArchiveInputStream) new ArchiveStreamFactory()
                .createArchiveInputStream(ArchiveStreamFactory.TAR, fileStream);
        try {
            String rootPath = targetDirectory.getCanonicalPath();
            TarArchiveEntry entry;
            while ((entry = tarStream.getNextTarEntry()) != null) {
                File target = new File(targetDirectory, entry.getName());
                String targetPath = target.getCanonicalPath();
                // Canonical paths resolve ".." and symlinks, and the appended separator keeps a
                // sibling such as out2 from passing as out. An entry like "../x" throws here and
                // leaves the entries unpacked before it in place.
                if (!targetPath.equals(rootPath) && !targetPath.startsWith(rootPath + File.separator)) {
                    throw new IOException("Entry outside target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!target.exists() && !target.mkdirs()) {
                        throw new IOException("Cannot create " + target);
                    }
                } else {
                    // Reading tarStream stops at the end of the current entry, so copyStream
                    // writes only this entry's bytes and creates its parent folders even when the
                    // archive lists no directory entry for them.
                    copyStream(tarStream, target);
                }
            }
        } finally {
            tarStream.close();
        }
    }

    private static void copyStream(InputStream in, File targetFile) throws IOException {
        File parent = targetFile.getParentFile();
        // A parent that mkdirs cannot create becomes an exception before the output file is
        // opened.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        OutputStream out = new FileOutputStream(targetFile);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
        }
    }
}
