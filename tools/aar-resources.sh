#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar (their classes go to
# target/classes) and target/test-aar (to target/test-aar/classes), then has aapt make R and
# target/resources.ap_ from src/main/res and the AARs' resources.
# Arguments: the framework-res.apk to link against, the directory for R.java.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
rdir=$2
target=target

unpack() { # $1: folder of AARs, $2: where their classes go
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        dir=${aar%.aar}
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
    done
}
unpack $target/aar $target/classes
if compgen -G "$target/test-aar/*.aar" > /dev/null; then
    unpack $target/test-aar $target/test-aar/classes
fi

res=(-S src/main/res)
for dir in $target/aar/*/; do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
packages=android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview
packages+=:android.support.v7.cardview:android.support.coordinatorlayout:android.support.compat
packages+=:android.support.transition:com.rey.material:com.prolificinteractive.materialcalendarview
packages+=:hotchemi.android.rate

mkdir -p "$rdir"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -J "$rdir" -F $target/resources.ap_ "${res[@]}" --extra-packages "$packages"
