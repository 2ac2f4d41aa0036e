/*
 * Lets the user edit a group's member list by showing the current members and a search list of
 * other people. On creation, LoadDataTaskFriends posts to the group-members endpoint through
 * contactListNew, and catchedData parses the reply into fetchedFriends. The task then merges those
 * people into the shared static lists and updates the "(n/14)" counter. Typing in the search box
 * schedules a LoadDataTask one second after the last edit, and scrolling to the end appends pages
 * through LoadDataOnPullTask. Requests run on AsyncTask background threads and pass data through
 * fetchedFriends, which each task copies into its own pageFriends before onPostExecute uses it on
 * the UI thread.
 */
package com.milario.prilelix.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.milario.prilelix.ACHomeDetailActivity;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.social.model.FriendsModel;
import com.milario.prilelix.utilities.LoadMoreListView;
import com.milario.prilelix.utilities.SoftKeyboardStateHelper;
import com.milario.prilelix.utilities.TypefacedButton;
import com.milario.prilelix.utilities.TypefacedEditText;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user add people to a group and remove them. The working list and the change lists live
 * in static PrileLixProperties lists, so they outlast this fragment. totalFriedsInGroup is the
 * current list. totalFriedsInGroupTemp is the members list as loaded from the server.
 * totalAddedFriedsInGroup and totalRemovedFriedsInGroup hold the changes against that loaded list.
 */
public class SocialGroupInfoFriendsNewFragment extends
		AbsListViewBaseFragment {

	/**
	 * Shows the working member list, PrileLixProperties.totalFriedsInGroup, through groupAdapter.
	 * It also gets onLoadMoreComplete calls from the member-loading task.
	 */
	LoadMoreListView groupListView;
	ImageAdapterGroup groupAdapter;
	/**
	 * Kept from onAttach so both adapters can decode the placeholder bitmap from its resources.
	 */
	Activity attachedActivity;
	
	/**
	 * Built once in onCreate and shared by both adapters for every image request.
	 */
	DisplayImageOptions displayOptions;
	ImageAdapter searchAdapter;
	/**
	 * Rows of the search list, read by searchAdapter. It is changed only on the UI thread, in
	 * afterTextChanged and in the tasks' onPostExecute, so the adapter never sees it change
	 * mid-layout.
	 */
	LinkedList<FriendsModel> searchResults = new LinkedList<FriendsModel>();
	/**
	 * Result of the last request only. catchedData refills it and the AsyncTasks copy it out in
	 * doInBackground.
	 */
	LinkedList<FriendsModel> fetchedFriends = new LinkedList<FriendsModel>();

	ImageButton friendListButton;
	TypefacedEditText searchEditText;
	RelativeLayout loadingSearchLayout;
	String logTag = "SocialContactsFragment";
	/**
	 * Paging offset sent as "skip". catchedData raises it on a background thread, and
	 * afterTextChanged resets it on the UI thread, hence volatile.
	 */
	volatile int skipCount = 0;
	boolean searching;

	/**
	 * Static, so the latest newInstance call decides which group every instance of this fragment
	 * loads.
	 */
	static String groupUuid;

	/**
	 * One thread is enough because at most one delayed search is pending at a time.
	 */
	ScheduledExecutorService scheduler = Executors
			.newScheduledThreadPool(1);
	/**
	 * The delayed search job for the latest text. afterTextChanged cancels it before scheduling
	 * the next one.
	 */
	ScheduledFuture pendingSearch;
	/**
	 * The search task last started from the scheduler. It is volatile because it is written on the
	 * UI thread and read again on the next edit.
	 */
	volatile LoadDataTask runningSearch;

	/**
	 * Stores the group id in the static field before creating the fragment, so the id is already
	 * set when onCreateView starts the member load.
	 */
	public static Fragment newInstance(Context context, String groupUuid) {
		SocialGroupInfoFriendsNewFragment.groupUuid = groupUuid;
		return new SocialGroupInfoFriendsNewFragment();
	}

	/**
	 * Linear scan with case-insensitive token comparison, the same matching the rest of this class
	 * uses. An empty list gives false.
	 */
	private static boolean containsToken(List<FriendsModel> list, String tokenId) {
		for (FriendsModel friend : list) {
			if (friend.getTokenId().equalsIgnoreCase(tokenId)) {
				return true;
			}
		}
		return false;
	}
	
	
	   /**
	    * Parses one server reply. If it has a "users" array, fetchedFriends is replaced by the
	    * entries whose tokenId is not already in the working member list. The search list
	    * therefore never offers current members, and a member reload skips people already shown.
	    * skipCount grows by the full array length, filtered entries included. For example, a page
	    * of 20 users with 3 already in the group adds 20 to skipCount and 17 to fetchedFriends. A
	    * reply with "error_msg" instead shows that message as a toast.
	    */
	   public void catchedData(String string)
	    {     
		   
		   try
		   {
			   final JSONObject json = new JSONObject(string);
			   
			   if (json.has("users")) {
				fetchedFriends.clear();
			   JSONArray jsonArray = (JSONArray) json.get("users");
			   skipCount = skipCount + jsonArray.length();
			   
			   for(int i=0; i<jsonArray.length(); i++)
			   {
				   JSONObject jsonInf = jsonArray.getJSONObject(i);
		   	       
				   boolean friendsFound = false;
				   
				   for (FriendsModel people_friends : PrileLixProperties.totalFriedsInGroup) {
					   if (people_friends.getTokenId().equalsIgnoreCase(jsonInf.getString("tokenId"))) {
						   friendsFound = true;
						   break;
					   }
				   }
				   
				   if (friendsFound == false) {
					   
					   // Any missing key makes the JSON getter throw, which ends parsing of the
					   // remaining entries. The outer catch only logs it.
					   FriendsModel cR = new FriendsModel(jsonInf.getString("displayName"),
							   jsonInf.getString("tokenId"),
							   jsonInf.getString("profilePic"), 
							   jsonInf.getString("gender"),
							   jsonInf.getString("country"),
							   jsonInf.getInt("status"),
							   jsonInf.getInt("isInvitedByMe"),
							   jsonInf.getString("email"),
							   jsonInf.getString("category"),
							   jsonInf.getDouble("consumedLast7Days"));
					   
					   fetchedFriends.add(cR);
				   }
			   }
			   }
			   else
			   {
			   		if (json.has("error_msg")) {
				   
			   			// catchedData is called from AsyncTask background threads, so the toast
			   			// must be posted to the UI thread.
			   			getActivity().runOnUiThread(new Runnable() {			           
			   			public void run() {
			   				
			   				try {
			   				Toast.makeText(getActivity(), json.getString("error_msg"), Toast.LENGTH_SHORT).show();
						    } catch (JSONException e){
						    e.printStackTrace();
						    }
			   			}
			   			});
			   		}	
			   }
			   
		   	}
			   catch(Exception e) {
		   			e.printStackTrace();
			   }      
	    }

	
	 /**
	  * Runs on a background thread. It sends one search page as a form-encoded POST with the
	  * current skipCount, the session uuid and access token, and the search text. It then passes
	  * the whole reply to catchedData. Any network or stream failure is logged and shown as a
	  * NO_INTERNET_INFO toast if the activity is still alive. The connection is disconnected in
	  * every case.
	  */
	 public void contactList(String searchParam)
	    {     
		   HttpURLConnection connection = null;
		   
		   try
		   { URL url = new URL("https://portal.app-backend.example/social/fetchFriendsList");
		     connection = (HttpURLConnection)url.openConnection();
		     connection.setRequestMethod("POST");
		     connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded" );
		     connection.setRequestProperty("Accept", "application/json" );
		     Map<String,String> params = new HashMap<String, String>();
		     params.put("skip", "" + skipCount);
		     params.put("uuid", MeSession.currentUserModel.getU_uuid());
		     params.put("access_token", MeSession.currentUserModel.getU_access_token());
		     params.put("searchParam",searchParam);
			Uri.Builder builder = new Uri.Builder();
			// The parameters come from a HashMap, so their order in the body is not fixed. The
			// server reads them by name.
			for ( String key : params.keySet() )
			{
			    builder.appendQueryParameter(key, params.get(key));
			}
			String query = builder.build().getEncodedQuery();
		     // The length is counted in bytes of the default charset, which is the same encoding
		     // writeBytes and the query builder produce for this percent-encoded ASCII text.
		     connection.setRequestProperty("Content-Length", "" + Integer.toString( query.getBytes().length));
		     connection.setRequestProperty("Content-Language", "en-US" );
		     // With caching on, max-stale lets a cached reply up to max_catch_time seconds past
		     // expiry be reused if a response cache is installed.
		     connection.addRequestProperty("Cache-Control", "max-stale="+PrileLixProperties.max_catch_time);  
		     connection.setUseCaches (true);
		     connection.setDoInput(true);
		     connection.setDoOutput(true);
		     DataOutputStream wr = new DataOutputStream( connection.getOutputStream());
		     wr.writeBytes(query);
		     wr.flush();
		     wr.close();
		     // Get Response	
		     InputStream is = connection.getInputStream();
		     BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		     String line;
		     StringBuffer response = new StringBuffer(); 
		     while((line = rd.readLine()) != null) {
		     response.append(line);
		     // Lines are joined with carriage returns. JSON parsing treats these as whitespace, so
		     // the reply parses the same way.
		     response.append('\r');
		     }
		     rd.close();
		     
		     catchedData(response.toString());
		   } catch(Exception ex) { 
			   ex.printStackTrace();
			   if ((getActivity()!=null) && !getActivity().isFinishing()) {
		           getActivity().runOnUiThread(new Runnable() {			           
		          public void run() {
		          Toast.makeText(getActivity(), getResources().getString(R.string.NO_INTERNET_INFO), Toast.LENGTH_SHORT).show();
		          }
		          });
			   }
		   }
		   
		   finally {
		     if (connection != null) {
		             connection.disconnect(); 
		     }
		   }	
	 }
	 
	 // Fetches the current members of the group
	 
	 public void contactListNew(String searchParam)
	    {     
		   HttpURLConnection connection = null;
		   
		   try
		   { URL url = new URL("https://portal.app-backend.example/social/fetchGroupMembers");
		     connection = (HttpURLConnection)url.openConnection();
		     connection.setRequestMethod("POST");
		     connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded" );
		     connection.setRequestProperty("Accept", "application/json" );
		     Map<String,String> params = new HashMap<String, String>();
		     params.put(PrileLixProperties.GROUP_UUID, groupUuid);
		     params.put(PrileLixProperties.MEMBER_ONLY_KEY,"1");
		     params.put("uuid", MeSession.currentUserModel.getU_uuid());
		     params.put("access_token", MeSession.currentUserModel.getU_access_token());
		     params.put("searchParam",searchParam);
			Uri.Builder builder = new Uri.Builder();
			for ( String key : params.keySet() )
			{
			    builder.appendQueryParameter(key, params.get(key));
			}
			String query = builder.build().getEncodedQuery();
		     connection.setRequestProperty("Content-Length", "" + Integer.toString( query.getBytes().length));
		     connection.setRequestProperty("Content-Language", "en-US" );
		     connection.addRequestProperty("Cache-Control", "max-stale="+PrileLixProperties.max_catch_time);  
		     connection.setUseCaches (true);
		     connection.setDoInput(true);
		     connection.setDoOutput(true);
		     DataOutputStream wr = new DataOutputStream( connection.getOutputStream());
		     wr.writeBytes(query);
		     wr.flush();
		     wr.close();
		     // Get Response	
		     InputStream is = connection.getInputStream();
		     BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		     String line;
		     StringBuffer response = new StringBuffer(); 
		     while((line = rd.readLine()) != null) {
		     response.append(line);
		     response.append('\r');
		     }
		     rd.close();
		     
		     catchedData(response.toString());
		   } catch(Exception ex) { 
			   ex.printStackTrace();
			   if ((getActivity()!=null) && !getActivity().isFinishing()) {
		           getActivity().runOnUiThread(new Runnable() {			           
		          public void run() {
		          Toast.makeText(getActivity(), getResources().getString(R.string.NO_INTERNET_INFO), Toast.LENGTH_SHORT).show();
		          }
		          });
			   }
		   }
		   
		   finally {
		     if (connection != null) {
		             connection.disconnect(); 
		     }
		   }	
	 }

	 
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			this.attachedActivity = activity;
		}

	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		// Empty image URIs fall back to the default profile picture. Loaded images are cached in
		// memory and on disk, turned by their EXIF data, and drawn with rounded corners of radius
		// 100.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_profile_pic).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(100)).build();	
		
	}

	/**
	 * Setup order matters. searchAdapter, loadMoreListView and loadingSearchLayout must all exist
	 * before searchEditText.setText(""), because that call already runs afterTextChanged, which
	 * uses them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View rootView = inflater.inflate(
				R.layout.social_group_creation_friends, container, false);
		
		RelativeLayout fr_group_layout = (RelativeLayout) rootView.findViewById(R.id.rlfriendList);
		loadingSearchLayout = (RelativeLayout) rootView.findViewById(R.id.rlLoadingSearch);
		loadingSearchLayout.setVisibility(View.GONE);
		
		LinearLayout searchLayout = (LinearLayout) rootView.findViewById(R.id.llSearch);
		
		loadMoreListView = (LoadMoreListView) rootView.findViewById(android.R.id.list);
		 
		friendListButton = (ImageButton) rootView.findViewById(R.id.ll_fr_list);
		
		groupListView = (LoadMoreListView) rootView.findViewById(R.id.groupList);
		
		groupAdapter = new ImageAdapterGroup();
		groupListView.setAdapter(groupAdapter);
		
		// Opens the group creation activity. Any changes made there reach this list through the
		// shared static lists, and onResume redraws them.
		friendListButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		
				Intent intent = new Intent(getActivity(), SocialGroupCreationMainActivity.class);
				intent.putExtra("iconImageFile", "iconImageFile");
				getActivity().startActivity(intent);
			
			}
		});
		
		
		searchAdapter = new ImageAdapter();
		
		// The search list is reset each time the view is built. Its rows do not outlive the view
		// the way the static member lists do.
		searchResults.clear();
		skipCount = 0;
		
		loadMoreListView.setAdapter(searchAdapter);
		loadMoreListView.setOnItemClickListener(itemClickListener);
		// searchEditText is assigned a few lines below. The listener reads it only when the list
		// asks for more rows, after the view is built.
		loadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			public void onLoadMore() {
				new LoadDataOnPullTask().execute(new String[]{searchEditText.getText().toString()});
			}
		});
		loadMoreListView.setVisibility(View.GONE);
		
		
		searchEditText = ((TypefacedEditText) rootView.findViewById(R.id.txtSearchFriends));
		searchEditText.addTextChangedListener(filterTextWatcher);
		searchEditText.setText("");
		
		((TypefacedButton) rootView.findViewById(R.id.btnSearchCancel)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchEditText.setText("");
			}
		});
		
		// Loads the group's members once per view, with an empty search text.
		new LoadDataTaskFriends().execute(new String[]{""});
		
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// shutdownNow drops any delayed search that has not started, so no request begins after
		// the fragment is gone.
		scheduler.shutdownNow();

		// Clearing the shared URI list makes images fade in again the next time they are shown.
		AnimateFirstDisplayListener.displayedImageUris.clear();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(logTag, "Resume");
		
		// The static member lists may have changed in another screen, so the list is redrawn
		// whenever the fragment resumes.
		groupAdapter.notifyDataSetChanged();
	}

	
	
	@Override
	public void onStart() {
	super.onStart();
	Log.i(logTag, "Start");
	}
	
	
	/**
	 * Inside a pager, onResume does not run again when a page becomes visible. Calling it here
	 * refreshes the member list then too.
	 */
	@Override
	public void setUserVisibleHint( boolean isVisibleToUser ) {
	super.setUserVisibleHint(isVisibleToUser);
	if ( isVisibleToUser && isResumed() ) {
	onResume();
	}
	}
	
		
	private TextWatcher filterTextWatcher = new TextWatcher() {

		// Runs on each edit. It drops results and paging, cancels the pending or running search,
		// and schedules a new one.
		public void afterTextChanged(final Editable s) {
		skipCount = 0;
		searchResults.clear();
		searchAdapter.notifyDataSetChanged();
		
		// Abandon any pending requests.
		if (pendingSearch != null) {
			
			// cancel(true) stops the delayed job if it has not run yet. A search task already
			// started is also cancelled, so its onPostExecute is skipped in favour of onCancelled.
			pendingSearch.cancel(true);
			if (runningSearch != null) {
				runningSearch.cancel(false);
			}
			
		}
		
		if (s.toString().length() > 0) {
			 
			(loadingSearchLayout).setVisibility(View.VISIBLE);
			
			searching = true;
			// Search only after the user has stopped typing for a second
			final String query = s.toString();
			// Each edit replaces the pending job. For example, typing "a" and then "b" 300 ms
			// later cancels the first job, so only one request for "ab" is sent about 1.3 s after
			// the first keystroke.
			pendingSearch = scheduler.schedule(
			new Runnable() {                  
			public void run() {
				// The text is taken when it changes; the task is started on the UI thread.
				loadMoreListView.post(new Runnable() {
				public void run() {
					LoadDataTask task = new LoadDataTask();
					runningSearch = task;
					task.execute(new String[]{query});
				}
				});
			}
			
			}, 1000,
			TimeUnit.MILLISECONDS);
			
		} 
		else {
			
			(loadingSearchLayout).setVisibility(View.GONE);
			
			// With empty text no request is sent. The search list is hidden, and afterTextChanged
			// has already emptied its rows above.
			loadMoreListView.setVisibility(View.GONE);
			
		}
		
		}
		
		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
		}
		
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		}
	};
	
	
	/**
	 * Appends the next page for the current search text. It uses the skipCount left by the
	 * previous request, so pages follow one another.
	 */
	private class LoadDataOnPullTask extends
	AsyncTask<String, Integer, Integer> {

		LinkedList<FriendsModel> pageFriends = new LinkedList<FriendsModel>();

		@Override
		protected Integer doInBackground(String... params) {

			if (this.isCancelled()) {
				return null;
			}

			try {
				                             
				fetchedFriends.clear();
				// With empty search text no request is sent. pageFriends stays empty and the
				// load-more state is just closed.
				if (!(params[0] == null || params[0].length() <= 0 || params[0] == ""))
					contactList(params[0]);
				// The shared list is copied here, on the worker thread, before another request can
				// refill it.
				pageFriends.addAll(fetchedFriends);
				
			} catch (final Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}

		
		protected void onPostExecute(Integer result) {
			// New rows are appended after those already shown rather than replacing them.
			searchResults.addAll(pageFriends);
			if (searchResults.size() > 0) {
			loadMoreListView.setVisibility(View.VISIBLE);
			}
			searchAdapter.notifyDataSetChanged();
			
			loadMoreListView.onLoadMoreComplete();

			super.onPostExecute(result);
		}
	
		@Override
		protected void onCancelled() {
		loadMoreListView.onLoadMoreComplete();
		}
		
		@Override
		protected void onPreExecute() {
        super.onPreExecute();
		}
	}
	
	/**
	 * Runs one fresh search for the given text and replaces all rows with its first page.
	 */
	private class LoadDataTask extends
	AsyncTask<String, Integer, Integer> {

		LinkedList<FriendsModel> pageFriends = new LinkedList<FriendsModel>();

		@Override
		protected Integer doInBackground(String... params) {

			if (this.isCancelled()) {
				return null;
			}

			try {
				
				if (!(params[0] == null || params[0].length() <= 0 || params[0] == "")) {
					fetchedFriends.clear();
				}
				// A new search always starts from the first page.
				skipCount = 0;
				
				contactList(params[0]);
				// fetchedFriends is copied into this task's own list so onPostExecute uses only
				// this request's results.
				pageFriends.addAll(fetchedFriends);
			} catch (final Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}

		
		protected void onPostExecute(Integer result) {
	
			loadingSearchLayout.setVisibility(View.GONE);
			
			// A new search replaces the rows, also those of a search started just before it.
			searchResults.clear();
			searchResults.addAll(pageFriends);
	
	
			if (searchResults.size() > 0) {
			loadMoreListView.setVisibility(View.VISIBLE);
			}
			else if (getActivity() != null) {
			// The no-match toast is only shown while the fragment is still attached to an
			// activity.
			Toast.makeText(getActivity(), getResources().getString(R.string.NO_MATCH_FOUND), Toast.LENGTH_SHORT).show();
			}
			
			searchAdapter.notifyDataSetChanged();
	
			loadMoreListView.onLoadMoreComplete();
			
			super.onPostExecute(result);
		}
	
		@Override
		protected void onCancelled() {
		loadMoreListView.onLoadMoreComplete();
		}
		
		@Override
		protected void onPreExecute() {
        super.onPreExecute();
		}
	}
	
	
	/**
	 * Loads the group's current members and merges them into the shared static member lists.
	 */
	private class LoadDataTaskFriends extends
	AsyncTask<String, Integer, Integer> {

		LinkedList<FriendsModel> pageFriends = new LinkedList<FriendsModel>();

		@Override
		protected Integer doInBackground(String... params) {

			if (this.isCancelled()) {
				return null;
			}

			try {             
					// fetchedFriends is not cleared first here. catchedData replaces its contents
					// when the reply has a "users" array.
					contactListNew(params[0]);
					pageFriends.addAll(fetchedFriends);
			} catch (final Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}

		
		protected void onPostExecute(Integer result) {
			  for (FriendsModel member : pageFriends) {
				  // A member removed in this session stays out of the working list, and the
				  // loaded list keeps one entry per member.
				  if (!containsToken(PrileLixProperties.totalRemovedFriedsInGroup, member.getTokenId())) {
					  PrileLixProperties.totalFriedsInGroup.add(member);
				  }
				  if (!containsToken(PrileLixProperties.totalFriedsInGroupTemp, member.getTokenId())) {
					  PrileLixProperties.totalFriedsInGroupTemp.add(member);
				  }
			  }
			  if (getActivity() != null) {
				  ((TypefacedTextView) getActivity().findViewById(R.id.txtMemberCount)).setText("(" + PrileLixProperties.totalFriedsInGroup.size() + "/14)");
			  }
			  
			  groupAdapter.notifyDataSetChanged();
			        
			groupListView.onLoadMoreComplete();

			super.onPostExecute(result);
		}
	
		@Override
		protected void onCancelled() {
		groupListView.onLoadMoreComplete();
		}
		
		@Override
		protected void onPreExecute() {
        super.onPreExecute();
		}
	}
	
	/**
	 * Adds the tapped search result to the working list while it holds fewer than 14 people. For
	 * example, 13 members allow one more add, and 14 show the MAX_ALLOWED_GROUP_MEMBS toast.
	 * Adding someone removed earlier in this session cancels that removal. The person is recorded
	 * as added only if they were neither loaded from the server nor already in the working list.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
			
			// Guards against a tap on a row that is no longer in searchResults, for example a
			// footer view or rows cleared by a new edit.
			if (searchResults.size() <= position) {
				return;
			}
		  
		   if (PrileLixProperties.totalFriedsInGroup.size() < 14) {
		   
			   // Check for PrileLixProperties.totalRemovedFriedsInGroup
			   
			   if (PrileLixProperties.totalRemovedFriedsInGroup.size() > 0) {
				   for(int i=0; i<PrileLixProperties.totalRemovedFriedsInGroup.size(); i++) {
					   if (PrileLixProperties.totalRemovedFriedsInGroup.get(i).getTokenId().equalsIgnoreCase(searchResults.get(position).getTokenId())) {
						   PrileLixProperties.totalRemovedFriedsInGroup.remove(i);
						   break;
					   }
				   }
			   }
			   
			  // Check for PrileLixProperties.totalFriedsInGroupTemp
			   
			   boolean membersFoundInTemp = false;
			   
			   for (FriendsModel people_friends : PrileLixProperties.totalFriedsInGroupTemp) {
				   if (people_friends.getTokenId().equalsIgnoreCase(searchResults.get(position).getTokenId())) {
					   membersFoundInTemp = true;
					   break;
				   }
			   }
			   
			   // Check for PrileLixProperties.totalFriedsInGroup
			   
			   boolean alreadyMember = false;
			   
			   for(int i=0; i<PrileLixProperties.totalFriedsInGroup.size(); i++) {
				   if (PrileLixProperties.totalFriedsInGroup.get(i).getTokenId().equalsIgnoreCase(searchResults.get(position).getTokenId())) {
					   alreadyMember = true;
					   break;
				   }
			   }
			   
			   if (!membersFoundInTemp && !alreadyMember) {
				   PrileLixProperties.totalAddedFriedsInGroup.add(searchResults.get(position));
			   }
			   
			  // This must come before setText(""), because clearing the text runs
			  // afterTextChanged, which empties searchResults.
			  PrileLixProperties.totalFriedsInGroup.add(searchResults.get(position));
		      searchEditText.setText("");
		      groupAdapter.notifyDataSetChanged();

		      ((TypefacedTextView) getActivity().findViewById(R.id.txtMemberCount)).setText("(" + PrileLixProperties.totalFriedsInGroup.size() + "/14)");
		   }
		   else
		   {
			   Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.MAX_ALLOWED_GROUP_MEMBS), Toast.LENGTH_SHORT).show();
		   }
		   
		   SoftKeyboardStateHelper.hideSoftKeyboard(view);
		   // The search list is hidden whether or not the person was added.
		   loadMoreListView.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Draws the search results as rows with an avatar, the display name, and a line built from
	 * gender and country.
	 */
	class ImageAdapter extends BaseAdapter {

		
		private LayoutInflater inflater;

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		ImageAdapter() {
			inflater = LayoutInflater.from(getActivity());
		}

		public int getCount() {
			return searchResults.size();
		}

		/**
		 * Returns the position itself, not the FriendsModel. Click handling reads searchResults
		 * directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through the ViewHolder stored in the view's tag, so views are looked
		 * up only when a row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			
			holder = null;
			
			final FriendsModel cR = searchResults.get(position);
			
			
			if (convertView == null) {
				convertView = inflater
						.inflate(
								R.layout.social_fr_group_selection,
								parent, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(com.facebook.R.id.image);
				holder.titleView = (TypefacedTextView) convertView
						.findViewById(com.facebook.R.id.title);
				holder.ratingView = (TypefacedTextView) convertView
						.findViewById(R.id.rating);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			
			// The placeholder is decoded and rounded on every bind, so a recycled row never shows
			// the previous person's picture while the new image loads.
			Bitmap mPlaceHolder = (BitmapFactory.decodeResource(attachedActivity.getResources(), R.drawable.default_profile_pic));
			
			holder.imageView.setImageBitmap(ACHomeDetailActivity.getRoundedCornerImage(mPlaceHolder));
			
			// People whose category contains CATEGORY_USER load their profile picture. All others
			// load a group icon by getImage.
			if (cR.getCategory().contains(PrileLixProperties.CATEGORY_USER)) {
				
				ImageLoader.getInstance().displayImage(
						"https://portal.app-backend.example/userProfileImages/"
								+ cR.getProfilePic(),
						holder.imageView, displayOptions,
						animateFirstListener);	
				
			}
		
			else {
				ImageLoader.getInstance().displayImage(
						"https://portal.app-backend.example/groupIconImages/" + cR.getImage(),
						holder.imageView, displayOptions,
						animateFirstListener);
		
			}
			
			holder.titleView.setText(cR.getDisplayName());
			String rating = null;
			
		
			// Gender and country are skipped when they are null or the text "null". For example,
			// "Female" with country "null" shows "Female", and both values give "Female, Spain".
			// If neither is present, the line is empty.
			if (cR.getGender() != null
					&& !cR.getGender().equalsIgnoreCase("null")) {
				rating = cR.getGender();
			
			}
			if (cR.getCountry() != null
					&& !cR.getCountry().equalsIgnoreCase("null")) {
				if (rating != null)
					rating = rating + ", " + cR.getCountry();
				else
					rating = cR.getCountry();
			}
			
			holder.ratingView.setText(rating);	
			
			return convertView;
	
		}	
}
	   
	    /**
	     * Holds the views of one row. rejectButton is set only by the member adapter, so in search
	     * rows it stays null.
	     */
	    private static class ViewHolder {

	    	ImageView imageView;
	    	TypefacedTextView titleView;
	    	TypefacedTextView ratingView;
	    	TypefacedButton rejectButton;

	    }


	/**
	 * Fades an image in for 500 ms only the first time its URI finishes loading.
	 * displayedImageUris is static and synchronized, so both adapters' listeners share it and load
	 * callbacks from any thread can update it.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImageUris = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedBitmap) {
			if (loadedBitmap != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImageUris.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImageUris.add(imageUri);
				}
			}
		}
	}
	
	/**
	 * Draws the working member list, each row with a reject button that takes the person out of
	 * it.
	 */
	class ImageAdapterGroup extends BaseAdapter
    {

        private LayoutInflater inflater;

        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        ImageAdapterGroup() {
            inflater = LayoutInflater.from(getActivity());
        }

        public int getCount() {
            
            // Reads the static list directly, so any change to it needs a notifyDataSetChanged
            // call before the list is drawn again.
            return  PrileLixProperties.totalFriedsInGroup.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

        	FriendsModel cR = PrileLixProperties.totalFriedsInGroup.get(position);
            ViewHolder holder;
            
            if (convertView == null) {
                convertView = inflater
                        .inflate(
                                R.layout.social_group_members,
                                parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView
                        .findViewById(com.facebook.R.id.image);
                holder.titleView = (TypefacedTextView) convertView
                        .findViewById(com.facebook.R.id.title);
                holder.ratingView = (TypefacedTextView) convertView
                        .findViewById(R.id.rating);
                
                holder.rejectButton = (TypefacedButton) convertView.findViewById(R.id.btnReject);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            
            Bitmap mPlaceHolder = (BitmapFactory.decodeResource(attachedActivity.getResources(), R.drawable.default_profile_pic));
			
            holder.imageView.setImageBitmap(ACHomeDetailActivity.getRoundedCornerImage(mPlaceHolder));
			
            if (cR.getCategory().contains(PrileLixProperties.CATEGORY_USER)) {
           
            ImageLoader.getInstance().displayImage(
                    "https://portal.app-backend.example/userProfileImages/"
                            + cR.getProfilePic(),
                    holder.imageView, displayOptions,
                    animateFirstListener);	

            }
           
            else {
            	ImageLoader.getInstance().displayImage(
                        "https://portal.app-backend.example/groupIconImages/" + cR.getImage(),
                        holder.imageView, displayOptions,
                        animateFirstListener);	
            }
            holder.titleView.setText(cR.getDisplayName());
            String rating = null;
            if (cR.getGender() != null
                    && !cR.getGender().equalsIgnoreCase("null")) {
                rating = cR.getGender();
            }
            if (cR.getCountry() != null
                    && !cR.getCountry().equalsIgnoreCase("null")) {
                if (rating != null)
                    rating = rating + ", " + cR.getCountry();
                else
                    rating = cR.getCountry();
            }
            holder.ratingView.setText(rating);	
           
            holder.rejectButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The row is found when the click happens, from the button's parent view,
					// instead of from the position captured when the row was bound.
					final int current_position = groupListView.getPositionForView((View) v.getParent());
					boolean addedInSession = false;
					
					boolean alreadyMember = false;
					
					// Removing someone added in this session just undoes that add, so no removal
					// is recorded for them.
					if (PrileLixProperties.totalAddedFriedsInGroup.size() > 0) {
						
						for (int i=0; i<PrileLixProperties.totalAddedFriedsInGroup.size(); i++) {
							if (PrileLixProperties.totalAddedFriedsInGroup.get(i).getTokenId().equalsIgnoreCase(PrileLixProperties.totalFriedsInGroup.get(current_position).getTokenId())) {
								PrileLixProperties.totalAddedFriedsInGroup.remove(i);
								addedInSession = true;
								break;
							}
						}
					}
					
					// Someone loaded from the server is recorded as removed, so a later member
					// reload skips them and the change can be sent.
					for (FriendsModel people_friends : PrileLixProperties.totalFriedsInGroupTemp) {
						if (people_friends.getTokenId().equalsIgnoreCase(PrileLixProperties.totalFriedsInGroup.get(current_position).getTokenId())) 
						{
							alreadyMember = true;
							
							PrileLixProperties.totalRemovedFriedsInGroup.add(PrileLixProperties.totalFriedsInGroup.get(current_position));
							
							break;
						}
					
					}
					
					// Otherwise the scan below looks for the row's own token in the working list,
					// which contains the row itself, so the removal is recorded in this case too.
					if (!alreadyMember && !addedInSession) {
					
					// Check for PrileLixProperties.totalFriedsInGroup
					
					
					for (FriendsModel people_friends : PrileLixProperties.totalFriedsInGroup) {
						if (people_friends.getTokenId().equalsIgnoreCase(PrileLixProperties.totalFriedsInGroup.get(current_position).getTokenId())) 
						{
							
								PrileLixProperties.totalRemovedFriedsInGroup.add(PrileLixProperties.totalFriedsInGroup.get(current_position));
								
								break;
						}
					
					}
					
					}
					// The removal by index comes after the lookups above, because they read the
					// person at current_position.
					PrileLixProperties.totalFriedsInGroup.remove(current_position);                   
					
					groupAdapter.notifyDataSetChanged();
					
					((TypefacedTextView) getActivity().findViewById(R.id.txtMemberCount)).setText("(" + PrileLixProperties.totalFriedsInGroup.size() + "/14)");
				}
            });
            
            return convertView;

        }
}

}
