#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AAR dependencies (classes into target/classes, or
# target/test-classes for test-only ones), generates R with Debian's aapt for the app, its second
# package, the stand-ins' package and every AAR package with resources, and tells Robolectric
# where the app's resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=()
pkgs=lior.hai.soundanalyzertest:com.zipoapps.premiumhelper
unpack() {
  local d=$T/aar/$(basename "$1" .aar) j
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  [ "$2" = "$T/classes" ] || return 0
  if [ -d "$d/res" ]; then
    # aapt v1 does not know the short <id name="x"/> form
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  fi
}
main=" $(tr ':' ' ' < "$T/aars-main.txt") "
for a in $main; do unpack "$a" "$T/classes"; done
for a in $(tr ':' ' ' < "$T/aars-test.txt"); do
  case "$main" in *" $a "*) ;; *) unpack "$a" "$T/test-classes" ;; esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.apk" --extra-packages "$pkgs"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=hai.lior.tunerslib\n' \
  "$T/resources.apk" "$PWD/src/main/AndroidManifest.xml" > "$T/test-classes/com/android/tools/test_config.properties"
