#!/bin/bash
# Called by the pom. Maven puts no AAR on a class path: unpack each AAR that maven-dependency-plugin
# copied to target/aar-files into target/aars/<name>/ and its classes.jar into target/classes (on
# javac's and surefire's class path), then run Debian's aapt: R for the app and for every AAR with
# res/, and the resource APK target/resources.ap_ that Robolectric loads.
# "build/aars.sh test": the test-only AARs' classes (target/test-aar-files) into target/test-aar-classes,
# which surefire adds to the test class path.
set -euo pipefail
cd "$(dirname "$0")/.."
from=target/aar-files classes=target/classes
[ "${1:-}" = test ] && from=target/test-aar-files classes=target/test-aar-classes
res=() pkgs=()
for a in "$from"/*.aar; do
  d=target/aars/$(basename "$a" .aar)
  rm -rf "$d" && mkdir -p "$d" "$classes" && unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$classes"
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  # aapt 1 refuses <id name="x"/>: write it the old way
  [ -f "$d/res/values/values.xml" ] && sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$d/res/values/values.xml"
  res+=(-S "$d/res")
  pkgs+=("$(grep -o -m1 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
[ "$from" = target/aar-files ] || exit 0
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  -F target/resources.ap_ -A src/main/assets --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
