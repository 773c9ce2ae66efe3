#!/usr/bin/env bash
# Installs what is missing, starts the stand-in servers, builds and runs the tests, stops the servers.
set -eu
cd "$(dirname "$0")"
bash install.sh
mvn -B -q initialize
bash stubs/servers.sh start
trap 'bash stubs/servers.sh stop' EXIT
mvn -B test
