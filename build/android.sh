#!/usr/bin/env bash
# Android build step, run by Maven in generate-sources:
#  1. unpacks the AARs that Maven copied to target/aar (their classes go to target/classes, test-only ones to target/test-classes),
#  2. compiles the resources with aapt into the R classes and target/resources.ap_,
#  3. writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
framework="$1"
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/aar/x $t/generated-sources

unpack() { # aar, classes dir
  local name x
  name=$(basename "$1" .aar)
  x=$t/aar/x/$name
  if [ ! -d "$x" ] || [ "$1" -nt "$x" ]; then
    rm -rf "$x"; mkdir -p "$x"
    unzip -qo "$1" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qo "$jar" -d "$2" -x "META-INF/*" || [ $? = 11 ]; }
    done
    touch "$x"
  fi
}
for aar in $t/aar/main/*.aar; do unpack "$aar" $t/classes; done
for aar in $t/aar/test/*.aar; do
  [ -f "$t/aar/main/$(basename "$aar")" ] || unpack "$aar" $t/test-classes
done

# Resources: the app's first, so it wins; every library package with resources gets its R.
res=(-S src/main/res)
# The code also names the app's ids through other packages' R classes.
packages=(com.lanlaza.mp3 com.google.android.gms)
for aar in $t/aar/main/*.aar; do
  x=$t/aar/x/$(basename "$aar" .aar)
  [ -d "$x/res" ] && res+=(-S "$x/res")
  if [ -s "$x/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
rm -rf $t/r-new && mkdir -p $t/r-new $t/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$framework" --custom-package com.lanlaza.app.singplay --extra-packages "$extra" \
  -J $t/r-new -F $t/resources.ap_
# Copy only the R files that changed, so javac and kotlinc stay incremental.
(cd $t/r-new && find . -name R.java) | while read -r f; do
  cmp -s "$t/r-new/$f" "$t/generated-sources/r/$f" || { mkdir -p "$(dirname "$t/generated-sources/r/$f")"; cp "$t/r-new/$f" "$t/generated-sources/r/$f"; }
done

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.lanlaza.app.singplay
PROPS
