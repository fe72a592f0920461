/*
 * Opens the app's SQLite database through one shared helper whose schema has a single traffic
 * table. That table holds tx and rx totals with a timestamp, keyed by network MAC, device MAC, app
 * and category. getInstance builds the helper on the first call at schema version 1 and returns
 * that same object afterwards.
 */
package com.teltario.network;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBHelper extends SQLiteOpenHelper {
	private static MyDBHelper instance;
	private Context context = null;
	private final String createTableSql = "CREATE TABLE traffic(" +
            "network_mac TEXT NOT NULL," +
            "mac TEXT NOT NULL," +
            "app_name TEXT NOT NULL," +
            "cat_name TEXT NOT NULL," +
            "timestamp UNSIGNED BIG INT NOT NULL DEFAULT 0," +
            "tx UNSIGNED BIG INT NOT NULL DEFAULT 0," +
            "rx UNSIGNED BIG INT NOT NULL DEFAULT 0" +
            ");";
	
	private MyDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
    }
	
	/**
	 * Later calls ignore their context and dbName and return the helper built by the first call.
	 */
	public static MyDBHelper getInstance(Context context, String dbName) {
		if(instance==null) {
			instance = new MyDBHelper(context, dbName, null, 1);
        }
		
		return instance;
    }
	
	@Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }
	
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int version = oldVersion;
         
        // Steps up one version at a time so each upgrade case runs in order; the case for version
        // 1 makes no changes.
        while (version < newVersion) {
            switch (version) {
                case 1:
                    break;
            }
             
            version += 1;
        }
    }
}
