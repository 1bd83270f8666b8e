#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here, run in generate-sources:
# 1. unpack the AAR dependencies that maven-dependency-plugin copied to target/aars and lay their
#    classes into target/classes (test-only AARs into target/test-classes);
# 2. let Debian's aapt generate R and pack one resource APK per app manifest;
# 3. write one Robolectric test_config.properties per app, under target/test-config/<app>.
set -euo pipefail
framework_res=${1:-/usr/share/android-framework-res/framework-res.apk}
cd "$(dirname "$0")/.."
root=$(pwd)
target=$root/target
mkdir -p "$target/classes" "$target/test-classes" "$target/aar" "$target/generated-sources/r"

for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  case "$name" in androidx.test*) out=$target/test-classes ;; *) out=$target/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out"; fi
  done
done

overlays=()
for lib in support-compat recyclerview-v7; do
  overlays+=(-S "$(ls -d "$target"/aar/com.android.support.$lib-*)/res")
done

for manifest in src/*/AndroidManifest.xml; do
  app=$(basename "$(dirname "$manifest")")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)
  extra=com.zalrovo.shijingshan:com.telsatix.lib:android.support.compat:android.support.v7.recyclerview
  rargs=()
  if [ "$app" = wenmingcc ]; then rargs=(-m -J "$target/generated-sources/r" --extra-packages "$extra"); fi
  aapt package -f "${rargs[@]}" -M "$manifest" -S src/main/res "${overlays[@]}" --auto-add-overlay \
    -I "$framework_res" -F "$target/$app.apk"
  mkdir -p "$target/test-config/$app/com/android/tools"
  cat > "$target/test-config/$app/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/$manifest
android_resource_apk=$target/$app.apk
android_merged_assets=$root/src/main/assets
android_custom_package=$package
PROPS
done
