/*
 * Builds a new social group in three pager steps and then creates it on the server. A pager with
 * swiping turned off shows page 0, where Next checks the group name, page 1, which has the Done
 * and full-list buttons, and page 2, which has the add-friends button. The button handlers and
 * back handling move between the pages and switch which action buttons show. The group being built
 * and its member lists are static fields of PrileLixProperties, shared with the pages. Done runs
 * LoadDataTask, whose syncGroup creates the group; only on success does it start CreateGroup,
 * which posts the members, and userCreated opens SocialMainActivity when that reply also succeeds.
 */
package com.milario.prilelix.social;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.milario.prilelix.ACHomeActivity;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.social.model.FriendsModel;
import com.milario.prilelix.social.model.GroupModel;
import com.milario.prilelix.utilities.AlertDialogHelper;
import com.milario.prilelix.utilities.CustomViewPager;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.SoftKeyboardStateHelper;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.TypefacedButton;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.functions.NetworkSettings;
import com.milario.dryjanuary.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity is responsible for create social group
 *
 *
 */
public class SocialGroupCreationMainActivity extends FragmentActivity{
	
	/**
	 * Reloaded in each click handler so the "isNetwork" flag is read fresh at the moment of the
	 * click, not from onCreate.
	 */
	SharedPreferences preferences;
	RelativeLayout progressView;
	/**
	 * Copy of the "isNetwork" preference, defaulting to false when the key is absent; every action
	 * button refuses to proceed while it is false.
	 */
	boolean networkAvailable;
	/**
	 * Paging is turned off, so the page changes only through setCurrentItem in the three setUpView
	 * methods.
	 */
	CustomViewPager viewPager;
	SocialGroupContactFragmentAdaptor contactFragmentAdapter;
	/**
	 * Exactly one of Next, Done and Add Friends is visible on each page; the setUpView methods
	 * keep this in step with the pager index.
	 */
	LinearLayout nextButtonLayout, doneButtonLayout, addFriendsLayout, noInternetLayout;
	ImageButton fullListButton;
	TypefacedTextView memberCountText;
	TypefacedButton cancelButton;
	RelativeLayout backLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CurrentStatus.checkNGetDisplayMetrics(SocialGroupCreationMainActivity.this);
		// Small screens, 480 units tall or less, drop the title bar and go fullscreen; this must
		// happen before setContentView, because a window feature cannot be requested afterwards.
		if(CurrentStatus.displayHeight <= 480.0F){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.social_group_main);
		// Lets the main thread do disk and network work without StrictMode reporting it.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		
		// Loads MeSession.currentUserModel, which syncGroup and createGroupListener read later for
		// the user's uuid, token and name.
		MeSession.checkNGetCurrentUser(getApplicationContext());
		preferences=PreferenceManager.getDefaultSharedPreferences(SocialGroupCreationMainActivity.this);
		networkAvailable=preferences.getBoolean("isNetwork",false);
		viewPager = (CustomViewPager) findViewById(R.id.viewPagerGroupCreation);
		viewPager.setPagingEnabled(false);
		// The adaptor supplies the three pages that the step methods select by index 0, 1 and 2.
		contactFragmentAdapter = new SocialGroupContactFragmentAdaptor(SocialGroupCreationMainActivity.this,getSupportFragmentManager());
		viewPager.setAdapter(contactFragmentAdapter);
		
		progressView = (RelativeLayout)findViewById(R.id.progressView);
		nextButtonLayout = (LinearLayout)findViewById(R.id.ll_next);
		doneButtonLayout = (LinearLayout)findViewById(R.id.ll_done);
		addFriendsLayout = (LinearLayout)findViewById(R.id.ll_add_friends);
		fullListButton = (ImageButton)findViewById(R.id.ibFullList);
		noInternetLayout = (LinearLayout)findViewById(R.id.llNoInterNet);
		memberCountText = (TypefacedTextView)findViewById(R.id.txtMemberCount);
		// The full-list button is shown only on page 1 and opens the picker page 2.
		fullListButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SoftKeyboardStateHelper.hideSoftKeyboard(v);
				preferences=PreferenceManager.getDefaultSharedPreferences(SocialGroupCreationMainActivity.this);
				networkAvailable=preferences.getBoolean("isNetwork",false);
				if(networkAvailable){
					setUpViewSelectMember();
				}else{
					NetworkSettings.networkCheckingDialogBox(SocialGroupCreationMainActivity.this);
				}
			}
		});
		// Next is shown only on page 0; the name must trim to between 1 and 50 characters before
		// page 1 opens.
		nextButtonLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SoftKeyboardStateHelper.hideSoftKeyboard(v);
				preferences=PreferenceManager.getDefaultSharedPreferences(SocialGroupCreationMainActivity.this);
				networkAvailable=preferences.getBoolean("isNetwork",false);
				if(networkAvailable){
					if(nameValidation(PrileLixProperties.NEW_GROUP_MODEL.getDisplayName(), 50,true)){
						setUpViewAddMembers();
					}else{
						AlertDialogHelper.registrationValidationWithOK(SocialGroupCreationMainActivity.this,getResources().getString(R.string.ALERT_GROUP_NAME));
					}
				}else{
					NetworkSettings.networkCheckingDialogBox(SocialGroupCreationMainActivity.this);
				}
			}
		});
		doneButtonLayout.setOnClickListener(doneClickListener);
		// Add Friends is shown only on page 2 and returns to page 1.
		addFriendsLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SoftKeyboardStateHelper.hideSoftKeyboard(v);
				preferences=PreferenceManager.getDefaultSharedPreferences(SocialGroupCreationMainActivity.this);
				networkAvailable=preferences.getBoolean("isNetwork",false);
				if(networkAvailable){
					setUpViewAddMembers();
				}else{
					NetworkSettings.networkCheckingDialogBox(SocialGroupCreationMainActivity.this);
				}
			}
		});
		
		// Returns false so the touch is not consumed: the keyboard hides and the touch still
		// reaches other handlers.
		findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				SoftKeyboardStateHelper.hideSoftKeyboard(v);
				return false;
			}
		});
		
		cancelButton = (TypefacedButton)findViewById(R.id.ibCancel);
		cancelButton.setOnClickListener(backClickListener);
		
		backLayout = (RelativeLayout)findViewById(R.id.rlBack);
		backLayout.setOnClickListener(backClickListener);
		
		ImageButton backButton = (ImageButton)findViewById(R.id.ibBack);
		TypefacedTextView backButtonText = (TypefacedTextView)findViewById(R.id.txtBack);
		backButton.setOnClickListener(backClickListener);
		backButtonText.setOnClickListener(backClickListener);
		
		// An existing static group model is kept, so a name or goal set earlier carries over, but
		// the four member lists below are emptied so each visit starts with no members.
		if(PrileLixProperties.NEW_GROUP_MODEL == null){
			PrileLixProperties.NEW_GROUP_MODEL = new GroupModel();
		}
		PrileLixProperties.totalAddedFriedsInGroup.clear();
		PrileLixProperties.totalRemovedFriedsInGroup.clear();
		PrileLixProperties.totalFriedsInGroup.clear();
		PrileLixProperties.totalFriedsInGroupTemp.clear();
		
		ImageButton ibHome = (ImageButton)findViewById(R.id.ibHome);
		ibHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SoftKeyboardStateHelper.hideSoftKeyboard(v);
				Intent intent = new Intent(SocialGroupCreationMainActivity.this, ACHomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				finish();
			}
		});
		
		// Starts on page 0 with only Cancel and Next visible.
		setUpView();
	}
	
	/**
	 * Only forwards to super, so FragmentActivity can still hand results to fragments that started
	 * activities for a result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Done needs the network and at least one member in totalFriedsInGroup; with zero members only
	 * a toast appears and nothing is sent.
	 */
	View.OnClickListener doneClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			preferences=PreferenceManager.getDefaultSharedPreferences(SocialGroupCreationMainActivity.this);
			networkAvailable=preferences.getBoolean("isNetwork",false);
			if(networkAvailable){
				if(PrileLixProperties.totalFriedsInGroup.size() > 0){
					new LoadDataTask().execute();
				}else{
					Toast.makeText(getApplicationContext(), SocialGroupCreationMainActivity.this.getResources().getString(R.string.PLEASE_ADD_ATLEAST_ONE_MEMB), Toast.LENGTH_SHORT).show();
				}
			}else{
				NetworkSettings.networkCheckingDialogBox(SocialGroupCreationMainActivity.this);
			}	
		}
	};
	
	/**
	 * Shared by Cancel, the back layout, the back icon and its label, so all of them step back
	 * exactly as the system back key does.
	 */
	View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SoftKeyboardStateHelper.hideSoftKeyboard(v);
			onBackPressed();
		}
	};
	
	/**
	 * Page 0: Cancel replaces the back control and the member count is hidden.
	 */
	public void setUpView(){
		cancelButton.setVisibility(View.VISIBLE);
		backLayout.setVisibility(View.GONE);
		memberCountText.setVisibility(View.GONE);
		
		nextButtonLayout.setVisibility(View.VISIBLE);
		addFriendsLayout.setVisibility(View.GONE);
		doneButtonLayout.setVisibility(View.GONE);
		fullListButton.setVisibility(View.GONE);
		viewPager.setCurrentItem(0);
	}
	
	/**
	 * Page 1: shows the member count, Done and the full-list button; reached from Next, from Add
	 * Friends, or by going back from page 2.
	 */
	public void setUpViewAddMembers(){
		cancelButton.setVisibility(View.GONE);
		backLayout.setVisibility(View.VISIBLE);
		memberCountText.setVisibility(View.VISIBLE);
		
		nextButtonLayout.setVisibility(View.GONE);
		addFriendsLayout.setVisibility(View.GONE);
		doneButtonLayout.setVisibility(View.VISIBLE);
		fullListButton.setVisibility(View.VISIBLE);
		viewPager.setCurrentItem(1);
	}
	
	/**
	 * Page 2: only Add Friends is shown among the action buttons; it leads back to page 1.
	 */
	public void setUpViewSelectMember(){
		cancelButton.setVisibility(View.GONE);
		backLayout.setVisibility(View.VISIBLE);
		memberCountText.setVisibility(View.VISIBLE);
		
		nextButtonLayout.setVisibility(View.GONE);
		addFriendsLayout.setVisibility(View.VISIBLE);
		doneButtonLayout.setVisibility(View.GONE);
		fullListButton.setVisibility(View.GONE);
		viewPager.setCurrentItem(2);
	}
	
	/**
	 * Runs on the LoadDataTask worker thread. It creates the group on the server under a freshly
	 * generated UUID, so each call produces a new group. Only a "success" status moves on to
	 * adding members. Any exception is printed and the no-internet message is shown unless the
	 * activity is finishing.
	 */
	public void syncGroup(){
		try{
			String group_uuid = CurrentStatus.generateUuid(this);
			PrileLixProperties.NEW_GROUP_MODEL.setGroupUUID(group_uuid);
			// Stores the profile image name on the model; it is null when no image was chosen, and
			// the two checks below then leave out the icon fields.
			PrileLixProperties.NEW_GROUP_MODEL.setImage(PrileLixProperties.GroupProfileImage);
			HashMap<String, String> stringMap=new HashMap<String, String>();
			HashMap<String, File> fileMap=new HashMap<String, File>();
			stringMap.put("uuid", MeSession.currentUserModel.getU_uuid());
			stringMap.put("accessToken", MeSession.currentUserModel.getU_access_token());
			stringMap.put("displayName", PrileLixProperties.NEW_GROUP_MODEL.getDisplayName());
			stringMap.put(PrileLixProperties.GROUP_GOAL, PrileLixProperties.NEW_GROUP_MODEL.getGoal());
			stringMap.put("lang", Locale.getDefault().getLanguage());
			stringMap.put(PrileLixProperties.GROUP_UUID, group_uuid);
			if(PrileLixProperties.GroupProfileImage != null){
				// The server is told the icon name built from the new UUID, for example
				// "<uuid>.jpg", not the local file name.
				stringMap.put("iconImageFile", group_uuid + ".jpg");
			}
			
			if(PrileLixProperties.GroupProfileImage != null){
			    // The local image is read from the app's private "Profile" directory under the
			    // name held in GroupProfileImage.
			    fileMap.put("filename",new File(getDir("Profile", MODE_PRIVATE), PrileLixProperties.GroupProfileImage));
			}
			
			JSONObject object = HttpRequester.HttpMultipartRequest(SocialGroupCreationMainActivity.this,"https://portal.example/social/createGroup", stringMap,fileMap , false);
			// A reply with no "status" key makes getString throw, which lands in the catch and
			// shows the no-internet message.
			if(object.getString("status").equalsIgnoreCase("success")){
				// Members are added only after the group exists on the server, because
				// createGroupListener sends the UUID set above.
				new CreateGroup().execute();
			}else{
				final String status = object.getString("status");
				// This runs on the worker thread, so the server's status text must be posted to
				// the UI thread to show as a toast.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SocialGroupCreationMainActivity.this, status, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}catch (Exception e) {
			e.printStackTrace();
			if(!SocialGroupCreationMainActivity.this.isFinishing()){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SocialGroupCreationMainActivity.this, getResources().getString(R.string.NO_INTERNET_INFO), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The banner follows the stored "isNetwork" flag each time the screen returns to the
		// front; it does not check the connection itself.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		networkAvailable = preferences.getBoolean("isNetwork", false);
		if(networkAvailable){
			noInternetLayout.setVisibility(View.GONE);
		}else{
			noInternetLayout.setVisibility(View.VISIBLE);
		}
		// For the iGoDry build only: recolors the action-button labels and the dashboard
		// background.
		if(SolutionType.isiGoDry()){
			((TextView)nextButtonLayout.getChildAt(0)).setTextColor(getResources().getColor(R.color.igd_titleColor));
			((TextView)doneButtonLayout.getChildAt(0)).setTextColor(getResources().getColor(R.color.igd_titleColor));
			((TextView)addFriendsLayout.getChildAt(0)).setTextColor(getResources().getColor(R.color.igd_titleColor));
			
			RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.rlDashboard);
			mainLayout.setBackgroundColor(getResources().getColor(R.color.igd_bg));
			// Recolors only the direct children of rlDashboard and, through the two helpers, one
			// level below them; deeper views keep their colors.
			for (int i = 0; i < mainLayout.getChildCount(); i++) {
				if(mainLayout.getChildAt(i) instanceof LinearLayout){
					changeColorInsideLinearLayout((LinearLayout)mainLayout.getChildAt(i));
				}else if(mainLayout.getChildAt(i) instanceof RelativeLayout){
					changeColorInsideRelativeLayout((RelativeLayout)mainLayout.getChildAt(i));
				}else if(mainLayout.getChildAt(i) instanceof TypefacedButton){
					((TypefacedButton)mainLayout.getChildAt(i)).setTextColor(getResources().getColor(R.color.igd_dashBoardMenuButtonColor));
				}else if(mainLayout.getChildAt(i) instanceof ImageButton){
					((ImageButton)mainLayout.getChildAt(i)).setColorFilter(getResources().getColor(R.color.igd_dashBoardMenuButtonColor));
				}
			}
		}
	}

	/**
	 * Returning true for the menu key consumes it; every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		//disable menu key
		return keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	/**
	 * Back walks the pages backward, 2 to 1 and 1 to 0, and leaves the activity only from page 0;
	 * nothing happens while the activity is already finishing.
	 */
	@Override
	public void onBackPressed() {
		if(!SocialGroupCreationMainActivity.this.isFinishing()){
			if(viewPager.getCurrentItem() == 2){
				setUpViewAddMembers();
			}else if(viewPager.getCurrentItem() == 1){
				setUpView();
			}else{
				super.onBackPressed();
			}
		}
	}
	
	/**
	 * Returns the same pager the setUpView methods drive, so callers outside the activity can read
	 * or set the current page.
	 */
	public ViewPager getpager(){
	    return viewPager;
	}
	
	/**
	 * With isEmail true the trimmed length must be from 1 to length: with length 50, "  Team " (4)
	 * passes, "   " (0) fails and 51 characters fail. With isEmail false only the upper bound
	 * applies and it is exclusive, so 50 characters fail and an empty name passes.
	 */
	public boolean nameValidation(String inputText,int length,boolean isEmail){
		if(isEmail){
			if (inputText.trim().length() > length
					|| (inputText.trim().length()==0)) {
				return false;
			}	
			return true;
		}else{
			if (inputText.trim().length() >= length) {
				return false;
			}	
			return true;
		}
	}
    
    /**
     * Only TypefacedTextView children are recolored; other child types are left as they are.
     */
    private void changeColorInsideLinearLayout(LinearLayout parentLayout){
        	for (int i = 0; i < parentLayout.getChildCount(); i++) {
				if(parentLayout.getChildAt(i) instanceof TypefacedTextView){
					((TypefacedTextView)parentLayout.getChildAt(i)).setTextColor(getResources().getColor(R.color.igd_titleColor));
				}
			}
        }
        
    /**
     * Like the LinearLayout helper, but image buttons also get a color filter.
     */
    private void changeColorInsideRelativeLayout(RelativeLayout parentLayout){
            	for (int i = 0; i < parentLayout.getChildCount(); i++) {
    				if(parentLayout.getChildAt(i) instanceof TypefacedTextView){
    					((TypefacedTextView)parentLayout.getChildAt(i)).setTextColor(getResources().getColor(R.color.igd_titleColor));
    				}else if(parentLayout.getChildAt(i) instanceof ImageButton){
                        ((ImageButton)parentLayout.getChildAt(i)).setColorFilter(getResources().getColor(R.color.igd_dashBoardMenuButtonColor));
                    }
    			}
            }
    
    /**
     * Receives the raw reply from createGroupListener on the worker thread. On "success" it opens
     * the group list and finishes, so back does not return to this flow.
     */
    public void userCreated(String response){
		try {
			JSONObject root=new JSONObject(response);
			if(root.has("status")  && root.getString("status").equalsIgnoreCase("success")){
			    Intent groupList = new Intent(SocialGroupCreationMainActivity.this, SocialMainActivity.class);
				startActivity(groupList);
				finish();
			}else{
				// When "status" is absent, this getString throws and the exception is only
				// printed, so no message is shown.
				final String status = root.getString("status");
				// called from a background task, so the toast is posted to the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SocialGroupCreationMainActivity.this, status, Toast.LENGTH_SHORT).show();
					}
				});
			}}catch (JSONException e) {
			e.printStackTrace();
		}
	}
    private void createGroupListener(){
		HttpURLConnection connection = null;
		try {
			String url = "https://portal.example/social/updateGroupMembers";
			URL urlRequest = new URL(url);
			connection = (HttpURLConnection) urlRequest.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			connection.setRequestProperty("Accept", "application/json");
			List<String> userList = new ArrayList<String>();
			// Each member token is wrapped in quotes, and List.toString joins them, so tokens t1
			// and t2 are sent as ["t1", "t2"].
			for(FriendsModel model : PrileLixProperties.totalFriedsInGroup){
				userList.add("\"" + model.getTokenId() + "\"");
			}
			HashMap<String, String> submitValues = new HashMap<String, String>();
			submitValues.put("uuid", MeSession.currentUserModel.getU_uuid());
			submitValues.put(PrileLixProperties.GROUP_UUID, PrileLixProperties.NEW_GROUP_MODEL.getGroupUUID());
			// The invite text is first name, last name, the localized invite string and the group
			// name, separated by single spaces.
			submitValues.put("inviteMessage", MeSession.currentUserModel.getU_fname()+" "+MeSession.currentUserModel.getU_lname()+" "+getResources().getString(R.string.GP_INVITE_MESSAGE)+" "+PrileLixProperties.NEW_GROUP_MODEL.getDisplayName());
			submitValues.put(PrileLixProperties.ADD_MEMBERS, userList.toString());

			 //build one string of parameters
	        Uri.Builder builder = new Uri.Builder();
			// Uri.Builder percent-encodes each key and value; HashMap order is unspecified, so the
			// form fields may reach the server in any order.
			Iterator it = submitValues.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				String value = submitValues.get(key);
				builder.appendQueryParameter(key, value);
			}

			// The encoded query becomes the form body, so Content-Length is its byte count.
			String query = builder.build().getEncodedQuery();
			
			connection.setRequestProperty("Content-Length", ""+ Integer.toString(query.getBytes().length));        
			connection.setRequestProperty("Content-Language", "en-US");
			connection.addRequestProperty("Cache-Control", "max-stale=" + PrileLixProperties.max_catch_time);
			connection.setUseCaches(true);
			connection.setDoInput(true);
			connection.setDoOutput(true);

			DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
			wr.writeBytes(query);
			wr.flush();
		    wr.close();

			InputStream is = connection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			
			StringBuffer response = new StringBuffer();
			String line;
			// Lines are joined with '\r' in place of the line breaks readLine removes; userCreated
			// parses the whole text as one JSON object.
			while ((line = rd.readLine()) != null) {
				response.append(line);
				response.append('\r');
			}
			rd.close();
			userCreated(response.toString());
		} catch (Exception e) {
			e.printStackTrace();
			// Disconnecting and nulling here means the finally block skips its own disconnect.
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
			if(!SocialGroupCreationMainActivity.this.isFinishing()){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SocialGroupCreationMainActivity.this, getResources().getString(R.string.NO_INTERNET_INFO), Toast.LENGTH_SHORT).show();		
					}
				});
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		}
	}
    
    /**
     * First stage of Done: shows the progress overlay, runs syncGroup off the UI thread, and hides
     * the overlay once syncGroup returns, whether or not it succeeded.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressView.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Cancellation is checked only once, before the request starts; it cannot stop a
			// request already in flight.
			if (isCancelled()) {
				return null;
			}
			syncGroup();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressView.setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled() {
		}
	}
    
    /**
     * Second stage, started from syncGroup only after the group was created; its parameters and
     * Integer result are unused, and doInBackground always returns null.
     */
    private class CreateGroup extends AsyncTask<String, Integer, Integer>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressView.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			if (isCancelled()) {
				return null;
			}
			createGroupListener();
			return null;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
		}
	}
}
