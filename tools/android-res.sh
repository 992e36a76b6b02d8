#!/usr/bin/env bash
# Android resources and AAR classes without the Android SDK or Gradle, using Debian's aapt
# (apt-get install aapt android-framework-res). Run by exec-maven-plugin in generate-sources (see pom.xml).
#   $1  target/               (${project.build.directory}; reads aars-main.txt and aars-all.txt written there
#                              by dependency:build-classpath: ':'-separated paths of the resolved .aar files)
#   $2  AndroidManifest.xml
#   $3  app res/ directory
#   $4  app assets/ directory (may be missing)
#   $5  other packages that get the app's R, ':'-separated (may be missing)
#   $6  res/ of the stand-ins for outside libraries (may be missing): merged after the app's own
# Produces, under target/:
#   aars/<artifact>-<version>/      each AAR unpacked; its res/ patched for aapt v1 (see below)
#   classes/                        classes.jar (+ libs/*.jar) of every compile/runtime-scope AAR
#   test-classes/                   classes.jar (+ libs/*.jar) of every test-only AAR (e.g. androidx.test:monitor)
#   android-ext/android-ext.apk     framework extension: API 30+ android: attrs that AndroidX res declare but
#                                   Debian's framework-res.apk (API 29) lacks, at their real ids (aapt -x)
#   resources.ap_, R.txt            aapt's binary resources + manifest (Robolectric's android_resource_apk)
#   generated-sources/r/            R.java of the app (aapt) and of every main AAR package (from the AAR's R.txt,
#                                   with the ids of the app's table)
#   generated-test-sources/r/       the same for test-only AAR packages
set -euo pipefail
out=$1 manifest=$2 app_res=$3 app_assets=$4 extra_packages=${5:-} stub_res=${6:-}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework not found: apt-get install android-framework-res" >&2; exit 1; }

aars=$out/aars gen=$out/generated-sources/r tgen=$out/generated-test-sources/r apk=$out/resources.ap_
rm -rf "$aars" "$gen" "$tgen" "$apk" "$out/R.txt"
mkdir -p "$aars" "$gen" "$tgen" "$out/classes" "$out/test-classes"

unz() { # unz ZIP DIR: unzip if installed, else the JDK's jar tool
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"
  else local z; z=$(realpath "$1"); mkdir -p "$2"; (cd "$2" && jar xf "$z"); fi
}
split() { tr -d '\n' < "$1" | tr ':' '\n' | grep '\.aar$' || true; }

main_aars=$(split "$out/aars-main.txt")
res_args=() r_specs=()
while read -r aar; do
  [ -n "$aar" ] || continue
  d=$aars/$(basename "$aar" .aar)
  unz "$aar" "$d"
  if grep -qxF "$aar" <<< "$main_aars"; then scope=main classes=$out/classes
  else scope=test classes=$out/test-classes; fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unz "$j" "$classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # AAR res/ is written for aapt2; rewrite the aapt2-only forms that aapt v1 rejects:
    #  <id name="x"/>                         -> <item type="id" name="x"/>
    #  <attr format=".." name="android:x"/>   -> <attr name="android:x"/>  ("already defined" in styleables)
    #  "@id/x" forward references in layouts  -> "@+id/x"
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && r_specs+=("$pkg:$scope:$d/R.txt")
  fi
done < <(split "$out/aars-all.txt")
rm -f "$out/classes/META-INF/MANIFEST.MF" "$out/test-classes/META-INF/MANIFEST.MF"

# Framework extension. core >= 1.7.0 declares <attr name="android:lStar"/> (API 31, android.R.attr.lStar =
# 0x01010647) in its ColorStateListItem styleable; aapt resolves such names through every -I package.
# Only good for styleable declarations and @android: references: an XML *attribute* android:lStar="..."
# is dropped with "Package not found for resource" (checked below).
ext=$out/android-ext
mkdir -p "$ext/res/values"
printf '%s\n' '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' \
  > "$ext/AndroidManifest.xml"
cat > "$ext/res/values/attrs.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$ext/AndroidManifest.xml" -S "$ext/res" -F "$ext/android-ext.apk"

assets_args=()
[ -d "$app_assets" ] && assets_args=(-A "$app_assets")
[ -n "$extra_packages" ] && assets_args+=(--extra-packages "$extra_packages")
[ -d "$stub_res" ] && res_args=(-S "$stub_res" "${res_args[@]}")
# -S order = precedence: app res first, then the AARs in Maven's resolution order.
# --auto-add-overlay: a later -S may add names the earlier ones lack.
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" -S "$app_res" "${res_args[@]}" "${assets_args[@]}" \
  -I "$framework" -I "$ext/android-ext.apk" -F "$apk" -J "$gen" --output-text-symbols "$out" \
  2> >(tee "$out/aapt.log" | grep -v '^ResourceType W .*entry' >&2)
wait $!  # let tee finish
if grep -q 'Package not found for resource' "$out/aapt.log"; then
  echo "android-res.sh: an XML attribute refers to an android: attr aapt cannot see (see $out/aapt.log)" >&2; exit 1
fi

# One R per AAR package: the symbols listed in that AAR's R.txt, with the values of the app's table.
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
printf '%s\n' "${r_specs[@]}" | sort | awk -F: -v apprtxt="$out/R.txt" -v gen="$gen" -v tgen="$tgen" -v apppkg="$app_pkg" '
  function flush(   t, f) {
    if (pkg == "" || pkg == apppkg) return
    f = pkg; gsub(/\./, "/", f); f = (scope == "main" ? gen : tgen) "/" f; system("mkdir -p " f); f = f "/R.java"
    printf "package %s;\n\npublic final class R {\n  private R() {}\n", pkg > f
    for (t in body) printf "  public static final class %s {\n    private %s() {}\n%s  }\n", t, t, body[t] > f
    print "}" > f; close(f)
    if (missing) printf "android-res.sh: R of %s: %d symbols of its R.txt are not in the app table (left out)\n", pkg, missing > "/dev/stderr"
  }
  BEGIN {
    while ((getline l < apprtxt) > 0) { split(l, a, " "); k = a[2] " " a[3]; v = l
      sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; arr[k] = (a[1] == "int[]") }
  }
  $1 != pkg { flush(); pkg = $1; scope = $2; delete body; delete seen; missing = 0 }
  $2 == "main" { scope = "main" }   # a package used by main and test AARs belongs to main
  { while ((getline l < $3) > 0) { split(l, a, " "); k = a[2] " " a[3]
      if (k in seen) continue; seen[k] = 1
      if (!(k in val)) { missing++; continue }
      body[a[2]] = body[a[2]] sprintf("    public static final int%s %s = %s;\n", arr[k] ? "[]" : "", a[3], val[k]) }
    close($3) }
  END { flush() }'
echo "android-res.sh: $(grep -c . "$out/R.txt") resources from $(( ${#res_args[@]} / 2 )) AAR res dirs + app; R classes: $(find "$gen" "$tgen" -name R.java | wc -l)"
