/*
 * Shows a bar chart of each group member's consumption over the last seven days, measured against
 * the group goal. onCreate reads the group uuid and goal from the intent extras, configures the
 * chart, shows the progress view and starts LoadDataTaskFriends. On a worker thread that task
 * posts a form request, and catchedData fills the shared friends list and maxConsumed from the
 * JSON reply. onPostExecute then builds the bars, the goal line and the axis range on the UI
 * thread. When SolutionType.isiGoDry() is true, the dashboard views are recolored after the task
 * has started.
 */
package com.milario.prilelix.social.feeds;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.social.model.FriendsModel;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.TypefacedButton;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarChartActivity extends DemoBase {

    private BarChart mChart;
    /**
     * Written by catchedData on the worker thread and read by onDataSet on the UI thread once the
     * task finishes; list order sets each bar's x index.
     */
    LinkedList<FriendsModel> friends = new LinkedList<FriendsModel>();
    RelativeLayout      progressView;
    String              groupUuid;
    int groupGoal;
    /**
     * Largest consumedLast7Days seen so far, truncated to int; it starts at 0 and is only ever
     * raised, never reset.
     */
    int maxConsumed=0;
    /**
     * One listener is shared by the back layout, its button and its text, so a tap on any of them
     * goes back.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.social_health_chart);

        RelativeLayout rlBack = (RelativeLayout)findViewById(R.id.rlBack);
        ImageButton ibBack = (ImageButton)findViewById(R.id.ibBack);
        TypefacedTextView txtBack = (TypefacedTextView)findViewById(R.id.txtBack);
        rlBack.setOnClickListener(backClickListener);
        ibBack.setOnClickListener(backClickListener);
        txtBack.setOnClickListener(backClickListener);

        TypefacedTextView txtDisplayName = (TypefacedTextView)findViewById(R.id.txtDisplayName);

        // The launching intent must carry extras; if GROUP_GOAL is absent, getInt reads it as 0.
        Bundle bundle = getIntent().getExtras();
        groupUuid = bundle.getString(PrileLixProperties.GROUP_UUID);
        groupGoal = bundle.getInt(PrileLixProperties.GROUP_GOAL);

        txtDisplayName.setText(bundle.getString("displayName"));

        mChart = (BarChart) findViewById(R.id.chart1);
        mChart.setDescription("");

        mChart.setHighlightPerDragEnabled(false);
        mChart.setHighlightPerTapEnabled(false);
        mChart.setDrawMarkerViews(true);

        mChart.setPinchZoom(false);

        mChart.setDrawBarShadow(false);

        mChart.setDrawGridBackground(true);

        XAxis xl = mChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setSpaceBetweenLabels(0);
        xl.setTextSize(20f);
        xl.setDrawGridLines(false);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTextSize(20f);
        leftAxis.setDrawGridLines(false);

        // Only the left axis shows values; the goal limit line is attached to it in onDataSet.
        mChart.getAxisRight().setEnabled(false);

        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);

        // Set the marker to the chart
        mChart.setMarkerView(mv);
        // Stays visible until onPostExecute hides it, whether or not the load succeeded.
        progressView = (RelativeLayout)findViewById(R.id.progressView);
        progressView.setVisibility(View.VISIBLE);

        String msg="";
        // The empty string is sent unchanged as the searchParam form field.
        new LoadDataTaskFriends().execute(msg);
        // Recoloring reaches only the direct children of rlDashboard and, through the two helpers,
        // one level below them.
        if(SolutionType.isiGoDry()) {
            RelativeLayout rlDashboard = (RelativeLayout)findViewById(R.id.rlDashboard);
            rlDashboard.setBackgroundColor(getResources().getColor(R.color.igd_bg));
            for(int i=0;i<rlDashboard.getChildCount();i++) {
                if(rlDashboard.getChildAt(i) instanceof LinearLayout) {
                    changeColorInsideLinearLayout((LinearLayout) rlDashboard.getChildAt(i));
                } else if(rlDashboard.getChildAt(i) instanceof RelativeLayout) {
                    changeColorInsideRelativeLayout((RelativeLayout) rlDashboard.getChildAt(i));
                } else if(rlDashboard.getChildAt(i) instanceof TypefacedButton) {
                    ((TypefacedButton) rlDashboard.getChildAt(i)).setTextColor(getResources().getColor(R.color.igd_dashBoardMenuButtonColor));
                } else if(rlDashboard.getChildAt(i) instanceof ImageButton) {
                    ((ImageButton) rlDashboard.getChildAt(i)).setColorFilter(getResources().getColor(R.color.igd_dashBoardMenuButtonColor));
                }
            }
        }
    }

    /**
     * Only direct TypefacedTextView children are recolored; views nested deeper keep their colors.
     */
    private void changeColorInsideLinearLayout(LinearLayout child) {
        for(int i=0;i<child.getChildCount();i++) {
            if(child.getChildAt(i) instanceof TypefacedTextView) {
                ((TypefacedTextView) child.getChildAt(i)).setTextColor(getResources().getColor(R.color.igd_titleColor));
            }
        }
    }

    /**
     * Like the linear-layout helper, but it also tints direct ImageButton children; deeper views
     * are left alone.
     */
    private void changeColorInsideRelativeLayout(RelativeLayout child) {
        for(int i=0; i< child.getChildCount(); i++){
            if(child.getChildAt(i) instanceof TypefacedTextView) {
                ((TypefacedTextView) child.getChildAt(i)).setTextColor(getResources().getColor(R.color.igd_titleColor));
            } else if(child.getChildAt(i) instanceof ImageButton) {
                ((ImageButton) child.getChildAt(i)).setColorFilter(getResources().getColor(R.color.igd_dashBoardMenuButtonColor));
            }
        }
    }

    /**
     * Both parameters are ignored: the method reads the friends, groupGoal and maxConsumed fields
     * instead. Each member becomes one bar at x index i, colored green below the goal and red at
     * or above it. For example, with a goal of 14, a value of 13.5 is green and 14 is red.
     */
    public void onDataSet(int friendsCount, int max) {


        ArrayList<BarEntry> valsNew= new ArrayList<BarEntry>();

        int colorNew[]              = new int[friends.size()];

        for(int i=0;i<friends.size();i++) {
            // The display name is stored as the entry data; MyMarkerView splits it on whitespace
            // to build its label.
            BarEntry be = new BarEntry((float)friends.get(i).getConsumedLast7Days(), i,friends.get(i).getDisplayName());
            valsNew.add(be);
            if(friends.get(i).getConsumedLast7Days() < groupGoal) {
                colorNew[i] = getResources().getColor(R.color.chart_green);
            } else {
                colorNew[i] = getResources().getColor(R.color.chart_red);
            }
        }


        ArrayList<String> bars = new ArrayList<String>();
        for(int b=0;b<friends.size();b++) {
            // Each x label is the first character of the display name; an empty name gives an empty label.
            String name = friends.get(b).getDisplayName();
            // Precondition: display names must be non-null, because isEmpty is called on each one.
            bars.add(name.isEmpty() ? "" : name.substring(0, 1));
        }

        BarDataSet set = new BarDataSet(valsNew, "Data Set");

        set.setColors(colorNew);
        set.setDrawValues(false);
        ArrayList<IBarDataSet> dataSets = null;

        dataSets = new ArrayList<IBarDataSet>();

        dataSets.add(set);

        BarData data = new BarData(bars, set);
        // Called after the set-level setDrawValues(false), this turns value drawing back on for
        // every set in the data.
        data.setDrawValues(true);
        data.setValueTextSize(10f);
        data.setValueTextColor(getResources().getColor(R.color.red));
        // group goal limit line
        LimitLine ll = new LimitLine(groupGoal, getResources().getString(R.string.GROUP_GOAL_KEY) + " - " + groupGoal + getResources().getString(R.string.UNITS_KEY));
        ll.setLineWidth(1f);
        ll.enableDashedLine(10, 10, 0);
        ll.setLineColor(getResources().getColor(R.color.chart_gray));
        ll.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
        ll.setTextSize(16f);

        YAxis leftAxis = mChart.getAxisLeft();
        // addLimitLine appends rather than replaces, so each call to onDataSet adds one more line;
        // the task calls it once per load.
        leftAxis.addLimitLine(ll);
        leftAxis.setStartAtZero(true);

        // The axis top is the larger of maxConsumed and groupGoal, plus 100 if that value exceeds
        // 100 and plus 20 otherwise. For example, max 120 with goal 14 gives 220; max 10 with goal
        // 14 gives 34. When the two are equal, the else branch gives the same result.
        if(maxConsumed>groupGoal) {
            float max1 = maxConsumed;
            max1 = (maxConsumed>100)?maxConsumed+100:maxConsumed+20;
            leftAxis.setAxisMaxValue(max1);
        } else {
            float max1 = groupGoal;
            max1 = (groupGoal>100)?groupGoal+100:groupGoal+20;
            leftAxis.setAxisMaxValue(max1);
        }

        // Sets the axis's public decimals field directly, so the labels print as whole numbers.
        leftAxis.mDecimals = 0;

        mChart.setData(data);

        // This limit is replaced in onPostExecute by the larger of maxConsumed and groupGoal.
        mChart.setMaxVisibleValueCount(5);


        mChart.invalidate();
    }
    /**
     * Runs on the worker thread. A "users" reply clears and rebuilds friends. If any user lacks
     * one of the listed fields, a JSONException ends the loop and leaves only the members parsed
     * before it. An "error_msg" reply is shown as a toast on the UI thread instead.
     */
    public void catchedData(String resultTxt) {
        try {
            final JSONObject root = new JSONObject(resultTxt);

            if(root.has("users")) {
                friends.clear();
                JSONArray ja = (JSONArray) root.get("users");
                for (int i=0;i<ja.length();i++) {
                    JSONObject jo           = ja.getJSONObject(i);
                    String displayName      = jo.getString("displayName");
                    String tokenId          = jo.getString("tokenId");
                    String profilePic      = jo.getString("profilePic");
                    String gender           = jo.getString("gender");
                    String country          = jo.getString("country");
                    int status              = jo.getInt("status");
                    int isInvitedByMe       = jo.getInt("isInvitedByMe");
                    String email            = jo.getString("email");
                    String category         = jo.getString("category");
                    double consumed         = jo.getDouble("consumedLast7Days");
                    FriendsModel fm         = new FriendsModel(displayName, tokenId, profilePic, gender, country, status, isInvitedByMe, email, category, consumed);
                    friends.add(fm);
                    if(maxConsumed<jo.getDouble("consumedLast7Days")) {
                        // The cast truncates: 12.7 is stored as 12.
                        maxConsumed=(int)jo.getDouble("consumedLast7Days");
                    }
                }
            } else if(root.has("error_msg")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            Toast.makeText(BarChartActivity.this, root.getString("error_msg"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * doInBackground always returns null, so onPostExecute runs the same way after a failed
     * request and charts whatever friends holds.
     */
    private class LoadDataTaskFriends extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... params) {

            if (isCancelled()) {
                return null;
            }
            try {
                contactListNew(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // The arguments go unused by onDataSet, which reads the same values from the fields.
            onDataSet(friends.size(), maxConsumed);

            mChart.animateY(2500);
            mChart.getLegend().setEnabled(false);
            progressView.setVisibility(View.GONE);
            // Example: with maxConsumed 30 and goal 14, the limit becomes 30, replacing the 5 set
            // in onDataSet.
            mChart.setMaxVisibleValueCount((maxConsumed>groupGoal)?maxConsumed:groupGoal);
            super.onPostExecute(integer);


        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends a URL-encoded POST with the group, user session and search term, then reads the whole
     * reply and hands it to catchedData on this same worker thread. Any exception shows the
     * no-internet toast unless the activity is finishing. The connection is always closed in
     * finally.
     */
    public void contactListNew(String searchTerm) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL("https://portal.example/social/fetchGroupMembers");

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            connection.setRequestProperty("Accept", "application/json");

            // Create the form content
            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put(PrileLixProperties.GROUP_UUID, groupUuid);
            postDataParams.put(PrileLixProperties.MEMBER_ONLY_KEY, "0");
            postDataParams.put("uuid", MeSession.currentUserModel.getU_uuid());
            postDataParams.put("access_token", MeSession.currentUserModel.getU_access_token());
            postDataParams.put("searchParam", searchTerm);

            Uri.Builder builder = new Uri.Builder();
            // Fields are written in HashMap iteration order, which is unspecified.
            for(String key:postDataParams.keySet()) {
                builder.appendQueryParameter(key, postDataParams.get(key));
            }

            // getEncodedQuery percent-encodes keys and values, so the body is ASCII and its byte
            // length equals its character count.
            String query = builder.build().getEncodedQuery();
            String urlParameters = query;

            connection.setRequestProperty("Content-Length",
                    "" + Integer.toString(urlParameters.getBytes().length));
            connection.setRequestProperty("Content-Language", "en-US");
            connection.addRequestProperty("Cache-Control", "max-stale=" + PrileLixProperties.max_catch_time);
            connection.setUseCaches(true);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            // Send request
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            // writeBytes keeps only the low byte of each char, which is lossless here because the
            // encoded query is ASCII.
            wr.writeBytes(urlParameters);
            wr.flush();
            wr.close();
            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            while ((line = rd.readLine()) != null) {
                response.append(line);
                // Lines are rejoined with '\r', which the JSON parser treats as whitespace.
                response.append('\r');
            }
            rd.close();
            catchedData(response.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // The toast is skipped while the activity is closing.
            if (!isFinishing()) {
                BarChartActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(BarChartActivity.this, getResources().getString(R.string.NO_INTERNET_INFO), Toast.LENGTH_SHORT)
                                .show();
                    }
                });
            }
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * The menu comes from R.menu.bar; returning true lets it show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.bar, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
