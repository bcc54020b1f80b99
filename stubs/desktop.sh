#!/usr/bin/env bash
# Stand-in for the user's desktop and its notification area (system tray): on a machine with no
# display it starts Xvfb and trayer (Debian packages xvfb, trayer) on a free display, runs the
# command with DISPLAY set, then stops both. With DISPLAY already set it just runs the command.
# Usage: stubs/desktop.sh CMD [ARGS...]
set -u
if [ -n "${DISPLAY:-}" ]; then
    exec "$@"
fi
n=90
while [ -e "/tmp/.X$n-lock" ] || [ -e "/tmp/.X11-unix/X$n" ]; do n=$((n + 1)); done
Xvfb ":$n" -screen 0 1280x1024x24 -nolisten tcp >/dev/null 2>&1 &
xvfb=$!
export DISPLAY=":$n"
for _ in $(seq 50); do [ -e "/tmp/.X11-unix/X$n" ] && break; sleep 0.1; done
trayer --edge top --align right --widthtype pixel --width 100 --height 24 >/dev/null 2>&1 &
tray=$!
sleep 1
"$@"
rc=$?
kill "$tray" "$xvfb" 2>/dev/null
wait "$tray" "$xvfb" 2>/dev/null
exit $rc
