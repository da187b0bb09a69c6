#!/usr/bin/env bash
# Runs in Maven's process-sources phase (see pom.xml): unpacks the AARs onto the class path,
# makes R and the resource apk with Debian's aapt, and copies src/main/java and stubs/ to
# target/src minus the paths that build/exclude.txt names.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" "$T/r" "$T/src"
mkdir -p "$T/aar" "$T/r" "$T/src" "$T/classes" "$T/test-classes" src/main/assets
pkgs="com.zalnenix.www"
res=()
for f in "$T"/dependency/*.aar; do
  [ -f "$f" ] || continue
  d="$T/aar/$(basename "$f" .aar)"
  unzip -qo "$f" -d "$d"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  out="$T/classes"
  [[ $p == androidx.test* ]] && out="$T/test-classes"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then pkgs="$pkgs:$p"; fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/r" -F "$T/app.ap_"
javac -nowarn -d "$T/classes" $(find "$T/r" -name R.java)

cp -r src/main/java/. stubs/. "$T/src/"
rm -rf "$T/src/server"  # the stand-in server builds with the tests (pom.xml)
grep -v '^\s*\(#\|$\)' build/exclude.txt | awk '{print $1}' | while read -r p; do
  p=${p#src/main/java/}; p=${p#stubs/}
  rm -rf "$T/src/$p"
done
