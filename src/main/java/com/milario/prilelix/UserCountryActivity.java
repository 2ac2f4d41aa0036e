/*
 * Lets the user pick a country and, where the server lists cities for it, an area, then saves both
 * and opens ACHomeActivity. With the stored isNetwork flag set, MyAsyncTaskCategory loads
 * countries via requestCountryList and catchedData, then preselects the one the response reports
 * as saved. Choosing a country with cities runs AreaAsyncTask, which fills citiesList via
 * requestArea and catchedDataArea; typing in the area field filters it into filteredCities, and
 * tapping a row sets selectedCity and selectedCityId. The register button checks these shared
 * fields and runs SaveAsyncTask, which stores the country locally and posts it via
 * saveCountryCodeAndCity.
 */
package com.milario.prilelix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.user.bl.Userbl;
import com.milario.prilelix.user.model.UserCountryServerModel;
import com.milario.prilelix.utilities.AlertDialogHelper;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.SoftKeyboardStateHelper;
import com.milario.prilelix.utilities.TypefacedButton;
import com.milario.prilelix.utilities.TypefacedEditText;
import com.milario.prilelix.utilities.UserAreaListAdapter;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.functions.NetworkSettings;
import com.milario.dryjanuary.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCountryActivity extends Activity {

    TypefacedButton countryButton;
    LinearLayout registerButton, registrationLayout, boroughLayout;
    AlertDialog.Builder dialogBuilder;
    SharedPreferences preferences;
    boolean isNetwork;
    /**
     * citiesList holds the cities of the chosen country as parsed by catchedDataArea, with an
     * Others entry appended last. filteredCities is the subset matching the area text, and list
     * row positions index into it.
     */
    JSONArray citiesList, filteredCities;
    TypefacedEditText areaEditText;
    ListView listView;
    /**
     * Parallel arrays rebuilt by loadData from one cities array, so index i in each of the three
     * describes the same city for UserAreaListAdapter.
     */
    String[] cityIds, cityNames, countryCodes;
    /**
     * selectedCountryIndex is the checked item of the country dialog, where -1 means none is
     * checked. A selectedCityId of 0 means no city, since saveCountryCodeAndCity only posts
     * citiesId when it is positive.
     */
    int selectedCountryIndex  = -1, selectedCityId = 0;
    /**
     * Both are reset on every register tap and then build the text of the validation alert.
     */
    String selectedCountryCode = null, errorMessages = "";
    int errorCount = 0;
    Bundle extras;
    RelativeLayout progressView;
    /**
     * Country code the country list response gives under selectedCountryCode.
     * MyAsyncTaskCategory.onPostExecute matches it case-insensitively against countryList to
     * preselect a country.
     */
    String savedCountryCode = null;
    /**
     * Dialog labels built from countryList in the same order, so an index picked in the dialog
     * also indexes countryList.
     */
    CharSequence[] countryNames = null;
    /**
     * Row the user tapped, or the Others entry set from the invalid-area dialog. It is null until
     * then and is reset whenever the country changes. Register requires it to be non-null whenever
     * the area section is shown.
     */
    JSONObject selectedCity = null;
    /**
     * Assigned on each register tap before they are read, so they are never unboxed while still
     * null.
     */
    Boolean countryValid, areaValid;
    /**
     * Filled by catchedData on a background thread and cleared first, so a refetch replaces the
     * entries rather than appending to them. It is read on the UI thread once
     * MyAsyncTaskCategory.onPostExecute runs.
     */
    List<UserCountryServerModel>countryList = new ArrayList<UserCountryServerModel>();

    /**
     * Walks the view tree depth first and sets enabled only on leaf views; the nested ViewGroups
     * themselves are not toggled. The tasks and the register handler call it to lock the form
     * while a request runs and to unlock it afterwards.
     */
    private void disableEnableControls(boolean enable, ViewGroup val) {

        for (int i = 0; i < val.getChildCount(); i++) {
            View child = val.getChildAt(i);
            if (child instanceof ViewGroup) {
                disableEnableControls(enable, (ViewGroup) child);
            } else {
                child.setEnabled(enable);
            }
        }
    }

    @SuppressWarnings("static-access")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //set dimensions
        CurrentStatus.checkNGetDisplayMetrics(this);
        // Screens that CurrentStatus measures as 480 pixels tall or less drop the title bar and go
        // fullscreen. requestWindowFeature has to run before setContentView, or the platform
        // throws.
        if (CurrentStatus.displayHeight <= 480) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Get the list view layout
        setContentView(R.layout.user_country_registration);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        registerButton = (LinearLayout) findViewById(R.id.btnRegister);
        countryButton = (TypefacedButton) findViewById(R.id.btnCountry);
        registrationLayout = (LinearLayout) findViewById(R.id.llRegistration);
        progressView = (RelativeLayout) findViewById(R.id.progressView);
        boroughLayout = (LinearLayout) findViewById(R.id.llBorough);
        areaEditText = (TypefacedEditText) findViewById(R.id.btnArea);
        listView = (ListView) findViewById(R.id.list);
        // Starts empty, so the area text watcher has nothing to filter until a country with cities
        // has been loaded.
        citiesList = new JSONArray();

        // Any non-null LOC_INFO extra only shows a toast asking for the location. Its value is
        // never read.
        extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.get("LOC_INFO") != null) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.LOCATION_NEEDED), Toast.LENGTH_LONG).show();
            }
        }

        // Hides the soft keyboard whenever the country button gains or loses focus.
        countryButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                SoftKeyboardStateHelper.hideSoftKeyboard(v);
            }
        });

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The flag defaults to false when it is absent. In that case nothing is fetched here, and
        // a tap on the country button with no countries loaded does nothing either.
        isNetwork = preferences.getBoolean("isNetwork", false);
        //Fetch data from cloud
        if (isNetwork) {
            new MyAsyncTaskCategory().execute();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true swallows the menu key so it has no effect here. Every other key goes to
        // the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a screen view each time the activity resumes, not only on first creation.
        GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
        googleAnalyticsTracking.googleAnalyticsActivityTracking(UserCountryActivity.this, null, "FB USER COUNTRY SCREEN");
        // A touch anywhere on the content hides the keyboard. Returning false lets the same touch
        // still reach other handlers.
        findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                SoftKeyboardStateHelper.hideSoftKeyboard(v);
                return false;
            }
        });
        // When countries are loaded, a tap opens a single-choice dialog over countryNames. When
        // none are loaded, it retries the country fetch if isNetwork is set.
        countryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the area watcher, which with cities loaded matches every
                // city (contains("") is true) and refills the list. Setting the adapter to null
                // must therefore come after this line to leave the list empty.
                areaEditText.setText("");
                listView.setAdapter(null);
                if (countryList.size() > 0) {

                    dialogBuilder = new AlertDialog.Builder(UserCountryActivity.this);
                    dialogBuilder.setTitle(getResources().getString(R.string.SELECT_COUNTRY));
                    // The dialog opens with selectedCountryIndex checked, or with nothing checked
                    // while it is still -1.
                    dialogBuilder.setSingleChoiceItems(countryNames, selectedCountryIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectedCountryIndex = which;
                            countryButton.setText(countryNames[which]);
                            dialog.cancel();

                            // which is also a valid countryList index because countryNames was
                            // built in the same order. The city choice is reset because cities
                            // belong to the previously chosen country.
                            selectedCountryCode = countryList.get(which).getCountryCode();
                            selectedCity = null;
                            selectedCityId = 0;

                            // Only countries flagged citiesAvailable show the area section and
                            // fetch cities. Otherwise the section is hidden, and register skips
                            // the area checks because they depend on boroughLayout.isShown().
                            if (countryList.get(which).isCitiesAvailable()) {
                                boroughLayout.setVisibility(View.VISIBLE);
                                if (isNetwork) {
                                    new AreaAsyncTask().execute();
                                }
                            } else {
                                boroughLayout.setVisibility(View.GONE);
                                selectedCityId = 0;
                            }
                        }
                    });

                    dialogBuilder.show();
                } else {
                    if (isNetwork) {
                        new MyAsyncTaskCategory().execute();
                    }
                }
            }
        });

        // Filters only once citiesList has entries. When the country button text is empty, every
        // city is shown unchanged. Otherwise the watcher keeps the cities whose lowercased name
        // contains the lowercased typed text; for example, typing "ON" keeps "London" because
        // "london" contains "on".
        areaEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                if (citiesList.length() > 0) {

                    String country = countryButton.getText().toString();
                    // A new array is built on every change, so the rows loaded below always line
                    // up with the current filteredCities.
                    filteredCities = new JSONArray();
                    if (country.length() == 0) {
                        filteredCities = citiesList;
                    } else {
                        for (int i = 0; i < citiesList.length(); i++) {
                            try {
                                JSONObject jsonObject1 = citiesList.getJSONObject(i);
                                String restaurantName = jsonObject1.getString("cityName").toLowerCase();
                                String userText = arg0.toString().toLowerCase();

                                if (restaurantName.contains(userText)) {
                                    filteredCities.put(jsonObject1);
                                }
                            } catch (JSONException ex) {
                                GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                                googleAnalyticsTracking.googleAnalyticsExceptionHandling(UserCountryActivity.this, ex);
                            }
                        }
                    }
                    // An empty result makes loadData clear the adapter, so text that matches no
                    // city empties the list.
                    loadData(filteredCities);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // Each tap maps a row position back to filteredCities, so the adapter must have been built
        // from that same array.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Log.d("comign to click", "Yes");
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Asks implicitly for the soft keyboard on the area field once a row is
                    // tapped.
                    imm.showSoftInput(areaEditText, InputMethodManager.SHOW_IMPLICIT);

                    selectedCity = filteredCities.getJSONObject(position);
                    // setText fires the text watcher, which refilters on the exact name and
                    // reloads the list. selectedCity is already captured by then, and clearing the
                    // adapter two lines down hides the reloaded list.
                    areaEditText.setText(selectedCity.getString("cityName"));
                    // The Others entry carries citiesId 0, so picking it leaves selectedCityId at
                    // 0 and no citiesId is posted.
                    selectedCityId = selectedCity.getInt("citiesId");
                    listView.setAdapter(null);
                } catch (JSONException ex) {
                    GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                    googleAnalyticsTracking.googleAnalyticsExceptionHandling(UserCountryActivity.this, ex);
                }


            }
        });

        // Locks the form and shows progress first, then rereads isNetwork so that a change made
        // since onCreate is honoured. Without network it unlocks again and shows the network
        // dialog.
        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                errorMessages = "";
                errorCount = 0;

                disableEnableControls(false, registrationLayout);
                registerButton.setClickable(false);
                progressView.setVisibility(View.VISIBLE);

                isNetwork = preferences.getBoolean("isNetwork", false);

                if (isNetwork) {

                    //Validations
                    countryValid = countryValidation(countryButton.getText().toString(), true);
                    areaValid = true;

                    // isShown also needs every ancestor to be visible. A valid area needs text
                    // that is neither blank nor the AREA string, and a selectedCity. Text typed
                    // but never picked from the list fails.
                    if (boroughLayout.isShown()) {
                        areaValid = false;
                        if (areaValidation(areaEditText.getText().toString(), true)) {

                            if (selectedCity != null) {
                                areaValid = true;
                            } else {
                                areaValid = false;
                            }
                        }
                    }

                    if (countryValid && areaValid) {

                        // Progress is hidden here, but SaveAsyncTask.onPreExecute shows it again
                        // and locks the form, so the controls stay disabled until the save
                        // finishes.
                        progressView.setVisibility(View.GONE);
                        new SaveAsyncTask().execute();

                    } else {

                        // Unlocks the form so the user can correct the fields, then builds the
                        // message.
                        progressView.setVisibility(View.GONE);
                        registerButton.setClickable(true);
                        disableEnableControls(true, registrationLayout);
                        String cityNotValidMessage = null;

                        // Labels are joined with " , ". For example, when both fields fail the
                        // text is COUNTRY + " , " + AREA with errorCount 2, followed by the plural
                        // REGISTRATION_VALIDATIONS text; a single failure uses the singular one.
                        if (!countryValid) {
                            errorCount = errorCount + 1;

                            if (errorMessages.length() > 0) {
                                errorMessages = errorMessages + " , " + getResources().getString(R.string.COUNTRY);
                            } else {
                                errorMessages = getResources().getString(R.string.COUNTRY);
                            }

                        }


                        if (boroughLayout.isShown()) {
                            if (!areaValidation(areaEditText.getText().toString(), true)) {

                                errorCount = errorCount + 1;

                                if (errorMessages.length() > 0) {
                                    errorMessages = errorMessages + " , " + getResources().getString(R.string.AREA);
                                } else {
                                    errorMessages = getResources().getString(R.string.AREA);
                                }
                            } else {
                                // Text is present but was not picked from the list. This message
                                // shows only when there are no blank-field errors.
                                if (selectedCity == null) {
                                    cityNotValidMessage = getResources().getString(R.string.NOT_VALID_AREA);
                                }
                            }
                        }

                        if (errorMessages.length() > 0) {
                            if (errorCount > 1) {
                                errorMessages = errorMessages + " " + getResources().getString(R.string.REGISTRATION_VALIDATIONS);
                            } else {
                                errorMessages = errorMessages + " " + getResources().getString(R.string.REGISTRATION_VALIDATION);
                            }

                            AlertDialogHelper.registrationValidationWithOK(UserCountryActivity.this, errorMessages);
                        } else if (cityNotValidMessage != null) {
                            // The dialog cannot be cancelled, so only OK closes it. OK puts the
                            // OTHERS text in the area field and resets selectedCityId, so a second
                            // register tap can pass the area check.
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(UserCountryActivity.this);

                            dialogBuilder.setMessage(cityNotValidMessage);
                            dialogBuilder.setCancelable(false);
                            dialogBuilder.setNegativeButton(
                                    getResources().getString(R.string.OK),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            areaEditText.setText(getResources().getString(R.string.OTHERS));
                                            // The Others entry, appended last to the cities, as
                                            // if it had been picked from the list.
                                            selectedCity = citiesList.optJSONObject(citiesList.length() - 1);
                                            selectedCityId = 0;
                                            dialog.cancel();


                                        }
                                    });

                            dialogBuilder.show();
                        }


                    }


                } else {
                    // Undoes the lock applied at the start of the tap before showing the network
                    // dialog.
                    progressView.setVisibility(View.GONE);
                    registerButton.setClickable(true);
                    disableEnableControls(true, registrationLayout);
                    NetworkSettings.networkCheckingDialogBox(UserCountryActivity.this);
                }


            }
        });

    }

    /**
     * With isRequiredResource false, any input passes. With it true, input fails when it is blank
     * after trimming or equals the COUNTRY string; for example, "  " trims to an empty string and
     * fails.
     */
    public boolean countryValidation(String input, boolean isRequiredResource) {
        if (isRequiredResource) {

            if (input.trim().length() == 0 || input.trim().equals(getResources().getString(R.string.COUNTRY))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same rule as countryValidation, compared against the AREA string instead.
     */
    public boolean areaValidation(String input, boolean isRequiredResource) {

        if (isRequiredResource) {

            if (input.trim().length() == 0 || input.trim().equals(getResources().getString(R.string.AREA))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The parameter shadows the field, so this shows whatever array it is given, usually
     * filteredCities. Each entry must have countryCode, cityName and citiesId; a missing key
     * raises a JSONException, which is reported to analytics. An empty array clears the list.
     */
    public void loadData(JSONArray citiesList) {

        if (citiesList.length() > 0) {
            try {

                countryCodes = new String[citiesList.length()];
                cityNames = new String[citiesList.length()];
                cityIds = new String[citiesList.length()];

                for (int i = 0; i < citiesList.length(); i++) {
                    JSONObject data = citiesList.getJSONObject(i);
                    countryCodes[i] = data.getString("countryCode");
                    cityNames[i] = data.getString("cityName");
                    cityIds[i] = data.getString("citiesId");
                    listView.setAdapter(new UserAreaListAdapter(countryCodes, cityNames, cityIds));

                }
            } catch (JSONException e) {

                GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                googleAnalyticsTracking.googleAnalyticsExceptionHandling(UserCountryActivity.this, e);

            }

        } else {
            listView.setAdapter(null);
        }

    }

    /**
     * Runs on AreaAsyncTask's background thread through requestArea. It replaces citiesList with
     * the response's citiesList and appends an Others entry that carries the current country code
     * and citiesId 0, so Others is always last. If parsing fails, citiesList keeps its previous
     * contents.
     */
    public void catchedDataArea(String inputToRead) {
        if (inputToRead != null) {
            try {
                JSONObject parentObject = new JSONObject(inputToRead);
                citiesList = parentObject.getJSONArray("citiesList");
                // Append an "Others" entry for areas that are not listed
                JSONObject others=new JSONObject();
                others.put("countryCode",selectedCountryCode);
                others.put("cityName", getResources().getString(R.string.OTHERS));
                others.put("citiesId",0);
                citiesList.put(others);

            } catch (Exception ex) {
                if (!isFinishing()) {
                    GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                    googleAnalyticsTracking.googleAnalyticsExceptionHandling(UserCountryActivity.this, ex);
                    // The alert must be shown on the UI thread because this runs in the
                    // background. It is skipped once the activity is finishing.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            new AlertDialogHelper().alertCountryInfoReq(UserCountryActivity.this);
                        }
                    });
                }

            }
        } else {
            // A null response gets the same alert as a parse failure but is not reported to
            // analytics.
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        new AlertDialogHelper().alertCountryInfoReq(UserCountryActivity.this);
                    }
                });
            }


        }
    }


    /**
     * Runs on MyAsyncTaskCategory's background thread through requestCountryList. Every entry
     * needs countryCode, countryName and a boolean citiesAvailable. A missing key stops the loop
     * and leaves countryList partly filled, because it was cleared first.
     */
    public void catchedData(String inputToRead) {
        if (inputToRead != null) {
            try {
                JSONObject parentObject = new JSONObject(inputToRead);
                JSONArray postsArray = parentObject.getJSONArray("countryList");

                countryList.clear();

                for (int i = 0; i < postsArray.length(); i++) {
                    JSONObject data = postsArray.getJSONObject(i);
                    UserCountryServerModel countryServerModel = new UserCountryServerModel();
                    countryServerModel.setCountryCode(data.getString("countryCode"));
                    countryServerModel.setCountryName(data.getString("countryName"));
                    countryServerModel.setCitiesAvailable(data.getBoolean("citiesAvailable"));
                    countryList.add(countryServerModel);
                }

                // The key must be present with a string value. Otherwise the exception path shows
                // the alert even though countryList is already filled, and savedCountryCode keeps
                // its previous value.
                savedCountryCode = (String) parentObject.get("selectedCountryCode");
            } catch (Exception ex) {
                if (!isFinishing()) {
                    GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                    googleAnalyticsTracking.googleAnalyticsExceptionHandling(UserCountryActivity.this, ex);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            new AlertDialogHelper().alertCountryInfoReq(UserCountryActivity.this);
                        }
                    });
                }

            }
        } else {
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        new AlertDialogHelper().alertCountryInfoReq(UserCountryActivity.this);
                    }
                });
            }

        }
    }


    /**
     * POSTs to the city list endpoint with the country code in the query string. The output stream
     * is opened and closed without any data, so the body is empty. max-stale allows a cached
     * response to be used when it is up to PrileLixProperties.max_catch_time seconds stale, where
     * a response cache is in use.
     */
    public void requestArea() {
        HttpURLConnection urlConnection = null;
        try {
            String countryCityListURL = "https://portal.server.example/user/cityListByCountry?countryCode=" + selectedCountryCode;
            URL url = new URL(countryCityListURL);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Content-Language", "en-US");
            urlConnection.addRequestProperty("Cache-Control", "max-stale=" + PrileLixProperties.max_catch_time);
            urlConnection.setUseCaches(true);

            // Send request
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.flush();
            wr.close();

            // Get Response
            InputStream is = urlConnection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            // readLine strips line breaks, so each line is rejoined with '\r'. The JSON parser
            // treats that as whitespace.
            while ((line = rd.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }
            rd.close();
            catchedDataArea(response.toString());

        } catch (Exception ex) {
            if (!isFinishing()) {
                GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                googleAnalyticsTracking.googleAnalyticsExceptionHandling(UserCountryActivity.this, ex);
                runOnUiThread(new Runnable() {
                    public void run() {
                        new AlertDialogHelper().alertCountryInfoReq(UserCountryActivity.this);
                    }
                });
            }
        } finally {
            // Disconnecting in finally releases the connection whether the request succeeded or
            // threw.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Same request pattern as requestArea, with no query parameter. The response goes to
     * catchedData.
     */
    public void requestCountryList() {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL("https://portal.server.example/user/countriesList");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Content-Language", "en-US");
            urlConnection.addRequestProperty("Cache-Control", "max-stale=" + PrileLixProperties.max_catch_time);
            urlConnection.setUseCaches(true);

            // Send request
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.flush();
            wr.close();

            // Get Response
            InputStream is = urlConnection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            while ((line = rd.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }
            rd.close();
            catchedData(response.toString());

        } catch (Exception ex) {
            // Unlike requestArea, the failure is reported to analytics even when the activity is
            // finishing; only the alert is skipped.
            GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
            googleAnalyticsTracking.googleAnalyticsExceptionHandling(UserCountryActivity.this, ex);
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        new AlertDialogHelper().alertCountryInfoReq(UserCountryActivity.this);
                    }
                });
            }

        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Runs on SaveAsyncTask's background thread. It posts the package name as appID, the country
     * code, the current user's uuid, the app version and, when set, the city. On a success status
     * it updates the local user record, reloads the session and opens the home screen.
     */
    public void saveCountryCodeAndCity(String countryCode, int cityId) {

        try {

            HashMap postDataParams = new HashMap<String, String>();
            postDataParams.put("appID", getApplicationContext().getPackageName());
            postDataParams.put("countryCode", countryCode);

            // Only positive ids are sent. For example, the Others entry with id 0 posts no
            // citiesId at all.
            if (cityId > 0) {
                postDataParams.put("citiesId", "" + cityId);
            }

            // A null current user model raises a NullPointerException here, which the generic
            // catch turns into the country info alert.
            postDataParams.put("uuid", MeSession.currentUserModel.getU_uuid());
            postDataParams.put("appVersion", getResources().getString(R.string.app_version));
            String responseObjectString = "";
            JSONObject responseObject = HttpRequester.HttpPostRequest(UserCountryActivity.this, "https://portal.server.example/user/saveUserLocationDetails", postDataParams, false);
            responseObjectString = responseObject.getString("status");

            // The status comparison ignores case. A response without a status key throws
            // JSONException, which leads to the alert below.
            if (responseObjectString.equalsIgnoreCase("success")) {
                Userbl userbl = new Userbl(UserCountryActivity.this);
                int updatedCount = userbl.updateCountryCodeAndCityID(countryCode, cityId);
                MeSession.checkNGetCurrentUser(getApplicationContext());

                // The home screen opens only when at least one local row was updated. With 0 rows
                // updated the screen stays open and shows no message.
                if (updatedCount > 0) {
                    Intent intent = new Intent(UserCountryActivity.this, ACHomeActivity.class);
                    startActivity(intent);
                    finish();
                }

            } else {
                // Any other status shows a toast, and it has to be posted to the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Error", 3000).show();
                    }
                });
            }

        } catch (JSONException e1) {
            GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
            googleAnalyticsTracking.googleAnalyticsExceptionHandling(UserCountryActivity.this, e1);

            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        new AlertDialogHelper().alertCountryInfoReq(UserCountryActivity.this);
                    }
                });
            }

        } catch (UnsupportedEncodingException e) {
            // An encoding failure is only reported to analytics; no dialog is shown.
            GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
            googleAnalyticsTracking.googleAnalyticsExceptionHandling(UserCountryActivity.this, e);

        } catch (Exception e) {
            e.printStackTrace();
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        new AlertDialogHelper().alertCountryInfoReq(UserCountryActivity.this);
                    }
                });
            }
        }
    }

    /**
     * onPreExecute locks the form, doInBackground saves locally and then remotely, and
     * onPostExecute unlocks the form whatever the outcome.
     */
    private class SaveAsyncTask extends AsyncTask<String, Integer, Double> {

        @Override
        protected Double doInBackground(String... params) {

            JSONObject locationObject = new JSONObject();
            try {
                locationObject.put("countryCode", selectedCountryCode);
            } catch (JSONException e) {
                GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                googleAnalyticsTracking.googleAnalyticsExceptionHandling(UserCountryActivity.this, e);
            }

            // commit writes synchronously, which is acceptable on this background thread. It runs
            // before the server save, so the local preference is set even if that save fails.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("kUSER_LOCATION", locationObject.toString());
            editor.commit();

            // Reads the selection fields at the moment this runs, not at the moment the task was
            // created.
            saveCountryCodeAndCity(selectedCountryCode, selectedCityId);


            return null;
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        /**
         * Also restores the register button that the click handler made unclickable.
         */
        protected void onPostExecute(Double result) {

            disableEnableControls(true, registrationLayout);
            registerButton.setClickable(true);
            progressView.setVisibility(View.GONE);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            disableEnableControls(false, registrationLayout);
            progressView.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Loads cities only into citiesList. The list view fills once the user types in the area
     * field.
     */
    private class AreaAsyncTask extends AsyncTask<String, Integer, Double> {

        @Override
        protected Double doInBackground(String... params) {

            try {
                requestArea();
            } catch (Exception ex) {
                GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                googleAnalyticsTracking.googleAnalyticsExceptionHandling(UserCountryActivity.this, ex);
            }
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        /**
         * Unlike SaveAsyncTask, this leaves the register button's clickable state alone.
         */
        protected void onPostExecute(Double result) {

            disableEnableControls(true, registrationLayout);
            progressView.setVisibility(View.GONE);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            disableEnableControls(false, registrationLayout);
            progressView.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Fetches the country list; the catch covers anything that escapes requestCountryList. When
     * the list is still empty, for example after a failed fetch, countryNames is left as it was,
     * and a tap on the country button retries.
     */
    private class MyAsyncTaskCategory extends AsyncTask<String, Integer, Double> {

        @Override
        protected Double doInBackground(String... params) {

            try {
                requestCountryList();

            } catch (Exception ex) {
                GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                googleAnalyticsTracking.googleAnalyticsExceptionHandling(UserCountryActivity.this, ex);
            }
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        /**
         * Runs on the UI thread. It rebuilds countryNames in countryList order and preselects the
         * entry whose code matches savedCountryCode.
         */
        protected void onPostExecute(Double result) {
            if (countryList.size() > 0) {
                int i = 0;
                countryNames = new CharSequence[countryList.size()];

                for (UserCountryServerModel countryServerModel : countryList) {
                    countryNames[i] = countryServerModel.getCountryName();

                    // equalsIgnoreCase(null) returns false, so nothing is preselected when no
                    // saved code was received.
                    if (countryServerModel.getCountryCode().equalsIgnoreCase(savedCountryCode)) {
                        selectedCountryIndex = i;
                        countryButton.setText(countryServerModel.getCountryName());
                        selectedCountryCode = savedCountryCode;

                        if (countryServerModel.isCitiesAvailable()) {
                            boroughLayout.setVisibility(View.VISIBLE);

                            if (isNetwork) {
                                // Fetches the cities of the preselected country in the same way as
                                // a manual pick in the country dialog.
                                new AreaAsyncTask().execute();
                            }

                        } else {
                            boroughLayout.setVisibility(View.GONE);
                            selectedCityId = 0;
                        }

                    }
                    i++;
                }
            }

            disableEnableControls(true, registrationLayout);
            progressView.setVisibility(View.GONE);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            disableEnableControls(false, registrationLayout);
            progressView.setVisibility(View.VISIBLE);
        }


    }


}
