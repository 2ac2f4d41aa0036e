/*
 * Draws a month-style grid of CravingDay cells. Each cell shows a day number or, when the day is
 * 0, a text label, plus blue and red dots from getDots. Tapping a day cell selects that date.
 * Tapping a label that starts with 'W' selects that label and the seven cells after it. The
 * selection is held in selectedPos and weekPos, shown through tvDate, redrawn with
 * notifyDataSetChanged, and the chosen dates go to CravoMeterActivity.setCravingsAndDrinksList.
 * While nothing is selected, getView itself selects the cell dated today. Taps act only when
 * CurrentStatus.personalProfileFlag is set; otherwise a profile alert is shown.
 */
package com.milario.prilelix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.utilities.AlertDialogHelper;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class CravingDaysAdapter extends ArrayAdapter<CravingDay> {

    /**
     * Held as an Activity; it inflates rows and is handed to setCravingsAndDrinksList and
     * alertProfile.
     */
    private Activity context;
    private ArrayList<CravingDay> days;
    /**
     * Index of the highlighted day cell, or -1. A day tap sets this and resets weekPos, and a week
     * tap does the reverse, so at most one of the two is not -1.
     */
    private int selectedPos = -1;
    /**
     * Index of the selected week label, or -1; getView highlights the eight cells starting here.
     */
    private int weekPos = -1;
    /**
     * Header view outside the grid that shows the selected date or "Week n".
     */
    private TypefacedTextView tvDate;

    public CravingDaysAdapter(Activity context, List<CravingDay> objects, TypefacedTextView textView) {
        super(context, R.layout.drink_days_grid, objects);
        this.context = context;
        // The cast throws ClassCastException unless the caller passes an ArrayList.
        this.days = (ArrayList<CravingDay>) objects;
        this.tvDate = textView;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        int sdk = android.os.Build.VERSION.SDK_INT;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so the visibility and colours below always start
        // from the layout defaults.
        view = inflater.inflate(R.layout.cravometer_grid, parent, false);
        final CravingDay day = getItem(position);

        final ImageView ivRedDot = (ImageView) view.findViewById(R.id.iv_redDot);
        final ImageView ivBlueDot = (ImageView) view.findViewById(R.id.iv_blueDot);

        final TypefacedTextView tvDay = (TypefacedTextView) view.findViewById(R.id.tv_day);
        final RelativeLayout holder = (RelativeLayout) view.findViewById(R.id.rl_tvHolder);

        Calendar calendar = Calendar.getInstance();
        if (day.getDate() != null) {
            calendar.setTime(day.getDate());
            // A cell counts as today when its month string under fullMonthDisplayFormat matches
            // today's and its day-of-month matches today's.
            if (PrileLixProperties.fullMonthDisplayFormat.format(day.getDate()).equals(PrileLixProperties.fullMonthDisplayFormat.format(new Date())) && day.getDay() == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
                tvDay.setTypeface(tvDay.getTypeface(), Typeface.BOLD);
                tvDay.setTextColor(Color.BLACK);
            }
        } else {
            calendar.set(Calendar.DAY_OF_MONTH, day.getDay());
        }
        // Label text instead of the day number
        tvDay.setText(day.getDay() == 0 ? day.getText() : String.valueOf(day.getDay()));

        // CRAVING_ONLY shows the blue dot, DRANK_ONLY the red, CRAVING_AND_DRANK both. Any other
        // value shows no dots.
        switch (day.getDots()) {
            case CravingDay.CRAVING_ONLY:
                ivBlueDot.setVisibility(View.VISIBLE);
                break;
            case CravingDay.DRANK_ONLY:
                ivRedDot.setVisibility(View.VISIBLE);
                break;
            case CravingDay.CRAVING_AND_DRANK:
                ivBlueDot.setVisibility(View.VISIBLE);
                ivRedDot.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        holder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CurrentStatus.personalProfileFlag) {
                    ArrayList<Date> selectedDays = new ArrayList<Date>();
                    // Day cells add their date to the list whether or not they have any dots.
                    if (day.getDay() != 0) {
                        tvDate.setText(PrileLixProperties.simpleDateDisplayFormat.format(day.getDate()));
                        selectedPos = position;
                        weekPos = -1;
                        notifyDataSetChanged();
                        selectedDays.add(day.getDate());
                    } else {
                        // Only labels starting with 'W' select a week, and the character after it
                        // becomes the number, e.g. "W3" gives "Week 3". The isEmpty check keeps
                        // charAt(0) from throwing. Any other label returns here, so
                        // setCravingsAndDrinksList is not called.
                        if (!day.getText().isEmpty() && day.getText().charAt(0) == 'W') {
                            tvDate.setText("Week " + day.getText().charAt(1));
                            selectedPos = -1;
                            weekPos = position;
                            // Scans the label and the seven cells after it, so there must be at
                            // least seven cells after any week label. Only day cells with at least
                            // one dot are collected, so the list may be empty.
                            for (int i = 0; i < 8; i++) {
                                if (getItem(weekPos + i).getDay() != 0 && getItem(weekPos + i).getDots() != CravingDay.NO_DATA)
                                    selectedDays.add(getItem(weekPos + i).getDate());
                            }
                            notifyDataSetChanged();
                        } else {
                            return;
                        }
                    }
                    // Both the day branch and the week branch reach this call, each with its own
                    // list of dates.
                    CravoMeterActivity.setCravingsAndDrinksList(context, selectedDays);
                } else {
                    new AlertDialogHelper().alertProfile(context);
                }
            }
        });

        if (position == selectedPos) {
            // A selected day gets a rounded blue background and white text, and its dots are
            // hidden. A label cell at selectedPos gets no styling here.
            if (day.getDay() != 0) {
                GradientDrawable mDrawable = new GradientDrawable();
                mDrawable.setCornerRadius(12.0f);
                mDrawable.setColor(Color.parseColor("#0084FF"));
                // setBackground exists only from Jelly Bean, so older devices use the deprecated
                // setBackgroundDrawable.
                if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    tvDay.setBackgroundDrawable(mDrawable);
                } else {
                    tvDay.setBackground(mDrawable);
                }

                if (PrileLixProperties.fullMonthDisplayFormat.format(day.getDate()).equals(PrileLixProperties.fullMonthDisplayFormat.format(new Date())) && day.getDay() == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
                    tvDay.setTypeface(tvDay.getTypeface(), Typeface.BOLD);
                }
                tvDay.setTextColor(Color.WHITE);
                ivBlueDot.setVisibility(View.GONE);
                ivRedDot.setVisibility(View.GONE);
            }
        } else {
            // Unselected cells: today is bold black, other days grey, labels blue. The transparent
            // background clears any earlier highlight.
            if (day.getDay() != 0) {
                if (PrileLixProperties.fullMonthDisplayFormat.format(day.getDate()).equals(PrileLixProperties.fullMonthDisplayFormat.format(new Date())) && day.getDay() == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
                    tvDay.setTypeface(tvDay.getTypeface(), Typeface.BOLD);
                    tvDay.setTextColor(Color.BLACK);
                } else {
                    tvDay.setTextColor(Color.parseColor("#9C9A9A"));
                }
            } else {
                tvDay.setTextColor(Color.parseColor("#0084FF"));
            }
            tvDay.setBackgroundColor(Color.TRANSPARENT);
        }

        // Runs after the colours above and overrides them. With weekPos 8, cells 8 to 15 get a
        // dark holder background and white text.
        if (weekPos != -1 && (position - weekPos) < 8 && (position - weekPos) >= 0) {
            tvDay.setTextColor(Color.WHITE);
            holder.setBackgroundColor(Color.parseColor("#505050"));
        }

        // With nothing selected, the cell whose simpleDateDisplayFormat string equals today's
        // becomes selectedPos. This happens inside getView with no notifyDataSetChanged, so only
        // this cell is restyled here.
        if (selectedPos == -1 && weekPos == -1 && day.getDay() != 0) {
            if (PrileLixProperties.simpleDateDisplayFormat.format(day.getDate()).equals(PrileLixProperties.simpleDateDisplayFormat.format(new Date()))) {
                selectedPos = position;
                GradientDrawable mDrawable = new GradientDrawable();
                mDrawable.setCornerRadius(12.0f);
                mDrawable.setColor(Color.parseColor("#0084FF"));
                if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    tvDay.setBackgroundDrawable(mDrawable);
                } else {
                    tvDay.setBackground(mDrawable);
                }
                tvDay.setTextColor(Color.WHITE);
                ivBlueDot.setVisibility(View.GONE);
                ivRedDot.setVisibility(View.GONE);
            }
        }
        return view;
    }
}
