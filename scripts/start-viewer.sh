#!/usr/bin/env bash
# Starts the viewer in a working folder (default ./run) that holds SpliceSeqAnalyze.jar, after
# installing and starting what it needs: MariaDB with the SpliceGraph schema, bowtie, and Xvfb
# when no display is set. The jar is built when absent.
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
work="$(mkdir -p "${1:-$root/run}" && cd "${1:-$root/run}" && pwd)"
bash "$root/scripts/setup-db.sh"
bash "$root/scripts/start-xvfb.sh"
xdpyinfo >/dev/null 2>&1 || export DISPLAY=:99
[ -f "$root/target/SpliceSeqAnalyze.jar" ] || (cd "$root" && mvn -B -q -DskipTests package)
cp "$root/target/SpliceSeqAnalyze.jar" "$work/"
cd "$work"
exec java -jar SpliceSeqAnalyze.jar
