#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar-files: classes.jar goes into target/classes (this
# module's jar), res/ and AndroidManifest.xml stay under target/aars/<name> for the app's aapt run.
# Debian's aapt (v1) rejects some resources as the AARs ship them; they are rewritten here.
set -e
cd "$(dirname "$0")/target"
rm -rf aars && mkdir -p aars classes
for aar in aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    mkdir -p "aars/$name" && unzip -qo "$aar" -d "aars/$name"
    for jar in "aars/$name/classes.jar" "aars/$name"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d classes -x 'META-INF/MANIFEST.MF'
    done
    res="aars/$name/res"
    [ -d "$res" ] || continue
    # API 30+ qualifiers are unknown to aapt v1
    find "$res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\)' -exec rm -rf {} +
    find "$res" -name '*.xml' -path '*values*' -exec sed -i \
        -e 's/<id name=\("[^"]*"\)\s*\/>/<item type="id" name=\1\/>/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
        -e 's/<dimen name=\("[^"]*"\)>\([0-9.]*%\)<\/dimen>/<item type="dimen" format="fraction" name=\1>\2<\/item>/g' {} +
    find "$res" -name '*.xml' -path '*layout*' -exec sed -i 's/"@id\//"@+id\//g' {} +
done
