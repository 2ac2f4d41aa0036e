package com.milario.prilelix.pam.activity;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class DrankWithFragmentAdaptor extends FragmentPagerAdapter {
	/**
	 * This is static and shared by every instance. Only page 0 has content, so the count is 1.
	 */
	public static int totalPage = 1;
	private Context _context;
	
	public DrankWithFragmentAdaptor(Context context, FragmentManager fm) {	
		super(fm);
		_context = context;
	}
	
	/*
	 * Return the count of pagetype
	 */
	@Override
	public int getCount() {
		return totalPage; 
	}
	
	/*
	 * The first page shows DrankWithFriendFragment; any other page gets an empty fragment.
	 */
	@Override
	public Fragment getItem(int position) {

		// Any position other than 0 gets this empty placeholder.
		Fragment fragment = new Fragment();
		if(position == 0){
			fragment = DrankWithFriendFragment.newInstance(_context);
		} 
		return fragment;
	}

}
