/*
 * A pager adapter that turns each string in its nudges list into a full-size, centred,
 * auto-resizing text page with a bundled font, grey 16sp text and 10dp padding on every side. The
 * created view is itself the key object, so isViewFromObject compares by identity and destroyItem
 * removes that same view. The list starts empty, so the pager shows no pages until strings are
 * placed in it.
 */
package com.milario.prilelix;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.milario.prilelix.utilities.AutoResizeTextView;
import com.milario.prilelix.utilities.ViewUtilities;

import java.util.ArrayList;
import java.util.List;

class NudgePages extends PagerAdapter {
	private List<String> nudges = new ArrayList<>();

	@Override
	public int getCount() {
		return nudges.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == ((View) o);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		AutoResizeTextView textView = new AutoResizeTextView(container.getContext());
		// The font is loaded from assets each time a page is created.
		textView.setTypeface(Typeface.createFromAsset(container.getContext().getAssets(), "fonts/VarelaRound-Regular.otf"));
		textView.setTextColor(Color.parseColor("#696969"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setText(nudges.get(position));
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		textView.setGravity(Gravity.CENTER);
		container.addView(textView);
		textView.setPadding(ViewUtilities.pxFromDp(container.getResources(), 10f),
				ViewUtilities.pxFromDp(container.getResources(), 10f),
				ViewUtilities.pxFromDp(container.getResources(), 10f),
				ViewUtilities.pxFromDp(container.getResources(), 10f));
		return textView;
	}
}
