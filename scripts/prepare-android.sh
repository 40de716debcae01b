#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and runs aapt over the app's and the libraries' resources:
# generates R for the app and each library package, and target/resources.ap_ for Robolectric.
set -euo pipefail
target="$1"
framework="$2"
excluded="$3"
root="$(cd "$(dirname "$0")/.." && pwd)"
aars="$target/aars"
unpacked="$target/aar-unpacked"
# The sources compiled: src/main/java and stubs/sdk/, less the first commit's R.java (aapt generates the R
# that is compiled) and the files that excluded-sources.txt lists as not compiling yet.
rm -rf "$target/sources"; mkdir -p "$target/sources"
cp -a "$root/src/main/java/." "$root/stubs/sdk/." "$target/sources/"
rm -f "$target/sources/il/net/sysazo/sharedvod/R.java"
sed -e 's/#.*//' -e '/^\s*$/d' "$excluded" | while read -r f; do rm -f "$target/sources/$f"; done
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

test_aar() { case "$1" in androidx.test.*|androidx.tracing.*) return 0;; *) return 1;; esac; }

if [ ! -f "$unpacked/.done" ]; then
  for aar in "$aars"/*.aar; do
    name="$(basename "$aar" .aar)"
    dir="$unpacked/$name"
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    dest="$target/classes"; test_aar "$name" && dest="$target/test-classes"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    if [ -d "$dir/res" ]; then
      # aapt v1 can't read these forms: rewrite the unpacked copies
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
  done
  touch "$unpacked/.done"
fi

res_args=(-S "$root/src/main/res")
packages=()
for dir in "$unpacked"/*/; do
  name="$(basename "$dir")"
  test_aar "$name" && continue
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  res_args+=(-S "$dir/res")
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra="$(IFS=:; echo "${packages[*]}")"
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  "${assets[@]}" "${res_args[@]}" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
