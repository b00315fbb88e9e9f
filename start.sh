#!/bin/sh
# Starts the KeepC service stand-in and the app in MicroEmulator; every request the app
# makes goes to the stand-in through the JVM's proxy settings.
# The phone keeps its records in memory, as the stand-in does: each start is a new phone.
# MODE=Headless runs the emulator without a window; PORT sets the stand-in's port.
set -e
cd "$(dirname "$0")"
mvn -B -q package -DskipTests dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
PORT=${PORT:-8099}
java -cp "$CP" standin.KeepcService "$PORT" &
trap 'kill $!' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "$CP" org.microemu.app.${MODE:-Main} --rms memory app.info.MIDletKeepc
