/*
 * Supplies one NudgesFragment page for each BI user response history entry of the current user.
 * The list is loaded once in the constructor from BiUserResponseHistoryBL, using
 * MeSession.currentUserModel's id and the current time. After that, getCount and getItem only read
 * this fixed list.
 */
package com.milario.prilelix.nudges;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.milario.prilelix.ACHomeActivity;
import com.milario.prilelix.nudge.bl.BiUserResponseHistoryBL;
import com.milario.prilelix.nudge.model.BiUserResponseHistoryModel;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NudgesPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * Replaced once in the constructor. notifyDataSetChanged does not reload it, so the page count
	 * stays the same unless the list is rebuilt.
	 */
	List<BiUserResponseHistoryModel> historyList = new ArrayList<>();
	RelativeLayout relativeContainer;
	LinearLayout linearContainer;
	ACHomeActivity homeActivity;

	public NudgesPagerAdapter(FragmentManager fm, Context context,
							  RelativeLayout relativeContainer, LinearLayout linearContainer, ActivityBase activityBase) {
		super(fm);

		BiUserResponseHistoryBL biUserResponseHistoryBL =  new BiUserResponseHistoryBL(context);
		// MeSession.currentUserModel must already be set, or this throws NullPointerException. new
		// Date() fixes the query time at construction.
		historyList = biUserResponseHistoryBL.getNudgeHistoryByUserResponse(MeSession.currentUserModel.getU_id(), new Date());
        this.relativeContainer = relativeContainer;
        this.linearContainer = linearContainer;
        // The activityBase argument must actually be an ACHomeActivity, otherwise the cast throws
        // ClassCastException.
        homeActivity = (ACHomeActivity) activityBase;

	}

	@Override
	public int getCount() {
		return historyList.size();
	}

	@Override
	public Fragment getItem(int position) {
		// A new fragment is built for each request, sharing the same containers and activity.
		return new NudgesFragment(historyList.get(position), relativeContainer, linearContainer, homeActivity);
	}

	@Override
	public int getItemPosition(Object object) {
		// Causes adapter to reload all Fragments when
		// notifyDataSetChanged is called
		return POSITION_NONE;
	}

	@Override
	public float getPageWidth(int position) {
		// Each page takes 98% of the pager width, leaving a sliver of the next page visible.
		return 0.98f;
	}

	@Override
	public void notifyDataSetChanged() {
		// Only delegates to the superclass. Together with POSITION_NONE, it recreates every page.
		super.notifyDataSetChanged();
	}

}
