#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the AAR
# libraries' classes onto the class path and lets Debian's aapt make R.
set -eu
cd "$(dirname "$0")/.."
T=${1:-target}
rm -rf "$T/aar-x" && mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res_args=() pkgs=()
for scope in main test; do
  dest=$T/classes; [ "$scope" = test ] && dest=$T/test-classes
  for aar in "$T"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); x=$T/aar-x/$scope-$name
    [ "$scope" = test ] && [ -e "$T/aar/main/$name.aar" ] && continue
    mkdir -p "$x" && unzip -qo "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*'
    done
    if [ "$scope" = main ] && [ -d "$x/res" ]; then
      # aapt v1 does not read some aapt2-only syntax
      find "$x/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
      find "$x/res" -name '*.xml' -path '*values*' -exec perl -0pi -e 's#(<declare-styleable.*?</declare-styleable>)#my $s=$1; $s=~s/<attr\s+format="[^"]*"\s+(name="android:)/<attr $1/g; $s=~s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; $s#gse' {} +
      find "$x/res" -name '*.xml' -path '*layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
      res_args+=(-S "$x/res")
      if [ -s "$x/R.txt" ]; then
        pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
      fi
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  ${extra:+--extra-packages "$extra"} -F "$T/resources.ap_"
# AIDL interfaces
mkdir -p "$T/generated-sources/aidl"
for f in $(find src/main/aidl -name '*.aidl' 2>/dev/null); do
  aidl -Isrc/main/aidl -o"$T/generated-sources/aidl" "$f"
done
