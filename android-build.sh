#!/usr/bin/env bash
# Run by Maven in generate-sources (exec-maven-plugin), after copy-dependencies has put the AARs in target/aar.
# Fetches nerdamer (package.json) into res/raw, unpacks each AAR's classes onto the class path and makes R and
# target/resources.ap_ with aapt from the manifest, the app's and the AARs' resources and the assets.
set -euo pipefail
cd "$(dirname "$0")"

npm ci --ignore-scripts --no-audit --no-fund --loglevel=error
raw=target/generated-res/raw
mkdir -p "$raw"
for pair in nerdamer.core:nerdamercore Algebra:algebra Calculus:calculus Extra:extra Solve:solve; do
    cp "node_modules/nerdamer/${pair%%:*}.js" "$raw/${pair##*:}.js"
done

res=() packages=()
for aar in target/aar/*/*.aar; do
    dir=target/aar-unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    case "$aar" in
        target/aar/test/*) classes=target/test-classes ;;
        *) classes=target/classes
           if [ -d "$dir/res" ]; then
               res+=(-S "$dir/res")
               packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
           fi ;;
    esac
    mkdir -p "$classes"
    [ ! -f "$dir/classes.jar" ] || unzip -q -o "$dir/classes.jar" -d "$classes"
done

mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S target/generated-res \
    "${res[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
