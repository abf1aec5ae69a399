#!/usr/bin/env bash
# Android build step run by Maven (exec-maven-plugin, generate-sources): unpacks the classes of the AARs
# that maven-dependency-plugin copied under target/aar (test-only ones into target/test-classes) and
# compiles the app's and the libraries' resources with Debian's aapt into the library R classes and the
# resource APK that Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target; work=$t/aar/x; gen=$t/generated-sources
rm -rf "$work" "$gen/r" "$gen/r-all"; mkdir -p "$work" "$t/classes" "$t/test-classes" "$gen/r" "$gen/r-all"
res=(); pkgs=()
for aar in "$t"/aar/all/*.aar; do
  name=$(basename "$aar" .aar); d=$work/$name
  unzip -qo "$aar" -d "$d"
  out=$t/test-classes; [ -f "$t/aar/main/$name.aar" ] && out=$t/classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out"
  done
  [ -d "$d/res" ] || continue
  # Android 10's aapt knows neither <id name=".."/> in values nor the attribute android:lStar.
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[^/>]*/>#<item type="id" name="\1"/>#g' -e 's#<attr name="android:lStar"/>##g' {} +
  res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f --auto-add-overlay --non-constant-id -m -J "$gen/r-all" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F "$t/resources.ap_"
# The committed R.java is the app's R; only the libraries' R classes are compiled.
(cd "$gen/r-all" && find . -name R.java ! -path ./com/example/beaconscannermvp/R.java -exec cp --parents {} "$gen/r" \;)
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.example.beaconscannermvp
PROPS
