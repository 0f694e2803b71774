#!/bin/bash
# Android resources and AAR classes for a plain-Maven build; run by exec-maven-plugin (generate-sources).
# In:  target/aar-main.txt, target/aar-test.txt: ':'-separated .aar paths in Maven resolution order,
#      written by maven-dependency-plugin:build-classpath (main = compile+runtime scope, test = the rest).
# Out: AAR classes (classes.jar, libs/*.jar) unpacked into target/classes (main) / target/test-classes (test);
#      R.java for the app and every library package with resources in target/generated-sources/aapt;
#      target/resources.ap_ (resources.arsc, compiled XML, binary manifest, assets) and Robolectric's
#      build-system file target/test-classes/com/android/tools/test_config.properties.
# Needs Debian's aapt (aapt1) and android-framework-res (API 29).
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-target}
MANIFEST=src/main/AndroidManifest.xml
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "needs: apt-get install -y --no-install-recommends aapt android-framework-res" >&2; exit 1
fi
manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

rm -rf "$T/aar" "$T/generated-sources/aapt"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/aapt"
res=() pkgs=()
unpack() { # $1 list file, $2 classes dir, $3 "res" to compile the AARs' resources too
  local aars=() aar d j
  IFS=: read -ra aars < "$1" || true
  for aar in "${aars[@]}"; do
    d="$T/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
    if [ "$3" != res ]; then continue; fi
    if [ -d "$d/res" ]; then
      # aapt1 compatibility: <id name=".."/> is aapt2 syntax; aapt1 rejects a format on an android: attr
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      # declare the library's ids up front: aapt1 rejects @id/x used in a layout before @+id/x
      if [ -f "$d/R.txt" ]; then
        mkdir -p "$d/res/values"
        awk 'BEGIN { print "<resources>" } $1 == "int" && $2 == "id" { print "<item type=\"id\" name=\"" $3 "\"/>" }
             END { print "</resources>" }' "$d/R.txt" > "$d/res/values/aapt1-ids.xml"
      fi
      res+=(-S "$d/res")
    fi
    # a library with a non-empty R.txt has code that reads <its package>.R
    if [ -s "$d/R.txt" ]; then pkgs+=("$(manifest_package "$d/AndroidManifest.xml")"); fi
  done
}
unpack "$T/aar-main.txt" "$T/classes" res
unpack "$T/aar-test.txt" "$T/test-classes" no

assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
# -S order is priority (first wins): the app, then the libraries in Maven resolution order
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -S src/main/res "${res[@]}" "${assets[@]}" -I "$FRAMEWORK" \
  -J "$T/generated-sources/aapt" -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$(manifest_package "$MANIFEST")
PROPS
