/*
 * Pager adapter that creates one PatternFragmant per week, passing the week's end date and the
 * shared integer scale. Position weekCount - 1 ends today, and each earlier position ends seven
 * days before the next.
 */
package com.milario.prilelix.pattern;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.Calendar;
import java.util.Date;

public class PatternAdaptor extends FragmentStatePagerAdapter {
	int weekCount, maxUnits;

	public PatternAdaptor(FragmentManager fm, Context context, int weekCount, int maxUnits) {
		super(fm);
		this.weekCount = weekCount;
		this.maxUnits = maxUnits;
	}

	@Override
	public int getCount() {
		return weekCount;
	}

	@Override
	public Fragment getItem(int position) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// For example, with weekCount 4, position 1 ends 14 days before today.
		cal.add(Calendar.DAY_OF_YEAR, -(((weekCount - (position + 1)) * 7)));
		return new PatternFragmant(cal.getTime(), maxUnits);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged instead of
		// keeping old fragments.
		return POSITION_NONE;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
