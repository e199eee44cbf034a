#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (after maven-dependency-plugin copied the .aar files).
#  1. unzip every AAR; classes.jar + libs/*.jar -> target/classes (main) or target/test-classes (test-only)
#  2. rewrite aapt2-only resource syntax so Debian's aapt (v1, API 29 framework) can link it
#  3. aapt package: app res + every AAR res -> target/resources.ap_, R.java (app + --extra-packages)
#  4. write com/android/tools/test_config.properties (Robolectric "build system API")
set -euo pipefail
BASEDIR="$1"; TARGET="$2"; FRAMEWORK="$3"
APP_PKG="${APP_PKG:-com.lorvolia.livewallpaper}"
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
AARS="$TARGET/aars"; AARS_TEST="$TARGET/aars-test"; GEN="$TARGET/generated-sources/r"
COMPAT="$BASEDIR/build/android_attr_compat.py"

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "framework-res.apk missing: $FRAMEWORK" >&2; exit 1; }
mkdir -p "$TARGET/classes" "$TARGET/test-classes"

# ---- 1. unpack ------------------------------------------------------------------------------
unpack_all() { # $1 = dir of .aar files, $2 = dest root (one sub dir per AAR)
  rm -rf "$2"; mkdir -p "$2"
  [ -d "$1" ] || return 0
  local f
  for f in "$1"/*.aar; do [ -f "$f" ] && unzip -q -o "$f" -d "$2/$(basename "$f" .aar)"; done
  return 0
}
extract_classes() { # $1 = unpacked aar dir, $2 = class output dir
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done
  return 0
}
unpack_all "$TARGET/aar-files/main" "$AARS"
unpack_all "$TARGET/aar-files/test" "$AARS_TEST"   # test scope = everything; main ones skipped below

# ---- 2. aapt2-only syntax -> aapt v1 ----------------------------------------------------------
# drop AAR res dirs qualified -v30 and higher (they reference framework res newer than API 29,
# e.g. @android:color/system_neutral1_1000 in material >= 1.6 values-v31)
find "$AARS" -mindepth 3 -maxdepth 3 -type d -path '*/res/*' -regextype posix-extended \
     -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?$' -print -exec rm -rf {} + | sed 's#^#android-res: dropped #'
#  <id name="x"/>                          -> <item type="id" name="x"/>            (lifecycle/savedstate >= 2.3/1.1)
#  <attr format=".." name="android:foo"/>  -> <attr name="android:foo"/>            (constraintlayout 2.x)
#  <dimen name="x">30%</dimen>             -> <item type="dimen" format="fraction"> (material >= 1.6)
find "$AARS" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
  s#<id\s+name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
  s#<id\s+name="([^"]+)"\s*>\s*</id>#<item type="id" name="$1"/>#g;
  s#<attr\s+format="[^"]*"\s+name="(android:[^"]+)"#<attr name="$1"#g;
  s#<attr\s+name="(android:[^"]+)"\s+format="[^"]*"#<attr name="$1"#g;
  s#<dimen\s+name="([^"]+)"\s*>\s*([-0-9.]+%p?)\s*</dimen>#<item name="$1" type="dimen" format="fraction">$2</item>#g;'
python3 "$COMPAT" macros "$AARS" -                          # <macro> (material >= 1.8): inline
python3 "$COMPAT" strip  "$AARS" "$TARGET/attr-compat.json"  # android:lStar (core >= 1.7): strip, re-add to R

# ---- 3. aapt --------------------------------------------------------------------------------
RES_ARGS=(-S "$BASEDIR/src/main/res")   # first -S wins on duplicates: app res overrides libraries
PKGS=(); main_names=()
for d in $(ls -d "$AARS"/*/ 2>/dev/null | sort); do
  d="${d%/}"; main_names+=("$(basename "$d")")
  extract_classes "$d" "$TARGET/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    p="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    [ -n "$p" ] && PKGS+=("$p")
  fi
done
for d in "$AARS_TEST"/*/; do
  [ -d "$d" ] || continue; d="${d%/}"
  [[ " ${main_names[*]} " == *" $(basename "$d") "* ]] || extract_classes "$d" "$TARGET/test-classes"
done

# aapt v1 rejects forward references (@id/x used before any @+id/x is compiled; material >= 1.3):
# declare every id used anywhere in one extra values file.
IDS_RES="$TARGET/aapt-ids/res"; rm -rf "$TARGET/aapt-ids"; mkdir -p "$IDS_RES/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  for ((i=1; i<${#RES_ARGS[@]}; i+=2)); do grep -rhoE '@\+?id/[A-Za-z0-9_.]+' "${RES_ARGS[$i]}" || true; done \
    | sed -E 's#@\+?id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$IDS_RES/values/aapt_all_ids.xml"
RES_ARGS+=(-S "$IDS_RES")

EXTRA=$(IFS=:; echo "${PKGS[*]}")
ASSETS=(); [ -d "$BASEDIR/src/main/assets" ] && ASSETS=(-A "$BASEDIR/src/main/assets")
rm -rf "$GEN"; mkdir -p "$GEN"
set -x
aapt package -f -m --auto-add-overlay ${EXTRA:+--extra-packages "$EXTRA"} \
  -M "$MANIFEST" -I "$FRAMEWORK" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -J "$GEN" -F "$TARGET/resources.ap_"
{ set +x; } 2>/dev/null
python3 "$COMPAT" patch "$GEN" "$TARGET/attr-compat.json"

# ---- 4. Robolectric build-system config (keys read by DefaultManifestFactory, 4.18.1) ----------
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$TARGET/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-res: linked ${#PKGS[@]} AAR res dirs; R.java for $APP_PKG:$EXTRA"
