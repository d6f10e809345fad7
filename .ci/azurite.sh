#!/usr/bin/env bash
# Azurite for the blob store tests: installs it from npm into .ci/azurite (gitignored) when it is
# not there, starts its blob service on 127.0.0.1:10000 in the background with a temporary folder,
# and waits until it answers. Its pid is left in .ci/azurite/azurite.pid. Azurite 3.35 is the last
# that runs on Node 20.
set -euo pipefail
cd "$(dirname "$0")"

answers() { (exec 3<>/dev/tcp/127.0.0.1/10000) 2>/dev/null; }

if answers; then
  exit 0
fi
if [ ! -x azurite/node_modules/.bin/azurite-blob ]; then
  mkdir -p azurite
  npm install --prefix azurite --no-save --no-audit --no-fund --loglevel=error azurite@3.35.0 >/dev/null
fi
data=$(mktemp -d)
nohup azurite/node_modules/.bin/azurite-blob --blobHost 127.0.0.1 --blobPort 10000 --location "$data" \
  --silent --skipApiVersionCheck --disableTelemetry >"$data/azurite.log" 2>&1 </dev/null &
echo $! >azurite/azurite.pid
for _ in $(seq 1 60); do
  if answers; then
    exit 0
  fi
  sleep 0.5
done
echo "Azurite did not answer on 127.0.0.1:10000; its log:" >&2
cat "$data/azurite.log" >&2
exit 1
