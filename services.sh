#!/bin/sh
# Installeaza (cand lipsesc) si porneste PostgreSQL si CUPS; reface baza pos si coada POS.
set -e
cd "$(dirname "$0")"
if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1 || ! command -v cupsd >/dev/null || ! command -v lpr >/dev/null; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql cups cups-bsd
fi

# PostgreSQL: rol si baza pos, schema incarcata din nou
pg_lsclusters -h | grep -q . || pg_createcluster "$(ls /usr/lib/postgresql | sort -n | tail -1)" main
# un server oprit brusc lasa blocarea socket-ului; cu clusterul oprit ea e veche
pg_lsclusters -h | while read ver name port status rest; do
    if [ "$status" = down ]; then rm -f "/var/run/postgresql/.s.PGSQL.$port.lock"; pg_ctlcluster "$ver" "$name" start; fi
done
until runuser -u postgres -- psql -qc 'select 1' >/dev/null 2>&1; do sleep 1; done
runuser -u postgres -- psql -tAc "select 1 from pg_roles where rolname = 'pos'" | grep -q 1 \
    || runuser -u postgres -- psql -qc "create role pos login password 'pos'"
runuser -u postgres -- psql -tAc "select 1 from pg_database where datname = 'pos'" | grep -q 1 \
    || runuser -u postgres -- createdb -O pos pos
PGPASSWORD=pos psql -q -v ON_ERROR_STOP=1 -h localhost -U pos pos \
    -c 'drop schema public cascade' -c 'create schema public' -f conf/schema.sql

# CUPS: coada bruta POS catre ce asculta pe portul 9100, coada implicita
pidof cupsd >/dev/null || cupsd
until lpstat -r 2>/dev/null | grep -q "is running"; do sleep 1; done
lpadmin -p POS -E -v socket://localhost:9100 -m raw 2>/dev/null
lpadmin -d POS
cancel -a POS 2>/dev/null || true
