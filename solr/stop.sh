#!/usr/bin/env bash
# Stops the Solr instances that solr/start.sh started, by the PIDs it recorded.
cd "$(dirname "$0")"
for pidfile in issue.pid journal.pid; do
    [ -f "$pidfile" ] && kill "$(cat "$pidfile")" 2>/dev/null
    rm -f "$pidfile"
done
exit 0
