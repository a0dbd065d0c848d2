#!/bin/bash
# Prepares AARs for a plain Maven build. Run from the project dir in generate-sources:
#   bash build/android-aar.sh target
# Expects target/aars/*.aar (dependency:copy-dependencies -DincludeTypes=aar). Then:
#  1. unzips each AAR to target/aar/<name>/ and puts its classes.jar (and libs/*.jar) into target/classes
#  2. links src/main/res + every AAR's res with aapt v1 against framework-res.apk (API 29):
#     target/resources.ap_ (for Robolectric), target/R.txt and the app's R.java
#  3. writes an R.java for each AAR package with a non-empty R.txt, holding only that AAR's symbols
#     with the app's final ids (what the AAR's bytecode reads), into target/generated-sources/r
set -euo pipefail
T=${1:-target}
SERVER_URL=${2:-http://127.0.0.1:8765/}
FRAMEWORK=${ANDROID_JAR:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
GEN="$T/generated-sources/r"
rm -rf "$T/aar"; mkdir -p "$T/aar" "$T/classes"
res=(); libs=()
for aar in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$aar" .aar)"
  mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  # aapt2-only syntax that aapt v1 rejects: <id name=".."/> and a format on a redeclared android: attr
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
  fi
  # classes (keep META-INF/*.kotlin_module: kotlinc needs them for top-level functions)
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then libs+=("$d"); fi
done

# aapt v1 wants an id declared before an @id/ use; declare every @+id/ up front (last, lowest-priority -S)
mkdir -p "$T/generated-res/values"
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res "$T"/aar/*/res 2>/dev/null | cut -d/ -f2 | sort -u |
    sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$T/generated-res/values/ids.xml"
# the server URL setting (pom.xml server.url): R.string.appurl, which the manifest's appUrl also takes
printf '<resources>\n  <string name="appurl" translatable="false">%s</string>\n</resources>\n' "$SERVER_URL" \
  > "$T/generated-res/values/server.xml"

rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -S "$T/generated-res" \
  --extra-packages com.jalvalia.sdk -I "$FRAMEWORK" -J "$GEN" --output-text-symbols "$T" -F "$T/resources.ap_"

# one small R per AAR package: its own R.txt names, the app's ids
app_pkg=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | head -1 | cut -d'"' -f2)
n=0
for d in "${libs[@]}"; do
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ "$pkg" = "$app_pkg" ] && continue
  out="$GEN/${pkg//.//}/R.java"
  [ -f "$out" ] && continue          # two AARs can share a package (e.g. x and x-ktx)
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    NR == FNR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; arr[k] = ($1 == "int[]"); next }
    { k = $2 " " $3; if (!(k in val) || seen[k]++) next
      types[$2] = 1
      body[$2] = body[$2] "    public static " (arr[k] ? "int[] " : "int ") $3 " = " val[k] ";\n" }
    END { print "package " pkg ";"; print "public final class R {"
          for (t in types) { print "  public static final class " t " {"; printf "%s", body[t]; print "  }" }
          print "}" }' "$T/R.txt" "$d/R.txt" > "$out"
  n=$((n + 1))
done
rm -rf "$T/aars"    # copy-dependencies refills it; no stale versions after a version bump
echo "android-aar.sh: ${#libs[@]}/$(ls -d "$T"/aar/*/ | wc -l) AARs with R.txt linked, R.java for $app_pkg and $n AAR packages"
