/*
 * SQLite-backed event queue. add inserts a row and counts it, loadBatch reads the oldest rows by
 * id, and remove deletes rows by id and decrements the count. eventCount tracks only rows added or
 * removed through this object, not rows already in the table. The shown callers run these methods
 * on the DbWorker thread.
 */
package com.tornerel.tax.tracking.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tornerel.tax.tracking.store.db.DbManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 本地事件队列 (SQLite 表, 值都以参数传入)
 */
public class EventStore {
    public final DbManager dbManager = new DbManager();
    public AtomicInteger eventCount = new AtomicInteger();

    public void add(String body) {
        ContentValues values = new ContentValues();
        values.put("body", body);
        values.put("created", System.currentTimeMillis());
        // insert returns -1 on failure, so the counter grows only for stored rows.
        if (dbManager.dbHelper.getWritableDatabase().insert(dbManager.tableName, null, values) != -1) {
            eventCount.incrementAndGet();
        }
    }

    /**
     * 最早的若干条事件, 以 id 为键
     */
    public Map<Long, String> loadBatch(int limit) {
        // LinkedHashMap keeps the id order when iterated.
        Map<Long, String> events = new LinkedHashMap<>();
        SQLiteDatabase db = dbManager.dbHelper.getReadableDatabase();
        // Ordering by the autoincrement id returns the oldest rows first, capped at limit, and
        // try-with-resources closes the cursor.
        try (Cursor cursor = db.query(dbManager.tableName, new String[]{"id", "body"}, null, null,
                null, null, "id", String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                events.put(cursor.getLong(0), cursor.getString(1));
            }
        }
        return events;
    }

    public void remove(Iterable<Long> ids) {
        SQLiteDatabase db = dbManager.dbHelper.getWritableDatabase();
        for (Long id : ids) {
            // Counts only rows actually deleted, so removing an id that is already gone leaves the
            // counter unchanged.
            if (db.delete(dbManager.tableName, "id = ?", new String[]{String.valueOf(id)}) > 0) {
                eventCount.decrementAndGet();
            }
        }
    }
}
