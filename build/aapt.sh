#!/usr/bin/env bash
# Run by the pom (antrun, generate-sources): unpacks the AARs that Maven copied into target/,
# makes R for the app and each AAR package with Debian's aapt, and points Robolectric at the result.
set -euo pipefail
t=target
res=()
pkgs=()
unpack() { # unpack AAR-folder classes-folder
  for aar in "$t/$1"/*.aar; do
    [ -f "$aar" ] || continue
    [ "$1" = test-aars ] && [ -f "$t/aars/$(basename "$aar")" ] && continue
    d=$t/aar/$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$t/$2" -x 'META-INF/*' > /dev/null
    done
    if [ "$1" = aars ]; then
      [ -d "$d/res" ] && res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done
}
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
unpack aars classes
unpack test-aars test-classes
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" com.fenvelin.SelenaQuintanillaRingtones \
  > "$t/test-classes/com/android/tools/test_config.properties"
