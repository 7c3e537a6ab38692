-- Stand-in for the androidpn push server: Debian's prosody on this machine's loopback, port 15222 (the app's
-- xmppHost and xmppPort in res/raw/androidpn), started by stubs/prosody.sh. Devices register in-band; the
-- admin sends pushes to all online users (mod_announce).
run_as_root = true
data_path = "/tmp/peng-prosody"
pidfile = "/tmp/peng-prosody/prosody.pid"
certificates = "/tmp/peng-prosody"
log = { info = "/tmp/peng-prosody/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_ports = { 15222 }
modules_enabled = { "roster", "saslauth", "register", "announce", "posix" }
modules_disabled = { "s2s" }
allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"
admins = { "admin@127.0.0.1" }

VirtualHost "127.0.0.1"
