#!/usr/bin/env bash
# Turns the AARs that maven-dependency-plugin copied into target/android/aars/{main,all}
# into things a plain JVM build can use:
#   * classes.jar (+ libs/*.jar) of main AARs  -> unpacked into target/classes
#   * classes.jar of test-only AARs            -> unpacked into target/test-classes
#   * res/ of every AAR + src/main/res         -> one aapt run: resources.ap_ and the
#     library R.java files (one per AAR package, same ids) in target/generated-sources/aapt
#   * Robolectric's com/android/tools/test_config.properties in target/test-classes
# Needs Debian packages: aapt android-framework-res unzip.
set -euo pipefail
B=$(cd "${1:-.}" && pwd)
T=$B/target
A=$T/android
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$A/x" "$A/gen" "$T/generated-sources/aapt"
mkdir -p "$A/x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/aapt" "$A/assets"

RES_ARGS=()
PKGS=()
unpack() { # $1=aar $2=classes dest
  local aar=$1 dest=$2 name x
  name=$(basename "$aar" .aar)
  x=$A/x/$name
  mkdir -p "$x"
  unzip -qo "$aar" -d "$x"
  if [ -f "$x/classes.jar" ]; then
    unzip -qo "$x/classes.jar" -d "$dest"
  fi
  for j in "$x"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$dest"
  done
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    RES_ARGS+=(-S "$x/res")
    local p
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS+=("$p")
  fi
}
for aar in "$A"/aars/main/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$A"/aars/all/*.aar; do
  [ -f "$A/aars/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

# AGP writes <id name="x"/> into library values.xml; Debian's aapt (v1) only knows <item type="id">.
grep -rl '<id name=' "$A/x" --include='*.xml' 2>/dev/null | while read -r f; do
  sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$f"
done

# Library resources may use framework attrs newer than Debian's framework-res (API 29).
# Drop those references (none matter to a Robolectric run).
NEWER_ATTRS='lStar|dataExtractionRules'
grep -rlE "android:($NEWER_ATTRS)" "$A/x" --include='*.xml' 2>/dev/null | while read -r f; do
  sed -i -E "/<(attr|item) name=\"android:($NEWER_ATTRS)\"/d; s/ android:($NEWER_ATTRS)=\"[^\"]*\"//g" "$f"
done

# The resource apk only serves the tests; Robolectric takes the activities from the manifest
# inside it, so a src/test/AndroidManifest.xml (main + e.g. androidx.activity.ComponentActivity
# for createComposeRule) wins over the main one.
# The same newer attributes are dropped from the copy of the manifest that aapt reads.
SRC_MANIFEST=$B/src/main/AndroidManifest.xml
[ -f "$B/src/test/AndroidManifest.xml" ] && SRC_MANIFEST=$B/src/test/AndroidManifest.xml
MANIFEST=$A/manifest/AndroidManifest.xml
mkdir -p "$A/manifest"
sed -E "s/ android:($NEWER_ATTRS)=\"[^\"]*\"//g" "$SRC_MANIFEST" > "$MANIFEST"
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$B/src/main/AndroidManifest.xml" | head -1)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FW" \
  -S "$B/src/main/res" "${RES_ARGS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$T/generated-sources/aapt" -F "$A/resources.ap_"
# The app's own R.java is hand-written (ids pinned by res/values/public.xml).
rm -f "$T/generated-sources/aapt/${APP_PKG//.//}/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_merged_assets=$A/assets
android_resource_apk=$A/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-prep: ${#PKGS[@]} resource packages, apk $(stat -c %s "$A/resources.ap_") bytes"
