#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): puts the classes of the AARs that Maven copied
# to target/aar on the class path, and makes R for the app and for each library package with
# Debian's aapt from src/main/res and the AARs' res. Also writes Robolectric's test_config.properties.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar/x $T/generated-sources/r
mkdir -p $T/aar/x $T/classes $T/test-classes $T/generated-sources/r

unpack() { # unpack <aar> <classes dir>
  local d=$T/aar/x/$(basename "$1" .aar)
  mkdir -p "$d"
  unzip -qo "$1" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$2"; fi
  for j in "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
}

resdirs=()
packages=()
for a in $T/aar/main/*.aar; do
  unpack "$a" $T/classes
  d=$T/aar/x/$(basename "$a" .aar)
  if [ -d "$d/res" ]; then
    rm -rf "$d"/res/*-v3[1-9]
    resdirs+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
for a in $T/aar/test/*.aar; do
  unpack "$a" $T/test-classes
done
python3 build/fix_res.py $T/aar/x/*/res

# android:lStar, which newer androidx.core uses, is missing from the framework-res that Debian ships.
L=$T/aar/lstar
mkdir -p $L/res/values
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $L/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $L/res/values/attrs.xml
aapt package -f -x -M $L/AndroidManifest.xml -S $L/res -I $FRAMEWORK -F $L/lstar.apk

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${resdirs[@]}" -I $FRAMEWORK -I $L/lstar.apk \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/app.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.lanlanex.gsebstd10science
EOF
