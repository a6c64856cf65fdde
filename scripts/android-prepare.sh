#!/bin/bash
# Runs in Maven's generate-sources phase (see pom.xml): puts the unpacked AARs' classes on the class path,
# links src/main/res with Debian's aapt into target/resources.ap_ (and the R classes), tells Robolectric
# where they are, and writes the hosts file and keystore that point the app's servers at this machine.
set -e
base="$1"; t="$base/target"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
for kind in aars test-aars; do
  for a in "$t/$kind"/*.aar; do
    d="${a%.aar}"; [ -d "$d" ] || unzip -qo "$a" -d "$d"
  done
done
res=(-S "$base/src/main/res")
pkgs="com.norvario.manifest"
for d in "$t"/aars/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$t/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$t/classes"; done

  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
for d in "$t"/test-aars/*/; do [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$t/test-classes"; done
aapt package -f -m --auto-add-overlay --non-constant-id -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$pkgs" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOP
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.norvario.core
EOP
hosts=$(tr '\n' ' ' < "$base/stubs/hosts.txt")
echo "127.0.0.1 $hosts" > "$t/hosts"
if [ ! -f "$t/stubs.p12" ]; then
  san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done); san=${san%,}
  keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubs \
    -ext "SAN=$san" -keystore "$t/stubs.p12" -storetype PKCS12 -storepass stubpass -keypass stubpass >/dev/null
fi
