package com.jalvalia.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Delegates schema work to static methods on the db class passed in, found by name through
 * reflection.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String TAG = DBHelper.class.getSimpleName();
	private Class mBasedb;

	public DBHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version, Class<?> cls) {
		super(context, dbName, factory, version);
		mBasedb = cls;
	}

	// Delegates table creation to the static _onCreate of the given db class via reflection
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// Finds a static _onCreate whose parameter type is exactly the runtime class of db. A
			// rename or a different signature lands in the catch below.
			Method method = mBasedb.getDeclaredMethod("_onCreate", db.getClass());
			method.invoke(mBasedb, db);
		} catch (Exception e) {
			// Errors are only logged, so opening continues with the table not created.
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// onUpgrade is the IBaseDb instance method, so it is called on an instance of the db class
			Method method = mBasedb.getDeclaredMethod("onUpgrade", SQLiteDatabase.class, int.class, int.class);
			method.invoke(mBasedb.getDeclaredConstructor().newInstance(), db, oldVersion, newVersion);
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}
}
