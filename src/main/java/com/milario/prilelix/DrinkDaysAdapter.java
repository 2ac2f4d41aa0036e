/*
 * Draws each cell of a drink-day calendar grid and handles taps on it. getView inflates a cell and
 * styles it by the DrinkDay it holds: a week label such as "W2", today's day number, another day
 * number, or an icon bitmap. A tap on a week label totals that row's units. A tap on a day either
 * asks whether the user drank, opens that day's drinks list, or, without a personal profile, sends
 * the user to the impact calculator or a profile prompt. Answers are persisted through
 * DrinkFreeDay and written back into the static message and drink-free-day views of
 * DrinkDaysCalendarActivity.
 */
package com.milario.prilelix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.common.FireBaseLogEvents;
import com.milario.prilelix.models.DrinkFreeDay;
import com.milario.prilelix.models.ImpactCalculator;
import com.milario.prilelix.pam.activity.AddDrinkSingleTouchActivity;
import com.milario.prilelix.utilities.AlertDialogHelper;
import com.milario.prilelix.utilities.DateFunctions;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.PopUpHelper;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.StringTools;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

class DrinkDaysAdapter extends ArrayAdapter<DrinkDay> {
    /**
     * Used for inflation, resources, dialogs and starting activities. The fragment paths cast it
     * to ActivityBase, so those taps need an ActivityBase here.
     */
    Activity context;
    private ArrayList<DrinkDay> days;

    public DrinkDaysAdapter(Activity context, List<DrinkDay> dates) {
        super(context, R.layout.drink_days_grid, dates);
        // save the data passed in the constructor
        this.context = context;
        // The list passed in must be an ArrayList, or this cast throws ClassCastException. It is
        // kept so a tap can scan every cell for the page's month, not just the tapped position.
        days = (ArrayList<DrinkDay>) dates;
    }


    /**
     * Inflates a new cell on every call and ignores convertView. It wires the click listener
     * first, then styles the cell. Week-label cells return early, so they keep their dark
     * background instead of the cream one set at the end.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // create a layout inflator for the xml based grid layout
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView = inflater.inflate(R.layout.drink_days_grid, parent, false);

        final DrinkDay drinkDay = (DrinkDay) getItem(position);
        final TypefacedTextView drinkDayText = (TypefacedTextView) gridView.findViewById(R.id.textView1);
        final RelativeLayout rlParent = (RelativeLayout) gridView.findViewById(R.id.rl_tvHolder);
        // mCal is the tapped cell's date. Cells without a Date keep the current month and year
        // with only the day of month replaced. The click handlers and dialog buttons capture and
        // mutate this same Calendar.
        final Calendar mCal = Calendar.getInstance(Locale.getDefault());
        if (drinkDay.getDate() != null)
            mCal.setTime(drinkDay.getDate());
        else
            mCal.set(Calendar.DAY_OF_MONTH, drinkDay.getDay());
        // Setting a click listener makes the view clickable. Plain day-number cells other than
        // today turn that off again further down, while icon cells stay clickable.
        rlParent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (CurrentStatus.personalProfileFlag) {
                    // A week label is 'W' followed by one digit. charAt(1) reads a single
                    // character, so only weeks 1 to 9 parse this way.
                    if (!StringTools.isEmpty(drinkDay.getText()) && drinkDay.getText().charAt(0) == 'W') {
                        int week = Integer.parseInt(String.valueOf(drinkDay.getText().charAt(1)));
                        int units = 0;
                        // The page's month is read again from its first dated cell, the 1st,
                        // which lines the week rows up as on this page.
                        Calendar month = Calendar.getInstance(Locale.getDefault());
                        for (DrinkDay day : days) {
                            if (day.getDate() != null) {
                                month.setTime(day.getDate());
                                break;
                            }
                        }
                        // The grid is rebuilt for that month instead of using this adapter's own
                        // list, so the totals come from the cells formDrinkDays produces.
                        List<DrinkDay> drinkdays = DrinkDaysCalendarActivity.formDrinkDays(context, month);
                        // Adds up the row of that week, its label cell and seven days, capped at
                        // the list size. For example, week 2 sums indices 8 to 15.
                        for (int i = (week - 1) * 8; (i < (week * 8)) && (i < drinkdays.size()); i++) {
                            units += (drinkdays.get(i)).getUnitsConsumed();
                        }
                        // Zero units means a dry week. Otherwise the unit count is highlighted in
                        // the message with a yellow background.
                        if (units == 0) {
                            DrinkDaysCalendarActivity.message.setText(context.getString(R.string.DRY_WEEK, week + DateFunctions.getDayOfMonthSuffix(week)));
                        } else {
                            DrinkDaysCalendarActivity.message.setText(StringTools.changeBackgroundOfPartText
                                    (context.getString(R.string.WEEKLY_UNITS_CONSUMED, units, week +
                                            DateFunctions.getDayOfMonthSuffix(week)), units, Color.parseColor("#fcd154")));
                        }
                    } else if (drinkDay.didDrink() == -1) {
                        // didDrink of -1 marks a day with no answer yet, so the user is asked
                        // whether they drank.
                        DrinkDaysCalendarActivity.message.setText(context.getString(R.string.ADD_DRY_DRINK_DAY));
                        FireBaseLogEvents.loggingEvent("Tap_On_Date", null);
                        String CurrentDate = StringTools.getRelativeDateString(context, mCal);
                        askIfDrank(context.getString(R.string.ASK_DRINK_DAY_DATE, CurrentDate));
                    } else if (drinkDay.didDrink() == DrinkFreeDay.DID_DRINK) {
                        ((ActivityBase) context).getSupportFragmentManager().beginTransaction().
                                replace(android.R.id.content, new DrinksListFragment(mCal.getTime(), drinkDay, DrinkDaysAdapter.this),
                                        "DRINKS_LIST_FRAGMENT").addToBackStack(null).commit();
                        // The day's units are shown, with the units highlighted, together with a
                        // label like "5th" plus the full month name.
                        DrinkDaysCalendarActivity.message.setText(StringTools.changeBackgroundOfPartText
                                (context.getString(R.string.DAILY_UNITS_CONSUMED, drinkDay.getUnitsConsumed(), drinkDay.getDay() + DateFunctions.getDayOfMonthSuffix(drinkDay.getDay()) + " " +
                                        mCal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())), drinkDay.getUnitsConsumed(), Color.parseColor("#fcd154")));
                    } else if (drinkDay.didDrink() == DrinkFreeDay.DID_NOT_DRINK) {
                        // A day already marked dry can still be changed: the same dialog is shown
                        // with a different question, and the message shows the dry-day text.
                        FireBaseLogEvents.loggingEvent("Tap_On_Date", null);
                        String CurrentDate = StringTools.getRelativeDateString(context, mCal);
                        askIfDrank(context.getString(R.string.MODIFY_DRINK_DAY_DATE_FROM_SOBER, CurrentDate));
                        DrinkDaysCalendarActivity.message.setText(context.getString(R.string.DRY_DAY, drinkDay.getDay() + DateFunctions.getDayOfMonthSuffix(drinkDay.getDay()) + " " +
                                mCal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())));
                    }
                } else {

                    // Without a personal profile, Dry January builds first require a saved impact
                    // calculator. An id below 1 is taken as no saved record, and OK opens
                    // ImpactCalculatorActivity.
                    if (SolutionType.isDryJanuary()) {
                        int id = ImpactCalculator.getImpactCalculator(context).getId();
                        if (id < 1) {
                            // User has not filled impact calculator... Taking user to impact calculator.
                            PopUpHelper.ok(context, "Please enter your average drinking details", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent impactCalculatorIntent = new Intent(context, com.milario.prilelix.ImpactCalculatorActivity.class);
                                    context.startActivity(impactCalculatorIntent);
                                }
                            }, false);
                        } else {
                            // Both remaining cases show the same profile prompt through
                            // AlertDialogHelper.
                            AlertDialogHelper dialogHelper = new AlertDialogHelper();
                            dialogHelper.alertProfile(context);
                        }
                    } else {
                        AlertDialogHelper dialogHelper = new AlertDialogHelper();
                        dialogHelper.alertProfile(context);
                    }
                }
            }

            // Builds a cancelable Holo light dialog with the given question. Each button persists
            // an answer for mCal's date, redraws the grid and updates the calendar screen's
            // message and drink-free-day count.
            private void askIfDrank(String DrinkText) {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog));
                builder.setMessage(DrinkText);
                builder.setCancelable(true);

                String[] equal_choice = context.getResources().getStringArray(
                        R.array.DID_DRINK);
                int rndInt = new Random().nextInt(equal_choice.length);
                String equal = equal_choice[rndInt];

                // The positive button, labelled with R.string.NO, records DID_DRINK, shows a
                // toast, switches the cell icon to the drink icon and then opens
                // AddDrinkSingleTouchActivity.
                builder.setPositiveButton(context.getResources().getString(R.string.NO)
                        , new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                boolean CHECK_DRINK_DAY = false;
                                DrinkFreeDay day = new DrinkFreeDay();
                                Calendar CurrentTime = Calendar.getInstance();
                                // The tapped date is given the current hour and minute with
                                // seconds zeroed before it is stored. Because mCal is shared,
                                // later taps on this cell reuse that time.
                                mCal.set(Calendar.HOUR_OF_DAY, CurrentTime.get(Calendar.HOUR_OF_DAY));
                                mCal.set(Calendar.MINUTE, CurrentTime.get(Calendar.MINUTE));
                                mCal.set(Calendar.SECOND, 0);
                                day.setDate(mCal.getTime());
                                // getModel returns the DrinkFreeDay to update for this date. Its
                                // response type is set to manual and its relationship uuid is
                                // cleared before saving.
                                DrinkFreeDay dd = day.getModel(context);
                                dd.setResponse_type(PrileLixProperties.ACDidNotDrinkResponseType.Manual.value);
                                dd.setRelationship_uuid("");
                                dd.setDid_drink(DrinkFreeDay.DID_DRINK);
                                // The record is persisted before the try block, so the answer is
                                // kept even if the UI updates below throw.
                                dd.persist(context, true);
                                try {
                                    FireBaseLogEvents.loggingEvent("Drink_Day_Update", null);
                                    GoogleAnalyticsTracking googleAnalyticsTrackingObj = new GoogleAnalyticsTracking();
                                    googleAnalyticsTrackingObj.googleAnalyticsEventTracking(context, "DRY USER RESPONSE", "Progress Update", "", 0L);
                                    for (int i = 0; i < 1; i++) {
                                        Toast toast =
                                                Toast.makeText(context, context.getString(R.string.DRINK_DAY_DRUNK), Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                    Thread.sleep(100);
                                    drinkDayText.setText("");
                                    // This must run before setIcon below. It is true only when the
                                    // cell still showed the no-data image, so it marks the first
                                    // answer for this day rather than a change. A cell showing its
                                    // day number (today) has no icon, and the flag stays false.
                                    CHECK_DRINK_DAY = (drinkDay.getIcon() != null && drinkDay.getIcon().sameAs(BitmapFactory.decodeResource(context.getResources(), R.drawable.no_data_dj2)));
                                    PrileLixProperties.CHECK_DRINK_DAY = CHECK_DRINK_DAY;
                                    Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.dd_drink_icon);
                                    drinkDay.setIcon(icon);
                                    DrinkDaysAdapter.this.notifyDataSetChanged();
                                    // Estimated daily units are the impact calculator's weekly
                                    // units divided by 7 and rounded up. For example, 20 units
                                    // gives 20 / 7 ≈ 2.86, which becomes 3.
                                    int units = (int)Math.ceil((ImpactCalculator.getImpactCalculator(context).getUnits()/7f)) ;
                                    DrinkDaysCalendarActivity.message.setText(StringTools.changeBackgroundOfPartText
                                            (context.getString(R.string.DAILY_UNITS_CONSUMED, units, drinkDay.getDay() + DateFunctions.getDayOfMonthSuffix(drinkDay.getDay()) + " " +
                                                            mCal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())), units,
                                                    Color.parseColor("#fcd154")));
                                    // The drink-free count is recomputed for the month currently
                                    // shown on the calendar screen, which need not be mCal's
                                    // month.
                                    DrinkDaysCalendarActivity.drinkFreeDays.setText(String.valueOf(DrinkDaysCalendarActivity.getDrinkFreeDaysForMonth(context, DrinkDaysCalendarActivity.calendarInUse.getTime())));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    GoogleAnalyticsTracking googleAnalyticsTrackingObj = new GoogleAnalyticsTracking();
                                    googleAnalyticsTrackingObj.googleAnalyticsExceptionHandling(context, e);
                                }
                                // The extras carry the day's Calendar, whether this was a first
                                // answer (check) and the stored did_drink value. If an exception
                                // stopped the try block before the flag was set, check is false.
                                Intent in = new Intent(context, AddDrinkSingleTouchActivity.class);
                                in.putExtra("DrinkDayDate", mCal);
                                in.putExtra("check", CHECK_DRINK_DAY);
                                in.putExtra("didDrink", dd.getDid_drink());
                                String CurrentDate = StringTools.getRelativeDateString(context, mCal);
                                String str;
                                // A relative string of "yesterday" is replaced by yesterday's date
                                // in FeedsDateFormat. Any other relative string, such as "today",
                                // is passed unchanged.
                                if (CurrentDate.equalsIgnoreCase("yesterday")) {
                                    Calendar date = Calendar.getInstance(Locale.getDefault());
                                    date.add(Calendar.DAY_OF_MONTH, -1);
                                    Date day1 = date.getTime();
                                    str = PrileLixProperties.FeedsDateFormat.format(day1);
                                } else
                                    str = CurrentDate;

                                in.putExtra("date1", str);
                                context.startActivity(in);
                                dialog.cancel();
                            }
                        });
                String[] equal_choice1 = context.getResources().getStringArray(R.array.DID_NOT_DRINK);
                int rndInt1 = new Random().nextInt(equal_choice1.length);
                String equal1 = equal_choice1[rndInt1];

                // The negative button, labelled with R.string.YES, records DID_NOT_DRINK and
                // switches the cell icon to the cup image. It opens the sleep-and-mood screen only
                // for a first answer.
                builder.setNegativeButton(context.getResources().getString(R.string.YES)
                        , new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                boolean CHECK_DRINK_DAY = false;
                                DrinkFreeDay day = new DrinkFreeDay();
                                Calendar CurrentTime = Calendar.getInstance();
                                mCal.set(Calendar.HOUR_OF_DAY, CurrentTime.get(Calendar.HOUR_OF_DAY));
                                mCal.set(Calendar.MINUTE, CurrentTime.get(Calendar.MINUTE));
                                mCal.set(Calendar.SECOND, 0);
                                day.setDate(mCal.getTime());
                                DrinkFreeDay dd = day.getModel(context);
                                dd.setResponse_type(PrileLixProperties.ACDidNotDrinkResponseType.Manual.value);
                                dd.setRelationship_uuid("");
                                // All other fields are set as in the positive button. Only the
                                // did_drink value and the analytics value (1 here, 0 there)
                                // differ.
                                dd.setDid_drink(DrinkFreeDay.DID_NOT_DRINK);
                                dd.persist(context, true);
                                try {
                                    FireBaseLogEvents.loggingEvent("Dry_Day_update", null);
                                    GoogleAnalyticsTracking googleAnalyticsTrackingObj = new GoogleAnalyticsTracking();
                                    googleAnalyticsTrackingObj.googleAnalyticsEventTracking(context, "DRY USER RESPONSE", "Progress Update", "", 1L);
                                    Thread.sleep(100);
                                    drinkDayText.setText("");
                                    // This uses the same first-answer test as the positive button.
                                    // It must also run before the icon is replaced a few lines
                                    // below.
                                    CHECK_DRINK_DAY = (drinkDay.getIcon() != null && drinkDay.getIcon().sameAs(BitmapFactory.decodeResource(context.getResources(), R.drawable.no_data_dj2)));
                                    PrileLixProperties.CHECK_DRINK_DAY = CHECK_DRINK_DAY;
                                    Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.dryjanuary_cup_dj2);
                                    drinkDay.setIcon(icon);
                                    DrinkDaysAdapter.this.notifyDataSetChanged();
                                    DrinkDaysCalendarActivity.message.setText(context.getString(R.string.DRY_DAY,
                                            drinkDay.getDay() + DateFunctions.getDayOfMonthSuffix(drinkDay.getDay()) + " " +
                                                    mCal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())));
                                    DrinkDaysCalendarActivity.drinkFreeDays.setText(String.valueOf(DrinkDaysCalendarActivity.getDrinkFreeDaysForMonth(context, DrinkDaysCalendarActivity.calendarInUse.getTime())));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    GoogleAnalyticsTracking googleAnalyticsTrackingObj = new GoogleAnalyticsTracking();
                                    googleAnalyticsTrackingObj.googleAnalyticsExceptionHandling(context, e);
                                }
                                // A change to an existing answer skips the follow-up screen and
                                // only closes the dialog.
                                if (CHECK_DRINK_DAY) {
                                    Bundle args = new Bundle();
                                    String CurrentDate = StringTools.getRelativeDateString(context, mCal);
                                    // The date argument follows the same rule as date1 above:
                                    // "yesterday" becomes a formatted date, and any other relative
                                    // string is passed unchanged.
                                    args.putInt("didDrink", dd.getDid_drink());
                                    if (CurrentDate.equalsIgnoreCase("yesterday")) {
                                        Calendar date = Calendar.getInstance(Locale.getDefault());
                                        date.add(Calendar.DAY_OF_MONTH, -1);
                                        Date day1 = date.getTime();
                                        args.putString("date", PrileLixProperties.FeedsDateFormat.format(day1));
                                    } else
                                        args.putString("date", CurrentDate);

                                    Fragment fr = new UserSleepAndMoodFragment();
                                    fr.setArguments(args);
                                    // For today no fragment is shown. For other days
                                    // UserSleepAndMoodFragment replaces the whole content view
                                    // without a back-stack entry, so Back does not return to the
                                    // grid.
                                    if (!CurrentDate.equalsIgnoreCase("today")) {
                                        ((ActivityBase) context).getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fr,
                                                "EMOTIONFRAGMENT").commit();
                                    }
                                }
                                dialog.cancel();
                            }
                        });
                android.app.AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
        // A cell with no icon shows its text, which can be a day number, a week label or
        // presumably nothing for padding cells. Cells with an icon show the bitmap as the text
        // view's background instead.
        if (drinkDay.getIcon() == null) {
            drinkDayText.setText(drinkDay.getText());
            // This compares the day number, and the cell's month and year, with today's.
            Calendar today = Calendar.getInstance(Locale.getDefault());
            if (drinkDayText.getText().toString().equals(String.valueOf(today.get(Calendar.DAY_OF_MONTH)))
                    && mCal.get(Calendar.YEAR) == today.get(Calendar.YEAR) && mCal.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
                // Today's cell stays clickable and is drawn in blue at a larger size.
                rlParent.setClickable(true);
                drinkDayText.setTextColor(Color.parseColor("#0084FF"));
                drinkDayText.setTextSize(18);
                drinkDayText.setBackgroundColor(Color.TRANSPARENT);
            } else {
                // Any text containing "W" is styled as a week-label row cell in white on dark
                // grey. The return skips the cream background at the end.
                if(drinkDayText.getText().toString().contains("W")){
                    rlParent.setClickable(true);
                    drinkDayText.setTextColor(Color.WHITE);
                    drinkDayText.setBackgroundColor(Color.parseColor("#3A3A3A"));
                    rlParent.setBackgroundColor(Color.parseColor("#3A3A3A"));
                    drinkDayText.setTextSize(14);
                    return gridView;
                }
                // Day numbers other than today are made non-clickable, which cancels the listener
                // set above. A number only becomes tappable once the cell has an icon, or on
                // today's date.
                rlParent.setClickable(false);
                drinkDayText.setTextColor(Color.parseColor("#545454"));
                drinkDayText.setTextSize(15);
                drinkDayText.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            // setBackground exists only from API 16 (Jelly Bean), so older devices use the older
            // setBackgroundDrawable call.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                drinkDayText.setBackgroundDrawable(new BitmapDrawable(context
                        .getResources(), drinkDay.getIcon()));

            } else {
                drinkDayText.setBackground(new BitmapDrawable(context
                        .getResources(), drinkDay.getIcon()));

            }
        }
        // Both icon cells and non-week text cells reach this line and get the cream container
        // background.
        rlParent.setBackgroundColor(Color.parseColor("#F4F2E9"));
        return gridView;
    }

}
