package com.jalvalia.android.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/** One local table: its columns, how it is created and how it is upgraded. */
public interface IBaseDb {
    List<String> getColumns();

    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
