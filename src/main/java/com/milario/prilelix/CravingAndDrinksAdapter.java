/*
 * Renders a mixed list of date headers, craving records, breathalyser readings and drink records
 * as rows of a log. getView picks the row's look by testing the item's runtime type in a fixed
 * order. Craving and drink rows carry a delete button. Confirming a delete removes the record from
 * storage and from the adapter, then patches the static bar chart data and counter views held by
 * CravoMeterActivity, so that screen's chart and counters must already exist when a delete runs. A
 * date header left with no records under it is dropped, and both the list and the chart are
 * redrawn.
 */
package com.milario.prilelix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.mikephil.charting.data.BarEntry;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.models.CravingsModel;
import com.milario.prilelix.pam.bl.UserAlcoholConsumptionBL;
import com.milario.prilelix.pam.model.ACDrinkModel;
import com.milario.prilelix.pam.model.UserAlcometerBACModel;
import com.milario.prilelix.utilities.CircleImageView;
import com.milario.prilelix.utilities.DateFunctions;
import com.milario.prilelix.utilities.StringTools;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.ViewUtilities;
import com.milario.dryjanuary.R;

import java.io.File;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Adapter over an untyped list whose items may be Date, CravingsModel, UserAlcometerBACModel or
 * ACDrinkModel, with each Date acting as a header for the records that follow it.
 */
class CravingAndDrinksAdapter extends ArrayAdapter<Object> {
    /**
     * Used to inflate rows, load resources, build dialogs and reach the storage and business
     * classes during deletes.
     */
    Context context;
    /**
     * The same List instance handed to ArrayAdapter, which keeps the list it is given, so remove()
     * calls on the adapter also change this list.
     */
    private List<Object> cravingsAndDrinks;

    /**
     * The layout id given to the superclass is never used for inflation, because getView inflates
     * rows itself.
     */
    public CravingAndDrinksAdapter(Context context, List<Object>
            cravingsAndDrinks) {
        super(context, R.layout.cravometer_row, cravingsAndDrinks);
        this.context = context;
        this.cravingsAndDrinks = cravingsAndDrinks;
    }

    /**
     * Builds a new row on every call instead of reusing the recycled view, so every call starts
     * from the layout's default colours and visibility.
     */
    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row each time means the view removal done for header rows cannot carry over into
        // record rows.
        row = inflater.inflate(R.layout.cravometer_row, parent, false);
        LinearLayout root_ly=(LinearLayout)row.findViewById(R.id.ll_root) ;
        // Setting even an empty listener makes the root layout clickable, so a tap on the body of
        // a row is absorbed here and does nothing.
        root_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        TypefacedTextView cravingDrinkTxt = (TypefacedTextView) row
                .findViewById(R.id.tv_cravingDrinksTxt);
        LinearLayout iconHolder_ly = (LinearLayout) row
                .findViewById(R.id.ll_iconHolder);
        LinearLayout cravingTextHolder_ly = (LinearLayout) row
                .findViewById(R.id.ll_cravingTextHolder);
        TypefacedTextView time_tv = (TypefacedTextView) row
                .findViewById(R.id.tv_time);
        ImageView cravingDrinkIcon = (ImageView) row
                .findViewById(R.id.iv_cravingDrinksIcon);
        ImageButton delete_ib = (ImageButton) row.findViewById(R.id.ib_delete);
        // Tints the delete icon white so it shows against the coloured row backgrounds.
        delete_ib.setColorFilter(Color.WHITE);
        delete_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation dialog; the record is only deleted from the positive button's
                // handler.
                AlertDialog.Builder adb = new AlertDialog.Builder
                        (new ContextThemeWrapper(context, android.R
                        .style.Theme_Holo_Light_Dialog));
                adb.setMessage("Are you sure you want to delete this record?");
                // With cancel off, the back key or a tap outside cannot close the dialog; only YES
                // or NO can.
                adb.setCancelable(false);
                adb.setPositiveButton(context.getResources().getString(R.string
                                .YES),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int
                                    which) {
                                // The item is fetched again by position when YES is tapped, so the
                                // position captured when the row was built is assumed to still
                                // point at this record.
                                if (getItem(position) instanceof
                                        CravingsModel) {
                                    CravingsModel craving_model = (CravingsModel)
                                            getItem(position);
                                    // The stored record is deleted first, then the same object is
                                    // removed from the adapter's list.
                                    craving_model.delete(context);
                                    remove(craving_model);
                                    // Truncates the record's timestamp to midnight of its own day
                                    // so the day count below compares whole days.
                                    Calendar todays = Calendar.getInstance();
                                    todays.setTime(craving_model.getDate());
                                    todays.set(Calendar.HOUR_OF_DAY, todays
                                            .getMinimum(Calendar.HOUR_OF_DAY));
                                    todays.set(Calendar.MINUTE, todays
                                            .getMinimum(Calendar.MINUTE));
                                    todays.set(Calendar.SECOND, todays
                                            .getMinimum(Calendar.SECOND));
                                    todays.set(Calendar.MILLISECOND, todays
                                            .getMinimum(Calendar.MILLISECOND));
                                    // Despite the name, this holds today's date at midnight: field
                                    // minimums are fixed per field, so the values taken from the
                                    // other calendar do not move it to another day.
                                    Calendar tomorrow = Calendar.getInstance();
                                    tomorrow.set(Calendar.HOUR_OF_DAY, todays
                                            .getMinimum(Calendar.HOUR_OF_DAY));
                                    tomorrow.set(Calendar.MINUTE, todays
                                            .getMinimum(Calendar.MINUTE));
                                    tomorrow.set(Calendar.SECOND, todays
                                            .getMinimum(Calendar.SECOND));
                                    tomorrow.set(Calendar.MILLISECOND, todays
                                            .getMinimum(Calendar.MILLISECOND));
                                    DateFunctions df = new DateFunctions();
                                    // Number of whole days from the record's day to today; a
                                    // record from today gives 0.
                                    int diff = df.intervelBetwen2DateInDays
                                            (todays.getTime(), tomorrow
                                                    .getTime());
                                    // Chart x index counts back from 13 for today, so a record two
                                    // days old maps to index 11; a record outside the range the
                                    // chart holds would not find an entry here.
                                    BarEntry b = ((BarEntry) CravoMeterActivity
                                            .barDataSet.getEntryForXIndex(13 -
                                            diff));
                                    // The chart entry stacks two values: index 0 counts overcome
                                    // cravings (status 1) and index 1 counts drinks (status 2), so
                                    // the deleted record lowers only its own stack.
                                    if (craving_model.getStatus() == 1) {
                                        b.setVals(new
                                                float[]{b.getVals()[0] - 1,
                                                b.getVals()[1]});
                                        // The counter is read back from the view's text, so that
                                        // text must be a plain integer or parseInt throws.
                                        int timesOvercameCount = Integer
                                                .parseInt(CravoMeterActivity
                                                        .timesOvercameView
                                                        .getText().toString());
                                        if (!CravoMeterActivity.monthMode) {
                                            CravoMeterActivity
                                                    .timesOvercameView
                                                    .setText(String
                                                            .valueOf
                                                                    (timesOvercameCount
                                                                            - 1));
                                        } else {
                                            int timesDrankCount = Integer
                                                    .parseInt
                                                            (CravoMeterActivity
                                                                    .timesDrankView
                                                                    .getText()
                                                                    .toString());
                                            CravoMeterActivity.timesDrankView
                                                    .setText(String
                                                            .valueOf
                                                                    (timesDrankCount
                                                                            - 1));
                                        }
                                    } else if (craving_model.getStatus() == 2) {
                                        // For a status 2 record the drink stack of that day's bar
                                        // drops by one.
                                        b.setVals(new
                                                float[]{b.getVals()[0],
                                                b.getVals()[1] - 1});
                                        // In month mode the drink-free-days count is recomputed
                                        // from storage for the current date instead of being
                                        // adjusted by hand, since one drink can change whether a
                                        // whole day counts as drink-free.
                                        if (CravoMeterActivity.monthMode) {
                                            CravoMeterActivity
                                                    .timesOvercameView
                                                    .setText(String.valueOf
                                                            (CravoMeterActivity
                                                                    .getDrinkFreeDays
                                                                            (context,
                                                                                    CravoMeterActivity.currentDate)));
                                        } else {
                                            int timesDrankCount = Integer
                                                    .parseInt
                                                            (CravoMeterActivity
                                                                    .timesDrankView
                                                                    .getText()
                                                                    .toString());
                                            CravoMeterActivity.timesDrankView
                                                    .setText(String
                                                            .valueOf
                                                                    (timesDrankCount
                                                                            - 1));
                                        }
                                    }
                                } else if (getItem(position) instanceof
                                        ACDrinkModel) {
                                    // Drink records are deleted by their consumed date and drink
                                    // id rather than through the model object.
                                    ACDrinkModel ac_model = (ACDrinkModel)
                                            getItem(position);
                                    UserAlcoholConsumptionBL userAC_bl = new
                                            UserAlcoholConsumptionBL
                                            (context);
                                    // Storage removal happens before the in-memory list is
                                    // changed, the same order as the craving branch.
                                    userAC_bl.deleteDrinkForDatewithDrinkID
                                            (ac_model.getConsumedDate(),
                                                    ac_model.getDrinksID());
                                    remove(ac_model);
                                    Calendar todays = Calendar.getInstance();
                                    todays.setTime(ac_model.getConsumedDate());
                                    todays.set(Calendar.HOUR_OF_DAY, todays
                                            .getMinimum(Calendar.HOUR_OF_DAY));
                                    todays.set(Calendar.MINUTE, todays
                                            .getMinimum(Calendar.MINUTE));
                                    todays.set(Calendar.SECOND, todays
                                            .getMinimum(Calendar.SECOND));
                                    todays.set(Calendar.MILLISECOND, todays
                                            .getMinimum(Calendar.MILLISECOND));
                                    Calendar tomorrow = Calendar.getInstance();
                                    tomorrow.set(Calendar.HOUR_OF_DAY, todays
                                            .getMinimum(Calendar.HOUR_OF_DAY));
                                    tomorrow.set(Calendar.MINUTE, todays
                                            .getMinimum(Calendar.MINUTE));
                                    tomorrow.set(Calendar.SECOND, todays
                                            .getMinimum(Calendar.SECOND));
                                    tomorrow.set(Calendar.MILLISECOND, todays
                                            .getMinimum(Calendar.MILLISECOND));
                                    DateFunctions df = new DateFunctions();
                                    int diff = df.intervelBetwen2DateInDays
                                            (todays.getTime(), tomorrow
                                                    .getTime());
                                    // Same day-to-index mapping as for cravings: today is x index
                                    // 13, each earlier day one lower.
                                    BarEntry b = ((BarEntry) CravoMeterActivity
                                            .barDataSet.getEntryForXIndex(13 -
                                            diff));
                                    // Read before either mode branch; only the non-month branch
                                    // writes a new value back to this view.
                                    int timesDrankCount = Integer.parseInt
                                            (CravoMeterActivity.timesDrankView
                                                    .getText().toString());
                                    // Month mode refreshes the drink-free-days count and leaves
                                    // the drinks counter view unchanged.
                                    if (CravoMeterActivity.monthMode) {
                                        CravoMeterActivity.timesOvercameView
                                                .setText(String.valueOf
                                                        (CravoMeterActivity
                                                                .getDrinkFreeDays
                                                                        (context,
                                                                                CravoMeterActivity.currentDate)));
                                        // A trigger id that is empty or only one character long
                                        // counts as no linked craving; in both cases the drink
                                        // stack drops by the repeat count, so a record with repeat
                                        // count 3 on a bar showing 5 drinks leaves 2.
                                        if (StringTools.isEmpty(ac_model
                                                .getTriggerUuid()) || ac_model
                                                .getTriggerUuid().length() <=
                                                1) {
                                            b.setVals(new
                                                    float[]{b.getVals()[0],
                                                    b.getVals()[1] -
                                                            ac_model
                                                                    .getRepeatCount()});
                                        } else {
                                            b.setVals(new
                                                    float[]{b.getVals()[0],
                                                    b.getVals()[1] -
                                                            ac_model
                                                                    .getRepeatCount()});
                                            // A drink with a trigger id also removes the craving
                                            // that led to it, loaded by that id from storage.
                                            CravingsModel cravings_model = new
                                                    CravingsModel();
                                            cravings_model.getModel(context,
                                                    ac_model.getTriggerUuid())
                                                    .delete(context);
                                        }
                                    } else {
                                        // Outside month mode the drinks counter is lowered by the
                                        // repeat count along with the bar, with the same
                                        // trigger-id rule as month mode.
                                        if (StringTools.isEmpty(ac_model
                                                .getTriggerUuid()) || ac_model
                                                .getTriggerUuid().length() <=
                                                1) {
                                            b.setVals(new
                                                    float[]{b.getVals()[0],
                                                    b.getVals()[1] -
                                                            ac_model
                                                                    .getRepeatCount()});
                                            // Example: a counter showing 7 and a record repeated 2
                                            // times leaves 5.
                                            CravoMeterActivity.timesDrankView
                                                    .setText(String.valueOf
                                                            (timesDrankCount -
                                                                    ac_model
                                                                            .getRepeatCount()));
                                        } else {
                                            CravoMeterActivity.timesDrankView
                                                    .setText(String.valueOf
                                                            (timesDrankCount -
                                                                    ac_model
                                                                            .getRepeatCount()));
                                            b.setVals(new
                                                    float[]{b.getVals()[0],
                                                    b.getVals()[1] -
                                                            ac_model
                                                                    .getRepeatCount()});
                                            CravingsModel cravings_model = new
                                                    CravingsModel();
                                            cravings_model.getModel(context,
                                                    ac_model.getTriggerUuid())
                                                    .delete(context);
                                        }
                                    }
                                }
                                // After the removal, the item now at this position is whatever
                                // followed the deleted record. If a Date header sits just above it
                                // and the list ends here or another header follows, the header has
                                // nothing left under it and is removed too.
                                if (getItem(position - 1) instanceof Date) {
                                    if (position >= getCount()
                                            || getItem(position) instanceof Date) {
                                        // The removed row was the only one under its date header
                                        remove(getItem(position - 1));
                                    }
                                }
                                // The list is refreshed and the chart is told its data changed and
                                // then redrawn, so the altered bar values appear at once.
                                notifyDataSetChanged();
                                CravoMeterActivity.barChart
                                        .notifyDataSetChanged();
                                CravoMeterActivity.barChart.invalidate();
                                dialog.dismiss();
                            }
                        });
                adb.setNegativeButton(context.getResources().getString(R
                                .string.NO),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int
                                    which) {
                                dialog.dismiss();
                            }
                        });
                adb.show();
            }
        });
        // Header rows throw away the inflated row contents and show a single grey bar with the
        // full date, padded 10dp on every side with a 7dp gap below.
        if (getItem(position) instanceof Date) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
            lp.bottomMargin = ViewUtilities.pxFromDp(context.getResources(),
                    7);
            TypefacedTextView dateTV = new TypefacedTextView(context);
            dateTV.setBackgroundColor(Color.parseColor("#999797"));
            dateTV.setTextColor(Color.WHITE);
            dateTV.setText(PrileLixProperties
                    .fullMonthFullDateDisplayFormat
                    .format((Date) getItem(position)));
            dateTV.setPadding(ViewUtilities.pxFromDp(context.getResources(),
                    10), ViewUtilities.pxFromDp(context.getResources(), 10),
                    ViewUtilities.pxFromDp(context.getResources(), 10),
                    ViewUtilities.pxFromDp(context.getResources(), 10));
            dateTV.setLayoutParams(lp);
            // Clearing the root removes the record widgets, including the delete button, from
            // header rows.
            root_ly.removeAllViews();
            root_ly.addView(dateTV);
        } else if (getItem(position) instanceof CravingsModel) {
            // Craving rows show the time of day and a colour, text and icon chosen by status.
            CravingsModel craving_model = (CravingsModel) getItem(position);
            Calendar craving_day = Calendar.getInstance();
            craving_day.setTime(craving_model.getDate());
            time_tv.setText(PrileLixProperties.currentTime.format
                    (craving_model.getDate()));
            // Status 1 is an overcome craving shown in blue with a thumbs up; status 2 is a
            // craving that ended in a drink, shown in red with a thumbs down. Any other status
            // keeps the layout's defaults.
            if (craving_model.getStatus() == 1) {
                cravingDrinkTxt.setText("You overcame a craving");
                iconHolder_ly
                        .setBackgroundResource(R.drawable.rounded_bg_blue);
                cravingTextHolder_ly.setBackgroundColor(Color
                        .parseColor("#0084FF"));
                cravingDrinkIcon
                        .setImageResource(R.drawable.thumbsup_cravometer);
            } else if (craving_model.getStatus() == 2) {
                cravingDrinkTxt.setText("You had a drink");
                iconHolder_ly.setBackgroundResource(R.drawable.rounded_bg_red);
                cravingTextHolder_ly.setBackgroundColor(Color
                        .parseColor("#FC5C5A"));
                cravingDrinkIcon
                        .setImageResource(R.drawable.thumbsdown_cravometer);
            }
            // Returning here skips the code at the end of the method, so craving rows keep a
            // visible, enabled delete button.
            return row;
        } else if (getItem(position) instanceof UserAlcometerBACModel) {
            // Breathalyser rows show the reading time, a white-tinted breathalyser icon on green,
            // and the proof photo.
            UserAlcometerBACModel userBAC_model = (UserAlcometerBACModel)
                    getItem(position);
            Calendar craving_day = Calendar.getInstance();
            craving_day.setTime(userBAC_model.getConsumed_time());
            time_tv.setText(PrileLixProperties.currentTime.format
                    (userBAC_model.getConsumed_time()));
            cravingDrinkIcon.setImageResource(R.drawable
                    .breathalyser_icon);
            cravingDrinkIcon.setColorFilter(Color.WHITE);
            iconHolder_ly.setBackgroundResource(R.drawable.rounded_bg_green);
            // Formats the BAC in the device locale with at most three decimals, so 0.0825 shows as
            // 0.083 in an English locale.
            NumberFormat nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(3);
            // Any positive BAC counts as drunk and turns the text panel red; zero or less shows
            // the sober message on green.
            if (userBAC_model.getBac() > 0) {
                cravingDrinkTxt.setText("That's okay.\nYou were drunk: " + nf
                        .format(userBAC_model.getBac()) + " (BAC)");
                cravingTextHolder_ly.setBackgroundColor(Color.parseColor
                        ("#FC5C5A"));
            } else {
                cravingDrinkTxt.setText("Well done!\nYou were sober");
                cravingTextHolder_ly.setBackgroundColor(Color.parseColor
                        ("#3FB655"));
            }
            // The proof photo is read from the app's file directory by its stored file name.
            Drawable img = Drawable.createFromPath
                    (PrileLixProperties.ABSOLUTE_FILE_PATH + File.separator + userBAC_model.getProofImage());
            CircleImageView civ = (CircleImageView) row.findViewById(R.id
                    .civ_proofImage);
            civ.setImageDrawable(img);
            civ.setVisibility(View.VISIBLE);
        } else {
            // Every item that is not a Date, CravingsModel or UserAlcometerBACModel is treated as
            // a drink record, so an item of any other type would make this cast throw.
            ACDrinkModel model = (ACDrinkModel)
                    getItem(position);
            Calendar craving_day = Calendar.getInstance();
            craving_day.setTime(model.getConsumedDate());
            time_tv.setText(PrileLixProperties.currentTime.format(model
                    .getConsumedDate()));
            // For repeated drinks the per-serving volume is the total quantity cast to int and
            // divided by the repeat count: a total of 990 with repeat count 3 shows "3 x 330 ML
            // of" and the drink name.
            if (model.getRepeatCount() > 1) {
                cravingDrinkTxt.setText(model
                        .getRepeatCount()
                        + " x "+ (int)model.getQuantity() / model.getRepeatCount()
                        + " ML of "
                        + model
                        .getName());
            } else {
                // A single drink shows its whole quantity, with the fraction cut off by the int
                // cast.
                cravingDrinkTxt.setText((int)model.getQuantity() + " ML of " + model
                        .getName());
            }
            iconHolder_ly.setBackgroundResource(R.drawable.rounded_bg_red);
            cravingTextHolder_ly.setBackgroundColor(Color.parseColor
                    ("#FC5C5A"));
            cravingDrinkIcon
                    .setImageResource(R.drawable.beer_cravometer);
            // Early return, as for cravings, keeps the delete button usable on drink rows.
            return row;
        }
        // Only header and breathalyser rows reach this point. Header rows have already lost the
        // button with removeAllViews, so in practice this hides deletion for breathalyser rows,
        // which the delete handler has no branch for.
        delete_ib.setVisibility(View.GONE);
        delete_ib.setEnabled(false);
        return row;
    }
}
