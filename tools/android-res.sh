#!/usr/bin/env bash
# Run by exec-maven-plugin in the generate-sources phase (see pom.xml).
# Input : AAR files copied by maven-dependency-plugin copy-dependencies (initialize phase) to
#         $OUT/aars/main/<groupId>.<artifactId>-<version>.aar   (compile scope)
#         $OUT/aars/test/<groupId>.<artifactId>-<version>.aar   (androidx.test AARs, test only)
#         (prependGroupId matters: android.arch.core:runtime and android.arch.lifecycle:runtime
#          are both runtime-1.1.1.aar)
# Output: $OUT/aar-classes        <- classes.jar (+ libs/*.jar) of every main AAR (also copied to $OUT/classes)
#         $OUT/aar-test-classes   <- classes.jar of every test AAR
#         $OUT/generated-sources/r <- R.java for the app package + every AAR package
#         $OUT/app.ap_            <- binary resources (aapt package -F) with src/main/assets and
#                                    src/test/assets, loaded by Robolectric
# Args  : <basedir> <build-dir> <app-package> <framework-res.apk>
set -euo pipefail

BASE=$1
OUT=$2
PKG=$3
FW=$4

MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets
TEST_ASSETS=$BASE/src/test/assets
GEN=$OUT/generated-sources/r
APK=$OUT/app.ap_

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "framework-res.apk not found at $FW: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$OUT/classes" "$GEN"

# 0. unzip each AAR into a folder of its own name (without .aar)
for aar in "$OUT"/aars/main/*.aar "$OUT"/aars/test/*.aar; do
  [ -f "$aar" ] || continue
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
  fi
done

# 1. AAR classes. Maven puts no AAR on a class path, so:
#    - main AARs -> $OUT/aar-classes (kotlinc gets this dir through -classpath in pom.xml)
#                   and a copy in $OUT/classes (seen by javac and surefire as the project output).
#      kotlinc must NOT find them only in its own -d dir (target/classes): it then fails on every
#      nested class ("Cannot access 'android.support.v4.app.TaskStackBuilder.SupportParentable'").
#    - test AARs (androidx.test:monitor ...) -> $OUT/aar-test-classes (surefire additionalClasspathElements)
extract_jars() { # <aar root> <dest>
  local root=$1 dest=$2 aar jar
  rm -rf "$dest"
  mkdir -p "$dest"
  for aar in "$root"/*.aar; do
    [ -f "$aar" ] || continue
    for jar in "${aar%.aar}/classes.jar" "${aar%.aar}"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
    done
  done
}
extract_jars "$OUT/aars/main" "$OUT/aar-classes"
extract_jars "$OUT/aars/test" "$OUT/aar-test-classes"
cp -a "$OUT/aar-classes/." "$OUT/classes/"

# 2. Resources: app res first (highest priority), then each AAR's res as an overlay.
res_args=(-S "$APP_RES")
pkgs=()
for aar in "$OUT"/aars/main/*.aar; do
  d=${aar%.aar}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ] && [ "$p" != "$PKG" ]; then pkgs+=("$p"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

asset_args=()
[ -d "$APP_ASSETS" ] && asset_args=(-A "$APP_ASSETS")
# The .ap_ is loaded only by Robolectric, so the tests' own asset files go in beside the app's.
[ -d "$TEST_ASSETS" ] && asset_args+=(-A "$TEST_ASSETS")

rm -f "$APK"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FW" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  --custom-package "$PKG" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$APK"

echo "android-res.sh: $(find "$GEN" -name R.java | wc -l) R.java files, $(du -k "$APK" | cut -f1) KiB $APK"
