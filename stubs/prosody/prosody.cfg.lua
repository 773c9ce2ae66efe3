-- XMPP server for the app's chat and shop together: Debian's prosody on 127.0.0.1:5222, domain social.example.
-- Started by stubs/servers.sh with PROSODY_DATA pointing at a folder under target/. The backend replacement creates the
-- accounts (prosodyctl register) and, through the admin shell (prosodyctl shell), puts friends in each other's rosters.
local data = os.getenv("PROSODY_DATA") or "/tmp/favechic-prosody"
data_path = data
pidfile = data .. "/prosody.pid"
run_as_root = true
certificates = data
log = { info = data .. "/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
http_ports = {}
https_ports = {}
modules_enabled = { "roster", "saslauth", "admin_shell", "disco", "ping", "posix" }
modules_disabled = { "s2s" }
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
-- A voice note travels Base64 in one stanza (8000 Hz 16-bit: about 21 KB a second); the default limit is 256 KB.
c2s_stanza_size_limit = 4 * 1024 * 1024
VirtualHost "social.example"
