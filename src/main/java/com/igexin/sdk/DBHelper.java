/*
 * Opens push.db at schema version 1 with three tables. The query, insert, update and delete
 * wrappers take column names and values as parallel arrays, which become an AND-joined equality
 * clause.
 */
package com.igexin.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		// Version 1; raising it calls onUpgrade, which leaves the tables unchanged.
		super(context, "push.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table table_message2 (key text primary key, info text, appid text, messageid text, taskid text, createtime text)");
		db.execSQL("create table table_appinfo (appid text primary key, packagename text, bind integer)");
		// downloadid has no key, so recording the same id twice stores two rows.
		db.execSQL("create table table_download (downloadid integer, packagename text, url text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private static String where(String[] whereColumns) {
		// For example, {"appid","bind"} gives appid=? and bind=?; the values array must match it
		// in order and length, and at least one column name is needed.
		return String.join("=? and ", whereColumns) + "=?";
	}

	public Cursor query(String table, String[] whereColumns, String[] whereValues, String[] columns, String orderBy) {
		// The database opens lazily on first use, and the caller must close the returned cursor.
		return getReadableDatabase().query(table, columns, where(whereColumns), whereValues, null, null, orderBy);
	}

	public long insert(String table, ContentValues values) {
		return getWritableDatabase().insert(table, null, values);
	}

	public int update(String table, ContentValues values, String[] whereColumns, String[] whereValues) {
		return getWritableDatabase().update(table, values, where(whereColumns), whereValues);
	}

	public int delete(String table, String[] whereColumns, String[] whereValues) {
		return getWritableDatabase().delete(table, where(whereColumns), whereValues);
	}
}
