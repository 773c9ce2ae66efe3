#!/usr/bin/env bash
# Starts or stops the stand-in servers the app talks to: the backend replacement (stubs/backend).
set -u
cd "$(dirname "$0")/.."
case "${1:-}" in
start) bash stubs/backend/run.sh start ;;
stop) bash stubs/backend/run.sh stop ;;
*) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
