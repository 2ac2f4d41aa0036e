/*
 * Shows an assessment screen built from a ViewPager of pages, with a title, an info popup and home
 * and menu buttons. onCreate sets the window flags, layout, background, title view and the info
 * and home click handlers. onResume rebuilds the pager and its page listener each time the screen
 * returns, then checks the session and wires the menu toggles. The info listener keeps its popup
 * in a field, so a later tap can dismiss the one still showing. titleView is assigned in onCreate
 * and must be set before any page selection reaches btnAction.
 */
package com.milario.prilelix.user.assessment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.milario.prilelix.ACHomeActivity;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.prilelix.utilities.slidingmenu.SlidingMenuBuilderConcrete;
import com.milario.dryjanuary.R;

public class AssessmentsActivity extends ActivityBase {
	private ViewPager _mViewPager;
	private ViewPagerAdapter _adapter;
	private Button btnInfo;

	TypefacedTextView titleView;
	PopupWindow infoPopup = null;
	LayoutInflater inflater = null;
	View infoView = null;
	
	/**
	 * Runs with the index of each newly selected page. Any page other than 0 leaves the title as
	 * it was.
	 */
	private void btnAction(int position) {
		int tabSelected = position;
		String tabTitle = null;
		String tabAnalytics = null;

		// Only the first page is tracked and titled
		if (tabSelected == 0) {
			tabAnalytics = "ASSESSEMENT SCREEN";
			tabTitle = getResources().getString(R.string.AUDIT);
			new GoogleAnalyticsTracking().googleAnalyticsActivityTracking(this,
					null, tabAnalytics);
			titleView.setText(tabTitle);
		} 
	}

	/**
	 * Looks btnInfo up again on each setUpView. The content view has not changed, so this is the
	 * same view that got its listener in onCreate.
	 */
	private void initButton() {
		String first = getResources().getString(R.string.AUDIT);
		btnInfo = (Button) findViewById(R.id.btnInfo);
	}

	/**
	 * onResume calls this after setUpView, so the listener attaches to the adapter just created.
	 * Setting it on every resume replaces the earlier listener.
	 */
	private void setTab() {
		_mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						btnAction(position);
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {

					}
				});

	}

	private void setUpView() {
		_mViewPager = (ViewPager) findViewById(R.id.viewPager);
		_adapter = new ViewPagerAdapter(this, getSupportFragmentManager());
		_mViewPager.setAdapter(_adapter);
		// This runs before setTab registers the listener, so selecting page 0 here does not call
		// btnAction.
		_mViewPager.setCurrentItem(0);
		initButton();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean enableHomeIconActionSlidingMenu() {
		return true;
	}


	@Override
	public Class<?> setSlidingMenu() {
		return SlidingMenuBuilderConcrete.class;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CurrentStatus.checkNGetDisplayMetrics(this);
		// Screens 480 px tall or less drop the title bar and go fullscreen. requestWindowFeature
		// must run before setContentView below, or Android throws.
		if (CurrentStatus.displayHeight <= 480) {
			requestWindowFeature( Window.FEATURE_NO_TITLE );
			getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN );
		}
		
		setContentView(R.layout.assessments);
		
		PrileLixProperties.APP_PACKAGE = getApplicationContext().getPackageName();
		// The purple background applies only when the package matches the SDAAT id and not the
		// PrileLix id.
		if (!PrileLixProperties.APP_PACKAGE.equalsIgnoreCase(getResources().getString(R.string.APP_ID_PRILELIX))
				&&	PrileLixProperties.APP_PACKAGE.equalsIgnoreCase(getResources().getString(R.string.APP_ID_SDAAT))) {
			((RelativeLayout) findViewById(R.id.rlDashboard)).setBackgroundResource(R.color.purple_dashboard);
		} 
		
		// Permits every operation under StrictMode for this thread, so disk or network work on the
		// main thread is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();

		StrictMode.setThreadPolicy(policy);
		
		titleView = (TypefacedTextView)findViewById(R.id.txtAssessmentTitle);
		btnInfo = (Button)findViewById(R.id.btnInfo);
		btnInfo.setOnClickListener(infoListener);
		
		// At density 1.5 or lower, the title shrinks to 18 sp.
		if(CurrentStatus.displayDensity <= 1.5)
			titleView.setTextSize(18);
		
		((ImageButton) findViewById(R.id.ibHome))
        .setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                     Intent intent = new Intent(AssessmentsActivity.this, ACHomeActivity.class);
                     // If ACHomeActivity is already in the task, CLEAR_TOP finishes the activities
                     // above it, this one included.
                     intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                     startActivity(intent);
                }
        });
	}
	
	/**
	 * The menu key is consumed by returning true, so it does nothing here. Every other key goes to
	 * the base class.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			return true;
		}
		return super.onKeyDown(keyCode, event); 
	} 

	@Override
	public void onResume() {
		super.onResume();
		hideMenuOnResume();
		// The pager is set up here and not only in onCreate. Each return to the screen builds a
		// new adapter and resets it to page 0.
		setUpView();	
		setTab();
		MeSession.checkNGetCurrentUser(this);
		
		((ImageButton) findViewById(R.id.ibMenu))
		.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleMenu();
			}
		});
		
		// The ibMenu button and this layout both toggle the same sliding menu.
		final LinearLayout llMenu = (LinearLayout)findViewById(R.id.llMenu);
		llMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMenu();
			}
		});
	}
	
	/**
	 * Each tap inflates a fresh info layout and dismisses any earlier popup first, so at most one
	 * popup from this listener shows at a time.
	 */
	public OnClickListener infoListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			infoView = inflater.inflate(R.layout.assessment_info, (ViewGroup)findViewById(R.id.assessment_info_widget));
			
			if(infoPopup != null)
				infoPopup.dismiss();
			
			infoPopup = new PopupWindow(infoView,

                     ViewGroup.LayoutParams.MATCH_PARENT,

                     ViewGroup.LayoutParams.MATCH_PARENT, true);
			// Sets the width to 300 dp in pixels, so a density of 2.0 gives 600 px. The height
			// stays MATCH_PARENT.
			infoPopup.setWidth((int)(300*CurrentStatus.displayDensity));
			TypefacedTextView txtInfo = (TypefacedTextView)infoView.findViewById(R.id.txtInfo);
			txtInfo.setText(getResources().getString(R.string.AUDIT_INFO_TEXT));
			
			LinearLayout btnClose = (LinearLayout)infoView.findViewById(R.id.btnClose);
			btnClose.setOnClickListener(new OnClickListener() {									
				@Override
				public void onClick(View v) {
					// Reads the field, which holds the popup made by the latest tap.
					infoPopup.dismiss();									
				}
			});
			
			View llProfile = findViewById(R.id.llProfile);
			// Centres the popup in the window that holds llProfile, with no offset.
			infoPopup.showAtLocation(llProfile, Gravity.CENTER, 0, 0);	
		}			
	};
}
