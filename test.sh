#!/usr/bin/env bash
# Installs what is missing, starts the stand-in servers, builds and runs the tests, stops the servers.
set -eu
cd "$(dirname "$0")"
need=""
for p in aapt android-framework-res prosody; do dpkg -s "$p" >/dev/null 2>&1 || need="$need $p"; done
if [ -n "$need" ]; then apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $need >/dev/null; fi
mvn -B -q initialize
bash stubs/servers.sh start
trap 'bash stubs/servers.sh stop' EXIT
mvn -B test
