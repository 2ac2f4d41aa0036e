/*
 * Turns a list of Appointment rows into list items for either the upcoming or the past tab of
 * AppointmentsActivity. The backing list is sorted by date. When it is empty, a placeholder
 * appointment with id -1 is added so the list shows a message row instead of nothing. Each real
 * row loads its contact, shows date, time, provider and location, and lets the user switch the
 * reminder on or off, saving the change at once; upcoming rows also open the details fragment.
 */
package com.milario.prilelix;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.models.Appointment;
import com.milario.prilelix.models.AppointmentContact;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.dryjanuary.R;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class AppointmentsAdapter extends ArrayAdapter<Appointment> {
	private boolean upcoming;
	private AppointmentsActivity appointmentsActivity;
	/**
	 * The same list the ArrayAdapter holds, so add and remove through the adapter change it, and
	 * sorting it here reorders what is shown.
	 */
	private List<Appointment> appointments;

	public AppointmentsAdapter(AppointmentsActivity appointmentsActivity,
	                           List<Appointment> appointments, boolean upcoming) {
		super(appointmentsActivity, R.layout.appointment_row, appointments);
		this.appointmentsActivity = appointmentsActivity;
		this.appointments = appointments;
		this.upcoming = upcoming;
		// Sorts by Appointment date ascending, so every real appointment needs a non-null date.
		Collections.sort(this.appointments, new Comparator<Appointment>() {
			@Override
			public int compare(Appointment appointment1, Appointment appointment2) {
				return appointment1.getDate().compareTo(appointment2.getDate());
			}
		});
		// An empty list gets one placeholder whose id is set to -1, the marker getView and
		// updateAppointmentsList look for; getCount is then 1, not 0.
		if (this.appointments.isEmpty()) {
			Appointment appointment = new Appointment();
			add(appointment);
			appointment.setId(-1);
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) appointmentsActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call instead of reusing the passed view, since the
		// placeholder returns a different view and rows hide parts of themselves.
		view = inflater.inflate(R.layout.appointment_row, parent, false);
		ImageView calendar = (ImageView) view.findViewById(R.id.iv_calendar);
		TextView date = (TypefacedTextView) view.findViewById(R.id.tv_month);
		TextView day = (TypefacedTextView) view.findViewById(R.id.tv_date);
		TextView providerName = (TypefacedTextView) view.findViewById(R.id.tv_providerName);
		TextView appointmentTime = (TypefacedTextView) view.findViewById(R.id.tv_time);
		TextView location = (TypefacedTextView) view.findViewById(R.id.tv_location);
		final TypefacedTextView reminderTime = (TypefacedTextView) view.findViewById(R.id.tv_reminderTime);
		LinearLayout bellContainer = (LinearLayout) view.findViewById(R.id.ll_notificationHolder);
		final ImageView bell = (ImageView) view.findViewById(R.id.iv_bell);
		final Appointment appointment = getItem(position);

		// The placeholder becomes a centred grey message filling the list, worded for the current
		// tab.
		if (appointment.getId() == -1) {
			TextView noAppointmentsTab = new TypefacedTextView(getContext());
			AbsListView.LayoutParams params;
			params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
			noAppointmentsTab.setGravity(Gravity.CENTER);
			noAppointmentsTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			noAppointmentsTab.setTextColor(Color.parseColor("#999797"));
			noAppointmentsTab.setLayoutParams(params);
			noAppointmentsTab.setText(upcoming ? "You don't have any upcoming appointments" : "No history of appointments");
			return noAppointmentsTab;
		} else {
			// The contact is looked up by its uuid each time a row is drawn and is attached to the
			// appointment, so the details fragment opened below sees it.
			AppointmentContact appointmentContact = new AppointmentContact();
			appointmentContact.setUuid(appointment.getContactUuid());
			appointmentContact.getModel(appointmentsActivity, "uuid");
			appointment.setContact(appointmentContact);
			Calendar c = Calendar.getInstance();
			c.setTime(appointment.getDate());
			if (upcoming) {
				RelativeLayout appointmentRow = (RelativeLayout) view.findViewById(R.id.rl_appointmentHolder);

				appointmentRow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						appointmentsActivity.getSupportFragmentManager().beginTransaction()
								.replace(android.R.id.content, new AppointmentDetailsFragment(appointment, appointmentsActivity.appointmentsAdapter),
										"VIEW_APPOINTMENT_FRAGMENT")
								.commit();
					}
				});

				// Only upcoming rows open details; today's appointments get the green calendar and
				// later ones the blue one.
				if (DateUtils.isToday(c.getTimeInMillis())) {
					calendar.setImageResource(R.drawable.appointments_calendar_green);
				} else {
					calendar.setImageResource(R.drawable.appointments_calendar_blue);
					view.setClickable(false);
				}
			} else {
				// Past rows get the grey calendar and hide the bell, so their reminder cannot be
				// toggled from the list.
				calendar.setImageResource(R.drawable.appointments_calendar_gray);
				bellContainer.setVisibility(View.GONE);
			}
			date.setText(c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()));
			day.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
			providerName.setText(appointmentContact.getName());
			appointmentTime.setText(PrileLixProperties.currentTime.format(c.getTime()));
			// Location shows only when the organisation name is non-null, not blank and not the
			// literal text "null"; otherwise the view is hidden.
			if (appointmentContact.getOrganizationName() != null && appointmentContact.getOrganizationName().trim().length() > 0
					&& !appointmentContact.getOrganizationName().equalsIgnoreCase("null"))
				location.setText(appointmentContact.getOrganizationName());
			else location.setVisibility(View.GONE);
			if (appointment.isShouldRemind()) {
				bell.setImageResource(R.drawable.bell_reminder_on);
				reminderTime.setText(appointment.getRemindByText());
			} else {
				bell.setImageResource(R.drawable.bell_reminder_off);
				reminderTime.setText("Do Not Remind");
			}
			bellContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Tapping the bell flips the reminder flag, redraws the icon and label the
					// same way as above, and persists the appointment straight away.
					appointment.setShouldRemind(!appointment.isShouldRemind());
					if (appointment.isShouldRemind()) {
						bell.setImageResource(R.drawable.bell_reminder_on);
						reminderTime.setText(appointment.getRemindByText());
					} else {
						bell.setImageResource(R.drawable.bell_reminder_off);
						reminderTime.setText("Do Not Remind");
					}
					appointment.persist(appointmentsActivity, true);
				}
			});

			return view;
		}
	}

	/**
	 * Resets the mode flag and tidies the list after outside changes. A leading placeholder is
	 * dropped once real rows exist, the rows are sorted again, and a placeholder is added back if
	 * the list is empty. For example, with the placeholder plus one added appointment, the count
	 * is 2, the placeholder at index 0 is removed, and the single appointment is shown.
	 */
	public void updateAppointmentsList(boolean upcoming) {
		this.upcoming = upcoming;
		if (getCount() > 1 && getItem(0).getId() == -1) {
			remove(getItem(0));
		}
		Collections.sort(appointments, new Comparator<Appointment>() {
			@Override
			public int compare(Appointment appointment1, Appointment appointment2) {
				return appointment1.getDate().compareTo(appointment2.getDate());
			}
		});
		if (appointments.isEmpty()) {
			Appointment appointment = new Appointment();
			add(appointment);
			appointment.setId(-1);
		}

		notifyDataSetChanged();
	}
}
