#!/bin/sh
# Called by Maven at generate-sources: $1 = basedir, $2 = build dir; $2/aars.txt lists the resolved AARs.
# 1. unzips every AAR, copies its classes.jar (and libs/*.jar) into target/classes (on every class path);
# 2. rewrites the few aapt2-only constructs that Debian's aapt (v1) and API-29 framework-res reject;
# 3. runs aapt: R.java for the app, the extra packages and every AAR package, plus target/resources.ap_;
# 4. writes com/android/tools/test_config.properties, which Robolectric reads for binary resources.
set -eu
base=$1 out=$2
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/generated-sources/r" "$out/classes/com/android/tools"
pkgs=com.garrora.teachassist.core
set --
for aar in $(tr ':' ' ' < "$out/aars.txt"); do
  d=$out/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out/classes"; done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs=$pkgs:$pkg
  [ -d "$d/res" ] || continue
  set -- "$@" -S "$d/res"
  rm -rf "$d"/res/*-v3[0-9]                   # API 30+ folders (color-v31, values-v31, values-v34)
  find "$d"/res -path '*/layout*/*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +   # forward @id references
  find "$d"/res -path '*/values*/*.xml' -exec sed -i \
    -e 's|<id name=\("[^"]*"\) */>|<item type="id" name=\1/>|' \
    -e 's|<attr format="[^"]*" name="android:|<attr name="android:|' \
    -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' \
    -e 's|<dimen name=\("[^"]*"\)>\([0-9.]*%\)</dimen>|<item name=\1 type="dimen" format="fraction">\2</item>|' {} +
  v=$d/res/values/values.xml                  # <macro name="m">?attr/x</macro>: inline every @macro/m
  if grep -q '<macro ' "$v" 2>/dev/null; then
    sed -n 's|^ *<macro name="\([^"]*\)">\([^<]*\)</macro>.*|s#@macro/\1\\b#\2#g|p' "$v" > "$d/macros.sed"
    grep -rl '@macro/' "$d/res" | xargs -r sed -i -f "$d/macros.sed"
    sed -i '/<macro /d' "$v"
  fi
done
rm -f "$out/classes/module-info.class"
assets=; [ -d "$base/src/main/assets" ] && assets="-A $base/src/main/assets"
aapt package -f -m --auto-add-overlay --non-constant-id $assets \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "$@" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$pkgs"
# aapt repeats the whole table in each R.java; its javadoc is 80% of 170 MB: drop it to compile faster
find "$out/generated-sources/r" -name R.java -exec sed -i -e '/^ *\/\*\*/,/\*\//d' -e '/^ *$/d' {} +
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$base/src/main/AndroidManifest.xml" "$out/resources.ap_" > "$out/classes/com/android/tools/test_config.properties"
