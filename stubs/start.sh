#!/usr/bin/env bash
# Starts the program with its stand-ins: the radio stand-in (F24K or F25H) on one end of a socat
# pseudo-terminal pair, whose other end the program lists as its port, and the DR-1000 gateway
# stand-in on 127.0.0.1:2323. The stand-ins end with the program.
# Use: bash stubs/start.sh [F24K|F25H]      (no desktop: xvfb-run -a bash stubs/start.sh)
set -eu
cd "$(dirname "$0")/.."
model=${1:-F24K}
dir=/tmp/callanex
mkdir -p "$dir"
mvn -q test-compile
socat pty,raw,echo=0,link="$dir/ttyA" pty,raw,echo=0,link="$dir/ttyB" &
pids=$!
trap 'kill $pids 2>/dev/null' EXIT
sleep 1
java -cp target/test-classes stubs.F2xRadio "$model" "$dir/ttyB" &
pids="$pids $!"
java -cp target/test-classes stubs.DR1000Gateway &
pids="$pids $!"
mvn -q exec:exec@app -Dserial.ports="$dir/ttyA"
