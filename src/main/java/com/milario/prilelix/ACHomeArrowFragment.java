/*
 * Shows how much the user has drunk today, this week and this month as three vertical bars, each
 * filled as a percentage of a goal, with the units consumed shown next to them. onCreateView looks
 * up and keeps every label and bar view, and makes each bar's fill and head open the diary
 * calendar in day, week or month mode. Each onResume calls updateBarsAndLabels, which reads the
 * goals and consumed units, works out the percentages, sets the labels and hands each bar to
 * drawArrow. drawArrow sizes and colours the bar once it has been laid out.
 */
package com.milario.prilelix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.pam.activity.AlcoDiaryRollingCalActivity;
import com.milario.prilelix.pam.bl.UserAlcoholConsumptionBL;
import com.milario.prilelix.personalpreferences.bl.DailyGoalBL;
import com.milario.prilelix.user.bl.PersonalHealthInfobl;
import com.milario.prilelix.utilities.CustomNumberTextView;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.util.Calendar;

public class ACHomeArrowFragment extends Fragment {

	/**
	 * The inflated layout; every view field below is looked up inside it.
	 */
	ViewGroup rootView;

	CustomNumberTextView dailyBacText;
	CustomNumberTextView weeklyBacText;
	CustomNumberTextView monthlyBacText;
	
	CustomNumberTextView todayUnitsText;
	CustomNumberTextView weekUnitsText;
	CustomNumberTextView monthUnitsText;

	RelativeLayout dailyBarLayout;
	RelativeLayout weeklyBarLayout;
	RelativeLayout monthlyBarLayout;

	// layout to draw the bac level for daily weekly monthly
    
    LinearLayout dailyLevelLayout;
    LinearLayout dailyArrowHeadLayout;
    LinearLayout weeklyLevelLayout;
    LinearLayout weeklyArrowHeadLayout;
    LinearLayout monthlyLevelLayout;
    LinearLayout monthlyArrowHeadLayout;

	/**
	 * Opens the diary calendar with a "diary" extra of 1 for day mode; the weekly and monthly
	 * listeners below pass 2 and 3. FLAG_ACTIVITY_NO_HISTORY keeps the calendar out of the back
	 * stack once the user leaves it.
	 */
	View.OnClickListener dailyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// move to Calendar Screen
			Intent intent = new Intent(getActivity(),
					AlcoDiaryRollingCalActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra("diary", 1);// daily
			getActivity().startActivity(intent);
		}
	};
	View.OnClickListener weeklyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// move to Calendar Screen
			Intent intent = new Intent(getActivity(),
					AlcoDiaryRollingCalActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra("diary", 2);// Weekly
			getActivity().startActivity(intent);
		}
	};
	View.OnClickListener monthlyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// move to Calendar Screen
			Intent intent = new Intent(getActivity(),
					AlcoDiaryRollingCalActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra("diary", 3);// Montly
			getActivity().startActivity(intent);
		}
	};

	/**
	 * Returns a new fragment with no arguments; all of its state is built in onCreateView and
	 * onResume.
	 */
	public static Fragment newInstance(Context context) {
		ACHomeArrowFragment f = new ACHomeArrowFragment();
		return f;
	}
	/**
	 * The limit is a percentage of the goal. The work waits for a global layout pass because
	 * getHeight returns 0 until rl has been measured.
	 */
	private void drawArrow(final float limit, final RelativeLayout rl,final LinearLayout llBacLevel,final LinearLayout llBacHead){
		rl.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {

						// The listener removes itself first so it runs once, because the
						// removeView and addView calls below start new layout passes.
						rl.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
						// The space for a full bar leaves room for the arrow head, so at 100% the
						// head still fits inside rl.
						int maxHeightForLimit = rl.getHeight()
								- llBacHead.getHeight();// bar height for 100%
						int heightForLimit = 0;

						// Fill height is capped at 100%. For example, with 400px free a limit of
						// 50 gives 200px, while 150 also gives the full 400px.
						if (limit <= 100) {
							heightForLimit = (int) (maxHeightForLimit * limit / 100);// dynamic
						} else {
							int modLimit = 100;
							heightForLimit = (maxHeightForLimit * modLimit / 100);// static
						}

                        int bgId = R.drawable.home_green_arrow_bg;
                        int headId = R.drawable.home_green_arrow_head;
						// The colour follows the percentage: green up to 75, yellow above 75 up to
						// 100, and red above 100, which includes the 101 used when the goal is
						// zero.
						if (limit <= 75) {
                            bgId = R.drawable.home_green_arrow_bg;
                            headId = R.drawable.home_green_arrow_head;
						} else if (limit > 75 && limit <= 100) {
                            headId = R.drawable.home_yellow_arrow_head;
                            bgId = R.drawable.home_yellow_arrow_bg;
						} else if (limit > 100) {
                            headId = R.drawable.home_red_arrow_head;
                            bgId = R.drawable.home_red_arrow_bg;
						}
						// The fill is removed and added again so it is laid out with the new
						// height and bottom rule.
						rl.removeView(llBacLevel);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								heightForLimit);

						// Aligning to the bottom makes the fill grow upward from the base of the
						// bar.
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
								RelativeLayout.TRUE);
						llBacLevel.setBackgroundResource(bgId);
						llBacLevel.setLayoutParams(params);

						rl.addView(llBacLevel);

						//add arrow on the strip
						RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(
		                          RelativeLayout.LayoutParams.MATCH_PARENT,//Layout params
		                          RelativeLayout.LayoutParams.WRAP_CONTENT
		          );
		
		        // The head sits just above the fill. This depends on llBacLevel having an id,
		        // which it has because it was found by id.
		        arrowParams.addRule(RelativeLayout.ABOVE, llBacLevel.getId());
		        llBacHead.setBackgroundResource(headId);
		        llBacHead.setLayoutParams(arrowParams);
		        
		        // The head is removed and added again after the fill, so its ABOVE rule is applied
		        // against the fill's new position.
		        rl.removeView(llBacHead);
		        rl.addView(llBacHead);
						// slide from bottom to top
						slideToTop(rl);
					}

				});
	} 
	/**
	 * Runs only when CurrentStatus.personalProfileFlag is set. Any exception is printed and the
	 * work stops, so the labels and bars not yet updated keep their previous values.
	 */
	private void updateBarsAndLabels(){
		if( CurrentStatus.personalProfileFlag){
			try{

				// The weekly goal comes from the current user's personal health info and is also
				// used to derive the monthly limit.
				float weeklyGoal = new PersonalHealthInfobl(getActivity()).getPersonalHealthInfoByUser(MeSession.currentUserModel
								.getU_id()).getUhi_weekly_goal();
				UserAlcoholConsumptionBL consumptionBL = new UserAlcoholConsumptionBL(getActivity());
				// The same call is made three times, each with a different day, week or month
				// constant, to get the units consumed in that period.
				float actualDailyConsumedUnits = consumptionBL
						.consumedUnitsForLimit(
								MeSession.currentUserModel.getU_id(),
								PrileLixProperties.ACAlcoholConsumptionDayLimit.ACAlcoholConsumptionDay.value);
				float actualWeeklyConsumedUnits = consumptionBL
						.consumedUnitsForLimit(
								MeSession.currentUserModel.getU_id(),
								PrileLixProperties.ACAlcoholConsumptionDayLimit.ACAlcoholConsumptionWeek.value);
				float actualMonthlyConsumedUnits = consumptionBL
						.consumedUnitsForLimit(
								MeSession.currentUserModel.getU_id(),
								PrileLixProperties.ACAlcoholConsumptionDayLimit.ACAlcoholConsumptionMonth.value);
				
				//         Sunday=1,Monday=2,Tuesday=3,Wednesday=4,Thursday=5,Friday=6,Saturday=7 ;
				Calendar c = Calendar.getInstance();
	            int day = c.get( Calendar.DAY_OF_WEEK );
	            // today 
	            double actualDailyLimit = new DailyGoalBL(getActivity()).getUnitsByWeekDay(day);

                // The percentage is computed before the zero check. When the limit is 0 the result
                // is not finite, but the branch below replaces it. Example: 3 units against a
                // limit of 4 gives 75.
                float dailyUnitsPercentage = (float) (( actualDailyConsumedUnits * 100 ) / actualDailyLimit);
                if(actualDailyLimit==0)
                {
                    if (actualDailyConsumedUnits==0)
                    {
                        dailyUnitsPercentage=0;
                        dailyBacText.setText(Math.round( dailyUnitsPercentage ) + "%");
                    }
                    else {
                        // 101 sits just above 100, so drawArrow draws a full red bar, which fits
                        // the ">100%" label.
                        dailyUnitsPercentage=101;
                        dailyBacText.setText(">100%");
                    }

                }
                else {
                    dailyBacText.setText( Math.round( dailyUnitsPercentage ) + "%" );
                }
				
				float weeklyUnitsPercentage;
                float monthlyUnitsPercentage;
                // A zero weekly goal leaves both the week and the month with no limit, so each one
                // shows 0% if nothing was drunk and ">100%" otherwise.
                if (weeklyGoal==0)
                {
                    if (actualWeeklyConsumedUnits==0) {
                        weeklyUnitsPercentage = 0;
                        weeklyBacText.setText( Math.round( weeklyUnitsPercentage ) + "%" );
                    }
                    else {
                        weeklyUnitsPercentage=101;
                        weeklyBacText.setText(">100%");
                    }
                    if(actualMonthlyConsumedUnits==0) {
                        monthlyUnitsPercentage = 0;
                        monthlyBacText.setText( Math.round( monthlyUnitsPercentage ) + "%" );
                    }
                    else {
                        monthlyUnitsPercentage=101;
                        monthlyBacText.setText(">100%");
                    }
                }
                else
                {
                    weeklyUnitsPercentage = ( actualWeeklyConsumedUnits * 100 ) / weeklyGoal;
					// The monthly limit is the weekly goal spread over 30 days. For example, a
					// weekly goal of 14 gives 60, and 30 units then shows 50%.
					double monthLimit = (weeklyGoal / 7)* 30.0;
					monthlyUnitsPercentage = (float) ((actualMonthlyConsumedUnits * 100) / monthLimit);
					weeklyBacText.setText( Math.round( weeklyUnitsPercentage ) + "%" );
					monthlyBacText.setText( Math.round( monthlyUnitsPercentage ) + "%" );
                }

				// Unit counts use the shared goalFormat, so they are formatted the same way as
				// goals elsewhere.
				todayUnitsText.setText("" + PrileLixProperties.goalFormat.format(actualDailyConsumedUnits));
				weekUnitsText.setText("" + PrileLixProperties.goalFormat
						.format(actualWeeklyConsumedUnits));
				monthUnitsText.setText("" + PrileLixProperties.goalFormat
						.format(actualMonthlyConsumedUnits));

				// Each call only registers a layout listener, so the bars are resized after this
				// method returns.
				drawArrow(dailyUnitsPercentage, dailyBarLayout, dailyLevelLayout, dailyArrowHeadLayout);
				drawArrow(weeklyUnitsPercentage, weeklyBarLayout, weeklyLevelLayout, weeklyArrowHeadLayout);
				drawArrow(monthlyUnitsPercentage, monthlyBarLayout, monthlyLevelLayout, monthlyArrowHeadLayout);

			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Views are looked up here once. updateBarsAndLabels depends on every field being set
		// before onResume runs.
		rootView = (ViewGroup) inflater.inflate(R.layout.ac_home_arrow, null);

		dailyBacText = (CustomNumberTextView) rootView
				.findViewById(R.id.tvDailyBAC);
		weeklyBacText = (CustomNumberTextView) rootView
				.findViewById(R.id.tvWeeklyBAC);
		monthlyBacText = (CustomNumberTextView) rootView
				.findViewById(R.id.tvMonthlyBAC);
        todayUnitsText =(CustomNumberTextView) rootView
                .findViewById(R.id.txtTodayUnits);
        weekUnitsText =(CustomNumberTextView) rootView
                .findViewById(R.id.txtWeekUnits);
        monthUnitsText =(CustomNumberTextView) rootView
                .findViewById(R.id.txtMonthUnits);
		dailyBarLayout = (RelativeLayout) rootView.findViewById(R.id.rldaily);
        dailyLevelLayout=(LinearLayout) rootView.findViewById(R.id.llBACLevelDaily);
        dailyArrowHeadLayout=(LinearLayout) rootView.findViewById(R.id.llBACArrowHeadDaily);
		weeklyBarLayout = (RelativeLayout) rootView.findViewById(R.id.rlweekly);
        weeklyLevelLayout=(LinearLayout) rootView.findViewById(R.id.llBACLevelWeekly);
        weeklyArrowHeadLayout=(LinearLayout) rootView.findViewById(R.id.llBACArrowHeadWeekly);
		monthlyBarLayout = (RelativeLayout) rootView
				.findViewById(R.id.rlmonthly);
        monthlyLevelLayout=(LinearLayout) rootView.findViewById(R.id.llBACLevelMonthly);
        monthlyArrowHeadLayout=(LinearLayout) rootView.findViewById(R.id.llBACArrowHeadMonthly);

        // Both the fill and the head of each bar respond to taps, so touching any coloured part
        // opens the matching calendar mode.
        dailyLevelLayout.setOnClickListener(dailyClickListener);
        weeklyLevelLayout.setOnClickListener(weeklyClickListener);
        monthlyLevelLayout.setOnClickListener(monthlyClickListener);
        dailyArrowHeadLayout.setOnClickListener(dailyClickListener);
        weeklyArrowHeadLayout.setOnClickListener(weeklyClickListener);
        monthlyArrowHeadLayout.setOnClickListener(monthlyClickListener);

		return rootView;
	}

	@Override
	public void onResume() {
		// The bars are recomputed every time the fragment resumes, for example after returning
		// from the calendar, so new diary entries show up.
		super.onResume();
        updateBarsAndLabels();

	}


	/**
	 * Plays the bottom_up animation on the whole bar container, then makes it visible so it shows
	 * even if the layout declares it hidden.
	 */
	public void slideToTop(View view) {
		Animation animate = AnimationUtils.loadAnimation(
				getActivity(), R.anim.bottom_up);
		view.startAnimation(animate);
		view.setVisibility(View.VISIBLE);
	}

}
