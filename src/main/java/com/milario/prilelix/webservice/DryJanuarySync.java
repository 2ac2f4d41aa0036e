/*
 * Saves one day's drink entry through DatabaseSync on a new thread, so drinkDataSync returns
 * before the database is touched. If a row already exists for the date, it is updated. Otherwise a
 * new row is inserted with a freshly generated UUID and the current time as its creation date. The
 * public constants are fixed int codes from -1 to 2.
 */
package com.milario.prilelix.webservice;

import android.content.Context;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.persistence.DatabaseSync;
import com.milario.prilelix.utilities.functions.CurrentStatus;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

public class DryJanuarySync {
	
	public static final int INCOMPLETE = -1;
	public static final int DID_DRINK = 0;
	public static final int DID_NOT_DRINK = 1;
	public static final int NO_DATA = 2;
	
	public DryJanuarySync(int dataFlag,Context context){
		this.context = context;
	}
	
	private Context context;
	
	/**
	 * The parameters are final because the anonymous thread reads them. Nothing is returned or
	 * called back, so the caller cannot learn whether the write succeeded.
	 */
	public void drinkDataSync(final PrileLixProperties.ACDidNotDrinkResponseType response,final String notes,final int numberOfTimesDrank, final Date drinkDate){
		Thread mythread = new Thread(){
			@Override
			public void run(){
				
				DatabaseSync db = new DatabaseSync(context);
				if(db.drinkDataExistsForDate(drinkDate)){
					//update
					HashMap<String, Object> values = db.getValuesFromDrinkDate(drinkDate, new String[]{ "uuid", "created_date" });
					String uuid = (String)values.get("uuid");
					
					try {
						Date createdDate = PrileLixProperties.dateFormat.parse((String)values.get("created_date"));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
										
					db.updateDrinkFreeData(response.value, notes, numberOfTimesDrank, drinkDate, true);
					
				}else{
					//insert
					String uuid = CurrentStatus.generateUuid(context); 
					// Taken when the thread runs, not when drinkDataSync was called.
					Date createdDate = new Date();
					
					db.insertDrinkFreeData(response.value, notes, numberOfTimesDrank, drinkDate, createdDate, uuid, true);
				}
				
			}
		};
		
		mythread.start();
	}
}
