#!/usr/bin/env bash
# Stand-in for the institution's servers (org API, device registration, update JSON, tally port).
# usage: stubs/server/start.sh <dir>
# Writes <dir>/hosts (the app's host names -> 127.0.0.1, for -Djdk.net.hosts.file) and
# <dir>/truststore.p12 (password changeit, for -Djavax.net.ssl.trustStore) trusting the stub's
# self-signed certificate, then starts stubs/server/server.py in the background unless it is
# already answering (any other stub server is stopped first). Ports 443 (https) and 2347 (tally
# TCP) need root, as on these machines.
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
DIR=${1:?dir}
mkdir -p "$DIR"
HOSTS="media.voicecast.example updates.example voice-server.example"
printf '127.0.0.1 localhost\n127.0.0.1 %s\n' "$HOSTS" > "$DIR/hosts"
if [ ! -f "$DIR/truststore.p12" ] || [ ! -f "$DIR/key.pem" ]; then
  rm -f "$DIR/truststore.p12"
  san=$(printf 'DNS:%s,' $HOSTS); san=${san%,}
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=voicecast stub" \
    -addext "subjectAltName=$san" -keyout "$DIR/key.pem" -out "$DIR/cert.pem" 2>/dev/null
  keytool -importcert -noprompt -alias stub -file "$DIR/cert.pem" -storetype PKCS12 \
    -keystore "$DIR/truststore.p12" -storepass changeit >/dev/null
fi
answering() { (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/2347) 2>/dev/null; }
if [ -f "$DIR/server.pid" ] && kill -0 "$(cat "$DIR/server.pid")" 2>/dev/null && answering; then
  exit 0
fi
# one stub server at a time: one started for another folder has another certificate
pkill -f 'server/server.py --cert' 2>/dev/null || true
sleep 0.2
nohup python3 "$HERE/server.py" --cert "$DIR/cert.pem" --key "$DIR/key.pem" \
  --data "$HERE/data.json" > "$DIR/server.log" 2>&1 &
echo $! > "$DIR/server.pid"
for _ in $(seq 50); do answering && exit 0; sleep 0.1; done
echo "stub server did not start, see $DIR/server.log" >&2
exit 1
