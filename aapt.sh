#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to $1/aar-files, puts their classes beside the app's (the test
# libraries' beside the tests'), then makes R (the app's and every AAR's) and $1/resources.ap_ with
# Debian's aapt. $1: the build folder.
set -e
res=() packages=()
for file in "$1"/aar-files/*.aar; do
    aar="$1/aars/$(basename "$file" .aar)"
    python3 -m zipfile -e "$file" "$aar"
    case "$(basename "$file")" in
        monitor-*|espresso-idling-resource-*) python3 -m zipfile -e "$aar/classes.jar" "$1/test-classes"; continue ;;
    esac
    python3 -m zipfile -e "$aar/classes.jar" "$1/classes"
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done
mkdir -p "$1/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$1/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$1/resources.ap_"
