package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for ActiveAndroid (com.activeandroid.ActiveAndroid): initialize opens the library's
 * database, Application.db, and dispose closes it.
 */
public final class ActiveAndroid {
    private static SQLiteDatabase sDatabase;

    public static synchronized void initialize(Context context) {
        if (sDatabase == null) {
            // Unlike ActiveAndroid, this creates no tables for models.
            sDatabase = context.openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
        }
    }

    public static synchronized void dispose() {
        if (sDatabase != null) {
            sDatabase.close();
            sDatabase = null;
        }
    }
}
