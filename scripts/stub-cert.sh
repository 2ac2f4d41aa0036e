#!/usr/bin/env bash
# Build step: the certificate of the stand-in server (stubs/server) and the trust store that
# the test JVM is given. $1 is the build directory. The key store holds one key whose certificate
# names every host of stubs/server/hosts (a *.example wildcard would not cover portal.app.example);
# the trust store holds that certificate. Both use the password changeit. Nothing is done when
# both files are already there and newer than the hosts file.
set -euo pipefail
out="$1/stub-server"
keystore="$out/server.p12"
truststore="$out/truststore.jks"
hosts="$(dirname "$0")/../stubs/server/hosts"
if [ -f "$truststore" ] && [ "$keystore" -nt "$hosts" ]; then
  exit 0
fi
san="$(awk '$1 == "127.0.0.1" && $2 != "localhost" { printf "%sdns:%s", sep, $2; sep = "," }' "$hosts")"
mkdir -p "$out"
rm -f "$keystore" "$truststore" "$out/server.cer"
keytool -genkeypair -noprompt -alias stub-server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=stand-in server" -ext "SAN=$san" \
  -keystore "$keystore" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -noprompt -alias stub-server -keystore "$keystore" -storetype PKCS12 \
  -storepass changeit -file "$out/server.cer"
keytool -importcert -noprompt -alias stub-server -file "$out/server.cer" \
  -keystore "$truststore" -storetype PKCS12 -storepass changeit
rm -f "$out/server.cer"
