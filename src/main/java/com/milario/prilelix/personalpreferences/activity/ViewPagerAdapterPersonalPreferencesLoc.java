/*
 * Pager adapter whose page count is the static totalPage, 1 by default; position 0 gives the
 * preferred-location fragment and any other position gives a blank Fragment.
 */
package com.milario.prilelix.personalpreferences.activity;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class ViewPagerAdapterPersonalPreferencesLoc   extends FragmentPagerAdapter {

	/**
	 * Static, so a change applies to every instance of this adapter.
	 */
	public static int totalPage=1;
	private Context _context;
	public ViewPagerAdapterPersonalPreferencesLoc(Context context, FragmentManager fm) {
		super(fm);
		_context = context;
	}
    @Override
	public int getCount() {
		return totalPage;
	}
	@Override
	public Fragment getItem(int pos) {
		Fragment fragment = new Fragment();
		switch(pos) {
		case 0: 
			fragment = PreferredLocation.newInstance(_context);
			break;
		default: 
			break;        	
		}
		return fragment;
	}
}
