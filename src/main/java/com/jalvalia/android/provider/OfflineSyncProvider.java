/*
 * Exposes one SQLite table through the ContentProvider calls. Every operation ignores the Uri it
 * is given and goes straight to that table with the caller's projection, selection and arguments.
 * Each row holds the operation, the type name, the type and the data as text, together with the
 * request time, the HTTP status and the failure reason. The _id column autoincrements.
 */
package com.jalvalia.android.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The offline write queue: one table of client object writes made while offline, waiting for
 * OfflineSyncService to replay them.
 */
public class OfflineSyncProvider extends ContentProvider {

    public static final String AUTHORITY = "com.jalvalia.android.provider.offlinesync";
    public static final String TABLE = "offline_sync";
    public static final Uri OFFLINE_SYNC_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

    private static final String CREATE = "create table " + TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "request_id TEXT, client_object_operation TEXT, client_object_type_name TEXT, "
            + "client_object_type TEXT, client_object_data TEXT, request_time TEXT, "
            + "http_request_status TEXT, failure_reason TEXT);";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // The database version is 1; raising it runs onUpgrade, which drops the table and every
        // queued write in it before recreating the table empty.
        helper = new SQLiteOpenHelper(context, "jalvalia_offline_sync.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(CREATE);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                db.execSQL("drop table if exists " + TABLE);
                onCreate(db);
            }
        };
        // No database is opened here; the helper opens it on the first query or write.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Always reports a directory MIME type, because no Uri here selects a single row.
        return "vnd.android.cursor.dir/" + AUTHORITY + "." + TABLE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        // SQLite's insert returns -1 on failure, which becomes a null Uri; a new row id of 5 gives
        // OFFLINE_SYNC_URI with 5 appended.
        return id < 0 ? null : ContentUris.withAppendedId(OFFLINE_SYNC_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows removed; a null selection deletes every row.
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed; as with delete, a null selection matches every row.
        return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }
}
