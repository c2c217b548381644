#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/ (their classes onto the class path, their
# resources beside them) and makes R and the compiled resources with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
unpack() { # $1 folder of AARs, $2 classes folder
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    name=$(basename "$aar" .aar)
    rm -rf "$t/aars/$name" && mkdir -p "$t/aars/$name"
    unzip -q -o "$aar" -d "$t/aars/$name"
    for jar in "$t/aars/$name"/classes.jar "$t/aars/$name"/libs/*.jar; do
      if [ -f "$jar" ]; then
        unzip -q -o "$jar" -x "META-INF/*" -d "$2"
        unzip -q -o "$jar" "META-INF/*.kotlin_module" -d "$2" 2>/dev/null || true # Kotlin's top-level functions
      fi
    done
  done
}
unpack "$t/aar-files" "$t/classes"
unpack "$t/test-aar-files" "$t/test-classes"

# Debian's aapt knows neither <id name=.../> nor API 31's android:lStar.
res=()
for name in activity core lifecycle-runtime savedstate lifecycle-viewmodel work-runtime startup-runtime; do
  dir="$t/aars/$name/res"
  find "$dir" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
  res+=(-S "$dir")
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages androidx.activity:androidx.core:androidx.lifecycle.runtime:androidx.savedstate:androidx.lifecycle.viewmodel:androidx.work:androidx.startup \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=graphics.simon.dearcalories
PROPS
