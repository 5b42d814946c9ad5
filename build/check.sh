#!/usr/bin/env bash
# Quick compile check for developers: R from the resources, then javac over main, stubs and tests
# into a private folder. Usage: bash build/check.sh [grep pattern to filter the errors]
cd "$(dirname "$0")/.."
[ -f target/cp.txt ] || mvn -q initialize dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
( flock 9; bash build/resources.sh ) 9>/tmp/feiqu-resources.lock || echo "resources.sh failed"
out=$(mktemp -d)
find src/main/java stubs target/generated-sources/r src/test/java -name '*.java' 2>/dev/null > "$out/files"
javac -nowarn -encoding UTF-8 -Xmaxerrs 2000 -d "$out" -cp "target/classes:$(cat target/cp.txt)" @"$out/files" 2> "$out/errors"
if [ -n "${1:-}" ]; then grep -A3 -E "$1" "$out/errors"; else cat "$out/errors"; fi
echo "errors: $(grep -c ': error:' "$out/errors")"
rm -rf "$out"
