#!/usr/bin/env bash
# Starts the app under Robolectric for a person to try (see README): LaunchActivity on a fresh
# install, with the stub server of stubs/server answering the app's host names. Commands on stdin.
# Builds first with Maven, then runs java directly so that stdin reaches the session.
set -euo pipefail
cd "$(dirname "$0")/.."
STUB=target/stub
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test \
  -Dmdep.outputFile=target/test.classpath </dev/null
bash stubs/server/start.sh "$STUB"
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.createActivityContexts=true --add-opens=java.base/java.io=ALL-UNNAMED \
  -Djdk.net.hosts.file="$STUB/hosts" -Djavax.net.ssl.trustStore="$STUB/truststore.p12" \
  -Djavax.net.ssl.trustStorePassword=changeit \
  -cp "target/test-classes:target/classes:$(cat target/test.classpath)" \
  org.junit.runner.JUnitCore cn.renridex.voice.AppSession
