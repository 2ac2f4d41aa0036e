/*
 * Runs a step-by-step fundraiser sign-up form held in a pager whose swiping is turned off, so
 * steps change only through the back and next buttons. Next asks the form adapter to validate the
 * current step and shows any errors in a popup instead of advancing, while back moves without
 * checks. A page-change listener keeps button visibility, the step counter and the title in line
 * with positions 0 to 4. The class also holds endpoint templates for a fundraising web service and
 * fills a shared static charity list on creation.
 */
package com.milario.prilelix;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.milario.prilelix.models.VMGCharity;
import com.milario.prilelix.utilities.CustomViewPager;
import com.milario.prilelix.utilities.PopUpHelper;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.List;

public class VMGFundRaiserRegistrationActivity extends ActivityBase implements View.OnClickListener {

	public static final String VMG_EVENT_RESOURCE_ID = "a283ac5b-3375-4589-999b-2e277d6d260a";
	public static final String VMG_EVENT_CHARITY_ID = "5d349d94-3cf7-11e3-80f9-00237d37086c";
	public static final String VIRGIN_MONEY_GIVING_EVENT_API_KEY = "YOUR_API_KEY";
	public static final String SERVER = "https://api.virginmoneygiving.com";
	/**
	 * The key constant is appended as a query parameter when the class loads, so the whole URL is
	 * a fixed string.
	 */
	public static final String VIRGIN_MONEY_GET_COUNTRY_LIST = "https://api.virginmoneygiving.com/fundraisers/v1/countries.json" +
			"?api_key=" +
			VIRGIN_MONEY_GIVING_EVENT_API_KEY;
	public static final String VIRGIN_MONEY_GET_CHARITY_LIST = "https://api.virginmoneygiving.com/charities/v1/search";
	/**
	 * %1$s is filled by String.format with the redirect URI, and the key follows as a second query
	 * parameter.
	 */
	public static final String VIRGIN_MONEY_REGISTER_FUND_RAISER = "https://api.virginmoneygiving.com/fundraisers/v1/newaccount" +
			"?redirect_uri=%1$s" +
			"&api_key=" +
			VIRGIN_MONEY_GIVING_EVENT_API_KEY;
	/**
	 * %1$s is the page URL name to check, placed in the path just before the .json suffix.
	 */
	public static final String VIRGIN_MONEY_VALIDATE_PAGE_URL = "https://api.virginmoneygiving.com/fundraisers/v1/urls/%1$s.json" +
			"?api_key=" +
			VIRGIN_MONEY_GIVING_EVENT_API_KEY;
	/**
	 * The single %1$s placeholder is a path segment between secure and newpage, filled by
	 * formatting.
	 */
	public static final String VIRGIN_MONEY_CREATE_PAGE = "https://api.virginmoneygiving.com/fundraisers/v1/account/secure/%1$s/newpage" +
			"?api_key=" +
			VIRGIN_MONEY_GIVING_EVENT_API_KEY;

	private ImageButton back;
	private ImageButton next;
	private TextView title;
	private TextView page;

	/**
	 * Swiping is turned off in onCreate, so the current item changes only through onClick.
	 */
	private CustomViewPager registrationForm;

	/**
	 * Static, so other classes can read it without a reference to this activity; it holds the list
	 * built by the most recently created instance.
	 */
	public static ArrayList<VMGCharity> charityList;

	/**
	 * Returns true when the adapter reports no errors for the current step; otherwise it joins the
	 * messages one per line (two errors a and b give "a\nb\n"), shows them in a popup and returns
	 * false. The cast relies on the adapter set in onCreate.
	 */
	private boolean validate(){
		List<String> errors = ((VMGRegistrationFormAdapter) registrationForm.getAdapter()).validateStep(registrationForm.getCurrentItem());
		if(errors.isEmpty()){ return true; }

		StringBuilder str = new StringBuilder();
		for (String error : errors) {
			str.append(error + "\n");
		}
		PopUpHelper.ok(this, getString(R.string.CORRECT_THE_ERRORS), str.toString(), false);
		return false;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.ib_back:
				// No lower bound check here: the back button is hidden on position 0.
				registrationForm.setCurrentItem(registrationForm.getCurrentItem() - 1, true);
				break;

			case R.id.ib_next:
				// Advances only when the current step passes validation; next is hidden on
				// position 4.
				if(validate()) {
					registrationForm.setCurrentItem(registrationForm.getCurrentItem() + 1, true);
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vmg_fundraiser_registration);

		back = (ImageButton) findViewById(R.id.ib_back);
		next = (ImageButton) findViewById(R.id.ib_next);
		title = (TextView) findViewById(R.id.tv_title);
		page = (TextView) findViewById(R.id.tv_page);

		registrationForm = (CustomViewPager) findViewById(R.id.vp_registrationForm);
		registrationForm.setAdapter(new VMGRegistrationFormAdapter(this));

		back.setOnClickListener(this);
		next.setOnClickListener(this);
		// Hidden up front because the listener below updates visibility only when a page is
		// selected.
		back.setVisibility(View.INVISIBLE);

		registrationForm.setPagingEnabled(false);
		// Keeps up to five pages on each side alive, so other steps' views are not destroyed while
		// moving between them.
		registrationForm.setOffscreenPageLimit(5);

		registrationForm.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){

			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				if(position == 0){
					back.setVisibility(View.INVISIBLE);
				} else {
					back.setVisibility(View.VISIBLE);
				}
				
				if(position == 4){
					next.setVisibility(View.INVISIBLE);
				} else {
					next.setVisibility(View.VISIBLE);
				}

				// The shown number is one-based: position 2 is displayed as page 3 through the
				// format string.
				page.setText(getString(R.string.PAGE_VIRGIN_MONEY_REGISTRATION_INDEX, position + 1));

				switch(position){
					case 0:
						title.setText("My Details");
						break;
					case 1:
						title.setText("Address Details");
						break;
					case 2:
						title.setText("Terms and Conditions");
						break;
					case 3:
						title.setText("Choose Charity");
						break;
					case 4:
						title.setText("My Page");
						break;
				}
			}
		});
		// A fresh list replaces the old one on each creation, so entries do not pile up across
		// recreations.
		charityList = new ArrayList<VMGCharity>();
		charityList.add(new VMGCharity("Action For Children", "5ca9cf70-3cf7-11e3-80f9-00237d37086c"));
		charityList.add(new VMGCharity("Breast Cancer Now", "5cb31df0-3cf7-11e3-80f9-00237d37086c"));
		charityList.add(new VMGCharity("British Liver Trust", "5d0930f0-3cf7-11e3-80f9-00237d37086c"));
		charityList.add(new VMGCharity("Crisis", "5ca9b13e-3cf7-11e3-80f9-00237d37086c"));
		charityList.add(new VMGCharity("Hospice UK", "5cb0bd1c-3cf7-11e3-80f9-00237d37086c"));
		charityList.add(new VMGCharity("World Cancer Research Fund (WCRF UK)", "5cb6d9d6-3cf7-11e3-80f9-00237d37086c"));
	}
}
