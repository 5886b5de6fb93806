#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, merges their classes into
# target/aar-classes.jar and has Debian's aapt make R (app and libraries) and target/resources.ap_.
set -e
T="$PWD/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aars" "$T/aar-classes" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/aar-classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=()
packages=()
for aar in "$T"/aar/*.aar; do
    dir="$T/aars/$(basename "$aar" .aar)"
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    [ -f "$dir/classes.jar" ] && (cd "$T/aar-classes" && jar xf "$dir/classes.jar")
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
rm -rf "$T/aar-classes/META-INF"
jar cf "$T/aar-classes.jar" -C "$T/aar-classes" .
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
# BuildConfig.java and Manifest.java are kept in the sources.
rm -f "$T/generated-sources/r/nl/norrotra/fund/Manifest.java"
# Copied afresh on the next build, so no stale AAR stays.
rm -rf "$T/aar"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=nl.norrotra.fund
PROPS
