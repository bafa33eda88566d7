#!/usr/bin/env bash
# Unpacks each AAR copied to $1: its classes (classes.jar and libs/*.jar) into the module's class folder $3,
# its res/, manifest and R.txt into $2/<name>/ for aapt. Patches the two things Debian's aapt v1 cannot read.
set -euo pipefail
aars=$1 out=$2 classes=$3
mkdir -p "$out" "$classes"
for aar in "$aars"/*.aar; do
  [ -e "$aar" ] || continue
  d="$out/$(basename "$aar" .aar)"
  rm -rf "$d" && mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -e "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*'
  done
  for v in "$d"/res/values*/values*.xml; do
    [ -e "$v" ] || continue
    sed -i -e '/<attr name="android:lStar"\/>/d' -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' "$v"
  done
done
