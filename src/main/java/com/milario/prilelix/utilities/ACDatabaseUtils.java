/*
 * Copies the app's SQLite database file byte by byte into a file of the same name in the app's
 * private files directory, overwriting any earlier copy. Any failure is only printed as a stack
 * trace.
 */
package com.milario.prilelix.utilities;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 
 * Use to take db backup
 * 
 */
public class ACDatabaseUtils {

	private static final String DB_FILE_NAME = "prilelix.sqlite";

	public static void takeDatabaseBackup(Context context) {
		try {
			File db = context.getDatabasePath(DB_FILE_NAME);
			File pref = new File(context.getFilesDir()
					+ "/" + DB_FILE_NAME);

			byte[] buffer = new byte[1024];
			int length;
			FileInputStream inputStream = new FileInputStream(db);
			try {
				FileOutputStream outputStream = new FileOutputStream(pref);
				try {
					while ((length = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, length);
					}
				} finally {
					// The nested finally blocks close both streams even when a read or write
					// throws, output first and then input.
					outputStream.close();
				}
			} finally {
				inputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

}
