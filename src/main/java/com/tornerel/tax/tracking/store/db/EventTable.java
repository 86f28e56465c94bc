/*
 * Supplies the fixed events table name used when the table is created.
 */
package com.tornerel.tax.tracking.store.db;

public class EventTable {
    public static String getName() {
        return "events";
    }
}
