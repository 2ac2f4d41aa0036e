/*
 * Shows and edits an existing social group across a three-page ViewPager, and sends membership
 * changes to a server. onCreate reads the group's name, image, uuid, goal and creator from the
 * launching Intent, hands them to the fragment adaptor, and seeds the shared
 * PrileLixProperties.NEW_GROUP_MODEL after emptying the static member lists that the pages fill
 * in. Saving runs SaveGroupClickListener, then CreateGroup, then createGroupListener, which posts
 * the added and removed token ids and passes the reply to userCreated. LoadDataTask runs syncGroup
 * to upload the group details and image, then moves the pager to the add-members page.
 */
package com.milario.prilelix.social;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.milario.prilelix.ACHomeActivity;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.social.model.FriendsModel;
import com.milario.prilelix.social.model.GroupModel;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.SoftKeyboardStateHelper;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.TypefacedButton;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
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

public class SocialGroupInfoViewMainActivity extends FragmentActivity{

	ViewPager pager;
	SharedPreferences sharedPreferences;
	SocialGroupInfoViewFragmentAdaptor adaptor;
	/**
	 * Overlay that both AsyncTasks show in onPreExecute and hide in onPostExecute.
	 */
	RelativeLayout progressView;
	
	/**
	 * Filled from Intent extras; all stay null when the activity starts without extras, and are
	 * passed on unchecked to the adaptor and NEW_GROUP_MODEL.
	 */
	String displayName,groupImage,groupUuid,createdByRelUuid;
	/**
	 * Defaults to 0 when no extras are present.
	 */
	int goal;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Display metrics must be read before the height test below uses
		// CurrentStatus.displayHeight.
		CurrentStatus.checkNGetDisplayMetrics(SocialGroupInfoViewMainActivity.this);
		
		// Screens 480 px tall or less drop the title bar and go fullscreen; requestWindowFeature
		// has to run before setContentView, or Android throws.
		if(CurrentStatus.displayHeight<=480){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(R.layout.social_group_info_view_main);
		
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		MeSession.checkNGetCurrentUser(getApplicationContext());

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		sharedPreferences.getBoolean("isNetwork", false);
		
		
		pager = (ViewPager) findViewById(R.id.viewPagerGroupCreation);
		
		if(getIntent().getExtras()!=null){
			displayName = getIntent().getExtras().getString("displayName");
			groupImage = getIntent().getExtras().getString(PrileLixProperties.GROUP_IMAGE);
			groupUuid = getIntent().getExtras().getString(PrileLixProperties.GROUP_UUID);
			goal = getIntent().getExtras().getInt(PrileLixProperties.GROUP_GOAL);
			createdByRelUuid = getIntent().getExtras().getString(PrileLixProperties.CREATED_BY_REL_UUID);
		}
		
		adaptor = new SocialGroupInfoViewFragmentAdaptor(this,getSupportFragmentManager(),displayName,groupImage,goal,groupUuid,createdByRelUuid);
		
		pager.setAdapter(adaptor);
		
		progressView = (RelativeLayout)findViewById(R.id.progressView);
		
		// These four member lists are static and outlive this screen, so they are emptied here;
		// otherwise a previous group's additions or removals would decide whether CreateGroup
		// contacts the server.
		if(PrileLixProperties.NEW_GROUP_MODEL==null)
			PrileLixProperties.NEW_GROUP_MODEL = new GroupModel();
		
		PrileLixProperties.totalAddedFriedsInGroup.clear();
		PrileLixProperties.totalRemovedFriedsInGroup.clear();
		PrileLixProperties.totalFriedsInGroup.clear();
		PrileLixProperties.totalFriedsInGroupTemp.clear();
		

		PrileLixProperties.NEW_GROUP_MODEL.setDisplayName(displayName);
		// The goal is kept as text, so 30 becomes "30", and a missing extra becomes "0".
		PrileLixProperties.NEW_GROUP_MODEL.setGoal(goal+"");
		PrileLixProperties.NEW_GROUP_MODEL.setGroupUUID(groupUuid);
		PrileLixProperties.NEW_GROUP_MODEL.setImage(groupImage);
		
		// Any touch on the root view hides the keyboard; returning false lets the touch still
		// reach the views underneath.
		findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				SoftKeyboardStateHelper.hideSoftKeyboard(v);
				return false;
			}
		});
		
		((ImageButton)findViewById(R.id.ibBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoftKeyboardStateHelper.hideSoftKeyboard(v);
				onBackPressed();
				
			}
		});
		
		((TypefacedTextView)findViewById(R.id.txtBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoftKeyboardStateHelper.hideSoftKeyboard(v);
				onBackPressed();
			}
		});

		((ImageButton)findViewById(R.id.ibHome)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoftKeyboardStateHelper.hideSoftKeyboard(v);
				// SINGLE_TOP reuses ACHomeActivity if it is already on top; this activity is then
				// finished so Back does not return to it.
				Intent intent = new Intent(SocialGroupInfoViewMainActivity.this,ACHomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				finish();
			}
		});
		
		setUpView();
		
	}
	
	/**
	 * Page indices used here: 0 is the first page, setUpViewAddMembers moves to 1 and
	 * setUpViewSelectMember to 2.
	 */
	public void setUpView(){
		pager.setCurrentItem(0);
	}
	
	public ViewPager getpager(){
		return pager;
	}
	
	public void setUpViewAddMembers(){
		pager.setCurrentItem(1);
	}
	
	public void setUpViewSelectMember(){
		pager.setCurrentItem(2);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// Only the direct children of rlDashboard are recoloured, plus one level deeper through
		// the two helpers; views nested further down keep their colours.
		if(SolutionType.isiGoDry()){
			
			RelativeLayout rlDashboard = (RelativeLayout)findViewById(R.id.rlDashboard);
			
			rlDashboard.setBackgroundColor(getResources().getColor(R.color.igd_bg));
			
			for(int i=0;i<rlDashboard.getChildCount();i++){
				
				if(rlDashboard.getChildAt(i) instanceof LinearLayout)
					changeColorInsideLinearLayout((LinearLayout)rlDashboard.getChildAt(i));
				
				else if(rlDashboard.getChildAt(i) instanceof RelativeLayout)
					changeColorInsideRelativeLayout((RelativeLayout)rlDashboard.getChildAt(i));
				
				else if(rlDashboard.getChildAt(i) instanceof TypefacedButton)
					((TypefacedButton)rlDashboard.getChildAt(i)).setTextColor(getResources().getColor(R.color.igd_dashBoardMenuButtonColor));
				
				else if(rlDashboard.getChildAt(i) instanceof ImageButton)
					((ImageButton)rlDashboard.getChildAt(i)).setColorFilter(getResources().getColor(R.color.igd_dashBoardMenuButtonColor));
				
			}
		}
	}
	
	private void changeColorInsideLinearLayout(LinearLayout linearLayout){
		
		// Only TypefacedTextView children take the title colour; other child types are left as
		// they are.
		for(int k=0;k<linearLayout.getChildCount();k++){
			if(linearLayout.getChildAt(k) instanceof TypefacedTextView)
				((TypefacedTextView)linearLayout.getChildAt(k)).setTextColor(getResources().getColor(R.color.igd_titleColor));
		}
		
	}
	
	private void changeColorInsideRelativeLayout(RelativeLayout relativeLayout){
		
		for(int k=0;k<relativeLayout.getChildCount();k++){
			
			if(relativeLayout.getChildAt(k) instanceof TypefacedTextView)
				((TypefacedTextView)relativeLayout.getChildAt(k)).setTextColor(getResources().getColor(R.color.igd_titleColor));
			else if(relativeLayout.getChildAt(k) instanceof ImageButton)
				((ImageButton)relativeLayout.getChildAt(k)).setColorFilter(getResources().getColor(R.color.igd_dashBoardMenuButtonColor));
			
		}
		
	}
	
	/**
	 * With isGreater true, the trimmed name must be 1 to length characters inclusive; with false,
	 * it must be shorter than length, and an empty name passes. Example: "  ab  " with length 2
	 * gives true for isGreater (2 <= 2 and not 0) and false otherwise (2 < 2 fails).
	 */
	public boolean nameValidation(String name,int length,boolean isGreater){
		
		boolean validated=false;
		
		if(isGreater) {
			if(name.trim().length()<=length && name.trim().length()!=0)
				validated=true;
		} else {
			if(name.trim().length()<length)
				validated=true;
		}
		
		return validated;
	}
	
	/**
	 * Runs the save: contacts the server only when there are additions or removals, otherwise goes
	 * straight back to SocialMainActivity.
	 */
	class CreateGroup extends AsyncTask<String, Integer, Integer> {
		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressView.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(String... params) {
			if (isCancelled())
				return null;
			
			// Only contact the server when the membership actually changed
			if(PrileLixProperties.totalRemovedFriedsInGroup.size()>0)
				createGroupListener();
			else if(PrileLixProperties.totalAddedFriedsInGroup.size()>0)
				createGroupListener();
			else{
				startActivity(new Intent(SocialGroupInfoViewMainActivity.this,SocialMainActivity.class));
				finish();
			}
			
				
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressView.setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled() {
			
		}
	}
	
	/**
	 * Posts the membership change as a form-encoded body and hands the raw reply to userCreated;
	 * on any exception a no-internet toast is posted to the UI thread unless the activity is
	 * finishing, and the connection is disconnected in every case.
	 */
	private void createGroupListener(){
		
		HttpURLConnection conn=null;
		try {
			
			URL url = new URL("https://portal.groupapp.example/social/updateGroupMembers");
			conn = ((HttpURLConnection) url.openConnection());
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("Accept", "application/json");

			List<String> addFriedsInGroupUuid = new ArrayList<String>();
			// Each token id is wrapped in quotes so that List.toString yields a JSON-style array,
			// e.g. ids a and b become ["a", "b"], and an empty list becomes [].
			Iterator<FriendsModel> addfriends = PrileLixProperties.totalAddedFriedsInGroup.iterator();
			while(addfriends.hasNext())
				addFriedsInGroupUuid.add("\""+addfriends.next().getTokenId()+"\"");
					
			
			List<String> delFriedsInGroupUuid = new ArrayList<String>();
			Iterator<FriendsModel> removefriends = PrileLixProperties.totalRemovedFriedsInGroup.iterator();
			while(removefriends.hasNext())
				delFriedsInGroupUuid.add("\""+removefriends.next().getTokenId()+"\"");
			
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("uuid", MeSession.currentUserModel.getU_uuid());
			param.put(PrileLixProperties.GROUP_UUID, PrileLixProperties.NEW_GROUP_MODEL.getGroupUUID());
			// The invite text is the user's first and last name, the localized invite string, then
			// the group's display name, joined by single spaces.
			param.put("inviteMessage", MeSession.currentUserModel.getU_fname()+" "+ MeSession.currentUserModel.getU_lname()+" "+getResources().getString(R.string.GP_INVITE_MESSAGE)+ " "+PrileLixProperties.NEW_GROUP_MODEL.getDisplayName());
			param.put(PrileLixProperties.ADD_MEMBERS, addFriedsInGroupUuid.toString());
			param.put(PrileLixProperties.REMOVE_MEMBERS, delFriedsInGroupUuid.toString());

			// Uri.Builder percent-encodes every key and value; since the map is a HashMap, the
			// order of the parameters in the body is not fixed.
			Uri.Builder builder = new Uri.Builder();
			for (String key : param.keySet()) {
				builder.appendQueryParameter(key, param.get(key));
			}
			String query = builder.build().getEncodedQuery();

			// The encoded query is plain ASCII, so its byte count matches what writeBytes sends
			// below.
			conn.setRequestProperty("Content-Length", ""+Integer.toString(query.getBytes().length));
			conn.setRequestProperty("Content-Language", "en-US");
			
			conn.addRequestProperty("Cache-Control", "max-stale=" + PrileLixProperties.max_catch_time);
			conn.setUseCaches(true);
			conn.setDoInput(true);
			conn.setDoOutput(true);

			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			wr.writeBytes(query);

			wr.flush();
			wr.close();

			InputStream is = conn.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String line;
			StringBuffer response = new StringBuffer();

			// Each line is followed by '\r'; the JSON parser in userCreated treats it as
			// whitespace.
			while ((line = rd.readLine()) != null) {
				response.append(line);
				response.append('\r');
			}

			rd.close();

			// Called on the background thread; userCreated moves its own toast onto the UI thread.
			userCreated(response.toString());
		} catch (Exception e) {
			e.printStackTrace();
				if (!isFinishing()) {
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							Toast.makeText(SocialGroupInfoViewMainActivity.this, getResources().getString(R.string.NO_INTERNET_INFO), Toast.LENGTH_SHORT).show();
						}
					});
				}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	
	}
	
	/**
	 * Uploads the group details through syncGroup, then switches to the add-members page in
	 * onPostExecute, which runs on the UI thread.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressView.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {

			if (isCancelled())
				return null;

			syncGroup();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			progressView.setVisibility(View.GONE);
			setUpViewAddMembers();

		}

		@Override
		protected void onCancelled() {

		}
	}
	
	/**
	 * Copies the chosen profile image name into NEW_GROUP_MODEL; when one is set, the file is
	 * taken from the app-private "Profile" directory and announced to the server as groupUuid plus
	 * ".jpg". The reply is only logged, and any exception, including a null reply, is printed and
	 * otherwise ignored.
	 */
	public void syncGroup() {

		PrileLixProperties.NEW_GROUP_MODEL.setImage(PrileLixProperties.GroupProfileImage);

		try {

			HashMap<String, String> param = new HashMap<String, String>();
			HashMap<String, File> fileParam = new HashMap<String, File>();

			param.put("uuid", MeSession.currentUserModel.getU_uuid());
			param.put("accessToken", MeSession.currentUserModel.getU_access_token());
			param.put("displayName", PrileLixProperties.NEW_GROUP_MODEL.getDisplayName());
			param.put(PrileLixProperties.GROUP_GOAL,PrileLixProperties.NEW_GROUP_MODEL.getGoal());
			param.put("lang", Locale.getDefault().getLanguage());
			param.put(PrileLixProperties.GROUP_UUID, groupUuid);

			if (PrileLixProperties.GroupProfileImage != null)
				param.put("iconImageFile", groupUuid + ".jpg");

			JSONObject json = null;

			if (PrileLixProperties.GroupProfileImage != null)
				fileParam.put("filename", new File(getDir("Profile", MODE_PRIVATE), PrileLixProperties.GroupProfileImage));

			json = HttpRequester.HttpMultipartRequest(SocialGroupInfoViewMainActivity.this,"https://portal.groupapp.example/social/createGroup", param,fileParam, false);
			if (json.getString("status").equalsIgnoreCase("success")) {
				Log.i("TAG", json.toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
			}
		}
	
/**
 * A "success" status opens SocialMainActivity and finishes this one; any other status text is
 * shown as-is in a toast. A reply that is not JSON, or lacks "status" on the failure path, only
 * prints the JSONException, with no message to the user.
 */
public void userCreated(String response) {
		
		JSONObject obj;
		try {
			obj = new JSONObject(response);
			
			if(obj.has("status") && obj.getString("status").equalsIgnoreCase("success")){
					Intent intent = new Intent(SocialGroupInfoViewMainActivity.this,SocialMainActivity.class);
					startActivity(intent);
					finish();
			}else{
				final String status = obj.getString("status");
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						Toast.makeText(SocialGroupInfoViewMainActivity.this, status, Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed so that no options menu opens.
		if (keyCode == KeyEvent.KEYCODE_MENU)
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed(){
		// Back does nothing once finish() has been called, for example right after the Home
		// button.
		if(!isFinishing())
			super.onBackPressed();
	}
	
	/**
	 * Static listener that keeps an explicit reference to the activity; the inner CreateGroup task
	 * is created through that reference with activity.new.
	 */
	static class SaveGroupClickListener implements View.OnClickListener {
		final SocialGroupInfoViewMainActivity activity;
		
		SaveGroupClickListener(final SocialGroupInfoViewMainActivity act) {
			super();
			
			activity = act;
		}
		
		@Override
		public void onClick(View v) {
			// A group needs at least one member before it can be saved
			if (PrileLixProperties.totalFriedsInGroup.size() > 0) {
				// The String array is empty because doInBackground reads everything it needs from
				// PrileLixProperties.
				this.activity.new CreateGroup().execute(new String[0]);
			} else {
				Toast.makeText( this.activity.getApplicationContext() , this.activity.getResources().getString(R.string.PLEASE_ADD_ATLEAST_ONE_MEMB) , Toast.LENGTH_SHORT).show();
			}
		}
		
	}
}
