#!/usr/bin/env bash
# Starts the issue index (8983) and the journal index (8984), each a Solr 3.6.2 in its own JVM on
# loopback, unless it already answers, and waits until both answer. Stop them with solr/stop.sh.
set -euo pipefail
cd "$(dirname "$0")"
lib=lib
war=$lib/solr-3.6.2.war
runner=$lib/jetty-runner-9.4.53.v20231009.jar
[ -f "$war" ] || mvn -B -q dependency:copy -Dartifact=org.apache.solr:solr:3.6.2:war -DoutputDirectory=$lib
[ -f "$runner" ] || mvn -B -q dependency:copy -Dartifact=org.eclipse.jetty:jetty-runner:9.4.53.v20231009 -DoutputDirectory=$lib

answers() {
    curl -sf -o /dev/null "http://127.0.0.1:$1/solr/select?q=*:*&rows=0"
}

for index in issue:8983 journal:8984; do
    name=${index%:*}
    port=${index#*:}
    if ! answers "$port"; then
        nohup java -Xmx256m -Dsolr.solr.home="$name" -jar "$runner" --host 127.0.0.1 --port "$port" \
            --path /solr "$war" < /dev/null > "$name.log" 2>&1 &
        echo $! > "$name.pid"
    fi
done

for port in 8983 8984; do
    for i in $(seq 120); do
        answers "$port" && break
        [ "$i" = 120 ] && { echo "Solr on $port does not answer, see solr/*.log" >&2; exit 1; }
        sleep 1
    done
done
