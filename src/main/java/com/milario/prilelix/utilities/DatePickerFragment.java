/*
 * Shows a date picker opened at a given date, with later days blocked, and reports the picked day
 * to the host activity. onAttach binds the activity as DatePickedListener, onCreateDialog seeds
 * the dialog from selectedDate, and onDateSet forwards the result.
 */
package com.milario.prilelix.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

@SuppressLint("ValidFragment")
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	Date selectedDate;
	public DatePickerFragment(Date selectedDate) {
		this.selectedDate = selectedDate;
	}

	@Override
	public void onAttach(Activity a) {
	    super.onAttach(a);
	    try {
	    	// The host must implement DatePickedListener, or attaching fails with a
	    	// ClassCastException naming it.
	    	mListener = (DatePickedListener) a;
	    } catch (ClassCastException e) {
	      throw new ClassCastException(a.toString() + " must implement " +
	          DatePickedListener.class.getName());
	    }
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Calendar c = Calendar.getInstance();
		c.setTime(selectedDate);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
		dialog.getDatePicker().setMaxDate(new Date().getTime());
		return dialog;
	}

	public interface DatePickedListener {
		public void onDatePicked(Calendar date);
	}

	private DatePickedListener mListener;

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Built from the current moment, so only year, month and day are replaced and the time of
		// day stays as it is now.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, day);
		mListener.onDatePicked(c);
	}
}
