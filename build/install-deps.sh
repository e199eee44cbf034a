#!/usr/bin/env bash
# Debian packages the build needs: aapt and the framework resources it links against, unzip,
# perl and python3 for build/android-res.sh, gcc for the stand-in native libraries.
set -euo pipefail
need=()
for p in aapt android-framework-res unzip perl python3 gcc maven; do
  dpkg -s "$p" >/dev/null 2>&1 || need+=("$p")
done
if [ ${#need[@]} -gt 0 ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq
  apt-get install -y -qq "${need[@]}"
fi
