/*
 * Shows the user's social contacts and groups in a paged, searchable list whose pages come from
 * form-encoded POST requests run on AsyncTask background threads. onResume clears the list and
 * starts LoadDataTask for the first page, and scrolling to the end starts LoadDataOnPullTask for
 * the next page. Each edit of the search box resets the list and schedules a LoadDataTask one
 * second later. Both tasks call contactList, which sends skipCount and the search text, and
 * catchedData parses the reply into fetchedFriends and advances skipCount. Each task's
 * onPostExecute then appends fetchedFriends to friends on the UI thread, and friends backs
 * ImageAdapter. A separate task started with the view may sync the user first, then stores an
 * invite token from the server in default shared preferences.
 */
package com.milario.prilelix.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.milario.prilelix.social.feeds.SocialFeedDetailMainActivity;
import com.milario.prilelix.social.model.FriendsModel;
import com.milario.prilelix.utilities.DataSyncHelper;
import com.milario.prilelix.utilities.LoadMoreListView;
import com.milario.prilelix.utilities.SolutionType;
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
import java.util.Iterator;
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
 * The list paging state lives in skipCount, friends and fetchedFriends, which the background tasks
 * and the UI thread share, so a page is read only in onPostExecute after its request finishes.
 */
public class NewSocialFeedsFragment extends AbsListViewBaseFragment {

    /**
     * Set in onAttach and used to start the search screen, to decode the placeholder bitmap and to
     * post debounced searches back to the UI thread.
     */
    Activity activity;
    /**
     * Default shared preferences, assigned when the invite token is saved and when the sync task
     * checks its flag.
     */
    SharedPreferences preferences;

    /**
     * Built once in onCreate and passed to every row image load: cached in memory and on disk,
     * rounded with radius 100, and showing the default profile picture when the URI is empty.
     */
    private DisplayImageOptions displayOptions;

    /**
     * The code switches the screen state by making one of these visible and hiding the other two:
     * spinner, loaded list, or empty result.
     */
    RelativeLayout loadingSearchLayout, friendListLayout, noContentLayout;

    /**
     * Its current text is the search parameter for every load; the load-more listener reads it
     * only when fired, so assigning it after that listener is registered is enough.
     */
    TypefacedEditText searchEditText;

    TypefacedTextView searchButton;
    /**
     * All rows the adapter shows, in server order across pages; cleared on resume and on every
     * search edit before a new first page is loaded.
     */
    LinkedList<FriendsModel> friends = new LinkedList<FriendsModel>();
    /**
     * The most recently parsed page only, written on a background thread by contactList and
     * catchedData and read by the tasks' onPostExecute.
     */
    LinkedList<FriendsModel> fetchedFriends = new LinkedList<FriendsModel>();
    String logTag = "SocialContactsFragment";
    ImageAdapter adapter;
    /**
     * Offset sent as "skip"; for example, a first page of 20 entries moves it from 0 to 20, so the
     * next request asks the server to skip 20. Reset to 0 on resume and on each search edit.
     */
    int skipCount = 0;
    /**
     * One thread is enough because it only runs the debounce timer; shut down in onDestroy.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * The latest scheduled search, kept so the next edit can cancel it and only the last edit
     * within one second triggers a request.
     */
    private ScheduledFuture pendingSearch;
    LinearLayout searchLayout;
    /**
     * Set true when a non-empty search is scheduled and false when the view is created; lets an
     * emptied search box reload the unfiltered list.
     */
    boolean searching = false;

    /**
     * @param context The Context this fragment will be created from.
     */
    public static Fragment newInstance(Context context) {
        // The context argument is not used; the fragment is created with no arguments.
        NewSocialFeedsFragment f = new NewSocialFeedsFragment();
        return f;
    }

    /**
     * Parse the contact list returned by the server
     *
     * @param response
     */
    public void catchedData(String response) {

        // Any parse failure, such as a missing key, is printed and swallowed, leaving whatever
        // entries were already added in fetchedFriends.
        try {

            final JSONObject json = new JSONObject(response);

            FriendsModel friendsModel = null;

            if (json.has("contacts")) {
                // fetchedFriends holds only the most recent page, cleared before each request and
                // again here. The load tasks append it to friends in onPostExecute.
                fetchedFriends.clear();

                JSONArray jsonArray = (JSONArray) json.get("contacts");

                // Advanced by the full array length before any entry is parsed, so an entry that
                // fails to parse still counts toward the next skip value.
                skipCount += jsonArray.length();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject categoryObject = jsonArray.getJSONObject(i);
                    // An entry whose category contains the user category becomes a person with
                    // profile fields and a personal 7-day total; any other entry becomes a group
                    // with goal, member count and a 7-day average.
                    if (categoryObject.getString("category").contains(PrileLixProperties.CATEGORY_USER)) {
                        friendsModel = new FriendsModel(categoryObject.getString("displayName"),
                                categoryObject.getString("tokenId"), categoryObject.getString("profilePic"),
                                categoryObject.getString("gender"), categoryObject.getString("country"),
                                categoryObject.getInt("status"), categoryObject.getInt("isInvitedByMe"),
                                categoryObject.getString("email"),
                                categoryObject.getString("category"),
                                categoryObject.getDouble("consumedLast7Days"));
                    } else {
                        // Only an owner value of 1 marks the group as created by the current user;
                        // 0 or any other number gives false.
                        boolean createdByMe = (categoryObject.getInt(PrileLixProperties.OWNED_BY) == 1) ? true : false;
                        friendsModel = new FriendsModel(categoryObject.getString("displayName"),
                                categoryObject.getInt("status"), categoryObject.getString("category"),
                                categoryObject.getString(PrileLixProperties.GROUP_IMAGE),
                                categoryObject.getInt(PrileLixProperties.GROUP_GOAL),
                                categoryObject.getString(PrileLixProperties.GROUP_UUID),
                                categoryObject.getLong(PrileLixProperties.CREATED_ON),
                                categoryObject.getLong(PrileLixProperties.UPDATED_ON),
                                categoryObject.getInt(PrileLixProperties.TOTAL_USERS), createdByMe,
                                categoryObject.getString(PrileLixProperties.CREATED_BY_REL_UUID),
                                categoryObject.getDouble("avgConsumedLast7Days"));
                    }

                    // Entries are kept in reply order, which becomes the row order once appended
                    // to friends.
                    fetchedFriends.add(friendsModel);

                }

            } else if (json.has("error_msg")) {
                // The server's error text is shown as a toast on the UI thread; fetchedFriends
                // stays empty because contactList cleared it before the request, so the task
                // appends nothing.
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

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetch the contact list from the server
     */
    public void contactList(final String searchParam) {

        // Called from doInBackground and blocks that thread for the whole request; never call it
        // on the UI thread.
        HttpURLConnection urlConnection = null;
        // Clearing first means a failed request or a reply without contacts leaves an empty page,
        // so onPostExecute appends no stale rows.
        fetchedFriends.clear();
        try {

            URL url = new URL("https://api.example/social/fetchContactsList");
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Accept", "application/json");

            Map<String, String> postParameters = new HashMap<String, String>();
            // skipCount is sent as a decimal string, for example "20" for the third page of
            // 10-entry pages.
            postParameters.put("skip", skipCount + "");
            postParameters.put("uuid", MeSession.currentUserModel.getU_uuid());
            postParameters.put("access_token", MeSession.currentUserModel.getU_access_token());

            // The search key is sent only for non-empty text; an empty box requests the unfiltered
            // list.
            if (searchParam != null && searchParam.length() > 0)
                postParameters.put("searchParam", searchParam);


            // Uri.Builder percent-encodes each pair and joins them as key=value&key=value; the
            // HashMap gives no fixed field order, which the form body does not need.
            Uri.Builder ub = new Uri.Builder();
            Iterator<String> it = postParameters.keySet().iterator();
            String parameters;

            while (it.hasNext()) {
                String key = it.next();
                ub.appendQueryParameter(key, postParameters.get(key));
            }
            parameters = ub.build().getEncodedQuery();

            // The encoded query holds only ASCII characters, so its byte length in the default
            // charset equals its character count.
            urlConnection.setRequestProperty("Content-Length", "" + Integer.toString(parameters.getBytes().length));
            urlConnection.setRequestProperty("Content-Language", "en-US");
            // Together with setUseCaches this lets an installed HTTP response cache answer with a
            // stored reply up to max_catch_time seconds stale, so a repeated page request may not
            // reach the server.
            urlConnection.addRequestProperty("Cache-Control", "max-stale=" + PrileLixProperties.max_catch_time);
            urlConnection.setUseCaches(true);

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            // writeBytes writes the low byte of each character, which is enough because the
            // encoded body is ASCII.
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.writeBytes(parameters);
            wr.flush();
            wr.close();

            InputStream in = urlConnection.getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer writer = new StringBuffer();
            String line;
            // Lines are rejoined with carriage returns, which the JSON parser treats as
            // whitespace.
            while ((line = reader.readLine()) != null) {
                writer.append(line);
                writer.append('\r');
            }
            reader.close();

            // Parsing happens on this background thread; only fetchedFriends and skipCount change,
            // and the UI is updated later in onPostExecute.
            catchedData(writer.toString());

        } catch (Exception e) {
            // Any failure, including an HTTP error status reported when the response stream is
            // opened, ends here; the no-internet toast is posted only while the activity still
            // exists and is not finishing.
            e.printStackTrace();

            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        Toast.makeText(getActivity(), getResources().getString(R.string.NO_INTERNET_INFO), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } finally {

            // Runs on success and failure so the connection is always released.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

        }

    }

    /**
     * Converts a model to JSON
     *
     * @param friendsModel
     * @return the model's fields as a JSON object
     */
    public JSONObject convertModelToJSON(FriendsModel friendsModel) {

        // Writes both person and group fields whatever the category; with Android's JSONObject a
        // null value removes the key, so fields a model lacks are left out.
        JSONObject jo = new JSONObject();
        try {
            jo.put("displayName", friendsModel.getDisplayName());
            jo.put("tokenId", friendsModel.getTokenId());
            jo.put("profilePic", friendsModel.getProfilePic());
            jo.put("gender", friendsModel.getGender());
            jo.put("country", friendsModel.getCountry());
            jo.put("status", friendsModel.getStatus());
            jo.put("isInvitedByMe", friendsModel.getIsInvitedByMe());
            jo.put("email", friendsModel.getEmail());
            jo.put("category", friendsModel.getCategory());
            jo.put("consumedLast7Days", friendsModel.getConsumedLast7Days());

            jo.put(PrileLixProperties.GROUP_IMAGE, friendsModel.getImage());
            jo.put(PrileLixProperties.GROUP_GOAL, friendsModel.getGroupGoal());
            jo.put(PrileLixProperties.GROUP_UUID, friendsModel.getGroupUuid());
            jo.put(PrileLixProperties.CREATED_ON, friendsModel.getCreatedOn());
            jo.put(PrileLixProperties.UPDATED_ON, friendsModel.getUpdatedOn());
            jo.put(PrileLixProperties.TOTAL_USERS, friendsModel.getTotalUsers());
            // Written as a boolean, while catchedData reads the same key from the server as an
            // integer, so the reader of this JSON must expect a boolean.
            jo.put(PrileLixProperties.OWNED_BY, friendsModel.isCreatedByMe());
            jo.put(PrileLixProperties.CREATED_BY_REL_UUID, friendsModel.getCreatedByRelUUID());

        } catch (JSONException e) {
            // On failure the object is returned with the fields put so far.
            e.printStackTrace();
        }

        return jo;
    }

    /**
     * Fetch user RelationID
     */
    public void getUserRelationID() {

        // Same request pattern as contactList but sends only the session token and user id, with
        // no paging or search, and passes the reply to userRelationID; it runs on the background
        // thread of LoadUserRelationTokenID.
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL("https://api.example/social/inviteNonPrileLixUsers");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Accept", "application/json");

            Map<String, String> postParameters = new HashMap<String, String>();
            postParameters.put("access_token", MeSession.currentUserModel.getU_access_token());
            postParameters.put("uuid", MeSession.currentUserModel.getU_uuid());

            Uri.Builder ub = new Uri.Builder();
            Iterator<String> it = postParameters.keySet().iterator();
            String parameters;

            while (it.hasNext()) {
                String key = it.next();
                ub.appendQueryParameter(key, postParameters.get(key));
            }
            parameters = ub.build().getEncodedQuery();

            urlConnection.setRequestProperty("Content-Length", "" + Integer.toString(parameters.getBytes().length));
            urlConnection.setRequestProperty("Content-Language", "en-US");
            urlConnection.addRequestProperty("Cache-Control", "max-stale=" + PrileLixProperties.max_catch_time);
            urlConnection.setUseCaches(true);

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.writeBytes(parameters);
            wr.flush();
            wr.close();

            InputStream in = urlConnection.getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer writer = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                writer.append(line);
                writer.append('\r');
            }
            reader.close();

            // Parsing and saving the token both happen on this background thread.
            userRelationID(writer.toString());

        } catch (Exception e) {
            e.printStackTrace();

            // The toast is posted only while the activity exists and is not finishing, as in
            // contactList.
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        Toast.makeText(getActivity(), getResources().getString(R.string.NO_INTERNET_INFO), Toast.LENGTH_SHORT).show();
                    }
                });
            }

        } finally {

            if (urlConnection != null) {
                urlConnection.disconnect();
            }

        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so code on other threads and in listeners can reach the activity without calling
        // getActivity.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Options are fixed for the fragment's lifetime, so one instance serves every row.
        displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_profile_pic).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(100)).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.social_feeds, container, false);

        loadingSearchLayout = (RelativeLayout) view.findViewById(R.id.rlLoadingSearch);
        // The spinner shows from the start until the first load's onPostExecute picks the list or
        // the empty view.
        loadingSearchLayout.setVisibility(View.VISIBLE);

        TypefacedButton searchCancel = (TypefacedButton) view.findViewById(R.id.btnSearchCancel);
        searchCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires filterTextWatcher, which resets paging and, after a
                // search, reloads the full list.
                searchEditText.setText("");
            }
        });

        friendListLayout = (RelativeLayout) view.findViewById(R.id.rlfriendList);

        searchButton = (TypefacedTextView) view.findViewById(R.id.btnSearch);
        searchButton.setText(getResources().getString(R.string.SEARCH_ADD));
        // The button is styled per product variant: a flat color pair in one, a drawable selector
        // in the other.
        if (SolutionType.isiGoDry()) {
            searchButton.setBackgroundColor(getResources().getColor(R.color.igd_bg));
            searchButton.setTextColor(getResources().getColor(R.color.igd_titleColor));
        } else {
            searchButton.setBackgroundResource(R.drawable.b_blue_button_selectoer);
        }

        searchLayout = (LinearLayout) view.findViewById(R.id.llSearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The typed text is passed as SEARCH_KEY to SocialMainActivity, which is started
                // with a new-task flag and no animation.
                Intent intent = new Intent(activity, SocialMainActivity.class);
                intent.putExtra("SEARCH_KEY", searchEditText.getText().toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);


            }
        });

        noContentLayout = (RelativeLayout) view.findViewById(R.id.rlnoContent);

        loadMoreListView = (LoadMoreListView) view.findViewById(android.R.id.list);
        // Created before any load starts so the first notifyDataSetChanged has an adapter to
        // refresh.
        adapter = new ImageAdapter();
        searching = false;
        loadMoreListView.setAdapter(adapter);

        loadMoreListView.setOnItemClickListener(itemClickListener);
        loadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            public void onLoadMore() {
                // Do the work to load more items at the end of list
                //load next data
                new LoadDataOnPullTask().execute(searchEditText.getText().toString());
            }
        });

        searchEditText = (TypefacedEditText) view.findViewById(R.id.txtSearchFriends);
        // The watcher is attached before setText(""), so that call also runs afterTextChanged,
        // which resets skipCount and friends.
        searchEditText.addTextChangedListener(filterTextWatcher);
        searchEditText.setText("");

        // Runs on every view creation: optional user sync, then the invite-token request.
        new LoadUserRelationTokenID().execute();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow drops any debounced search still waiting, so none fires after the fragment
        // is gone; clearing the URI list makes images fade in again next time.
        scheduler.shutdownNow();
        AnimateFirstDisplayListener.displayedUris.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume discards loaded rows and restarts from offset 0 with the current search
        // text, so returning to the screen always shows fresh first-page data.
        friends.clear();
        skipCount = 0;
        new LoadDataTask().execute(searchEditText.getText().toString());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i(logTag, "visib");
        // In a pager, becoming visible while already resumed calls onResume directly to force the
        // same reload; it does not repeat lifecycle work in the parent.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    /**
     * Save the invite token id in preferences
     *
     * @param response
     */
    public void userRelationID(String response) {

        try {
            final JSONObject json = new JSONObject(response);

            // The token is saved only when status equals "success" in any letter case; a success
            // reply without the token key throws, and the error is printed.
            if (json.has("status") && json.getString("status").equalsIgnoreCase("success") && !getActivity().isFinishing()) {
                preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor ed = preferences.edit();
                ed.putString(PrileLixProperties.INVITE_TOKEN_ID, json.getString(PrileLixProperties.INVITE_TOKEN_ID));
                // commit writes synchronously, which is acceptable because this runs on the
                // background thread.
                ed.commit();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private TextWatcher filterTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(final Editable editable) {
            // Every edit starts over: paging back to 0, rows cleared and the list redrawn empty
            // before any new request.
            skipCount = 0;
            friends.clear();
            adapter.notifyDataSetChanged();

            if (pendingSearch != null) {
                // Cancelling stops a timer that has not fired yet; a load it has already posted to
                // the UI thread still runs.
                pendingSearch.cancel(true);
            }

            if (editable.toString().length() > 0) {

                loadingSearchLayout.setVisibility(View.VISIBLE);
                friendListLayout.setVisibility(View.GONE);
                noContentLayout.setVisibility(View.GONE);
                searching = true;

                // Debounce the search request
                pendingSearch = scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // The timer runs on the scheduler thread, so the AsyncTask is started from
                        // the UI thread, where it must be executed. Typing "a" then "b" 300 ms
                        // later cancels the first timer and sends only "ab", about 1.3 seconds
                        // after the first key.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The text is read when the timer fires, so it matches the box at
                                // that moment.
                                new LoadDataTask().execute(editable.toString());
                            }
                        });
                    }
                }, 1000, TimeUnit.MILLISECONDS);

            } else if (friends.size() > 0) {
                loadingSearchLayout.setVisibility(View.GONE);
                friendListLayout.setVisibility(View.VISIBLE);
                noContentLayout.setVisibility(View.GONE);
            } else if (editable.toString().length() <= 0 && searching) {
                // Emptying the box after a search reloads the unfiltered first page from offset 0.
                new LoadDataTask().execute("");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    /**
     * Loads a first page, either on resume or for a new search; it shows the spinner and then
     * picks the list or the empty view depending on whether any rows arrived.
     */
    private class LoadDataTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            friendListLayout.setVisibility(View.GONE);
            loadingSearchLayout.setVisibility(View.VISIBLE);
            noContentLayout.setVisibility(View.GONE);

        }

        @Override
        protected Integer doInBackground(String... arg0) {

            // A task cancelled before it starts makes no request, and onCancelled runs instead of
            // onPostExecute.
            if (isCancelled()) return null;

            try {
                // arg0[0] is the search text; contactList already catches its own errors, so this
                // catch only guards unexpected ones.
                contactList(arg0[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // friends was cleared by the caller, so after this it holds just the first page.
            friends.addAll(fetchedFriends);

            if (friends.size() > 0) {

                // Records globally that the user has at least one contact or group; this task
                // never sets it back to false.
                PrileLixProperties.SOCIAL_CONTACTS_EXISTS = true;

                friendListLayout.setVisibility(View.VISIBLE);
                loadingSearchLayout.setVisibility(View.GONE);
                noContentLayout.setVisibility(View.GONE);

                adapter.notifyDataSetChanged();
                // Resets the load-more footer so scrolling to the end can trigger the next page.
                loadMoreListView.onLoadMoreComplete();
            } else {

                //Changing the view after getting the empty search list
                if (searchEditText.getText().toString().length() > 0) {
                    // The search-and-add bar appears only for a search with no results; the plain
                    // empty list hides it.
                    searchLayout.setVisibility(View.VISIBLE);

                } else {
                    searchLayout.setVisibility(View.GONE);
                }

                friendListLayout.setVisibility(View.GONE);
                loadingSearchLayout.setVisibility(View.GONE);
                noContentLayout.setVisibility(View.VISIBLE);

            }
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {

            // Resets the footer even when no request ran, so load-more can fire again.
            loadMoreListView.onLoadMoreComplete();

        }
    }

    /**
     * Loads the next page when the list is scrolled to its end; it shows no spinner and keeps the
     * list visible even when the page is empty.
     */
    private class LoadDataOnPullTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... arg0) {

            if (isCancelled()) return null;

            try {
                contactList(arg0[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Appends to the rows already shown, so with skipCount 20 and 10 new entries the list
            // grows to 30 rows.
            friends.addAll(fetchedFriends);

            friendListLayout.setVisibility(View.VISIBLE);
            loadingSearchLayout.setVisibility(View.GONE);
            noContentLayout.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            loadMoreListView.onLoadMoreComplete();

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {

            loadMoreListView.onLoadMoreComplete();

        }

    }

    /**
     * Rows read friends directly; getItem and getItemId return the position rather than a model,
     * so click handling indexes friends itself.
     */
    class ImageAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        ImageAdapter() {
            // Uses getActivity, so the adapter must be created while the fragment is attached, as
            // in onCreateView.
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // friends is changed only on the UI thread, before notifyDataSetChanged, so the
            // position stays within the current list.
            final FriendsModel friendsModel = friends.get(position);


            // Row views are inflated only once and then reused through the holder stored as the
            // view tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.social_fr_feeds, parent, false);
                holder = new ViewHolder();
                RelativeLayout rlRow = (RelativeLayout) convertView.findViewById(R.id.rlRow);
                holder.image = (ImageView) convertView.findViewById(com.facebook.R.id.image);
                holder.title = (TypefacedTextView) convertView.findViewById(com.facebook.R.id.title);
                holder.rating = (TypefacedTextView) convertView.findViewById(R.id.rating);
                holder.acceptButton = (TypefacedTextView) convertView.findViewById(R.id.btnAccept);
                holder.acceptButton.setTag(friendsModel.getTokenId());

                holder.units = (TypefacedTextView) convertView.findViewById(R.id.txtUnits);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each bind first sets a rounded default picture, so a reused row does not show the
            // previous row's image while the new one loads.
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.default_profile_pic);
            Bitmap bm = ACHomeDetailActivity.getRoundedCornerImage(bitmap);

            holder.image.setImageBitmap(bm);

            String rating = null;

            // Users load a profile image and show their own 7-day total; groups load a group icon
            // and show the members' average.
            if (friendsModel.getCategory().contains(PrileLixProperties.CATEGORY_USER)) {

                ImageLoader.getInstance().displayImage(
                        "https://api.example/userProfileImages/" + friendsModel.getProfilePic(),
                        holder.image, displayOptions, animateFirstListener);

                // The cast truncates, so 12.9 units shows as "12".
                holder.units.setText((int) friendsModel.getConsumedLast7Days() + "");

            } else {

                ImageLoader.getInstance().displayImage(
                        "https://api.example/groupIconImages/" + friendsModel.getImage(),
                        holder.image, displayOptions, animateFirstListener);

                holder.units.setText((int) friendsModel.getAvgConsumedLast7Days() + "");
            }

            holder.title.setText(friendsModel.getDisplayName());


            // The literal "null" counts as missing because reading a JSON null as a string gives
            // "null". Gender "Male" with country "null" shows "Male"; both missing leaves rating
            // null, and setText(null) shows empty text.
            if (friendsModel.getGender() != null && !friendsModel.getGender().equalsIgnoreCase("null")) {
                rating = friendsModel.getGender();
            }
            if (friendsModel.getCountry() != null && !friendsModel.getCountry().equalsIgnoreCase("null")) {
                if (rating != null) {
                    rating = rating + ", " + friendsModel.getCountry();
                } else {
                    rating = friendsModel.getCountry();
                }
            }

            if (friendsModel.getCategory().contains(PrileLixProperties.CATEGORY_USER)) {
                holder.rating.setText(rating);
            } else {
                // Groups show a fixed label instead of gender and country.
                holder.rating.setText(getResources().getString(R.string.GROUP_TEXT));
            }
            return convertView;
        }

    }

    /**
     * Caches a row's child views so getView skips findViewById on reused rows.
     */
    private static class ViewHolder {
        ImageView image;
        TypefacedTextView title;
        TypefacedTextView rating;
        TypefacedTextView acceptButton;
        TypefacedTextView units;
    }

    /**
     * Fades an image in only the first time its URI finishes loading; the static list is shared by
     * all adapters and cleared in onDestroy.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedUris = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
            if (loadedBitmap != null) {
                ImageView imageView = (ImageView) view;
                // A repeat load of the same URI, such as scrolling back to a row, shows the image
                // at once without the fade.
                boolean firstDisplay = !displayedUris.contains(imageUri);
                if (firstDisplay) {
                    // The fade lasts 500 ms.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedUris.add(imageUri);
                }
            }
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {

            Intent intent = new Intent(getActivity(), SocialFeedDetailMainActivity.class);
            // The whole row model travels as a JSON string in the FRIENDS_MODEL extra, in the
            // shape written by convertModelToJSON.
            intent.putExtra("FRIENDS_MODEL", convertModelToJSON(friends.get(pos)).toString());
            getActivity().startActivity(intent);

        }

    };

    /**
     * Runs the slow setup off the UI thread: user sync when needed, then the invite-token request.
     */
    private class LoadUserRelationTokenID extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {

            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // createUpdateUser runs only when the flag is false or absent, since the default is
            // false.
            if (!preferences.getBoolean("socialUserCreateUpdate", false)) {
                new DataSyncHelper().createUpdateUser(getActivity());
            }

            // The token is requested on every run, whether or not the sync ran.
            getUserRelationID();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // No UI work follows; the token is only saved to preferences.
            super.onPostExecute(result);
        }

    }

}
