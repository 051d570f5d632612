#!/usr/bin/env bash
# Runs test classes under Robolectric without Maven, over the files that compile now (build/update-excludes.py
# --no-pom into a scratch folder). A check for work in progress; the build's own test run is `mvn -B test`.
# Usage: build/test-check.sh SCRATCH_DIR TEST_CLASS...   (e.g. com.quadetec.android.quadetec.QuadetecActivityTest)
set -uo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=$1; shift
python3 "$base/build/update-excludes.py" "$out" --no-pom || exit 1
mkdir -p "$out/cfg/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.quadetec.android.q98\n' \
  "$base/src/main/AndroidManifest.xml" "$out/resources.ap_" > "$out/cfg/com/android/tools/test_config.properties"
java -Drobolectric.usePreinstrumentedJars=false -Xmx2g \
  -cp "$out/classes:$out/cfg:$base/src/test/resources:$base/target/aar-classes/main:$base/target/aar-classes/test:$(cat "$base/target/classpath.txt")" \
  org.junit.runner.JUnitCore "$@"
