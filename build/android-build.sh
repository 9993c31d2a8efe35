#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs onto the class paths, gathers the
# sources that the build holds (all of src/main/java less build/excluded-sources.txt) and runs
# Debian's aapt to make R for every R package the code imports and the resource APK for Robolectric.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# 1. AARs: classes.jar and libs/*.jar into the class output folders, resources kept for aapt
rm -rf $T/aar && mkdir -p $T/aar $T/classes $T/test-classes
unpack() { # aar-dir output-folder
  for aar in "$1"/*/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ "$2" = "$T/test-classes" ] && [ -e "$T/aar/$name" ] && continue
    mkdir -p "$T/aar/$name" && unzip -qo "$aar" -d "$T/aar/$name"
    for jar in "$T/aar/$name/classes.jar" "$T/aar/$name"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    if [ "$2" = "$T/test-classes" ]; then rm -rf "$T/aar/$name/res"; fi
  done
}
unpack $T/aar-deps/main $T/classes
unpack $T/aar-deps/test $T/test-classes

# Debian's aapt (Android 10) can't read four newer forms in the AARs' resources: <id>, format= on
# android: attrs, android:lStar and <macro> (each use of @macro/x gets the macro's value); folders
# for API 30 and up name framework resources that it lacks and are dropped
python3 - "$T/aar" <<'PY'
import glob, re, shutil, sys
for d in glob.glob(sys.argv[1] + "/*/res/*-v3[0-9]*"):
    shutil.rmtree(d)
files = glob.glob(sys.argv[1] + "/*/res/*/*.xml")
macro = re.compile(r'\s*<macro name="([^"]+)">([^<]*)</macro>')
macros = {}
for f in files:
    if "/values" in f:
        macros.update(macro.findall(open(f, encoding="utf-8").read()))
for f in files:
    s = t = open(f, encoding="utf-8").read()
    if "/values" in f:
        s = macro.sub("", s).replace("<id name=", '<item type="id" name=')
        s = re.sub(r'<attr name="android:lStar"\s*/>', "", s)
        s = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item type="dimen" name="\1" format="fraction">\2</item>', s)
        s = re.sub(r'<attr ([^>]*)>', lambda m: "<attr " + (re.sub(r'\s*format="[^"]*"', "", m.group(1))
                   if 'name="android:' in m.group(1) else m.group(1)) + ">", s)
    if "/layout" in f:
        s = s.replace('"@id/', '"@+id/')  # ids used before the view that declares them
    s = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], s)
    if s != t:
        open(f, "w", encoding="utf-8").write(s)
PY

# 2. the sources the build holds: src/main/java and the stand-ins in stubs/
rm -rf $T/src-included && cp -r src/main/java $T/src-included
if [ -d stubs ]; then cp -r stubs/. $T/src-included/; fi
{ grep -vE '^\s*(#|$)' build/excluded-sources.txt || true; } | sed -E 's/\s*#.*//' | sed "s#^#$T/src-included/#" | xargs -r rm -f

# 3. R for the app's packages and each AAR's, and the resource APK (with the assets)
packages=$(grep -vE '^\s*(#|$)' build/r-packages.txt | tr '\n' ':')
res_args=(-S src/main/res)
for d in $T/aar/*/; do
  [ -d "$d/res" ] || continue
  res_args+=(-S "$d/res")
  pkg=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  packages+="$pkg:"
done
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  "${res_args[@]}" $( [ -d src/main/assets ] && echo -A src/main/assets) -J $T/generated-sources/r --extra-packages "${packages%:}" \
  -F $T/resources.ap_
# androidx.core reads the API 31 attribute lStar under its android: name
find $T/generated-sources/r -name R.java -exec sed -i -E \
  's/^(\s*public static (final )?int ColorStateListItem_lStar\s*=\s*([^;]+);)/\1 public static final int ColorStateListItem_android_lStar=\3;/' {} +
