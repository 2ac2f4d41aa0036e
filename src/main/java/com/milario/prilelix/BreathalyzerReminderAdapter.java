/*
 * Draws each breathalyser reminder as a row with its time, a bell and a delete icon, and handles
 * the edits made from those controls. The list given to the constructor is kept both by the
 * ArrayAdapter and in the reminders field, so sortReminders reorders the same items the adapter
 * shows. Each row change is persisted through the reminder model before the list is redrawn. Time
 * clashes are checked against the database through the owning activity's loadReminders.
 */
package com.milario.prilelix;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.models.BreathalyserTestReminder;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.dryjanuary.R;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class BreathalyzerReminderAdapter extends ArrayAdapter<BreathalyserTestReminder> {
	/**
	 * Typed as the activity rather than a plain Context so the time handler can call
	 * loadReminders.
	 */
	BreathalyserTestReminderActivity context;
	private List<BreathalyserTestReminder> reminders;
	
	public BreathalyzerReminderAdapter(BreathalyserTestReminderActivity context, List<BreathalyserTestReminder> values) {
        super(context, R.layout.breathalyzer_test_reminder_row, values);
        this.context = context;
        this.reminders = values;
        sortReminders();
    }
	
	// Orders reminders by time of day only
	void sortReminders() {
		// Each comparison copies only the hour and minute onto a calendar set to now, so stored
		// dates are ignored; a reminder at 21:30 yesterday sorts after one at 08:15 today.
		Collections.sort(reminders, new Comparator<BreathalyserTestReminder>(){
		     public int compare(BreathalyserTestReminder o1, BreathalyserTestReminder o2){
		    	 Calendar tempCalendar = Calendar.getInstance();
		    	 Calendar o1Calendar = Calendar.getInstance();
		    	 o1Calendar.setTime(o1.getTime());
		    	 tempCalendar.set(Calendar.HOUR_OF_DAY, o1Calendar.get(Calendar.HOUR_OF_DAY));
		    	 tempCalendar.set(Calendar.MINUTE, o1Calendar.get(Calendar.MINUTE));
		    	 Calendar o2Calendar = Calendar.getInstance();
		    	 o2Calendar.setTime(o2.getTime());
		    	 Calendar temp2Calendar = Calendar.getInstance();
		    	 temp2Calendar.set(Calendar.HOUR_OF_DAY, o2Calendar.get(Calendar.HOUR_OF_DAY));
		    	 temp2Calendar.set(Calendar.MINUTE, o2Calendar.get(Calendar.MINUTE));
		        return tempCalendar.compareTo(temp2Calendar);
		     }
		});
		// Sorting works on the list in place, so the view is told to redraw.
		notifyDataSetChanged();
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.breathalyzer_test_reminder_row, parent, false);
        final TypefacedTextView tv_time = (TypefacedTextView) rowView.findViewById(R.id.tv_time);
        ImageView iv_delete = (ImageView) rowView.findViewById(R.id.iv_delete);
        final ImageView iv_alarm = (ImageView) rowView.findViewById(R.id.iv_alarm);
        
        final BreathalyserTestReminder reminder = getItem(position);
        // Final because the edit handler below reuses it, keeping the reminder's own date when it
        // sets a new hour and minute.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(reminder.getTime());
        tv_time.setText(PrileLixProperties.currentTime.format(calendar.getTime()));
        iv_alarm.setImageResource((reminder.isShouldRemind()) ? R.drawable.bell_reminder_on : R.drawable.bell_reminder_off);
        
        iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog));
		        alertDialogBuilder.setTitle("Sure to delete this reminder?");
		        alertDialogBuilder.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialogInterface, int which) {
		    			// The reminder is deleted from storage before it leaves the adapter. If
		    			// that empties the list, checkAndStartDefaultAlarm supplies a reminder
		    			// that is added back in its place.
		    			reminder.delete(context);
		    			dialogInterface.dismiss();
		    			remove(reminder);
		    			if(getCount() == 0) {
		    				BreathalyserTestReminder newReminder = BreathalyserTestReminder.checkAndStartDefaultAlarm(context);
		    				add(newReminder);
		    			}
		    			notifyDataSetChanged();
		    		}
		    	});
		    	alertDialogBuilder.setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialogInterface, int which) {
		    			dialogInterface.dismiss();
		    		}
		    	});
		        alertDialogBuilder.show();
			}
		});
        
        iv_alarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Flips shouldRemind and swaps the bell image directly on this row, then saves, so
				// the list needs no redraw.
				if(reminder.isShouldRemind()) {
					iv_alarm.setImageResource(R.drawable.bell_reminder_off);
					reminder.setShouldRemind(false);
				} else {
					iv_alarm.setImageResource(R.drawable.bell_reminder_on);
					reminder.setShouldRemind(true);
				}
				reminder.persist(context, true);
			}
		});
        
        tv_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimePickerDialog timePickerDialog = new TimePickerDialog(context,
						new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						// The clash test reloads every stored reminder, this one included, so
						// choosing this reminder's current time again is reported as a duplicate.
						List<BreathalyserTestReminder> reminders = context.loadReminders();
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
							Toast.makeText(context, "Reminder already exist, please add a different time",
		                    		Toast.LENGTH_LONG).show();
						} else {
							// Only the hour and minute change on the existing calendar; the list
							// is redrawn here but not sorted again.
							calendar.set(Calendar.HOUR_OF_DAY, hour);
							calendar.set(Calendar.MINUTE, minute);
							reminder.setTime(calendar.getTime());
							reminder.persist(context, true);
							notifyDataSetChanged();
						}
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
	            timePickerDialog.show();
			}
		});
        
        return rowView;
    }
}
