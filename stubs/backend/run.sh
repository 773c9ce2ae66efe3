#!/bin/bash
# Starts or stops the stand-in backend (Backend.java) on 127.0.0.1:80 and :443 (needs root).
#   stubs/backend/run.sh start   compile into target/backend, make the certificate, start, wait until it answers
#   stubs/backend/run.sh stop
# The https certificate is made at each start; its SAN lists every host name the code calls and every name in
# stubs/hosts. The app's JVM trusts it through -Djavax.net.ssl.trustStore=target/backend/truststore.jks
# (password changeit) and finds the hosts through -Djdk.net.hosts.file=stubs/hosts.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
ROOT=$(cd "$HERE/../.." && pwd)
OUT=$ROOT/target/backend
PID=$OUT/backend.pid
PASS=changeit

stop() {
	if [ -f "$PID" ]; then
		kill "$(cat "$PID")" 2>/dev/null || true
		for i in $(seq 50); do kill -0 "$(cat "$PID")" 2>/dev/null || break; sleep 0.1; done
		rm -f "$PID"
	fi
}

case "$1" in
start)
	stop
	mkdir -p "$OUT/classes"
	javac -nowarn -d "$OUT/classes" "$HERE"/*.java
	NAMES=$( (grep -rhoE 'https?://[a-zA-Z0-9.-]+' "$ROOT/src" | sed -E 's#^https?://##' | grep -v '^schemas\.android\.com$'
		awk '!/^#/ { for (i = 2; i <= NF; i++) print $i }' "$ROOT/stubs/hosts") | sort -u)
	SAN=$(echo $NAMES | sed 's/^/dns:/; s/ /,dns:/g')
	rm -f "$OUT/keystore.p12" "$OUT/truststore.jks" "$OUT/backend.crt"
	keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=www.shop.example" -ext "SAN=$SAN" \
		-storetype PKCS12 -keystore "$OUT/keystore.p12" -storepass $PASS -keypass $PASS >/dev/null 2>&1
	keytool -exportcert -rfc -alias backend -keystore "$OUT/keystore.p12" -storepass $PASS -file "$OUT/backend.crt" >/dev/null 2>&1
	keytool -importcert -noprompt -alias backend -file "$OUT/backend.crt" -storetype JKS -keystore "$OUT/truststore.jks" -storepass $PASS >/dev/null 2>&1
	nohup java -cp "$OUT/classes" Backend "$HERE" "$OUT" "$OUT/keystore.p12" $PASS >>"$OUT/backend.log" 2>&1 &
	echo $! >"$PID"
	for i in $(seq 100); do
		if (exec 3<>/dev/tcp/127.0.0.1/80 && printf 'GET /xbus/xmlmenu.php HTTP/1.0\r\nHost: www.shop.example\r\n\r\n' >&3 && grep -q ResponseXML <&3) 2>/dev/null; then
			echo "backend up (pid $(cat "$PID"), log $OUT/backend.log)"
			exit 0
		fi
		kill -0 "$(cat "$PID")" 2>/dev/null || break
		sleep 0.2
	done
	echo "backend did not start, see $OUT/backend.log" >&2
	tail -20 "$OUT/backend.log" >&2
	exit 1
	;;
stop)
	stop
	;;
*)
	echo "usage: $0 start|stop" >&2
	exit 2
	;;
esac
