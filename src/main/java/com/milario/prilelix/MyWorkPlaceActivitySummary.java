/*
 * Fetches one workplace's drink-free summary from the server and shows it on a single screen:
 * company name, user total, a today or yesterday count, weekly and monthly bar charts, and mood
 * and sleep tallies. onCreate binds every view, styles both charts and, if the stored network flag
 * is set, starts the WorkplaceDrinkSummary task. That task's onPostExecute stores the returned
 * arrays in fields and fills the views. The today, yesterday, weekly and monthly buttons only swap
 * between those stored fields, so they show nothing until the task has finished. setWeeklyGraph
 * and setMonthlyGraph build label arrays and pass them to a label grid and to setMpBarChart, which
 * draws the bars.
 */
package com.milario.prilelix;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.functions.NetworkSettings;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.prilelix.utilities.slidingmenu.SlidingMenuBuilderConcrete;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity whose sliding side menu comes from ActivityBase. The menu class is named by
 * setSlidingMenu and opened or closed from the menu button through toggleMenu.
 */
public class MyWorkPlaceActivitySummary extends ActivityBase {

    ImageButton backButton, menuButton, shareButton;
    TextView companyNameText, totalUsersText, drinkFreeCountText, workplaceText, weeklyGroupLabel;
    Button todayButton, yesterdayButton, weeklyGraphButton, monthlyGraphButton;
    /**
     * Read once in onCreate from the "isNetwork" preference. When it is false, no request is made
     * and the network dialog is shown instead.
     */
    private boolean checkNetwork;
    SharedPreferences preferences;
    /**
     * Both hold the server's text as sent and stay null until the task succeeds, so pressing Today
     * or Yesterday before then leaves the count text empty.
     */
    String yesterdayDrinkFree, todayDrinkFree;
    /**
     * Filled by onPostExecute. Each mood and sleep array is replaced only when its key is present
     * and not null; otherwise it keeps its earlier value, which is null on a first load.
     */
    JSONArray weeklyData, monthlyData, weeklyMoodData, monthlyMoodData, weeklySleepData, monthlySleepData;
    /**
     * Rebuilt on every setMpBarChart call. After both charts are drawn it holds the monthly
     * entries, because setMonthlyGraph runs second.
     */
    ArrayList<BarEntry> barEntries;
    RelativeLayout weeklyChartLayout, monthlyChartLayout;
    BarChart weeklyChart, monthlyChart;
    GridView weeklyLabelGrid, monthlyLabelGrid;
    TextView moodAwesomeText, moodGoodText, moodFatiguedText, moodLivenedUpText, moodPassedOutText, sleepGoodText, sleepDeepText, sleepNoSleepText, sleepAwfulText;
    LinearLayout graphLayout;
    private String TAG = "WorkplaceSummary";

    @Override
    public boolean enableHomeIconActionSlidingMenu() {
        return true;
    }

    /**
     * Base-class hook naming the class that builds this screen's sliding menu.
     */
    @Override
    public Class<?> setSlidingMenu() {
        return SlidingMenuBuilderConcrete.class;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Posts the current user's uuid to the summary endpoint off the main thread, then fills the
     * views on the main thread in onPostExecute. The String params given to execute are not read,
     * and onCreate passes none.
     */
    @SuppressLint("StaticFieldLeak")
    private class WorkplaceDrinkSummary extends AsyncTask<String, JSONObject, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            HashMap<String, String> params2 = new HashMap<>();
            params2.put("uuid", MeSession.currentUserModel.getU_uuid());

            // Stays null when the request throws, and that null is what onPostExecute receives.
            JSONObject jo = null;
            try {
                jo = HttpRequester.HttpPostRequest(MyWorkPlaceActivitySummary.this.getApplicationContext(), "https://portal.workplace.example/workplaceUser/drinkFreeSummary", params2, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return jo;
        }

        /**
         * A null result throws inside the try, and so does a reply missing any of name, totalUser,
         * todayDrinkFree, yesterdayDrinkFree, weekly or monthly. The catch only logs it, so views
         * set before the failing key keep their new values and the rest stay as laid out.
         */
        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);

            try {

                // isNull is true both for a missing key and for a JSON null, so either case leaves
                // the screen untouched without raising an exception.
                if (!jsonObject.isNull("status")) {
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        companyNameText.setText(jsonObject.getString("name"));
                        totalUsersText.setText(jsonObject.getString("totalUser"));
                        todayDrinkFree = jsonObject.getString("todayDrinkFree");
                        yesterdayDrinkFree = jsonObject.getString("yesterdayDrinkFree");
                        // getJSONArray throws if either key is absent, which skips the default
                        // button state and all of the graph work below.
                        weeklyData = jsonObject.getJSONArray("weekly");
                        monthlyData = jsonObject.getJSONArray("monthly");

                        if (!jsonObject.isNull("weeklyMood")) {
                            weeklyMoodData = jsonObject.getJSONArray("weeklyMood");
                        }

                        if (!jsonObject.isNull("monthlyMood")) {
                            monthlyMoodData = jsonObject.getJSONArray("monthlyMood");
                        }

                        if (!jsonObject.isNull("weeklySleep")) {
                            weeklySleepData = jsonObject.getJSONArray("weeklySleep");
                        }

                        if (!jsonObject.isNull("monthlySleep")) {
                            monthlySleepData = jsonObject.getJSONArray("monthlySleep");
                        }

                        // Yesterday is the default selection, but workplaceText is not changed
                        // here. It keeps the text the layout gave it until Today or Yesterday is
                        // pressed.
                        yesterdayButton.setSelected(true);
                        drinkFreeCountText.setText(yesterdayDrinkFree);
                        // The graph block appears only when all four mood and sleep keys are
                        // present. If any one is missing, graphLayout stays GONE from onCreate and
                        // no chart is drawn, even though weekly and monthly were read. Weekly is
                        // the starting selection, so weekly mood and sleep are shown first.
                        if (!jsonObject.isNull("monthlySleep") && !jsonObject.isNull("weeklySleep") && !jsonObject.isNull("monthlyMood") && !jsonObject.isNull("weeklyMood")) {
                            weeklyGraphButton.setSelected(true);
                            graphLayout.setVisibility(View.VISIBLE);
                            setWeeklyGraph(weeklyData);
                            setMonthlyGraph(monthlyData);
                            setMoodData(weeklyMoodData);
                            setSleepData(weeklySleepData);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Draws one bar per array row, and an empty array leaves the monthly grid and chart untouched.
     * Each row's "days" value becomes a two-line label; for example, 30 gives 30 on one line and
     * days below it. A row without "days" throws, and the catch abandons the whole monthly chart.
     */
    private void setMonthlyGraph(JSONArray monthlyData) {
        int length = monthlyData.length();

        if (length > 0) {
            try {
                String[] datesArray = new String[length];
                for (int i = 0; i < length; i++) {
                    datesArray[i] = monthlyData.getJSONObject(i).getString("days") + "\ndays";
                }
                // The grid gets the same labels that setMpBarChart gives the chart, because that
                // method switches off the chart's own X-axis labels. Label i sits under bar i.
                monthlyLabelGrid.setAdapter(new MyWorkPlaceActivitySummary.CustomAdapter(this.getApplicationContext(), datesArray));

                setMpBarChart(monthlyData, datesArray, monthlyChart);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Supplies one text cell per label string to the label grids under the charts.
     */
    public class CustomAdapter extends BaseAdapter {

        String[] result;
        LayoutInflater inflater;

        public CustomAdapter(Context context, String[] prgmNameList) {
            result = prgmNameList;
            inflater = LayoutInflater.from(context);
        }

        /**
         * The grid shows exactly as many cells as there are labels. The weekly grid therefore
         * always has seven cells, while its chart has one bar per weekly row.
         */
        @Override
        public int getCount() {
            return result.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Each call inflates item_gridview and writes the label at position i in 12sp text.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            view = inflater.inflate(R.layout.item_gridview, null);
            TextView tv = (TextView) view.findViewById(R.id.gd_txt);
            tv.setText(this.result[i]);
            tv.setTextSize(12);
            return view;
        }
    }

    /**
     * Binds all views, starts the load, wires the buttons and applies the chart styling. Styling
     * set after execute still lands before any data, because onPostExecute is posted to the main
     * thread and cannot run until onCreate has returned.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_workplace_summary);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        menuButton = (ImageButton) findViewById(R.id.ib_menu);
        shareButton = (ImageButton) findViewById(R.id.ib_share);

        companyNameText = (TextView) findViewById(R.id.tv_companyName);
        totalUsersText = (TextView) findViewById(R.id.textView2);
        drinkFreeCountText = (TextView) findViewById(R.id.tv_drinkFreeCount);
        workplaceText = (TextView) findViewById(R.id.tv_wpText);
        todayButton = (Button) findViewById(R.id.btn_today);
        yesterdayButton = (Button) findViewById(R.id.btn_yesterday);
        weeklyGraphButton = (Button) findViewById(R.id.weekly_graph_btn);
        monthlyGraphButton = (Button) findViewById(R.id.monthly_graph_btn);
        weeklyChartLayout = (RelativeLayout) findViewById(R.id.ll_wkBarChart);
        monthlyChartLayout = (RelativeLayout) findViewById(R.id.ll_mtBarChart);
        graphLayout = (LinearLayout) findViewById(R.id.graph_lyt);
        // Hidden until onPostExecute finds all four mood and sleep arrays.
        graphLayout.setVisibility(View.GONE);
        weeklyChart = (BarChart) findViewById(R.id.wk_barChart);
        monthlyChart = (BarChart) findViewById(R.id.mt_barChart);
        weeklyGroupLabel = (TextView) findViewById(R.id.tv_wkgp);
        TextView monthlyGroupLabel = (TextView) findViewById(R.id.tv_mtgp);
        weeklyLabelGrid = (GridView) findViewById(R.id.gd_wk_label);
        monthlyLabelGrid = (GridView) findViewById(R.id.gd_mt_label);
        moodAwesomeText = (TextView) findViewById(R.id.tv_mdAwesome);
        moodGoodText = (TextView) findViewById(R.id.tv_mdGood);
        moodFatiguedText = (TextView) findViewById(R.id.tv_mdFatigued);
        moodLivenedUpText = (TextView) findViewById(R.id.tv_mdLivenedup);
        moodPassedOutText = (TextView) findViewById(R.id.tv_mdPassedout);
        sleepDeepText = (TextView) findViewById(R.id.tv_spDeep);
        sleepGoodText = (TextView) findViewById(R.id.tv_spGood);
        sleepNoSleepText = (TextView) findViewById(R.id.tv_spNosleep);
        sleepAwfulText = (TextView) findViewById(R.id.tv_spAwful);

        weeklyGroupLabel.setText("Number\n of \nUsers");

        preferences = PreferenceManager.getDefaultSharedPreferences(MyWorkPlaceActivitySummary.this);
        checkNetwork = preferences.getBoolean("isNetwork", false);

        try {
            // The request depends only on the stored flag. When the flag is false, nothing is
            // fetched and every data field stays null.
            if (checkNetwork) {
                new WorkplaceDrinkSummary().execute();
            } else {
                NetworkSettings.networkCheckingDialogBox(MyWorkPlaceActivitySummary.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyWorkPlaceActivitySummary.this, ACHomeActivity.class);
                // Together these flags bring an existing ACHomeActivity in the back stack to the
                // front, finishing the activities above it, instead of starting a second copy. If
                // none is in the stack, a new one is started.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Today and Yesterday flip each other's selected state and swap in the stored count
        // without making a new request.
        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                todayButton.setSelected(true);
                yesterdayButton.setSelected(false);
                drinkFreeCountText.setText(todayDrinkFree);
                workplaceText.setText("TODAY");

            }
        });

        yesterdayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                todayButton.setSelected(false);
                yesterdayButton.setSelected(true);
                drinkFreeCountText.setText(yesterdayDrinkFree);
                workplaceText.setText("YESTERDAY");

            }
        });

        // Weekly and monthly toggle which chart layout is visible and refill the mood and sleep
        // tallies for that period. Before the summary has loaded, these arrays are null. The set
        // methods then throw inside their own try, and the tallies stay as they were.
        weeklyGraphButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weeklyGraphButton.setSelected(true);
                monthlyGraphButton.setSelected(false);
                weeklyChartLayout.setVisibility(View.VISIBLE);
                monthlyChartLayout.setVisibility(View.GONE);
                setMoodData(weeklyMoodData);
                setSleepData(weeklySleepData);
            }
        });

        monthlyGraphButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weeklyGraphButton.setSelected(false);
                monthlyGraphButton.setSelected(true);
                weeklyChartLayout.setVisibility(View.GONE);
                monthlyChartLayout.setVisibility(View.VISIBLE);
                setMoodData(monthlyMoodData);
                setSleepData(monthlySleepData);
            }
        });

        Typeface varellaRoundFont = Typeface.createFromAsset(getAssets(), "fonts/VarelaRound-Regular.otf");

        // no description text
        weeklyChart.setDescription("");
        // One typeface is shared by the X axis and left axis of both charts.
        weeklyChart.getXAxis().setTypeface(varellaRoundFont);
        weeklyChart.getAxisLeft().setTypeface(varellaRoundFont);

        // no description text
        monthlyChart.setDescription("");
        monthlyChart.getXAxis().setTypeface(varellaRoundFont);
        monthlyChart.getAxisLeft().setTypeface(varellaRoundFont);
    }

    /**
     * Writes each sleep row's user count into its category's text view: categories 1 to 4 map to
     * deep, good, awful and no sleep. A count above zero shows the number on the anchor
     * background. Zero blanks the text and makes the background transparent. Other categories are
     * ignored. Views whose category is missing from the array keep whatever the previous period
     * showed.
     */
    private void setSleepData(JSONArray data) {
        try {
            int number;
            if (data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jo = data.getJSONObject(i);
                    String index = jo.getString("sleepCategory");
                    String users = jo.getString("users");
                    // A non-numeric users value throws here and ends the loop, while rows already
                    // handled keep their new values. For example, users "3" with sleepCategory "2"
                    // puts 3 on the good view with the anchor background.
                    number = Integer.parseInt(users);
                    // getString also converts a JSON integer to text, so a category sent as the
                    // number 2 still matches case "2".
                    switch (index) {
                        case "1":
                            if (number > 0) {
                                sleepDeepText.setText(users);
                                sleepDeepText.setBackgroundResource(R.drawable.mood_sleep_anchor);
                            } else {
                                sleepDeepText.setText("");
                                sleepDeepText.setBackgroundColor(Color.TRANSPARENT);
                            }
                            break;
                        case "2":
                            if (number > 0) {
                                sleepGoodText.setText(users);
                                sleepGoodText.setBackgroundResource(R.drawable.mood_sleep_anchor);
                            } else {
                                sleepGoodText.setText("");
                                sleepGoodText.setBackgroundColor(Color.TRANSPARENT);
                            }
                            break;
                        case "3":
                            if (number > 0) {
                                sleepAwfulText.setText(users);
                                sleepAwfulText.setBackgroundResource(R.drawable.mood_sleep_anchor);
                            } else {
                                sleepAwfulText.setText("");
                                sleepAwfulText.setBackgroundColor(Color.TRANSPARENT);
                            }
                            break;
                        case "4":
                            if (number > 0) {
                                sleepNoSleepText.setText(users);
                                sleepNoSleepText.setBackgroundResource(R.drawable.mood_sleep_anchor);
                            } else {
                                sleepNoSleepText.setText("");
                                sleepNoSleepText.setBackgroundColor(Color.TRANSPARENT);
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same pattern as setSleepData for five mood categories: 1 awesome, 2 livened up,
     * 3 good, 4 fatigued, 5 passed out. This order differs from the field declarations, so the
     * switch, not the field list, decides which view each category fills.
     */
    private void setMoodData(JSONArray data) {
        try {
            int number;
            if (data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jo = data.getJSONObject(i);
                    String index = jo.getString("moodCategory");
                    String users = jo.getString("users");
                    number = Integer.parseInt(users);
                    switch (index) {
                        case "1":
                            if (number > 0) {
                                moodAwesomeText.setText(users);
                                moodAwesomeText.setBackgroundResource(R.drawable.mood_sleep_anchor);
                            } else {
                                moodAwesomeText.setText("");
                                moodAwesomeText.setBackgroundColor(Color.TRANSPARENT);
                            }
                            break;
                        case "2":
                            if (number > 0) {
                                moodLivenedUpText.setText(users);
                                moodLivenedUpText.setBackgroundResource(R.drawable.mood_sleep_anchor);
                            } else {
                                moodLivenedUpText.setText("");
                                moodLivenedUpText.setBackgroundColor(Color.TRANSPARENT);
                            }
                            break;
                        case "3":
                            if (number > 0) {
                                moodGoodText.setText(users);
                                moodGoodText.setBackgroundResource(R.drawable.mood_sleep_anchor);
                            } else {
                                moodGoodText.setText("");
                                moodGoodText.setBackgroundColor(Color.TRANSPARENT);
                            }
                            break;
                        case "4":
                            if (number > 0) {
                                moodFatiguedText.setText(users);
                                moodFatiguedText.setBackgroundResource(R.drawable.mood_sleep_anchor);
                            } else {
                                moodFatiguedText.setText("");
                                moodFatiguedText.setBackgroundColor(Color.TRANSPARENT);
                            }
                            break;
                        case "5":
                            if (number > 0) {
                                moodPassedOutText.setText(users);
                                moodPassedOutText.setBackgroundResource(R.drawable.mood_sleep_anchor);
                            } else {
                                moodPassedOutText.setText("");
                                moodPassedOutText.setBackgroundColor(Color.TRANSPARENT);
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one data set from each row's "users" value, placing bar i at x index i under label i,
     * and applies shared styling to the given chart. It is called once per chart, from
     * setWeeklyGraph and setMonthlyGraph.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setMpBarChart(JSONArray response, String[] labelArray, BarChart mpChart) {

        barEntries = new ArrayList<>();
        int length = response.length();
        for (int i = 0; i < length; i++) {
            try {
                JSONObject jo = response.getJSONObject(i);
                int number = jo.getInt("users");
                // The int passes through String and parseFloat only to become a float. For
                // example, users 4 at row 2 gives a bar of height 4 at index 2.
                barEntries.add(new BarEntry(Float.parseFloat(String.valueOf(number)), i));
            } catch (Exception e) {
                e.printStackTrace();
                // The first bad row stops the loop, so only rows before it become bars, and later
                // labels then have no bar.
                break;
            }
        }

        //Creating Data Set
        BarDataSet barDataSet = new BarDataSet(barEntries, "User Counts");
        barDataSet.setBarSpacePercent(25f);
        barDataSet.setColor(Color.BLACK);
        barDataSet.setStackLabels(labelArray);
        barDataSet.setValueTextSize(12f);
        // Hides the value text of zero bars and prints the others as whole numbers, so 0 shows
        // nothing and 3.0 shows 3.
        barDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                if (value == 0) {
                    return "";
                }
                return String.valueOf((int) value);
            }
        });
        barDataSet.setHighlightEnabled(false);

        // The label array doubles as the chart's x values, so its length sets how many slots the
        // chart lays out. Weekly always has seven slots, even with fewer rows.
        BarData barData = new BarData(labelArray, barDataSet);
        barData.setValueTextColor(Color.BLACK);

        mpChart.setDrawValueAboveBar(true);
        mpChart.getXAxis().setLabelsToSkip(0);
        mpChart.setData(barData);

        mpChart.setDrawBarShadow(false);

        mpChart.getXAxis().setDrawGridLines(false);
        mpChart.getAxisLeft().setDrawGridLines(false);
        mpChart.getAxisLeft().setDrawAxisLine(false);
        mpChart.getAxisLeft().setDrawLabels(false);
        mpChart.getAxisRight().setDrawLabels(false);
        mpChart.getAxisRight().setDrawAxisLine(false);
        // Returns a label only when the truncated integer differs from the previous one it
        // returned. Ticks at 0.5 and 0.8 give "0" and then an empty string, and prev lives as long
        // as this formatter.
        mpChart.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {

            private String prev = "";

            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                String number = String.valueOf((int) value);

                if (prev.equals(String.valueOf(number))) {
                    return "";
                } else {
                    prev = number;
                    return String.valueOf(number);
                }

            }
        });

        mpChart.getAxisRight().setDrawGridLines(false);
        mpChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // X labels are off because the label grid under the chart shows them.
        mpChart.getXAxis().setDrawLabels(false);

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int height = metrics.heightPixels;
        int wheight = metrics.widthPixels;

        Log.i(TAG, "FL -> " + "HT - " + height + ", WT - " + wheight);

        // Replaces the measured display size with the values from PrileLixProperties. Both pairs
        // are only written to the log here.
        height = PrileLixProperties.getScreenHeight();
        wheight = PrileLixProperties.getScreenWidth();

        Log.i(TAG, "AL -> " + "HT - " + height + ", WT - " + wheight);

        mpChart.getXAxis().setTextSize(8f);
        // Bars start at zero, so their heights compare directly.
        mpChart.getAxisLeft().setAxisMinValue(0f);

        // hiding the lower legend
        Legend legend = mpChart.getLegend();
        legend.setEnabled(false);

        mpChart.setBackgroundColor(Color.TRANSPARENT);

        // disable more zoom options
        mpChart.setHighlightPerDragEnabled(false);
        // With double-tap zoom, pinch and scaling off and highlighting disabled, the chart only
        // displays data.
        mpChart.setDoubleTapToZoomEnabled(false);
        mpChart.setPinchZoom(false);
        mpChart.setScaleEnabled(false);

        //Updating the Chart

        mpChart.notifyDataSetChanged();

    }

    /**
     * Uses seven fixed labels, 1 day to 7 days, instead of reading labels from the rows, and draws
     * row i over label i. An empty array leaves the weekly chart and grid untouched.
     */
    private void setWeeklyGraph(JSONArray weeklyData) {

        if (weeklyData.length() > 0) {
            String[] labelArray = new String[]{"1\nday", "2\ndays", "3\ndays", "4\ndays", "5\ndays", "6\ndays", "7\ndays"};
            weeklyLabelGrid.setAdapter(new MyWorkPlaceActivitySummary.CustomAdapter(this.getApplicationContext(), labelArray));

            setMpBarChart(weeklyData, labelArray, weeklyChart);
        }


    }

    /**
     * Returning true for the hardware menu key consumes it and stops the default menu handling.
     * Every other key goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * super runs first, then the base class's hideMenuOnResume runs on each return to this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideMenuOnResume();
    }

}
