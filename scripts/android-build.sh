#!/usr/bin/env bash
# Does the Android build steps that Maven has no plug-in for. Maven copies the AndroidX AARs to
# target/aar/{main,test}; this unpacks their classes into target/classes (test-only ones into
# target/test-classes), links the app's and the libraries' resources with Debian's aapt into R and
# target/resources.ap_, gives each library an R of its own that points at the app's ids, and
# tells Robolectric where the manifest and the linked resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
APP_PACKAGE=com.meltarel.milkrecordkeepingapp
R_DIR=$T/generated-sources/r
rm -rf $T/aar-x "$R_DIR"
mkdir -p $T/aar-x $T/classes $T/test-classes "$R_DIR"

for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in $T/aar/$scope/*.aar; do
    name=$(basename "$aar" .aar)
    [ $scope = test ] && [ -e $T/aar/main/$name.aar ] && continue
    dir=$T/aar-x/$name
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $out
    done
  done
done
rm -rf $T/aar

# aapt 10 reads neither <id name=..> nor a format on redeclared android: attrs, and wants ids
# declared before they are referenced.
res_args=(-S src/main/res)
for res in $T/aar-x/*/res; do
  [ -d "$res" ] || continue
  find "$res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
    -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
  find "$res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
  res_args+=(-S "$res")
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ -J "$R_DIR" \
  --output-text-symbols $T

APP_R=$R_DIR/${APP_PACKAGE//.//}/R.java
sed -i 's/public static final class/public static class/' "$APP_R"
types=$(grep -oE 'public static class [a-z_]+' "$APP_R" | awk '{print $4}')
for manifest in $T/aar-x/*/AndroidManifest.xml; do
  [ -s "$(dirname "$manifest")/R.txt" ] || continue
  package=$(grep -oE 'package="[^"]+"' "$manifest" | head -1 | cut -d'"' -f2)
  [ "$package" = $APP_PACKAGE ] && continue
  mkdir -p "$R_DIR/${package//.//}"
  {
    echo "package $package;"
    echo "public final class R {"
    for type in $types; do echo "  public static final class $type extends $APP_PACKAGE.R.$type {}"; done
    echo "}"
  } > "$R_DIR/${package//.//}/R.java"
done

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
