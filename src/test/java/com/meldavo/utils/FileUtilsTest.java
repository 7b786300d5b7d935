/*
 * Writes a small gzip-compressed tar holding one directory and one JSON file into a temporary
 * folder. It then extracts the archive through the PackageManager singleton, which is given the
 * Robolectric application context first. Finally it checks the unpacked file's bytes and that
 * neither the .tar.gz nor an intermediate .tar is left next to it.
 */
package com.meldavo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.meldavo.packagemanager.PackageManager;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    /**
     * TemporaryFolder creates a fresh folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void packageManagerUnpacksATarGzThroughFileUtils() throws Exception {
        File content = folder.newFolder("content");
        File archive = new File(content, "android_i18n.tar.gz");
        byte[] config = "{\"version\":2}".getBytes(StandardCharsets.UTF_8);
        // A tar entry's size must be set before its bytes are written. Closing the try block
        // finishes the tar and the gzip stream so that the file on disk is complete.
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(new FileOutputStream(archive)))) {
            tar.putArchiveEntry(new TarArchiveEntry("android_i18n/"));
            tar.closeArchiveEntry();
            TarArchiveEntry entry = new TarArchiveEntry("android_i18n/config.json");
            entry.setSize(config.length);
            tar.putArchiveEntry(entry);
            tar.write(config);
            tar.closeArchiveEntry();
        }

        // The context is set on the singleton before extraction, because the singleton keeps its
        // own context rather than receiving one per call.
        PackageManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        PackageManager.getInstance().extractPackageToDirectory(archive, content, false);

        File unpacked = new File(content, "android_i18n/config.json");
        assertEquals("{\"version\":2}", new String(Files.readAllBytes(unpacked.toPath()), StandardCharsets.UTF_8));
        // Both the gzip file and the tar it held are deleted after extraction.
        assertFalse(archive.exists());
        assertFalse(new File(content, "android_i18n.tar").exists());
    }
}
