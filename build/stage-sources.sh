#!/bin/bash
# Copies src/main/java to <target>/staged-java, leaving out the paths listed in pom.xml's <waiting>
# (files or folders relative to src/main/java), so that only what compiles is built.
set -euo pipefail
T=${1:-target}; shift || true
rm -rf "$T/staged-java"; mkdir -p "$T"
cp -r src/main/java "$T/staged-java"
for p in $*; do rm -rf "$T/staged-java/$p"; done
