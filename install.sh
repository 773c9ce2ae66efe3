#!/usr/bin/env bash
# Installs what a new machine lacks (as root, with apt-get): Debian's aapt, android-framework-res and prosody.
# test.sh and start.sh run it first.
set -eu
need=""
for p in aapt android-framework-res prosody; do dpkg -s "$p" >/dev/null 2>&1 || need="$need $p"; done
if [ -n "$need" ]; then apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $need >/dev/null; fi
