#!/usr/bin/env bash
# Builds the native stand-ins for runs and tests under Robolectric, for the machine it runs on:
#   OUTDIR/libclient-jni.so     the native management client (client-jni.c, agent-props.c, http.c,
#                               json.c, relay.c, inspect.c, offers.c)
#   OUTDIR/libcrypto.so.1.0.0   OpenSSL 1.0.0's libcrypto (openssl-crypto.c)
#   OUTDIR/libssl.so.1.0.0      OpenSSL 1.0.0's libssl (openssl-ssl.c)
# Usage: build.sh OUTDIR. Needs gcc, the JDK's headers (JAVA_HOME, else found from javac), zlib and libcurl
# (Debian: zlib1g-dev, libcurl4-openssl-dev).
set -eu
out=${1:?usage: build.sh OUTDIR}
src=$(cd "$(dirname "$0")" && pwd)
if [ -z "${JAVA_HOME:-}" ] || [ ! -f "$JAVA_HOME/include/jni.h" ]; then
	JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
[ -f "$JAVA_HOME/include/jni.h" ] || { echo "build.sh: no jni.h under $JAVA_HOME/include" >&2; exit 1; }
mkdir -p "$out"
cflags="-shared -fPIC -O2 -Wall -Wextra -Wno-unused-parameter -fvisibility=hidden"
gcc $cflags -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
	-o "$out/libclient-jni.so" "$src/client-jni.c" "$src/agent-props.c" "$src/http.c" "$src/json.c" \
	"$src/relay.c" "$src/inspect.c" "$src/offers.c" -lcurl -lz -lpthread
gcc $cflags -fvisibility=default -Wl,-soname,libcrypto.so.1.0.0 -o "$out/libcrypto.so.1.0.0" "$src/openssl-crypto.c"
gcc $cflags -fvisibility=default -Wl,-soname,libssl.so.1.0.0 -o "$out/libssl.so.1.0.0" "$src/openssl-ssl.c"
