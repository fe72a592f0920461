#!/usr/bin/env bash
# Unpacks each AAR of target/aars into target/aar/NAME and its classes into target/classes (Maven puts
# no AAR on a class path), then links src/main/res with the res/ of each AAR by Debian's aapt against
# the framework resources given as $1: R.java for the app, its two wizard packages and every library
# package (same ids), the linked resources and src/main/assets in target/resources.ap_ (Robolectric 4.18
# reads the assets from there), and Robolectric's test_config.
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
top=$(pwd)
out=$top/target
gen=$out/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen" "$out/classes/com/android/tools"

for f in "$out"/aars/*.aar; do
  name=$(basename "$f" .aar); dir=$out/aar/$name
  # unpacked again when the AAR's content changed (a copy of another version may be older than the dir)
  sum=$(md5sum < "$f")
  if [ ! -f "$dir/.sum" ] || [ "$(cat "$dir/.sum")" != "$sum" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$f" -d "$dir"; echo "$sum" > "$dir/.sum"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$out/classes"
      # Kotlin finds a library's top-level functions through its module file
      [ -f "$jar" ] && unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$out/classes" 2>/dev/null || true
    done
  fi
done

res_args=(-S "$top/src/main/res")
packages=(com.valvibex.aiwizard com.valvibex.aiwizardlibrary)
for aar in "$out"/aar/*/; do
  [ -f "$aar/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
  # the support library's resources clash with their AndroidX twins, which stand for them; R is made
  # for its packages from those
  # (gridlayout-v7 has no AndroidX twin here: its GridLayout reads its own styleables)
  case $(basename "$aar") in com.android.support.gridlayout-v7) ;; com.android.support.*) continue ;; esac
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    lib=$out/libres/$(basename "$aar")
    [ -d "$lib" ] && [ ! "$aar" -nt "$lib" ] || python3 "$top/build/library-res.py" "$aar/res" "$lib" lStar
    res_args+=(-S "$lib")
  fi
done
res_args+=(-S "$top/build/support-res")  # the support library's resources its AndroidX twins lack
# the support library's AppCompat inflates its abc_ layouts, which name its own widget classes; the
# AndroidX layouts of the same names name theirs: its copies go in as support_abc_*, its R points there
sup=$out/support-res; rm -rf "$sup"
for f in "$out"/aar/com.android.support.appcompat-v7/res/layout*/abc_*.xml; do
  grep -q 'android\.support\.' "$f" || continue
  d=$sup/$(basename "$(dirname "$f")"); mkdir -p "$d"
  sed 's|@layout/abc_|@layout/support_abc_|g' "$f" > "$d/support_$(basename "$f")"
done
[ -d "$sup" ] && res_args+=(-S "$sup")
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
assets=(); [ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")  # the app's data files

aapt package -f --auto-add-overlay --no-version-vectors \
  -M "$top/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$framework" \
  -m -J "$gen" --extra-packages "$extra" "${assets[@]}" -F "$out/resources.ap_"
libdirs=(); for ((i = 3; i < ${#res_args[@]}; i += 2)); do libdirs+=("${res_args[$i]}"); done
python3 "$top/build/prune-library-r.py" "$gen" com.teltario.aihome "${packages[@]:0:2}" -- "${libdirs[@]}"
appr=$gen/android/support/v7/appcompat/R.java
[ -f "$appr" ] && python3 - "$gen/com/teltario/aihome/R.java" "$appr" <<'PY'
import re, sys
ids = dict(re.findall(r'int support_(abc_\w+)=(0x[0-9a-f]+);', open(sys.argv[1]).read()))
text = open(sys.argv[2]).read()
head, rest = text.split('public static final class layout {', 1)
body, tail = rest.split('}', 1)
body = re.sub(r'int (abc_\w+)=(0x[0-9a-f]+);', lambda m: 'int %s=%s;' % (m.group(1), ids.get(m.group(1), m.group(2))), body)
open(sys.argv[2], 'w').write(head + 'public static final class layout {' + body + '}' + tail)
PY

cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.teltario.aihome
PROPS
