/*
 * Opens the version 1 events database and creates its table on first use. The body column holds
 * event JSON and created holds a millisecond time.
 */
package com.tornerel.tax.tracking.store.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventDbHelper extends SQLiteOpenHelper {
    public EventDbHelper(Context context, String dbName) {
        super(context, dbName, null, 1);
    }

    public static String getDbName() {
        return "tax_events.db";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses deleted ids, so id order follows insertion order.
        db.execSQL("CREATE TABLE " + EventTable.getName()
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, body TEXT NOT NULL, created INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
