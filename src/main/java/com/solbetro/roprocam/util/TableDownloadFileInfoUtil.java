/*
 * Stores and reads rows for downloaded camera files in an SQLite table, opening the database for
 * each call and closing it before returning. DBHelper owns the download.db file and creates both
 * this table and TableFileTypeUtil's in one onCreate, so whichever class opens the database first
 * sets up both.
 */
package com.solbetro.roprocam.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The table of camera files downloaded to the phone: name, time and size as the camera listed
 * them, and the local file name.
 */
public class TableDownloadFileInfoUtil {
	static final String TABLE = "downloadfile";
	private DBHelper helper;

	public TableDownloadFileInfoUtil(Context context) {
		helper = new DBHelper(context);
	}

	public void insert(String name, String time, String size, String localname) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("time", time);
		values.put("size", size);
		values.put("localname", localname);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.insert(TABLE, null, values);
		db.close();
	}

	public List<SDCardFileEntity> queryDownloadFile() {
		List<SDCardFileEntity> list = new ArrayList<SDCardFileEntity>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// No order is given, so rows come back in whatever order SQLite returns them.
		Cursor cursor = db.query(TABLE, new String[]{"name", "time", "size", "localname"},
				null, null, null, null, null);
		while (cursor.moveToNext()) {
			SDCardFileEntity entity = new SDCardFileEntity();
			entity.setName(cursor.getString(0));
			entity.setTime(cursor.getString(1));
			entity.setSize(cursor.getString(2));
			entity.setLocalname(cursor.getString(3));
			list.add(entity);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Deletes the rows whose column (a name of this table, e.g. "localname") holds value.
	 */
	public void deleteOne(String column, String value) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// column is pasted into the SQL while value is bound as a parameter, and every matching
		// row is deleted.
		db.delete(TABLE, column + "=?", new String[]{value});
		db.close();
	}

	/**
	 * Holds this table and TableFileTypeUtil's.
	 */
	static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context) {
			super(context, "download.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Nothing but _id is unique, so inserting the same file twice keeps two rows.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " name TEXT, time TEXT, size TEXT, localname TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TableFileTypeUtil.TABLE
					+ " (localname TEXT PRIMARY KEY, version TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
