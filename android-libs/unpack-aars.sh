#!/usr/bin/env bash
# Unpacks every AAR copied to target/aars into target/unpacked/<name>/ and extracts its
# classes.jar and libs/*.jar into target/classes, which the jar plugin then packs.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf unpacked && mkdir -p unpacked classes
for aar in aars/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "unpacked/$name"
  for jar in "unpacked/$name/classes.jar" unpacked/"$name"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d classes
  done
done
exit 0
