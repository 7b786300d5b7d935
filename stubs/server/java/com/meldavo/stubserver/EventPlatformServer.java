/*
 * Every request on the root context goes to handle, which tries the path patterns in a fixed
 * order; a path whose key check fails falls through to the later patterns and ends as a 404, and
 * any exception becomes a 500 carrying the exception text. Keys and versions are read from the
 * config files on each request, so edits to the sources folder apply without a restart. Archives
 * are packed in memory per request, with "@SERVER_URL@" in .json, .sql and .html files replaced by
 * this server's own address. The android_data database is built by running python3 on the builder
 * script.
 */
package com.meldavo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;

/**
 * Stand-in for the event platform (not part of the app): answers the app's content calls from a
 * folder of event sources (src/main/event-sources, see its README.md), packing every archive on
 * request. The event database is built by build/event_assets.py (python3's sqlite3) from
 * src/main/sql/event_schema.sql and the event's android_data/data.sql.
 *
 * GET  /v1/apps/{api_key}/files/android_app_config       {"version","url"} or 404
 * GET  /v1/events/{event api_key}/files/android_event_bundle   {"url"} or 404
 * POST /v1/events/{event api_key}/files/check_status     [{"key","version","url"}] for each sent
 *                                                         package held in a newer version, or 404
 * GET  /files/...                                         the archives and media those urls name
 *
 * Settings (system property, else environment variable): stub.server.port / STUB_SERVER_PORT
 * (default 8089), stub.server.sources / STUB_SERVER_SOURCES (default src/main/event-sources).
 */
public class EventPlatformServer {

    public static final int DEFAULT_PORT = 8089;
    private static final String PLACEHOLDER = "@SERVER_URL@";
    private static final Pattern APP_CONFIG = Pattern.compile("/v1/apps/([^/]+)/files/android_app_config");
    private static final Pattern EVENT_BUNDLE = Pattern.compile("/v1/events/([^/]+)/files/android_event_bundle");
    private static final Pattern CHECK_STATUS = Pattern.compile("/v1/events/([^/]+)/files/check_status");
    private static final Pattern APP_CONFIG_FILE = Pattern.compile("/files/apps/([^/]+)/android_app_config\\.tar\\.gz");
    private static final Pattern EVENT_FILE = Pattern.compile("/files/events/([^/]+)/([^/]+)\\.tar\\.gz");
    private static final Pattern PACKAGE_FILE = Pattern.compile("/files/events/([^/]+)/packages/(android_[a-z0-9_]+)\\.tar\\.gz");
    private static final Pattern MEDIA_FILE = Pattern.compile("/files/events/([^/]+)/media/([^/]+)");

    private final File sources;
    private final File schema;
    private final File builder;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final NgnMyplanHandler ngnMyplan;

    /** Port 0 takes a free port. */
    public EventPlatformServer(File sources, File schema, File builder, int port) throws IOException {
        this.sources = sources;
        this.schema = schema;
        this.builder = builder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        NetworkingApiHandler.register(server, sources, this::getUrl);
        ngnMyplan = NgnMyplanHandler.register(server);
        server.setExecutor(executor);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(setting("stub.server.port", "STUB_SERVER_PORT", Integer.toString(DEFAULT_PORT)));
        File sources = new File(setting("stub.server.sources", "STUB_SERVER_SOURCES", "src/main/event-sources"));
        EventPlatformServer server = new EventPlatformServer(sources, new File("src/main/sql/event_schema.sql"),
                new File("build/event_assets.py"), port);
        server.start();
        System.out.println("Event platform stand-in at " + server.getUrl() + " serving " + sources.getAbsolutePath());
    }

    static String setting(String property, String variable, String fallback) {
        String value = System.getProperty(property);
        if (value == null || value.isEmpty()) {
            value = System.getenv(variable);
        }
        return value == null || value.isEmpty() ? fallback : value;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public NgnMyplanHandler getNgnMyplan() {
        return ngnMyplan;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /**
     * For tests: points an unpacked app configuration (the app's config directory, holding
     * android_app_config/config.json) at this server (server, API host and sign-in return
     * addresses), as the build points the bundled one at the configured port. The app reads it again with EventsManager.loadDynamicAppConfiguration().
     */
    public void pointAppConfigurationAtServer(File appConfigurationDirectory) throws IOException {
        File file = new File(appConfigurationDirectory, "android_app_config/config.json");
        JsonObject appConfiguration = readJson(file);
        JsonObject config = appConfiguration.getAsJsonObject("config");
        config.addProperty("server_url", getUrl());
        for (String callback : new String[] {"xing_callback_url", "linkedin_callback_url", "facebook_callback_url"}) {
            if (config.has(callback)) {
                config.addProperty(callback, getUrl() + "/social_callback");
            }
        }
        if (config.has("attendee_management")) {
            config.getAsJsonObject("attendee_management").addProperty("api_host", getUrl());
        }
        Files.write(file.toPath(), appConfiguration.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Matcher m;
            if ((m = APP_CONFIG.matcher(path)).matches() && isAppKey(m.group(1))) {
                JsonObject answer = new JsonObject();
                answer.addProperty("version", readJson(new File(sources, "android_app_config/config.json")).get("version").getAsInt());
                answer.addProperty("url", getUrl() + "/files/apps/" + m.group(1) + "/android_app_config.tar.gz");
                send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if ((m = APP_CONFIG_FILE.matcher(path)).matches() && isAppKey(m.group(1))) {
                List<Entry> entries = new ArrayList<>();
                addFolder(entries, new File(sources, "android_app_config"), "android_app_config");
                send(exchange, 200, "application/gzip", tarGz(entries));
            } else if ((m = EVENT_BUNDLE.matcher(path)).matches() && eventFolder(m.group(1)) != null) {
                JsonObject answer = new JsonObject();
                answer.addProperty("url", getUrl() + "/files/events/" + m.group(1) + "/" + eventFolder(m.group(1)).getName() + ".tar.gz");
                send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if ((m = CHECK_STATUS.matcher(path)).matches() && "POST".equals(exchange.getRequestMethod())
                    && eventFolder(m.group(1)) != null) {
                JsonObject body = JsonParser.parseString(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
                JsonArray answer = newerPackages(m.group(1), body.getAsJsonArray("event_file_info"));
                send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if ((m = PACKAGE_FILE.matcher(path)).matches() && eventFolder(m.group(1)) != null
                    && new File(eventFolder(m.group(1)), m.group(2)).isDirectory()) {
                send(exchange, 200, "application/gzip", subpackage(eventFolder(m.group(1)), m.group(2)));
            } else if ((m = EVENT_FILE.matcher(path)).matches() && eventFolder(m.group(1)) != null
                    && eventFolder(m.group(1)).getName().equals(m.group(2))) {
                send(exchange, 200, "application/gzip", eventArchive(eventFolder(m.group(1))));
            } else if ((m = MEDIA_FILE.matcher(path)).matches() && eventFolder(m.group(1)) != null
                    && new File(eventFolder(m.group(1)), "media/" + m.group(2)).isFile()) {
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(new File(eventFolder(m.group(1)), "media/" + m.group(2)).toPath()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Packages sent with a version that this folder holds in a higher "version". */
    private JsonArray newerPackages(String eventKey, JsonArray sent) throws IOException {
        JsonArray answer = new JsonArray();
        File event = eventFolder(eventKey);
        for (JsonElement element : sent) {
            String key = element.getAsJsonObject().get("key").getAsString();
            int version = Integer.parseInt(element.getAsJsonObject().get("version").getAsString());
            File config = new File(event, key + "/config.json");
            if (key.startsWith("android_") && config.isFile()) {
                int held = readJson(config).get("version").getAsInt();
                if (held > version) {
                    JsonObject update = new JsonObject();
                    update.addProperty("key", key);
                    update.addProperty("version", held);
                    update.addProperty("url", getUrl() + "/files/events/" + eventKey + "/packages/" + key + ".tar.gz");
                    answer.add(update);
                }
            }
        }
        return answer;
    }

    private boolean isAppKey(String apiKey) throws IOException {
        return new File(sources, "android_app_config/config.json").isFile()
                && apiKey.equals(readJson(new File(sources, "app_config.json")).get("api_key").getAsString());
    }

    /** The folder of the event whose api_key the app configuration gives, or null. */
    private File eventFolder(String eventKey) throws IOException {
        File config = new File(sources, "android_app_config/config.json");
        if (!config.isFile()) {
            return null;
        }
        for (JsonElement event : readJson(config).getAsJsonObject("config").getAsJsonArray("events")) {
            JsonObject e = event.getAsJsonObject();
            File folder = new File(sources, "events/" + e.get("identifier").getAsString());
            if (eventKey.equals(e.get("api_key").getAsString()) && folder.isDirectory()) {
                return folder;
            }
        }
        return null;
    }

    private byte[] eventArchive(File event) throws IOException, InterruptedException {
        List<Entry> entries = new ArrayList<>();
        String[] names = event.list();
        Arrays.sort(names);
        for (String name : names) {
            if (name.startsWith("android_") && new File(event, name).isDirectory()) {
                entries.add(new Entry(event.getName() + "/" + name + ".tar.gz", subpackage(event, name)));
            }
        }
        return tarGz(entries);
    }

    /** android_{name}.tar.gz: the package folder, with android_data's database built from data.sql. */
    private byte[] subpackage(File event, String name) throws IOException, InterruptedException {
        List<Entry> entries = new ArrayList<>();
        addFolder(entries, new File(event, name), name);
        entries.removeIf(entry -> entry.name.endsWith(".sql"));
        if (name.equals("android_data")) {
            File database = File.createTempFile("database", ".sqlite");
            try {
                database.delete();
                Process process = new ProcessBuilder("python3", builder.getPath(), "db", schema.getPath(),
                        new File(event, "android_data/data.sql").getPath(), database.getPath(), getUrl()).inheritIO().start();
                if (process.waitFor() != 0) {
                    throw new IOException("building the event database failed");
                }
                entries.add(new Entry(name + "/database.sqlite", Files.readAllBytes(database.toPath())));
            } finally {
                database.delete();
            }
        }
        return tarGz(entries);
    }

    private void addFolder(List<Entry> entries, File folder, String prefix) throws IOException {
        String[] names = folder.list();
        Arrays.sort(names);
        for (String name : names) {
            File file = new File(folder, name);
            if (file.isDirectory()) {
                addFolder(entries, file, prefix + "/" + name);
            } else {
                byte[] data = Files.readAllBytes(file.toPath());
                if (name.endsWith(".json") || name.endsWith(".sql") || name.endsWith(".html")) {
                    data = new String(data, StandardCharsets.UTF_8).replace(PLACEHOLDER, getUrl()).getBytes(StandardCharsets.UTF_8);
                }
                entries.add(new Entry(prefix + "/" + name, data));
            }
        }
    }

    private static byte[] tarGz(List<Entry> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(bytes))) {
            tar.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
            List<String> folders = new ArrayList<>();
            for (Entry entry : entries) {
                String[] parts = entry.name.split("/");
                String folder = "";
                for (int i = 0; i < parts.length - 1; i++) {
                    folder += parts[i] + "/";
                    if (!folders.contains(folder)) {
                        folders.add(folder);
                        tar.putArchiveEntry(new TarArchiveEntry(folder));
                        tar.closeArchiveEntry();
                    }
                }
                TarArchiveEntry file = new TarArchiveEntry(entry.name);
                file.setSize(entry.data.length);
                tar.putArchiveEntry(file);
                tar.write(entry.data);
                tar.closeArchiveEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static JsonObject readJson(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static class Entry {
        final String name;
        final byte[] data;

        Entry(String name, byte[] data) {
            this.name = name;
            this.data = data;
        }
    }
}
