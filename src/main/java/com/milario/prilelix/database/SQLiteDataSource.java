/*
 * Wraps one SQLiteHelper per instance and hands out its readable or writable database handles;
 * createDatabase prepares the file and then closes the helper, and close releases it.
 */
package com.milario.prilelix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

/**
 * Provides access to the sqlite database.
 *
 */
public class SQLiteDataSource {

    private SQLiteHelper dbHelper;

    public SQLiteDataSource(Context context) {
        dbHelper = new SQLiteHelper(context);
    }

    public void close() {
        dbHelper.close();
    }

    public void createDatabase() throws IOException {
        // Closing right after setup means the next open call reopens the helper's database.
        dbHelper.createDataBase();
        dbHelper.close();
    }

    public SQLiteDatabase openReadableDatabase() throws IOException
    {
        return dbHelper.getReadableDatabase();
    }

    public SQLiteDatabase openWritableDatabase() throws IOException
    {
        return dbHelper.getWritableDatabase();
    }
}
