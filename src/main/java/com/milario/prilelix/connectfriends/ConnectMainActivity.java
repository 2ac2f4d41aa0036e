/*
 * Hosts the connect screen: three tabs (leaderboard, friends and requests) in a ViewPager linked
 * to a TabLayout. On creation it reads the "isNetwork" preference and shows a network dialog if it
 * is false. It then picks the opening tab from the static PrileLixProperties.CONNECT_TYPE,
 * resetting that value and clearing the shared static lists the chosen tab will reload. Page
 * changes restyle the tabs through the custom views from ConnectTabAdapter. The window is kept in
 * immersive full screen, and leaving by back always starts the home activity.
 */
package com.milario.prilelix.connectfriends;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.milario.prilelix.ACHomeActivity;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.utilities.functions.NetworkSettings;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.prilelix.utilities.slidingmenu.SlidingMenuBuilderConcrete;
import com.milario.dryjanuary.R;

import java.util.ArrayList;

public class ConnectMainActivity extends ActivityBase {

    private ViewPager cfViewPager;
    private TabLayout cfTabLayout;
    private ConnectTabAdapter connectTabAdapter;

    // Getting the network status (true-if network available / false-if not available)
    private boolean checkNetwork;

    // Declared_for getting the network status
    private SharedPreferences prefs;

    /**
     * Set in setFullScreen and read in onWindowFocusChanged, so setFullScreen must run first.
     */
    private int currentApiVersion;
    String logTag = "ConnectMainActivity";
    ImageButton backButton, menuButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_main);
        setFullScreen();

        backButton = (ImageButton) findViewById(R.id.ib_back);
        menuButton = (ImageButton) findViewById((R.id.ib_menu));

        prefs = PreferenceManager.getDefaultSharedPreferences(ConnectMainActivity.this);

        // Getting the network status
        checkNetwork = prefs.getBoolean("isNetwork", false);
        if (!checkNetwork) {
            // To open DailogBox for network setting
            NetworkSettings.networkCheckingDialogBox(ConnectMainActivity.this);
        }

        cfViewPager = (ViewPager) findViewById(R.id.cf_viewPager);
        cfTabLayout = (TabLayout) findViewById(R.id.cf_tab_layout);
        connectTabAdapter = new ConnectTabAdapter(getSupportFragmentManager(), getApplicationContext());
        connectTabAdapter.addFragment(new LeaderboardFragment(), "Leaderboard");
        connectTabAdapter.addFragment(new FriendsListFragment(), "Friends");
        connectTabAdapter.addFragment(new RequestFriendsFragment(), "Requests");

        // A limit of 3 with only three pages keeps every fragment alive, so switching tabs never
        // recreates one.
        cfViewPager.setOffscreenPageLimit(3);
        cfViewPager.setAdapter(connectTabAdapter);
        cfTabLayout.setupWithViewPager(cfViewPager);
        // While this fake drag stays open, the ViewPager consumes real touch events, so pages
        // change through tab selection rather than by swiping.
        cfViewPager.beginFakeDrag();

        int pos = 0;
        // Switching on a String throws a NullPointerException if CONNECT_TYPE is null, so it must
        // hold at least an empty string. Only the named cases reset it, so the default path leaves
        // any unknown value in place.
        switch (PrileLixProperties.CONNECT_TYPE) {
            // A chat or accept entry opens the friends tab at index 1 with a cleared friends list;
            // the reject and request entries both open the requests tab at index 2, each clearing
            // a different list.
            case "Chat":
            case "CF_Accept":
                PrileLixProperties.CONNECT_TYPE = "";
                PrileLixProperties.friendsList.clear();
                pos = 1;
                break;
            case "CF_Reject":
                PrileLixProperties.CONNECT_TYPE = "";
                PrileLixProperties.requestSentList.clear();
                pos = 2;
                break;
            case "CF_Request":
                PrileLixProperties.CONNECT_TYPE = "";
                PrileLixProperties.friendsInvitations.clear();
                pos = 2;
                break;
            // A plain entry opens the leaderboard tab and clears all five shared lists, so every
            // tab starts from empty data.
            default:
                PrileLixProperties.leaderboardList.clear();
                PrileLixProperties.friendsList.clear();
                PrileLixProperties.friendsInvitations.clear();
                PrileLixProperties.requestSentList.clear();
                PrileLixProperties.requestedFriends.clear();
                break;
        }

        // The tab is selected and restyled explicitly, because the page listener below is not yet
        // registered and would not react to this first selection.
        TabLayout.Tab tab = cfTabLayout.getTabAt(pos);
        if (tab != null) {
            tab.select();
            highLightCurrentTab(pos);
        }

        cfViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.i(logTag, "onPageScrolled: " + position);
            }

            @Override
            public void onPageSelected(int position) {
                highLightCurrentTab(position);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMenu();
            }
        });
    }


    /**
     * First resets every tab to its unselected custom view, then replaces the one at position with
     * its selected view. The position must lie within the tab count, because getTabAt returns null
     * otherwise and the calls that follow would fail.
     */
    private void highLightCurrentTab(int position) {

        for (int i = 0; i < cfTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = cfTabLayout.getTabAt(i);
            // The existing custom view is cleared before the new one is set for each tab.
            tab.setCustomView(null);
            tab.setCustomView(connectTabAdapter.getTabView(i));
        }

        TabLayout.Tab tab = cfTabLayout.getTabAt(position);
        tab.setCustomView(null);
        tab.setCustomView(connectTabAdapter.getSelectedTabView(position));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A fresh list is assigned instead of clearing the old one, so any object still holding
        // the previous list keeps its contents.
        PrileLixProperties.leaderboardList = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key opens or closes the sliding menu, and returning true consumes the
        // event.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleMenu();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void setFullScreen() {
        currentApiVersion = Build.VERSION.SDK_INT;
        // API levels 12 through 18 get hidden navigation plus full screen; level 11 and below get
        // no flags.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);

            // This work only for android 4.4+
        } else if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        // The flags are reapplied each time the window regains focus, for example after a dialog
        // closes, so immersive mode is restored.
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public Class<?> setSlidingMenu() {
        return SlidingMenuBuilderConcrete.class;
    }

    @Override
    public boolean enableHomeIconActionSlidingMenu() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, and the home activity is then started, so both the back
        // key and the back button land on ACHomeActivity.
        super.onBackPressed();

        startActivity(new Intent(ConnectMainActivity.this, ACHomeActivity.class));
    }
}
