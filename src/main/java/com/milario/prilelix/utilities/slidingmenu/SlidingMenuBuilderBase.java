/*
 * Builds a right-side SlidingMenu for an activity and keeps it in a protected field that
 * getSlidingMenu exposes; that field is null until createSlidingMenu runs. The menu's content is a
 * fragment from SlidingLeftMenu.newInstance, placed in the sliding menu frame layout through the
 * activity's fragment manager.
 */
package com.milario.prilelix.utilities.slidingmenu;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.dryjanuary.R;

public abstract class SlidingMenuBuilderBase {
	protected SlidingMenu slidingMenu = null;
	
	public void createSlidingMenu(Activity activity) {

		CurrentStatus.checkNGetDisplayMetrics(activity);
		
		slidingMenu = new SlidingMenu(activity);
		// With touch mode none, swipes on the content do not open the menu, so only code can open
		// it.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		slidingMenu.setMode(SlidingMenu.RIGHT);
		slidingMenu.setShadowWidthRes(R.dimen.sliding_menu_shadow_width);
		// Half the display width, truncated toward zero; a width of 1081 pixels gives an offset of
		// 540.
		int offset = (int) (CurrentStatus.displayWidth / 2f);
		slidingMenu.setBehindOffset(offset);
		slidingMenu.setFadeDegree(0.0f);
		slidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_WINDOW);
		slidingMenu.setMenu(R.layout.sliding_menu_frame);
		SlidingLeftMenu sliding = new SlidingLeftMenu();
		sliding.setMenuBuilder(this);
		Fragment newSlidingMenu = new Fragment();
		newSlidingMenu = SlidingLeftMenu.newInstance(activity,slidingMenu);
		FragmentManager fragmentManager = activity.getFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.sliding_menu_frame, newSlidingMenu).commit();

	}

	public SlidingMenu getSlidingMenu(){
		return slidingMenu;
	} 
}
