#!/usr/bin/env bash
# Builds the app and runs its tests under Robolectric. Extra arguments go to Maven
# (e.g. -Dtest=AppStartTest runs only the start). Installs Debian's aapt and framework
# resources first when they are missing.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  SUDO=""; [ "$(id -u)" -ne 0 ] && SUDO="sudo"
  $SUDO apt-get update -qq
  $SUDO apt-get install -y -qq aapt android-framework-res
fi
mvn -B -ntp test "$@"
echo "build-and-test: passed"
