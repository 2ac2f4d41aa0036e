/*
 * Shows the message feed of one friend or one group, lets the user post typed text or a default
 * cheer into it, and loads more messages as the list is scrolled. onCreate fills detailModel
 * either from a JSON extra or from just a category and id; in the second case needsDetailLoad
 * makes the first feed reply supply the rest of the profile. Each load is an AsyncTask whose
 * worker thread calls loadFriendsFeeds, which POSTs feedSkip and fromTimeStamp and parses the
 * reply through catchedData into fetchedFeeds. Back on the UI thread the task appends fetchedFeeds
 * to cachedFeeds, copies them into displayedFeeds and draws one bubble per message with feedView.
 * The scroll listener and every load task share isLoading, feedSkip and fromTimeStamp, and a
 * successful post starts a reload from the top that clears and redraws the list.
 */
package com.milario.prilelix.social.feeds;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.milario.prilelix.ACHomeDetailActivity;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.social.SocialGroupInfoMainActivity;
import com.milario.prilelix.social.SocialGroupInfoViewMainActivity;
import com.milario.prilelix.social.model.FeedsModel;
import com.milario.prilelix.social.model.FriendsModel;
import com.milario.prilelix.utilities.ObservableScrollViewVertical;
import com.milario.prilelix.utilities.ProfileImageFunctions;
import com.milario.prilelix.utilities.ScrollViewListenerVertical;
import com.milario.prilelix.utilities.SoftKeyboardStateHelper;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.TypefacedButton;
import com.milario.prilelix.utilities.TypefacedEditText;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.ViewStyle;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ScrollViewListenerVertical so the custom scroll view reports every scroll to
 * onScrollChanged, which starts loads at both ends of the list.
 */
public class SocialFeedDetailMainActivity extends FragmentActivity implements ScrollViewListenerVertical {
		/**
		 * Token id of the signed-in user, read from default preferences. feedView compares each
		 * message's creator id against it, ignoring case, to choose the side and style of the
		 * bubble. If it is null, no message counts as the user's own.
		 */
		String currentTokenId;
		SharedPreferences preferences;
		/**
		 * Copy of the isNetwork preference. The post, cheers and chart handlers read it again
		 * before acting instead of relying on the value read in onCreate.
		 */
		boolean networkAvailable;
		/**
		 * Friend or group whose feed is shown. It starts as an empty model, onCreate fills it from
		 * the extras, and catchedData may replace it when needsDetailLoad is set. Its category
		 * picks every endpoint, request field and image folder used below.
		 */
		FriendsModel detailModel = new FriendsModel();
		/**
		 * True when only a category and an id arrived. The first feed reply must then carry the
		 * user or group profile, and catchedData clears the flag once it has rebuilt detailModel
		 * from that profile.
		 */
		boolean needsDetailLoad = false;
		ImageButton backButton;
		ImageButton chartButton;
		ImageView profileImageView;
		/**
		 * Looked up from the layout and returned by getpager; this class never gives it an
		 * adapter.
		 */
		ViewPager pager;
		
		TypefacedTextView headingText;
		LinearLayout groupHeadingLayout;
		
		TypefacedEditText postEditText;
		 /**
		  * Keeps the send and cheers buttons in step with the text box; only afterTextChanged does
		  * anything.
		  */
		 private TextWatcher filterTextWatcher = new TextWatcher() {

		        public void afterTextChanged(Editable s) {
		        	// Exactly one of the send and cheers buttons is visible at any time. Send
		        	// appears only while there is text in the box.
		        	if(s.length()>0 )
		        	{
		        		sendButton.setVisibility(View.VISIBLE);
		        		cheersButton.setVisibility(View.GONE);
		        	}
		        	else
		        	{
		        		sendButton.setVisibility(View.GONE);
		        		cheersButton.setVisibility(View.VISIBLE);
		        	}
		        }

		       public void beforeTextChanged(CharSequence s, int start, int count, int after){}

		        public void onTextChanged(CharSequence s, int start, int before, int count){}
		    };
		
		TypefacedButton sendButton;
		ImageButton cheersButton;
		RelativeLayout progressView;
		/**
		 * Upper time bound sent with every feed request, in epoch milliseconds. It is set to now
		 * plus 20 ms before each fresh load from the top, and bottom paging leaves it unchanged so
		 * later pages are counted against the same moment. getTimeInMillis does not depend on the
		 * Calendar's time zone, so asking for GMT does not change the value.
		 */
		long fromTimeStamp;
		/**
		 * Number of messages the server should skip. It is 0 for a load from the top and
		 * cachedFeeds.size() for bottom paging; for example, with 40 messages in cachedFeeds the
		 * next bottom request sends skip=40.
		 */
		int feedSkip;
		ProgressBar bottomProgressBar;
		ProgressBar topProgressBar;
		 /**
		  * Thumbnail set by profileImage, or null when profileImage fell back to the default
		  * picture.
		  */
		 Bitmap profileBitmap = null;
		ObservableScrollViewVertical scrollView;
		/**
		 * Lets only one scroll-triggered load run at a time. onScrollChanged sets it before
		 * starting a task, and the onPostExecute of each load task clears it.
		 */
		boolean isLoading;
		/**
		 * Written by postFriendsFeeds on the worker thread and read in
		 * postFriendsFeed.onPostExecute. postFriendsFeeds resets it to false at the start of every
		 * post.
		 */
		boolean postSucceeded;
		/**
		 * Messages from the latest request only. catchedData clears it before parsing and
		 * loadFriendsFeeds clears it on any exception, so a failed request yields an empty page.
		 */
		LinkedList<FeedsModel> fetchedFeeds = new LinkedList<FeedsModel>();
		/**
		 * The page being drawn. Each load task replaces its contents with fetchedFeeds, and
		 * feedsViewGeneration adds one bubble per entry.
		 */
		LinkedList<FeedsModel> displayedFeeds = new LinkedList<FeedsModel>();
		/**
		 * Every message loaded since the last top reload. Its size becomes the skip value for the
		 * next bottom page.
		 */
		LinkedList<FeedsModel> cachedFeeds = new LinkedList<FeedsModel>();
		LinearLayout feedsContainer;
		/**
		 * Acts only for group feeds. It opens SocialGroupInfoMainActivity when isCreatedByMe is
		 * true, and otherwise opens SocialGroupInfoViewMainActivity with the creator's id added.
		 * For user feeds a click does nothing.
		 */
		View.OnClickListener groupClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(detailModel.getCategory().equalsIgnoreCase(PrileLixProperties.CATEGORY_GROUP) && detailModel.isCreatedByMe())
				{
					Intent intent = new Intent(SocialFeedDetailMainActivity.this, SocialGroupInfoMainActivity.class);
					intent.putExtra("displayName",detailModel.getDisplayName());
   				 	intent.putExtra(PrileLixProperties.GROUP_IMAGE, detailModel.getImage());
   				 	intent.putExtra(PrileLixProperties.GROUP_GOAL, detailModel.getGroupGoal());
   				 	intent.putExtra(PrileLixProperties.GROUP_UUID, detailModel.getGroupUuid());
					startActivity(intent);
				}
				else if(detailModel.getCategory().equalsIgnoreCase(PrileLixProperties.CATEGORY_GROUP))
				{
					Intent intent = new Intent(SocialFeedDetailMainActivity.this, SocialGroupInfoViewMainActivity.class);
					intent.putExtra("displayName",detailModel.getDisplayName());
   				 	intent.putExtra(PrileLixProperties.GROUP_IMAGE, detailModel.getImage());
   				 	intent.putExtra(PrileLixProperties.GROUP_GOAL, detailModel.getGroupGoal());
   				 	intent.putExtra(PrileLixProperties.GROUP_UUID, detailModel.getGroupUuid());
   				 	intent.putExtra(PrileLixProperties.CREATED_BY_REL_UUID, detailModel.getCreatedByRelUUID());
					startActivity(intent);
				}
				
			}
		};
		
		/**
		 * Steps must run in this order. The window features are requested before setContentView,
		 * detailModel is filled before the heading, chart button and image download read it, and
		 * the first LoadFriendsFeed starts last, once every view it touches exists.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			CurrentStatus.checkNGetDisplayMetrics(this);
	        // Displays 480 pixels high or less drop the title bar and go fullscreen.
	        // requestWindowFeature throws if it is called after setContentView, so this block must
	        // stay above that call.
	        if(CurrentStatus.displayHeight <=480) // default smaller screen devices
	        {
	        	requestWindowFeature(Window.FEATURE_NO_TITLE);
	        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,          WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        }
			setContentView(R.layout.social_feed_detail_view_main);
			// Lifts every StrictMode thread-policy check for the main thread, so disk or network
			// work done there is not reported.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
			// loadFriendsFeeds and postFriendsFeeds later read the user's uuid and access token
			// from MeSession.currentUserModel.
			MeSession.checkNGetCurrentUser(getApplicationContext());

			preferences		= PreferenceManager.getDefaultSharedPreferences(SocialFeedDetailMainActivity.this);
			networkAvailable= preferences.getBoolean("isNetwork", false);
			
			LinearLayout networkLayout				=	(LinearLayout)findViewById(R.id.llNoInterNet);

			pager=(ViewPager)findViewById(R.id.viewPagerGroupCreation);
			
			// A full FRIENDS_MODEL JSON string takes priority. Otherwise a category key with a
			// tokenId (user) or a group uuid (any other category) gives just enough to request the
			// feed, and needsDetailLoad asks the reply for the rest.
			if(getIntent().getExtras()!=null)
			{
				if(getIntent().getExtras().getString("FRIENDS_MODEL")!=null)
				{
					// jsonToModel picks the user or the group form of the model from the category
					// inside the JSON.
					detailModel = jsonToModel(getIntent().getExtras().getString("FRIENDS_MODEL"));
				}
				else if(getIntent().getExtras().getString(PrileLixProperties.CATEGORY_KEY)!=null)
				{
					needsDetailLoad = true;
					if(getIntent().getExtras().getString(PrileLixProperties.CATEGORY_KEY).equalsIgnoreCase(PrileLixProperties.CATEGORY_USER))
					{
						detailModel.setCategory(PrileLixProperties.CATEGORY_USER);
						detailModel.setTokenId(getIntent().getExtras().getString("tokenId"));
					}
					else
					{
						detailModel.setGroupUuid(getIntent().getExtras().getString(PrileLixProperties.GROUP_UUID));
						detailModel.setCategory(PrileLixProperties.CATEGORY_GROUP);
					}
					
				}
			}
			
			postEditText=(TypefacedEditText)findViewById(R.id.txtPost);
			progressView=(RelativeLayout)findViewById(R.id.progressView);
			bottomProgressBar = (ProgressBar)findViewById(R.id.progressBarFeedsBottom);
			topProgressBar = (ProgressBar)findViewById(R.id.progressBarFeedsTop);
	        
	        scrollView = (ObservableScrollViewVertical)findViewById(R.id.endless_scrollview);
	        scrollView.setScrollViewListener(this);
	        
	        feedsContainer = (LinearLayout)findViewById(R.id.llFeeds);
	        
	        cheersButton=(ImageButton)findViewById(R.id.ibCheers); 
	        sendButton=(TypefacedButton)findViewById(R.id.btnSend); 
	        
	        // Matches what the text watcher shows for an empty box, because the watcher only runs
	        // once text changes.
	        cheersButton.setVisibility(View.VISIBLE);
	        sendButton.setVisibility(View.GONE);
	        
	        SharedPreferences	userModelPref	=	PreferenceManager.getDefaultSharedPreferences(SocialFeedDetailMainActivity.this);
	        currentTokenId = userModelPref.getString("tokenId", null);
	        
	        
	        // Both buttons run the same post. postFriendsFeeds sends the box text, or a fixed
	        // cheer message when the box is empty, so the cheers button, which shows only while
	        // the box is empty, always sends the cheer.
	        cheersButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					preferences		= PreferenceManager.getDefaultSharedPreferences(SocialFeedDetailMainActivity.this);
					networkAvailable	= preferences.getBoolean("isNetwork", false);
					if(networkAvailable)
					{
						Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                        now.add(Calendar.MILLISECOND, 20);
                        // Resetting the time bound and the skip here prepares the top reload that
                        // catchedDataPost starts after a successful post.
                        fromTimeStamp = now.getTimeInMillis();
                        feedSkip = 0;
                        new postFriendsFeed().execute();
					}
					else
					{
						// When offline, the shared network dialog is shown and nothing is sent.
						NetworkSettings.networkCheckingDialogBox(SocialFeedDetailMainActivity.this);
					}
				}
			});
	        sendButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					preferences		= PreferenceManager.getDefaultSharedPreferences(SocialFeedDetailMainActivity.this);
					networkAvailable	= preferences.getBoolean("isNetwork", false);
					if(networkAvailable)
					{
						Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                        now.add(Calendar.MILLISECOND, 20);
                        fromTimeStamp = now.getTimeInMillis();
                        feedSkip = 0;
                        new postFriendsFeed().execute();
					}
					else
					{
						NetworkSettings.networkCheckingDialogBox(SocialFeedDetailMainActivity.this);
					}
				}
			});
	        postEditText.addTextChangedListener(filterTextWatcher);
			// Time bound for the first load. feedSkip is still at its default of 0.
			Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            now.add(Calendar.MILLISECOND, 20);
            fromTimeStamp = now.getTimeInMillis();
            
            // A touch anywhere on the root hides the soft keyboard. Returning false leaves the
            // touch unconsumed, so it is still handled as usual.
            findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener() {
      		  
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                	SoftKeyboardStateHelper.hideSoftKeyboard(v);
                    return false;
                }
        });
            
            backButton=(ImageButton)findViewById(R.id.ibBack);
            backButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SoftKeyboardStateHelper.hideSoftKeyboard(v);
					onBackPressed();
					
				}
			});
            
            chartButton=(ImageButton)findViewById(R.id.ibChart); 
            // Opens the bar chart for the group, passing its uuid, goal and name, but only while
            // the network preference says the device is online.
            chartButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					preferences		= PreferenceManager.getDefaultSharedPreferences(SocialFeedDetailMainActivity.this);
					networkAvailable	= preferences.getBoolean("isNetwork", false);
					if(networkAvailable)
					{
						Intent intent = new Intent(SocialFeedDetailMainActivity.this, BarChartActivity.class);
						intent.putExtra(PrileLixProperties.GROUP_UUID, detailModel.getGroupUuid());
	   				 	intent.putExtra(PrileLixProperties.GROUP_GOAL, detailModel.getGroupGoal());
	   				 	intent.putExtra("displayName", detailModel.getDisplayName());
	   				 	startActivity(intent);
					}
					else
					{
						NetworkSettings.networkCheckingDialogBox(SocialFeedDetailMainActivity.this);
					}
				}
			});
            
            // Uses contains rather than equals, so any category string that includes the user
            // value hides the chart button.
            if(detailModel.getCategory().contains(PrileLixProperties.CATEGORY_USER))
            {
            	chartButton.setVisibility(View.GONE);
            }
            else
            {
            	chartButton.setVisibility(View.VISIBLE);
            }
            
            
            
            headingText=(TypefacedTextView)findViewById(R.id.txtGroupHeading);
            groupHeadingLayout=(LinearLayout)findViewById(R.id.llGroupHeading);
            // When needsDetailLoad is set the name may not be known yet; loadDataInView sets it
            // again after the first reply arrives.
            headingText.setText(detailModel.getDisplayName());
            
            // The heading text and its layout share one listener, so a tap on either opens the
            // group screen.
            groupHeadingLayout.setOnClickListener(groupClickListener);
            headingText.setOnClickListener(groupClickListener);
            
            profileImageView=(ImageView)findViewById(R.id.profileImageCircle);
            profileImageView.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) 
    			{
    				SoftKeyboardStateHelper.hideSoftKeyboard(v);
    				onBackPressed();
    			}
    		});
            // Shows the stored or default picture at once. The download below calls profileImage
            // again when it finishes.
            profileImage();
            // image holds the group picture and profilePic the user picture. The literal string
            // "null", which jsonToModel stores when the key is absent, counts as having no
            // picture.
            if(detailModel.getImage() != null && !detailModel.getImage().equalsIgnoreCase("null"))
            {
            	new DownloadProfileImageTask().execute(detailModel.getImage());
            }
            else if(detailModel.getProfilePic() != null && !detailModel.getProfilePic().equalsIgnoreCase("null"))
            {
            	new DownloadProfileImageTask().execute(detailModel.getProfilePic());
            }
            // The first load shows the full-screen progressView rather than the top or bottom
            // progress bar.
            new LoadFriendsFeed().execute();
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) { 
		    // Returning true consumes the menu key, so no options menu opens.
		    if (keyCode == KeyEvent.KEYCODE_MENU) {
		        return true;
		    }
		    return super.onKeyDown(keyCode, event);
		}
		
		
		@Override
		public void onResume() {
			super.onResume();
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
			// When SolutionType.isiGoDry() is true, the dashboard background, the button tints and
			// the heading color switch to the igd_ color resources. This is redone on every
			// resume.
			if(SolutionType.isiGoDry())
			{
				RelativeLayout rlDashboard		= (RelativeLayout)findViewById(R.id.rlDashboard);
				rlDashboard.setBackgroundColor(getResources().getColor(R.color.igd_bg));
				chartButton.setColorFilter(getResources().getColor(R.color.igd_dashBoardMenuButtonColor));
				backButton.setColorFilter(getResources().getColor(R.color.igd_dashBoardMenuButtonColor));
				headingText.setTextColor(getResources().getColor(R.color.igd_titleColor));
			}
			
		}
		@Override
		public void onBackPressed() {
			// Skips the default back handling once the activity is already finishing.
			if (!isFinishing()) {
				super.onBackPressed();
			}
		} 
		@Override
		public void onScrollChanged(ObservableScrollViewVertical scrollView, int x, int y,int oldx, int oldy) {
	        // We take the last son in the scrollview
	        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
	        // Distance from the bottom of the last child to the bottom of the visible area. For
	        // example, with child top 0, child bottom 2000, view height 800 and scrollY 1200, diff
	        // is 2000 - (800 + 1200 + 0) = 0, which means the end of the list.
	        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY() + view.getTop()));
	 
	        // if diff is zero, then the bottom has been reached
	        if (diff == 0 && !isLoading) 
	        {
	        	// Set before the task starts, so scroll events that arrive while it runs start
	        	// nothing more.
	        	isLoading = true;
	        	// Continues after everything already loaded, keeping the existing fromTimeStamp.
	        	feedSkip = cachedFeeds.size();
	        	new LoadFriendsFeedBottom().execute();
	        }
	        // When the view is within 5 px of the top, the list reloads from the current time. If
	        // the bottom branch has just fired, isLoading blocks this one, so one scroll event
	        // starts at most one load.
	        if (y < 5 && !isLoading) 
	        {
	        	isLoading = true;
	        	feedSkip = 0;
	        	Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                now.add(Calendar.MILLISECOND, 20);
                fromTimeStamp = now.getTimeInMillis();
                new LoadFriendsFeedTop().execute();
	        }
			
		}
		
		/**
		 * Loads the next page for the bottom of the list, showing the bottom progress bar while it
		 * runs.
		 */
		private class LoadFriendsFeedBottom extends AsyncTask<Void, Void , String[]>
		{
			
			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				bottomProgressBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			protected String[] doInBackground(Void... params) 
			{	
				loadFriendsFeeds();
				
				return null;
			}
			
			@Override
			protected void onPostExecute(String[] result) 
			{
				super.onPostExecute(result);
				bottomProgressBar.setVisibility(View.GONE);
				// Adds the new page to cachedFeeds so the next skip grows, then draws only the new
				// page below the bubbles already shown.
				cachedFeeds.addAll(fetchedFeeds);
				displayedFeeds.clear();
				displayedFeeds.addAll(fetchedFeeds);
				isLoading = false;
				
				feedsViewGeneration();
			}
		}
		
		
		
		
		/**
		 * Reloads from the top: it clears what has been loaded, fetches the newest page and
		 * redraws the whole list.
		 */
		private class LoadFriendsFeedTop extends AsyncTask<Void, Void , String[]>
		{
			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				topProgressBar.setVisibility(View.VISIBLE);
				
			}
			
			@Override
			protected String[] doInBackground(Void... params) 
			{	
				// Clears the accumulated messages and sets the time bound again on the worker
				// thread, so the reload counts from the current time. The callers have already set
				// feedSkip to 0.
				cachedFeeds.clear();
				Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                now.add(Calendar.MILLISECOND, 20);
                fromTimeStamp = now.getTimeInMillis();
				loadFriendsFeeds();
				
				return null;
			}
			
			@Override
			protected void onPostExecute(String[] result) 
			{
				super.onPostExecute(result);
				topProgressBar.setVisibility(View.GONE);
				// Removes every bubble first, because feedsViewGeneration only appends and the
				// list is rebuilt from the new page.
				feedsContainer.removeAllViews();
				cachedFeeds.addAll(fetchedFeeds);
				displayedFeeds.clear();
				displayedFeeds.addAll(fetchedFeeds);
				isLoading = false;
				
				feedsViewGeneration();
				// Leaves the scroll position at 10, above the 5 px top threshold, so the reload
				// does not start again straight away.
				scrollView.scrollTo(0, 10);
			}
		}
		/**
		 * Sends the post. On success the text box is cleared, which switches the buttons back
		 * through the watcher, and the top progress bar stays up for the reload that
		 * catchedDataPost started, which hides it when done. On failure only the progress bar is
		 * hidden.
		 */
		private class postFriendsFeed extends AsyncTask<Void, Void , String[]>
		{
			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				topProgressBar.setVisibility(View.VISIBLE);
				
			}
			
			@Override
			protected String[] doInBackground(Void... params) 
			{	
				postFriendsFeeds();				
				return null;
			}
			
			@Override
			protected void onPostExecute(String[] result) 
			{
				super.onPostExecute(result);
				if(postSucceeded)
					postEditText.setText("");
				else
					topProgressBar.setVisibility(View.GONE);
			}
		}
		/**
		 * First load when the screen opens; it covers the screen with progressView until the reply
		 * has been drawn.
		 */
		private class LoadFriendsFeed extends AsyncTask<Void, Void , String[]>
		{
			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				progressView.setVisibility(View.VISIBLE);
			}
			
			@Override
			protected String[] doInBackground(Void... params) 
			{	
				loadFriendsFeeds();
				
				return null;
			}
			
			@Override
			protected void onPostExecute(String[] result) 
			{
				super.onPostExecute(result);
				progressView.setVisibility(View.GONE);
				cachedFeeds.addAll(fetchedFeeds);
				displayedFeeds.clear();
				displayedFeeds.addAll(fetchedFeeds);
				isLoading = false;
				feedsViewGeneration();
			}
		}

		/**
		 * catchedData calls this on the worker thread after replacing detailModel, so the work is
		 * posted to the UI thread. It refreshes the heading, starts the picture download and sets
		 * the chart button from the new model.
		 */
		private void loadDataInView() {
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					headingText.setText(detailModel.getDisplayName());
					if(detailModel.getImage() != null && !detailModel.getImage().equalsIgnoreCase("null"))
					{
						new DownloadProfileImageTask().execute(detailModel.getImage());
					}
					else if(detailModel.getProfilePic() != null && !detailModel.getProfilePic().equalsIgnoreCase("null"))
					{
						new DownloadProfileImageTask().execute(detailModel.getProfilePic());
					}
					if(detailModel.getCategory().contains(PrileLixProperties.CATEGORY_USER))
			        {
			        	chartButton.setVisibility(View.GONE);
			        }
			        else
			        {
			        	chartButton.setVisibility(View.VISIBLE);
			        }
				}
			});
		}
		
		/**
		 * Runs on a worker thread. It POSTs a form-encoded request to the group or user feed
		 * endpoint and passes the reply body to catchedData. Any exception, including an error
		 * status, which makes getInputStream throw, empties fetchedFeeds and shows a no-internet
		 * toast unless the activity is finishing, so the caller draws nothing new.
		 */
		private void loadFriendsFeeds()
		{
			 HttpURLConnection feedConnection = null;
			    try
			      {
			    	
			    	 URL feedUrl = null;
					// Any category other than the group one uses the user feed endpoint.
					if(detailModel.getCategory().equalsIgnoreCase(PrileLixProperties.CATEGORY_GROUP))
					{
						feedUrl = new URL("https://server.example/social/fetchGroupFeeds");
					}
					else
					{
						feedUrl = new URL("https://server.example/social/fetchUserFeeds");
					}
			    	 
			        feedConnection = (HttpURLConnection) feedUrl.openConnection();
			        feedConnection.setRequestMethod("POST");
			        feedConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			        feedConnection.setRequestProperty("Accept", "application/json");
			        
			        Map<String, String> feedPostData = new HashMap<String, String>();
			        // The feed is named by the group uuid for groups and by the friend's tokenId
			        // for users.
			        if(detailModel.getCategory().equalsIgnoreCase(PrileLixProperties.CATEGORY_GROUP))
					{
			        	feedPostData.put(PrileLixProperties.GROUP_UUID, detailModel.getGroupUuid());
					}
					else
					{
						feedPostData.put("tokenId", detailModel.getTokenId());
					}
			        
			        
			        // Sends the paging position and the time bound together with the signed-in
			        // user's uuid and access token.
			        feedPostData.put("skip", ""+feedSkip);
		            feedPostData.put("uuid", MeSession.currentUserModel.getU_uuid());
		            feedPostData.put("access_token", MeSession.currentUserModel.getU_access_token());
		            feedPostData.put("fromTimeStamp", ""+fromTimeStamp);
		            
		            // A Uri.Builder with no scheme or path is used only to percent-encode the
		            // pairs into a query such as skip=20&uuid=…. The order of the pairs follows
		            // HashMap iteration, which is not fixed.
		            Uri.Builder feedUri = new Uri.Builder();
		            for (String key : feedPostData.keySet()) {
		            	feedUri.appendQueryParameter(key, feedPostData.get(key));
		            }
		            String encodedQuery = feedUri.build().getEncodedQuery();

		            // The encoded query contains only ASCII characters, so its byte length in the
		            // default charset equals its length in characters.
		            feedConnection.setRequestProperty("Content-Length", ""+ 
		                    Integer.toString(encodedQuery.getBytes().length));
		            feedConnection.setRequestProperty("Content-Language", "en-US"); 
		            // The max-stale request directive accepts a cached reply up to that many
		            // seconds past its freshness.
		            feedConnection.addRequestProperty("Cache-Control", "max-stale=" + PrileLixProperties.max_catch_time);
		            feedConnection.setUseCaches(true);
		            feedConnection.setDoInput(true);
		            // setDoOutput(true) is needed before getOutputStream can send the request
		            // body.
		            feedConnection.setDoOutput(true);

		            //Send request
		            DataOutputStream wr = new DataOutputStream(feedConnection.getOutputStream ());
		            // writeBytes writes only the low byte of each char, which is enough for this
		            // ASCII query.
		            wr.writeBytes(encodedQuery);
		            wr.flush();
		            wr.close();

		            //Get Response	
		            InputStream is = feedConnection.getInputStream();
		            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		            String line;
		            StringBuffer response = new StringBuffer(); 
		            // Joins the lines with '\r'; the JSON parser reads that as whitespace.
		            while((line = rd.readLine()) != null) {
		              response.append(line);
		              response.append('\r');
		            }
		            rd.close();
		            // Parsing happens on this worker thread; catchedData posts any UI work to the
		            // UI thread itself.
		            catchedData(response.toString());
			        
			      }
			      catch(Exception e)
			      {
			    	  e.printStackTrace();
			    	  fetchedFeeds.clear();
					if(!isFinishing())
			    	  runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(SocialFeedDetailMainActivity.this, getResources().getString(R.string.NO_INTERNET_INFO), Toast.LENGTH_SHORT).show();
						}
					});
			      }
			      finally{
			        // Disconnects on both the success path and the exception path.
			        if(feedConnection != null){
			          feedConnection.disconnect();
			        }
			      }
		}
		
		/**
		 * Builds a FriendsModel from the FRIENDS_MODEL extra. A category that contains the user
		 * value uses the user constructor, and anything else uses the group constructor, reading
		 * owned-by as a boolean here, whereas catchedData reads it as an int and maps 1 to true. A
		 * missing picture key becomes the string "null". Any other missing key or wrong type
		 * throws a JSONException, which is caught here, and the method then returns null.
		 */
		private FriendsModel jsonToModel(String feedString) {
			// Now we can extract the objects from our feed json object
			FriendsModel requestModel = null;
			try {
				JSONObject feed = new JSONObject(feedString);
				if(feed.getString("category").contains(PrileLixProperties.CATEGORY_USER))
				{
					requestModel = new FriendsModel(feed.getString("displayName"),feed.getString("tokenId"),
							feed.has("profilePic")?feed.getString("profilePic"):"null",feed.getString("gender"),feed.getString("country"),
							feed.getInt("status"),feed.getInt("isInvitedByMe"),
							feed.getString("email"),feed.getString("category"), 
							feed.getDouble("consumedLast7Days"));
				}
				else
				{
					requestModel = new FriendsModel(feed.getString("displayName"), 
							feed.getInt("status"), 
							feed.getString("category"), 
							feed.has(PrileLixProperties.GROUP_IMAGE)?feed.getString(PrileLixProperties.GROUP_IMAGE):"null", 
							feed.getInt(PrileLixProperties.GROUP_GOAL), 
							feed.getString(PrileLixProperties.GROUP_UUID), 
							feed.getLong(PrileLixProperties.CREATED_ON), 
							feed.getLong(PrileLixProperties.UPDATED_ON), 
							feed.getInt(PrileLixProperties.TOTAL_USERS),
							feed.getBoolean(PrileLixProperties.OWNED_BY), 
							feed.getString(PrileLixProperties.CREATED_BY_REL_UUID),
							0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return requestModel;
		}
		
		/**
		 * Runs on a worker thread and works like loadFriendsFeeds against the post endpoints. It
		 * reads the message from the text box, and catchedDataPost decides whether postSucceeded
		 * is set. On any exception a toast is shown and postSucceeded stays false.
		 */
		private void postFriendsFeeds()
		{
			postSucceeded = false;
			 HttpURLConnection feedConnection = null;
			    try
			      {
			    	
			    	 URL feedUrl = null;
					if(detailModel.getCategory().equalsIgnoreCase(PrileLixProperties.CATEGORY_GROUP))
					{
						feedUrl = new URL("https://server.example/social/postFeedToGroup");
					}
					else
					{
						feedUrl = new URL("https://server.example/social/postFeedToFriend");
					}
			    	 
			        feedConnection = (HttpURLConnection) feedUrl.openConnection();
			        feedConnection.setRequestMethod("POST");
			        feedConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			        feedConnection.setRequestProperty("Accept", "application/json");
			        
			        Map<String, String> feedPostData = new HashMap<String, String>();
			        if(detailModel.getCategory().equalsIgnoreCase(PrileLixProperties.CATEGORY_GROUP))
					{
			        	feedPostData.put(PrileLixProperties.GROUP_UUID, detailModel.getGroupUuid());
					}
					else
					{
						feedPostData.put("tokenId", detailModel.getTokenId());
					}
			        
			        
			        // Sends the typed text, or the fixed cheer message when the box is empty.
			        feedPostData.put("feedMessage", postEditText.getText().toString().length()>0?postEditText.getText().toString():"Cheers!!!");
		            feedPostData.put("uuid", MeSession.currentUserModel.getU_uuid());
		            feedPostData.put("access_token", MeSession.currentUserModel.getU_access_token());
		            
		            Uri.Builder feedUri = new Uri.Builder();
		            for (String key : feedPostData.keySet()) {
		            	feedUri.appendQueryParameter(key, feedPostData.get(key));
		            }
		            String encodedQuery = feedUri.build().getEncodedQuery();

		            feedConnection.setRequestProperty("Content-Length", ""+ 
		                    Integer.toString(encodedQuery.getBytes().length));
		            feedConnection.setRequestProperty("Content-Language", "en-US"); 
		            feedConnection.addRequestProperty("Cache-Control", "max-stale=" + PrileLixProperties.max_catch_time);
		            feedConnection.setUseCaches(true);
		            feedConnection.setDoInput(true);
		            feedConnection.setDoOutput(true);

		            //Send request
		            DataOutputStream wr = new DataOutputStream(feedConnection.getOutputStream ());
		            wr.writeBytes(encodedQuery);
		            wr.flush();
		            wr.close();

		            //Get Response	
		            InputStream is = feedConnection.getInputStream();
		            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		            String line;
		            StringBuffer response = new StringBuffer(); 
		            while((line = rd.readLine()) != null) {
		              response.append(line);
		              response.append('\r');
		            }
		            rd.close();
		            catchedDataPost(response.toString());
			        
			      }
			      catch(Exception e)
			      {
			    	  e.printStackTrace();
					if(!isFinishing())
			    	  runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(SocialFeedDetailMainActivity.this, getResources().getString(R.string.NO_INTERNET_INFO), Toast.LENGTH_SHORT).show();
						}
					});
			      }
			      finally{
			        if(feedConnection != null){
			          feedConnection.disconnect();
			        }
			      }
		}
		
		/**
		 * Parses one feed reply into fetchedFeeds, clearing the list first so it holds only this
		 * reply. When needsDetailLoad is set, a user or group object in the reply replaces
		 * detailModel. If that object fails to parse, the flag stays set and the next reply tries
		 * again. A parse error partway through the feeds stops the loop, and the messages read
		 * before it stay in fetchedFeeds.
		 */
		public void catchedData(String charSequence)
		{
			fetchedFeeds.clear();
			try 
			{
				final JSONObject feedSetObj = new JSONObject(charSequence);
				
				if(needsDetailLoad)
				{
					if(feedSetObj.has("user"))
					{
						JSONObject feed = new JSONObject(feedSetObj.getString("user"));
						detailModel = new FriendsModel(feed.getString("displayName"),feed.getString("tokenId"),
								feed.getString("profilePic"),feed.getString("gender"),feed.getString("country"),
								feed.getInt("status"),feed.getInt("isInvitedByMe"),
								feed.getString("email"),feed.getString("category"), 
								feed.getDouble("consumedLast7Days"));
					}
					else if(feedSetObj.has("group"))
					{
						JSONObject feed = new JSONObject(feedSetObj.getString("group"));
						boolean ownedBy=false;
						// The reply gives owned-by as an int; only 1 counts as owned by the user.
						if(feed.getInt(PrileLixProperties.OWNED_BY)==1)
						{
							ownedBy = true;
						}
						detailModel = new FriendsModel(feed.getString("displayName"), 
								feed.getInt("status"), 
								feed.getString("category"), 
								feed.getString(PrileLixProperties.GROUP_IMAGE), 
								feed.getInt(PrileLixProperties.GROUP_GOAL), 
								feed.getString(PrileLixProperties.GROUP_UUID), 
								feed.getLong(PrileLixProperties.CREATED_ON), 
								feed.getLong(PrileLixProperties.UPDATED_ON), 
								feed.getInt(PrileLixProperties.TOTAL_USERS),
								ownedBy, 
								feed.getString(PrileLixProperties.CREATED_BY_REL_UUID),
								0);
					}
					// Runs even when the reply has neither a user nor a group object, in which
					// case the existing model is shown again.
					loadDataInView();
					needsDetailLoad = false;
				}
				if(feedSetObj.has("feeds"))
				{
					
				    JSONArray feedsArray = (JSONArray) feedSetObj.get("feeds");
				    // feeds is an array of arrays that is flattened in order; for example [[a, b],
				    // [c]] yields a, b, c.
				    for (int i = 0; i < feedsArray.length(); i++) 
				    {
				    	JSONArray ary = feedsArray.getJSONArray(i);
					    for (int j = 0; j < ary.length(); j++) {
					    	JSONObject feedObj = ary.getJSONObject(j);
							
							
							FeedsModel requestModel = new FeedsModel(feedObj.getString("type"), 
									feedObj.getString(PrileLixProperties.CREATED_BY_REL_UUID),
									feedObj.getString("description"), 
									feedObj.getString("createdByPersonName"), 
									feedObj.getInt("likesCount"), 
									feedObj.getInt("commentsCount"),
									feedObj.getString("activityUuid"),
									feedObj.getLong(PrileLixProperties.CREATED_ON), 
									feedObj.getLong(PrileLixProperties.UPDATED_ON));
							
							fetchedFeeds.add(requestModel);
						}
					}
					
				}
				else if(feedSetObj.has("error_msg"))
				{
					// This method runs on the worker thread, so the error toast is posted to the
					// UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try 
							{
								Toast.makeText(SocialFeedDetailMainActivity.this, feedSetObj.getString("error_msg"), Toast.LENGTH_SHORT).show();
							}
							catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
					});
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
		}
		
		/**
		 * A post counts as done only when status equals "success", ignoring case. Then
		 * postSucceeded is set and a top reload starts. Otherwise an error_msg is shown as a toast
		 * if the reply has one; a reply with neither leaves postSucceeded false and shows nothing.
		 */
		public void catchedDataPost(String charSequence)
		{
			try 
			{
				final JSONObject feedSetObj = new JSONObject(charSequence);
				if(feedSetObj.has("status") && feedSetObj.getString("status").equalsIgnoreCase("success"))
				{
					postSucceeded = true;
					new LoadFriendsFeedTop().execute();
				}
				else if(feedSetObj.has("error_msg"))
				{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								Toast.makeText(SocialFeedDetailMainActivity.this, feedSetObj.getString("error_msg"), Toast.LENGTH_SHORT).show();
							}
							catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
					});
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
		}
		
		/**
		 * Adds one message bubble and a spacer to feedsContainer. A message whose creator id
		 * matches currentTokenId, ignoring case, is aligned right with the user background and has
		 * no name line. Any other message is aligned left with the friend background and starts
		 * with a "Name:" line.
		 */
		public void feedView(FeedsModel feedModel)
		{
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			if(feedModel.getCreatedByRelUUID().equalsIgnoreCase(currentTokenId))
        	{
        		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        	}
        	else
        	{
        		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        	}
			
			RelativeLayout rlFeedPipe		= new RelativeLayout(SocialFeedDetailMainActivity.this);
			rlFeedPipe.setLayoutParams(params);
			
			LinearLayout ll			= ViewStyle.feed_container_social(SocialFeedDetailMainActivity.this);
        	

        	
        	RelativeLayout.LayoutParams paramsLLName = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        	if(feedModel.getCreatedByRelUUID().equalsIgnoreCase(currentTokenId))
        	{
        		paramsLLName.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        		ll.setBackgroundResource(R.drawable.social_user_feed_bg);
        	}
        	else
        	{
        		paramsLLName.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        		ll.setBackgroundResource(R.drawable.social_friend_bg);
        	}
        	ll.setLayoutParams(paramsLLName);
			
        	TextView name          			= ViewStyle.feedTextSocial(SocialFeedDetailMainActivity.this);
        	name.setText(feedModel.getCreatedByPersonName()+":");
        	name.setTextColor(getResources().getColor(R.color.feed_name));
			
			TextView description        	= ViewStyle.feedTextSocial(SocialFeedDetailMainActivity.this);
			description.setText(feedModel.getDescription());
			
			// A single params object is set on the name, the description and the time line, so a
			// rule added to it later applies to all three.
			RelativeLayout.LayoutParams paramsLL = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			if(feedModel.getCreatedByRelUUID().equalsIgnoreCase(currentTokenId))
        	{
				paramsLL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        	}
        	else
        	{
        		paramsLL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        	}
			name.setLayoutParams(paramsLL);
			description.setLayoutParams(paramsLL);
			

			
			TextView time          			= ViewStyle.feedTimeSocial(SocialFeedDetailMainActivity.this);
			
			paramsLL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			time.setLayoutParams(paramsLL);
			// The creation time is shown in the device's default time zone with the shared display
			// format.
			Calendar cal = Calendar.getInstance();
			cal.setTimeZone(TimeZone.getDefault());
			cal.setTimeInMillis(feedModel.getCreatedOn());
			time.setText(PrileLixProperties.socialFeedDateDisplayFormat.format(cal.getTime()));
			
			
			// Only other people's messages get a name line.
			if(!feedModel.getCreatedByRelUUID().equalsIgnoreCase(currentTokenId))
			{
				ll.addView(name);
			}
			ll.addView(description);
			ll.addView(time);
			rlFeedPipe.addView(ll);
			feedsContainer.addView(rlFeedPipe);
			
			View spacer = new View(SocialFeedDetailMainActivity.this);
			// The spacer is 5 dp high, converted to whole pixels by truncation; for example, a
			// density of 1.5 gives 7.5, which becomes 7 px.
			spacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(5*CurrentStatus.displayDensity)));
			feedsContainer.addView(spacer);
		}
		
		/**
		 * Appends bubbles for displayedFeeds in list order and never clears feedsContainer;
		 * callers remove the old views when they need a full redraw.
		 */
		public void feedsViewGeneration()
		{
			Iterator<FeedsModel> itr = displayedFeeds.iterator();
			while (itr.hasNext())
			{
				FeedsModel feedModel = itr.next();
				feedView(feedModel);
			}
		}
		
		/**
		 * Downloads the picture named by the file name and, when it decodes, saves it through
		 * ProfileImageFunctions.saveSocialGroupImage. onPostExecute ignores the returned bitmap
		 * and calls profileImage, which decodes the file named by
		 * PrileLixProperties.GroupProfileImage from the private Profile directory.
		 */
		private class DownloadProfileImageTask extends AsyncTask<String, Void, Bitmap> {
			
			@Override
	      	protected void onPreExecute() 
			{
				super.onPreExecute();
			}
			
		    protected Bitmap doInBackground(String... urls) 
		    {
		    	Bitmap decodedImage = null;
		    	// A null file name skips both the download and the save, and onPostExecute still
		    	// refreshes the picture.
		    	if(urls[0] != null)
				{
		    		decodedImage = getUserProfilePicFromServer(urls[0]);
					if (decodedImage != null) 
					{
						new ProfileImageFunctions().saveSocialGroupImage(SocialFeedDetailMainActivity.this, decodedImage, urls[0]);
					} 
				}
		       return decodedImage;
		    }

		    protected void onPostExecute(Bitmap image) 
		    {
		    	profileImage();
		    }
		}
		
		/**
		 * Builds the full image address from the file name, using the group-icon folder for groups
		 * and the user-profile folder otherwise, then decodes the stream. It returns null when the
		 * request fails or the data cannot be decoded, and it closes the stream in finally
		 * whenever one was opened.
		 */
		public Bitmap getUserProfilePicFromServer(String url) {
			String image_url="";
			if(detailModel.getCategory().equalsIgnoreCase(PrileLixProperties.CATEGORY_GROUP))
			{
				image_url = "https://server.example/groupIconImages/" + url;
			}
			else
			{
				image_url = "https://server.example/userProfileImages/"+url;
			}
			Bitmap bitmap = null;
			InputStream in = null;
			try {
	            in = (InputStream) new URL(image_url).getContent();
	            bitmap = BitmapFactory.decodeStream(in);
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            if (in != null) {
	                try { in.close(); } catch (Exception e) { e.printStackTrace(); }
	            }
	        }
	        return bitmap;
	    }
		
		/**
		 * Shows a 100 by 100 center-cropped thumbnail of the stored picture named by
		 * PrileLixProperties.GroupProfileImage. It falls back to the default drawable when no name
		 * is set or the file cannot be decoded, and then rounds the corners. profileBitmap keeps
		 * the thumbnail, or null when the default was used.
		 */
		public void profileImage()
		{
			profileBitmap = null;
			Bitmap bp;
			if(PrileLixProperties.GroupProfileImage != null)
			{
				bp=ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(getDir("Profile", MODE_PRIVATE) + "/" + PrileLixProperties.GroupProfileImage), 100, 100);
				profileBitmap = bp;
				if(bp == null)
				{
					bp=BitmapFactory.decodeResource(getResources(), R.drawable.default_profile_pic);
				}
			}
			else
			{
				bp=BitmapFactory.decodeResource(getResources(), R.drawable.default_profile_pic);
			}
			bp = ACHomeDetailActivity.getRoundedCornerImage(bp);
			profileImageView.setImageBitmap(bp);
		}

		/**
		 * Returns the pager looked up in onCreate.
		 */
		public ViewPager getpager() {
			return pager;
		}	

}
