package com.meldavo.stubserver;

import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Part of the networking-API stand-in (not part of the app): when a session token is issued, makes
 * or updates the attendee's account on this machine's XMPP server (prosody, stubs/prosody), since
 * the app logs in to XMPP with the attendee uuid as user name and the session token as password.
 * Runs prosodyctl --config {config} register {uuid} {host} {token}. Settings: stub.xmpp.config /
 * STUB_XMPP_CONFIG (default stubs/prosody/prosody.cfg.lua); the host is xmpp_server_host of the
 * served app configuration ({stub.server.sources}/android_app_config/config.json).
 */
final class XmppAccounts {

    private XmppAccounts() {
    }

    static void register(String attendeeUuid, String token) {
        String config = EventPlatformServer.setting("stub.xmpp.config", "STUB_XMPP_CONFIG", "stubs/prosody/prosody.cfg.lua");
        File sources = new File(EventPlatformServer.setting("stub.server.sources", "STUB_SERVER_SOURCES", "src/main/event-sources"));
        try {
            String appConfiguration = new String(Files.readAllBytes(new File(sources, "android_app_config/config.json").toPath()), StandardCharsets.UTF_8);
            String host = JsonParser.parseString(appConfiguration).getAsJsonObject().getAsJsonObject("config").get("xmpp_server_host").getAsString();
            Process process = new ProcessBuilder("prosodyctl", "--config", config, "register", attendeeUuid, host, token)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
            if (process.waitFor() != 0) {
                System.err.println("XMPP account of " + attendeeUuid + " not made: prosodyctl exit " + process.exitValue());
            }
        } catch (IOException | InterruptedException e) {
            System.err.println("XMPP account of " + attendeeUuid + " not made: " + e);
        }
    }
}
