#!/usr/bin/env bash
# Run by Maven at generate-sources. Maven puts no AAR on a class path, so this unpacks the AARs that
# dependency:copy-dependencies left in target/aar and puts each classes.jar's classes on the class
# path (test-only ones in target/test-aar-classes, which Surefire adds). It makes R for the app and
# for every AAR with resources with Debian's aapt, writes the resource APK that Robolectric reads,
# and tells Robolectric where it is.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aars"
mkdir -p "$t/aars" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
pkgs=()
for f in "$t"/aar/*.aar; do
    d="$t/aars/$(basename "$f" .aar)"
    python3 -m zipfile -e "$f" "$d"
    case "$d" in
        */androidx.test*) out="$t/test-aar-classes" ;;
        *) out="$t/classes" ;;
    esac
    [ -f "$d/classes.jar" ] && python3 -m zipfile -e "$d/classes.jar" "$out"
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=bips.Best.VideoPlayer.HDVideoPlayer
PROPS
