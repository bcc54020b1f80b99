#!/usr/bin/env bash
# Starts the built ObteRel (obterel/target/obterel.jar) with the ICBox stand-in: socat makes a
# pseudo-terminal pair, the program sees one end as the serial port /tmp/obterel-icbox, and
# stubs/IcBoxDevice.java answers on the other end, reading control lines from this terminal.
# The program runs in the working folder given by OBTEREL_DIR (default: run/ in the project),
# under stubs/desktop.sh when there is no display. Ending the stand-in (Ctrl-D) ends the program.
set -u
root=$(cd "$(dirname "$0")/.." && pwd)
jar="$root/obterel/target/obterel.jar"
[ -f "$jar" ] || { echo "Build first: stubs/desktop.sh mvn -B verify" >&2; exit 1; }
[ -n "${DISPLAY:-}" ] || exec "$root/stubs/desktop.sh" "$0" "$@"
porta=/tmp/obterel-icbox
work=${OBTEREL_DIR:-$root/run}
mkdir -p "$work"
socat pty,raw,echo=0,link=$porta pty,raw,echo=0,link=$porta-dispositivo &
socat=$!
for _ in $(seq 50); do [ -e $porta-dispositivo ] && break; sleep 0.1; done
(cd "$work" && PATH="$root/stubs/bin:$PATH" exec java -Dgnu.io.rxtx.SerialPorts=$porta -jar "$jar") &
app=$!
java "$root/stubs/IcBoxDevice.java" $porta-dispositivo
kill $app 2>/dev/null
wait $app
kill $socat 2>/dev/null
