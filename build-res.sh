#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the classes of the AARs in target/aar on the class path,
# and makes the resource apk and R.java (app and libraries) with Debian's aapt, for Robolectric.
# $1 is AMap's navi-3dmap jar, whose assets the SDK needs in the apk.
set -e
t=$PWD/target
rm -rf "$t/ux" "$t/assets"
mkdir -p "$t/ux" "$t/classes" "$t/assets" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=
for a in "$t"/aar/*.aar; do
  d=$t/ux/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$t/classes"; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs=$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
done
cp -r src/main/assets/. "$t/assets"
unzip -qo "$1" 'assets/*' -d "$t/ux/amap"
cp -r "$t/ux/amap/assets/." "$t/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -A "$t/assets" -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --custom-package com.example.repair --extra-packages "${pkgs#:}" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_custom_package=com.example.repair
END
