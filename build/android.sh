#!/usr/bin/env bash
# Android build step that Maven has no plugin for here (run by the pom in generate-sources).
# Maven fetches the support-library AARs (and Robolectric's androidx.test ones) into target/aar but
# puts none of them on a class path: this unpacks each AAR, puts its classes.jar into
# target/classes, and has Debian's aapt make R.java for the app and every AAR package
# (android.support.v7.appcompat.R among them) and the resource apk, with the game's assets, that
# Robolectric reads.
# Usage: build/android.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
res=()
packages=()
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d "$target/classes"
    [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M src/main/AndroidManifest.xml -A src/main/assets "${res[@]}" -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
