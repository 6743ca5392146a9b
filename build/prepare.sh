#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs onto the class path, links the
# resources with Debian's aapt into R classes, and mirrors the sources that are in the build
# (every first-commit file under src/main/java except those listed in build/excluded.txt).
set -e
cd "$(dirname "$0")/.."
mkdir -p target/classes target/aar target/generated-sources/r
S=""; P=""
for f in target/aar-files/*.aar; do
  n=$(basename "$f" .aar); d=target/aar/$n
  if [ ! -f "$d/.done" ] || [ "$f" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d target/classes -x 'META-INF/*' || true
    # Kotlin finds the top-level functions of a library (lifecycleScope, ...) through its .kotlin_module.
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" 'META-INF/*.kotlin_module' -d target/classes 2>/dev/null || true
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d target/classes -x 'META-INF/*'; done
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      find "$d/res" -name "*.xml" -path "*layout*" -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    touch "$d/.done"
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && S="$S -S $d/res"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -d "$d/res" ] && P="$P:$pkg"
done
rm -rf target/generated-sources/r/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "qsbk.app.core:qsbk.app.live:qsbk.app.pay${P}" -F target/resources.ap_

rm -rf target/src; mkdir -p target/src
(cd src/main/java && find . -type f -printf '%P\n') | grep -vxF -f <(grep -v '^#' build/excluded.txt | sed '/^$/d') | while read -r p; do
  mkdir -p "target/src/$(dirname "$p")"; ln -s "$PWD/src/main/java/$p" "target/src/$p"
done
