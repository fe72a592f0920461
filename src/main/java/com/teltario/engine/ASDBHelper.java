/*
 * Opens or creates the TrafficAnalyzer SQLite database, whose single table holds per-app traffic
 * counters (tx, rx) keyed by network MAC, client MAC, app and category, with a timestamp.
 */
package com.teltario.engine;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ASDBHelper extends SQLiteOpenHelper {
    private Context context;
    private final String createSql = "CREATE TABLE traffic(network_mac TEXT NOT NULL,mac TEXT NOT NULL,app_name TEXT NOT NULL,cat_name TEXT NOT NULL,timestamp UNSIGNED BIG INT NOT NULL DEFAULT 0,tx UNSIGNED BIG INT NOT NULL DEFAULT 0,rx UNSIGNED BIG INT NOT NULL DEFAULT 0);";

    public ASDBHelper(Context context) {
        // Passes version 100 to SQLiteOpenHelper; onCreate runs only when the database file does
        // not yet exist.
        super(context, "TrafficAnalyzer", null, 100);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createSql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for(int i = oldVersion; i < newVersion; ++i) {
        }

    }
}
