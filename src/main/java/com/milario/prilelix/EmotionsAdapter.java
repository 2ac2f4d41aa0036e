/*
 * Binds each sleep-and-mood entry to a journey row showing that day's mood, sleep, note, calories
 * and drink details, and opens an editor fragment when the mood or sleep icon is tapped.
 * onCreateViewHolder inflates the row, looks up its views and loads the typeface that
 * onBindViewHolder applies later. Binding reads mood, sleep, note, uuid and id again from the
 * user_sleep_and_mood table for the entry's day and writes them back into the model. It then pulls
 * that day's drinks and units to fill the drink section. Fields such as todayDay, entryDate and
 * typeface are shared by all rows and hold the values of the latest bind or create call, and the
 * click handler relies on todayDay having been set by a bind.
 */
package com.milario.prilelix;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.models.UserDrinks;
import com.milario.prilelix.models.UserSleepAndMoodModel;
import com.milario.prilelix.pam.bl.UserAlcoholConsumptionBL;
import com.milario.prilelix.pam.model.ACDrinkModel;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.dryjanuary.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

class EmotionsAdapter extends RecyclerView.Adapter<EmotionsAdapter.EmotionsViewHolder> {
    LayoutInflater inflater;
    List<UserSleepAndMoodModel> sleepAndMoodList;
    /**
     * Day of the most recently bound row as yyyy-MM-dd; it is only written during binding, so it
     * does not track any one row.
     */
    public String compDate;
    /**
     * Drink flag of the most recently bound row: 1 shows the dry state, 0 the drinking state, and
     * any other value leaves the drink views as the recycled row had them.
     */
    public int didDrink;
    /**
     * Parsed timestamp of the last bound row; if a later parse fails it keeps the previous row's
     * date, which then drives that row's drink lookups.
     */
    Date entryDate;
    Activity activity;
    /**
     * Day being bound or opened, as yyyy-MM-dd; both onBindViewHolder and openSleepAndMoodFragment
     * overwrite it.
     */
    String entryDay;
    /**
     * Today's date as yyyy-MM-dd, set on each bind and compared in openSleepAndMoodFragment to
     * block editing the current day.
     */
    String todayDay;
    /**
     * Loaded in onCreateViewHolder and applied in onBindViewHolder; each new holder replaces it
     * with a fresh instance of the same font.
     */
    Typeface typeface;

    /**
     * The activity opens the database, loads drink data and hosts the editor fragment, so it must
     * be an ActivityBase for the icon clicks to work.
     */
    public EmotionsAdapter(Activity activity, LayoutInflater inflater,  List<UserSleepAndMoodModel> sleepAndMoodList) {
        this.activity = activity;
        this.sleepAndMoodList = sleepAndMoodList;
        this.inflater = inflater;
    }

    @Override
    public int getItemCount() {
        return sleepAndMoodList.size();
    }


    /**
     * Returns the user_sleep_and_mood rows whose for_date falls between the start of the given day
     * and the start of the next day. The argument must be a form SQLite DATE() accepts, such as
     * yyyy-MM-dd. BETWEEN is inclusive, so a for_date equal to the next day's date also matches.
     * The caller owns the cursor and its database, and the cursor is null only after an
     * IOException.
     */
    public Cursor getSleepAndMood(String db_table_column_value) {
        Cursor cur = null;
        try {
            // Opened through SQLiteDataSource on every call, so each bound row opens its own
            // database connection.
            SQLiteDatabase db = new SQLiteDataSource(activity).openWritableDatabase();
            String sql = "SELECT * FROM user_sleep_and_mood WHERE for_date BETWEEN DATE(?, 'start of day') AND DATE(?, 'start of day', '+1 day')";
            Log.i("query", "query" + sql);
            // The same day string fills both placeholders, once for the lower bound and once for
            // the upper.
            cur = db.rawQuery(sql, new String[]{db_table_column_value, db_table_column_value});
            if (cur.getCount() == 0) {

            } else {
                if( cur.moveToFirst()) {
                    for (int i = 0; i < cur.getCount(); i++) {
                                cur.moveToNext();

                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cur;
    }

    @Override
    public void onBindViewHolder(EmotionsViewHolder holder, final int position ) {
        // sDate must match yyyy-MM-dd'T'HH:mm:ssZ with an RFC 822 offset such as +0000; otherwise
        // parsing throws ParseException, the lookup is skipped and the defaults below are kept.
        final UserSleepAndMoodModel sleepModel = sleepAndMoodList.get(position);
        String date = sleepModel.getsDate();
        sleepModel.getEmotion_uuid();

        final SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        final SimpleDateFormat  dateOnly = new SimpleDateFormat("yyyy-MM-dd");

        // Defaults used when no row matches or the date fails to parse: category 0 renders the
        // Mood? and Sleep? placeholders, and a null note hides the notes area.
        String note = null;
        int mood_sub_category = 0;
        int sleep_sub_category = 0;
        String emotion_uuid = null;
        int id = 0;

        try {
            Date date11 = originalFormat.parse(date);
            todayDay = dateOnly.format(new Date());
            entryDay = dateOnly.format(date11);
            // The day is looked up again in the database instead of taken from the model, so the
            // row reflects what is stored for that day.
            Cursor cursor = getSleepAndMood(entryDay);

            // Only the first matching row is read, and without ORDER BY it is up to SQLite which
            // row comes first when several match.
            if (cursor != null && cursor.moveToFirst()) {
                sleep_sub_category = (cursor.getInt(cursor.getColumnIndex("sleep_sub_category")));
                mood_sub_category = (cursor.getInt(cursor.getColumnIndex("mood_sub_category")));
                note = cursor.getString(cursor.getColumnIndex("note"));
                emotion_uuid = cursor.getString(cursor.getColumnIndex("emotion_uuid"));
                id = (cursor.getInt(cursor.getColumnIndex("id")));
            }
            // Closing only the cursor would leave open the database that getSleepAndMood opened,
            // so its handle is taken from the cursor and closed as well.
            if (cursor != null) {
                cursor.close();
                ((SQLiteCursor) cursor).getDatabase().close();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The model is overwritten on every bind, so the click handlers pass on the database
        // values, or the zero and null defaults when nothing matched.
        sleepModel.setMood_sub_category(mood_sub_category);
        sleepModel.setSleep_sub_category(sleep_sub_category);
        sleepModel.setNote(note);
        sleepModel.setEmotion_uuid(emotion_uuid);
        sleepModel.setId(id);

        holder.moodIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSleepAndMoodFragment(sleepModel);
            }
        });

        holder.sleepIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSleepAndMoodFragment(sleepModel);
            }
        });

        // Categories 1 to 5 pick an icon and a label, and 0 shows a placeholder; any other value
        // falls to default and leaves what the recycled view last showed.
        switch (mood_sub_category) {
            case 1:
               holder.moodIcon.setImageResource(R.drawable.dj2_mood_awesome);
               holder.moodText.setText("Awesome");
                break;
            case 2:
               holder.moodIcon.setImageResource(R.drawable.dj2_mood_livenedup);
               holder.moodText.setText("Livened Up");
                break;
            case 3:
               holder.moodIcon.setImageResource(R.drawable.dj2_mood_good);
               holder.moodText.setText("Good");
                break;
            case 4:
               holder.moodIcon.setImageResource(R.drawable.dj2_mood_fatiqued);
               holder.moodText.setText("Fatigued");
                break;
            case 5:
               holder.moodIcon.setImageResource(R.drawable.dj2_mood_passedout);
               holder.moodText.setText("Passed Out");
                break;
            case 0:
               holder.moodIcon.setImageResource(R.drawable.no_data_dj2);
               holder.moodText.setText("Mood?");
                break;
            default:
                break;
        }

        // Sleep categories use the same 0 to 5 scheme, and an out-of-range value likewise keeps
        // the recycled icon and label.
        switch (sleep_sub_category) {
            case 1:
               holder.sleepIcon.setImageResource(R.drawable.dj2_deep_sleep);
               holder.sleepText.setText("Deep Sleep");
               break;
            case 2:
               holder.sleepIcon.setImageResource(R.drawable.dj2_good_sleep);
               holder.sleepText.setText("Good Sleep");
               break;
            case 3:
               holder.sleepIcon.setImageResource(R.drawable.dj2_awful_sleep);
               holder.sleepText.setText("Awful Sleep");
              break;
            case 4:
               holder.sleepIcon.setImageResource(R.drawable.dj2_no_sleep);
               holder.sleepText.setText("No Sleep");
              break;
            case 5:
               holder.sleepIcon.setImageResource(R.drawable.ue_mixed_sleep);
               holder.sleepText.setText("Mixed Sleep");
              break;
            case 0:
               holder.sleepIcon.setImageResource(R.drawable.no_data_dj2);
               holder.sleepText.setText("Sleep?");
              break;
            default:
                break;
        }

        // Parses the timestamp again into the shared entryDate field that the drink lookups below
        // read, and shows it as weekday, day, short month and year in capitals.
        try {
            entryDate = originalFormat.parse(date);
            final SimpleDateFormat targetFormat = new SimpleDateFormat("EEEE, dd MMM yyyy");
            compDate = dateOnly.format(entryDate);
            String formattedDate = targetFormat.format(entryDate);
            holder.dateText.setText(formattedDate);
            holder.dateText.setAllCaps(true);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Notes appear only when non-empty; otherwise the notes block is set to GONE, so it takes
        // no space in the row.
        if (sleepModel.getNote() != null && !sleepModel.getNote().equalsIgnoreCase("")) {
            holder.notesLayout.setVisibility(View.VISIBLE);
            holder.notesText.setText(sleepModel.getNote());
        } else {  holder.notesLayout.setVisibility(View.GONE); }

       holder.emotionUuidText.setText(sleepModel.getEmotion_uuid());

        DrinkDay drinkDay = new DrinkDay();
        drinkDay.setDate(entryDate);
        List<ACDrinkModel> userDrinks = new  ArrayList<ACDrinkModel>();
        List<String> drinkList = new  ArrayList<>();

        UserAlcoholConsumptionBL userDrinkConsBl = new UserAlcoholConsumptionBL(activity);

        try {
            // entryDate is null only before the first successful parse; after that, a failed parse
            // reuses the previous row's date.
            if(entryDate != null )
                userDrinks = userDrinkConsBl.getAllDrinksConsumedInDate(entryDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        ArrayList<UserDrinks> last52WeeksData = null;
        try {
            // Passing entryDate as both start and end limits the result to that one day's drink
            // units.
            last52WeeksData = DrinkDaysCalendarActivity.getDrinksUnitsForRange(activity, entryDate, entryDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Maps a lower-cased drink category name to its calorie data, and each day's category name
        // is lower-cased the same way before lookup.
        HashMap<String, ImpactCalculatorDrink> drinksData = ReportsActivity.loadFromJSONFile(activity);
        float calories = 0;

        if (last52WeeksData != null && last52WeeksData.size() > 0) {

            // Adds units times calories for each category and skips categories without a positive
            // calorie value; for example, 2 units at 56 plus 1.5 units at 100 gives 112 + 150 =
            // 262.
            for (UserDrinks userDrinks1 : last52WeeksData) {

                ImpactCalculatorDrink drink = drinksData.get(userDrinks1.getDrinkCategoryName().toLowerCase());

                if (drink.getCalories() > 0) {
                    calories += (userDrinks1.getUnits() * drink.getCalories());
                }
            }
        }

        // Rounds to the nearest whole number before display, so 262.5 shows as 263.
        calories = Math.round(calories);
        holder.caloriesText.setText(String.valueOf((int) calories));

        didDrink = sleepModel.getDidDrink();

        // Only the drinking state fills the units text and the drink list; the dry state hides
        // both detail layouts and leaves unitsText untouched.
        if(didDrink == 1) {

            holder.drinkIcon.setImageResource(R.drawable.dryjanuary_cup_dj2);
            holder.drinkStatusText.setText("Stayed Dry");
            holder.drinkDetailsLayout.setVisibility(View.GONE);
            holder.borderLayout.setVisibility(View.GONE);

        } else if (didDrink == 0) {

            holder.drinkIcon.setImageResource(R.drawable.dk_cal_drink_limit_icon);
            holder.drinkStatusText.setText("Had a Drink");
            holder.drinkDetailsLayout.setVisibility(View.GONE);
            holder.borderLayout.setVisibility(View.GONE);

            float totalUnits = 0;
            // The adapter serves only as a list here: its items are read through getCount and
            // getItem, and it is never attached to a view.
            ArrayAdapter<ACDrinkModel> adapter = new DrinkListAdapter(activity, drinkDay, userDrinks, entryDate);

            for (int j = 0; j < adapter.getCount(); j++) {
                if(adapter.getItem(j) != null) {
                    Float quantity = adapter.getItem(j).getQuantity();
                    String drinkName = adapter.getItem(j).getName();
                    Float alcoholPercentage = adapter.getItem(j).getAlcoholPercentage();
                    // Builds text such as 330.0 ml of Lager(4.5% ), with the Float values printed
                    // by their default string form.
                    String enumerator = quantity +" ml"+ " of "+ drinkName+"("+ alcoholPercentage +"% )";

                    // Drinks whose name is null or the literal text null are left out of the list,
                    // but their units are still counted below.
                    if(drinkName != null) {
                        if (!drinkName.equalsIgnoreCase("null")) {
                            drinkList.add(enumerator);

                            holder.drinkDetailsLayout.setVisibility(View.VISIBLE);
                            holder.borderLayout.setVisibility(View.VISIBLE);
                            // The text is rebuilt from the whole list each time, so after the loop
                            // it holds every listed drink joined by a comma and a line break.
                            holder.drinkListText.setText(TextUtils.join(",\n", drinkList));

                        } else if (drinkList.isEmpty()) { holder.drinkDetailsLayout.setVisibility(View.GONE); holder.borderLayout.setVisibility(View.GONE);}
                    }
                }

                // Each item's consumed units are summed, whether or not it was listed above.
                totalUnits = totalUnits + adapter.getItem(j).getConsumedUnits();
            }

            // Locale.US forces a dot as the decimal separator, and the total is rounded to one
            // place, so 3.46 shows as 3.5.
            String formattedNumber = String.format(Locale.US, "%.1f", totalUnits);
            holder.unitsText.setText(String.valueOf(formattedNumber));

            // More than four units switches to another drink icon; a total of exactly 4.0 keeps
            // the default one.
            if (totalUnits > 4) {
                holder.drinkIcon.setImageResource(R.drawable.dd_drink_icon);
            }
        }

        // Uses the typeface from onCreateViewHolder, which RecyclerView runs for a holder before
        // binding it.
        holder.drinkListText.setTypeface(typeface);
        holder.drinkStatusText.setTypeface(typeface);
        holder.dateText.setTypeface(typeface);
        holder.notesText.setTypeface(typeface);
        holder.sleepText.setTypeface(typeface);
        holder.moodText.setTypeface(typeface);
        holder.caloriesText.setTypeface(typeface);
        holder.unitsText.setTypeface(typeface);
        // Records the bind position on the holder; it is not updated if items move without a
        // rebind.
        holder.position = position;
    }

    @Override
    public EmotionsAdapter.EmotionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.activity_my_journey_row,parent, false);

        EmotionsViewHolder holder = new EmotionsViewHolder(view);
        // Loads the font from the app assets into the field that all rows share.
        typeface = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/VarelaRound-Regular.otf");
        holder.moodIcon = (ImageView) view.findViewById(R.id.iv_moodEmotion);
        holder.sleepIcon = (ImageView) view.findViewById(R.id.iv_sleepEmotion);
        holder.moodText = (TextView) view.findViewById(R.id.tv_moodEmotion);
        holder.sleepText = (TextView) view.findViewById(R.id.tv_sleepEmotion);
        holder.notesLayout = (LinearLayout) view.findViewById(R.id.ll_notes);
        holder.dateText = (TextView) view.findViewById(R.id.tv_date);
        holder.notesText = (TextView) view.findViewById(R.id.tv_showNotes);
        holder.drinkIcon = (ImageView) view.findViewById(R.id.iv_drink_noDrink);
        holder.drinkStatusText = (TextView) view.findViewById(R.id.tv_drink_noDrink);
        holder.drinkDetailsLayout = (LinearLayout) view.findViewById(R.id.ll_myDrinkDetails);
        holder.borderLayout = (LinearLayout) view.findViewById(R.id.ll_border);
        holder.unitsText = (TextView) view.findViewById(R.id.tv_units);
        holder.caloriesText = (TextView) view.findViewById(R.id.tv_calories);
        holder.drinkListText = (TextView) view.findViewById(R.id.tv_drinkList);
        LinearLayout emotionUuidLayout = (LinearLayout) view.findViewById(R.id.ll_emotionUuid);
        holder.emotionUuidText = (TextView) view.findViewById(R.id.tv_emotioUuid);

        holder.getAdapterPosition();

        return holder;
    }

    /**
     * Holds one row's looked-up views so that binding a recycled row does not search the layout
     * again; position keeps the last bound index.
     */
    public static class EmotionsViewHolder extends RecyclerView.ViewHolder {
        ImageView moodIcon;
        ImageView sleepIcon;
        TextView moodText;
        TextView sleepText;
        LinearLayout notesLayout;
        TextView dateText;
        TextView notesText;
        ImageView drinkIcon;
        TextView drinkStatusText;
        LinearLayout drinkDetailsLayout;
        LinearLayout borderLayout;
        TextView unitsText;
        TextView caloriesText;
        TextView drinkListText;
        TextView emotionUuidText;
        int position;

        public EmotionsViewHolder(View itemView) { super(itemView); }
    }

    /**
     * Builds the editor fragment's arguments from the model and adds it over the whole screen
     * unless the entry is for today.
     */
    public void openSleepAndMoodFragment(final UserSleepAndMoodModel sleepModel) {
        String date1 = sleepModel.getsDate();
        final Fragment userDrinksLogFragment = new UserSleepAndMoodFragment();
        // The month comes from the static MyJourneyActivity.currentMonth, not from the entry's own
        // date.
        String month = MyJourneyActivity.currentMonth;
        Bundle args = new Bundle();
        args.putString("date2", sleepModel.getsDate());
        args.putString("emotionUuid", sleepModel.getEmotion_uuid());
        args.putString("month", month);
        args.putInt("sleepSubcat", sleepModel.getSleep_sub_category());
        args.putInt("moodSubcat", sleepModel.getMood_sub_category());
        args.putInt("didDrink", sleepModel.getDidDrink());
        args.putString("note", sleepModel.getNote());
        args.putInt("id", sleepModel.getId());
        userDrinksLogFragment.setArguments(args);

        String myDate = date1;
        final SimpleDateFormat originalFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        final SimpleDateFormat  dateOnly = new SimpleDateFormat("yyyy-MM-dd");
        Date date2 = null;
        try {
            date2 = originalFormat1.parse(myDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // entryDay is taken again from this model's own date, so the check compares the tapped row
        // with todayDay, which the most recent bind set.
        entryDay = dateOnly.format(date2);

        // Today's entry can only be filled in from tomorrow on
        if(!todayDay.equalsIgnoreCase(entryDay)) {
            ((ActivityBase) activity).getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, userDrinksLogFragment)
                    .commit();

        } else {
            Toast.makeText(activity, "Sleep well, rest up and let me know tomorrow!", Toast.LENGTH_LONG).show();
        }
    }

}
