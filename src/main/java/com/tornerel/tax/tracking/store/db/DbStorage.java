/*
 * Opens a private SharedPreferences file named with the given name prefixed by tax_events_.
 */
package com.tornerel.tax.tracking.store.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 事件库旁的键值存储 (记录上一次上传时间)
 */
public class DbStorage {
    public final SharedPreferences prefs;

    public DbStorage(Context context, String name) {
        prefs = context.getSharedPreferences("tax_events_" + name, Context.MODE_PRIVATE);
    }
}
