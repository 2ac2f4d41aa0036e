package com.milario.prilelix.utilities;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExtractDatabase {

	private Context context;
    public ExtractDatabase(Context context) {
        this.context = context;
    }
	
	
    /**
     * Copies prilelix.sqlite to outFileName, or to prilelix.db at the external storage root
     * when outFileName is null. An existing file at the destination is overwritten.
     */
    public File extractDatabase(String outFileName) throws IOException {
	     //The app's local db is the source of the copy
	     File applicationDatabaseFile = context.getDatabasePath("prilelix.sqlite");
	    
	     File databaseExtracted = null;

	     if (outFileName == null){
	    	 databaseExtracted = new File(Environment.getExternalStorageDirectory() + "/prilelix.db");
	     }    else {databaseExtracted = new File(outFileName);}
	    

	     // Copies in 1 KB chunks. Only length bytes are written each time, so a short final read
	     // is copied exactly.
	     byte[] buffer = new byte[1024];
	     int length;
	     FileInputStream fis = new FileInputStream(applicationDatabaseFile);
	     try {
	         FileOutputStream fos = new FileOutputStream(databaseExtracted);
	         try {
	             while ((length = fis.read(buffer)) != -1) {
	                 fos.write(buffer, 0, length);
	             }
	         } finally {
	             //Close the streams
	             fos.close();
	         }
	     } finally {
	         fis.close();
	     }
	     return databaseExtracted;
	}

}
