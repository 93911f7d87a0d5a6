#!/usr/bin/env bash
# Stand-in printer (not a device emulator): makes a pseudo serial pair with socat whose program end
# is /dev/PORTA (ttyUSB0 when no name is given) and runs stubs/impressora.c on the other end, which
# prints what arrives and answers the status requests. Returns and leaves both running.
# Use: bash stubs/impressora.sh [PORTA]
set -e
porta=${1:-ttyUSB0}
pasta=$(cd "$(dirname "$0")" && pwd)
gcc -o "$pasta/impressora" "$pasta/impressora.c"
socat pty,raw,echo=0,link=/dev/$porta EXEC:"$pasta/impressora" &
for i in $(seq 50); do [ -e /dev/$porta ] && break; sleep 0.1; done
echo "Impressora de teste em /dev/$porta"
