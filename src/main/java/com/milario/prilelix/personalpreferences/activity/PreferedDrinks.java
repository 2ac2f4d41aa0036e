/*
 * Shows a scrollable list of drinks fetched page by page from a remote service, lets the user
 * search drinks by name and marks chosen drinks as preferred in local storage through DrinkBL.
 * Each request runs off the main thread in an AsyncTask, parses a JSON array into DrinkModel
 * objects, appends them to fetchedDrinks, advances offset and then posts drinksListView to the UI
 * thread, which rebuilds every row. A new list, whether the default list or a new query, must
 * reset offset and clear fetchedDrinks before its first request, while scrolling to the bottom
 * asks for the next page from the current offset. Adding or removing a preference writes through
 * DrinkBL, re-reads the preferred list and redraws the two-item preferred strip, the popup and the
 * main rows so their labels agree.
 */
package com.milario.prilelix.personalpreferences.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.pam.bl.DrinkBL;
import com.milario.prilelix.pam.model.DrinkModel;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.ObservableScrollViewVertical;
import com.milario.prilelix.utilities.ScrollViewListenerVertical;
import com.milario.prilelix.utilities.SoftKeyboardStateHelper;
import com.milario.prilelix.utilities.TypefacedButton;
import com.milario.prilelix.utilities.TypefacedEditText;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.ViewStyle;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.dryjanuary.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the vertical scroll listener so that reaching the exact bottom of the list starts
 * loading the next page.
 */
public class PreferedDrinks extends Fragment implements ScrollViewListenerVertical  {


    /**
     * After drinksListView runs, this refers to the same list object as fetchedDrinks, and the
     * add/remove listener searches it by drink id to find the model behind a button.
     */
    List<DrinkModel> drinkList;
    /**
     * Snapshot of the preferred drinks stored locally; after every change it is re-read from
     * DrinkBL rather than edited in place.
     */
    List<DrinkModel> preferredDrinks;
    /**
     * Every drink received for the current list or query, in arrival order; it is cleared whenever
     * a new list starts and each page is appended to it.
     */
    List<DrinkModel> fetchedDrinks;
    /**
     * Cleared together with fetchedDrinks whenever the query changes.
     */
    List<DrinkModel> pendingDrinks;

    int pageCounter;
    /**
     * Number of drinks already received for the current list, sent as the offset form field so the
     * service returns the next page; for example, after two pages of 20 drinks it is 40.
     */
    int offset = 0;
    ProgressBar loadingView;
    TypefacedTextView noDataText;
    Activity activity;
    LinearLayout drinksContainer;
    TypefacedButton addButton;
    /**
     * Static, so every instance shares it; it records that a non-empty query was typed, so that
     * emptying the field reloads the default list one time.
     */
    static boolean hasSearched;
    TypefacedEditText searchInput;
    ProgressBar loadMoreProgress;
    /**
     * One worker thread that runs name searches after a delay; onDestroy shuts it down.
     */
    ScheduledExecutorService searchScheduler = Executors.newScheduledThreadPool(1);
    /**
     * Handle to the most recently scheduled search, kept so that a later keystroke or search
     * action can cancel it before it starts.
     */
    ScheduledFuture scheduledSearch;
    /** Search text that name search results must match to be shown. */
    volatile String latestSearch = "";
    /**
     * Set when a bottom-of-list page load starts and cleared in that task's onPostExecute, so
     * further scroll events at the bottom do not start a second load in the meantime.
     */
    boolean isLoadingMore = false;
    ObservableScrollViewVertical scrollView;
    DrinkBL drinkBusiness;
    LinearLayout preferredSection;
    LinearLayout preferredListContainer;
    LinearLayout preferredCountSection;
    Button preferredButton;
    /**
     * The single drink popup; a new one replaces the old after the old is dismissed.
     */
    PopupWindow drinkInfoPopup = null;
    LinearLayout popupListContainer;
    TypefacedTextView preferredCountText;

    public static Fragment newInstance(Context context)
    {
        PreferedDrinks f = new PreferedDrinks();
        return f;
    }

    /**
     * Empties the visible rows and shows the no-drinks toast; the name search calls it when its
     * first page comes back empty.
     */
    public void clearDrinkList() {

        PreferedDrinks pdf = new PreferedDrinks();
        // The visible hint is read from a newly constructed instance, not from this fragment; the
        // view work is then moved onto the UI thread because callers run on a background thread.
        if(pdf.getUserVisibleHint()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    drinksContainer.removeAllViews();
                    Toast toast;
                    toast= Toast.makeText(PreferedDrinks.this.getActivity(), PreferedDrinks.this.getResources().getString(R.string.NO_DRINKS_ALERT), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }
    }

    /**
     * Builds the full-screen popup that lists every preferred drink, each with a remove button,
     * and wires its close button.
     */
    public void drinkListViewPopUp() {

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.multiple_drinks_info, (ViewGroup) getActivity().findViewById(R.id.drink_info_widget));
        // Dismissing the previous popup first keeps at most one popup open when the button is
        // pressed again.
        if(drinkInfoPopup!=null)
            drinkInfoPopup.dismiss();
        drinkInfoPopup = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Replaces the MATCH_PARENT width given in the constructor with 300 dp converted to pixels
        // by the current display density, for example 600 px at density 2.
        drinkInfoPopup.setWidth((int) (300 * CurrentStatus.displayDensity));
        drinkInfoPopup.showAtLocation((View) getActivity().findViewById(R.id.llPager), Gravity.CENTER, 0, 0);

        popupListContainer = (LinearLayout) customView.findViewById(R.id.lldrinkListContainer);

        // Must run after popupListContainer is assigned above, because popupDrinkView fills that
        // container.
        popupDrinkView();

        final LinearLayout button=(LinearLayout)customView.findViewById(R.id.btnClose);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            drinkInfoPopup.dismiss();
            }
        });
    }

    /**
     * Receives one parsed page from a request running on a background thread, stores it and
     * schedules a full redraw on the UI thread.
     */
    public void  drinksList(List<DrinkModel> drinkList)
    {

        // When the list is empty, the first page is copied into it. Later pages are appended to
        // the same list, and drinksListView renders the whole accumulated list.
        if(fetchedDrinks.size()==0)
            fetchedDrinks.addAll(drinkList);
        else
        {
            for(DrinkModel drinkModel : drinkList) {
                fetchedDrinks.add(drinkModel);
            }
        }
        PreferedDrinks pdf = new PreferedDrinks();

        if (pdf.getUserVisibleHint()) {
            // When the fragment is detached the redraw is skipped, but the page stays in
            // fetchedDrinks and appears on the next redraw.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        drinksListView();
                    }
                });
            }
        }
    }

    /**
     * Runs on the UI thread and rebuilds every row from scratch from the whole accumulated list,
     * so calling it again after a preference change only refreshes the button labels.
     */
    private void drinksListView(){
        // Re-read here so that each row's Add/Remove label reflects what is stored now, not what
        // was stored when the page arrived.
        preferredDrinks=drinkBusiness.getPreferredDrinkList();
        // Aliases the two fields, so models changed by the click listener are the same objects
        // that are rendered.
        drinkList = fetchedDrinks;
        drinksContainer.removeAllViews();
        for (final DrinkModel drinkModel : drinkList) {


            LinearLayout layout = new LinearLayout(getActivity());
            layout = ViewStyle.drink_list_container(layout);
            layout.setClickable(true);
            layout.setBackgroundResource(R.drawable.list_layout_selector);

            // Tapping a row hides the soft keyboard; returning false lets the normal click and
            // selector handling continue.
            layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    SoftKeyboardStateHelper.hideSoftKeyboard(v);
                    return false;
                }
            });


            LinearLayout preferredContainer = new LinearLayout(getActivity());
            preferredContainer=ViewStyle.drink_list_in_preferred_drinks(preferredContainer);


            LinearLayout leftContainer = new LinearLayout(getActivity());
            leftContainer = ViewStyle.drink_list_drinkinfo_left_Hop_in_preferred(leftContainer);

            TextView drinkName = ViewStyle.drink_list_drink_text(getActivity());
            drinkName.setText(drinkModel.getD_name());

            leftContainer.addView(drinkName);

            preferredContainer.addView(leftContainer);

            RelativeLayout rightContainer = new RelativeLayout(getActivity());
            rightContainer=ViewStyle.drink_list_drinkinfo_Right_in_preferred_drinks(rightContainer);
            rightContainer.setGravity(Gravity.CENTER);

            addButton = ViewStyle.add_button_in_drink_preference(getActivity());
            addButton.setText(getResources().getString(R.string.ADD));
            addButton.setBackgroundResource(R.drawable.list_button_selector);

            // A linear scan over the preferred drinks; for example, with preferred ids 3 and 8,
            // the row for id 8 gets the Remove label and highlighted background while all other
            // rows keep Add.
            if (preferredDrinks != null && preferredDrinks.size() > 0) {

                for (int i = 0; i < preferredDrinks.size(); i++) {
                    if (preferredDrinks.get(i).getD_id() == drinkModel.getD_id()) {
                        addButton.setText(getResources().getString(R.string.REMOVE));
                        addButton.setBackgroundResource(R.drawable.list_button_hover_selector);
                    }

                }
            }

            // The button id carries the drink id, which preferredDrinkListener matches against
            // drinkList to find the model. The addButton field ends up holding the last row's
            // button.
            addButton.setOnClickListener(preferredDrinkListener);
            addButton.setId(drinkModel.getD_id());

            rightContainer.addView(addButton);

            preferredContainer.addView(rightContainer);

            layout.addView(preferredContainer);

            drinksContainer.addView(layout);

            ImageView imageView=new ImageView(getActivity());
            imageView=(ImageView) ViewStyle.horizontalSpliter(imageView);

            // Each row is followed by a spacer and then a horizontal separator image.
            drinksContainer.addView(ViewStyle.spacer(getActivity()));


            drinksContainer.addView(imageView);

        }
    }
    /**
     * Same as drinksList, used for name search results. It appends to the same
     * fetchedDrinks list.
     */
    public void drinksListByName(List<DrinkModel> drinkList)
    {
        if(fetchedDrinks.size()==0)
            fetchedDrinks.addAll(drinkList);
        else
        {
            for(DrinkModel drinkModel : drinkList) {
                fetchedDrinks.add(drinkModel);
            }
        }
        PreferedDrinks pdf = new PreferedDrinks();
        if(pdf.getUserVisibleHint()) {
            // No redraw is posted once the fragment is detached; the results stay in
            // fetchedDrinks.
            if (getActivity() !=null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        drinksListView();
                    }
                });
            }
        }
    }

    @Override
    public void onAttach(Activity fragments) {
        super.onAttach(fragments);
        activity= fragments;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
       // A stored flag that decides whether the list or the no-data text is shown and whether the
       // default list request is sent at all.
       boolean isNetwork =PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("isNetwork",false);

        drinkBusiness= new DrinkBL(getActivity());

        // Loaded before the views exist so that the preferred strip below can be filled on
        // creation.
        preferredDrinks=drinkBusiness.getPreferredDrinkList();

        ViewGroup linearLayout1 = (ViewGroup) inflater.inflate(R.layout.prefered_drinks, null);

        // CopyOnWriteArrayList because pages are appended from background threads while the UI
        // thread iterates the same list; iteration works on a snapshot, so no
        // ConcurrentModificationException occurs.
        drinkList = new CopyOnWriteArrayList<>();
        fetchedDrinks = new CopyOnWriteArrayList<>();
        pendingDrinks = new CopyOnWriteArrayList<>();

        loadingView = (ProgressBar) linearLayout1.findViewById(R.id.progressView);
        noDataText = (TypefacedTextView) linearLayout1.findViewById(R.id.noData);
        searchInput = (TypefacedEditText) linearLayout1.findViewById(R.id.txtDrinkSearch);
        loadMoreProgress = (ProgressBar) linearLayout1.findViewById(R.id.progressBar);
        preferredCountText=(TypefacedTextView)linearLayout1.findViewById(R.id.txtPreferredDrinkCount);

        drinksContainer = (LinearLayout) linearLayout1.findViewById(R.id.linearLayoutDrinksContainer);
        scrollView = (ObservableScrollViewVertical) linearLayout1.findViewById(R.id.pull_refresh_scrollview);
        scrollView.setScrollViewListener(this);

        if(isNetwork) {
            scrollView.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.INVISIBLE);
        }
        else {
            noDataText.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.INVISIBLE);
        }

        // With an empty search field the default list is loaded straight away, starting from
        // cleared lists.
        if(searchInput.getText().toString().length()<=0) {
            loadingView.setVisibility(View.VISIBLE);
            drinkList.clear();
            fetchedDrinks.clear();
            new MyAsyncTaskCategory().execute();
        }

        searchInput.addTextChangedListener(filterTextWatcher);
        // Pressing the keyboard's search key runs the query at once instead of waiting for the
        // one-second delay used by the text watcher.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Starts a new result set: the current text becomes the accepted query, paging
                    // restarts at offset 0 and old rows' data is dropped.
                    latestSearch = searchInput.getText().toString();
                    offset = 0;
                    pageCounter = 0;
                    fetchedDrinks.clear();
                    pendingDrinks.clear();
                    if (scheduledSearch != null)
                        scheduledSearch.cancel(true);
                    if (searchInput.getText().toString().length() > 0) {
                        // Scheduled with zero delay, but it still runs on the scheduler thread, so
                        // the spinner change is posted to the view's UI thread.
                        scheduledSearch = searchScheduler.schedule(new Runnable() {
                            @Override
                            public void run() {
                                loadingView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingView.setVisibility(View.VISIBLE);
                                    }
                                });
                                new MyAsyncTaskName().execute(searchInput.getText().toString());
                            }
                        }, 0, TimeUnit.MILLISECONDS);
                    } else {

                            // An empty field on the search key reloads the default list instead of
                            // searching.
                            loadingView.setVisibility(View.VISIBLE);
                            new MyAsyncTaskCategory().execute();
                        }
                    // Returning true consumes the search action; any other action is passed on by
                    // returning false.
                    return true;
                }
                return false;
            }
        });


        preferredSection=(LinearLayout) linearLayout1.findViewById(R.id.llPreferredDrinks);
        preferredCountSection=(LinearLayout) linearLayout1.findViewById(R.id.llPreferredDrinksCount);
        preferredListContainer=(LinearLayout) linearLayout1.findViewById(R.id.llPreferredDrinkContainer);

        // The count line is set in both branches; the strip itself is shown only when at least one
        // drink is preferred.
        if(preferredDrinks!=null && preferredDrinks.size()>0)
        {
            preferredSection.setVisibility(View.VISIBLE);
            preferredCountSection.setVisibility(View.VISIBLE);
            preferredCountText.setText(getActivity().getResources().getString(R.string.PREFERRED_DRINKS_COUNT) + ": " + preferredDrinks.size());
            preferreddrinksListView(preferredDrinks);
        }
        else {
            preferredSection.setVisibility(View.GONE);
            preferredCountText.setText(getActivity().getResources().getString(R.string.PREFERRED_DRINKS_COUNT) + ": " +0);
        }

        preferredButton=(Button)linearLayout1.findViewById(R.id.btnPreferred);
        // Opens the popup listing all preferred drinks, including those beyond the two shown in
        // the strip.
        preferredButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drinkListViewPopUp();

            }
        });

        return linearLayout1;
    }

    @Override
    public void onScrollChanged(ObservableScrollViewVertical scrollView, int x, int y, int oldX, int oldY) {
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView
                .getScrollY() + view.getTop()));

        if (diff == 0 && isLoadingMore==false) {
            isLoadingMore = true;

            // A non-empty field pages through name results; otherwise the default list is paged.
            // Both use the shared offset.
            if (searchInput.getText().toString().length() > 0) {
                new MyAsyncTaskNameOnLoad().execute(searchInput.getText().toString());
            }
            else {
                new GetDataTask().execute();
            }
        }
    }

    /**
     * Fetches the next page of name search results for the bottom-of-list load, showing the small
     * bottom progress bar.
     */
    class MyAsyncTaskNameOnLoad extends AsyncTask<String,Integer,Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            String txt = params[0];

            // The request parses the response and appends it through drinksListByName on this
            // background thread.
            postData(txt);
            return null;
        }

        public void postData(String txt) {
            try {
                requestDrinkListServiceByName(txt);
            }
            catch (Exception e)
            {
                // Any failure is reported through GoogleAnalyticsTracking and swallowed, so
                // onPostExecute still runs and clears isLoadingMore.
                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            loadMoreProgress.setVisibility(View.VISIBLE);
        }

        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            // Clearing the flag here lets the next scroll to the bottom start another page load.
            isLoadingMore = false;
            loadMoreProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the first page of a name search; it is started from the scheduler thread, either after
     * a delay by the text watcher or at once by the search action.
     */
    class MyAsyncTaskName extends AsyncTask<String,Integer,Integer>
    {

        @Override
        protected Integer doInBackground(String... string) {
            if(!isCancelled()) {
                PreferedDrinks pdf = PreferedDrinks.this;
                Activity currentActivity = getActivity();
                // The spinner is turned on through runOnUiThread because doInBackground runs off
                // the main thread.
                if (pdf.getUserVisibleHint() && currentActivity != null) {
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.VISIBLE);
                        }
                    });
                }
                String strvalue = string[0];
                postData(strvalue);
            }
            return null;
        }

        public void postData(String txt) {
            try {
                requestDrinkListServiceByName(txt);
            }
            catch (Exception e)
            {
                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onCancelled(Integer result) {
            super.onCancelled(result);
        }

        protected void onPostExecute(Integer result) {
            loadingView.clearAnimation();

            loadingView.setVisibility(View.GONE);
            super.onPostExecute(result);
            // A new query's results start at the top of the list.
            scrollView.scrollTo(0,0);
        }
    }

    /**
     * Posts offset and app version as a form and parses the returned JSON array into one page of
     * drinks. Runs on a background thread; on success it advances offset and hands the page to
     * drinksList.
     */
    public void requestDrinkListService() {
        HttpURLConnection urlConnection = null;
        try {


            String link = "https://api.drinks-service.example/drink/serviceShowDefaultDrinks";

            URL url = new URL(link);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Accept", "application/json");

            // HashMap gives no fixed field order; for form fields the order does not matter.
            Map<String, String> data = new HashMap<>();
            data.put("offset", "" + offset);
            data.put("appVersion",getResources().getString(R.string.app_version));

            Uri.Builder builder = new Uri.Builder();
            for (String key : data.keySet()) {
                String val = data.get(key);

                builder.appendQueryParameter(key, val);
            }
            // The encoded query is percent-encoded ASCII, so its byte count matches the bytes that
            // writeBytes sends.
            String query = builder.build().getEncodedQuery();

            urlConnection.setRequestProperty("Content-Length", "" + Integer.toString(query.getBytes().length));
            urlConnection.setRequestProperty("Content-Language", "en-US");
            // Together with setUseCaches, this lets an installed HTTP response cache serve stored
            // responses up to the configured staleness.
            urlConnection.addRequestProperty("Cache-Control", "max-stale=" + PrileLixProperties.max_catch_time);
            urlConnection.setUseCaches(true);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.writeBytes(query);
            wr.flush();
            wr.close();

            InputStream stream = urlConnection.getInputStream();
            BufferedReader buffReader = new BufferedReader(new InputStreamReader(stream));
            StringBuffer outPut = new StringBuffer();
            String line = "";
            while ((line = buffReader.readLine()) != null) {
                outPut.append(line);
                // Lines are joined with carriage returns, which the JSON parser treats as
                // whitespace.
                outPut.append('\r');

            }

            buffReader.close();
            JSONArray requestArray = new JSONArray(outPut.toString());
            DrinkModel drinkModel = null;
            List<DrinkModel> drinksList = new ArrayList<>();
            for (int i = 0; i < requestArray.length(); i++) {
                JSONObject drinkdata = requestArray.getJSONObject(i);
                drinkModel = new DrinkModel();

                // Every field is read as a string and parsed; a missing key or a non-numeric id,
                // unit, content or category throws, and the page is then dropped in the catch
                // block below.
                drinkModel.setD_id(Integer.parseInt(drinkdata.getString("id")));
                drinkModel.setD_image_info(drinkdata.getString("imageInfo"));
                drinkModel.setD_acunit_id(Integer.parseInt(drinkdata.getString("alcoholContentUnitId")));
                drinkModel.setD_name(drinkdata.getString("drinkName"));
                drinkModel.setD_alcohol_content(Float.parseFloat(drinkdata.getString("alcoholContent")));
                drinkModel.setD_image(drinkdata.getString("image"));
                drinkModel.setD_dc_id(Integer.parseInt(drinkdata.getString("categoryId")));
                drinkModel.setD_barcode(drinkdata.getString("barcode"));
                drinkModel.setD_tag(drinkdata.getString("tag"));
                drinkModel.setD_tradeName(drinkdata.getString("tradeName"));

                drinksList.add(drinkModel);
            }

            if (drinksList.size() > 0) {

                // Both branches add the page size, so offset grows by the number of drinks parsed;
                // for example, 0 becomes 20 after a 20-drink page.
                offset = offset > 0 ? offset + drinksList.size() : offset + drinksList.size();

                drinksList(drinksList);
            }
            // An empty page at offset 0 means the default list itself is empty, so the user sees
            // the no-drinks toast; an empty later page just ends paging silently.
            if (drinksList.size() == 0 && offset == 0) {

                PreferedDrinks pdf = new PreferedDrinks();
                if(pdf.getUserVisibleHint()==true) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                                Toast   toast= Toast.makeText(PreferedDrinks.this.getActivity(),
                                PreferedDrinks.this.getResources().getString(R.string.NO_DRINKS_ALERT), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();


                        }
                    });
                }
            }

        } catch (Exception e) {
            // Network, I/O and parsing failures all end here and are reported, leaving offset and
            // the list unchanged.
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
        }
        finally {
            // Runs on success and failure alike, so the connection is always released.
            if(urlConnection != null)
                urlConnection.disconnect();
        }
    }

    /**
     * Same request and parsing as requestDrinkListService, with the search text added as
     * drinkName; results are dropped when the query has changed while the request ran.
     */
    public void requestDrinkListServiceByName(String strSearch)
    {
        HttpURLConnection urlConnection = null;
        try {

            String link = "https://api.drinks-service.example/drink/searchByDrinkName";
            URL url = new URL(link);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Accept","application/json");

            Map<String, String> data = new HashMap<>();
            data.put("offset", "" + offset);
            data.put("drinkName", strSearch);
            data.put("appVersion",getResources().getString(R.string.app_version));

            Uri.Builder builder = new Uri.Builder();
            for (String key : data.keySet())
            {
                String val = data.get(key);
                builder.appendQueryParameter(key, val);
            }
            String query = builder.build().getEncodedQuery();
            urlConnection.setRequestProperty("Content-Length", "" + Integer.toString(query.getBytes().length));
            urlConnection.setRequestProperty("Content-Language", "en-US");
            urlConnection.addRequestProperty("Cache-Control", "max-stale=" + PrileLixProperties.max_catch_time);
            urlConnection.setUseCaches(true);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.writeBytes(query);
            wr.flush();
            wr.close();

            InputStream stream = urlConnection.getInputStream();
            BufferedReader buffReader = new BufferedReader(new InputStreamReader(stream));
            StringBuffer outPut = new StringBuffer();
            String line = "";
            while ((line = buffReader.readLine()) != null) {
                outPut.append(line);
                outPut.append('\r');
            }

            buffReader.close();

            JSONArray requestArray = new JSONArray(outPut.toString());
            DrinkModel drinkModel = null;
            List<DrinkModel> drinksList=new ArrayList<>();
            for (int i = 0; i < requestArray.length(); i++) {
                JSONObject drinkdata = requestArray.getJSONObject(i);
                drinkModel = new DrinkModel();

                drinkModel.setD_id(Integer.parseInt(drinkdata.getString("id")));
                drinkModel.setD_image_info(drinkdata.getString("imageInfo"));
                drinkModel.setD_acunit_id(Integer.parseInt(drinkdata.getString("alcoholContentUnitId")));
                drinkModel.setD_name(drinkdata.getString("drinkName"));
                drinkModel.setD_alcohol_content(Float.parseFloat(drinkdata.getString("alcoholContent")));
                drinkModel.setD_image(drinkdata.getString("image"));
                drinkModel.setD_dc_id(Integer.parseInt(drinkdata.getString("categoryId")));
                drinkModel.setD_barcode(drinkdata.getString("barcode"));
                drinkModel.setD_tag(drinkdata.getString("tag"));
                drinkModel.setD_tradeName(drinkdata.getString("tradeName"));
                drinksList.add(drinkModel);
            }
            // Results of a query the user has since changed are dropped.
            if (!strSearch.equals(latestSearch))
                return;
            // The stale-query check above comes first, so an outdated response never moves offset
            // or adds rows.
            if (drinksList.size() > 0)
            {
                offset = offset > 0 ? offset + drinksList.size() : offset + drinksList.size();
                drinksListByName(drinksList);
            }

            // Nothing matched the query at all, so the rows are cleared and the no-drinks toast
            // shown.
            if (drinksList.size() == 0 && offset == 0) {
                clearDrinkList();
            }

        }catch (Exception e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
        }
        finally {
            if(urlConnection != null)
                urlConnection.disconnect();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        // shutdownNow cancels a search still waiting for its delay and interrupts one that is
        // running, so nothing scheduled outlives the fragment.
        searchScheduler.shutdownNow();
        super.onDestroy();
    }

    /**
     * Runs after every edit and restarts the search from offset 0 with the new text.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            latestSearch = searchInput.getText().toString();
            offset = 0;
            pageCounter = 0;
            fetchedDrinks.clear();
            pendingDrinks.clear();
            // cancel only prevents a scheduled search that has not started yet. A MyAsyncTaskName
            // already launched still runs, but its results are dropped once the query has changed.
            if (scheduledSearch != null)
                scheduledSearch.cancel(true);

            // For example, typing "ale" sets the flag; clearing the field later reloads the
            // default list once and resets the flag.
            if (searchInput.getText().toString().length() >= 1) {
                hasSearched = true;
            }
            if (searchInput.getText().toString().length() > 0) {
                // Each keystroke cancels the previous schedule and waits one second again, so
                // typing "b", "be" and "bee" quickly sends only the "bee" search.
                scheduledSearch = searchScheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        new MyAsyncTaskName().execute(searchInput.getText().toString());
                    }
                }, 1000, TimeUnit.MILLISECONDS);
            } else {
                // Without an earlier search the list already holds the default list, so an empty
                // field triggers no reload.
                if (hasSearched == true) {
                    loadingView.setVisibility(View.VISIBLE);
                    new MyAsyncTaskCategory().execute();
                    hasSearched = false;
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        // Loads the next page of drinks while showing the bottom progress indicator

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadMoreProgress.setVisibility(View.VISIBLE);

        }

        @Override
        protected String[] doInBackground(Void... params) {
            // perform long time operation here.

            try {
                // Uses the current offset, which earlier pages have advanced, so the service
                // returns the page that follows the rows already shown.
                requestDrinkListService();
            } catch (Exception e) {
                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
            }
            return null;

        }

        @Override
        protected void onPostExecute(String[] result) {
            // After completing execution of given task, control will return here.

            super.onPostExecute(result);
            // Cleared even when the request failed, so scrolling to the bottom can retry.
            isLoadingMore = false;


            // Hidden through a post to the UI thread's message queue, so it takes effect after
            // work already queued there, such as the redraw posted by drinksList.
            loadingView.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreProgress.setVisibility(View.GONE);
                    loadMoreProgress.clearAnimation();
                }
            });

        }
    }

    /**
     * Loads the first page of the default list, starting from an empty list.
     */
    private class MyAsyncTaskCategory extends AsyncTask<String, Integer, Double> {

        @Override
        protected Double doInBackground(String... arg0) {
            // The reset runs in the background, before the request that reads offset.
            offset = 0;
            pageCounter = 0;
            fetchedDrinks.clear();
            if (getActivity() != null) {
                // Reads the network flag again at run time; when it is false, or the fragment is
                // detached, no request is sent and the spinner is just hidden.
                boolean isNetwork = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("isNetwork", false);
                if (isNetwork) {
                    try {
                        requestDrinkListService();
                    } catch (Exception e) {
                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
                    }
                }
            }
            return null;
        }

        protected void onProgressUpdate(Integer... a) {
            loadingView.clearAnimation();
            loadingView.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Double result) {
            loadingView.clearAnimation();
            loadingView.setVisibility(View.GONE);
            // The default list is shown from the top after loading.
            scrollView.scrollTo(0,0);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared by every row's button: the current label decides whether the tap adds or removes the
     * preference, and the button id selects the drink.
     */
    private View.OnClickListener preferredDrinkListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Button v = (Button)view;
            // The label is the state; after a tap it is flipped at once, so a second tap undoes
            // the first.
            if (v.getText().toString().equalsIgnoreCase(getResources().getString(R.string.ADD))){
                v.setText(getResources().getString(R.string.REMOVE));
                v.setBackgroundResource(R.drawable.list_button_hover_selector);

                // All models whose id matches are updated; ids come from the service, and the
                // button id was set from them in drinksListView.
                for(DrinkModel drinkModel:drinkList)
                {
                    if(drinkModel.getD_id()==view.getId())
                    {
                        drinkModel.setIs_preferred(1);
                        drinkModel.setD_favourite(1);

                        // A drink not yet stored locally is inserted already marked preferred; a
                        // stored one is updated instead.
                        if (drinkBusiness.getDrinkById(drinkModel.getD_id()) == null)
                            drinkBusiness.addNewDrinkWithPreferred(drinkModel);
                        else
                            drinkBusiness.updatePreferredDrink(drinkModel);

                        // The stored list is re-read after the write so that the strip and count
                        // show what was actually saved.
                        preferredDrinks.clear();
                        preferredDrinks=drinkBusiness.getPreferredDrinkList();
                        if(preferredDrinks!=null && preferredDrinks.size()>0)
                        {
                            preferredSection.setVisibility(View.VISIBLE);
                            preferredCountText.setText(getActivity().getResources().getString(R.string.PREFERRED_DRINKS_COUNT) + ": " + preferredDrinks.size());
                            preferreddrinksListView(preferredDrinks);
                        }
                        else
                        {
                            preferredCountText.setText(getActivity().getResources().getString(R.string.PREFERRED_DRINKS_COUNT) + ": " +0);
                        }
                    }
                }
            }
            else
            {
                   v.setText(getResources().getString(R.string.ADD));
                v.setBackgroundResource(R.drawable.list_button);

                for(DrinkModel drinkModel:drinkList)
                {
                    if(drinkModel.getD_id()==view.getId())
                    {
                        // Removing resets only the preferred flag; the favourite flag set when
                        // adding is left unchanged.
                        drinkModel.setIs_preferred(0);
                        drinkBusiness.updatePreferredDrink(drinkModel);
                        preferredDrinks.clear();
                        preferredDrinks=drinkBusiness.getPreferredDrinkList();
                        if(preferredDrinks!=null && preferredDrinks.size()>0)
                        {
                            preferredSection.setVisibility(View.VISIBLE);
                            preferredCountText.setText(getActivity().getResources().getString(R.string.PREFERRED_DRINKS_COUNT) + ": " + preferredDrinks.size());
                            preferreddrinksListView(preferredDrinks);
                        }
                        else {
                            preferredCountText.setText(getActivity().getResources().getString(R.string.PREFERRED_DRINKS_COUNT) + ": " +0);
                            preferredSection.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    };

    /**
     * Fills the preferred strip under the search field. With an empty list it returns without
     * touching the container, which is why callers hide the strip themselves in that case.
     */
    public void preferreddrinksListView(List<DrinkModel> preferredList)
    {
        if(preferredList.size() > 0)
        {
            preferredListContainer.removeAllViews();

            // For example, with five preferred drinks only i = 0 and i = 1 are added before the
            // loop stops, while the count line still shows 5.
            for (int i=0;i<preferredList.size();i++)
            {
                final DrinkModel drinkModel=preferredList.get(i);

                LinearLayout preferredContainer = ViewStyle.drink_preferred(getActivity());

                TextView drinkName = ViewStyle.drink_preferred_Name(getActivity());
                drinkName.setText(drinkModel.getD_name());

                LinearLayout deleteContainer = ViewStyle.drink_preferred_Delete(getActivity());

                deleteContainer.addView(ViewStyle.drink_preferred_Delete_txt(getActivity()));
                // The delete area is tagged with the drink id, like the row buttons in the main
                // list.
                deleteContainer.setId(drinkModel.getD_id());

                // Removing from the strip writes through DrinkBL, redraws the strip from storage
                // and then rebuilds the main rows so that the matching row's label returns to Add.
                deleteContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            drinkModel.setIs_preferred(0);
                            drinkBusiness.updatePreferredDrink(drinkModel);

                            preferredDrinks.clear();
                            preferredDrinks=drinkBusiness.getPreferredDrinkList();
                            if(preferredDrinks!=null && preferredDrinks.size()>0)
                            {
                                preferredSection.setVisibility(View.VISIBLE);
                                preferredCountText.setText(getActivity().getResources().getString(R.string.PREFERRED_DRINKS_COUNT) + ": " + preferredDrinks.size());
                                preferreddrinksListView(preferredDrinks);
                            }
                            else {
                                preferredCountText.setText(getActivity().getResources().getString(R.string.PREFERRED_DRINKS_COUNT) + ": " +0);
                                preferredSection.setVisibility(View.GONE);
                            }

                            drinksListView();
                    }
                });

                // A fixed 10 dp gap placed after each strip item.
                View preferredtxtspacer=new View(activity);
                preferredtxtspacer.setLayoutParams(new ViewGroup.LayoutParams((int) (10 * CurrentStatus.displayDensity), ViewGroup.LayoutParams.MATCH_PARENT));

                preferredContainer.addView(drinkName);
                preferredContainer.addView(deleteContainer);

                preferredListContainer.addView(preferredContainer);
                preferredListContainer.addView(preferredtxtspacer);
                // only the first two preferred drinks are shown here
                if(i==1)
                    break;
            }
        }
    }

    /**
     * Rebuilds the popup list from the stored preferred drinks each time, so it can be called
     * again after every removal.
     */
    public void popupDrinkView() {
        preferredDrinks=drinkBusiness.getPreferredDrinkList();

        popupListContainer.removeAllViews();
        // Reads size without a null check, unlike the other callers of getPreferredDrinkList.
        if(preferredDrinks.size() > 0) {

            for (int i = 0; i < preferredDrinks.size(); i++) {

                final DrinkModel drink = preferredDrinks.get(i);
                LinearLayout layout = ViewStyle.drink_list_View(new LinearLayout(getActivity()));

                LinearLayout drinkContainer = ViewStyle.drink_list_drink_name_preferred(new LinearLayout(getActivity()));
                TextView txtDrinkName = ViewStyle.drink_name(getActivity());
                txtDrinkName.setText(drink.getD_name());
                drinkContainer.addView(txtDrinkName);

                LinearLayout alcoholContainer = ViewStyle.drink_list_drink_info_preferred(new LinearLayout(getActivity()));

                Button alcoholView = ViewStyle.add_button_in_drink_preference(getActivity());
                alcoholView.setBackgroundResource(R.drawable.list_button_hover_selector);
                alcoholView.setText(getResources().getString(R.string.REMOVE));
                // The button id carries the drink id, matching the convention of the main rows.
                alcoholView.setId(drink.getD_id());

                // A removal in the popup updates storage, the strip, the main rows and then the
                // popup itself, so all three views agree.
                alcoholView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        drink.setIs_preferred(0);
                        drinkBusiness.updatePreferredDrink(drink);

                        preferredDrinks.clear();
                        preferredDrinks=drinkBusiness.getPreferredDrinkList();
                        if(preferredDrinks!=null && preferredDrinks.size()>0)
                        {
                            preferredSection.setVisibility(View.VISIBLE);
                            preferredCountText.setText(getActivity().getResources().getString(R.string.PREFERRED_DRINKS_COUNT) + ": " + preferredDrinks.size());
                            preferreddrinksListView(preferredDrinks);
                        }
                        else {
                            preferredCountText.setText(getActivity().getResources().getString(R.string.PREFERRED_DRINKS_COUNT) + ": " + 0);
                            // When the last preferred drink is removed the popup is closed,
                            // because it would otherwise be empty.
                            drinkInfoPopup.dismiss();
                            preferredSection.setVisibility(View.GONE);
                        }
                        drinksListView();
                        // Refills this popup's list, so the removed drink's entry disappears while
                        // the popup stays open.
                        popupDrinkView();
                    }
                });

                alcoholContainer.addView(alcoholView);

                layout.addView(drinkContainer);
                layout.addView(alcoholContainer);

                // A separator after each popup entry.
                final ImageView histSep = ViewStyle.drink_history_sep(getActivity());

                popupListContainer.addView(layout);
                popupListContainer.addView(histSep);

            }
        }
    }
}
