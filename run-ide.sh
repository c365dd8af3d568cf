#!/bin/sh
# Launch the Eclipse IDE workbench with io.toro.coder.ui installed, as the product io.toro.coder.ui.ide (over the
# application org.eclipse.ui.ide.workbench; the product binds the Coder welcome page).
# It re-uses the exact bundle set Tycho resolved and materialized for the UI test run
# (tests/target/work/configuration/config.ini), minus the test harness and the test fragment.
# Usage: ./run-ide.sh [extra Eclipse args]   (needs a DISPLAY; WORKSPACE=dir to choose the workspace;
#        JAVA_OPTS="-Dname=value ..." passes system properties, e.g. -DintegrateDocsUrl=... -DsupportPortalUrl=...)
set -eu
here=$(cd "$(dirname "$0")" && pwd)
src="$here/tests/target/work/configuration/config.ini"
if [ ! -f "$src" ]; then
  echo "no test runtime yet: running 'mvn verify' first" >&2
  (cd "$here" && xvfb-run -a mvn -B -q -f releng/pom.xml verify)
fi
out="$here/target/ide"
rm -rf "$out/configuration"
mkdir -p "$out/configuration"
awk -v area="$out" '
  /^osgi\.bundles=/ {
    n = split(substr($0, 14), e, ","); s = ""
    for (i = 1; i <= n; i++)
      if (e[i] !~ /(tycho\.surefire|junit|opentest4j|io\.toro\.coder\.ui\.tests)/) s = s (s == "" ? "" : ",") e[i]
    print "osgi.bundles=" s; next }
  /^osgi\.dev=/ { next }                       # dev mode classpath was only for the test fragment
  /^osgi\.install\.area=/ { print "osgi.install.area=file\\:" area; next }
  { print }' "$src" > "$out/configuration/config.ini"
launcher=$(tr ',' '\n' < "$src" | grep -o 'file\\:[^@]*org\.eclipse\.equinox\.launcher[^@]*\.jar' | head -1 | sed 's/^file\\://')
# GLib's slice allocator can abort SWT/GTK under load ("GSlice: assertion failed")
export G_SLICE=always-malloc
exec java ${JAVA_OPTS:-} -Dosgi.clean=true -jar "$launcher" \
  -configuration "$out/configuration" -data "${WORKSPACE:-$out/workspace}" \
  -product io.toro.coder.ui.ide -nosplash -consoleLog "$@"
