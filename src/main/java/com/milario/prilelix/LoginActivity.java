/*
 * Drives the login screen, which offers email and password login against the portal server, Google
 * sign-in, a Facebook login reached through a terms dialog, and an anonymous local account. The
 * email path posts the credentials on a worker thread in userLogin, saves the returned user
 * through saveUserInformation and syncs history. The Google and Facebook paths build a UserModel
 * from the provider's profile and hand it to DataSyncHelper.fbUserDataSync on a new thread. These
 * three paths then start reminder alarms chosen by SolutionType and call responseAlert with
 * "Successfully Logged In", which picks the next activity on the UI thread and finishes this one.
 * Push tokens come from Firebase and are written by storeRegistrationId to the default preferences
 * and to the device record that MeSession caches, and many methods reassign the preferences field
 * or reload MeSession's static models.
 */
package com.milario.prilelix;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.internal.ImageRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.common.FireBaseLogEvents;
import com.milario.prilelix.common.receivers.AppointmentAlarmReceiver;
import com.milario.prilelix.common.receivers.AskDrinkStatusAlarmReceiver;
import com.milario.prilelix.common.receivers.BreathalyserTestReminderAlarmReceiver;
import com.milario.prilelix.user.bl.DeviceBL;
import com.milario.prilelix.user.bl.Userbl;
import com.milario.prilelix.user.model.DeviceModel;
import com.milario.prilelix.user.model.UserModel;
import com.milario.prilelix.utilities.AlertDialogHelper;
import com.milario.prilelix.utilities.CommonUtilities;
import com.milario.prilelix.utilities.DataSyncHelper;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.ICEMessageFunction;
import com.milario.prilelix.utilities.NotificationsManager;
import com.milario.prilelix.utilities.NudgeFunctions;
import com.milario.prilelix.utilities.PermissionManager;
import com.milario.prilelix.utilities.SoftKeyboardStateHelper;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.StringTools;
import com.milario.prilelix.utilities.TypefacedButton;
import com.milario.prilelix.utilities.TypefacedEditText;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.functions.NetworkSettings;
import com.milario.dryjanuary.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity{
	
    /**
     * Key for the push token. storeRegistrationId writes it to the default preferences, and
     * getRegistrationId reads it from the private file returned by getGCMPreferences.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Key for the versionCode saved next to the token. getRegistrationId defaults a missing entry
     * to Integer.MIN_VALUE, so it never equals a real versionCode and a token saved without a
     * version is treated as stale.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private final AtomicInteger msgId = new AtomicInteger();
    /**
     * Request code for the Google sign-in intent. onActivityResult compares against it, and passes
     * every other request code to the Facebook callbackManager.
     */
    private static final int RC_GOOGLE_SIGN_IN = 7;
	String logTag = "LoginActivity";
    public static final String EXTRA_MESSAGE = "message";
	TypefacedEditText emailField,passwordField;
	 TypefacedTextView loginText,labelText,loadingInfoView; 
	/**
	 * signUpButton and labelText are built with new in onCreate instead of being looked up from
	 * the layout, while the other views come from R.layout.user_login_dj2.
	 */
	TypefacedButton forgotPasswordButton,signUpButton;
	LinearLayout loginButton;
	RelativeLayout progressView;
	/**
	 * Shared by most methods and reassigned often. getRegistrationId points it at the private file
	 * named after ACHomeActivity, while onResume, the click listeners, saveUserInformation (when
	 * tokenId is present) and storeRegistrationId point it at the default preferences.
	 * responseAlert and startUsualDrinkingAlert use whichever file it refers to at the moment they
	 * run.
	 */
	SharedPreferences preferences;
	Bundle launchExtras = null;
	/**
	 * A single helper instance, used for fetchDrinkHistory and getNudgeHistory in userLogin and
	 * for fbUserDataSync in the Google and Facebook paths.
	 */
	DataSyncHelper dataSyncHelper = new DataSyncHelper();
	public NotificationsManager mNotifications;
	/**
	 * Starts as "", so the first ensureFcmRegistration call asks Firebase for a token. It may
	 * later hold null when Firebase has no token yet.
	 */
	String registrationId = "";
	FirebaseInstanceId firebaseInstanceId;
	/**
	 * Provider name from CommonUtilities. It is refreshed in onCreate and storeRegistrationId, and
	 * storeRegistrationId uses it to choose between the two device names it records.
	 */
	String notificationProvider = null;
	boolean emailValid;
	boolean passwordValid;
	/**
	 * Mirrors the "isNetwork" flag in the default preferences, re-read before each network action.
	 * The default of false means a device with no stored flag is treated as offline, and the
	 * network-settings dialog is shown instead.
	 */
	boolean networkAvailable;
	/**
	 * Marks which field gets focus after a failed validation: 0 means none, 1 the email field and
	 * 2 the password field. It is reset on every login click and read by the runnable that
	 * requests focus.
	 */
	int focusField = 0;

	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

	/**
	 * registrationId starts as "", so the first call fetches a token. A null one, stored while no
	 * token was available yet, is fetched again too.
	 */
	protected void ensureFcmRegistration() {
		Log.i(logTag, "FCM: " + registrationId);
		if (registrationId == null || registrationId.isEmpty()) {
			// registerInBackground runs on the calling thread. It reads the Firebase token and
			// then goes through storeRegistrationId, which also inserts or updates the device
			// record.
			registerInBackground();
		}
	}

    /**
     * @param context application's context.
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    public String getRegistrationId(Context context) {
    	// Assigning the field here, not a local variable, leaves preferences pointing at the
    	// ACHomeActivity-named file until some other method reassigns it.
    	preferences = getGCMPreferences(getApplicationContext());
        String registrationId = preferences.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(logTag, "Registration not found.");
            return "";
        }
        // An ID stored by a different app version is not used.
        int registeredVersion = preferences.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // Example: if the token was saved under versionCode 12 and the app is now 13, the method
        // returns "" and the caller has to register again.
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(logTag, "App version changed.");
            return "";
        }
        return registrationId;
    }
	private SharedPreferences getGCMPreferences(Context context) {
        // The file name is ACHomeActivity's simple class name in private mode, so any code opening
        // that same name reads the same entries.
        return getSharedPreferences(ACHomeActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }
	private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // versionCode of the installed package. The lookup is for this app's own package name,
            // so NameNotFoundException is only wrapped as a RuntimeException instead of being
            // handled.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
	 /**
     * Fetches the push notification registration ID asynchronously and
     * registers with the notification service if none is stored.
     */
    @SuppressLint("StaticFieldLeak")
    private void registerInBackgroundNokia() {
        new AsyncTask<Object, Object, Object>() {
			@Override
            protected Object doInBackground(Object... params) {
                // Runs on the AsyncTask worker thread and writes the shared registrationId field.
                // The returned value is not used because no onPostExecute is overridden.
                registrationId = mNotifications.getRegistrationId();
                if (registrationId == null || registrationId.isEmpty()) {
                    Log.i(logTag, "No registration ID stored.");
                    // register() is expected to obtain an ID, so the field is read a second time.
                    // If it is still empty, the field keeps null or "" for the next
                    // ensureFcmRegistration call.
                    mNotifications.register();
                    registrationId = mNotifications.getRegistrationId();
                }
                return registrationId;
            }

        }.execute(null, null, null);
    }
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();

    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Display metrics must be loaded first, because the height and density checks below read
		// the static values that CurrentStatus fills in.
		super.onCreate(savedInstanceState);
		CurrentStatus.checkNGetDisplayMetrics(this);
		// Screens 480 pixels high or less drop the title bar and go fullscreen.
		// requestWindowFeature has to run before setContentView, or Android throws at runtime.
		if(CurrentStatus.displayHeight<=480){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.user_login_dj2);
		labelText = new TypefacedTextView(this);
		signUpButton = new TypefacedButton(this);
		// Only the email scope is requested. enableAutoManage ties the client's connect and
		// disconnect to this FragmentActivity's lifecycle, and the empty failure listener means a
		// connection failure only shows up later as a failed sign-in result.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.build();
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(ConnectionResult connectionResult) {
					}
				})
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
				.build();
		findViewById(R.id.ll_loginWithGoogle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sign-in screen comes back through onActivityResult with RC_GOOGLE_SIGN_IN,
				// where the account becomes a UserModel.
				Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);

				startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
			}
		});
		// permitAll turns off StrictMode's thread checks for the main thread. This lets
		// HttpRequester posts run directly in UI callbacks, such as the payment lookup in the
		// anonymous listener and in responseAlert, without NetworkOnMainThreadException.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		emailField = (TypefacedEditText)findViewById(R.id.txtEmail);
		passwordField = (TypefacedEditText)findViewById(R.id.txtPassword);
		loginText = (TypefacedTextView)findViewById(R.id.txtLogin);
		forgotPasswordButton = (TypefacedButton)findViewById(R.id.btnForgotPassword);
		loginButton = (LinearLayout)findViewById(R.id.btnLogin);
		LinearLayout loginLayoutCotaniner = (LinearLayout)findViewById(R.id.llLogin);
		progressView = (RelativeLayout)findViewById(R.id.progressView);
		loadingInfoView = (TypefacedTextView)findViewById(R.id.tvloadingInfo);
		// Publishes the package name in a static field so other classes can read it after this
		// activity has started.
		PrileLixProperties.APP_PACKAGE = getApplicationContext().getPackageName();

        // Densities up to 1.5 (hdpi and lower) get smaller text: 14sp for the fields, login text
        // and sign-up button, 12sp for the forgot-password button and 10sp for the label.
        if(CurrentStatus.displayDensity<=1.5){
        	emailField.setTextSize(14);
    		passwordField.setTextSize(14);
    		loginText.setTextSize(14);
    		labelText.setTextSize(10);
    		signUpButton.setTextSize(14);
    		forgotPasswordButton.setTextSize(12);
        }
        // Singleton notification manager. An unsupported service is only logged, and the manifest
        // check still runs.
        mNotifications = NotificationsManager.getInstance(this);
		if (mNotifications.getSupportedService() ==
				NotificationsManager.SupportedNotificationServices.None) {
			Log.i(logTag, "Not supported.");
		}
        mNotifications.checkManifest();
        notificationProvider = CommonUtilities.getNotificationProvider(this);
		launchExtras = getIntent().getExtras();
		// A caller can pass "RegistartionInfo" (spelled as it stands) to show that text in a
		// dialog on arrival. responseAlert only navigates away for the exact success text, so any
		// other message is simply displayed.
		if( launchExtras != null && launchExtras.getString("RegistartionInfo") != null) {
			responseAlert(launchExtras.getString("RegistartionInfo"));
		}
		if(launchExtras != null && launchExtras.getBoolean("LoggedOut")) {

			// Arriving with LoggedOut set marks ACHomeActivity's static flag and shows a dialog
			// that can only be closed with its OK button, because setCancelable(false) blocks back
			// and outside taps.
			ACHomeActivity.loggedOut = true;
			AlertDialog alertDialog = new AlertDialog.Builder(
					new ContextThemeWrapper(LoginActivity.this, android.R.style.Theme_Holo_Light_Dialog))
					.create();

			// Setting Dialog Title
			alertDialog.setTitle( getString(com.firebase.ui.auth.R.string.app_name));
			// Setting Dialog Message
			alertDialog.setMessage(getString(R.string.LOG_OUT_SUCCESS));
			alertDialog.setCancelable(false);
			alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.OK),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			alertDialog.show();
		}

		// Permission results come back through onRequestPermissionsResult.
		PermissionManager.verifyPermissions(this);

		// The SDK is initialised here so LoginManager is ready by the time fbLoginClickAction runs
		// from the terms dialog. The callback only logs.
		FacebookSdk.sdkInitialize(this, new FacebookSdk.InitializeCallback() {
			@Override
			public void onInitialized() {
				Log.i(logTag, "FB onInitialized ");
			}
		});
	}
	
	private boolean emailValidation(String email){
		String emailRegExpression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
		Pattern pattern = Pattern.compile(emailRegExpression, Pattern.CASE_INSENSITIVE);
		//Match the given string with the pattern
		Matcher m = pattern.matcher(email);
		return m.matches();
		
	}
	
	private boolean passwordValidation(String password,int max){
		boolean passwordCheck = false;
		// Passes only when the length is below max and the text is not blank after trimming. With
		// the max of 50 used by the login click, 49 characters pass, 50 fail, and "   " fails.
		if(password.length()<max && password.length()!=0 && password.trim().length()!=0) passwordCheck = true; 
			
			
		return passwordCheck;
	}

	private void registerInBackground() {
		// Despite its name this runs synchronously on the caller's thread. getToken may return
		// null before Firebase has a token, and storeRegistrationId then fetches the token again
		// itself. Exceptions are only printed, so registrationId can be left unchanged.
		try {
			firebaseInstanceId = FirebaseInstanceId.getInstance();
			registrationId = firebaseInstanceId.getToken();
			storeRegistrationId(getApplicationContext(), registrationId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void responseAlert(final String message){
		// Callers on worker threads (userLogin and the Google and Facebook sync threads) reach the
		// UI through runOnUiThread. The progress overlay is hidden in every case.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				progressView.setVisibility(View.GONE);
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(LoginActivity.this, android.R.style.Theme_Holo_Light_Dialog));
				builder.setMessage(message)
				.setCancelable(true)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								
								dialog.cancel();
							}
						});
				// The exact text "Successfully Logged In" (ignoring case) is the signal to
				// navigate, and any other message is shown in the dialog built above. Callers
				// therefore pass this literal on success.
				if(message.equalsIgnoreCase("Successfully Logged In")){
					
					// A country code that is null, the literal text "null" or empty sends the user
					// to UserCountryActivity first. saveUserInformation stores "" when the server
					// sends no countryCode.
					if(MeSession.currentUserModel.getCountry_code()==null || MeSession.currentUserModel.getCountry_code().equalsIgnoreCase("null") || MeSession.currentUserModel.getCountry_code().length()<=0){
						Intent intent = new Intent(LoginActivity.this,UserCountryActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(LoginActivity.this,ACHomeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						// The paid flag comes from the local subscription check for isDryJanuary,
						// and from a server post for isiGoDry that runs here on the UI thread. If
						// either throws, the trace is printed and the previously stored isPaid
						// stays as it was.
						if(SolutionType.isDryJanuary(LoginActivity.this)){
							try{
								preferences.edit().putBoolean("isPaid",SubscribeFragment.isSubscribedToPremium(LoginActivity.this)).commit();
							}catch(Exception e){
								e.printStackTrace();
				            	}
				        }else if(SolutionType.isiGoDry(LoginActivity.this)){
				        	try{
				        		JSONObject statusObj = HttpRequester.HttpPostRequest(LoginActivity.this, "https://portal.service.example/user/paymentDetails", null, true, false);
								boolean isPaid =  statusObj.getBoolean("isPaid");
								preferences.edit().putBoolean("isPaid",isPaid).commit();
				                }catch(Exception e){
				                	e.printStackTrace();
				                }
				        }
						
						if(SolutionType.isClinical(LoginActivity.this)){
								// For clinical builds, postRegistrationLevel resumes onboarding: 0
								// opens BaselineAssessmentActivity, 1 ClinicalGoalSelection, 2
								// ReasonsSoberActivity, 3 ACTriggersActivity and 4 ACHomeActivity.
								// For example, level 2 opens ReasonsSoberActivity. Any other value
								// keeps the ACHomeActivity intent built above with
								// FLAG_ACTIVITY_SINGLE_TOP, whereas the new intents carry no
								// flags.
								int loginFlowIndex = preferences.getInt("postRegistrationLevel", 0);
								switch (loginFlowIndex){
									case 0:intent = new Intent(LoginActivity.this,BaselineAssessmentActivity.class);
										break;
									case 1:intent = new Intent(LoginActivity.this,ClinicalGoalSelection.class);
										break;
									case 2:intent = new Intent(LoginActivity.this,ReasonsSoberActivity.class);
										break;
									case 3:intent = new Intent(LoginActivity.this,ACTriggersActivity.class);
										break;
									case 4: intent = new Intent(LoginActivity.this,ACHomeActivity.class);
										break;
								}
						}
						startActivity(intent);
					}
					// Finishing after either destination removes the login screen from the back
					// stack.
					finish();
				}else{
					AlertDialog alert = builder.create();
					alert.show();
				}
				
			}
		});
	}
	
	public void saveUserInformation(String userJson) throws JSONException{
		// The uuid, first_name, last_name, last_logged_time, logged_src, joined_date, email and
		// access_token keys are read with getString, so a missing key throws JSONException to the
		// caller. In userLogin that ends as the SERVER_ERROR dialog.
		JSONObject jsonObject = new JSONObject(userJson);
		if(jsonObject.has("tokenId")){
			preferences = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("tokenId", jsonObject.getString("tokenId"));
			editor.commit();
		}
		CurrentStatus.checkNGetSettingsDetails(getApplicationContext());
		// isNull is true for both an absent key and a JSON null, so the sync-email flag becomes
		// false unless the server sends an actual boolean true.
		UserModel userModel = new UserModel(jsonObject.getString("uuid"), jsonObject.getString("first_name"), jsonObject.getString("last_name"), jsonObject.getString("last_logged_time"), jsonObject.getString("logged_src"), 1, jsonObject.getString("joined_date"), jsonObject.getString("email"),jsonObject.getString("access_token"), CurrentStatus.settingsDetailsModel.getEthnicity_id(),(!(jsonObject.isNull(PrileLixProperties.SYNC_USER_EMAIL_PREFERENCE)) && jsonObject.getBoolean(PrileLixProperties.SYNC_USER_EMAIL_PREFERENCE)));
		String countryCode = "";
		if(jsonObject.has("countryCode")){
			countryCode = jsonObject.getString("countryCode");
		}
		// Missing optional keys fall back: citiesId to 0, countryCode to "", and ethnicityId to
		// the ethnicity in the local settings.
		userModel.setCities_id(jsonObject.has("citiesId")?jsonObject.getInt("citiesId"):0);
		userModel.setCountry_code(countryCode);
		userModel.setU_ethnicity_id(jsonObject.has("ethnicityId")?jsonObject.getInt("ethnicityId"):CurrentStatus.settingsDetailsModel.getEthnicity_id());
		Userbl userBl = new Userbl(this);
		Long statusCode = userBl.insertUserData(userModel);
		// A positive row id means the insert succeeded. The cached session user is cleared and
		// reloaded so MeSession.currentUserModel reflects the new row. On failure the previous
		// session user stays.
		if(statusCode>0){
			MeSession.currentUserModel = null;
			MeSession.checkNGetCurrentUser(this);
		}
		

	}

	public void userLogin(String jsonLogin){
				// errorMsg is set only by the outer catch. The finally block shows it, and every
				// other outcome reports through its own responseAlert call.
				String errorMsg = null;

				FireBaseLogEvents.loggingEvent("Email_Login", null);
		String deviceId = "" + Secure.getString(getApplicationContext().getContentResolver(), Secure.ANDROID_ID);
		try{
			DeviceBL deviceBL = new DeviceBL(getApplicationContext());
			// With no cached device record, storeRegistrationId is called first so a device row
			// exists before getDeviceInfoToSync reads it. The null argument is replaced by the
			// Firebase token inside.
			if(MeSession.currentDeviceModel==null){
				storeRegistrationId(this, null);
			}
			JSONObject deviceInfo = deviceBL.getDeviceInfoToSync();
			HashMap<String, String> params = null;
			if(!jsonLogin.isEmpty() && !deviceInfo.toString().isEmpty()){
				JSONObject	userInfo = new JSONObject(jsonLogin);
				JSONObject responseObj = null;
				// The server receives the login JSON (email, password and the current uuid if
				// any), the device JSON, the package name, the two-letter language code, the app
				// version and the solution type.
				params = new HashMap<String, String>();
				params.put("login_user", userInfo.toString());
				params.put("device", deviceInfo.toString());
				params.put("appID", this.getApplicationContext().getPackageName());
				params.put("lang", Locale.getDefault().getLanguage());
				params.put("appVersion", getResources().getString(R.string.app_version));
				params.put("solutionType", getString(R.string.kSOLUTION_TYPE_VALUE));
				responseObj = HttpRequester.HttpPostRequest(LoginActivity.this, "https://portal.service.example/user/loginUser", params, false);
				// Three outcomes are handled: "success" saves the user and syncs, "existed" shows
				// the server's info text, and anything else shows error_msg.
				String status = responseObj.getString("status");
				if(status.equalsIgnoreCase("success")){
					
					if(responseObj.getString("user")!=null){
						saveUserInformation(responseObj.getString("user"));
						// A health_profile in the response means the account has server-side data.
						// Non-clinical builds then check workplace membership and pull impact and
						// diary history, while without it they only reload the session and fetch
						// nudge history.
						JSONObject healthProfileObject = responseObj.has("health_profile")?new JSONObject(responseObj.getString("health_profile")):null;
						if(!SolutionType.isClinical(this)){
							if(healthProfileObject!=null){
								runOnUiThread(new Runnable(){

									@Override
									public void run() {
										loadingInfoView.setText(getResources().getString(R.string.SYNCING_DATA));
									}

								});
								params = new HashMap<String, String>();
								params.put("uuid", MeSession.currentUserModel.getU_uuid());
								// Check workplace membership
	                            JSONObject workplaceUserCheckResponseObj=null;
								try {
									// If this request fails, the response stays null and the
									// stored workplace flag is left as it is.
									workplaceUserCheckResponseObj = HttpRequester.HttpPostRequest(getApplicationContext(), "https://portal.service.example/workplaceUser/validateUser", params, false);
								} catch (Exception e) {
									e.printStackTrace();
								}
	                            Log.i("ReponseJSONLOGIN", "ResponseJsonLogin"+workplaceUserCheckResponseObj);
	                            if(workplaceUserCheckResponseObj != null && workplaceUserCheckResponseObj.getString("status").equalsIgnoreCase("success")){
	                                SharedPreferences.Editor prefs = this.preferences.edit();
	                                prefs.putBoolean("isWorkplaceUser", workplaceUserCheckResponseObj.getBoolean("isWorkplaceUser"));
	                                prefs.apply();
	                            }

								try{
									// Impact history failures of any kind are printed and ignored.
									this.dataSyncHelper.fetchDrinkHistory(this, "https://portal.service.example/impactCalculator/fetchImpact");
								} catch (Exception e) {
									e.printStackTrace();
								}

								try{
									// For the diary sync only ParseException is caught here. Other
									// exceptions reach the outer catch and end the login with the
									// SERVER_ERROR dialog, even though the user is already saved.
									this.dataSyncHelper.fetchDrinkHistory(this, "https://portal.service.example/DataSync/serviceSyncAlcoDiary");
								} catch (ParseException e) {
									new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(this,e);
								}
								
							}else{
								MeSession.checkNGetCurrentUser(this);
								if(MeSession.currentUserModel!=null){
									dataSyncHelper.getNudgeHistory(this, MeSession.currentUserModel);
								}
							}
						}else{
							// Clinical builds always pull diary and then impact history, whatever
							// the response contained, followed by nudge history for the reloaded
							// user.
							runOnUiThread(new Runnable(){

								@Override
								public void run() {
									loadingInfoView.setText(getResources().getString(R.string.SYNCING_DATA));
								}

							});
							try{
								this.dataSyncHelper.fetchDrinkHistory(this, "https://portal.service.example/DataSync/serviceSyncAlcoDiary");
								try{
									this.dataSyncHelper.fetchDrinkHistory(this, "https://portal.service.example/impactCalculator/fetchImpact");
								} catch (Exception e) {

								}
							} catch (ParseException e) {
								new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(this,e);
							}

							MeSession.checkNGetCurrentUser(this);
							if(MeSession.currentUserModel!=null){
								dataSyncHelper.getNudgeHistory(this, MeSession.currentUserModel);
							}

						}
						// Reminders depend on the build: isDryJanuary schedules the custom daily
						// reminders, isiGoDry the daily usual-drinking alarm, and clinical builds
						// the breathalyser and appointment reminders.
						if(SolutionType.isDryJanuary(this)){
							DailyReminderCustomisationActivity.startCustomDailyReminderNotifications(this);
						}else if(SolutionType.isiGoDry(this)){
							LoginActivity.startUsualDrinkingAlert(this, preferences);
						} else if(SolutionType.isClinical(this)){
							BreathalyserTestReminderAlarmReceiver.startReminders(this);
							AppointmentAlarmReceiver.startReminders(this);
						}

						// Sent only after the user is saved, the syncs have run and the reminders
						// are scheduled, so responseAlert can route on the fresh country code and
						// preferences.
						responseAlert("Successfully Logged In");
					}
                    // The time zone sync runs for every success response, after the user branch.
                    new NudgeFunctions().timeZomeSync(this);
				}else{
					if(responseObj.getString("status").equalsIgnoreCase("existed")){
						new NudgeFunctions().timeZomeSync(this);
						responseAlert(responseObj.getString("info"));


					}else	responseAlert(responseObj.getString("error_msg"));
				}
				
			}
		}catch(Exception e){
				// Any exception, including JSON errors and failed requests, turns into the generic
				// server error. It is also reported to analytics before the finally block shows
				// it.
				errorMsg = getResources().getString(R.string.SERVER_ERROR);
				new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(this,e);


		} finally {
			if(errorMsg != null) responseAlert(errorMsg);
		}
	}
	public void createdAnonymousUser(){
		String deviceId = "" + Secure.getString(getApplicationContext().getContentResolver(), Secure.ANDROID_ID);
		CurrentStatus.checkNGetSettingsDetails(getApplicationContext());
		// new UUID(most, least) puts the sign-extended hashCode of ANDROID_ID in the high 64 bits
		// and the current milliseconds in the low 64 bits. A hashCode of -1, for example, gives a
		// UUID beginning "ffffffff-ffff-ffff-". Calls at different milliseconds give different
		// ids.
		UUID uuid = new UUID(deviceId.hashCode(), System.currentTimeMillis());
		//anonymous	
		UserModel currentUserModel = new UserModel(uuid.toString(),"anonymous","anonymous","anonymous","anonymous", null, null, PrileLixProperties.dateFormat.format(new Date()),"anonymous",1,null, PrileLixProperties.dateFormat.format(new Date()),null,"",CurrentStatus.settingsDetailsModel.getEthnicity_id(),"",null,false);
		Userbl userbl = new Userbl(this);
		Long statusCode = userbl.insertUserData(currentUserModel);
		// On a successful insert the session user is reloaded as the row with the latest logged
		// time, which the new row is expected to be, and the time zone is synced.
		if(statusCode>0){
			MeSession.currentUserModel = userbl.fetchUserDataByLastLoggedTime();
            new NudgeFunctions().timeZomeSync(this);

		}
	}
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
	    for (String string : subset) {
	        if (superset.contains(string)) {
	            return true;
	        }
	    }
	    return false;
	}

	/**
	 * Checks if the device supports the proper version of Google Play Services.
	 */
	private boolean checkPlayServices() {
		return (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS);
	}
	private CallbackManager callbackManager;
	/**
	 * Logs out any cached Facebook session first, so the permission request always shows a fresh
	 * login. callbackManager is null until this runs. onActivityResult forwards every result
	 * except the Google sign-in to it, once it is set.
	 */
	private void fbLoginClickAction(){
		try {
			LoginManager.getInstance().logOut();
		} catch (Exception e) {
		}
		callbackManager = CallbackManager.Factory.create();
		// The callback is registered just after the login call. This still works because the login
		// result only arrives later, when onActivityResult passes it to callbackManager.
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("user_status", "email","public_profile",
				"user_birthday", "user_gender", "user_location"));

		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(final LoginResult result) {
						// A successful login goes on to setFacebookData. Cancel and error both
						// hide the progress overlay and show a dialog with a single OK button.
						Log.i(logTag, "FB-onSuccess: " + result.toString());
						Log.i(logTag, "FB-AccessToken: " + result.getAccessToken().toString());
						setFacebookData(result);
					}

					@Override
					public void onCancel() {
						progressView.setVisibility(View.GONE);
						AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(LoginActivity.this, android.R.style.Theme_Holo_Light_Dialog));
						builder.setMessage(getResources().getString(R.string.FB_CANCEL_TEXT))
								.setPositiveButton(R.string.OK, null);
						builder.show();

					}

					@Override
					public void onError(FacebookException exception) {
						progressView.setVisibility(View.GONE);
						AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(LoginActivity.this, android.R.style.Theme_Holo_Light_Dialog));
						builder.setMessage(getResources().getString(R.string.FB_LOGIN_ERROR))
								.setPositiveButton(R.string.OK, null);
						builder.show();
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RC_GOOGLE_SIGN_IN) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			if (result.isSuccess()) {
				GoogleSignInAccount googleSignInAccount = result.getSignInAccount();
                // A token is fetched first when there is no device record, or when the stored
                // token is an empty string. A stored null token does not trigger this.
                if(MeSession.currentDeviceModel==null || (MeSession.currentDeviceModel!=null && MeSession.currentDeviceModel.getRegistrationId()!=null && MeSession.currentDeviceModel.getRegistrationId().length()==0)){
                	ensureFcmRegistration();
                }
				progressView.setVisibility(View.VISIBLE);

				new loadLocation().execute();

				try {
					String deviceId = ""
							+ Secure.getString(
							getApplicationContext().getContentResolver(),
							Secure.ANDROID_ID);
					UUID uuid = new UUID(deviceId.hashCode(),
							System.currentTimeMillis());
					String generatedId = uuid.toString();
					MeSession.checkNGetCurrentUser(getApplicationContext());
					// A user who was using an anonymous account keeps that uuid, so data recorded
					// anonymously carries over to the Google account. Otherwise the fresh
					// device-and-time UUID is used.
					generatedId = MeSession.currentUserModel != null
							&& MeSession.currentUserModel.getU_logged_src()
							.equalsIgnoreCase("anonymous") ? MeSession.currentUserModel
							.getU_uuid() : generatedId;
					CurrentStatus.checkNGetSettingsDetails(getApplicationContext());
					// Only the path part of the photo URI is kept, without scheme or host, and ""
					// is used when the account has no photo.
					String imageurl =  result.getSignInAccount().getPhotoUrl() != null ? result.getSignInAccount().getPhotoUrl().getPath() : "";
					System.out.println("GooglePlus(path):" + imageurl);

					// The account's display name is passed for all four name arguments. The
					// account id, email, ID token and photo path fill the later arguments.
					final UserModel fbUserInfo = new UserModel(
							generatedId,
							result.getSignInAccount().getDisplayName(),
							result.getSignInAccount().getDisplayName(),
							result.getSignInAccount().getDisplayName(),
							result.getSignInAccount().getDisplayName(),
							null,
							null,
							PrileLixProperties.dateFormat.format(new Date()),
							"google", 1, result.getSignInAccount().getId(),
							PrileLixProperties.dateFormat.format(new Date()), result.getSignInAccount().getEmail(), null,
							CurrentStatus.settingsDetailsModel
									.getEthnicity_id(),
							result.getSignInAccount().getIdToken(),
							imageurl,false);
					loadingInfoView.setText(getResources().getString(R.string.SYNCING_DATA));
					// The sync runs off the UI thread, and both outcomes report through
					// responseAlert. This path schedules reminders only for the isDryJanuary and
					// isiGoDry builds.
					new Thread() {
						public void run() {
							try {
								dataSyncHelper
										.fbUserDataSync(
												LoginActivity.this,
												fbUserInfo);
								if(SolutionType.isDryJanuary(LoginActivity.this)){
									DailyReminderCustomisationActivity
											.startCustomDailyReminderNotifications(LoginActivity.this);
								}else if(SolutionType.isiGoDry(LoginActivity.this)){
									LoginActivity
											.startUsualDrinkingAlert(
													LoginActivity.this, preferences);
								}
                                responseAlert("Successfully Logged In");
                            } catch (Exception e) {
								new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(LoginActivity.this,e);
								responseAlert(getResources().getString(R.string.FB_LOGIN_ERROR));
							}
						}
					}.start();
					// Returning here keeps the failure dialog below from showing. That dialog is
					// reached only when sign-in did not succeed or when building the model threw.
					return;
				} catch (final Exception e) {
					new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(this,e);
				}

			}
			responseAlert(getResources().getString(R.string.FB_LOGIN_ERROR));
		} else if (callbackManager != null)
		callbackManager.onActivityResult(requestCode,resultCode,data);
	}


	private GoogleApiClient mGoogleApiClient;

	private void onClickFacebookLogin()
	{
	}

	private void setFacebookData(final LoginResult loginResult) {
		// The Graph "me" request asks for the fields set below. Its callback builds a UserModel
		// and starts the same kind of sync thread as the Google path.
		GraphRequest request = GraphRequest.newMeRequest(
				loginResult.getAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(
							final JSONObject object, final GraphResponse response) {
						try {
							Log.i("FB_Login:Response", response.toString());
							JSONObject json = response.getJSONObject();
							// id, first_name and last_name are required, and a missing one throws
							// into the JSONException handler at the end, which hides progress and
							// shows FB_LOGIN_ERROR. Email is optional and stays null when the
							// permission was not granted.
							final String id = json.getString("id");
							String email = null;
							try {
								 email = json.getString("email");
							} catch (Exception e) {
							}
							final String firstName = json.getString("first_name").trim();
							final String lastName = json.getString("last_name").trim();
							String gend = null;
							if(!json.isNull("gender")) gend = json.getString("gender");
							String mName = null;
							if(!json.isNull("middle_name")) mName = json.getString("middle_name");
							final String gender = gend;
							final String middleName = mName;
							String tempInfo = null;
							if(!json.isNull("name")) tempInfo = json.getString("name").trim();
							String fullName;
							// The full name is the "name" field when present, otherwise first and
							// last name joined. For example "Ann" and "Lee" give "Ann Lee". A
							// current Profile below overrides both.
							if(tempInfo == null) fullName = firstName + " " + lastName;
							else fullName = tempInfo;
							tempInfo = null;
							if(!json.isNull("birthday")) tempInfo = json.getString("birthday");
							final String birthday = tempInfo;
							if(!json.isNull("location")) json.getString("location");
							String imgPath = null;
							
							Profile fbPROFILE = Profile.getCurrentProfile();

							if(Profile.getCurrentProfile() != null){
								Log.i("FB_Login:Name", fbPROFILE.getName() + ", MN: " + fbPROFILE.getMiddleName());
								Log.i("FB_Login-ProfilePic: ", "" + fbPROFILE.getProfilePictureUri(200, 200));
								
								// A 200x200 profile picture URI is used whenever a current Profile
								// exists. Otherwise imgPath stays null, new URL(null) throws
								// MalformedURLException in the block below, and the user is saved
								// without an image.
								imgPath = fbPROFILE.getProfilePictureUri(200, 200).toString();
								fullName = fbPROFILE.getName();
							}
							
							
							if(object != null) {
								String deviceId = "" + Secure.getString(
										getApplicationContext().getContentResolver(), Secure.ANDROID_ID);
								UUID uuid = new UUID(deviceId.hashCode(), System.currentTimeMillis());
								String generatedId = uuid.toString();
								MeSession.checkNGetCurrentUser(getApplicationContext());
								// Same carry-over of an anonymous uuid as the Google path.
								generatedId = MeSession.currentUserModel != null &&
										MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("anonymous") ?
										MeSession.currentUserModel.getU_uuid() : generatedId;
								CurrentStatus.checkNGetSettingsDetails(getApplicationContext());
								Bitmap bitmap = null;
								try{
									bitmap = BitmapFactory.decodeStream(new URL(imgPath).openConnection().getInputStream());
								}catch(Exception e){
									bitmap = null;
									e.getStackTrace();
								}
								final UserModel fbUserInfo = new UserModel(
										generatedId,
										firstName,
										middleName,
										lastName,
										fullName,
										birthday,
										gender,
										PrileLixProperties.dateFormat.format(new Date()),
										"facebook", 1, id,
										PrileLixProperties.dateFormat.format(new Date()), email, null,
										CurrentStatus.settingsDetailsModel
												.getEthnicity_id(),
										loginResult.getAccessToken().getToken(),null,false);
								fbUserInfo.setU_image(bitmap);
								
								loadingInfoView.setText(getResources().getString(R.string.SYNCING_DATA));
								// Unlike the Google thread, this one also starts the clinical
								// breathalyser and appointment reminders.
								new Thread() {
									public void run() {
										try {
											dataSyncHelper
													.fbUserDataSync(
															LoginActivity.this,
															fbUserInfo);

											if(SolutionType.isDryJanuary(LoginActivity.this)){
												DailyReminderCustomisationActivity
														.startCustomDailyReminderNotifications(LoginActivity.this);
											}else if(SolutionType.isiGoDry(LoginActivity.this)){
												LoginActivity
														.startUsualDrinkingAlert(
																LoginActivity.this, preferences);
                                            } else if (SolutionType.isClinical(LoginActivity.this)){
                                                BreathalyserTestReminderAlarmReceiver.startReminders(LoginActivity.this);
                                                AppointmentAlarmReceiver.startReminders(LoginActivity.this);
                                            }
                                            responseAlert("Successfully Logged In");
										} catch (Exception e) {
											new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
													LoginActivity.this, e);
											responseAlert(getResources().getString(R.string.FB_LOGIN_ERROR));
										}
									}
								}.start();
							} else {
								// A null user object only shows a toast. No dialog is shown and
								// the progress overlay is left as it is.
								Toast.makeText(getApplicationContext(), "Error User Null", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							progressView.setVisibility(View.GONE);
							e.printStackTrace();
							new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
                                    LoginActivity.this,e);
							responseAlert(getResources().getString(R.string.FB_LOGIN_ERROR));
						}
					}
				});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,email,first_name,last_name,gender,birthday,middle_name,name,location");
		request.setParameters(parameters);
		request.executeAsync();
	}


    private void setFacebookDataIfNoEmail(final LoginResult loginResult, final String email) {
		// Works like setFacebookData, but the email comes from the parameter instead of the
		// response, and the picture download is not wrapped. Its MalformedURLException or
		// IOException therefore reaches the last two handlers, which only print the trace and show
		// no message.
		GraphRequest request = GraphRequest.newMeRequest(
				loginResult.getAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(
							final JSONObject object, final GraphResponse response) {
						try {
							Log.i("FB_Login:Response", response.toString());
							JSONObject json = response.getJSONObject();
							final String id = json.getString("id");
                            final String firstName = json.getString("first_name").trim();
							final String lastName = json.getString("last_name").trim();
							String gend = null;
							if(!json.isNull("gender")) gend = json.getString("gender");
                            final String gender = gend;
							String mName = null;
							if(!json.isNull("middle_name")) mName = json.getString("middle_name");
                            final String middleName = mName;
                            String fullName;
							if(!json.isNull("name")) fullName = json.getString("name").trim();
							else fullName = firstName + " " + lastName;
							String tempInfo = null;
							if(!json.isNull("birthday")) tempInfo = json.getString("birthday");
							final String birthday = tempInfo;
							if(!json.isNull("location")) json.getString("location");
							String imgPath = null;

							Profile fbPROFILE = Profile.getCurrentProfile();

							if(Profile.getCurrentProfile() != null){
								Log.i("FB_Login:Name", fbPROFILE.getName() + ", MN: " + fbPROFILE.getMiddleName());
								Log.i("FB_Login-ProfilePic: ", "" + fbPROFILE.getProfilePictureUri(200, 200));

								imgPath = fbPROFILE.getProfilePictureUri(200, 200).toString();
								fullName = fbPROFILE.getName();
							}


							if(object != null) {
								String deviceId = "" + Secure.getString(
										getApplicationContext().getContentResolver(), Secure.ANDROID_ID);
								UUID uuid = new UUID(deviceId.hashCode(), System.currentTimeMillis());
								String generatedId = uuid.toString();
								MeSession.checkNGetCurrentUser(getApplicationContext());
								generatedId = MeSession.currentUserModel != null &&
										MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("anonymous") ?
										MeSession.currentUserModel.getU_uuid() : generatedId;
								CurrentStatus.checkNGetSettingsDetails(getApplicationContext());
								Bitmap bitmap = BitmapFactory.decodeStream(new URL(imgPath).openConnection().getInputStream());
								final UserModel fbUserInfo = new UserModel(
										generatedId,
										firstName,
                                        middleName,
                                        lastName,
										fullName,
										birthday,
										gender,
										PrileLixProperties.dateFormat.format(new Date()),
										"facebook", 1, id,
										PrileLixProperties.dateFormat.format(new Date()), email, null,
										CurrentStatus.settingsDetailsModel
												.getEthnicity_id(), loginResult.getAccessToken().getToken(),null,false);
								fbUserInfo.setU_image(bitmap);
								loadingInfoView.setText(getResources().getString(R.string.SYNCING_DATA));
								new Thread() {
									public void run() {
										try {
											dataSyncHelper
													.fbUserDataSync(
															LoginActivity.this,
															fbUserInfo);

											if(SolutionType.isDryJanuary(LoginActivity.this)){
												DailyReminderCustomisationActivity
														.startCustomDailyReminderNotifications(LoginActivity.this);
											}else if(SolutionType.isiGoDry(LoginActivity.this)){
												LoginActivity
														.startUsualDrinkingAlert(
																LoginActivity.this, preferences);
											} else if(SolutionType.isClinical(LoginActivity.this)){
												BreathalyserTestReminderAlarmReceiver.startReminders(LoginActivity.this);
												AppointmentAlarmReceiver.startReminders(LoginActivity.this);
											}
											responseAlert("Successfully Logged In");
										} catch (Exception e) {
											new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
													LoginActivity.this, e);
											responseAlert(getResources().getString(R.string.FB_LOGIN_ERROR));
										}
									}
								}.start();

							} else {
								Toast.makeText(getApplicationContext(), "Error User Null", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
									LoginActivity.this,e);
							responseAlert(getResources().getString(R.string.FB_LOGIN_ERROR));
						}catch (MalformedURLException e) {
							e.printStackTrace();
						}
						catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,email,first_name,last_name,gender,birthday,middle_name,name,location");
		request.setParameters(parameters);
		request.executeAsync();
	}

    private void importFbProfilePhoto(){
        // Builds the 200x200 profile picture URI for the current token's user id and only logs it.
        // Nothing is stored or shown.
        if (AccessToken.getCurrentAccessToken() != null) {
            GraphRequest.executeBatchAsync(GraphRequest.newMeRequest(
					AccessToken.getCurrentAccessToken(),
					new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(JSONObject user, GraphResponse response) {
							if (AccessToken.getCurrentAccessToken() != null &&
									user != null) {
								String userImage;
								userImage = ImageRequest.getProfilePictureUri(
										user.optString("id"),
										200,
										200)
										.toString();
								Log.i(logTag, userImage);
							}

						}
					}));
        }
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
		this.finish();
	}
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event){
			// The menu key is consumed, so no options menu opens. All other keys get the default
			// handling.
			if(keyCode == KeyEvent.KEYCODE_MENU){
				return true;
			}else{
				return super.onKeyDown(keyCode, event);
			}
		}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		new GoogleAnalyticsTracking().googleAnalyticsActivityTracking(this, null, "LOGIN SCREEN");
		// Touching the content area or the login button hides the soft keyboard. Returning false
		// lets the touch continue to the view's normal handling, such as the login click.
		View view = this.findViewById(android.R.id.content);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				SoftKeyboardStateHelper.hideSoftKeyboard(v);
				return false;
			}
		});
		findViewById(R.id.btnLogin).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				SoftKeyboardStateHelper.hideSoftKeyboard(v);
				return false;
			}
		});
		// Every listener below is attached here, so they are set again on each resume.
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		networkAvailable = preferences.getBoolean("isNetwork", false);
		MeSession.checkNGetCurrentUser(this);
		if(networkAvailable){
			if(MeSession.currentDeviceModel!=null && MeSession.currentDeviceModel.getRegistrationId()!=null){
				MeSession.currentDeviceModel.getRegistrationId().length();
            }
        }

        signUpButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				networkAvailable = preferences.getBoolean("isNetwork", false);
				if(networkAvailable){
					FireBaseLogEvents.loggingEvent("Signup", null);
                    Intent intent = new Intent(LoginActivity.this,RegistrationActivity.class);
                    startActivity(intent);
                    finish();
                }else{
					NetworkSettings.networkCheckingDialogBox(LoginActivity.this);
				}
                				
			}
		});
		
		// Both watchers apply the same rule, so editing either field re-checks both. When both are
		// non-empty the LOGIN text shows with no hint, and otherwise the text is cleared and LOGIN
		// is shown as a hint. The button background changes only for builds that are none of the
		// three solution types.
		emailField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
					if(passwordField.getText().toString().length()>0 && emailField.getText().toString().length()>0){
						loginText.setHint("");
						loginText.setText(getResources().getString(R.string.LOGIN));
						if(!(SolutionType.isDryJanuary(LoginActivity.this) || SolutionType.isiGoDry(LoginActivity.this) || SolutionType.isClinical(LoginActivity.this))){
							loginButton.setBackgroundResource(R.drawable.user_login_loginbutton_bg_selector);
						}
						
					}else{
						loginText.setText("");
						loginText.setHint(getResources().getString(R.string.LOGIN));
						if(!(SolutionType.isDryJanuary(LoginActivity.this) || SolutionType.isiGoDry(LoginActivity.this) || SolutionType.isClinical(LoginActivity.this))){
							loginButton.setBackgroundResource(R.drawable.user_login_loginbutton_bg_n);
						}
					}
					
					
			}
		});
		
		passwordField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
					if(passwordField.getText().toString().length()>0 && emailField.getText().toString().length()>0){
						loginText.setHint("");
						loginText.setText(getResources().getString(R.string.LOGIN));
						if(!(SolutionType.isDryJanuary(LoginActivity.this) || SolutionType.isiGoDry(LoginActivity.this) || SolutionType.isClinical(LoginActivity.this))){
							loginButton.setBackgroundResource(R.drawable.user_login_loginbutton_bg_selector);
						}
					}else{
						loginText.setText("");
						loginText.setHint(getResources().getString(R.string.LOGIN));
						if(!(SolutionType.isDryJanuary(LoginActivity.this) || SolutionType.isiGoDry(LoginActivity.this) || SolutionType.isClinical(LoginActivity.this))){
							loginButton.setBackgroundResource(R.drawable.user_login_loginbutton_bg_n);
						}
					}
					
					
			}
		});
		loginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int errorCount = 0;
				focusField = 0;
				// Nothing happens, not even a message, when either field is empty. The network
				// check and validation only run once both have text.
				if(emailField.getText().toString().length()>0 && passwordField.getText().toString().length()>0){
					preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					networkAvailable = preferences.getBoolean("isNetwork", false);
					if(networkAvailable){
						// Same device-token check as the Google path, so the login request carries
						// a fresh token when the device has none.
						if(MeSession.currentDeviceModel==null ||
								(MeSession.currentDeviceModel!=null && MeSession.currentDeviceModel.getRegistrationId()!=null
									&& MeSession.currentDeviceModel.getRegistrationId().length()==0)){
							ensureFcmRegistration();
						}
						emailValid = emailValidation(emailField.getText().toString());
						passwordValid = passwordValidation(passwordField.getText().toString(), 50);
						if(emailValid && passwordValid){
							progressView.setVisibility(View.VISIBLE);
							// The login runs on a plain thread because userLogin makes blocking
							// HTTP requests. userLogin reports back through responseAlert.
							new Thread(){
								public void run(){
									try{
										JSONObject userInfo = new JSONObject();
										userInfo.put("email", emailField.getText().toString());
										userInfo.put("password", passwordField.getText().toString());
										// The current uuid, possibly from an anonymous account, is
										// sent along with the credentials.
										if(MeSession.currentUserModel != null)
											userInfo.put("uuid", MeSession.currentUserModel.getU_uuid());

										new loadLocation().execute();
										userLogin(userInfo.toString());
									}catch(JSONException e){
										new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(LoginActivity.this,e);
									}
								}
							}.start();

						}else{
							// Example: if both checks fail, errorCount is 2, the header is the
							// email text, " , " and the password text followed by
							// LOGIN_VALIDATIONS, and focus goes to the email field. If only the
							// password fails, the header is the password text followed by
							// LOGIN_VALIDATION, with focus on the password field.
							String header = "";
							if(!emailValid){
								errorCount++;
								header = getResources().getString(R.string.EMAIL_VALIDATION);
								focusField = 1;
							}
							if(!passwordValid){
								errorCount++;
								if(focusField<=0) focusField = 2;
								header = (header.length()>0)?header + " , " + getResources().getString(R.string.PASSWORD):getResources().getString(R.string.PASSWORD);
							}
							if(header.length()>0){
								String validationMessage;
								if(errorCount > 1) validationMessage = header + " " + getResources().getString(R.string.LOGIN_VALIDATIONS);
								else validationMessage = header + " " + getResources().getString(R.string.LOGIN_VALIDATION);
								AlertDialogHelper.registrationValidationWithOK(LoginActivity.this, validationMessage);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										switch(focusField){
											case 1:
												emailField.requestFocus();
												break;
											case 2:
												passwordField.requestFocus();
												break;
										}
									}
								});
						        	
							}
						}
					}else{
						NetworkSettings.networkCheckingDialogBox(LoginActivity.this);
					}
				
					
				
			}
        }
    });
		
		View.OnClickListener loginAnonymously = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Offline, storeRegistrationId still runs with null and records whatever token
				// Firebase has. An anonymous user is created only when the session has no user at
				// all, then the paid flag is set the same way as in responseAlert before going
				// straight to ACHomeActivity.
				preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				networkAvailable = preferences.getBoolean("isNetwork", false);
				new loadLocation().execute();
				
				if(networkAvailable){
					if(MeSession.currentDeviceModel==null || (MeSession.currentDeviceModel!=null && MeSession.currentDeviceModel.getRegistrationId()!=null && MeSession.currentDeviceModel.getRegistrationId().length()==0)){
						ensureFcmRegistration();
					}
					progressView.setVisibility(View.VISIBLE);
				}else{
					storeRegistrationId(LoginActivity.this, null);
				}
				try{
					if(MeSession.currentUserModel==null) createdAnonymousUser();
				}catch(SQLException e){
					new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(LoginActivity.this,e);
				}
				if(SolutionType.isDryJanuary(LoginActivity.this)){
					try{
						preferences.edit().putBoolean("isPaid",SubscribeFragment.isSubscribedToPremium(LoginActivity.this)).commit();
					}catch(Exception e){
						e.printStackTrace();
						}
				}else if(SolutionType.isiGoDry(LoginActivity.this)){
					try {
						JSONObject statusObj = HttpRequester.HttpPostRequest(LoginActivity.this, "https://portal.service.example/user/paymentDetails", null, true, false);
						boolean isPaid =  statusObj.getBoolean("isPaid");
						preferences.edit().putBoolean("isPaid",isPaid).commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				Intent intent = new Intent(LoginActivity.this,ACHomeActivity.class);
				startActivity(intent);
				finish();
				
			
				
			}
		};
		LinearLayout laocalLoginButtonGraphicss = new LinearLayout(this);
		laocalLoginButtonGraphicss.setOnClickListener(loginAnonymously);

		View.OnClickListener termcondition = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Facebook login requires two confirmations: an OK on the first dialog opens a
				// second one showing the terms page in a WebView, and only its accept button
				// starts fbLoginClickAction. Cancel on the first dialog or decline on the second
				// closes it.
				preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				networkAvailable = preferences.getBoolean("isNetwork", false);
				if(networkAvailable){
					AlertDialog.Builder termsConditionAlertBuilder = new AlertDialog.Builder(new ContextThemeWrapper(LoginActivity.this, android.R.style.Theme_Holo_Light_Dialog));
					termsConditionAlertBuilder.setTitle(getString(R.string.termsAndConditionTitle));
					termsConditionAlertBuilder.setMessage(getString(R.string.ACCEPT_TERMS_CONDITIONS_MSG));
					termsConditionAlertBuilder.setCancelable(false);
					termsConditionAlertBuilder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(LoginActivity.this, android.R.style.Theme_Holo_Light_Dialog));

							RelativeLayout relLayout = new RelativeLayout(LoginActivity.this);
							final WebView wv = new WebView(LoginActivity.this);

							String url = "";
							// The no-argument isDryJanuary check chooses which of the two terms
							// pages loads, and every other build gets the second page.
							if(SolutionType.isDryJanuary()){
								url = "https://portal.service.example/dryjanuary/terms-conditions/";
							}
							else{
								url = "https://portal.service.example/igodry/terms-conditions/";
							}
							wv.loadUrl(url);

							relLayout.addView(wv);

							// set the WebView layout params after WebView added
							relLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									// getLayoutParams is null until a view has a parent. By the
									// time this global layout callback runs, the dialog has
									// attached relLayout, so the params exist and can be set to
									// fill the dialog. The listener is never removed, so the sizes
									// are applied again on each layout pass.
									relLayout.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
									relLayout.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
									wv.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
									wv.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
								}
							});


							builder.setView(relLayout);

							builder.setPositiveButton(R.string.ACCEPT_TEXT, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									// Accepting checks the token the same way as the other paths,
									// shows progress and starts the location lookup before opening
									// the Facebook login.
									if(MeSession.currentDeviceModel==null || (MeSession.currentDeviceModel!=null && MeSession.currentDeviceModel.getRegistrationId()!=null && MeSession.currentDeviceModel.getRegistrationId().length()==0)){
										ensureFcmRegistration();
									}

									progressView.setVisibility(View.VISIBLE);
									new loadLocation().execute();

									fbLoginClickAction();
									dialog.cancel();
								}
							});
							builder.setNegativeButton(R.string.decline,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
							AlertDialog alert = builder.create();
							alert.show();
							// The first dialog closes only after the terms dialog has been shown.
							dialog.cancel();
						}
					});
					termsConditionAlertBuilder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();

						}
					});
					AlertDialog termsConditionAlert = termsConditionAlertBuilder.create();
					termsConditionAlert.show();
				}else{
					NetworkSettings.networkCheckingDialogBox(LoginActivity.this);
				}

			}
		};
		if(SolutionType.isDryJanuary(LoginActivity.this)){
			// The Facebook button is wired only for isDryJanuary builds.
			findViewById(R.id.ll_loginWithFacebook).setOnClickListener(termcondition);
		}
		
		View.OnClickListener forgotPassword = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FireBaseLogEvents.loggingEvent("Forgot_Password", null);
                // Opens the reset page in the browser with the device's two-letter language and
                // the solution type as query parameters. A French locale, for example, sends
                // lang=fr.
                Intent forgotPasswordIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://portal.service.example/forgotPwd?lang=" + Locale.getDefault().getLanguage()+
								"&solutionType="+getString(R.string.kSOLUTION_TYPE_VALUE)));
				startActivity(forgotPasswordIntent);
				
			}
		};
		forgotPasswordButton.setOnClickListener(forgotPassword);

		if(SolutionType.isDryJanuary(this)){
			TextView signUPView = (TypefacedTextView)findViewById(R.id.ttv_signup);
			// For isDryJanuary builds the separate sign-up text view opens registration with the
			// same network check as the sign-up button.
			StringTools.changeFontPartOfText(signUPView.getText().toString(), "Sign Up", true, "#5e5e5c", false);
			signUPView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					networkAvailable = preferences.getBoolean("isNetwork", false);
					if(networkAvailable) {
						Intent intent = new Intent(LoginActivity.this, RegistrationActivity.class);
						startActivity(intent);
						finish();
					}else{
						NetworkSettings.networkCheckingDialogBox(LoginActivity.this);
					}
				}
			});
		}
		if(SolutionType.isDryJanuary(this)){
			// The rounded font is loaded from the app's assets for isDryJanuary builds only.
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/VarelaRound-Regular.otf");
			forgotPasswordButton.setTypeface(font);

		}
		
    }
	 @Override
		public void onRequestPermissionsResult(int requestCode, String permissions[],int[] grantResults){
			switch (requestCode) {
				case 1:{
					// The length check has to come first, because indices 1 and 2 are read only
					// when at least three results came back.
					if(grantResults.length > 2 && grantResults[1] == PackageManager.PERMISSION_GRANTED &&grantResults[2] == PackageManager.PERMISSION_GRANTED){
						// No action is taken on the result.
					}

				}
			}
		}
	/**
	 * Stores the registration ID and the app versionCode in the default
	 * {@code SharedPreferences} and saves the device information.
	 *
	 * @param context application's context.
	 * @param regId replaced by the current Firebase token.
	 */
	public void storeRegistrationId(Context context, String regId) {
    	notificationProvider = CommonUtilities.getNotificationProvider(context);
    	notificationProvider.equalsIgnoreCase("nokia");
    	preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int appVersion = getAppVersion(context);
        // The token is always fetched again here, whatever regId was passed, and it can be null.
        // commit writes synchronously, so the token and versionCode are on disk before the device
        // record is written.
        firebaseInstanceId = FirebaseInstanceId.getInstance();
		regId = firebaseInstanceId.getToken();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
        DeviceModel deviceModel;
        String deviceId = "" + Secure.getString(
				context.getContentResolver(), Secure.ANDROID_ID);
        
		try{
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceType ="";
			String sdk = "";
			String deviceName = "";
			// The radio type is recorded as CDMA, GSM or SIP, and any other type is recorded as
			// "unknown".
			switch (telephonyManager
					.getPhoneType()) {
					case TelephonyManager.PHONE_TYPE_CDMA:
						deviceType = "CDMA";
						break;
					case TelephonyManager.PHONE_TYPE_GSM:
						deviceType = "GSM";
						break;
					case TelephonyManager.PHONE_TYPE_SIP:
						deviceType = "SIP";
						break;

					default:
						deviceType = "unknown";
						break;
				}

			// The SDK level is recorded as text, for example "33".
			deviceName = (notificationProvider.equalsIgnoreCase("nokia")) ? "Nokia_Android" : "Android";
			sdk = "" + Build.VERSION.SDK_INT;

				Log.i("FCM - regId 1:", " " + regId);
				
				deviceModel = new DeviceModel(deviceName, sdk, 
						deviceType, deviceId, regId, "");
				DeviceBL deviceBL = new DeviceBL(context);
				// The device record is loaded first to decide between insert and update, then
				// reloaded so MeSession.currentDeviceModel carries the new token. Any failure,
				// including a null TelephonyManager, is reported to analytics and the preference
				// writes above stay.
				MeSession.checkNGetUserDeviceInfo(context);
				if(MeSession.currentDeviceModel == null){
				 deviceBL.addDeviceInfo(deviceModel, context);
				 Log.i("FCM:(str-if)", " " + deviceModel.getRegistrationId());
				}else{
					deviceBL.updateDeviceInfo(deviceModel, context);
					Log.i("FCM:(str-else)", " " + deviceModel.getRegistrationId());

				}
				MeSession.checkNGetUserDeviceInfo(context);
		}catch(Exception e){
				new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
						LoginActivity.this, e);

		}

    }

	public static void startUsualDrinkingAlert(Context context, SharedPreferences preferences){
    	//start reminder
		String usual_drinktime = preferences.getString("UsualDrinkTime", "08:30");
		// The stored time is "HH:mm" and defaults to "08:30". A value without a colon or with
		// non-numeric parts throws to the caller. In userLogin that ends in the generic server
		// error.
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(usual_drinktime.split(":")[0]));
		calendar.set(Calendar.MINUTE, Integer.parseInt(usual_drinktime.split(":")[1]));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// A time already past today starts from tomorrow, so the alarm does not fire at once.
		if (calendar.getTimeInMillis() <= System.currentTimeMillis())
			calendar.add(Calendar.DAY_OF_YEAR, 1);
        // Example: at 10:00 with "08:30" stored, today's 08:30 has passed, so the first alarm is
        // tomorrow at 08:30 and it then repeats every INTERVAL_DAY.
        Intent myIntent = new Intent(context, AskDrinkStatusAlarmReceiver.class);
        myIntent.putExtra("weekdayAlarm", true);
		// Request code 816 with FLAG_UPDATE_CURRENT matches the same PendingIntent on every call,
		// so scheduling again replaces the earlier alarm instead of adding a second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 816, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
		
    }

	private class loadLocation extends AsyncTask<String, Integer, Integer> {
		
		@Override
		protected Integer doInBackground(String... params) {
			// Location is looked up only for builds that are neither isDryJanuary nor isiGoDry.
			// The result is always null and the other callbacks add nothing.
			if(!SolutionType.isDryJanuary(LoginActivity.this) && !SolutionType.isiGoDry(LoginActivity.this)){
				new ICEMessageFunction().userLocation(LoginActivity.this);
			}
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



}
