#!/usr/bin/env bash
# Makes R with Debian's aapt from src/main/res and every unpacked AAR's res, plus the resources
# apk and the test_config.properties that Robolectric reads from the test class path.
set -euo pipefail
app=$(cd "$(dirname "$0")" && pwd)
root=$(dirname "$app")
libs="$root/android-libs/target/unpacked"
out="$app/target"
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
args=(-S "$root/src/main/res")
pkgs=()
for dir in "$libs"/*/; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${args[@]}" --extra-packages "$extra" \
  -J "$out/generated-sources/r" -F "$out/resources.apk"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.apk
android_custom_package=com.a01.healthcare
PROPS
