#!/usr/bin/env bash
# Starts the server stand-in (StubServer.java) on 127.0.0.1:80 and :443 in the background, unless it
# is running already; returns once both ports answer. The first run makes a self-signed certificate
# for the app's hosts and the trust store .run/truststore.p12 (password changeit).
# Usage: stubs/server/start.sh [stop|status]    (log: stubs/server/.run/server.log)
set -euo pipefail
here="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
run="$here/.run"
pidfile="$run/server.pid"
hosts="api-main.example api-backup.example tipsapp.example appserver.example billing-api.example app-backend.example"

running() { [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; }
answers() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
ready() { running && answers 80 && answers 443; }

mkdir -p "$run"
exec 9>"$run/lock"
flock 9

case "${1:-start}" in
  stop)
    if running; then
      pid="$(cat "$pidfile")"
      kill "$pid"
      for _ in $(seq 100); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    fi
    rm -f "$pidfile"
    echo "stub server stopped"
    exit 0 ;;
  status)
    if ready; then echo "stub server running (pid $(cat "$pidfile"))"; exit 0; fi
    echo "stub server not running"; exit 1 ;;
  start) ;;
  *) echo "usage: $0 [stop|status]" >&2; exit 2 ;;
esac

if ready; then
  echo "stub server already running (pid $(cat "$pidfile"))"
  exit 0
fi
if running; then kill "$(cat "$pidfile")"; sleep 1; fi
rm -f "$pidfile"
if answers 80 || answers 443; then
  echo "port 80 or 443 on 127.0.0.1 is taken by another program" >&2
  exit 1
fi

if [ ! -f "$run/server.p12" ]; then
  san="$(for h in $hosts; do printf 'dns:%s,' "$h"; done)ip:127.0.0.1"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=api-main.example, O=stub server" -ext "SAN=$san" \
    -keystore "$run/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit 2>/dev/null
  keytool -exportcert -rfc -alias stub -keystore "$run/server.p12" -storepass changeit \
    -file "$run/server.crt" 2>/dev/null
  rm -f "$run/truststore.p12"
fi
if [ ! -f "$run/truststore.p12" ]; then
  keytool -importcert -noprompt -alias stub -file "$run/server.crt" \
    -keystore "$run/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi

if [ ! -f "$run/classes/StubServer.class" ] || [ "$here/StubServer.java" -nt "$run/classes/StubServer.class" ]; then
  rm -rf "$run/classes"
  javac -d "$run/classes" "$here/StubServer.java"
fi

setsid nohup java -Djava.awt.headless=true -cp "$run/classes" StubServer "$here" \
  </dev/null >"$run/server.log" 2>&1 9>&- &
for _ in $(seq 300); do
  if ready; then
    echo "stub server started (pid $(cat "$pidfile")), log $run/server.log"
    exit 0
  fi
  sleep 0.1
done
echo "stub server did not start; log $run/server.log:" >&2
tail -n 20 "$run/server.log" >&2
exit 1
