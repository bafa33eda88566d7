#!/usr/bin/env bash
# Makes R (the app's and every library package's) and target/resources.ap_ with Debian's aapt v1,
# from src/main/res and the res/ of each AAR that android-libs unpacked.
set -euo pipefail
gen=$1
mkdir -p "$gen"
args=() pkgs=()
for d in ../android-libs/target/aar/*/; do
  [ -d "$d/res" ] && args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --min-sdk-version 26 --target-sdk-version 32 \
  --extra-packages "$extra" -J "$gen" -F target/resources.ap_
