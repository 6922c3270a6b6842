#!/usr/bin/env bash
# Starts the app under Robolectric, with the promo server stand-in serving a folder of lists.
# Usage: bash start.sh [LISTS_DIR (default example-lists)] [offline]
set -e
cd "$(dirname "$0")"
lists=$(realpath "${1:-example-lists}")
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dlists="$lists" -Doffline="$([ "${2:-}" = offline ] && echo true || echo false)"
