#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to $1/aars and runs Debian's aapt:
# R classes (the app's and each library's) and $1/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
target=${1:-target}
aars=$target/aars
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=() packages=()
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
        case $(basename "$dir") in
            androidx.test.*) unzip -q -o "$dir/classes.jar" -d "$target/test-classes" ;;
            *) [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" ;;
        esac
    fi
    case $(basename "$dir") in androidx.test.*) continue ;; esac
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    --extra-packages "$extra" -F "$target/resources.ap_"
