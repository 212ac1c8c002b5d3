#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the AARs and jars of android-deps.txt on the class path
# (unzipped into target/classes or target/test-classes; of two copies of a class, the first in
# the list wins), links the app's and the AARs' resources with Debian's aapt into
# target/resources.ap_, compiles the AARs' R classes, checks the ids of the hand-written R.java
# against aapt's table, and points Robolectric at the resources.
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/deps $T/classes $T/test-classes/com/android/tools $T/gen
if [ ! -f $T/deps/done ]; then
  {
    echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>deps</artifactId><version>1</version><dependencies>'
    grep -v '^#' android-deps.txt | while IFS=: read -r g a v type scope; do
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$type</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done
    echo '</dependencies></project>'
  } > $T/deps/pom.xml
  mvn -q -B -f $T/deps/pom.xml dependency:copy-dependencies -DoutputDirectory=lib
  grep -v '^#' android-deps.txt | while IFS=: read -r g a v type scope; do
    out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
    f=$T/deps/lib/$a-$v.$type
    if [ "$type" = jar ]; then unzip -qn "$f" -d $out; continue; fi
    d=$T/deps/aar/$g.$a; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qn "$j" -d $out; done
    if [ "$scope" = compile ] && [ -s "$d/R.txt" ] && [ -d "$d/res" ]; then
      # aapt 1 knows neither aapt2's short <id name=".."/> nor android:lStar (API 31).
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/<attr name="android:lStar"/d' {} +
      sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1 > "$d/package"
    fi
  done
  touch $T/deps/done
fi
res=() pkgs=()
for d in $T/deps/aar/*; do
  [ -f "$d/package" ] && res+=(-S "$d/res") && pkgs+=("$(cat "$d/package")")
done
rm -rf $T/gen && mkdir -p $T/gen
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/gen --output-text-symbols $T/gen --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
# The hand-written R.java stays; each of its ids must be the one aapt gave.
awk '/static final class/ { type = $5 } /public static int/ { gsub(/;/, ""); print type, $4, $6 }' \
  src/main/java/cz/prideria/gnssmonitor/R.java | while read -r type name id; do
  got=$(awk -v t="$type" -v n="$name" '$2 == t && $3 == n { print $4 }' $T/gen/R.txt)
  if [ -n "$got" ] && [ "$got" != "$id" ]; then echo "R.$type.$name is $id in R.java but $got in aapt's table" >&2; exit 1; fi
done
rm $T/gen/cz/prideria/gnssmonitor/R.java
# androidx.core reads the lStar index under its framework name too.
sed -i 's/^\(\s*public static final int ColorStateListItem_\)lStar\( = [0-9]*;\)/&\n\1android_lStar\2/' $T/gen/androidx/core/R.java
find $T/gen -name R.java | xargs javac -nowarn -d $T/classes
echo "android_resource_apk=$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
