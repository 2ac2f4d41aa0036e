/*
 * Sets up a two-page pager whose tab labels stay in step with it, chooses the opening page from
 * the launch extras, and wires the home and menu buttons. The extras are read once in onCreate and
 * captured by the adapter, so the contacts page always gets the token and search text the screen
 * was started with. A tap on a tab moves the pager, and the page listener then moves the
 * highlight, so both paths end in highlightTab.
 */
package com.milario.prilelix.social;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.milario.prilelix.ACHomeActivity;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.prilelix.utilities.slidingmenu.SlidingMenuBuilderConcrete;
import com.milario.dryjanuary.R;

/**
 * Social screen: page 0 the friends and groups with their feeds (NewSocialFeedsFragment), page 1
 * finding users and answering requests (NewSocialContactsFragment). An invitation token
 * ("tokenId", from an invitation link), an invitation notification ("invitation") or a search
 * typed on page 0 ("SEARCH_KEY") opens page 1.
 */
public class SocialMainActivity extends ActivityBase {

	private ViewPager pager;
	private TypefacedTextView feedsTab, contactsTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_main);
		MeSession.checkNGetCurrentUser(getApplicationContext());

		Bundle extras = getIntent().getExtras();
		// Each value is null when the screen was started without extras or without that key; nulls
		// reach the contacts page unchanged.
		final String tokenId = extras == null ? null : extras.getString("tokenId");
		final String searchKey = extras == null ? null : extras.getString("SEARCH_KEY");
		// Only whether this extra is present matters; its value is never read.
		boolean invitation = extras != null && extras.getString("invitation") != null;

		pager = (ViewPager) findViewById(R.id.viewPagerSocial);
		// This adapter can destroy a page fragment and build it again later, and each rebuild
		// calls getItem with the same captured values.
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public Fragment getItem(int position) {
				if (position == 0) {
					return NewSocialFeedsFragment.newInstance(SocialMainActivity.this);
				}
				return NewSocialContactsFragment.newInstance(SocialMainActivity.this, tokenId, searchKey);
			}
		});
		feedsTab = (TypefacedTextView) findViewById(R.id.txtSocialFeedsTab);
		contactsTab = (TypefacedTextView) findViewById(R.id.txtSocialContactsTab);
		feedsTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(0);
			}
		});
		contactsTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(1);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				highlightTab(position);
			}
		});
		// Any of the three extras opens page 1; with none of them, page 0. The highlight is set
		// directly because the listener only fires when the page changes, and a pager already on
		// page 0 does not change.
		int page = (tokenId != null || searchKey != null || invitation) ? 1 : 0;
		pager.setCurrentItem(page);
		highlightTab(page);

		((ImageButton) findViewById(R.id.ibHome)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SocialMainActivity.this, ACHomeActivity.class);
				// CLEAR_TOP with SINGLE_TOP goes back to a home screen already in the task and
				// removes the screens above it, reusing that home screen instead of creating a new
				// one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		});
		((ImageButton) findViewById(R.id.ibMenu)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMenu();
			}
		});
	}

	/**
	 * Positions 0 and 1 select exactly one tab; any other position clears both.
	 */
	private void highlightTab(int position) {
		feedsTab.setSelected(position == 0);
		contactsTab.setSelected(position == 1);
	}

	@Override
	public Class<?> setSlidingMenu() {
		return SlidingMenuBuilderConcrete.class;
	}

	@Override
	public boolean enableHomeIconActionSlidingMenu() {
		return true;
	}
}
