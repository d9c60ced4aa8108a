#!/bin/sh
# Builds the example artifacts of the gateway jobs into $1 with the JDK's jar tool ($2):
# an OSGi bundle in two versions, a deployment package, a PAR archive and a ZIP package.
set -e
src=$(cd "$(dirname "$0")" && pwd)
out=$1
jar=${2:-jar}
mkdir -p "$out"
"$jar" cfm "$out/hello-1.0.0.jar" "$src/hello-1.0.0.mf"
"$jar" cfm "$out/hello-1.1.0.jar" "$src/hello-1.1.0.mf"
"$jar" cfm "$out/greeting.jar" "$src/greeting.mf"
(cd "$out" && "$jar" cfm demo.dp "$src/demo-dp.mf" greeting.jar)
rm -rf "$out/par" && cp -r "$src/par" "$out/par"
"$jar" cfm "$out/par/weather.jar" "$src/weather.mf"
"$jar" cfM "$out/demo.par" -C "$out/par" .
"$jar" cfM "$out/demo.zip" -C "$src/zip" .
