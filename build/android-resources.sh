#!/usr/bin/env bash
# Android resource step for the plain-Maven build (called by exec-maven-plugin in generate-sources).
#
#  1. unpack every AAR that maven-dependency-plugin copied to target/aar/{main,test}
#  2. merge each AAR's classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test)
#  3. make the AAR resources digestible for Debian's aapt 10 (aapt1)
#  4. merge assets: AAR assets, then src/main/assets, then target/generated-db (build-time .db files)
#  5. aapt package: R.java for the app and for every library package + binary resource APK for Robolectric
#
# Usage: android-resources.sh <project.basedir> <project.build.directory> <jar tool>
set -euo pipefail

BASE=$1
T=$2
JAR=${3:-jar}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
APP_PACKAGE=${APP_PACKAGE:-com.prilatec.prilatec}

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install android-framework-res" >&2; exit 1; }

UNPACKED=$T/aars
GEN_R=$T/generated-sources/r
ASSETS=$T/generated-assets
APK=$T/resources.ap_

rm -rf "$UNPACKED" "$GEN_R" "$ASSETS" "$APK"
mkdir -p "$UNPACKED/main" "$UNPACKED/test" "$GEN_R" "$ASSETS" "$T/classes" "$T/test-classes"

# --- 1 + 2: unpack AARs, merge their classes into the output directories --------------------------
unpack() {   # $1 = dir with *.aar, $2 = unpack root, $3 = class output dir
  local aar name d jar
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    d=$2/$name
    mkdir -p "$d"
    (cd "$d" && "$JAR" xf "$aar")
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] || continue
      (cd "$3" && "$JAR" xf "$jar")
    done
  done
  rm -f "$3/META-INF/MANIFEST.MF"
}
unpack "$T/aar/main" "$UNPACKED/main" "$T/classes"
unpack "$T/aar/test" "$UNPACKED/test" "$T/test-classes"

# --- 3: AAR resources written for aapt2 -> aapt1 dialect -----------------------------------------
#  * <id name="x"/>                       -> <item type="id" name="x"/>
#  * <attr format=".." name="android:x"/> -> <attr name="android:x"/> (aapt1: "already defined")
#  * forward references "@id/x" in layouts etc. -> "@+id/x"
find "$UNPACKED" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
find "$UNPACKED" -path '*/res/*' -name '*.xml' ! -path '*/res/values*' -print0 | xargs -0 -r sed -i \
  -e 's#"@id/#"@+id/#g'

# --- 4: assets -----------------------------------------------------------------------------------
for d in "$UNPACKED"/main/*; do
  [ -d "$d/assets" ] && cp -R "$d/assets/." "$ASSETS/"
done
[ -d "$BASE/src/main/assets" ] && cp -R "$BASE/src/main/assets/." "$ASSETS/"
[ -d "$T/generated-db" ] && cp -R "$T/generated-db/." "$ASSETS/"

# --- 5: aapt -------------------------------------------------------------------------------------
RES_ARGS=()
[ -d "$BASE/src/main/res" ] && RES_ARGS+=(-S "$BASE/src/main/res")   # first -S wins over later ones
PKGS=()
for d in "$UNPACKED"/main/*; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then    # the library's code reads <its package>.R
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -v "^$APP_PACKAGE\$" | sort -u | paste -sd: -)

"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${RES_ARGS[@]}" \
  -A "$ASSETS" \
  -J "$GEN_R" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -F "$APK"

echo "android-resources: $(ls "$T/aar/main" | wc -l) AARs, R for $APP_PACKAGE + ${#PKGS[@]} library packages, $APK"
