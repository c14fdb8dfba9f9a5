#!/usr/bin/env bash
# Installs Debian's mariadb-server and bowtie when absent, starts MariaDB on 127.0.0.1:3306 and
# sets up the program's database SpliceGraph (user sgviewer/sgviewer) and the test database
# test (user test/tpass) with the reference schema. The test database is rebuilt with the test
# data on every run; --with-test-data loads the test data into SpliceGraph as well.
# Runs as root; can run again where it already ran.
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
schema="$root/src/main/resources/sql/reference_schema.sql"
data="$root/src/test/resources/test_reference_data.sql"

missing=""
command -v mariadbd >/dev/null || missing="$missing mariadb-server"
command -v bowtie >/dev/null || missing="$missing bowtie"
if [ -n "$missing" ]; then
	apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $missing >/dev/null
fi

# no systemd here: start the server directly and wait until it answers
if ! mariadb-admin ping >/dev/null 2>&1; then
	mkdir -p /run/mysqld /var/log/mysql && chown mysql:mysql /run/mysqld /var/log/mysql
	[ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql >/dev/null
	nohup setsid mariadbd --user=mysql --bind-address=127.0.0.1 --port=3306 \
		--log-error=/var/log/mysql/error.log >/dev/null 2>&1 </dev/null &
	for i in $(seq 1 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
	mariadb-admin ping >/dev/null
fi

mariadb <<-EOF
	CREATE DATABASE IF NOT EXISTS SpliceGraph;
	DROP DATABASE IF EXISTS test;
	CREATE DATABASE test;
	CREATE USER IF NOT EXISTS 'sgviewer'@'localhost' IDENTIFIED BY 'sgviewer';
	CREATE USER IF NOT EXISTS 'sgviewer'@'127.0.0.1' IDENTIFIED BY 'sgviewer';
	CREATE USER IF NOT EXISTS 'test'@'localhost' IDENTIFIED BY 'tpass';
	CREATE USER IF NOT EXISTS 'test'@'127.0.0.1' IDENTIFIED BY 'tpass';
	GRANT ALL ON SpliceGraph.* TO 'sgviewer'@'localhost', 'sgviewer'@'127.0.0.1';
	GRANT ALL ON test.* TO 'test'@'localhost', 'test'@'127.0.0.1';
EOF
mariadb SpliceGraph <"$schema"
mariadb test <"$schema"
mariadb test <"$data"
if [ "${1:-}" = "--with-test-data" ]; then
	mariadb SpliceGraph <"$data"
fi
