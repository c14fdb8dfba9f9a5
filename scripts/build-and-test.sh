#!/usr/bin/env bash
# Installs and starts what the tests need (MariaDB with the test database, bowtie, Xvfb),
# then builds the jar and runs the tests.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/setup-db.sh
bash scripts/start-xvfb.sh
xdpyinfo >/dev/null 2>&1 || export DISPLAY=:99
mvn -B package
