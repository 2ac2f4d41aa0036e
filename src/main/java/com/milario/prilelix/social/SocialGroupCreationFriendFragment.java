/*
 * Lets the user search their friends on the server and pick up to 14 of them for a group being
 * built. Typing in the search field clears the results and, after a one-second pause, runs
 * LoadDataTask, which posts the query through contactList. catchedData parses the reply into
 * fetchedFriends, dropping anyone already in the shared PrileLixProperties.totalFriedsInGroup
 * list, and the task's post-execute step appends them to friends for ImageAdapter. Scrolling to
 * the end runs LoadDataOnPullTask for the next page, using friendOffset as the skip count. Tapping
 * a result adds it to the shared group list shown by ImageAdapterGroup, whose reject buttons
 * remove members again.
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
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * loadMoreListView is not declared here, so it comes from AbsListViewBaseFragment; onCreateView
 * assigns it to the paged search-results list.
 */
public class SocialGroupCreationFriendFragment extends AbsListViewBaseFragment {

	Activity activity;
	DisplayImageOptions displayOptions;

	ImageAdapter imageAdapter;
	ImageAdapterGroup groupAdapter;
	ImageButton friendListButton;

	/**
	 * friends backs the search-results list on the UI thread, while fetchedFriends holds only the
	 * latest page, which is filled on a background thread and appended to friends in
	 * onPostExecute.
	 */
	LinkedList<FriendsModel> friends = new LinkedList<FriendsModel>();
	LinkedList<FriendsModel> fetchedFriends = new LinkedList<FriendsModel>();

	TypefacedEditText searchEditText;
	LoadMoreListView groupListView;
	RelativeLayout loadingSearchLayout;

	String logTag = "SocialContactsFragment";
	/**
	 * Number of users received so far for the current query, sent as the skip parameter; after two
	 * pages of 10 users it is 20, so the next request asks the server to skip 20.
	 */
	int friendOffset = 0;

	boolean searching;
	/**
	 * The pending debounce and its task are kept so the next keystroke can cancel both before
	 * scheduling a new search.
	 */
	ScheduledFuture searchFuture;
	LoadDataTask searchTask;
	ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

	public SocialGroupCreationFriendFragment() {
	}

	public static Fragment newInstance(Context context) {
		SocialGroupCreationFriendFragment f = new SocialGroupCreationFriendFragment();
		return f;
	}

	/**
	 * Runs on the background thread of whichever task called contactList. The offset grows by the
	 * full array length, including users filtered out below, so paging stays aligned with the
	 * server: a page of 10 users with 2 already in the group adds 10 to friendOffset but only 8 to
	 * fetchedFriends.
	 */
	public void catchedData(String jsonData) {

		try {
			final JSONObject json = new JSONObject(jsonData);

			if (json.has("users")) {

				// Cleared again here before the parsed users are added; the post-execute step
				// appends whatever this list holds to friends.
				fetchedFriends.clear();

				JSONArray friendListArray = (JSONArray) json.get("users");

				friendOffset += friendListArray.length();

				for (int i = 0; i < friendListArray.length(); i++) {

					JSONObject friendDetails = friendListArray.getJSONObject(i);
					boolean alreadyInGroup = false;

					// A user counts as already chosen when its tokenId matches a group member's,
					// ignoring case.
					for (FriendsModel fModel : PrileLixProperties.totalFriedsInGroup) {

						if (fModel.getTokenId().equalsIgnoreCase(friendDetails.getString("tokenId"))) {

							alreadyInGroup = true;

							break;
						}
					}

					if (!alreadyInGroup) {

						// Each of the nine fields must be present; a missing one throws
						// JSONException, which the outer catch swallows, leaving only the users
						// parsed before it in fetchedFriends.
						FriendsModel fsData = new FriendsModel(friendDetails.getString("displayName"), friendDetails.getString("tokenId"),
								friendDetails.getString("profilePic"), friendDetails.getString("gender"), friendDetails.getString("country"), friendDetails.getInt("status"),
								friendDetails.getInt("isInvitedByMe"), friendDetails.getString("email"), friendDetails.getString("category"));

						fetchedFriends.add(fsData);
					}

				}

			} else if (json.has("error_msg")) {

				// This code runs off the UI thread, so the server's error message is posted to it
				// before showing the toast.
				getActivity().runOnUiThread(new Runnable() {

					public void run() {

						try {
							Toast.makeText(getActivity(), json.getString("error_msg"), Toast.LENGTH_SHORT).show();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private TextWatcher filterTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		// Resets paging and empties the visible results before anything else, so rows from an
		// earlier query never mix with the new one.
		@Override
		public void afterTextChanged(final Editable s) {

			friendOffset = 0;
			friends.clear();
			imageAdapter.notifyDataSetChanged();

			if (searchFuture != null) {

				// Cancelling the scheduled future stops a search that has not started yet when
				// keystrokes come less than a second apart.
				searchFuture.cancel(true);
			}

			if (searchTask != null) {

				// cancel(false) lets a running background request finish, but AsyncTask then calls
				// onCancelled instead of onPostExecute, so its rows are never appended.
				searchTask.cancel(false);
			}

			if (s.toString().length() > 0) {

				loadingSearchLayout.setVisibility(View.VISIBLE);

				searching = true;

				// Debounce: search only after typing pauses for a second
				final LoadDataTask task = new LoadDataTask();
				searchTask = task;
				// Each keystroke creates a fresh task, because an AsyncTask instance can be
				// executed only once; it fires 1000 ms later unless another keystroke cancels it.
				searchFuture = scheduler.schedule(new Runnable() {
					@Override
					public void run() {

						task.execute(new String[] { s.toString() });
					}

				}, 1000, TimeUnit.MILLISECONDS);

			} else {

				// An empty query hides both the loading spinner and the results list instead of
				// searching.
				loadingSearchLayout.setVisibility(View.GONE);
				loadMoreListView.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Blocking form-encoded POST, run only from the tasks' doInBackground. A successful reply goes
	 * to catchedData; any failure shows the no-internet toast unless the activity is gone.
	 */
	public void contactList(String searchQuery) {

		// Clearing first means a failed request leaves fetchedFriends empty, so the following
		// post-execute step appends nothing.
		fetchedFriends.clear();

		HttpURLConnection connection = null;

		try {

			URL url = new URL("https://server.example/social/fetchFriendsList");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("Accept", "application/json");

			HashMap<String, String> hashMapParams = new HashMap<String, String>();

			// Skip comes from friendOffset: 0 for the first page, then the running count for later
			// pages.
			hashMapParams.put("skip", "" + friendOffset);
			hashMapParams.put("uuid", MeSession.currentUserModel.getU_uuid());
			hashMapParams.put("access_token", MeSession.currentUserModel.getU_access_token());
			hashMapParams.put("searchParam", searchQuery);

			Uri.Builder builder = new Uri.Builder();

			for (String key : hashMapParams.keySet()) {

				builder.appendQueryParameter(key, hashMapParams.get(key));
			}
			// getEncodedQuery yields the percent-encoded key=value&... string, which becomes the
			// request body.
			String query = builder.build().getEncodedQuery();

			// The encoded query is plain ASCII, so its byte count equals its character count.
			connection.setRequestProperty("Content-Length", "" + Integer.toString(query.getBytes().length));
			connection.setRequestProperty("Content-Language", "en-US");
			// max-stale lets the HTTP cache answer with a stored response up to max_catch_time
			// seconds old.
			connection.addRequestProperty("Cache-Control", "max-stale=" + PrileLixProperties.max_catch_time);
			connection.setUseCaches(true);
			connection.setDoInput(true);
			connection.setDoOutput(true);

			// Send request
			DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
			wr.writeBytes(query);
			wr.flush();
			wr.close();

			InputStream is = connection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String line;
			StringBuffer response = new StringBuffer();

			while ((line = rd.readLine()) != null) {

				response.append(line);
				// Lines are joined with a carriage return; JSONObject treats it as whitespace, so
				// parsing is unaffected.
				response.append('\r');
			}

			rd.close();

			catchedData(response.toString());

		} catch (Exception e) {

			e.printStackTrace();

			if (connection != null) {

				connection.disconnect();
			}

			// Once the fragment is detached or its activity is finishing there is nowhere to show
			// the toast, so the error is only logged.
			if (getActivity() == null || getActivity().isFinishing()) {

				return;
			}

			getActivity().runOnUiThread(new Runnable() {

				public void run() {

					Toast.makeText(getActivity(), getResources().getString(R.string.NO_INTERNET_INFO), Toast.LENGTH_SHORT).show();
				}
			});

		} finally {

			if (connection != null) {

				connection.disconnect();
			}
		}
	}

	/**
	 * Loads the first page of results for a new query, triggered by the debounce in the text
	 * watcher.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... opts) {

			if (isCancelled())
				return null;

			// A fresh search pages from the start even if an earlier search moved the offset.
			friendOffset = 0;

			try {

				if (opts[0] != null && opts[0].length() > 0) {

					contactList(opts[0]);
				}

			} catch (Exception e) {

				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// The spinner shown by the text watcher is hidden whether or not anything was found.
			loadingSearchLayout.setVisibility(View.GONE);

			friends.addAll(fetchedFriends);

			if (friends.size() > 0) {

				loadMoreListView.setVisibility(View.VISIBLE);

			} else {

				// The toast appears only when the list is still empty after appending, i.e. the
				// first page had no users left after filtering.
				Toast.makeText(getActivity(), getResources().getString(R.string.NO_MATCH_FOUND), Toast.LENGTH_SHORT).show();
			}

			imageAdapter.notifyDataSetChanged();
			// Tells the list the load has finished, which re-enables further load-more requests.
			loadMoreListView.onLoadMoreComplete();

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {

			// Runs instead of onPostExecute after a cancel, so the list's loading state still
			// ends.
			loadMoreListView.onLoadMoreComplete();
		}
	}

	/**
	 * Loads the next page when the list scrolls to its end, with the current search text as the
	 * query.
	 */
	private class LoadDataOnPullTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... opts) {

			// friendOffset is left as is here, so contactList sends the count already received as
			// the skip value.
			if (isCancelled())
				return null;

			try {

				if (opts[0] != null && opts[0].length() > 0) {

					contactList(opts[0]);
				}

			} catch (Exception e) {

				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// The new page is appended after existing rows; unlike the first-page task, an empty
			// page shows no toast.
			friends.addAll(fetchedFriends);

			if (friends.size() > 0) {

				loadMoreListView.setVisibility(View.VISIBLE);
			}

			imageAdapter.notifyDataSetChanged();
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

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Shared by both adapters: an empty image URI shows the default profile picture, images
		// are cached in memory and on disk, and they are drawn with rounded corners of radius 100.
		displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_profile_pic).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).displayer(new RoundedBitmapDisplayer(100)).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View rootView = inflater.inflate(R.layout.social_group_creation_friends, container, false);

		RelativeLayout friendListLayout = (RelativeLayout) rootView.findViewById(R.id.rlfriendList);
		loadingSearchLayout = (RelativeLayout) rootView.findViewById(R.id.rlLoadingSearch);
		LinearLayout searchLayout = (LinearLayout) rootView.findViewById(R.id.llSearch);

		loadingSearchLayout.setVisibility(View.GONE);

		loadMoreListView = (LoadMoreListView) rootView.findViewById(android.R.id.list);

		friendListButton = (ImageButton) rootView.findViewById(R.id.ll_fr_list);

		groupListView = (LoadMoreListView) rootView.findViewById(R.id.groupList);

		groupAdapter = new ImageAdapterGroup();
		groupListView.setAdapter(groupAdapter);

		friendListButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent inte = new Intent(getActivity(), SocialGroupCreationMainActivity.class);
				inte.putExtra("iconImageFile", "iconImageFile");
				getActivity().startActivity(inte);
			}
		});

		imageAdapter = new ImageAdapter();
		// The view can be recreated while the fragment instance survives, so results and paging
		// restart with it.
		friends.clear();
		friendOffset = 0;

		loadMoreListView.setAdapter(imageAdapter);
		loadMoreListView.setOnItemClickListener(friendClickListener);
		loadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {

				// A new task instance is needed for each page for the same single-execution reason
				// as the search task.
				new LoadDataOnPullTask().execute(new String[] { searchEditText.getText().toString() });
			}
		});

		loadMoreListView.setVisibility(View.GONE);

		searchEditText = (TypefacedEditText) rootView.findViewById(R.id.txtSearchFriends);
		searchEditText.addTextChangedListener(filterTextWatcher);
		// The watcher is already attached, so setting empty text takes its empty-query branch,
		// leaving the spinner and results hidden.
		searchEditText.setText("");

		TypefacedButton searchCancelButton = (TypefacedButton) rootView.findViewById(R.id.btnSearchCancel);
		searchCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Clearing the text goes through the watcher, which empties the results and
				// cancels any pending search.
				searchEditText.setText("");
			}
		});

		return rootView;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Clearing the static list of shown URIs makes images fade in again the next time this
		// screen is opened; shutdownNow drops any debounced search still waiting.
		AnimateFirstDisplayListener.loadedImageUris.clear();
		scheduler.shutdownNow();
	}

	/**
	 * Taps at positions past the end of friends are ignored.
	 */
	AdapterView.OnItemClickListener friendClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> p, View v, int pos, long id) {

			if (friends.size() > pos) {

				// 14 is the limit: with 13 members a tap adds the 14th and shows "(14/14)", and
				// any later tap shows the limit toast instead.
				if (PrileLixProperties.totalFriedsInGroup.size() >= 14) {

					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.MAX_ALLOWED_GROUP_MEMBS), Toast.LENGTH_SHORT).show();

				} else {

					PrileLixProperties.totalFriedsInGroup.add(friends.get(pos));

					// Clearing the search text runs the watcher, which empties the results so the
					// chosen friend is not offered again.
					searchEditText.setText("");
					groupAdapter.notifyDataSetChanged();

					TypefacedTextView txtMemberCount = (TypefacedTextView) getActivity().findViewById(R.id.txtMemberCount);
					txtMemberCount.setText("(" + PrileLixProperties.totalFriedsInGroup.size() + "/14)");
				}

				// The keyboard and results are hidden whether the friend was added or the limit
				// was hit.
				SoftKeyboardStateHelper.hideSoftKeyboard(v);
				loadMoreListView.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onResume() {

		super.onResume();

		Log.i(logTag, "Resume");

		groupAdapter.notifyDataSetChanged();
	}

	@Override
	public void onStart() {

		super.onStart();

		Log.i(logTag, "Start");
	}

	/**
	 * The group list is shared and can change while this page is off screen, so it is refreshed
	 * through onResume once the page becomes visible and the fragment is already resumed.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		super.setUserVisibleHint(isVisibleToUser);

		Log.i(logTag, "Visib");

		if (isVisibleToUser && this.isResumed()) {

			onResume();
		}
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading; the static,
	 * synchronized URI list is shared by the listeners of both adapters.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> loadedImageUris = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			if (loadedImage != null) {

				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !loadedImageUris.contains(imageUri);

				if (firstDisplay) {

					FadeInBitmapDisplayer.animate(imageView, 500);
					loadedImageUris.add(imageUri);
				}
			}
		}
	}

	private static class ViewHolder {

		ImageView icon;
		TypefacedTextView title, rating;
		/**
		 * Only group-member rows have a reject button; search-result rows leave this field null.
		 */
		TypefacedButton rejectButton;
	}

	/**
	 * Backed directly by the shared PrileLixProperties.totalFriedsInGroup list, so it needs a
	 * notifyDataSetChanged whenever that list changes.
	 */
	class ImageAdapterGroup extends BaseAdapter {

		private LayoutInflater inflater;

		ImageAdapterGroup() {

			inflater = LayoutInflater.from(getActivity());
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			FriendsModel fModel = PrileLixProperties.totalFriedsInGroup.get(position);

			ViewHolder holder;
			String countryGender = null;

			if (convertView == null) {

				convertView = inflater.inflate(R.layout.social_group_members, parent, false);

				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(com.facebook.R.id.image);
				holder.title = (TypefacedTextView) convertView.findViewById(com.facebook.R.id.title);
				holder.rating = (TypefacedTextView) convertView.findViewById(R.id.rating);
				holder.rejectButton = (TypefacedButton) convertView.findViewById(R.id.btnReject);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// The default picture is set first so a recycled row does not keep showing the
			// previous person's image while the new one loads.
			Bitmap b = BitmapFactory.decodeResource(activity.getResources(), R.drawable.default_profile_pic);
			holder.icon.setImageBitmap(ACHomeDetailActivity.getRoundedCornerImage(b));

			// Users load their profile picture from the user image path; any other category loads
			// its group icon from the group image path using getImage.
			if (fModel.getCategory().contains(PrileLixProperties.CATEGORY_USER)) {

				ImageLoader.getInstance().displayImage("https://server.example/userProfileImages/" + fModel.getProfilePic(), holder.icon, displayOptions,
						animateFirstListener);

			} else {

				ImageLoader.getInstance().displayImage("https://server.example/groupIconImages/" + fModel.getImage(), holder.icon, displayOptions,
						animateFirstListener);
			}

			holder.title.setText(fModel.getDisplayName());

			// The server may send the literal text "null", which is treated like a missing value;
			// gender "female" with country "null" shows "female", and with country "Spain" shows
			// "female, Spain".
			if (fModel.getGender() != null && !fModel.getGender().equalsIgnoreCase("null")) {

				countryGender = fModel.getGender();
			}

			if (fModel.getCountry() != null && !fModel.getCountry().equalsIgnoreCase("null")) {

				if (countryGender != null) {

					countryGender = countryGender + ", " + fModel.getCountry();

				} else {

					countryGender = fModel.getCountry();
				}
			}

			holder.rating.setText(countryGender);

			// The listener is rebound on every getView with the row's current position, so after a
			// removal the refresh rebinds later rows to their shifted indices.
			holder.rejectButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// remove(int) removes by index, so the member at this row is dropped and later
					// members move up one place.
					PrileLixProperties.totalFriedsInGroup.remove(position);

					TypefacedTextView txtMemberCount = (TypefacedTextView) getActivity().findViewById(R.id.txtMemberCount);
					txtMemberCount.setText("(" + PrileLixProperties.totalFriedsInGroup.size() + "/14)");

					groupAdapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		@Override
		public int getCount() {

			return PrileLixProperties.totalFriedsInGroup.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the position, not the model; callers look rows up in the backing list
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}
	}

	/**
	 * Shows the search results held in friends, using a row layout without a reject button.
	 */
	class ImageAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		ImageAdapter() {

			inflater = LayoutInflater.from(getActivity());
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Reads from friends, which changes only on the UI thread, so the count and rows stay
			// consistent between notifications.
			FriendsModel fModel = friends.get(position);

			ViewHolder holder;
			String countryGender = null;

			if (convertView == null) {

				convertView = inflater.inflate(R.layout.social_fr_group_selection, parent, false);

				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(com.facebook.R.id.image);
				holder.title = (TypefacedTextView) convertView.findViewById(com.facebook.R.id.title);
				holder.rating = (TypefacedTextView) convertView.findViewById(R.id.rating);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			Bitmap b = BitmapFactory.decodeResource(activity.getResources(), R.drawable.default_profile_pic);
			holder.icon.setImageBitmap(ACHomeDetailActivity.getRoundedCornerImage(b));

			if (fModel.getCategory().contains(PrileLixProperties.CATEGORY_USER)) {

				ImageLoader.getInstance()
						.displayImage("https://server.example/userProfileImages/" + fModel.getProfilePic(), holder.icon, displayOptions, animateFirstListener);

			} else {

				ImageLoader.getInstance().displayImage("https://server.example/groupIconImages/" + fModel.getImage(), holder.icon, displayOptions,
						animateFirstListener);
			}

			holder.title.setText(fModel.getDisplayName());

			if (fModel.getGender() != null && !fModel.getGender().equalsIgnoreCase("null")) {

				countryGender = fModel.getGender();
			}

			if (fModel.getCountry() != null && !fModel.getCountry().equalsIgnoreCase("null")) {

				if (countryGender != null) {

					countryGender = countryGender + ", " + fModel.getCountry();
				} else {

					countryGender = fModel.getCountry();
				}
			}

			holder.rating.setText(countryGender);

			return convertView;
		}

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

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
	}
}
