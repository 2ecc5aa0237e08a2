#!/usr/bin/env bash
# Builds the jar, puts it in run/plugins and starts the proxy stand-in on run/, reading console lines from standard input.
set -e
cd "$(dirname "$0")"
mvn -B -q package -DskipTests dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=provided >&2
mkdir -p run/plugins
cp target/apex-1.0.jar run/plugins/
exec java -cp "$(cat target/classpath.txt)" stubs/StandInProxy.java run
