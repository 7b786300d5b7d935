/*
 * The tests run the event-platform server over HTTP on a temporary copy of the event sources. They
 * check three endpoints: the app configuration file, the event bundle download and the package
 * check-status. Before each test, the menu package of the bundled event is raised to version 2 in
 * the copy and the server is started on it; it is stopped after each test. The helpers send GET
 * and POST requests with HttpURLConnection, read the response codes, and pull single files out of
 * tar.gz archives, including an archive nested inside another.
 */
package com.meldavo.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The event-platform stand-in answers from its folder of event sources: a copy of
 * src/main/event-sources in which android_menu of the bundled event is one version ahead.
 */
public class EventPlatformServerTest {

    /**
     * The app key and event ids are the identifiers the server's URLs are built from. Only the
     * bundled event has its menu version raised in startServer.
     */
    private static final String APP_KEY = "app-bigdataai-4f2c9d";
    private static final String BUNDLED_EVENT = "5f1c2a9e-bd27-4c1e-9a51-0b7e3d2a1001";
    private static final String SERVER_ONLY_EVENT = "8b3d6f10-4c2a-4e7b-b6d1-2f9e8c7a2002";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private EventPlatformServer server;

    @Before
    public void startServer() throws Exception {
        // The sources are copied into a temporary folder so that editing the menu version leaves
        // src/main/event-sources unchanged.
        File sources = temp.newFolder("event-sources");
        FileUtils.copyDirectory(new File("src/main/event-sources"), sources);
        File menu = new File(sources, "events/bigdata2027/android_menu/config.json");
        JSONObject menuConfig = new JSONObject(FileUtils.readFileToString(menu, StandardCharsets.UTF_8));
        // Version 2 is one ahead of the version 1 that checkStatusOffersOnlyNewerPackages reports
        // for android_menu.
        menuConfig.put("version", 2);
        FileUtils.writeStringToFile(menu, menuConfig.toString(), StandardCharsets.UTF_8);
        server = new EventPlatformServer(sources, new File("src/main/sql/event_schema.sql"), new File("build/event_assets.py"), 0);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void appConfigurationIsOfferedWithItsArchiveAndOnlyForTheAppsKey() throws Exception {
        JSONObject answer = new JSONObject(new String(get("/v1/apps/" + APP_KEY + "/files/android_app_config"), StandardCharsets.UTF_8));
        assertEquals(1, answer.getInt("version"));
        assertTrue(answer.getString("url").endsWith("/android_app_config.tar.gz"));

        // The config.json inside the downloaded archive has server_url equal to this server's own
        // URL.
        String config = new String(entry(download(answer.getString("url")), "android_app_config/config.json"), StandardCharsets.UTF_8);
        assertEquals(server.getUrl(), new JSONObject(config).getJSONObject("config").getString("server_url"));
        // A key other than the app's gets 404 for the same file.
        assertEquals(404, status("/v1/apps/other-app/files/android_app_config", null));
    }

    @Test
    public void eventBundleHoldsTheSubpackagesWithTheBuiltDatabase() throws Exception {
        JSONObject answer = new JSONObject(new String(get("/v1/events/" + SERVER_ONLY_EVENT + "/files/android_event_bundle"), StandardCharsets.UTF_8));
        assertTrue(answer.getString("url").endsWith("/aisummit2027.tar.gz"));

        // The bundle is nested: the outer tar.gz holds aisummit2027/android_data.tar.gz, and that
        // archive holds android_data/database.sqlite.
        byte[] data = entry(download(answer.getString("url")), "aisummit2027/android_data.tar.gz");
        File database = temp.newFile("database.sqlite");
        Files.write(database.toPath(), entry(data, "android_data/database.sqlite"));
        // The database bytes are read as ISO-8859-1, which maps every byte to one character, so
        // the event title can be found in the file without opening it with SQLite.
        assertTrue(new String(Files.readAllBytes(database.toPath()), StandardCharsets.ISO_8859_1).contains("Applied AI Summit 2027"));
        assertEquals(404, status("/v1/events/unknown-event/files/android_event_bundle", null));
    }

    @Test
    public void checkStatusOffersOnlyNewerPackages() throws Exception {
        // Both packages are reported at version 1. Only android_menu, which is at version 2 on the
        // server, is offered back; android_general is at the same version and is left out.
        String body = "{\"event_file_info\":[{\"key\":\"android_menu\",\"version\":\"1\"},{\"key\":\"android_general\",\"version\":\"1\"}]}";
        JSONArray updates = new JSONArray(new String(post("/v1/events/" + BUNDLED_EVENT + "/files/check_status", body), StandardCharsets.UTF_8));

        assertEquals(1, updates.length());
        assertEquals("android_menu", updates.getJSONObject(0).getString("key"));
        assertEquals(2, updates.getJSONObject(0).getInt("version"));
        String menu = new String(entry(download(updates.getJSONObject(0).getString("url")), "android_menu/config.json"), StandardCharsets.UTF_8);
        assertEquals(2, new JSONObject(menu).getInt("version"));
        assertEquals(404, status("/v1/events/unknown-event/files/check_status", body));
    }

    private byte[] get(String path) throws IOException {
        return download(server.getUrl() + path);
    }

    /**
     * setDoOutput turns the request into a POST. getInputStream throws IOException when the server
     * answers with an error status, so callers get the body only on success.
     */
    private byte[] post(String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return read(connection.getInputStream());
    }

    /**
     * Returns the status code without reading the body, so a 404 comes back as a value instead of
     * an exception. A non-null body makes the request a POST, as in post.
     */
    private int status(String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection.getResponseCode();
    }

    private static byte[] download(String url) throws IOException {
        return read(new URL(url).openStream());
    }

    /** The content of one file in a tar.gz archive. */
    private static byte[] entry(byte[] tarGz, String name) throws IOException {
        try (TarArchiveInputStream tar = new TarArchiveInputStream(new GzipCompressorInputStream(new ByteArrayInputStream(tarGz)))) {
            for (TarArchiveEntry e = tar.getNextTarEntry(); e != null; e = tar.getNextTarEntry()) {
                if (e.getName().equals(name)) {
                    return read(tar);
                }
            }
        }
        throw new AssertionError("no " + name + " in the archive");
    }

    /**
     * Copies the stream in 8192-byte chunks until read returns -1.
     */
    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
