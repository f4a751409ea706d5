#!/usr/bin/env bash
# Starts the browser for a person: builds if needed, starts the stand-in page server (stubs/) on this machine,
# then opens the MIDlet in MicroEmulator's window. Usage: ./run.sh [port]   (the .jad names port 8090)
set -euo pipefail
cd "$(dirname "$0")"
port="${1:-8090}"
jar=target/qjy-browser-1.0.0.jar
if [ ! -f "$jar" ] || [ -n "$(find src stubs pom.xml -newer "$jar" -type f | head -1)" ]; then
  mvn -B -q -ntp -DskipTests package test-compile
fi
mvn -B -q -ntp dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt
cp="$(cat target/classpath.txt)"
sed "s/^qjy-Server: .*/qjy-Server: 127.0.0.1:$port/" qjy.jad > target/qjy.jad
java -cp "target/test-classes:$cp" stubs.PageServer "$port" stubs/site &
server=$!
trap 'kill $server 2>/dev/null' EXIT
mkdir -p target/home
java -Duser.home="$PWD/target/home" -cp "$jar:$cp" org.microemu.app.Main --logCallLocation false --rms file \
  --impl org.microemu.cldc.file.FileSystem com.prirono.frame.qjyMainMIDlet --propertiesjad target/qjy.jad
