#!/usr/bin/env bash
# Starts the program: installs what is missing (install.sh), starts the stand-in servers, then the launcher screen
# under Robolectric (its host here), printing the first screen's visible texts and writing target/start-screen.png;
# stops the servers after.
set -eu
cd "$(dirname "$0")"
bash install.sh
mvn -B -q initialize
bash stubs/servers.sh start
trap 'bash stubs/servers.sh stop' EXIT
mvn -B -q test -Dtest=StartScreen -Dsurefire.printSummary=false 2>&1 | grep -v '^\[Robolectric\] WARN'
