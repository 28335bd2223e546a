#!/bin/bash
# Run by exec-maven-plugin (phase generate-sources), after dependency:copy-dependencies has put the AARs in
# target/aar/main and target/aar/test: classes.jar of each goes to target/classes or target/test-classes; Debian's
# aapt makes R.java (target/generated-sources/r) and the compiled resources (target/aapt/resources.ap_, found by
# Robolectric through test_config.properties).
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x"
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/aapt" "$T/classes" "$T/test-classes"
res=(-S src/main/res)
pkgs=()
for aar in "$T"/aar/test/*.aar; do
  d="$T/aar-x/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/test-classes"; fi
done
for aar in "$T/aar/main"/*.aar; do
  d="$T/aar-x/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/classes"; fi
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"); fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -M src/main/AndroidManifest.xml "${res[@]}" -I "$FW" -J "$T/generated-sources/r" -F "$T/aapt/resources.ap_"
