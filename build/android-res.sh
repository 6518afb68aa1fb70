#!/bin/bash
# Unpacks the AAR dependencies (classes onto the class path, res for linking) and links all
# resources with Debian's aapt2 into R classes and the resource APK that Robolectric loads.
set -euo pipefail
T=target; AAPT2=/usr/lib/android-sdk/build-tools/debian/aapt2; FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/generated-sources/r; mkdir -p $T/aar $T/flat $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
pkgs=()
# A stand-in in stubs/ takes the place of the library's class of its name (and its nested classes): that class isn't unpacked.
stubbed=$(cd stubs && find com -name '*.java' | sed 's|\.java$||' | paste -sd'|')
for f in $T/aars/*.aar; do
  n=$(basename $f .aar); d=$T/aar/$n
  if [ ! -d $d ]; then
    mkdir -p $d; unzip -q -o $f -d $d
    if [ -d $d/res ]; then
      # Debian's aapt2 links against the API 29 framework: drop what needs a newer one.
      find $d/res -maxdepth 1 -type d -regex '.*-v3[0-9].*' -exec rm -rf {} +
      find $d/res -name '*.xml' -exec sed -i '/android:lStar/d' {} +
      $AAPT2 compile --dir $d/res -o $T/flat/$n.zip
    fi
  fi
  if [ -f $d/classes.jar ]; then
    replaced=($(unzip -Z1 $d/classes.jar | grep -E "^($stubbed)(\\$.*)?\\.class\$" || true))
    unzip -q -o $d/classes.jar -d $T/classes ${replaced[@]+-x "${replaced[@]}"}
  fi
  for j in $d/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
  [ -d $d/res ] && pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
# The R packages that the code imports share the app's ids; com.design.tokens keeps its checked-in R.
pkgs+=($(grep -rhoE '^import [a-z][A-Za-z0-9_.]*\.R( |;|$)' src/main/java | sed 's/import //;s/[; ]//g;s/\.R$//' \
  | grep -vxE 'com\.alrizo\.patient|com\.design\.tokens|androidx\..*' | sort -u))
# Code in a module's own package uses its R unqualified, without an import: those packages get an R too.
pkgs+=($(grep -rlE '(^|[^.A-Za-z0-9_])R\.(string|id|layout|drawable|color|dimen|raw|menu|anim|bool|plurals|styleable|integer)\.' src/main/java/com/brivitra \
  | xargs grep -LE '^import [a-z][A-Za-z0-9_.]*\.R( |;|$)' | xargs sed -n 's/^package \([a-z][A-Za-z0-9_.]*\).*/\1/p' | sort -u))
# The fixed ids of com/design/tokens/R.java stay as they are.
awk '/public static final class/ {t=$5} /public static final int/ {sub(/;/,"",$7); printf "com.alrizo.patient:%s/%s = 0x%08x\n", t, $5, $7}' \
  src/main/java/com/design/tokens/R.java > $T/stable-ids.txt
rm -f $T/flat/app.zip $T/resources.ap_; $AAPT2 compile --dir src/main/res -o $T/flat/app.zip
$AAPT2 link -o $T/resources.ap_ -I $FW -A src/main/assets --manifest src/main/AndroidManifest.xml --java $T/generated-sources/r \
  --stable-ids $T/stable-ids.txt --extra-packages $(IFS=:; echo "${pkgs[*]}") --auto-add-overlay $T/flat/*.zip 2>&1 | grep -v '^warn' || true
[ -f $T/resources.ap_ ]
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.alrizo.patient
P
# The styleables lost android:lStar above; library code still reads its index: point it at lStar.
find $T/generated-sources/r -name R.java -exec sed -i 's/public static final int \([A-Za-z0-9_]*\)_lStar=\([0-9]*\);/&\n    public static final int \1_android_lStar=\2;/' {} +
