#!/usr/bin/env bash
# Unzips the AAR dependencies, links the app's and the AARs' resources with aapt v1 into R.java and
# the resource apk that Robolectric reads, writes AppResources (R under its other name, same ids) and
# puts each AAR's classes on the class path (target/classes, or target/test-classes for test-only AARs).
# Usage: aapt-package.sh TARGET_DIR [GEN_DIR APK]   (GEN_DIR/APK: only link, for a quick check)
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$1
gen=${2:-$target/generated-sources/r}
apk=${3:-$target/resources.ap_}
framework=/usr/share/android-framework-res/framework-res.apk
extract() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }

resdirs=(-S "$base/src/main/res")
extra=()
for scope in main test; do
  for aar in "$target"/aar-files/$scope/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$target/aar/$name
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"; extract "$aar" "$dir"
    fi
    if [ ! -e "$dir/.classes-done" ]; then
      mkdir -p "$target/aar-classes/$scope"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -e "$jar" ] && extract "$(cd "$(dirname "$jar")" && pwd)/$(basename "$jar")" "$target/aar-classes/$scope"; done
      touch "$dir/.classes-done"
    fi
    [ $scope = test ] && continue
    [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
if [ -z "${2:-}" ]; then
  mkdir -p "$target/classes" "$target/test-classes"
  cp -r "$target/aar-classes/main/." "$target/classes/"
  [ -d "$target/aar-classes/test" ] && cp -r "$target/aar-classes/test/." "$target/test-classes/"
fi
rm -rf "$gen"; mkdir -p "$gen"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
packages=$(IFS=:; echo "${extra[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${resdirs[@]}" "${assets[@]}" \
  -I "$framework" --extra-packages "$packages" -J "$gen" -F "$apk"

# AppResources: the same R, with the nested class names that the code uses.
r=$gen/com/quadetec/android/q98/R.java
sed -e 's/public final class R {/public final class AppResources {/' \
    -e 's/public static final class \([a-z]\)\([a-z]*\) {/public static final class \u\1\2Res {/' \
    "$r" > "$gen/com/quadetec/android/q98/AppResources.java"
