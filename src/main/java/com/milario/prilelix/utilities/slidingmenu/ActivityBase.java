package com.milario.prilelix.utilities.slidingmenu;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Base of the app's screens. A screen that returns a builder class from setSlidingMenu gets the
 * sliding menu that builder creates; the default is no menu, and then toggleMenu and
 * hideMenuOnResume do nothing.
 */
public class ActivityBase extends FragmentActivity {
	private SlidingMenuBuilderBase menuBuilder;

	/**
	 * The SlidingMenuBuilderBase subclass that builds this screen's menu, or null for none.
	 */
	public Class<?> setSlidingMenu() {
		return null;
	}

	/**
	 * Whether the action bar's home icon opens and closes the menu.
	 */
	public boolean enableHomeIconActionSlidingMenu() {
		return false;
	}

	/**
	 * The menu is attached once the screen's own onCreate has set its content, so window features
	 * requested there still apply.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		Class<?> builderClass = setSlidingMenu();
		if (builderClass != null && menuBuilder == null) {
			try {
				menuBuilder = (SlidingMenuBuilderBase) builderClass.newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("Cannot create sliding menu builder " + builderClass.getName(), e);
			}
			menuBuilder.createSlidingMenu(this);
			ActionBar actionBar = getActionBar();
			if (actionBar != null && enableHomeIconActionSlidingMenu()) {
				actionBar.setHomeButtonEnabled(true);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && enableHomeIconActionSlidingMenu() && getMenu() != null) {
			toggleMenu();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens the menu when closed, closes it when open.
	 */
	public void toggleMenu() {
		SlidingMenu menu = getMenu();
		if (menu != null) {
			menu.toggle();
		}
	}

	/**
	 * Closes the menu without animation, so a screen shown again never comes back with it open.
	 */
	public void hideMenuOnResume() {
		SlidingMenu menu = getMenu();
		if (menu != null) {
			menu.showContent(false);
		}
	}

	private SlidingMenu getMenu() {
		return menuBuilder == null ? null : menuBuilder.getSlidingMenu();
	}
}
