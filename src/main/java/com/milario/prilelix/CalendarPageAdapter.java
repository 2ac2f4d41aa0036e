/*
 * Supplies one calendar page per month for a ViewPager, built from the list of dates passed in.
 * instantiateItem inflates a page holding a row of weekday names and a grid of days from
 * DrinkDaysCalendarActivity.formDrinkDays. It adds the page to the container and returns the view
 * itself as the page key, which isViewFromObject and destroyItem rely on.
 */
package com.milario.prilelix;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import com.milario.dryjanuary.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class CalendarPageAdapter extends PagerAdapter {
	private List<Date> months;
	private Activity context;
	
	public CalendarPageAdapter (Activity context, List<Date> datedMonths) {
		months = datedMonths;
		this.context = context;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return months.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final Calendar monthCalendar = Calendar.getInstance(Locale.getDefault());
		monthCalendar.setTime(months.get(position));
		// Moves to the first day of the month, so any date within a month gives the same page; for
		// example, 17 March becomes 1 March.
		monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
		
		View calendarPageView = LayoutInflater.from(container.getContext()).inflate(R.layout.calendar_layout,
				container, false);
		GridView gv_weekNames = (GridView) calendarPageView.findViewById(R.id.gv_weekNames);
		GridView gv_daysCalendar = (GridView) calendarPageView.findViewById(R.id.gv_daysCalendar);
		// Eight labels: a tab cell first, then Sunday to Saturday.
		ArrayAdapter<String> gv_weekNamesAdapter = new ArrayAdapter<String>(context, R.layout.calendar_text_small,
				new String[]{"\t","Sun","Mon","Tue","Wed","Thu","Fri","Sat"});
		gv_weekNames.setAdapter(gv_weekNamesAdapter);
		
		List<DrinkDay> drinkDays = DrinkDaysCalendarActivity.formDrinkDays(container.getContext(), monthCalendar);
		DrinkDaysAdapter drinkDaysAdapter = new DrinkDaysAdapter(context, drinkDays);
		gv_daysCalendar.setAdapter(drinkDaysAdapter);
		
		container.addView(calendarPageView);
		return calendarPageView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}
}
