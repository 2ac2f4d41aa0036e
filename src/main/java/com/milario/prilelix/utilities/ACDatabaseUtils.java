package com.milario.prilelix.utilities;

import android.content.Context;
import android.os.Environment;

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
			File pref = new File(Environment.getExternalStorageDirectory()
					+ "/" + DB_FILE_NAME);

			byte[] buffer = new byte[1024];
			int length;
			FileInputStream inputStream = new FileInputStream(db);
			FileOutputStream outputStream = new FileOutputStream(pref);
			while ((length = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
			}
			outputStream.close();
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

}
