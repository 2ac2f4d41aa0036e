/*
 * Gives the group creation pager its three pages. For each position the pager asks for, it builds
 * a new fragment and passes the stored context to that page's factory.
 */
package com.milario.prilelix.social;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages of the group creation screen: 0 name, picture and goal, 1 the members chosen, 2 all
 * friends to choose from.
 */
public class SocialGroupContactFragmentAdaptor extends FragmentPagerAdapter {
	private Context _context;
	/**
	 * This value is public and mutable, and getCount returns whatever it currently holds.
	 */
	public static int totalPage = 3;

	public SocialGroupContactFragmentAdaptor(Context context, FragmentManager fm) {
		super(fm);
		this._context = context;
	}

	@Override
	public int getCount() {
		return totalPage;
	}

	@Override
	public Fragment getItem(int position) {
		// Any position outside 0 to 2 skips every case, so this blank Fragment is returned for it.
		Fragment fragment = new Fragment();
		switch (position) {

		case 0:
			fragment = SocialGroupCreationFragment.newInstance(_context);
			break;
		case 1:
			fragment = SocialGroupCreationFriendFragment.newInstance(_context);
			break;
		case 2:
			fragment = SocialGroupCreationAllFriendListFragment.newInstance(_context);
			break;
		}
		return fragment;
	}

}
