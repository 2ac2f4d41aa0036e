/*
 * Searches a remote user directory and lists the matches, with an invite, accept or reject action
 * on each row. Typing in the search box waits one second after the last edit and then runs a
 * background request for the first page. Scrolling to the end loads later pages while the server's
 * total exceeds the results received so far. When newInstance was given a tokenId, the search bar
 * is hidden and one request loads the users tied to that invitation instead. Network replies are
 * parsed on worker threads into fetchedFriends, and onPostExecute on the UI thread appends them to
 * friends, which backs the list adapter.
 */
package com.milario.prilelix.social;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.milario.prilelix.user.bl.PersonalHealthInfobl;
import com.milario.prilelix.user.model.PersonalHealthInfoModel;
import com.milario.prilelix.utilities.LoadMoreListView;
import com.milario.prilelix.utilities.SoftKeyboardStateHelper;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.TypefacedButton;
import com.milario.prilelix.utilities.TypefacedEditText;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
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
 * loadMoreListView is not declared here, so it is inherited from AbsListViewBaseFragment;
 * onCreateView assigns it before any task can touch it.
 */
public class NewSocialContactsFragment extends AbsListViewBaseFragment {

    public static final int INDEX = 0;

    /**
     * Set in onAttach and used by worker threads to read resources and post work back with
     * runOnUiThread.
     */
    Activity hostActivity;
    /**
     * Static, so it is shared by every instance of this fragment. newInstance sets it,
     * onCreateView reads it to choose invitation mode, and the finally block of invitationByFriend
     * sets it back to null. The invitation load therefore runs at most once per newInstance call.
     */
    static String tokenId;
    ImageAdapter imageAdapter;

    /**
     * Rows displayed by ImageAdapter; list positions index straight into this list, so button
     * handlers look up their model here by position.
     */
    LinkedList<FriendsModel> friends = new LinkedList<FriendsModel>();
    /**
     * Holds one response's batch. catchedDataByName fills it on a background thread, and each
     * task's onPostExecute appends it to friends on the UI thread.
     */
    LinkedList<FriendsModel> fetchedFriends = new LinkedList<>();

    TypefacedEditText searchEditText;
    DisplayImageOptions profileImageOptions;

    RelativeLayout loadingLayout;
    RelativeLayout friendListLayout;
    RelativeLayout noContentLayout;

    /**
     * searchOffset counts the results received for the current query and is sent as the next
     * page's offset; totalSearchCount is the server's total. For example, with a total of 45 and a
     * first page of 20, the offset becomes 20 and load-more asks for results from 20 onward.
     */
    int searchOffset = 0;
    int totalSearchCount = 0;
    LinearLayout searchLayout;

    /**
     * Static like tokenId. onCreateView puts it into the search box, which fires the watcher, so a
     * non-empty value starts a search on its own.
     */
    static String initialSearchText;
    /**
     * The most recent debounced search. Each edit cancels it, so only the edit followed by a
     * one-second pause sends a request.
     */
    ScheduledFuture pendingSearchTask;

    /**
     * One thread for the debounce timer, shut down in onDestroy.
     */
    ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Writes both statics before creating the fragment, so the values apply to whichever instance
     * next runs onCreateView.
     */
    public static Fragment newInstance(Context context, String tokenId, String searchName) {
        NewSocialContactsFragment.tokenId = tokenId;
        NewSocialContactsFragment.initialSearchText = searchName;
        NewSocialContactsFragment fragment = new NewSocialContactsFragment();
        return fragment;
    }

    /**
     * Restarts the search on every edit. The loading, list and no-content layouts must already be
     * found before this watcher is attached.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(final Editable s) {
            // Any edit starts a new query, so paging goes back to offset 0 and the shown rows are
            // dropped.
            searchOffset = 0;
            friends.clear();

            // cancel(true) stops a delay that has not yet fired. A search already posted to the UI
            // thread still runs.
            if (pendingSearchTask != null) pendingSearchTask.cancel(true);
            if (s.toString().length() > 0) {
                loadingLayout.setVisibility(View.VISIBLE);
                friendListLayout.setVisibility(View.GONE);
                noContentLayout.setVisibility(View.GONE);

                // Debounce the search until typing pauses
                pendingSearchTask = scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // The scheduler thread is not the UI thread, and AsyncTask.execute must be
                        // called from the UI thread, so the start is posted there.
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // s is the live Editable, so toString() here reads the box as it
                                // is when the delay ends.
                                new MyAsyncTaskNameOrEmail().execute(s.toString());
                            }
                        });
                    }
                }, 1000, TimeUnit.MILLISECONDS);
            } else {
                // With the box empty, the check below runs after this choice and overrides it, so
                // all three layouts end up hidden.
                if (friends.size() > 0) {
                    loadingLayout.setVisibility(View.GONE);
                    friendListLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.GONE);
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    friendListLayout.setVisibility(View.GONE);
                    noContentLayout.setVisibility(View.VISIBLE);
                }

                if (s.toString().length() <= 0) {
                    loadingLayout.setVisibility(View.GONE);
                    friendListLayout.setVisibility(View.GONE);
                    noContentLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Runs on the calling worker thread, so toasts are posted with runOnUiThread. The keys are
     * tested in order: "self", then "users", then "error_msg". Only the first one present is
     * handled. Users are added to fetchedFriends, not to friends.
     */
    public void catchedDataByName(String response, String keyWord) {
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.has("self")) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.SELF_REQUEST_ERROR), Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (responseObject.has("users")) {
                JSONArray jsonArray = (JSONArray) responseObject.get("users");

                // If the count is missing, the total from an earlier page stays in effect.
                if (responseObject.has("totalSearchCount")) {
                    totalSearchCount = responseObject.getInt("totalSearchCount");
                }

                FriendsModel friendsModel;
                // The offset moves forward by the whole page before any entry is parsed, so the
                // next page starts after this one even if parsing stops early.
                searchOffset += jsonArray.length();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // Every field is required; getString or getInt on a missing key throws
                    // JSONException and ends the loop, keeping the entries added so far. A JSON
                    // null comes through getString as the text "null", which getView filters out
                    // for gender and country.
                    friendsModel = new FriendsModel(object.getString("displayName"), object.getString("tokenId"), object.getString("profilePic"), object.getString("gender"), object.getString("country"), object.getInt("status"), object.getInt("isInvitedByMe"), object.getString("email"));
                    fetchedFriends.add(friendsModel);
                }

            } else if (responseObject.has("error_msg")) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(getActivity(), responseObject.getString("error_msg"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true when at least one contact email row matches. The argument is a LIKE pattern, so
     * % and _ in it act as wildcards. The query needs the contacts read permission; without it the
     * content resolver throws SecurityException.
     */
    public boolean getNameByEmailDetails(String email) {
        ContentResolver contentResolver = hostActivity.getContentResolver();

        String[] projection = new String[]{ContactsContract.CommonDataKinds.Email._ID, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.DATA};
        String selection = ContactsContract.Data.DATA1 + " LIKE ?";
        Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, selection, new String[]{String.valueOf(email)}, null);

        boolean status = cursor.moveToFirst();
        cursor.close();
        return status;
    }

    /**
     * Blocking network call, made from LoadfriendDataTask's background thread. It posts the static
     * tokenId with the session credentials and passes the reply to catchedDataByName. Any failure,
     * including a bad server status, shows the no-internet toast.
     */
    public void invitationByFriend() {
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL("https://portal.service.example/social/userDetailsBasedOnInvitation");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Accept", "application/json");

            /*
                Create the form content
             */
            Map<String, String> data = new HashMap<String, String>();
            data.put("tokenId", tokenId + "");
            data.put("uuid", MeSession.currentUserModel.getU_uuid());
            data.put("access_token", MeSession.currentUserModel.getU_access_token());

            // Uri.Builder percent-encodes each key and value, and getEncodedQuery returns the form
            // body, for example "uuid=...&tokenId=...". Field order follows HashMap iteration and
            // is not fixed.
            Uri.Builder builder = new Uri.Builder();
            for (String key : data.keySet()) {
                builder.appendQueryParameter(key, data.get(key));
            }
            String query = builder.build().getEncodedQuery();
            // Send out the request
            urlConnection.setRequestProperty("Content-Length", Integer.toString(query.getBytes().length));
            urlConnection.setRequestProperty("Content-Language", "en-US");
            // Together with setUseCaches(true), max-stale lets an installed HTTP response cache
            // serve a stale copy up to this many seconds old.
            urlConnection.addRequestProperty("Cache-Control", "max-stale=" + PrileLixProperties.max_catch_time);
            urlConnection.setUseCaches(true);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            // writeBytes writes the low byte of each char. This matches the text exactly because
            // the encoded query is ASCII.
            wr.writeBytes(query);
            wr.flush();
            wr.close();

            // HttpURLConnection throws IOException here for HTTP status 400 and above, so server
            // errors take the catch path.
            InputStream in = urlConnection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(in));

            String line;
            StringBuffer response = new StringBuffer();
            // Lines are joined with '\r', which the JSON parser treats as whitespace.
            while ((line = rd.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }
            rd.close();

            catchedDataByName(response.toString(), null);
        } catch (final Exception ex) {
            ex.printStackTrace();

            if (!hostActivity.isFinishing()) {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(hostActivity, getResources().getString(R.string.NO_INTERNET_INFO), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } finally {
            // Cleared on success and on failure alike, so a later onCreateView does not repeat the
            // invitation load.
            tokenId = null;
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Blocking call used by the row's invite button on a worker thread. It returns the raw reply
     * text, or "" after any failure. The caller's JSONObject("") then throws and is only logged.
     */
    public String inviteFriend(String uuid, String email) {
        HttpURLConnection urlConnection = null;
        StringBuffer responseData = new StringBuffer();

        try {
            URL url = new URL("https://portal.service.example/social/invitePrileLixUsers");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Accept", "application/json");

            String HIS_OR_HER = "";

            PersonalHealthInfobl healthInfobl = new PersonalHealthInfobl(hostActivity);
            PersonalHealthInfoModel healthInfoModel = healthInfobl.getPersonalHealthInfoByUser(MeSession.currentUserModel.getU_id());

            // The pronoun comes from the locally stored health record. A gender equal to the male
            // database string gives HIS, any other gender gives HER, and no record gives HIS.
            if (healthInfoModel != null) {
                if (healthInfoModel.getUhi_gender().equalsIgnoreCase(hostActivity.getResources().getString(R.string.GENDER_MALE_DB))) {
                    HIS_OR_HER = hostActivity.getResources().getString(R.string.HIS);
                } else {
                    HIS_OR_HER = hostActivity.getResources().getString(R.string.HER);
                }
            } else {
                HIS_OR_HER = hostActivity.getResources().getString(R.string.HIS);
            }

            Map<String, String> data = new HashMap<String, String>();
            data.put("relationShipUUID", uuid);
            data.put("uuid", MeSession.currentUserModel.getU_uuid());
            data.put("access_token", MeSession.currentUserModel.getU_access_token());
            // Built as first name, last name, the first message part, the pronoun and the second
            // message part, separated by single spaces.
            data.put("inviteMessage", MeSession.currentUserModel.getU_fname() + " " + MeSession.currentUserModel.getU_lname() +  " " + hostActivity.getResources().getString(R.string.INVITE_FRINED_MESSAGE_1) + " " + HIS_OR_HER + " " + hostActivity.getResources().getString(R.string.INVITE_FRINED_MESSAGE_2));
            data.put("invitedByName", MeSession.currentUserModel.getU_fname() + " " + MeSession.currentUserModel.getU_lname());
            // The row's invite button passes "" here.
            data.put("invitedToName", email);

            Uri.Builder builder = new Uri.Builder();
            for (String key : data.keySet()) {
                builder.appendQueryParameter(key, data.get(key));
            }
            String query = builder.build().getEncodedQuery();
            // Send out the request
            urlConnection.setRequestProperty("Content-Length", Integer.toString(query.getBytes().length));
            urlConnection.setRequestProperty("Content-Language", "en-US");
            urlConnection.addRequestProperty("Cache-Control", "max-stale=" + PrileLixProperties.max_catch_time);
            urlConnection.setUseCaches(true);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(wr, "UTF-8"));
            wr.writeBytes(query);
            wr.flush();
            wr.close();

            InputStream in = urlConnection.getInputStream();
            // The reply is decoded as UTF-8; the request body needs no charset because it is
            // percent-encoded.
            BufferedReader rd = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = rd.readLine()) != null) {
                responseData.append(line);
                responseData.append('\r');
            }
            rd.close();
        } catch (final Exception ex) {
            ex.printStackTrace();

            if (!hostActivity.isFinishing()) {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(hostActivity, hostActivity.getResources().getString(R.string.NO_INTERNET_INFO), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return responseData.toString();
    }


    /**
     * Keeps the activity for worker threads, which must not depend on getActivity() at the moment
     * they finish.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Empty URIs show the default picture. Images are cached in memory and on disk, EXIF
        // orientation is applied and corners are rounded with radius 100.
        profileImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_profile_pic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(100))
                .build();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.social_contacts, container, false);

        searchEditText = (TypefacedEditText) rootView.findViewById(R.id.txtSearchFriends);
        searchEditText.requestFocus();
        // The hint text depends on SolutionType.isiGoDry().
        searchEditText.setHint(getResources().getString(SolutionType.isiGoDry() ? R.string.SEARCH_FRIENDS_IGD : R.string.SEARCH_AC_USERS));

        TypefacedButton btnSearchCancel = (TypefacedButton) rootView.findViewById(R.id.btnSearchCancel);
        btnSearchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which resets paging and hides all three
                // layouts.
                searchEditText.setText("");
            }
        });

        Button btnSearch = (Button) rootView.findViewById(R.id.btnSearchFriends);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rlLoadingSearch);
        friendListLayout = (RelativeLayout) rootView.findViewById(R.id.rlfriendList);
        noContentLayout = (RelativeLayout) rootView.findViewById(R.id.rlnoContent);
        // Found before the watcher is attached: the setText call below runs the watcher at once,
        // and the watcher touches these layouts.
        noContentLayout.setVisibility(View.GONE);
        searchEditText.addTextChangedListener(filterTextWatcher);
        // Setting the initial text runs the watcher. A non-empty value schedules a search one
        // second later, by which time the adapter below has been set.
        searchEditText.setText(initialSearchText);

        searchLayout = (LinearLayout) rootView.findViewById(R.id.llSearch);
        loadMoreListView = (LoadMoreListView) rootView.findViewById(R.id.listView);
        imageAdapter = new ImageAdapter();
        // Starts each new view with no rows, whatever was left from an earlier view.
        friends.clear();
        loadMoreListView.setAdapter(imageAdapter);

        loadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Each call fetches the next page only when LoadDataTask's conditions hold;
                // otherwise it just redraws and ends the loading footer.
                new LoadDataTask().execute();
            }
        });

        loadMoreListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets the list still scroll and handle taps after the keyboard is
                // hidden.
                SoftKeyboardStateHelper.hideSoftKeyboard(view);
                return false;
            }
        });

        // Invitation mode: the search bar is hidden and the users are loaded from the token
        // instead of a query.
        if (tokenId != null) {
            friends.clear();
            searchOffset = 0;
            searchLayout.setVisibility(View.GONE);
            new LoadfriendDataTask().execute();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fade-in list is static, so clearing it makes images fade in again the next time the
        // screen opens.
        AnimateFirstDisplayListener.displayedImageUris.clear();
        // Cancels any pending debounced search; the executor cannot be reused afterward, and each
        // new instance creates its own.
        scheduler.shutdownNow();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Blocking call made from a task's background thread. It sends the current searchOffset with
     * the search text, and catchedDataByName fills fetchedFriends with the reply.
     */
    public void requestFriendsByNameAndEmail(String searchKey) {
        // Cleared first so the batch holds only this page's results.
        fetchedFriends.clear();
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL("https://portal.service.example/social/fetchPrileLixUsers");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Accept", "application/json");

            /*
                Create the form content
             */
            Map<String, String> data = new HashMap<String, String>();
            // postData sets the offset to 0 before the first page; later pages send the count
            // received so far.
            data.put("offset", "" + searchOffset);
            data.put("searchParam", searchKey);
            data.put("uuid", MeSession.currentUserModel.getU_uuid());
            data.put("access_token", MeSession.currentUserModel.getU_access_token());

            Uri.Builder builder = new Uri.Builder();
            for (String key : data.keySet()) {
                builder.appendQueryParameter(key, data.get(key));
            }
            String query = builder.build().getEncodedQuery();
            // Send out the request
            urlConnection.setRequestProperty("Content-Length", Integer.toString(query.getBytes().length));
            urlConnection.setRequestProperty("Content-Language", "en-US");
            urlConnection.addRequestProperty("Cache-Control", "max-stale=" + PrileLixProperties.max_catch_time);
            urlConnection.setUseCaches(true);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.writeBytes(query);
            wr.flush();
            wr.close();

            InputStream in = urlConnection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(in));
            StringBuffer response = new StringBuffer();
            String line;

            while ((line = rd.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }
            rd.close();
            catchedDataByName(response.toString(), searchKey);

        } catch (final Exception ex) {
            ex.printStackTrace();

            if (!getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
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

    /**
     * A status of STATUS_ACCEPTED accepts and adds an acceptance message built from the user's
     * name; the reject handler sends STATUS_REJECTED. Returns the raw response, or "" on failure.
     */
    public String responseToFriend(String uuid, int status) {
        HttpURLConnection urlConnection = null;
        StringBuffer responseData = new StringBuffer();

        try {
            URL url = new URL("https://portal.service.example/social/updateFriendshipStatus");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Accept", "application/json");

            Map<String, String> data = new HashMap<String, String>();
            data.put("relationShipUUID", uuid);
            data.put("uuid", MeSession.currentUserModel.getU_uuid());
            data.put("access_token", MeSession.currentUserModel.getU_access_token());
            // The acceptance message is sent only for STATUS_ACCEPTED; other statuses send just
            // the number.
            if (status == PrileLixProperties.STATUS_ACCEPTED) {
                data.put("acceptanceMessage", MeSession.currentUserModel.getU_fname() + " " + MeSession.currentUserModel.getU_lname() +  " " + hostActivity.getResources().getString(R.string.REQUEST_ACCEPT_MESSAGE));
            }
            // Sent as decimal text.
            data.put("status", "" + status);

            Uri.Builder builder = new Uri.Builder();
            for (String key : data.keySet()) {
                builder.appendQueryParameter(key, data.get(key));
            }
            String query = builder.build().getEncodedQuery();
            // Send out the request
            urlConnection.setRequestProperty("Content-Length", Integer.toString(query.getBytes().length));
            urlConnection.setRequestProperty("Content-Language", "en-US");
            urlConnection.addRequestProperty("Cache-Control", "max-stale=" + PrileLixProperties.max_catch_time);
            urlConnection.setUseCaches(true);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(wr, "UTF-8"));
            wr.writeBytes(query);
            wr.flush();
            wr.close();

            InputStream in = urlConnection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = rd.readLine()) != null) {
                responseData.append(line);
                responseData.append('\r');
            }
            rd.close();
        } catch (final Exception ex) {
            ex.printStackTrace();

            if (!hostActivity.isFinishing()) {
                Activity activity = hostActivity;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(hostActivity, hostActivity.getResources().getString(R.string.NO_INTERNET_INFO), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return responseData.toString();
    }

    /**
     * Sends the answer to the friend request of the tapped row (its tag holds the uuid) off the
     * main thread. On success the row's friend takes localStatus and the list is redrawn.
     */
    private void respondToFriendInBackground(View button, final int status, final int localStatus) {
        // The tapped button's parent is the row view, and getPositionForView maps it to the
        // adapter position, which indexes friends. The model is fetched before the thread starts
        // so the reply updates that row's friend.
        final FriendsModel friend = friends.get(loadMoreListView.getPositionForView((View) button.getParent()));
        // getView sets this tag to the row model's tokenId.
        final String relationShipUUID = button.getTag().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String requestedResponse = responseToFriend(relationShipUUID, status);
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject responseJR = new JSONObject(requestedResponse);
                            // A reply without "status", including "" after a failed request,
                            // throws JSONException and is only logged. Only a case-insensitive
                            // "success" changes the row.
                            if (responseJR.getString("status").equalsIgnoreCase("success")) {
                                friend.setStatus(localStatus);
                                imageAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Loads the first page for a query. onPreExecute shows the spinner, doInBackground resets
     * paging and requests, and onPostExecute shows the rows or the empty view.
     */
    class MyAsyncTaskNameOrEmail extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            // Checked only once before the request; a cancel after that does not stop the call.
            if (!isCancelled()) {
                postData(params[0]);
            }
            return null;
        }

        @Override
        protected void onCancelled(Integer result) {
            super.onCancelled(result);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // postData cleared friends before the request, so after this line the list holds
            // exactly the first page.
            friends.addAll(fetchedFriends);
            if (friends.size() > 0) {
                loadingLayout.setVisibility(View.GONE);
                friendListLayout.setVisibility(View.VISIBLE);
                noContentLayout.setVisibility(View.GONE);
                imageAdapter.notifyDataSetChanged();
            } else {
                loadingLayout.setVisibility(View.GONE);
                friendListLayout.setVisibility(View.GONE);
                noContentLayout.setVisibility(View.VISIBLE);
            }
            // Ends the list's load-more state so the next scroll to the end can trigger another
            // page.
            loadMoreListView.onLoadMoreComplete();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
            friendListLayout.setVisibility(View.GONE);
            noContentLayout.setVisibility(View.GONE);
        }

        public void postData(String searchText) {
            try {
                // Resets run on the background thread before the request, so the request always
                // asks for offset 0.
                searchOffset = 0;
                totalSearchCount = 0;
                friends.clear();

                requestFriendsByNameAndEmail(searchText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One-shot load for invitation mode; it shows the spinner, calls invitationByFriend, then
     * shows the rows or the empty view.
     */
    private class LoadfriendDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (!isCancelled()) {
                invitationByFriend();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            friends.addAll(fetchedFriends);
            if (friends.size() > 0) {
                friendListLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                noContentLayout.setVisibility(View.GONE);
                imageAdapter.notifyDataSetChanged();
            } else {
                friendListLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                noContentLayout.setVisibility(View.VISIBLE);
            }

            loadMoreListView.onLoadMoreComplete();
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // Ends the footer's loading state even when no data arrives.
            loadMoreListView.onLoadMoreComplete();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            friendListLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            noContentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the next page for the text currently in the search box when the list reaches its end.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }
            // Cleared before the checks so that, when no request is made, onPostExecute appends
            // nothing instead of repeating the previous batch.
            fetchedFriends.clear();

            try {
                // Pages only while the server's total exceeds the results received. For example, a
                // total of 45 with offset 40 fetches again, and offset 45 does not. In invitation
                // mode the box is empty, so no paging happens.
                if (searchEditText.getText().toString().length() > 0 && (totalSearchCount > searchOffset)) {
                    requestFriendsByNameAndEmail(searchEditText.getText().toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            friends.addAll(fetchedFriends);
            if (friends.size() > 0) {
                friendListLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                noContentLayout.setVisibility(View.GONE);
                imageAdapter.notifyDataSetChanged();
            } else {
                friendListLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                noContentLayout.setVisibility(View.VISIBLE);
            }

            loadMoreListView.onLoadMoreComplete();
            imageAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            loadMoreListView.onLoadMoreComplete();
        }
    }

    /**
     * Binds each friends entry to a row. getItem returns the position rather than the model; click
     * handlers read friends directly.
     */
    class ImageAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        ImageAdapter() {
            // Built in onCreateView, while the fragment is attached, so getActivity() is available
            // here.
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
            View view = convertView;

            final FriendsModel model = friends.get(position);

            // Rows are recycled. A holder is made only for a new view, and every field below is
            // set again on each bind so no state from an earlier friend remains.
            if (view == null) {
                view = inflater.inflate(R.layout.social_search_fr_list_row, parent, false);
                ViewHolder holder = new ViewHolder();

                // The image and title ids come from com.facebook.R; the other ids come from the
                // app's R.
                holder.profileImage = (ImageView) view.findViewById(com.facebook.R.id.image);
                holder.titleText = (TypefacedTextView) view.findViewById(com.facebook.R.id.title);
                holder.ratingText = (TypefacedTextView) view.findViewById(R.id.rating);
                holder.inviteButton = (TypefacedButton) view.findViewById(R.id.btnInvite);
                holder.acceptButton = (ImageButton) view.findViewById(R.id.btnAccept);
                holder.rejectButton = (ImageButton) view.findViewById(R.id.btnReject);
                holder.suggestedLabel = (TypefacedTextView) view.findViewById(R.id.suggested);

                view.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) view.getTag();
            // The default picture is decoded and rounded on every bind, so a recycled row does not
            // show the previous friend's photo while the loader fetches this one.
            Bitmap currentBitmap = BitmapFactory.decodeResource(hostActivity.getResources(), R.drawable.default_profile_pic);
            holder.profileImage.setImageBitmap(ACHomeDetailActivity.getRoundedCornerImage(currentBitmap));

            // Set again on every bind. The position is looked up from the tapped view when it is
            // clicked, not captured here, so a recycled row acts on its current friend.
            holder.inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final FriendsModel friend = friends.get(loadMoreListView.getPositionForView((View) v.getParent()));
                    final String relationShipUUID = v.getTag().toString();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final String response = inviteFriend(relationShipUUID, "");
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject responseJR = new JSONObject(response);

                                        if (responseJR.getString("status").equalsIgnoreCase("success")) {
                                            // The button is updated at once for feedback, and the
                                            // model is updated too so the next rebind shows the
                                            // same state.
                                            v.setBackground(hostActivity.getResources().getDrawable(R.drawable.social_fr_invited));
                                            ((TypefacedButton) v).setText(hostActivity.getResources().getString(R.string.REQUESTED_TEXT));
                                            v.setClickable(false);

                                            friend.setStatus(PrileLixProperties.STATUS_INVITIED);
                                            friend.setIsInvitedByMe(1);
                                            imageAdapter.notifyDataSetChanged();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }).start();
                }
            });

            // The row is marked as suggested when the friend's email appears in
            // PrileLixProperties.emailFromContacts.
            boolean addFlag = false;
            for (int i = 0; i < PrileLixProperties.emailFromContacts.size(); i++) {
                // Exact match against each stored contact email.
                if (PrileLixProperties.emailFromContacts.get(i).equals(model.getEmail())) {
                    addFlag = true;
                }
            }

            holder.inviteButton.clearAnimation();
            if (addFlag) {
                holder.suggestedLabel.setVisibility(View.VISIBLE);
            } else {
                holder.suggestedLabel.setVisibility(View.GONE);
            }
            // Each button carries the friend's tokenId, which the handlers send as
            // relationShipUUID.
            holder.inviteButton.setTag(model.getTokenId());
            holder.acceptButton.setTag(model.getTokenId());
            holder.rejectButton.setTag(model.getTokenId());

            // Only STATUS_INVITE gives a clickable invite button; any other status shows the
            // disabled "requested" style.
            if (model.getStatus() == PrileLixProperties.STATUS_INVITE) {
                holder.inviteButton.setBackground(hostActivity.getResources().getDrawable(R.drawable.goto_social_selector));
                holder.inviteButton.setText("");
                holder.inviteButton.setClickable(true);
            } else {
                holder.inviteButton.setBackground(hostActivity.getResources().getDrawable(R.drawable.social_fr_invited));
                holder.inviteButton.setText(getResources().getString(R.string.REQUESTED_TEXT));
                holder.inviteButton.setClickable(false);
            }

            // The branches rely on the numeric order of the status constants. Any status above
            // STATUS_INVITIED hides every action and the suggested label. STATUS_INVITIED sent by
            // the other user shows accept and reject. Every other case shows the invite button.
            if (model.getStatus() > PrileLixProperties.STATUS_INVITIED) {
                holder.suggestedLabel.setVisibility(View.GONE);
                holder.inviteButton.setVisibility(View.GONE);
                holder.acceptButton.setVisibility(View.GONE);
                holder.rejectButton.setVisibility(View.GONE);
            } else if (model.getStatus() == PrileLixProperties.STATUS_INVITIED && model.getIsInvitedByMe() == 0) {
                holder.inviteButton.setVisibility(View.GONE);
                holder.acceptButton.setVisibility(View.VISIBLE);
                holder.rejectButton.setVisibility(View.VISIBLE);
            } else {
                // Example: STATUS_INVITIED with isInvitedByMe 1 is a request this user sent, so
                // the row shows the disabled "requested" button without the suggested label.
                if (model.getStatus() == PrileLixProperties.STATUS_INVITIED && model.getIsInvitedByMe() == 1) {
                    holder.suggestedLabel.setVisibility(View.GONE);
                }

                holder.inviteButton.setVisibility(View.VISIBLE);
                holder.acceptButton.setVisibility(View.GONE);
                holder.rejectButton.setVisibility(View.GONE);
            }

            holder.acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accepting sends STATUS_ACCEPTED and stores the same status locally.
                    respondToFriendInBackground(v, PrileLixProperties.STATUS_ACCEPTED, PrileLixProperties.STATUS_ACCEPTED);
                }
            });

            holder.rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row stores STATUS_INVITE locally even though STATUS_REJECTED was sent to the server.
                    respondToFriendInBackground(v, PrileLixProperties.STATUS_REJECTED, PrileLixProperties.STATUS_INVITE);
                }
            });

            holder.titleText.setText(model.getDisplayName());
            // The image URL is a fixed base plus the friend's profilePic value. The listener fades
            // each URI in only the first time it loads.
            ImageLoader.getInstance().displayImage("https://portal.service.example/userProfileImages/" +friends.get(position).getProfilePic(), holder.profileImage, profileImageOptions, animateFirstListener);

            // Builds the subtitle from gender and country and skips the text "null". For example,
            // "Male" and "UK" give "Male, UK"; "Male" and "null" give "Male"; if both are "null",
            // the text is set to null and shows empty.
            String gender = null;
            if (model.getGender() != null && !model.getGender().equalsIgnoreCase("null")) {
                gender = model.getGender();
            }

            if (model.getCountry() != null && !model.getCountry().equalsIgnoreCase("null")) {
                if (gender != null) {
                    gender += ", " + model.getCountry();
                } else {
                    gender = model.getCountry();
                }
            }
            holder.ratingText.setText(gender);
            return view;
        }
    }

    /**
     * Caches a row's child views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    private static class ViewHolder {
        ImageView profileImage;
        TypefacedTextView titleText;
        TypefacedTextView ratingText;
        TypefacedButton inviteButton;
        TypefacedTextView suggestedLabel;
        ImageButton acceptButton;
        ImageButton rejectButton;
    }

    /**
     * Fades in each image URI only the first time it loads; later displays of that URI appear
     * without animation.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized because it is shared by all adapters and may be reached from the
         * loader's callbacks; onDestroy empties it.
         */
        static final List<String> displayedImageUris = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
            if (loadedBitmap != null) {
                ImageView imageView = (ImageView) view;
                if (!displayedImageUris.contains(imageUri)) {
                    // A 500 ms fade, after which the URI is recorded so it does not fade again.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImageUris.add(imageUri);
                }
            }
        }
    }
}
