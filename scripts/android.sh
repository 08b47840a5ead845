#!/usr/bin/env bash
# Android build steps for Maven (run by exec-maven-plugin in generate-sources, from the project root):
# unpack AAR classes, patch library res for aapt v1, run aapt, compile R, write Robolectric's test_config.
set -euo pipefail
T="$PWD/target"
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "android.sh: needs apt-get install aapt android-framework-res" >&2; exit 1; }

# copy-dependencies never deletes: drop its copies afterwards so a changed version leaves no stale AAR.
trap 'rm -rf "$T/aar/main" "$T/aar/test" "$T/webjar"' EXIT

# Unpack each AAR: classes into target/classes (test-only AARs into target/test-classes), res kept for aapt.
rm -rf "$T/aar/x" && mkdir -p "$T/aar/x" "$T/classes" "$T/test-classes"
RES=() PKGS=()
for kind in main test; do
  out="$T/classes"; [ "$kind" = test ] && out="$T/test-classes"
  for aar in "$T"/aar/"$kind"/*.aar; do
    [ -e "$aar" ] || continue
    d="$T/aar/x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
    [ "$kind" = main ] || continue
    [ -d "$d/res" ] && RES+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"); fi
  done
done

# Res fixes for aapt v1 with the API 29 framework (see BUILD.md a-g).
for d in "$T"/aar/x/*/res; do
  [ -d "$d" ] || continue
  find "$d" -mindepth 1 -maxdepth 1 -type d -regex '.*-v\([3-9][0-9]\|[0-9][0-9][0-9]\)\(-.*\)?' -exec rm -rf {} +   # a
  find "$d" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
    s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;                              # b
    s{<attr\s+format="[^"]*"\s+(name="android:)}{<attr $1}g; s{(<attr name="android:[^"]+")\s+format="[^"]*"}{$1}g;  # c
    s{<attr name="android:lStar"\s*/>}{<attr name="android_lStar" format="float"/>}g;      # d
    s{<dimen name="([^"]+)">\s*([0-9.]+%)\s*</dimen>}{<item type="dimen" format="fraction" name="$1">$2</item>}g;  # e
  ' {} +
  find "$d" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's{"\@id/}{"\@+id/}g' {} +      # f
done
# g (Material >= 1.8): inline @macro/x everywhere, then drop <macro> definitions.
macros=$(grep -rhos '<macro name="[^"]*">[^<]*</macro>' --include='*.xml' "$T"/aar/x/*/res || true)
if [ -n "$macros" ]; then
  printf '%s\n' "$macros" > "$T/aar/macros.txt"
  grep -rlZ '@macro/\|<macro ' --include='*.xml' "$T"/aar/x/*/res | xargs -0 perl -0pi -e '
    BEGIN { open my $f, "<", "'"$T"'/aar/macros.txt"; local $/; %m = <$f> =~ /<macro name="([^"]+)">([^<]*)</g }
    s{<macro name="[^"]+">[^<]*</macro>\s*}{}g; s{\@macro/([\w.]+)}{$m{$1}}g; s{\@macro/([\w.]+)}{$m{$1}}g;'
fi

# Manifest as Gradle would merge it: package and uses-sdk added when missing.
M=src/main/AndroidManifest.xml; MM="$T/AndroidManifest.xml"
cp "$M" "$MM"
grep -q 'package=' "$MM" || perl -0pi -e 's{<manifest\b}{<manifest package="com.king.flix"}' "$MM"
grep -q '<uses-sdk' "$MM" || perl -0pi -e 's{(<manifest\b[^>]*>)}{$1\n    <uses-sdk android:minSdkVersion="21" android:targetSdkVersion="35"/>}' "$MM"

# Assets: src/main/assets plus qrcode.min.js from the qrcodejs webjar.
rm -rf "$T/assets" && mkdir -p "$T/assets"
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
for w in "$T"/webjar/qrcodejs-*.jar; do
  js=$(unzip -Z1 "$w" | grep '/qrcode\.min\.js$' | head -1)
  unzip -qjo "$w" "$js" -d "$T/assets"
done
[ -f "$T/assets/qrcode.min.js" ] || { echo "android.sh: qrcode.min.js not found in the qrcodejs webjar" >&2; exit 1; }

# aapt: one resource table for the app and every library package; R.java for each.
G="$T/generated-sources/aapt"; rm -rf "$G" && mkdir -p "$G"
APP_RES=(); [ -d src/main/res ] && APP_RES=(-S src/main/res)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M "$MM" "${APP_RES[@]}" "${RES[@]}" -A "$T/assets" -I "$FW" \
  ${EXTRA:+--extra-packages "$EXTRA"} -J "$G" -F "$T/resources.ap_"
find "$G" -name R.java > "$T/aar/rfiles.txt"
javac --release 17 -nowarn -d "$T/classes" @"$T/aar/rfiles.txt"

# Robolectric reads these from the test class path.
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MM
android_resource_apk=$T/resources.ap_
android_custom_package=com.king.flix
EOF
