#!/usr/bin/env bash
# Starts the app under Robolectric as the launcher would and writes target/screen.png. The stub
# config server answers for config-host.example, pointed at by the JVM's hosts file and trust store.
# Usage: bash start.sh [photo file]   (a photo is delivered as a VIEW intent)
set -eu
cd "$(dirname "$0")"
photo=${1:+$(realpath "$1")}
t=$PWD/target/start
mkdir -p "$t"
if [ ! -f "$t/trust.p12" ]; then
  keytool -genkeypair -keystore "$t/server.p12" -storetype PKCS12 -storepass changeit -alias config \
    -keyalg RSA -dname CN=config-host.example -ext SAN=dns:config-host.example -validity 3650
  keytool -exportcert -keystore "$t/server.p12" -storepass changeit -alias config -file "$t/server.cer"
  keytool -importcert -noprompt -keystore "$t/trust.p12" -storetype PKCS12 -storepass changeit \
    -alias config -file "$t/server.cer"
fi
java stubs/server/ConfigServer.java 443 "$t/server.p12" changeit stubs/server/www &
server=$!
trap 'kill $server' EXIT
mvn -q test -Dtest=StartApp -Dstart.args="-Djavax.net.ssl.trustStore=$t/trust.p12 -Djavax.net.ssl.trustStorePassword=changeit \
  -Dphoto=$photo"
