#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the Android libraries (AARs) that
# maven-dependency-plugin copied to target/aars, puts their classes in target/classes
# (test-only AARs in target/test-classes), and links the app's resources with theirs
# through Debian's aapt against Android's framework-res, giving the R classes
# (target/generated-sources/aapt) and the resource package that Robolectric loads (target/app.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/aapt" "$T/aar"

unpack() { # aar, classes dir
  local aar=$1 dest=$2 dir="$T/aar/$(basename "${1%.aar}")"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qq -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$dest" -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qq -o "$jar" -d "$dest" -x 'META-INF/*'; done
    # aapt rejects <id name="x"/> in values; the same resource written as an item
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
    fi
    touch "$dir/.done"
  fi
  echo "$dir"
}

RES_ARGS=() PKGS=()
for aar in "$T"/aars/*.aar; do
  dir=$(unpack "$aar" "$T/classes")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # a library R class that the sources already hold is not generated again
    [ -f "src/main/java/${pkg//.//}/R.java" ] || PKGS+=("$pkg")
  fi
done
for aar in "$T"/test-aars/*.aar; do
  [ -f "$aar" ] && unpack "$aar" "$T/test-classes" >/dev/null
done

# the assets that the app and Robolectric load: src/main/assets, and the bundled database
# built from its SQL dump
rm -rf "$T/assets"; mkdir -p "$T/assets"
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
if [ -f "$T/assets/prilelix_dump.sql" ]; then
  sqlite3 "$T/assets/prilelix.sqlite" < "$T/assets/prilelix_dump.sql"
fi
ASSETS=(-A "$T/assets")
# the code names the Facebook SDK's resources by com.facebook.R, the R package of its 4.x line;
# 7.x (served) keeps them under com.facebook.common/login
PKGS+=(com.facebook)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" --extra-packages "$EXTRA" \
  -J "$T/generated-sources/aapt" -F "$T/app.ap_"
