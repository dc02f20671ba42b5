#!/usr/bin/env bash
# Maven can't resolve Google's AAR-only POMs nor put an AAR on a class path: this fetches the
# libraries listed in android-libraries.txt, unpacks their classes into target/classes and makes
# their R classes and the resource table (target/resources.ap_) that Robolectric reads with aapt.
set -euo pipefail
cd "$(dirname "$0")"
work=target/android-libraries
# Already done for this list and manifest.
[ target/resources.ap_ -nt android-libraries.txt ] && [ target/resources.ap_ -nt src/main/AndroidManifest.xml ] && exit 0
unpack() { unzip -qo "$1" -d target/classes; }
rm -rf "$work" && mkdir -p "$work/lib" target/classes target/generated-sources/r
items=""
while read -r line; do
  line=${line%%#*}; [ -n "${line// }" ] || continue
  IFS=: read -r group artifact version type <<<"$line"
  items+="<artifactItem><groupId>$group</groupId><artifactId>$artifact</artifactId><version>$version</version><type>${type:-aar}</type></artifactItem>"
done < android-libraries.txt
cat > "$work/pom.xml" <<POM
<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>
<groupId>local</groupId><artifactId>android-libraries</artifactId><version>1</version>
<build><plugins><plugin><groupId>org.apache.maven.plugins</groupId><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version>
<configuration><outputDirectory>lib</outputDirectory><artifactItems>$items</artifactItems></configuration></plugin></plugins></build></project>
POM
mvn -q -B -Dstyle.color=never -f "$work/pom.xml" dependency:copy
res=() packages=()
for file in "$work"/lib/*; do
  name=$(basename "$file" | sed 's/\.[a-z]*$//')
  if [[ $file == *.jar ]]; then unpack "$file"; continue; fi
  unzip -qo "$file" -d "$work/$name"
  for jar in "$work/$name"/classes.jar "$work/$name"/libs/*.jar; do [ ! -f "$jar" ] || unpack "$jar"; done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/$name/AndroidManifest.xml" | head -1)")
  if [ -d "$work/$name/res" ]; then
    values="$work/$name/res/values/values.xml"
    [ -f "$values" ] && sed -i -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' -e '/<attr name="android:lStar"\/>/d' "$values"
    res+=(-S "$work/$name/res")
  fi
done
# Signature files would make the JVM check the merged classes against them.
rm -f target/classes/META-INF/*.SF target/classes/META-INF/*.RSA target/classes/META-INF/*.DSA
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -J target/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F target/resources.ap_
# This app's own R classes are checked in.
rm -f target/generated-sources/r/app/lorsaza/calendar/phone/R.java
