/*
 * Shows a dialog without a title, using the connect_dialogue layout, whose btnUpdate element
 * simply closes it; the constructor keeps the activity that owns it.
 */
package com.milario.prilelix;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.milario.dryjanuary.R;

public class ConnectDialogue extends Dialog {
	public Activity activity ;
    public Dialog dialog ;
    LinearLayout updateButton;
    private ProgressDialog progressDialog;
    public ConnectDialogue(Activity activity) {
        super(activity);
        this.activity = activity ;
    }

    void setupListeners() {
        // Called from onCreate after setContentView, since findViewById on the dialog finds
        // nothing before the layout is set.
        updateButton = (LinearLayout) findViewById(R.id.btnUpdate);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.connect_dialogue);
        setupListeners();
    }
}
