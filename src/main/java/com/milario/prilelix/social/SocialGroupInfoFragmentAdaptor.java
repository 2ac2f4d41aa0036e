/*
 * Supplies the fragments for a three-page group pager. Page 0 gets the group's name, image, goal
 * and uuid, page 1 only the uuid, and page 2 nothing. The constructor copies these values into
 * static fields that getItem reads later.
 */
package com.milario.prilelix.social;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Adaptor class to manage the fragments
 * 
 */
public class SocialGroupInfoFragmentAdaptor extends FragmentPagerAdapter {
	private Context _context;
	public static int totalPage = 3;
	/**
	 * Static, so each new adaptor overwrites these values for every instance, and fragments built
	 * afterwards read the latest ones.
	 */
	static String displayName;
	static String groupImage;
	static int groupGoal;
	static String groupUuid;

	public SocialGroupInfoFragmentAdaptor(Context context, FragmentManager fm, String displayName,
			String groupImage, int groupGoal, String groupUuid) {
		super(fm);
		this._context = context;
		SocialGroupInfoFragmentAdaptor.displayName = displayName;
		SocialGroupInfoFragmentAdaptor.groupImage = groupImage;
		SocialGroupInfoFragmentAdaptor.groupGoal = groupGoal;
		SocialGroupInfoFragmentAdaptor.groupUuid = groupUuid;

	}

	@Override
	public int getCount() {
		return totalPage;
	}

	@Override
	public Fragment getItem(int position) {
		// Positions outside 0 to 2 return this empty Fragment.
		Fragment fragment = new Fragment();
		switch (position) {

		case 0:
			fragment = SocialGroupInfoFragment.newInstance(_context, displayName, groupImage, groupGoal, groupUuid);
			break;
		case 1:
			fragment = SocialGroupInfoFriendsNewFragment.newInstance(_context, groupUuid);
			break;
		case 2:
			fragment = SocialGroupInfoAllFriendListFragment.newInstance(_context);
			break;
		}
		return fragment;
	}

}
