/*
 * Opens the app's SQLite file "TL.DB" at schema version 2 and hands table creation and every
 * version upgrade to DatabaseSchema, so schema changes are made there.
 */
package com.zenratec.loom.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private final static String LOG_TAG = DatabaseHelper.class.getName();

    public DatabaseHelper(Context context) {
        super(context, "TL.DB", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DatabaseSchema.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DatabaseSchema.onUpgrade(db, oldVersion, newVersion);
    }
}
