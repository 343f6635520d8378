#!/usr/bin/env bash
# Puts each unpacked .aar's classes on the class path (main ones in target/classes, test ones in
# target/test-classes), makes R for the app and every library package with aapt, and the resources
# apk that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for aar in $t/aar/*.aar $t/aar-test/*.aar; do
  [ -f "$aar" ] || continue
  case "$aar" in $t/aar-test/*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  dir=$t/aar-unpacked/$(basename "$aar" .aar)/
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"classes.jar "$dir"libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $out; fi
  done
  if [ -d "${dir}res" ]; then res+=(-S "${dir}res"); fi
  if [ -f "${dir}AndroidManifest.xml" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "${dir}AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  -F $t/resources.ap_ -A src/main/assets --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$t/resources.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=com.vellero.bb
PROPS
