#!/usr/bin/env bash
# Starts Xvfb on display :99 when no display is set, installing Debian's xvfb when absent.
set -euo pipefail
if [ -n "${DISPLAY:-}" ] && xdpyinfo >/dev/null 2>&1; then exit 0; fi
if ! command -v Xvfb >/dev/null || ! command -v xdpyinfo >/dev/null; then
	apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq xvfb x11-utils >/dev/null
fi
if ! DISPLAY=:99 xdpyinfo >/dev/null 2>&1; then
	nohup Xvfb :99 -screen 0 1600x1000x24 -nolisten tcp >/tmp/xvfb.log 2>&1 &
	for i in $(seq 1 50); do DISPLAY=:99 xdpyinfo >/dev/null 2>&1 && break; sleep 0.2; done
fi
