/*
 * Loads a paged friend list over HTTP POST on background tasks, marks each friend who is already
 * in the shared group selection, and shows the friends in a load-more list whose row checkboxes
 * add them to or remove them from that selection. onResume clears the list, resets skipCount and
 * runs LoadDataTask, which replaces the list with the first page. Reaching the end of the list
 * runs LoadDataOnPullTask, which appends the next page. Both tasks call contactList, which posts
 * skipCount and the search text; catchedData then parses the reply into fetchedFriends and
 * advances skipCount. Each task copies fetchedFriends on its background thread and touches friends
 * and the adapter only in onPostExecute.
 */
package com.milario.prilelix.social;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists friends to pick for a new group, one page per request. The selection lives in the shared
 * PrileLixProperties.totalFriedsInGroup, so it persists across reloads of this list.
 */
public class SocialGroupCreationAllFriendListFragment extends AbsListViewBaseFragment{

	
	/**
	 * These are the rows the adapter shows, in order. Checkbox clicks index into this list by list
	 * position, so it must match what the list displays.
	 */
	LinkedList<FriendsModel> friends = new LinkedList<FriendsModel>();
	/**
	 * Filled by the background request and copied there for onPostExecute to append to friends. It
	 * holds only the latest page.
	 */
	LinkedList<FriendsModel> fetchedFriends = new LinkedList<FriendsModel>();

	ImageAdapterGroup adapter;
	String logTag = "SocialContactsFragment";
	RelativeLayout loadingSearchLayout;

	/**
	 * This is the offset sent as "skip". catchedData adds each page's length, so after two pages
	 * of 20 the next request sends skip=40. onResume and LoadDataTask reset it to 0.
	 */
	int skipCount = 0;

	DisplayImageOptions displayOptions;
	Activity attachedActivity; 


	public SocialGroupCreationAllFriendListFragment() {
		Executors.newScheduledThreadPool(1);
	}

	public static Fragment newInstance(Context context) {
		SocialGroupCreationAllFriendListFragment f = new SocialGroupCreationAllFriendListFragment();
		return f;
	}


	/**
	 * Parses one reply body on the calling background thread. A "users" array rebuilds
	 * fetchedFriends from scratch. An "error_msg" instead is shown as a toast. Any parse failure
	 * is printed and leaves fetchedFriends holding only the users parsed before it.
	 */
	public void catchedData(String data) {
		try {
			final JSONObject json = new JSONObject(data);
			if (json.has("users")) {
				fetchedFriends.clear();
				JSONArray jsonArray = (JSONArray) json.get("users");
				boolean isInGroup = false;
				// The offset grows by the full array length before any entry is parsed. For
				// example, a page of 12 users moves skipCount from 20 to 32.
				skipCount +=jsonArray.length();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject friendJson = jsonArray.getJSONObject(i);
					isInGroup = false;
					// tokenIds are matched ignoring case, so a friend picked on an earlier page or
					// before a reload comes back already marked as selected.
					for (FriendsModel tempFrobj : PrileLixProperties.totalFriedsInGroup) {
						if (tempFrobj.getTokenId().equalsIgnoreCase(friendJson.getString("tokenId"))) {
							isInGroup = true;
							break;
						}	
					}
					// getString and getInt throw when a key is missing, which ends the parse of
					// the whole remaining page in the outer catch.
					FriendsModel friendObject = new FriendsModel(friendJson.getString("displayName"), 
							friendJson.getString("tokenId"),
							friendJson.getString("profilePic"), friendJson.getString("gender"),
							friendJson.getString("country"), friendJson.getInt("status"),
							friendJson.getInt("isInvitedByMe"),
							friendJson.getString("email"),
							friendJson.getString("category"),
							isInGroup);
					fetchedFriends.add(friendObject);
				}
			} else if (json.has("error_msg")) {
				// catchedData runs off the main thread, so the toast is posted to the UI thread.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							Toast.makeText(getActivity(), json.getString("error_msg"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sends one blocking POST for the page starting at skipCount, so it must run off the main
	 * thread. Any failure, including one thrown by getInputStream, shows the NO_INTERNET_INFO
	 * toast and leaves fetchedFriends empty.
	 */
	public void contactList(String searchText) {
		URL url;
		HttpURLConnection connection = null;  
		// Results of an earlier request must not be added to the list again
		fetchedFriends.clear();
		try {
			//Create connection
			url = new URL("https://server.example/social/fetchFriendsList");
			connection = (HttpURLConnection)url.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", 
					"application/x-www-form-urlencoded");
			connection.setRequestProperty("Accept", "application/json");

			// Uri.Builder URL-encodes each value, so a search text containing spaces or '&' is
			// escaped. Form fields may come out in any order.
			Map<String,String> postDataParams = new HashMap<String,String>();
			postDataParams.put("skip", skipCount+"");
			postDataParams.put("uuid", MeSession.currentUserModel.getU_uuid());
			postDataParams.put("access_token", MeSession.currentUserModel.getU_access_token());
			postDataParams.put("searchParam", searchText);

			Uri.Builder builder = new Uri.Builder();
			for(String key: postDataParams.keySet()){
				builder.appendQueryParameter(key, postDataParams.get(key));
			}
			String query = builder.build().getEncodedQuery();

			// The encoded query is plain ASCII, so its byte count equals its character count here.
			connection.setRequestProperty("Content-Length", "" + 
					Integer.toString(query.getBytes().length));
			connection.setRequestProperty("Content-Language", "en-US");  

			// max-stale asks HTTP caches to accept a stored response that is up to max_catch_time
			// seconds past its freshness.
			connection.addRequestProperty("Cache-Control", "max-stale=" + PrileLixProperties.max_catch_time); 
			connection.setUseCaches (true);
			connection.setDoInput(true);
			connection.setDoOutput(true);

			//Send request
			DataOutputStream wr = new DataOutputStream (
					connection.getOutputStream());
			wr.writeBytes(query);
			wr.flush();
			wr.close();

			//Get Response  
			InputStream is = connection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String line;
			StringBuffer response = new StringBuffer(); 
			// readLine strips the line terminators, and each one is replaced with '\r'. The JSON
			// parser skips these as whitespace.
			while((line = rd.readLine()) != null) {
				response.append(line);
				response.append('\r');
			}
			rd.close();
			catchedData(response.toString());
		} catch (Exception e) {

			e.printStackTrace();

			// A failure that arrives after the fragment is detached or while the activity finishes
			// shows no toast, because getActivity would be null or the window is going away.
			if (getActivity() != null && !getActivity().isFinishing()) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getActivity(), getResources().getString(R.string.NO_INTERNET_INFO), Toast.LENGTH_SHORT).show();
					}
				});
			}

		} finally {

			if(connection != null) {
				connection.disconnect(); 
			}
		}
	}


	/**
	 * One listener is shared by every row's checkbox. A row's flag is cleared again when the
	 * 15-entry limit keeps it out of the shared selection.
	 */
	View.OnClickListener checkBoxClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The checkbox's parent is the row view, so its list position picks the friend. The
			// row flag is set before the shared list is searched by tokenId, so the same friend is
			// not added to it twice.
			int clickpos = loadMoreListView.getPositionForView((View)v.getParent());
			boolean isselected = friends.get(clickpos).isSelectedForGp();
			boolean isAlreadyInArray = false;
			if (!isselected) {
				friends.get(clickpos).setSelectedForGp(true);
				adapter.notifyDataSetChanged();
				for (int i=0; i<PrileLixProperties.totalFriedsInGroup.size(); i++) {
					if (PrileLixProperties.totalFriedsInGroup.get(i).getTokenId().equalsIgnoreCase(
							friends.get(clickpos).getTokenId())) {
						isAlreadyInArray = true;
						break;
					}
				}
				// An entry is added only while the selection holds fewer than 15. The counter then
				// shows the new size, so with 3 already selected a click adds a fourth and the
				// counter reads (4/14).
				if (!isAlreadyInArray && PrileLixProperties.totalFriedsInGroup.size() < 15) {
					PrileLixProperties.totalFriedsInGroup.add(friends.get(clickpos));
					TypefacedTextView txtmemberCount = (TypefacedTextView)getActivity().findViewById(R.id.txtMemberCount);
					txtmemberCount.setText("("+PrileLixProperties.totalFriedsInGroup.size()+"/14)");
				} else if (!isAlreadyInArray) {
					// The limit is reached, so the row is not kept as selected.
					friends.get(clickpos).setSelectedForGp(false);
					adapter.notifyDataSetChanged();
				}
			} else {
				// Deselecting clears the row flag and removes the first shared entry with a
				// matching tokenId, then refreshes the counter. If no entry matches, only the row
				// changes.
				friends.get(clickpos).setSelectedForGp(false);
				adapter.notifyDataSetChanged();
				for (int i=0; i<PrileLixProperties.totalFriedsInGroup.size(); i++) {
					if (PrileLixProperties.totalFriedsInGroup.get(i).getTokenId().equalsIgnoreCase(
							friends.get(clickpos).getTokenId())) {
						PrileLixProperties.totalFriedsInGroup.remove(i);
						TypefacedTextView txtmemberCount = (TypefacedTextView)getActivity().findViewById(R.id.txtMemberCount);
						txtmemberCount.setText("("+PrileLixProperties.totalFriedsInGroup.size()+"/14)");
						break;
					}
				}
			}
		}
	};


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// getView reads resources through this reference for the default picture.
		attachedActivity = activity;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty image URI shows the default profile picture. Images are cached in memory and on
		// disk, EXIF orientation is honoured, and images are drawn with a 100-pixel corner radius.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_profile_pic)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(100))
		.build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.social_group_creation_all_friends, container, false);
		RelativeLayout rlmainLayout = (RelativeLayout)rootView.findViewById(R.id.rlfriendList);
		loadingSearchLayout = (RelativeLayout)rootView.findViewById(R.id.rlLoadingSearch);
		LinearLayout llsearchLayout = (LinearLayout)rootView.findViewById(R.id.llSearch);
		loadMoreListView = (LoadMoreListView) rootView.findViewById(android.R.id.list);
		adapter = new ImageAdapterGroup();
		loadMoreListView.setAdapter(adapter);

		// Each end-of-list event fetches with an empty search text, starting from the current
		// skipCount.
		loadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener(){
			@Override
			public void onLoadMore() {
				new LoadDataOnPullTask().execute("");
			}
		});


		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The fade-in record is static, so clearing it lets images fade in again when the list is
		// next shown.
		AnimateFirstDisplayListener.displayedImageUris.clear();
	}


	@Override
	public void onResume() {
		super.onResume();
		Log.i(logTag, "Resume");
		// Starts over from the first page.
		friends.clear();
		adapter.notifyDataSetChanged();
		skipCount = 0;
		new LoadDataTask().execute("");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(logTag, "onStart");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.i(logTag, "visib");

		// isResumed means onCreateView has already built the adapter that onResume uses.
		if (isVisibleToUser && isResumed()) {
			// Reload when the fragment becomes visible while already resumed
			onResume();
		}
	}


	/**
	 * Reads friends directly. getItem and getItemId both return the position, so any row lookup
	 * goes through friends.
	 */
	class ImageAdapterGroup extends BaseAdapter {

		private LayoutInflater inflater;

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		ImageAdapterGroup() {
			inflater = LayoutInflater.from(getActivity());

		}

		@Override
		public int getCount() {
			return friends.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled row keeps its ViewHolder through the view tag. Every holder field is set
		 * again on each call, so a reused row carries nothing over from its last friend.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			FriendsModel friendsObj = friends.get(position);
			if (convertView == null) {
				view = inflater.inflate(R.layout.social_fr_group_selection, parent, false);
				ViewHolder holder = new ViewHolder();
				RelativeLayout layoutMain = (RelativeLayout) view.findViewById(R.id.rlFriendRow);
				holder.thumbnail = (ImageView) view.findViewById(com.facebook.R.id.image);
				holder.title = (TypefacedTextView) view.findViewById(com.facebook.R.id.title);
				holder.rating = (TypefacedTextView) view.findViewById(R.id.rating);
				holder.checkBox = (ImageButton) view.findViewById(R.id.btnCheckBox);
				view.setTag(holder);
			}

			final ViewHolder holder = (ViewHolder) view.getTag();

			//For Group selection
			holder.checkBox.setVisibility(View.VISIBLE);
			if (friendsObj.isSelectedForGp()) {
				holder.checkBox.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.chk_member_selection_reverse));
			} else {
				holder.checkBox.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.chk_member_selection));
			}
			// The rounded default picture is shown first while ImageLoader fetches the real image.
			// The URL comes from the profile picture path when the category contains
			// CATEGORY_USER, and from the group icon path otherwise.
			Bitmap otherBitmap = BitmapFactory.decodeResource(attachedActivity.getResources(), R.drawable.default_profile_pic);
			holder.thumbnail.setImageBitmap(ACHomeDetailActivity.getRoundedCornerImage(otherBitmap));
			ImageLoader.getInstance().displayImage((friendsObj.getCategory().contains(PrileLixProperties.CATEGORY_USER)?"https://server.example/userProfileImages/"+friendsObj.getProfilePic():"https://server.example/groupIconImages/"+friendsObj.getImage()), holder.thumbnail, displayOptions, animateFirstListener);
			holder.title.setText(friendsObj.getDisplayName());
			// Builds the subtitle from gender and country joined by ", ", skipping null values and
			// the literal "null". For example, "Female" with country "null" gives "Female", and
			// when both are missing the text is null.
			String completeAddress = null;
			if (friendsObj.getGender() != null && !friendsObj.getGender().equalsIgnoreCase("null")) {
				completeAddress = friendsObj.getGender();
			}
			if (friendsObj.getCountry() != null && !friendsObj.getCountry().equalsIgnoreCase("null")) {
				if (completeAddress != null) {
					completeAddress = completeAddress+", "+friendsObj.getCountry();
				} else {
					completeAddress = friendsObj.getCountry();
				}
			}
			holder.rating.setText(completeAddress);
			// All rows share one listener, which works out the row position at click time rather
			// than here.
			holder.checkBox.setOnClickListener(checkBoxClickListener);
			return view;
		}

	}

	/**
	 * Fades an image in only the first time its URI finishes loading. The record is a static
	 * synchronized list shared by every instance until onDestroy clears it.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImageUris = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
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

	private static class ViewHolder {
		ImageView thumbnail;
		TypefacedTextView title, rating;
		ImageButton checkBox;

	}



	/**
	 * Loads the first page and replaces the whole list with it, showing the loading layout while
	 * the request runs.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, Integer> {
		// Copy of the page this task fetched, read in onPostExecute.
		LinkedList<FriendsModel> page = new LinkedList<FriendsModel>();
		protected Integer doInBackground(String... type) {
			if (isCancelled()) return null;
			try {
				// Tasks run one at a time, so this reset follows any earlier request.
				skipCount = 0;
				contactList(type[0]);
				// The copy is taken here, on the background thread, because the next contactList
				// call clears fetchedFriends at its start.
				page = new LinkedList<FriendsModel>(fetchedFriends);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Integer intVal) {
			// The list is made visible only once it has rows, so an empty first page leaves its
			// visibility as it was.
			loadingSearchLayout.setVisibility(View.GONE);
			friends.clear();
			friends.addAll(page);
			if (friends.size() > 0) {
				loadMoreListView.setVisibility(View.VISIBLE);
			}
            adapter.notifyDataSetChanged();
            // Tells the list that this load has finished.
            loadMoreListView.onLoadMoreComplete();
			super.onPostExecute(intVal);
		}

		@Override
		protected void onCancelled() {
			// A cancelled task also ends the list's load, as onPostExecute does.
			loadMoreListView.onLoadMoreComplete();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingSearchLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fetches the page after the rows already shown, using skipCount as the previous page left it,
	 * and appends it without showing the loading layout.
	 */
	private class LoadDataOnPullTask extends AsyncTask<String, Integer, Integer> {
		// Copy of the page this task fetched, read in onPostExecute.
		LinkedList<FriendsModel> page = new LinkedList<FriendsModel>();
		protected Integer doInBackground(String... type) {
			if (isCancelled()) return null;
			try {
				contactList(type[0]);
				page = new LinkedList<FriendsModel>(fetchedFriends);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Integer intVal) {
			// Rows are appended as they arrive and are not checked against rows already in the
			// list, and an empty page adds nothing.
			friends.addAll(page);
			if (friends.size() > 0) {
				loadMoreListView.setVisibility(View.VISIBLE);
			}
            adapter.notifyDataSetChanged();
            loadMoreListView.onLoadMoreComplete();
			super.onPostExecute(intVal);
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
}
