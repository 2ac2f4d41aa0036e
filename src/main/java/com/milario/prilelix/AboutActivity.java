/*
 * Shows an about or help screen: HTML text in a WebView, a feedback button, a home button and a
 * sliding-menu toggle, all styled for whichever variant SolutionType reports. onCreate does the
 * one-time setup. It sizes the window, stores the package name in PrileLixProperties.APP_PACKAGE,
 * picks colours and fonts, wires the click listeners and chooses which HTML resource to load.
 * onResume reapplies the state that must hold each time the screen returns: the menu is hidden,
 * the window is full screen, a screen view is tracked, and for iGoDry the text fonts are set
 * again.
 */
package com.milario.prilelix;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ShareCompat;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.common.CommonActions;
import com.milario.prilelix.common.FireBaseLogEvents;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.TypefacedButton;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.ViewGroupThemeChanger;
import com.milario.prilelix.utilities.ViewUtilities;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.prilelix.utilities.slidingmenu.SlidingMenuBuilderConcrete;
import com.milario.dryjanuary.R;

import java.text.MessageFormat;

public class AboutActivity extends ActivityBase {
	
	/**
	 * Created in onCreate from the layout and filled once with HTML there.
	 */
	private WebView webView;
	
	/**
	 * Returns true to the ActivityBase hook of the same name, so the home-icon sliding-menu
	 * behaviour is switched on for this screen.
	 */
	@Override
	public boolean enableHomeIconActionSlidingMenu() {
		return true;
	}

	 /**
	  * Skips the default back handling when the activity is already finishing, so back is not
	  * processed twice during teardown.
	  */
	 @Override
	    public void onBackPressed() {
	        if (!this.isFinishing()) {
	            super.onBackPressed();
	        }
	    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CurrentStatus.checkNGetDisplayMetrics(this);
		// Screens 480 units tall or less lose the title bar and run full screen.
		// requestWindowFeature must be called before setContentView, or Android throws, so this
		// block has to stay above it.
		if(CurrentStatus.displayHeight <= 480.0F){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		setContentView(R.layout.about);
		// The package name cached here is what the SDAAT and PrileLix checks below compare
		// against, ignoring case.
		PrileLixProperties.APP_PACKAGE=getApplicationContext().getPackageName();
		// The purple background applies only when the package matches the SDAAT id and not the
		// PrileLix id.
		if( !PrileLixProperties.APP_PACKAGE.equalsIgnoreCase(getResources().getString(R.string.APP_ID_PRILELIX)) && PrileLixProperties.APP_PACKAGE.equalsIgnoreCase(getResources().getString(R.string.APP_ID_SDAAT)))
			((RelativeLayout)findViewById(R.id.rlDashboard)).setBackgroundResource(R.color.purple_dashboard);
		ImageButton home = (ImageButton) findViewById(R.id.ibHome);
		home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With FLAG_ACTIVITY_CLEAR_TOP, an existing SettingsActivity in the task is
				// brought forward and the activities above it, this one included, are finished.
				Intent intent = new Intent(AboutActivity.this, SettingsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		final TypefacedButton feedback = (TypefacedButton) findViewById(R.id.feedback);
		if(SolutionType.isiGoDry())
			feedback.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/mvboli.ttf"));

		if(SolutionType.isDryJanuary()){
			feedback.setBackgroundColor(getResources().getColor(R.color.dry_days_purple));
			feedback.setTextColor(Color.parseColor("#FFFFFF"));
			feedback.setBackgroundResource(R.drawable.rounded_cell_black);
			// Margins can only be set once the button has layout params from its parent, so this
			// waits for the first layout pass. The listener then removes itself so the margins are
			// applied only once. The cast assumes the button sits in a RelativeLayout, and each
			// side gets 20 dp converted to pixels.
			feedback.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					feedback.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					int left = ViewUtilities.pxFromDp(getResources(), 20.0f);
					int top = ViewUtilities.pxFromDp(getResources(), 20.0f);
					int right = ViewUtilities.pxFromDp(getResources(), 20.0f);
					int bottom = ViewUtilities.pxFromDp(getResources(), 20.0f);

					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) feedback.getLayoutParams();
					layoutParams.setMargins(left, top, right, bottom);
					feedback.setLayoutParams(layoutParams);
				}
			});
		}
		feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FireBaseLogEvents.loggingEvent("Feedback ",null);
				ShareCompat.IntentBuilder email;
				// The checks run in order and the first variant that matches wins. The type
				// message/rfc822 limits the chooser to email apps.
				if (SolutionType.isDryJanuary())
					email = ShareCompat.IntentBuilder.from(AboutActivity.this)
							.setType("message/rfc822")
							.addEmailTo("help@support.example")
							.setSubject("DryDays - Feedback")
							.setChooserTitle("Send feedback");
				else if (SolutionType.isiGoDry())
					email = ShareCompat.IntentBuilder.from(AboutActivity.this)
							.setType("message/rfc822")
							.addEmailTo("contact@feedback.example")
							.setSubject("iGoDry - Feedback")
							.setChooserTitle("Send feedback");
				else if(SolutionType.isClinical())
					email = ShareCompat.IntentBuilder.from(AboutActivity.this)
							.setType("message/rfc822")
							.addEmailTo("clinician.one@clinic.example")
							.addEmailTo("clinician.two@clinic.example")
							.setSubject("PrileLix Clinical - Feedback")
							.setChooserTitle("Send feedback");
				else {
					// No email builder is made in this branch, so it opens the web form in a
					// viewer and returns early instead of reaching startChooser.
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://docs.google.com/forms/d/18u0MInn2CcAeU48MtXNz37hApsITXj5fjV8fkRFuHeg/viewform?entry.284153832&entry.668603869&entry.440826908=5&entry.471795227=Yes&entry.543038028"));
					startActivity(intent);
					return;
				}

				email.startChooser();
			}
		});
		
		webView = (WebView)findViewById(R.id.webview_bac_help);
		// The SDAAT package check takes precedence over the SolutionType checks. Its HTML gets
		// literal placeholder replacement first, then MessageFormat fills any indexed slots with
		// the same version and release values.
		if(PrileLixProperties.APP_PACKAGE.equalsIgnoreCase(getResources().getString(R.string.APP_ID_SDAAT))){
			String htmlString = getResources().getString(R.string.ABOUT_US_HTML_SDAAT).replace("BBBBBV", "2.2").replace("RRRRRD", "28th Dec 2017");
			webView.loadDataWithBaseURL("file:///android_asset/", MessageFormat.format(htmlString,"2.2","28th Dec 2017"), "text/html","UTF-8", null);
		}else{
			String htmlString;
			// Variant order matches the feedback chooser above, with the plain ABOUT_US_HTML as
			// the fallback.
			if(SolutionType.isDryJanuary())
				htmlString = getResources().getString(R.string.ABOUT_US_HTML_DRY_JANUARY);
			else if(SolutionType.isiGoDry())
				htmlString = getResources().getString(R.string.ABOUT_US_HTML_I_GO_DRY);
			else if(SolutionType.isClinical())
				htmlString = getResources().getString(R.string.ABOUT_US_HTML_CLINICAL);
			else
				htmlString = getResources().getString(R.string.ABOUT_US_HTML);
			webView.loadDataWithBaseURL("file:///android_asset/", htmlString, "text/html","UTF-8", null);
		}
		    
		// The menu button and the llMenu container both toggle the same sliding menu, so the tap
		// target covers the whole container.
		ImageButton menu = (ImageButton) findViewById(R.id.ibMenu);
		menu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleMenu();
				}
			});

			LinearLayout llMenu = (LinearLayout)findViewById(R.id.llMenu);
			llMenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleMenu();
				}
			});
			// Per-variant restyling of the root background, home icon, title and menu icon. When
			// no variant matches, the layout's own styling stays.
			if (SolutionType.isDryJanuary()) {
				((RelativeLayout)findViewById(R.id.ll_root)).setBackgroundResource(R.drawable.background_dj2_textured);
				RelativeLayout rlDashboard = (RelativeLayout)findViewById(R.id.rlDashboard);
				home.setImageResource(R.drawable.back_button_dj2);
				TypefacedTextView title = (TypefacedTextView) findViewById(R.id.txtAboutTitle);
				title.setTextColor(Color.parseColor("#545454"));
				menu.setColorFilter(Color.parseColor("#777676"));
			} else if (SolutionType.isiGoDry()) {
				RelativeLayout rlDashboard = (RelativeLayout) findViewById(R.id.rlDashboard);
				rlDashboard.setBackgroundColor(getResources().getColor(R.color.igd_bg));
				home.setImageResource(R.drawable.menu_home);
				TypefacedTextView title = (TypefacedTextView) findViewById(R.id.txtAboutTitle);
				title.setTextColor(getResources().getColor(R.color.igd_titleColor));
				title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/mvboli.ttf"));
				menu.setColorFilter(Color.parseColor("#777676"));
			} else if (SolutionType.isClinical()) {
				RelativeLayout rlDashboard = (RelativeLayout) findViewById(R.id.rlDashboard);
				rlDashboard.setBackgroundColor(Color.parseColor("#FDFBFB"));
				home.setImageResource(R.drawable.icon_clinical_flat);
				TypefacedTextView title = (TypefacedTextView) findViewById(R.id.txtAboutTitle);
				title.setTextColor(getResources().getColor(R.color.igd_titleColor));
				title.setText("Help");
				menu.setImageResource(R.drawable.clinical_menu);
				// The clinical menu image is shown at 50 by 17 dp. The new LinearLayout params
				// assume the menu button's parent is a LinearLayout.
				int width = ViewUtilities.pxFromDp(getResources(), 50.0f);
				int height = ViewUtilities.pxFromDp(getResources(), 17.0f);

				LinearLayout.LayoutParams _layoutParams = new LinearLayout.LayoutParams(width, height);
				menu.setLayoutParams(_layoutParams);
			}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// swallow the hardware menu key
			if (keyCode == KeyEvent.KEYCODE_MENU){
				// Returning true marks the hardware menu key as handled, so neither the base class
				// nor the system reacts to it. Every other key goes to the default handling.
				return true;
			}else{
				return super.onKeyDown(keyCode, event);            	
			}
	}

	@Override
	public void  onResume() {
		super.onResume();
		// Runs on each resume, so a sliding menu left open when the user navigated away is closed
		// on return.
		hideMenuOnResume();
		CommonActions.setFullScreen(AboutActivity.this);
		new GoogleAnalyticsTracking().googleAnalyticsActivityTracking(this,null,"ABOUT SCREEN");
		if(SolutionType.isiGoDry()){
			// Fonts are reapplied across the whole content view on every resume, not only once in
			// onCreate.
			new ViewGroupThemeChanger(this).changeTextViewFont(android.R.id.content, ViewGroupThemeChanger.Theme.iGoDry);
		}
	}

	@Override
	public Class<?> setSlidingMenu() {
		return SlidingMenuBuilderConcrete.class;
	}
}
