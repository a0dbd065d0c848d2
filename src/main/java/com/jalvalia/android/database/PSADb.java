/*
 * Defines the SQLite schema for the psa table of announcement records and builds and drops it.
 * DBHelper calls the static _onCreate through reflection when the database is first created. It
 * calls the instance onUpgrade on a fresh PSADb built with the no-argument constructor. The static
 * and instance column methods give the same order, so either can drive projections.
 */
package com.jalvalia.android.database;

import com.google.common.collect.ImmutableList;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;


import java.util.ArrayList;
import java.util.List;

final public class PSADb implements IBaseDb {

    public static final String ID = "_id";
    public static final String ANNOUNCEMENT_ID = "announcement_id";
    public static final String APPLICATION_NAME = "application_name";
    public static final String USER = "user";
    public static final String EXPIRATION_TIME = "expiration_time";
    public static final String MESSAGE = "message";
    public static final String OBJECT = "object";
    public static final String OBJECT_ID = "object_id";

    public static final String PSA = "psa";

    /**
     * AUTOINCREMENT keeps _id values from being reused after deletes. announcement_id,
     * expiration_time and message are NOT NULL, so inserts must supply them.
     */
    private static final String PSADB_CREATE = "create table " + PSA + "(" + ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + ANNOUNCEMENT_ID
            + " INTEGER NOT NULL, " + APPLICATION_NAME + " TEXT, " + USER + " TEXT, "
            + EXPIRATION_TIME + " TEXT NOT NULL, " + MESSAGE + " TEXT NOT NULL, " + OBJECT
            + " TEXT, " + OBJECT_ID + " INTEGER" + ");";

    private static final List<String> fields = new ArrayList<String>();

    public static List<String> _getColumns() {
        return ImmutableList.of(ID, ANNOUNCEMENT_ID, APPLICATION_NAME, USER, EXPIRATION_TIME, MESSAGE, OBJECT,
                OBJECT_ID);
    }

    /**
     * Must stay static with exactly one SQLiteDatabase parameter, because DBHelper finds it by
     * name through getDeclaredMethod.
     */
    public static void _onCreate(SQLiteDatabase db) {
        db.execSQL(PSADB_CREATE);
    }

    @Override
    public List<String> getColumns() {
        return ImmutableList.of(ID, ANNOUNCEMENT_ID, APPLICATION_NAME, USER, EXPIRATION_TIME, MESSAGE, OBJECT,
                OBJECT_ID);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(PSADB_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(PSADb.class.getSimpleName(), "Upgrading database from version " + oldVersion + " to "
                + newVersion + " which will remove destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + PSA);
        onCreate(database);
    }
}
