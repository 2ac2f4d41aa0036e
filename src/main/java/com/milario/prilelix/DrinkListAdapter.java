/*
 * Lists the drinks logged for one day, showing a grey "No drinks added" row when the list is empty
 * and letting each drink be deleted. The constructor seeds a placeholder model into the shared
 * list, and a data-set observer adds or removes that placeholder whenever notifyDataSetChanged
 * runs. Deleting a drink removes it from storage and from the list, recomputes the day's units
 * into the shared DrinkDay, and rewrites the calendar activity's static message. It then notifies
 * the adapter so the observer can restore the placeholder.
 */
package com.milario.prilelix;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.milario.prilelix.models.ImpactCalculator;
import com.milario.prilelix.pam.bl.DrinkBL;
import com.milario.prilelix.pam.bl.UserAlcoholConsumptionBL;
import com.milario.prilelix.pam.model.ACDrinkModel;
import com.milario.prilelix.utilities.DateFunctions;
import com.milario.prilelix.utilities.StringTools;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.dryjanuary.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class DrinkListAdapter extends ArrayAdapter<ACDrinkModel> {
    private UserAlcoholConsumptionBL userAlcoholConsumptionBL;
    private ArrayList<ACDrinkModel> drinks;
    /**
     * These view fields hold only the row built most recently; every getView call reassigns them.
     */
    private TypefacedTextView qty;
    private TypefacedTextView drinkDetail;
    private Context context;
    private ImageView drinkImage;
    private ImageView delete;

    // Placeholder row shown while the list is empty
    private ACDrinkModel dummyDrinkModel;

    /**
     * The day whose drinks are listed, used both to delete a drink and to reload that day's units.
     */
    private Date date;

    private DrinkDay drinkDay;

    public DrinkListAdapter(Context context, DrinkDay drinkDay, List<ACDrinkModel> data, Date date) {
        super(context, R.layout.drink_list_row, data);
        this.context = context;
        // The cast requires callers to pass an ArrayList, and the placeholder is added to this
        // same list object.
        this.drinks = (ArrayList<ACDrinkModel>) data;
        this.date = date;
        this.userAlcoholConsumptionBL = new UserAlcoholConsumptionBL(context);
        dummyDrinkModel = new ACDrinkModel();
        this.drinkDay = drinkDay;

        if (drinks.size() == 0) {
            drinks.add(dummyDrinkModel);
        }

        // Runs on every notifyDataSetChanged, adding the placeholder when the list is empty and
        // removing it once real drinks are present.
        registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {

                if (drinks.size() == 0) {
                    drinks.add(dummyDrinkModel);
                }else{

                    drinks.remove(dummyDrinkModel);
                }

                super.onChanged();
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.drink_list_row, parent, false);

        final ACDrinkModel drink = getItem(position);
        qty = (TypefacedTextView) rowView.findViewById(R.id.tv_qty);
        drinkDetail = (TypefacedTextView) rowView.findViewById(R.id.tv_drinkDetail);
        drinkImage = (ImageView) rowView.findViewById(R.id.iv_drinkImage);
        delete = (ImageView) rowView.findViewById(R.id.iv_deleteDrinkBtn);

        // A drink without a name is treated as the placeholder: only the grey message is shown,
        // and the detail, image and delete views are hidden.
        if (drink.getName() == null) {

            qty.setText(StringTools.changeFontFullText("No drinks added", false, "#D5D5D5", true));

            drinkDetail.setVisibility(View.GONE);
            drinkImage.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);

            return rowView;
        }

        delete.setColorFilter(Color.RED);
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                userAlcoholConsumptionBL.deleteDrinkForDatewithDrinkID(date, drink.getDrinksID());
                drinks.remove(drink);

                try {
                    Calendar cal = Calendar.getInstance(Locale.getDefault());
                    cal.setTime(date);

                    UserAlcoholConsumptionBL uacBL = new UserAlcoholConsumptionBL(context);
                    // Units are rounded up to a whole number, so 2.3 logged units become 3.
                    int unitsConsumed = (int) Math.ceil(uacBL.getAlcoholUnitsForDate(date));

                    // With nothing left logged, the day falls back to a seventh of the user's
                    // recommended units, rounded up: 14 gives 2, and 10 gives ceil(1.43) = 2.
                    if (unitsConsumed == 0) {

                        ImpactCalculator impactCalculator = ImpactCalculator.getImpactCalculator(context);
                        float userRecommendedUnits = impactCalculator.getUnits();
                        unitsConsumed = (int) Math.ceil(userRecommendedUnits / 7);
                    }

                    drinkDay.setUnitsConsumed(unitsConsumed);

                    // The units number inside the message is highlighted in yellow. The date label
                    // is the day number with its ordinal suffix, followed by the full month name
                    // in the default locale.
                    DrinkDaysCalendarActivity.message.setText(StringTools.changeBackgroundOfPartText(context.getString(R.string.DAILY_UNITS_CONSUMED, drinkDay.getUnitsConsumed(), drinkDay.getDay() + DateFunctions.getDayOfMonthSuffix(drinkDay.getDay()) + " " + cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())), drinkDay.getUnitsConsumed(), Color.parseColor("#fcd154")));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Triggers the observer registered in the constructor, which re-adds the
                // placeholder if this was the last drink.
                notifyDataSetChanged();
            }
        });

        // Drinks matched by getFilterSearchByID get an image chosen from both category and name;
        // all others use the category alone.
        if(!new DrinkBL(context).getFilterSearchByID(drink.getDrinksID()))
            drinkImage.setImageDrawable(ACHomeDetailActivity.feedConsumptionView(drink.getDrinksCategoryID(), context));
        else
            drinkImage.setImageDrawable(ACHomeDetailActivity.feedConsumptionView(drink.getDrinksCategoryID(), drink.getName(), context));
        qty.setText(String.valueOf(drink.getRepeatCount()));
        // The detail line shows quantity divided by repeat count, so 500 over 2 shows 250,
        // followed by the drink name and its alcohol percentage.
        drinkDetail.setText((drink.getQuantity() / drink.getRepeatCount()) + " " + context.getResources().getString(R.string.ML_OF) + " " + drink.getName() + " (" + drink.getAlcoholPercentage() + "%)");
        return rowView;
    }
}
