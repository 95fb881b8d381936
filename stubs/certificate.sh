#!/usr/bin/env bash
# Stand-in infrastructure, run by the build (pom.xml, generate-test-resources): makes the stand-ins' HTTPS key and
# certificate with the JDK's keytool for the host names given, a trust store holding that certificate, and the
# certificate as PEM for native curl.
# Usage: certificate.sh <keytool> <out dir> <comma-separated host names>
set -euo pipefail
keytool=$1 out=$2 hosts=$3
san=$(echo "$hosts" | sed 's/\([^,]*\)/dns:\1/g')
stamp="$out/hosts.txt"
[ -f "$stamp" ] && [ "$(cat "$stamp")" = "$hosts" ] && [ -f "$out/stubs.pem" ] && exit 0
rm -rf "$out" && mkdir -p "$out"
"$keytool" -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 30 -dname "CN=stubs" -ext "SAN=$san" \
    -storetype PKCS12 -keystore "$out/keystore.p12" -storepass stubs-only -keypass stubs-only >/dev/null 2>&1
"$keytool" -exportcert -alias stubs -keystore "$out/keystore.p12" -storepass stubs-only -file "$out/stubs.cer" >/dev/null 2>&1
"$keytool" -exportcert -rfc -alias stubs -keystore "$out/keystore.p12" -storepass stubs-only -file "$out/stubs.pem" >/dev/null 2>&1
"$keytool" -importcert -noprompt -alias stubs -file "$out/stubs.cer" -storetype PKCS12 \
    -keystore "$out/truststore.p12" -storepass stubs-only >/dev/null 2>&1
echo "$hosts" > "$stamp"
[ -f "$out/../hosts" ] || echo "127.0.0.1 localhost" > "$out/../hosts"
