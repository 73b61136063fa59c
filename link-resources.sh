#!/usr/bin/env bash
# Unpacks the androidx and Material aars that Maven copied to target/aar, puts their classes in
# target/classes, and links their resources with the app's (src/main/res) into target/nullfile.ap_
# with Debian's aapt2. The libraries' R classes go to target/generated-sources/aapt; the app's own
# R stays src/main/java/com/brirorio/nullfile/R.java, whose ids res/values/public.xml pins.
set -euo pipefail
cd "$(dirname "$0")"
work=target/aapt
generated=target/generated-sources/aapt
rm -rf "$work" "$generated"
mkdir -p "$work" "$generated" target/classes
resources=()
packages=()
for aar in target/aar/*.aar; do
    name=$(basename "$aar" .aar)
    mkdir -p "$work/$name"
    (cd "$work/$name" && jar xf "../../../$aar")
    if [ -f "$work/$name/classes.jar" ]; then
        (cd target/classes && jar xf "../../$work/$name/classes.jar")
    fi
    if [ -d "$work/$name/res" ]; then
        aapt2 compile --dir "$work/$name/res" -o "$work/$name.zip"
        resources+=(-R "$work/$name.zip")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/$name/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt2 compile --dir src/main/res -o "$work/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
    "${resources[@]}" -R "$work/app.zip" --auto-add-overlay \
    --java "$generated" --custom-package "${packages[0]}" --extra-packages "$extra" \
    -o target/nullfile.ap_
