#!/bin/bash
# Unzips the libraries' AARs (their classes into target/classes), makes R for the app and the
# libraries with Debian's aapt, and tells Robolectric where the packaged resources are.
set -e
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
out="$target/aar"
mkdir -p "$out" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
for aar in "$target"/aars/*.aar; do
    dir="$out/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/res/values/values.xml" ] && sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' "$dir/res/values/values.xml"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
        done
        touch "$dir"
    fi
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
rm -rf "$target/classes/META-INF"
packages="androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.recyclerview:androidx.savedstate:androidx.test.monitor:com.bumptech.glide:dmax.dialog:com.ogaclejapan.smarttablayout:me.relex.circleindicator"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
    -J "$target/generated-sources/r" -F "$target/app.ap_"
echo "android_resource_apk=$target/app.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
