#!/usr/bin/env bash
# Build step run by pom.xml: unpacks the AARs that Maven copied to target/aars, puts their classes into
# target/classes, runs Debian's aapt over src/main/res and their res/ (R.java and a resources apk) and
# tells Robolectric where the resources are.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target; x=$t/aars/x
rm -rf "$x"; mkdir -p "$x" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
S=()
for a in "$t"/aars/*.aar; do
  d=$x/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$t/classes"; fi
  if [ -d "$d/res" ]; then S+=(-S "$d/res"); fi
done
# aapt v1 takes <item type="id"> but not <id> in values
sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' "$x"/*/res/values/values.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${S[@]}" \
  -J "$t/generated-sources/r" -F "$t/resources.apk" --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.cardview:androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.recyclerview:androidx.savedstate:com.bumptech.glide
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.oblalix.lte4gmode\n' \
  "$t/resources.apk" "$PWD/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
