#!/usr/bin/env bash
# Unpacks each AAR's classes into target/classes and links the app's resources with theirs
# through aapt, giving R (with constant ids) and target/resources.ap_ for Robolectric.
set -euo pipefail
out=target
rm -rf "$out/aars" "$out/r"
mkdir -p "$out/aars" "$out/r" "$out/classes"
res_dirs=(-S src/main/res)
packages=()
for aar in $(tr ':' '\n' < "$out/aar-classpath.txt"); do
    dir="$out/aars/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes"
    done
    [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_dirs[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$out/r" -F "$out/resources.ap_" \
    ${extra:+--extra-packages "$extra"}
javac -nowarn -d "$out/classes" $(find "$out/r" -name '*.java')
