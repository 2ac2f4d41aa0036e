/*
 * Shows the signed-in user's pending friend invitations and sent friend requests, and lets them
 * search other users by name or email, then add, accept or reject. The invitation and sent-request
 * lists are cached in static PrileLixProperties lists: loadInvitations and loadRequestList bind a
 * non-empty cache at once, and otherwise start an AsyncTask whose background step posts to the
 * server, parses the "users" array into FriendsModel rows and hands panel changes back through
 * runOnUiThread. Typing in the search field feeds a TextWatcher that debounces on a one-thread
 * scheduled executor, and further result pages arrive through a "Load More" footer. Row taps go
 * through onListItemSelect to tasks that post a status change or an invite, and a successful
 * accept or reject empties the caches and reloads both lists. Every path hides and shows the same
 * panels (spinner, no-content, lists, welcome message, search list), so whichever runs last
 * decides what is on screen.
 */
package com.milario.prilelix.connectfriends;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.common.FireBaseLogEvents;
import com.milario.prilelix.social.model.FriendsModel;
import com.milario.prilelix.user.bl.PersonalHealthInfobl;
import com.milario.prilelix.user.model.PersonalHealthInfoModel;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestFriendsFragment extends Fragment {
    /**
     * Static, so it is shared by every instance of the fragment. It holds the latest query longer
     * than two characters and is sent again by load-more. Each response echoes a "searchParam",
     * and a reply whose value differs from this one is dropped, so a late answer to an older query
     * is ignored. Cancel, reset and view creation set it back to "".
     */
    static String searchQuery;
    private OnFragmentInteractionListener mListener;
    private ProgressDialog pDialog;
    private RelativeLayout rlLoadingSearch, rlNoContent;
    private LinearLayout llFriendsList, llConnectWelcomeMsg;
    LinearLayout loadMoreLayout;
    private TextView myGreetingName;
    private SharedPreferences prefs;
    private EditText txtSearchFriends;
    ConnectFriendAdapter adapter;
    Button searchIconButton, searchCancelButton;
    private ListView rvRequestedFriends, rvAcceptedFriends, searchFriendsListview;
    /**
     * searchList backs the search adapter. tempSearchList gathers parsed rows on the background
     * thread and is cleared whenever a new query starts. invitationList and requestSentList are
     * refilled by the two fetch tasks and, once non-empty, become the PrileLixProperties caches
     * themselves.
     */
    private ArrayList<FriendsModel> searchList, tempSearchList, invitationList, tempInvitationList, requestSentList;
    /**
     * offset is the search page start sent to the server: 0 for a new query, raised by 20 for each
     * load-more. totalCount comes from "totalSearchCount" and decides whether the load-more footer
     * is shown. fetchRequestFriendList writes it too, so the sent-request fetch and search paging
     * share it.
     */
    private int offset = 0, totalCount = 0;
    private boolean loadMoreFlag = false;
    /**
     * Both item-click listeners record the tapped position and row here before dispatching.
     * sendRequestAsyncTask later reads selectedView to find the row it updates.
     */
    private int selectedPosition;
    private View selectedView;
    /**
     * pendingSearch is the debounced search scheduled by the watcher, kept so the next edit can
     * cancel it. The executor has one thread, so scheduled runnables and load-more searches run
     * one after another. onDestroy shuts it down.
     */
    ScheduledFuture pendingSearch;
    ScheduledExecutorService searchExecutor = Executors.newScheduledThreadPool(1);
    String logTag = "RequestFriendsFragment";
    /**
     * Sent as "skip" with both list fetches.
     */
    private int skip = 0;
    /**
     * Set once a list fetch completes without an exception. When the search text is later emptied,
     * a true value makes the watcher reload both lists and clear the flag; false only rechecks the
     * welcome message. onDetach clears it.
     */
    boolean pendingReload = false;

    public RequestFriendsFragment() {
    }

    public static RequestFriendsFragment newInstance(String param1, String param2) {
        RequestFriendsFragment fragment = new RequestFriendsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_request_friend, container, false);
        txtSearchFriends = (EditText) rootView.findViewById(R.id.txtSearchFriends);
        // Starts the view with the field unfocused; the search icon button gives focus back to it.
        txtSearchFriends.clearFocus();
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The typeface is read from the app's assets at this path. createFromAsset throws if the
        // asset is missing, which would fail view creation.
        Typeface proximaNovaRegFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ROBOTO-REGULAR.TTF");
        searchList = new ArrayList<FriendsModel>();
        tempSearchList = new ArrayList<FriendsModel>();
        invitationList = new ArrayList<FriendsModel>();
        tempInvitationList = new ArrayList<FriendsModel>();
        requestSentList = new ArrayList<FriendsModel>();
        // Each view creation swaps the static caches for new empty lists. The loadInvitations and
        // loadRequestList calls further down therefore always go to the server instead of showing
        // lists from an earlier visit.
        PrileLixProperties.requestedFriends = new ArrayList<>();
        PrileLixProperties.requestSentList = new ArrayList<>();
        PrileLixProperties.friendsInvitations = new ArrayList<>();

        searchFriendsListview = (ListView) rootView.findViewById(R.id.ff_search_friends_lmlv);
        rvRequestedFriends = (ListView) rootView.findViewById(R.id.ff_requested_friends_rv);
        rvAcceptedFriends = (ListView) rootView.findViewById(R.id.ff_accepted_friends_rv);
        rlLoadingSearch = (RelativeLayout) rootView.findViewById(R.id.ff_loading_search_rl);
        rlNoContent = (RelativeLayout) rootView.findViewById(R.id.ff_no_content_rl);
        llFriendsList = (LinearLayout) rootView.findViewById(R.id.ff_friends_list_ll);
        llConnectWelcomeMsg = (LinearLayout) rootView.findViewById(R.id.ff_welcome_msg_ll);
        ProgressBar pBar = (ProgressBar) rootView.findViewById(R.id.ff_progress_bar);
        myGreetingName = (TextView) rootView.findViewById(R.id.ff_connect_greeting_tv);

        // One dialog is shared by the send and status-update tasks: their onPreExecute shows it
        // and their completion paths dismiss it. It is not cancelable, so it stays up until the
        // request finishes.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);

        txtSearchFriends.setTypeface(proximaNovaRegFont);
        FireBaseLogEvents.loggingEvent("Connect_Requests_Action", null);

        searchIconButton = (Button) rootView.findViewById(R.id.btnSearchIcon);
        searchIconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtSearchFriends.requestFocus();
            }
        });

        // Reset before the watcher is attached further down, so this setText does not run the
        // search logic.
        searchQuery = "";
        txtSearchFriends.setText("");

        searchCancelButton = (Button) rootView.findViewById(R.id.btnSearchCancel);
        searchCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also runs the watcher's empty-text branch, which hides the
                // search list and restores the lists. The lines after repeat that and reload both
                // lists, which bind the caches at once when they are filled.
                txtSearchFriends.setText("");
                searchQuery = "";
                searchList.clear();
                llFriendsList.setVisibility(View.VISIBLE);
                searchFriendsListview.removeFooterView(loadMoreLayout);
                searchFriendsListview.setVisibility(View.GONE);
                loadInvitations();
                loadRequestList();
            }
        });
        // MeSession.currentUserModel must already be set; its first name is formatted into the
        // greeting resource.
        String name = getString(R.string.connect_greeting, MeSession.currentUserModel.getU_fname());
        myGreetingName.setText(name);

        // The watcher is attached before setText, so setting the empty query here runs
        // afterTextChanged once through its empty-text branch.
        txtSearchFriends.addTextChangedListener(filterTextWatcher);
        txtSearchFriends.setText(searchQuery);
        searchList.clear();
        // The search adapter starts over the empty searchList. Each result page later builds a new
        // adapter over the list it shows.
        adapter = new ConnectFriendAdapter(getActivity(), searchList, "search");
        searchFriendsListview.setAdapter(adapter);
        // Both list loads start before the footer exists. Only search results add loadMoreLayout
        // as a footer, and those arrive after at least the one-second debounce, by which time
        // createLoadmoreBtn has built it.
        loadInvitations();
        loadRequestList();
        createLoadmoreBtn();

        // Search rows and invitation rows take the same path: the position and row are recorded,
        // then onListItemSelect picks the action from the clicked view's id.
        searchFriendsListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Log.i("Position: ", position + "");
                selectedPosition = position;
                selectedView = v;
                onListItemSelect(v);
            }
        });

        rvRequestedFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Log.i("Position: ", position + "");
                selectedPosition = position;
                selectedView = v;
                onListItemSelect(v);
            }
        });

        // Any touch on the search results hides the keyboard. Returning false leaves the event
        // unconsumed, so scrolling and item clicks still work.
        searchFriendsListview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtSearchFriends.getWindowToken(), 0);
                return false;
            }
        });

        Log.i(logTag, "onCreateView: " + searchQuery + ", " + txtSearchFriends.getText().toString());
        return rootView;
    }

    /**
     * Picks the action from the view's id. Reject and accept post a new status, and add sends an
     * invite; both tasks post the uuid string held in the view's tag as relationShipUUID. A view
     * with no tag throws on toString and is caught here, so nothing is sent. Each case logs an
     * analytics event before starting its task.
     */
    private void onListItemSelect(View view) {
        try {
            switch (view.getId()) {
                case R.id.cfs_row_reject_btn:
                    //Request Rejected
                    FireBaseLogEvents.loggingEvent("Connect_Reject_Action", null);
                    // updateRequestStatusAsyncTask parses the string back with Integer.parseInt.
                    new updateRequestStatusAsyncTask().execute(view.getTag().toString(), String.valueOf(PrileLixProperties.STATUS_REJECTED));
                    break;

                case R.id.cfs_row_accept_btn:
                    FireBaseLogEvents.loggingEvent("Connect_Accept_Action", null);
                    //Request Accepted
                    new updateRequestStatusAsyncTask().execute(view.getTag().toString(), String.valueOf(PrileLixProperties.STATUS_ACCEPTED));

                    break;
                case R.id.cfs_row_add_btn:
                    // The tag is read once, and that value is both sent and, on success, recorded
                    // in requestedFriends by the task.
                    String friendUuid = view.getTag().toString();
                    FireBaseLogEvents.loggingEvent("Connect_Friend_Request_Action", null);
                    //Add Friend
                    new sendRequestAsyncTask().execute(friendUuid);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards to the host activity only when it implements OnFragmentInteractionListener (see
     * onAttach); otherwise the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Moves the page start forward by 20 before queuing the search, so the request asks for the
     * next page of the current searchQuery. It runs directly on the executor thread rather than
     * through SearchFriendsAsyncTask. As a result, offset is not reset to 0 and tempSearchList is
     * not cleared before the new page is parsed.
     */
    private void loadMoreSearchData() {
        try {
            offset = offset + 20;
            searchExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    searchFriendsByNameAndEmail(searchQuery);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the footer in code: a full-width button with the dry_days_yellow colour inside a
     * LinearLayout, with 5-pixel margins because LayoutParams margins are in pixels. The same
     * loadMoreLayout object is added and removed by reference, so rebuilding it would leave an
     * earlier footer that removeFooterView no longer matches.
     */
    public void createLoadmoreBtn() {
        loadMoreLayout = new LinearLayout(getActivity());
        Button loadMoreButton = new Button(getActivity());
        loadMoreButton.setText("Load More");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5, 5, 5, 5);
        loadMoreButton.setLayoutParams(layoutParams);
        loadMoreButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.dry_days_yellow));

        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreSearchData();
            }
        });
        loadMoreLayout.addView(loadMoreButton);
    }

    /**
     * The listener is kept only when the host activity implements the interface; any other host
     * leaves it null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Closes the dialog before the fragment loses its activity. The field is nulled straight
        // after, so a task that ends after the detach finds it null; its catch checks for that.
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
        pDialog = null;

        // Cleared so the empty-text pass in the next onCreateView only checks the welcome message
        // instead of also reloading.
        pendingReload = false;
        // Hides the keyboard from the search field's window so it does not stay open after the
        // fragment leaves.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtSearchFriends.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow drops a debounced search still waiting and interrupts one that is running.
        // The executor is created with the fragment and never replaced, so no search can be
        // scheduled on it afterwards.
        searchExecutor.shutdownNow();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Runs on the UI thread after each edit. Every edit resets the page start, empties the page
     * buffer and cancels the search scheduled by the previous edit. Only an edit followed by a
     * one-second pause therefore reaches the server.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(final Editable s) {
            try {
                offset = 0;
                tempSearchList.clear();
                if (pendingSearch != null) {
                    pendingSearch.cancel(true);
                }

                // More than two characters starts a search: "ann" schedules one, "an" does not.
                // The query is stored at once. Typing "ann" then "anna" therefore makes any late
                // reply for "ann" fail the echo check in searchFriendsByNameAndEmail.
                if (s.toString().length() > 2) {
                    rlLoadingSearch.setVisibility(View.VISIBLE);
                    llFriendsList.setVisibility(View.GONE);
                    rlNoContent.setVisibility(View.GONE);
                    llConnectWelcomeMsg.setVisibility(View.GONE);

                    // The footer is removed while a new query loads; the results decide whether it
                    // comes back.
                    searchFriendsListview.removeFooterView(loadMoreLayout);
                    searchQuery = s.toString();
                    // Debounce: search only once typing has paused for a second
                    pendingSearch = searchExecutor.schedule(new Runnable() {
                        @Override
                        public void run() {
                            // started on the UI thread: onPreExecute, run by execute, shows the
                            // spinner
                            txtSearchFriends.post(new Runnable() {
                                @Override
                                public void run() {
                                    new SearchFriendsAsyncTask().execute(s.toString());
                                }
                            });
                        }
                    }, 1000, TimeUnit.MILLISECONDS);
                } else {
                    // Text of two characters or fewer drops the current results. One or two
                    // characters hide the search list and show the cancel button but leave the
                    // friend lists as they were. Empty text restores the lists and the search
                    // icon.
                    searchList.clear();
                    if (s.toString().length() > 0) {
                        rlNoContent.setVisibility(View.GONE);
                        rlLoadingSearch.setVisibility(View.GONE);
                        searchFriendsListview.setVisibility(View.GONE);
                        searchCancelButton.setVisibility(View.VISIBLE);
                        searchIconButton.setVisibility(View.GONE);
                        llConnectWelcomeMsg.setVisibility(View.GONE);
                    } else {
                        searchCancelButton.setVisibility(View.GONE);
                        searchIconButton.setVisibility(View.VISIBLE);
                        llFriendsList.setVisibility(View.VISIBLE);
                        llConnectWelcomeMsg.setVisibility(View.GONE);
                        rlNoContent.setVisibility(View.GONE);
                        rlLoadingSearch.setVisibility(View.GONE);
                        searchFriendsListview.removeFooterView(loadMoreLayout);
                        searchFriendsListview.setVisibility(View.GONE);
                        // pendingReload is cleared after the reload. Emptying the text again then
                        // only rechecks the welcome message until another fetch completes.
                        if (pendingReload) {
                            loadInvitations();
                            loadRequestList();
                            pendingReload = false;
                        } else {
                            checkDoorWelcomeMsg();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before,
                                  int count) {
        }
    };


    /**
     * Runs one fresh search. onPreExecute, on the UI thread, shows the spinner and empties the
     * page buffer and result list. doInBackground resets paging and calls
     * searchFriendsByNameAndEmail synchronously on the task's thread. That method posts its own UI
     * changes, so onPostExecute has nothing to do and the task's result is always null.
     */
    @SuppressLint("StaticFieldLeak")
    class SearchFriendsAsyncTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            if (!isCancelled()) {
                try {
                    offset = 0;
                    totalCount = 0;
                    // An empty query sends nothing; the watcher starts this task for queries
                    // longer than two characters.
                    if (params[0].length() > 0) {
                        searchFriendsByNameAndEmail(params[0]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onCancelled(Integer result) {
            super.onCancelled(result);

        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rlLoadingSearch.setVisibility(View.VISIBLE);
            llFriendsList.setVisibility(View.GONE);
            rlNoContent.setVisibility(View.GONE);
            searchFriendsListview.setVisibility(View.GONE);
            tempSearchList.clear();
            // searchList gets a new empty list. The adapter still bound to the view keeps the old
            // list until results bind a new adapter.
            searchList = new ArrayList<FriendsModel>();
        }
    }

    /**
     * Runs off the UI thread, from SearchFriendsAsyncTask or the load-more executor, and blocks on
     * the HTTP post. The query is sent under both "searchParam" and "searchText", with the current
     * offset. Each entry of "users" must carry every key read below; a missing key throws, and the
     * catch shows the fetch error instead of results.
     */
    public void searchFriendsByNameAndEmail(String searchParam) {

        HashMap<String, String> postMap = new HashMap<>();
        postMap.put("offset", "" + offset);
        postMap.put("searchParam", searchParam);
        postMap.put("searchText", searchParam);
        postMap.put("solutionType", PrileLixProperties.DRY_JANUARY_SOLUTION);
        postMap.put("uuid", MeSession.currentUserModel.getU_uuid());
        postMap.put("access_token", MeSession.currentUserModel.getU_access_token());
        JSONObject jsonObject;
        try {
            jsonObject = HttpRequester.HttpPostRequest(
                    getActivity(),
                    "https://portal.example/social/searchFriends", postMap, false);
            Log.i("ResponseJson", "Search JSON : " + jsonObject);
            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                // Ignore responses for a query that is no longer current
                if (searchQuery.equalsIgnoreCase(jsonObject.getString("searchParam"))) {
                    JSONArray searchResultArray = (JSONArray) jsonObject.get("users");
                    // The total is optional. Without it, totalCount keeps its earlier value, which
                    // SearchFriendsAsyncTask sets to 0 for a new query, so no footer is added.
                    if (jsonObject.has("totalSearchCount")) {
                        totalCount = jsonObject.getInt("totalSearchCount");
                    }
                    for (int i = 0; i < searchResultArray.length(); i++) {
                        JSONObject obj = searchResultArray.getJSONObject(i);
                        FriendsModel fm = new FriendsModel(obj.getString("displayName"),
                                obj.getString("tokenId"),
                                obj.getString("profilePic"),
                                obj.getString("gender"),
                                obj.getString("country"),
                                obj.getInt("status"),
                                obj.getInt("isInvitedByMe"),
                                obj.getString("email"));
                        tempSearchList.add(fm);
                    }

                    // Rows are parsed on the background thread; only the view updates and the swap
                    // into searchList happen on the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty page leaves any results already shown. It reveals the
                            // no-content panel only when nothing is listed and a query is still
                            // set.
                            if (tempSearchList.size() > 0) {
                                llFriendsList.setVisibility(View.GONE);
                                rlLoadingSearch.setVisibility(View.GONE);
                                rlNoContent.setVisibility(View.GONE);
                                llConnectWelcomeMsg.setVisibility(View.GONE);
                                searchFriendsListview.setVisibility(View.VISIBLE);
                                if (!loadMoreFlag) {
                                    // searchList gets its own copy of tempSearchList, so a later
                                    // tempSearchList.clear() leaves the results on screen.
                                    searchList = new ArrayList<FriendsModel>(tempSearchList);
                                } else {
                                    searchList.addAll(tempSearchList);
                                }
                                // A new adapter is bound for every page, over the list just built.
                                adapter = new ConnectFriendAdapter(getActivity(), searchList, "search");
                                searchFriendsListview.setAdapter(adapter);
                                // Example for a first page: offset 0, 20 rows and a total of 45
                                // give currentCount 20, which is less than 45, so the footer is
                                // added. A total of 20 would remove it.
                                int currentCount = offset + tempSearchList.size();
                                if (totalCount > currentCount) {
                                    searchFriendsListview.addFooterView(loadMoreLayout);
                                } else {
                                    searchFriendsListview.removeFooterView(loadMoreLayout);
                                }
                                searchFriendsListview.getLastVisiblePosition();
                                // Scrolls so the row at index offset sits at the top: row 0 for a
                                // new query, or the first row of a later page, such as 20.
                                searchFriendsListview.setSelectionFromTop(offset, 0);
                                adapter.notifyDataSetChanged();
                            } else {
                                llFriendsList.setVisibility(View.GONE);
                                rlLoadingSearch.setVisibility(View.GONE);
                                if (searchList.size() <= 0 && searchQuery.length() > 0) {
                                    rlNoContent.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                }
            } else {
                Log.i(logTag, "searchFriendsByNameAndEmail: ");
                // A non-success status shows the server's error_msg as a toast. If that key is
                // missing, the catch shows the generic fetch error instead.
                final String errorMsg = "Error: " + jsonObject.getString("error_msg");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(errorMsg);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            showFetchError();
        }
    }

    /**
     * Clears the search, unbinds both lists and replaces the static caches, including friendsList
     * and leaderboardList, with empty lists, so the loads that follow fetch both lists from the
     * server. It touches views, so it must run on the UI thread; updateRequestStatusAsyncTask
     * calls it through runOnUiThread.
     */
    public void resetAndFetchData() {
        searchQuery = "";
        // setText runs the watcher here, before the caches are replaced. If pendingReload is true,
        // that pass binds or fetches from the old caches first, and the loads below then fetch
        // again.
        txtSearchFriends.setText("");
        rvRequestedFriends.setAdapter(null);
        rvAcceptedFriends.setAdapter(null);
        PrileLixProperties.requestSentList = new ArrayList<>();
        PrileLixProperties.friendsInvitations = new ArrayList<>();
        PrileLixProperties.requestedFriends = new ArrayList<>();
        PrileLixProperties.friendsList = new ArrayList<>();
        PrileLixProperties.leaderboardList = new ArrayList<>();

        loadInvitations();
        loadRequestList();
    }

    /**
     * Runs on the calling task's background thread and blocks on the post. The status integer is
     * sent as text. On any exception, the empty JSONObject created first is returned, so the
     * caller's getString("status") throws and its catch runs.
     */
    public JSONObject responseToFriend(String relationShipUUID, int status) {
        JSONObject jsonObject = new JSONObject();
        try {
            HashMap<String, String> postMap = new HashMap<>();
            postMap.put("relationShipUUID", relationShipUUID);
            postMap.put("uuid", MeSession.currentUserModel.getU_uuid());
            postMap.put("access_token", MeSession.currentUserModel.getU_access_token());
            // The acceptance message is only sent when status is STATUS_ACCEPTED; rejections carry
            // no message.
            if (status == PrileLixProperties.STATUS_ACCEPTED) {
                // The acceptance message is the first name, the last name and the
                // REQUEST_ACCEPT_MESSAGE resource, joined by single spaces.
                String acceptMsg = MeSession.currentUserModel.getU_fname() + " " + MeSession.currentUserModel.getU_lname() + " " + getActivity().getResources().getString(R.string.REQUEST_ACCEPT_MESSAGE);
                postMap.put("acceptanceMessage", acceptMsg);
            }
            postMap.put("status", "" + status);
            jsonObject = HttpRequester.HttpPostRequest(
                    getActivity(),
                    "https://portal.example/social/updateFriendshipStatus", postMap, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Posts an invite for the uuid given as relationShipUUID. The second argument is sent as
     * "invitedToName", and sendRequestAsyncTask passes "". As in responseToFriend, an exception
     * leaves the returned object empty, so the caller's status check throws into its catch.
     */
    public JSONObject inviteFriend(String relationShipUUID, String inviteMessage) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The pronoun comes from the user's stored gender, looked up by user id. A record
            // whose gender does not match GENDER_MALE_DB (ignoring case) gives HER; a match, or no
            // record at all, gives HIS. A record with a null gender throws, and the invite is not
            // sent.
            PersonalHealthInfoModel personalHealthInfoModel = new PersonalHealthInfobl(getActivity()).getPersonalHealthInfoByUser(MeSession.currentUserModel.getU_id());
            String hisOrHer = "";

            if (personalHealthInfoModel != null) {

                if (!personalHealthInfoModel.getUhi_gender().equalsIgnoreCase(getActivity().getResources().getString(R.string.GENDER_MALE_DB))) {
                    hisOrHer = getActivity().getResources().getString(R.string.HER);
                } else {
                    hisOrHer = getActivity().getResources().getString(R.string.HIS);
                }
            } else {
                hisOrHer = getActivity().getResources().getString(R.string.HIS);
            }

            HashMap<String, String> postMap = new HashMap<>();
            postMap.put("relationShipUUID", relationShipUUID);
            postMap.put("uuid", MeSession.currentUserModel.getU_uuid());
            postMap.put("access_token", MeSession.currentUserModel.getU_access_token());
            // The message is the first name, last name, INVITE_FRINED_MESSAGE_1, the pronoun and
            // INVITE_FRINED_MESSAGE_2, joined by single spaces.
            String inviteMsg = MeSession.currentUserModel.getU_fname() + " " + MeSession.currentUserModel.getU_lname() + " " + getActivity().getResources().getString(R.string.INVITE_FRINED_MESSAGE_1) + " " + hisOrHer + " " + getActivity().getResources().getString(R.string.INVITE_FRINED_MESSAGE_2);
            postMap.put("inviteMessage", inviteMsg);
            postMap.put("invitedByName", MeSession.currentUserModel.getU_fname() + " " + MeSession.currentUserModel.getU_lname());
            postMap.put("invitedToName", inviteMessage);
            jsonObject = HttpRequester.HttpPostRequest(
                    getActivity(),
                    "https://portal.example/social/invitePrileLixUsers", postMap, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Reloads both lists whenever the fragment is reported visible; with filled caches, that only
     * rebinds them. Any exception is printed and ignored.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {

            if (isVisibleToUser) {
                Log.i(logTag, "setUserVisibleHint: " + isVisibleToUser);
                loadInvitations();
                loadRequestList();
            } else {
                Log.i(logTag, "setUserVisibleHint: " + isVisibleToUser);
            }
            ConnectMainActivity connectMainActivity = new ConnectMainActivity();
            connectMainActivity.setFullScreen();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadInvitations() {
        try {
            // A non-empty cache is shown directly without a request. Emptying
            // PrileLixProperties.friendsInvitations is what forces a refetch.
            if (PrileLixProperties.friendsInvitations.size() > 0) {

                llFriendsList.setVisibility(View.VISIBLE);
                rlNoContent.setVisibility(View.GONE);
                rlLoadingSearch.setVisibility(View.GONE);
                llConnectWelcomeMsg.setVisibility(View.GONE);
                // Runs on the caller's thread, unlike loadRequestList's cached branch, which posts
                // through runOnUiThread. The shared adapter field is replaced, so afterwards it
                // points at whichever list was bound last.
                adapter = new ConnectFriendAdapter(getActivity(), PrileLixProperties.friendsInvitations,
                        "search");
                rvRequestedFriends.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {

                FetchInvitationsAsyncTask fetchTask = new FetchInvitationsAsyncTask();
                fetchTask.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onPreExecute shows the spinner and replaces both invitationList and the static invitation
     * cache with empty lists. While the request is in flight, both therefore count as empty to
     * checkDoorWelcomeMsg and to the sent-request fetch.
     */
    @SuppressLint("StaticFieldLeak")
    class FetchInvitationsAsyncTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            // isCancelled is checked once, before the request; a cancel after that does not stop
            // it.
            if (!isCancelled()) {
                try {
                    fetchInvitations();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onCancelled(Integer result) {
            super.onCancelled(result);

        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rlLoadingSearch.setVisibility(View.VISIBLE);
            llFriendsList.setVisibility(View.GONE);
            rlNoContent.setVisibility(View.GONE);
            llConnectWelcomeMsg.setVisibility(View.GONE);
            invitationList = new ArrayList<FriendsModel>();
            PrileLixProperties.friendsInvitations = new ArrayList<>();
        }
    }

    /**
     * Runs on the task's background thread. Parsed rows are appended to invitationList, which the
     * task emptied first. The UI step then either binds the list and makes it the cache or, when
     * the list is empty, chooses between the no-content panel and keeping the sent requests
     * visible.
     */
    public void fetchInvitations() {
        HashMap<String, String> postMap = new HashMap<>();
        postMap.put("skip", "" + skip);
        postMap.put("solutionType", PrileLixProperties.DRY_JANUARY_SOLUTION);
        postMap.put("uuid", MeSession.currentUserModel.getU_uuid());
        postMap.put("access_token", MeSession.currentUserModel.getU_access_token());
        JSONObject jsonObject;
        try {
            jsonObject = HttpRequester.HttpPostRequest(
                    getActivity(),
                    "https://portal.example/social/fetchUserInvitations", postMap, false);
            Log.i("ResponseJson", "FetchInvitations JSON : " + jsonObject);
            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                JSONArray searchResultArray = (JSONArray) jsonObject.get("users");
                for (int i = 0; i < searchResultArray.length(); i++) {
                    JSONObject obj = searchResultArray.getJSONObject(i);
                    FriendsModel fm = new FriendsModel(obj.getString("displayName"), obj.getString("tokenId"),
                            obj.getString("profilePic"), obj.getString("gender"), obj.getString("country"),
                            obj.getInt("status"), obj.getInt("isInvitedByMe"), obj.getString("email"));

                    invitationList.add(fm);
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (invitationList.size() > 0) {
                            llFriendsList.setVisibility(View.VISIBLE);
                            rlLoadingSearch.setVisibility(View.GONE);
                            rlNoContent.setVisibility(View.GONE);
                            searchFriendsListview.setVisibility(View.GONE);
                            llConnectWelcomeMsg.setVisibility(View.GONE);
                            adapter = new ConnectFriendAdapter(getActivity(), invitationList, "search");
                            rvRequestedFriends.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            // The cache becomes the same list object, not a copy. It stays
                            // non-empty, so later loadInvitations calls bind it without a request
                            // until something replaces it.
                            PrileLixProperties.friendsInvitations = invitationList;
                        } else {
                            // Example: with no invitations and no sent requests, local or cached,
                            // the no-content panel is shown. checkDoorWelcomeMsg then runs at
                            // once, because runOnUiThread on the UI thread does not wait, and
                            // swaps in the welcome message because all four lists are empty.
                            if (requestSentList.size() <= 0 && PrileLixProperties.requestSentList.size() <= 0) {
                                llFriendsList.setVisibility(View.GONE);
                                rlLoadingSearch.setVisibility(View.GONE);
                                rlNoContent.setVisibility(View.VISIBLE);
                                llConnectWelcomeMsg.setVisibility(View.GONE);
                            } else {
                                // the sent requests stay listed
                                llFriendsList.setVisibility(View.VISIBLE);
                                rlLoadingSearch.setVisibility(View.GONE);
                            }
                            checkDoorWelcomeMsg();
                        }
                    }
                });
            } else {
                Log.i(logTag, "searchFriendsByNameAndEmail: ");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-success reply only hides the spinner and shows the generic error
                        // toast. The panels hidden in onPreExecute stay hidden unless the other
                        // fetch shows them.
                        rlLoadingSearch.setVisibility(View.GONE);
                        showToast(getActivity(), PrileLixProperties.CF_ERROR_MSG);
                    }
                });
            }
            // Set after a success or a non-success reply, but not when the request or parsing
            // throws, since that jumps to the catch.
            pendingReload = true;
        } catch (Exception e) {
            e.printStackTrace();
            showFetchError();
        }
    }

    /**
     * The welcome message shows only when the local and cached lists for both invitations and sent
     * requests are all empty, and then it replaces every other panel. Otherwise only the welcome
     * message is hidden, and the other panels stay as the caller set them.
     */
    private void checkDoorWelcomeMsg() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (requestSentList.size() <= 0 && PrileLixProperties.requestSentList.size() <= 0 && invitationList.size() <= 0 && PrileLixProperties.friendsInvitations.size() <= 0) {
                    llConnectWelcomeMsg.setVisibility(View.VISIBLE);
                    llFriendsList.setVisibility(View.GONE);
                    rlLoadingSearch.setVisibility(View.GONE);
                    rlNoContent.setVisibility(View.GONE);
                    searchFriendsListview.setVisibility(View.GONE);
                } else {
                    llConnectWelcomeMsg.setVisibility(View.GONE);
                }
            }
        });
    }

    public void loadRequestList() {
        try {


            // A filled cache is shown without a request. Only an empty
            // PrileLixProperties.requestSentList triggers a fetch.
            if (PrileLixProperties.requestSentList.size() > 0) {
                // The cached branch posts through runOnUiThread. On the UI thread that runs at
                // once, so the binding is immediate when called from a click or the watcher.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        llFriendsList.setVisibility(View.VISIBLE);
                        rlNoContent.setVisibility(View.GONE);
                        rlLoadingSearch.setVisibility(View.GONE);
                        llConnectWelcomeMsg.setVisibility(View.GONE);
                        adapter = new ConnectFriendAdapter(getActivity(), PrileLixProperties.requestSentList,
                                "search");
                        rvAcceptedFriends.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                fetchRequestFriendListAsyncTask fetchTask = new fetchRequestFriendListAsyncTask();
                fetchTask.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the invitation task, onPreExecute replaces only the local requestSentList; the static
     * cache stays as it was until a non-empty reply replaces it.
     */
    @SuppressLint("StaticFieldLeak")
    class fetchRequestFriendListAsyncTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            if (!isCancelled()) {
                try {
                    fetchRequestFriendList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onCancelled(Integer result) {
            super.onCancelled(result);

        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rlLoadingSearch.setVisibility(View.VISIBLE);
            llFriendsList.setVisibility(View.GONE);
            rlNoContent.setVisibility(View.GONE);
            llConnectWelcomeMsg.setVisibility(View.GONE);
            requestSentList = new ArrayList<FriendsModel>();
        }
    }

    /**
     * Follows the same pattern as fetchInvitations on a different endpoint, but with the larger
     * FriendsModel constructor. Each entry must also carry firstName, forDate, didDrink,
     * dryDaysCount, position and uuid, or parsing throws. A "totalSearchCount" here also
     * overwrites totalCount, the field search paging reads.
     */
    public void fetchRequestFriendList() {
        HashMap<String, String> postMap = new HashMap<>();
        postMap.put("skip", "" + skip);
        postMap.put("solutionType", PrileLixProperties.DRY_JANUARY_SOLUTION);
        postMap.put("uuid", MeSession.currentUserModel.getU_uuid());
        postMap.put("access_token", MeSession.currentUserModel.getU_access_token());
        JSONObject jsonObject;
        try {
            jsonObject = HttpRequester.HttpPostRequest(
                    getActivity(),
                    "https://portal.example/social/fetchRequestSendList", postMap, false);
            Log.i("ResponseJson", "Friends JSON : " + jsonObject);
            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                JSONArray searchResultArray = (JSONArray) jsonObject.get("users");
                if (jsonObject.has("totalSearchCount")) {
                    totalCount = jsonObject.getInt("totalSearchCount");
                }
                for (int i = 0; i < searchResultArray.length(); i++) {
                    JSONObject obj = searchResultArray.getJSONObject(i);
                    FriendsModel fm = new FriendsModel(obj.getString("displayName"), obj.getString("firstName"),
                            obj.getString("tokenId"), obj.getString("profilePic"), obj.getString("gender"),
                            obj.getString("country"), obj.getInt("status"), obj.getInt("isInvitedByMe"), obj.getString("email"),
                            obj.getString("forDate"), obj.getInt("didDrink"), obj.getInt("dryDaysCount"),
                            obj.getInt("position"), obj.getString("uuid"));

                    requestSentList.add(fm);
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (requestSentList.size() > 0) {
                            llFriendsList.setVisibility(View.VISIBLE);
                            rlLoadingSearch.setVisibility(View.GONE);
                            rlNoContent.setVisibility(View.GONE);
                            searchFriendsListview.setVisibility(View.GONE);
                            llConnectWelcomeMsg.setVisibility(View.GONE);
                            adapter = new ConnectFriendAdapter(getActivity(), requestSentList, "search");
                            rvAcceptedFriends.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            // The old cache list is emptied before the field points at
                            // requestSentList, so any adapter still holding the old list sees it
                            // empty.
                            PrileLixProperties.requestSentList.clear();
                            PrileLixProperties.requestSentList = requestSentList;
                        } else {
                            // Example: with no sent requests and no invitations, the no-content
                            // panel is shown, and checkDoorWelcomeMsg then swaps it for the
                            // welcome message. If invitations exist, the lists stay visible with
                            // them.
                            if (invitationList.size() <= 0 && PrileLixProperties.friendsInvitations.size() <= 0) {
                                llFriendsList.setVisibility(View.GONE);
                                rlLoadingSearch.setVisibility(View.GONE);
                                rlNoContent.setVisibility(View.VISIBLE);
                                llConnectWelcomeMsg.setVisibility(View.GONE);
                            } else {
                                // the invitations stay listed
                                llFriendsList.setVisibility(View.VISIBLE);
                                rlLoadingSearch.setVisibility(View.GONE);
                            }
                            checkDoorWelcomeMsg();
                        }
                    }
                });
            } else {
                Log.i(logTag, "searchFriendsByNameAndEmail: ");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlLoadingSearch.setVisibility(View.GONE);
                        showToast(getActivity(), PrileLixProperties.CF_ERROR_MSG);
                    }
                });
            }
            // As in fetchInvitations, a reply of either kind sets pendingReload, and a thrown
            // exception skips it.
            pendingReload = true;
        } catch (Exception e) {
            e.printStackTrace();
            showFetchError();
        }
    }


    /**
     * Sends one invite. onPreExecute shows the shared dialog on the UI thread, and doInBackground
     * posts through inviteFriend. On success, the tapped search row switches from its add button
     * to the "requested" status text. A non-success reply dismisses the dialog and shows the
     * generic error toast.
     */
    private class sendRequestAsyncTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            try {
                final String friendUuid = params[0];
                JSONObject jsonObject;
                jsonObject = inviteFriend(friendUuid, "");
                if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                    // The row change runs on the UI thread, and the dialog is dismissed there too,
                    // after the row update.
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            View view = getViewByPosition(selectedView.getVerticalScrollbarPosition(), searchFriendsListview);
                            final TextView tv = (TextView) view.findViewById(R.id.cfs_row_status);
                            final ImageButton btn = (ImageButton) view.findViewById(R.id.cfs_row_add_btn);
                            btn.setVisibility(View.GONE);
                            tv.setVisibility(View.VISIBLE);
                            tv.setText(R.string.connect_requested);
                            // requestedFriends gets each uuid at most once: if indexOf finds an
                            // earlier entry, the add is skipped.
                            if (PrileLixProperties.requestedFriends.indexOf(friendUuid) < 0) {
                                PrileLixProperties.requestedFriends.add(friendUuid);
                            }
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                        }
                    });
                } else {
                    // This dismiss runs on the background thread; when called from another thread,
                    // Dialog.dismiss posts the work to the dialog's own thread.
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showToast(getActivity(), PrileLixProperties.CF_ERROR_MSG);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
            return null;
        }

        @Override
        protected void onCancelled(Integer result) {
            super.onCancelled(result);

        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            if (!pDialog.isShowing()) {
                pDialog.show();
            }
        }
    }

    /**
     * Posts a new status for a relationship. On success, resetAndFetchData runs on the UI thread,
     * resetting the screen and fetching both lists again, so the lists show the server's state
     * after the change instead of being edited in place. A non-success reply shows the generic
     * error toast.
     */
    @SuppressLint("StaticFieldLeak")
    private class updateRequestStatusAsyncTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            try {
                final String relationUuid = params[0];
                // params[1] is the status constant that onListItemSelect turned into text; a value
                // that is not a number throws NumberFormatException, which is caught below.
                final int status = Integer.parseInt(params[1]);
                JSONObject jsonObject;
                jsonObject = responseToFriend(relationUuid, status);
                if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                    Log.i(logTag, "Accept-onClick: " + jsonObject);
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            resetAndFetchData();

                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                        }
                    });
                } else {
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showToast(getActivity(), PrileLixProperties.CF_ERROR_MSG);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
            return null;
        }

        @Override
        protected void onCancelled(Integer result) {
            super.onCancelled(result);

        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

        }

        @Override
        protected void onPreExecute() {
            // The dialog is shown before the request starts, and is not shown a second time if
            // another task already showed it.
            if (!pDialog.isShowing()) {
                pDialog.show();
            }
        }
    }

    /**
     * For a visible position, returns the on-screen child. Otherwise it returns a fresh view built
     * by the adapter; that view is not attached to the list, so changes to it do not reach the
     * screen. Example: a first visible position of 5 with 4 children makes the last 8; position 7
     * gives child 2, and position 10 asks the adapter.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Toasts must be made on a thread with a Looper; every caller here posts through runOnUiThread
     * first.
     */
    public void showToast(Context context, String str) {
        Toast toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Same as above, using the fragment's current activity as the context.
     */
    public void showToast(String str) {
        Toast toast = Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT);
        toast.show();
    }

    /** A failed fetch hides the spinner and shows the error message while still attached. */
    private void showFetchError() {
        // The activity is read once, so the null check and the posted toast use the same reference
        // even if the fragment detaches between them.
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rlLoadingSearch.setVisibility(View.GONE);
                    showToast(activity, PrileLixProperties.CF_ERROR_MSG);
                }
            });
        }
    }
}
