#!/usr/bin/env bash
# Starts or stops the stand-in servers the app talks to: the XMPP server (Debian's prosody with stubs/prosody/prosody.cfg.lua
# on 127.0.0.1:5222, its data in target/backend/prosody, fresh at each start), then the backend replacement (stubs/backend),
# which creates every user's chat account in it and puts friends in each other's rosters.
set -u
cd "$(dirname "$0")/.."
export PROSODY_DATA=$PWD/target/backend/prosody
CFG=$PWD/stubs/prosody/prosody.cfg.lua

stop_prosody() {
	if [ -f "$PROSODY_DATA/prosody.pid" ]; then
		local pid=$(cat "$PROSODY_DATA/prosody.pid")
		kill "$pid" 2>/dev/null || true
		for i in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
	fi
}

case "${1:-}" in
start)
	stop_prosody
	rm -rf "$PROSODY_DATA" && mkdir -p "$PROSODY_DATA"
	nohup prosody --config "$CFG" -F >>"$PROSODY_DATA/prosody.out" 2>&1 &
	for i in $(seq 100); do
		[ -S "$PROSODY_DATA/prosody.sock" ] && (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && break
		sleep 0.1
	done
	[ -S "$PROSODY_DATA/prosody.sock" ] || { echo "prosody did not start, see $PROSODY_DATA" >&2; exit 1; }
	echo "prosody up (pid $(cat "$PROSODY_DATA/prosody.pid"), data $PROSODY_DATA)"
	bash stubs/backend/run.sh start ;;
stop)
	bash stubs/backend/run.sh stop
	stop_prosody ;;
*) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
