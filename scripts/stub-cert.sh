#!/usr/bin/env bash
# Build step: the certificate of the stand-in server (stubs/server) and the trust store that
# the test JVM is given. Filled in with the server.
set -euo pipefail
