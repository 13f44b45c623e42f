#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven resolved (target/aar-main.txt, aar-test.txt: one file a
# line), puts their classes on the class path (target/classes, target/test-classes) and packs
# the resources with Debian's aapt: R for the app and for each library, and the resource
# package that Robolectric reads (target/resources.ap_).
# Called by pom.xml: android-resources.sh <target dir>
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || {
  echo "aapt or $framework missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
aars="$target/aar"; gen="$target/generated-sources/r"
rm -rf "$aars" "$gen"; mkdir -p "$aars" "$gen"
res_args=(); packages="com.peldevia.makilite:com.peldevia.articles"

unpack() { # <list file> <classes dir>
  mkdir -p "$2"
  while IFS= read -r f; do
    case "$f" in *.aar) ;; *) continue;; esac
    dir="$aars/$(basename "$f" .aar)"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$f")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && (cd "$2" && jar xf "$j")
    done
    rm -rf "$2/META-INF/MANIFEST.MF" "$2"/META-INF/*.SF "$2"/META-INF/*.RSA "$2"/META-INF/*.DSA
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
      packages="$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
    fi
  done < "$1"
}
unpack "$target/aar-main.txt" "$target/classes"
main_res=("${res_args[@]}")
unpack "$target/aar-test.txt" "$target/test-classes"

assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${main_res[@]}" "${assets[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$packages" -F "$target/resources.ap_"
