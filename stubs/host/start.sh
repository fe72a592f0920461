#!/usr/bin/env bash
# The host's part, not the app's: the start. Builds the app and starts it under Robolectric from
# com.teltario.aihome.MainActivity with the stand-ins of stubs/host (com.teltario.host.AppStart),
# then runs the steps: given as arguments, read from a file (-f FILE), or typed at the prompt, one a
# line. After each step it prints the screen. -a CLASS starts another activity instead.
#
#   bash stubs/host/start.sh
#   bash stubs/host/start.sh 'tap Accept' 'wait 2s' 'screenshot target/welcome.png'
#   bash stubs/host/start.sh -f steps.txt
#
# Steps: tap TARGET | type TARGET = TEXT | scroll TARGET | slide TARGET | enter | back | menu ITEM |
# wait [N|Nms|Ns] | screenshot FILE.png | expect TEXT | push {JSON} | notification TEXT |
# router EVENT (wan-cable-out, wan-cable-in, wrong-setting, oom, ip-conflict) | start CLASS (another
# activity over the app's, as -a starts one first) | screen | quit
# (TARGET: an id as printed, or a text; TARGET in TEXT: that view in the row holding TEXT). The phone
# (stubs/host Phone) is on the router's Wi-Fi, and permission requests are allowed.
set -euo pipefail
cd "$(dirname "$0")/../.."
props=()
steps=()
file=
while [ $# -gt 0 ]; do
  case $1 in
    -f) file=$2; shift 2 ;;
    -a) props+=(-Dactivity="$2"); shift 2 ;;
    *) steps+=("$1"); shift ;;
  esac
done
if [ -n "$file" ]; then props+=(-Dsteps=@"$file")
elif [ ${#steps[@]} -gt 0 ]; then props+=(-Dsteps="$(printf '%s\n' "${steps[@]}")")
else props+=(-Dinteractive=true)
fi
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/host.classpath -Dmdep.includeScope=test >&2
# the JVM options of surefire's argLine in pom.xml
exec java -Xmx4g -Drobolectric.usePreinstrumentedJars=false -Djava.awt.headless=true "${props[@]}" \
  -cp "target/test-classes:target/classes:$(cat target/host.classpath)" \
  org.junit.runner.JUnitCore com.teltario.host.AppStart
