/*
 * Lists the signed-in user's friends, fetched by POST from a remote endpoint, and lets the user
 * tick rows to add them to a group or untick them to remove them. onResume empties the list and
 * starts LoadDataTask, which resets the offset and replaces the list with the first page. Reaching
 * the end of the list starts LoadDataOnPullTask, which appends the next page. Both tasks call
 * contactList on a background thread, which posts the request and passes the body to catchedData;
 * that method fills fetchedFriends and advances skipCount. The row click listener keeps the shared
 * PrileLixProperties lists in step with each tick and caps the group at 14.
 */
package com.milario.prilelix.social;

import android.app.Activity;
import android.content.Context;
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
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Friend picker for a group. Pages friends from the server with a skip offset and mirrors each
 * tick into the shared member lists in PrileLixProperties (member list, added, removed, and the
 * temp list).
 */
public class SocialGroupInfoAllFriendListFragment extends AbsListViewBaseFragment {

	/**
	 * Backs the adapter: list view positions index straight into it, and it is changed in
	 * onResume, the search watcher and each task's onPostExecute.
	 */
	LinkedList<FriendsModel> friends = new LinkedList<FriendsModel>();
	/**
	 * Scratch list refilled by every request on a background thread; each task copies it into its
	 * own page before publishing, because the next request clears it.
	 */
	LinkedList<FriendsModel> fetchedFriends = new LinkedList<FriendsModel>();
	ImageAdapter adapter;
	String logTag ="SocialContactsFragment";
	/**
	 * Offset sent as the skip parameter. catchedData adds the number of users received, so after
	 * pages of 20 and 20 the next request asks for skip 40.
	 */
	int skipCount =0;
	DisplayImageOptions displayOptions;
	RelativeLayout loadingSearchLayout;
	/**
	 * One worker thread, used only to delay search requests.
	 */
	ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	/**
	 * Pending delayed search. Each text change cancels it, so only text left unchanged for a full
	 * second triggers a request.
	 */
	ScheduledFuture searchFuture;
	/**
	 * Stored in onAttach; getView reads its resources to decode the default picture.
	 */
	Activity activity;
	boolean searching;
	/**
	 * Builds the fragment with no arguments bundle.
	 */
	public static Fragment newInstance(Context context) {
		SocialGroupInfoAllFriendListFragment f = new SocialGroupInfoAllFriendListFragment();
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity= activity;
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rows with no picture URI show the default picture; loaded images are cached in memory
		// and on disk and drawn with a corner radius of 100.
		displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_profile_pic)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(100)).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.social_group_creation_all_friends, container, false);

		RelativeLayout rlfriendList = (RelativeLayout) rootView.findViewById(R.id.rlfriendList);
		loadingSearchLayout = (RelativeLayout) rootView.findViewById(R.id.rlLoadingSearch);

		LinearLayout llSearch = (LinearLayout) rootView.findViewById(R.id.llSearch);

		loadMoreListView = (LoadMoreListView) rootView.findViewById(android.R.id.list);
		adapter = new ImageAdapter();
		loadMoreListView.setAdapter(adapter);
		// Each time the list reaches its end it requests the next page, with an empty search text,
		// through LoadDataOnPullTask.
		loadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			public void onLoadMore() {
				new LoadDataOnPullTask().execute("");
			}
		});

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The URI list is static and shared by every instance, so clearing it makes images fade in
		// again the next time they load.
		AnimateFirstDisplayListener.displayedImageUris.clear();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(logTag,"Resume");
		// Emptying the list and notifying the adapter first keeps stale rows off screen while the
		// first page reloads.
		friends.clear();
		adapter.notifyDataSetChanged();
		skipCount = 0;
		// An empty search parameter asks for the unfiltered friend list.
		new LoadDataTask().execute("");

	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(logTag,"onStart");
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.i(logTag,"visib");
		// When a pager shows this fragment while it is already resumed, calling onResume reloads
		// the list; the isResumed check keeps this from running before the views exist.
		if (isVisibleToUser && this.isResumed())
		{
			onResume();
		}


	}


	/**
	 * Loads the first page and replaces the whole list with it, showing the loading layout while
	 * it runs.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, Integer> {
		// Copy of the page this task fetched, read in onPostExecute.
		LinkedList<FriendsModel> page = new LinkedList<FriendsModel>();
		@Override
		protected Integer doInBackground(String... params) {
			if (isCancelled()) {
				return null;
			}	

			try {
				// Tasks run one at a time, so this reset follows any earlier request.
				skipCount = 0;
				contactList(params[0]);
				// Copying here means a later request that clears fetchedFriends cannot change what
				// this task publishes.
				page = new LinkedList<FriendsModel>(fetchedFriends);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Hides the loading layout that onPreExecute showed, even when the request failed.
			loadingSearchLayout.setVisibility(View.GONE);
			friends.clear();
			friends.addAll(page);
			// An empty page leaves the list view's visibility as it was; it is never hidden here.
			if(friends.size() > 0){
				loadMoreListView.setVisibility(View.VISIBLE);
			}
			
			adapter.notifyDataSetChanged();
			// Tells the list view the load is done so it can ask for more again.
			loadMoreListView.onLoadMoreComplete();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingSearchLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onCancelled() {
			// Ends the load-more state so a cancelled task does not block later page requests.
			loadMoreListView.onLoadMoreComplete();
		}
	}


	/**
	 * Blocking network call, so it must run off the UI thread. It sends skip, uuid, access_token
	 * and searchParam as a form-encoded POST and passes the body text to catchedData.
	 */
	public void contactList(final String searchParam)
	{
		HttpURLConnection urlConnection = null;
		// Clearing first means any failure below leaves fetchedFriends empty, so the calling task
		// publishes an empty page.
		fetchedFriends.clear();
		try {
			URL url = new URL("https://portal.example/social/fetchFriendsList");
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConnection.setRequestProperty("Accept","application/json");

			HashMap<String, String> postDataParams = new HashMap<String, String>();
			postDataParams.put("skip", ""+skipCount);
			postDataParams.put("uuid", MeSession.currentUserModel.getU_uuid());
			postDataParams.put("access_token", MeSession.currentUserModel.getU_access_token());
			postDataParams.put("searchParam", searchParam);


			// Uri.Builder percent-encodes each value; getEncodedQuery returns key=value pairs
			// joined by '&', in HashMap iteration order, which is not fixed.
			Uri.Builder builder = new Uri.Builder();
			for (String key : postDataParams.keySet()) {
				builder.appendQueryParameter(key, postDataParams.get(key));
			}
			String query = builder.build().getEncodedQuery();
			
			// The encoded query is ASCII, so its byte count equals its character count.
			urlConnection.setRequestProperty("Content-Length", "" + Integer.toString(query.getBytes().length));
			urlConnection.setRequestProperty("Content-Language", "en-US");
			// max-stale lets the HTTP cache serve a response up to max_catch_time seconds stale.
			urlConnection.addRequestProperty("Cache-Control", "max-stale="+PrileLixProperties.max_catch_time);
			urlConnection.setUseCaches(true);
            
			
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			// writeBytes writes the low byte of each character, which is exact for the ASCII
			// query.
			DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
			wr.writeBytes(query);
			wr.flush();

			wr.close();
			InputStream is =  urlConnection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String line;
			StringBuffer response = new StringBuffer(); 
			// Lines are joined with '\r', which the JSON parser treats as whitespace.
			while((line = rd.readLine()) != null) {
				response.append(line);
				response.append('\r');
			}
			rd.close();
			catchedData(response.toString());
		} catch (Exception e) {

			e.printStackTrace();
			// A Toast must be shown on the UI thread, and only while the fragment still has an
			// activity that is not finishing.
			if(getActivity() != null && !getActivity().isFinishing())
			{
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Toast.makeText(SocialGroupInfoAllFriendListFragment.this.getActivity(), getResources().getString(R.string.NO_INTERNET_INFO),
								Toast.LENGTH_SHORT).show();


					}
				});
				
			}
		} finally {
			// The connection is released on success and on failure alike.
			if(urlConnection!=null)
			{
			
					urlConnection.disconnect();
					
			}
		}
	}


	/**
	 * Parses the response body. A body with neither "users" nor "error_msg" changes nothing; text
	 * that is not JSON throws, and the exception is printed and swallowed.
	 */
	public void catchedData(String value)
	{
		try
		{
			final JSONObject root= new JSONObject(value);
			if(root.has("users"))
			{
				fetchedFriends.clear();
				JSONArray listObject= (JSONArray) root.get("users");
				// The offset advances by the full array length before any item is parsed.
				skipCount = skipCount+listObject.length();   

				for (int i=0; i<listObject.length(); i++)
				{                	
					JSONObject  item = listObject.getJSONObject(i);
					boolean isInGroup = false;
					// Each user is marked as in the group when its tokenId matches a current
					// member's, ignoring case; this scans the member list once per user.
					for (FriendsModel fModel : PrileLixProperties.totalFriedsInGroup) {
						if(fModel.getTokenId().equalsIgnoreCase(item.getString("tokenId")))
						{
							isInGroup=true;
							break;
						}
                    }
					
					// getString and getInt throw on a missing key, which stops parsing the
					// remaining users and lands in the outer catch.
					FriendsModel fr = new FriendsModel(item.getString("displayName"), item.getString("tokenId"), item.getString("profilePic"),
							item.getString("gender"), item.getString("country"),item.getInt("status"),item.getInt("isInvitedByMe"),
							item.getString("email"),item.getString("category"),isInGroup);

					fetchedFriends.add(fr);

				}

			}
			else if(root.has("error_msg")){
				// Shows the server's error_msg. fetchedFriends was cleared before the request.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							Toast.makeText(getActivity(), root.getString("error_msg"),
									Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
		catch (Exception e) { e.printStackTrace(); }

	}

	// search functionality

	private TextWatcher filterTextWatcher = new TextWatcher() {

		// Typing "an" quickly schedules "a", then cancels it when "n" arrives, so only "an" is
		// requested. Empty text just clears the list and fetches nothing.
		public void afterTextChanged(final Editable s) {

			skipCount = 0;
			friends.clear();
			adapter.notifyDataSetChanged();
			if(searchFuture!=null)
			{
				searchFuture.cancel(true);
			}
			if(s.toString().length() >0)
			{
				searching = true;
				searchFuture = scheduler.schedule(new Runnable() {
					@Override
					public void run() {
						// Runs on the scheduler thread, not the UI thread.
						new LoadDataTask().execute(s.toString());
					}
				}, 1000, TimeUnit.MILLISECONDS);
			}

		}

		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
		}

		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

		}
	};

	// selects or deselects a friend as group member

	View.OnClickListener selectClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// The clicked view is the row's checkbox, so its parent is the row whose list position
			// is looked up.
			final int position = loadMoreListView.getPositionForView((View) v.getParent());
			boolean isAlreadyListed = false;
			// An unticked friend is being added; the else branch handles removal.
			if(!friends.get(position).isSelectedForGp()){
				friends.get(position).setSelectedForGp(true);
				adapter.notifyDataSetChanged();
				
				// isAlreadyListed is true when the friend is already in
				// totalFriedsInGroup. In that case nothing is added twice.
				for (FriendsModel friend : PrileLixProperties.totalFriedsInGroup) {
					if(friend.getTokenId().equalsIgnoreCase(friends.get(position).getTokenId()))
					{
						isAlreadyListed = true;
						break;
						
					}
				}
	
				if(!isAlreadyListed)
				{
				// With 14 members already listed the tick is undone and nothing shared is changed.
				if(PrileLixProperties.totalFriedsInGroup.size()>=14)
				{
					Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.MAX_ALLOWED_GROUP_MEMBS),Toast.LENGTH_SHORT).show();
					friends.get(position).setSelectedForGp(false);
					adapter.notifyDataSetChanged();
					return;
				}
				else
				{
					
					// Re-adding a friend whose removal was recorded earlier deletes that removal
					// record instead.
					if(PrileLixProperties.totalRemovedFriedsInGroup.size()>0)
					{
						for (int i = 0; i < PrileLixProperties.totalRemovedFriedsInGroup.size(); i++) 
						{
							FriendsModel friendsModel = PrileLixProperties.totalRemovedFriedsInGroup.get(i);
							if(friendsModel.getTokenId().equalsIgnoreCase(friends.get(position).getTokenId()))
							{
								PrileLixProperties.totalRemovedFriedsInGroup.remove(i);
								break;
							}
						}
						
					}
					
					// Only a friend in neither the temp list nor the current members is recorded
					// as newly added.
					boolean isInTempList = false;
					for (FriendsModel friend : PrileLixProperties.totalFriedsInGroupTemp) {
						if(friend.getTokenId().equalsIgnoreCase(friends.get(position).getTokenId()))
						{
							isInTempList = true;
							break;
							
						}
					}
					
					boolean isAlreadyGroupMember = false;
					
					if(!isInTempList)
					{
						for (FriendsModel friendsModel: PrileLixProperties.totalFriedsInGroup) {
							
							if(friendsModel.getTokenId().equalsIgnoreCase(friends.get(position).getTokenId()))
							{
								isAlreadyGroupMember=true;
								break;
							}
							
							
						}
					}
					
					if(!isInTempList && !isAlreadyGroupMember)
					{
						PrileLixProperties.totalAddedFriedsInGroup.add(friends.get(position));
						
					}
					
					// The label shows the new member count, for example "(3/14)" after the third
					// member is added.
					PrileLixProperties.totalFriedsInGroup.add(friends.get(position));
					// The count label is looked up in the activity's layout, not in this
					// fragment's view.
					TypefacedTextView txtCount =(TypefacedTextView) getActivity().findViewById(R.id.txtMemberCount);
					txtCount.setText("("+PrileLixProperties.totalFriedsInGroup.size()+"/14)");
					
				}
            }

			
				
			}
			else{
				// Unticking removes the first member with a matching tokenId and updates the count
				// label.
				friends.get(position).setSelectedForGp(false);
				adapter.notifyDataSetChanged();

				for (int i = 0; i < PrileLixProperties.totalFriedsInGroup.size(); i++) 
				{
					FriendsModel friendsModel = PrileLixProperties.totalFriedsInGroup.get(i);
					if(friendsModel.getTokenId().equalsIgnoreCase(friends.get(position).getTokenId()))
					{
						PrileLixProperties.totalFriedsInGroup.remove(i);
						TypefacedTextView txtCount =(TypefacedTextView) getActivity().findViewById(R.id.txtMemberCount);
						txtCount.setText("("+PrileLixProperties.totalFriedsInGroup.size()+"/14)");
						break;
					}
				}
				
				// Drops any pending add record for this friend, so a friend added and then removed
				// in the same session leaves no trace.
				if(PrileLixProperties.totalAddedFriedsInGroup.size()>0)
				{
					for (int i = 0; i < PrileLixProperties.totalAddedFriedsInGroup.size(); i++) 
					{
						FriendsModel friendsModel = PrileLixProperties.totalAddedFriedsInGroup.get(i);
						if(friendsModel.getTokenId().equalsIgnoreCase(friends.get(position).getTokenId()))
						{
							PrileLixProperties.totalAddedFriedsInGroup.remove(i);
							break;
						}
					}
				}
				
				// A friend from the temp list is recorded as removed. isAlreadyListed is reused here
				// to mean "already recorded as removed".
				for (FriendsModel model : PrileLixProperties.totalFriedsInGroupTemp) {
					if(model.getTokenId().equalsIgnoreCase(friends.get(position).getTokenId()))
					{
						PrileLixProperties.totalRemovedFriedsInGroup.add(friends.get(position));
						isAlreadyListed = true;
						
						break;
						
					}
                }
				
				// Otherwise the friend is recorded as removed only if a member with the same
				// tokenId is still found in the group list.
				if(!isAlreadyListed)
				{
					for (FriendsModel friendsModel: PrileLixProperties.totalFriedsInGroup) {
						
						if(friendsModel.getTokenId().equalsIgnoreCase(friends.get(position).getTokenId()))
						{
							PrileLixProperties.totalRemovedFriedsInGroup.add(friends.get(position));
							break;
						}
						
						
					}
					
				}
			}
		}
	};


	/**
	 * Reads friends directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	class ImageAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		ImageAdapter() {
			// Created in onCreateView, when getActivity is already available.
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return friends.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the friend model.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			FriendsModel data = friends.get(position);
			String titleText =null;
			// New rows cache their child views in a ViewHolder tag; recycled rows reuse it.
			if (view == null) {
				view = inflater.inflate(R.layout.social_fr_group_selection, parent, false);
				holder = new ViewHolder();		
				RelativeLayout rlFriendRow = (RelativeLayout) view.findViewById(R.id.rlFriendRow);					
				holder.image = (ImageView) view.findViewById(com.facebook.R.id.image);
				holder.title = (TypefacedTextView) view.findViewById(com.facebook.R.id.title);
				holder.rating = (TypefacedTextView)view.findViewById(R.id.rating);
				holder.checkBox=(ImageButton) view.findViewById(R.id.btnCheckBox);
				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();		

			}		
			// The checkbox image is set on every bind, because a recycled row may still show
			// another friend's state.
			holder.checkBox.setVisibility(View.VISIBLE);
			if(data.isSelectedForGp()){
				holder.checkBox.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.chk_member_selection_reverse));
 			}
			else {
				holder.checkBox.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.chk_member_selection));
            }
			// The default picture is decoded and rounded for every bound row and shown until the
			// loader replaces it.
			Bitmap imageBitmap = BitmapFactory.decodeResource(activity.getResources(),R.drawable.default_profile_pic);
			imageBitmap = ACHomeDetailActivity.getRoundedCornerImage(imageBitmap);
			holder.image.setImageBitmap(imageBitmap);
			// A category containing the user constant loads a profile picture by profilePic;
			// anything else loads a group icon by getImage.
			if(data.getCategory().contains(PrileLixProperties.CATEGORY_USER))
			{
				ImageLoader.getInstance().displayImage("https://portal.example/userProfileImages/"+data.getProfilePic(), holder.image, displayOptions,
						animateFirstListener);

			}else{
				ImageLoader.getInstance().displayImage("https://portal.example/groupIconImages/"+data.getImage(), holder.image, displayOptions,
						animateFirstListener);

			}
			holder.title.setText(data.getDisplayName());
			// A literal "null" string counts as missing. Gender "female" and country "Spain" give
			// "female, Spain"; if both are missing, the text is set to null and shows empty.
			if(data.getGender()!=null && !data.getGender().equalsIgnoreCase("null"))
			{
				titleText = data.getGender();
			}
			if(data.getCountry()!=null && !data.getCountry().equalsIgnoreCase("null"))
			{
				if(titleText==null)
				{
					titleText = data.getCountry();
				}
				else{

					titleText = titleText +", "+data.getCountry();}
			}

			holder.rating.setText(titleText);

			// One listener serves every row; it finds the row from the clicked view's parent.
			holder.checkBox.setOnClickListener(selectClickListener);
			return view;
		}
	}
	/**
	 * Caches one row's child views so they are not looked up again on rebinding.
	 */
	private static class ViewHolder {
		ImageView image;
		TypefacedTextView title;
		TypefacedTextView rating;
		ImageButton checkBox;
	}

	/**
	 * Fades an image in only the first time its URI is displayed, until onDestroy clears the list.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Synchronized because loader callbacks may touch it from more than one place; static, so
		 * it spans all adapters.
		 */
		static final List<String> displayedImageUris = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImageUris.contains(imageUri);
				if (firstDisplay) {
					// The fade lasts 500 ms.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImageUris.add(imageUri);
				}
			}
		}
	}
	/**
	 * Appends the next page without resetting skipCount or showing the loading layout.
	 */
	private class LoadDataOnPullTask extends AsyncTask<String, Integer, Integer> {
		// Copy of the page this task fetched, read in onPostExecute.
		LinkedList<FriendsModel> page = new LinkedList<FriendsModel>();
		@Override
		protected Integer doInBackground(String... params) {
			if (isCancelled()) {
				return null;
			}

			try {
				contactList(params[0]);
				page = new LinkedList<FriendsModel>(fetchedFriends);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Appends, unlike LoadDataTask, so rows from earlier pages stay in place.
			friends.addAll(page);
			if(friends.size() > 0){
				loadMoreListView.setVisibility(View.VISIBLE);
			}

			adapter.notifyDataSetChanged();
			loadMoreListView.onLoadMoreComplete();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onCancelled() {
			loadMoreListView.onLoadMoreComplete();
		}
	}
	
}
