package com.milario.prilelix.pam.activity;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class ACEasyAddDrinksAdaptor extends FragmentPagerAdapter {
	/**
	 * This is static, so a change applies to every instance. getCount reads it on every call.
	 */
	public static int totalPage = 1;
	private Context _context;
	private boolean fbShare;
	public ACEasyAddDrinksAdaptor(Context context, FragmentManager fm, boolean fbShare) {	
		super(fm);
		_context = context;
		this.fbShare = fbShare;
	}
	
	/*
	 * Return the count of pagetype
	 */
	@Override
	public int getCount() {
		return totalPage; 
	}
	
	/*
	 * The first page shows ACEasyAddDrinksFragment; any other page gets an empty fragment.
	 */
	@Override
	public Fragment getItem(int position) {

		// Any position other than 0 gets this empty placeholder.
		Fragment fragment = new Fragment();
		if(position == 0){
			fragment = ACEasyAddDrinksFragment.newInstance(_context, fbShare);
		} 
		return fragment;
	}

}
