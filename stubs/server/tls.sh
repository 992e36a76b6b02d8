#!/usr/bin/env bash
# Makes the stand-in server's self-signed certificate, with every name of ./hosts as a SAN, and a
# trust store holding it for the JVM that runs the app (-Djavax.net.ssl.trustStore).
#   $1  output folder: server.p12 (key + certificate) and truststore.p12; both with password changeit
set -euo pipefail
out=$1 here=$(dirname "$0")
[ -f "$out/truststore.p12" ] && exit 0
mkdir -p "$out"
san=$(awk '!/^#/ && NF >= 2 { printf "%sdns:%s", (n++ ? "," : ""), $2 }' "$here/hosts"),ip:127.0.0.1
keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in server" \
  -ext "SAN=$san" -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias stand-in -keystore "$out/server.p12" -storepass changeit -file "$out/stand-in.cer"
keytool -importcert -noprompt -alias stand-in -file "$out/stand-in.cer" -keystore "$out/truststore.p12" \
  -storetype PKCS12 -storepass changeit
