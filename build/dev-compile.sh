#!/usr/bin/env bash
# Developer check without Maven: regenerates R from src/main/res and compiles every source of the app
# (src/main/java + stubs/libraries) into <dir>/app-classes, printing javac's errors. Needs one
# `mvn -DskipTests test-compile` first (target/aar and target/cp.txt).
# Usage: build/dev-compile.sh <private work dir> [extra javac source roots...]
set -uo pipefail
BASE=$(cd "$(dirname "$0")/.." && pwd)
W=${1:?work dir}; shift
mkdir -p "$W/aar" "$W/app-classes" "$W/generated-db"
[ -d "$W/aar/main" ] || cp -R "$BASE/target/aar/main" "$W/aar/main"
[ -d "$W/aar/test" ] || mkdir -p "$W/aar/test"
[ -f "$BASE/target/generated-db/prilatec.db" ] && cp "$BASE/target/generated-db/prilatec.db" "$W/generated-db/"
if [ ! -f "$W/classes/.done" ]; then rm -rf "$W/classes"; mkdir -p "$W/classes"; fi
bash "$BASE/build/android-resources.sh" "$BASE" "$W" jar >/dev/null || { echo "aapt failed"; exit 1; }
touch "$W/classes/.done"
CP="$W/classes:$(cat "$BASE/target/cp.txt")"
find "$BASE/src/main/java" "$BASE/stubs/libraries" "$W/generated-sources/r/com/prilatec" "$@" -name '*.java' > "$W/sources.txt"
rm -rf "$W/app-classes"; mkdir -p "$W/app-classes"
javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 --release 8 -d "$W/app-classes" -cp "$CP" \
  -sourcepath "$W/generated-sources/r" @"$W/sources.txt" 2>&1 | grep -E '^/.*error:' | sed "s#$BASE/##"
echo "dev-compile: done"
