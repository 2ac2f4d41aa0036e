/*
 * Shows a weekly grid of preferred days and hours, and stores the user's choices through either
 * UserCravingsBL or PreferredDrinkingDaysBL, chosen on every call by SolutionType.isClinical().
 * onCreateView binds the seven day rows, then viewDisplay disables every clock button and calls
 * buildViewForDay for each stored day. buildViewForDay ticks that day, enables its clock and
 * prints AM and PM hour summaries. Ticking a day stores a marker row when the day has no hours;
 * unticking deletes the day's rows and greys its clock, and either action registers a weekly alarm
 * and a nudge. A clock button opens a 24-hour popup whose hourCheckedListener collects changes in
 * the shared selectedTimes and deselectedTimes lists, which only the OK button writes to storage
 * before the day row is rebuilt.
 */
package com.milario.prilelix.personalpreferences.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.common.receivers.SetPreferredDateTimeSundayReceiver;
import com.milario.prilelix.personalpreferences.bl.PreferredDrinkingDaysBL;
import com.milario.prilelix.personalpreferences.bl.UserCravingsBL;
import com.milario.prilelix.personalpreferences.model.PreferredDrinkingDaysModel;
import com.milario.prilelix.utilities.DateFunctions;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.NudgeFunctions;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * This fragment shows user preferred date and time
 */
public class PreferedDateTime extends Fragment {

	/**
	 * AM and PM summary labels, one pair per day row. buildViewForDay fills them, and the untick
	 * branch of dayCheckedListener blanks them.
	 */
	TypefacedTextView sundayAmTimeText;
	TypefacedTextView mondayAmTimeText;
	TypefacedTextView tuesdayAmTimeText;
	TypefacedTextView wednesdayAmTimeText;
	TypefacedTextView thursdayAmTimeText;
	TypefacedTextView fridayAmTimeText;
	TypefacedTextView saturdayAmTimeText;
	TypefacedTextView sundayPmTimeText;
	TypefacedTextView mondayPmTimeText;
	TypefacedTextView tuesdayPmTimeText;
	TypefacedTextView wednesdayPmTimeText;
	TypefacedTextView thursdayPmTimeText;
	TypefacedTextView fridayPmTimeText;
	TypefacedTextView saturdayPmTimeText;

	/**
	 * Day row checkboxes. All seven share dayCheckedListener, which tells them apart by view id.
	 */
	CheckBox sundayCheckBox;
	CheckBox mondayCheckBox;
	CheckBox tuesdayCheckBox;
	CheckBox wednesdayCheckBox;
	CheckBox thursdayCheckBox;
	CheckBox fridayCheckBox;
	CheckBox saturdayCheckBox;

	/**
	 * The hour picker currently open, if any. popupWindow dismisses an older one before replacing
	 * it, and both popup buttons dismiss the popup through this field.
	 */
	PopupWindow timePickerPopup = null;
	/**
	 * Hours the OK button must make sure are stored for the popup's day. popupWindow seeds it with
	 * the hours already stored, so it holds old and new hours together, and hourCheckedListener
	 * edits it as boxes change.
	 */
	List<Integer> selectedTimes = new ArrayList<Integer>();
	/**
	 * Hours unticked in the current popup session; OK deletes any of them that are stored.
	 * popupWindow clears it each time a picker opens.
	 */
	List<Integer> deselectedTimes = new ArrayList<Integer>();
	/**
	 * Day number of the open popup, 1 for Sunday through 7 for Saturday, the same numbering as
	 * java.util.Calendar's DAY_OF_WEEK. The OK handler reads it after popupWindow has returned.
	 */
	int selectedWeekDay = 0;

	/**
	 * Hour checkboxes for hours 0 to 23 of the current popup. popupWindow rebinds them each time
	 * it inflates a picker, so they stay null until the first popup opens, and checkBoxView must
	 * not run before then.
	 */
	CheckBox hour0CheckBox;
	CheckBox hour1CheckBox;
	CheckBox hour2CheckBox;
	CheckBox hour3CheckBox;
	CheckBox hour4CheckBox;
	CheckBox hour5CheckBox;
	CheckBox hour6CheckBox;
	CheckBox hour7CheckBox;
	CheckBox hour8CheckBox;
	CheckBox hour9CheckBox;
	CheckBox hour10CheckBox;
	CheckBox hour11CheckBox;
	CheckBox hour12CheckBox;
	CheckBox hour13CheckBox;
	CheckBox hour14CheckBox;
	CheckBox hour15CheckBox;
	CheckBox hour16CheckBox;
	CheckBox hour17CheckBox;
	CheckBox hour18CheckBox;
	CheckBox hour19CheckBox;
	CheckBox hour20CheckBox;
	CheckBox hour21CheckBox;
	CheckBox hour22CheckBox;
	CheckBox hour23CheckBox;
    /**
     * Clock buttons that open the hour picker. While its day is unticked, a button is made
     * unclickable and given the disabled icon.
     */
    ImageButton sundayClockButton;
    ImageButton mondayClockButton;
    ImageButton tuesdayClockButton;
    ImageButton wednesdayClockButton;
    ImageButton thursdayClockButton;
    ImageButton fridayClockButton;
    ImageButton saturdayClockButton;
	/**
	 * Returns a fresh fragment with no arguments set.
	 */
	public static Fragment newInstance(Context context) {
		PreferedDateTime preferedDateTime = new PreferedDateTime();
		return preferedDateTime;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.prefered_date_time,
				null);
		// In clinical mode the title shows the cravings subtitle string; otherwise the layout's
		// own title text stays.
		if (SolutionType.isClinical()) {
			TypefacedTextView titleTxt = (TypefacedTextView) v.findViewById(R.id.tv_drinkingTimeTitle);
			titleTxt.setText(getString(R.string.CRAVINGS_SUB_TITLE));
		}

		TypefacedTextView weekDayTxtView;
		weekDayTxtView = (TypefacedTextView) v.findViewById(R.id.tvSunday);
		weekDayTxtView = (TypefacedTextView) v.findViewById(R.id.tvMonday);
		weekDayTxtView = (TypefacedTextView) v.findViewById(R.id.tvTuesday);
		weekDayTxtView = (TypefacedTextView) v.findViewById(R.id.tvWednesday);
		weekDayTxtView = (TypefacedTextView) v.findViewById(R.id.tvThursday);
		weekDayTxtView = (TypefacedTextView) v.findViewById(R.id.tvFriday);
		weekDayTxtView = (TypefacedTextView) v.findViewById(R.id.tvSaturday);

		// The summary labels must be bound before viewDisplay runs at the end of this method,
		// because buildViewForDay writes into them.
		sundayAmTimeText = (TypefacedTextView) v.findViewById(R.id.tvTimeAMSunday);
		mondayAmTimeText = (TypefacedTextView) v.findViewById(R.id.tvTimeAMMonday);
		tuesdayAmTimeText = (TypefacedTextView) v.findViewById(R.id.tvTimeAMTuesday);
		wednesdayAmTimeText = (TypefacedTextView) v.findViewById(R.id.tvTimeAMWednesday);
		thursdayAmTimeText = (TypefacedTextView) v.findViewById(R.id.tvTimeAMThursday);
		fridayAmTimeText = (TypefacedTextView) v.findViewById(R.id.tvTimeAMFriday);
		saturdayAmTimeText = (TypefacedTextView) v.findViewById(R.id.tvTimeAMSaturday);

		sundayPmTimeText = (TypefacedTextView) v.findViewById(R.id.tvTimePMSunday);
		mondayPmTimeText = (TypefacedTextView) v.findViewById(R.id.tvTimePMMonday);
		tuesdayPmTimeText = (TypefacedTextView) v.findViewById(R.id.tvTimePMTuesday);
		wednesdayPmTimeText = (TypefacedTextView) v.findViewById(R.id.tvTimePMWednesday);
		thursdayPmTimeText = (TypefacedTextView) v.findViewById(R.id.tvTimePMThursday);
		fridayPmTimeText = (TypefacedTextView) v.findViewById(R.id.tvTimePMFriday);
		saturdayPmTimeText = (TypefacedTextView) v.findViewById(R.id.tvTimePMSaturday);

		sundayCheckBox = (CheckBox) v.findViewById(R.id.cbSunday);
		mondayCheckBox = (CheckBox) v.findViewById(R.id.cbMonday);
		tuesdayCheckBox = (CheckBox) v.findViewById(R.id.cbTuesday);
		wednesdayCheckBox = (CheckBox) v.findViewById(R.id.cbWednesday);
		thursdayCheckBox = (CheckBox) v.findViewById(R.id.cbThursday);
		fridayCheckBox = (CheckBox) v.findViewById(R.id.cbFriday);
		saturdayCheckBox = (CheckBox) v.findViewById(R.id.cbSaturday);

		// Listeners are attached before viewDisplay runs. So when buildViewForDay ticks a box that
		// was unticked, dayCheckedListener also fires for it during setup, which registers the
		// alarm and sends the nudge.
		sundayCheckBox.setOnCheckedChangeListener(dayCheckedListener);
		mondayCheckBox.setOnCheckedChangeListener(dayCheckedListener);
		tuesdayCheckBox.setOnCheckedChangeListener(dayCheckedListener);
		wednesdayCheckBox.setOnCheckedChangeListener(dayCheckedListener);
		thursdayCheckBox.setOnCheckedChangeListener(dayCheckedListener);
		fridayCheckBox.setOnCheckedChangeListener(dayCheckedListener);
		saturdayCheckBox.setOnCheckedChangeListener(dayCheckedListener);

		// Each clock button passes its own view id to popupWindow through dayClockListener, and
		// popupWindow maps that id to the day.
		sundayClockButton = (ImageButton) v.findViewById(R.id.ibClockSunday);
		sundayClockButton.setOnClickListener(dayClockListener);

		mondayClockButton = (ImageButton) v.findViewById(R.id.ibClockMonday);
		mondayClockButton.setOnClickListener(dayClockListener);

		tuesdayClockButton = (ImageButton) v.findViewById(R.id.ibClockTuesday);
		tuesdayClockButton.setOnClickListener(dayClockListener);

		wednesdayClockButton = (ImageButton) v
				.findViewById(R.id.ibClockWednesday);
		wednesdayClockButton.setOnClickListener(dayClockListener);

		thursdayClockButton = (ImageButton) v
				.findViewById(R.id.ibClockThursday);
		thursdayClockButton.setOnClickListener(dayClockListener);

		fridayClockButton = (ImageButton) v.findViewById(R.id.ibClockFriday);
		fridayClockButton.setOnClickListener(dayClockListener);

		saturdayClockButton = (ImageButton) v
				.findViewById(R.id.ibClockSaturday);
		saturdayClockButton.setOnClickListener(dayClockListener);
		
		// Runs last because it needs every day checkbox, clock button and summary label above to
		// be bound.
		viewDisplay();

		return v;
	}

	// Show pop up window to select perferred user time
	public void popupWindow(int weekDay) {

		// Both lists are reset so that changes from an earlier popup, whether confirmed or
		// cancelled, do not carry over to this day.
		selectedTimes.clear();
		deselectedTimes.clear();
		String dayName = null;
		PopupWindow popup;
		// Maps the clock button id to the day number and its name string. An id outside these
		// seven leaves dayName null and selectedWeekDay at its previous value.
		switch (weekDay) {
		case R.id.ibClockSunday:
			dayName = getActivity().getResources().getString(R.string.DAY1);
			selectedWeekDay = 1;
			break;
		case R.id.ibClockMonday:
			dayName = getActivity().getResources().getString(R.string.DAY2);
			selectedWeekDay = 2;
			break;
		case R.id.ibClockTuesday:
			dayName = getActivity().getResources().getString(R.string.DAY3);
			selectedWeekDay = 3;
			break;
		case R.id.ibClockWednesday:
			dayName = getActivity().getResources().getString(R.string.DAY4);
			selectedWeekDay = 4;
			break;
		case R.id.ibClockThursday:
			dayName = getActivity().getResources().getString(R.string.DAY5);
			selectedWeekDay = 5;
			break;
		case R.id.ibClockFriday:
			dayName = getActivity().getResources().getString(R.string.DAY6);
			selectedWeekDay = 6;
			break;
		case R.id.ibClockSaturday:
			dayName = getActivity().getResources().getString(R.string.DAY7);
			selectedWeekDay = 7;
			break;
		}
		LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(
				R.layout.personal_preference_time_picker,
				(ViewGroup) getActivity().findViewById(R.id.time_picker_widget));
		// Dismisses any picker still showing, so only one is open and the field always points at
		// the visible one.
		if (timePickerPopup != null)
			timePickerPopup.dismiss();
		// The true argument makes the popup focusable, so it takes input focus and the back key
		// dismisses it.
		timePickerPopup = new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// The width is 300 scaled by CurrentStatus.displayDensity, so a density of 2.0 gives 600
		// pixels. The height stays MATCH_PARENT.
		timePickerPopup.setWidth((int) (300.0f * CurrentStatus.displayDensity));
		popup = timePickerPopup;
		// Centred in the window that holds the activity's llDateTime view.
		popup.showAtLocation((View) getActivity().findViewById(R.id.llDateTime),
				Gravity.CENTER, 0, 0);

		TextView txtDayView = (TextView) popupView.findViewById(R.id.txtDay);
		txtDayView.setText(dayName);

		// These fields are rebound to the new popup's boxes, so checkBoxView and getTimeById now
		// act on this picker only.
		hour0CheckBox = (CheckBox) popupView.findViewById(R.id.cb0);
		hour1CheckBox = (CheckBox) popupView.findViewById(R.id.cb1);
		hour2CheckBox = (CheckBox) popupView.findViewById(R.id.cb2);
		hour3CheckBox = (CheckBox) popupView.findViewById(R.id.cb3);
		hour4CheckBox = (CheckBox) popupView.findViewById(R.id.cb4);
		hour5CheckBox = (CheckBox) popupView.findViewById(R.id.cb5);
		hour6CheckBox = (CheckBox) popupView.findViewById(R.id.cb6);
		hour7CheckBox = (CheckBox) popupView.findViewById(R.id.cb7);
		hour8CheckBox = (CheckBox) popupView.findViewById(R.id.cb8);
		hour9CheckBox = (CheckBox) popupView.findViewById(R.id.cb9);
		hour10CheckBox = (CheckBox) popupView.findViewById(R.id.cb10);
		hour11CheckBox = (CheckBox) popupView.findViewById(R.id.cb11);
		hour12CheckBox = (CheckBox) popupView.findViewById(R.id.cb12);
		hour13CheckBox = (CheckBox) popupView.findViewById(R.id.cb13);
		hour14CheckBox = (CheckBox) popupView.findViewById(R.id.cb14);
		hour15CheckBox = (CheckBox) popupView.findViewById(R.id.cb15);
		hour16CheckBox = (CheckBox) popupView.findViewById(R.id.cb16);
		hour17CheckBox = (CheckBox) popupView.findViewById(R.id.cb17);
		hour18CheckBox = (CheckBox) popupView.findViewById(R.id.cb18);
		hour19CheckBox = (CheckBox) popupView.findViewById(R.id.cb19);
		hour20CheckBox = (CheckBox) popupView.findViewById(R.id.cb20);
		hour21CheckBox = (CheckBox) popupView.findViewById(R.id.cb21);
		hour22CheckBox = (CheckBox) popupView.findViewById(R.id.cb22);
		hour23CheckBox = (CheckBox) popupView.findViewById(R.id.cb23);

		// Listeners go on before the stored hours are ticked below, so those ticks also reach
		// hourCheckedListener. They return early there because each hour is already in
		// selectedTimes.
		hour0CheckBox.setOnCheckedChangeListener(hourCheckedListener);
		hour1CheckBox.setOnCheckedChangeListener(hourCheckedListener);
		hour2CheckBox.setOnCheckedChangeListener(hourCheckedListener);
		hour3CheckBox.setOnCheckedChangeListener(hourCheckedListener);
		hour4CheckBox.setOnCheckedChangeListener(hourCheckedListener);
		hour5CheckBox.setOnCheckedChangeListener(hourCheckedListener);
		hour6CheckBox.setOnCheckedChangeListener(hourCheckedListener);
		hour7CheckBox.setOnCheckedChangeListener(hourCheckedListener);
		hour8CheckBox.setOnCheckedChangeListener(hourCheckedListener);
		hour9CheckBox.setOnCheckedChangeListener(hourCheckedListener);
		hour10CheckBox.setOnCheckedChangeListener(hourCheckedListener);
		hour11CheckBox.setOnCheckedChangeListener(hourCheckedListener);
		hour12CheckBox.setOnCheckedChangeListener(hourCheckedListener);
		hour13CheckBox.setOnCheckedChangeListener(hourCheckedListener);
		hour14CheckBox.setOnCheckedChangeListener(hourCheckedListener);
		hour15CheckBox.setOnCheckedChangeListener(hourCheckedListener);
		hour16CheckBox.setOnCheckedChangeListener(hourCheckedListener);
		hour17CheckBox.setOnCheckedChangeListener(hourCheckedListener);
		hour18CheckBox.setOnCheckedChangeListener(hourCheckedListener);
		hour19CheckBox.setOnCheckedChangeListener(hourCheckedListener);
		hour20CheckBox.setOnCheckedChangeListener(hourCheckedListener);
		hour21CheckBox.setOnCheckedChangeListener(hourCheckedListener);
		hour22CheckBox.setOnCheckedChangeListener(hourCheckedListener);
		hour23CheckBox.setOnCheckedChangeListener(hourCheckedListener);

		// On an exception, selectedTimes stays the empty list cleared above, and the picker
		// opens with nothing ticked.
		try {
			// Replaces the cleared list with the day's stored hours. hourCheckedListener later
			// adds to and removes from this same returned list.
			selectedTimes = SolutionType.isClinical() ?
					new UserCravingsBL(getActivity()).getPreferredTimesOfDay(selectedWeekDay, MeSession.checkNGetCurrentUserID(getActivity())) :
						new PreferredDrinkingDaysBL(getActivity()).getPreferredTimesOfDay(selectedWeekDay, MeSession.checkNGetCurrentUserID(getActivity()));
		} catch (Exception e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
		}
		// Ticks the box of each stored hour. checkBoxView ticks nothing for a value outside 0 to
		// 23.
		if (selectedTimes != null) {
			for (int t = 0; t < selectedTimes.size(); t++) {
				checkBoxView(selectedTimes.get(t));
			}
		}

		// Cancel only closes the picker. Nothing is written, and the pending lists are cleared the
		// next time a picker opens.
		LinearLayout btnCancelView = (LinearLayout) popupView.findViewById(R.id.btnCancel);
		btnCancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				timePickerPopup.dismiss();
			}
		});

		// OK writes the session to storage: new hours are inserted, the marker row is adjusted,
		// unticked hours are deleted, and then the row summary is rebuilt and a nudge is sent.
		LinearLayout btnOkView = (LinearLayout) popupView.findViewById(R.id.btnOk);
		btnOkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Inserts are skipped when the list is empty, for example after every hour has
				// been unticked.
				if (selectedTimes != null && selectedTimes.size() > 0) {
					// Insert/ Update selected time
					for (int index = 0; index < selectedTimes.size(); index++) {
						// Stays 0 if the existence check throws, which sends that hour to the
						// insert branch.
						int recordCount = 0;
						try {
							recordCount = SolutionType.isClinical() ?
									new UserCravingsBL(getActivity()).checkIfPreferredDayTimeExist(selectedWeekDay, selectedTimes.get(index), 
											MeSession.checkNGetCurrentUserID(getActivity())) : 
										new PreferredDrinkingDaysBL(getActivity()).checkIfPreferredDayTimeExist(selectedWeekDay, 
												selectedTimes.get(index), MeSession.checkNGetCurrentUserID(getActivity()));
						} catch (Exception e) {
							new GoogleAnalyticsTracking()
									.googleAnalyticsExceptionHandling(getActivity(), e);
						}
						// Only hours with no stored row are inserted. selectedTimes also holds the
						// hours loaded when the popup opened, so without this check each OK would
						// store them a second time.
						if (recordCount == 0) {
							PreferredDrinkingDaysModel preferredDrinkingDaysModel = new PreferredDrinkingDaysModel();
							preferredDrinkingDaysModel
							.setUser_id(MeSession
									.checkNGetCurrentUserID(getActivity()));
							preferredDrinkingDaysModel
							.setCreated_date(new Date());
							preferredDrinkingDaysModel
							.setPreferred_time(selectedTimes.get(index));
							preferredDrinkingDaysModel
							.setWeek_day(selectedWeekDay);
							preferredDrinkingDaysModel.setUuid(CurrentStatus.generateUuid(getActivity()));
							if (SolutionType.isClinical())
								new UserCravingsBL(getActivity()).insertPreferredDays(preferredDrinkingDaysModel);
							else
								new PreferredDrinkingDaysBL(
										getActivity()).insertPreferredDays(preferredDrinkingDaysModel);
						}

					}
					// Once real hours exist, the marker row
					// (PREFERRED_DAY_SELECTED_CONSTENT_IN_DB) that records a ticked day with no
					// hours is deleted.
					try {
						int count = SolutionType.isClinical() ?
								new UserCravingsBL(getActivity()).checkIfPreferredDayTimeExist(
										selectedWeekDay, PrileLixProperties.PREFERRED_DAY_SELECTED_CONSTENT_IN_DB,
										MeSession.checkNGetCurrentUserID(getActivity())) :
											new PreferredDrinkingDaysBL(getActivity()).checkIfPreferredDayTimeExist(
													selectedWeekDay, PrileLixProperties.PREFERRED_DAY_SELECTED_CONSTENT_IN_DB,
													MeSession.checkNGetCurrentUserID(getActivity()));
						// The marker row is kept only when the single selected value is the marker
						// itself. For example, a list holding just the marker keeps it, while the
						// marker plus 9, or 9 alone, deletes it. selectedTimes.get(0) is reached
						// only when the size is exactly 1.
						if (count > 0 && (selectedTimes.size() > 1 || selectedTimes.get(0).intValue() != PrileLixProperties.PREFERRED_DAY_SELECTED_CONSTENT_IN_DB)) 
							if (SolutionType.isClinical())
								new UserCravingsBL(getActivity()).deletePreferredDaysModel(selectedWeekDay, PrileLixProperties.PREFERRED_DAY_SELECTED_CONSTENT_IN_DB,
										MeSession.checkNGetCurrentUserID(getActivity()));
							else
								new PreferredDrinkingDaysBL(getActivity()).deletePreferredDaysModel(selectedWeekDay, PrileLixProperties.PREFERRED_DAY_SELECTED_CONSTENT_IN_DB,
										MeSession.checkNGetCurrentUserID(getActivity()));
					} catch (Exception e) {
						new GoogleAnalyticsTracking()
						.googleAnalyticsExceptionHandling(getActivity(), e);
					}

				}
				// Deletion runs after the inserts, so the emptiness check that follows sees the
				// day's final set of hours.
				if (deselectedTimes != null && deselectedTimes.size() > 0) {
					// Delete time if it is already added
					for (int index = 0; index < deselectedTimes.size(); index++) {
						// Stays 0 if the existence check throws, so that hour is not deleted.
						int recordCount = 0;
						try {
							recordCount = SolutionType.isClinical() ?
									new UserCravingsBL(getActivity()).checkIfPreferredDayTimeExist(selectedWeekDay, 
											deselectedTimes.get(index), MeSession.checkNGetCurrentUserID(getActivity())) :
												new PreferredDrinkingDaysBL(getActivity()).checkIfPreferredDayTimeExist(selectedWeekDay, 
														deselectedTimes.get(index), MeSession.checkNGetCurrentUserID(getActivity()));
						} catch (Exception e) {
							new GoogleAnalyticsTracking()
									.googleAnalyticsExceptionHandling(getActivity(), e);
						}
						// Deletes only rows that exist, so unticking an hour that was never stored
						// changes nothing.
						if (recordCount > 0) 
							if (SolutionType.isClinical())
								new UserCravingsBL(getActivity()).deletePreferredDaysModel(selectedWeekDay, deselectedTimes.get(index),
										MeSession.checkNGetCurrentUserID(getActivity()));
							else
								new PreferredDrinkingDaysBL(getActivity()).deletePreferredDaysModel(selectedWeekDay, deselectedTimes.get(index),
										MeSession.checkNGetCurrentUserID(getActivity()));
					}
					// Re-reads the day after the deletes. If no hours remain, the marker row is
					// written so the day stays listed as selected.
					try {
						List<Integer> lista = SolutionType.isClinical() ? 
								new UserCravingsBL(getActivity()).getPreferredTimesOfDay(selectedWeekDay, MeSession.checkNGetCurrentUserID(getActivity())) :
									new PreferredDrinkingDaysBL(getActivity()).getPreferredTimesOfDay(selectedWeekDay, MeSession.checkNGetCurrentUserID(getActivity()));
						if (lista == null || lista.size() <= 0) {
							PreferredDrinkingDaysModel preferredDrinkingDaysNoneModel = new PreferredDrinkingDaysModel();
							preferredDrinkingDaysNoneModel
							.setUser_id(MeSession
									.checkNGetCurrentUserID(getActivity()));
							preferredDrinkingDaysNoneModel.setCreated_date(new Date());
							preferredDrinkingDaysNoneModel.setPreferred_time(PrileLixProperties.PREFERRED_DAY_SELECTED_CONSTENT_IN_DB);
							preferredDrinkingDaysNoneModel.setWeek_day(selectedWeekDay);
							preferredDrinkingDaysNoneModel.setUuid(CurrentStatus.generateUuid(getActivity()));
							if (SolutionType.isClinical())
								new UserCravingsBL(getActivity()).insertPreferredDays(preferredDrinkingDaysNoneModel);
							else
								new PreferredDrinkingDaysBL(getActivity()).insertPreferredDays(preferredDrinkingDaysNoneModel);
						}
					} catch (Exception e) {
						new GoogleAnalyticsTracking()
						.googleAnalyticsExceptionHandling(getActivity(), e);
					}
				}
				// Closes the picker, then rebuilds the day row from storage, which also ticks the
				// day checkbox and enables its clock.
				timePickerPopup.dismiss();
				buildViewForDay(selectedWeekDay);
				// below method is called to ceate nudge to inform that user has entered his preferred date/time
				NudgeFunctions nudgeFunctions = new NudgeFunctions();
				nudgeFunctions.informativeNudgeForPreferredDateTime(getActivity());
			}
		});

	}

	// Day click listener
	public View.OnClickListener dayClockListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes the clicked button's id; popupWindow maps it to a day number from 1 to 7.
			popupWindow(v.getId());
		}
	};

	// Setting preferred date time when user is selecting the day
	CompoundButton.OnCheckedChangeListener dayCheckedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The receiver intent, request code 1 and FLAG_UPDATE_CURRENT are the same on every
			// call, so each toggle yields the same PendingIntent, and setRepeating replaces the
			// earlier alarm rather than adding one. The alarm is registered on both tick and
			// untick.
			Intent reminderIntent = new Intent(getActivity(),
					SetPreferredDateTimeSundayReceiver.class);
			AlarmManager reminderAlarmManger = (AlarmManager) getActivity()
					.getSystemService(Context.ALARM_SERVICE);
			DateFunctions dateFunctions = new DateFunctions();
			DateFunctions dateFunctions1 = new DateFunctions();
			// The first trigger is getBeginningOfDate of the day after endDateOfWeek(today);
			// incrementDateByDays adds that one day.
			Date endOfWeek = dateFunctions.endDateOfWeek(new Date());
			Date tomorrow = dateFunctions1.incrementDateByDays(endOfWeek, 1);
			Calendar preferedDateTimeAlarmTime = Calendar.getInstance();
			preferedDateTimeAlarmTime.setTime(new DateFunctions()
			.getBeginningOfDate(tomorrow));

			// An RTC alarm does not wake the device; it is delivered when the device next wakes.
			PendingIntent preferedDateTimePendingIntent = PendingIntent
					.getBroadcast(getActivity(), 1, reminderIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			// Repeats once a week (interval in milliseconds)
			reminderAlarmManger.setRepeating(AlarmManager.RTC,
					preferedDateTimeAlarmTime.getTimeInMillis(),
					DateUtils.WEEK_IN_MILLIS,
					preferedDateTimePendingIntent);

			// Maps the day checkbox id to 1 for Sunday through 7 for Saturday, the numbering that
			// buildViewForDay and the BL calls use. An unknown id leaves 0.
			int whichDay = 0;
			switch (buttonView.getId()) {
			case R.id.cbSunday:
				whichDay = 1;
				break;
			case R.id.cbMonday:
				whichDay = 2;
				break;
			case R.id.cbTuesday:
				whichDay = 3;
				break;
			case R.id.cbWednesday:
				whichDay = 4;
				break;
			case R.id.cbThursday:
				whichDay = 5;
				break;
			case R.id.cbFriday:
				whichDay = 6;
				break;
			case R.id.cbSaturday:
				whichDay = 7;
				break;
			}

			if (isChecked) {
				// buildViewForDay sets this box checked again. It is already checked, so no second
				// callback fires.
				buildViewForDay(whichDay);
				try {
					List<Integer> lista = SolutionType.isClinical() ?
							new UserCravingsBL(getActivity()).getPreferredTimesOfDay(
									whichDay, MeSession.checkNGetCurrentUserID(getActivity())) :
										new PreferredDrinkingDaysBL(getActivity()).getPreferredTimesOfDay(
												whichDay, MeSession.checkNGetCurrentUserID(getActivity()));

					// A null or empty list means nothing is stored for the day yet, so the marker
					// row records that the day is selected.
					if (lista == null || lista.size() <= 0) {
						PreferredDrinkingDaysModel preferredDrinkingDaysNoneModel = new PreferredDrinkingDaysModel();
						preferredDrinkingDaysNoneModel.setUser_id(MeSession.checkNGetCurrentUserID(getActivity()));
						preferredDrinkingDaysNoneModel.setCreated_date(new Date());
						preferredDrinkingDaysNoneModel.setPreferred_time(PrileLixProperties.PREFERRED_DAY_SELECTED_CONSTENT_IN_DB);
						preferredDrinkingDaysNoneModel.setWeek_day(whichDay);
						preferredDrinkingDaysNoneModel.setUuid(CurrentStatus.generateUuid(getActivity()));

						// The marker row goes to the same store the read came from, chosen again
						// by SolutionType.isClinical().
						if (SolutionType.isClinical())
							new UserCravingsBL(getActivity()).insertPreferredDays(preferredDrinkingDaysNoneModel);
						else
							new PreferredDrinkingDaysBL(getActivity()).insertPreferredDays(preferredDrinkingDaysNoneModel);
					}
				} catch (Exception e) {
					new GoogleAnalyticsTracking()
					.googleAnalyticsExceptionHandling(getActivity(), e);
				}
			} else {
				// Delete records
				if (SolutionType.isClinical())
					new UserCravingsBL(getActivity()).deletePreferredDay(whichDay,
							MeSession.checkNGetCurrentUserID(getActivity()));
				else
					new PreferredDrinkingDaysBL(getActivity()).deletePreferredDay(whichDay,
							MeSession.checkNGetCurrentUserID(getActivity()));

				// Change time to at grey coulor
				switch (whichDay) {
				// Disables the unticked day's clock and blanks both summaries, matching how
				// viewDisplay shows a day that has no rows.
				case 1:
					sundayClockButton.setClickable(false);
					sundayClockButton
							.setBackgroundResource(R.drawable.time_icon_disabled);
					sundayAmTimeText.setText("");
					sundayPmTimeText.setText("");
					break;
				case 2:
					mondayClockButton.setClickable(false);
					mondayClockButton
							.setBackgroundResource(R.drawable.time_icon_disabled);
					mondayAmTimeText.setText("");
					mondayPmTimeText.setText("");
					break;
				case 3:
					tuesdayClockButton.setClickable(false);
					tuesdayClockButton
							.setBackgroundResource(R.drawable.time_icon_disabled);
					tuesdayAmTimeText.setText("");
					tuesdayPmTimeText.setText("");
					break;
				case 4:
					wednesdayClockButton.setClickable(false);
					wednesdayClockButton
							.setBackgroundResource(R.drawable.time_icon_disabled);
					wednesdayAmTimeText.setText("");
					wednesdayPmTimeText.setText("");
					break;
				case 5:
					thursdayClockButton.setClickable(false);
					thursdayClockButton
							.setBackgroundResource(R.drawable.time_icon_disabled);
					thursdayAmTimeText.setText("");
					thursdayPmTimeText.setText("");
					break;
				case 6:
					fridayClockButton.setClickable(false);
					fridayClockButton
							.setBackgroundResource(R.drawable.time_icon_disabled);
					fridayAmTimeText.setText("");
					fridayPmTimeText.setText("");
					break;
				case 7:
					saturdayClockButton.setClickable(false);
					saturdayClockButton
							.setBackgroundResource(R.drawable.time_icon_disabled);
					saturdayAmTimeText.setText("");
					saturdayPmTimeText.setText("");
					break;
				}

			}
			// below method is called to ceate nudge to inform that user has entered his preferred date/time
			NudgeFunctions nudgeFunctions = new NudgeFunctions();
			nudgeFunctions.informativeNudgeForPreferredDateTime(getActivity());
		}
	};

	// Build day view
	public void buildViewForDay(int dayBeingSelected) {
		// Reads the day's hours and writes them as AM and PM summaries. It then ticks the day and
		// enables its clock. On an exception, timesOfDayList stays null.
		List<Integer> timesOfDayList = null;
		// morningTimes collects hours 0 to 11 and eveningTimes hours 12 and above. Each entry is
		// followed by a comma that is trimmed below.
		StringBuilder morningTimes = new StringBuilder();
		StringBuilder eveningTimes = new StringBuilder();
		try {
			timesOfDayList = SolutionType.isClinical() ?
					new UserCravingsBL(getActivity()).getPreferredTimesOfDay(dayBeingSelected, MeSession.checkNGetCurrentUserID(getActivity())) :
						new PreferredDrinkingDaysBL(getActivity()).getPreferredTimesOfDay(dayBeingSelected, MeSession.checkNGetCurrentUserID(getActivity()));
		} catch (Exception e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
		}

		// Removing the placeholder entry from the list bcz it is a fake entry done into the DB
		// for selected days with no preferred drinking times
		if (null != timesOfDayList && timesOfDayList.size() > 0) {
			// Only the first marker found is removed. The loop stops there, so the index shift
			// caused by remove is never reached. remove(int) removes by position here, not by
			// value.
			for (int index = 0; index < timesOfDayList.size(); index++) {
				// Compares the boxed Integer with the int constant, which unboxes it, so this is a
				// value comparison.
				if (timesOfDayList.get(index) == PrileLixProperties.PREFERRED_DAY_SELECTED_CONSTENT_IN_DB) {
					timesOfDayList.remove(index);
					// if record is found then break the loop
					break;
				}

			}
		}

		// Hour 0 appears as 12 in the AM list and hour 12 as 12 in the PM list; other hours appear
		// in 12-hour form with two digits. For example, [0, 9, 12, 13] gives a morning string of
		// "12,09," and an evening string of "12,01,".
		for (int t = 0; timesOfDayList != null && t < timesOfDayList.size(); t++) {
			if (timesOfDayList.get(t) <= 11) {
				if (timesOfDayList.size() == 1) {
					if (timesOfDayList.get(t) != 0) {
						// DecimalFormat("00") pads to two digits, so 9 becomes "09".
						DecimalFormat df = new DecimalFormat("00");
						morningTimes.append(df.format(timesOfDayList.get(t)));
					} else
						morningTimes.append(12);
				} else if (timesOfDayList.get(t) != 0) {
					DecimalFormat df = new DecimalFormat("00");
					morningTimes.append(df.format(timesOfDayList.get(t)));
				} else
					morningTimes.append(12);
				if (timesOfDayList.size() > 0)
					morningTimes.append(",");
			} else {
				if (timesOfDayList.size() == 1) {
					// Twelve is subtracted from hours 13 to 23, so 13 becomes "01" and 23 becomes
					// "11"; hour 12 is formatted unchanged as "12".
					if (timesOfDayList.get(t) != 12) {
						DecimalFormat df = new DecimalFormat("00");
						eveningTimes.append(df
								.format(timesOfDayList.get(t) - 12));
					} else {
						DecimalFormat df = new DecimalFormat("00");
						eveningTimes.append(df.format(timesOfDayList.get(t)));
					}
				} else if (timesOfDayList.get(t) != 12) {
					DecimalFormat df = new DecimalFormat("00");
					eveningTimes.append(df.format(timesOfDayList.get(t) - 12));
				} else {
					DecimalFormat df = new DecimalFormat("00");
					eveningTimes.append(df.format(timesOfDayList.get(t)));
				}
				if (timesOfDayList.size() > 0)
					eveningTimes.append(",");
			}
		}
		
		String sb1 = "";
		String sb2 = "";
		// Trims the trailing comma, then cuts to five characters, which fits two entries such as
		// "12,09"; a third entry turns "12,09,10" into "12,09...". The suffix is added only when
		// that half is non-empty, so a half with no hours shows an empty string.
		if (morningTimes.length() > 0) {
			morningTimes.deleteCharAt(morningTimes.length() - 1);
			if (morningTimes.length() > 5)
				sb1 = morningTimes.substring(0, 5) + "...";
			else
				sb1 = morningTimes.toString();
			sb1 += " - AM";
		}
		if (eveningTimes.length() > 0) {
			eveningTimes.deleteCharAt(eveningTimes.length() - 1);
			if (eveningTimes.length() > 5)
				sb2 = eveningTimes.substring(0, 5) + "...";
			else
				sb2 = eveningTimes.toString();
			sb2 += " - PM";
		}
		
		// Ticks the day box, enables its clock and writes both summaries. If the box was unticked,
		// setChecked fires dayCheckedListener, which calls this method again for the same day. A
		// day outside 1 to 7 changes no view.
		switch (dayBeingSelected) {
		case 1:
			sundayCheckBox.setChecked(true);
			sundayClockButton.setClickable(true);
			sundayClockButton
					.setBackgroundResource(R.drawable.time_icon_hover);
			sundayAmTimeText.setText(sb1);
			sundayPmTimeText.setText(sb2);
			break;
		case 2:
			mondayCheckBox.setChecked(true);
			mondayClockButton.setClickable(true);
			mondayClockButton
					.setBackgroundResource(R.drawable.time_icon_hover);
			mondayAmTimeText.setText(sb1);
			mondayPmTimeText.setText(sb2);
			break;
		case 3:
			tuesdayCheckBox.setChecked(true);
			tuesdayClockButton.setClickable(true);
			tuesdayClockButton
					.setBackgroundResource(R.drawable.time_icon_hover);
			tuesdayAmTimeText.setText(sb1);
			tuesdayPmTimeText.setText(sb2);
			break;
		case 4:
			wednesdayCheckBox.setChecked(true);
			wednesdayClockButton.setClickable(true);
			wednesdayClockButton
					.setBackgroundResource(R.drawable.time_icon_hover);
			wednesdayAmTimeText.setText(sb1);
			wednesdayPmTimeText.setText(sb2);
			break;
		case 5:
			thursdayCheckBox.setChecked(true);
			thursdayClockButton.setClickable(true);
			thursdayClockButton
					.setBackgroundResource(R.drawable.time_icon_hover);
			thursdayAmTimeText.setText(sb1);
			thursdayPmTimeText.setText(sb2);
			break;
		case 6:
			fridayCheckBox.setChecked(true);
			fridayClockButton.setClickable(true);
			fridayClockButton
					.setBackgroundResource(R.drawable.time_icon_hover);
			fridayAmTimeText.setText(sb1);
			fridayPmTimeText.setText(sb2);
			break;
		case 7:
			saturdayCheckBox.setChecked(true);
			saturdayClockButton.setClickable(true);
			saturdayClockButton
					.setBackgroundResource(R.drawable.time_icon_hover);
			saturdayAmTimeText.setText(sb1);
			saturdayPmTimeText.setText(sb2);
			break;
		}

	}

	// Hour time check box update
	CompoundButton.OnCheckedChangeListener hourCheckedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			// Any id that is not one of the 24 hour boxes maps to 0, the same as hour 0.
			int time = getTimeById(buttonView.getId());
			if (isChecked) {
				// A tick on an hour already in selectedTimes is ignored. This is what happens when
				// popupWindow ticks the stored hours through checkBoxView.
				boolean isExists = false;
				if (selectedTimes != null && selectedTimes.size() > 0) {
					for (int k = 0; k < selectedTimes.size(); k++) {
						if (selectedTimes.get(k) == time) {
							isExists = true;
						}
					}
					if (isExists)
						return;
				}
				// Integer.valueOf makes this remove(Object), which deletes the hour value. A bare
				// int would call remove(int) and delete by position instead, so remove(5) would
				// drop the sixth element.
				deselectedTimes.remove(Integer.valueOf(time));
				// The hour is added whether or not it is already stored; the OK handler skips the
				// ones that exist.
				selectedTimes.add(time);
			} else {
				// Unticking moves the hour from selectedTimes to deselectedTimes. When
				// selectedTimes is empty, the hour is only added to deselectedTimes.
				if (selectedTimes != null && selectedTimes.size() > 0) {
					for (int k = 0; k < selectedTimes.size(); k++) {
						if (selectedTimes.get(k) == time) {
							selectedTimes.remove(k);
							deselectedTimes.add(time);
						}
					}
				} else {
					deselectedTimes.add(time);
				}
			}

		}
	};

	// Setting boolean value for the check box
	public void checkBoxView(int time) {
		// Ticks the box for an hour from 0 to 23; any other value does nothing. The hour fields
		// must already be bound by popupWindow, since before the first popup they are null.
		switch (time) {
		case 0:
			hour0CheckBox.setChecked(true);
			break;
		case 1:
			hour1CheckBox.setChecked(true);
			break;
		case 2:
			hour2CheckBox.setChecked(true);
			break;
		case 3:
			hour3CheckBox.setChecked(true);
			break;
		case 4:
			hour4CheckBox.setChecked(true);
			break;
		case 5:
			hour5CheckBox.setChecked(true);
			break;
		case 6:
			hour6CheckBox.setChecked(true);
			break;
		case 7:
			hour7CheckBox.setChecked(true);
			break;
		case 8:
			hour8CheckBox.setChecked(true);
			break;
		case 9:
			hour9CheckBox.setChecked(true);
			break;
		case 10:
			hour10CheckBox.setChecked(true);
			break;
		case 11:
			hour11CheckBox.setChecked(true);
			break;
		case 12:
			hour12CheckBox.setChecked(true);
			break;
		case 13:
			hour13CheckBox.setChecked(true);
			break;
		case 14:
			hour14CheckBox.setChecked(true);
			break;
		case 15:
			hour15CheckBox.setChecked(true);
			break;
		case 16:
			hour16CheckBox.setChecked(true);
			break;
		case 17:
			hour17CheckBox.setChecked(true);
			break;
		case 18:
			hour18CheckBox.setChecked(true);
			break;
		case 19:
			hour19CheckBox.setChecked(true);
			break;
		case 20:
			hour20CheckBox.setChecked(true);
			break;
		case 21:
			hour21CheckBox.setChecked(true);
			break;
		case 22:
			hour22CheckBox.setChecked(true);
			break;
		case 23:
			hour23CheckBox.setChecked(true);
			break;
		}
	}

	// Getting time value by id
	public int getTimeById(int id) {
		// The default of 0 is returned for any id not listed, which cannot be told apart from hour
		// 0.
		int time = 0;
		switch (id) {
		case R.id.cb0:
			time = 0;
			break;
		case R.id.cb1:
			time = 1;
			break;
		case R.id.cb2:
			time = 2;
			break;
		case R.id.cb3:
			time = 3;
			break;
		case R.id.cb4:
			time = 4;
			break;
		case R.id.cb5:
			time = 5;
			break;
		case R.id.cb6:
			time = 6;
			break;
		case R.id.cb7:
			time = 7;
			break;
		case R.id.cb8:
			time = 8;
			break;
		case R.id.cb9:
			time = 9;
			break;
		case R.id.cb10:
			time = 10;
			break;
		case R.id.cb11:
			time = 11;
			break;
		case R.id.cb12:
			time = 12;
			break;
		case R.id.cb13:
			time = 13;
			break;
		case R.id.cb14:
			time = 14;
			break;
		case R.id.cb15:
			time = 15;
			break;
		case R.id.cb16:
			time = 16;
			break;
		case R.id.cb17:
			time = 17;
			break;
		case R.id.cb18:
			time = 18;
			break;
		case R.id.cb19:
			time = 19;
			break;
		case R.id.cb20:
			time = 20;
			break;
		case R.id.cb21:
			time = 21;
			break;
		case R.id.cb22:
			time = 22;
			break;
		case R.id.cb23:
			time = 23;
			break;
		}
		return time;
	}

	/**
	 * Disables all seven clocks, then rebuilds each stored day, which re-enables only those days.
	 * A failed read leaves daysList null and every clock disabled.
	 */
	public void viewDisplay() {
		List<Integer> daysList = null;
		try {
			daysList = SolutionType.isClinical() ?
					new UserCravingsBL(getActivity()).getPreferredDrinkingDays(MeSession.checkNGetCurrentUserID(getActivity())) :
						new PreferredDrinkingDaysBL(getActivity()).getPreferredDrinkingDays(MeSession.checkNGetCurrentUserID(getActivity()));
		} catch (Exception e) {
			new GoogleAnalyticsTracking()
					.googleAnalyticsExceptionHandling(getActivity(), e);
		}

		if (daysList == null || daysList.size() == 0) {
			sundayClockButton.setClickable(false);
			sundayClockButton
					.setBackgroundResource(R.drawable.time_icon_disabled);
			mondayClockButton.setClickable(false);
			mondayClockButton
					.setBackgroundResource(R.drawable.time_icon_disabled);
			tuesdayClockButton.setClickable(false);
			tuesdayClockButton
					.setBackgroundResource(R.drawable.time_icon_disabled);
			wednesdayClockButton.setClickable(false);
			wednesdayClockButton
					.setBackgroundResource(R.drawable.time_icon_disabled);
			thursdayClockButton.setClickable(false);
			thursdayClockButton
					.setBackgroundResource(R.drawable.time_icon_disabled);
			fridayClockButton.setClickable(false);
			fridayClockButton
					.setBackgroundResource(R.drawable.time_icon_disabled);
			saturdayClockButton.setClickable(false);
			saturdayClockButton
					.setBackgroundResource(R.drawable.time_icon_disabled);
		} else if (daysList.size() > 0) {
			sundayClockButton.setClickable(false);
			sundayClockButton
					.setBackgroundResource(R.drawable.time_icon_disabled);
			mondayClockButton.setClickable(false);
			mondayClockButton
					.setBackgroundResource(R.drawable.time_icon_disabled);
			tuesdayClockButton.setClickable(false);
			tuesdayClockButton
					.setBackgroundResource(R.drawable.time_icon_disabled);
			wednesdayClockButton.setClickable(false);
			wednesdayClockButton
					.setBackgroundResource(R.drawable.time_icon_disabled);
			thursdayClockButton.setClickable(false);
			thursdayClockButton
					.setBackgroundResource(R.drawable.time_icon_disabled);
			fridayClockButton.setClickable(false);
			fridayClockButton
					.setBackgroundResource(R.drawable.time_icon_disabled);
			saturdayClockButton.setClickable(false);
			saturdayClockButton
					.setBackgroundResource(R.drawable.time_icon_disabled);

			// Each entry is expected to be a day number from 1 to 7. buildViewForDay still reads
			// storage for any other value, but its switch changes no view.
			for (int i = 0; i < daysList.size(); i++) {
				buildViewForDay(daysList.get(i));
			}
		}
	}
}
