#!/usr/bin/env bash
# Links the app's resources with those of its AAR libraries (Debian's aapt), and puts the AARs'
# classes on the class path. Run by Maven (exec-maven-plugin, generate-sources phase).
#  - target/aar-files/<artifact>.aar, unpacked to target/aars/<artifact>/: classes.jar (and libs/*.jar) -> target/classes
#  - R.java for net.zensanix.app and every library package -> target/generated-sources/r
#  - target/resources.ap_ (binary resources) and the properties through which Robolectric reads it
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="${1:-$base/target}"
framework=/usr/share/android-framework-res/framework-res.apk
[ -f "$framework" ] || { echo "missing $framework: apt-get install aapt android-framework-res" >&2; exit 1; }

mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
packages=()
for file in "$target"/aar-files/*.aar; do
    dir="$target/aars/$(basename "$file" .aar)"
    [ -d "$dir" ] && [ "$dir" -nt "$file" ] || { rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$file" -d "$dir"; }
done
for aar in "$target"/aars/*/; do
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    if [ -d "${aar}res" ] && [ -n "$(ls -A "${aar}res")" ]; then
        res_args+=(-S "${aar}res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${aar}AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages+=("$pkg")
    fi
done
# n25c.net.printing reads the app's resources through an R class of its own package.
extra=$(printf "%s\n" "${packages[@]}" n25c.net.printing | sort -u | paste -sd:)

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$target/generated-sources/r"/*
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
    -I "$framework" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=net.zensanix.app
PROPS
