#!/usr/bin/env bash
# Resources and binder interfaces for the Maven build: unpacks the androidx AARs (classes onto target/classes, res for aapt),
# runs Debian's aapt2 to make R and the resource apk, and tells Robolectric where the apk is.
set -euo pipefail
base=${1:-.}
cd "$base"
t=target
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/android $t/test-classes/com/android/tools
for a in $t/aar/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "../$(basename "$a")")
    # aapt v1 reads neither <id name=.../> nor the API 31 attribute android:lStar
    if compgen -G "$d/res/values*/*.xml" >/dev/null; then
      sed -i -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
             -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' $d/res/values*/*.xml
    fi
  fi
done
for j in $t/aar/*/classes.jar $t/aar/*/libs/*.jar; do
  [ -f "$j" ] || continue
  (cd $t/classes && jar xf "$(cd - >/dev/null; realpath "$j")")
done
rm -f $t/classes/META-INF/MANIFEST.MF
# Debian's aapt2: compile each res folder, then link them, the app's last so that it wins.
# values/public.xml pins the ids that the code gives as numbers.
rm -rf $t/android/flat; mkdir -p $t/android/flat
pkgs=com.torviria.core:com.vivo.springkit:com.velridor.self.plugin.downloader
overlays=()
for d in $t/aar/*/; do
  n=$(basename "$d")
  if [ -d "$d/res" ]; then
    aapt2 compile --dir "$d/res" -o $t/android/flat/$n.zip
    overlays+=(-R $t/android/flat/$n.zip)
  fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs="$pkgs:$p"
  fi
done
aapt2 compile --dir src/main/res -o $t/android/flat/app.zip
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf $t/generated-sources/r; mkdir -p $t/generated-sources/r
aapt2 link -o $t/android/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --auto-add-overlay "${assets[@]}" \
  "${overlays[@]}" -R $t/android/flat/app.zip \
  --java $t/generated-sources/r --extra-packages "$pkgs"
# the binder interfaces: the app's own (src/main/aidl) and the launcher's (stubs/aidl), with Debian's aidl
rm -rf $t/generated-sources/aidl; mkdir -p $t/generated-sources/aidl
for f in $(find src/main/aidl stubs/aidl -name 'I*.aidl'); do
  aidl -Isrc/main/aidl -Istubs/aidl -o$t/generated-sources/aidl "$f"
done
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(pwd)/$t/android/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.vivo.familycare.widget
P
