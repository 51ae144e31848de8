#!/usr/bin/env python3
"""Builds src/main/res/raw/data, the database the app ships, from database.sql beside this file.
usage: python3 src/main/sql/build_database.py"""
import os
import sqlite3

here = os.path.dirname(os.path.abspath(__file__))
target = os.path.join(here, '..', 'res', 'raw', 'data')

if os.path.exists(target):
    os.remove(target)
with open(os.path.join(here, 'database.sql'), encoding='utf-8') as f:
    sql = f.read()
db = sqlite3.connect(target)
db.executescript(sql)
db.commit()
db.close()
print('wrote', os.path.normpath(target))
