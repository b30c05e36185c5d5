#!/usr/bin/env bash
# The app's start: builds, starts stubs/server on 127.0.0.1:8765 and launches the manifest's MAIN/LAUNCHER
# activity under Robolectric (AppStartTest), follows it to MainActivity's home page after the home sync,
# prints the texts on the screen and saves a picture of it to target/start-home.png.
set -euo pipefail
cd "$(dirname "$0")/.."
bash tools/setup.sh
mvn -B test -Dtest='AppStartTest#guestStartReachesHomeWithTheServersNews' | grep -E '^== |Tests run:|BUILD|ERROR'
