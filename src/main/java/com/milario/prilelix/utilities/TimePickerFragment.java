/*
 * Shows a time picker dialog and hands the chosen time to the hosting activity, which must
 * implement TimePickedListener.
 */
package com.milario.prilelix.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	public interface TimePickedListener {
		public void onTimePicked(Calendar calendar);
	}

	private TimePickedListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Attaching to any other activity throws at once, with a message naming the required
			// interface.
			mListener = (TimePickedListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement " + TimePickedListener.class.getName());
		}
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		// Use the current time as the default values for the picker
		final Calendar c = Calendar.getInstance();
		final int hour = c.get(Calendar.HOUR_OF_DAY);
		final int minute = c.get(Calendar.MINUTE);

		// Create a new instance of TimePickerDialog and return it
		return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
	}

	@Override
	public void onTimeSet(final TimePicker view, final int hour, final int minute) {
		// Only hour and minute are set, so the calendar keeps today's date and the current seconds
		// and milliseconds.
		final Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		mListener.onTimePicked(c);
	}
}
