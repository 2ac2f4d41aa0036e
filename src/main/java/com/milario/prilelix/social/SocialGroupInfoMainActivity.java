/*
 * Hosts a three-page pager for editing a group, moved only by button presses. Group values arrive
 * as intent extras and are copied into the shared PrileLixProperties.NEW_GROUP_MODEL, and the
 * shared added, removed and member lists are cleared on creation. Next checks the name and uploads
 * the group details in LoadDataTask before showing page 1. Done posts member additions and
 * removals in CreateGroup, and a success reply opens SocialMainActivity. The three setUpView
 * methods pick the page and which bottom controls are visible.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.milario.prilelix.utilities.AlertDialogHelper;
import com.milario.prilelix.utilities.CustomViewPager;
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
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialGroupInfoMainActivity extends FragmentActivity {

	SocialGroupInfoFragmentAdaptor fragmentAdaptor;
	CustomViewPager viewPager;

	/**
	 * Exposes the pager, typed as a plain ViewPager, to callers outside this class.
	 */
	public ViewPager getpager() {
		return viewPager;
	}

	RelativeLayout progressView;
	LinearLayout nextLayout;
	LinearLayout doneLayout;
	LinearLayout addFriendsLayout;
	ImageButton fullListButton;

	String displayName;
	String groupImage;
	String groupUuid;
	int groupGoal;

	SharedPreferences preferences;

	/**
	 * Mandatory names pass when the trimmed length is 1 to length inclusive, and optional ones
	 * when it is below length. With length 50, a blank name fails as mandatory, and a 50-character
	 * name passes as mandatory but fails as optional. name must not be null, since trim() is
	 * called on it.
	 */
	public boolean nameValidation(String name, int length,
			boolean isMandatory) {
		if (isMandatory) {
			return (name.trim().length() <= length
					&& name.trim().length() != 0) ? true : false;
		} else {
			return (name.trim().length() < length) ? true : false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Skips the default back handling once the activity is already finishing.
		if (!isFinishing())
			super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When CurrentStatus reports a display height of 480 or less, the title bar is removed and
		// the window goes fullscreen; requestWindowFeature has to run before setContentView.
		CurrentStatus.checkNGetDisplayMetrics(this);
		if (CurrentStatus.displayHeight <= 480) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(R.layout.social_group_info_main);

		// Permits every operation in this thread's StrictMode policy, so nothing it detects is
		// reported or penalised.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		MeSession.checkNGetCurrentUser(this.getApplicationContext());

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferences.getBoolean("isNetwork", false);

		viewPager = (CustomViewPager) findViewById(R.id.viewPagerGroupCreation);
		// Swiping is off, so pages change only through the setUpView methods below.
		viewPager.setPagingEnabled(false);

		// Without extras the group fields stay null and groupGoal stays 0, and those values are
		// passed on unchanged.
		if (getIntent().getExtras() != null) {
			displayName = getIntent().getExtras().getString("displayName");
			groupImage = getIntent().getExtras().getString(PrileLixProperties.GROUP_IMAGE);
			groupUuid = getIntent().getExtras().getString(PrileLixProperties.GROUP_UUID);
			groupGoal = getIntent().getExtras().getInt(PrileLixProperties.GROUP_GOAL);
		}

		// The adaptor stores these values in its static fields for the fragments it creates.
		fragmentAdaptor = new SocialGroupInfoFragmentAdaptor(this, getSupportFragmentManager(), displayName,
				groupImage, groupGoal, groupUuid);
		viewPager.setAdapter(fragmentAdaptor);

		progressView = (RelativeLayout) findViewById(R.id.progressView);



		memberCountText = (TypefacedTextView) findViewById(R.id.txtMemberCount);

		// The model is shared app-wide, so it is reused when present. The four member lists are
		// emptied so that selections from an earlier group do not carry over.
		if(PrileLixProperties.NEW_GROUP_MODEL == null)
		{
			PrileLixProperties.NEW_GROUP_MODEL = new GroupModel();
		}

		PrileLixProperties.totalAddedFriedsInGroup.clear();
		PrileLixProperties.totalRemovedFriedsInGroup.clear();
		PrileLixProperties.totalFriedsInGroup.clear();
		PrileLixProperties.totalFriedsInGroupTemp.clear();

		PrileLixProperties.NEW_GROUP_MODEL.setDisplayName(displayName);
		// The goal is kept as text, so a goal of 30 becomes "30".
		PrileLixProperties.NEW_GROUP_MODEL.setGoal(groupGoal+"");
		PrileLixProperties.NEW_GROUP_MODEL.setGroupUUID(groupUuid);
		PrileLixProperties.NEW_GROUP_MODEL.setImage(groupImage);

		nextLayout = (LinearLayout) findViewById(R.id.ll_next);
		doneLayout = (LinearLayout) findViewById(R.id.ll_done);

		addFriendsLayout = (LinearLayout) findViewById(R.id.ll_add_friends);

		fullListButton = (ImageButton) findViewById(R.id.ibFullList);
		fullListButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setUpViewSelectMember();
				SoftKeyboardStateHelper.hideSoftKeyboard(arg0);
			}
		});

		nextLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SoftKeyboardStateHelper.hideSoftKeyboard(arg0);

				// The name is read from the shared model, not the displayName field. It must trim
				// to between 1 and 50 characters before the group is uploaded.
				if (nameValidation(PrileLixProperties.NEW_GROUP_MODEL.getDisplayName(), 50, true)) {

					new LoadDataTask().execute();

				} else {
					AlertDialogHelper.registrationValidationWithOK(
							SocialGroupInfoMainActivity.this,
							getResources().getString(R.string.ALERT_GROUP_NAME));
				}

			}
		});

		doneLayout.setOnClickListener(doneClickListener);

		addFriendsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setUpViewAddMembers();
				SoftKeyboardStateHelper.hideSoftKeyboard(arg0);
			}
		});

		// Hides the keyboard on a touch of the root content; returning false leaves the event
		// unconsumed.
		findViewById(android.R.id.content).setOnTouchListener(
				new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						SoftKeyboardStateHelper.hideSoftKeyboard(v);
						return false;
					}
				});


		ImageButton btnBack = (ImageButton) findViewById(R.id.ibBack);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SoftKeyboardStateHelper.hideSoftKeyboard(v);
				onBackPressed();
			}
		});

		ImageButton btnDashHome = (ImageButton) findViewById(R.id.ibHome);
		btnDashHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SoftKeyboardStateHelper.hideSoftKeyboard(v);

				Intent intentDashboard = new Intent(
						SocialGroupInfoMainActivity.this, ACHomeActivity.class);
				// SINGLE_TOP reuses the home activity if it is already on top, and finish removes
				// this screen from the back stack.
				intentDashboard.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intentDashboard.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intentDashboard);
				finish();
			}
		});

		setUpView();

	}

	OnClickListener doneClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
            // Done needs at least one entry in totalFriedsInGroup; otherwise only a toast is
            // shown.
            if(PrileLixProperties.totalFriedsInGroup.size()>0) {
                new CreateGroup().execute();
            }else
            {
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.PLEASE_ADD_ATLEAST_ONE_MEMB),Toast.LENGTH_SHORT).show();
            }

		}
	};

    TypefacedTextView memberCountText;

	private class CreateGroup extends AsyncTask<String, Integer, Integer> {

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressView.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Integer response) {
			super.onPostExecute(response);
			// Hides the spinner whether the update succeeded or not; navigation on success happens
			// in userCreated.
			progressView.setVisibility(View.GONE);
		}

		@Override
		protected Integer doInBackground(String... arg0) {
			if (isCancelled()){
				return null;
			}
			// doInBackground runs off the UI thread. If there are any pending additions or
			// removals, the member update is posted. If there are none, there is nothing to send,
			// so SocialMainActivity opens straight away and this screen finishes.
			if (PrileLixProperties.totalRemovedFriedsInGroup.size() > 0
					|| PrileLixProperties.totalAddedFriedsInGroup.size() > 0) {

				createGroupListener();
			} else {
				Intent intent = new Intent(
						SocialGroupInfoMainActivity.this,
						SocialMainActivity.class);
				startActivity(intent);
				finish();
			}

			return null;

		}
	}

	private class LoadDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressView.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressView.setVisibility(View.GONE);

			// Page 1 is shown even when syncGroup failed, because syncGroup catches and prints
			// every exception.
			setUpViewAddMembers();
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (isCancelled())
				return null;

			syncGroup();

			return null;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The menu key is consumed so that it does nothing here.
		case KeyEvent.KEYCODE_MENU:
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Only for the iGoDry solution type: recolors the dashboard background and its direct
		// children, going one level deeper into child LinearLayouts and RelativeLayouts. Runs on
		// each resume.
		if (SolutionType.isiGoDry()) {
			RelativeLayout dashboardLayout = (RelativeLayout) findViewById(R.id.rlDashboard);
			dashboardLayout.setBackgroundColor(getResources().getColor(
					R.color.igd_bg));
			for (int i = 0; i < dashboardLayout.getChildCount(); i++) {

				if (dashboardLayout.getChildAt(i) instanceof LinearLayout) {
					changeColorInsideLinearLayout((LinearLayout) dashboardLayout
							.getChildAt(i));
				} else if (dashboardLayout.getChildAt(i) instanceof RelativeLayout) {
					changeColorInsideRelativeLayout((RelativeLayout) dashboardLayout
							.getChildAt(i));
				} else if (dashboardLayout.getChildAt(i) instanceof TypefacedButton) {
					((TypefacedButton) dashboardLayout.getChildAt(i))
							.setTextColor(getResources().getColor(
									R.color.igd_dashBoardMenuButtonColor));
				} else if (dashboardLayout.getChildAt(i) instanceof ImageButton) {
					((ImageButton) dashboardLayout.getChildAt(i))
							.setColorFilter(getResources().getColor(
									R.color.igd_dashBoardMenuButtonColor));
				} else if (dashboardLayout.getChildAt(i) instanceof TypefacedTextView) {
					((TypefacedTextView) dashboardLayout.getChildAt(i))
							.setTextColor(getResources().getColor(
									R.color.igd_dashBoardMenuButtonColor));
				}

			}
		}
	}

	/**
	 * Gives every TypefacedTextView directly inside the layout the title color; other children and
	 * deeper descendants keep their colors.
	 */
	private void changeColorInsideLinearLayout(LinearLayout linearLayout) {
		for (int i = 0; i < linearLayout.getChildCount(); i++) {
			if (linearLayout.getChildAt(i) instanceof TypefacedTextView) {
				((TypefacedTextView) linearLayout.getChildAt(i))
						.setTextColor(getResources().getColor(
								R.color.igd_titleColor));
			}
		}
	}

	/**
	 * Direct children only: TypefacedTextViews get the title color and ImageButtons get the
	 * menu-button tint.
	 */
	private void changeColorInsideRelativeLayout(RelativeLayout relativeLayout) {
		for (int i = 0; i < relativeLayout.getChildCount(); i++) {
			if (relativeLayout.getChildAt(i) instanceof TypefacedTextView) {
				((TypefacedTextView) relativeLayout.getChildAt(i))
						.setTextColor(getResources().getColor(
								R.color.igd_titleColor));
			} else if (relativeLayout.getChildAt(i) instanceof ImageButton) {
				((ImageButton) relativeLayout.getChildAt(i)).setColorFilter(
						getResources().getColor(
								R.color.igd_dashBoardMenuButtonColor));
			}
		}
	}

	/**
	 * Page 0 with only Next visible.
	 */
	public void setUpView() {
		memberCountText.setVisibility(View.GONE);
		nextLayout.setVisibility(View.VISIBLE);
		addFriendsLayout.setVisibility(View.GONE);
		doneLayout.setVisibility(View.GONE);
		fullListButton.setVisibility(View.GONE);
		viewPager.setCurrentItem(0);
	}

	/**
	 * Page 2, with the member count and the add-friends control visible.
	 */
	public void setUpViewSelectMember() {
		memberCountText.setVisibility(View.VISIBLE);
		nextLayout.setVisibility(View.GONE);
		addFriendsLayout.setVisibility(View.VISIBLE);
		doneLayout.setVisibility(View.GONE);
		fullListButton.setVisibility(View.GONE);
		viewPager.setCurrentItem(2);
	}

	/**
	 * Page 1, with the member count, Done and the full-list button visible.
	 */
	public void setUpViewAddMembers() {
		memberCountText.setVisibility(View.VISIBLE);
		nextLayout.setVisibility(View.GONE);
		addFriendsLayout.setVisibility(View.GONE);
		doneLayout.setVisibility(View.VISIBLE);
		fullListButton.setVisibility(View.VISIBLE);
		viewPager.setCurrentItem(1);
	}

	public void syncGroup()
	{
        // Replaces the model image with GroupProfileImage, so a null there also sets the model
        // image to null.
        PrileLixProperties.NEW_GROUP_MODEL.setImage(PrileLixProperties.GroupProfileImage);
        try {
            HashMap<String, String> requestMap = new HashMap<String, String>();
            HashMap<String,File> files = new HashMap<String,File>();
            requestMap.put("uuid", MeSession.currentUserModel.getU_uuid());
            requestMap.put("accessToken", MeSession.currentUserModel.getU_access_token());
            requestMap.put("displayName", PrileLixProperties.NEW_GROUP_MODEL.getDisplayName());
            requestMap.put(PrileLixProperties.GROUP_GOAL, PrileLixProperties.NEW_GROUP_MODEL.getGoal());
            requestMap.put( "lang", Locale.getDefault().getLanguage());
            requestMap.put(PrileLixProperties.GROUP_UUID, groupUuid);

            // With a profile image, the icon is named after the group uuid, so uuid abc gives
            // abc.jpg. The image file is read from the app-private Profile directory under the
            // name held in GroupProfileImage.
            if(PrileLixProperties.GroupProfileImage != null)
                requestMap.put("iconImageFile", groupUuid+".jpg");
            //Attach files

            if(PrileLixProperties.GroupProfileImage != null)
            {
                File f = new File(this.getDir("Profile", MODE_PRIVATE), PrileLixProperties.GroupProfileImage);
                files.put("filename", f);
            }

            // Sends the fields and file as a multipart request. Only a success status is logged.
            // Any other status is ignored and every exception is caught and printed, so the caller
            // carries on either way.
            JSONObject responseObj = HttpRequester.HttpMultipartRequest(this, "https://api.example/social/createGroup", requestMap,
                    files, false);

            if(responseObj.getString("status").equalsIgnoreCase("success")){
                Log.i("TAG", responseObj.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createGroupListener()
    {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL("https://api.example/social/updateGroupMembers").openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Accept", "application/json");

            ArrayList<String> totalAddedFriend = new ArrayList<String>();

            for(FriendsModel model: PrileLixProperties.totalAddedFriedsInGroup)
            {
                // Each token id is wrapped in double quotes, so the list's toString gives a
                // JSON-style array: ids a and b become ["a", "b"], and an empty list becomes [].
                totalAddedFriend.add("\""+model.getTokenId()+"\"");
            }

            ArrayList<String> totalRemovedFriend = new ArrayList<String>();

            for(FriendsModel model: PrileLixProperties.totalRemovedFriedsInGroup)
            {
                totalRemovedFriend.add("\""+model.getTokenId()+"\"");
            }

            Map<String, String> arguments = new HashMap<String, String>();
            arguments.put("uuid", MeSession.currentUserModel.getU_uuid());
            arguments.put(PrileLixProperties.GROUP_UUID, PrileLixProperties.NEW_GROUP_MODEL.getGroupUUID());
            // The invite text is the first name, last name, the GP_INVITE_MESSAGE string and the
            // group name, joined by single spaces.
            arguments.put("inviteMessage", MeSession.currentUserModel.getU_fname()+" "+
                    MeSession.currentUserModel.getU_lname()+" "+
                    getResources().getString(R.string.GP_INVITE_MESSAGE)+" "+
                    PrileLixProperties.NEW_GROUP_MODEL.getDisplayName());
            arguments.put(PrileLixProperties.ADD_MEMBERS, totalAddedFriend.toString());
            arguments.put(PrileLixProperties.REMOVE_MEMBERS, totalRemovedFriend.toString());


            // Uri.Builder percent-encodes each key and value into a form body; HashMap gives no
            // fixed parameter order.
            Uri.Builder builder = new Uri.Builder();
            for (String key:arguments.keySet()) {
                builder.appendQueryParameter(key,arguments.get(key));
            }
            String query = builder.build().getEncodedQuery();

            // The encoded query is ASCII, so its byte count equals its character count.
            urlConnection.setRequestProperty("Content-Length",""+Integer.toString(query.getBytes().length));
            urlConnection.setRequestProperty("Content-Language", "en-US");
            urlConnection.addRequestProperty("Cache-Control", "max-stale="+ PrileLixProperties.max_catch_time);
            urlConnection.setUseCaches(true);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            // For a POST, HttpURLConnection needs the body written before the input stream is
            // read.
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.writeBytes(query);
            wr.flush();
            wr.close();

            InputStream in = urlConnection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(in));
            // Lines are joined with carriage returns, which JSONObject treats as whitespace.
            StringBuffer response = new StringBuffer();
            String line;
            while ((line = rd.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }
            rd.close();

            userCreated(response.toString());

        } catch (Exception e) {
            e.printStackTrace();

            // This runs on the background thread, so the toast is posted to the UI thread, and
            // only while the activity is not finishing.
            if(!isFinishing())
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SocialGroupInfoMainActivity.this, getResources().getString(R.string.NO_INTERNET_INFO), Toast.LENGTH_SHORT).show();
                    }
                });
        }
        finally {
            // Disconnects on success and failure alike.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    /**
     * Called from CreateGroup's background thread. A success status opens SocialMainActivity and
     * finishes this screen, and any other status is shown as a toast on the UI thread. A reply
     * that is not JSON, or that has no status, throws JSONException, which is only printed. In
     * that case the user sees nothing and stays on this screen.
     */
    public void userCreated(String result)
    {
        JSONObject response ;
        try {
            response = new JSONObject(result);
            if (response.has("status")
                    && response.getString("status").equalsIgnoreCase("success")) {
                Intent intent = new Intent(SocialGroupInfoMainActivity.this, SocialMainActivity.class);
                startActivity(intent);
                finish();
            } else {
                final String status = response.getString("status");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SocialGroupInfoMainActivity.this, status, Toast.LENGTH_SHORT).show();
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
