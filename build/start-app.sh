#!/usr/bin/env bash
# Starts the app as its users run it here: the stub backend (stubs/StubBackend.java), then MainActivity
# under Robolectric, its host (AppLauncher), pointed at the stub; prints the screen it reached, saves
# target/app-screen.png and stops the stub. PORT sets the stub's port (default 8090).
set -euo pipefail
cd "$(dirname "$0")/.."
port=${PORT:-8090}
java stubs/StubBackend.java "$port" stubs/backend-data.json &
stub=$!
trap 'kill $stub' EXIT
for _ in $(seq 100); do (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break; sleep 0.2; done
mvn -B -q test -Dtest=AppLauncher -Dbackend.url="http://127.0.0.1:$port/api/"
