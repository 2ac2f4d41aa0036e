package com.milario.prilelix;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pager adapter whose page count is the static totalPage, read on every getCount call. Position 0
 * builds ACHomeArrowFragment; any other position gets an empty Fragment.
 */
public class ACHomeArrowAdaptor extends FragmentPagerAdapter 
{
	/**
	 * Static and separate from ACHomeAdaptor.totalPage; a change affects every instance of this
	 * adapter.
	 */
	static public int totalPage = 1;


	private Context _context;
	public ACHomeArrowAdaptor(Context context, FragmentManager fm) 
	{
		super(fm);
		_context = context;
	}

	@Override
	public int getCount()
	{
		return totalPage;
	}

	@Override
	public Fragment getItem(int position) 
	{
		Fragment frag = new Fragment();
		if(position == 0)
			frag = ACHomeArrowFragment.newInstance(_context);
			

		return frag;
	}

}
