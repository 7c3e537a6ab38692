#!/usr/bin/env bash
# Stand-in for the androidpn push server: starts or stops Debian's prosody with stubs/prosody.cfg.lua
# (loopback port 15222, data in /tmp/peng-prosody) and makes the admin account that
# stubs/host/stubs/push/PushSender.java sends pushes as. Usage: stubs/prosody.sh start|stop
set -euo pipefail
cfg="$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua"
mkdir -p /tmp/peng-prosody
case "${1:-}" in
start)
	prosodyctl --config "$cfg" status >/dev/null 2>&1 || prosodyctl --config "$cfg" start >/dev/null
	prosodyctl --config "$cfg" register admin 127.0.0.1 admin 2>/dev/null
	for i in $(seq 50); do
		(echo >/dev/tcp/127.0.0.1/15222) 2>/dev/null && exit 0
		sleep 0.2
	done
	echo "prosody did not start, see /tmp/peng-prosody/prosody.log" >&2; exit 1;;
stop)
	prosodyctl --config "$cfg" stop >/dev/null;;
*)
	echo "usage: $0 start|stop" >&2; exit 2;;
esac
