/*
 * Lets the user pick friends for a new group and submit the group to the server. onCreate sets up
 * a pager that cannot be swiped, clears the shared member lists in PrileLixProperties and wires
 * the back, home, done and add-friends controls. Each control re-reads the "isNetwork" preference
 * before it acts. syncGroup uploads the group with a multipart request to createGroup, and on
 * success starts CreateGroup. CreateGroup posts the member tokens to updateGroupMembers, and
 * userCreated opens SocialMainActivity if that response reports success.
 */
package com.milario.prilelix.pam.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.milario.prilelix.ACHomeActivity;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.social.SocialMainActivity;
import com.milario.prilelix.social.model.FriendsModel;
import com.milario.prilelix.social.model.GroupModel;
import com.milario.prilelix.utilities.CustomViewPager;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.SoftKeyboardStateHelper;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.functions.NetworkSettings;
import com.milario.dryjanuary.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsSelectionActivity extends FragmentActivity {

    DrankWithFragmentAdaptor adaptor;
    CustomViewPager viewPager;
    LinearLayout doneLayout, addFriendsLayout, noInternetLayout;
    SharedPreferences preferences;
    /**
     * Copy of the "isNetwork" preference, re-read before each use, so it can be stale between
     * reads; it is false when the key has never been written.
     */
    boolean networkAvailable;
    RelativeLayout progressView;
    RelativeLayout backLayout;

    /**
     * Calls createGroupListener off the UI thread while the progress overlay is shown, and hides
     * the overlay when done; doInBackground always returns null, so the Integer result carries
     * nothing.
     */
    private class CreateGroup extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onCancelled() {
        }
        @Override
        protected Integer doInBackground(String... params) {
            if (isCancelled())
                return null;

            createGroupListener();
            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressView.setVisibility(View.VISIBLE);
        }
        @Override
        protected void onPostExecute(Integer w) {
            super.onPostExecute(w);
            progressView.setVisibility(View.GONE);
        }
    }//-----end of inner class------

    /**
     * Paging by swipe is turned off in onCreate, so callers change pages only through
     * setCurrentItem on the returned pager, as setUpViewAddMembers does.
     */
    public ViewPager getpager() {
        return viewPager;
    }

    /**
     * With maxCheck the trimmed length must be between 1 and the limit inclusive; otherwise it
     * must be below the limit, and an empty name passes. For " ab " with limit 2 the trimmed
     * length is 2: maxCheck true gives true, false gives false.
     */
    public boolean nameValidation(String name, int nameLengthTocheck, boolean maxCheck) {
        if (maxCheck) {
            return name.trim().length() <= nameLengthTocheck && name.trim().length() != 0;
        } else {
            return name.trim().length() < nameLengthTocheck;
        }
    }

    @Override
    public void onBackPressed() {
        // Skips the default back handling once the activity is already finishing, so a second tap
        // during finish does nothing more.
        if (!isFinishing()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CurrentStatus.checkNGetDisplayMetrics(FriendsSelectionActivity.this);

        // Small screens lose the title bar and status bar; requestWindowFeature must come before
        // setContentView, or the framework throws.
        if (CurrentStatus.displayHeight <= 480) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.add_drinking_friend);
        // Lifts every thread-policy restriction for the UI thread, including the one on network
        // calls from it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        MeSession.checkNGetCurrentUser(getApplicationContext());
        preferences = PreferenceManager.getDefaultSharedPreferences(FriendsSelectionActivity.this);
        networkAvailable = preferences.getBoolean("isNetwork", false);

        viewPager = (CustomViewPager) findViewById(R.id.viewPagerGroupCreation);
        // Swiping is disabled, so the visible page is chosen only in code.
        viewPager.setPagingEnabled(false);
        adaptor = new DrankWithFragmentAdaptor(FriendsSelectionActivity.this, getSupportFragmentManager());
        viewPager.setAdapter(adaptor);

        progressView = (RelativeLayout) findViewById(R.id.progressView);
        doneLayout = (LinearLayout) findViewById(R.id.ll_done);
        addFriendsLayout = (LinearLayout) findViewById(R.id.ll_add_friends);
        noInternetLayout = (LinearLayout) findViewById(R.id.llNoInterNet);
        doneLayout.setOnClickListener(doneClickListener);
        addFriendsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SoftKeyboardStateHelper.hideSoftKeyboard(v);
                // The preference is read again here because connectivity may have changed since
                // onCreate.
                preferences = PreferenceManager.getDefaultSharedPreferences(FriendsSelectionActivity.this);
                networkAvailable = preferences.getBoolean("isNetwork", false);
                if (networkAvailable)
                    setUpViewAddMembers();
                else
                    NetworkSettings.networkCheckingDialogBox(FriendsSelectionActivity.this);
            }
        });

        //to hide keyboard if anywhere other than a control is touched
        findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SoftKeyboardStateHelper.hideSoftKeyboard(v);
                // Returning false leaves the touch unconsumed, so controls under it still get the
                // event.
                return false;
            }
        });

        backLayout = (RelativeLayout) findViewById(R.id.rlBack);
        backLayout.setOnClickListener(backClickListener);

        ImageButton backButton = (ImageButton) findViewById(R.id.ibBack);
        TypefacedTextView txtBack = (TypefacedTextView) findViewById(R.id.txtBack);
        backButton.setOnClickListener(backClickListener);
        txtBack.setOnClickListener(backClickListener);

        // An existing group model is kept so fields set before this screen, such as the display
        // name and goal read in syncGroup, survive; it is created only if nothing has set it yet.
        if (PrileLixProperties.NEW_GROUP_MODEL == null) {
            PrileLixProperties.NEW_GROUP_MODEL = new GroupModel();
        }
        // Starts each visit with empty added, removed and temporary member lists;
        // totalFriedsInGroup, which createGroupListener sends, is not cleared here.
        PrileLixProperties.totalAddedFriedsInGroup.clear();
        PrileLixProperties.totalRemovedFriedsInGroup.clear();
        PrileLixProperties.totalFriedsInGroupTemp.clear();
        ImageButton ibHome = (ImageButton) findViewById(R.id.ibHome);
        ibHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SoftKeyboardStateHelper.hideSoftKeyboard(v);
                Intent intentHome = new Intent(FriendsSelectionActivity.this, ACHomeActivity.class);
                // SINGLE_TOP reuses a home activity already at the top of the task instead of
                // stacking a new one, and this screen then finishes.
                intentHome.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentHome.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intentHome);
                finish();
            }
        });
        // The screen always opens on the member-picking page, whatever the network state.
        setUpViewAddMembers();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The menu key is consumed by returning true, so no options menu opens; every other key
        // goes to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();

        preferences = PreferenceManager.getDefaultSharedPreferences(FriendsSelectionActivity.this);
        networkAvailable = preferences.getBoolean("isNetwork", false);
        // The no-internet banner is refreshed on each resume from the stored flag, not from a live
        // connectivity check.
        if (networkAvailable) {
            noInternetLayout.setVisibility(View.GONE);
        } else {
            noInternetLayout.setVisibility(View.VISIBLE);
        }
        GoogleAnalyticsTracking gaTrack = new GoogleAnalyticsTracking();
        gaTrack.googleAnalyticsActivityTracking(FriendsSelectionActivity.this, null, "FRIENDS PICKER SCREEN");
    }

    /**
     * Runs syncGroup on a worker thread with the same progress overlay handling as CreateGroup.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isCancelled())
                return null;

            syncGroup();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void w) {
            super.onPostExecute(w);
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the buttons for member picking: back and done visible, add-friends hidden, pager moved
     * to its first page.
     */
    public void setUpViewAddMembers() {
        backLayout.setVisibility(View.VISIBLE);
        addFriendsLayout.setVisibility(View.GONE);
        doneLayout.setVisibility(View.VISIBLE);
        viewPager.setCurrentItem(0);
    }

    public void syncGroup() {

        // A new UUID is generated on each call and stored in the shared model, where
        // createGroupListener later reads it as the group id.
        String u_groupUuid = CurrentStatus.generateUuid(FriendsSelectionActivity.this);
        PrileLixProperties.NEW_GROUP_MODEL.setGroupUUID(u_groupUuid);
        PrileLixProperties.NEW_GROUP_MODEL.setImage(PrileLixProperties.GroupProfileImage);
        JSONObject groupListReponse = null;

        try {
            // The path is built even when no image is set; the file is attached only when
            // GroupProfileImage is non-null.
            File GroupProfileImageFile = new File(getDir("Profile", MODE_PRIVATE) + "/"
                    + PrileLixProperties.GroupProfileImage);
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("uuid", MeSession.currentUserModel.getU_uuid());
            param.put("accessToken",
                    MeSession.currentUserModel.getU_access_token());
            param.put("displayName", PrileLixProperties.NEW_GROUP_MODEL.getDisplayName());
            param.put(PrileLixProperties.GROUP_GOAL,
                    PrileLixProperties.NEW_GROUP_MODEL.getGoal());
            param.put("lang", Locale.getDefault().getLanguage());
            param.put(PrileLixProperties.GROUP_UUID, u_groupUuid);
            // The icon name sent to the server is the new group UUID plus ".jpg", not the local
            // file name.
            if (PrileLixProperties.GroupProfileImage != null)
                param.put("iconImageFile", u_groupUuid + ".jpg");

            HashMap<String, File> paramFile = new HashMap<String, File>();

            if (PrileLixProperties.GroupProfileImage != null)
                paramFile.put("filename", GroupProfileImageFile);

            String urlToGetFeedback = "https://portal.service.example/social/createGroup";
            groupListReponse = HttpRequester.HttpMultipartRequest(
                    FriendsSelectionActivity.this, urlToGetFeedback, param,
                    paramFile, false);
            // Any exception here, from the request or the status lookup, is logged by the catch
            // below, which shows the no-internet message.
            if (groupListReponse.getString("status").equalsIgnoreCase(
                    "success")) {
                // The member update starts only after the server accepts the group, so the UUID it
                // sends refers to a group that now exists.
                new CreateGroup().execute();
            } else {
                // The raw status string from the server is shown as the message.
                showToast(groupListReponse.getString("status"));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            showToast(getResources().getString(R.string.NO_INTERNET_INFO));
        }
    }

    View.OnClickListener doneClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            preferences = PreferenceManager.getDefaultSharedPreferences(FriendsSelectionActivity.this);
            networkAvailable = preferences.getBoolean("isNetwork", false);
            if (networkAvailable) {
                Intent intent = new Intent();
                // Result code 102 with an empty intent goes to the caller; the group is not sent
                // from this path.
                setResult(102, intent);
                finish();
            } else
                NetworkSettings.networkCheckingDialogBox(FriendsSelectionActivity.this);
        }
    };
    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SoftKeyboardStateHelper.hideSoftKeyboard(v);
            onBackPressed();
        }
    };

    /**
     * Parses the member-update response. If "status" is missing, the check fails and the else
     * branch calls getString("status"), which throws a JSONException; that lands in the catch and
     * shows the no-internet message.
     */
    public void userCreated(String result) {

        try {

            JSONObject jsonObject = new JSONObject(result);


            if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success")) {
                Intent intentFeedback = new Intent(FriendsSelectionActivity.this, SocialMainActivity.class);
                startActivity(intentFeedback);
                finish();
            } else
                showToast(jsonObject.getString("status"));

        } catch (JSONException e) {
            e.printStackTrace();
            showToast(getResources().getString(R.string.NO_INTERNET_INFO));
        }
    }

    // syncGroup and userCreated run on AsyncTask worker threads, so toasts go to the UI thread.
    private void showToast(final String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(FriendsSelectionActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the group's members as a form-encoded POST and passes the whole response body to
     * userCreated; any failure shows the no-internet toast unless the activity is finishing.
     */
    private void createGroupListener() {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL("https://portal.service.example/social/updateGroupMembers");

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Accept", "application/json");

            HashMap<String, String> parameters = new HashMap<String, String>();
            ArrayList<String> addMembersList = new ArrayList<String>();
            for (FriendsModel friend : PrileLixProperties.totalFriedsInGroup) {
                // Each token is wrapped in quotes so that ArrayList.toString gives a JSON-style
                // array: tokens a and b become ["a", "b"].
                addMembersList.add("\"" + friend.getTokenId() + "\"");
            }
            parameters.put("uuid", MeSession.currentUserModel.getU_uuid());
            parameters.put(PrileLixProperties.GROUP_UUID,
                    PrileLixProperties.NEW_GROUP_MODEL.getGroupUUID());
            // The message is first name, last name, the invite text resource and the group display
            // name, each separated by a single space.
            parameters.put(
                    "inviteMessage",
                    MeSession.currentUserModel.getU_fname()
                            + " "
                            + MeSession.currentUserModel.getU_lname()
                            + " "
                            + getResources().getString(
                            R.string.GP_INVITE_MESSAGE)
                            + " "
                            + PrileLixProperties.NEW_GROUP_MODEL
                            .getDisplayName());

            parameters.put(PrileLixProperties.ADD_MEMBERS,
                    addMembersList.toString());

            Uri.Builder builder = new Uri.Builder();
            Set<String> keys = parameters.keySet();
            // Uri.Builder percent-encodes each key and value; the HashMap gives no fixed order, so
            // the parameter order in the body can vary.
            for (String key : keys) {

                String value = parameters.get(key);
                builder.appendQueryParameter(key, value);

            }

            String query = builder.build().getEncodedQuery();

            // The encoded query is ASCII only, so its byte count equals its character count
            // whatever the default charset is.
            urlConnection.setRequestProperty("Content-Length",
                    Integer.toString(query.getBytes().length) + "");
            urlConnection.setRequestProperty("Content-Language", "en-US");

            urlConnection.addRequestProperty("Cache-Control", "max-stale="
                    + PrileLixProperties.max_catch_time);
            urlConnection.setUseCaches(true);

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            // The body must be written and the stream closed before getInputStream, which sends
            // the request and waits for the reply.
            DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());
            outputStream.writeBytes(query);
            outputStream.flush();
            outputStream.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuffer response = new StringBuffer();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                response.append(line);
                // Lines are joined with a carriage return; JSONObject in userCreated treats it as
                // whitespace between tokens.
                response.append('\r');
            }
            reader.close();
            userCreated(response.toString());
        } catch (Exception e) {
            e.printStackTrace();
            if (urlConnection != null) {
                urlConnection.disconnect();
                // Setting the reference to null stops the finally block from disconnecting a
                // second time.
                urlConnection = null;
            }
            // The toast is skipped once the activity is finishing.
            if (!FriendsSelectionActivity.this.isFinishing())
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(FriendsSelectionActivity.this, getResources().getString(R.string.NO_INTERNET_INFO), Toast.LENGTH_SHORT).show();
                    }
                });
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }


}
