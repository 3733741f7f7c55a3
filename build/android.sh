#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that maven-dependency-plugin copied to
# target/aar, puts their classes on the class path, makes their resources readable by Debian's
# aapt v1, generates R with it, and points Robolectric at the packaged resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T="${1:-target}"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack() { # $1: folder of AARs, $2: classes folder
    for aar in "$T/aar/$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$T/aar-unpacked/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -qo "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true; fi
            done
            if [ "$1" = main ] && [ -d "$dir/res" ]; then fix_res "$dir/res"; fi
        fi
    done
}

fix_res() { # the four rewrites aapt v1 needs
    find "$1" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\).*' -exec rm -rf {} +
    find "$1" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)" ?/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="([^"]*)"></id>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
        -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g'
}

unpack main "$T/classes"
unpack test "$T/test-classes"

# aapt v1 can't resolve an @id declared later in the same file: declare every @+id up front.
IDS="$T/aar-ids/res/values"
mkdir -p "$IDS"
{
    echo '<?xml version="1.0" encoding="utf-8"?><resources>'
    find "$T"/aar-unpacked/*/res -name '*.xml' -path '*/layout*' -print0 2>/dev/null \
        | xargs -0 -r grep -ho '@+id/[A-Za-z0-9_]*' | sed 's#@+id/##' | sort -u \
        | sed 's#.*#<item type="id" name="&"/>#'
    echo '</resources>'
} > "$IDS/ids.xml"

args=(-S src/main/res)
# The maker's libraries in src/main/java read their resources through their own R classes.
packages=(br.gov.miterio.receita.rfb br.gov.miterio.receita.captcha br.gov.miterio.receita.unidadesrfb)
for aar in "$T"/aar/main/*.aar; do
    dir="$T/aar-unpacked/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ]; then
        args+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
args+=(-S "$T/aar-ids/res")
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    "${args[@]}" --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"

echo "android_resource_apk=$(cd "$T" && pwd)/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
