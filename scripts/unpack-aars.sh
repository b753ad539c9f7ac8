#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class path
# (test-only AARs on the test class path) and makes R with one aapt run over the app's res and
# every library's res.  Argument: the framework-res.apk that aapt links against.
set -e
T=target
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
res=""
pkgs=""
for scope in main test; do
    out=$T/classes
    [ $scope = test ] && out=$T/test-classes
    for a in $T/aars-$scope/*.aar; do
        [ -e "$a" ] || continue
        [ $scope = test ] && [ -e "$T/aars-main/$(basename "$a")" ] && continue
        d=$T/aar/$(basename "$a" .aar)
        unzip -qo "$a" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -e "$j" ] && unzip -qo "$j" -d $out
        done
        if [ $scope = main ] && [ -s "$d/R.txt" ]; then
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
            # the old support library's attrs clash with AndroidX's: its R is made from theirs
            if [ -d "$d/res" ] && [ "${pkg#android.support}" = "$pkg" ]; then
                # aapt v1 rejects <id name="x"/> in values
                grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name="\([^"]*\)"[ ]*\/>/<item type="id" name="\1"\/>/g'
                res="$res -S $d/res"
            fi
            pkgs="$pkgs:$pkg"
        fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $res \
    --extra-packages "${pkgs#:}" -I "$FRAMEWORK" -F $T/resources.ap_ -J $T/generated-sources/r
