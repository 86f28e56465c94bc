/*
 * Plain holder grouping the helper, side storage, table name and worker used by the event store.
 */
package com.tornerel.tax.tracking.store.db;

public class DbManager {
    public EventDbHelper dbHelper;
    public DbStorage storage;
    public String tableName;
    public DbWorker worker;
}
