/*
 * Drives a sign-up screen. A background task posts for the country list, and when the chosen
 * country has cities a second task fetches its city list. Both feed dialogs that set countryCode
 * and selectedCityId. onCreate binds views and may start the country request. onResume attaches
 * the click, search and terms listeners, and may start the notification token setup. Pressing
 * register validates every field on the UI thread, then runs userRegistrationInfo on a plain
 * thread. That method builds a JSON body and hands it to userRegistration, which posts it with the
 * device record. On success it saves the returned user locally and opens the next screen for the
 * solution type. Most flags come from the default preferences, with "isNetwork" gating every
 * request.
 */
package com.milario.prilelix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.common.FireBaseLogEvents;
import com.milario.prilelix.common.receivers.AppointmentAlarmReceiver;
import com.milario.prilelix.common.receivers.BreathalyserTestReminderAlarmReceiver;
import com.milario.prilelix.user.bl.DeviceBL;
import com.milario.prilelix.user.bl.Userbl;
import com.milario.prilelix.user.model.DeviceModel;
import com.milario.prilelix.user.model.UserCountryServerModel;
import com.milario.prilelix.user.model.UserModel;
import com.milario.prilelix.utilities.AlertDialogHelper;
import com.milario.prilelix.utilities.AreaSelectionDialog;
import com.milario.prilelix.utilities.CampaignHelper;
import com.milario.prilelix.utilities.CommonUtilities;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.ICEMessageFunction;
import com.milario.prilelix.utilities.NotificationsManager;
import com.milario.prilelix.utilities.NudgeFunctions;
import com.milario.prilelix.utilities.SoftKeyboardStateHelper;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.TypefacedButton;
import com.milario.prilelix.utilities.TypefacedEditText;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.UserAreaListAdapter;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.functions.NetworkSettings;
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
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends Activity
{
	/**
	 * Request code passed to getErrorDialog so the Play services resolution dialog reports back
	 * under this number.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String EXTRA_MESSAGE = "message";
    /**
     * Key under which storeRegistrationId writes the push token into the getGCMPreferences file,
     * and under which getRegistrationId reads it back.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Key for the app versionCode saved next to the token; getRegistrationId treats a different
     * current version as "no token".
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";  
	String logTag = "RegistrationActivity";
	private NotificationsManager mNotifications;    
	/**
	 * Set only from mNotifications.getRegistrationId(); while it is null or empty, the FCM branch
	 * of registerNotifications asks Firebase for a token.
	 */
	String registrationId = null;
	/**
	 * Provider name from CommonUtilities, compared case-insensitively against one literal to
	 * choose between the NotificationsManager path and the Firebase path.
	 */
	String notificationProvider = null;
	/**
	 * Index into countries and countryNames; -1 means nothing is selected, which
	 * setSingleChoiceItems shows as no checked item.
	 */
	int selectedCountryIndex = -1;
	
	/**
	 * Zero means no city; userRegistration only sends citiesId when this is above 0, so picking
	 * the appended "others" entry (id 0) sends none.
	 */
	int selectedCityId = 0;
	
	SharedPreferences preferences;
	/**
	 * Cached copy of the "isNetwork" preference, re-read in onCreate, in onResume and on each
	 * register press.
	 */
	boolean networkAvailable;
	
	/**
	 * Country currently chosen; used as the query value in requestArea, in the "others" entry, in
	 * the registration params and in the saved location JSON.
	 */
	String countryCode = null ;
	/**
	 * Country code the server reports as preselected; onPostExecute of the country task checks the
	 * matching entry when it finds it.
	 */
	String savedCountryCode = null ;
	
	// registration fields
	
	CheckBox termsCheckBox ;
	/**
	 * Acts as the register button; it is made unclickable while a request or validation is pending
	 * and made clickable again on every failure path.
	 */
	LinearLayout registerLayout ;
	TypefacedEditText firstNameField,lastNameField,emailField,passwordField,confirmPasswordField,postCodeField;
	TypefacedButton termsButton;

	AtomicInteger msgId = new AtomicInteger();
	SharedPreferences defaultPreferences;
	/**
	 * Token written by registerInBackground from its worker thread.
	 */
	String fcmToken=null;

	RelativeLayout progressView;
	
	/**
	 * Reset at the start of each register press, then built into a comma-separated list of failing
	 * field labels.
	 */
	String errorMessage="";
	/**
	 * Code of the first failing text field: 1 first name, 2 last name, 3 email, 4 password, 5
	 * confirm password, 6 post code, 0 none. The focus switch maps these codes back to views.
	 */
	int firstErrorField = 0 ;
	int errorCount = 0;
	
	// country selection listing
	
	List<UserCountryServerModel> countries=new ArrayList<UserCountryServerModel>();
	AlertDialog.Builder countryDialogBuilder;
	/**
	 * Display names in the same order as countries, so a dialog index selects the same entry in
	 * both.
	 */
	CharSequence countryNames[] = null;
	
	// city list
	
	JSONArray citiesList;
	/**
	 * Parallel arrays built by loadData, one slot per filtered city, given to the list adapter.
	 */
	String cityNames[],cityIds[],countryCodes[];
	LinearLayout boroughLayout;
	
	// area selection dialog
	
	AreaSelectionDialog areaDialog;
	TypefacedButton countryButton, areaButton;
	ListView areaListView;
	TypefacedEditText areaSearchField;
	TypefacedTextView titleTextView,registerTextView;
	
	JSONObject selectedCity = null;
	/**
	 * The list currently shown in the area dialog; item clicks index into it, so it must stay the
	 * array loadData last rendered.
	 */
	JSONArray filteredCities;	
	
	// Validation
	
	boolean firstNameValid, lastNameValid, emailValid, passwordValid, confirmPasswordValid, passwordsMatch,passwordLengthValid , countryValid , areaValid;
	
    CheckBox createFundraisingCheckBox;
    CheckBox emailSubscribeCheckBox;

	/**
	 * Binds the views, scales text for small screens, checks notification support and starts the
	 * country request when the network flag is set. The button, search and terms listeners are
	 * attached later, in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CurrentStatus.checkNGetDisplayMetrics(this);
		// Screens 480 pixels tall or less lose the title bar and go full screen.
		// requestWindowFeature must run before setContentView, or the platform throws.
		if(CurrentStatus.displayHeight<=480)
        {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.user_registration_dj2);

        // Relaxes StrictMode for this thread so disk and network work on it is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
	
	termsCheckBox = (CheckBox)this.findViewById(R.id.cbTerms);
	preferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	
	LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.llRegistration);
	
	registerLayout = (LinearLayout) this.findViewById(R.id.btnRegister);
	
	firstNameField = (TypefacedEditText) this.findViewById(R.id.txtFirstName);
	lastNameField = (TypefacedEditText) this.findViewById(R.id.txtLastName);
	emailField = (TypefacedEditText) this.findViewById(R.id.txtEmail);
	passwordField = (TypefacedEditText) this.findViewById(R.id.txtPassword);
	confirmPasswordField = (TypefacedEditText) this.findViewById(R.id.txtConfirmPassword);
	postCodeField = (TypefacedEditText) this.findViewById(R.id.txtPostCode);

	
	termsButton = (TypefacedButton) this.findViewById(R.id.btnTerms);
	
	progressView = (RelativeLayout) this.findViewById(R.id.progressView);
	
	titleTextView = (TypefacedTextView) this.findViewById(R.id.txtRegTitle);
	registerTextView = (TypefacedTextView) this.findViewById(R.id.txtRegister);
	
	
	// area & country selection
	
	countryButton = (TypefacedButton) this.findViewById(R.id.btnCountry);
	areaButton = (TypefacedButton) this.findViewById(R.id.btnArea);
	boroughLayout = (LinearLayout) this.findViewById(R.id.llBorough);
	
	// area dialog box
	  
	areaDialog = new AreaSelectionDialog(RegistrationActivity.this);
	areaDialog.setCancelable(true);
	areaDialog.setCanceledOnTouchOutside(true);
	
	areaSearchField = (TypefacedEditText) areaDialog.findViewById(R.id.btnAreaSearch);
	areaListView = (ListView) areaDialog.findViewById(R.id.list);
	
	// Starts empty so the search watcher skips filtering until a city list has arrived.
	citiesList = new JSONArray();
	
	// user registration
	
	if(CurrentStatus.displayDensity<=1.5)
	{
		firstNameField.setTextSize(14);
		lastNameField.setTextSize(14);
		emailField.setTextSize(14);
		passwordField.setTextSize(14);
		confirmPasswordField.setTextSize(14);
		postCodeField.setTextSize(14);
		
		termsButton.setTextSize(14);
		titleTextView.setTextSize(18);
		registerTextView.setTextSize(12);
	}
	mNotifications = NotificationsManager.getInstance(this);

	// A missing service is only logged; the screen still continues and registerNotifications is
	// still attempted later.
	if (mNotifications.getSupportedService()==NotificationsManager.SupportedNotificationServices.None) 
		{
		Log.i(logTag, "Not supported.");
	    }
	mNotifications.checkManifest();
	
	notificationProvider = CommonUtilities.getNotificationProvider(RegistrationActivity.this);
	
	// area button listener
	
	countryButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			SoftKeyboardStateHelper.hideSoftKeyboard(v);
		}
	});
	
	areaButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			SoftKeyboardStateHelper.hideSoftKeyboard(v);
		}
	});
	
	// internet availability checking

	preferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	// Requests are only made when this flag is true; without it the user has to reach the country
	// list through the country button.
	networkAvailable = preferences.getBoolean("isNetwork", false);
	
	if(networkAvailable)
	{
		new MyAsyncTaskCategory().execute();
	}
	
	// These two checkboxes exist only for this solution type and stay null otherwise. Every later
	// read of them sits behind the same isDryJanuary check.
	if (SolutionType.isDryJanuary(this)){
        createFundraisingCheckBox = (CheckBox) findViewById(R.id.cb_createFundraisingPage);
        emailSubscribeCheckBox = (CheckBox) findViewById(R.id.ur_email_subscribe_cb);
    }
	
    ImageButton backButton = (ImageButton) this.findViewById(R.id.ib_regBackButton);
    
    // Routes the on-screen back arrow through onBackPressed so both paths go to LoginActivity.
    backButton.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	});

	
}

/**
 * Returns true only when Play services report SUCCESS. A user-recoverable error shows the platform
 * dialog, and any other error finishes the activity; both cases return false.
 */
private boolean checkPlayServices() {
    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
    if (resultCode != ConnectionResult.SUCCESS) {
        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                    PLAY_SERVICES_RESOLUTION_REQUEST).show();
        } else {
            Log.i(logTag, "This device is not supported.");
            finish();
        }
        return false;
    }
    return true;
}


/**
 * Runs requestCountryList off the UI thread while the progress view is shown. onPostExecute then
 * rebuilds countryNames on the UI thread and preselects the saved country.
 */
private class MyAsyncTaskCategory extends AsyncTask<String, Integer, Double>{

    @Override
    protected Double doInBackground(String... params) {
        try {

            requestCountryList();
            
        } catch (Exception e) {

            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(RegistrationActivity.this, e);
        }

        return null;
    }
    
	@Override
	protected void onPostExecute(Double result) { 
		
		// With an empty list, countryNames keeps its previous value and only the progress view is
		// hidden.
		if(countries.size()>0)
		{	
			countryNames = new CharSequence[countries.size()];
			int i=0;

            for(UserCountryServerModel country:countries) 
			{
                countryNames[i] = country.getCountryName();
				
                // equalsIgnoreCase(null) is false, so nothing is preselected when the server gave
                // no code; a saved "gb" matches an entry "GB".
                if(country.getCountryCode().equalsIgnoreCase(savedCountryCode))
                {
                	selectedCountryIndex = i;
                	countryButton.setText(country.getCountryName());
					countryCode = savedCountryCode ;
	                // A preselected country with cities shows the area row and fetches its cities
	                // using the countryCode just set; one without cities hides the row and clears
	                // the city id.
	                if(countries.get(i).isCitiesAvailable())
	                {
	                    boroughLayout.setVisibility(View.VISIBLE);
	                    if(networkAvailable)
	                    {
	                    	new AreaAsyncTask().execute();
	            	    }
                    }
	                else
	                {
	                    boroughLayout.setVisibility(View.GONE);
	                    selectedCityId = 0 ;
	                }
                }
                i++;
            }
				
		}
		
		progressView.setVisibility(View.GONE);
		
	}
		
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressView.setVisibility(View.VISIBLE);
	}

    @Override
    protected void onProgressUpdate(Integer... values) {
    }
}

/**
 * Posts an empty form body and joins the response lines with '\r', then hands the text to
 * catchedData. Runs on a worker thread. Any failure is reported to analytics and shows the country
 * info alert, but only while the activity is not finishing.
 */
public  void requestCountryList()
{
    HttpURLConnection connection = null;
    DataOutputStream outputStream = null;
    InputStream inputStream = null;

    int max_catch_time = PrileLixProperties.max_catch_time;
    String urlStr = "https://portal.vendor.example/user/countriesList";

    try
    {
        URL url = new URL(urlStr);
        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");

        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Content-Language", "en-US");
        // With caching enabled, this header lets a stored response up to max_catch_time seconds
        // stale be reused when an HTTP response cache is installed.
        connection.addRequestProperty("Cache-Control", "max-stale=" + max_catch_time);
        connection.setUseCaches(true);

        connection.setDoInput(true);
        connection.setDoOutput(true);

        // Send request
        outputStream = new DataOutputStream(connection.getOutputStream());
        outputStream.flush();
        outputStream.close();
        outputStream = null;

        // Get Response
        inputStream = connection.getInputStream();
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        StringBuffer response = new StringBuffer();
        while((line = rd.readLine()) != null)
        {
            response.append(line);
            response.append('\r');

        }
        rd.close();

        catchedData(response.toString());
    }
    catch (Exception e)
    {
        if(!isFinishing())
        {
        	new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(RegistrationActivity.this, e);
            // Dialogs must be shown on the UI thread, and this method runs on the task's worker
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialogHelper alertDialogHelper = new AlertDialogHelper();
                    alertDialogHelper.alertCountryInfoReq(RegistrationActivity.this);
                }
            });
        }
    }
    finally
    {
        // Disconnects in finally, so the connection is released on both success and failure.
        if(connection!=null)
        {
            connection.disconnect();
        }
    }
}	

/**
 * Expects {"countryList":[{"countryCode":"GB","countryName":"United
 * Kingdom","citiesAvailable":true}],"selectedCountryCode":"GB"}. It rebuilds countries and sets
 * savedCountryCode; any parse error leads to the country info alert.
 */
public void catchedData(String responseStr)
{
	if(responseStr != null)
	{
		try
		{
	        JSONObject responseObj = new JSONObject(responseStr);
	        JSONArray countriesArray =  responseObj.getJSONArray("countryList");
	        // Cleared first so a repeat request does not duplicate entries; a parse error later in
	        // the loop leaves only the entries added before it.
	        countries.clear();
	        for(int i=0;i<countriesArray.length();i++)
	        {
	        	JSONObject c = countriesArray.getJSONObject(i);
	        	
	        	UserCountryServerModel userCountryServerModel = new UserCountryServerModel();
	        	
	        	userCountryServerModel.setCountryCode(c.getString("countryCode"));
	        	userCountryServerModel.setCountryName(c.getString("countryName"));	        	
				userCountryServerModel.setCitiesAvailable(c.getBoolean("citiesAvailable"));
	            
	        	countries.add(userCountryServerModel);
	        }
	        // get returns JSONObject.NULL for a JSON null, and the cast then throws
	        // ClassCastException; a missing key throws JSONException. Both reach the catch below.
	        savedCountryCode = (String)responseObj.get("selectedCountryCode");
	        
		}
	    catch (Exception e) 
	    {
	    	new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(RegistrationActivity.this, e);
	   		if(!isFinishing())
		    {
		        runOnUiThread(new Runnable() 
		        {
		            @Override
		            public void run()
		            {
		                AlertDialogHelper alertDialogHelper = new AlertDialogHelper();
		                alertDialogHelper.alertCountryInfoReq(RegistrationActivity.this);	         
		            }
		        });
		    }
		}
		
	}
    else
    {
        // A null response gets the same alert as a parse failure, but without an analytics report.
        if(!isFinishing())
        {
            runOnUiThread(new Runnable() 
            {
                @Override
                public void run()
                {
                    AlertDialogHelper alertDialogHelper = new AlertDialogHelper();
                    alertDialogHelper.alertCountryInfoReq(RegistrationActivity.this);
                }
            });
        }
    }
}

/**
 * Shows the progress view while requestArea runs on a worker thread. The result lands in
 * citiesList; the list view itself is only filled through loadData, called by the search watcher.
 */
private class AreaAsyncTask extends AsyncTask<String, Integer, Double>{

    @Override
    protected Double doInBackground(String... params) {
        try {

            requestArea();
            
        } catch (Exception e) {

        	new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(RegistrationActivity.this, e);
        }

        return null;
    }
    
	@Override
	protected void onPostExecute(Double result) { 

       progressView.setVisibility(View.GONE);
		
	}
		
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressView.setVisibility(View.VISIBLE);
	}

    @Override
    protected void onProgressUpdate(Integer... values) {
    }
}

/**
 * Same empty-body POST as requestCountryList, with the country in the query string: countryCode
 * "GB" gives ?countryCode=GB, and a null countryCode is concatenated as the text "null".
 */
public  void requestArea()
{
    HttpURLConnection connection = null;
    DataOutputStream outputStream = null;
    InputStream inputStream = null;

    int max_catch_time = PrileLixProperties.max_catch_time;
    String urlStr = "https://portal.vendor.example/user/cityListByCountry?countryCode=" + countryCode;

    try
    {
        URL url = new URL(urlStr);
        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");

        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Content-Language", "en-US");
        connection.addRequestProperty("Cache-Control", "max-stale=" + max_catch_time);
        connection.setUseCaches(true);

        connection.setDoInput(true);
        connection.setDoOutput(true);

        // Send request
        outputStream = new DataOutputStream(connection.getOutputStream());
        outputStream.flush();
        outputStream.close();
        outputStream = null;

        // Get Response
        inputStream = connection.getInputStream();
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        StringBuffer response = new StringBuffer();
        while((line = rd.readLine()) != null)
        {
            response.append(line);
            response.append('\r');
        }
        rd.close();

        catchedDataArea(response.toString());
    }
    catch (Exception e)
    {
        // Here the analytics report is sent even while finishing; only the alert is skipped then.
        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(RegistrationActivity.this, e);
        if(!isFinishing())
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialogHelper alertDialogHelper = new AlertDialogHelper();
                    alertDialogHelper.alertCountryInfoReq(RegistrationActivity.this);
                }
            });
        }
    }
    finally
    {
        if(connection!=null)
        {
            connection.disconnect();
        }
    }
}	

/**
 * Replaces citiesList with the server's "citiesList" array and appends an entry named by
 * R.string.OTHERS with citiesId 0. Three server cities give four entries, and picking the last one
 * leaves selectedCityId at 0.
 */
public void catchedDataArea(String responseStr) 
{
	if(responseStr != null)
	{
		try
		{
	        JSONObject responseObj = new JSONObject(responseStr);
	        // If the key is missing, getJSONArray throws before the assignment, so citiesList
	        // keeps whatever it held before.
	        citiesList  =  responseObj.getJSONArray("citiesList");
            
            // add an "others" entry at the end of the city list
			JSONObject newObj = new JSONObject();
            newObj.put("countryCode", countryCode);
            newObj.put("cityName", getResources().getString(R.string.OTHERS));
            newObj.put("citiesId", 0);
            citiesList.put(newObj);
		}
	    catch (Exception e) 
	    {
	    	new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(RegistrationActivity.this, e);
	   		if(!isFinishing())
		    {
		        runOnUiThread(new Runnable() 
		        {
		            @Override
		            public void run()
		            {
		                AlertDialogHelper alertDialogHelper = new AlertDialogHelper();
		                alertDialogHelper.alertCountryInfoReq(RegistrationActivity.this);	         
		            }
		        });
		    }
		}
		
	}
    else
    {
        if(!isFinishing())
        {
            runOnUiThread(new Runnable() 
            {
                @Override
                public void run()
                {
                    AlertDialogHelper alertDialogHelper = new AlertDialogHelper();
                    alertDialogHelper.alertCountryInfoReq(RegistrationActivity.this);
                }
            });
        }
    }
}

/**
 * Turns a JSON city array into three parallel string arrays and sets a fresh adapter on the area
 * list; an empty array clears the list by setting a null adapter.
 */
public void loadData(JSONArray cities)
{
	if(cities.length()>0)
	{
		try
		{
			countryCodes = new String[cities.length()];
			cityNames = new String[cities.length()];
			cityIds = new String[cities.length()];
			for(int i=0;i<cities.length();i++)
			{
				JSONObject city = cities.getJSONObject(i);
				countryCodes[i] = city.getString("countryCode");
				cityNames[i] = city.getString("cityName");
				// org.json getString converts a numeric id to text, so an id of 0 becomes "0".
				cityIds[i] = city.getString("citiesId");
				areaListView.setAdapter(new UserAreaListAdapter(countryCodes, cityNames, cityIds));
			}
		}
		catch (JSONException e)
		{
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(RegistrationActivity.this, e);
		}
	}
	else
	{
		// Clearing the adapter leaves the list empty when the search matches nothing.
		areaListView.setAdapter(null);
	}
}
	
@Override
public boolean onCreateOptionsMenu(Menu menu) {
	getMenuInflater().inflate(R.menu.alco_change_main, menu);
	return true;
}
/**
 * Swallows the hardware menu key by returning true; every other key goes to the default handling.
 */
@Override
  public boolean onKeyDown(int keyCode, KeyEvent event){ 
      if (keyCode == KeyEvent.KEYCODE_MENU){
      return true;
      }
      else{
      return super.onKeyDown(keyCode, event);
      }
      }


/**
 * Chooses the token path by provider. One branch works through NotificationsManager. The other
 * asks Firebase for a token whenever registrationId is still null or empty. Any exception,
 * including a null notificationProvider, is only printed.
 */
protected void registerNotifications() 
{
	try {

		if (notificationProvider.equalsIgnoreCase("nokia")) 
		{
			String senderId = CommonUtilities.getSenderId(this);

			registrationId = mNotifications.getRegistrationId();
			// With a stored id, the id is placed on the clipboard under the label "RID" and
			// nothing is re-registered.
			if (registrationId != null && !registrationId.isEmpty()) 
			{

				// Registering Clipboard service
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

				// Set Primary Clip and pile up data on clipboard
				ClipData clip = ClipData.newPlainText("RID", registrationId);
				clipboard.setPrimaryClip(clip);
			} 
			else 
			{
				// Registers on the calling thread, reads the id, then starts
				// registerInBackgroundNokia, which repeats the check off the UI thread.
				mNotifications.register();
		        registrationId = mNotifications.getRegistrationId();
		        registerInBackgroundNokia();
			}
		} 
		else 
		{
			Log.i(logTag, "FCM: " + registrationId);
	        if (registrationId == null || registrationId.isEmpty()) 
	        {
	            registerInBackground();
	        } 
		}
	} 
	catch (Exception e) 
	{
		e.printStackTrace();
	}
}

/**
 * Fetches the Firebase token off the UI thread. storeRegistrationId runs on success and in the
 * catch block alike, so the device record is written even when the token is null.
 */
private void registerInBackground() 
{
	new AsyncTask<Object, Object, Object>() {
		@Override
		protected Object doInBackground(Object... params) {
			String msg = "";
			try {
				FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
	            fcmToken = instanceID.getToken();
				
				msg = "Device registered, registration ID=" + fcmToken ;

				storeRegistrationId(getApplicationContext(), fcmToken);
			} catch (Exception ex) {
				msg = "Error :" + ex.getMessage();
				storeRegistrationId(getApplicationContext(), fcmToken);
			}
			return msg;
		}
	    }.execute(null, null, null);
}

/**
 * Reads the NotificationsManager id on a worker thread and registers once more only if it is still
 * null or empty.
 */
private void registerInBackgroundNokia() {
	new AsyncTask<Object, Object, Object>() {
		@Override
		protected Object doInBackground(Object... params) {
	        registrationId = mNotifications.getRegistrationId();
	        if (registrationId == null || registrationId.isEmpty()) {
	    		Log.i(logTag, "No registration ID stored.");
	        	mNotifications.register();
				registrationId = mNotifications.getRegistrationId();
			}
			return registrationId;
	    }
	}.execute(null, null, null);
}

/**
 * Opens a private preferences file named after ACHomeActivity's simple class name, so any code
 * using that name reads the same token and version keys.
 */
private SharedPreferences getGCMPreferences(Context context) {
	return getSharedPreferences(ACHomeActivity.class.getSimpleName() , Context.MODE_PRIVATE);
}

/**
 * Returns the installed versionCode, or 0 for a null context; a missing package surfaces as a
 * RuntimeException.
 */
private static int getAppVersion(Context context) {
    if(context != null){
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        throw new RuntimeException("Could not get package name: " + e);
	    }
    }
    return 0;
}

/**
 * Returns "" when no token is stored or when the stored version differs from the current one. A
 * stored token without a version reads as Integer.MIN_VALUE and so counts as changed; saved 12
 * against current 13 also yields "".
 */
private String getRegistrationId(Context context) {
	
	final SharedPreferences prefs = getGCMPreferences(getApplicationContext());
    String registrationId = prefs.getString(PROPERTY_REG_ID, "");
	    if (registrationId.isEmpty()) {
	        Log.i(logTag, "Registration not found.");
	        return "";
	    }
	    // Check if app was updated; if so, it must clear the registration ID
	    // since the existing regID is not guaranteed to work with the new
	    // app version.
	    int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
	            Integer.MIN_VALUE);
	    int currentVersion = getAppVersion(context);
	    if (registeredVersion != currentVersion) {
	        Log.i(logTag, "App version changed.");
	        return "";
	    }
	    return registrationId;
}

/**
 * Saves the token and app version with a blocking commit, then builds a DeviceModel and passes it
 * to DeviceBL.addDeviceInfo. The model holds the platform label, SDK level, phone type,
 * ANDROID_ID, the token and an empty string. userRegistration calls this with a null token to make
 * sure a device record exists before it reads the sync JSON.
 */
private void storeRegistrationId(Context context, String regId) {
	final SharedPreferences prefs = getGCMPreferences(context);
	int appVersion = getAppVersion(context);
	Log.i(logTag, "Saving regId on app version " + appVersion);
	SharedPreferences.Editor editor = prefs.edit();
	editor.putString(PROPERTY_REG_ID, regId);
	editor.putInt(PROPERTY_APP_VERSION, appVersion);
	editor.commit();
	
	// Prefixing "" turns a null ANDROID_ID into the text "null" instead of throwing later.
	String android_id = "" + Settings.Secure.getString(this
			.getApplicationContext().getContentResolver(),
			Settings.Secure.ANDROID_ID);
	try {
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String devicePhoneType = null;
		// GSM, CDMA and SIP get their own labels; PHONE_TYPE_NONE and any other value fall to
		// "unknown".
		switch (telephonyManager.getPhoneType()) {
		case TelephonyManager.PHONE_TYPE_GSM:
			devicePhoneType = "GSM";
			break;
		case TelephonyManager.PHONE_TYPE_CDMA:
			devicePhoneType = "CDMA";
			break;
		case TelephonyManager.PHONE_TYPE_SIP:
			devicePhoneType = "SIP";
			break;
		case TelephonyManager.PHONE_TYPE_NONE:
		default:
			devicePhoneType = "unknown";
			break;
		}

		String devicePlatform = "Android";
		
		// The device platform label follows the same provider check as registerNotifications.
		if (notificationProvider.equalsIgnoreCase("nokia")) 
		{
			devicePlatform = "Nokia_Android";
		}
		
		DeviceModel deviceModel = new DeviceModel(devicePlatform,
				"" + android.os.Build.VERSION.SDK_INT, devicePhoneType,
				android_id, regId, "");

		DeviceBL deviceBL = new DeviceBL(this);
		deviceBL.addDeviceInfo(deviceModel, getApplicationContext());

	} catch (Exception e) { 
		new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
		RegistrationActivity.this, e); 
		}
		
}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Calls finish() after super.onDestroy().
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Starts screen tracking and attaches the touch, country, area, search, list, terms and
	 * register listeners. It may re-request the country list and set up the notification token.
	 * Because it runs on every resume, the listeners are attached again each time.
	 */
	@Override
	public void onResume()
	{
		super.onResume();


		GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
		googleAnalyticsTracking.googleAnalyticsActivityTracking(RegistrationActivity.this,null,"REGISTRATION SCREEN");
		
		// hide keyboard on start
		
				View container = this.findViewById(android.R.id.content);
				// Touching the root content hides the keyboard; returning false lets the touch
				// continue to the view underneath.
				container.setOnTouchListener(new View.OnTouchListener() {
	    			   @Override
	    			   public boolean onTouch(View v, MotionEvent event) {
	    			       SoftKeyboardStateHelper.hideSoftKeyboard(v);
	    			       return false;
	    			   }
	    			});
		
		// internet availability checking
		
		preferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		networkAvailable = preferences.getBoolean("isNetwork", false);
		
		if(networkAvailable)
		{
			// Retries the country request only when nothing has been loaded yet.
			if(countries.size()<=0)
			{
				new MyAsyncTaskCategory().execute();
			}
		}
		
		countryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Opening the picker clears the area text and list first, so they stay cleared
				// even if the dialog is dismissed without a choice.
				areaButton.setText("");
				areaListView.setAdapter(null);
				
				if(countries.size()>0)
				{
					countryDialogBuilder = new AlertDialog.Builder(RegistrationActivity.this);
			        countryDialogBuilder.setTitle(getResources().getString(R.string.SELECT_COUNTRY));
			        // which indexes both countryNames and countries. A pick sets countryCode,
			        // resets selectedCityId to 0, then shows the area row and fetches cities, or
			        // hides the row, depending on citiesAvailable.
			        countryDialogBuilder.setSingleChoiceItems(countryNames, selectedCountryIndex, new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			                
			            	selectedCountryIndex = which;
			            	countryButton.setText(countryNames[which]);
							dialog.cancel();
							countryCode = countries.get(which).getCountryCode();
							selectedCityId = 0 ;
			                if(countries.get(which).isCitiesAvailable())
			                {
			                    boroughLayout.setVisibility(View.VISIBLE);
			                    if(networkAvailable)
			                    {
			                    	new AreaAsyncTask().execute();
			            	    }
			                }
			                else
			                {
			                    boroughLayout.setVisibility(View.GONE);
			                    selectedCityId = 0 ;
			                }
			            }
			        });
			        countryDialogBuilder.show();
				}
				else
				{
					// With no countries loaded, a tap retries the request; this path does not
					// check the network flag.
					new MyAsyncTaskCategory().execute();
				}
			}
		});
		
		areaButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The search is cleared before showing, so the dialog opens unfiltered.
				areaSearchField.setText("");
				areaDialog.show();
			    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			    // Width and height are changed on a copy of the dialog's current attributes, so
			    // its other window settings are kept. The copy is applied after show().
			    lp.copyFrom(areaDialog.getWindow().getAttributes());
			    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

			    //Then attach the layout to the dialog window
			    areaDialog.getWindow().setAttributes(lp);
			    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.showSoftInput(areaSearchField, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		
		areaSearchField.addTextChangedListener(new TextWatcher() {
    		
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) 
            {
            	// Filtering runs only once a city list exists. An empty query shows the whole
            	// list; otherwise it keeps cities whose lowercased name contains the lowercased
            	// query, so "lon" keeps both "London" and "Barcelona".
            	if(citiesList.length()>0)
                {
	                String searchStr=areaSearchField.getText().toString();
					filteredCities = new JSONArray();
	                
	                if(searchStr.length()==0)
	                {
						// Points at the same array as citiesList rather than a copy, so item
						// positions index the full list.
						filteredCities = citiesList;
	                }
	                else{
	                    for(int i=0;i<citiesList.length();i++)
	                    {
	                    	try 
		                    {
	                    		JSONObject city=citiesList.getJSONObject(i);
			                    String cityName=city.getString("cityName").toLowerCase();
			                    String constraint=s.toString().toLowerCase();
			                    if(cityName.contains(constraint))
			                    {
			                    	filteredCities.put(city);
			                    }
		                    }
		                    catch (JSONException e)
		                    {
		                    	new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(RegistrationActivity.this, e);
		                    }
	                    }
	                }
	                loadData(filteredCities);
            	}
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) 
            {
            	            		
            }
            
            @Override
            public void afterTextChanged(Editable s) 
            {
            	
            }
        });

		// position indexes filteredCities, the array loadData last rendered. The click closes the
		// dialog, shows the city name, stores its id (0 for "others") and clears the list.
		areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		   	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) 
		    {
		    	Log.d("comign to click", "Yes");
		        try 
		        {
		        	// dialog box dismiss the soft keyboard	
		        	
		        	areaDialog.cancel();
		        	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.showSoftInput(areaButton, InputMethodManager.SHOW_IMPLICIT);

		            selectedCity = filteredCities.getJSONObject(position);
		            areaButton.setText(selectedCity.getString("cityName"));
		            selectedCityId = selectedCity.getInt("citiesId"); 
		            areaListView.setAdapter(null);
		        }
		        catch (JSONException e)
		        {
		        	new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(RegistrationActivity.this, e);
		        }
			}
		});
		
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		 
		 // The token setup runs when no device model is loaded, or when the model has an empty but
		 // non-null registration id; a model with a null id skips it.
		 if (networkAvailable) { // Register only when the network available.
	        	
	    	 	DeviceModel deviceModel = MeSession.currentDeviceModel;
	    	 	
	    	 	if(deviceModel == null){
	        		registerNotifications();
	        	}else{
	        		if(deviceModel!=null && deviceModel.getRegistrationId()!=null && deviceModel.getRegistrationId().length()==0){
	            		registerNotifications();
	            	}
	        	}	
	    	}else{
	    		NetworkSettings.networkCheckingDialogBoxRegistration(this);
	    	}
		
		// terms and condition start
		
		termsButton.setOnClickListener(new View.OnClickListener() {
			@Override
	    	public void onClick(View view) 
            {
				// Shows the terms page in a WebView inside a dialog. The page depends on the
				// solution type, checked in order: isDryJanuary, isiGoDry, isClinical, then a
				// default page.
				FireBaseLogEvents.loggingEvent("Terms_And_Conditions",null);
				AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(
						RegistrationActivity.this, android.R.style.Theme_Holo_Light_Dialog));

				RelativeLayout container = new RelativeLayout(RegistrationActivity.this);

				WebView wv = new WebView(RegistrationActivity.this);
				String url ;
				if (SolutionType.isDryJanuary(RegistrationActivity.this)) {
							url = "https://portal.vendor.example/dryjanuary/terms-conditions/"; 
						}else if (SolutionType.isiGoDry(RegistrationActivity.this)) {
							url = "https://portal.vendor.example/igodry/terms-conditions/"; 
						}else if (SolutionType.isClinical(RegistrationActivity.this)) {
							url = "https://portal.vendor.example/clinical/terms-conditions"; 
						}else {
							url = "http://www.product.example/terms-conditions/"; 
						}
				wv.loadUrl(url);

				container.addView(wv);
				final RelativeLayout containerLayout = container;
				final WebView webView = wv;
				ViewTreeObserver vto = container.getViewTreeObserver(); 
			    // The listener sets the container and WebView to fill the dialog once they have
			    // layout params from being added to a parent; it stays registered and runs on
			    // every layout pass.
			    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			        @Override
			        public void onGlobalLayout() { 
			        	containerLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			        	containerLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			        	webView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			        	webView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			        } 
			    }); 

				alert.setView(container);

				// Accepting ticks the terms checkbox and declining unticks it; the register press
				// requires it to be ticked.
				alert.setPositiveButton(
						R.string.ACCEPT_TEXT,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								termsCheckBox.setChecked(true);
								dialog.cancel();
							}
						});
				alert.setNegativeButton(R.string.decline,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								termsCheckBox.setChecked(false);
							 dialog.cancel();
							}
						});
				alert.show();
            }
        });
		
		// Resets the error state, may start the token setup, then disables the button and shows
		// progress before validating. Each failure path re-enables the button and hides the
		// progress view.
		registerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) 
            {
            	errorMessage="";
            	firstErrorField = 0 ;
            	errorCount=0;
            	
            	// Get registration id if its null.
            	DeviceModel deviceModel = MeSession.currentDeviceModel;
        	 	
            	if(deviceModel == null){
	        		registerNotifications();
	        	}else{
	        		if(deviceModel!=null && deviceModel.getRegistrationId()!=null && deviceModel.getRegistrationId().length()==0){
	            		registerNotifications();
	            	}
	        	}
            	
                
            	// progress bar
            	
            	registerLayout.setClickable(false);
            	progressView.setVisibility(View.VISIBLE);
            	
                networkAvailable = preferences.getBoolean("isNetwork", false);
                if(networkAvailable)
                {
                	// user details validation
                    
                	firstNameValid = nameValidation(firstNameField.getText().toString(),50,true);
                	lastNameValid = nameValidation(lastNameField.getText().toString(),50,true);
                	emailValid = isEmailValid(emailField.getText().toString());
                    
                	passwordValid = nameValidation(passwordField.getText().toString(),50,true);
                	confirmPasswordValid = nameValidation(confirmPasswordField.getText().toString(),50,true);
                	passwordsMatch =  passwordValidation(passwordField.getText().toString(),confirmPasswordField.getText().toString());
                	
                	// password length and combination validation
                	passwordLengthValid = passwordLengthValidation(passwordField.getText().toString());
                	
                	// Country and area validation 
                	countryValid = countryValidation(countryButton.getText().toString(), true);
                	
                	// The area is required only while the area row is shown, and isShown also
                	// needs every ancestor to be visible.
                	areaValid = true;
                	if(boroughLayout.isShown())
                	{
                		areaValid = false;
	                	if(!areaValidation(areaButton.getText().toString(),true))
	                	{
	                		areaValid = false; 
	                	}
	                	else
	                	{
	                		areaValid = true;
                		}
                	}
                	
	                // When every check passes, registration runs on a new thread because it does
	                // network I/O. The button stays disabled; responseAlert re-enables it if a
	                // message comes back.
	                if( firstNameValid&&lastNameValid&& emailValid && passwordValid && passwordsMatch && confirmPasswordValid && passwordLengthValid &&termsCheckBox.isChecked() && countryValid && areaValid)
	                {
	                	new Thread()
	                	{
							public void run()
	    	                {
								try
				            	{
				            		userRegistrationInfo();
				            	}
								catch (Exception e)
								{
									new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(RegistrationActivity.this, e);
								}
	    	                }
	                	}.start();
	                }
	                else
	                {
                        progressView.setVisibility(View.GONE);
                	    registerLayout.setClickable(true);
	                	
                	    // Field labels are appended in form order, separated by " , ".
                	    // firstErrorField keeps the first failing field among codes 1 to 5.
                	    // Country, area and terms failures add to the message but set no focus
                	    // target.
                	    if(!firstNameValid)
	                	{
	                		errorCount = 1;
	                		firstErrorField = 1;
	                		errorMessage = getResources().getString(R.string.FIRST_NAME);
                		}
	                	
	                	if(!lastNameValid)
	                	{
	                		errorCount++;
	                		if(firstErrorField<=0)
	                		{
	                			firstErrorField = 2;
	                		}
	                		
	                		if(errorMessage.length()>0)	                		
	                		{
		                		errorMessage = errorMessage + " , " + getResources().getString(R.string.LAST_NAME);
	                		}
	                		else
	                		{
	                			errorMessage = getResources().getString(R.string.LAST_NAME);
	                		}
                		}
	                	
	                	if(!emailValid)
	                	{
	                		errorCount++;
	                		if(firstErrorField<=0)
	                		{
	                			firstErrorField = 3;
	                		}
	                		
	                		if(errorMessage.length()>0)	                		
	                		{
		                		errorMessage = errorMessage + " , " + getResources().getString(R.string.EMAIL_VALIDATION);
	                		}
	                		else
	                		{
	                			errorMessage = getResources().getString(R.string.EMAIL_VALIDATION);
	                		}
                		}
	                	
	                	if(!passwordValid)
	                	{
	                		errorCount++;
	                		if(firstErrorField<=0)
	                		{
	                			firstErrorField = 4;
	                		}
	                		
	                		if(errorMessage.length()>0)	                		
	                		{
		                		errorMessage = errorMessage + " , " + getResources().getString(R.string.PASSWORD);
	                		}
	                		else
	                		{
	                			errorMessage = getResources().getString(R.string.PASSWORD);
	                		}
	               		}
 	                	
	                	if(!confirmPasswordValid)
	                	{
	                		errorCount++;
	                		if(firstErrorField<=0)
	                		{
	                			firstErrorField = 5;
	                		}
	                		
	                		if(errorMessage.length()>0)	                		
	                		{
		                		errorMessage = errorMessage + " , " +getResources().getString(R.string.CONFIRM_PASSWORD);
	                		}
	                		else
	                		{
	                			errorMessage = getResources().getString(R.string.CONFIRM_PASSWORD);
	                		}
                		}
	                	
	                	if(!countryValid)
	                	{
	                		errorCount++;
	                		
	                		if(errorMessage.length()>0)	                		
	                		{
		                		errorMessage = errorMessage + " , " +getResources().getString(R.string.COUNTRY);
	                		}
	                		else
	                		{
	                			errorMessage = getResources().getString(R.string.COUNTRY);
	                		}
                		}
	                	
	                	if(boroughLayout.isShown())
	                	{
		                	if(!areaValidation(areaButton.getText().toString(),true))
		                	{
		                		errorCount++;
		                		if(errorMessage.length()>0)	                		
		                		{
			                		errorMessage = errorMessage + " , " +getResources().getString(R.string.AREA);
		                		}
		                		else
		                		{
		                			errorMessage = getResources().getString(R.string.AREA);
		                		}
	                		}
	                	}
	                	
	                	if(!termsCheckBox.isChecked())
	                	{
	                		errorCount++;
	                		if(errorMessage.length()>0)	                		
	                		{
		                		errorMessage = errorMessage + " , " +getResources().getString(R.string.termsAndConditionTitle);
	                		}
	                		else
	                		{
	                			errorMessage = getResources().getString(R.string.termsAndConditionTitle);
	                		}
                		}
	                	
	                	// Two or more failures, such as first name and email, get the
	                	// REGISTRATION_VALIDATIONS suffix; a single failure gets
	                	// REGISTRATION_VALIDATION.
	                	if(errorMessage.length()>0)
	                	{
	                		errorMessage =  errorMessage + ((errorCount>1)?(" "+getResources().getString(R.string.REGISTRATION_VALIDATIONS)):(" "+getResources().getString(R.string.REGISTRATION_VALIDATION))) ;
	                		AlertDialogHelper.registrationValidationWithOK(RegistrationActivity.this, errorMessage);
	                	}
	                	else
	                	{
	                		// Password strength and match are reported only when no field label
	                		// was listed, and strength wins. "abc12345" against "abc12346" passes
	                		// strength, so only the mismatch alert shows.
	                		if(!passwordLengthValid)
		                	{
		                		// password length and combination
		                		
		                		String alertMessage = "";
		                		
		                		if(firstErrorField<=0)
		                        {
		                			firstErrorField = 4 ;
		                        }	 
		                		
		                		alertMessage = getResources().getString(R.string.STRONG_PASSWORD_VALIDATAION);
		                		AlertDialogHelper.registrationValidationWithOK(RegistrationActivity.this, alertMessage);
		                		
	                		}
	                		else if(!passwordsMatch)
	                		{
	                			if(firstErrorField<=0)
		                        {
		                			firstErrorField = 4 ;
		                        }	 
		                		
		                		String alertMessage = getResources().getString(R.string.PASSOWRDS_NOT_MATCH);
		                		AlertDialogHelper.registrationValidationWithOK(RegistrationActivity.this, alertMessage);
	                		}
	                	}
	                	
	                	// Focuses the first failing text field; 0, or any code without a case,
	                	// returns without moving focus.
	                	runOnUiThread(new Runnable() 
		                {
		                    public void run() 
		                    {
		                        EditText firstErrorObj ;
		                        switch (firstErrorField) {
								case 1:
									firstErrorObj = firstNameField;
									break;

									case 2:
									firstErrorObj = lastNameField;
									break;

									case 3:
									firstErrorObj = emailField;
									break;

									case 4:
									firstErrorObj = passwordField;
									break;

									case 5:
									firstErrorObj = confirmPasswordField;
									break;

									case 6:
									firstErrorObj = postCodeField;
									break;
									default: 
									return;
								}
		                        firstErrorObj.requestFocus();
		                        
		                    }
		                });
	                }
                }
                else
                {
                	// With the network flag off, no validation runs and the network dialog is
                	// shown instead.
                	progressView.setVisibility(View.GONE);
        		    registerLayout.setClickable(true);
        		    NetworkSettings.networkCheckingDialogBox(RegistrationActivity.this);
                }
            }
        });
	}
	
	// validation methods 
	
	private boolean nameValidation(String docId, int length, boolean isMandatory)
	{		 
	    // Compares the trimmed length against the limit, requiring it to be non-zero when
	    // mandatory. With a limit of 50, "  Ann " trims to 3 and passes, while "   " fails.
	    if(isMandatory)
	    	return docId.trim().length()<length && docId.trim().length()!=0 ? true : false;
	    else
	    	return docId.trim().length()<length ? true : false;
	}
	
	/**
	 * Trims first, so surrounding spaces do not count toward the 8 to 20 characters. "password1"
	 * passes, "password" fails for lacking a digit, and a 21-character string fails on length.
	 */
	private boolean passwordLengthValidation(String docId)
	{	
		docId = docId.trim();
		// 8 to 20 characters with at least one letter and one digit
		String expression =  "^(?=.*[A-Za-z])(?=.*[0-9]).{8,20}$" ;
		
	    CharSequence inputStr = docId;
	
	    Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
	    Matcher matcher = pattern.matcher(inputStr);
	    
		return matcher.matches();	
    }
	
	public static boolean isEmailValid(String docId)
	{		
	    String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
	    CharSequence inputStr = docId;
	
	    Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
	    Matcher matcher = pattern.matcher(inputStr);
	    
		return matcher.matches();	
    }
	
	/**
	 * True only when the first value is non-empty after trimming and equals the second exactly,
	 * untrimmed; "abc " against "abc" is false.
	 */
	private boolean passwordValidation(String docId1, String docId2)
	{		 
	    boolean isMatch = false;
	    
	    if(docId1.length()>0)
	    {
		    // password field length should not be empty
	    	
		    if(docId1.trim().length()>0)
		    {
			    // password must be equals
		    	
		    	isMatch = docId1.equals(docId2) ? true : false;
		    }
	    }
	    return isMatch;
	}
	
	/**
	 * When mandatory, the trimmed text must be non-empty and differ from the R.string.COUNTRY
	 * text.
	 */
	public boolean countryValidation(String docId1, boolean isMandatory)
	{
	    if(isMandatory)
	    	return docId1.trim().length()!=0 && !docId1.trim().equals(getResources().getString(R.string.COUNTRY)) ? true : false;
	    else
            return true;
	}

	/**
	 * Same rule as countryValidation, against the R.string.AREA text.
	 */
	public boolean areaValidation(String docId1, boolean isMandatory)
	{ 
		if(isMandatory)
	    	return docId1.trim().length()!=0 && !docId1.trim().equals(getResources().getString(R.string.AREA)) ? true : false;
		else
	    	return true;
	}
	
	/**
	 * False for an empty trimmed value or the exact text "Post Code", true otherwise.
	 */
	public boolean postCodeValidation(String docId)
	{
		boolean isValid = true;
		try
		{
			if(docId.trim().length()==0||docId.trim().equals("Post Code"))
			{
				isValid= false;
			}
			else
	        { 
				isValid = true;
		    }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		Log.i("Boolean", "postCode : "+isValid);
		
		return isValid;
	}
	
	/**
	 * Callable from any thread. It posts to the UI thread, hides the progress view, re-enables the
	 * register button and shows the message with an OK button.
	 */
	public void responseAlert(final String message)
	{
		runOnUiThread(new Runnable() 
    	{
            public void run() 
            {
            	progressView.setVisibility(View.GONE);
        	    registerLayout.setClickable(true);
        	    
         	    AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationActivity.this);
     			builder.setMessage(message)
     			.setCancelable(true)
     			.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() 
     			{
     				public void onClick(DialogInterface dialog, int id)
     				{
     					dialog.cancel();
     				}
     			});
     			
             	builder.show();   
            }
    	});
		
	}
	
	// user registration method
	
	public void userRegistrationInfo()
	{
		JSONObject registerUserDetails  = new JSONObject();
		try 
		{ 

			registerUserDetails.put("first_name", firstNameField.getText().toString());
			registerUserDetails.put("last_name", lastNameField.getText().toString());   
			registerUserDetails.put("email", emailField.getText().toString());
			registerUserDetails.put("password", passwordField.getText().toString());
			registerUserDetails.put("postCode", postCodeField.getText().toString());
			
			registerUserDetails.put("logged_src","VendorApp");
            registerUserDetails.put("terms_and_conditions", "1");

            // SYNC user opt In and Opt out for vmg signing
            if (SolutionType.isDryJanuary(this)) {
                // Safe to read only here, because onCreate bound these checkboxes under the same
                // isDryJanuary check.
                registerUserDetails.put(PrileLixProperties.SYNC_USER_VMG_SIGN, createFundraisingCheckBox.isChecked());

				registerUserDetails.put(PrileLixProperties.SYNC_USER_EMAIL_PREFERENCE, emailSubscribeCheckBox.isChecked());
            }


            Location currentLocation = new ICEMessageFunction().getLocation(getApplicationContext());
	    	
	        // Latitude and longitude are sent only when a location was obtained.
	        if(currentLocation!=null)
	        {
	        	registerUserDetails.put("latitude", currentLocation.getLatitude());
	        	registerUserDetails.put("longitude", currentLocation.getLongitude());
	        }
	        
	        JSONObject locationDetails = new ICEMessageFunction().locationAddressForICE(RegistrationActivity.this); 
			if(locationDetails.has(PrileLixProperties.ICE_LOCATION_CITY))
			{
				registerUserDetails.put("locatedAt",locationDetails.getString(PrileLixProperties.ICE_LOCATION_CITY));
			}

            // The inner try means a campaign lookup failure is only printed and the registration
            // still goes ahead.
            try
            {
                CampaignHelper campaignHelper = new CampaignHelper(RegistrationActivity.this);

                JSONObject root = new JSONObject();
                root.put("campaign_name", campaignHelper.getCampaign());
                root.put("campaign_source", campaignHelper.getSource());
                root.put("campaign_term", campaignHelper.getTerm());
                registerUserDetails.put("campaign", root);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }

            // Loads the current local user into MeSession so its uuid can be attached.
            MeSession.checkNGetCurrentUser(this);
			if(MeSession.currentUserModel!=null)
			{
				registerUserDetails.put("uuid", MeSession.currentUserModel.getU_uuid());
			}
			
			userRegistration(registerUserDetails.toString());

            new loadLocation().execute();
			
		} 
		catch (JSONException e) 
		{
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(RegistrationActivity.this, e);
		} 
		
	}
	
	/**
	 * Posts the registration with device details and acts on the reply. "success" with a saved
	 * user opens the next screen. "existed" shows the server's info text, and any other status
	 * shows error_msg. An exception shows SERVER_ERROR. Runs on a worker thread, so messages go
	 * out through responseAlert.
	 */
	public void userRegistration(String registerUserDetails)
	{
        FireBaseLogEvents.loggingEvent("Signup_Confirmation",null);
		String responseStr = null;
        String android_id = "" + Settings.Secure.getString(this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    	
		try 
		{

			DeviceBL deviceBL = new DeviceBL(getApplicationContext());
            MeSession.checkNGetUserDeviceInfo(getApplicationContext());
            // With no stored device model, a device record with a null token is written first so
            // getDeviceInfoToSync has something to return.
            if(MeSession.currentDeviceModel==null){
                storeRegistrationId(this, null);
            }
            JSONObject deviceDetails = deviceBL.getDeviceInfoToSync();
            
			if(!registerUserDetails.isEmpty())
			{
				if(!deviceDetails.toString().isEmpty())
				{

					JSONObject registerJson = new JSONObject(registerUserDetails);

					// An activation code passed in the launching intent is forwarded inside the
					// registration JSON.
					if(getIntent().hasExtra("activationCode")){
						registerJson.put("activationCode",getIntent().getStringExtra("activationCode"));
					}

					HashMap<String,String> params=new HashMap<String,String>();
				    params.put("register_user", registerJson.toString());
					params.put("device", deviceDetails.toString());

				    params.put("appID", this.getApplicationContext().getPackageName());
					params.put("lang",Locale.getDefault().getLanguage());
				    params.put("appVersion", getResources().getString(R.string.app_version));
                    params.put("countryCode", countryCode);
                    // citiesId is sent only for a real city; 0, the "others" entry, is left out.
                    if(selectedCityId>0){
                        params.put("citiesId", ""+selectedCityId);
                    }

                    params.put("solutionType",getString(R.string.kSOLUTION_TYPE_VALUE));

					JSONObject jsonObject=HttpRequester.HttpPostRequest(RegistrationActivity.this,"https://portal.vendor.example/user/userRegistration",params,false);
	
					if(jsonObject.getString("status").equalsIgnoreCase("success"))
					{
						// getString throws for a missing "user" key, so that case reaches the
						// catch and shows SERVER_ERROR.
						if(jsonObject.getString("user")!=null )
						{
								if(saveUserInformation(jsonObject.getString("user")))
								{
								   new NudgeFunctions().timeZomeSync(RegistrationActivity.this);

                                   Intent intent=null;

                                   // The solution type picks the follow-up. Clinical starts two
                                   // reminder receivers and opens BaselineAssessmentActivity.
                                   // isDryJanuary starts daily reminders, sets isRegisterFlag,
                                   // then opens VMGSignInActivity if the fundraising box is
                                   // ticked, otherwise ACHomeActivity. Any other type adds the
                                   // drinking alert when isiGoDry is true and opens
                                   // ACHomeActivity.
                                   if(SolutionType.isClinical(this)) {

                                        BreathalyserTestReminderAlarmReceiver.startReminders(this);
                                        AppointmentAlarmReceiver.startReminders(this);

                                       intent = new Intent(RegistrationActivity.this,
                                               BaselineAssessmentActivity.class);
                                   }else if(SolutionType.isDryJanuary(this)) {
									   DailyReminderCustomisationActivity.startCustomDailyReminderNotifications(this);
									   preferences.edit().putBoolean(PrileLixProperties.isRegisterFlag, true).commit();
                                        if (createFundraisingCheckBox.isChecked()) {
                                            intent = new Intent(RegistrationActivity.this, VMGSignInActivity.class);
                                        } else {
                                            intent = new Intent(RegistrationActivity.this, ACHomeActivity.class);

                                        }
                                    }else {
										if (SolutionType.isiGoDry()) {
											// add drinking schedule notifications
											LoginActivity.startUsualDrinkingAlert(this,preferences);
										}
                                        intent = new Intent(RegistrationActivity.this, ACHomeActivity.class);

                                    }
										finish();
										startActivity(intent);
								}
								else
								{
									// A local save that inserts no row is reported as a server
									// error.
									responseStr = getResources().getString(R.string.SERVER_ERROR);
								}
						}
					}
					else if(jsonObject.getString("status").equalsIgnoreCase("existed"))
					{
						responseStr = jsonObject.getString("info");
					}
					else 
					{
						responseStr = jsonObject.getString("error_msg");
					}
				}
			}
					
		}
		catch(Exception e)
		{
			responseStr = getResources().getString(R.string.SERVER_ERROR);
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(RegistrationActivity.this, e);
		}
		finally 
		{
			// Only failure paths set responseStr. A "success" status whose user is saved leaves it
			// null, so no alert is shown there.
			if (responseStr!=null) 
			{
				responseAlert(responseStr);
			}
		}
	}


    /**
     * Runs ICEMessageFunction.userLocation off the UI thread after registration; its result is not
     * used.
     */
    private class loadLocation extends AsyncTask<String, Integer, Integer>{

        @Override
        protected Integer doInBackground(String... params) {

            new ICEMessageFunction().userLocation(RegistrationActivity.this);

            return null;
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }
    /**
     * Stores a returned tokenId and builds a UserModel from the server's user JSON. The email
     * preference counts as true only when the key is present, non-null and true. It then saves the
     * country location, applies city, country and ethnicity, and inserts the user. Returns true
     * only when the insert gives a positive row id.
     */
    public boolean saveUserInformation(String user) throws JSONException
    {
        boolean isUserSaved = false;

        UserModel usrObj;
        JSONObject jsonObject = new JSONObject(user);

        if(jsonObject.has("tokenId")){
            defaultPreferences = PreferenceManager.getDefaultSharedPreferences(RegistrationActivity.this);
            SharedPreferences.Editor editor = defaultPreferences.edit();
            editor.putString("tokenId", jsonObject.getString("tokenId"));
            editor.commit();
        }

        // Loads settings first, because the UserModel constructor reads the default ethnicity from
        // them.
        CurrentStatus.checkNGetSettingsDetails(getApplicationContext());
        
        // uuid, first_name, last_name, last_logged_time, logged_src, joined_date, email and
        // access_token are all required; a missing one throws, and userRegistration turns that
        // into SERVER_ERROR.
        usrObj = new UserModel(jsonObject.getString("uuid"), jsonObject.getString("first_name"), jsonObject.getString("last_name"), jsonObject.getString("last_logged_time"), jsonObject.getString("logged_src"),1, jsonObject.getString("joined_date"), jsonObject.getString("email") , jsonObject.getString("access_token"), CurrentStatus.settingsDetailsModel.getEthnicity_id(), !jsonObject.isNull(PrileLixProperties.SYNC_USER_EMAIL_PREFERENCE)&&jsonObject.getBoolean(PrileLixProperties.SYNC_USER_EMAIL_PREFERENCE));
        
        String country_code = "";
        if(jsonObject.has("countryCode"))
        {
        	country_code = jsonObject.getString("countryCode");
        }

        JSONObject locationObj = new JSONObject();
        // The saved location uses this activity's countryCode field, not the country_code read
        // from the server reply.
        locationObj.put("countryCode", countryCode);

        if(defaultPreferences == null)
        {
            defaultPreferences = PreferenceManager.getDefaultSharedPreferences(RegistrationActivity.this);
        }
        
		SharedPreferences.Editor defaultPrefsEditor = defaultPreferences.edit();
		defaultPrefsEditor.putString("kUSER_LOCATION", locationObj.toString());
		defaultPrefsEditor.commit();

        // A reply without citiesId stores city 0, and one without countryCode stores "".
        usrObj.setCities_id(jsonObject.has("citiesId")?jsonObject.getInt("citiesId"):0);
        usrObj.setCountry_code(country_code);

        if(jsonObject.has("ethnicityId"))
        {
            // A server ethnicityId overrides the default passed to the constructor.
            usrObj.setU_ethnicity_id(jsonObject.getInt("ethnicityId"));
        }
        else
        {
            CurrentStatus.settingsDetailsModel.getEthnicity_id();
        }
        
        Userbl userbl = new Userbl(this);

        long userId = userbl.insertUserData(usrObj);

        if (userId > 0) {
            isUserSaved  = true;
            // Reloads the current user into MeSession so later screens see the new account.
            MeSession.checkNGetCurrentUser(this);
        }



        return isUserSaved;
    }

	@Override
	public void onBackPressed() {
		// Clears any activities above LoginActivity, tells it which screen called it, then closes
		// this one.
		Intent homeIntent = new Intent(this, LoginActivity.class);
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		homeIntent.putExtra("callingActivity", "RegistrationActivity");
		startActivity(homeIntent);
		finish();
	}
}
