#!/bin/bash
# Developer aid: compiles src/main/java, stubs/java and the generated R classes with javac into OUT
# (default /tmp/check-$USER), so several people can check the whole tree at once without touching target/.
# Needs one `mvn -B generate-sources` (and `mvn dependency:build-classpath -Dmdep.outputFile=target/deps-cp.txt`) first.
# Prints javac's errors; pass a path fragment as $2 to show only errors in files matching it.
base="$(cd "$(dirname "$0")/.." && pwd)"; out="${1:-/tmp/check-$USER}"; rm -rf "$out"; mkdir -p "$out"
cp="$base/target/classes:$(tr ':' '\n' < "$base/target/deps-cp.txt" | grep -v '\.aar$' | paste -sd:)"
find "$base/src/main/java" "$base/stubs/java" "$base/target/generated-sources/r" -name '*.java' 2>/dev/null > "$out/files.txt"
javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xmaxerrs 100000 -proc:none -d "$out" -cp "$cp" @"$out/files.txt" > "$out/log.txt" 2>&1
echo "errors: $(grep -c ': error:' "$out/log.txt")"
if [ -n "$2" ]; then grep -A3 ": error:" "$out/log.txt" | awk -v f="$2" '/: error:/{show=index($0,f)>0} show'; fi
