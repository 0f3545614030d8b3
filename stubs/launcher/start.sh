#!/usr/bin/env bash
# Starts the app as its users do: the backend stand-in, then WelcomeActivity in Robolectric (stub.launcher.Start),
# following each screen until DesktopActivity shows its first list. Pictures of the screens go to target/screens/.
set -eu
cd "$(dirname "$0")/../.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED -cp "target/test-classes:target/classes:target/aar/classes.jar:$(cat target/classpath.txt)" stub.launcher.Start
