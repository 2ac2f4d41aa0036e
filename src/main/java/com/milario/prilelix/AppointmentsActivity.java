/*
 * Lists the user's appointments in an upcoming tab and a past tab, each backed by a new
 * AppointmentsAdapter over rows read from the local appointments table. Each tab click queries the
 * database again and swaps in a new adapter. The add button, or an appointment passed in the
 * starting intent, opens a fragment over the whole content area and hands it the adapter current
 * at that moment. Back closes those fragments first, and permission results are kept in static
 * flags on them.
 */
package com.milario.prilelix;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.models.Appointment;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.prilelix.utilities.slidingmenu.SlidingMenuBuilderConcrete;
import com.milario.prilelix.utilities.PermissionManager;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.List;

public class AppointmentsActivity extends ActivityBase {
	private ListView appointmentsList;
	private TypefacedTextView upcomingTab, pastTab;
	private ImageButton home, menu;
	/**
	 * Reassigned on every tab switch; the adapter reads it when a row is tapped, so the details
	 * fragment gets whichever adapter is showing then.
	 */
	AppointmentsAdapter appointmentsAdapter;
	private List<Appointment> appointments;

	@Override
	public boolean enableHomeIconActionSlidingMenu() {
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The tags match those used when the two fragments are added; each visible one is removed,
		// and the default Back runs only when neither is visible.
		Fragment addAppointmentFragment = getSupportFragmentManager().findFragmentByTag("ADD_APPOINTMENT_FRAGMENT");
		Fragment viewAppointmentFragment = getSupportFragmentManager().findFragmentByTag("VIEW_APPOINTMENT_FRAGMENT");
		boolean shouldGoBack = true;

		if (addAppointmentFragment != null && addAppointmentFragment.isVisible()) {
			getSupportFragmentManager().beginTransaction().remove(addAppointmentFragment).commit();
			shouldGoBack = false;
		}
		if (viewAppointmentFragment != null && viewAppointmentFragment.isVisible()) {
			getSupportFragmentManager().beginTransaction().remove(viewAppointmentFragment).commit();
			shouldGoBack = false;
		}
		if (shouldGoBack)
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appointments);

		appointments = new ArrayList<Appointment>();
		upcomingTab = (TypefacedTextView) findViewById(R.id.tv_upcomingTab);
		pastTab = (TypefacedTextView) findViewById(R.id.tv_pastTab);
		home = (ImageButton) findViewById(R.id.ibHome);
		menu = (ImageButton) findViewById(R.id.ibMenu);
		appointmentsList = (ListView) findViewById(R.id.lv_appointmentsList);
		// The selected tab is disabled so tapping it again does nothing; the upcoming tab starts
		// selected.
		upcomingTab.setEnabled(false);
		pastTab.setEnabled(true);

		home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(AppointmentsActivity.this, ACHomeActivity.class);
				// Home is started without history and this screen finishes, so neither stays on
				// the back stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
				finish();
			}
		});

		menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleMenu();
			}
		});

		upcomingTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				upcomingTab.setEnabled(false);
				pastTab.setEnabled(true);
				upcomingTab.setBackgroundColor(Color.parseColor("#3F3D3D"));
				pastTab.setBackgroundColor(Color.parseColor("#777676"));
				// The constructor already sorts the rows and adds the empty-list placeholder;
				// updateAppointmentsList then sets the mode again and refreshes the list.
				appointmentsList.setAdapter(appointmentsAdapter = new AppointmentsAdapter(AppointmentsActivity.this,
						getAppointments(true), true));
				appointmentsAdapter.updateAppointmentsList(true);
			}
		});

		pastTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				upcomingTab.setEnabled(true);
				pastTab.setEnabled(false);
				upcomingTab.setBackgroundColor(Color.parseColor("#777676"));
				pastTab.setBackgroundColor(Color.parseColor("#3F3D3D"));
				appointmentsList.setAdapter(appointmentsAdapter = new AppointmentsAdapter(AppointmentsActivity.this,
						getAppointments(false), false));
				appointmentsAdapter.updateAppointmentsList(false);
			}
		});

		((LinearLayout) findViewById(R.id.ll_addAppointment)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaces the whole content area under the tag onBackPressed looks for, and
				// passes the adapter now showing.
				getSupportFragmentManager().beginTransaction()
						.replace(android.R.id.content, new AddAppointmentFragment(appointmentsAdapter),
								"ADD_APPOINTMENT_FRAGMENT")
						.commit();
			}
		});

		// The first display is the upcoming tab; no update call is needed because the constructor
		// has already sorted the rows and taken the upcoming flag.
		appointmentsList.setAdapter(appointmentsAdapter = new AppointmentsAdapter(AppointmentsActivity.this, getAppointments(true), true));

		if (getIntent().getSerializableExtra("appointment") != null) {
			Appointment appointment = (Appointment) getIntent().getSerializableExtra("appointment");
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new AppointmentDetailsFragment(appointment, appointmentsAdapter),
					"VIEW_APPOINTMENT_FRAGMENT").commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				toggleMenu();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PermissionManager.REQUEST_ID:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// A contacts grant sets the flag; a denial or cancelled request leaves it
					// unchanged.
					AddAppointmentFragment.contactPermissionGranted = true;
					Toast.makeText(getApplicationContext(), "You can now pick contacts from phone while creating an appointment.", Toast.LENGTH_LONG).show();
				}
				break;
			// The call flag is set either way: true on a grant, false on a denial or an empty
			// result.
			case 1074:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					AppointmentDetailsFragment.callPermissionGranted = true;
					Toast.makeText(getApplicationContext(), "You can now access the call feature.", Toast.LENGTH_LONG).show();
				} else {
					AppointmentDetailsFragment.callPermissionGranted = false;
				}
				break;
		}
	}

	@Override
	public Class<?> setSlidingMenu() {
		return SlidingMenuBuilderConcrete.class;
	}

	/**
	 * Returns non-archived appointments dated on or after the current local time for the upcoming
	 * tab, or strictly before it for the past tab, oldest first; one dated exactly now counts as
	 * upcoming. Rows for which getModel returns null are skipped. Any exception is printed and
	 * reported to analytics, and the rows read so far, possibly none, are still returned.
	 */
	private List<Appointment> getAppointments(boolean forUpcomingTab) {
		List<Appointment> appointments = new ArrayList<Appointment>();
		SQLiteDatabase writableDatabase = null;
		Cursor cursor = null;

		try {
			writableDatabase = (new SQLiteDataSource(this)).openWritableDatabase();
			// Both sides are turned into the same date-time text form in SQL, so the comparison
			// and the ordering use the leading date-time part of the stored date.
			cursor = writableDatabase.rawQuery("SELECT * FROM appointments WHERE archived = 0 AND strftime('%Y-%m-%d %H:%M:%S',DATETIME(SUBSTR(date,0,20))) "
					+ (forUpcomingTab ? ">=" : "<") + " DATETIME('now','localtime') ORDER BY DATETIME(SUBSTR(date,0,20))", null);
			while (cursor.moveToNext()) {
				Appointment appointment = new Appointment().getModel(this, cursor);
				if (appointment != null) appointments.add(appointment);
			}
		} catch (Exception e) {
			e.printStackTrace();
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(this, e);
		} finally {
			// Closing in finally releases the cursor and the database on the failure path too.
			if (cursor != null) cursor.close();
			if (writableDatabase != null) writableDatabase.close();
		}
		return appointments;
	}
}
