#!/bin/bash
# Starts the stand-ins in the background: the back end (stubs/server/server.js) on 8765 and the
# Firebase Realtime Database (firebase-server) on 5000; installs firebase-server when missing.
cd "$(dirname "$0")/server"
[ -d node_modules/firebase-server ] || npm install --no-audit --no-fund --loglevel=error
pgrep -f "stubs/server/server.js|node server.js 8765" >/dev/null || setsid nohup node server.js 8765 > /tmp/stub-server.log 2>&1 < /dev/null &
pgrep -f "firebase-server -p 5000" >/dev/null || setsid nohup node_modules/.bin/firebase-server -p 5000 -a 127.0.0.1 > /tmp/stub-firebase.log 2>&1 < /dev/null &
for i in $(seq 1 50); do
  (exec 3<>/dev/tcp/127.0.0.1/8765) 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/5000) 2>/dev/null && exit 0
  sleep 0.2
done
echo "stand-ins did not start" >&2; exit 1
