#!/bin/bash
# Makes R (for the app and each AAR that has resources) and the resource apk that Robolectric
# loads, with Debian's aapt, from the app's res and the AARs unpacked by androidlibs/unpack.sh.
set -e
cd "$(dirname "$0")"
res=() pkgs=()
for aar in ../androidlibs/target/aars/*; do
    [ -s "$aar/R.txt" ] || continue
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J target/generated-sources/r -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.renvivex.alhudan
PROPS
