#!/bin/sh
# Stand-in for LiquidFun written for this project: builds the two empty native libraries.
# Usage: build.sh OUTPUT_DIR
set -e
OUT=${1:?usage: build.sh OUTPUT_DIR}
mkdir -p "$OUT"
OUT=$(cd "$OUT" && pwd)
cd "$(dirname "$0")"
gcc -shared -fPIC -o "$OUT/libliquidfun.so" empty.c
gcc -shared -fPIC -o "$OUT/libliquidfun_jni.so" empty.c
