#!/usr/bin/env bash
# Makes a plain Maven build see Android libraries (AARs) and resources.
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied every AAR to target/aar/.
#   1. explode each target/aar/*.aar into target/aar/<name>/
#   2. copy the AAR classes (classes.jar, libs/*.jar) into target/classes: the one folder that is on
#      both the compile and the test class path without system-scoped dependencies
#   3. aapt (v1, Debian): R.java for the app and every library package with resources, and the
#      compiled resources (target/android/resources.ap_) that Robolectric loads
#   4. com/android/tools/test_config.properties, read by Robolectric's DefaultManifestFactory
# usage: android-prepare.sh <basedir> <outputDirectory>
set -euo pipefail
BASE=$(cd "${1:?basedir}" && pwd)
CLASSES=${2:-$BASE/target/classes}
T=$BASE/target
AAR=$T/aar
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$CLASSES" "$T/generated-sources/r" "$T/android" "$T/generated-test-resources/android/com/android/tools"

# 1+2: explode AARs (again only when an .aar's content changed: Maven re-copies them on every build)
packages=() ; resdirs=()
for f in "$AAR"/*.aar; do
  [ -e "$f" ] || continue
  d=${f%.aar}
  sum=$(cksum < "$f")
  if [ "$(cat "$d/.stamp" 2>/dev/null)" != "$sum" ] || [ ! -f "$CLASSES/.aar-classes" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$f" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$d" 2>/dev/null || true
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -x 'META-INF/*' 'module-info.class' -d "$CLASSES" >/dev/null; fi
    done
    # aapt v1 dialect: <id name=".."/> must be <item type="id" .../>, and an android: attribute
    # inside <declare-styleable> may not carry format="..." (same meaning, older syntax)
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
        -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
    fi
    echo "$sum" > "$d/.stamp"
  fi
  if [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
    resdirs+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
touch "$CLASSES/.aar-classes"
# 3: resources
# TVUVpnService (com.gardario.android.anywhere.routerlite) reads the app's strings through its own R
packages+=(com.gardario.android.anywhere.routerlite)
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -S "$BASE/src/main/res" "${resdirs[@]}" \
  -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" ${extra:+--extra-packages "$extra"} \
  -F "$T/android/resources.ap_"
# 4: tell Robolectric where the manifest and the compiled resources are
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
cat > "$T/generated-test-resources/android/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/android/resources.ap_
android_custom_package=$app_pkg
PROPS
echo "android-prepare: ${#packages[@]} library packages with resources, R.java in target/generated-sources/r"
