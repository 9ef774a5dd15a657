package com.solbetro.roprocam.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

/**
 * The firmware version of the camera each downloaded file came from, keyed by local file name.
 */
public class TableFileTypeUtil {
	static final String TABLE = "filetype";
	private TableDownloadFileInfoUtil.DBHelper helper;

	public TableFileTypeUtil(Context context) {
		helper = new TableDownloadFileInfoUtil.DBHelper(context);
	}

	public void insert(String version, String localname) {
		ContentValues values = new ContentValues();
		values.put("localname", localname);
		values.put("version", version);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	/**
	 * Local file name to version (null when none was known).
	 */
	public HashMap<String, String> query() {
		HashMap<String, String> map = new HashMap<String, String>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(TABLE, new String[]{"localname", "version"},
				null, null, null, null, null);
		while (cursor.moveToNext()) {
			map.put(cursor.getString(0), cursor.getString(1));
		}
		cursor.close();
		db.close();
		return map;
	}
}
