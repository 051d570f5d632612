#!/usr/bin/env bash
# Compiles every source file (or the files given) against the Maven class path with no source path,
# into a scratch folder, and prints javac's errors. A check for work in progress; the build itself is Maven's.
# Needs one `mvn -q generate-sources dependency:build-classpath -Dmdep.outputFile=target/classpath.txt` first.
# Usage: build/compile-check.sh OUTDIR [FILE...]
set -uo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=$1; shift
mkdir -p "$out/classes" "$out/r"
bash "$base/build/aapt-package.sh" "$base/target" "$out/r" "$out/resources.ap_" >/dev/null || exit 1
if [ $# -gt 0 ]; then printf '%s\n' "$@" > "$out/files.txt"; else find "$base/src/main/java" "$base/stubs/app" -name '*.java' > "$out/files.txt"; fi
find "$out/r" -name '*.java' >> "$out/files.txt"
javac -nowarn -encoding UTF-8 --release 17 -proc:none -Xmaxerrs 1000000 -implicit:none \
  -cp "${EXTRA_CP:+$EXTRA_CP:}$base/target/aar-classes/main:$base/target/aar-classes/test:$(cat "$base/target/classpath.txt")" -sourcepath "$out/none" \
  -d "$out/classes" @"$out/files.txt" 2>&1
