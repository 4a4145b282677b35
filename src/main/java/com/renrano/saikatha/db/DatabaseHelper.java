/*
 * Reads and writes saikatha_tbl in a prebuilt SQLite database whose file name, dbName, is also the
 * asset name. onCreate builds no schema. onUpgrade deletes the database file and copies the asset
 * over it through copyDatabase. queryShayris, getFavouriteIds and updateFavourite each get a
 * database from the helper and close it before returning. copyDatabase writes to databasePath,
 * which the constructor sets.
 */
package com.renrano.saikatha.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrano.saikatha.utils.ShayriColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseHelper extends SQLiteOpenHelper {
	public final Context appContext;
	/**
	 * Used both as the helper's database name and as the asset name that copyDatabase reads.
	 */
	private static String dbName = "saikatha_v1";
	/**
	 * Static, so every instance shares it, and each constructor overwrites it with the database
	 * directory plus a trailing slash.
	 */
	private static String databasePath = null;

	public DatabaseHelper(Context context) {
		super(context, dbName, null, 1);
		appContext = context;
		// If getDatabasePath gives ".../databases/saikatha_v1", the parent is ".../databases", so
		// the stored path is ".../databases/".
		databasePath = context.getDatabasePath(dbName).getParent()
				+ "/";
	}

	/**
	 * tableType "0" with getId "1" returns the rows of one renrano_id; with any other getId it
	 * returns every row. tableType "1" places shayriMasterId into the IN clause as written, so it
	 * must be a comma-separated id list such as "3,7,12".
	 */
	public ArrayList<HashMap<String, String>> queryShayris(String tableType,
			String shayriMasterId, String getId) {
		ArrayList<HashMap<String, String>> list = new ArrayList();
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = null;
		if (tableType.equals("0")) {
			if (getId.equals("1"))
				c = db.rawQuery("SELECT * FROM saikatha_tbl where renrano_id = ?",
						new String[] { shayriMasterId });
			else
				c = db.rawQuery("SELECT * FROM saikatha_tbl", null);
		} else if (tableType.equals("1"))
			c = db.rawQuery((new StringBuilder(
					"SELECT * FROM saikatha_tbl where renrano_id in("))
					.append(shayriMasterId).append(")").toString(), null);
		// Each row becomes a map of four columns keyed by ShayriColumns names, in cursor order; a
		// query with no rows gives an empty list.
		if (c != null && c.moveToFirst()) {
			do {
				HashMap<String, String> map = new HashMap<String, String>();
				// String.valueOf turns a null id into the text "null", while the other three
				// columns keep a real null.
				map.put(ShayriColumns.SHAYRI_ID, String.valueOf(c.getString(c
                        .getColumnIndex(ShayriColumns.SHAYRI_ID))));
				map.put(ShayriColumns.SHAYRI, c.getString(c
                        .getColumnIndex(ShayriColumns.SHAYRI)));
				map.put(ShayriColumns.TITLE, c.getString(c
                        .getColumnIndex(ShayriColumns.TITLE)));
				map.put(ShayriColumns.FAVOURITE, c.getString(c
                        .getColumnIndex(ShayriColumns.FAVOURITE)));
				list.add(map);
			} while (c.moveToNext());
			c.close();
			db.close();
		} else {
			c.close();
			db.close();
		}
		return list;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldversion, int newVersion) {
		// The database file is deleted first and then replaced with the asset copy; any exception
		// from copyDatabase is caught and ignored.
		if (oldversion < newVersion) {
			File f = new File((new StringBuilder("/data/data/")
					.append(appContext.getPackageName()).append("/databases/")
					.append(dbName).toString()));
			if (f.exists())
				f.delete();
			try {
				copyDatabase();
			} catch (Exception exception) {
			}
		}
	}

	/**
	 * Streams the asset into databasePath + dbName, overwriting any existing file; read returns -1
	 * at end of stream, which ends the loop.
	 */
	public void copyDatabase() throws IOException {
		String outFileName = databasePath + dbName;
		InputStream inputstream = appContext.getAssets().open(dbName);
		OutputStream outputstream = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1048];
		int i;
		while ((i = inputstream.read(buffer)) > 0)
			outputstream.write(buffer, 0, i);
		outputstream.flush();
		outputstream.close();
		inputstream.close();
	}

	/**
	 * Both values are bound as arguments, so fav is stored as given for every row whose SHAYRI_ID
	 * matches shayriListId.
	 */
	public void updateFavourite(String fav, String shayriListId) {
		SQLiteDatabase db = getWritableDatabase();
		db
				.execSQL((new StringBuilder("UPDATE saikatha_tbl SET favourite= ?"))
						.append(" WHERE ")
						.append(ShayriColumns.SHAYRI_ID).append("=?")
						.toString(), new Object[] { fav, shayriListId });
		db.close();
	}

	/**
	 * Collects the SHAYRI_ID of every row whose favourite column is exactly 'Y', in cursor order,
	 * with no duplicate removal.
	 */
	public ArrayList<String> getFavouriteIds() {
		ArrayList<String> favList = new ArrayList<String>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM saikatha_tbl WHERE favourite= 'Y'", null);

		if (c != null && c.moveToFirst()) {
			do {
				favList.add(c.getString(c
                        .getColumnIndex(ShayriColumns.SHAYRI_ID)));
			} while (c.moveToNext());
			c.close();
			db.close();
		} else {
			c.close();
			db.close();
		}
		return favList;
	}
}
