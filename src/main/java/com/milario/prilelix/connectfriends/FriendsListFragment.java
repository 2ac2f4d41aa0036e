/*
 * Shows the signed-in user's friends in a list and opens a one-to-one chat when a row is tapped.
 * When the view is created or the page becomes visible, loadFriends reuses the shared
 * PrileLixProperties.friendsList if it has entries. Otherwise it starts
 * FetchFriendsWithDndAsyncTask: its onPreExecute shows the spinner, and its background step runs
 * fetchFriendsWithDnd, which posts the user's credentials and parses the contacts array. A
 * non-empty result is kept both in the fragment's friendsList, which row taps index into, and in
 * the shared static list, so later loads skip the network. The views switch between the list, a
 * loading spinner, a no-content panel and a welcome message.
 */
package com.milario.prilelix.connectfriends;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.common.FireBaseLogEvents;
import com.milario.prilelix.social.model.FriendsModel;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsListFragment extends Fragment {

    String logTag = "FriendsFragment";
    /**
     * Backing data for row taps: onItemClick reads the tapped position from this list, so it must
     * always be the same list the adapter displays.
     */
    private ArrayList<FriendsModel> friendsList;
    private OnFragmentInteractionListener mListener;
    private SharedPreferences prefs;
    /**
     * Replaced by a new adapter on every load; setUserVisibleHint treats a non-null value as a
     * sign that onCreateView has already run.
     */
    ConnectFriendAdapter friendAdapter;
    private ListView friendsListview;
    private RelativeLayout rlNoContent, rlLoadingSearch;
    private LinearLayout llWelcomeMsg;
    /**
     * Set from totalSearchCount only when the response carries that key; otherwise it keeps its
     * previous value.
     */
    private int totalCount = 0;
    private TextView myGreetingName;
    /**
     * Sent as the skip request parameter; nothing here changes it, so each request asks from the
     * start with "0".
     */
    private int skip = 0;
    private int offset = 0;

    /**
     * Blocking POST, called from FetchFriendsWithDndAsyncTask.doInBackground. Views are only
     * changed inside runOnUiThread. Any exception is caught and printed, then the spinner is
     * hidden and an error message shown while the fragment is still attached. This includes a
     * null response, a missing key or a detached fragment.
     */
    public void fetchFriendsWithDnd() {
        HashMap<String, String> params = new HashMap<>();
        params.put("skip", skip + "");
        params.put("solutionType", PrileLixProperties.DRY_JANUARY_SOLUTION);
        // These reads of MeSession happen before the try, so an exception here leaves the method
        // and is caught in doInBackground instead, where no view is changed.
        params.put("uuid", MeSession.currentUserModel.getU_uuid());
        params.put("access_token", MeSession.currentUserModel.getU_access_token());
        JSONObject jsonResponse = null;
        try {
            // Blocking network call, so it has to run off the main thread; here it is reached
            // through FetchFriendsWithDndAsyncTask.
            jsonResponse = HttpRequester.HttpPostRequest(getActivity(),
                    "https://portal.app.example/social/fetchFriendsWithDnd", params, false);
            Log.i("ResponseJson", "Friends JSON : " + jsonResponse);
            // The status is compared ignoring case; any other value takes the else branch, which
            // hides the spinner and shows a toast.
            if (jsonResponse.getString("status").equalsIgnoreCase("success")) {
                JSONArray friendsArray = (JSONArray) jsonResponse.get(PrileLixProperties.CONTACTS_KEY);
                if (jsonResponse.has("totalSearchCount")) {
                    totalCount = jsonResponse.getInt("totalSearchCount");
                }
                // Both lists are reset before parsing. The shared list stays empty until the UI
                // step copies a non-empty result into it, so an empty result makes the next
                // loadFriends call fetch again.
                friendsList = new ArrayList<>();
                PrileLixProperties.friendsList = new ArrayList<>();
                // A single bad entry drops the whole result: a JSONException from any field jumps
                // to the catch, and the partly filled list is never shown.
                for (int tsrec = 0; tsrec < friendsArray.length(); tsrec++) {
                    JSONObject spJSONObject = friendsArray.getJSONObject(tsrec);
                    FriendsModel friendsModel = new FriendsModel(spJSONObject.getString("displayName"),
                            spJSONObject.getString("firstName"),
                            spJSONObject.getString("tokenId"),
                            spJSONObject.getString("profilePic"),
                            spJSONObject.getString("gender"),
                            spJSONObject.getString("country"),
                            spJSONObject.getInt("status"),
                            spJSONObject.getInt("isInvitedByMe"),
                            spJSONObject.getString("email"),
                            spJSONObject.getString("forDate"),
                            spJSONObject.getInt("didDrink"),
                            spJSONObject.getInt("dryDaysCount"),
                            spJSONObject.getInt("position"),
                            spJSONObject.getString("uuid"));
                    friendsList.add(friendsModel);
                }

                // A non-empty result gets a new adapter and becomes visible; an empty one shows
                // the no-content panel together with the welcome message.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (friendsList.size() > 0) {
                            friendsListview.setVisibility(View.VISIBLE);
                            rlLoadingSearch.setVisibility(View.GONE);
                            rlNoContent.setVisibility(View.GONE);
                            llWelcomeMsg.setVisibility(View.GONE);
                            friendAdapter = new ConnectFriendAdapter(FriendsListFragment.this.getActivity(), friendsList, "show");
                            // Binds the Adapter to the ListView
                            friendsListview.setAdapter(friendAdapter);
                            friendAdapter.notifyDataSetChanged();
                            // The shared cache and the adapter hold the same list object, so
                            // loadFriends can reuse it later without copying.
                            PrileLixProperties.friendsList = friendsList;
                        } else {
                            rlLoadingSearch.setVisibility(View.GONE);
                            rlNoContent.setVisibility(View.VISIBLE);
                            llWelcomeMsg.setVisibility(View.VISIBLE);
                        }

                    }
                });
            } else {
                Log.i(logTag, "Friends: ");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlLoadingSearch.setVisibility(View.GONE);
                        showToast(FriendsListFragment.this.getActivity(), PrileLixProperties.CF_ERROR_MSG);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The activity is read once into a final local, so the posted Runnable uses the same
            // activity even if the fragment detaches before it runs.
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

    /**
     * Chooses between the cache and the network. A non-empty shared list is bound straight away;
     * an empty one starts a new fetch task. Both callers run on the main thread, so runOnUiThread
     * runs the cached branch at once. Any exception, including a null shared list, is only
     * printed.
     */
    public void loadFriends(){
        try{
            Log.i(logTag, "loadFriends: " + PrileLixProperties.friendsList);
            if(PrileLixProperties.friendsList.size()>0){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlNoContent.setVisibility(View.GONE);
                        rlLoadingSearch.setVisibility(View.GONE);
                        llWelcomeMsg.setVisibility(View.GONE);
                        friendsListview.setVisibility(View.VISIBLE);
                        // the rows tapped are looked up in friendsList
                        friendsList = PrileLixProperties.friendsList;
                        friendAdapter = new ConnectFriendAdapter(FriendsListFragment.this.getActivity(), PrileLixProperties.friendsList, "show");
                        // Binds the Adapter to the ListView
                        friendsListview.setAdapter(friendAdapter);
                        friendAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                FetchFriendsWithDndAsyncTask fetchFriendsWithDndAsyncTask = new FetchFriendsWithDndAsyncTask();
                fetchFriendsWithDndAsyncTask.execute();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i(logTag, "onAttach: ");
        // The listener is optional: a host that does not implement the interface leaves mListener
        // null, and onButtonPressed then does nothing.
        if (context instanceof FriendsListFragment.OnFragmentInteractionListener) {
            mListener = (FriendsListFragment.OnFragmentInteractionListener)context;
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_friends_list, container, false);

        prefs= PreferenceManager.getDefaultSharedPreferences(FriendsListFragment.this.getActivity());
        Typeface rlrFont = Typeface.createFromAsset(FriendsListFragment.this
                .getActivity().getAssets(), "fonts/ROBOTO-REGULAR.TTF");
        friendsList = new ArrayList<FriendsModel>();
        friendsListview = (ListView) rootView.findViewById(R.id.ffl_friends_lv);
        rlLoadingSearch = (RelativeLayout) rootView.findViewById(R.id.ffl_loading_search_rl);
        rlNoContent = (RelativeLayout) rootView.findViewById(R.id.ffl_no_content_rl);
        llWelcomeMsg=(LinearLayout)rootView.findViewById(R.id.ffl_welcome_msg_ll);


        FireBaseLogEvents.loggingEvent("Connect_Friends_Action", null);

        friendsList.clear();


        // An empty adapter is bound first, and the resulting non-null friendAdapter also tells
        // setUserVisibleHint that the views exist.
        friendAdapter = new ConnectFriendAdapter(FriendsListFragment.this.getActivity(), friendsList, "show");
        friendsListview.setAdapter(friendAdapter);

        // On the cached path the list is filled before this method returns; on the fetch path it
        // fills later, once the background request finishes.
        loadFriends();

        myGreetingName = (TextView) rootView.findViewById(R.id.ff_connect_greeting_tv);
        // Needs MeSession.currentUserModel to be set; its first name fills the placeholder in the
        // connect_greeting string.
        myGreetingName.setText(getString(R.string.connect_greeting, MeSession.currentUserModel.getU_fname()));
        friendsListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,final View view, int position, long id)
            {
                if (view != null) {
                    // Get the row's views by their IDs
                    TextView name = (TextView) view.findViewById(R.id.cfs_row_name);
                    TextView forDate = (TextView) view.findViewById(R.id.cfs_row_for_date);
                    TextView didDrink = (TextView) view.findViewById(R.id.cfs_row_did_drink);
                    // The row position indexes friendsList, which both loading paths keep equal to
                    // the list the adapter shows, so the tapped row and the model match.
                    final FriendsModel fmModel = (FriendsModel) friendsList.get(position);
                    Log.i(logTag, "onItemClick(****): " + fmModel.getForDate() + ", " + fmModel.getDidDrink());
                    Log.i(logTag, "uuid(****): " + fmModel.getUuid() + ", " + fmModel.getTokenId());

                    FireBaseLogEvents.loggingEvent("Connect_Private_Chat_Action", null);

                    Intent individualChatIntent = new Intent(getActivity(), IndividualChatActivity.class);
                    individualChatIntent.putExtra("firstName", fmModel.getFirstName());
                    individualChatIntent.putExtra("displayName", fmModel.getDisplayName());
                    individualChatIntent.putExtra("uuid", fmModel.getUuid());
                    // The friend's tokenId is passed on as the relationship identifier for the
                    // chat screen.
                    individualChatIntent.putExtra("relationshipUUID", fmModel.getTokenId());
                    // A null date is sent as an empty string instead of being formatted.
                    individualChatIntent.putExtra(PrileLixProperties.ACTIVITY_DATE, fmModel.getForDate()!=null? PrileLixProperties.displayDateFormat.format(fmModel.getForDate()):"");
                    individualChatIntent.putExtra(PrileLixProperties.ACTIVITY_DID_DRINK, fmModel.getDidDrink());
                    individualChatIntent.putExtra(PrileLixProperties.FRIEND_PROFILE_IMG, fmModel.getProfilePic());

                    getActivity().startActivity(individualChatIntent);
                }
            }
        });

        return rootView;

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        Log.i(logTag, "onDetach: ");
    }

    /**
     * The pager can call this before onCreateView has run. The null checks skip loadFriends until
     * the adapter and views exist, and onCreateView makes its own call in that case. Any exception
     * is printed and not passed on.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try{
            if (isVisibleToUser == true) {
                Log.i(logTag,
                        "setUserVisibleHint: " + isVisibleToUser);
                if(friendAdapter!=null && rlLoadingSearch!=null && friendsListview!=null && rlNoContent!=null){
                    loadFriends();
                }
            } else {
                Log.i(logTag,
                        "setUserVisibleHint: " + isVisibleToUser);
            }
            new ConnectMainActivity().setFullScreen();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs fetchFriendsWithDnd off the main thread after onPreExecute, on the main thread, has
     * hidden everything except the spinner. doInBackground returns null and onPostExecute adds
     * nothing, because fetchFriendsWithDnd posts its own UI updates.
     */
    @SuppressLint("StaticFieldLeak")
    class FetchFriendsWithDndAsyncTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            // A task cancelled before it starts skips the request; cancellation is not checked
            // again once the request is running.
            if (!isCancelled()) {
                try{
                    fetchFriendsWithDnd();
                } catch (Exception e){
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
            friendsListview.setVisibility(View.GONE);
            rlNoContent.setVisibility(View.GONE);
            llWelcomeMsg.setVisibility(View.GONE);

        }

    }

    /**
     * Callers on background threads reach this through runOnUiThread, because a toast has to be
     * shown from the main thread.
     */
    public void showToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
