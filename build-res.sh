#!/usr/bin/env bash
# Called by Maven at generate-sources with the AAR files of the dependencies. Puts each AAR's classes
# into target/classes, then one aapt run makes the app's R, every library R and target/app.apk.
set -eu
out=target/aar gen=target/generated-sources/r
mkdir -p "$out" "$gen" target/classes
res=() pkgs=()
for aar in "$@"; do
  d=$out/$(basename "$aar" .aar)
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d target/classes
  done
  if [ -d "$d/res" ]; then
    # aapt v1 knows neither the <id name=.../> shorthand nor android:lStar.
    find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt p -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F target/app.apk
# The dropped android:lStar keeps its field, at the index of the app's own lStar attribute.
grep -rl 'ColorStateListItem_lStar' "$gen" | xargs sed -i \
  's/\(public static \(final \)\?int ColorStateListItem_lStar\s*=\s*\([0-9]*\);\)/\1 public static \2int ColorStateListItem_android_lStar=\3;/'
