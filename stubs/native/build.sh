#!/bin/sh
# Builds the stand-ins for the IP camera's native RTSP proxy (util/IPcamController's eleven
# System.loadLibrary names) with the host's C compiler:
#   lib_rtsp_proxy.so from rtsp_proxy.c (the JNI methods), the other ten from support.c.
# Usage: sh stubs/native/build.sh <out-dir> [<java-home>]   (pom.xml runs it in generate-resources)
set -e
out=${1:-target/native}
jhome=${2:-$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")}
src=$(dirname "$0")
cc=${CC:-gcc}
mkdir -p "$out"
$cc -shared -fPIC -O2 -I"$jhome/include" -I"$jhome/include/linux" \
    -o "$out/lib_rtsp_proxy.so" "$src/rtsp_proxy.c"
for name in gnustl_shared apr-1 vidagridpub cfgclient aasclient natclient dnsclient natwrapper \
            rnatt p2pcontroller; do
  $cc -shared -fPIC -o "$out/lib$name.so" "$src/support.c"
done
