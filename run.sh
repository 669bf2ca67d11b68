#!/usr/bin/env bash
# Starts the stand-in data server from stubs/ on a free local port and the MIDlet in MicroEmulator's
# window; the JVM's proxy settings send the app's fixed server address to the stand-in. The
# stand-in stops when the window closes.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
cp="target/test-classes:target/classes:$(cat target/cp.txt)"
log=$(mktemp)
java -cp "$cp" standin.StandInServer 0 stubs/server/world.txt > "$log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
until grep -q "port" "$log"; do sleep 0.2; done
port=$(grep -o '[0-9]*$' "$log")
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -cp "$cp" org.microemu.app.Main \
  --usesystemclassloader --propertiesjad cricket.jad com.rennevan.autumn.main.MainMidlet "$@"
