#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path
# (target/classes), and runs Debian's aapt over the app's and the AARs' resources: R classes,
# the resource table, and the test_config.properties through which Robolectric reads them.
set -e
framework=$1
t=target
rm -rf $t/aar $t/generated-sources/aapt
mkdir -p $t/aar $t/classes $t/generated-sources/aapt $t/test-classes/com/android/tools
res=() pkgs=()
for f in $t/aars/*.aar; do
  d=$t/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*'
  case $(basename "$d") in com.android.support.*|android.arch.*) continue ;; esac
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' {} +
    res+=(-S "$d/res")
  fi
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  -I "$framework" -J $t/generated-sources/aapt -F $t/resources.ap_ --extra-packages "$extra"
# The app's styleables stand in src/main/java as R$styleable: its generated R holds none.
r=$t/generated-sources/aapt/com/cydavia/btscam/R.java
awk '/^    public static final class styleable/ {skip=1} !skip {print} skip && /^    };?$/ {skip=0}' "$r" > "$r.tmp"
mv "$r.tmp" "$r"
# Made when missing, and again when an older build's certificate lacks server.example.
keytool -list -v -keystore $t/standin.p12 -storepass changeit 2>/dev/null | grep -q 'DNSName: server.example' || {
  rm -f $t/standin.p12 $t/standin.cer $t/trust.p12
  keytool -genkeypair -keystore $t/standin.p12 -storetype PKCS12 -storepass changeit -alias standin \
    -keyalg RSA -keysize 2048 -dname CN=standin -validity 3650 -ext SAN=dns:comments.example,dns:server.example,dns:www.youtube.com
  keytool -exportcert -keystore $t/standin.p12 -storepass changeit -alias standin -file $t/standin.cer
  keytool -importcert -noprompt -keystore $t/trust.p12 -storetype PKCS12 -storepass changeit -alias standin -file $t/standin.cer
}
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.cydavia.btscam
PROPS
