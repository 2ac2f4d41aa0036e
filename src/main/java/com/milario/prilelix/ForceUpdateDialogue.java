package com.milario.prilelix;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.milario.dryjanuary.R;

/**
 * Shown by the splash when the version check says this version can no longer be used. Its
 * btnUpdate view opens the app's store page; the dialog itself stays up (the splash makes it
 * non-cancelable), so the user cannot go on with the old version.
 */
public class ForceUpdateDialogue extends Dialog {
    public Activity activity;
    LinearLayout updateButton;

    public ForceUpdateDialogue(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    void setupListeners() {
        updateButton = (LinearLayout) findViewById(R.id.btnUpdate);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String packageName = activity.getPackageName();
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    // no store app: the store's web page instead
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.force_update_dialogue);
        setupListeners();
    }
}
