// Stand-in for jfeinstein10's SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no
// registry serves: a panel attached to the activity window that slides the whole window content
// aside to show a menu layout behind it. Only the members the app calls.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public static final int TOUCHMODE_NONE = 2;

	public static final int SLIDING_WINDOW = 0;

	private static final long SLIDE_MILLIS = 250;

	/** the menu, under the content */
	private final FrameLayout behind;
	/** the window's content */
	private final FrameLayout above;
	private int mode = LEFT;
	/** width of the content left in view while the menu shows */
	private int behindOffset;
	private boolean menuShowing;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.GONE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		above = new FrameLayout(context);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		this.mode = mode;
		((LayoutParams) behind.getLayoutParams()).gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
		behind.requestLayout();
	}

	public void setTouchModeAbove(int touchMode) {
		// only TOUCHMODE_NONE is used, which this panel does: no swipe opens the menu (a tap on
		// the content left in view closes it)
	}

	public void setShadowWidthRes(int resId) {
		// no shadow drawable is ever set, so none is drawn
	}

	public void setFadeDegree(float degree) {
		// only 0 (no fading of the menu) is used, which this panel does
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
		requestLayout();
	}

	/** the menu's width: the rest of the screen stays in view */
	public void setBehindWidth(int width) {
		setBehindOffset(getContext().getResources().getDisplayMetrics().widthPixels - width);
	}

	public void setMenu(int layoutRes) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, behind, true);
	}

	/**
	 * SLIDING_WINDOW (the only style used) moves the window's whole content, action bar
	 * included, into this panel, which takes its place in the window.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		if (getParent() != null) {
			throw new IllegalStateException("This SlidingMenu appears to already be attached");
		}
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
		int background = a.getResourceId(0, 0);
		a.recycle();
		decor.removeView(content);
		if (background != 0) {
			// opaque, so the menu behind shows only where the content has slid away
			content.setBackgroundResource(background);
		}
		above.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		decor.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void toggle() {
		if (menuShowing) {
			showContent(true);
		} else {
			showMenu(true);
		}
	}

	private void showMenu(boolean animate) {
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		slide(menuTranslation(), animate, null);
	}

	public void showContent(boolean animate) {
		menuShowing = false;
		slide(0, animate, new Runnable() {
			@Override
			public void run() {
				if (!menuShowing) {
					behind.setVisibility(View.GONE);
				}
			}
		});
	}

	private void slide(float x, boolean animate, Runnable end) {
		above.animate().cancel();
		if (animate) {
			above.animate().translationX(x).setDuration(SLIDE_MILLIS).withEndAction(end);
		} else {
			above.setTranslationX(x);
			if (end != null) {
				end.run();
			}
		}
	}

	private float menuTranslation() {
		int menuWidth = menuWidth(getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels);
		return mode == RIGHT ? -menuWidth : menuWidth;
	}

	private int menuWidth(int width) {
		return Math.max(0, width - behindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		behind.getLayoutParams().width = menuWidth(MeasureSpec.getSize(widthMeasureSpec));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (menuShowing && changed) {
			above.animate().cancel();
			above.setTranslationX(menuTranslation());
		}
	}

	/** while the menu shows, a touch on the content left in view closes the menu */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return menuShowing && onContent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!menuShowing || !onContent(ev)) {
			return super.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			showContent(true);
		}
		return true;
	}

	private boolean onContent(MotionEvent ev) {
		float x = ev.getX();
		int menuWidth = menuWidth(getWidth());
		return mode == RIGHT ? x < getWidth() - menuWidth : x > menuWidth;
	}
}
