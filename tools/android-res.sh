#!/bin/bash
# android-res.sh -- called by Maven (exec-maven-plugin, phase generate-sources).
#  1. unpacks every AAR (list from dependency:build-classpath, in pom order):
#       classes.jar (+ libs/*.jar) -> target/classes        (compile + test class path)
#       test-scope AARs            -> target/test-classes   (test class path only)
#     jars that still use android.support are jetified first (target/jetifier holds jetifier)
#  2. patches the aapt2-only syntax in the AARs' values XML so Debian's aapt (v1) accepts it
#  3. aapt package: R.java for the app package + every AAR package that has an R.txt
#     (+ EXTRA_PACKAGES, less OWN_R_PACKAGES whose R.java is in the source tree), all with the
#     same ids; resource apk target/android/resources.ap_
#  4. writes com/android/tools/test_config.properties for Robolectric (binary resources mode)
# usage: android-res.sh BASEDIR BUILD_DIR APP_PACKAGE EXTRA_PACKAGES OWN_R_PACKAGES (colon lists)
set -euo pipefail
base=$1; build=$2; app_pkg=$3; extra=${4:-}; own=${5:-}
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw missing: apt-get install -y android-framework-res" >&2; exit 1; }

aar_dir=$build/aar; gen=$build/generated-sources/aapt; out=$build/android
cfg=$build/generated-test-resources/aapt/com/android/tools
# up to date? (nothing newer than the last resource apk; `mvn clean` or ANDROID_RES_FORCE=1 forces a run)
stamp=$out/resources.ap_
if [ -z "${ANDROID_RES_FORCE:-}" ] && [ -f "$stamp" ] && [ -f "$build/classes/.aar-unpacked" ] \
   && [ -f "$cfg/test_config.properties" ] && [ -d "$gen" ] \
   && [ -z "$(find "$0" "$base/pom.xml" "$base/src/main/AndroidManifest.xml" "$base/src/main/res" \
              "$aar_dir/main.path" "$aar_dir/test.path" $( [ -d "$base/src/main/assets" ] && echo "$base/src/main/assets" ) \
              -newer "$stamp" -print -quit)" ]; then
  echo "android-res: up to date"; exit 0
fi
rm -rf "$aar_dir/x" "$gen" "$out" "$cfg"; mkdir -p "$aar_dir/x" "$gen" "$out" "$cfg" "$build/classes" "$build/test-classes"

jetify=()
# unpack AAR $1 ; classes go to $2 (jars that use android.support wait in $jetify)
unpack() {
  local f=$1 classes=$2 n d
  n=$(basename "$f" .aar); d=$aar_dir/x/$n
  mkdir -p "$d"
  unzip -q -o "$f" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$d" 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    # (AndroidX's own jars keep the android.support names they hold on purpose)
    if [[ "$f" != */androidx/* ]] && unzip -p "$j" '*.class' 2>/dev/null | grep -ac 'android/support/' >/dev/null; then
      jetify+=("$j" "${j%.jar}-jetified.jar" "$classes")
    else
      unzip -q -o "$j" -d "$classes" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
    fi
  done
  d_last=$d
}

IFS=: read -r -a main_aars < "$aar_dir/main.path" || true
IFS=: read -r -a test_aars < "$aar_dir/test.path" || true
declare -A skip_r=(); IFS=: read -r -a o <<< "$own"; for p in "${o[@]}"; do [ -n "$p" ] && skip_r[$p]=1; done
S=(-S "$base/src/main/res"); pkgs=(); declare -A is_main=()
for f in "${main_aars[@]}"; do
  [ -n "$f" ] || continue
  is_main[$f]=1
  unpack "$f" "$build/classes"; d=$d_last
  if [ -d "$d/res" ]; then
    # aapt2-only syntax -> aapt v1: <id name=x/>  and  format= on android:* attrs inside declare-styleable
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
    S+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && [ "$p" != "$app_pkg" ] && [ -z "${skip_r[$p]:-}" ] && pkgs+=("$p")
  fi
done
# test-only AARs (e.g. androidx.test:monitor from robolectric): classes only
for f in "${test_aars[@]}"; do
  [ -n "$f" ] && [ -z "${is_main[$f]:-}" ] || continue
  unpack "$f" "$build/test-classes"
done

# jetifier: android.support -> androidx, then unpack like the others
if [ ${#jetify[@]} -gt 0 ]; then
  args=(); for ((i = 0; i < ${#jetify[@]}; i += 3)); do args+=("${jetify[i]}" "${jetify[i+1]}"); done
  java -cp "$build/jetifier/*" "$base/tools/Jetify.java" "${args[@]}"
  for ((i = 0; i < ${#jetify[@]}; i += 3)); do
    unzip -q -o "${jetify[i+1]}" -d "${jetify[i+2]}" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
  done
fi

[ -n "$extra" ] && IFS=: read -r -a e <<< "$extra" && pkgs+=("${e[@]}")
extra_pkgs=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
A=(); [ -d "$base/src/main/assets" ] && A=(-A "$base/src/main/assets")

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${S[@]}" "${A[@]}" \
  -I "$fw" -J "$gen" --extra-packages "$extra_pkgs" \
  --output-text-symbols "$out" -F "$out/resources.ap_"

touch "$build/classes/.aar-unpacked"
cat > "$cfg/test_config.properties" <<EOT
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$app_pkg
EOT
echo "android-res: ${#main_aars[@]} AARs, $(( ${#S[@]} / 2 )) res dirs, $(( ${#jetify[@]} / 3 )) jars jetified, R for $(( $(tr -cd : <<< "$extra_pkgs" | wc -c) + 2 )) packages"
