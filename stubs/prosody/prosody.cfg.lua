-- Prosody (Debian's package) as the app's XMPP server on this machine; not part of the app.
-- Started by .ci/run and the README as its own process:
--   mkdir -p /tmp/meldavo-prosody && prosody --config stubs/prosody/prosody.cfg.lua -D
-- The VirtualHost and port equal xmpp_server_host and xmpp_server_port of
-- src/main/event-sources/android_app_config/config.json. Accounts (attendee uuid, password =
-- session token) are made by the networking-API stand-in when it issues a token (XmppAccounts).

run_as_root = true -- CI runs as root; this server only listens on 127.0.0.1
data_path = "/tmp/meldavo-prosody"
pidfile = "/tmp/meldavo-prosody/prosody.pid"
certificates = "/tmp/meldavo-prosody" -- none there
log = { info = "/tmp/meldavo-prosody/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }

-- no certificate: no TLS; SCRAM (and plain) log-in over the unencrypted local connection
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"
storage = "internal"

modules_enabled = {
	"roster"; "saslauth"; "disco"; "time"; "ping";
	"offline"; -- holds chat messages for attendees who are not connected
	"mam"; -- message archive, urn:xmpp:mam:2 (XEP313 in the app)
}
modules_disabled = { "s2s" }
archive_expires_after = "1d"
default_archive_policy = true

VirtualHost "localhost"
