/*
 * Draws seven daily bars for the week ending at lastDate, with date labels ordered oldest to
 * newest. Bars wait for the container's first layout, keep 90% of its height, then load the user's
 * consumption readings. Each bar's height is relative to maxUnits, and its colour depends on that
 * day's share of a daily goal equal to the weekly goal divided by 7. A fragment re-created through
 * the no-argument constructor restores lastDate and maxUnits from its arguments in onCreate,
 * before onCreateView reads them.
 */
package com.milario.prilelix.pattern;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.milario.prilelix.pam.bl.UserAlcoholConsumptionBL;
import com.milario.prilelix.pam.model.UserAlcoholConsumptionModel;
import com.milario.prilelix.utilities.CustomTextTextView;
import com.milario.prilelix.utilities.DateFunctions;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One week of daily bars ending at lastDate. Its constructor arguments are kept in the fragment's
 * arguments too, so the system can make it again after a rotation or a restart.
 */
@SuppressLint("ValidFragment")
public class PatternFragmant extends Fragment {
	/**
	 * Last day of the week drawn; index i throughout this class means i days before it.
	 */
	private Date lastDate;
	CustomTextTextView dateLabel1, dateLabel2, dateLabel3, dateLabel4,
			dateLabel5, dateLabel6, dateLabel7;
	View barView1, barView2, barView3, barView4, barView5, barView6, barView7;
	LinearLayout barContainer;
	/**
	 * Integer scale top shared with the activity's axis labels.
	 */
	int maxUnits;
	DateFunctions dateFunctions = new DateFunctions();

	public PatternFragmant() {
	}

	public PatternFragmant(Date lastDate, int maxUnits) {
		this.lastDate = lastDate;
		this.maxUnits = maxUnits;
		Bundle arguments = new Bundle();
		arguments.putSerializable("lastDate", lastDate);
		arguments.putInt("maxUnits", maxUnits);
		setArguments(arguments);
	}

	/**
	 * Day of month i days before lastDate; for example, i = 6 gives the oldest day's label.
	 */
	private int dayOfDate(int i) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateFunctions.decrementDateByDays(lastDate, i));
		int date = cal.get(Calendar.DAY_OF_MONTH);
		return date;
	}

	/**
	 * Walks from the oldest day (i = 6) to lastDate (i = 0) and uses the first reading whose start
	 * of day matches that day. Only that reading's units are taken, so matches are not summed; a
	 * day with no reading draws as 0.
	 */
	private void getBarData(int height) {
		List<UserAlcoholConsumptionModel> readings = new UserAlcoholConsumptionBL(getActivity()).getDateAndUnits(lastDate,
				MeSession.currentUserModel.getU_id());
		for (int i = 6; i >= 0; i--) {
			Calendar calW = Calendar.getInstance();
			calW.setTime(new DateFunctions().decrementDateByDays(lastDate, i));
			float completedUnits = 0;
			for (UserAlcoholConsumptionModel reading : readings) {
				if (dateFunctions.intervelBetwen2DateInDays(dateFunctions.getBeginningOfDate(calW.getTime()),
						dateFunctions.getBeginningOfDate(reading.getUac_consumed_time())) == 0) {
					completedUnits = reading.getUac_alcohol_cons_units();
					break;
				}
			}

			setBarData(i, completedUnits, height);
		}
	}

	// index 0 is the last day of the week, drawn in the rightmost bar
	private void setBarData(int i, float units1, int barHeight) {
		// Converts units to a percentage of maxUnits - 1; with maxUnits 15, 7 units gives 7 * 100
		// / 14 = 50.
		float units = 100 * units1 / (maxUnits - 1);
		View barView = null;
		switch (i) {
		case 0:
			barView7.setLayoutParams(getViweParam(units, barHeight));
			barView = barView7;
			break;
		case 1:
			barView6.setLayoutParams(getViweParam(units, barHeight));
			barView = barView6;
			break;
		case 2:
			barView5.setLayoutParams(getViweParam(units, barHeight));
			barView = barView5;
			break;
		case 3:
			barView4.setLayoutParams(getViweParam(units, barHeight));
			barView = barView4;
			break;
		case 4:
			barView3.setLayoutParams(getViweParam(units, barHeight));
			barView = barView3;
			break;
		case 5:
			barView2.setLayoutParams(getViweParam(units, barHeight));
			barView = barView2;
			break;
		case 6:
			barView1.setLayoutParams(getViweParam(units, barHeight));
			barView = barView1;
			break;
		default:
			return;
		}
		// Colour is chosen from the raw units, not from the scaled percentage.
		barView.setBackground(barColor(units1));
	}

	/**
	 * Heights up to 100% are proportional, minus 5 density-scaled pixels; anything above 100% is
	 * capped at full height. Example: 50% of 400 px at density 2 gives 200 - 10 = 190 px.
	 */
	private ViewGroup.LayoutParams getViweParam(float percentage, int maxHeight) {
		ViewGroup.LayoutParams params = null;
		int height;
		if (percentage <= 100) {
			height = (int) ((percentage * maxHeight) / (100) - (5 * CurrentStatus.displayDensity));
		} else {
			height = (int) ((100 * maxHeight) / (100));
		}
		params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		return params;
	}

	public Drawable barColor(float units) {
		// Percentage of a daily goal taken as weekly goal / 7. With a weekly goal of 14, 1.5 units
		// gives 75 (green), 2 gives 100 (amber) and 3 gives 150 (red).
		int percentage = (int) (units * 100 / (MeSession.currentHealthInfoModel.getUhi_weekly_goal() / 7));
		if (percentage <= 75) {
			return getResources().getDrawable(R.drawable.ac_bar_rounded_bg_green);
		} else if (percentage > 75 && percentage <= 100) {
			return getResources().getDrawable(R.drawable.ac_bar_rounded_bg_amber);
		} else if (percentage > 100) {
			return getResources().getDrawable(R.drawable.ac_bar_rounded_bg_red);
		}
		return null;
	}

	public void drawBar() {
		// Height is unknown until the first layout pass, so the listener waits for it and removes
		// itself, meaning the bars are drawn once per view.
		barContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				barContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				int barHeight = barContainer.getHeight();
				// Keeps the top tenth free; a 500 px container leaves 450 px for the tallest bar.
				barHeight = barHeight - ((int) (barHeight / 10));
				getBarData(barHeight);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fields are still null only when the system created this fragment through the empty
		// constructor, so values come from the arguments saved by the other constructor.
		if (lastDate == null) {
			lastDate = (Date) getArguments().getSerializable("lastDate");
			maxUnits = getArguments().getInt("maxUnits");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ac_consumption_pattern, container, false);
		dateLabel1 = (CustomTextTextView) view.findViewById(R.id.txtDate1);
		dateLabel2 = (CustomTextTextView) view.findViewById(R.id.txtDate2);
		dateLabel3 = (CustomTextTextView) view.findViewById(R.id.txtDate3);
		dateLabel4 = (CustomTextTextView) view.findViewById(R.id.txtDate4);
		dateLabel5 = (CustomTextTextView) view.findViewById(R.id.txtDate5);
		dateLabel6 = (CustomTextTextView) view.findViewById(R.id.txtDate6);
		dateLabel7 = (CustomTextTextView) view.findViewById(R.id.txtDate7);
		barView1 = (View) view.findViewById(R.id.vBar1);
		barView2 = (View) view.findViewById(R.id.vBar2);
		barView3 = (View) view.findViewById(R.id.vBar3);
		barView4 = (View) view.findViewById(R.id.vBar4);
		barView5 = (View) view.findViewById(R.id.vBar5);
		barView6 = (View) view.findViewById(R.id.vBar6);
		barView7 = (View) view.findViewById(R.id.vBar7);
		barContainer = (LinearLayout) view.findViewById(R.id.llBarContainer);

		// Labels are set immediately; bars follow once layout has given the container a height.
		setDate();
		drawBar();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Fills the seven labels left to right, from six days before lastDate through lastDate itself.
	 */
	public void setDate() {

		dateLabel1.setText(dayOfDate(6) + "");
		dateLabel2.setText(dayOfDate(5) + "");
		dateLabel3.setText(dayOfDate(4) + "");
		dateLabel4.setText(dayOfDate(3) + "");
		dateLabel5.setText(dayOfDate(2) + "");
		dateLabel6.setText(dayOfDate(1) + "");
		dateLabel7.setText(dayOfDate(0) + "");

	}
}
