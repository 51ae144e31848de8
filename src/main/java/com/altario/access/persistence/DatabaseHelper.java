/*
 * Gives access to the prepared database through SQLiteOpenHelper.
 */
package com.altario.access.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database file "database" that FileManager copies from res/raw/data into the app's
 * databases directory. The schema and seed rows ship with that file (src/main/sql/database.sql),
 * whose user_version is this helper's version, so nothing is created or upgraded here.
 */
class DatabaseHelper extends SQLiteOpenHelper {

    DatabaseHelper(Context context) {
        // If this version is ever higher than the file's user_version, SQLiteOpenHelper calls the
        // empty onUpgrade and then stamps the new version, leaving the schema as it was.
        super(context, "database", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
