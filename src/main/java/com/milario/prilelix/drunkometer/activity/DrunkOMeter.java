/*
 * Runs a timed five-question colour-word test: each round shows a colour name in a different ink
 * colour, then a question with five answer views, and the final score is saved and queued for
 * sync. Tapping start or retest resets the counters and starts a one-second Timer whose ticks hop
 * to the UI thread and drive createViewQuesAns through phase 0 (word shown), phase 1 (answers
 * shown) and phase 2 (result shown). An answer tap or a timeout shows a report, and a short timer
 * then runs reCreateView, which marks the question done and restarts the tick loop so the next
 * round begins. Timer, countdown, phase, questionIndex, timeExpired and correctCount are shared by
 * all these callbacks, and onPause cancels the timer.
 */
package com.milario.prilelix.drunkometer.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milario.prilelix.ACHomeActivity;
import com.milario.prilelix.ICEActivity;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.prilelix.utilities.slidingmenu.SlidingMenuBuilderConcrete;
import com.milario.prilelix.webservice.bl.PlatformSyncBL;
import com.milario.prilelix.webservice.model.PlatformSyncModel;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <Our Activity that implements Logic for Test to be taken by user... >
 */
public class DrunkOMeter extends ActivityBase implements AnimationListener {
	/*
	 * Layout and view references
	 */
	LinearLayout meter1Layout, meter2Layout, meter3Layout, quesLayout,
			ansLayout, reportLayout, startTestLayout, answer1Layout,
			answer2Layout, answer3Layout, answer4Layout, answer5Layout,
			alertLayout, retestLayout, iceAlertLayout;
	TypefacedTextView titleText, questionText, quesTagText, reportText,
			instructionText, scoreText, colorWordText;
	ImageButton alertButton;
	private Animation animation1;
	/**
	 * questionIndex runs from 0 to 4 and indexes all four parallel lists; phase is 0 while the
	 * word shows, 1 while answers show and 2 once the result is shown; correctCount adds one per
	 * right answer.
	 */
	int questionIndex, correctCount = 0, phase;
	List<String> questions = null;
	List<Integer> colors = null;
	List<String> colorNames = null;
	List<Integer> answerTags = null;
	/**
	 * Ticks left before the current step ends; each tick of createViewQuesAns or reCreateView
	 * takes one off.
	 */
	int countdown = 0;
	Timer timer;
	/**
	 * Set once the current question has been answered or has timed out, so the next tick moves on
	 * instead of showing the times-up report.
	 */
	boolean timeExpired = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milario.prilelix.utilities.slidingmenu.ActivityBase#enableHomeIconActionSlidingMenu()
	 */
	@Override
	public boolean enableHomeIconActionSlidingMenu() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milario.prilelix.utilities.slidingmenu.ActivityBase#setSlidingMenu()
	 */
	@Override
	public Class<?> setSlidingMenu() {
		return SlidingMenuBuilderConcrete.class;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Called before CurrentStatus.displayHeight and displayDensity are read below.
		CurrentStatus.checkNGetDisplayMetrics(this);

		if (CurrentStatus.displayHeight <= 480) {
			// requestWindowFeature has to come before setContentView, so screens 480 pixels tall
			// or less go full screen without a title here.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(R.layout.drunk_o_meter);
		String packageName = getApplicationContext().getPackageName();
		// Stores the package in a shared static that the checks just below compare against.
		PrileLixProperties.APP_PACKAGE = packageName;

		if (!PrileLixProperties.APP_PACKAGE
				.equalsIgnoreCase(getResources().getString(
						R.string.APP_ID_PRILELIX))) {

			// Only the SDAAT package changes the dashboard colour; every other non-PrileLix
			// package keeps the layout default.
			if (PrileLixProperties.APP_PACKAGE
					.equalsIgnoreCase(getResources().getString(
							R.string.APP_ID_SDAAT))) {
				RelativeLayout rlDashboard = (RelativeLayout) findViewById(R.id.rlDashboard);
				rlDashboard.setBackgroundResource(R.color.purple_dashboard);
			}
		}

		// permitAll lifts StrictMode thread checks on this thread, so the disk and sync work done
		// on the UI thread at the end of a test is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		ImageButton homeButton = (ImageButton) findViewById(R.id.ibHome);
		homeButton.setOnClickListener(new OnClickListener() {
			@SuppressLint("InlinedApi")
			public void onClick(View v) {
				Intent intent = new Intent(DrunkOMeter.this,
						ACHomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		titleText = (TypefacedTextView) findViewById(R.id.txtDrunkOMeterTitle);
		// Low-density screens get a smaller title so it fits.
		if (CurrentStatus.displayDensity <= 1.5) {
			titleText.setTextSize(18f);
		}
		meter1Layout = (LinearLayout) this.findViewById(R.id.llMeter1);
		meter2Layout = (LinearLayout) this.findViewById(R.id.llMeter2);
		meter3Layout = (LinearLayout) this.findViewById(R.id.llMeter3);
		quesLayout = (LinearLayout) this.findViewById(R.id.llQues);
		ansLayout = (LinearLayout) this.findViewById(R.id.llAns);
		reportLayout = (LinearLayout) this.findViewById(R.id.llReport);
		startTestLayout = (LinearLayout) this.findViewById(R.id.btnTest);
		colorWordText = (TypefacedTextView) this.findViewById(R.id.ivQuestion);
		iceAlertLayout = (LinearLayout) this.findViewById(R.id.llICEAlert);

		answer1Layout = (LinearLayout) this.findViewById(R.id.ans1);
		answer2Layout = (LinearLayout) this.findViewById(R.id.ans2);
		answer3Layout = (LinearLayout) this.findViewById(R.id.ans3);
		answer4Layout = (LinearLayout) this.findViewById(R.id.ans4);
		answer5Layout = (LinearLayout) this.findViewById(R.id.ans5);
		alertButton = (ImageButton) this.findViewById(R.id.btnAlert);

		questionText = (TypefacedTextView) findViewById(R.id.txtQuestion);
		// One animation instance is shared by the colour word and the answer layout, and this
		// activity listens for its end.
		animation1 = AnimationUtils.loadAnimation(this, R.anim.from_middle);
		animation1.setAnimationListener(this);

		reportText = (TypefacedTextView) findViewById(R.id.txtReport);
		quesTagText = (TypefacedTextView) findViewById(R.id.llQuesTAG);
		scoreText = (TypefacedTextView) findViewById(R.id.txtScore);
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		instructionText = (TypefacedTextView) findViewById(R.id.txtInstruction);
		retestLayout = (LinearLayout) findViewById(R.id.btnReTest);

		// Created Questions array list element
		questions = new ArrayList<String>();
		// questions, colorNames, colors and answerTags are all read with the same questionIndex,
		// so each needs five entries; createViewQuesAns treats index 4 as the last question.
		questions.add(getResources().getString(R.string.TEST_1_QUESTION_1));
		questions.add(getResources().getString(R.string.TEST_1_QUESTION_2));
		questions.add(getResources().getString(R.string.TEST_1_QUESTION_3));
		questions.add(getResources().getString(R.string.TEST_1_QUESTION_4));
		questions.add(getResources().getString(R.string.TEST_1_QUESTION_5));

		// Created Color Name array list
		colorNames = new ArrayList<String>();
		colorNames.add(getResources().getString(R.string.DOM_ORANGE));
		colorNames.add(getResources().getString(R.string.DOM_PINK));
		colorNames.add(getResources().getString(R.string.DOM_BLACK));
		colorNames.add(getResources().getString(R.string.DOM_VOILET));
		colorNames.add(getResources().getString(R.string.DOM_PINK));

		// Created Color Code array list
		colors = new ArrayList<Integer>();
		// Holds colour resource ids, resolved with getColor when shown; at index 0 the word
		// DOM_ORANGE is drawn in dom_violet ink.
		colors.add(R.color.dom_violet);
		colors.add(R.color.black);
		colors.add(R.color.dom_violet);
		colors.add(R.color.dom_green);
		colors.add(R.color.dom_green);

		// Created Answer Code array list
		answerTags = new ArrayList<Integer>();
		// For each question, the integer tag of the correct answer view, compared with the tag of
		// the tapped view.
		answerTags.add(0);
		answerTags.add(1);
		answerTags.add(1);
		answerTags.add(2);
		answerTags.add(4);

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	public void onResume() { 
		super.onResume();

		hideMenuOnResume();
		GoogleAnalyticsTracking gaTracking = new GoogleAnalyticsTracking();
		gaTracking.googleAnalyticsActivityTracking(this, null,
				"DRUNKOMETER SCREEN");

		// Toggle the side menu
		ImageButton menuBtn = (ImageButton) findViewById(R.id.ibMenu);
		menuBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				toggleMenu();
			}
		});

		LinearLayout localMenuBtn = (LinearLayout) findViewById(R.id.llMenu);
		localMenuBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				toggleMenu();
			}
		});

		// Each resume goes back to the start screen with only the first meter visible.
		meter1Layout.setVisibility(LinearLayout.VISIBLE);
		meter2Layout.setVisibility(LinearLayout.GONE);
		meter3Layout.setVisibility(LinearLayout.GONE);
		startTestLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				timeExpired = false;
				// With the first tick at zero delay, countdown 3 becomes 2, 1, then 0, so the
				// answers appear on the third tick, about two seconds after the tap.
				countdown = 3;
				correctCount = 0;

				// Ticks run on the Timer's own thread; createView posts the work to the UI thread.
				timer = new Timer();
				timer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						createView();
					}
				}, 0, 1000);

				questionIndex = 0;
				phase = 0;
				colorWordText.setTextColor(getResources().getColor(
						colors.get(questionIndex)));
				colorWordText.setText(colorNames.get(questionIndex));
				meter1Layout.setVisibility(LinearLayout.GONE);
				meter2Layout.setVisibility(LinearLayout.GONE);
				meter3Layout.setVisibility(LinearLayout.VISIBLE);
				quesLayout.setVisibility(LinearLayout.VISIBLE);
				colorWordText.clearAnimation();
				colorWordText.setAnimation(animation1);
				colorWordText.startAnimation(animation1);

			}

		});

		// Does the same reset as the start button, for a test taken again from the result screen.
		retestLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				timeExpired = false;
				countdown = 3;
				correctCount = 0;

				timer = new Timer();
				timer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						createView();
					}
				}, 0, 1000);

				questionIndex = 0;
				phase = 0;
				colorWordText.setTextColor(getResources().getColor(
						colors.get(questionIndex)));
				colorWordText.setText(colorNames.get(questionIndex));
				meter1Layout.setVisibility(LinearLayout.GONE);
				meter2Layout.setVisibility(LinearLayout.GONE);
				meter3Layout.setVisibility(LinearLayout.VISIBLE);
				quesLayout.setVisibility(LinearLayout.VISIBLE);
				colorWordText.clearAnimation();
				colorWordText.setAnimation(animation1);
				colorWordText.startAnimation(animation1);

			}

		});
		alertButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean hereMapsInstalled = false;

				// Searches the system shared libraries for that name; both branches then open
				// ICEActivity with SINGLE_TOP.
				String[] libs = getPackageManager()
						.getSystemSharedLibraryNames();
				for (String lib : libs) {
					if ("com.here.android".equals(lib)) {
						hereMapsInstalled = true;
						break;
					}
				}

				Intent intent;
				if (hereMapsInstalled) {
					 intent = new Intent(DrunkOMeter.this,
							ICEActivity.class);
				} else {
					intent = new Intent(DrunkOMeter.this, ICEActivity.class);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);

			}

		});

		alertLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				System.gc();

				Intent intentAlert = new Intent(DrunkOMeter.this,
						ICEActivity.class);
				intentAlert.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intentAlert);
			}
		});
		answer1Layout.setOnClickListener(answerListener);
		answer2Layout.setOnClickListener(answerListener);
		answer3Layout.setOnClickListener(answerListener);
		answer4Layout.setOnClickListener(answerListener);
		answer5Layout.setOnClickListener(answerListener);

	}

	OnClickListener answerListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Marks the question done so the tick after the report advances rather than reporting
			// a timeout.
			timeExpired = true;
			quesTagText.setVisibility(TextView.GONE);
			ansLayout.setVisibility(LinearLayout.GONE);
			reportLayout.setVisibility(LinearLayout.VISIBLE);
			quesLayout.setVisibility(LinearLayout.GONE);
			// Each answer view's tag must hold an integer string; a null tag throws a
			// NullPointerException on toString.
			int answerTag = Integer.parseInt(v.getTag().toString());
			if (answerTag == answerTags.get(questionIndex)) {
				correctCount++;
				reportText.setText(getResources().getString(
						R.string.CORRECT_ANSWER));
				reportText.setTextColor(Color.rgb(19, 109, 169));
			} else {
				reportText.setText(getResources().getString(
						R.string.OOPS_WRONG_ANSWER));
				reportText.setTextColor(Color.rgb(0xff, 0x29, 0x00));
			}
			// Stops the question countdown so the answer time no longer runs.
			if (timer != null) {
				timer.cancel();
			}
			// With countdown 1 and a one-second delay, the first reCreateView brings it to 0, so
			// the report stays for about one second.
			countdown = 1;
			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							reCreateView();
						}
					});
				}
			}, 1000, 1000);
		}
	};

	/**
	 * Called from Timer threads; view changes have to run on the UI thread, so the tick is posted
	 * there.
	 */
	public void createView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				createViewQuesAns();
			}
		});
	}

	/**
	 * Runs once per tick and moves the test on according to phase, countdown, questionIndex and
	 * timeExpired.
	 */
	public void createViewQuesAns() {
		countdown--;
		// The last question's answer phase (index 4, phase 1) is sent to the else branch so the
		// test ends there instead of loading a sixth word.
		if (countdown <= 0 && (questionIndex != 4 || phase != 1)) {
			quesTagText.setVisibility(TextView.VISIBLE);
			// Phase 0: the colour word was shown, now show the answer options
			if (phase == 0) {
				phase = 1;
				timeExpired = false;
				questionText.setText(questions.get(questionIndex));
				ansLayout.setVisibility(LinearLayout.VISIBLE);
				reportLayout.setVisibility(LinearLayout.GONE);
				quesLayout.setVisibility(LinearLayout.GONE);
				ansLayout.clearAnimation();
				ansLayout.setAnimation(animation1);
				ansLayout.startAnimation(animation1);
				// Five more ticks give about five seconds to answer: 4, 3, 2, 1, then 0 reaches
				// the times-up path.
				countdown = 5;
				return;
			}
			// In phase 2 nothing more happens on a tick.
			if (phase != 1) {
				return;
			}
			// Phase 1 answered: move on to the next colour word
			if (timeExpired) {
				phase = 0;
				// Cannot go past 4, because at index 4 in phase 1 the else branch is taken
				// instead.
				questionIndex++;
				ansLayout.setVisibility(LinearLayout.GONE);
				reportLayout.setVisibility(LinearLayout.GONE);
				quesLayout.setVisibility(LinearLayout.VISIBLE);
				colorWordText.setTextColor(getResources().getColor(
						colors.get(questionIndex)));
				colorWordText.setText(colorNames.get(questionIndex));
				colorWordText.clearAnimation();
				colorWordText.setAnimation(animation1);
				colorWordText.startAnimation(animation1);
				countdown = 3;
				return;
			}
		} else {
			// Only an expired countdown on the last question's answer phase gets past this check.
			if (countdown > 0 || questionIndex != 4 || phase != 1) {
				return;
			}
			quesTagText.setVisibility(TextView.GONE);
			// Without an answer the last question falls through to timesUpView; its reCreateView
			// sets timeExpired, and the next tick ends the test here.
			if (timeExpired) {
				if (timer != null) {
					timer.cancel();
				}
				meter1Layout.setVisibility(LinearLayout.GONE);
				meter2Layout.setVisibility(LinearLayout.VISIBLE);
				meter3Layout.setVisibility(LinearLayout.GONE);
				phase = 2;

				// Five questions at 20 points each give 0 to 100 in steps of 20; three right
				// answers give 60.
				int score = correctCount * 20;
				scoreText.setText(score + "%");

				// The same uuid is the preferences key and the value passed to the sync record.
				String uuid=CurrentStatus.generateUuid(this);

				SharedPreferences sharedPreference=PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editior=sharedPreference.edit();
				JSONObject object=new JSONObject();
				try {
					object.put("scored",score);
					object.put("createdDate",PrileLixProperties.dateFormat.format(new Date()));
				} catch (JSONException e) {
					GoogleAnalyticsTracking gaTracking=new GoogleAnalyticsTracking();
					gaTracking.googleAnalyticsExceptionHandling(this, e);
				}
				editior.putString(uuid,object.toString());
				// commit writes to disk at once, on the UI thread.
				editior.commit();
				PlatformSyncModel platformModel=new PlatformSyncModel("stroop_test",1L,1,new Date(),27,uuid);
				PlatformSyncBL platformSyncBL=new PlatformSyncBL(this);

				platformSyncBL.insertPlatformSync(platformModel);

				// Hidden first so that a retest scoring above 50 does not keep alerts shown by an
				// earlier low score.
				iceAlertLayout.setVisibility(LinearLayout.GONE);			
				alertLayout.setVisibility(LinearLayout.GONE);

				// With scores in steps of 20: 0, 20 and 40 show the emergency alerts, 60 gets the
				// middle text, and 80 or 100 the top text.
				if (score <= 50) {
					iceAlertLayout.setVisibility(LinearLayout.VISIBLE);
					alertLayout.setVisibility(LinearLayout.VISIBLE);
					instructionText.setText(getResources().getString(
							R.string.TEST_1_0_50_SCORE));

				} else if (score <= 79) {
					instructionText.setText(getResources().getString(
							R.string.TEST_1_51_80_SCORE));

				} else if (score >= 80) {
					instructionText.setText(getResources().getString(
							R.string.TEST_1_81_ABOVE_SCORE));
				}

				return;
			}
		}
		// Reached when the answer time runs out without a tap; correctCount is left alone, so the
		// question counts as wrong.
		timesUpView();

	}

	/**
	 * Because the animation is shared, this runs after both the word and the answer animations and
	 * reapplies the current question's word and colour.
	 */
	public void onAnimationEnd(Animation animation) {
		colorWordText.setTextColor(getResources()
				.getColor(colors.get(questionIndex)));
		colorWordText.setText(colorNames.get(questionIndex));
	}

	public void onAnimationRepeat(Animation animation) {

	}

	public void onAnimationStart(Animation animation) {

	}
	/**
	 * Shows the times-up report in black, then goes through the same one-second reCreateView pause
	 * as an answer tap.
	 */
	public void timesUpView() {
		quesTagText.setVisibility(TextView.GONE);
		ansLayout.setVisibility(LinearLayout.GONE);
		reportLayout.setVisibility(LinearLayout.VISIBLE);
		quesLayout.setVisibility(LinearLayout.GONE);
		reportText.setTextColor(Color.rgb(0, 0, 0));
		reportText.setText(getResources().getString(R.string.OOPS_TIMES_UP));
		if (timer != null) {
			timer.cancel();
		}
		countdown = 1;
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						reCreateView();
					}
				});
			}
		}, 1000, 1000);
	}

	/**
	 * Ends the report pause: marks the question done and restarts the tick loop at once.
	 */
	public void reCreateView() {
		countdown--;
		if (countdown <= 0) {
			timeExpired = true;
			if (timer != null) {
				timer.cancel();
			}
			// Countdown 0 makes the immediate tick take it to -1, so createViewQuesAns advances or
			// finishes on that first tick.
			countdown = 0;

			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					createView();
				}
			}, 0, 1000);
		}

	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// The hardware menu key is consumed and does nothing; other keys get the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			return true;
		default:
			return super.onKeyDown(keyCode, msg);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	public void onBackPressed() {

		super.onBackPressed();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	public void onPause() {
		// onResume shows the start screen again, so a running test is stopped here.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onPause();
	}
}
