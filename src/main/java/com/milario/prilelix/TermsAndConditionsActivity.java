/*
 * Shows the terms page or the privacy page in one WebView, with two buttons acting as tabs.
 * onCreate opens on terms and tags the buttons "tc" and "pp" so the shared click handler can tell
 * them apart. The active tab is disabled and dark with white text, the other light with black
 * text, so tapping the active tab does nothing. The URL depends on which SolutionType is active.
 */
package com.milario.prilelix;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.dryjanuary.R;

/**
 * Terms and Conditions Activity.
 */
public class TermsAndConditionsActivity extends ActivityBase implements View.OnClickListener {

	/**
	 * Private Variable declarations.
	 */
	private Button termsAndConditions;
	private Button privacyPolicy;
	private WebView page;

	/**
	 * On Page click events.
	 */
	@Override
	public void onClick(View view) {
		// Any view whose tag is not "tc" is treated as the privacy button.
		if (view.getTag().equals("tc")) {
			termsAndConditions.setEnabled(false);
			privacyPolicy.setEnabled(true);
			termsAndConditions.setBackgroundColor(Color.parseColor("#151515"));
			privacyPolicy.setBackgroundColor(Color.parseColor("#f1f1f1"));
			termsAndConditions.setTextColor(Color.WHITE);
			privacyPolicy.setTextColor(Color.BLACK);

			if (SolutionType.isDryJanuary()) {
				page.loadUrl("https://portal.vendor.example/dryjanuary/terms-conditions/");
			} else if (SolutionType.isiGoDry()) {
				page.loadUrl("https://portal.vendor.example/igodry/terms-conditions/");
			} else {
				// With neither solution type active, the tabs still switch colours but the WebView
				// keeps its current page.
				return;
			}
		} else {
			termsAndConditions.setEnabled(true);
			privacyPolicy.setEnabled(false);
			termsAndConditions.setBackgroundColor(Color.parseColor("#f1f1f1"));
			privacyPolicy.setBackgroundColor(Color.parseColor("#151515"));
			termsAndConditions.setTextColor(Color.BLACK);
			privacyPolicy.setTextColor(Color.WHITE);

			if (SolutionType.isDryJanuary()) {
				page.loadUrl("https://portal.vendor.example/dryjanuary/privacy-policy/");
			} else if (SolutionType.isiGoDry()) {
				page.loadUrl("https://portal.vendor.example/igodry/privacy-policy/");
			} else {
				return;
			}
		}
	}

	/**
	 * On activity create Event.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_and_conditions);
		termsAndConditions = (Button)findViewById(R.id.btn_tc);
		termsAndConditions.setTag("tc");
		privacyPolicy = (Button)findViewById(R.id.btn_pp);
		privacyPolicy.setTag("pp");

		page = (WebView) findViewById(R.id.wv_tc);

		// Any type other than DryJanuary falls back to the iGoDry terms page here, unlike onClick.
		if (SolutionType.isDryJanuary()) {
			page.loadUrl("https://portal.vendor.example/dryjanuary/terms-conditions/");
		} else {
			page.loadUrl("https://portal.vendor.example/igodry/terms-conditions/");
		}

		termsAndConditions.setEnabled(false);
		privacyPolicy.setEnabled(true);

		termsAndConditions.setBackgroundColor(Color.parseColor("#151515"));
		privacyPolicy.setBackgroundColor(Color.parseColor("#f1f1f1"));
		termsAndConditions.setTextColor(Color.WHITE);
		privacyPolicy.setTextColor(Color.BLACK);

		// Listeners are attached last, once the initial tab state is set.
		termsAndConditions.setOnClickListener(this);
		privacyPolicy.setOnClickListener(this);
	}
}
