/*
 * Builds a friend picker with two lists: every friend with a checkbox, and server search results
 * that load page by page. Each list is filled by a POST on a background task. The response is
 * parsed into a pending list on that thread and copied into the list's adapter data in
 * onPostExecute on the UI thread. Typing is debounced by one second on a single-thread scheduler
 * before a first-page search runs, and scrolling to the end fetches the next page from the offset
 * in skipCount. Ticking a row, or tapping a search result, adds that friend to the shared
 * PrileLixProperties.totalFriedsInGroup list, and unticking removes the first entry with the same
 * tokenId.
 */
package com.milario.prilelix.pam.activity;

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
import com.milario.prilelix.social.AbsListViewBaseFragment;
import com.milario.prilelix.social.SocialGroupCreationMainActivity;
import com.milario.prilelix.social.model.FriendsModel;
import com.milario.prilelix.utilities.LoadMoreListView;
import com.milario.prilelix.utilities.ProfileImageFunctions;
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
 * Lets the user pick friends for a group: a full friend list with per-row checkboxes
 * (groupListView) and a debounced server search (loadMoreListView). Picks are kept in
 * PrileLixProperties.totalFriedsInGroup, matched by tokenId ignoring case.
 */
public class DrankWithFriendFragment extends AbsListViewBaseFragment {
    /**
     * Shows friendList with checkboxes through imageAdapterGroup; the search results appear in the
     * inherited loadMoreListView through imageAdapter.
     */
    LoadMoreListView groupListView;
    ImageButton createGroupButton;
    RelativeLayout searchLoadingLayout, noContentLayout;
    /**
     * Static so the static AnimateFirstDisplayListener can reach a Context; set in onAttach and
     * read by both adapters when they decode the placeholder image.
     */
    static Activity hostActivity;
    /**
     * Built once in onCreate and shared by both adapters for every image they load.
     */
    DisplayImageOptions displayOptions;
    ImageAdapter imageAdapter;
    ImageAdapterGroup imageAdapterGroup;
    TypefacedEditText searchEditText;
    boolean searchActive;
    /**
     * Backs ImageAdapter and is changed only on the UI thread: cleared on text change and in
     * onResume, replaced by LoadDataTask, appended to by LoadDataOnPullTask.
     */
    LinkedList<FriendsModel> searchResults = new LinkedList<FriendsModel>();
    /**
     * Written on a background thread by contactList and catchedData, then read in onPostExecute;
     * it holds one page of search results that are not yet in the group.
     */
    LinkedList<FriendsModel> pendingSearchResults = new LinkedList<FriendsModel>();
    /**
     * Written by catchedDataFullList on a background thread and appended to friendList in
     * LoadAllFriendsTask.onPostExecute.
     */
    LinkedList<FriendsModel> pendingFullFriendList = new LinkedList<FriendsModel>();
    /**
     * Backs ImageAdapterGroup; selectClickListener and searchItemClickListener flip each friend's
     * selected flag here.
     */
    LinkedList<FriendsModel> friendList = new LinkedList<FriendsModel>();
    String logTag = "SocialContactsFragment";
    /**
     * Paging offset sent as "skip". Each parsed page adds its full user count, and both fetches
     * share it: after the full list returns 20 users it is 20, until a text change, onResume or
     * LoadDataTask resets it to 0.
     */
    int skipCount = 0;
    /**
     * One thread used only to delay searches; onDestroy shuts it down, after which nothing more
     * can be scheduled on it.
     */
    ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Handle to the latest delayed search, kept so the next keystroke can cancel it.
     */
    ScheduledFuture pendingSearchTask;

    /**
     * The context is not used; the fragment is created with no arguments.
     */
    public static Fragment newInstance(Context context) {
        DrankWithFriendFragment fragment = new DrankWithFriendFragment();
        return fragment;
    }




    /**
     * Parses a search page on the background thread that called contactList. The body is
     * {users:[...]} or {error_msg:"..."}, and with neither key nothing changes.
     */
    public void catchedData(String jsonResultPayLoad ) {//on catch of returned data from server
        try {
            final JSONObject json = new JSONObject(jsonResultPayLoad); // convert data in a json object;

            //result is either {users:[]} or {error_msg:"..."}


            if (json.has("users")) {//payload has users json array or error;
                // Emptied only when a users array arrived, so pendingSearchResults holds just this
                // page.
                pendingSearchResults.clear();
                JSONArray users = (JSONArray) json.get("users"); // converting the json objects in a json array;
                // Counts every returned user, including those skipped below. For example, 10
                // returned with 3 already in the group gives 7 rows but moves skip on by 10, so
                // the next page starts after all 10 server rows.
                skipCount = skipCount + users.length();
                for (int i = 0; i < users.length(); i++) {
                    JSONObject c = users.getJSONObject(i);

                    boolean exists = false;
                    // Linear scan of the group for each user, matched by tokenId ignoring case.
                    for (FriendsModel friendsModel:PrileLixProperties.totalFriedsInGroup) {
                        if (friendsModel.getTokenId().equalsIgnoreCase(c.getString("tokenId"))) {
                            exists = true;
                            break;
                        }
                    }

                    if (exists == false) { // skip users already in the group
                        // Each getString/getInt throws if a key is missing or the wrong type; the
                        // catch below then drops the rest of the page, and rows already added stay
                        // in pendingSearchResults.
                        FriendsModel getFriendData = new FriendsModel(c.getString("displayName"), c.getString("tokenId"),
                                c.getString("profilePic"), c.getString("gender"),
                                c.getString("country"), c.getInt("status"),
                                c.getInt("isInvitedByMe"), c.getString("email"), c.getString("category"));
                        pendingSearchResults.add(getFriendData);
                    }
                }
            } else if (json.has("error_msg")) { // error
                // This runs off the UI thread, so the toast is posted to the UI thread.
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


        } catch (Exception ex) { //conversion failure of json object;
            ex.printStackTrace();
        }

    }


    /**
     * Same parsing as catchedData, but it keeps every user and passes the group check as the
     * selected flag, so friends already in the group show ticked.
     */
    public void catchedDataFullList(String jsonResultPayLoad ) {//on catch of returned data from server
        try {
            final JSONObject json = new JSONObject(jsonResultPayLoad); // convert data in a json object;

            //result is either {users:[]} or {error_msg:"..."}


            if (json.has("users")) {//payload has users json array or error;
                pendingFullFriendList.clear();
                JSONArray users = (JSONArray) json.get("users"); // converting the json objects in a json array;
                // Also moves the shared offset, so after the initial load skipCount equals the
                // number of friends returned until something resets it.
                skipCount = skipCount + users.length();
                for (int i = 0; i < users.length(); i++) {
                    JSONObject c = users.getJSONObject(i);

                    boolean exists = false;
                    for (FriendsModel friendsModel:PrileLixProperties.totalFriedsInGroup) {
                        if (friendsModel.getTokenId().equalsIgnoreCase(c.getString("tokenId"))) {
                            exists = true;
                            break;
                        }
                    }

                    // users already in the group are marked as selected
                    FriendsModel getFriendData = new FriendsModel(c.getString("displayName"), c.getString("tokenId"),
                            c.getString("profilePic"), c.getString("gender"),
                            c.getString("country"), c.getInt("status"),
                            c.getInt("isInvitedByMe"), c.getString("email"), c.getString("category"),exists);
                    pendingFullFriendList.add(getFriendData);
                }
            } else if (json.has("error_msg")) { // error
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


        } catch (Exception ex) { //conversion failure of json object;
            ex.printStackTrace();
        }

    }


    /**
     * Makes a blocking POST on the calling thread, so it must run off the main thread
     * (LoadDataTask and LoadDataOnPullTask do this). The parsed page lands in
     * pendingSearchResults.
     */
    public void contactList(String searchParam) {
        HttpURLConnection urlConnection = null;
        // Cleared before the request so a failed fetch leaves no rows: LoadDataTask then shows its
        // no-match toast and LoadDataOnPullTask appends nothing.
        pendingSearchResults.clear();

        try {
            URL url = new URL("https://portal.example/social/fetchFriendsList"); //url of the service

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST"); //post

            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Accept", "application/json");//-data format

            // pairs - for post
            HashMap<String, String> pairs = new HashMap<String, String>();
            // The form body carries four fields: skip, uuid, access_token and searchParam. HashMap
            // order is unspecified, which does not matter for a form body.
            pairs.put("skip", skipCount + "");//current skip
            pairs.put("uuid", MeSession.currentUserModel.getU_uuid());//user id
            pairs.put("access_token", MeSession.currentUserModel.getU_access_token());
            pairs.put("searchParam", searchParam);//filter text

            //now create the post string
            Uri.Builder builder = new Uri.Builder();

            for (String key : pairs.keySet()) {
                String value = pairs.get(key);
                builder.appendQueryParameter(key, value);//append the key value pairs
            }
            // Gives the percent-encoded "key=value&key=value" string that is sent as the request
            // body.
            String query = builder.build().getEncodedQuery();// for post string
            // The encoded query is plain ASCII, so its byte count equals its character count.
            urlConnection.setRequestProperty("Content-Length", "" + Integer.toString(query.getBytes().length));
            urlConnection.setRequestProperty("Content-Language", "en-US");
            // With caching on, a stored response up to max_catch_time seconds stale may be
            // returned, but only when an HTTP response cache is installed for the process.
            urlConnection.addRequestProperty("Cache-Control", "max-stale=" + PrileLixProperties.max_catch_time);
            urlConnection.setUseCaches(true);//get from cache
            urlConnection.setDoInput(true);

            urlConnection.setDoOutput(true);

            // writeBytes writes the low byte of each char, which is enough for the ASCII query.
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());//write the data
            wr.writeBytes(query);
            wr.flush();
            wr.close();
            // For an error HTTP status this throws, and control goes to the catch below, which
            // shows the no-internet toast.
            InputStream in = urlConnection.getInputStream();//input stream from url

            BufferedReader rd = new BufferedReader(new InputStreamReader(in));//reader for the stream

            String line = null;

            StringBuffer response = new StringBuffer();//json result

            // readLine strips line endings; the '\r' put back after each line is whitespace to the
            // JSON parser.
            while ((line = rd.readLine()) != null) {//reading; till there is no data;
                response.append(line);
                response.append('\r');
            }

            rd.close();


            //json response;
            catchedData(response.toString());


        } catch (Exception ex) {
            // Any failure, whether connecting, an HTTP error or reading, is reported as no
            // connection, and only when the activity is still alive.
            ex.printStackTrace();

            //connection failed; tell the user
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getActivity(), getResources().getString(R.string.NO_INTERNET_INFO), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } finally {
            // Runs on success and failure alike, releasing the connection.
            if (urlConnection != null)
                urlConnection.disconnect();
        }

    }

    /**
     * Same request as contactList, but the result goes to catchedDataFullList. It does not clear
     * the pending list first; only a users response replaces it. onCreateView calls it through
     * LoadAllFriendsTask with an empty search and skipCount reset to 0.
     */
    public void fetchAllFriendsList(String searchParam) {
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL("https://portal.example/social/fetchFriendsList"); //url of the service

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST"); //post

            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Accept", "application/json");//-data format

            // pairs - for post
            HashMap<String, String> pairs = new HashMap<String, String>();
            pairs.put("skip", skipCount + "");//current skip
            pairs.put("uuid", MeSession.currentUserModel.getU_uuid());//user id
            pairs.put("access_token", MeSession.currentUserModel.getU_access_token());
            pairs.put("searchParam", searchParam);//filter text

            //now create the post string
            Uri.Builder builder = new Uri.Builder();

            for (String key : pairs.keySet()) {
                String value = pairs.get(key);
                builder.appendQueryParameter(key, value);//append the key value pairs
            }
            String query = builder.build().getEncodedQuery();// for post string
            urlConnection.setRequestProperty("Content-Length", "" + Integer.toString(query.getBytes().length));
            urlConnection.setRequestProperty("Content-Language", "en-US");
            urlConnection.addRequestProperty("Cache-Control", "max-stale=" + PrileLixProperties.max_catch_time);
            urlConnection.setUseCaches(true);//get from cache
            urlConnection.setDoInput(true);

            urlConnection.setDoOutput(true);

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());//write the data
            wr.writeBytes(query);
            wr.flush();
            wr.close();
            InputStream in = urlConnection.getInputStream();//input stream from url

            BufferedReader rd = new BufferedReader(new InputStreamReader(in));//reader for the stream

            String line = null;

            StringBuffer response = new StringBuffer();//json result

            while ((line = rd.readLine()) != null) {//reading; till there is no data;
                response.append(line);
                response.append('\r');
            }

            rd.close();


            //json response;
            catchedDataFullList(response.toString());


        } catch (Exception ex) {
            ex.printStackTrace();

            //connection failed; tell the user
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getActivity(), getResources().getString(R.string.NO_INTERNET_INFO), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored in the static field so image callbacks with no fragment reference can use it.
        hostActivity = activity;
    }


    /**
     * Image options: the default profile picture for empty URIs, memory and disk caching, EXIF
     * orientation applied, and corners rounded with radius 100.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //image loading options


        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_profile_pic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(100))
                .build();

    }


    /**
     * Wires both lists and their adapters before starting the full-list load, because that load's
     * onPostExecute notifies imageAdapterGroup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.social_group_creation_friends, container, false);
        RelativeLayout titleLayoutFriendList = (RelativeLayout) rootView.findViewById(R.id.rlfriendList);


        searchLoadingLayout = (RelativeLayout) rootView.findViewById(R.id.rlLoadingSearch);
        // The loading indicator stays hidden until a load or a search starts.
        searchLoadingLayout.setVisibility(View.GONE);
        //group view

        noContentLayout = (RelativeLayout) rootView.findViewById(R.id.rlnoContent);
        LinearLayout searchLayout = (LinearLayout) rootView.findViewById(R.id.llSearch);

        this.loadMoreListView = (LoadMoreListView) rootView.findViewById(android.R.id.list);

        createGroupButton = (ImageButton) rootView.findViewById(R.id.ll_fr_list);


        // The checkbox list; its rows are bound by ImageAdapterGroup from friendList.
        groupListView = (LoadMoreListView) rootView.findViewById(R.id.groupList);

        imageAdapterGroup = new ImageAdapterGroup();

        groupListView.setAdapter(imageAdapterGroup);


        //Group View end


        createGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the group creation screen with an extra named "iconImageFile" whose value
                // is the same string.
                Intent groupIntent = new Intent(getActivity(), SocialGroupCreationMainActivity.class);
                groupIntent.putExtra("iconImageFile", "iconImageFile");
                getActivity().startActivity(groupIntent);
            }
        });
        imageAdapter = new ImageAdapter();




        // The fragment's fields outlive its view, so a recreated view starts with empty lists and
        // offset 0 before the new load appends.
        searchResults.clear();
        friendList.clear();
        skipCount = 0;

        this.loadMoreListView.setAdapter(imageAdapter);
        this.loadMoreListView.setOnItemClickListener(searchItemClickListener);
        // Scrolling to the end fetches the next search page for the text in the box.
        // searchEditText is assigned below, before any scroll can fire this.
        this.loadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                LoadDataOnPullTask dataOnPullTask = new LoadDataOnPullTask();
                dataOnPullTask.execute(searchEditText.getText().toString());

            }
        });

        // The search list stays hidden until a search returns rows.
        this.loadMoreListView.setVisibility(View.GONE);

        searchEditText = (TypefacedEditText) rootView.findViewById(R.id.txtSearchFriends);



        searchEditText.addTextChangedListener(filterTextWatcher);
        searchEditText.setText("");
        searchEditText.setHint(getResources().getString(R.string.SEARCH_YOUR_FRIEND));


        TypefacedButton btnSearchCancel = (TypefacedButton) rootView.findViewById(R.id.btnSearchCancel);
        // Clearing the text runs filterTextWatcher's empty branch, which hides the search list and
        // its loading indicator.
        btnSearchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });

        // An empty search parameter asks for the full friend list.
        LoadAllFriendsTask loadTask = new LoadAllFriendsTask();
        loadTask.execute("");
        return rootView;

    }

    /**
     * Caches the row views of the search list so a recycled row skips findViewById.
     */
    private static class ViewHolder {
        ImageView imageView;
        TypefacedTextView titleView, ratingView;
    }

    /**
     * Same as ViewHolder plus the checkbox, used by the full friend list.
     */
    private static class ViewHolderFullList {
        ImageView imageView;
        TypefacedTextView titleView, ratingView;
        ImageButton checkBox;
    }

    /**
     * Binds friendList rows; getItem returns the position, not the model.
     */
    class ImageAdapterGroup extends BaseAdapter {

        private LayoutInflater inflater;

        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();


        ImageAdapterGroup() {
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return friendList.size();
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
        public View getView(int position, View view, ViewGroup parent) {
            final FriendsModel getSearchModel = friendList.get(position);
            ViewHolderFullList holder;
            // A new row is inflated only when there is no recycled view; otherwise its holder
            // comes from the view's tag.
            if (view == null) {
                //create the view
                view = inflater.inflate(R.layout.social_fr_group_selection, parent, false);
                holder = new ViewHolderFullList();

                RelativeLayout bgRelativeLayout = (RelativeLayout) view.findViewById(R.id.rlFriendRow);


                holder.imageView = (ImageView) view.findViewById(R.id.image);//image view for thumbnail
                holder.titleView = (TypefacedTextView) view.findViewById(R.id.title);//text view for title

                holder.ratingView = (TypefacedTextView) view.findViewById(R.id.rating);//text view for rating


                //checkbox icon here;
                holder.checkBox = (ImageButton) view.findViewById(R.id.btnCheckBox);


                view.setTag(holder);
            } else {
                holder = (ViewHolderFullList) view.getTag();
            }

            // The checkbox drawable is reset on every bind because a recycled row keeps the
            // previous friend's state.
            holder.checkBox.setVisibility(View.VISIBLE);
            if(getSearchModel.isSelectedForGp()){

                holder.checkBox.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.chk_member_selection_reverse));
            }else{

                holder.checkBox.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.chk_member_selection));
            }

            // The rounded default picture is set first so a recycled row does not show the
            // previous friend's image while the real one loads.
            Bitmap googleIcon = BitmapFactory.decodeResource(hostActivity.getResources(),
                    R.drawable.default_profile_pic);

            holder.imageView.setImageBitmap(ACHomeDetailActivity.getRoundedCornerImage(googleIcon));

            // Rows whose category contains CATEGORY_USER load the profile picture; all others load
            // a group icon by getImage.
            if(getSearchModel.getCategory().contains(PrileLixProperties.CATEGORY_USER)) {
                ImageLoader.getInstance().displayImage("https://portal.example/userProfileImages/" + getSearchModel.getProfilePic(), holder.imageView, displayOptions, animateFirstListener);
            }else{
                ImageLoader.getInstance().displayImage("https://portal.example/groupIconImages/" + getSearchModel.getImage(), holder.imageView, displayOptions, animateFirstListener);
            }

            holder.titleView.setText(getSearchModel.getDisplayName());


            // Builds the subtitle "gender, country". A literal "null" counts as missing, which is
            // what getString yields for a JSON null. For example, "female"/"null" gives "female",
            // and both missing gives null, shown as empty text.
            String gender_country_Detail = null;
            if (getSearchModel.getGender() != null && !getSearchModel.getGender().equalsIgnoreCase("null")) { //if gender is not empty; validate
                gender_country_Detail = getSearchModel.getGender();//take gender
            }

            if (getSearchModel.getCountry() != null && !getSearchModel.getCountry().equalsIgnoreCase("null")) {//if country is not empty; validate

                if (gender_country_Detail != null)//if gender is set
                    gender_country_Detail += ", " + getSearchModel.getCountry();//comma separated
                else
                    gender_country_Detail = getSearchModel.getCountry();
            }

            holder.ratingView.setText(gender_country_Detail);


            // One shared listener serves every row; it finds the row from the clicked view's
            // position.
            holder.checkBox.setOnClickListener(selectClickListener);

            return view;
        }
    }

    /**
     * Binds searchResults rows with the same row layout, but it keeps no checkbox and sets no
     * click handler on it; row taps go to searchItemClickListener.
     */
    class ImageAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();


        ImageAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return searchResults.size();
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
        public View getView(int position, View view, ViewGroup parent) {
            final FriendsModel getSearchModel = searchResults.get(position);
            ViewHolder holder;
            if (view == null) {
                //create the view
                view = inflater.inflate(R.layout.social_fr_group_selection, parent, false);
                holder = new ViewHolder();


                holder.imageView = (ImageView) view.findViewById(R.id.image);//image view for thumbnail
                holder.titleView = (TypefacedTextView) view.findViewById(R.id.title);//text view for title

                holder.ratingView = (TypefacedTextView) view.findViewById(R.id.rating);//text view for rating


                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Set as a placeholder for the same reason as in ImageAdapterGroup: a recycled row
            // must not keep another person's picture.
            Bitmap googleIcon = BitmapFactory.decodeResource(hostActivity.getResources(),
                    R.drawable.default_profile_pic);

            holder.imageView.setImageBitmap(ACHomeDetailActivity.getRoundedCornerImage(googleIcon));

            if(getSearchModel.getCategory().contains(PrileLixProperties.CATEGORY_USER)) {
                ImageLoader.getInstance().displayImage("https://portal.example/userProfileImages/" + getSearchModel.getProfilePic(), holder.imageView, displayOptions, animateFirstListener);
            }else{
                ImageLoader.getInstance().displayImage("https://portal.example/groupIconImages/" + getSearchModel.getImage(), holder.imageView, displayOptions, animateFirstListener);
            }

            holder.titleView.setText(getSearchModel.getDisplayName());


            String gender_country_Detail = null;
            if (getSearchModel.getGender() != null && !getSearchModel.getGender().equalsIgnoreCase("null")) { //if gender is not empty; validate
                gender_country_Detail = getSearchModel.getGender();//take gender
            }

            if (getSearchModel.getCountry() != null && !getSearchModel.getCountry().equalsIgnoreCase("null")) {//if country is not empty; validate

                if (gender_country_Detail != null)//if gender is set
                    gender_country_Detail += ", " + getSearchModel.getCountry();//comma separated
                else
                    gender_country_Detail = getSearchModel.getCountry();
            }

            holder.ratingView.setText(gender_country_Detail);


            return view;
        }
    }

    private TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
            // Every edit restarts paging and empties the visible results at once, before the
            // delayed search runs.
            skipCount = 0;
            searchResults.clear();
            imageAdapter.notifyDataSetChanged();
            if (pendingSearchTask != null) {
                // Cancelling a task that has not fired stops it from firing; a search it has
                // already posted to the UI thread still runs.
                pendingSearchTask.cancel(true);
            }
            if (s.toString().length() > 0) {
                searchLoadingLayout.setVisibility(View.VISIBLE);
                searchActive = true;
                // debounce: search one second after the last change
                final String query = s.toString();
                // Debounce example: typing "a", "an", "ann" within a second cancels the first two,
                // so only "ann" is searched one second after the last keystroke.
                pendingSearchTask = scheduler.schedule(
                        new Runnable() {
                            @Override
                            public void run() {


                                // The text is taken when it changes; a later change cancels this
                                // run. The task is started on the UI thread.
                                loadMoreListView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadDataTask dataTask = new LoadDataTask();
                                        dataTask.execute(query);
                                    }
                                });


                            }
                        },
                        1000, TimeUnit.MILLISECONDS);

            } else {
                // With empty text no search is scheduled, and the results list and loading
                // indicator are hidden.
                searchLoadingLayout.setVisibility(View.GONE);
                loadMoreListView.setVisibility(View.GONE);
            }

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    };

    /**
     * Runs a first-page search and replaces the visible search results with it.
     */
    private class LoadDataTask extends AsyncTask<String, Integer, Integer> {

        public LoadDataTask() {
        }

        @Override
        protected Integer doInBackground(String... params) {

            // Skips the request if the task was cancelled before it started.
            if (isCancelled()) {
                return null;
            }

            try {


                if (params[0] != null && params[0].length() > 0) {

                    // Forces the request to start at offset 0, whatever the full-list load or
                    // earlier pages left in skipCount.
                    skipCount = 0;
                    contactList(params[0]);//query the server for matching friends
                }


            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected void onCancelled() {

            // Releases the list's load-more state so another load can start.
            loadMoreListView.onLoadMoreComplete();
        }

        @Override

        protected void onPostExecute(Integer result) {
            //reload list data
            searchLoadingLayout.setVisibility(View.GONE);
            // Replaces the rows with the page that catchedData left in pendingSearchResults. This
            // task always fetches the first page.
            searchResults.clear();
            // Copied on the UI thread, after the background write to pendingSearchResults has
            // finished.
            searchResults.addAll(pendingSearchResults);
            if(searchResults.size()>0){
                loadMoreListView.setVisibility(View.VISIBLE);
            }else if (getActivity() != null) {
                Toast.makeText(getActivity(), getResources().getString(R.string.NO_MATCH_FOUND), Toast.LENGTH_SHORT).show();
            }

            imageAdapter.notifyDataSetChanged();
            // Lets the list trigger its next load-more.
            loadMoreListView.onLoadMoreComplete();
            super.onPostExecute(result);
        }

    }

    /**
     * Loads the full friend list once when the view is created and shows it or the empty-state
     * layout.
     */
    private class LoadAllFriendsTask extends AsyncTask<String, Integer, Integer> {

        public LoadAllFriendsTask() {
        }

        @Override
        protected Integer doInBackground(String... params) {

            if (isCancelled()) {
                return null;
            }

            try {
                fetchAllFriendsList(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, so the indicator is visible before the
            // background fetch begins.
            searchLoadingLayout.setVisibility(View.VISIBLE);


        }

        @Override
        protected void onCancelled() {

            groupListView.onLoadMoreComplete();
        }

        @Override

        protected void onPostExecute(Integer result) {
            //reload list data
            searchLoadingLayout.setVisibility(View.GONE);
            // Appends rather than replaces; friendList was cleared in onCreateView before this
            // task started.
            friendList.addAll(pendingFullFriendList);
            if(friendList.size()>0){
                noContentLayout.setVisibility(View.GONE);
                groupListView.setVisibility(View.VISIBLE);
            }else {
                // With no friends, the no-content layout is shown.
                noContentLayout.setVisibility(View.VISIBLE);
            }

            imageAdapterGroup.notifyDataSetChanged();
            groupListView.onLoadMoreComplete();
            super.onPostExecute(result);
        }

    }

    //loads the next page of search results
    private class LoadDataOnPullTask extends AsyncTask<String, Integer, Integer> {

        public LoadDataOnPullTask() {
        }

        @Override
        protected Integer doInBackground(String... params) {

            if (isCancelled()) {
                return null;
            }

            try {


                // skipCount is not reset, so this continues from the last page: a first page of 15
                // users sets skip to 15 for this request.
                if (params[0] != null && params[0].length() > 0) {
                    contactList(params[0]);//query the server for matching friends
                }


            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected void onCancelled() {

            loadMoreListView.onLoadMoreComplete();
        }

        @Override

        protected void onPostExecute(Integer result) {
            //reload list data
            searchResults.addAll(pendingSearchResults);
            if(searchResults.size()>0){
                loadMoreListView.setVisibility(View.VISIBLE);
            }
            imageAdapter.notifyDataSetChanged();
            loadMoreListView.onLoadMoreComplete();
            super.onPostExecute(result);
        }

    }


    /**
     * Picking a search result adds it to the group and ticks the same friend in the full list, if
     * present. It is added unless its tokenId is already in the group.
     */
    AdapterView.OnItemClickListener searchItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            //mark the picked search result as selected in the friend list
            for (FriendsModel firedsModel:friendList) {
                // Only the first friend with the same tokenId, ignoring case, is ticked.
                if (firedsModel.getTokenId().equalsIgnoreCase(searchResults.get(position).getTokenId())) {
                    firedsModel.setSelectedForGp(true);
                    break;
                }
            }
            boolean exists = false;
            for (FriendsModel friendsModel : PrileLixProperties.totalFriedsInGroup) {
                if (friendsModel.getTokenId().equalsIgnoreCase(searchResults.get(position).getTokenId())) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                // Adds the search result object itself to the group, not the matching friendList
                // entry.
                PrileLixProperties.totalFriedsInGroup.add(searchResults.get(position));
            }
            // Clearing the text resets paging and the search results through filterTextWatcher,
            // then the list is hidden and the keyboard dismissed.
            searchEditText.setText("");
            imageAdapterGroup.notifyDataSetChanged();
            SoftKeyboardStateHelper.hideSoftKeyboard(view);
            loadMoreListView.setVisibility(View.GONE);
        }
    };

    View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            // getPositionForView walks up from the checkbox's parent to the list row, so the
            // shared listener knows which friend was tapped.
            int position = groupListView.getPositionForView((View) v.getParent());

            // Toggle: an unticked friend is ticked and added to the group if its tokenId is not
            // there yet; a ticked one is unticked and removed.
            if (!friendList.get(position).isSelectedForGp()) {
                friendList.get(position).setSelectedForGp(true);
                imageAdapterGroup.notifyDataSetChanged();
                //let's add it to the total friendlist
                boolean exists = false;
                for (FriendsModel friendsModel : PrileLixProperties.totalFriedsInGroup) {
                    if (friendsModel.getTokenId().equalsIgnoreCase(friendList.get(position).getTokenId())) {
                        exists = true;
                        break;
                    }
                }

                if (exists == false) {
                    PrileLixProperties.totalFriedsInGroup.add(friendList.get(position));
                }


            } else {
                friendList.get(position).setSelectedForGp(false);
                imageAdapter.notifyDataSetChanged();

                //let's remove it from total friend list
                for (int i = 0; i < PrileLixProperties.totalFriedsInGroup.size(); i++) {
                    if (PrileLixProperties.totalFriedsInGroup.get(i).getTokenId().equalsIgnoreCase(friendList.get(position).getTokenId())) {
                        PrileLixProperties.totalFriedsInGroup.remove(i);
                        break;
                    }
                }
                imageAdapterGroup.notifyDataSetChanged();
            }


        }


    };




    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static URI list makes images fade in again the next time this screen is
        // shown.
        AnimateFirstDisplayListener.displayedImageUris.clear();
        // shutdownNow cancels a pending delayed search and stops the scheduler thread.
        scheduler.shutdownNow();
    }

    /**
     * Fades an image in the first time its URI finishes loading and saves that bitmap to a file.
     * The URI list is static and synchronized, so every listener instance shares it.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImageUris = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImageUris.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImageUris.add(imageUri);

                    // The file name is the last path segment: a URI ending in "a/b/pic.jpg" is
                    // saved as "pic.jpg".
                    String[] fileNames = imageUri.split("/");
                    ProfileImageFunctions imageFunctions = new ProfileImageFunctions();
                    imageFunctions.saveFriendImage(hostActivity, loadedImage, fileNames[fileNames.length - 1]);
                }
            }
        }
    }


    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public DrankWithFriendFragment() {
    }


    @Override
    public void onStart() {
        super.onStart();
        Log.i(logTag, "Start");
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.i(logTag, "Resume");
        // Resets search paging so the next search starts at the first page.
        searchResults.clear();
        skipCount = 0;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i(logTag, "Visib");
        // In a pager, becoming visible while already resumed runs the same reset as onResume;
        // otherwise the normal lifecycle calls it.
        if (isVisibleToUser && isResumed()) {
            //Only manually call onResume if fragment is already visible
            //Otherwise allow natural fragment lifecycle to call onResume
            onResume();
        }
    }

}
