#!/bin/sh
# Makes the local server's self-signed certificate at build time (stubs/server, run by the pom):
# <out>/server.p12 (key and certificate, for the server) and <out>/truststore.p12 (the certificate
# only, for -Djavax.net.ssl.trustStore). The certificate names every host of stubs/hosts and every
# host the app's code writes in an https URL. Nothing is done when both files exist.
# Usage: make-cert.sh <project dir> <out dir> <keytool>
set -e
base=$1
out=$2
keytool=${3:-keytool}
[ -f "$out/server.p12" ] && [ -f "$out/truststore.p12" ] && exit 0
mkdir -p "$out"
rm -f "$out/server.p12" "$out/truststore.p12" "$out/server.cer"
hosts=$( { grep -v '^#' "$base/stubs/hosts" | awk '{ for (i = 2; i <= NF; i++) print $i }';
	grep -rhoE 'https?://[A-Za-z0-9.-]+' "$base/src/main/java" | sed -E 's#https?://##'; } | grep -E '^[A-Za-z0-9.-]+$' | sort -u)
san=""
for h in $hosts; do san="${san}dns:$h,"; done
san="${san}ip:127.0.0.1"
"$keytool" -genkeypair -keystore "$out/server.p12" -storetype PKCS12 -storepass localserver -alias localserver \
	-keyalg RSA -keysize 2048 -validity 3650 -dname "CN=evs.localserver.example, O=Local server" -ext "SAN=$san"
"$keytool" -exportcert -keystore "$out/server.p12" -storetype PKCS12 -storepass localserver -alias localserver -file "$out/server.cer"
"$keytool" -importcert -noprompt -keystore "$out/truststore.p12" -storetype PKCS12 -storepass localserver \
	-alias localserver -file "$out/server.cer"
