/*
 * Supplies a single-page pager for viewing a group, whose page 0 gets the group's name, image,
 * goal, uuid and extraInfo. The constructor copies these values into static fields that getItem
 * reads when it builds the page.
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
public class SocialGroupInfoViewFragmentAdaptor extends FragmentPagerAdapter {
	private Context _context;
	public static int totalPage = 1;
	/**
	 * Static, so a newer adaptor overwrites these values for every instance and for any page built
	 * afterwards.
	 */
	static String displayName;
	static String groupImage;
	static int groupGoal;
	static String groupUuid;
	static String extraInfo;

	public SocialGroupInfoViewFragmentAdaptor(Context context, FragmentManager fm, String displayName,
											  String groupImage, int groupGoal, String groupUuid, String extraInfo) {
		super(fm);
		this._context = context;
		SocialGroupInfoViewFragmentAdaptor.displayName = displayName;
		SocialGroupInfoViewFragmentAdaptor.groupImage = groupImage;
		SocialGroupInfoViewFragmentAdaptor.groupGoal = groupGoal;
		SocialGroupInfoViewFragmentAdaptor.groupUuid = groupUuid;
		SocialGroupInfoViewFragmentAdaptor.extraInfo = extraInfo;

	}

	@Override
	public int getCount() {
		return totalPage;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = new Fragment();
		// With totalPage at 1 the pager asks only for position 0. Cases 1 and 2 run only if
		// totalPage is raised, and other positions return the empty Fragment.
		switch (position) {

		case 0:
			fragment = SocialGroupInfoViewFragment.newInstance(_context, displayName, groupImage, groupGoal, groupUuid, extraInfo);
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
