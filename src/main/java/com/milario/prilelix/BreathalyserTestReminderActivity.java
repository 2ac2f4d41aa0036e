/*
 * Shows the stored breathalyser test reminders in a list and lets the user add one through a time
 * picker. loadReminders reads the non-archived rows from the local database on each call. onCreate
 * hands that list to a BreathalyzerReminderAdapter, and the add handler calls it again to check
 * for a clash before saving. A new reminder is persisted first and then added to the adapter and
 * re-sorted, which keeps the database and the list in step.
 */
package com.milario.prilelix;

import android.app.TimePickerDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.models.BreathalyserTestReminder;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BreathalyserTestReminderActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bac_test_reminder);
		
		ImageView iv_add = (ImageView) findViewById(R.id.iv_add);
		FrameLayout fl_addBtnHolder = (FrameLayout) findViewById(R.id.fl_addBtnHolder);
		iv_add.setColorFilter(Color.parseColor("#008AFF"));
		ListView lv_reminders = (ListView) findViewById(R.id.lv_reminders);
		// Final so the picker callback below can add to it; the adapter sorts the loaded list by
		// time of day when it is built.
		final BreathalyzerReminderAdapter adapter = new BreathalyzerReminderAdapter(this, loadReminders());
		lv_reminders.setAdapter(adapter);
		
		fl_addBtnHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Calendar currentTime = Calendar.getInstance();
				
				// The picker opens at the current hour and minute in 12-hour mode, since the last
				// argument is false.
				TimePickerDialog timePickerDialog = new TimePickerDialog(BreathalyserTestReminderActivity.this,
						new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						// Checks against the reminders stored in the database, not the adapter's
						// list, and treats any saved reminder with the same hour and minute as a
						// clash whatever its date, so 07:30 is refused when 07:30 is stored for
						// any day.
						List<BreathalyserTestReminder> reminders = loadReminders();
						Calendar modelTimeCalendar;
						BreathalyserTestReminder reminderModel;
						boolean same = false;
						for (int i=0; i<reminders.size(); i++) {
							reminderModel = reminders.get(i);
							modelTimeCalendar = Calendar.getInstance();
							modelTimeCalendar.setTime(reminderModel.getTime());
							if(hour==modelTimeCalendar.get(Calendar.HOUR_OF_DAY) && minute==modelTimeCalendar.get(Calendar.MINUTE)) {
								same = true;
								break;
							}
						}
						if(same) {
							Toast.makeText(getApplicationContext(), "Reminder already exist, please add a different time",
		                    		Toast.LENGTH_LONG).show();
						} else {
							// Only the hour and minute change, so the new reminder keeps the date
							// and seconds of the moment the add button was pressed.
							currentTime.set(Calendar.HOUR_OF_DAY, hour);
							currentTime.set(Calendar.MINUTE, minute);
							BreathalyserTestReminder reminderModel1 = new BreathalyserTestReminder();
							reminderModel1.setTime(currentTime.getTime());
							reminderModel1.setShouldRemind(true);
							reminderModel1.setUuid(CurrentStatus.generateUuid(BreathalyserTestReminderActivity.this));
							reminderModel1.persist(BreathalyserTestReminderActivity.this, true);
							adapter.add(reminderModel1);
							adapter.sortReminders();
						}
					}
				}, currentTime.get(Calendar.HOUR_OF_DAY), currentTime.get(Calendar.MINUTE), false);
	            timePickerDialog.show();
			}
		});
	}

	/**
	 * Protected so the adapter in this package can call it. On any error the exception is logged
	 * and reported, and the list gathered so far is returned, possibly empty. The cursor and
	 * database are closed in every case.
	 */
	protected List<BreathalyserTestReminder> loadReminders() {
		List<BreathalyserTestReminder> reminders = new ArrayList<BreathalyserTestReminder>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = new SQLiteDataSource(this).openWritableDatabase();
			cursor = db.rawQuery("SELECT * FROM breathalyser_test_reminders " +
					"WHERE archived = 0", null);
			while(cursor.moveToNext()) {
                reminders.add((BreathalyserTestReminder)
                		new BreathalyserTestReminder().getModel(this, cursor));
			}
		} catch (Exception err) {
			err.printStackTrace();
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(this, err);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return reminders;
	}
}
