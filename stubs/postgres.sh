#!/bin/sh
# Stand-in for the host server's BAM database set-up: installs PostgreSQL from Debian's packages
# when missing, starts it on 127.0.0.1:5432 as the postgres user (never as root) and creates the
# role and database of stubs/x4server.properties (x4bam/x4bam, database x4bam) if missing.
# Running it again does no harm.
set -e

DB_NAME=x4bam
DB_USER=x4bam
DB_PASSWORD=x4bam
PORT=5432
CLUSTER=main

if [ "$(id -u)" -eq 0 ]; then
	as_root() { "$@"; }
	as_postgres() { runuser -u postgres -- "$@"; }
else
	as_root() { sudo "$@"; }
	as_postgres() { sudo -u postgres "$@"; }
fi

if ! command -v pg_ctlcluster >/dev/null 2>&1 || [ -z "$(ls /usr/lib/postgresql 2>/dev/null)" ]; then
	as_root apt-get update
	as_root env DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi

VERSION=$(ls /usr/lib/postgresql | sort -n | tail -n 1)

if ! pg_lsclusters -h | awk '{print $1 "/" $2}' | grep -qx "$VERSION/$CLUSTER"; then
	as_root pg_createcluster --port "$PORT" "$VERSION" "$CLUSTER" -- --auth-local=peer --auth-host=scram-sha-256
fi

if ! pg_lsclusters -h | awk '{print $1 "/" $2 " " $4}' | grep -qx "$VERSION/$CLUSTER online"; then
	# pg_ctlcluster runs the server as the cluster owner (postgres)
	as_root pg_ctlcluster "$VERSION" "$CLUSTER" start -- -o "-c listen_addresses=127.0.0.1 -c port=$PORT"
fi

i=0
until pg_isready -q -h 127.0.0.1 -p "$PORT"; do
	i=$((i + 1))
	if [ "$i" -ge 60 ]; then
		echo "PostgreSQL does not accept connections on 127.0.0.1:$PORT" >&2
		exit 1
	fi
	sleep 1
done

if [ "$(as_postgres psql -p "$PORT" -tAc "SELECT 1 FROM pg_roles WHERE rolname = '$DB_USER'")" != "1" ]; then
	as_postgres psql -p "$PORT" -v ON_ERROR_STOP=1 -c "CREATE ROLE $DB_USER LOGIN PASSWORD '$DB_PASSWORD'"
fi
if [ "$(as_postgres psql -p "$PORT" -tAc "SELECT 1 FROM pg_database WHERE datname = '$DB_NAME'")" != "1" ]; then
	as_postgres psql -p "$PORT" -v ON_ERROR_STOP=1 -c "CREATE DATABASE $DB_NAME OWNER $DB_USER"
fi

echo "PostgreSQL is running on 127.0.0.1:$PORT (database $DB_NAME, user $DB_USER)"
