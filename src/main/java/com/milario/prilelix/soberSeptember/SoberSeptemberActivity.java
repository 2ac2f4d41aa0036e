package com.milario.prilelix.soberSeptember;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.milario.prilelix.common.CommonActions;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.prilelix.utilities.slidingmenu.SlidingMenuBuilderConcrete;
import com.milario.dryjanuary.R;

/**
 * Sober September screen, opened from the menu in September and from the home screen's Sober
 * September invitation. A user not signed up yet (isSoberSeptember unset) joins through the
 * baseline survey dialog; once the server has saved it, the dialog opens this screen again (single
 * top, so the same screen resumes) and it then shows the user as signed up.
 */
public class SoberSeptemberActivity extends ActivityBase {

    private TextView statusText;
    private Button joinButton;

    @Override
    public boolean enableHomeIconActionSlidingMenu() {
        return true;
    }

    @Override
    public Class<?> setSlidingMenu() {
        return SlidingMenuBuilderConcrete.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sober_september_activity);

        statusText = findViewById(R.id.ss_status_text);
        joinButton = findViewById(R.id.ss_join_btn);
        Button shareButton = findViewById(R.id.ss_share_btn);

        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SoberSeptemberBaselineDialog(SoberSeptemberActivity.this).show();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonActions.soberSeptemberAppShare(SoberSeptemberActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideMenuOnResume();
        boolean signedUp = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(PrileLixProperties.isSoberSeptember, false);
        if (signedUp) {
            statusText.setText("You have signed up for Sober September. We will send you notifications through the month.");
            joinButton.setVisibility(View.GONE);
        } else {
            statusText.setText("Go alcohol free for the whole of September. Answer two questions to sign up.");
            joinButton.setVisibility(View.VISIBLE);
        }
    }
}
