/*
 * Lets the user set a drink-unit goal for each weekday, numbered 1 for Sunday through 7 for
 * Saturday, and keeps the weekly goal equal to their sum. On creation it either seeds seven stored
 * rows from the session's weekly goal or loads the stored rows, and writes each value into that
 * day's units text. Tapping any view of a day row opens a number picker popup over a dimmed
 * background. On Set, the chosen value is shown, stored for that weekday, and the weekly goal in
 * the health info is replaced by the new total of all stored units.
 */
package com.milario.prilelix.personalpreferences.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milario.prilelix.personalpreferences.bl.DailyGoalBL;
import com.milario.prilelix.personalpreferences.model.DailyGoalModel;
import com.milario.prilelix.user.bl.PersonalHealthInfobl;
import com.milario.prilelix.utilities.AlertDialogHelper;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.TypefacedButton;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.util.Date;
import java.util.List;

public class DailyGoalActivity extends Activity {
	
	/**
	 * Each weekday has a title row, a label and a units text, and all three open the same picker
	 * for that day.
	 */
	LinearLayout sundayTitle
	,mondayTitle
	,tuesdayTitle
	,wednesdayTitle
	,thursdayTitle
	,fridayTitle
	,saturdayTitle;
	TypefacedTextView sundayLabel
	,mondayLabel
	,tuesdayLabel
	,wednesdayLabel
	,thursdayLabel
	,fridayLabel
	,saturdayLabel;
	
	/**
	 * The units texts show either a number or the drink-free-day string, and popupWindow reads the
	 * current goal back from this text.
	 */
	TypefacedTextView sundayUnits
	,mondayUnits
	,tuesdayUnits
	,wednesdayUnits
	,thursdayUnits
	,fridayUnits
	,saturdayUnits
	,infoText;
	DailyGoalBL goalBL;
	/**
	 * Holds the weekday (1 to 7) picked in popupWindow so the Set listener knows which day to show
	 * and store; it stays 0 until a day is chosen.
	 */
	int  selectedWeekDay = 0;
	LayoutInflater inflater = null;
	/**
	 * Kept as fields so a new picker can replace the old one and onDestroy can dismiss both
	 * windows.
	 */
	PopupWindow pickerPopup = null, dimPopup;
	View pickerView = null;
	
	@Override
	public void onBackPressed() {
 
		// Once the activity is finishing, further back presses or close taps do nothing instead of
		// calling finish again.
		if(!isFinishing())
			super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CurrentStatus.checkNGetDisplayMetrics(this);
		MeSession.checkNGetHealthInfo(this);
		
		// On displays no taller than 480 the title bar and status bar are hidden;
		// requestWindowFeature must run before setContentView or Android throws.
		if(CurrentStatus.displayHeight<=480){
			requestWindowFeature(Window.FEATURE_NO_TITLE); 
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		setContentView(R.layout.ac_daily_goal);
		
		
		LinearLayout closeLayout = (LinearLayout) findViewById(R.id.llClose);
		
		TextView txtClose = (TypefacedTextView) findViewById(R.id.txtClose);
		closeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				DailyGoalActivity.this.onBackPressed();
			}
		});
		
		txtClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				DailyGoalActivity.this.onBackPressed();
			}
		});
		
		sundayTitle = (LinearLayout) findViewById(R.id.TitleSunday);
		mondayTitle = (LinearLayout) findViewById(R.id.TitleMonday);
		tuesdayTitle = (LinearLayout) findViewById(R.id.TitleTuesday);
		wednesdayTitle = (LinearLayout) findViewById(R.id.TitleWednesday);
		thursdayTitle = (LinearLayout) findViewById(R.id.TitleThursday);
		fridayTitle = (LinearLayout) findViewById(R.id.TitleFriday);
		saturdayTitle = (LinearLayout) findViewById(R.id.TitleSaturday);
		
		sundayLabel = (TypefacedTextView) findViewById(R.id.tvSunday);
		mondayLabel = (TypefacedTextView) findViewById(R.id.tvMonday);
		tuesdayLabel = (TypefacedTextView) findViewById(R.id.tvTuesday);
		wednesdayLabel = (TypefacedTextView) findViewById(R.id.tvWednesday);
		thursdayLabel = (TypefacedTextView) findViewById(R.id.tvThursday);
		fridayLabel = (TypefacedTextView) findViewById(R.id.tvFriday);
		saturdayLabel = (TypefacedTextView) findViewById(R.id.tvSaturday);
		

		sundayUnits = (TypefacedTextView) findViewById(R.id.tvSundayUnits);
		mondayUnits = (TypefacedTextView) findViewById(R.id.tvMondayUnits);
		tuesdayUnits = (TypefacedTextView) findViewById(R.id.tvTuesdayUnits);
		wednesdayUnits = (TypefacedTextView) findViewById(R.id.tvWednesdayUnits);
		thursdayUnits = (TypefacedTextView) findViewById(R.id.tvThursdayUnits);
		fridayUnits = (TypefacedTextView) findViewById(R.id.tvFridayUnits);
		saturdayUnits = (TypefacedTextView) findViewById(R.id.tvSaturdayUnits);
		
		
		sundayTitle.setOnClickListener(dayClickListener);
		sundayTitle.setOnClickListener(dayClickListener);
		mondayTitle.setOnClickListener(dayClickListener);
		tuesdayTitle.setOnClickListener(dayClickListener);
		wednesdayTitle.setOnClickListener(dayClickListener);
		thursdayTitle.setOnClickListener(dayClickListener);
		fridayTitle.setOnClickListener(dayClickListener);
		saturdayTitle.setOnClickListener(dayClickListener);
		
		sundayLabel.setOnClickListener(dayClickListener);
		mondayLabel.setOnClickListener(dayClickListener);
		tuesdayLabel.setOnClickListener(dayClickListener);
		wednesdayLabel.setOnClickListener(dayClickListener);
		thursdayLabel.setOnClickListener(dayClickListener);
		fridayLabel.setOnClickListener(dayClickListener);
		saturdayLabel.setOnClickListener(dayClickListener);
		
		sundayUnits.setOnClickListener(dayClickListener);
		mondayUnits.setOnClickListener(dayClickListener);
		tuesdayUnits.setOnClickListener(dayClickListener);
		wednesdayUnits.setOnClickListener(dayClickListener);
		thursdayUnits.setOnClickListener(dayClickListener);
		fridayUnits.setOnClickListener(dayClickListener);
		saturdayUnits.setOnClickListener(dayClickListener);
		
		
		

		
		goalBL = new DailyGoalBL(getApplicationContext());
		
		
		// No stored goals yet: seed one row per weekday from the weekly goal
		if(!goalBL.getRows()){ 
			
			// Each weekday 1..7 gets the weekly goal split with integer division, and the remainder
			// adds one unit to each of the first days: a weekly goal of 10 gives 2,2,2,1,1,1,1, 10 in total.
			int weekly = MeSession.currentHealthInfoModel.getUhi_weekly_goal();
			for(int i =1;i<8;i++) {
				int units = weekly / 7 + (i <= weekly % 7 ? 1 : 0);
				DailyGoalModel model = new DailyGoalModel(MeSession.currentUserModel.getU_id()
						, i
						, units
						, CurrentStatus.generateUuid(getApplicationContext())
						, new Date()
						, new Date());
				 goalBL.insertGoals(model);
				setUnits(i,units);
				
			}
				
		}
		else{
			// Each stored row picks its units view by its week_day, so list order does not matter;
			// a week_day outside 1 to 7 is ignored by setUnits.
			List<DailyGoalModel> list = goalBL.getAllRows();
			for(int i=0;i<list.size();i++){
				setUnits(list.get(i).getWeek_day(), (int) list.get(i).getUnits());
			}
			
		}
		
		infoText = (TypefacedTextView) findViewById(R.id.tvInfo);
		// "3" is used when the stored gender matches the male string and "2" otherwise, and that
		// digit replaces the "%@" placeholder in the info text.
		String info = MeSession.currentHealthInfoModel.getUhi_gender().equalsIgnoreCase(getResources().getString(R.string.GENDER_MALE))?"3":"2"; 
		info = getResources().getString(R.string.DAILY_GOAL_INFO).replace("%@", info+"");
		infoText.setText(info);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		GoogleAnalyticsTracking tracking = new GoogleAnalyticsTracking();
		tracking.googleAnalyticsActivityTracking(this, null, "DAILY GOAL PICKER");
	}
	
	@Override
	protected void onDestroy() {
		// Popups still showing when the activity is destroyed would leak their windows, so both
		// are dismissed first.
		if (pickerPopup != null)
			pickerPopup.dismiss();
		if (dimPopup != null)
			dimPopup.dismiss();
		super.onDestroy();
	}
	
	/**
	 * One listener serves all 21 day views; popupWindow works out the weekday from the tapped
	 * view's id.
	 */
	public OnClickListener dayClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			popupWindow(v.getId());
		}
	};
	
	/**
	 * Maps the view id to a weekday and its units text, reads the goal shown there, and opens a
	 * picker preset to it. The drink-free-day string maps back to 0, the reverse of setUnits; any
	 * other text is parsed as an integer.
	 */
	public void popupWindow(int _id ){
		
		String goal = "";
		TypefacedTextView tv = null;
		switch (_id) {
			case R.id.TitleSunday:
			case R.id.tvSunday:
			case R.id.tvSundayUnits:
				selectedWeekDay = 1;
				tv = sundayUnits;
				break;
	
			case R.id.TitleMonday:
			case R.id.tvMonday:
			case R.id.tvMondayUnits:
				selectedWeekDay = 2;
				tv = mondayUnits;
				break;
				
			case R.id.TitleTuesday:
			case R.id.tvTuesday:	
			case R.id.tvTuesdayUnits:
				selectedWeekDay = 3;
				tv = tuesdayUnits;
				break;
	
			case R.id.TitleWednesday:
			case R.id.tvWednesday:
			case R.id.tvWednesdayUnits:
				selectedWeekDay = 4;
				tv = wednesdayUnits;
				break;
	
			case R.id.TitleThursday:
			case R.id.tvThursday: 
			case R.id.tvThursdayUnits:
				selectedWeekDay = 5;
				tv = thursdayUnits;
				break;
	
			case R.id.TitleFriday:
			case R.id.tvFriday:
			case R.id.tvFridayUnits:
				selectedWeekDay = 6;
				tv = fridayUnits;
				break;
	
			case R.id.TitleSaturday:
			case R.id.tvSaturday:
			case R.id.tvSaturdayUnits: 
				selectedWeekDay = 7;
				tv = saturdayUnits;
				break;
	
			default:
				break;
			}
			if (tv != null)
				goal = tv.getText().toString(); 		
		
		int value = (goal.equalsIgnoreCase(getResources().getString(R.string.DRINK_FREE_DAY)))?0:Integer.parseInt(goal);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		pickerView = inflater.inflate(R.layout.number_picker_popup, (ViewGroup) findViewById(R.id.number_picker_widget));
		
		// Only one picker is kept open; an earlier one is dismissed before the field is replaced.
		if (pickerPopup != null)  
			pickerPopup.dismiss();
		
		// Width is 300 density-independent pixels converted to pixels, so a density of 2.0 gives
		// 600 pixels; the last argument makes the popup focusable so the picker gets input.
		pickerPopup = new PopupWindow(pickerView, (int)(300 *CurrentStatus.displayDensity), LayoutParams.WRAP_CONTENT,true);
		pickerPopup.setWindowLayoutMode((int)(300 *CurrentStatus.displayDensity), LayoutParams.WRAP_CONTENT);
		AlertDialogHelper helper = new AlertDialogHelper();
		dimPopup = helper.dimBackground(this);
		// The Sunday title view is only used as an anchor to reach the activity window;
		// Gravity.CENTER with zero offsets centres the popup on the screen.
		pickerPopup.showAtLocation((View) findViewById(R.id.TitleSunday), Gravity.CENTER, 0, 0);
		
		TypefacedTextView pickerTitle = (TypefacedTextView) pickerView.findViewById(R.id.tvPickerTitle);
		pickerTitle.setText(getResources().getString(R.string.SET_GOAL));
		final NumberPicker numberPicker = (NumberPicker) pickerView.findViewById(R.id.numberPicker1);
		
		// Goals range from 0 to 100 units per day; NumberPicker clamps a preset value outside that
		// range.
		numberPicker.setMaxValue(100); 
		numberPicker.setMinValue(0); 
		numberPicker.setValue(Math.round(value));
		
		TypefacedButton btnSet = (TypefacedButton) pickerView.findViewById(R.id.btnSet);
		btnSet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The display is updated before the store, and both use selectedWeekDay as set
				// when this popup opened.
				setUnits(selectedWeekDay,numberPicker.getValue());
				numberPicker.clearFocus();
				goalBL.updateGoals(numberPicker.getValue(), selectedWeekDay);
				
				PersonalHealthInfobl bl = new PersonalHealthInfobl(DailyGoalActivity.this);
				// The weekly goal is recomputed from all stored daily units, so raising one day
				// from 2 to 4 raises the weekly goal by 2.
				bl.updatePersonalHealthInfoWeeklyGoal((int) goalBL.getSumOfUnits(), MeSession.checkNGetCurrentUserID(DailyGoalActivity.this));
		
				pickerPopup.dismiss();
				dimPopup.dismiss();
			}
		});
		
		TypefacedButton btnCancel = (TypefacedButton) pickerView.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Cancel closes the picker and the dimmed background without touching the display
				// or the store.
				pickerPopup.dismiss();
				dimPopup.dismiss();
				
			}
		});
	}// end of popupWindow
	
	/**
	 * Turns a unit count into display text, with 0 shown as the drink-free-day string, and writes
	 * it to the units view for weekday 1 (Sunday) through 7 (Saturday). Any other weekday value
	 * changes nothing.
	 */
	public void setUnits(int weekDay, int units){
		
		String goal = ""+units;
		if(units == 0)
			goal = getResources().getString(R.string.DRINK_FREE_DAY);
		
		switch (weekDay) {
		case 1:
			sundayUnits.setText(goal + "");
			break;
			
		case 2:
			mondayUnits.setText(goal + "");
			break;
			
		case 3:
			tuesdayUnits.setText(goal + "");
			break;
	
		case 4:
			wednesdayUnits.setText(goal + "");
			break;
			
		case 5:
			thursdayUnits.setText(goal + "");
			break;
			
		case 6:
			fridayUnits.setText(goal + "");
			break;
			
		case 7:
			saturdayUnits.setText(goal + "");
			break;
			
		default:
			break;
		}
	}//end of setUnits
	
}//end of DailyGoalActivity
