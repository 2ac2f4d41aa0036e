/*
 * Shows the signed-in user's friends in ranked order, fetching them from the server on a
 * background thread when the shared cache in PrileLixProperties is empty. onCreateView either
 * shows the cached list at once or starts FetchLeaderboardAsyncTask. The task's onPreExecute shows
 * the spinner, doInBackground posts the request and turns each friend into a FriendsModel, and
 * onPostExecute stores the result in the cache and hands it to showLeaderboard. After a successful
 * load exactly one of the no-content and list views is visible. On failure the spinner is hidden
 * and a toast is shown.
 */
package com.milario.prilelix.connectfriends;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.social.model.FriendsModel;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * First tab of ConnectMainActivity: the friends ranked by dry days, shown by LeaderboardAdapter.
 * The ranking is kept in PrileLixProperties.leaderboardList, so it is fetched once per visit of
 * the connect screen.
 */
public class LeaderboardFragment extends Fragment {

    String logTag = "LeaderboardFragment";
    private RecyclerView leaderboardView;
    private RelativeLayout rlLoading, rlNoContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_leaderboard, container, false);
        leaderboardView = (RecyclerView) rootView.findViewById(R.id.fl_leaderboard_rv);
        rlLoading = (RelativeLayout) rootView.findViewById(R.id.fl_loading_rl);
        rlNoContent = (RelativeLayout) rootView.findViewById(R.id.fl_no_content_rl);
        leaderboardView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // An empty cache counts as not loaded, so a ranking that came back empty is fetched again
        // on every visit.
        if (PrileLixProperties.leaderboardList.size() > 0) {
            showLeaderboard(PrileLixProperties.leaderboardList);
        } else {
            new FetchLeaderboardAsyncTask().execute();
        }
        return rootView;
    }

    /**
     * Called on the main thread, from onCreateView or onPostExecute; each call sets a new adapter
     * instead of updating the old one.
     */
    private void showLeaderboard(ArrayList<FriendsModel> leaderboard) {
        rlLoading.setVisibility(View.GONE);
        rlNoContent.setVisibility(leaderboard.size() > 0 ? View.GONE : View.VISIBLE);
        leaderboardView.setVisibility(leaderboard.size() > 0 ? View.VISIBLE : View.GONE);
        leaderboardView.setAdapter(new LeaderboardAdapter(getActivity(), getLayoutInflater(), leaderboard));
    }

    /**
     * An inner, non-static task that holds the fragment, so it can reach the views directly;
     * onPostExecute checks for a detached fragment before touching them.
     */
    @SuppressLint("StaticFieldLeak")
    class FetchLeaderboardAsyncTask extends AsyncTask<Void, Void, ArrayList<FriendsModel>> {

        @Override
        protected void onPreExecute() {
            rlLoading.setVisibility(View.VISIBLE);
            rlNoContent.setVisibility(View.GONE);
            leaderboardView.setVisibility(View.GONE);
        }

        /** null when the request fails */
        @Override
        protected ArrayList<FriendsModel> doInBackground(Void... params) {
            HashMap<String, String> postParams = new HashMap<>();
            postParams.put("skip", "0");
            postParams.put("solutionType", PrileLixProperties.DRY_JANUARY_SOLUTION);
            // These are read before the try block, so MeSession.currentUserModel must be set
            // before the task runs.
            postParams.put("uuid", MeSession.currentUserModel.getU_uuid());
            postParams.put("access_token", MeSession.currentUserModel.getU_access_token());
            try {
                JSONObject jsonResponse = HttpRequester.HttpPostRequest(getActivity(),
                        "https://portal.app.example/social/fetchFriendsWithDnd", postParams, false);
                // Any status other than success, in any letter case, counts as a failure and gives
                // null.
                if (!jsonResponse.getString("status").equalsIgnoreCase("success")) {
                    return null;
                }
                JSONArray friendsArray = jsonResponse.getJSONArray(PrileLixProperties.CONTACTS_KEY);
                ArrayList<FriendsModel> leaderboard = new ArrayList<>();
                // Friends keep the server's order. Any missing key or wrong type throws, and the
                // catch below then drops the whole list, not just that one friend.
                for (int i = 0; i < friendsArray.length(); i++) {
                    JSONObject friend = friendsArray.getJSONObject(i);
                    leaderboard.add(new FriendsModel(friend.getString("displayName"),
                            friend.getString("firstName"),
                            friend.getString("tokenId"),
                            friend.getString("profilePic"),
                            friend.getString("gender"),
                            friend.getString("country"),
                            friend.getInt("status"),
                            friend.getInt("isInvitedByMe"),
                            friend.getString("email"),
                            friend.getString("forDate"),
                            friend.getInt("didDrink"),
                            friend.getInt("dryDaysCount"),
                            friend.getInt("position"),
                            friend.getString("uuid")));
                }
                return leaderboard;
            } catch (Exception e) {
                Log.e(logTag, "fetch: " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<FriendsModel> leaderboard) {
            // If the fragment is no longer attached, the result is dropped and the cache is left
            // as it was.
            if (getActivity() == null) {
                return;
            }
            // The list and no-content views are still hidden from onPreExecute, so on failure only
            // the toast is seen.
            if (leaderboard == null) {
                rlLoading.setVisibility(View.GONE);
                Toast.makeText(getActivity(), PrileLixProperties.CF_ERROR_MSG, Toast.LENGTH_SHORT).show();
                return;
            }
            // Replaces the shared list, so later visits in the same process show it without a new
            // request.
            PrileLixProperties.leaderboardList = leaderboard;
            showLeaderboard(leaderboard);
        }
    }
}
