/*
 * Binds a list of home-feed entries to list rows and shows each as one of three layouts: a
 * breathalyser reading, an alcohol-consumption record, or a text message such as a load-more
 * prompt. getView inflates or recycles a row and caches its views in a NewsHolder kept in the
 * shared holder field. It then calls a fill method that reads that field, so the holder must be
 * set before any fill runs. A row dated today may claim the single live countdown to sobriety. The
 * claiming row's record ID goes into the static PrileLixProperties.timerRowID, and one scheduled
 * task lowers secondsRemaining each second and repaints that row's timer text on the UI thread.
 */
package com.milario.prilelix;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.milario.prilelix.chart.bl.CombinedAlcoChartbl;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.pam.bl.DrinkBL;
import com.milario.prilelix.pam.model.ACDrinkModel;
import com.milario.prilelix.user.model.ACHomeFeedModel;
import com.milario.prilelix.utilities.CustomNumberTextView;
import com.milario.prilelix.utilities.CustomTextTextView;
import com.milario.prilelix.utilities.DateFunctions;
import com.milario.prilelix.utilities.NudgeFunctions;
import com.milario.prilelix.utilities.ViewStyle;
import com.milario.dryjanuary.R;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The list view calls getCount, getItem and getItemId to size and index the feed, and getView to
 * build each visible row from the entry at that position.
 */
public class ACHomeFeedAdaptor extends BaseAdapter {

    /**
     * Used to inflate rows, read string and colour resources, post timer ticks to the UI thread
     * and open the help fragment.
     */
    private FragmentActivity activity;
    private LayoutInflater inflater;
    /**
     * Keeps the caller's list reference, so rows always reflect the list's contents at the moment
     * getView reads them.
     */
    private List<ACHomeFeedModel> feedModelList;
    /**
     * Holds the holder of the row that getView is binding right now; both fill methods write
     * through this field instead of taking the holder as a parameter.
     */
    ACHomeFeedAdaptor.NewsHolder holder = null;
    /**
     * Handle to the one countdown task in flight; it is cancelled before a new countdown is
     * scheduled, so at most one task ticks at a time.
     */
    ScheduledFuture<?> timerTask;
    /**
     * This is one background thread that drives the live sobriety countdown. Its scheduled task is
     * cancelled when a new countdown starts, and the thread ends with the home feed's view.
     */
    ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * The value is shared between both fill methods and the timer ticks. Each tick decrements
     * whatever this field holds at that moment, so starting a new countdown rewrites it.
     */
    long secondsRemaining = 0;
    DateFunctions dateFunctions = new DateFunctions();

    /**
     * The inflater is fetched once from the activity and reused for every new row.
     */
    public ACHomeFeedAdaptor(FragmentActivity activity, List<ACHomeFeedModel> feedModelList) {
        this.activity = activity;
        this.feedModelList = feedModelList;
        inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Runs on the scheduler thread but posts its work to the UI thread, because the text view may
     * only be changed there. Each tick first lowers the shared field and then formats it. For
     * example, 3725 becomes 3724, which gives 1 hour, (3724 % 3600) / 60 = 2 minutes and 4
     * seconds, shown as "01:02:04". Once the field reaches zero, ticks leave the text as it is.
     */
    private void TimerMethod(final long secondsLeft, final CustomNumberTextView timerText) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (secondsRemaining > 0) {
                    secondsRemaining--;
                    long hours = secondsRemaining / 3600;
                    long minutes = (secondsRemaining % 3600) / 60;
                    long seconds = (secondsRemaining % 3600) % 60;
                    timerText.setText(String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                }
            }
        });
    }

    /**
     * Maps a drink category number to its icon: 1 beer, 2 and 5 cocktail, 3 champagne, 4 and 10
     * sherry/martini, 6 alcopop, 7, 8 and 11 wine, 9 spirits. Any other number returns null, which
     * clears the image background. On API levels below 21 it uses the older one-argument
     * getDrawable, because the variant that takes a Theme (passed as null here) exists only from
     * 21 on.
     */
    private Drawable feedConsumptionView(final int consumptionType, Context context) {
        int version = Build.VERSION.SDK_INT;
        switch (consumptionType) {
            case 1:
                if (version < 21) {
                    return context.getResources().getDrawable(R.drawable.ac_beer);
                }
                return context.getResources().getDrawable(R.drawable.ac_beer, null);
            case 7:
            case 8:
            case 11:
                if (version < 21) {
                    return context.getResources().getDrawable(R.drawable.ac_wine);
                }
                return context.getResources().getDrawable(R.drawable.ac_wine, null);
            case 2:
            case 5:
                if (version < 21) {
                    return context.getResources().getDrawable(R.drawable.ac_coctail_vodka);
                }
                return context.getResources().getDrawable(R.drawable.ac_coctail_vodka, null);
            case 4:
            case 10:
                if (version < 21) {
                    return context.getResources().getDrawable(R.drawable.ac_sherry_martini);
                }
                return context.getResources().getDrawable(R.drawable.ac_sherry_martini, null);
            case 3:
                if (version < 21) {
                    return context.getResources().getDrawable(R.drawable.ac_champagne);
                }
                return context.getResources().getDrawable(R.drawable.ac_champagne, null);
            case 6:
                if (version < 21) {
                    return context.getResources().getDrawable(R.drawable.ac_alcopop);
                }
                return context.getResources().getDrawable(R.drawable.ac_alcopop, null);
            case 9:
                if (version < 21) {
                    return context.getResources().getDrawable(R.drawable.ac_spirits);
                }
                return context.getResources().getDrawable(R.drawable.ac_spirits, null);
            default:
                return null;
        }
    }

    /**
     * Name-aware icon choice, used when the drink passes the filter-search check. Category 1 shows
     * beer only when the name is "beer" (any case) and alcopop otherwise. Category 7 shows wine
     * only for "wine" and sherry/martini otherwise. Categories 2, 3 and 9 map to alcopop,
     * champagne and spirits, and every other category falls back to beer instead of null. For
     * categories 1 and 7 the name must be non-null, because equalsIgnoreCase is called on it.
     */
    private Drawable feedConsumptionView(final int consumptionType, final String consumptionName, Context context) {
        int version = Build.VERSION.SDK_INT;
        if (consumptionType == 1) {
            if (consumptionName.equalsIgnoreCase("beer")) {
                if (version < 21) {
                    return context.getResources().getDrawable(R.drawable.ac_beer);
                }
                return context.getResources().getDrawable(R.drawable.ac_beer, null);
            }
            if (version < 21) {
                return context.getResources().getDrawable(R.drawable.ac_alcopop);
            }
            return context.getResources().getDrawable(R.drawable.ac_alcopop, null);
        }
        if (consumptionType == 7) {
            if (consumptionName.equalsIgnoreCase("wine")) {
                if (version < 21) {
                    return context.getResources().getDrawable(R.drawable.ac_wine);
                }
                return context.getResources().getDrawable(R.drawable.ac_wine, null);
            }
            if (version < 21) {
                return context.getResources().getDrawable(R.drawable.ac_sherry_martini);
            }
            return context.getResources().getDrawable(R.drawable.ac_sherry_martini, null);
        }
        if (consumptionType == 2) {
            if (version < 21) {
                return context.getResources().getDrawable(R.drawable.ac_alcopop);
            }
            return context.getResources().getDrawable(R.drawable.ac_alcopop, null);
        }
        if (consumptionType == 3) {
            if (version < 21) {
                return context.getResources().getDrawable(R.drawable.ac_champagne);
            }
            return context.getResources().getDrawable(R.drawable.ac_champagne, null);
        }
        if (consumptionType == 9) {
            if (version < 21) {
                return context.getResources().getDrawable(R.drawable.ac_spirits);
            }
            return context.getResources().getDrawable(R.drawable.ac_spirits, null);
        }
        // Fallback for every category not matched above.
        if (version < 21) {
            return context.getResources().getDrawable(R.drawable.ac_beer);
        }
        return context.getResources().getDrawable(R.drawable.ac_beer, null);
    }

    /**
     * Fills a consumption row through the shared holder; getView has already hidden the three
     * drink layouts and emptied timerLayout, so this method only adds to them.
     */
    private void fillControlsFromFeed(final ACHomeFeedModel feedModel) {
        holder.consDate.setText(feedModel.getDateForDisplay());
        holder.unitsText.setText("" + PrileLixProperties.goalFormat.format(feedModel.getConsumedUnits()));
        holder.highBacText.setText("" + PrileLixProperties.currentBAC.format(feedModel.getBacValue()));
        if (feedModel.getHighestBACTime() != null) {
            String bacTyme = activity.getResources().getString(R.string.HIGHEST_BAC);
            // The HIGHEST_BAC string carries a "%@" placeholder, which is replaced with the
            // 24-hour time of the peak reading.
            bacTyme = bacTyme.replace("%@", PrileLixProperties.currentTime24Hr.format(feedModel.getHighestBACTime()));
            holder.highestBacText.setText(bacTyme);
        } else {
            holder.highestBacText.setText("");
        }
        // Zero days between the start of the entry's date and the start of today means the entry
        // is from today; only then can the row show a live countdown.
        if (dateFunctions.intervelBetwen2DateInDays(dateFunctions.getBeginningOfDate(feedModel.getDate()), dateFunctions.getBeginningOfDate(new Date())) == 0) {
            CombinedAlcoChartbl combinedAlcoChartbl = new CombinedAlcoChartbl(activity);
            // For today's consumption rows the sober time is worked out afresh from the chart
            // logic for the present moment, rather than taken from the stored entry.
            Date timeForSober = combinedAlcoChartbl.timeForSoberCurrentDate(new Date(), null, 0, PrileLixProperties.ACFeedType.ACFeedTypeAlcoholConsumption.value);
            long secondsToSober = dateFunctions.intervelBetwen2DateInSec(new Date(), timeForSober);

            // Only one row at a time shows the live countdown to sobriety
            if (secondsToSober > 0 && (PrileLixProperties.timerRowID == 0 || PrileLixProperties.timerRowID == feedModel.getRecorcID())) {
                // A missing resource while scheduling the sobriety nudge is only logged, so the
                // row still binds.
                try {
                    NudgeFunctions nudgeFunctions = new NudgeFunctions();
                    nudgeFunctions.sobertyNudge(activity, timeForSober);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                // Records this row as the countdown owner; other rows from today then fall to the
                // else branch and show "--".
                PrileLixProperties.timerRowID = feedModel.getRecorcID();

                holder.sobertyText.setText(activity.getResources().getString(R.string.TIME_TO_SOBER));
                holder.soberTimeRep.setText(activity.getResources().getString(R.string.H_M_S));
                // Cancelling with interrupt stops the previous row's ticks before secondsRemaining
                // is overwritten, so two tasks never decrement the same counter.
                if (timerTask != null) {
                    timerTask.cancel(true);
                }
                secondsRemaining = secondsToSober;
                // Paints the starting value at once, e.g. 7385 seconds gives 2 h, (7385 % 3600) /
                // 60 = 3 min and 5 s, shown as "02:03:05". The first tick then runs with no delay.
                long hours = secondsRemaining / 3600;
                long minutes = (secondsRemaining % 3600) / 60;
                long seconds = (secondsRemaining % 3600) % 60;
                final CustomNumberTextView timerText = ViewStyle.customFeedNumberText(activity);
                timerText.setText(String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                holder.timerLayout.addView(timerText);
                // With zero initial delay and a fixed 1000 ms delay between the end of one run and
                // the start of the next, the display drops by about one second per second.
                timerTask = scheduler.scheduleWithFixedDelay(new Runnable() {
                    public void run() {
                        TimerMethod(secondsRemaining, timerText);
                    }
                }, 0, 1000, TimeUnit.MILLISECONDS);
                // Current BAC is shown only when it is positive; zero or below shows "--".
                double bac = new CombinedAlcoChartbl(activity).currentBAC();
                if (bac > 0) {
                    holder.currentBacText.setText("" + PrileLixProperties.currentBAC.format(bac));
                } else {
                    holder.currentBacText.setText("--");
                }
            } else {
                TextView soberTimeText = ViewStyle.customFeedNumberText(activity);
                // When another row owns the countdown, this row shows "--" for both sober time and
                // current BAC; otherwise it shows the span from the entry's time to the computed
                // sober time in hh:mm.
                if (PrileLixProperties.timerRowID != 0) {
                    soberTimeText.setText("--");
                    holder.currentBacText.setText("--");
                } else {
                    soberTimeText.setText(timeInHours(dateFunctions.intervelBetwen2DateInMin(feedModel.getDate(), timeForSober)));
                }
                holder.timerLayout.addView(soberTimeText);
                holder.sobertyText.setText(activity.getResources().getString(R.string.BECAME_SOBER));
                holder.soberTimeRep.setText(activity.getResources().getString(R.string.HRS));
            }

        } else {
            // Past days show the stored span from the entry's time to its own sober time, e.g. 150
            // minutes is shown as "02:30", and current BAC is always "--".
            TextView soberTimeText = ViewStyle.customFeedNumberText(activity);
            soberTimeText.setText(timeInHours(dateFunctions.intervelBetwen2DateInMin(feedModel.getDate(), feedModel.getTimeForSober())));
            holder.timerLayout.addView(soberTimeText);
            holder.sobertyText.setText(activity.getResources().getString(R.string.BECAME_SOBER));
            holder.soberTimeRep.setText(activity.getResources().getString(R.string.HRS));
            holder.currentBacText.setText("--");
        }

        // At most three drinks are shown. The first two get a description and an icon, while the
        // third only reveals its layout. Drinks past the third are ignored, and an empty list
        // leaves all three hidden.
        for (int i = 0; i < Math.min(feedModel.getDrinks().size(), 3); ++i) {
            ACDrinkModel drinkModel = (ACDrinkModel) feedModel.getDrinks().get(i);
            if (i == 0) {
                holder.drink1Layout.setVisibility(View.VISIBLE);
                // The quantity is cast to int, so a fractional value such as 330.7 is shown as
                // "330 ML OF ...".
                holder.drinkName1.setText((int) drinkModel.getQuantity() + " ML OF " + drinkModel.getName() + " (" + drinkModel.getAlcoholPercentage() + "%)");
                // Drinks that pass the filter-search check get the name-aware icon; the rest use
                // the category-only mapping.
                if (new DrinkBL(activity).getFilterSearchByID(drinkModel.getDrinksID())) {
                    holder.drink1Icon.setBackground(feedConsumptionView(drinkModel.getDrinksCategoryID(), drinkModel.getName(), activity));
                } else {
                    holder.drink1Icon.setBackground(feedConsumptionView(drinkModel.getDrinksCategoryID(), activity));
                }
            } else if (i == 1) {
                holder.drink2Layout.setVisibility(View.VISIBLE);
                holder.drinkName2.setText((int) drinkModel.getQuantity() + " ML OF " + drinkModel.getName() + " (" + drinkModel.getAlcoholPercentage() + "%)");
                if (new DrinkBL(activity).getFilterSearchByID(drinkModel.getDrinksID())) {
                    holder.drink2Icon.setBackground(feedConsumptionView(drinkModel.getDrinksCategoryID(), drinkModel.getName(), activity));
                } else {
                    holder.drink2Icon.setBackground(feedConsumptionView(drinkModel.getDrinksCategoryID(), activity));
                }
            } else {
                holder.drink3Layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Breathalyser rows always use the sober time stored on the reading. Like consumption rows,
     * they claim the countdown when no row holds it yet or when the stored ID is their own.
     */
    private void fillBreathalyserControlsFromFeed(final ACHomeFeedModel feedModel) {
        // The breathalyser BAC is always shown from the stored reading; only the sober-time area
        // depends on the date and on countdown ownership.
        holder.alcometerBacText.setText(PrileLixProperties.currentBAC.format(feedModel.getBacValue()));
        if (dateFunctions.intervelBetwen2DateInDays(dateFunctions.getBeginningOfDate(feedModel.getDate()), dateFunctions.getBeginningOfDate(new Date())) == 0) {
            // Seconds from now until the reading's stored sober time; zero or negative means the
            // person is already sober and no countdown starts.
            long secondsToSober = dateFunctions.intervelBetwen2DateInSec(new Date(), feedModel.getTimeForSober());
            if (secondsToSober > 0 && (PrileLixProperties.timerRowID == 0 || PrileLixProperties.timerRowID == feedModel.getRecorcID())) {
                try {
                    NudgeFunctions nudgeFunctions = new NudgeFunctions();
                    nudgeFunctions.sobertyNudge(activity, feedModel.getTimeForSober());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                PrileLixProperties.timerRowID = feedModel.getRecorcID();
                holder.breathalyserSobertyText.setText(activity.getResources().getString(R.string.TIME_TO_SOBER));
                holder.breathalyserSoberTimeRep.setText(activity.getResources().getString(R.string.H_M_S));
                // Same cancel-then-overwrite order as in the consumption fill, so the one shared
                // counter has a single writer.
                if (timerTask != null) {
                    timerTask.cancel(true);
                }
                secondsRemaining = secondsToSober;
                long hours = secondsRemaining / 3600;
                long minutes = (secondsRemaining % 3600) / 60;
                long seconds = (secondsRemaining % 3600) % 60;
                final CustomNumberTextView timerText = ViewStyle.customFeedNumberText(activity);
                timerText.setText(String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                holder.breathalyserTimerLayout.addView(timerText);
                timerTask = scheduler.scheduleWithFixedDelay(new Runnable() {
                    public void run() {
                        TimerMethod(secondsRemaining, timerText);
                    }
                }, 0, 1000, TimeUnit.MILLISECONDS);

            } else {
                TextView soberTimeText = ViewStyle.customFeedNumberText(activity);
                // Rows that lose the countdown to another row end up showing "--"; with no owner
                // set, they show the stored span in hh:mm.
                if (PrileLixProperties.timerRowID != 0) {
                    soberTimeText.setText(timeInHours(dateFunctions.intervelBetwen2DateInMin(feedModel.getDate(), feedModel.getTimeForSober())));
                    soberTimeText.setText("--");
                } else {
                    soberTimeText.setText(timeInHours(dateFunctions.intervelBetwen2DateInMin(feedModel.getDate(), feedModel.getTimeForSober())));
                }
                holder.breathalyserTimerLayout.addView(soberTimeText);
                holder.breathalyserSobertyText.setText(activity.getResources().getString(R.string.BECAME_SOBER));
                holder.breathalyserSoberTimeRep.setText(activity.getResources().getString(R.string.HRS));
            }
        } else {
            TextView soberTimeText = ViewStyle.customFeedNumberText(activity);
            soberTimeText.setText(timeInHours(dateFunctions.intervelBetwen2DateInMin(feedModel.getDate(), feedModel.getTimeForSober())));
            holder.breathalyserTimerLayout.addView(soberTimeText);
            holder.breathalyserSobertyText.setText(activity.getResources().getString(R.string.BECAME_SOBER));
            holder.breathalyserSoberTimeRep.setText(activity.getResources().getString(R.string.HRS));
        }
    }

    /**
     * Splits minutes into hours and minutes without wrapping at a day, e.g. 150 gives "02:30" and
     * 1500 gives "25:00".
     */
    private String timeInHours(long elapsedTimeInMin) {
        long hours = elapsedTimeInMin / 60;
        long minutes = elapsedTimeInMin % 60;
        return String.format("%02d", hours) + ":" + String.format("%02d", minutes);
    }

    @Override
    public int getCount() {
        return feedModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return feedModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ACHomeFeedModel feedModel = feedModelList.get(position);
        View vi = convertView;
        if (convertView == null) {
            // Inflating with a null parent means the row's root layout parameters from XML are not
            // applied against the list.
            vi = inflater.inflate(R.layout.ac_home_feed_row, null);

            holder = new ACHomeFeedAdaptor.NewsHolder();
            holder.consRow = (LinearLayout) vi.findViewById(R.id.llConsRow);
            holder.nudgeText = (CustomTextTextView) vi.findViewById(R.id.txtNudgeText);
            holder.consDate = (CustomTextTextView) vi.findViewById(R.id.txtConsDate);
            holder.sobertyText = (CustomTextTextView) vi.findViewById(R.id.txtSoperty);
            holder.soberTimeRep = (CustomTextTextView) vi.findViewById(R.id.tvSoberTimeRep);
            holder.highestBacText = (CustomTextTextView) vi.findViewById(R.id.txtHighest);
            holder.infoButton1 = (ImageButton) vi.findViewById(R.id.btn_info);
            // Both info buttons swap the whole content area for the BAC help fragment under the
            // tag "INFO_FRAGMENT".
            holder.infoButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(android.R.id.content, new ACBacHelpFragment(), "INFO_FRAGMENT");
                    fragmentTransaction.commit();
                }
            });
            holder.infoButton2 = (ImageButton) vi.findViewById(R.id.infoBtn2);
            holder.infoButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(android.R.id.content, new ACBacHelpFragment(), "INFO_FRAGMENT");
                    fragmentTransaction.commit();
                }
            });
            holder.unitsText = (CustomNumberTextView) vi.findViewById(R.id.txtUnit);
            holder.soberTimeText = (CustomNumberTextView) vi.findViewById(R.id.tvSoberTime);
            holder.timerLayout = (LinearLayout) vi.findViewById(R.id.lltimer);
            holder.currentBacText = (CustomNumberTextView) vi.findViewById(R.id.txtCurrentBAC);
            holder.highBacText = (CustomNumberTextView) vi.findViewById(R.id.txtHighBAC);
            holder.drinksInfo = (LinearLayout) vi.findViewById(R.id.llDrinksInfo);
            holder.drink1Layout = (LinearLayout) vi.findViewById(R.id.llDrink1);
            holder.drink2Layout = (LinearLayout) vi.findViewById(R.id.llDrink2);
            holder.drink3Layout = (LinearLayout) vi.findViewById(R.id.llDrink3);
            holder.drinkName1 = (CustomTextTextView) vi.findViewById(R.id.txtDrinkName1);
            holder.drinkName2 = (CustomTextTextView) vi.findViewById(R.id.txtDrinkName2);
            holder.drink1Icon = (ImageView) vi.findViewById(R.id.ivDrink1);
            holder.drink2Icon = (ImageView) vi.findViewById(R.id.ivDrink2);
            holder.nudgeDate = (CustomTextTextView) vi.findViewById(R.id.txtNudgeDate);
            holder.nudgeTextLayout = (LinearLayout) vi.findViewById(R.id.llNudgeText);
            holder.alcoMeterLayout = (LinearLayout) vi.findViewById(R.id.llAlcoMeter);
            holder.breathalyserTimerLayout = (LinearLayout) vi.findViewById(R.id.llTimerBreathalyser);
            holder.alcoDate = (CustomTextTextView) vi.findViewById(R.id.txtAlcoDate);
            holder.breathalyserSobertyText = (CustomTextTextView) vi.findViewById(R.id.txtSopertyBreathalyser);
            holder.breathalyserSoberTimeRep = (CustomTextTextView) vi.findViewById(R.id.tvSoberTimeRepBreathalyser);
            holder.alcometerBacText = (CustomNumberTextView) vi.findViewById(R.id.txtAlcometerBAC);
            vi.setTag(holder);
        } else {
            holder = (ACHomeFeedAdaptor.NewsHolder) vi.getTag();
        }

        // The entry type picks which of the three sections is visible. Each branch hides the other
        // two, because a recycled row may still show the layout of its previous entry.
        if (feedModel.getType() == PrileLixProperties.ACFeedType.ACFeedTypeBrethalyser.value) {
            holder.alcoMeterLayout.setVisibility(View.VISIBLE);
            holder.consRow.setVisibility(View.GONE);
            holder.nudgeTextLayout.setVisibility(View.GONE);

            // Clears the timer text view added by the previous binding; without this, recycled
            // rows would pile up timer views.
            holder.breathalyserTimerLayout.removeAllViews();
            holder.alcoDate.setText(feedModel.getDateForDisplay());
            fillBreathalyserControlsFromFeed(feedModel);
        } else if (feedModel.getType() == PrileLixProperties.ACFeedType.ACFeedTypeAlcoholConsumption.value) {
            holder.alcoMeterLayout.setVisibility(View.GONE);
            holder.consRow.setVisibility(View.VISIBLE);
            holder.nudgeTextLayout.setVisibility(View.GONE);

            // Drink layouts are hidden first so that the fill method reveals only as many as this
            // entry has drinks.
            holder.drink1Layout.setVisibility(View.GONE);
            holder.drink2Layout.setVisibility(View.GONE);
            holder.drink3Layout.setVisibility(View.GONE);
            holder.timerLayout.removeAllViews();
            fillControlsFromFeed(feedModel);
        } else {
            // A message counts as the load-more prompt only when the type is load-more and its
            // text matches the LOAD_MORE string, ignoring case; it is then coloured blue, and
            // every other message is black.
            if (feedModel.getType() == PrileLixProperties.ACFeedType.ACFeedLoadMore.value && (feedModel.getMessageForDisplay().equalsIgnoreCase(activity.getResources().getString(R.string.LOAD_MORE)))) {
                holder.alcoMeterLayout.setVisibility(View.GONE);
                holder.consRow.setVisibility(View.GONE);
                holder.nudgeTextLayout.setVisibility(View.VISIBLE);
                holder.nudgeDate.setText(feedModel.getDateForDisplay());
                // A link movement method lets links inside the date text respond to taps.
                holder.nudgeDate.setMovementMethod(LinkMovementMethod.getInstance());
                holder.nudgeText.setText(feedModel.getMessageForDisplay());
                holder.nudgeText.setTextColor(activity.getResources().getColor(R.color.blue_text));
            } else {
                holder.alcoMeterLayout.setVisibility(View.GONE);
                holder.consRow.setVisibility(View.GONE);
                holder.nudgeTextLayout.setVisibility(View.VISIBLE);
                holder.nudgeDate.setText(feedModel.getDateForDisplay());
                holder.nudgeDate.setMovementMethod(LinkMovementMethod.getInstance());
                holder.nudgeText.setText(feedModel.getMessageForDisplay());
                holder.nudgeText.setTextColor(activity.getResources().getColor(R.color.black));
            }
        }
        return vi;
    }

    /**
     * Caches the views of one inflated row so that recycling a row avoids repeated findViewById
     * lookups; a single holder serves whichever section the entry type makes visible.
     */
    class NewsHolder {
        LinearLayout consRow;
        CustomTextTextView nudgeText;
        CustomTextTextView consDate;
        CustomTextTextView sobertyText;
        CustomTextTextView soberTimeRep;
        CustomTextTextView highestBacText;
        CustomNumberTextView unitsText;
        CustomNumberTextView soberTimeText;
        LinearLayout timerLayout;
        LinearLayout breathalyserTimerLayout;
        LinearLayout nudgeTextLayout;
        LinearLayout alcoMeterLayout;
        CustomNumberTextView currentBacText;
        CustomNumberTextView highBacText;
        CustomNumberTextView alcometerBacText;
        LinearLayout drinksInfo;
        LinearLayout drink1Layout;
        LinearLayout drink2Layout;
        LinearLayout drink3Layout;
        CustomTextTextView drinkName1;
        CustomTextTextView drinkName2;
        ImageView drink1Icon;
        ImageView drink2Icon;
        CustomTextTextView nudgeDate;
        CustomTextTextView alcoDate;
        CustomTextTextView breathalyserSobertyText;
        CustomTextTextView breathalyserSoberTimeRep;
        ImageButton infoButton1;
        ImageButton infoButton2;
    }
}
