/*
 * Shows one month's sleep and mood records in a list inside a sliding-menu screen. onCreate wires
 * the views and the arrow listeners, then setListData picks the starting month and loadAdapter
 * binds that month's records. loadAdapter gets the records from getEmotionForMonths, which reads
 * them through UserSleepAndMoodModel. The arrows step the static calendar by one month, write the
 * new label into currentMonth and PrileLixProperties.MYJOURNEY_MONTH, and reload. calendar and
 * monthFormat are created in onCreate before setListData runs, because getEmotionForMonths needs
 * both.
 */
package com.milario.prilelix;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.models.UserSleepAndMoodModel;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.prilelix.utilities.slidingmenu.SlidingMenuBuilderConcrete;
import com.milario.dryjanuary.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyJourneyActivity extends ActivityBase {
    ImageButton menuButton;
    ImageButton homeButton;
    ImageView forwardArrow;
    ImageView backArrow;
    TextView monthLabel;
    TextView noRecordView;
    RecyclerView sleepMoodList;
    /**
     * Static and shared with getEmotionForMonths, which moves it to the last day of the shown
     * month, so the arrows step from that point.
     */
    public static Calendar calendar;
    /**
     * Holds the label text of the shown month, which monthFormat must be able to parse with the
     * pattern MMM yyyy.
     */
    public static String currentMonth;
    EmotionsAdapter adapter;
    String initialMonth;
    static SimpleDateFormat monthFormat;
    static Date parsedMonth;
    Typeface fontTypeface;
    List<UserSleepAndMoodModel> emotionList = new ArrayList<>();

    @Override
    public boolean enableHomeIconActionSlidingMenu() {
        return true;
    }

    /**
     * Parses currentMonth to the first instant of its month, formats it as the query start, and
     * also moves calendar to that month's last day at 23:59:59. For February in a leap year,
     * getActualMaximum gives 29, so calendar ends on the 29th. If parsing fails, the exception is
     * only printed and the list from the previous call is returned.
     */
    public List<UserSleepAndMoodModel> getEmotionForMonths() {
        try {
            parsedMonth = monthFormat.parse(currentMonth);
            String monthStartDate;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            monthStartDate = sdf.format(parsedMonth);
            String monthEndDate;
            calendar.setTime(parsedMonth);
            int year = calendar.get(Calendar.YEAR);
            calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.set(year, month, day, 23, 59, 59);
            monthEndDate = sdf.format(calendar.getTime());
            emotionList = UserSleepAndMoodModel.getDrinkDetails
                    (this, monthStartDate);
            if (emotionList.size() != 0) {
                Log.i("Cursor", "EmotionList : " + emotionList.size());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return emotionList;
    }

    /**
     * Load the adapter
     **/
    public void loadAdapter() {
        try {
            emotionList = getEmotionForMonths();
            // A new adapter is built on every load rather than refilling the old one.
            adapter = new EmotionsAdapter(this, getLayoutInflater(), emotionList);
            adapter.notifyDataSetChanged();
            if (emotionList != null) {
                sleepMoodList.setAdapter(adapter);
            }
            // The no-record text is shown only when the adapter has zero items, and hidden
            // otherwise.
            if (adapter.getItemCount() == 0)
                noRecordView.setVisibility(View.VISIBLE);
            else
                noRecordView.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // Finishes this screen through the default back handling, then opens the home activity
        // explicitly.
        super.onBackPressed();
        Intent in = new Intent(this, ACHomeActivity.class);
        startActivity(in);
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_my_journey);

        // The Month bundle is optional; without it initialMonth stays null and setListData falls
        // back to today.
        Bundle bundleMonth = getIntent().getBundleExtra("Month");
        if (bundleMonth != null) {
            initialMonth = bundleMonth.getString("month");
        }

        fontTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/VarelaRound-Regular.otf");
        menuButton = (ImageButton) findViewById(R.id.ib_menu);
        homeButton = (ImageButton) findViewById(R.id.ib_home);
        forwardArrow = (ImageView) findViewById(R.id.iv_forward);
        backArrow = (ImageView) findViewById(R.id.iv_back);
        monthLabel = (TextView) findViewById(R.id.tv_month);
        sleepMoodList = (RecyclerView) findViewById(R.id.rv_sleep_mood);
        noRecordView = (TextView) findViewById(R.id.tv_noRecord);

        sleepMoodList.setLayoutManager(new LinearLayoutManager(this));

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                toggleMenu();
            }
        });
        calendar = Calendar.getInstance(Locale.getDefault());
        monthFormat = new SimpleDateFormat("MMM yyyy", Locale.getDefault());
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(MyJourneyActivity.this, ACHomeActivity.class);
                startActivity(in);
            }
        });
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Since calendar sits on a month's last day, add clamps the day, so a month of 31
                // days steps back to the last day of a shorter month rather than overflowing.
                calendar.add(Calendar.MONTH, -1);
                calendar.getTime();
                currentMonth = PrileLixProperties.monthYearDisplayFormat.format(calendar.getTime());
                PrileLixProperties.MYJOURNEY_MONTH = currentMonth;
                monthLabel.setText(currentMonth);
                monthLabel.setAllCaps(true);
                loadAdapter();
            }
        });
        forwardArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only move forward while the shown month is before the current month
                if (calendar.get(Calendar.YEAR) != Calendar.getInstance(Locale.getDefault()).get(Calendar.YEAR)
                        || calendar.get(Calendar.MONTH) != Calendar.getInstance(Locale.getDefault()).get(Calendar.MONTH)) {
                    // Moving from the 31st adds one month and clamps to that month's last day,
                    // keeping the label on the intended month.
                    calendar.add(Calendar.MONTH, +1);
                    calendar.getTime();
                    currentMonth = PrileLixProperties.monthYearDisplayFormat.format(calendar.getTime());
                    PrileLixProperties.MYJOURNEY_MONTH = currentMonth;
                    monthLabel.setText(currentMonth);
                    monthLabel.setAllCaps(true);
                    loadAdapter();
                }
            }
        });
        setListData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key opens or closes the sliding menu and is consumed; other keys go to
        // the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                toggleMenu();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideMenuOnResume();
    }

    /**
     * Picks the month in this order: a non-empty MYJOURNEY_MONTH wins, then the intent's month,
     * then today. If MYJOURNEY_MONTH already holds a month from an earlier visit, that month is
     * shown even when the intent passes another. The calendar itself is not moved here;
     * getEmotionForMonths sets it from currentMonth.
     */
    public void setListData() {
        currentMonth = initialMonth == null ? PrileLixProperties.monthYearDisplayFormat.format(calendar.getTime()) : initialMonth ;
        if (PrileLixProperties.MYJOURNEY_MONTH.equalsIgnoreCase(""))
        {
            PrileLixProperties.MYJOURNEY_MONTH = currentMonth;
        } else {
            currentMonth = PrileLixProperties.MYJOURNEY_MONTH;
        }
        monthLabel.setText(currentMonth);
        monthLabel.setAllCaps(true);
        monthLabel.setTypeface(fontTypeface);
        loadAdapter();
    }

    @Override
    public Class<?> setSlidingMenu() {

        return SlidingMenuBuilderConcrete.class;
    }
}
