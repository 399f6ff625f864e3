#!/usr/bin/env bash
# Links src/main/res with Debian's aapt2, keeping the ids the committed R.java gives,
# unpacks the classes of the AARs Robolectric brings, and tells Robolectric where the resources are.
set -euo pipefail
build=${1:-target}
out=$build/res
mkdir -p "$out" "$build/test-classes/com/android/tools"
awk '/public static final class/ {t=$5} t!="styleable" && match($0, /int [A-Za-z0-9_]+ = 0x7f[0-9a-f]+/) \
  {split(substr($0,RSTART,RLENGTH),a," "); print "com.telvovex.vask.activity:" t "/" a[2] " = " a[4]}' \
  src/main/java/com/telvovex/vask/activity/R.java > "$out/ids.txt"
rm -f "$out/compiled.zip"
aapt2 compile --dir src/main/res -o "$out/compiled.zip"
aapt2 link -o "$out/resources.ap_" -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --stable-ids "$out/ids.txt" "$out/compiled.zip"
for aar in $build/aars/*.aar; do
  [ -f "$aar" ] || continue
  unzip -o -q "$aar" classes.jar -d "$out/aar" && unzip -o -q "$out/aar/classes.jar" -d "$build/test-classes" -x 'META-INF/*'
done
cat > "$build"/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(realpath "$out")/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.telvovex.vask.activity
PROPS
