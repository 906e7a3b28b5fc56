#!/usr/bin/env bash
# Unpacks the AARs that Maven copied under target/aars, puts their classes on the class path and
# generates R with Debian's aapt from the app's resources and theirs. Usage: resources.sh BASEDIR TARGET
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # unpack KIND DEST: each AAR in its folder, then its classes into DEST
  local aar dir
  for aar in "$target"/aars/"$1"/*/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    mkdir -p "$2"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && (cd "$2" && jar xf "$jar")
    done
    rm -rf "$2/META-INF"
  done
}
unpack main "$target/classes"
unpack test "$target/test-classes"

# aapt 1 reads none of aapt2's shorthand: rewrite it in the copied AAR resources.
res_args=(-S "$base/src/main/res")
packages=()
for dir in "$target"/aars/main/*/*/; do
  [ -d "$dir/res" ] || continue
  find "$dir/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id name="/<item type="id" name="/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
  res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_args[@]}" -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=app.dormefen.vpn
EOF
